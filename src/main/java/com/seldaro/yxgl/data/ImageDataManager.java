/*
 * Maps numeric image types to subdirectories under the app's storage folder on external storage,
 * and loads, saves, copies, deletes and trims image files there. Every on-disk path is built the
 * same way: the external storage root, then getFullPath, which prefixes the configured SD card
 * directory to a suffix, then the file name. So getSuffixPath, then getFullPath, then the storage
 * root form the usual chain. The type-based helpers (getFileByName, loadBitmapByFileName,
 * saveImage2SDCard and the GIF helpers) all resolve through this chain, so a file saved under one
 * type can only be found again with a type that maps to the same directory. Most methods return
 * null, false, 0 or -1 instead of throwing when external storage is unavailable or I/O fails.
 */
package com.seldaro.yxgl.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * All members are static and hold no state beyond the path constants, so every call recomputes
 * directories from the current settings and storage root.
 */
public class ImageDataManager {

	private static final String TAG = "ImageDataManager";
	public static final String PATH_CAPTURE = "/capture/";			// 拍屏路径
	public static final String PATH_CACHE = "/cache/img/";			// 图片缓存目录
	public static final String PATH_MYCOLLECT = "/col/";			// 我的收藏目录
	public static final String PATH_SAVEIMAGE = "/save/";			// 保存目录
	public static final String PATH_HEAD_CACHE = "/head/";			// 用户头像目录
	public static final String PATH_OFFLINE = "/offline/";			// 离线图片
	public static final String PATH_ARTICLE = "/article/";			// 文章缓存
	public static final String PATH_ARTICLE_LIST = "/article_list/";	// 文章列表缓存
	public static final String PATH_ADS = "/ads/";					// 广告图片
	public static final String PATH_GROUP = "/group/";				// 群组图片
	public static final String PATH_HOT = "/hot/";					// 热点图片
	public static final String PATH_POP = "/pop/";					// 攻略图
	public static final String PATH_LOGO = "/logo/";				// 游戏图标
	public static final String PATH_WALLPAPER = "/wallpaper/";		// 壁纸图
	public static final String PATH_VIDEO = "/video/";				// 视频图
	public static final String PATH_GAMEDB_PIC = "/gamepic/";
	public static final String PATH_FLASH_PIC = "/splash/";
	public static final String PATH_GAME_LIST = "/gamepic/";
	public static final String PATH_MY = "/my/";

	/**
	 * 根据图片类型获得该图片对应的后缀路径名称
	 * @param imageType
	 * @return
	 */
	public static String getSuffixPath(int imageType){
		// Any type outside 1 to 15, including 0 and negatives, falls back to the general cache
		// directory. Types 1 and 2 share the head directory, and 12 and 14 land in the same folder
		// because PATH_GAMEDB_PIC and PATH_GAME_LIST hold the same string.
		String suffixPath = PATH_CACHE;
		switch (imageType) {
		case 1:
			suffixPath = PATH_HEAD_CACHE;
			break;
		case 2:
			suffixPath = PATH_HEAD_CACHE;
			break;
		case 3:
			suffixPath = PATH_FLASH_PIC;
			break;
		case 4:
			suffixPath = PATH_OFFLINE;
			break;
		case 5:
			suffixPath = PATH_ADS;
			break;
		case 6:
			suffixPath = PATH_GROUP;
			break;
		case 7:
			suffixPath = PATH_HOT;
			break;
		case 8:
			suffixPath = PATH_POP;
			break;
		case 9:
			suffixPath = PATH_LOGO;
			break;
		case 10:
			suffixPath = PATH_WALLPAPER;
			break;
		case 11:
			suffixPath = PATH_VIDEO;
			break;
		case 12:
			suffixPath = PATH_GAMEDB_PIC;
			break;
		case 13:
			suffixPath = PATH_ARTICLE_LIST;
			break;
		case 14:
			suffixPath = PATH_GAME_LIST;
			break;
		case 15:
			suffixPath = PATH_MY;
		default:
			break;
		}

		return suffixPath;
	}

	/**
	 * 获得完整路径名称
	 * @param suffixPath
	 * @return
	 */
	public static String getFullPath(String suffixPath){
		// The result is still relative to the external storage root, and callers prepend that
		// root. For example, if the SD card dir setting is "/app", type 9 resolves to root +
		// "/app/logo/" + name.
		String sdcardDir = AppEngine.getInstance().getSettings().getSDCardDir();
		return sdcardDir + suffixPath;
	}

	/**
	 * 从SD卡加载图片，解码失败时删除该文件
	 * @param filename
	 * @param type
	 */
	public static Bitmap loadBitmapByFileName(String filename, int type){
		FileInputStream fis = null;
		Bitmap bitmap = null;
		File f = getFileByName(filename, type);
		if (f != null && f.exists()){
			try {
				fis = new FileInputStream(f);
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inTargetDensity = AppEngine.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
				// Declaring the source as 240 dpi makes BitmapFactory scale by deviceDpi/240. On a
				// 480 dpi screen, a 100-pixel-wide file decodes to 200 pixels, and on 160 dpi it
				// decodes to about 67.
				option.inDensity = 240;
				bitmap = BitmapFactory.decodeStream(fis, null, option);
				// A file that exists but cannot be decoded is removed, so later calls find no file
				// and return null at the existence check.
				if (bitmap == null) {
					f.delete();
				}
			} catch (OutOfMemoryError e){
				Utils.debug("load bitmap from file oom.");
				AppEngine.getInstance().onLowMemory();
			} catch (Exception e){

			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return bitmap;
	}

	/**
	 * 生成截屏的路径
	 * @param buffer
	 * @return
	 */
	public static String getCaptureFilePath(String buffer){
		if (!Utils.isSDCardEnable()) {
			return null;
		}
		File sdcardDir = Environment.getExternalStorageDirectory();
		File targetPath = new File(sdcardDir.getPath() + getFullPath(PATH_CAPTURE));
		if (!targetPath.exists()) {
			targetPath.mkdirs();
		}

		// The directory is created first so the returned path is writable. The name is the current
		// millisecond timestamp followed by the caller's buffer text unchanged.
		return sdcardDir.getPath() + getFullPath(PATH_CAPTURE) + System.currentTimeMillis() + buffer;
	}


	/**
	 * 清除所有缓存图片
	 */
	public static int clearCache(){
		// Only the general cache, head and capture directories are cleared. The return value is
		// the sum of the three per-directory counts.
		int total = 0;
		total += clearFiles(getFullPath(PATH_CACHE));
		total += clearFiles(getFullPath(PATH_HEAD_CACHE));
		total += clearFiles(getFullPath(PATH_CAPTURE));
		return total;
	}

	/**
	 * 删除指定目录下的所有文件
	 * @param path
	 * @return
	 */
	public static int clearFiles(String path){
		Utils.debug(TAG, "clearFiles,path:" + path);
		if (path == null || path.length() == 0) {
			return 0;
		}

		if (!Utils.isSDCardEnable()) {
			return 0;
		}

		int count = 0;

		File sdcardDir = Environment.getExternalStorageDirectory();
		File targetPath = new File(sdcardDir.getPath() + path);
		if (targetPath.exists() && targetPath.isDirectory()) {
			File[] fileList = targetPath.listFiles();
			int length = fileList.length;
			for (int k = 0; k < length; k++) {
				fileList[k].delete();
			}
			// The count is the number of entries listed, not the number actually deleted. A
			// subdirectory that is not empty fails to delete but is still counted, and a missing
			// directory yields 0.
			count = fileList.length;
		}
		return count;
	}

	/**
	 * 移除某个图片
	 * @param path
	 * @param picName
	 */
	public static void removeImageByFileName(String path, String picName){
		if (picName == null || picName.length() == 0) {
			return;
		}
		if (path == null || path.length() == 0) {
			return;
		}
		if (!Utils.isSDCardEnable()) {
			return;
		}

		File sdcardDir = Environment.getExternalStorageDirectory();
		FileInputStream fis = null;

		try {
			// Here path must already include the SD card dir segment (a getFullPath result), since
			// only the storage root is added.
			File dir = new File(sdcardDir.getPath() + path + picName);
			if (dir.exists()) {
				dir.delete();
			}
		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 保存图片到SD卡上
	 * @param image
	 * @return
	 */
	public static boolean saveImage2SDCard(ITOImage image){

		if (image == null || image.getBitmapBytes() == null) {
			return false;
		}

		if (TextUtils.isEmpty(image.getName())) {
			return false;
		}

		if (!Utils.isSDCardEnable()) {
			return false;
		}

		File sdcardDir = Environment.getExternalStorageDirectory();
		FileOutputStream fos = null;
		// The type picks the directory through getSuffixPath, so saving with type 15 writes under
		// "/my/".
		String path = getFullPath(getSuffixPath(image.getType()));

		try {
			File dir = new File(sdcardDir.getPath() + path);
			if (!dir.exists())
				dir.mkdirs();

			File imgFile = new File(sdcardDir.getPath() + path + image.getName());
			// An existing file is never overwritten. The call reports success even though the new
			// bytes are discarded.
			if (imgFile.exists()){
				return true;
			}

			fos = new FileOutputStream(imgFile);
			fos.write(image.getBitmapBytes());
			fos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// This path excludes the storage root, which clearFiles adds itself.
			clearFiles(path);
			return false;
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
	 * 保存图片到收藏目录
	 * @param bitmapName
	 */
	public static void saveImage2Collect(String bitmapName){
		if (bitmapName == null || bitmapName.length() == 0) {
			return;
		}

		if (!Utils.isSDCardEnable()) {
			return;
		}

		File sdcardDir = Environment.getExternalStorageDirectory();
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			File dir = new File(sdcardDir.getPath() + getFullPath(PATH_MYCOLLECT));
			if (!dir.exists())
				dir.mkdirs();

			// If the favourite already exists, nothing is copied and no source is removed.
			File imageFile = new File(sdcardDir.getPath() + getFullPath(PATH_MYCOLLECT) + bitmapName);
			if (imageFile.exists()){
				return;
			}

			boolean isFromCache = true;
			// The general cache is searched first, then the save directory. If the file is in
			// neither, opening the stream throws and control goes to the catch.
			File sourceImageFile = new File(sdcardDir.getPath() + getFullPath(PATH_CACHE) + bitmapName);
			if (!sourceImageFile.exists()) {
				isFromCache = false;
				sourceImageFile = new File(sdcardDir.getPath() + getFullPath(PATH_SAVEIMAGE) + bitmapName);
			}

			if (sourceImageFile != null) {
				fis = new FileInputStream(sourceImageFile);
				fos = new FileOutputStream(imageFile);
				byte[] bt = new byte[1024];
				int c;
				// The copy runs in 1024-byte chunks until read returns 0 or -1.
				while ((c = fis.read(bt)) > 0) {
					fos.write(bt, 0, c);
				}
				// A copy from the cache is effectively a move, because the cached original is
				// deleted after copying. Copies from the save directory keep their source.
				if (isFromCache) {
					sourceImageFile.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			clearFiles(sdcardDir.getPath() + getFullPath(PATH_CACHE));
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * 保存图片到外部SD卡上
	 * @param imgBytes		图片数据
	 * @param subPath		子目录
	 * @param imgName
	 * @return	图片保存成功与否  1: 成功    -1：失败    -2: SD卡不可用（不存在）
	 */
	public static int saveImage2Dir(byte[] imgBytes, String subPath, String imgName) {
		if (imgBytes == null || imgBytes.length == 0) {	// 字节错误
			return -1;
		}
		if (TextUtils.isEmpty(imgName)) {
			// With an empty name the file becomes "<millis>.jpg", so two calls within the same
			// millisecond target the same file.
			imgName = System.currentTimeMillis() + ".jpg";
		}
		if (!Utils.isSDCardEnable()) { // SD卡不存在
			return -2;
		}

		int rst_code = -1;
		File sdcardDir = Environment.getExternalStorageDirectory();
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			// subPath is a suffix such as PATH_SAVEIMAGE, which getFullPath turns into the app
			// folder path.
			File dir = new File(sdcardDir.getPath() + getFullPath(subPath));
			if (!dir.exists())
				dir.mkdirs();

			String imgNamePath = sdcardDir.getPath() + getFullPath(subPath) + imgName;
			File imageFile = new File(imgNamePath);
			// Unlike saveImage2SDCard, this method replaces an existing file, deleting it before
			// writing the new bytes.
			if (imageFile.exists()){
				imageFile.delete();
			}

			fos = new FileOutputStream(imageFile);
			fos.write(imgBytes);
			fos.flush();
			// The result is set to 1 only after write and flush succeed. Any exception leaves it
			// at -1, the same code as empty input.
			rst_code = 1;

		} catch (Exception e) {
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
		return rst_code;
	}

	
	/**
	 * Moves a file from the offline directory into the general cache by rename, creating the cache
	 * directory if needed.
	 */
	public static boolean moveOfflineImg2Cache(String imgName){
		if (TextUtils.isEmpty(imgName))
			return false;
		
		if (!Utils.isSDCardEnable())
			return false;
		
		File sdcardDir = Environment.getExternalStorageDirectory();
		try {
			File dir = new File(sdcardDir.getPath() + getFullPath(PATH_CACHE));
			if (!dir.exists())
				dir.mkdirs();

			String imgPath = sdcardDir.getPath() + getFullPath(PATH_OFFLINE) + imgName;
			File imageFile = new File(imgPath);
			if (imageFile.exists()){
				imageFile.renameTo(new File(sdcardDir.getPath() + getFullPath(PATH_CACHE) + imgName));
			}
			// True is returned whenever no exception occurs. That includes the cases where the
			// offline file is absent or renameTo returns false.
			return true;
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * 判断该图片是GIF图
	 * @return
	 */
	public static boolean isGifImage(String fileName, int imgType){
		if (TextUtils.isEmpty(fileName))
			return false;
		
		String fullPath = getFullImagePathByName(fileName, imgType);
		if (TextUtils.isEmpty(fullPath))
			return false;
		
		boolean isGif = false;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(fullPath);
			// Only the first three bytes are checked, against the ASCII text "GIF" ignoring case.
			// A file shorter than three bytes leaves trailing zero bytes and fails the match.
			byte[] headBytes = new byte[3];
			fis.read(headBytes);
			String head = new String(headBytes);
			isGif = head.equalsIgnoreCase("GIF");
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		
		return isGif;
	}
	
	/**
	 * 以流的形式返回此GIF图的所有数据
	 * @param fileName
	 * @param imgType
	 */
	public static InputStream readGif(String fileName, int imgType){
		FileInputStream fis = null;
		
		// The header check opens and closes the file once, and a second stream is opened for the
		// caller. The returned stream is left open for the caller to close, and it is null when
		// the file is missing or not a GIF.
		if (isGifImage(fileName, imgType)) {
			try {
				String fullPath = getFullImagePathByName(fileName, imgType);
				fis = new FileInputStream(fullPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fis;
	}
	
	/**
	 * 根据图片名获得图片路径
	 * @param fileNmae
	 * @param imgType
	 * @return
	 */
	public static String getFullImagePathByName(String fileNmae, int imgType){
		File f = getFileByName(fileNmae, imgType);
		// Null means no filename, no SD card or no such file, because getFileByName already
		// applies those checks.
		if (f != null && f.exists())
			return f.getAbsolutePath();
		
		return null;
	}
	
	/**
	 * 返回图片文件大小（KB）
	 * @param fileName
	 * @param imgType
	 * @return
	 */
	public static long getFileSizeByName(String fileName, int imgType){
		File f = getFileByName(fileName, imgType);
		if (f != null && f.exists()) {
			// Integer division truncates: 1500 bytes gives 1, and any file under 1024 bytes gives
			// 0, the same value as a missing file.
			return f.length() / 1024;
		}
		return 0;
	}

	/**
	 * 维护文件缓存大小
	 */
	public static void maintainCacheBitmap(){
		// Each call keeps one directory within its limit. For the head cache, 130 files exceed
		// 100, so 130 - 100 + 20 = 50 of the oldest are deleted, leaving 80. At 100 or fewer,
		// nothing is removed.
		maintainCacheBitmap(getFullPath(PATH_HEAD_CACHE), 100, 20);
		maintainCacheBitmap(getFullPath(PATH_ADS), 10, 2);
		maintainCacheBitmap(getFullPath(PATH_HOT), 15, 2);
		maintainCacheBitmap(getFullPath(PATH_LOGO), 100, 20);
		maintainCacheBitmap(getFullPath(PATH_VIDEO), 100, 20);
		maintainCacheBitmap(getFullPath(PATH_POP), 10, 2);
		maintainCacheBitmap(getFullPath(PATH_ARTICLE), 100, 20);
		maintainCacheBitmap(getFullPath(PATH_FLASH_PIC), 20, 5);
	}

	/**
	 * 维护文件缓存大小
	 */
	public static void maintainCacheBitmap(String path, int maxCount, int removeCount){

		if (!Utils.isSDCardEnable()) {
			return;
		}

		FileInputStream fis = null;

		try {
			File sdcardDir = Environment.getExternalStorageDirectory();

			File targetPath = new File(sdcardDir.getPath() + path);

			if (!targetPath.exists())
				return;

			if (!targetPath.isDirectory())
				return;

			File[] fileList = targetPath.listFiles();

			Utils.debug(TAG, "cache file count:" + fileList.length);
			if (fileList.length > maxCount){
				// Sorting ascending by modification time puts the oldest files first, so the loop
				// removes from the front.
				Arrays.sort(fileList,new CompratorByLastModified());
				// The extra removeCount deletions leave headroom below maxCount, so trimming is
				// not triggered again on the next save.
				int deleteCount = fileList.length - maxCount + removeCount;
				int length = deleteCount;
				for (int k = 0; k < length; k++){
					Utils.debug(TAG, "maintainCacheBitmap, delete:," + fileList[k].lastModified());
					fileList[k].delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 根据图片名获得文件
	 * @param filename
	 * @param imgType
	 * @return
	 */
	public static File getFileByName(String filename, int imgType){
		if (TextUtils.isEmpty(filename)) {
			return null;
		}

		if (!Utils.isSDCardEnable()) {
			return null;
		}

		File sdcardDir = Environment.getExternalStorageDirectory();

		try {
			// Only an existing file is returned. Use getPathByName to build the path of a file
			// that is about to be written.
			String suffixPath = getSuffixPath(imgType);
			String path = getFullPath(suffixPath);
			if (path != null) {
				String fullName = sdcardDir.getPath() + path + filename;
				File f = new File(fullName);
				if (f != null && f.exists()){
					return f;
				}
			}

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 根据图片名获得文件路径
	 * @param filename
	 * @param imgType
	 * @return
	 */
	public static String getPathByName(String filename, int imgType){
		String fullName = null;
		if (TextUtils.isEmpty(filename)) {
			return null;
		}

		try {
			// No SD card or existence check is made here, so a path is returned even for files
			// that do not exist yet.
			File sdcardDir = Environment.getExternalStorageDirectory();
			String suffixPath = getSuffixPath(imgType);
			String path = getFullPath(suffixPath);
			if (path != null) {
				fullName = sdcardDir.getPath() + path + filename;
			}

		} catch (Exception e) {
		}
		return fullName;
	}


	/**
	 * Orders files by last-modified time, oldest first, for cache trimming.
	 */
	private static class CompratorByLastModified implements Comparator<File>{

		@Override
		public int compare(File obj1, File obj2) {
			// The difference is kept as a long and reduced to its sign, so large timestamp gaps
			// never overflow into a wrong int result.
			long result = obj1.lastModified() - obj2.lastModified();

			if (result > 0) {
				return 1;
			} else if (result == 0) {
				return 0;
			} else {
				return -1;
			}
		}

		@Override
		public boolean equals(Object object) {
			return true;
		}
	}

}
