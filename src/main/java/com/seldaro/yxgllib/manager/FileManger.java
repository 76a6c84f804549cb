/*
 * Both operations hand a Runnable to AppThreadPoolService and always call the listener, even on
 * failure: a caught exception yields size 0 or isSuc false.
 */
package com.seldaro.yxgllib.manager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.seldaro.yxgllib.engine.AppThreadPoolService;

import java.io.File;

/**
 * Measures and clears the image loader's disk cache on the thread pool; results come back off the
 * UI thread.
 */
public class FileManger {
	private static FileManger mInstance = null;

	public interface OnFileListener {
		void onFileDeleteResult(boolean isSuc);

		void onComputeImageCacheResult(long cacheImageSize);
	}

	public static FileManger getInstance() {
		if (mInstance == null) {
			mInstance = new FileManger();
		}
		return mInstance;
	}

	public void computeImageCache(final OnFileListener listener) {
		AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				long size = 0;
				try {
					size = getSize(ImageLoader.getInstance().getDiskCache().getDirectory());
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onComputeImageCacheResult(size);
			}
		});
	}

	public void clearImageCache(final OnFileListener listener) {
		AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				boolean isSuc = false;
				try {
					ImageLoader.getInstance().clearDiskCache();
					// Set only after clearDiskCache returns without throwing.
					isSuc = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				listener.onFileDeleteResult(isSuc);
			}
		});
	}

	/**
	 * Adds up file lengths recursively. A null file gives 0, and a directory whose listFiles
	 * returns null counts as 0. For example, a folder with files of 100 and 200 bytes and a
	 * subfolder holding 50 bytes gives 350.
	 */
	private static long getSize(File file) {
		if (file == null) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
