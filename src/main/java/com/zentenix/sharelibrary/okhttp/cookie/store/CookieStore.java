package com.zentenix.sharelibrary.okhttp.cookie.store;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * cookie存储接口
 */
public interface CookieStore {
    /**
     * 添加cookie
     * @param uri	uri地址
     * @param cookie	cookie
     */
    void add(HttpUrl uri, List<Cookie> cookie);

    /**
     * 根据uri获取cookie
     * @param uri	uri
     * @return	cookie
     */
    List<Cookie> get(HttpUrl uri);


    /**
     * Returns all cookies held by the store, not filtered by URL.
     */
    List<Cookie> getCookies();

    /**
     * 移除指定uri下的cookie
     */
    boolean remove(HttpUrl uri, Cookie cookie);

    /**
     * Clears every stored cookie; the boolean reports the outcome.
     */
    boolean removeAll();
}
