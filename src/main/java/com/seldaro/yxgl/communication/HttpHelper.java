/*
 * Builds and sends the client's requests to its servers through static methods; the only state
 * they share is one refresh timestamp. Most methods fill a generated protobuf builder from the
 * logged-in user's settings, the configured game ids, device data and the caller's arguments. They
 * then serialize it with toByteArray and pass the bytes, a fixed numeric code and the caller's
 * Handler to SendMessageHelper.send. Three private helpers build the shared header blocks: two
 * CltSendCommon variants and BasicParam. The helpers read settings afresh on every call, so which
 * one a request uses decides which game id and fields go out. The last group builds OkHttp form or
 * multipart bodies instead and posts them to JsonProtocolConfig URLs.
 */
package com.seldaro.yxgl.communication;

import CSProtocol.CSProto;
import CSProtocol.CSProto.*;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.protobuf.ByteString;
import com.seldaro.common.Base64Coder;
import com.seldaro.common.OkHttpUtils;
import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.protocol.SendMessageHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Send ptb message correctly
 */
public class HttpHelper {
    /**
     * Result codes published for code that handles replies. Each has a distinct value so a
     * receiver can tell them apart, and nothing in this class reads them, so renumbering only
     * affects those receivers.
     */
    public static final int MSG_SC_SUCC = 1;            //服务器返回数据正确
    public static final int MSG_SC_ERROR = 3;           //服务器返回错误
    public static final int MSG_SC_DATA_PARSE_ERROR = 4;     //回包数据解析错误
    /**
     * Kept separate from MSG_SC_DATA_PARSE_ERROR with its own value; any renumbering must keep all
     * four codes distinct.
     */
    public static final int MSG_PARSE_MSG_ERROR = 5;

    /**
     * Refresh timestamp sent by the followed-games overload of getRecommendData and read by
     * nothing else. It is static, so it lives for the whole process, and it stays 0 until
     * setRecommendRefreshTime stores a value.
     */
    private static int sRecommendRefreshTime = 0;

	/**
	 * Page size sent with most paged requests. Some calls use their own figure instead: 30 for the
	 * video catalog, 1000 for getFamily, and the caller's value for search and the goods lists.
	 */
	public static final int PAGE_SIZE = 10;

    /**
    * default Login with device ID
    */
    public static void defaultLogin(Handler handler) {
        // The identity comes from persisted settings and the PTB game id, not the ordinary
        // getGameID that buildSendCommon uses, so the login and the ordinary requests can name
        // different games.
        DefaultLoginCS.Builder proto = DefaultLoginCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        // Generated protobuf setters throw NullPointerException on null. The IMEI is therefore set
        // only when SendMessageHelper returns one; otherwise the field stays unset and the login
        // still goes out.
        if (null != SendMessageHelper.getIMEI()) {
            proto.setImei(SendMessageHelper.getIMEI());
        }
        // The SDK level is sent as decimal text, e.g. an API level of 23 becomes "23", while the
        // client version stays an int from SendMessageHelper.getVersion.
        proto.setSdkVer(String.valueOf(Build.VERSION.SDK_INT));
        proto.setCltVer(SendMessageHelper.getVersion());//设置版本号
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setMobileType(Build.MODEL);
        proto.setOsType("android");
        // Longitude, latitude and the last popup ad id are always 0 here. The three check times
        // are whatever settings hold at the moment of the call.
        proto.setLon(0);
        proto.setLat(0);
        proto.setAdCheckTime(AppEngine.getInstance().getSettings().getAdCheckTime());
        proto.setFavorCheckTime(AppEngine.getInstance().getSettings().getHotCheckTime());
        proto.setGroupCheckTime(AppEngine.getInstance().getSettings().getGroupCheckTime());
        proto.setLastPopAdId(0);
        proto.setChannel(SendMessageHelper.getChannelInfo());

        // The login-time type is set only when the settings first-run flag is true, and then to
        // enum value 1. On other runs the field stays unset rather than getting another value.
        boolean isSysFirst = AppEngine.getInstance().getSettings().getIsFirstFlag();
        if (isSysFirst) {
            proto.setLoginTimeType(eCltLoginTimeType.valueOf(1));
        }
        DefaultLoginCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        // Code 1 is shared with login and registerWanba. All three send DefaultLoginCS and differ
        // only in which fields they fill.
        SendMessageHelper.send(sendData, 1, handler);
    }

    /**
     * Third-party login: the same DefaultLoginCS fields as defaultLogin plus the third-party type,
     * open id, token and expiry. Unlike defaultLogin, it sets no channel and fills the IMEI
     * itself.
     */
    public static void login(Handler handler, eThirdType type, String thirdOpenId, String token, int expireTime) {
        Context context = AppEngine.getInstance().getContext();
        // A blank IMEI (blank after trim) falls back to the Wi-Fi MAC address. Any exception while
        // reading the MAC is swallowed, and the original IMEI value is kept.
        String imid = Utils.getIMEINum(context);
        if(TextUtils.isEmpty(imid.trim())){
            try {
                WifiManager wm =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi=wm.getConnectionInfo();
                imid = wi.getMacAddress();
            }catch (Exception e){

            }
        }
        DefaultLoginCS.Builder proto = DefaultLoginCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        // Set without a null check, so imid must be non-null here, because protobuf setters throw
        // on null.
        proto.setImei(imid);
        proto.setSdkVer(String.valueOf(Build.VERSION.SDK_INT));
        proto.setCltVer(SendMessageHelper.getVersion());//设置版本号
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setMobileType(Build.MODEL);
        proto.setOsType("android");
        proto.setLon(0);
        proto.setLat(0);
        proto.setAdCheckTime(AppEngine.getInstance().getSettings().getAdCheckTime());
        proto.setFavorCheckTime(AppEngine.getInstance().getSettings().getHotCheckTime());
        proto.setGroupCheckTime(AppEngine.getInstance().getSettings().getGroupCheckTime());
        proto.setLastPopAdId(0);

        boolean isSysFirst = AppEngine.getInstance().getSettings().getIsFirstFlag();
        if (isSysFirst) {
            proto.setLoginTimeType(eCltLoginTimeType.valueOf(1));
        }

        // The caller's credentials go in after the device fields; type, open id, token and
        // expireTime are passed through unchanged.
        proto.setThirdType(type);
        proto.setThirdOpenId(thirdOpenId);
        proto.setToken(token);
        proto.setExpireTime(expireTime);
        DefaultLoginCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 1, handler);
    }

    /**
     * Registration reuses the login message with the same device and settings fields. The third
     * type comes from enum value 3, the username goes in as the open id and the password as the
     * token.
     */
    public static void registerWanba(Handler handler, String username, String password) {
        Context context = AppEngine.getInstance().getContext();
        String imid = Utils.getIMEINum(context);
        // The same IMEI-or-MAC fallback as login: exceptions are swallowed and the IMEI value is
        // kept.
        if(TextUtils.isEmpty(imid.trim())){
            try {
                WifiManager wm =(WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wi=wm.getConnectionInfo();
                imid = wi.getMacAddress();
            }catch (Exception e){

            }
        }

        DefaultLoginCS.Builder proto = DefaultLoginCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        proto.setImei(imid);
        proto.setSdkVer(String.valueOf(Build.VERSION.SDK_INT));
        proto.setCltVer(SendMessageHelper.getVersion());//设置版本号
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setMobileType(Build.MODEL);
        proto.setOsType("android");
        proto.setLon(0);
        proto.setLat(0);
        proto.setAdCheckTime(AppEngine.getInstance().getSettings().getAdCheckTime());
        proto.setFavorCheckTime(AppEngine.getInstance().getSettings().getHotCheckTime());
        proto.setGroupCheckTime(AppEngine.getInstance().getSettings().getGroupCheckTime());
        proto.setLastPopAdId(0);

        boolean isSysFirst = AppEngine.getInstance().getSettings().getIsFirstFlag();
        if (isSysFirst) {
            proto.setLoginTimeType(eCltLoginTimeType.valueOf(1));
        }
        // A fixed expiry constant is sent for every registration in place of a caller value.
        int expireTime = 1892160000;
        proto.setThirdType(eThirdType.valueOf(3));
        proto.setThirdOpenId(username);
        proto.setToken(password);
        proto.setExpireTime(expireTime);
        // Apart from the fixed expiry, this flag is the only field that differs from a call to
        // login with the same third type, since both go out under code 1.
        proto.setBWanBaReg(true);
        DefaultLoginCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 1, handler);
    }
    /**
     * Logout carries only the user id from settings: no header, device fields or game id, under
     * code 15.
     */
    public static void loginOut(Handler handler){
        LogoutCS.Builder proto = LogoutCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        LogoutCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 15, handler);
    }


    public static void sendBindAccount(Handler handler, eThirdType type, String token, int expireTime, String uid){
    }

    /**
     * Sends nothing but the header from buildSendCommon, so the ordinary game id and no channel,
     * under code 72.
     */
    public static void sendFirstRun(Handler handler){
        CustomVerFirstRunCS.Builder proto = CustomVerFirstRunCS.newBuilder();
        proto.setCommonData(buildSendCommon());
        CustomVerFirstRunCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 72, handler);
    }

    public static void getShareKey(Handler handler){
    }

    /**
     * The plain overload uses buildSendCommon, so it sends the ordinary game id, no channel, no
     * followed games and no refresh time, under the same code 300 as the list overload.
     */
    public static void getRecommendData(Handler handler){
        GetRecommendDataCS.Builder builder = GetRecommendDataCS.newBuilder().setCommonData(buildSendCommon());
        byte[] sendData = builder.build().toByteArray();
        SendMessageHelper.send(sendData, 300, handler);
    }

    /**
     * Stores the value that the list overload of getRecommendData sends. Call it before that
     * request for the new value to go out; later calls keep sending it until it is replaced.
     */
    public static void setRecommendRefreshTime(int timestamp) {
        sRecommendRefreshTime = timestamp;
    }

	/**
	 * Followed-games variant on the PTB header with channel. followList must be non-null, because
	 * addAllFollowGameIds is called on it without a check, and the stored refresh time (0 if never
	 * set) is sent alongside.
	 */
	public static void getRecommendData(Handler handler, List<Integer> followList) {
        GetRecommendDataCS.Builder builder = GetRecommendDataCS.newBuilder().setCommonData(buildPTBSendCommon());
		builder.addAllFollowGameIds(followList);
        builder.setLastRefreshTime(sRecommendRefreshTime);
        byte[] sendData = builder.build().toByteArray();
        SendMessageHelper.send(sendData, 300, handler);
	}

    /**
     * Convenience overload that fills uin with the logged-in user id from settings and otherwise
     * passes everything through.
     */
    public static void getFeedsData(Handler handler, List<Integer> followList, int feedId,
                                    boolean getNew, eCltArticleType searchType) {
        getFeedsData(handler, followList, feedId, getNew, searchType, AppEngine.getInstance().getSettings().getUserId());
    }

	/**
	 * Cursor-style feed request. feedId becomes the limit id, getNew sets bGetNewData, and a null
	 * followList sends no game ids. All six getFeedsData overloads share code 301.
	 */
	public static void getFeedsData(Handler handler, List<Integer> followList, int feedId,
									boolean getNew, eCltArticleType searchType, int uin) {
		GetFeedDataCS.Builder builder = GetFeedDataCS.newBuilder().setCommonData(buildPTBSendCommon());
		builder.setBGetNewData(getNew);
        builder.setUserid(uin);
		builder.setLimitId(feedId);
		if (followList != null)
			builder.addAllFollowGameIds(followList);
		builder.setArticleType(searchType);
		byte[] sendData = builder.build().toByteArray();
		SendMessageHelper.send(sendData, 301, handler);
	}

    /**
     * Page-parameter variant. bGetNewData is always true, and the caller's getNew goes to
     * bGetNewerPage instead. The top and bottom page params and the followed ids are each optional
     * and stay unset when null.
     */
    public static void getFeedsData(Handler handler, List<Integer> followList, eCltArticleType
            searchType, int userId, CSProto.PageParam topPageParam,
                                     CSProto.PageParam bottomPageParam, boolean getNew){
        Utils.debug("getFeedData ids :" + followList + " topPageParam :" + topPageParam +
                " bottomPageParam : "
                + bottomPageParam  + " isgetnewPage " + getNew);
        // PTB header, as in the two overloads above; the three int-based overloads below use
        // buildSendCommon and so carry the ordinary game id without a channel.
        GetFeedDataCS.Builder builder = GetFeedDataCS.newBuilder().setCommonData(buildPTBSendCommon());
        builder.setBGetNewData(true);
        builder.setUserid(userId);
        builder.setBGetNewerPage(getNew);
        if(followList != null){
            builder.addAllFollowGameIds(followList);
        }
        builder.setArticleType(searchType);
        if(topPageParam != null){
            builder.setTopPageParam(topPageParam);
        }
        if(bottomPageParam != null){
            builder.setBotPageParam(bottomPageParam);
        }
        GetFeedDataCS proto = builder.build();
        SendMessageHelper.send(proto.toByteArray(),301,handler);
    }

    /**
     * Single-game variant: exactly one followed game id, bHaveUserFeed false and the article type
     * fixed to originality. getFrist decides bGetNewData, and feedId is the limit id.
     */
    public static void getFeedsData(Handler handler,int followId, int feedId, boolean getFrist){
        Utils.debug("getfeedData gameid :" + followId + " limitId :" + feedId + " newer: " + getFrist);
        GetFeedDataCS.Builder proto = GetFeedDataCS.newBuilder().setCommonData(buildSendCommon());
        proto.setBGetNewData(getFrist);
        proto.setLimitId(feedId);
        proto.addFollowGameIds(followId);
        proto.setBHaveUserFeed(false);
        proto.setArticleType(eCltArticleType.E_CltSearch_Type_Originality);
        GetFeedDataCS msg = proto.build();
        byte [] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData,301,handler);
    }

    /**
     * Feed for the configured game only, taken from getGameID. Paging runs from feedId in the
     * direction that getNew selects.
     */
    public static void getFeedsData(Handler handler,int feedId, boolean getNew){
        GetFeedDataCS.Builder proto = GetFeedDataCS.newBuilder().setCommonData(buildSendCommon());
        proto.setBGetNewData(getNew);
        proto.setLimitId(feedId);
        proto.addFollowGameIds(AppEngine.getInstance().getAppConfig().getGameID());
        GetFeedDataCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 301, handler);
    }

    /**
     * The same request as the previous overload, with the limit id fixed at 0 instead of a caller
     * value.
     */
    public static void getFeedsData(Handler handler, boolean getNew) {
        GetFeedDataCS.Builder proto = GetFeedDataCS.newBuilder().setCommonData(buildSendCommon());
        proto.setBGetNewData(getNew);
        proto.setLimitId(0);
        proto.addFollowGameIds(AppEngine.getInstance().getAppConfig().getGameID());
        GetFeedDataCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 301, handler);
    }

    /**
     * Follow-list page of getUserId for the relationship type given. pageNum goes with the fixed
     * PAGE_SIZE, so page 2 covers items 20 to 29 if the server counts from 0; sent under code 302.
     */
    public static void getFriendData(Handler handler, int pageNum,int getUserId,eUserFollowType type){
        GetFollowListCS.Builder proto = GetFollowListCS.newBuilder().setCommonData(buildSendCommon());
        proto.setFollowType(type);
        proto.setGetUserId(getUserId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        GetFollowListCS msg = proto.build();
        byte[] sendData = msg.toByteArray();
        SendMessageHelper.send(sendData, 302, handler);
    }

    /**
     * Builds its header fields inline rather than using CltSendCommon. userId is the profile to
     * fetch, while the requester is the logged-in user from settings; mlimitId and getNew page the
     * results.
     */
    public static void getUserInfo(Handler handler, int userId,eHomePageType type,int mlimitId,boolean getNew) {
        GetUserInfoCS.Builder proto = GetUserInfoCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        // The IMEI is set here without the null check that defaultLogin uses, so
        // SendMessageHelper.getIMEI must return non-null.
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPageType(type);
        proto.setGetUserId(userId);//getUserId
        proto.setBGetNewData(getNew);
        proto.setLimitId(mlimitId);
        GetUserInfoCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 61, handler);
    }

    /**
     * Defaults the game to getGameID and delegates. The next overload then reorders the arguments.
     */
    public static void getMyArticleList(Handler handler, int getUserId, int pageNum, ePostType type, eBlockType blockType){
            getMyArticleList(handler,getUserId,pageNum,type,blockType, AppEngine.getInstance().getAppConfig().getGameID());

    }

    public static void getMyArticleList(Handler handler, int getUserId, int pageNum, ePostType type, eBlockType blockType,int gameId) {
        // Both overloads take several ints in different positions, so a caller picks one by where
        // gameId sits; this one forwards with gameId moved to the front.
        getMyArticleList(handler,gameId,getUserId,pageNum,type,blockType);
    }

    /**
     * Full page-number variant: the requester comes from settings, the target user from getUserId,
     * with PAGE_SIZE items per page. Code 45 is shared by all getMyArticleList forms.
     */
    public static void getMyArticleList(Handler handler, int gameId,int getUserId,int pageNum, ePostType type, eBlockType blockType){
        GetMyArticleListCS.Builder proto = GetMyArticleListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameId);
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPostType(type);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        proto.setGetUserId(getUserId);
        proto.setBlockType(blockType);
        GetMyArticleListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 45, handler);
    }

    /**
     * List page for one group. No user id is sent, only game, group, paging, platform, version and
     * channel, with getJinghua passed as bGetGoodArticle; code 9.
     */
    public static void getNewArticalList(Handler handler, int id, int pageNum , boolean getJinghua){
        NewGongLueCS.Builder builder = NewGongLueCS.newBuilder();
        builder.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        builder.setGroupId(id);
        builder.setPageNum(pageNum);
        builder.setPageSize(PAGE_SIZE);
        builder.setPlatform(ePlatform.E_PlatformAndroid);
        builder.setCltVer(SendMessageHelper.getVersion());
        builder.setBGetGoodArticle(getJinghua);
        builder.setChannel(SendMessageHelper.getChannelInfo());
        byte[] data = builder.build().toByteArray();
        SendMessageHelper.send(data, 9, handler);
    }

    /**
     * List page for a group with getHot passed as bGetGoodArticle. It shares code 3 with
     * getHeroArticleList, which sends the same message with an item id and without that flag.
     */
    public static void getOrdinaryList(Handler handler, int groupId, int pageNum , boolean getHot){
        OrdinaryListCS.Builder builder = OrdinaryListCS.newBuilder();
        builder.setUserId(AppEngine.getInstance().getSettings().getUserId());
        builder.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        builder.setGroupId(groupId);
        builder.setBGetGoodArticle(getHot);
        builder.setPageNum(pageNum);
        builder.setPlatform(ePlatform.E_PlatformAndroid);
        builder.setCltVer(SendMessageHelper.getVersion());
        builder.setPageSize(PAGE_SIZE);
        builder.setChannel(SendMessageHelper.getChannelInfo());
        byte[] data = builder.build().toByteArray();
        SendMessageHelper.send(data, 3, handler);
    }

	/**
	 * Header used by the older requests: user id, IMEI, the ordinary game id from getGameID,
	 * platform and version, with no channel. A new message is built on every call, so settings
	 * changes show up in the next request.
	 */
	private static CSProto.CltSendCommon buildSendCommon() {
        CSProto.CltSendCommon.Builder builder = CSProto.CltSendCommon.newBuilder();
        builder.setUserId(AppEngine.getInstance().getSettings().getUserId());
        // No null check here, so this helper throws if getIMEI returns null, whereas
        // buildPTBSendCommon skips a null IMEI.
        builder.setImei(SendMessageHelper.getIMEI());
        builder.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        builder.setPlatform(CSProto.ePlatform.E_PlatformAndroid);
        builder.setCltVer(SendMessageHelper.getVersion());
        return builder.build();
	}

    /**
     * PTB header. It has the same fields as buildSendCommon but uses getPTBGameID, adds the
     * channel, and skips the IMEI when it is null. Switching a request between the two headers
     * changes which game id the server receives.
     */
    private static CSProto.CltSendCommon buildPTBSendCommon() {
        CSProto.CltSendCommon.Builder builder = CSProto.CltSendCommon.newBuilder();
        builder.setUserId(AppEngine.getInstance().getSettings().getUserId());
        if (null != SendMessageHelper.getIMEI()) {
            builder.setImei(SendMessageHelper.getIMEI());
        }
        builder.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        builder.setPlatform(ePlatform.E_PlatformAndroid);
        builder.setCltVer(SendMessageHelper.getVersion());
        builder.setChannel(SendMessageHelper.getChannelInfo());
        return builder.build();
    }

	/**
	 * Header for the newer requests. It carries the same data as buildPTBSendCommon under the
	 * BasicParam field names uid, appId and version, with a null IMEI again skipped.
	 */
	private static BasicParam buildBasicParam() {
		BasicParam.Builder builder = BasicParam.newBuilder();
		builder.setUid(AppEngine.getInstance().getSettings().getUserId());
        if (null != SendMessageHelper.getIMEI()) {
            builder.setImei(SendMessageHelper.getIMEI());
        }
		builder.setAppId(AppEngine.getInstance().getAppConfig().getPTBGameID());
		builder.setPlatform(ePlatform.E_PlatformAndroid);
		builder.setVersion(SendMessageHelper.getVersion());
        builder.setChannel(SendMessageHelper.getChannelInfo());
        return builder.build();
	}

    /**
     * Short form: the configured game, the ask block type, no followed games, a newer-page request
     * and no page params, with the caller's userId and pageNum.
     */
    public static void getArticlesListByBlockId(Handler handler, int userId, int blockId, int pageNum){
        getArticlesListByBlockId(handler,userId,blockId,AppEngine.getInstance().getAppConfig().getGameID(),pageNum,
                eBlockType.E_Block_TypeAsk,null,true,null,null);

    }


    /**
     * userId comes from the caller rather than from settings. pageNum and the optional top and
     * bottom page params are all sent; a null list or null params leave those fields empty.
     */
    public static void getArticlesListByBlockId(Handler handler, int userId, int blockId,int gameId, int pageNum,eBlockType blockType,List<Integer> followedGameId,
                                                boolean isGetNewPage,PageParam topPageParam, PageParam bottomPageParam){
        GetArticlesListByBlockIdCS.Builder proto = GetArticlesListByBlockIdCS.newBuilder();
        proto.setUserId(userId);
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(gameId);
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setBlockId(blockId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        proto.setBlockType(blockType);
        if(followedGameId != null){
            proto.addAllFollowGameIds(followedGameId);
        }
        proto.setBGetNewerPage(isGetNewPage);
        if(topPageParam != null){
            proto.setTopPageParam(topPageParam);
        }
        if(bottomPageParam != null){
            proto.setBotPageParam(bottomPageParam);
        }
        GetArticlesListByBlockIdCS message = proto.build();
        byte[] send = message.toByteArray();
        // Debug log only; it names the same code that the next line sends.
        Utils.debug("send action:43");
        SendMessageHelper.send(send, 43, handler);
    }

    /**
     * Replies under one article: PAGE_SIZE paging from pageNum, isFrist passed as bFirst, and the
     * caller's block type, sent under code 44.
     */
    public static void getPostArticlesListByArticleId(Handler handler, eBlockType blockType,int articleId, int pageNum,boolean isFrist){
        GetPostArticlesListByArticleIdCS.Builder proto = GetPostArticlesListByArticleIdCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setArticleId(articleId);
        proto.setPageSize(PAGE_SIZE);
        proto.setPageNum(pageNum);
        proto.setBFirst(isFrist);
        proto.setBlockType(blockType);
        GetPostArticlesListByArticleIdCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 44, handler);
    }

    /**
     * Posts an article the caller has already built. Each inviteList entry is parsed with
     * Integer.parseInt, so a non-numeric string throws NumberFormatException before anything is
     * sent. Code 46 is shared by all three posting methods.
     */
    public static void postArticle(Handler handler, ePostType postType, StForumArticle article, int pictureCount, List<String> inviteList, int replyToArticleId){
        PostArticleCS.Builder proto = PostArticleCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPostType(postType);
        proto.setArticle(article);
        proto.setPageSize(PAGE_SIZE);
        proto.setPicCount(pictureCount);
        proto.setReplyToArticleId(replyToArticleId);
        if(inviteList !=  null){
            // The ids are appended in list order; a null list sends none, and an empty list sends
            // none as well.
            for(int i=0;i<inviteList.size();i++){
                proto.addInviteUserIds(Integer.parseInt(inviteList.get(i)));
            }
        }
        PostArticleCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 46, handler);
    }

    public static void sendPostArticle(Handler handler, ePostType postType,int blockId,String content,int pictureCount, List<String> inviteList, int fatherArticleId, int replyArticleId){
        // Builds the article here with article id 0 and price and solved id both 0; the server
        // side is left to assign the real article id.
        StForumArticle.Builder tempForumArticle= StForumArticle.newBuilder();
        tempForumArticle.setArticleId(0);
        tempForumArticle.setFatherArticleId(fatherArticleId);
        tempForumArticle.setBlockId(blockId);
        tempForumArticle.setContent(content);
        tempForumArticle.setPrice(0);
        tempForumArticle.setSolvedId(0);
        // Creation time in whole seconds: milliseconds divided by 1000 with the remainder dropped,
        // then cast to int, e.g. 9999 ms gives 9.
        tempForumArticle.setCreateTime((int)(System.currentTimeMillis() / 1000l));
        // The poster's name and head picture come from the login info manager's third-party user
        // info, so that info must be loaded. The user id still comes from settings.
        StForumUser.Builder tempPoster=StForumUser.newBuilder();
        tempPoster.setUserId(AppEngine.getInstance().getSettings().getUserId());
        tempPoster.setUserName(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getThirdUserInfo().getNickname());
        tempPoster.setUserHeadPic(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getThirdUserInfo().getHeadPic());
        tempForumArticle.setPoster(tempPoster.build());
        PostArticleCS.Builder proto = PostArticleCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPostType(postType);
        proto.setArticle(tempForumArticle.build());
        proto.setPageSize(PAGE_SIZE);
        proto.setPicCount(pictureCount);
        // fatherArticleId goes into the article and replyArticleId into the request, so the two
        // ids can differ in this method.
        proto.setReplyToArticleId(replyArticleId);
        if(inviteList !=  null){
            // Same parsing rule as postArticle: every entry must be decimal digits or the call
            // throws before sending.
            for(int i=0;i<inviteList.size();i++){
                proto.addInviteUserIds( Integer.parseInt(inviteList.get(i)) );
            }
        }
        PostArticleCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 46, handler);
    }

    /**
     * Variant for an explicit game. replyToArticleId fills both the article's father id and the
     * request's reply id, and point becomes the article price.
     */
    public static void postArticle(Handler handler, ePostType postType,int blockId,String content,int pictureCount, List<String> inviteList, int replyToArticleId, int gameId, int point, List<PicItem> picUrls){
        StForumArticle.Builder tempForumArticle= StForumArticle.newBuilder();
        tempForumArticle.setArticleId(0);
        tempForumArticle.setFatherArticleId(replyToArticleId);
        tempForumArticle.setBlockId(blockId);
        tempForumArticle.setContent(content);
        tempForumArticle.setPrice(point);
        tempForumArticle.setSolvedId(0);
        tempForumArticle.setCreateTime((int)(System.currentTimeMillis() / 1000l));
        // Picture items are attached only when the list is non-null and non-empty; otherwise the
        // article carries none.
        if(picUrls != null && picUrls.size() != 0) {
            tempForumArticle.addAllPicItems(picUrls);
        }
        StForumUser.Builder tempPoster=StForumUser.newBuilder();
        tempPoster.setUserId(AppEngine.getInstance().getSettings().getUserId());
        tempPoster.setUserName(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getThirdUserInfo().getNickname());
        tempPoster.setUserHeadPic(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getThirdUserInfo().getHeadPic());
        tempForumArticle.setPoster(tempPoster.build());
        PostArticleCS.Builder proto = PostArticleCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        // The request-level game id comes from the caller, while the article's poster and user
        // still come from settings and the login info manager.
        proto.setGameId(gameId);
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPostType(postType);
        proto.setArticle(tempForumArticle.build());
        proto.setPageSize(PAGE_SIZE);
        proto.setPicCount(pictureCount);
        proto.setReplyToArticleId(replyToArticleId);
        if(inviteList !=  null){
            for(int i=0;i<inviteList.size();i++){
                proto.addInviteUserIds( Integer.parseInt(inviteList.get(i)) );
            }
        }
        PostArticleCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 46, handler);
    }

    /**
     * Uploads one picture for an article. queueNo is sent as the father article id, position gives
     * its slot, and width and height are passed through as given.
     */
    public static void uploadPicToArticle(Handler handler, int articleId, int queueNo, ePostType postType,final int position,final byte[] picBytes, int width, int height){
		UploadPicToArticleCS.Builder proto = UploadPicToArticleCS.newBuilder();
		proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
		proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
		proto.setPlatform(ePlatform.E_PlatformAndroid);
		proto.setCltVer(SendMessageHelper.getVersion());
		proto.setPostType(postType);
        proto.setArticleId(articleId);
        proto.setFatherArticleId(queueNo);
		proto.setPosition(position);
        // The bytes become Base64 text, which makes the payload about a third larger, e.g. 3000
        // bytes encode to 4000 characters under standard Base64.
        char[] chars = Base64Coder.encode(picBytes);
        String strBM = new String(chars);
        proto.setPicData(strBM);
		proto.setHeight(height);
		proto.setWidth(width);
		UploadPicToArticleCS message = proto.build();
		byte[] send = message.toByteArray();
		SendMessageHelper.send(send, 47, handler);
    }

    /**
     * Picture upload on the PTB header with a caller name, upload type and a seconds timestamp,
     * under code 600. picArray must be non-null, since its length is logged before encoding.
     */
    public static void uploadGongluePic(Handler handler,String picName, byte[] picArray, eUploadPicType e){
        UploadPicCS.Builder proto = UploadPicCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setPicName(picName);
        Utils.debug("picLenth: " + picArray.length);
        char[] chars = Base64Coder.encode(picArray);
        String strBM = new String(chars);
        proto.setPicContent(strBM);
        proto.setUploadType(e);
        proto.setTimestamp((int) (System.currentTimeMillis() / 1000l));
        UploadPicCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 600, handler);
    }

    /**
     * Older overload. The user id field holds getUserId itself instead of the logged-in user, no
     * target user or block type is set, and the game is the configured one.
     */
    public static void getMyArticleList(Handler handler, int getUserId, ePostType postType, int pageNum){
        GetMyArticleListCS.Builder proto = GetMyArticleListCS.newBuilder();
        proto.setUserId(getUserId);
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPostType(postType);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        GetMyArticleListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 45, handler);
    }

    /**
     * Cursor variant. pageNum is always 0, so paging depends on isGetNewPage and the optional top
     * and bottom params. The requester comes from settings and the target from getUserId.
     */
    public static void getMyArticleList(Handler handler, int gameId, int getUserId,ePostType postType, eBlockType blockType,
            boolean isGetNewPage,PageParam topPageParam,PageParam bottomPageParam){
        GetMyArticleListCS.Builder proto = GetMyArticleListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(gameId);
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPostType(postType);
        proto.setBlockType(blockType);
        proto.setPageSize(PAGE_SIZE);
        proto.setBGetNewerPage(isGetNewPage);
        // A page number of 0 is sent because paging here is driven by the page params, not by a
        // page index.
        proto.setPageNum(0);
        proto.setGetUserId(getUserId);
        if(topPageParam != null){
            proto.setTopPageParam(topPageParam);
        }
        if(bottomPageParam != null){
            proto.setBotPageParam(bottomPageParam);
        }

        GetMyArticleListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 45, handler);
    }

    /**
     * queueId is sent as fatherArticleId, articleId as the article and userId as solvedUserId,
     * together with the block id, under code 48.
     */
    public static void genGoodArticle(Handler handler, int blockId, int queueId, int articleId, int userId){
        GenGoodArticleCS.Builder proto = GenGoodArticleCS.newBuilder();
		proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
		proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
		proto.setPlatform(ePlatform.E_PlatformAndroid);
		proto.setCltVer(SendMessageHelper.getVersion());
		proto.setBlockId(blockId);
		proto.setFatherArticleId(queueId);
		proto.setArticleId(articleId);
		proto.setSolvedUserId(userId);
		GenGoodArticleCS message = proto.build();
		byte[] send = message.toByteArray();
		SendMessageHelper.send(send, 48, handler);
	}

    /**
     * Rank page for a block with the rank and sort type enums and PAGE_SIZE paging, under code 54.
     */
    public static void getForumRank(Handler handler, int blockId,eForumRank rankType, eForumRankSort sortType, int pageNum){
        GetForumRankCS.Builder proto = GetForumRankCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setBlockId(blockId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        proto.setRankType(rankType);
        proto.setSortType(sortType);
        GetForumRankCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 54, handler);
    }



    /**
     * Group list for a block filtered by groupType, with PAGE_SIZE paging, under code 49.
     */
    public static void getSpecialGroupList(Handler handler, int blockId,eForumGroupType groupType,  int pageNum){
        SpecialGroupListCS.Builder proto = SpecialGroupListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setBlockId(blockId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        proto.setGroupType(groupType);
        SpecialGroupListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 49, handler);
    }

    /**
     * Catalog for a caller-chosen game with a fixed page size of 30 and no page number, under code
     * 33.
     */
    public static void getVideoCatalog(Handler handler,int gameId){
        GetVideoCatalogCS.Builder proto = GetVideoCatalogCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameId);
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPageSize(30);
        GetVideoCatalogCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 33, handler);
    }

    /**
     * List page of one catalog for the configured game with PAGE_SIZE paging, under code 34.
     */
    public static void getVideoList(Handler handler,int catalogId,int pageNum){
        GetVideoListCS.Builder proto = GetVideoListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPageNum(pageNum);
        proto.setCatalogId(catalogId);
        proto.setPageSize(PAGE_SIZE);
        GetVideoListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 34, handler);
    }

    /**
     * Sets the user and the PTB game id at the top level and also attaches the ordinary header,
     * whose game id comes from getGameID. The message can therefore carry two different game ids
     * when the configuration differs.
     */
    public static void getArticleDetail(Handler handler,int tId){
        ArticleDetailCS.Builder proto = ArticleDetailCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        proto.setCommonData(buildSendCommon());
        proto.setTid(tId);
        proto.setPageSize(PAGE_SIZE);
        ArticleDetailCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 4, handler);
    }

    /**
     * Detail keyed by videoId on the ordinary header, under code 305.
     */
    public static void getVideoDetail(Handler handler,int videoId){
        GetVideoDetailCS.Builder proto = GetVideoDetailCS.newBuilder();
        proto.setCommonData(buildSendCommon());
        proto.setVideoId(videoId);
        proto.setPageSize(PAGE_SIZE);
        GetVideoDetailCS message =  proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 305, handler);
    }

    /**
     * Comment page for tid, with type passed through as fromType and no game id or IMEI. Reading
     * uses code 18, while posting a comment uses 17.
     */
    public static void getCommentList(Handler handler,int tId,int pageNum,int type){
        GetCommentCS.Builder proto = GetCommentCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setTid(tId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        proto.setFromType(type);
        GetCommentCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 18, handler);
    }

    /**
     * The same UserActionCS that sendUserAction sends under code 5, with the action taken from
     * enum value 4 and bToWanba set.
     */
    public static void shareToWanba(Handler handler,int tid){
        UserActionCS.Builder proto = UserActionCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setTid(tid);
        proto.setAction(eAction.valueOf(4));
        proto.setBToWanba(true);
        UserActionCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 5, handler);
    }

    /**
     * Video counterpart: the action comes from eVideoUserAction value 3 and bToWanba is set, sent
     * under code 35 like sendVideoUserAction.
     */
    public static void shareVideoToWanba(Handler handler,int videoId){
        VideoUserActionCS.Builder proto = VideoUserActionCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setVideoId(videoId);
        proto.setAction(eVideoUserAction.valueOf(3));
        proto.setBToWanba(true);
        VideoUserActionCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 35, handler);
    }

    /**
     * Defaults gameId to getGameID.
     */
    public static void sendUserAction(Handler handler,int tid,eAction e){
        sendUserAction(handler, tid, e, AppEngine.getInstance().getAppConfig().getGameID());
    }

    /**
     * Generic article action: the user from settings, the chosen game, tid and the action enum.
     * This message has no platform or version fields.
     */
    public static void sendUserAction(Handler handler,int tid,eAction e, int gameId){
        UserActionCS.Builder proto = UserActionCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameId);
        proto.setTid(tid);
        proto.setAction(e);
        UserActionCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 5, handler);
    }

    /**
     * Defaults gameid to getGameID.
     */
    public static void sendVideoUserAction(Handler handler,int videoId,eVideoUserAction e){
        sendVideoUserAction(handler, videoId, e, AppEngine.getInstance().getAppConfig().getGameID());
    }

    /**
     * Video action carrying platform and version, unlike the article action, under code 35.
     */
    public static void sendVideoUserAction(Handler handler,int videoId,eVideoUserAction e, int gameid){
        VideoUserActionCS.Builder proto = VideoUserActionCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameid);
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setVideoId(videoId);
        proto.setAction(e);
        VideoUserActionCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 35, handler);
    }

    /**
     * native comment send
     * @param handler
     * @param tid
     * @param comment
     * @param fatherCommentId
     * @param toCommentId
     * @param type
     */
    public static void sendArticleComment(Handler handler,int tid,String comment,
                                   int fatherCommentId,int toCommentId,int type, int toUserId){
        // fatherCommentId and toCommentId place the comment in a thread, and toUserId names the
        // user replied to. PAGE_SIZE is sent too, and the call goes under code 17.
        CommentCS.Builder proto = CommentCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setTid(tid);
        proto.setComment(comment);
        proto.setFatherCommentId(fatherCommentId);
        proto.setToCommentId(toCommentId);
        proto.setPageSize(PAGE_SIZE);
        proto.setFromType(type);
        proto.setToUserId(toUserId);
        CommentCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 17, handler);
    }

    /**
     * b chooses the list: true adds userId to the follow ids, false to the cancel ids, so one call
     * changes exactly one relationship. Code 303 is shared with followUsers.
     */
    public static void followUser(Handler handler,int userId,boolean b){
        PlatFollowUserCS.Builder proto = PlatFollowUserCS.newBuilder();
        proto.setCommonData(buildSendCommon());
        if(b){
            proto.addFollowUserIds(userId);
        }else{
            proto.addCancelFollwUserIds(userId);
        }

        PlatFollowUserCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 303, handler);
    }

    /**
     * Follows every id in userIds in one request. There is no cancel path here, and userIds must
     * be non-null.
     */
    public static void followUsers(Handler handler, List<Integer> userIds){
        PlatFollowUserCS.Builder proto = PlatFollowUserCS.newBuilder();
        proto.setCommonData(buildSendCommon());
        proto.addAllFollowUserIds(userIds);
        PlatFollowUserCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 303, handler);
    }

    /**
     * Config request for the configured game with the header fields set inline, under code 37.
     */
    public static void getGameConfig(Handler handler){
        GetGameConfigCS.Builder proto = GetGameConfigCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        GetGameConfigCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 37, handler);
    }

    /**
     * fbinfo is the opinion text and inputQq goes to the qq field. osType carries the device
     * model, not an OS name, and the call goes under code 2.
     */
    public static void sendFeed(Handler handler,String fbinfo,String inputQq,int channelId){
        FeedBackCS.Builder proto = FeedBackCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setOpinion(fbinfo);
        proto.setQq(inputQq);
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setOsType(android.os.Build.MODEL);
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setChannelId(channelId);
        FeedBackCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 2, handler);
    }

    /**
     * Builds the same header fields as buildSendCommon inline, reading the version once into a
     * local, and sends under code 63.
     */
    public static void signIn(Handler handler) {
        int version = SendMessageHelper.getVersion();
        SignInCS.Builder proto = SignInCS.newBuilder();
        CltSendCommon.Builder cltSendCommonBuilder = CltSendCommon.newBuilder();
        cltSendCommonBuilder.setUserId(AppEngine.getInstance().getSettings().getUserId());
        cltSendCommonBuilder.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        cltSendCommonBuilder.setPlatform(ePlatform.E_PlatformAndroid);
        cltSendCommonBuilder.setImei(SendMessageHelper.getIMEI());
        cltSendCommonBuilder.setCltVer(version);
        proto.setCommonData(cltSendCommonBuilder.build());
        SignInCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 63, handler);
    }

    /**
     * Comment page for an item with PAGE_SIZE paging; reading uses code 56 and posting uses 55.
     */
    public static void getDBCardComments(Handler handler,int itemId,int pageNum){
        int version = SendMessageHelper.getVersion();
        GetDBCardCommentListCS.Builder proto = GetDBCardCommentListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setCltVer(version);
        proto.setItemId(itemId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        GetDBCardCommentListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 56, handler);
    }

    /**
     * Posts content for itemId under code 55, with the header fields set inline.
     */
    public static void sendDBCardComments(Handler handler,int itemId,String content){
        int version = SendMessageHelper.getVersion();
        DBCardCommentCS.Builder proto = DBCardCommentCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setCltVer(version);
        proto.setItemId(itemId);
        proto.setContent(content);
        DBCardCommentCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 55, handler);
    }



    /**
     * List filtered by itemId as well as groupId. bGetGoodArticle is never set here, and the call
     * shares code 3 with getOrdinaryList.
     */
    public static void getHeroArticleList(Handler handler, int pageNum,int groupId , int itemId){
        OrdinaryListCS.Builder builder = OrdinaryListCS.newBuilder();
        builder.setUserId(AppEngine.getInstance().getSettings().getUserId());
        builder.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        builder.setGroupId(groupId);//分区版[60]
        builder.setItemId(itemId);
        builder.setPageNum(pageNum);
        builder.setPlatform(ePlatform.E_PlatformAndroid);
        builder.setCltVer(SendMessageHelper.getVersion());
        builder.setPageSize(PAGE_SIZE);
        builder.setChannel(SendMessageHelper.getChannelInfo());
        byte[] data = builder.build().toByteArray();
        SendMessageHelper.send(data, 3, handler);
    }

    /**
     * Creates an account entry for gameId with type, account id, sex, nickname and the signature
     * sent as info, under code 23.
     */
    public static void sendLoveAccountAdd(Handler handler,eLoveAccount eLoveAccount,String loveAccount,
                                          eSex eSex,String nickName, String signature, int gameId){
        NewLoveAccountCS.Builder proto = NewLoveAccountCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameId);
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPageSize(PAGE_SIZE);
        proto.setType(eLoveAccount);
        proto.setAccountId(loveAccount);
        proto.setSex(eSex);
        proto.setNickName(nickName);
        proto.setInfo(signature);

        NewLoveAccountCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 23, handler);
    }

    /**
     * Account list page for gameId, PAGE_SIZE paging, code 24.
     */
    public static void getLoveAccountList(Handler handler, int pageNum,int gameId){
        GetLoveAccountListCS.Builder proto = GetLoveAccountListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameId);
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        GetLoveAccountListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 24, handler);
    }

    /**
     * The logged-in user's own account list for gameId, code 28.
     */
    public static void getMyLoveAccountList(Handler handler, int pageNum,int gameId){
        GetMyLoveAccountCS.Builder proto = GetMyLoveAccountCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(gameId);
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        GetMyLoveAccountCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 28, handler);
    }

    /**
     * Comment page for the entry uId in the configured game, code 27.
     */
    public static void getLoveAccountCommentList(Handler handler, int uId,int pageNum){
        GetLoveCommentListCS.Builder proto = GetLoveCommentListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setUid(uId);
        proto.setPageNum(pageNum);
        proto.setPageSize(PAGE_SIZE);
        GetLoveCommentListCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 27, handler);
    }

    /**
     * Applies eLoveAction to the entry uId, code 25.
     */
    public static void sendLoveAccountAction(Handler handler, int uId, eLoveAction eLoveAction){
        LoveActionCS.Builder proto = LoveActionCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setUid(uId);
        proto.setAction(eLoveAction);
        proto.setPageSize(PAGE_SIZE);
        LoveActionCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 25, handler);
    }

    /**
     * Comment on entry uId. fatherCId and toCId place it in a thread and toUserId names the user
     * replied to; code 26.
     */
    public static void sendLoveAccountComment(Handler handler,int uId,int toUserId,String comment,int fatherCId,int toCId){
        LoveCommentCS.Builder proto = LoveCommentCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setUid(uId);
        proto.setComment(comment);
        proto.setFatherCommentId(fatherCId);
        proto.setPageSize(PAGE_SIZE);
        proto.setToCommentId(toCId);
        proto.setToUserId(toUserId);
        LoveCommentCS message = proto.build();
        byte[] send = message.toByteArray();
        SendMessageHelper.send(send, 26, handler);
    }

    /**
     * Search always asks for page 0 with the caller's page size. With e null it searches two
     * types, enum values 1 and 3; otherwise it searches only e. Code 6.
     */
    public static void search(Handler handler,int pageSize, String keyWord,eCltSearchType e){
        CltSearchCS.Builder proto = CltSearchCS.newBuilder();
        proto.setGameId(AppEngine.getInstance().getAppConfig().getGameID());
        proto.setKeyWord(keyWord);
        proto.setPageNum(0);
        proto.setPageSize(pageSize);
        if(e == null){
            proto.addSearchType(eCltSearchType.valueOf(1));
            proto.addSearchType(eCltSearchType.valueOf(3));
        }else{
            proto.addSearchType(e);
        }
        CltSearchCS message = proto.build();
        byte [] send = message.toByteArray();
        SendMessageHelper.send(send, 6, handler);
    }

    /**
     * Family request whose version comes from the PackageManager versionCode instead of
     * SendMessageHelper.getVersion. If the lookup throws, 0 is sent.
     */
    public static void getFamily(Handler handler){
        Context context = AppEngine.getInstance().getContext();
        GetFamilyCS.Builder proto = GetFamilyCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        proto.setPlatform(ePlatform.E_PlatformAndroid);
        int versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),0);
            versionCode = pi.versionCode;
        }catch (Exception e){}

        proto.setCltVer(versionCode);
        // Page 0 of up to 1000 entries, so the whole family list is asked for in one request.
        proto.setPageSize(1000);//获取数据大小限制
        proto.setPageNum(0);//第几页
        GetFamilyCS message = proto.build();
        byte[] data = message.toByteArray();
        SendMessageHelper.send(data, 21, handler);
    }

    /**
     * Sends only the PTB header, under code 306.
     */
    public static void getPlatNotifyList(Handler handler){
        GetPlatNotifyListCS.Builder proto = GetPlatNotifyListCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        GetPlatNotifyListCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 306, handler);
    }

    /**
     * Sends only when the login status equals 2 and the list has entries. Otherwise it returns,
     * and the handler is passed nowhere. followGidList must be non-null whenever the status is 2.
     */
    public static void syncFollowFamilies(Handler handler, List<Integer> followGidList, boolean isFollow){
        //未登录游戏不向服务器同步游戏关注信息
        if(AppEngine.getInstance().getLoginInfoManager().getLoginStatus() != 2
                || followGidList.size() == 0){
            return;
        }

        PlatSyncFollowCS.Builder proto = PlatSyncFollowCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        // isFollow picks the target list: true puts the ids in the follow list, false in the
        // cancel list, never both in one request.
        if(isFollow) {
            proto.addAllCltFollowGameIds(followGidList);
        } else {
            proto.addAllCltCancelGameIds(followGidList);
        }
       PlatSyncFollowCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 307, handler);
    }

    /**
     * Reports one red-point tip, friendTipCount with the friend flag and bSpecial false, under
     * code 11.
     */
    public static void checkNumForFriend(Handler handler,int friendTipCount){
        CheckNumCS.Builder proto = CheckNumCS.newBuilder();
        proto.setImei(SendMessageHelper.getIMEI());
        proto.setGameId(AppEngine.getInstance().getAppConfig().getPTBGameID());
        proto.setPlat(ePlatform.E_PlatformAndroid);
        proto.setCltVer(SendMessageHelper.getVersion());
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());

        StFlagTips.Builder flagTipBuilder = StFlagTips.newBuilder();
        flagTipBuilder.setCount(friendTipCount);
        flagTipBuilder.setRedFlag(eRedPointFlag.E_RedPointFlag_Friend);

        proto.addFlagTips(flagTipBuilder);
        proto.setBSpecial(false);

        CheckNumCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 11, handler);
    }

    /**
     * Only non-null text fields are set, so a partial update sends just those. imageBase64 is sent
     * as given, without encoding here. sex must be non-null, and E_Sex_UnKnow leaves the field
     * unset.
     */
    public static void modifyUserInfo(Handler handler, String nickName, String imageBase64,String signature, eSex sex){
        ModifyUserInfoCS.Builder proto = ModifyUserInfoCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        if(nickName != null) {
            proto.setUserNickName(nickName);
        }
        if(imageBase64 != null) {
            proto.setBase64PicContent(imageBase64);
        }
        if(signature != null) {
            proto.setDescText(signature);
        }
        if(sex != eSex.E_Sex_UnKnow) {
            proto.setUserSex(sex);
        }
        ModifyUserInfoCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 66, handler);
    }

    /**
     * Same message with more fields; code 66 is shared with the other overload. userName and
     * descText are skipped when null, and sex follows the same rule as above.
     */
    public static void modifyUserInfo(Handler handler, String userName, String descText, eSex userSex,
                                      int birthTime, String QQ, String location){
        ModifyUserInfoCS.Builder proto = ModifyUserInfoCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        if (userName != null) {
            proto.setUserNickName(userName);
        }
        if (descText != null) {
            proto.setDescText(descText);
        }
        if (userSex != eSex.E_Sex_UnKnow) {
            proto.setUserSex(userSex);
        }
        // birthTime is sent only when positive; QQ only when non-empty, with null counting as
        // empty. location is sent whenever non-null, even if empty. Example: birthTime 0 and QQ ""
        // leave both unset.
        if (birthTime > 0) {
            proto.setBirthTime(birthTime);
        }

        if (!TextUtils.isEmpty(QQ)){
            proto.setQQ(QQ);
        }
        if (location != null) {
            proto.setLocation(location);
        }
        ModifyUserInfoCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 66, handler);
    }

    /**
     * A null topPageParam is replaced by one with tsNum 0 and tsValue 0, so the field is always
     * present. The followed ids are optional; code 311.
     */
    public static void getMsgReminder(Handler handler, List<Integer> subscribeList, eMessageRemindTab msgType, PageParam topPageParam) {
        GetMessageRemindCS.Builder proto = GetMessageRemindCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        if (subscribeList != null) {
            proto.addAllFollowGameIds(subscribeList);
        }
        proto.setEMsgRemindTab(msgType);
        if (topPageParam != null) {
            proto.setTopPageParam(topPageParam);
        } else {
            PageParam.Builder topPage = PageParam.newBuilder();
            topPage.setTsNum(0);
            topPage.setTsValue(0);
            proto.setTopPageParam(topPage.build());
        }
        GetMessageRemindCS msg = proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 311, handler);
    }

    /**
     * askArticleId is always set, and answerArticleId only when positive. Example: answer 0 with
     * ask 55 sends only ask 55, while answer 8 with ask 55 sends both. Code 67.
     */
    public static void sendActionWithBlockId(Handler handler, int blockId, int answerArticleId,
                                             int askArticleId,eForumUserAction forumUserAction) {
        ForumUserActionCS.Builder proto = ForumUserActionCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setBlockId(blockId);
        proto.setAction(forumUserAction);
        if (answerArticleId > 0) {
            proto.setAskArticleId(askArticleId);
            proto.setAnswerArticleId(answerArticleId);
        } else {
            proto.setAskArticleId(askArticleId);
        }
        ForumUserActionCS msg = proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,67, handler);
    }
    /**
     * Badge request for the followed games, if any are given, under code 320.
     */
    public static void getTabsBadge(Handler hanlder ,List<Integer> gameIdList){
        GetTabsBadgeCS.Builder proto=GetTabsBadgeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        if (gameIdList!=null){
            proto.addAllFollowGameIds(gameIdList);
        }
        GetTabsBadgeCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,320,hanlder);
    }

    /**
     * Upload with title, content and picture count. The game id goes both into the PTB header and
     * explicitly into the request; code 309.
     */
    public static void sendArticle(Handler handler, int gameId, String title,String content,int imageNum){
        UploadArticleCS.Builder proto=UploadArticleCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setGameId(gameId);
        proto.setTitle(title);
        proto.setContent(content);
        proto.setArticlePicNum(imageNum);
        UploadArticleCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,309,handler);
    }

    /**
     * Returns without sending for a null or empty list, so the handler gets nothing then.
     * Otherwise all records go in one request under code 308.
     */
    public static void sendPlatStatistics(Handler handler,List<PlatClientTjCS.PlatTjStruct> platTjStructList) {
        if(platTjStructList == null || platTjStructList.size() <= 0) {
            return;
        }
        PlatClientTjCS.Builder proto = PlatClientTjCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.addAllTjData(platTjStructList);
        PlatClientTjCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 308, handler);
    }

    /**
     * Goods page for gameId with the caller's page size and number and the goods type, under code
     * 74.
     */
    public static void sendGetGoodListByGameId(Handler handler,int gameId,int pageSize,int pageNum,eGoodsType eGoodsType) {
        GetGoodsListByGameIdCS.Builder proto = GetGoodsListByGameIdCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setGetGameId(gameId);
        proto.setPageSize(pageSize);
        proto.setPageNum(pageNum);
        proto.setGoodsType(eGoodsType);
        GetGoodsListByGameIdCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 74, handler);
    }

    /**
     * Order list for one goods id filtered by trade status and type, with caller paging, under
     * code 75.
     */
    public static void sendGetDealRecordListByGoodId(Handler handler,int goodsId,eGoodsTradeStatus eGoodsTradeStatus,int pageNum,int pageSize,eGoodsType eGoodsType) {
        GetOrderListByWayCS.Builder proto = GetOrderListByWayCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setGoodsId(goodsId);
        proto.setStatus(eGoodsTradeStatus);
        proto.setPageSize(pageSize);
        proto.setPageNum(pageNum);
        proto.setGoodsType(eGoodsType);
        GetOrderListByWayCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 75, handler);
    }

    /**
     * Goods detail by id, code 318.
     */
    public static void sendGetGoosDetailByGoosId(Handler handler,int id) {
        GetGoodsDetailCS.Builder proto = GetGoodsDetailCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setId(id);
        GetGoodsDetailCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 318, handler);
    }

    /**
     * Builds an order from the goods data and contact fields. Despite their names, the base64
     * parameters take plain text, which is encoded here with Base64Coder.encodeString and wrapped
     * as UTF-8 bytes. goodPicUrlList must be non-null.
     */
    public static void sendGoodsOrder(Handler handler, int goodsId, String goodsName, List<String> goodPicUrlList, double orginalPrice, double currentPrice, int goodsCount,
                                      String base64GameArea, String base64RoleName, String base64Account, String base64AccountPwd, int loginType, int leaveMoney, String base64QQText, String base64TelphoneNumber) {
        GoodsTradeCS.Builder proto = GoodsTradeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        OrderStruct.Builder orderInfo = OrderStruct.newBuilder();
        orderInfo.setGoodsId(goodsId);
        orderInfo.setGoodsName(goodsName);
        orderInfo.addAllGoodsPicUrls(goodPicUrlList);
        orderInfo.setOriginalPrice(orginalPrice);
        orderInfo.setCurrentPrice(currentPrice);
        orderInfo.setCount(goodsCount);
        // ByteString.copyFrom(String, charset) declares UnsupportedEncodingException, so building
        // and sending share this try. If it is thrown, the stack trace is printed and no order is
        // sent.
        try {
        orderInfo.setBase64GameArea(ByteString.copyFrom(Base64Coder.encodeString(base64GameArea),"UTF-8"));
        orderInfo.setBase64RoleName(ByteString.copyFrom(Base64Coder.encodeString(base64RoleName),"UTF-8"));
        orderInfo.setBase64Account(ByteString.copyFrom(Base64Coder.encodeString(base64Account),"UTF-8"));
        orderInfo.setBase64AccountPwd(ByteString.copyFrom(Base64Coder.encodeString(base64AccountPwd),"UTF-8"));//密码转换为Base64字符串
        orderInfo.setLoginType(loginType);
        orderInfo.setLeaveMoney(leaveMoney);
        orderInfo.setBase64QQText(ByteString.copyFrom(Base64Coder.encodeString(base64QQText), "UTF-8"));//QQ信息转换为Base64字符串
        orderInfo.setBase64TelphoneNumber(ByteString.copyFrom(Base64Coder.encodeString(base64TelphoneNumber), "UTF-8"));//手机号转换为Base64字符串

        // The buyer id, name and head URL come from settings, and the device type is fixed at 1.
        orderInfo.setBuyUserId(AppEngine.getInstance().getSettings().getUserId());
        orderInfo.setBuyUserName(AppEngine.getInstance().getSettings().getUserName());
        orderInfo.setBuyUserHeadPicUrl(AppEngine.getInstance().getSettings().getUserHeadUrl());
        orderInfo.setBuyDeviceType(1);
        proto.setOrderInfo(orderInfo.build());
            GoodsTradeCS msg=proto.build();
            byte[] data=msg.toByteArray();
            // Sent from inside the try, so an order goes out only after every field has been
            // encoded; code 76.
            SendMessageHelper.send(data,76,handler);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }
    /**
     * Shorter order: goods id, name, current price, count, the two contact fields and the buyer,
     * encoded and sent as in sendGoodsOrder under code 76.
     */
    public static void sendWanbaEggGoodsOrder(Handler handler, int goodsId, String goodsName, double currentPrice, List<String> goodPicUrlList, int goodsCount, String base64QQText, String base64TelphoneNumber) {
        GoodsTradeCS.Builder proto = GoodsTradeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        OrderStruct.Builder orderInfo = OrderStruct.newBuilder();
        orderInfo.setGoodsId(goodsId);
        orderInfo.setGoodsName(goodsName);
        orderInfo.setCurrentPrice(currentPrice);
        orderInfo.setCount(goodsCount);

        try {
            orderInfo.setBase64QQText(ByteString.copyFrom(Base64Coder.encodeString(base64QQText), "UTF-8"));//QQ信息转换为Base64字符串
            orderInfo.setBase64TelphoneNumber(ByteString.copyFrom(Base64Coder.encodeString(base64TelphoneNumber), "UTF-8"));//手机号转换为Base64字符串

            orderInfo.setBuyUserId(AppEngine.getInstance().getSettings().getUserId());
            orderInfo.setBuyUserName(AppEngine.getInstance().getSettings().getUserName());
            orderInfo.setBuyUserHeadPicUrl(AppEngine.getInstance().getSettings().getUserHeadUrl());
            orderInfo.setBuyDeviceType(1);
            proto.setOrderInfo(orderInfo.build());
            GoodsTradeCS msg=proto.build();
            byte[] data=msg.toByteArray();
            SendMessageHelper.send(data, 76,handler);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }



    /**
     * Moves an order from WaitPay to PaySucc. All three status changes here use code 77 and differ
     * only in their from and to states.
     */
    public static void sendGoodStatusToPaySuc(Handler handler,String buyRecordId){
        ChangeGoodsTradeStatusCS.Builder proto = ChangeGoodsTradeStatusCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setOrderId(buyRecordId);
        proto.setFromStatus(eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay);
        proto.setToStatus(eGoodsTradeStatus.E_GoodsTrade_Status_PaySucc);
        ChangeGoodsTradeStatusCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,77,handler);
    }

    /**
     * WaitPay to TradeClose, the same starting state as the payment change above.
     */
    public static void sendCancelOrder(Handler handler,String id){
        ChangeGoodsTradeStatusCS.Builder proto = ChangeGoodsTradeStatusCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setOrderId(id);
        proto.setFromStatus(eGoodsTradeStatus.E_GoodsTrade_Status_WaitPay);
        proto.setToStatus(eGoodsTradeStatus.E_GoodsTrade_Status_TradeClose);
        ChangeGoodsTradeStatusCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,77,handler);
    }

    /**
     * WaitRecv to TradeSucc, the only change here that starts from WaitRecv.
     */
    public static void sendTradeSuc(Handler handler,String orderId){
        ChangeGoodsTradeStatusCS.Builder proto = ChangeGoodsTradeStatusCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setOrderId(orderId);
        proto.setFromStatus(eGoodsTradeStatus.E_GoodsTrade_Status_WaitRecv);
        proto.setToStatus(eGoodsTradeStatus.E_GoodsTrade_Status_TradeSucc);
        ChangeGoodsTradeStatusCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,77,handler);
    }

    /**
     * Sends only the PTB header, under code 312.
     */
    public static void getGenInvitationCode(Handler handler){
        GenInviteCodeCS.Builder proto =GenInviteCodeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        GenInviteCodeCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,312,handler);
    }

    /**
     * Submits the code as given, under code 313.
     */
    public static void useInvitationCode(Handler handler,String code){
        UseInviteCodeCS.Builder proto=UseInviteCodeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setInviteCode(code);
        UseInviteCodeCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,313,handler);
    }

    /**
     * Only the user id from settings, with no header at all, under code 314.
     */
    public static void getWanbadanRecordList(Handler handler){
        GetStatementRecordListCS.Builder proto =GetStatementRecordListCS.newBuilder();
        proto.setUserId(AppEngine.getInstance().getSettings().getUserId());
        GetStatementRecordListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,314,handler);
    }

    /**
     * Applies eAuthBit to the object user id, under code 315.
     */
    public static void blackHe(Handler handler,int userId,eAuthBit eAuthBit){
        DoAuthOperationCS.Builder proto=DoAuthOperationCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setObjectUserid(userId);
        proto.setAuthBit(eAuthBit);
        DoAuthOperationCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,315,handler);
    }

    /**
     * Article list chosen by getForumWayArticle for block GroupId, PAGE_SIZE paging, code 73.
     */
    public static void getWeekBestPicList(Handler handler,int GroupId,int pageNum, eGetForumArticleWay getForumWayArticle){
        GetArticlesListByWayCS.Builder builder = GetArticlesListByWayCS.newBuilder();
        builder.setCommonData(buildPTBSendCommon());
        builder.setBlockId(GroupId);//分区版[60]
        builder.setPageNum(pageNum);
        builder.setPageSize(PAGE_SIZE);
        builder.setGetWay(getForumWayArticle);
        GetArticlesListByWayCS msg = builder.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 73, handler);
    }

    /**
     * Message center page of one type. isNew is sent as bGetNewerPage and both page params are
     * optional; code 317.
     */
    public static void getMessageCenterList(Handler handler,eMessageType type,PageParam topPageParam,PageParam bottomPram,boolean isNew){
        GetMessageCenterCS.Builder builder = GetMessageCenterCS.newBuilder();
        builder.setCommonData(buildPTBSendCommon());
        builder.setType(type);
        builder.setBGetNewerPage(isNew);
        if(topPageParam!=null){
            builder.setTopPageParam(topPageParam);
        }
        if(bottomPram!=null){
            builder.setBotPageParam(bottomPram);
        }
        GetMessageCenterCS msg = builder.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 317, handler);
    }

    /**
     * Marks a tab as read for the followed games. flowingGame must be non-null; code 321.
     */
    public static void getReadTabsBadge(Handler handler, eTabId readTabId,List<Integer> flowingGame) {
        ReadTabBadgeCS.Builder proto = ReadTabBadgeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setTabId(readTabId);
        proto.addAllFollowGameIds(flowingGame);
        ReadTabBadgeCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,321,handler);
    }

    /**
     * The same as getReadTabsBadge plus an explicit user id, under the same code 321.
     */
    public static void getPublicReadTabsBadge(Handler handler, eTabId readTabId,int user_id, List<Integer> flowingGame) {
        ReadTabBadgeCS.Builder proto = ReadTabBadgeCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setTabId(readTabId);
        proto.setUserId(user_id);
        proto.addAllFollowGameIds(flowingGame);

        ReadTabBadgeCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,321,handler);
    }

    /**
     * A null or empty msgId still sends the request, with only the type and no message ids; code
     * 322.
     */
    public static void delMsgCenterItem(Handler handler,eMessageType type,String msgId) {
        DelMessageCenterItemCS.Builder proto = DelMessageCenterItemCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        proto.setType(type);
        if (!TextUtils.isEmpty(msgId)) {
            proto.addMessageIds(msgId);
        }
        DelMessageCenterItemCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 322,handler);
    }

    /**
     * Uses the ordinary header rather than the PTB one. groupBadges must be non-null; code 319.
     */
    public static void getGroupBadge(Handler handler, List<GroupBadge> groupBadges){
        GetGroupsBadgeCS.Builder proto = GetGroupsBadgeCS.newBuilder();
        proto.setCommonData(buildSendCommon());
        proto.addAllParams(groupBadges);

        GetGroupsBadgeCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 319, handler);
    }
    /**
     * Sends only the PTB header, under code 323.
     */
    public static void uploadUmengPushInfo(Handler handler) {
        ReportFactorsOfPushCS.Builder proto = ReportFactorsOfPushCS.newBuilder();
        proto.setCommonData(buildPTBSendCommon());
        ReportFactorsOfPushCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 323, handler);
    }

    /**
     * Publishes a topic on the BasicParam header. Pictures, tags and mentioned users are each
     * optional, while title and content must be non-null. Code 1001.
     */
    public static void publishTie(Handler handler, int gameId, List<PicItem> pics
            , List<Integer> tags, List<Integer> atUids, String title, String content) {
        CommunityPublishCS.Builder proto = CommunityPublishCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        if (pics != null) {
            proto.addAllPicItems(pics);
        }
        if (tags != null) {
            proto.addAllTagIds(tags);
        }
        if (atUids != null) {
            proto.addAllAtUids(atUids);
        }
        proto.setGameId(gameId);
        proto.setTitle(title);
        proto.setContent(content);
        CommunityPublishCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1001, handler);
    }


    /**
     * Topic list filtered by screening mode and object ids, paged by slide and the optional top or
     * bottom params, under code 1007.
     */
    public static void getUserCenterTopicTieList(Handler handler, eSlide eSlide,
                                                 eScreeningMode eScreeningMode, List<Integer> object_ids,
                                                 PagingParam top,
                                                 PagingParam bottom) {
        CommunityGetTopicListCS.Builder proto = CommunityGetTopicListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setSlide(eSlide);
        proto.setScreeningMode(eScreeningMode);
        if (object_ids != null) {
            proto.addAllObjectIds(object_ids);
        }
        if (top != null) {
            proto.setTop(top);
        }
        if (bottom != null) {
            proto.setBottom(bottom);
        }
        CommunityGetTopicListCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1007, handler);
    }

    /**
     * Builds the same message as getUserCenterTopicTieList; these ids go into the same objectIds
     * field under the same code.
     */
    public static void getTopicTieList(Handler handler, eSlide eSlide, eScreeningMode eScreeningMode,
                                       List<Integer> article_type_ids, PagingParam top, PagingParam bottom) {
        CommunityGetTopicListCS.Builder proto = CommunityGetTopicListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setSlide(eSlide);
        proto.setScreeningMode(eScreeningMode);
        if (article_type_ids != null) {
            proto.addAllObjectIds(article_type_ids);
        }
        if (top != null) {
            proto.setTop(top);
        }
        if (bottom != null) {
            proto.setBottom(bottom);
        }
        CommunityGetTopicListCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1007, handler);
    }

    /**
     * Topic detail by tid, code 1008.
     */
    public static void getTopicDetail(Handler handler, int tid) {
        CommunityGetTopicDetailCS.Builder proto = CommunityGetTopicDetailCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(tid);
        CommunityGetTopicDetailCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1008, handler);
    }

    /**
     * Reply post under topic tid. Pictures are attached only when the list is non-empty, and
     * content must be non-null; code 1003.
     */
    public static void publishCommunityPost(Handler handler, int tid, List<PicItem> pictures, String content) {
        CommunityPostCS.Builder proto = CommunityPostCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(tid);
        if (pictures != null && pictures.size() != 0) {
            Log.d("phil", "gentie cs image count : " + pictures.size());
            proto.addAllPicItems(pictures);
        }
        proto.setContent(content);
        CommunityPostCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1003, handler);
    }

    /**
     * Post page of topic tid in the given sequence, paged by slide and optional params, code 1009.
     */
    public static void getCommunityPostList(Handler handler, int tid, eSequenceType eSequenceType,
                                            eSlide eSlide, PagingParam top, PagingParam bottom) {
        CommunityGetPostListCS.Builder proto = CommunityGetPostListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(tid);
        proto.setSequenceType(eSequenceType);
        proto.setSlide(eSlide);
        if (top != null) {
            proto.setTop(top);
        }
        if (bottom != null) {
            proto.setBottom(bottom);
        }
        CommunityGetPostListCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1009, handler);
    }

    /**
     * Like for topic tid, code 1006.
     */
    public static void sendCommunityLike(Handler handler, int tid) {
        CommunityLikeCS.Builder proto = CommunityLikeCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(tid);
        CommunityLikeCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1006, handler);
    }

    /**
     * Deletes the object with this id at the given data layer, with game and body type; code 1808.
     */
    public static void deleteContent(Handler handler, eDataLayer dataLayer, int objectId,
                                     int gameId, eBodyType type) {
        DeleteObjectCS.Builder proto = DeleteObjectCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setLayer(dataLayer);
        proto.setId(objectId);
        proto.setGameId(gameId);
        proto.setType(type);
        DeleteObjectCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1808, handler);
    }

    /**
     * commentPostId becomes pid and hostId becomes tid, under code 1012.
     */
    public static void getThreadDetail(Handler handler, int commentPostId, int hostId) {
        CommunityGetPostDetailCS.Builder proto = CommunityGetPostDetailCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setPid(commentPostId);
        proto.setTid(hostId);
        CommunityGetPostDetailCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1012, handler);
    }

    /**
     * Sends awardCount for topic mTid, code 1005.
     */
    public static void CommunityAward(Handler handler, int mTid, int awardCount) {
        CommunityAwardCS.Builder proto = CommunityAwardCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(mTid);
        proto.setAwardNum(awardCount);
        CommunityAwardCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1005, handler);
    }

    /**
     * Tags for one game, code 1403.
     */
    public static void getGameRecommendTags(Handler handler,int gameId) {
        AdditiveGetAdviceTagsCS.Builder proto = AdditiveGetAdviceTagsCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setGameId(gameId);
        AdditiveGetAdviceTagsCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1403,handler);
    }

    /**
     * Searches tags by name, code 1402.
     */
    public static void seartTag(Handler handler, String content) {
        AdditiveSearchTagCS.Builder proto = AdditiveSearchTagCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setName(content);
        AdditiveSearchTagCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1402,handler);
    }

    /**
     * Creates a tag with this name for gameId, code 1401.
     */
    public static void createTag(Handler handler, String content,int gameId) {
        AdditiveNewTagCS.Builder proto = AdditiveNewTagCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setName(content);
        proto.setGameId(gameId);
        AdditiveNewTagCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1401,handler);
    }

    /**
     * atUid is always added, so passing 0 still adds one entry with id 0. cid is the comment being
     * replied to; code 1004.
     */
    public static void commentCommunityPost(Handler handler, int tid, int pid,
                                            int cid, int atUid, String content) {
        CommunityCommentCS.Builder proto = CommunityCommentCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(tid);
        proto.setPid(pid);
        proto.setReplyCid(cid);
        proto.addAtUids(atUid);
        proto.setContent(content);
        CommunityCommentCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1004, handler);
    }

    /**
     * Comment page of post pid in topic tid, paged by slide and optional params, code 1010.
     */
    public static void getCommunityPostCommentList(Handler handler, int pid, int tid, eSlide eSlide,
                                                   PagingParam top, PagingParam bottom) {
        CommunityGetCommentListCS.Builder proto = CommunityGetCommentListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setPid(pid);
        proto.setTid(tid);
        proto.setSlide(eSlide);
        if (top != null) {
            proto.setTop(top);
        }
        if (bottom != null) {
            proto.setBottom(bottom);
        }
        CommunityGetCommentListCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1010, handler);
    }

    /**
     * User page for topic mTid, paged by slide and optional params, code 1011.
     */
    public static void getMoreDaShangUsers(Handler handler, int mTid, eSlide eSlide,
                                           PagingParam top, PagingParam bottom) {
        CommunityGetAwardUsersCS.Builder proto = CommunityGetAwardUsersCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTid(mTid);
        proto.setSlide(eSlide);
        if (top != null) {
            proto.setTop(top);
        }
        if (bottom != null) {
            proto.setBottom(bottom);
        }
        CommunityGetAwardUsersCS msg = proto.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data, 1011, handler);
    }

    /**
     * The content id and custom text are optional and skipped when null, while the object type and
     * id are required; code 1404.
     */
    public static void additiveTipOff(Handler handler, eTipOffContentId eTipOffContentId,
                                      eObjectType eObjectType, int object_id, String custom_content) {
        AdditiveTipOffCS.Builder proto = AdditiveTipOffCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        if (eTipOffContentId != null) {
            proto.setContentId(eTipOffContentId);
        }
        proto.setObjectType(eObjectType);
        proto.setObjectId(object_id);
        if (custom_content != null) {
            proto.setCustomContent(custom_content);
        }
        AdditiveTipOffCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1404,handler);
    }

    /**
     * Sends only BasicParam, under code 1405.
     */
    public static void getQiniuConfigInfo(Handler handler) {
        AdditiveQiNiuAuthCS.Builder proto = AdditiveQiNiuAuthCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        AdditiveQiNiuAuthCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1405,handler);
    }

    /**
     * Sends only BasicParam, under code 1602.
     */
    public static void getSpecialAreaRankingKinds(Handler handler) {
        GameGetTabsCS.Builder proto = GameGetTabsCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        GameGetTabsCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1602,handler);
    }

    /**
     * kinds is sent as the tab id, paged by slide and optional params, under code 1603.
     */
    public static void getSpecialAreaRankingList(Handler handler, int kinds, eSlide eSlide,
                                                 PagingParam top,PagingParam bottom) {
        GameGetListCS.Builder proto = GameGetListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setTabId(kinds);
        proto.setSlide(eSlide);
        if(top != null) {
            proto.setTop(top);
        }
        if(bottom != null) {
            proto.setBottom(bottom);
        }
        GameGetListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1603,handler);
    }

    /**
     * kindsId is sent as genres and reason as description, under code 1601.
     */
    public static void addSpecialArea(Handler handler, String specialAreaName,
                                      int kindsId, String reason) {
        GameApplyCS.Builder proto = GameApplyCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setName(specialAreaName);
        proto.setGenres(kindsId);
        proto.setDescription(reason);
        GameApplyCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1601,handler);
    }


    /**
     * Rank page for gameId of the given rank type, code 1801.
     */
    public static void getUsersRankingList(Handler handler, int gameId, eRankType eRankType,
                                           eSlide eSlide, PagingParam top, PagingParam bottom){
        GetRankListCS.Builder proto = GetRankListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setGameId(gameId);
        proto.setRankType(eRankType);
        proto.setSlide(eSlide);
        if(top != null) {
            proto.setTop(top);
        }
        if(bottom != null) {
            proto.setBottom(bottom);
        }
        GetRankListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1801,handler);
    }


    /**
     * Area data for gid, code 1606.
     */
    public static void getSpecialAreaInfo(Handler handler, int gid) {
        GameGetAreaDataCS.Builder proto = GameGetAreaDataCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setGameId(gid);
        GameGetAreaDataCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1606,handler);
    }

    /**
     * Sends only BasicParam, under code 1604.
     */
    public static void getAdvertiseInfo(Handler handler) {
        GameGetBillboardCS.Builder proto = GameGetBillboardCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        GameGetBillboardCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1604,handler);
    }

    /**
     * pubIds go into gameIds and must be non-null; the group and paging are as given; code 1802.
     */
    public static void getPublicNumberAccountList(Handler handler, List<Integer> pubIds,
                                                  eAdvancedGroup eAdvancedGroup, eSlide eSlide,
                                                  PagingParam top,PagingParam bottom) {
        GetAdvancedUserListCS.Builder proto = GetAdvancedUserListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.addAllGameIds(pubIds);
        proto.setGroup(eAdvancedGroup);
        proto.setSlide(eSlide);
        if(top != null) {
            proto.setTop(top);
        }
        if(bottom != null) {
            proto.setBottom(bottom);
        }
        GetAdvancedUserListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1802, handler);
    }

    /**
     * topGid is sent as the top game id, gids must be non-null, and paging is by slide and
     * optional params; code 1803.
     */
    public static void getJingXuanFeedList(Handler handler, List<Integer> gids, eSlide eSlide, int topGid,
                                           PagingParam top, PagingParam bottom) {
        GetFeedListCS.Builder proto = GetFeedListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.addAllGameIds(gids);
        proto.setSlide(eSlide);
        proto.setTopGameId(topGid);
        if(top != null) {
            proto.setTop(top);
        }
        if(bottom != null) {
            proto.setBottom(bottom);
        }
        GetFeedListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1803, handler);
    }

    /**
     * object_ids must be non-null. The screening mode and paging are as given; code 1206.
     */
    public static void getAskFeedList(Handler handler, eScreeningMode eScreeningMode,
                                      List<Integer> object_ids, eSlide eSlide, PagingParam top,
                                      PagingParam bottom){
        QuoraGetQuestionListCS.Builder proto = QuoraGetQuestionListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setScreeningMode(eScreeningMode);
        proto.addAllObjectIds(object_ids);
        proto.setSlide(eSlide);
        if(top != null) {
            proto.setTop(top);
        }
        if(bottom != null) {
            proto.setBottom(bottom);
        }
        QuoraGetQuestionListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1206, handler);
    }

    /**
     * Application list for the game filtered by status, paged by slide and optional params, code
     * 1610.
     */
    public static void getManagerCheckList(Handler handler, int gamaID, eSlide eSlide, PagingParam top,
                                           PagingParam bottom, eApplyStatus eApplyStatus){
        GameGetApplicationListCS.Builder proto = GameGetApplicationListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setGameId(gamaID);
        proto.setSlide(eSlide);
        if(top != null) {
            proto.setTop(top);
        }
        if(bottom != null) {
            proto.setBottom(bottom);
        }
        proto.setStatus(eApplyStatus);
        GameGetApplicationListCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1610, handler);
    }

    /**
     * Application detail by audit_id, code 1611.
     */
    public static void getManagerCheckUserCenter(Handler handler, int audit_id){
        GameGetApplicationDetailCS.Builder proto = GameGetApplicationDetailCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setId(audit_id);
        GameGetApplicationDetailCS msg=proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1611, handler);
    }

    /**
     * Sets the status of application audit_id for gameGid, code 1608.
     */
    public static void setManagerStatus(Handler handler, int audit_id, int gameGid, eApplyStatus eAuditStatus) {
        GameReplyApplicationCS.Builder buider = GameReplyApplicationCS.newBuilder();
        buider.setBasicParam(buildBasicParam());
        buider.setId(audit_id);
        buider.setStatus(eAuditStatus);
        buider.setGameId(gameGid);
        GameReplyApplicationCS msg=buider.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1608, handler);
    }

    /**
     * Steward list for gameId, code 1612.
     */
    public static void getManagerManageList(Handler handler, int gameId) {
        GameGetStewardListCS.Builder builder = GameGetStewardListCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setGameId(gameId);
        GameGetStewardListCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1612, handler);
    }

    /**
     * Removes entry audit_id from gameId, code 1609.
     */
    public static void cancleManager(Handler handler, int gameId, int audit_id) {
        GameRemoveStewardCS.Builder builder = GameRemoveStewardCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setGameId(gameId);
        builder.setId(audit_id);
        GameRemoveStewardCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data, 1609, handler);
    }

    /**
     * QQNum goes to the QQ field and remark becomes the reason, with the position enum; code 1607.
     */
    public static void applyToBeManager(Handler handler, int gameId, String QQNum, String remark,
                                        eGamePosition position) {
        GameApplyManagerCS.Builder builder = GameApplyManagerCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setGameId(gameId);
        builder.setQQ(QQNum);
        builder.setReason(remark);
        builder.setPosition(position);
        GameApplyManagerCS msg = builder.build();
        byte[] data = msg.toByteArray();
        SendMessageHelper.send(data,1607, handler);
    }

    /**
     * Sends only BasicParam, under code 1804.
     */
    public static void getUserWealth(Handler handler){
        GetUserWealthCS.Builder builder = GetUserWealthCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        GetUserWealthCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1804, handler);
    }

    /**
     * version is sent as lastupdate. This is the only call here that uses the send overload with
     * an extra true argument, under code 3001.
     */
    public static void getAdInfo(Handler handler, int version){
        AdSystemGetListCS.Builder builder = AdSystemGetListCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setLastupdate(version);
        AdSystemGetListCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,3001,true, handler);
    }

    /**
     * Favorites page by slide with optional top and bottom params, code 1807.
     */
    public static void getCollectionsList(Handler handler, eSlide eSlide, PagingParam top,
                                          PagingParam bootom) {
        GetFavoriteListCS.Builder builder = GetFavoriteListCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setSlide(eSlide);
        if (top != null) {
            builder.setTop(top);
        }
        if (bootom != null) {
            builder.setBottom(bootom);
        }
        GetFavoriteListCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1807, handler);
    }

    /**
     * Wraps one FavoriteBody in a list for addAllBodies and returns the int from send unchanged;
     * code 1806.
     */
    public static int cancleCollection(Handler handler, eBodyType type, int id, String name,
                                        eBodyDimen dimen) {
        RemoveFavoriteCS.Builder builder = RemoveFavoriteCS.newBuilder();
        builder.setBasicParam(buildBasicParam());

        List<FavoriteBody> bodies = new ArrayList<>();
        FavoriteBody.Builder body = FavoriteBody.newBuilder();
        body.setType(type);
        body.setName(name);
        body.setId(id);
        body.setDimen(dimen);
        bodies.add(body.build());

        builder.addAllBodies(bodies);
        RemoveFavoriteCS msg=builder.build();
        byte[] data=msg.toByteArray();
        return SendMessageHelper.send(data,1806, handler);
    }

    //type:int32 eBodyType类型
    //body:int32 文章/帖子id
    //name:str? 文章/帖子标题
    //dimen:int32 eBodyDimen类型

    public static void addCollection(Handler handler, eBodyType type, int id, String name,
                                     eBodyDimen dimen) {
        // Adds a single body through setBody, whereas removal sends a list; code 1805.
        AddFavoriteCS.Builder builder = AddFavoriteCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        FavoriteBody.Builder body = FavoriteBody.newBuilder();
        body.setType(type);
        body.setName(name);
        body.setId(id);
        body.setDimen(dimen);
        builder.setBody(body);
        AddFavoriteCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1805, handler);
    }

    /**
     * xd is sent as wbdNum, with type, id and game, under code 1809.
     */
    public static void addElite(Handler handler, eBodyType type, int id, int xd, int gameId) {
        EliteObjectCS.Builder builder = EliteObjectCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setType(type);
        builder.setId(id);
        builder.setWbdNum(xd);
        builder.setGameId(gameId);
        EliteObjectCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1809, handler);
    }

    /**
     * no_talk_time is sent as hours for object_uid in gameId, under code 1810.
     */
    public static void makeUsersNoTalk(Handler handler, int object_uid, int no_talk_time,int gameId) {
        SilenceUserCS.Builder builder = SilenceUserCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setUid(object_uid);
        builder.setHours(no_talk_time);
        builder.setGameId(gameId);
        SilenceUserCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1810, handler);
    }

    /**
     * Sends the new portrait URL as given, code 1811.
     */
    public static void changeHeadView(Handler handler, String url) {
        ChangePortraitCS.Builder builder = ChangePortraitCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setPortraitUrl(url);
        ChangePortraitCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1811, handler);
    }

    /**
     * Dynamics page by slide with optional params, code 1812.
     */
    public static void getFriendCircleList(Handler handler, eSlide eSlide, PagingParam top,
                                           PagingParam bottom) {
        GetFriendDynamicsCS.Builder builder = GetFriendDynamicsCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setSlide(eSlide);
        if (top != null) {
            builder.setTop(top);
        }
        if (bottom != null) {
            builder.setBottom(bottom);
        }
        GetFriendDynamicsCS msg=builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1812, handler);
    }

    /**
     * Counts for area gid, code 1605.
     */
    public static void getSpecialAreaContentNum(Handler handler, int gid) {
        GameGetBatchNumCS.Builder proto = GameGetBatchNumCS.newBuilder();
        proto .setBasicParam(buildBasicParam());
        proto.setGameId(gid);
        GameGetBatchNumCS msg= proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1605,handler);
    }

    /**
     * Sends only BasicParam, under code 1813.
     */
    public static void getShopGameList(Handler handler) {
        GetTradeGameListCS.Builder proto = GetTradeGameListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        GetTradeGameListCS msg= proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1813,handler);
    }

    /**
     * Topic list for gameId, code 1013.
     */
    public static void getCommunityWeekBestList(Handler handler, int gameId) {
        CommunityGetTWBTopicListCS.Builder proto = CommunityGetTWBTopicListCS.newBuilder();
        proto.setBasicParam(buildBasicParam());
        proto.setGameId(gameId);
        CommunityGetTWBTopicListCS  msg= proto.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1013,handler);
    }

    /**
     * Question for gameId with rewardNum. Mentions and pictures are optional, and content must be
     * non-null; code 1201.
     */
    public static void publishAsk(Handler handler, int gameId,
                                  int rewardNum, List<Integer> atUids, List<PicItem>
                                          pics, String content) {
        QuoraAskCS.Builder builder = QuoraAskCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setGameId(gameId);
        builder.setRewardNum(rewardNum);
        if (atUids != null) {
            builder.addAllAtUids(atUids);
        }
        if (pics != null) {
            builder.addAllPicItems(pics);
        }
        builder.setContent(content);
        QuoraAskCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1201,handler);
    }

    /**
     * Question detail by qid, code 1207.
     */
    public static void getAskDetail(Handler handler, int qid) {
        QuoraGetQuestionDetailCS.Builder builder = QuoraGetQuestionDetailCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setQid(qid);
        QuoraGetQuestionDetailCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1207,handler);
    }

    /**
     * Answer page of question qid in game gid, paged by slide and optional params, code 1208.
     */
    public static void getAnswerList(Handler handler, int qid, eSlide eSlide, PagingParam top,
                                     PagingParam bottom, int gid) {
        QuoraGetAnswerListCS.Builder builder = QuoraGetAnswerListCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setQid(qid);
        builder.setSlide(eSlide);
        builder.setGameId(gid);
        if (top != null) {
            builder.setTop(top);
        }
        if (bottom != null) {
            builder.setBottom(bottom);
        }
        QuoraGetAnswerListCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1208,handler);
    }

    /**
     * Answer to qid in game gid with optional pictures, code 1202.
     */
    public static void answerAsk(Handler handler, int qid, int gid, List<PicItem> pics, String content) {
        QuoraAnswerCS.Builder builder = QuoraAnswerCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setQid(qid);
        builder.setGameId(gid);
        if (pics != null) {
            builder.addAllPicItems(pics);
        }
        builder.setContent(content);
        QuoraAnswerCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1202,handler);
    }

    /**
     * Answer aid of question qid in game gid, code 1209.
     */
    public static void getAnswerdetail(Handler handler, int aid, int qid, int gid) {
        QuoraGetAnswerDetailCS.Builder builder = QuoraGetAnswerDetailCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setAid(aid);
        builder.setQid(qid);
        builder.setGameId(gid);
        QuoraGetAnswerDetailCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1209,handler);
    }

    /**
     * Comment page of answer aid, paged by slide and optional params, code 1210.
     */
    public static void getAnswerCommentList(Handler handler, int aid, eSlide eSlide,
                                            PagingParam top, PagingParam bottom, int gid) {
        QuoraGetCommentListCS.Builder builder = QuoraGetCommentListCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setAid(aid);
        builder.setSlide(eSlide);
        builder.setGameId(gid);
        if (top != null) {
            builder.setTop(top);
        }
        if (bottom != null) {
            builder.setBottom(bottom);
        }
        QuoraGetCommentListCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1210,handler);
    }

    /**
     * cid is the comment replied to; mentions and pictures are optional; code 1203.
     */
    public static void commentAnswer(Handler handler, int qid, int aid,
                                     int gid, int cid, List<Integer> atUids,
                                     List<PicItem> pics, String content) {
        QuoraCommentCS.Builder builder = QuoraCommentCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setQid(qid);
        builder.setAid(aid);
        builder.setGameId(gid);
        builder.setReplyCid(cid);
        if (atUids != null) {
            builder.addAllAtUids(atUids);
        }
        if (pics != null) {
            builder.addAllPicItems(pics);
        }
        builder.setContent(content);
        QuoraCommentCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1203,handler);
    }

    /**
     * uid is sent as auid together with question, answer and game, under code 1204.
     */
    public static void adoptAnswer(Handler handler, int qid, int aid, int uid, int gid) {
        QuoraAdoptCS.Builder builder = QuoraAdoptCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setQid(qid);
        builder.setAid(aid);
        builder.setAuid(uid);
        builder.setGameId(gid);
        QuoraAdoptCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1204,handler);
    }

    /**
     * The same fields as adoptAnswer, sent as a vote under code 1205.
     */
    public static void supportAnswer(Handler handler, int qid, int aid, int uid, int gid) {
        QuoraVoteCS.Builder builder = QuoraVoteCS.newBuilder();
        builder.setBasicParam(buildBasicParam());
        builder.setQid(qid);
        builder.setAid(aid);
        builder.setAuid(uid);
        builder.setGameId(gid);
        QuoraVoteCS msg= builder.build();
        byte[] data=msg.toByteArray();
        SendMessageHelper.send(data,1205,handler);
    }


    /**
     * First of the form-posting requests. Parameters go into a HashMap, OkHttpUtils.addParams
     * writes them into the FormEncodingBuilder with the context, and the body is posted to a
     * JsonProtocolConfig URL with a 1000xx code. place and type go out as decimal text, e.g. 3
     * becomes "3".
     */
    public static void getRecommedUser(Handler handler,Context context,int place,int type){
        Log.d("phil", "**getRecommedVideo**");
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("place", ""+place);
        params.put("type", ""+type);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_HOT_RECOMMEND_COMMENTARTY, requestBody, 100001, handler);
    }

    /**
     * limit is sent as text, e.g. 10 becomes "10", under code 100000.
     */
    public static void getRecommentVideo(Handler handler,Context context,int limit){
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", ""+ limit);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_HOT_RECOMMENT_VDIEO,requestBody, 100000,handler);
    }

    /**
     * oid is added only for a positive ysx user id, so an id of 0 sends just the video id. The
     * message id from send is returned to the caller.
     */
    public static int ysxLoadVideoDetail(Handler handler,Context context,String vid) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", vid);
        int ysxUserId = AppEngine.getInstance().getSettings().getYsxUserId();
        if (ysxUserId > 0) {
            params.put("oid", String.valueOf(ysxUserId));
        }
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        int messageId = SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_VIDEO_DETAIL, requestBody, 100002, handler);
        return messageId;
    }

    /**
     * 拉取相关视频 cid oid 都为必填项。
     * @param handler
     * @param context
     * @param cid 游戏ID
     * @param oid 视频ID，填用户拉取视频传过来的id  (传视频id时视频详情页不拉取相关视频 )
     * @param limit limit默认是10，所有列表都是分页显示的，必须通过limit来设定数量
     */
    public static void getVideoByGame(Handler handler, Context context,String cid, String oid, String limit){
        // All three values are put as given, without checks, and sent under code 100003.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", cid);
        params.put("oid", oid);
        params.put("limit", limit);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_VIDEO_BY_GAME, requestBody, 100003, handler);
    }


    /**
     * 某个作者的所有视频 ，
     * @param handler
     * @param context
     * @param uid 用户id
     * @param oid 放入视频ID，除去相关的这个视频，其他拉取的都是用户的其他视频。提供空的话拉取的就是包括这个视频在内的用户的所有视频。没有个性化专区
     * @param limit limit默认是10，所有列表都是分页显示的，必须通过limit来设定数量
     */
    public static void getVideoByAuthor(Handler handler, Context context, String uid, String oid, String limit){
        // oid is left out of the map when it is null or empty, so only uid and limit go out then;
        // code 100004.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        if(!TextUtils.isEmpty(oid)) {
            params.put("oid", oid);
        }
        params.put("limit", limit);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_VIDEO_BY_AUTHOR, requestBody, 100004, handler);

    }

    /**
     * 拉取视频评论  id、oid 都为必传值。
     * @param handler
     * @param context
     * @param id 视频ID，填用户拉取视频传过来的id
     * @param limit limit默认是10，所有列表都是分页显示的，必须通过limit来设定数量
     */
    public static void loadComment(Handler handler, Context context, String id, String limit) {
        // oid is always the ysx user id here, so an id of 0 goes out as "0" instead of being
        // omitted as in ysxLoadVideoDetail; code 100005.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        String uid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("oid", uid);
        params.put("limit", limit);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_LOAD_COMMENT, requestBody, 100005, handler);
    }

    /**
     * House id, user id and card as given, code 100006.
     */
    public static void entryAnchorHouse(Handler handler, Context context, String anchor_house_id, String user_id, String card) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("anchor_house_id", anchor_house_id);
        params.put("uid", user_id);
        params.put("card", card);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ENTRY_ANCHOR_HOUSE, requestBody, 100006, handler);
    }

    /**
     * House id and user id, code 100007.
     */
    public static void getAnchorHouseInfo(Handler handler, Context context, String anchor_house_id, String user_id) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("anchor_house_id", anchor_house_id);
        params.put("uid", user_id);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ANCHOR_HOUSE_INFO, requestBody, 100007, handler);
    }

    /**
     * Empty parameter map, so only what addParams adds goes out; code 100008.
     */
    public static void getAnchorBanner(Handler handler, Context context) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_ANCHOR_BANNER, requestBody, 100008, handler);
    }

    /**
     * limit, offset and type are sent as text. The caller chooses the code passed to send instead
     * of a fixed one.
     */
    public static void getLiveList(Handler handler, Context context, int limit, int offset, int type, int cmd) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(limit));
        params.put("offset", String.valueOf(offset));
        params.put("type", String.valueOf(type));
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_LIVE_LIST, requestBody, cmd, handler);
    }

    /**
     * type is fixed at "2" and uid is the ysx user id. pid is added only when non-empty and
     * positive, and Integer.valueOf throws NumberFormatException for non-numeric text. Example:
     * "0" is dropped and "15" is sent.
     */
    public static void sendComment(Handler handler, Context context, String vid, String commentContent, String pid) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        params.put("id", vid);
        params.put("uid", String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId()));
        params.put("content", commentContent);
        if (!TextUtils.isEmpty(pid) && Integer.valueOf(pid) > 0) {
            params.put("pid", pid);
        }
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_COMMMENT, requestBody, 100011, handler);
    }

    /**
     * cids are joined with commas, e.g. [3, 7, 9] gives "3,7,9"; a null list omits cid, while an
     * empty one sends an empty string. order is added only when positive, and code 100012 is
     * shared with the String overload.
     */
    public static void getGameList(Handler handler, Context context, List<Integer> cids, int type, int limit, int order) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        if (cids != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < cids.size(); i++) {
                sb.append(cids.get(i));
                // No comma follows the last id, so a single id such as [5] gives just "5".
                if (i != cids.size() - 1) {
                    sb.append(",");
                }
            }
            params.put("cid", sb.toString());
        }
        params.put("type", String.valueOf(type));
        params.put("limit", String.valueOf(limit));
        String uid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("oid", uid);
        if (order > 0) {
            params.put("order", String.valueOf(order));
        }
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_GAME_LIST, requestBody, 100012, handler);

    }

    /**
     * String form: type fixed to "1", oid the ysx user id, and order added only when
     * YSXUtils.toInt gives a positive value. String.valueOf returns order itself.
     */
    public static void getGameList(Handler handler, Context context, String cid, int limit, String order) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("cid", cid);
        params.put("type", "1");
        params.put("limit", String.valueOf(limit));
        String uid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("oid", uid);
        if (YSXUtils.toInt(order) > 0) {
            params.put("order", String.valueOf(order));
        }
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_GAME_LIST, requestBody, 100012, handler);
    }

    /**
     * type is put even when null or empty. The code depends on it: null, empty or containing a
     * comma gives 100013, anything else 100014. Example: "1,2" gives 100013 and "5" gives 100014.
     */
    public static void getProductList(Handler handler, Context context, String limit, String type){
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("limit", limit);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        int requestType;
        if (!TextUtils.isEmpty(type)) {
            if (type.contains(",")) {
                requestType = 100013;
            } else {
                requestType = 100014;
            }
        } else {
            requestType = 100013;
        }
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_PRODUCT_LIST, requestBody, requestType, handler);
    }

    /**
     * Empty parameter map, code 100015.
     */
    public static void getGiftNumberDesList(Handler handler, Context context) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_GIFT_NUMBER_DES_LIST, requestBody, 100015, handler);
    }

    /**
     * All four values are sent as given, and the message id from send is returned; code 100016.
     */
    public static int giveGifts(Handler handler, Context context, String uid, String anchor_id, String product_id, String quantity) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("anchor_id", anchor_id);
        params.put("product_id", product_id);
        params.put("quantity", quantity);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        int messageid = SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GIVE_GIFTS, requestBody, 100016, handler);
        return messageid;
    }

    /**
     * oid, anchor id and popularity as given, code 100017.
     */
    public static void addPopularity(Handler handler, Context context, String oid, String anchor_id, String popularity) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("oid", oid);
        params.put("anchor_id", anchor_id);
        params.put("popularity", popularity);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ADD_POPULARITY, requestBody, 100017, handler);
    }

    /**
     * oid is the logged-in ysx user id, plus the anchor id, under code 100018.
     */
    public static void getAnchorInfo (Handler handler, Context context, String anchor_id) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        String uid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("oid", uid);
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_ANCHOR_INFO, requestBody, 100018, handler);
    }

    /**
     * Album list for the anchor id, code 100019.
     */
    public static void getAlbumList(Handler handler, Context context, String anchor_id) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_ALBUM_LIST, requestBody, 100019, handler);
    }

    /**
     * Multipart body: the addParams overload takes the file and the part name "file" in addition
     * to the fields; code 100020.
     */
    public static void uploadAnchorAlbum(Handler handler, Context context, String anchor_id, File fileBytes) {
        MultipartBuilder builder = new MultipartBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params, fileBytes, "file");
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_UPLOAD_ANCHOR_ALBUM, requestBody, 100020, handler);
    }

    /**
     * 编辑相册
     * @param handler
     * @param context
     * @param album_id
     * @param anchor_id
     * @param fileBytes
     */
    public static void editAnchorAlbum(Handler handler, Context context, String album_id, String anchor_id, File fileBytes) {
        // The same multipart shape as the upload, plus album_id, under code 100021.
        MultipartBuilder builder = new MultipartBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("album_id", album_id);
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params, fileBytes, "file");
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_EDIT_ANCHOR_ALBUM, requestBody, 100021, handler);
    }

    /**
     * 删除相册
     * @param handler
     * @param context
     * @param album_id
     * @param anchor_id
     */
    public static void deleteAnchorAlbum(Handler handler, Context context, String album_id, String anchor_id) {
        // A plain form body, not multipart, since no file is sent; code 100022.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("album_id", album_id);
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_DELETE_ANCHOR_ALBUM, requestBody, 100022, handler);
    }

    /**
     * limit and anchor id as given, code 100023.
     */
    public static void getAnchorGift(Handler handler, Context context, String limit, String anchor_id) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("limit", limit);
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ANCHOR_GIFT, requestBody, 100023, handler);
    }

    /**
     * uid is the ysx user id string the caller passes, code 100024.
     */
    public static void getYsxUserInfo(Handler handler, Context context, String ysxuid) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", ysxuid);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_USER_INFO, requestBody, 100024, handler);
    }

    /**
     * type "2", with from_uid the logged-in ysx id and to_uid the target. cancelFocusUser sends
     * identical fields to a different URL and code.
     */
    public static void withFocusUser(Handler handler, Context context, String uid) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(2));
        String loginUid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("from_uid", loginUid);
        params.put("to_uid", uid);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_WITH_FOCUS, requestBody, 100025, handler);
    }

    /**
     * Identical fields to withFocusUser; only the URL and code 100026 differ.
     */
    public static void cancelFocusUser(Handler handler, Context context, String uid) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", String.valueOf(2));
        String loginUid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("from_uid", loginUid);
        params.put("to_uid", uid);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_CANCEL_FOCUS, requestBody, 100026, handler);
    }

    /**
     * Empty parameter map, code 100027.
     */
    public static void getPriceOption(Handler handler, Context context) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_GET_PRICE_OPTION, requestBody, 100027, handler);
    }

    /**
     * String.valueOf on a String argument returns it unchanged, but a null vid becomes the text
     * "null". type is "2" and from_uid is the ysx id; code 100028.
     */
    public static void praise(Handler handler, Context context, String vid) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "2");
        String loginUid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("from_uid", loginUid);
        params.put("id", String.valueOf(vid));
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_PRAISE, requestBody, 100028, handler);
    }


    //返回视频奖励列表
    public static void getVideoRewardList(Handler handler, Context context, String vid) {
        // Reward list for vid, code 100029.
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", vid);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_VIDEO_REWARD_LIST, requestBody, 100029, handler);
    }
    /**
     * oid is the logged-in ysx id, to_uid the recipient, and xd is passed as given; code 100030.
     */
    public static void addVideoReward(Handler handler, Context context, String vid, String uid, String xd){
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("vid", vid);
        String loginUid = String.valueOf(AppEngine.getInstance().getSettings().getYsxUserId());
        params.put("oid", loginUid);
        params.put("to_uid", uid);
        params.put("xd", xd);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ADD_VIDEO_REWARD, requestBody, 100030, handler);
    }

    /**
     * String.valueOf(mUid) turns a null into "null". content is added only when non-null, and the
     * other three values are put as given; code 100031.
     */
    public static void addReport(Handler handler, Context context, String mUid, String type, String reportId, String reportType, String content) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(mUid));
        params.put("type", type);
        params.put("report_id", reportId);
        params.put("report_type", reportType);
        if (content != null) {
            params.put("content", content);
        }
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ADD_REPORT, requestBody, 100031, handler);
    }

    /**
     * Ranking for the anchor id, code 100032.
     */
    public static void anchorGiftRanking(Handler handler, Context context, String anchor_id) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        params.put("anchor_id", anchor_id);
        OkHttpUtils.addParams(context, builder, params);
        RequestBody requestBody = builder.build();
        SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_ANCHOR_GIFT_RANKING, requestBody, 100032, handler);
    }

    /**
     * Uses the main settings user id, not the ysx id, as wb_oid. When that id is 0, nothing is
     * built or sent and the handler is passed nowhere. Code 100033.
     */
    public static void wbDeleteVideo(Handler handler, Context context, String vId, int operator_role) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        int uid = AppEngine.getInstance().getSettings().getUserId();
        if (uid != 0){
            params.put("wb_oid", String.valueOf(uid));
            params.put("vid", vId);
            params.put("operator_role", String.valueOf(operator_role));
            OkHttpUtils.addParams(context, builder, params);
            RequestBody requestBody = builder.build();
            SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_WB_DELETE_VIDEO, requestBody, 100033, handler);
        }
    }

    /**
     * The same guard and fields as wbDeleteVideo, sent to the essence URL with code 100034.
     */
    public static void videoAddEssence(Handler handler, Context context, String vId, int operator_role) {
        FormEncodingBuilder builder = new FormEncodingBuilder();
        HashMap<String, String> params = new HashMap<>();
        int uid = AppEngine.getInstance().getSettings().getUserId();
        if (uid != 0){
            params.put("wb_oid", String.valueOf(uid));
            params.put("vid", vId);
            params.put("operator_role", String.valueOf(operator_role));
            OkHttpUtils.addParams(context, builder, params);
            RequestBody requestBody = builder.build();
            SendMessageHelper.send(JsonProtocolConfig.RequestUrl.URL_VIDEO_ADD_ESSENCE, requestBody, 100034, handler);
        }
    }
}
