package com.mitetra.convertermp3.utils.file;

/**
 * general design of cache system,either memory cache or file cache must holds these method
 *
 */
public abstract class Cache {
    /**
     * Returns the object stored under key, or null when none is stored. The serializer decodes it.
     */
    public abstract Object get(String key, CacheSerializer serializer);

    public abstract void put(String key, Object cacheObj,
                             CacheSerializer serializer);

    public abstract void remove(String key);
}
