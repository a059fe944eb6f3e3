/*
 * Keeps one process-wide LRU map of string keys to string values, made on the first getInstance
 * call. Each entry weighs its value's character count, and the least recently used entries are
 * dropped once the total passes the limit.
 */
package utils;

import android.annotation.TargetApi;
import android.util.LruCache;

public class FileCache {
    private static FileCache sInstance;
    private LruCache<String, String> mFileCache;

    @TargetApi(12)
    private FileCache() {
        // The limit is one eighth of the heap ceiling in bytes, measured against character counts;
        // for example, a 268,435,456-byte ceiling gives 33,554,432.
        int maxSize =(int) Runtime.getRuntime().maxMemory()/8;
        mFileCache = new LruCache<String, String>(maxSize){
            @Override
            protected int sizeOf(String key, String value) {
                return value.length();
            }
        };
    }

    public synchronized static FileCache getInstance() {
        if (null == sInstance) {
            sInstance = new FileCache();
        }

        return sInstance;
    }

    @TargetApi(12)
    public void addToCache(String key, String value) {
        // A key that is already present keeps its old value, because the put is skipped rather
        // than replacing it.
        if (key != null && value != null && getFromCache(key) == null) {
            mFileCache.put(key, value);
        }
    }

    @TargetApi(12)
    public String getFromCache(String key) {
        if (key != null) {
            return  mFileCache.get(key);
        } else {
            return null;
        }
    }

    @TargetApi(12)
    public long getSize() {
        return mFileCache.size();
    }

    @TargetApi(12)
    public void removeKey(String key) {
        mFileCache.remove(key);
    }

    @TargetApi(12)
    public void clearCache() {
        mFileCache.evictAll();
    }
}
