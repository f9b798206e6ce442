package com.norvefen.xysj.android.common;

import com.norvefen.xysj.android.net.NetworkError;
import com.norvefen.xysj.android.net.PCError;
import com.norvefen.xysj.android.net.TimeoutError;

/**
 * 把请求错误换成给用户看的提示
 */
public class PCErrorHelper {

    public static String getMessage(PCError error) {
        if (error instanceof TimeoutError) {
            return "网络超时";
        }
        if (error instanceof NetworkError) {
            return "网络错误";
        }
        // ServerError (a non-2xx reply) and a reply that is not the expected data.
        return "服务器错误";
    }
}
