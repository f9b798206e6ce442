/*
 * Describes one request (method, URL, headers, body) and carries the state the queue's threads
 * share about it: the cancel and delivered flags, the cache entry found for it, and its retry
 * policy. A subclass turns the raw reply into T on a worker thread. The queue then calls
 * deliverResponse or deliverError on the main thread.
 */
package com.norvefen.xysj.android.net;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * 一个网络请求。子类解析返回的数据，结果在主线程交给 listener
 * @param <T> 解析后的结果类型
 */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.Listener<T> mListener;
    private final Response.ErrorListener mErrorListener;
    /**
     * Each request has its own policy, so retry counts and grown timeouts are never shared between
     * requests.
     */
    private final RetryPolicy mRetryPolicy = new DefaultRetryPolicy();
    /**
     * Volatile because a cancel made on one thread must be seen by the dispatcher threads and the
     * main-thread delivery.
     */
    private volatile boolean mCanceled;
    /**
     * Set as soon as a response is posted, so that a later 304 from the network can be skipped
     * when the cached copy has already gone out.
     */
    private volatile boolean mResponseDelivered;
    /**
     * The entry the cache dispatcher found, attached even when it is expired.
     */
    private Cache.Entry mCacheEntry;

    public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
        mErrorListener = errorListener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * The URL alone is the key, so two GETs of the same URL share one cache entry.
     */
    public String getCacheKey() {
        return mUrl;
    }

    /** Only GET responses are looked up in and stored to the cache. */
    public boolean shouldCache() {
        return mMethod == Method.GET;
    }

    /** A canceled request is dropped by the dispatchers and delivers nothing. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public int getTimeoutMs() {
        return mRetryPolicy.getCurrentTimeout();
    }

    public Cache.Entry getCacheEntry() {
        return mCacheEntry;
    }

    void setCacheEntry(Cache.Entry entry) {
        mCacheEntry = entry;
    }

    void markDelivered() {
        mResponseDelivered = true;
    }

    boolean hasHadResponseDelivered() {
        return mResponseDelivered;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** Null for a request without a body. */
    public byte[] getBody() throws IOException {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Runs on a worker thread. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /**
     * Both delivery methods do nothing when their listener is null.
     */
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    public void deliverError(PCError error) {
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
