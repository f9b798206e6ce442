/*
 * Sends a request through the HttpStack until it yields a response or an error. A cached entry on
 * the request adds If-None-Match and If-Modified-Since headers, and a 304 reply is then served
 * from the entry's bytes. Other statuses outside 2xx become ServerError. Timeouts go to the
 * request's retry policy before another pass, and other I/O failures become NoConnectionError or
 * NetworkError.
 */
package com.norvefen.xysj.android.net.toolbox;

import com.norvefen.xysj.android.net.Cache;
import com.norvefen.xysj.android.net.DLog;
import com.norvefen.xysj.android.net.Network;
import com.norvefen.xysj.android.net.NetworkError;
import com.norvefen.xysj.android.net.NetworkResponse;
import com.norvefen.xysj.android.net.NoConnectionError;
import com.norvefen.xysj.android.net.PCError;
import com.norvefen.xysj.android.net.Request;
import com.norvefen.xysj.android.net.ServerError;
import com.norvefen.xysj.android.net.TimeoutError;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.utils.DateUtils;
import org.apache.http.util.EntityUtils;

/**
 * Network over an HttpStack: revalidates a cached entry, retries timeouts as the request's
 * RetryPolicy allows, and turns failures into PCError kinds.
 */
public class BasicNetwork implements Network {

    static final String TAG = "BasicNetwork";

    protected final HttpStack mHttpStack;

    public BasicNetwork(HttpStack httpStack) {
        mHttpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws PCError {
        // Only a return or a thrown error leaves the loop; after a timeout, a new attempt follows
        // only if the retry policy's retry call returns normally.
        while (true) {
            HttpResponse httpResponse = null;
            try {
                Map<String, String> headers = new HashMap<String, String>();
                Cache.Entry entry = request.getCacheEntry();
                if (entry != null) {
                    if (entry.etag != null) {
                        headers.put("If-None-Match", entry.etag);
                    }
                    if (entry.serverDate > 0) {
                        // serverDate is epoch milliseconds and is sent back in HTTP date format; a
                        // value of zero or less sends no such header.
                        headers.put("If-Modified-Since", DateUtils.formatDate(new Date(entry.serverDate)));
                    }
                }
                httpResponse = mHttpStack.performRequest(request, headers);
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Case-insensitive keys let lookups such as "ETag" match any spelling the server
                // used; a repeated header keeps only its last value.
                Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                for (Header h : httpResponse.getAllHeaders()) {
                    responseHeaders.put(h.getName(), h.getValue());
                }
                if (statusCode == HttpStatus.SC_NOT_MODIFIED && entry != null) {
                    Map<String, String> merged = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
                    merged.putAll(entry.responseHeaders);
                    // Fresh headers go in second and win: a new Date replaces the cached one,
                    // while headers the 304 omits come from the entry.
                    merged.putAll(responseHeaders);
                    return new NetworkResponse(statusCode, entry.data, merged, true);
                }
                byte[] data = httpResponse.getEntity() == null ? new byte[0]
                        : EntityUtils.toByteArray(httpResponse.getEntity());
                NetworkResponse networkResponse = new NetworkResponse(statusCode, data, responseHeaders, false);
                // A 304 without a cached entry, a 301 or a 404 all fail here, with the body kept
                // in the error's response.
                if (statusCode < 200 || statusCode > 299) {
                    throw new ServerError(networkResponse);
                }
                return networkResponse;
            } catch (InterruptedIOException e) {
                // Socket and connect timeouts; retried while the policy allows.
                DLog.d(TAG, "timeout " + request.getUrl() + ", retry " + request.getRetryPolicy().getCurrentRetryCount());
                request.getRetryPolicy().retry(new TimeoutError());
            } catch (IOException e) {
                if (httpResponse == null) {
                    // No response means the failure came before any reply arrived; with one,
                    // reading the body failed.
                    throw new NoConnectionError(e);
                }
                throw new NetworkError(e);
            }
        }
    }
}
