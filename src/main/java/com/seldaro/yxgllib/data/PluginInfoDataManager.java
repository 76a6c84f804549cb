/*
 * Keeps download state for each game and plugin type, and drives the whole life of H5 data
 * plugins: checking whether the local copy is current, asking the user to download or update,
 * downloading and unpacking the tar, saving its index page and version in settings, and opening it
 * in PluginHostActivity. getPlugin lazily builds MyPluginInfo entries and caches them in
 * mPluginArray, and every other flow starts from it. openPlugin runs checkPluginStatus on a pool
 * thread, then uses runOnUiThread to open the page, prompt the user or warn. Status changes go to
 * the registered PluginStatusListener objects through notifyListeners, which hands them the whole
 * live map.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.GroupStruct;
import CSProtocol.CSProto.PluginInfo;
import CSProtocol.CSProto.StGameResInfo;
import CSProtocol.CSProto.ePluginType;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.download.DefaultDownloadHelper;
import com.seldaro.yxgl.engine.download.DefaultDownloadHelper.DownloadStatusObserver;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.activity.PluginHostActivity;
import com.seldaro.yxgllib.data.H5PluginManager.OnTarListener;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.widget.LoadingDialog;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.FileUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginInfoDataManager {
    private Context mContext;
    private Map<String, MyPluginInfo> mPluginArray;
    private List<PluginStatusListener> mListenerList;
    /**
     * Group id used for background downloads of the discovery plugin: it skips the unpacking
     * dialog and saves the discovery index page instead of opening a group page.
     */
    public static final int AUTO_DOWNLOAD_GROUPID = 100000;
    
    private String pluginTar = ".tar";
    private String pluginFileIndex = ".html";
    /**
     * Folder under the game folder where the pages for each group are looked up.
     */
    private String pluginFile = "DataPlugin";
    /**
     * Every download is saved under this one file name in the game folder, which is where the
     * unpack step looks for it.
     */
    private String defaultDownloadPluginName = "plugin0.tar";
    /**
     * Shared by every DialogRunnable: showing replaces it with a new dialog, and hiding dismisses
     * whichever one was created last.
     */
    private LoadingDialog mLoadingDialog; 
    private static final String DISCOVERY_INDEX = "discovery";
    public static final String PLUGIN_PKG_PREFIX = "com.seldaro.plugin";
    public static final String EXTRA_VERIFY_STR = "plugin_verify_str";
    public static final String EXTRA_PAGE_ID = "plugin_page_id";
    public static final String EXTRA_DB_VERCODE = "plugin_db_vercode";
    public static final String EXTRA_DB_URL = "plugin_db_url";
    public static final String EXTRA_DB_TIPS = "plugin_db_tips";
    
    public PluginInfoDataManager(Context context) {
        this.mContext = context;
        mListenerList = new ArrayList<PluginStatusListener>();
        mPluginArray = new HashMap<String, MyPluginInfo>();
    }
    
    /**
     * Captured at construction together with the Handler below, which binds to the constructing
     * thread's Looper, so that thread needs a Looper; runOnUiThread treats that thread as the UI
     * thread.
     */
    private Thread mThread = Thread.currentThread();
    final Handler mHandler = new Handler();
    
    /**
     * Runs the action inline on the constructing thread, otherwise queues it on mHandler, so the
     * action may run after the caller has returned.
     */
    public final void runOnUiThread(Runnable action) { 
        if (Thread.currentThread() != mThread) { 
            mHandler.post(action); 
        } else { 
            action.run(); 
        } 
    }
    
    /**
     * Null listeners are ignored; a listener added twice is notified twice.
     */
    public void registerPluginStatusListener(PluginStatusListener listener) {
        if (listener != null) {
            mListenerList.add(listener);
        }
    }
    
    public void unregisterPluginStatusListener(PluginStatusListener listener) {
        if (listener != null) {
            Utils.listRemove(mListenerList, listener);
        }
    }
    
    /**
     * Returns the cached entry for this game and type, building it from family data on first use.
     * Returns null without caching when the game has no family struct or no plugins, so a later
     * call tries again. A new entry starts at status 4 when the first plugin's name is an
     * installed package, otherwise at 0.
     */
    public MyPluginInfo getPlugin(int gameId, ePluginType pluginType) {
        MyPluginInfo info = null;
        String mapKey = getPluginKey(gameId, pluginType);
        info = mPluginArray.get(mapKey);
        if (info == null) {
            FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(gameId);
            if (fs == null) return info;
            int status = 0;
            List<PluginInfo> piList = fs.getPlugInfoList();
            if (piList.size() <= 0) return info;;
            
            if (getAppInfo(piList.get(0).getPluginName()) != null) {
                status = 4;
            }
            info = new MyPluginInfo(fs, status);
            mPluginArray.put(mapKey, info);
        }
        return info;
    }
    
	/**
	 * Example: gameId 7 and "plugin0.tar" give "/wbgl/plugin/game7/plugin0.tar" when the separator
	 * is "/".
	 */
	public static String getH5PluginRootPath(int gameId, String pluginname){
		 return setPluginPath(gameId) + pluginname;
	}
    
    /**
     * Marks the entry as downloading and starts fetching the plugin archive of the given type;
     * completion and progress arrive through the observer below, and each step is reported to
     * listeners. Does nothing when getPlugin returns null.
     */
    public void downloadPlugin(int gameId, final int groupId, final Context context, ePluginType pluginType) {
        final MyPluginInfo inf = getPlugin(gameId, pluginType);
        if (inf != null) {
        
            // 1: downloading
            inf.setStatus(1);
            inf.setDownloadingGroupId(groupId);
            final PluginInfo info = getPluginInfo(inf, pluginType);
            // The family has no plugin of this type, so the download fails at once and listeners
            // can offer a retry.
            if (info == null) {
                // 3: download failed
                inf.setStatus(3);
                notifyListeners();
                return;
            }
            final String url = info.getPluginUrl();
                        
            final String pluginPath = setPluginPath(gameId);
            // The download helper writes into this folder, so it is created first.
            File file = new File(pluginPath);
            if (!file.exists()) {
            	file.mkdirs();
            }
            final int otherGameId = gameId;
                     
            DownloadStatusObserver observer = new DownloadStatusObserver() {
                
                @Override
                public void onDownloadComplete(long downloadId, boolean isSucc) {
                    if(isSucc){
						WLog.d("sam", "download suc***");
                        // 2: downloaded
                        inf.setStatus(2);
                        // The archive saved under defaultDownloadPluginName is unpacked in place
                        // into the game folder.
                        final String pluginFilePath= Utils.getPath(true) + getH5PluginRootPath(gameId , defaultDownloadPluginName);
                        final String tarPath = Utils.getPath(true) + pluginPath;
						// Background downloads of the discovery plugin run without the unpacking
						// dialog.
						if (groupId != AUTO_DOWNLOAD_GROUPID) {
                            AppEngine.getInstance().getCommonHandler().post(new DialogRunnable(true)); 
                        }
						H5PluginManager.getInstance().untarData(pluginFilePath, tarPath, new OnTarListener() {
							@Override
							public void onTarFinished(boolean isSuc) {
								if (isSuc) {
									WLog.d("sam", "***untar  suc***");
									// The empty plugin.nomedia marker in the plugin root is
									// created only once; if creating it fails, the error is logged
									// and the install goes on.
									String hideFilePath = getPluginRootPath();
									File nomedia = new File(hideFilePath + "/plugin.nomedia");
									if (!nomedia.exists()) {
										try {
											nomedia.createNewFile();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The settings key is the plugin name followed by the game id,
									// e.g. name "abc" and game 7 give "abc7"; checkPluginStatus
									// and isNeedMustDownload build the same key.
									final String pluginName = info.getPluginName() + otherGameId;

									if (AppEngine.getInstance().getSettings() != null && info != null) {
										// Saving the server version here is what lets
										// checkPluginStatus answer STATE_SUC until the server
										// version grows.
										final int pluginCode = info.getPluginVerCode();
										AppEngine.getInstance().getSettings().setPluginVerisonCode(pluginName, pluginCode);
										
									}

                                    FileUtils.DeleteFiles(tarPath, pluginTar, false);

                                    if (groupId == AUTO_DOWNLOAD_GROUPID)  {
                                        // Discovery page path ends in
                                        // wbgl/plugin/game<id>/discovery/index.html; event 1032
                                        // then tells the app that the discovery plugin is ready.
                                        final String path = Utils.getPath(true) + getH5PluginRootPath(gameId , DISCOVERY_INDEX);
                                        final String indexPath = path + File.separator + "index.html";
                                        WLog.d("sam", "tar path : " + indexPath);
                                        AppEngine.getInstance().getSettings().setPluginIndex(pluginName, indexPath);
                                        // 1032: discovery plugin is ready
                                        Message msg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1032);
                                        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
                                    } else {
                                        // Looks for this group's page under the DataPlugin folder;
                                        // on an empty result no index is saved and nothing is
                                        // opened.
                                        final String htmlPath = FileUtils.getSpecialFilePath(
                                                Utils.getPath(true) + getH5PluginRootPath(gameId, pluginFile), "plugin_" + groupId, "index.html", pluginFileIndex, true);
                                        if (!htmlPath.equals("")) {
                                            AppEngine.getInstance().getSettings().setPluginIndex(pluginName, htmlPath);
                                            gotoPluginDetail(context, htmlPath);
                                        }
                                    }


									// Posted even for background downloads, where no dialog was
									// shown; DialogRunnable skips a null dialog.
									AppEngine.getInstance().getCommonHandler().post(new DialogRunnable(false));
								} else {
									// 3: download failed
									inf.setStatus(3);
									notifyListeners();
									AppEngine.getInstance().getCommonHandler().post(new DialogRunnable(false));
								}
							}
						});

					}else{
                        
                        // 3: download failed
                        inf.setStatus(3);
                        }
                        // Runs after both outcomes, so listeners see status 2 or 3 here; a later
                        // unpack failure notifies them again.
                        notifyListeners();
                    }

                @Override
                public void onDownloadStatusChange(long downloadId, int progress, int total) {
                    // Progress goes to listeners on every change, on whatever thread the download
                    // helper calls back on.
                    inf.setDownloadProgress(progress, total);
                    notifyListeners();
                }
            };
            
            DefaultDownloadHelper ddh = AppEngine.getInstance().getDefaultDownloadHelper();
            // Progress starts at zero out of the advertised plugin size, before the first callback
            // arrives.
            inf.setDownloadProgress(0L, info.getPlugSize());
            ddh.startDownload(url, observer, defaultDownloadPluginName, pluginPath);
            
            notifyListeners();
        }
    }
    
    /**
     * Shows or hides the unpacking dialog; it is posted to the common handler and always uses
     * mContext, not the caller's context.
     */
    private class DialogRunnable implements Runnable {
        private boolean  mIsShow; 
        public DialogRunnable(boolean isShow) {
             mIsShow = isShow;
        }

        @Override
        public void run() {
            if (mIsShow) {
                mLoadingDialog = new LoadingDialog(mContext, R.string.taring);
                mLoadingDialog.show();
            } else if (mLoadingDialog != null){
                mLoadingDialog.dismiss();
            }
        }
        
    }
    
	/**
	 * Opens the page in PluginHostActivity, passing the path under H5PluginManager.OPEN_H5_TAG;
	 * going through runOnUiThread lets callbacks from pool or download threads call it.
	 */
	private void gotoPluginDetail(final Context context, final String path) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Intent mGotoPlugin = new Intent(context,
						PluginHostActivity.class);
				mGotoPlugin.putExtra(H5PluginManager.OPEN_H5_TAG, path);
				context.startActivity(mGotoPlugin);
			}
		});

	}
    
    /**
     * Returns the first plugin of the requested type in the entry's family list, or null when inf
     * is null or no plugin matches.
     */
    private PluginInfo getPluginInfo(MyPluginInfo inf, ePluginType pluginType){
		PluginInfo pluginInfo = null;

		if (inf != null) {

			List<PluginInfo> pluginInfoList = inf.getFamily()
					.getPlugInfoList();
			for (PluginInfo info : pluginInfoList) {
				
				if (info.getPluginType() == pluginType) {

					pluginInfo = info;
					break;
				}
			}
		}

		return pluginInfo;
                
    }

	/**
	 * Builds the game's plugin folder relative to the storage root, e.g. gameId 7 gives
	 * "/wbgl/plugin/game7/"; the trailing separator lets callers append a file name directly.
	 */
	public static String setPluginPath(int gameId) {
		StringBuffer sb = new StringBuffer();
		sb.append(File.separator);
		sb.append("wbgl");
		sb.append(File.separator);
		sb.append("plugin");
		sb.append(File.separator);
		sb.append("game" + gameId);
		sb.append(File.separator);
		return sb.toString();

	}
	
    /**
     * Absolute plugin root on external storage; unlike setPluginPath it has no game part and no
     * trailing separator.
     */
    public static String getPluginRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/wbgl/plugin";
    }
    
    /**
     * Receives the whole live map of entries on every change, not just the entry that changed.
     */
    public static interface PluginStatusListener {
        void onChange(Map<String, MyPluginInfo> pluginArray);
    }
    
    /**
     * Shows a checking dialog and checks the local copy in the background, then opens the page or
     * asks the user to update, download or wait. Does nothing when the game has no entry.
     */
    public  void openPlugin(Context context, CSProto.GroupStruct gs, int gameId, ePluginType pluginType) {
                                                               
        final  Context activity = context;
        final  GroupStruct myGs = gs;
        final int otherGameId = gameId;
        final ePluginType otherPluginType = pluginType;
        final MyPluginInfo info = getPlugin(gameId, pluginType);
        
        
        if (info != null) {  
        	final LoadingDialog mLoadingDialog = new LoadingDialog(context, R.string.plugin_checking);
        	mLoadingDialog.show();
            checkPluginStatus(context, gs, gameId, pluginType, new OnCheckPluginListener() {
				
				@Override
				public void onCheckFinished(int ret) {
				    
                   
				    // This callback arrives on a pool thread, which is why the other branches go
				    // back through runOnUiThread.
				    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				        mLoadingDialog.dismiss();
				    }
					switch(ret) {
					case OnCheckPluginListener.STATE_SUC:
					        // Opens the requested group's page inside the unpacked plugin.
					        gotoPluginDetail(activity, getPluginPath(info, otherGameId, myGs.getGroupId()));
					        break;
					case OnCheckPluginListener.STATE_NEED_UPDATE:
	                        runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    // Passes isMust as false, so the optional update wording is
                                    // shown.
                                    popUpdateDialog(activity, otherGameId, myGs, false, otherPluginType);
                                }
                            });
					        break;
					case OnCheckPluginListener.STATE_NEED_DOWNLOAD:
					        runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    popDownloadDialog(activity, otherGameId, myGs.getGroupId(), otherPluginType);
                                }
                            });
                            break;
					        
					case OnCheckPluginListener.STATE_DOWNLODING:
					    runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                                pluginIsDownloading(activity,otherGameId, otherPluginType);                                
                            }
					     });
					}
				}
			});
        }
    }
    
    
    /**
     * Warns only while the entry is still in status 1; if the download ended between the check and
     * this call, nothing is shown.
     */
    private void pluginIsDownloading(Context context, int gameId, ePluginType pluginType) {
        MyPluginInfo info = getPlugin(gameId, pluginType);
        if (info != null) {
            // 1: downloading
            if(info.getStatus() == 1){
            popAlertDialog(context,R.string.plugin_downloading); 
            }

        }
        
        }
    
      /**
       * Empty when inf is null; otherwise the page found for plugin_<groupId> under the game's
       * DataPlugin folder.
       */
      private String getPluginPath(MyPluginInfo inf, int gameId, int groupId) {
        String path = "";
        if (inf != null) {

            final String pluginFilePath= Utils.getPath(true) + getH5PluginRootPath(gameId , pluginFile);
            path = FileUtils.getSpecialFilePath(pluginFilePath, "plugin_" + groupId, "index.html", pluginFileIndex, true);

        }
        return path;
         
      }
    
      /**
       * Decides on a pool thread what openPlugin should do and reports one OnCheckPluginListener
       * state, calling the listener on that pool thread. An entry that is downloading gives
       * STATE_DOWNLODING, and a failed one gives STATE_NEED_DOWNLOAD. Otherwise, if the saved
       * index page exists, the result is STATE_NEED_UPDATE when the server version is higher and
       * STATE_SUC when it is not; a missing page gives STATE_NEED_DOWNLOAD. Any exception, such as
       * a null entry or plugin, also gives STATE_NEED_DOWNLOAD.
       */
      public void checkPluginStatus(final Context context, 
			final GroupStruct gs, final int gameId, final ePluginType pluginType,
			final OnCheckPluginListener onCheckListener) {
		final String PLUGIN_ROOT_PATH = getPluginRootPath();

        AppThreadPoolService.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					MyPluginInfo inf = getPlugin(gameId, pluginType);
					PluginInfo info = getPluginInfo(inf, pluginType);

					// 1: downloading, 3: download failed
					if(inf.getStatus() == 1){
                        if (onCheckListener != null) {
                            onCheckListener.onCheckFinished(OnCheckPluginListener.STATE_DOWNLODING);
                        }
					} else if (inf.getStatus() == 3){
						if (onCheckListener != null) {
							onCheckListener
									.onCheckFinished(OnCheckPluginListener.STATE_NEED_DOWNLOAD);
						}
					} else {

						String pluginPath = PLUGIN_ROOT_PATH;

						final File pluginDictoryFile = new File(pluginPath);
						if (!pluginDictoryFile.exists()) {
							pluginDictoryFile.mkdirs();
						}
						final String name = info.getPluginName() + gameId;
    
						File indexFile = new File(AppEngine.getInstance().getSettings()
								.getPluginIndex(name));
						if (indexFile != null && indexFile.exists()) {

							// Example: server version 5 against a stored 4 needs an update; a
							// stored 5 or higher counts as current.
							if (info.getPluginVerCode() > AppEngine.getInstance().getSettings()
									.getPluginVersionCode(name)) {

								if (onCheckListener != null) {
									onCheckListener
											.onCheckFinished(OnCheckPluginListener.STATE_NEED_UPDATE);

								}

							} else {

								if (onCheckListener != null) {
									onCheckListener
											.onCheckFinished(OnCheckPluginListener.STATE_SUC);
								}
							}

						} else {
							if (onCheckListener != null) {
								onCheckListener
										.onCheckFinished(OnCheckPluginListener.STATE_NEED_DOWNLOAD);
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					if (onCheckListener != null) {

						onCheckListener
								.onCheckFinished(OnCheckPluginListener.STATE_NEED_DOWNLOAD);
					}
				}

			}
		});

	}
    
    
    /**
     * These state values are separate from the numeric status codes kept in MyPluginInfo, though
     * both use 2, 3 and 4.
     */
    public static interface OnCheckPluginListener {
        int STATE_SUC = 0;
        int STATE_NEED_UPDATE = 3;
        int STATE_NEED_DOWNLOAD = 4;
        int STATE_DOWNLODING = 2;
        
        void onCheckFinished(int ret);
    }
    
    /**
     * Returns null when no package of that name is installed; getPlugin uses this to start an
     * entry at status 4.
     */
    public PackageInfo getAppInfo(String packgeName) {
        
        PackageManager packageManager = mContext.getPackageManager();  
        PackageInfo packageInfo = null;  

        try {  
            packageInfo = packageManager.getPackageInfo(packgeName,
                    PackageManager.GET_ACTIVITIES);  
        } catch (NameNotFoundException e) {  
            return null;  
        }  

        return packageInfo;
    }
    
    /**
     * Asks the user to download; confirming goes through the network check before downloadPlugin
     * runs on a new thread. Nothing is shown when the game has no entry.
     */
    public void popDownloadDialog(final Context activity, final int gameId, final int groupId, final ePluginType pluginType) {
        final MyPluginInfo info = getPlugin(gameId, pluginType);
        if (info != null) {
            String msg = activity.getString(R.string.download_plugin_query);

            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    downloadPlugin(gameId, groupId, activity, pluginType);                       
                }
            };
        
            OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            checkNetworkStatusAndRun(activity, task);
                        }
                    }
            };
        
            DialogUtils.show2BtnDialog(activity, msg, 
                    activity.getString(R.string.download), 
                    activity.getString(R.string.cancel), 
                    listener, null);
        }
    }
    
    /**
     * Same flow as popDownloadDialog; isMust only picks between the forced and the optional
     * wording, and cancelling does nothing in either case.
     */
    public void popUpdateDialog(final Context activity, final int gameId, final GroupStruct gs, final boolean isMust, final ePluginType pluginType) {
        final MyPluginInfo inf = getPlugin(gameId, pluginType);
        if (inf != null) {
            
            final Runnable task = new Runnable() {
                @Override
                public void run() {
                    downloadPlugin(gameId, gs.getGroupId(), activity, pluginType);
                }
            };
            OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            checkNetworkStatusAndRun(activity, task);
                        }
                        if (!isMust) {
                            
                        }
                    }
            };
            
            String msg = "";
            if (isMust) {
                msg = activity.getString(R.string.force_update_plugin_query);
            } else {
                msg = activity.getString(R.string.update_plugin_query);
            }
            DialogUtils.show2BtnDialog(activity, msg, 
                    activity.getString(R.string.update), 
                    activity.getString(R.string.cancel), 
                    listener, null);
        }
    }
    
    /**
     * Network type -1 shows a no-connection alert and type 2 starts the task at once; any other
     * type asks first, and only the positive button starts it. The task always runs on its own new
     * thread, so downloadPlugin starts off the UI thread.
     */
    private void checkNetworkStatusAndRun(Context activity, final Runnable task) {
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    new Thread(task).start();
                }
            }
        };
        int type = NetworkInfoManager.getNetWorkType();
       // -1: no connection, 2: wifi
       if ((type == -1)) {
           popAlertDialog(activity, R.string.no_connection);
       } else if (type == 2) {
           new Thread(task).start();
       } else {
           AlertDialog.Builder builder = new AlertDialog.Builder(activity);
               builder.setCancelable(false)
                   .setMessage(R.string.non_wifi_query)
                   .setPositiveButton(R.string.download, listener)
                   .setNegativeButton(R.string.cancel, listener);
               AlertDialog dialog = builder.create();
               dialog.show();
       }
    }
    
    /**
     * One-button alert; the OK button only closes it.
     */
    public void popAlertDialog(Context activity, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(msgId)
            .setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Launches the separately installed plugin app whose package is PLUGIN_PKG_PREFIX plus the
     * game id, e.g. game 7 targets com.seldaro.plugin7 and its .ui.MainActivity. It passes an MD5
     * verification string built from a fixed prefix and the game id, the group id as page id, and
     * the data version, URL and tips of the first resource of type 1. If the app is not installed,
     * the download dialog is offered instead.
     */
    private void doOpenPlugin(BaseActivity activity, GroupStruct gs, int gameId, ePluginType pluginType) {
        MyPluginInfo info = getPlugin(gameId, pluginType);
        if (info != null) {
            String ciphertext = Utils.md5("wanbagonglue" + gameId);
            String pkgName = PLUGIN_PKG_PREFIX + gameId;
            ComponentName cn = new ComponentName(pkgName, pkgName + ".ui.MainActivity");
            Intent intent = new Intent(pkgName + ".MAIN");
            intent.putExtra(EXTRA_VERIFY_STR, ciphertext);
            intent.putExtra(EXTRA_PAGE_ID, gs.getGroupId());
            intent.setComponent(cn);
            List<StGameResInfo> resList = info.getFamily().getSvrResInfoList();
            for (StGameResInfo res : resList) {
                if (res.getResType() == 1) {
                    intent.putExtra(EXTRA_DB_VERCODE, res.getDataVer());
                    intent.putExtra(EXTRA_DB_URL, res.getResUrl());
                    intent.putExtra(EXTRA_DB_TIPS, res.getUpdateTips());
                    break;
                }
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                popDownloadDialog(activity, gameId, gs.getGroupId(), pluginType);
            }
        }

    }
    
    /**
     * Opens the system installer for the APK at appPath; FLAG_ACTIVITY_NEW_TASK is needed because
     * mContext may not be an Activity. Empty paths are ignored, and a missing handler is only
     * logged.
     */
    public void installApp(String appPath) {
        if (!TextUtils.isEmpty(appPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(appPath)),
                    "application/vnd.android.package-archive");
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Asks the system to uninstall pkgName through a package: URI; empty names are ignored.
     */
    public void uninstallApp(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            Uri packageURI = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Walks the live listener list, so a listener must not register or unregister inside onChange,
     * or the loop fails.
     */
    private void notifyListeners() {
        for (PluginStatusListener l : mListenerList) {
            l.onChange(mPluginArray);
        }
    }
    
    /**
     * Joins the game id and the type's protocol number as decimal text, e.g. game 12 with type
     * number 3 gives "123".
     */
    public String getPluginKey(int gameId, ePluginType pluginType) {
        return String.valueOf(gameId) + String.valueOf(pluginType.getNumber());
    }
    
    
    /**
     * True when the plugin must be downloaded: the saved index page is missing, or currentVersion
     * is above the stored version. Example: currentVersion 3 with a stored 3 and an existing page
     * gives false; a stored 2 gives true.
     */
    public static boolean isNeedMustDownload(int currentVersion, String pluginName, int gameId){
    	String key = pluginName + String.valueOf(gameId);
    	File indexFile = new File(AppEngine.getInstance().getSettings()
				.getPluginIndex(key));
    	return !(indexFile != null && indexFile.exists() && currentVersion <= AppEngine.getInstance().getSettings()
				.getPluginVersionCode(key));
        	

    }
}
