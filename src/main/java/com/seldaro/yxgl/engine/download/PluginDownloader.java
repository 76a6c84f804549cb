/*
 * Downloads files over HTTP for named packages on a fixed pool of worker threads, keeping one
 * FileDownloadInfo per package in a map that callers and workers both read. The status field of
 * each info object carries the shared state: requestDownloadTrack, stopDownloadTrack,
 * retryDownloadTrack and cancelDownloadTrack change it from the caller side, and the worker checks
 * it before starting and again between reads. Registered listeners are polled every 500 ms through
 * the main handler, each receiving the current info for its package. The polling starts when the
 * first listener is added and stops when the list empties. Failures while copying the stream are
 * posted to the main handler as message 504 with a localized reason.
 */
package com.seldaro.yxgl.engine.download;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.common.Utils;
import com.seldaro.dq_library_union.R;
import com.seldaro.yxgl.engine.AppEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginDownloader {
    private final Context mContext;

    /**
     * Keyed by package name, so there is at most one entry per package; a new request for the same
     * package replaces the earlier entry in the map.
     */
    private Map<String, FileDownloadInfo> mFileDownloadMap;



    private ExecutorService mExecutor;

    /**
     * A listener is bound to a single package. onChange receives that package's map entry, which
     * is null if nothing was requested or a canceled entry has been removed.
     */
    public static abstract class OnStateChangeListener {
        public final String pkgName;

        public OnStateChangeListener(String pkgName) {
            this.pkgName = pkgName;
        }

        public abstract void onChange(final FileDownloadInfo downloadInfo);
    }
    /**
     * Set only while the state task iterates the listener list. Registering or unregistering
     * during that loop is deferred to a later main-handler turn, because changing an ArrayList
     * inside a for-each throws ConcurrentModificationException.
     */
    private boolean mDuringListenersLoop = false;
    private List<OnStateChangeListener> mOnStateChangeListeners;

    public FileDownloadInfo getFileDownloadInfo(String pkgName) {
        return mFileDownloadMap.get(pkgName);
    }

    public void registerPluginStatusListener(final OnStateChangeListener listener) {
        if (mDuringListenersLoop) {
            AppEngine.getInstance().getMainHandler().post(new Runnable() {

                @Override
                public void run() {
                    doRegisterPluginStatusListener(listener);
                }
            });
        } else {
            doRegisterPluginStatusListener(listener);
        }
    }

    /**
     * Adding the first listener starts the polling task. Later additions join the loop already
     * scheduled.
     */
    public void doRegisterPluginStatusListener(final OnStateChangeListener listener) {
        if (null != listener) {
            if (0 == mOnStateChangeListeners.size()) {
                AppEngine.getInstance().getMainHandler().post(mStateUpdateTask);
            }
            mOnStateChangeListeners.add(listener);
        }
    }

    public void unregisterPluginStatusListener(final String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            if (mDuringListenersLoop) {
                AppEngine.getInstance().getMainHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        doUnregisterPluginStatusListener(pkgName);
                    }
                });
            } else {
                doUnregisterPluginStatusListener(pkgName);
            }
        }
    }

    /**
     * Only the first listener whose pkgName matches is removed. The break is required, because
     * continuing the for-each after removing an element would throw
     * ConcurrentModificationException.
     */
    public void doUnregisterPluginStatusListener(final String pkgName) {
        for (OnStateChangeListener l : mOnStateChangeListeners) {
            if (l.pkgName.equals(pkgName)) {
                Utils.listRemove(mOnStateChangeListeners, l);
                break;
            }
        }
        // With no listeners left, the pending poll is removed so the state task stops rescheduling
        // itself.
        if (0 == mOnStateChangeListeners.size()) {
            AppEngine.getInstance().getMainHandler().removeCallbacks(mStateUpdateTask);
        }
    }

    private Runnable mStateUpdateTask;

    private static final int UPDATE_INTERVAL = 500;


    /**
     * Empty url or fileName is ignored, but pkgName is not checked. A running task for an older
     * entry keeps its own info object, which is why later removals compare identity before
     * touching the map.
     */
    public void requstDownloadTrack(String pkgName, String url, String fileName) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        FileDownloadInfo item = new FileDownloadInfo(url, fileName);
        mFileDownloadMap.put(pkgName, item);
        DownloadTask mDownlaodTask = new DownloadTask(pkgName, item);
        mExecutor.execute(mDownlaodTask);
    }

    /**
     * Only PENDING or DOWALOADING entries can be stopped. The worker notices the change at its
     * next read and leaves the partial file on disk.
     */
    public void stopDownloadTrack(String pkgName) {
        FileDownloadInfo item = mFileDownloadMap.get(pkgName);
        if (item != null
                && (item.status == FileDownloadInfo.Status.PENDING || item.status == FileDownloadInfo.Status.DOWALOADING)) {
            item.status = FileDownloadInfo.Status.STOPED;
        }
    }

    /**
     * Only stopped or failed entries restart, reusing the same info object; downloadedLength is
     * reset when the file is reopened.
     */
    public void retryDownloadTrack(String pkgName) {
        FileDownloadInfo item = mFileDownloadMap.get(pkgName);
        if (item != null
                && (item.status == FileDownloadInfo.Status.STOPED || item.status == FileDownloadInfo.Status.FAILED)) {
            item.status = FileDownloadInfo.Status.PENDING;
            DownloadTask mDownlaodTask = new DownloadTask(pkgName, item);
            mExecutor.execute(mDownlaodTask);
        }
    }

    private class DownloadTask implements Runnable {
        private String pkgName;
        private FileDownloadInfo info;

        public DownloadTask(String pkgName, FileDownloadInfo info) {
            this.pkgName = pkgName;
            this.info = info;
        }

        @Override
        public void run() {
            // A task stopped while it was still queued exits without touching the map, so a later
            // retry can resubmit it.
            if (info.status == FileDownloadInfo.Status.STOPED) {
                return;
            }
            // A task canceled while it was still queued removes its entry, but only if the map
            // still holds this same object and not a newer request for the package.
            if (info.status == FileDownloadInfo.Status.CANCELED) {
                if (mFileDownloadMap.get(pkgName) == info) {
                    mFileDownloadMap.remove(pkgName);
                }
            } else if (checkDownloadCondition()) {
                downloadFile(pkgName, info);
            } else {
                info.status = FileDownloadInfo.Status.FAILED;
            }
        }
    }

    private void downloadFile(String pkgName, FileDownloadInfo info) {
        File file = new File(info.filePath);
        if (!Utils.ensurePath(file)) {
            info.status = FileDownloadInfo.Status.FAILED;
            return;
        }

        // The four early returns below leave the status at FAILED, COMPLETED, STOPED or CANCELED;
        // none of them leaves it at DOWALOADING.
        info.status = FileDownloadInfo.Status.DOWALOADING;
        URL url = null;
        try {
            url = new URL(info.srcUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            // 1 * 60 * 1000 gives a one-minute connect timeout in milliseconds.
            httpConn.setConnectTimeout(1 * 60 * 1000);
            httpConn.setChunkedStreamingMode(128 * 1024);
            httpConn.setRequestMethod("GET");
            httpConn.setRequestProperty("Referer", info.srcUrl);
            int postn = info.startPos + info.downloadedLength;
            httpConn.setRequestProperty("Connection", "Keep-Alive");
            // Any response code other than 200 fails here without posting an error message.
            if (httpConn.getResponseCode() != 200) {
                info.status = FileDownloadInfo.Status.FAILED;
                return;
            }

            // getContentLength returns -1 when the length is unknown. A file length never equals
            // -1, so in that case the check below never matches and the body is downloaded.
            info.totalLength = httpConn.getContentLength();

            // An existing file of exactly the reported size counts as already downloaded. For
            // example, totalLength 1048576 and a 1048576-byte file return COMPLETED without
            // reading the body.
            if (file.exists() && (file.length() == info.totalLength)) {
                info.status = FileDownloadInfo.Status.COMPLETED;
                return;
            }

            InputStream is = httpConn.getInputStream();
            FileOutputStream fos = null;
            try {
                // FileOutputStream without append truncates the file, which is why
                // downloadedLength restarts at 0 rather than continuing from an earlier attempt.
                fos = new FileOutputStream(file);
                info.downloadedLength = 0;
                byte[] buf = new byte[32768];
                int len = 0;
                // Status is checked after each read of up to 32768 bytes, so a stop or cancel
                // takes effect within one buffer.
                while ((len = is.read(buf)) != -1) {
                    // stopped or canceled by the caller while downloading
                    if (info.status == FileDownloadInfo.Status.STOPED
                            || info.status == FileDownloadInfo.Status.CANCELED) {
                        if (info.status == FileDownloadInfo.Status.CANCELED) {
                            if (mFileDownloadMap.get(pkgName) == info) {
                                mFileDownloadMap.remove(pkgName);
                            }
                            // Only cancel deletes the partial file; stop keeps it.
                            file.delete();
                        }
                        return;
                    }
                    fos.write(buf, 0, len);
                    info.downloadedLength += len;
                }
                fos.flush();
                info.status = FileDownloadInfo.Status.COMPLETED;
            } catch (Exception e) {
                info.status = FileDownloadInfo.Status.FAILED;
                handleException(e, info);
            } finally {
                httpConn.disconnect();
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            info.status = FileDownloadInfo.Status.FAILED;
        }

    }

    /**
     * The no-space check runs first and looks only at the message text, for "ENOSPC" in any case
     * or "space" in lower case. So an IOException reading "No space left on device (ENOSPC)" maps
     * to the no-space string before the exception type is checked. The URL goes into the message's
     * data bundle and the localized text into obj.
     */
    private void handleException(Exception e, FileDownloadInfo info) {
        Utils.debug("download exception, url:" + info.srcUrl);
        Message msg = AppEngine.getInstance().getMainHandler().obtainMessage(504);
        msg.getData().putString("URL", info.srcUrl);
        if (!TextUtils.isEmpty(e.getMessage())
                && (e.getMessage().toUpperCase().indexOf("ENOSPC") != -1 || e.getMessage().toLowerCase()
                .indexOf("space") != -1)) {
            msg.obj = mContext.getString(R.string.download_fault_nospace);
        } else if (e instanceof SocketException) {
            msg.obj = mContext.getString(R.string.download_fault_socket);
        } else if (e instanceof MalformedURLException) {
            msg.obj = mContext.getString(R.string.download_fault_url, info.srcUrl);
        } else {
            msg.obj = mContext.getString(R.string.download_fault_other, e.getMessage());
        }
        msg.sendToTarget();
        e.printStackTrace();
    }

    /**
     * Each run gives every listener its current map entry and then reschedules itself 500 ms
     * later, so polling continues until unregistration removes the pending callback.
     */
    private void initStateUpdateTask() {
        mStateUpdateTask = new Runnable() {

            @Override
            public void run() {
                mDuringListenersLoop = true;
                for (OnStateChangeListener l : mOnStateChangeListeners) {
                    l.onChange(mFileDownloadMap.get(l.pkgName));
                }
                mDuringListenersLoop = false;

                AppEngine.getInstance().getMainHandler().postDelayed(mStateUpdateTask, UPDATE_INTERVAL);
            }
        };
    }

    /**
     * With MAX_TASK_COUNT at 3, at most three downloads run at once and further tasks wait in the
     * executor queue. The state task must be built here, before any registration posts it.
     */
    public PluginDownloader(Context context) {
        mContext = context;
        mExecutor = Executors.newFixedThreadPool(MAX_TASK_COUNT);
        mFileDownloadMap = new HashMap<String, FileDownloadInfo>();
        mOnStateChangeListeners = new ArrayList<PluginDownloader.OnStateChangeListener>();
        initStateUpdateTask();
    }


    /**
     * Like stop, only PENDING or DOWALOADING entries can be canceled. The worker then removes the
     * entry and deletes the partial file.
     */
    public void cancelDownloadTrack(String pkgName) {
        FileDownloadInfo item = mFileDownloadMap.get(pkgName);
        if (item != null
                && (item.status == FileDownloadInfo.Status.PENDING || item.status == FileDownloadInfo.Status.DOWALOADING)) {
            item.status = FileDownloadInfo.Status.CANCELED;
        }
    }


    /**
     * Both conditions must hold: the SD card helper must report it as enabled, and the network
     * type must be above zero.
     */
    private boolean checkDownloadCondition() {
        return Utils.isSDCardEnable() && NetworkInfoManager.getNetWorkType() > 0;
    }


    private static final int MAX_TASK_COUNT = 3;

    private static final int BUFFER_SIZE = 32 * 1024;

}
