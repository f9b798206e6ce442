/*
 * Declares a keyed store of cached HTTP responses and its Entry record with freshness deadlines.
 */
package com.norvefen.xysj.android.net;

import java.util.Collections;
import java.util.Map;

/**
 * 本地 HTTP 缓存接口
 */
public interface Cache {

    public static class Entry{
        public byte[] data;
        public String etag;
        public long serverDate;
        public long ttl;
        public long softTtl;
        /**
         * Defaults to an immutable empty map, so headers must be stored by replacing the map
         * rather than adding to it.
         */
        public Map<String,String> responseHeaders = Collections.emptyMap();

        /**
         * 判断缓存实体是否过期
         */
        public boolean isExpired(){
            // ttl is an absolute epoch-millisecond time; an entry whose ttl equals the current
            // time is not yet expired.
            return this.ttl < System.currentTimeMillis();
        }

        /**
         * 判断缓存实体是否需要刷新
         */
        public boolean refreshNeeded(){
            return this.softTtl < System.currentTimeMillis();
        }
    }

    public Entry get( String key );

    public void  put( String key , Entry e );

    public void initialize();

    public void invalidate(String key,boolean fullExpire);

    public void remove( String key );

    public void clear();
}
