/*
 * Pairs an access-ordered LinkedHashMap of values with a second map of insertion times. All public
 * methods are synchronized on the instance, so the two maps always change together.
 */
package com.seldaro.yxgl.data.cache;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries, dropping the least recently used one first. An entry older than
 * expireTime ms is dropped when read; 0 keeps entries until they are pushed out. Thread-safe.
 */
public class DefaultCache<K, V> implements Cache<K, V> {

	private final long mExpireTime;
	private final LinkedHashMap<K, V> mValues;
	/**
	 * Insertion time per key, taken from elapsedRealtime, which keeps counting during sleep and
	 * ignores wall-clock changes.
	 */
	private final Map<K, Long> mPutTimes = new LinkedHashMap<K, Long>();

	/**
	 * name only identifies the cache.
	 */
	public DefaultCache(String name, final int maxSize, long expireTime) {
		mExpireTime = expireTime;
		// The true flag selects access order, so the eldest entry is the least recently used: with
		// maxSize 2, put A, put B, get A, put C evicts B.
		mValues = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				if (size() > maxSize) {
					mPutTimes.remove(eldest.getKey());
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public synchronized void put(K key, V value) {
		// The time is recorded first because the value put below may evict the oldest entry.
		// Putting a key again resets its age.
		mPutTimes.put(key, SystemClock.elapsedRealtime());
		mValues.put(key, value);
	}

	@Override
	public synchronized V get(K key) {
		Long putTime = mPutTimes.get(key);
		// Age counts from the last put, not the last get: with expireTime 60000, a put at 1000 and
		// a get at 62000 give 61000 > 60000, so the entry is removed.
		if (putTime != null && mExpireTime > 0 && SystemClock.elapsedRealtime() - putTime > mExpireTime) {
			mPutTimes.remove(key);
			mValues.remove(key);
			return null;
		}
		return mValues.get(key);
	}

	@Override
	public synchronized void clear() {
		mPutTimes.clear();
		mValues.clear();
	}
}
