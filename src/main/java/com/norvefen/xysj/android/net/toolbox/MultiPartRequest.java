/*
 * Sends text fields and files as one multipart/form-data POST and parses the reply as JSON. The
 * body is built in memory: each field, then each file with a content type guessed from its name,
 * each opened by the boundary line, then a closing boundary; part order follows each map's
 * iteration order. Sent through BasicNetwork and HttpClientStack, getBody runs again on each
 * timeout retry, so a retried upload rereads its files.
 */
package com.norvefen.xysj.android.net.toolbox;

import com.norvefen.xysj.android.net.PCError;
import com.norvefen.xysj.android.net.NetworkResponse;
import com.norvefen.xysj.android.net.Request;
import com.norvefen.xysj.android.net.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST of text fields and files as multipart/form-data; the reply is a JSON object.
 */
public class MultiPartRequest extends Request<JSONObject> {

    /**
     * Field values and file contents are written unescaped, so none may contain this boundary.
     */
    private static final String BOUNDARY = "----XysjFormBoundary7MA4YWxkTrZu0gW";

    private final Map<String, File> mFiles;
    private final Map<String, String> mParams;

    public MultiPartRequest(String url, Map<String, File> files, Map<String, String> params,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        mFiles = files;
        mParams = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"\r\n\r\n" + e.getValue() + "\r\n");
        }
        for (Map.Entry<String, File> e : mFiles.entrySet()) {
            File file = e.getValue();
            // Unknown extensions fall back to application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                // Each file is copied whole into memory.
                for (int n; (n = in.read(buffer)) != -1;) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The CRLF ends the file's data before the next boundary line.
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // Charset comes from Content-Type, UTF-8 by default; no cache entry is passed with the
            // result.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), null);
        } catch (Exception e) {
            return Response.error(new PCError(e));
        }
    }
}
