/*
 * A PCError for a failed transfer, optionally wrapping its cause; PCErrorHelper shows it as a
 * network error.
 */
package com.norvefen.xysj.android.net;

/**
 * 网络传输出错
 */
public class NetworkError extends PCError {

    public NetworkError() {
        super();
    }

    public NetworkError(Throwable reason) {
        super(reason);
    }
}
