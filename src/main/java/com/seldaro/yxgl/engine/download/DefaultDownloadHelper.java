/*
 * Wraps Android's DownloadManager so callers can enqueue a download and get progress and result
 * callbacks keyed by the id that enqueue returns. Enqueuing registers two listeners once: a
 * completion broadcast receiver and a content observer on the downloads provider. Both lead to
 * queryDownloadStatus, which reads that id's row, reports the byte counts, and on success or
 * failure notifies and drops the callback. When no callbacks remain, both listeners are
 * unregistered. The instance-synchronized methods share the callback map and the two listener
 * fields.
 */
package com.seldaro.yxgl.engine.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.seldaro.common.Utils;

import java.io.File;

public class DefaultDownloadHelper {

	/**
	 * Callbacks for one download: progress on every status query, then exactly one completion call
	 * when the download reaches a terminal status.
	 */
	public interface DownloadStatusObserver {
		void onDownloadComplete(long id, boolean isSuccess);

		void onDownloadStatusChange(long id, int currentBytes, int totalBytes);
	}

	/**
	 * Parses the changed row's id from the URI's last segment; a non-numeric segment such as
	 * "my_downloads" for the collection URI is ignored.
	 */
	private class DownloadChangeObserver extends ContentObserver {
		public DownloadChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			Long id;
			try {
				id = Long.valueOf(uri.getLastPathSegment());
			} catch (NumberFormatException e) {
				return;
			}
			queryDownloadStatus(id);
		}
	}

	private Context mContext;
	private BroadcastReceiver mReceiver;
	private DownloadChangeObserver mObserver;
	private DownloadManager mDownloadManager;
	/**
	 * Maps the id from enqueue to its callback; an entry is removed only when its download
	 * succeeds or fails.
	 */
	private LongSparseArray<DownloadStatusObserver> mDownloadStatusObservers;

	/**
	 * Directory paths relative to external storage, used as public destination directories.
	 */
	public final static String DOWNLOAD_PATH = "/wbgl/download/";
	public final static String DOWNLOAD_PLUGIN_PATH = "/wbgl/plugin/";
	/**
	 * Registered with descendants enabled so changes to individual download rows are delivered
	 * too.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://downloads/my_downloads");

	public DefaultDownloadHelper(Context context) {
		mContext = context;
		mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		mDownloadStatusObservers = new LongSparseArray<DownloadStatusObserver>();
	}

	/**
	 * Creates each listener only when its field is null, so starting several downloads registers
	 * them once.
	 */
	private synchronized void initObservers() {
		if (mReceiver == null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing extra yields id 0, which has no callback, so only the status query
					// runs.
					Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
					queryDownloadStatus(id);
				}
			};
			mContext.registerReceiver(mReceiver,
					new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}
		if (mObserver == null) {
			// With no Handler, onChange is not posted to a looper thread.
			mObserver = new DownloadChangeObserver(null);
			mContext.getContentResolver().registerContentObserver(CONTENT_URI, true, mObserver);
		}
	}

	/**
	 * Only unregisters once the callback map is empty, so other tracked downloads keep receiving
	 * updates.
	 */
	private synchronized void unregisterObservers() {
		if (mDownloadStatusObservers.size() <= 0) {
			if (mReceiver != null) {
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
			if (mObserver != null) {
				mContext.getContentResolver().unregisterContentObserver(mObserver);
				mObserver = null;
			}
		}
	}

	/**
	 * No title is passed, so the download runs without a notification and is hidden from the
	 * downloads UI.
	 */
	public void startDownload(String url, DownloadStatusObserver observer,
			String fileName, String savePath) {
		startDownloadSync(null, url, observer, fileName, savePath);
	}

	/**
	 * Returns at once; the new thread calls startDownload, which takes the instance lock itself,
	 * so this method's lock covers only thread creation.
	 */
	public synchronized void startDownloadSync(final String title,
			final String url, final DownloadStatusObserver observer, final String fileName,
			final String savePath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				startDownload(title, url, observer, fileName, savePath);
			}
		}).start();
	}

	/**
	 * Does nothing unless url is non-empty and observer non-null. savePath serves twice: appended
	 * to Utils.getPath(true) as a local directory that is created or emptied of its files, and as
	 * the public external directory for the download destination.
	 */
	public synchronized void startDownload(String title, String url,
			DownloadStatusObserver observer, String fileName, String savePath) {
		if (!TextUtils.isEmpty(url) && null != observer) {
			File dictoionaryPath = new File(Utils.getPath(true) + savePath);
			if (!dictoionaryPath.exists()) {
				dictoionaryPath.mkdirs();
			} else {
				File[] fileList = dictoionaryPath.listFiles();
				int len = fileList.length;
				if (len > 0) {
					for (File f : fileList) {
						f.delete();
					}
				}
			}
			// Listeners are registered before enqueueing so events for the new id are not missed.
			initObservers();
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				// The MIME type comes from the URL's extension and is null when the extension is
				// unknown.
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
						.getFileExtensionFromUrl(url));
				request.setMimeType(mimeString);
				request.setDestinationInExternalPublicDir(savePath, fileName);
				if (TextUtils.isEmpty(title)) {
					request.setShowRunningNotification(false);
					request.setVisibleInDownloadsUi(false);
				} else {
					request.setTitle(title);
				}
				// This id keys the callback that queryDownloadStatus looks up later.
				Long id = mDownloadManager.enqueue(request);
				if (null != observer) {
					mDownloadStatusObservers.put(id, observer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void startDownload(String url, DownloadStatusObserver observer, String fileName) {
		startDownload(null, url, observer, fileName);
	}

	/**
	 * Same flow as the savePath variant, but the destination is always DOWNLOAD_PATH and only the
	 * single target file is deleted beforehand.
	 */
	public synchronized void startDownload(String title, String url,
			DownloadStatusObserver observer, String fileName) {
		if (!TextUtils.isEmpty(url) && null != observer) {
			String filePath = Environment.getExternalStorageDirectory() + DOWNLOAD_PATH + fileName;
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			initObservers();
			try {
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
						| DownloadManager.Request.NETWORK_WIFI);
				request.setAllowedOverRoaming(false);
				MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap
						.getFileExtensionFromUrl(url));
				request.setMimeType(mimeString);
				request.setDestinationInExternalPublicDir(DOWNLOAD_PATH, fileName);
				if (TextUtils.isEmpty(title)) {
					request.setShowRunningNotification(false);
					request.setVisibleInDownloadsUi(false);
				} else {
					request.setTitle(title);
				}
				Long id = mDownloadManager.enqueue(request);
				if (null != observer) {
					mDownloadStatusObservers.put(id, observer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs for every broadcast and content change, so it is called repeatedly for the same id
	 * while a download runs.
	 */
	private synchronized void queryDownloadStatus(Long id) {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(id);
		Cursor c = mDownloadManager.query(query);
		if (c != null) {
			if (c.moveToFirst()) {
				// May be null for ids this helper did not enqueue or has already finished with;
				// the status is still read, but callbacks are skipped.
				DownloadStatusObserver observer = mDownloadStatusObservers.get(id);
				int currentBytes = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				int totalBytes = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				if (null != observer) {
					// Progress is reported before the status check, so a completed download gets a
					// final progress call before onDownloadComplete.
					observer.onDownloadStatusChange(id, currentBytes, totalBytes);
				}
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_SUCCESSFUL:
					if (null != observer) {
						observer.onDownloadComplete(id, true);
					}
					// Removed before unregisterObservers so its emptiness check counts this
					// download as finished.
					mDownloadStatusObservers.remove(id);
					unregisterObservers();
					break;
				case DownloadManager.STATUS_FAILED:
					if (null != observer) {
						observer.onDownloadComplete(id, false);
					}
					mDownloadStatusObservers.remove(id);
					unregisterObservers();
					break;
				// Non-terminal statuses keep the callback registered and wait for later changes.
				case DownloadManager.STATUS_PAUSED:
				case DownloadManager.STATUS_PENDING:
				case DownloadManager.STATUS_RUNNING:
					break;
				}
			}
			c.close();
		}
	}

}
