package com.norvefen.xysj.android.net.toolbox;

import com.norvefen.xysj.android.net.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * 执行一次 HTTP 请求
 */
public interface HttpStack {
    /**
     * additionalHeaders are sent along with the request's own headers.
     */
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException;
}
