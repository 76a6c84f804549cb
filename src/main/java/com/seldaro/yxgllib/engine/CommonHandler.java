/*
 * Handles server replies delivered on a Looper. handleMessage first drops any message whose what
 * is not 1, then branches on arg1 and casts obj to that command's reply type. When the reply's
 * return code is accepted, it pushes the data into the engine's singleton managers and settings,
 * sometimes dispatching a follow-up message through the engine's event dispatcher. Picture-upload
 * failures retry through a static counter shared by all instances, which a later successful upload
 * reply resets. Ad lists are stored on the app thread pool, and the follow-up work is posted back
 * to this handler's thread.
 */
package com.seldaro.yxgllib.engine;

import CSProtocol.CSProto;
import CSProtocol.CSProto.AdSystemGetListSC;
import CSProtocol.CSProto.AdditiveGetAdviceTagsSC;
import CSProtocol.CSProto.AdditiveQiNiuAuthSC;
import CSProtocol.CSProto.ChangeGoodsTradeStatusSC;
import CSProtocol.CSProto.DefaultLoginSC;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.GameGetAreaDataSC;
import CSProtocol.CSProto.GameGetTabsSC;
import CSProtocol.CSProto.GetAdvancedUserListSC;
import CSProtocol.CSProto.GetFamilySC;
import CSProtocol.CSProto.GetGameConfigSC;
import CSProtocol.CSProto.GetTradeGameListSC;
import CSProtocol.CSProto.GetUserWealthSC;
import CSProtocol.CSProto.OrderStruct;
import CSProtocol.CSProto.PlatClientTjSC;
import CSProtocol.CSProto.PlatFollowUserSC;
import CSProtocol.CSProto.PlatSyncFollowSC;
import CSProtocol.CSProto.PluginInfo;
import CSProtocol.CSProto.ThirdUserInfo;
import CSProtocol.CSProto.UploadPicSC;
import CSProtocol.CSProto.UploadPicToArticleSC;
import CSProtocol.CSProto.UserActionSC;
import CSProtocol.CSProto.VideoUserActionSC;
import CSProtocol.CSProto.eCommRet;
import CSProtocol.CSProto.ePluginType;
import CSProtocol.CSProto.ePostType;
import CSProtocol.CSProto.eUploadPicType;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.AdSystemDataManager;
import com.seldaro.yxgl.data.IdlePicItem;
import com.seldaro.yxgl.data.OrderDataManager;
import com.seldaro.yxgl.data.StatisticsDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.download.DefaultDownloadHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.data.AppEnginePlugin;
import com.seldaro.yxgllib.data.PluginInfoDataManager;
import com.seldaro.yxgllib.data.PublicNumberAccountListManager;
import com.seldaro.yxgllib.data.ShopGameListManager;
import com.seldaro.yxgllib.data.SpecialAreaRankingMananger;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.manager.UploadImageManager;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * handleMessage and the Runnable posted from saveAdInfoList both run on the Looper passed to the
 * constructor, while the static members below are shared by every instance.
 */
public class CommonHandler extends Handler {
    /**
     * Used by updateApk as the cycle length of the stored prompt counter, so the upgrade dialog
     * can appear at most once every 8 calls.
     */
    private static final int MAX_PROMPT_COUNT = 8;
    private static final int MAX_RETRY = 3;
    /**
     * Static, so the re-upload attempt count is shared by every CommonHandler; reUploadFailPic
     * raises it and resetRetryTimes sets it back to 0 after a successful upload reply.
     */
    private static int mCurrentRetryTimes = 0;

    /**
     * Set by checkFristLogin and read by syncFollowedFamilies; nothing in this class ever sets it
     * back to false.
     */
    private boolean mIsFristLogin = false;

    public CommonHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        // The what check runs before arg1 is read, so no branch below ever sees a message whose
        // what is not 1.
        if (!checkResult(msg))
            return;

        // these commands need no handling here
        if (msg.arg1 == 1 || msg.arg1 == 64 || msg.arg1 == 19 || msg.arg1 == 12)
            return;

        // This is the only branch that checks obj's type before casting, and it tests getRet()
        // against eCommRet.Succ instead of comparing the return code number with 1.
        if (msg.arg1 == 37) {
            if (!(msg.obj instanceof GetGameConfigSC)) {
                Utils.debug("obj is not GetGameConfigSC.");
            } else {
                GetGameConfigSC ggcf = (GetGameConfigSC) msg.obj;
                // The cache list under key 6 is cleared before the new family list is added, so it
                // holds only this reply's families instead of piling them on top of older ones.
                if (ggcf.getRet() == eCommRet.Succ) {
                    AppEngine
                            .getInstance()
                            .getCacheDataManager()
                            .clearData(
                                    6);
                    AppEngine.getInstance().getCacheDataManager()
                            .addDataList(ggcf.getFamilyList(),
                                    6);
                    AppEngine.getInstance().getSplashImageManager()
                            .calculateNextSplash(ggcf.getFlashsList());
                }
            }
        } else if (msg.arg1 == 303) {
            PlatFollowUserSC sc = (PlatFollowUserSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
            }
        } else if (msg.arg1 == 5) {
            UserActionSC sc = (UserActionSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
            }
        } else if (msg.arg1 == 35) {
            VideoUserActionSC sc = (VideoUserActionSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1
                    && sc.getAction().getNumber() == 3) {
            }
        } else if (msg.arg1 == 308) {
            PlatClientTjSC sc = (PlatClientTjSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // Feeds are cleared only when the reply's return code number is 1; otherwise this
                // branch leaves them queued.
                StatisticsDataManager.clearFeeds();
            }
        } else if (msg.arg1 == 21) {
            GetFamilySC sc = (GetFamilySC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // The whole server list replaces the stored families first; the same list is then
                // searched for the configured game's discover-homepage plugin.
                AppEngine.getInstance().getFamilyDataManager()
                        .replaceFamilies(sc.getFamilyList());
                handleDiscoveryHomePageIfNeed(sc.getFamilyList());
            }
        } else if (msg.arg1 == 307) {
            PlatSyncFollowSC sc = (PlatSyncFollowSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // Only the server's followed game ids are passed on; syncFamilies applies them to
                // the local family data.
                AppEngine.getInstance().getFamilyDataManager()
                        .syncFamilies(sc.getServerFollowGameIdsList());
            }
        } else if (msg.arg1 == 47) {
            UploadPicToArticleSC sc = (UploadPicToArticleSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // A successful upload zeroes the shared counter before the finished item is
                // removed, matched by article id, father article id, post type number and
                // position.
                resetRetryTimes();
                AppEngine
                        .getInstance()
                        .getIdleUploadPicDataManager()
                        .removePicItem(sc.getArticleId(),
                                sc.getFatherArticleId(),
                                sc.getPostType().getNumber(), sc.getPosition());
            } else {
                // Any other result, including a null reply, re-sends the next idle picture through
                // reUploadFailPic, subject to its retry limit.
                reUploadFailPic();
            }
        } else if (msg.arg1 == 600) {
            UploadPicSC sc = (UploadPicSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                String picUrl = sc.getPicUrl();
                CommonUtils.getPicName(picUrl);
            }
        } else if (msg.arg1 == 77) {
            ChangeGoodsTradeStatusSC sc = (ChangeGoodsTradeStatusSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // The stored order is deleted only after the server accepts the status change,
                // matched by its order id.
                OrderDataManager.getInstance().deleteOrderInfo(
                        sc.getOrderId());
            }
        }
        else if (msg.arg1 == 1403) {
            AdditiveGetAdviceTagsSC sc = (AdditiveGetAdviceTagsSC) msg.obj;
            // The cast result goes straight to handleRecommendTags, which does the null and
            // return-code checks itself.
            handleRecommendTags(sc);
        }
        else if (msg.arg1 == 1405) {
            AdditiveQiNiuAuthSC sc = (AdditiveQiNiuAuthSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                String AccessKey = sc.getAccessKey();
                String SecretKey = sc.getSecretKey();
                String UploadToken = sc.getUploadToken();
                String imageDomain = sc.getDomainName();

                // The access key, secret key and upload token go both into settings and into
                // UploadImageManager, but the domain name goes only to UploadImageManager.
                AppEngine.getInstance().getSettings().setQiniuAccessKey(AccessKey);
                AppEngine.getInstance().getSettings().setQiniuSecretKey(SecretKey);
                AppEngine.getInstance().getSettings()
                        .setQiniuUploadToken(UploadToken);

                UploadImageManager.getInstance().setQiniuUploadInfo(AccessKey, SecretKey, UploadToken, imageDomain);
            }
        } else if(msg.arg1 == 1602) {
            GameGetTabsSC sc = (GameGetTabsSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                SpecialAreaRankingMananger.getInstance().setRankingKind(sc.getItemsList());
                // dispatchMessage runs the dispatcher's handling straight away on this thread
                // instead of queueing it, so listeners for 1064 already see the ranking kinds
                // stored just above.
                Message msgrang = AppEngine.getInstance().getEventDispatcher().obtainMessage(1064);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgrang);
            }
        } else if(msg.arg1 == 1802) {
            GetAdvancedUserListSC sc = (GetAdvancedUserListSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                PublicNumberAccountListManager.getInstance().setPublicNumberList(sc.getItemsList());
                WLog.d("good", "size:" + sc.getItemsList().size());
                // The top and bottom values are stored after the list itself and before 1062 is
                // dispatched, so its listeners see both.
                PublicNumberAccountListManager.getInstance().setTopAndBottom(sc.getTop(), sc.getBottom());
                Message msgrang = AppEngine.getInstance().getEventDispatcher().obtainMessage(1062);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgrang);
            }
        } else if(msg.arg1 == 1804) {
            GetUserWealthSC sc = (GetUserWealthSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                sc.getWbd();
                int youbi = sc.getYoubi();
                // Only the youbi value is stored from this reply.
                AppEngine.getInstance().getLoginInfoManager().setUserYouBi(youbi);
            }
        } else if(msg.arg1 == 3001) {
            AdSystemGetListSC sc = (AdSystemGetListSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // The server's lastupdate value is saved as the ad version right away, while the
                // items themselves are stored asynchronously by saveAdInfoList, so the log loop
                // below can run before that store finishes.
                AppEngine.getInstance().getSettings().setADVersion(sc.getLastupdate());
                saveAdInfoList(sc.getItemsList());
                for (int i = 0; i < sc.getItemsList().size(); i++) {
                    WLog.d("good", "adScId:" + sc.getItemsList().get(i).getChannelId());
                }
            }
        } else if(msg.arg1 == 1813) {
            GetTradeGameListSC sc = (GetTradeGameListSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // A null or empty item list returns early and leaves the previously stored shop
                // game list in place.
                if(sc.getItemsList() == null || sc.getItemsList().size() == 0)
                    return;
                ShopGameListManager.getInstance().setShopGameList(sc.getItemsList());
                WLog.d("test", "shopSize :" + sc.getItemsList().size());
                for(int i = 0; i < sc.getItemsList().size(); i++) {
                    WLog.d("test", "gameName: " + sc.getItemsList().get(i).getGameName());
                }
            }
        } else if (msg.arg1 == 1606) {
            GameGetAreaDataSC sc = (GameGetAreaDataSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // The single family in the reply is wrapped in a one-element list for
                // replaceFamilies. The plugin check runs only when that family's game id equals
                // the configured game id, but 1074 is dispatched in either case.
                List<FamilyStruct> list = new ArrayList<FamilyStruct>();
                list.add(sc.getFamilyItem());
                AppEngine.getInstance().getFamilyDataManager().replaceFamilies(list);
                if(AppEngine.getInstance().getAppConfig().getGameID() == sc.getFamilyItem().getGameId()) {
                    handleDiscoveryHomePageIfNeed(list);
                }
                Message msgrang = AppEngine.getInstance().getEventDispatcher().obtainMessage(1074);
                AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgrang);
            }
        }
    }

    /**
     * setAdInfoList runs on the app thread pool, and the reload and notification are posted back
     * to this handler's Looper. As a result loadAdInfo always runs after setAdInfoList has
     * returned, on the handler thread, and 1053 is dispatched from there.
     */
    private void saveAdInfoList(final List<CSProto.AdInfo> adInfosList) {
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AdSystemDataManager.getInstance().setAdInfoList(adInfosList);
                // 存好之后再读入广告并通知首页
                post(new Runnable() {
                    @Override
                    public void run() {
                        AdInfoMananger.getInstance().loadAdInfo();
                        Message msgrang = AppEngine.getInstance().getEventDispatcher().obtainMessage(1053);
                        AppEngine.getInstance().getEventDispatcher().dispatchMessage(msgrang);
                    }
                });
            }
        });

    }

    /**
     * A null reply, or a return code number other than 1, leaves the recommended tags unchanged.
     */
    private void handleRecommendTags(AdditiveGetAdviceTagsSC sc) {
        if (sc != null && sc.getRet().getNumber() == 1) {
             TagMananger.getInstance().setRecommendTags(sc.getItemsList());
        }
    }

    //设置新的粉丝数
    private void setNewFans(int newFollowed) {
        int oldCount = AppEngine.getInstance().getSettings().getFollowedCount();
        // Example: a stored count of 10 and newFollowed of 13 give 3 new fans, so the stored count
        // becomes 13 and the badge gets 3; a newFollowed of 10 or less changes nothing, so the
        // stored count never goes down here.
        int newFans =  newFollowed - oldCount;
        if (newFans > 0) {
            AppEngine.getInstance().getSettings().setFollowedCount(newFollowed);
            UpdateBadgeManager.getInstance().setNewFanCount(newFans);
        }
    }

    /**
     * Does nothing and leaves the counter alone when there is no idle item. Otherwise it
     * increments the shared counter and re-sends only while the counter is at most 3. Trace from
     * 0: three failures send uploads at counts 1, 2 and 3; the fourth raises the count to 4 and
     * sends nothing; no further re-sends happen until a successful reply resets the count.
     */
    public static void reUploadFailPic() {
        IdlePicItem picItem = AppEngine.getInstance()
                .getIdleUploadPicDataManager().getPicItem();
        if (picItem != null) {
            mCurrentRetryTimes++;
            if (mCurrentRetryTimes <=3) {
                // The reply comes back to the engine's common handler rather than to this
                // instance, and the stored int post type is turned back into an ePostType with
                // valueOf.
                HttpHelper.uploadPicToArticle(AppEngine.getInstance()
                                .getCommonHandler(), picItem.mArticleId,
                        picItem.mFatherArticleId,
                        ePostType.valueOf(picItem.mPostType),
                        picItem.mPosition, picItem.mBmBytes,
                        picItem.mWidth, picItem.mHeight);
            }
        }
    }

    /**
     * Re-sends the next idle gonglue picture with this handler as the reply target; no retry count
     * is kept for these pictures.
     */
    private void reUploadGongluePic() {
        IdlePicItem picItem = AppEngine.getInstance()
                .getIdleUploadPicDataManager().getGongluePicItem();
        if (picItem != null) {
            HttpHelper.uploadGongluePic(
                    this,
                    picItem.mPicName,
                    picItem.mBmBytes,
                    eUploadPicType.valueOf(picItem.mPostType));
        }
    }

    private void resetRetryTimes() {
        mCurrentRetryTimes = 0;
    }

    /**
     * Returns early unless both the third-party open id and the token are non-empty; for such
     * logins, a stored user id of 0 or 1 marks this as a first login.
     */
    private void checkFristLogin(DefaultLoginSC sc) {
        ThirdUserInfo thirdUserInfo = sc.getUserInfo().getThirdUserInfo();
        // 不是第三方登录的话,返回
        if (thirdUserInfo.getOpenId().length() == 0
                || thirdUserInfo.getToken().length() == 0)
            return;

        int userId = AppEngine.getInstance().getSettings().getUserId();
        if (userId == 0 || userId == 1) {
            mIsFristLogin = true;
        }
    }

    /**
     * On a first login where the server reports no followed games, the local follows are merged
     * with that empty list and the resulting local ids are pushed to the server. In every other
     * case, the server's list is applied locally through syncFamilies.
     */
    private void syncFollowedFamilies(DefaultLoginSC sc) {
        List<Integer> list = sc.getUserInfo().getForumUserInfo()
                .getFollowGameIdsList();
        if (mIsFristLogin && (list == null || list.size() == 0)) {
            AppEngine.getInstance().getFamilyDataManager()
                    .mergeFollowedFamilies(list);
            List<Integer> newlist = AppEngine.getInstance()
                    .getFamilyDataManager().getFollowedFamilyIDs();
            HttpHelper.syncFollowFamilies(this, newlist, true);
        } else {
            AppEngine.getInstance().getFamilyDataManager().syncFamilies(list);
        }
    }

    /**
     * Returns true only when msg.what is 1; arg1 and obj are not looked at here.
     */
    private boolean checkResult(Message msg) {
        boolean ret = false;
        if (msg.what == 1) {
            ret = true;
        }

        return ret;
    }

    // 下载更新包
    private void updateApk(DefaultLoginSC sc) {
        // The counter is raised and wrapped before it is saved, and the dialog shows only when the
        // saved value is 1. Trace: 0 becomes 1 and shows the dialog; values 2 to 7 do not; 7
        // becomes 8, wraps to 0 and does not; the next call reaches 1 again.
        int promptCount = AppEngine.getInstance().getSettings()
                .getPromptCount();
        promptCount++;
        if (promptCount >= MAX_PROMPT_COUNT) {
            promptCount = 0;
        }

        AppEngine.getInstance().getSettings().setPromptCount(promptCount);
        if (promptCount == 1) {
            final String url = sc.getUpgradeUrl();
            // The file name is the last segment after splitting the upgrade URL on '/', so a URL
            // ending in '/files/app.apk' gives 'app.apk' and the path '/wbgl/download/app.apk'
            // under external storage.
            String[] path = url.split("\\/");
            final String fileName = path[path.length - 1];
            final String filePath = Environment.getExternalStorageDirectory()
                    + "/wbgl/download/" + fileName;
            // The downloaded file is installed only when the download reports success; progress
            // callbacks are ignored.
            final DefaultDownloadHelper.DownloadStatusObserver observer = new DefaultDownloadHelper.DownloadStatusObserver() {
                @Override
                public void onDownloadComplete(long downloadId, boolean succ) {
                    if (succ) {
                        CommonHandler.installApp(filePath);
                    }
                }

                @Override
                public void onDownloadStatusChange(long downloadId,
                                                   int downloadedSize, int totalSize) {

                }
            };

            // One listener serves both buttons: only the positive button starts the download, and
            // either button dismisses the dialog.
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                        DefaultDownloadHelper ddh = new DefaultDownloadHelper(
                                AppEngine.getInstance().getContext());
                        ddh.startDownload(AppEngine.getInstance().getContext().getString(R.string.app_name) , url, observer, fileName);
                    }
                    dialog.dismiss();
                }
            };

            String msg = sc.getUpgradeContent();
            // setCancelable(false) means the dialog can only be closed with one of its two
            // buttons.
            AlertDialog dialog = new AlertDialog.Builder(AppEngine
                    .getInstance().getContext()).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.download, listener)
                    .setNegativeButton(R.string.cancel, listener).create();
            dialog.show();
        }
    }

    // 安装程序
    public static void installApp(String appPath) {
        // A null or empty path does nothing. FLAG_ACTIVITY_NEW_TASK lets startActivity work even
        // when the engine's context is not an Activity.
        if (!TextUtils.isEmpty(appPath)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(appPath)),
                    "application/vnd.android.package-archive");
            try {
                AppEngine.getInstance().getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no activity can handle the package archive, the exception is only printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an implicit broadcast with action "bd_login_suc" and no extras from the given context.
     */
    private static void broacastLoginSuc(Context baseActivity) {
        Intent intent = new Intent();
        intent.setAction("bd_login_suc");
        baseActivity.sendBroadcast(intent);
    }

    /**
     * Sends a pay-success status for every stored order. The orders are removed only later, in the
     * arg1 77 branch, when a reply for that order id has return code number 1.
     */
    private void sendOrderInfoToServerIfNeed() {
        List<OrderStruct> orderList = OrderDataManager.getInstance().getAllOrderInfo();
        if(orderList == null || orderList.size() <= 0)
            return;
        for (OrderStruct order : orderList) {
            HttpHelper.sendGoodStatusToPaySuc(this, order.getOrderId());
        }
    }

    /**
     * Searches the given list for the configured game's family, then for its discover-homepage
     * plugin; a missing family or plugin ends the method without effect. When isNeedMustDownload
     * says so, the download starts against the current activity and the badge flag is set.
     */
    private void handleDiscoveryHomePageIfNeed(List<FamilyStruct> serverList) {
        FamilyStruct fs = getFamilyById(serverList, AppEngine.getInstance().getAppConfig().getGameID());
        if(fs != null){
            PluginInfo pluginInfo = getPluginInfoByType(fs.getPlugInfoList(), ePluginType.E_Plugin_DiscoverHomepage);
            if(pluginInfo != null) {
                boolean isNeedDownload = PluginInfoDataManager.isNeedMustDownload(pluginInfo.getPluginVerCode(), pluginInfo.getPluginName(), pluginInfo.getGameId());
                if(isNeedDownload) {
                    // The current activity is cast to BaseActivity for downloadPlugin.
                    AppEnginePlugin.getInstance().getPluginInfoDataManager().downloadPlugin(pluginInfo.getGameId(),
                            100000, (BaseActivity)AppEngine.getInstance().getCurrActivity(), ePluginType.E_Plugin_DiscoverHomepage);
                    UpdateBadgeManager.getInstance().setHasNewDiscoveryVersion(true);
                }

            }
        }

    }

    /**
     * Returns the first plugin whose type matches, or null when none does; the list must not be
     * null because iterator() is called on it directly.
     */
    private PluginInfo getPluginInfoByType(List<PluginInfo> list, ePluginType pluginType) {
        PluginInfo pluginInfo = null;
        Iterator<PluginInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            PluginInfo pi = iterator.next();
            if(pi.getPluginType() == pluginType){
                pluginInfo = pi;
                break;
            }
        }
        return pluginInfo;
    }

    /**
     * Returns the first family whose game id matches; a null list or no match gives null, which
     * handleDiscoveryHomePageIfNeed treats as nothing to do.
     */
    private FamilyStruct getFamilyById(List<FamilyStruct> serverList, int gameId) {
        FamilyStruct fs = null;
        if(serverList != null){
            for(FamilyStruct item : serverList){
                if(item.getGameId() == gameId){
                    fs = item;
                    break;
                }
            }
        }
        return fs;
    }
}
