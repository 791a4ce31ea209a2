/*
 * Abstract key-based store whose get and put hand byte encoding to a caller-supplied
 * CacheSerializer.
 */
package com.mitetra.convertermp3.utils;

public abstract class Cache {
	public abstract void remove(String key);
    public abstract Object get(String key, CacheSerializer serializer);
	public abstract void put(String key, Object data, CacheSerializer serializer);
}
