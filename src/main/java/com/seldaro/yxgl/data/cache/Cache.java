/*
 * Put, get and clear contract that DefaultCache implements with a size limit and an age limit.
 */
package com.seldaro.yxgl.data.cache;

/**
 * In-memory key/value cache.
 */
public interface Cache<K, V> {

	void put(K key, V value);

	/**
	 * null when absent or expired.
	 */
	V get(K key);

	void clear();
}
