/*
 * Holds no state, and its constructor ignores the context.
 */
package com.seldaro.yxgl.engine;

import android.content.Context;

/**
 * Location lookup, created by AppEngine.init. Nothing asks it for a location yet.
 */
public class LocationFinder {

	public LocationFinder(Context context) {
	}
}
