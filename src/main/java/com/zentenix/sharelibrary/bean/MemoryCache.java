package com.zentenix.sharelibrary.bean;

import android.graphics.Bitmap;

import java.util.Collection;

/**
 * Interface for memory cache. Implement this interface to create your own memory cache
 */
public interface MemoryCache {
	/**
	 * Puts value into cache by key
	 * 
	 * @param imageUriKey
	 *            String 图片对应的key
	 * @param bitmap
	 *            Bitmap
	 * @return <b>true</b> - if value was put into cache successfully
	 *         <br/>
	 *         <b>false</b> - if value was not put into cache
	 */
	boolean put(String imageUriKey, Bitmap bitmap);

	/** Returns value by key. If there is no value for key then null will be returned. */
	Bitmap get(String imageUriKey);

	/** Removes item by key */
	Bitmap remove(String key);

	/** Returns all keys of cache */
	Collection<String> keys();

	/** Remove all items from cache */
	void clear();
}
