/*
 * Holds one reply's status, body bytes and headers, either as the network returned them or rebuilt
 * from a cache entry.
 */
package com.norvefen.xysj.android.net;

import java.util.Map;

/**
 * 网络返回的原始数据
 */
public class NetworkResponse {
    /**
     * The cache dispatcher builds one with status 200 and the stored data and headers.
     */
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    /** 304: data and headers come from the cache entry. */
    public final boolean notModified;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }
}
