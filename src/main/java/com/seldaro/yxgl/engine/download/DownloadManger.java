/*
 * Keeps the active downloaders, at most one per URL, and starts or stops them by URL. Starting
 * checks that the URL and directory are non-empty, the SD card is available and a network exists.
 * It then stops any download already running for that URL before adding and starting a new
 * DownloadFileDownloader. With no network it posts message 504 to the main handler instead. The
 * constructor also sets the static plugin directory path.
 */
package com.seldaro.yxgl.engine.download;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.common.Utils;
import com.seldaro.dq_library_union.R;
import com.seldaro.yxgl.engine.AppEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManger {

    private static final int THREAD_NUM = 4;

    private Context mContext;
    /**
     * Static and reassigned by every constructor call; stays null until an instance has been
     * built.
     */
    private static String sPluginPath;
    private final List<FileDownloader> mDownloaderList = new ArrayList<FileDownloader>();

    public interface FileDownloader {
        String getDownloadUrl();

        public void onStop(boolean isBlock);
    }

    public DownloadManger(Context context) {
        this.mContext = context;
        sPluginPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "wbgl"
                + File.separator + "plugins" + File.separator;
    }

    public static String getPluginPath() {
        return sPluginPath;
    }

    /**
     * Returns -1 when resNode is null or a check fails, otherwise 1 if download() returned true
     * and 0 if not.
     */
    public int startDownload(final DownloadFileListener listener, final String url,
            String saveDir, CSProto.StGameResInfo resNode) {
        if (resNode == null || !checkDownloadCondition(url, saveDir))
            return -1;
        // Blocking stop gives an earlier thread for this URL up to a second to exit before a new
        // one appends to the same file.
        stopDownload(url, true);
        DownloadFileDownloader downloader = new DownloadFileDownloader(mContext, THREAD_NUM, url,
                saveDir, resNode);
        mDownloaderList.add(downloader);
        return downloader.download(listener) ? 1 : 0;
    }

    public void stopDownload(String url, boolean isBlock) {
        if (TextUtils.isEmpty(url))
            return;
        // Stops and removes only the first match, then returns so iteration does not continue over
        // the changed list.
        for (FileDownloader iter : mDownloaderList) {
            if (url.equals(iter.getDownloadUrl())) {
                iter.onStop(isBlock);
                Utils.listRemove(mDownloaderList, iter);
                return;
            }
        }
    }

    private boolean checkDownloadCondition(String url, String saveDir) {
        boolean res = false;
        if (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(saveDir)
                && Utils.isSDCardEnable()) {
            int networkType = NetworkInfoManager.getNetWorkType();
            // A negative network type counts as no connection and is reported as a socket fault.
            if (networkType < 0) {
                // 504: download fault message for the main handler
                final Message msg = AppEngine.getInstance().getMainHandler()
                        .obtainMessage(504);
                msg.getData().putString("URL", url);
                msg.obj = AppEngine.getInstance().getContext()
                        .getString(R.string.download_fault_socket);
                msg.sendToTarget();
            } else {
                res = true;
            }
        }
        return res;
    }

}
