/*
 * Lets a type hand out the CookieStore it uses.
 */
package com.zentenix.sharelibrary.okhttp.cookie.store;

/**
 * 存在cookie存储
 */
public interface HasCookieStore
{
    public CookieStore getCookieStore();
}
