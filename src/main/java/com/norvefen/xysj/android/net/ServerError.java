/*
 * PCError for server failures, optionally carrying the server's network response.
 */
package com.norvefen.xysj.android.net;

public class ServerError extends PCError {

    public ServerError(NetworkResponse networkResponse){
        super(networkResponse);
    }

    public ServerError(){
        super();
    }
}
