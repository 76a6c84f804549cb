/*
 * Central singleton for account sessions. It opens the login screen, sends the logout request,
 * logs in again silently from stored credentials, and turns server replies into app state and
 * events. Replies to commands 1 (login), 64 (register) and 15 (logout) all reach one handler on
 * the main looper. That handler checks msg.what for transport success, then uses msg.arg1 to
 * choose the reply type. A successful login runs handleLoginSuccData on the thread pool, then
 * posts the success event and the optional upgrade prompt back to the main thread, and posts the
 * caller's callback 300 ms later. The callback, context and logout listener live in fields shared
 * across these steps, so the most recent doLoginIn or doLogout call decides who is notified.
 */
package com.seldaro.yxgllib.login;

import CSProtocol.CSProto;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.DraftDataMananger;
import com.seldaro.yxgl.data.FamilyCacheMananger;
import com.seldaro.yxgl.data.IdlePicItem;
import com.seldaro.yxgl.data.OrderDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.download.DefaultDownloadHelper;
import com.seldaro.yxgl.protocol.SendMessageHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.FreeGameUrlManager;
import com.seldaro.yxgllib.data.HideRankingListManager;
import com.seldaro.yxgllib.data.IsNeedShowLiveManaget;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.engine.CommonHandler;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lazily created singleton. Field initializers run before the constructor body, so mLoginMap and
 * the main-looper handler exist before registerSupportLoginMode fills the map with one ILogin per
 * LOGIN_TYPE_* key.
 */
@SuppressLint("UseSparseArrays")
public class LoginManager {

    /**
     * Length of the upgrade-prompt cycle in updateApk. The stored count runs 1 to 7 and then wraps
     * to 0, and the dialog shows only when the count becomes 1, so it appears at most once in
     * every 8 qualifying logins.
     */
    private static final int MAX_PROMPT_COUNT = 8;
    /**
     * 表示无网络
     */
    public static final int RET_NETWORK_ERROR = 10000;
    /**
     * Sent as arg1 of the failure events when a reply decoded to null. RET_NETWORK_ERROR is used
     * instead when msg.what reports a transport failure.
     */
    public static final int RET_SERVER_ERROR = 10001;
    /**
     * Only the doLogin* entry points set this, and it keeps the last context passed in. The login
     * success broadcast is sent only when it is non-null.
     */
    private Context mContext;
    /**
     * QQ登陆方式
     */
    public static final int LOGIN_TYPE_QQ = 1;
    /**
     * 新浪登陆方式
     */
    public static final int LOGIN_TYPE_SINA = 2;
    /**
     * 玩霸登陆方式
     */
    public static final int LOGIN_TYPE_WANBA = 3;
    /**
     * 注册账户登陆方式
     */
    public static final int LOGIN_TYPE_REGISTER = 4;
    /**
     * 登陆管理类实例对象
     */
    private static LoginManager mInstance;

    /**
     * 登陆回调接口
     */
    private ILoginManagerCallBack mLoginResultCallback;
    // 退出成功监听器
    private LogoutResultListener mLogoutResultListener;
    /**
     * 是否第三方登陆
     */
    private boolean mIsThridPart;

    /**
     * Only the logout reply path calls this, and only with true after the server confirms. Logout
     * failures go out as the logout-failure event instead.
     */
    public interface LogoutResultListener {
        public abstract void OnLogoutResult(boolean isSuccess);
    }

    /**
     * 获取登陆管理类对象单例
     * @return 登陆管理类对象实例
     */
    public static LoginManager getInstance() {
        // The first call builds the instance, which also creates the handler and the login
        // helpers; later calls return the same object.
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    /**
     * 管理登陆方式的容器 key 登陆方式的标识 value 登陆方式对象
     */
    private Map<Integer, ILogin> mLoginMap = new HashMap<Integer, ILogin>();

    /**
     * checkFristLogin sets this from each successful login reply, and syncFollowedFamilies reads
     * it in the same pass to decide whether local follows are pushed to the server.
     */
    private boolean mIsFristLogin = false;

    /**
     * 构造函数，私有
     */
    private LoginManager() {
        // Runs after the field initializers, so mLoginMap is already allocated here.
        registerSupportLoginMode();
    }

    /**
     * 是否是已经登陆
     * @return boolean true是已经登陆否则false未登陆
     */
    public boolean isLogin() {
        // Status 2 counts as logged in. The logout success path sets the status to 1.
        return AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2;
    }

    /**
     * 登陆成功时，广播通知
     */
    public void sendLoginSuccNotify() {
        Message message = AppEngine.getInstance().getEventDispatcher()
                .obtainMessage(1016);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
    }

    /**
     * 登陆失败时，广播通知
     */
    public void sendLoginFailNotify(int ret){
        Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1017);
        // The failure code travels in arg1, so listeners can tell a network error (10000), a null
        // reply (10001) and a server ret code apart.
        message.arg1 = ret;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
    }

    /**
     * 退出登陆成功时，广播通知
     */
    public void sendLoginOutSuccNotify() {
        Message message = AppEngine
                .getInstance()
                .getEventDispatcher()
                .obtainMessage(1018);
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
    }

    /**
     * 退出登陆失败时，广播通知
     */
    public void sendLoginOutFailNotify(int ret) {
        Message message = AppEngine
                .getInstance()
                .getEventDispatcher()
                .obtainMessage(1019);
        message.arg1 = ret;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
    }

    /**
     * 发送退出请求
     */
    public void doLogout(LogoutResultListener logoutResultListener) {
        // The listener is stored before sending so the handler can reach it when the reply
        // arrives. A second call made before that reply replaces the first listener.
        mLogoutResultListener = logoutResultListener;
        CSProto.LogoutCS.Builder builder = CSProto.LogoutCS.newBuilder();
        builder.setUserId(AppEngine.getInstance().getSettings().getUserId());
        CSProto.LogoutCS cs = builder.build();
        byte[] buffer = cs.toByteArray();
        // 15: 退出登陆命令
        SendMessageHelper.send(buffer, 15, handler);
    }

    /**
     * 进入登陆界面
     * @param callback
     *            登陆回调接口
     * @param context
     *            环境上下文
     */
    public void doLoginIn(ILoginManagerCallBack callback, Context context) {
        // The callback and context are stored before the screen starts, so the handler can report
        // the result and send the broadcast when the server answers.
        mLoginResultCallback = callback;
        this.mContext = context;
        Intent intent = new Intent(context, LoginFragment.class);
        context.startActivity(intent);
    }

    /**
     * Unlike doLoginIn, this leaves mLoginResultCallback unchanged, so a callback stored by an
     * earlier call still receives this login's result.
     */
    public void doLogin(Context context){
        Intent intent = new Intent(context, LoginFragment.class);
        context.startActivity(intent);
        this.mContext = context;
    }

    /**
     * Same as doLogin, but it also records mIsThridPart.
     */
    public void doThridPartLogin(Context context, boolean isThridPart){
        Intent intent = new Intent(context, LoginFragment.class);
        context.startActivity(intent);
        this.mIsThridPart = isThridPart;
        this.mContext = context;
    }

    /**
     * Maps a LOGIN_TYPE_* constant to the protocol account type. WANBA, REGISTER and any unknown
     * value all give Account_WanBa; for example, getThirdType(7) returns Account_WanBa.
     */
    private CSProto.eThirdType getThirdType(int type){
        CSProto.eThirdType thirdType = CSProto.eThirdType.Account_WanBa;
        switch (type){
            case LoginManager.LOGIN_TYPE_QQ:
                thirdType = CSProto.eThirdType.Account_Tencent;
                break;
            case LoginManager.LOGIN_TYPE_SINA:
                thirdType = CSProto.eThirdType.Account_Sina;
                break;
            case LoginManager.LOGIN_TYPE_WANBA:
            case LoginManager.LOGIN_TYPE_REGISTER:
                thirdType = CSProto.eThirdType.Account_WanBa;
                break;
        }

        return thirdType;
    }

    /**
     * 注册支持的登陆方式类型
     */
    private void registerSupportLoginMode() {

        // Only the QQ helper gets init() here; the other helpers are stored as constructed.
        ILogin IQQLogin = new QQLoginHelper();
        IQQLogin.init();
        ILogin ISinaLogin = new SinaLoginHelper();
        ILogin IWanBaLogin = new WanBaLoginHelper();
        ILogin IRegisterLogin = new RegisterLoginHelper();

        mLoginMap.put(LOGIN_TYPE_QQ, IQQLogin);
        mLoginMap.put(LOGIN_TYPE_SINA, ISinaLogin);
        mLoginMap.put(LOGIN_TYPE_WANBA, IWanBaLogin);
        mLoginMap.put(LOGIN_TYPE_REGISTER, IRegisterLogin);
    }

    /**
     * 检测是否可以登陆
     * @param thirdPartyType
     *        第三方登陆类型
     * @param handler
     *        消息Handler
     * @return
     *        如果已发起自动登陆则返回false，否则返回true
     */
    public static boolean checkLogin(CSProto.eThirdType thirdPartyType, Handler handler) {
        // Returns true, meaning the caller should go on with its own login, unless the stored
        // complete account has the requested type. In that case an auto login starts with the
        // given handler and false is returned.
        boolean isRet = true;
        // When the Sina app id equals this fixed string, a Sina request returns true before any
        // stored account is examined.
        if(thirdPartyType == CSProto.eThirdType.Account_Sina){
            if(AppEngine.getInstance().getSettings().getSinaAppId().equals("YOUR_SINA_APP_ID")){
                return isRet;
            }
        }
        // A null from isHaveRealAccountInfo never equals a non-null type, so an incomplete stored
        // account also leads to true.
        CSProto.eThirdType localLoginType = LoginManager.isHaveRealAccountInfo();
        if (localLoginType == thirdPartyType) {
            LoginManager.autoThirdLogin(thirdPartyType, handler);
            isRet= false;
        }
        return isRet;
    }

    /**
     * Replays the stored openId, access token and expiry through HttpHelper.login. The reply goes
     * to the given handler, which is this class's handler when the call comes from autoLogin.
     */
    private static void autoThirdLogin(CSProto.eThirdType thirdPartyType, Handler handler) {
        // The Sina guard is repeated here because autoLogin calls this method directly, without
        // going through checkLogin.
        if(thirdPartyType == CSProto.eThirdType.Account_Sina){
            if(AppEngine.getInstance().getSettings().getSinaAppId().equals("YOUR_SINA_APP_ID")){
                return;
            }
        }
        String accessToken = AppEngine.getInstance().getSettings().getAccessToken();
        String openId = AppEngine.getInstance().getSettings().getOpenId();
        int expireTime = AppEngine.getInstance().getSettings().getExpireTime();
        HttpHelper.login(handler, thirdPartyType, openId, accessToken, expireTime);
    }

    /**
     * 返回型登陆类型，如果返回null 说明当前无登录或者游客身份
     * @return 正式的登陆类型
     */
    public static CSProto.eThirdType isHaveRealAccountInfo() {
        // All four stored values must be present. For example, userId 1234 with Account_Tencent
        // but an empty openId returns null, and any userId of 0 or less also returns null.
        int userId = AppEngine.getInstance().getSettings().getUserId();
        CSProto.eThirdType regType = AppEngine.getInstance().getSettings().getAccountType();
        String accessToken = AppEngine.getInstance().getSettings().getAccessToken();
        String openId = AppEngine.getInstance().getSettings().getOpenId();
        if (userId <= 0 || regType == null || TextUtils.isEmpty(accessToken)
                || TextUtils.isEmpty(openId)) {
            regType = null;
        }
        return regType;
    }

    /**
     * 自动登陆, 如果上次用第三方登录过或者正式游客登录过
     */
    public void autoLogin() {

        // Does nothing when already logged in. Otherwise it uses the stored third-party
        // credentials if they are complete, else the default login; both reply to handler.
        if (!isLogin()) {
            // 判断第三方登陆方式, 是否可以登陆登录
            CSProto.eThirdType localType = isHaveRealAccountInfo();
            if (localType != null) {
                autoThirdLogin(localType, handler);
            } else {
                HttpHelper.defaultLogin(handler);
            }
        }
    }

    /**
     * Returns the same handler as getHandler, so replies to requests made with it go through the
     * shared login and logout handling.
     */
    public Handler getLoginManagerHandler() {
        return handler;
    }

    /**
     * 发送广播
     * @param rsp  服务器返回数据
     */
    private void sendLoginBroadcast(CSProto.DefaultLoginSC rsp) {
        // Runs on the thread-pool thread from the login reply path. The caller checks mContext for
        // null first, because only the doLogin* methods set it.
        final Intent intent = new Intent();
        intent.setAction("thrid_part_login_suc");
        final String jsonText = getJsonText(rsp);
        intent.putExtra("uder_infos", jsonText);
        mContext.sendBroadcast(intent);

    }

    /**
     * 转化成json文本格式
     * @param rsp 服务器返回数据
     */
    private String getJsonText(CSProto.DefaultLoginSC rsp) {

        // sex is stored as the protocol enum's number, not its name. All five values come from the
        // forum user info nested in the reply.
        final JsonObject json = new JsonObject();
        json.addProperty("userid", rsp.getUserInfo().getForumUserInfo().getUserId());
        json.addProperty("username", rsp.getUserInfo().getForumUserInfo().getUserName());
        json.addProperty("sex", rsp.getUserInfo().getForumUserInfo().getSex().getNumber());
        json.addProperty("level", rsp.getUserInfo().getForumUserInfo().getHeadLevel());
        json.addProperty("headpic", rsp.getUserInfo().getForumUserInfo().getUserHeadPic());
        return json.toString();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Bound to the main looper, so the toasts, the dialog and the posted Runnables below run on
     * the UI thread. On failure, obj holds the command id as an Integer; on success, arg1 holds
     * the command and obj holds the decoded reply.
     */
    Handler handler = new Handler(
            AppEngine.getInstance().getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // A failed reply whose obj is null is dropped without any event.
            if (!checkNetworkResult(msg)) {
                if (msg.obj != null) {
                    int cmd = (Integer) msg.obj;
                    // 1: 登陆, 64: 注册
                    if (cmd == 1 || cmd == 64) {
                        // Login and register both send the failure event with RET_NETWORK_ERROR,
                        // but they show different toasts.
                        sendLoginFailNotify(RET_NETWORK_ERROR);
                        if (cmd == 1) {
                            Toast.makeText(
                                    WBApplication.getSelf(),
                                    WBApplication.getSelf().getString(
                                            R.string.net_login_error),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(
                                    WBApplication.getSelf(),
                                    WBApplication.getSelf().getString(
                                            R.string.net_wanba_reg_error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                    // 15: 退出登陆
                    if(cmd == 15){
                    	 sendLoginOutFailNotify(RET_NETWORK_ERROR);
                    }
                }
                return;
            }

            // Register replies (64) decode to the same DefaultLoginSC as logins (1), so both take
            // this path. Success replies for any other command except 15 are ignored.
            if (msg.arg1 == 1 || msg.arg1 == 64) {
                final CSProto.DefaultLoginSC sc = (CSProto.DefaultLoginSC) msg.obj;
                if (sc == null) {
                    sendLoginFailNotify(LoginManager.RET_SERVER_ERROR);
                    return;
                }

                final int ret = sc.getRet().getNumber();
                // 1: 登陆成功, 2: 登陆成功并提示升级
                if (ret == 1 || ret == 2) {
                    // Success handling moves off the main thread because handleLoginSuccData
                    // performs many manager updates and request calls. The UI steps come back
                    // through post on this handler.
                    AppThreadPoolService.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Evaluated before handleLoginSuccData, so the comparison sees the
                            // user id that was stored before this reply is applied.
                            if(isSwitchAccount(sc)){
                                Runnable o1 = new Runnable() {
                                    @Override
                                    public void run() {
                                        clearCacheData();
                                    }
                                };
                                // clearCacheData is posted to the main thread, so it can run after
                                // handleLoginSuccData has already started on this pool thread.
                                post(o1);
                            }
                            handleLoginSuccData(sc);
                            if(mContext!=null) {
                                sendLoginBroadcast(sc);
                            }
                            Runnable o2 = new Runnable() {
                                @Override
                                public void run() {
                                    sendLoginSuccNotify();
                                    // handleLoginSuccData has already set sIsResLimit from this
                                    // reply, so the upgrade prompt appears only for ret 2 when
                                    // this reply did not set the limit flag.
                                    if (ret == 2 && !AppEngine.sIsResLimit) {
                                        updateApk(sc);
                                    }
                                }
                            };
                            post(o2);
                            Runnable o3 = new Runnable() {
                                @Override
                                public void run() {
                                    onLoginResult(ret);
                                }
                            };
                            // Posted 300 ms after o2, so the caller's callback always comes after
                            // the success event and any upgrade dialog.
                            postDelayed(o3, 300);
                        }
                    });
                } else {
                    // A registered callback takes over error display. Without one, known codes get
                    // their own toasts: ret 4 shows password_error, while ret 7 falls through to
                    // unknow_error. The failure event is sent in both cases.
                    if (mLoginResultCallback != null) {
                        mLoginResultCallback.onLoginResult(false, ret);
                    } else {
                        if(ret == 5) {
                            Toast.makeText(AppEngine.getInstance().getContext(),R.string.user_not_exist,Toast.LENGTH_SHORT).show();
                        } else if(ret == 11){
                            Toast.makeText(AppEngine.getInstance().getContext(),R.string.account_exist,Toast.LENGTH_SHORT).show();
                        } else if(ret == 12) {
                            Toast.makeText(AppEngine.getInstance().getContext(),R.string.illegal_char,Toast.LENGTH_SHORT).show();
                        } else if(ret == 4) {
                            Toast.makeText(AppEngine.getInstance().getContext(),R.string.password_error,Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AppEngine.getInstance().getContext(),R.string.unknow_error,Toast.LENGTH_SHORT).show();
                        }

                    }
                    sendLoginFailNotify(ret);
                }
            } else if(msg.arg1 == 15){

                final CSProto.LogoutSC sc =  (CSProto.LogoutSC) msg.obj;
                if(sc != null){
                    final int ret = sc.getRet().getNumber();
                    if(ret == 1){
                        // The user id from the logout reply becomes the stored id. The login
                        // status then drops to 1 before the success event and the listener fire.
                        AppEngine.getInstance().getSettings().setUserId(sc.getUserId());
                        clearCacheData();
                        AppEngine.getInstance().getLoginInfoManager().setLoginStatus(1);
                        // 清除第三方登录信息
                        AppEngine.getInstance().getLoginInfoManager().delThirdLoginInfo();
                        AppEngine.thirdUserInfo = null;
                        sendLoginOutSuccNotify();
                        if(mLogoutResultListener != null){
                            // The listener is never cleared, so it also receives later logout
                            // successes until doLogout replaces it.
                            mLogoutResultListener.OnLogoutResult(true);
                        }
                    } else {
                        sendLoginOutFailNotify(ret);
                    }
                } else {
                    sendLoginOutFailNotify(LoginManager.RET_SERVER_ERROR);
                }
            }

        }
    };

    /**
     * Reports success and the server ret (1 or 2) to the stored callback. The callback is not
     * cleared afterwards, so later logins reuse it until restartAppClear runs.
     */
    private void onLoginResult(int ret) {
        if (mLoginResultCallback != null) {
            mLoginResultCallback.onLoginResult(true, ret);
        }

    }

    /**
     * 网络请求是否成功，1 表示成功
     */
    public static boolean checkNetworkResult(Message msg) {
        // Only what == 1 counts as success. Any other value, for example 0, is treated as a
        // network failure by the handler.
        boolean isOk = true;
        if (msg.what != 1) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * Deletes drafts of type 1, then reads the saved forum-post text, the three pictures and the
     * game id, and passes each value back to its matching delete call.
     */
    private void deleDraft(){
            DraftDataMananger.getInstance().deleteDraftByType(1);
        String savedBbsContent = AppEngine.getInstance().getSettings().getBbsAddContent();
        String savedBbsPic1 = AppEngine.getInstance().getSettings().getBbsAddPic1();
        String savedBbsPic2 = AppEngine.getInstance().getSettings().getBbsAddPic2();
        String savedBbsPic3 = AppEngine.getInstance().getSettings().getBbsAddPic3();
        int savesBbsSelectedGameId = AppEngine.getInstance().getSettings().getBbsAddSelectedGameId();
        AppEngine.getInstance().getSettings().delBbsAddContent(savedBbsContent);
        AppEngine.getInstance().getSettings().delBbsAddPic1(savedBbsPic1);
        AppEngine.getInstance().getSettings().delBbsAddPic2(savedBbsPic2);
        AppEngine.getInstance().getSettings().delBbsAddPic3(savedBbsPic3);
        AppEngine.getInstance().getSettings().delBbsAddSelectedGameId(savesBbsSelectedGameId);
    }

    private void handleLoginSuccData(final CSProto.DefaultLoginSC sc) {

        int ret = sc.getRet().getNumber();
        // 检测是否是第一次登陆
        checkFristLogin(sc);

        // A stored id above 1 is treated as a previous real user. Its push alias is removed, and
        // the drafts are cleared when the reply belongs to someone else; this runs before
        // setLoginInfo, while the old id is still stored.
        if(AppEngine.getInstance().getSettings().getUserId()>1){
            WBApplication.getSelf().asynRemoveAlias(AppEngine.getInstance().getSettings().getUserId());
            if(AppEngine.getInstance().getSettings().getUserId()!=sc.getUserId()){
                // 切换用户 将草稿箱内容清空
                deleDraft();
            }
        }

        // 插入或者更新用户信息
        AppEngine.getInstance().getLoginInfoManager().setLoginInfo(sc);

        final String newHeadUrl = AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getUserHeadPic();
        String userName = AppEngine.getInstance().getSettings().getUserName();
        // The alias is added for the id now stored, again only when it is above 1.
        if(AppEngine.getInstance().getSettings().getUserId()>1) {
            WBApplication.getSelf().asynAddAlias(AppEngine.getInstance().getSettings().getUserId());
        }

        // 更新广告列表
        AppEngine.getInstance().getMyADDataManager().addAdList(sc.getAdsList());

        // 获取游戏配置
        if (AppEngine.getInstance().getAppConfig().getPTBGameID() != 10000) {
            // The game config request is skipped when the PTB game id is exactly 10000.
            HttpHelper.getGameConfig(AppEngine.getInstance().getCommonHandler());
        }

        // 处理免费游戏数据
        if (sc.getFreeGameH5Url() != null) {
            FreeGameUrlManager.getInstance().setFreeGameUrl(sc.getFreeGameH5Url());
            WLog.d("test", "url:" + sc.getFreeGameH5Url());
            FreeGameUrlManager.getInstance().setVersionNum(sc.getFreeGameVersionNo());
        }

        HideRankingListManager.getInstance().setIsNeedShowRankList(sc.getRankSwitch());

        IsNeedShowLiveManaget.getInstance().setIsNeedShowLive(sc.getLiveSwitch());
        IsNeedShowLiveManaget.getInstance().setIsNeedShowVideo(sc.getVideoSwitch());
        IsNeedShowLiveManaget.getInstance().setIsNeedShowPublishvideo(sc.getRecordSwitch());

        // A missing flag means no limit. The upgrade step posted by the handler reads this value
        // later.
        AppEngine.sIsResLimit = sc.hasBResLimit() ? sc.getBResLimit() : false;
        AppEngine.getInstance().getLoginInfoManager().setLimitInfo(sc.getLimitinfo());

        // 上传用户友盟推送信息
        uploadUmengUserInfo();

        // 同步关注列表
        syncFollowedFamilies(sc);

        // 发送等待发货的订单信息到服务器
        sendOrderInfoToServerIfNeed();

        // 友盟统计为使用何种模式登陆
        if (isLogin()) {
            // The reply's third-party type numbers map to analytics labels: 1 is sina, 2 is qq, 3
            // is wanba, and any other value logs nothing. This numbering differs from
            // LOGIN_TYPE_*.
            BaseActivity mainActivity = (BaseActivity) AppEngine.getInstance().getCurrActivity();
            final int type = sc.getUserInfo().getThirdUserInfo().getType().getNumber();
            if (type == 1) {
                MobclickAgent.onEvent(mainActivity, "131", "sina");
            } else if (type == 2) {
                MobclickAgent.onEvent(mainActivity, "131", "qq");
            } else if (type == 3) {
                MobclickAgent.onEvent(mainActivity, "131", "wanba");
            }
        }

        // 缓存关注的家族列表
        final List<CSProto.FamilyStruct> followList = AppEngine.getInstance().getFamilyDataManager()
                .getFollowedFamilies(true, true);
        // The follow list is read after syncFollowedFamilies has updated it. The same list is then
        // cached and passed to both requests below.
        FamilyCacheMananger.getInstance().cacheFollowedFamilyData(followList);

        // 获取管家增加精华帖与禁言帖的数据
        getStewardPowerNum(sc, followList);
        // 获取公众号列表
        getPublicNumberList(sc, followList);
    }


    /**
     * 获取公众号
     * @param sc
     * @param followList
     */
    private void getPublicNumberList(CSProto.DefaultLoginSC sc, List<CSProto.FamilyStruct> followList) {
        // When isDingZhiBanVersion is true, only the configured game id is queried. Otherwise
        // every followed family's game id is queried in list order; for example, follows for games
        // 5 and 9 give [5, 9].
        final List<Integer> gameIds = new ArrayList<Integer>();
        if(AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()){
            gameIds.clear();
            gameIds.add(AppEngine.getInstance().getAppConfig().getGameID());
        } else {
            for (int i = 0; i < followList.size(); i++) {
                gameIds.add(i,followList.get(i).getGameId());
            }
        }
        HttpHelper.getPublicNumberAccountList(AppEngine.getInstance().getCommonHandler(),
                gameIds, CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER, CSProto.eSlide.SLIDE_DOWN, null, null);
    }

    /**
     * 设置管家增加精华帖与禁言帖的数据
     * @param sc
     * @param followList
     */
    private void getStewardPowerNum(CSProto.DefaultLoginSC sc, List<CSProto.FamilyStruct> followList) {
        // 精华帖次数
        if(sc.getEliteNumItemsList()!=null && sc.getEliteNumItemsList().size()>0) {
            // Each loop below only logs its entries.
            for (int i = 0; i < sc.getEliteNumItemsList().size(); i++) {
                WLog.d("good","num:"+sc.getEliteNumItemsList().get(i).getNum());
            }
            // Each of the three lists is passed on when non-empty and replaced with null
            // otherwise, so a reply with no items clears values left from the previous user.
            StewardAddJingOrSilenceNumManager.getInstance().setJingNumList(sc.getEliteNumItemsList());
        } else {
            StewardAddJingOrSilenceNumManager.getInstance().setJingNumList(null);
        }

        // 禁言帖天数
        if(sc.getSilenceNumItemsList()!=null && sc.getSilenceNumItemsList().size()>0){
            for (int i = 0; i < sc.getSilenceNumItemsList().size(); i++) {
                WLog.d("good","days:"+sc.getSilenceNumItemsList().get(i).getNum());
            }
            StewardAddJingOrSilenceNumManager.getInstance().setSilenceDayList(sc.getSilenceNumItemsList());
        } else {
            StewardAddJingOrSilenceNumManager.getInstance().setSilenceDayList(null);
        }

        // 管家团在那些游戏中有职位
        if (sc.getPositionItemsList() != null && sc.getPositionItemsList().size() > 0) {
            for (int i = 0; i < sc.getPositionItemsList().size(); i++) {
                WLog.d("good", "gameId:" + sc.getPositionItemsList().get(i).getGameId());
            }
            StewardAddJingOrSilenceNumManager.getInstance().setGamePosition(sc.getPositionItemsList());
        }else {
            StewardAddJingOrSilenceNumManager.getInstance().setGamePosition(null);
        }
    }

    private void uploadUmengUserInfo() {

        // The reply arrives at the shared handler, which acts only on commands 1, 64 and 15.
        HttpHelper.uploadUmengPushInfo(handler);
    }

    /**
     * Needs a non-empty third-party openId and token; otherwise the flag keeps its previous value.
     * A reply user id of 1 or less sets it to false. Otherwise it becomes true when the stored id
     * is 0 or 1 or differs from the reply's: stored 0 with reply 42 gives true, and stored 42 with
     * reply 42 leaves it unchanged.
     */
    private void checkFristLogin(CSProto.DefaultLoginSC sc) {

        CSProto.ThirdUserInfo third = sc.getUserInfo().getThirdUserInfo();
        if (third.getOpenId().length() == 0 || third.getToken().length() == 0) {
            return;
        }
        if (sc.getUserInfo().getForumUserInfo().getUserId() <= 1) {
            mIsFristLogin = false;
        } else {
            int oldUser = AppEngine.getInstance().getSettings()
                    .getUserId();
            if (oldUser == 0 || oldUser == 1) {
                mIsFristLogin = true;
            } else if (oldUser != sc.getUserInfo().getForumUserInfo()
                    .getUserId()) {
                mIsFristLogin = true;
            }
        }
    }

    private void updateApk(final CSProto.DefaultLoginSC sc) {
        // Example trace: a stored count of 0 becomes 1, so the dialog shows. A stored count of 7
        // becomes 8, wraps to 0, and no dialog shows.
        int count = AppEngine.getInstance().getSettings().getPromptCount();
        if (++count >= MAX_PROMPT_COUNT) {
            count = 0;
        }

        AppEngine.getInstance().getSettings().setPromptCount(count);
        if (count == 1) {
            final String url = sc.getUpgradeUrl();
            // The file name is the last '/'-separated segment of the upgrade URL, so .../app/v.apk
            // gives v.apk. installApp receives filePath on success, so this path must match where
            // DefaultDownloadHelper stores fileName.
            String[] path = url.split("\\/");
            final String fileName = path[path.length - 1];
            final String filePath = Environment.getExternalStorageDirectory()+ "/wbgl/download/" + fileName;
            final DefaultDownloadHelper.DownloadStatusObserver observer = new DefaultDownloadHelper.DownloadStatusObserver() {
                @Override
                public void onDownloadStatusChange(long downloadId, int newStatus, int errorCode) {
                }

                @Override
                public void onDownloadComplete(long downloadId, boolean isSucc) {

                    if (isSucc) {
                        CommonHandler.installApp(filePath);
                    }
                }
            };
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // -1 is DialogInterface.BUTTON_POSITIVE, the download button. Cancel only
                    // dismisses the dialog.
                    if (which == -1) {
                        final DefaultDownloadHelper ddh = new DefaultDownloadHelper(
                                AppEngine.getInstance().getContext());
                        ddh.startDownload(AppEngine.getInstance().getContext().getString(R.string.app_name),
                                url, observer, fileName);
                    }
                    dialog.dismiss();
                }

            };
            final String msg = sc.getUpgradeContent();
            // Not cancelable, so the user must choose one of the two buttons to close it.
            final AlertDialog dialog = new AlertDialog.Builder(AppEngine.getInstance().getContext())
                    .setMessage(msg).setCancelable(false)
                    .setPositiveButton(R.string.download, listener)
                    .setNegativeButton(R.string.cancel, listener).create();
            dialog.show();
        }
    }

    /**
     * Re-sends the single stored idle picture, if there is one, with its saved name, bytes and
     * post type. valueOf receives the stored type number.
     */
    private void reUploadGongluePic() {
        IdlePicItem picItem = AppEngine.getInstance().getIdleUploadPicDataManager()
                .getGongluePicItem();
        if (picItem != null) {
            HttpHelper.uploadGongluePic(AppEngine.getInstance().getCommonHandler(),
                    picItem.mPicName, picItem.mBmBytes,
                    CSProto.eUploadPicType.valueOf(picItem.mPostType));
        }
    }

    /**
     * On a first login whose reply has no followed ids, the local follow ids are merged and pushed
     * to the server. In every other case, the reply's family structs go to syncFamilyStruts.
     */
    private void syncFollowedFamilies(CSProto.DefaultLoginSC sc) {
        // 同步家族信息
        List<Integer> list = sc.getUserInfo().getForumUserInfo().getFollowGameIdsList();
        final List<CSProto.FamilyStruct> followedList = sc.getUserInfo().getForumUserInfo().getFollowGamesList();
        // 判断有没有数据
        if (mIsFristLogin && (list == null || list.size() == 0)) {
            AppEngine.getInstance().getFamilyDataManager().mergeFollowedFamilies(list);
            List<Integer> newlist = AppEngine.getInstance().getFamilyDataManager()
                    .getFollowedFamilyIDs();
            HttpHelper.syncFollowFamilies(AppEngine.getInstance().getCommonHandler(),
                    newlist, true);
        } else {
            AppEngine.getInstance().getFamilyDataManager().syncFamilyStruts(followedList);
        }

    }

    /**
     * Each stored order triggers one request, so N pending orders mean N calls. The stored list is
     * not changed here.
     */
    private void sendOrderInfoToServerIfNeed() {
        List<CSProto.OrderStruct> orderList = OrderDataManager.getInstance().getAllOrderInfo();
        if (orderList != null && orderList.size() > 0) {
            for (CSProto.OrderStruct order : orderList) {
                HttpHelper.sendGoodStatusToPaySuc(AppEngine.getInstance().getCommonHandler(),
                        order.getOrderId());
            }
        }
    }

    /**
     * 重启app后，调用此方法清空登陆回调
     */
    public void restartAppClear() {
        // Drops the callback so that results from logins after a restart are not sent to an old
        // caller.
        if (mLoginResultCallback != null) {
            mLoginResultCallback = null;
        }
    }

    /**
     * 用户是否切换帐号
     * @param rsp  服务器返回数据
     */
    public boolean isSwitchAccount(final CSProto.DefaultLoginSC rsp) {
        // A null reply gives newUserId -1, which counts as a switch unless the stored id is also
        // -1. For example, stored 42 with reply 42 returns false.
        final int localUserId = AppEngine.getInstance().getSettings().getUserId();
        int newUserId = -1;
        if(rsp != null){
            newUserId = rsp.getUserId();
        }
        return localUserId != newUserId;
    }

    /**
     * 用户清除一些缓存
     */
    private void clearCacheData() {
        // Runs as a posted task on an account switch and directly on logout success. It sets the
        // followed count to 0 and resets the badge counts.
        AppEngine.getInstance().getSettings().setFollowedCount(0);
        // 重置消息角标
        UpdateBadgeManager.getInstance().reset();
    }
}
