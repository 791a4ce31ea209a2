package com.mitetra.convertermp3.activity.videoCrop.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * <p>
 * <b>CacheBitmapManager</b>
 * </p>
 * <p>
 * 图片内存缓存的管理类
 * </p>
 */
public class CacheBitmapManager {

	public static final String			TAG					= CacheBitmapManager.class.getSimpleName();
	/** Cache图片的管理 */
	private LruCache<String, Bitmap>	memCache;
	private static CacheBitmapManager	instance;
	private Context						mContext;

	/**
	 * Set the Context
	 */
	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 获取单例
	 */
	public synchronized static CacheBitmapManager getInstance() {
		// Lazy singleton. It is synchronized so two threads cannot each create an instance, but
		// the public constructor still allows separate caches.
		if (instance == null) {
			instance = new CacheBitmapManager();
		}
		return instance;
	}

	/**
	 * 构造方法，初始化内存缓存空间
	 */
	public CacheBitmapManager() {
		super();
		initMemCache();
	}

	/**
	 * 初始化内存缓存的大小
	 */
	private void initMemCache() {
		// 4 MB is 4,194,304 bytes. An 80x80 ARGB_8888 bitmap takes 25,600 bytes, so about 163 of
		// them fit before eviction starts.
		final int MEM_CACHE_DEFAULT_SIZE = 1024 * 1024 * 4;// 4MB

		memCache = new LruCache<String, Bitmap>(MEM_CACHE_DEFAULT_SIZE) {

			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in bytes rather than number of items.//以字节为单位来度量缓存而非项目数量
				return bitmap.getByteCount();
			}
		};
	}

	public Bitmap getBitmapFromMem(String url) {
		return memCache.get(url);
	}

	/**
	 * 将bitmap存入内存缓存
	 * 
	 * @param url
	 * @param bitmap
	 */
	public void putBitmapToMem(String url, Bitmap bitmap) {
		// After clearCache the cache is gone and puts are ignored.
		if (memCache != null) {
			memCache.put(url, bitmap);
		}
	}

	/**
	 * Leaves memCache null. On this instance only puts tolerate that, so get a new instance
	 * through getInstance after onDistory.
	 */
	public void clearCache() {
		memCache.evictAll();
		memCache = null;
	}

	public void onDistory() {
		clearCache();
		// The next getInstance builds a fresh 4 MB cache.
		instance = null;
	}

}
