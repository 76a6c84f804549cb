/*
 * Static file helpers. saveImageToSDcard hands saveImage to the app thread pool and reports its
 * result code through the listener. DeleteFiles removes files by suffix, and getSpecialFilePath
 * searches a tree for a named directory and picks a file inside it. Both tree walks treat a null
 * listFiles result, from a missing or unreadable directory, as empty.
 */
package com.seldaro.yxgllib.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.data.ImageDataManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 文件工具: 保存图片, 删除文件, 查找插件页面
 */
public class FileUtils {

    public interface OnFileReadWriteListener {
        /**
         * @param ret 1 保存成功, 2 保存失败, 3 已保存过
         */
        void onSave(int ret);
    }

    /**
     * 在后台线程把图片保存到保存目录, 文件名取自url; 回调不在UI线程
     */
    public static void saveImageToSDcard(final Bitmap bitmap, final String url,
            final OnFileReadWriteListener listener) {
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int ret = saveImage(bitmap, url);
                if (listener != null) {
                    listener.onSave(ret);
                }
            }
        });
    }

    private static int saveImage(Bitmap bitmap, String url) {
        String name = Utils.getFileNameByUrlPath(url);
        // Name, bitmap and storage state are checked before any file is touched, so these failures
        // leave nothing on disk.
        if (bitmap == null || name == null || name.length() == 0 || !Utils.isSDCardEnable()) {
            return 2;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getPath()
                + ImageDataManager.getFullPath(ImageDataManager.PATH_SAVEIMAGE));
        File file = new File(dir, name);
        // Only the file name decides. Two URLs ending in the same name, such as a/pic.jpg and
        // b/pic.jpg, give 3 for the second one and keep the first image.
        if (file.exists()) {
            return 3;
        }
        FileOutputStream fos = null;
        try {
            // The result of mkdirs is not checked. If the directory is still missing, the
            // FileOutputStream constructor throws and the catch returns 2.
            dir.mkdirs();
            fos = new FileOutputStream(file);
            // Only a .png ending, in any case, gives PNG. Everything else, including other
            // extensions or no extension, is written as JPEG.
            Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            if (!bitmap.compress(format, 100, fos)) {
                // The partial file is removed, so a later attempt is not answered with 3 for a
                // broken image.
                file.delete();
                return 2;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return 2;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 删除目录下以suffix结尾的文件, recursive为true时也删除子目录里的
     */
    public static void DeleteFiles(String dirPath, String suffix, boolean recursive) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Directories themselves are never deleted, even when they have been emptied.
            if (f.isDirectory()) {
                if (recursive) {
                    DeleteFiles(f.getPath(), suffix, true);
                }
            } else if (f.getName().endsWith(suffix)) {
                f.delete();
            }
        }
    }

    /**
     * 在rootPath下找名为dirName的目录, 返回其中的fileName, 没有时返回其中第一个以suffix结尾的文件;
     * recursive为true时也在子目录中找. 找不到返回""
     */
    public static String getSpecialFilePath(String rootPath, String dirName, String fileName,
            String suffix, boolean recursive) {
        File[] files = new File(rootPath).listFiles();
        if (files == null) {
            return "";
        }
        for (File f : files) {
            // All direct children are checked before any recursion, so a matching directory near
            // rootPath wins over a deeper one.
            if (f.isDirectory() && f.getName().equals(dirName)) {
                File target = new File(f, fileName);
                if (target.isFile()) {
                    return target.getPath();
                }
                File[] children = f.listFiles();
                if (children != null) {
                    for (File c : children) {
                        // The first match follows listFiles order, which File does not define.
                        if (c.isFile() && c.getName().endsWith(suffix)) {
                            return c.getPath();
                        }
                    }
                }
            }
        }
        if (recursive) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // The recursion also descends into dirName directories whose own files did not
                    // match.
                    String path = getSpecialFilePath(f.getPath(), dirName, fileName, suffix, true);
                    if (!path.equals("")) {
                        return path;
                    }
                }
            }
        }
        return "";
    }
}
