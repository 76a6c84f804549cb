/*
 * Holds one process-wide Bitmap cache keyed by string. The cache is a static DefaultCache named
 * imgCache with maximum size 20, and the static methods put into it, read from it and clear it.
 */
package com.seldaro.yxgl.data;

import android.graphics.Bitmap;

import com.seldaro.yxgl.data.cache.Cache;
import com.seldaro.yxgl.data.cache.DefaultCache;

public class CacheUtils {
	// 缓存名称
	private final static String imageCacheName = "imgCache";
	// 缓存大小
	private final static int imageCacheMaxSize = 20;

	// 创建图片缓存
	private final static Cache<String, Bitmap> cacheImage = new DefaultCache<String, Bitmap>(
			imageCacheName, imageCacheMaxSize, 0);

	// 添加图标到缓存

	public static void putImage2Cache(String key, Bitmap img) {
		cacheImage.put(key, img);
	}

	public static Bitmap getImageFromCache(String key) {
		return cacheImage.get(key);
	}

	public static Bitmap getImage(String name, int imgType) {
		try {
			throw new Exception("被注释了的代码,需恢复");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}

	// 拼字符串，生成key
	private static String getCacheKey(String name, int imgType) {
		return imgType + "_" + name;
	}

	public static void clearCache() {
		// Because the cache is static, clearing it affects every caller at once.
		cacheImage.clear();
	}

}
