/*
 * Runs requests on one cache thread and four network threads, fed by two blocking queues, and
 * posts every result to the main thread. A GET goes to the cache queue. There, a fresh entry is
 * answered from the cache; an entry that needs refreshing is answered and then re-queued for the
 * network; a missing or expired entry moves to the network queue. Other requests go straight to
 * the network queue. Nothing is served until start() runs, and stop() ends the threads by
 * interrupting them.
 */
package com.norvefen.xysj.android.net;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpStatus;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 请求队列：一个缓存线程先查本地缓存，未命中或过期的请求交给几个网络线程，结果在主线程分发
 */
public class RequestQueue {

    static final String TAG = "RequestQueue";
    private static final int NETWORK_THREAD_POOL_SIZE = 4;

    private final BlockingQueue<Request<?>> mCacheQueue = new LinkedBlockingQueue<Request<?>>();
    private final BlockingQueue<Request<?>> mNetworkQueue = new LinkedBlockingQueue<Request<?>>();
    private final Cache mCache;
    private final Network mNetwork;
    private final ResponseDelivery mDelivery;
    /**
     * Empty until start(), so calling stop() first has nothing to interrupt.
     */
    private Thread[] mDispatchers = new Thread[0];

    public RequestQueue(Cache cache, Network network) {
        mCache = cache;
        mNetwork = network;
        mDelivery = new MainThreadDelivery(new Handler(Looper.getMainLooper()));
    }

    /** Starts the cache dispatcher and the network dispatchers, stopping any running ones first. */
    public void start() {
        // Stopping first keeps a second start() from leaving an older set of threads taking from
        // the same queues.
        stop();
        mDispatchers = new Thread[NETWORK_THREAD_POOL_SIZE + 1];
        mDispatchers[0] = new CacheDispatcher();
        for (int i = 1; i < mDispatchers.length; i++) {
            mDispatchers[i] = new NetworkDispatcher();
        }
        for (Thread t : mDispatchers) {
            t.start();
        }
    }

    /** The dispatchers end when they next wait for a request. */
    public void stop() {
        for (Thread t : mDispatchers) {
            t.interrupt();
        }
    }

    public <T> Request<T> add(Request<T> request) {
        if (request.shouldCache()) {
            mCacheQueue.add(request);
        } else {
            mNetworkQueue.add(request);
        }
        return request;
    }

    private class CacheDispatcher extends Thread {
        @Override
        public void run() {
            // The cache is set up on this thread before its first lookup, not on the thread that
            // calls start().
            mCache.initialize();
            while (true) {
                final Request<?> request;
                try {
                    request = mCacheQueue.take();
                } catch (InterruptedException e) {
                    // An interrupt from stop() while waiting ends the thread here.
                    return;
                }
                try {
                    if (request.isCanceled()) {
                        continue;
                    }
                    Cache.Entry entry = mCache.get(request.getCacheKey());
                    // The entry is attached even when it is stale, so the network side still has
                    // it.
                    request.setCacheEntry(entry);
                    if (entry == null || entry.isExpired()) {
                        mNetworkQueue.add(request);
                        continue;
                    }
                    // The cached body and headers are parsed as if they were a fresh 200 reply.
                    Response<?> response = request.parseNetworkResponse(
                            new NetworkResponse(HttpStatus.SC_OK, entry.data, entry.responseHeaders, false));
                    if (!entry.refreshNeeded()) {
                        mDelivery.postResponse(request, response);
                    } else {
                        // Shows the cached copy now and refreshes it from the network after.
                        response.intermediate = true;
                        // The re-queue runs after the cached result has been delivered, so the
                        // network result follows it. A request canceled before delivery is never
                        // re-queued.
                        mDelivery.postResponse(request, response, new Runnable() {
                            @Override
                            public void run() {
                                mNetworkQueue.add(request);
                            }
                        });
                    }
                } catch (RuntimeException e) {
                    DLog.d(TAG, "cache dispatch failed: " + e);
                    // A parse or cache failure falls back to the network instead of dropping the
                    // request.
                    mNetworkQueue.add(request);
                }
            }
        }
    }

    private class NetworkDispatcher extends Thread {
        @Override
        public void run() {
            while (true) {
                Request<?> request;
                try {
                    request = mNetworkQueue.take();
                } catch (InterruptedException e) {
                    return;
                }
                try {
                    if (request.isCanceled()) {
                        continue;
                    }
                    NetworkResponse networkResponse = mNetwork.performRequest(request);
                    // The cached copy already shown is still current.
                    if (networkResponse.notModified && request.hasHadResponseDelivered()) {
                        continue;
                    }
                    Response<?> response = request.parseNetworkResponse(networkResponse);
                    // Only GET results that carry a cache entry are stored, under the URL key, and
                    // this happens before delivery.
                    if (request.shouldCache() && response.cacheEntry != null) {
                        mCache.put(request.getCacheKey(), response.cacheEntry);
                    }
                    mDelivery.postResponse(request, response);
                } catch (PCError e) {
                    mDelivery.postError(request, e);
                } catch (RuntimeException e) {
                    DLog.d(TAG, "network dispatch failed: " + e);
                    // Any other runtime failure is wrapped in a PCError, so the caller still hears
                    // about the request.
                    mDelivery.postError(request, new PCError(e));
                }
            }
        }
    }

    /**
     * Hands results to the request on the main thread; a request canceled meanwhile gets nothing.
     */
    static class MainThreadDelivery implements ResponseDelivery {
        private final Handler mHandler;

        MainThreadDelivery(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response) {
            postResponse(request, response, null);
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
            // Marked on the dispatcher thread before posting, so a network thread sees the flag
            // even if the main thread has not yet run the delivery. Errors never set it.
            request.markDelivered();
            mHandler.post(new DeliveryRunnable(request, response, runnable));
        }

        @Override
        public void postError(Request<?> request, PCError error) {
            mHandler.post(new DeliveryRunnable(request, Response.error(error), null));
        }
    }

    private static class DeliveryRunnable implements Runnable {
        private final Request<?> mRequest;
        private final Response<?> mResponse;
        private final Runnable mRunnable;

        DeliveryRunnable(Request<?> request, Response<?> response, Runnable runnable) {
            mRequest = request;
            mResponse = response;
            mRunnable = runnable;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void run() {
            // Checked on the main thread at delivery time, so a cancel made after posting still
            // suppresses the result and also skips the follow-up runnable.
            if (mRequest.isCanceled()) {
                return;
            }
            if (mResponse.isSuccess()) {
                ((Request) mRequest).deliverResponse(mResponse.result);
            } else {
                mRequest.deliverError(mResponse.error);
            }
            // The runnable runs after the listener, so a refresh-needed cache hit reaches the
            // network queue only after its cached copy is delivered.
            if (mRunnable != null) {
                mRunnable.run();
            }
        }
    }
}
