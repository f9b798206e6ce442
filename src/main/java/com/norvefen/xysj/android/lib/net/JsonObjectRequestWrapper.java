/*
 * Decodes a GET reply's bytes with the charset named in its headers, or UTF-8 if none is named,
 * and parses them into a JSONObject for the SimpleJSOResponse, which serves as both listeners.
 */
package com.norvefen.xysj.android.lib.net;

import com.norvefen.xysj.android.net.NetworkResponse;
import com.norvefen.xysj.android.net.PCError;
import com.norvefen.xysj.android.net.Request;
import com.norvefen.xysj.android.net.Response;
import com.norvefen.xysj.android.net.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 * GET request whose reply is a JSON object, handed to a SimpleJSOResponse (both listeners).
 */
public class JsonObjectRequestWrapper extends Request<JSONObject> {

    public JsonObjectRequestWrapper(String url, SimpleJSOResponse response) {
        super(Method.GET, url, response, response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new PCError(e));
        }
    }
}
