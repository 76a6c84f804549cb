/*
 * Unpacks plugin archives into a target directory. Tar files are unpacked on a background thread,
 * which reports through a callback. Zip files are unpacked on the caller's thread, which gets a
 * boolean back.
 */
package com.seldaro.yxgllib.data;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.utils.Zip;

public class H5PluginManager {
    private static H5PluginManager mInstance;
    public static String OPEN_H5_TAG =  "plugin_index_html";

    private H5PluginManager() {
    }

    public interface OnTarListener {
        public void onTarFinished(boolean result);
    }

    public static H5PluginManager getInstance() {
        if (mInstance == null) {
            mInstance = new H5PluginManager();
        }
        return mInstance;
    }

    public void untarData(final String tarFile, final String targetPath,
            final OnTarListener listener) {
        // Each call starts a new thread, so untarData returns at once and onTarFinished runs on
        // that worker thread, not on the caller's thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                boolean result = Utils.untar(tarFile, targetPath);
                if (listener != null) {
                    listener.onTarFinished(result);
                }
            }
        });
        thread.start();
    }

    public boolean upZipPlugin(String zipfile,String targetPath){
    	boolean isUpzipSucceed = false;
    	// Any exception from Zip.UnZipFolder is printed and reported as false, the same as a
    	// failed unzip.
    	try {
    		isUpzipSucceed = Zip.UnZipFolder(zipfile, targetPath);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

        return isUpzipSucceed;
    }
}
