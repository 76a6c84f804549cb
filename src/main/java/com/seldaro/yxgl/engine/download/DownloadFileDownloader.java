/*
 * Downloads one game resource over HTTP into mSaveDir and resumes from whatever part of the file
 * already exists there. download() compares the saved file's length with the resource's expected
 * length. It then either reports completion at once or starts a thread that requests the missing
 * byte range and appends it. That thread reports progress to the listener at most every 50 ms and
 * once at the end. On failure it posts message 504 with a reason string to the AppEngine main
 * handler. onStop clears the running flag that the read loop polls and can wait briefly for the
 * thread to end.
 */
package com.seldaro.yxgl.engine.download;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.seldaro.common.Utils;
import com.seldaro.dq_library_union.R;
import com.seldaro.yxgl.engine.AppEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class DownloadFileDownloader implements DownloadManger.FileDownloader {

	private final Context mContext;
	private final String mDownloadUrl;
	private final String mSaveDir;
	private CSProto.StGameResInfo mResNode;
	/**
	 * Running byte total, set to the resume offset and then increased by append from the download
	 * thread; this value is what progress reports carry.
	 */
	private int mDownloadSize = 0;
	private DownloadInfo mDownloadInfo;
	/**
	 * Polled on every loop iteration; volatile so that a stop from another thread is seen by the
	 * download thread.
	 */
	private volatile boolean mDownloadIsRunning = true;
	public Thread mDownloadThread;
	private String mFileName;

	/**
	 * The local file name comes from resNode's resource URL rather than downloadUrl, so resNode
	 * must be non-null here.
	 */
	public DownloadFileDownloader(Context context, int threadNum, String downloadUrl, String saveDir,
			CSProto.StGameResInfo resNode) {
		mContext = context;
		mDownloadUrl = downloadUrl;
		mSaveDir = saveDir;
		mResNode = resNode;
		mFileName = Utils.getFileNameByUrlPath(mResNode.getResUrl());
	}

	public int getFileSize() {
		return mResNode != null ? mResNode.getDataLen() : 0;
	}

	protected synchronized void append(int size) {
		mDownloadSize += size;
	}

	public boolean download(final DownloadFileListener listener) {
		File fileSaveDir = new File(mSaveDir);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		if (mDownloadThread != null && mDownloadThread.isAlive())
			mDownloadThread.interrupt();
		int downloadedLength = 0;
		File saveFile = new File(mSaveDir, mFileName);
		// With an expected length of 1000: a 1200-byte file is deleted and fetched from 0; a
		// 1000-byte file is reported and true returned without a thread; a 400-byte file resumes
		// at 400.
		if (saveFile.exists()) {
			downloadedLength = (int) saveFile.length();
			if (downloadedLength > mResNode.getDataLen()) {
				saveFile.delete();
				downloadedLength = 0;
			}
			if (downloadedLength == mResNode.getDataLen()) {
				if (listener != null)
					listener.onDownloadProgressing(downloadedLength, mResNode);
				return true;
			}
		}
		// Id 0 and range 0 to length-1, an inclusive last byte as HTTP Range uses.
		mDownloadInfo = new DownloadInfo(mDownloadUrl, mSaveDir, mFileName,
				0, mResNode.getDataLen(), downloadedLength, 0, mResNode.getDataLen() - 1);
		mDownloadIsRunning = true;
		mDownloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection http = (HttpURLConnection) new URL(
							mDownloadInfo.mDownloadUrl).openConnection();
					http.setConnectTimeout(60 * 1000);
					http.setChunkedStreamingMode(128 * 1024);
					http.setRequestMethod("GET");
					http.setRequestProperty("Referer", mDownloadInfo.mDownloadUrl);
					// Resuming 400 of 1000 bytes sends "bytes=400-999".
					int startPos = mDownloadInfo.mStartPos + mDownloadInfo.mCurrentDownLength;
					http.setRequestProperty("Range", "bytes=" + startPos + "-"
							+ mDownloadInfo.mEndPos);
					http.setRequestProperty("Connection", "Keep-Alive");
					File file = new File(mDownloadInfo.mFileDir, mDownloadInfo.mFileName);
					// Starting from zero truncates any leftover file so appended bytes begin at
					// offset 0.
					if (mDownloadInfo.mCurrentDownLength == 0 && file.exists()) {
						file.delete();
						file.createNewFile();
					}
					mDownloadSize = mDownloadInfo.mCurrentDownLength;
					InputStream inStream = http.getInputStream();
					FileOutputStream fs = new FileOutputStream(file, true);
					FileChannel fc = fs.getChannel();
					// Writes continue at the resume offset, matching the Range start.
					fc.position(mDownloadSize);
					long time1 = System.currentTimeMillis();
					byte[] buffer = new byte[512 * 1024];
					int offset = 0;
					while (mDownloadIsRunning
							&& (offset = inStream.read(buffer, 0, 512 * 1024)) != -1) {
						ByteBuffer bb = ByteBuffer.wrap(buffer, 0, offset);
						fc.write(bb);
						mDownloadInfo.mCurrentDownLength += offset;
						append(offset);
						int time2 = (int) (System.currentTimeMillis() - time1);
						// Throttles progress callbacks to one per 50 ms or more of elapsed time.
						if (time2 >= 50) {
							if (listener != null)
								listener.onDownloadProgressing(mDownloadSize, mResNode);
							time1 = System.currentTimeMillis();
						}
					}
					fs.close();
					fc.close();
					inStream.close();
					// Final report, sent also when the loop ended because the flag was cleared.
					if (listener != null) {
						Utils.debug("--------mDownloadSize-------------" + mDownloadSize);
						listener.onDownloadProgressing(mDownloadSize, mResNode);
					}
				} catch (Exception e) {
					Utils.debug("download exception, url:" + mDownloadUrl);
					// 504: download fault message for the main handler
					final Message msg = AppEngine.getInstance().getMainHandler()
							.obtainMessage(504);
					msg.getData().putString("URL", mDownloadInfo.mDownloadUrl);
					// Chooses the message: text containing "ENOSPC" or "space" means no space,
					// then socket errors, malformed URLs, and otherwise a generic message with the
					// exception text.
					if (!TextUtils.isEmpty(e.getMessage())
							&& (e.getMessage().toUpperCase().indexOf("ENOSPC") != -1 || e
									.getMessage().toLowerCase().indexOf("space") != -1))
						msg.obj = mContext.getString(R.string.download_fault_nospace);
					else if (e instanceof SocketException)
						msg.obj = mContext.getString(R.string.download_fault_socket);
					else if (e instanceof MalformedURLException)
						msg.obj = mContext.getString(R.string.download_fault_url,
								mDownloadInfo.mDownloadUrl);
					else
						msg.obj = mContext.getString(R.string.download_fault_other, e.getMessage());
					msg.sendToTarget();
					e.printStackTrace();
				}
				// Reached after both success and failure, marking the thread as finished.
				mDownloadIsRunning = false;
			}
		});
		mDownloadThread.setName("download");
		mDownloadThread.start();
		return true;
	}

	@Override
	public void onStop(boolean isBlock) {
		mDownloadIsRunning = false;
		if (isBlock) {
			try {
				mDownloadThread.join(1000);
			} catch (Exception e) {
			}
		}
		mDownloadThread = null;
	}

	@Override
	public String getDownloadUrl() {
		return mDownloadUrl;
	}

}
