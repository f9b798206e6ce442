/*
 * Holds a parsed request outcome: a success carries a result and an optional cache entry, and an
 * error carries only a PCError. It also declares the listener interfaces that callers implement.
 */
package com.norvefen.xysj.android.net;

/**
 * 应用程序数据响应的封装
 * @param <T>
 */
public class Response<T> {

    public interface ErrorListener {
        public void onErrorResponse(PCError error);
    }

    public interface Listener<T>{
        public void onResponse(T response);
    }

    /**
     * Mutable, unlike the other fields, and false unless a caller sets it.
     */
    public boolean intermediate = false;

    /** 响应的结果  */
    public final  T  result;

    /** 缓存的实体自定义响应 */
    public final Cache.Entry cacheEntry;

    /** 错误信息 */
    public final PCError error;

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry){
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(PCError error){
        return new Response<T>(error);
    }

    private Response(PCError e) {
        this.result = null;
        this.cacheEntry = null;
        this.error = e;
    }

    private Response(T response,Cache.Entry cacheEntry){
        this.result = response;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    /**
     * Success depends only on error, so success(null, null) still counts as successful.
     */
    public boolean isSuccess(){
        return error == null;
    }

}
