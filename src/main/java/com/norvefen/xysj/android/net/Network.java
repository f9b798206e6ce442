/*
 * Turns one request into a raw network response, or throws PCError.
 */
package com.norvefen.xysj.android.net;

/**
 *  运行网络请求
 */
public interface Network {
    public NetworkResponse performRequest(Request<?> request)
            throws PCError;
}
