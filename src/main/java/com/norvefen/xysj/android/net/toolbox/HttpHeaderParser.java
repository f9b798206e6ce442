/*
 * Derives a cache entry and a charset from response headers. Freshness comes from max-age, or from
 * the gap between Expires and Date when Cache-Control is absent, and is stored as an absolute
 * local time in both ttl and softTtl.
 */
package com.norvefen.xysj.android.net.toolbox;

import com.norvefen.xysj.android.net.Cache;
import com.norvefen.xysj.android.net.NetworkResponse;

import java.util.Date;
import java.util.Map;

import org.apache.http.client.utils.DateUtils;

/**
 * Reads the charset and the caching rules of a response's headers.
 */
public class HttpHeaderParser {

    /**
     * Null when the response may not be cached or offers nothing to reuse (no freshness time and
     * no ETag to revalidate with).
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        Map<String, String> headers = response.headers;
        long now = System.currentTimeMillis();
        long serverDate = parseDate(headers.get("Date"));
        long softExpire = 0;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            // no-cache or no-store rejects the entry even after a max-age; matching is
            // case-sensitive and the last max-age wins. Example: max-age=60 at now 1,000,000 gives
            // 1,060,000.
            for (String token : cacheControl.split(",")) {
                token = token.trim();
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                }
                if (token.startsWith("max-age=")) {
                    // A malformed max-age leaves softExpire as it was.
                    try {
                        softExpire = now + Long.parseLong(token.substring(8)) * 1000;
                    } catch (NumberFormatException e) {
                    }
                }
            }
        } else {
            long expires = parseDate(headers.get("Expires"));
            if (serverDate > 0 && expires >= serverDate) {
                // Using the server's own gap keeps device clock skew out: Date and Expires 300
                // seconds apart add 300,000 ms to now.
                softExpire = now + (expires - serverDate);
            }
        }
        String etag = headers.get("ETag");
        // With only an ETag, the entry is kept at soft ttl 0 and can still supply If-None-Match.
        if (etag == null && softExpire == 0) {
            return null;
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = etag;
        entry.softTtl = softExpire;
        entry.ttl = softExpire;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;
        return entry;
    }

    private static long parseDate(String value) {
        Date date = value == null ? null : DateUtils.parseDate(value);
        return date == null ? 0 : date.getTime();
    }

    /** The charset of the Content-Type header, or defaultCharset. */
    public static String parseCharset(Map<String, String> headers, String defaultCharset) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // Example: "text/html; charset=UTF-8" gives "UTF-8"; quotes around a value are
                // kept.
                String[] pair = param.trim().split("=");
                if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
                    return pair[1];
                }
            }
        }
        return defaultCharset;
    }
}
