/*
 * Extracts a zip archive entry by entry into a target directory. Each file is streamed through one
 * shared 8 KB buffer, and entries that would land outside the directory are refused.
 */
package com.seldaro.yxgllib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Zip {

    /**
     * 解压zip文件到目录outPath
     */
    public static boolean UnZipFolder(String zipFile, String outPath) throws Exception {
        File outDir = new File(outPath);
        String outCanonical = outDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File f = new File(outDir, entry.getName());
                // Both canonical paths end in a separator, so an entry like ../x, or one that
                // resolves to a sibling such as /out2 for /out, fails the prefix test. The method
                // then aborts and leaves the files already written in place.
                if (!(f.getCanonicalPath() + File.separator).startsWith(outCanonical)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    f.mkdirs();
                    continue;
                }
                // Archives need not list directory entries, so the parent directories are created
                // for each file. Existing files are overwritten.
                f.getParentFile().mkdirs();
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    int len;
                    while ((len = zis.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                    }
                } finally {
                    fos.close();
                }
            }
        } finally {
            zis.close();
        }
        // Failures are thrown, so false is never returned.
        return true;
    }
}
