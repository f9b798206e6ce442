/*
 * Base checked exception for requests, optionally carrying the raw response that caused it.
 */
package com.norvefen.xysj.android.net;

public class PCError extends Exception {
    /** 返回的响应 */
    public final NetworkResponse networkResponse;

    public PCError(){
        networkResponse = null;
    }

    /**
     * Only this constructor sets networkResponse; every other one leaves it null, so readers must
     * check for null.
     */
    public PCError(NetworkResponse response){
        networkResponse = response;
    }

    public PCError(String exceptionMessage){
        super( exceptionMessage );
         this.networkResponse = null;
    }
    public PCError(String exceptionMessage,Throwable reason){
        super(exceptionMessage,reason);
        this.networkResponse = null;
    }

    public PCError(Throwable reason){
        super(reason);
        this.networkResponse = null;
    }

}
