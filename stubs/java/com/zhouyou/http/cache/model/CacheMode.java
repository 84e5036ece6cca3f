package com.zhouyou.http.cache.model;

/**
 * Stand-in for RxEasyHttp's CacheMode (com.zhouyou.http, not served): how a request with a cache key
 * uses the answer stored under that key.
 */
public enum CacheMode {
    /**
     * The stored answer first, when there is one and it is not older than the cache time; then the
     * server's, which is stored, and handed on only when it differs from the stored one.
     */
    CACHEANDREMOTEDISTINCT
}
