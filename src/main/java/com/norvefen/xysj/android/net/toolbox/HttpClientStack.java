/*
 * Turns a Request into an Apache HttpClient call. POST requests get the request body as a byte
 * entity with the request's content type, and every other method is sent as GET. Headers from the
 * caller are set first and the request's own headers second, and one timeout value bounds both
 * connecting and waiting for data.
 */
package com.norvefen.xysj.android.net.toolbox;

import com.norvefen.xysj.android.net.Request;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * HttpStack over an Apache HttpClient; the request's timeout applies to connecting and reading.
 */
public class HttpClientStack implements HttpStack {

    protected final HttpClient mClient;

    public HttpClientStack(HttpClient client) {
        mClient = client;
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException {
        HttpRequestBase httpRequest;
        if (request.getMethod() == Request.Method.POST) {
            HttpPost post = new HttpPost(request.getUrl());
            byte[] body = request.getBody();
            // A null body sends a POST with no entity.
            if (body != null) {
                ByteArrayEntity entity = new ByteArrayEntity(body);
                entity.setContentType(request.getBodyContentType());
                post.setEntity(entity);
            }
            httpRequest = post;
        } else {
            httpRequest = new HttpGet(request.getUrl());
        }
        for (Map.Entry<String, String> e : additionalHeaders.entrySet()) {
            httpRequest.setHeader(e.getKey(), e.getValue());
        }
        // setHeader replaces a header of the same name, so a request header overrides a
        // conditional header the caller added, such as If-None-Match.
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            httpRequest.setHeader(e.getKey(), e.getValue());
        }
        int timeout = request.getTimeoutMs();
        httpRequest.setConfig(RequestConfig.custom().setConnectTimeout(timeout)
                .setSocketTimeout(timeout).build());
        return mClient.execute(httpRequest);
    }
}
