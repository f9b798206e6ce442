/*
 * Network error type with an optional cause, adding no fields of its own.
 */
package com.norvefen.xysj.android.net;

public class NoConnectionError extends NetworkError{

    public NoConnectionError(){
        super();
    }

    public NoConnectionError(Throwable reason){
        super(reason);
    }
}
