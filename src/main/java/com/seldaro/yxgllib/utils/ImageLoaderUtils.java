/*
 * Sets up the Universal Image Loader singleton and prepares shared display presets that callers
 * pass with each display request. initImageLoader must run before any load and before
 * getCircleOption: it stores the context used for dp conversion and fills the static option
 * fields, which stay null until then. The disk cache lives in a cache folder under the SD save
 * directory, named by MixFileNameGenerator; if that setup throws, the loader falls back to its own
 * disk cache with a size limit. Every preset caches on disk and in memory and decodes as RGB_565.
 */
package com.seldaro.yxgllib.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;

/**
* 下载图片的公共Utils。目前实行双缓存。
*/
public class ImageLoaderUtils {
    /**
     * Loader thread count, a 16 MiB memory cache and a 64 MiB (67,108,864-byte) disk cache; the
     * disk cap is used only on the fallback path.
     */
    private final static int MAX_THREAD_SIZE = 20;
    private final static int MAX_MEMORY_CACHE = 1024 * 1024 * 16;
    private final static int MAX_DISK_CACHE = 1024 * 1024 * 64;

    public static DisplayImageOptions sNormalOption;
    public static DisplayImageOptions sCircleOption, sCicleNormalOption, sHomeBannerOption;
    public static DisplayImageOptions sBannerOption, sRoundedCornersOption;
    /**
     * Set by initImageLoader and later used by getCircleOption for the dp-to-px conversion.
     */
    public static Context mContext;

    public static void initImageLoader(Context context) {
        mContext = context;
        DiskCache diskCache = null;
        try {
            String path = Utils.getSDSaveDir() + "cache" + File.separator;
            File cacheDir = new File(path);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // An empty .nomedia file keeps the Android media scanner from indexing cached images;
            // createNewFile just returns false if the file already exists.
            File cacheFile = new File(cacheDir, ".nomedia");
            cacheFile.createNewFile();
            // UnlimitedDiscCache has no size limit, which is why MAX_DISK_CACHE is applied only
            // when this line is not reached.
            diskCache = new UnlimitedDiscCache(cacheDir, null, new MixFileNameGenerator());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageLoaderConfiguration.Builder imageLoadConfiguretion = new ImageLoaderConfiguration.Builder(context);
        imageLoadConfiguretion.threadPoolSize(MAX_THREAD_SIZE);
        if (diskCache != null) {
            imageLoadConfiguretion.diskCache(diskCache);
        } else {
            imageLoadConfiguretion.diskCacheSize(MAX_DISK_CACHE);
        }
        ImageLoaderConfiguration configuretion = imageLoadConfiguretion.memoryCacheSize(MAX_MEMORY_CACHE).build();
        ImageLoader.getInstance().init(configuretion);
        // Turns off the library's own logging.
        L.writeLogs(false);

        sNormalOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_img).showImageOnFail(R.drawable.default_img)
                .showImageOnLoading(R.drawable.default_img).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The corner radius is half the pixel size, so a square avatar of that size renders as a
        // circle; for example, if 34 dp gives 68 px, the radius is 34.
        int sizep = Utils.dip2px(mContext, 34.0F);
        sCircleOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
                .showImageOnLoading(R.drawable.default_head).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(sizep / 2)).build();
        sHomeBannerOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.banner_home).showImageOnFail(R.drawable.banner_home)
                .showImageOnLoading(R.drawable.banner_home).bitmapConfig(Bitmap.Config.RGB_565).build();
        sBannerOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.banner).showImageOnFail(R.drawable.banner)
                .showImageOnLoading(R.drawable.banner).bitmapConfig(Bitmap.Config.RGB_565).build();
        // Uses a fixed 12 px corner radius that does not scale with screen density.
        sRoundedCornersOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_game).showImageOnFail(R.drawable.default_game)
                .showImageOnLoading(R.drawable.default_game).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(12)).build();
        // Same placeholders as sCircleOption but with no rounding displayer.
        sCicleNormalOption = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.default_head).showImageOnFail(R.drawable.default_head)
                .showImageOnLoading(R.drawable.default_head).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Builds a fresh circle preset for a given avatar size; unlike sCircleOption it sets no
     * empty-URI image.
     */
    public static DisplayImageOptions getCircleOption(int sizeDp) {
        int sizep = Utils.dip2px(mContext, sizeDp);
        return new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565).showImageOnFail(R.drawable.default_head)
                .showImageOnLoading(R.drawable.default_head).displayer(new RoundedBitmapDisplayer(sizep / 2)).build();
    }

    /**
     * Maps an image URI to its cache file name.
     */
    public static class MixFileNameGenerator implements FileNameGenerator {
        private static String BD_PIC_PREFIX = "http://res.picstore.example/gameRes/";

        @Override
        public String generate(String imageUri) {
            String path = null;
            // Uses contains rather than a prefix test, so the known host matches anywhere in the
            // URI.
            if (imageUri.contains(BD_PIC_PREFIX)) {
                // known resource host: cache under the last path segment
                String[] strs = imageUri.split("\\/");
                // A URI ending in /a/b/icon.png is stored as icon.png, so URIs under this host
                // that end in the same segment map to one name.
                path = strs[strs.length - 1];
            } else {
                // Any other URI is named by its decimal hash, which may be negative, for example
                // "-12345".
                path = String.valueOf(imageUri.hashCode());
            }
            return path;
        }
    }
}
