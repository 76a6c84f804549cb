/*
 * Uploads local image files to Qiniu cloud storage and turns each stored file key into a public
 * URL. A caller may set credentials and a domain through setQiniuUploadInfo, then call
 * asynUploadPic, which runs uploadPic on a pool thread. uploadPic starts one upload per path and
 * collects the results through an internal listener. Each upload uses the file's MD5 as its key
 * and, on success, builds a URL from the key the server returns. The caller's listener gets the
 * full list once its size matches the number of paths, or false with null for each failure.
 */
package com.seldaro.yxgllib.manager;

import android.text.TextUtils;

import com.seldaro.common.MD5;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.utils.WLog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UploadImageManager {
	private UploadManager mUploadMananger;
	private static UploadImageManager mInstance = null;

	private String mAccessKey = "";
	private String mSecretKey = "";
	private String mUploadToken = "";
	private String mImageDomain = "";
	
	private static final String DEFAULT_DOMAIN = "http://img.example/";

	public static UploadImageManager getInstance() {
		if (mInstance == null) {
			mInstance = new UploadImageManager();
		}
		return mInstance;
	}

	public UploadImageManager() {

	}

	public void setQiniuUploadInfo(String accessKey, String secretKey, String uploadToken, String imageDomain){
		mAccessKey = accessKey;
		mSecretKey = secretKey;
		mUploadToken = uploadToken;
		mImageDomain = imageDomain;
	}

	/**
	 * The result is plain concatenation: domain "d/" and name "abc" give "d/abc". An empty or null
	 * mImageDomain falls back to DEFAULT_DOMAIN.
	 */
	public String getImageUrl(String fileName) {
		if (TextUtils.isEmpty(mImageDomain)) {
			return DEFAULT_DOMAIN + fileName;
		}
		else{
			return mImageDomain + fileName;
		}
	}

	// 七牛上传图片的Token
	private String getQiniuUploadToken(){
		// A token set through setQiniuUploadInfo takes priority. Otherwise the token stored in the
		// app settings is used.
		if(!TextUtils.isEmpty(mUploadToken))
			return mUploadToken;
		else 
			return AppEngine.getInstance().getSettings().getQiniuUploadToken();
	}

	private interface OnInternalUploadResultListener {
		void onInternalUploadResult(boolean bSuc,UploadImageData uploadData);
	}

	public interface OnUploadResultListener {
		void onUploadResult(boolean bSuc,List<UploadImageData> uploadSucUrlList);
	}

	/**
	 * The result list fills in the order uploads complete, so postion carries the index of the
	 * source path in the caller's list.
	 */
	public class UploadImageData{
		public UploadImageData(int position,String imageUrl){
			this.postion = position;
			this.imageUrl = imageUrl;
		}
		public int postion = 0;
		public String imageUrl = "";
	}

	public void asynUploadPic(final List<String> imagePathpaths,final OnUploadResultListener resultListener){
		AppThreadPoolService.getInstance().execute(new Runnable() {
			
			@Override
			public void run() {
				uploadPic(imagePathpaths, resultListener);
			}
		});
	}

	private void uploadPic(final List<String> imagePathpaths,final OnUploadResultListener resultListener) {
		if (mUploadMananger == null) {
			// The manager is created on the first upload and reused afterwards.
			mUploadMananger = new UploadManager();
		}

		final List<UploadImageData> uploadSucUrlList = new ArrayList<UploadImageData>();
		for (int i = 0; i < imagePathpaths.size(); i++) {
			String imagePath = imagePathpaths.get(i);
			upload(imagePath, i,new OnInternalUploadResultListener() {	
				@Override
				public void onInternalUploadResult(boolean bSuc, UploadImageData uploadData) {
					if(bSuc){
						uploadSucUrlList.add(uploadData);

						// Success is reported only when every file has succeeded: with three
						// paths, the third successful callback fires the listener. A failure
						// reports false at once, without waiting for the other uploads. An empty
						// path list never fires any callback.
						if(uploadSucUrlList.size() == imagePathpaths.size()){

							for (UploadImageData s:uploadSucUrlList) {
								WLog.d("uploader", "uploadpic suc : "+s.imageUrl);
							}

							if(resultListener != null)
								resultListener.onUploadResult(true, uploadSucUrlList);
						}
					}
					else{
						if(resultListener != null)
							resultListener.onUploadResult(false, null);
					}
				}
			});
		}
	}

	private void upload(String uploadPicPath,final int postion,final OnInternalUploadResultListener listener) {
		final File uploadFile = new File(uploadPicPath);
		long startTime = System.currentTimeMillis();
		long fileSize = uploadFile.length();
		UploadOptions uploadOptions = new UploadOptions(null, null, false,
				new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
					}
				}, null);

		String uploadToken = getQiniuUploadToken();
		
		// The file's MD5 is the storage key, so identical files map to the same key and URL.
		final String imageKey = MD5.getFileMD5(uploadFile);
		WLog.d("uploader", "imagekey : "+imageKey);

		// With no token, nothing is sent and the failure is reported synchronously on the calling
		// thread.
		if(TextUtils.isEmpty(uploadToken)){
			if(listener != null)
				listener.onInternalUploadResult(false, null);
		}
		else{
			mUploadMananger.put(uploadFile, imageKey, uploadToken, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject res) {
					// res 包含上传结果，如 key
					try {
						// The URL comes from the key echoed in the response JSON rather than from
						// imageKey. A missing key or a null response throws, and the catch below
						// reports that as a failure.
						if (info.isOK()) {
							String fileKey = null;
							fileKey = res.getString("key");
							
							WLog.d("uploader", "uploadSuc fileKey : "+fileKey);
							WLog.d("uploader", "jsonData : "+res);
												
							if(listener != null)
								listener.onInternalUploadResult(true, new UploadImageData(postion, getImageUrl(fileKey)));
						} else {
							WLog.d("uploader", "uploadPicFail :");
							
							if(listener != null)
								listener.onInternalUploadResult(false, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if(listener != null)
							listener.onInternalUploadResult(false, null);
					}
				}
			}, uploadOptions);
		}
	}
}
