/*
 * Keeps the app's persistent state (login details, tokens, drafts, ad data, check times and
 * first-use flags) as key/value entries in one private SharedPreferences file, with a getter and
 * setter per key and a remover for some. Every accessor reopens the file through the stored
 * Context and then either reads with a fixed default or edits one key and commits at once, so the
 * object itself caches no values. A few accessors add logic of their own: they clamp negative
 * numbers, treat an id of 0 as absent, turn a protobuf message or a string list into one stored
 * string, and detect a changed app version code. Each setter is its own commit, so related values
 * are written as one group only where a single method writes them together, as setPopAd does.
 */
package com.seldaro.yxgl.data;

import CSProtocol.CSProto.CheckNumSC;
import CSProtocol.CSProto.PopAdStruct;
import CSProtocol.CSProto.eThirdType;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.seldaro.common.Base64Coder;
import com.seldaro.yxgl.engine.AppEngine;

import java.util.ArrayList;
import java.util.List;

public class Settings {

    /**
     * Name of the one preferences file behind every accessor; all keys below share its namespace,
     * so each key string must differ from every other, including the keys the plugin and
     * database-version accessors build at run time.
     */
    private static final String FILE_SETTINGS = "settings.data";

    /**
     * The string values, not the constant names, are what end up on the device: renaming a
     * constant changes nothing stored, but changing a value makes its getter fall back to the
     * default and leaves the old entry behind.
     */
    private static final String KEY_FIRST = "KEY_FIRST";
    private static final String KEY_VERSION_FIRST = "KEY_VERSION_FIRST";
    private static final String KEY_VERSION = "KEY_VERSION";

    /**
     * Stored under the short key OP_U rather than the constant's name; getOptionUpdateTimes and
     * setOptionUpdateTimes are its only readers and writers here.
     */
    private static final String KEY_OPTION_UPDATE_TIMES = "OP_U";

    /**
     * Read through getUserId, which never returns less than 1, unlike KEY_YSXUSERID below, which
     * is returned as stored.
     */
    private static final String KEY_USERID = "USERID";
    private static final String KEY_YSXUSERID = "KEY_YSXUSERID";
    private static final String KEY_USERNAME = "KEY_USERNAME";
    private static final String KEY_USERHEAD_URL = "KEY_USERHEAD_URL";
    private static final String KEY_USERFLAG = "KEY_USERFLAG";

    private static final String KEY_LIGHT_MODE = "KEY_LIGHT";

    private static final String KEY_LSCS_DB_VERSION = "KEY_LSCS_DB_VERSION";

    private static final String KEY_FOLLOWED_COUNT = "FOLLOWED_COUNT";
    private static final String KEY_AD_CHECKTIME = "KEY_AD_CHECKTIME";
    private static final String KEY_GROUP_CHECKTIME = "KEY_GROUP_CHECKTIME";
    private static final String KEY_HOT_CHECKTIME = "KEY_HOT_CHECKTIME";
    /**
     * KEY_POP_ID through KEY_POP_REMARK hold the fields of one PopAdStruct and are written
     * together by setPopAd; KEY_POP_AD_ID and KEY_POP_STAT are separate values with their own
     * setters and are not touched by setPopAd.
     */
    private static final String KEY_POP_ID = "KEY_POP_ID";
    private static final String KEY_POP_PROVIDER = "KEY_POP_PROVIDER";
    private static final String KEY_POP_PICURL = "KEY_POP_PICURL";
    private static final String KEY_POP_POPURL = "KEY_POP_POPURL";
    private static final String KEY_POP_TYPE = "KEY_POP_TYPE";
    private static final String KEY_POP_OVERTIME = "KEY_POP_OVERTIME";
    private static final String KEY_POP_REMARK = "KEY_POP_REMARK";
    private static final String KEY_POP_AD_ID = "KEY_POP_AD_ID";
    private static final String KEY_POP_STAT = "KEY_POP_STAT";

    private static final String KEY_SHOW_PUBLISH_NOTIFY_TIME = "KEY_SHOW_PUBLISH_NOTIFY_TIME";

    private static final String KEY_IMG_DIR = "KEY_IMG";

    private static final String KEY_XF_DATA_CHECK_TIME = "KEY_XF_DATA_CHECK_TIME";
    private static final String KEY_XF_POS_X = "KEY_XF_POS_X";
    private static final String KEY_XF_POS_Y = "KEY_XF_POS_Y";

    private static final String KEY_POPUP_AD_SHOW_TIME = "KEY_POPUP_AD_SHOW_TIME";

    private static final String KEY_ALRERT_CHECKIN_TIME = "KEY_ALRERT_CHECKIN_TIME";

    private static final String KEY_CHECKIN_TIME = "KEY_CHECKIN_TIME";

    private static final String KEY_NEXT_FLASH_PIC = "KEY_NEXT_FLASH";

    private static final String KEY_LOVE_DRAFT_TYPE = "KEY_LOVE_DRAFT_TYPE";
    private static final String KEY_LOVE_DRAFT_ACCOUNT = "KEY_LOVE_DRAFT_ACCOUNT";
    private static final String KEY_LOVE_DRAFT_SEX = "KEY_LOVE_DRAFT_SEX";
    private static final String KEY_LOVE_DRAFT_NICKNAME = "KEY_LOVE_DRAFT_NICKNAME";
    private static final String KEY_LOVE_DRAFT_INFO = "KEY_LOVE_DRAFT_INFO";
    private static final String KEY_LOVE_ACTION_TIME = "KEY_LOVE_ACTION_TIME";
    private static final String KEY_LOVE_COPY_FIRST = "KEY_LOVE_COPY_FIRST";
    private static final String KEY_LOVE_NEW_HELP = "KEY_LOVE_NEW_HELP";


    private static final String KEY_SERVER_IP = "SERVER_IP";
    private static final String KEY_BASEURL = "KEY_BASEURL";
    private static final String KEY_CONTENT_TIP = "KEY_CONTENT_TIP";
    private static final String KEY_PROMPT_COUNT = "KEY_PROMPT_COUNT";
    private static final String KEY_CHECK_TIPS = "KEY_CHECK_TIPS";
    private static final String KEY_GAMEDB_PIC_ZIP_EXIT = "KEY_GAMEDB_PIC_ZIP_EXIT";

    private static final String KEY_BAIDU_USER_ID = "KEY_BAIDU_USER_ID";
    private static final String KEY_BAIDU_CHANNEL_ID = "KEY_BAIDU_CHANNEL_ID";

    private static final String KEY_QQ_APP_ID = "KEY_QQ_APP_ID";
    private static final String KEY_QQ_APP_KEY = "KEY_QQ_APP_KEY";
    private static final String KEY_QQ_REDIRECT_URL = "KEY_QQ_REDIRECT_URL";
    private static final String KEY_QQ_TOKEN = "KEY_QQ_TOKEN";
    private static final String KEY_QQ_EXPIRE_TIME = "KEY_QQ_EXPIRE_TIME";
    private static final String KEY_QQ_OPEN_ID = "KEY_QQ_OPEN_ID";

    private static final String KEY_SINA_APP_ID = "KEY_SINA_APP_ID";
    private static final String KEY_SINA_APP_KEY = "KEY_SINA_APP_KEY";
    private static final String KEY_SINA_REDIRECT_URL = "KEY_SINA_REDIRECT_URL";


    private static final String KEY_SINA_TOKEN = "KEY_SINA_TOKEN";
    private static final String KEY_SINA_EXPIRE_TIME = "KEY_SINA_EXPIRE_TIME";
    private static final String KEY_SINA_UID = "KEY_SINA_UID";

    private static final String KEY_THIRD_TYPE = "KEY_THIRD_TYPE";
    /**
     * Stored as KEY_TOKEN; this token, KEY_OPENID and KEY_EXPIRE_TIME are entries of their own,
     * apart from the KEY_QQ_ and KEY_SINA_ token, id and expiry entries above.
     */
    private static final String KEY_ACCESS_TOKEN = "KEY_TOKEN";
    private static final String KEY_OPENID = "OPEN_ID";
    private static final String KEY_EXPIRE_TIME = "EXPIRE_TIME";

    private static final String KEY_TRY_TIMES = "KEY_TRY_TIMES";

    private static final String KEY_DRAFT_ITEM = "KEY_DRAFT_IT";
    private static final String KEY_INVITE_CODE = "KEY_INVITE_CODE";

    private static final String KEY_BBSADD_CONTENT = "KEY_BBSADD_CONTENT";
    private static final String KEY_BBSADD_SELECTED_PIC1 = "KEY_BBSADD_SELECTED_PIC1";
    private static final String KEY_BBSADD_SELECTED_PIC2 = "KEY_BBSADD_SELECTED_PIC2";
    private static final String KEY_BBSADD_SELECTED_PIC3 = "KEY_BBSADD_SELECTED_PIC3";
    private static final String KEY_BBSADD_SELECTED_GAMEID = "KEY_BBSADD_SELECTED_GAMEID";
    private static final String KEY_BBSADD_SELECTED_EXPERT = "KEY_BBSADD_SELECTED_EXPERT";

    private static final String KEY_BBS_INVITE_ZHUANJIA = "KEY_BBS_INVITE_ZHUANJIA";
    private static final String KEY_HOME_DYNAMIC_DATA_TIME = "KEY_HOME_DYNAMIC_DATA_TIME";

    private static final String KEY_TEST_SERVER_URL_TYPE = "KEY_TEST_SERVER_URL_TYPE";

    private static final String KEY_BLUEPRINT_SELECTED_GAMEID = "KEY_BLUEPRINT_SELECTED_GAMEID";
    private static final String KEY_BLUEPRINT_SELECTED_PIC = "KEY_BLUEPRINT_SELECTED_PIC";
    private static final String KEY_BLUEPRINT_CONTENT = "KEY_BLUEPRINT_CONTENT";

    /**
     * Every first-use key below reads as true until a value is stored, so a fresh install sees all
     * of them set; several stored strings differ from their constant names, for example
     * KEY_FRIST_USE_GONGLUE.
     */
    private static final String KEY_FRIST_USE_DING = "KEY_FRIST_USE_DING";
    private static final String KEY_FRIST_USE_SELECT = "KEY_FRIST_USE_SELECT";
    private static final String KEY_FRIST_USE_ORGINAL = "KEY_FRIST_USE_ORGINAL";
    private static final String KEY_IS_FRIST_USE_ASK_LIST = "KEY_IS_FRIST_USE_ASK_LIST";
    private static final String KEY_IS_FRIST_SPECIAL_AREA_DETAIL = "KEY_IS_FRIST_SPECIAL_AREA_DETAIL";
    private static final String KEY_IS_FRIST_FEED_LIST = "KEY_IS_FRIST_FEED_LIST";
    private static final String KEY_IS_FRIST_USE_COMMUNITY_DETAIL= "KEY_IS_FRIST_USE_COMMUNITY_DETAIL";
    private static final String KEY_IS_FRIST_USE_EDIT_INFO= "KEY_IS_FRIST_USE_EDIT_INFO";
    private static final String KEY_IS_FRIST_USE_STEWARD_DISACRIOTION= "KEY_IS_FRIST_USE_STEWARD_DISACRIOTION";
    private static final String KEY_IS_FRIST_USE_PUBLIC_NUMBER_LIST = "KEY_IS_FRIST_PUBLIC_NUMBER_LIST";
    private static final String KEY_IS_FRIST_USE_GONGLUE = "KEY_FRIST_USE_GONGLUE";
    private static final String KEY_IS_FRIST_USE_PUBLISH_ASK = "KEY_FRIST_USE_ASK";
    private static final String KEY_IS_FRIST_USE_BLUEPRINT = "KEY_FRIST_USE_BLUEPRINT";
    private static final String KEY_IS_FRIST_USE_COLLECT = "KEY_FRIST_USE_COLLECT";
    
    private static final String KEY_IS_FRIST_USE_FRIENDS_CIRCLE = "KEY_FRIST_USE_FRIENDS_CIRCLE";

    private static final String KEY_APP_VERSON = "KEY_APP_VERSON";
    private static final String KEY_QINIU_ACESS_KEY = "KEY_QINIU_ACESS_KEY";
    private static final String KEY_QINIU_SECRET_KEY = "KEY_QINIU_SECRET_KEY";
    private static final String KEY_QINIU_UPLOAD_TOKEN = "KEY_QINIU_UPLOAD_TOKEN";

    private static final String KEY_ADVERSION = "ADVERSION";
    
    /**
     * Context used to open the preferences file by every accessor except getNextFlashPic and
     * setNextFlashPic, which open it through a Context passed by the caller.
     */
    private Context mContext;
    private Handler mHandler;

    /**
     * These are prefixes rather than whole keys: the plugin accessors append the plugin name to
     * them, so each plugin gets its own entry.
     */
    private static String KEY_PLUGIN_INDEX = "KEY_PLUGIN_INDEX";
    private static String KEY_PLUGIN_VERSION_CODE = "KEY_PLUGIN_VERSION_CODE";
    
    /**
     * Only stores its arguments; nothing is read or written until an accessor runs, and each
     * accessor then needs the stored Context to open the preferences file.
     */
    public Settings(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    /**
     * commit writes synchronously on the calling thread, so the value is on disk when this
     * returns; every setter in the class follows the same open, edit, commit pattern with one key
     * per commit.
     */
    public void setBbsAddContent(String bbsContent) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BBSADD_CONTENT, bbsContent);
        editor.commit();
    }

    /**
     * Returns "" when no draft text is stored or after delBbsAddContent has removed it.
     */
    public String getBbsAddContent() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String bbsContent = prefer.getString(KEY_BBSADD_CONTENT, "");
        return bbsContent;
    }

    /**
     * Removes the entry instead of storing an empty string, so the next getBbsAddContent falls
     * back to its default "".
     */
    public void delBbsAddContent(String bbsContent) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BBSADD_CONTENT);
        editor.commit();
    }

    /**
     * The three picture slots are separate keys; removing a saved draft's pictures means calling
     * delBbsAddPic1, delBbsAddPic2 and delBbsAddPic3 in turn, since no method here clears them
     * together.
     */
    public void setBbsAddPic1(String bbsPic1) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BBSADD_SELECTED_PIC1, bbsPic1);
        editor.commit();
    }

    /**
     * Returns "" for an empty slot, which is the same value a slot holding an empty string would
     * give.
     */
    public String getBbsAddPic1() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String bbsPic = prefer.getString(KEY_BBSADD_SELECTED_PIC1, "");
        return bbsPic;
    }

    public void delBbsAddPic1(String bbsPic) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BBSADD_SELECTED_PIC1);
        editor.commit();
    }

    public void setBbsAddPic2(String bbsPic2) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BBSADD_SELECTED_PIC2, bbsPic2);
        editor.commit();
    }

    public String getBbsAddPic2() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String bbsPic2 = prefer.getString(KEY_BBSADD_SELECTED_PIC2, "");
        return bbsPic2;
    }

    public void delBbsAddPic2(String bbsPic2) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BBSADD_SELECTED_PIC2);
        editor.commit();
    }

    public void setBbsAddPic3(String bbsPic3) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BBSADD_SELECTED_PIC3, bbsPic3);
        editor.commit();
    }

    public String getBbsAddPic3() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String bbsPic3 = prefer.getString(KEY_BBSADD_SELECTED_PIC3, "");
        return bbsPic3;
    }

    public void delBbsAddPic3(String bbsPic3) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BBSADD_SELECTED_PIC3);
        editor.commit();
    }

    /**
     * Stored as an int, so it must be read back with getInt as getBbsAddSelectedGameId does.
     */
    public void setBbsAddSelectedGameId(int bbsSelectedGameId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_BBSADD_SELECTED_GAMEID, bbsSelectedGameId);
        editor.commit();
    }

    /**
     * Falls back to -1 when nothing is stored, which keeps a stored id of 0 apart from no
     * selection at all.
     */
    public int getBbsAddSelectedGameId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int bbsSelectedGameId = prefer.getInt(KEY_BBSADD_SELECTED_GAMEID, -1);
        return bbsSelectedGameId;
    }

    /**
     * After this removal getBbsAddSelectedGameId returns -1 again.
     */
    public void delBbsAddSelectedGameId(int bbsSelectedGameId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BBSADD_SELECTED_GAMEID);
        editor.commit();
    }

    public void setBbsAddSelectedExpertId(int bbsSelectedexpertId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_BBSADD_SELECTED_EXPERT, bbsSelectedexpertId);
        editor.commit();
    }

    /**
     * Same scheme as the game id: -1 means no expert has been stored since the last removal.
     */
    public int getBbsAddSelectedExpertId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int bbsSelectedexpertId = prefer.getInt(KEY_BBSADD_SELECTED_EXPERT, -1);
        return bbsSelectedexpertId;
    }

    public void delBbsAddSelectedExpertId(int bbsSelectedexpertId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BBSADD_SELECTED_EXPERT);
        editor.commit();
    }

    public void setBluePrintSelectedGameId(int selectedGameId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_BLUEPRINT_SELECTED_GAMEID, selectedGameId);
        editor.commit();
    }

    /**
     * -1 when no game has been stored for the blueprint draft; this key is separate from the one
     * the bbs draft uses.
     */
    public int getBluePrintSelectedGameId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int selectedGameId = prefer.getInt(KEY_BLUEPRINT_SELECTED_GAMEID, -1);
        return selectedGameId;
    }

    public void delBluePrintSelectedGameId(int selectedGameId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BLUEPRINT_SELECTED_GAMEID);
        editor.commit();
    }

    /**
     * Blueprint draft text, kept under its own key so it never overwrites the bbs draft text.
     */
    public void setBluePrintContent(String content) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BLUEPRINT_CONTENT, content);
        editor.commit();
    }

    public String getBluePrintContent() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String content = prefer.getString(KEY_BLUEPRINT_CONTENT, "");
        return content;
    }

    public void delBluePrintContent(String content) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BLUEPRINT_CONTENT);
        editor.commit();
    }

    public void setBluePrintSelectedPic(String pic) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BLUEPRINT_SELECTED_PIC, pic);
        editor.commit();
    }

    /**
     * Returns "" when no picture is stored for the blueprint draft.
     */
    public String getBluePrintSelectedPic() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String content = prefer.getString(KEY_BLUEPRINT_SELECTED_PIC, "");
        return content;
    }

    public void delBluePrintSelectedPic(String pic) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_BLUEPRINT_SELECTED_PIC);
        editor.commit();
    }
    
    /**
     * The key is the prefix joined straight to the plugin name with no separator, so plugin "chat"
     * is stored under KEY_PLUGIN_INDEXchat; plugin names must not join with the prefix into a key
     * used elsewhere.
     */
    public void setPluginIndex(String plunginName, String indexPath) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_PLUGIN_INDEX + plunginName, indexPath);
        editor.commit();
    }
    
    /**
     * Returns "" for a plugin whose index path was never stored.
     */
    public String getPluginIndex(String plunginName) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_PLUGIN_INDEX + plunginName, "");
    }
    
    /**
     * Key built the same way as the index, for example KEY_PLUGIN_VERSION_CODEchat, so the index
     * path and version code of one plugin are two separate entries written by two separate
     * commits.
     */
    public void setPluginVerisonCode(String plunginName, int versionCode) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_PLUGIN_VERSION_CODE + plunginName, versionCode);
        editor.commit();
    }
    
    
    /**
     * 0 means no version code has been stored for that plugin name.
     */
    public int getPluginVersionCode(String plunginName) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_PLUGIN_VERSION_CODE + plunginName, 0);
    }
    

    public void setTryTimes(int times) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_TRY_TIMES, times);
        editor.commit();
    }

    /**
     * Defaults to 0 when no count has been stored.
     */
    public int getTryTimes() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_TRY_TIMES, 0);
        return id;
    }

    /**
     * Same effect as setIsFirstFLag(false); getIsFirstFlag then returns false until true is stored
     * again.
     */
    public void setNotFirstFlag() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_FIRST, false);
        editor.commit();
    }
    public void setIsFirstFLag(boolean b) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_FIRST, b);
        editor.commit();
    }

    /**
     * true until a value is stored, so a fresh install reports itself as the first run.
     */
    public boolean getIsFirstFlag() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        boolean is = prefer.getBoolean(KEY_FIRST, true);
        return is;
    }

    /**
     * Compares the installed versionCode with the one last recorded and records the new one, so
     * the true result comes once per version change: a fresh install whose code is 12 finds the
     * default 0, stores 12 and returns true, the next call finds 12 == 12 and returns false, and
     * an update to 13 returns true once more.
     */
    public boolean getIsVersionFirstFlag() {
        // Stays 0 when the package lookup below throws, since the empty catch leaves it unchanged;
        // a stored 0 then compares equal and the method returns false.
        int version = 0;

        PackageInfo pi;
        try {
            pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionCode;
        } catch (Exception e) {
        }
        
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int lastVersion = prefer.getInt(KEY_VERSION, 0);
        if (lastVersion != version) {
            SharedPreferences.Editor editor = prefer.edit();
            // Writing the current version before returning true is what makes the result one-shot;
            // leaving this out would make every call after an update return true.
            editor.putInt(KEY_VERSION, version);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * The database name itself is the key, with no prefix, so a name equal to any other key string
     * in this file would share that entry; -1 means no version has been recorded for that name.
     */
    public int getDzbDbVersion(String dbName) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int version = prefer.getInt(dbName, -1);
        return version;
    }

    /**
     * Writes under the bare database name, the key getDzbDbVersion reads.
     */
    public void setDzbDbVersion(String dbName, int dbVersion) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(dbName, dbVersion);
        editor.commit();
    }
    
    /**
     * Never returns less than 1: a missing entry (default 0) or a negative stored id both come
     * back as 1, for example a stored -5 gives 1, so a caller cannot tell a stored 1 from no id at
     * all.
     */
    public int getUserId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_USERID, 0);
        if (id <= 0) {
            id = 1;
        }
        return id;
    }

    public void setUserId(int id) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_USERID, id);
        editor.commit();
    }
    
    public void setYsxUserId(int yxsUseId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_YSXUSERID, yxsUseId);
        editor.commit();
    }

    /**
     * Unlike getUserId, returns the stored value unclamped, with 0 when nothing is stored.
     */
    public int getYsxUserId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_YSXUSERID, 0);
        return id;
    }
    
    public void setUserFlag(int userflag) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_USERFLAG, userflag);
        editor.commit();
    }
    
    /**
     * 0 when no flag has been stored.
     */
    public int getUserFlag() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_USERFLAG, 0);
        return id;
    }

    public String getUserName() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String username = prefer.getString(KEY_USERNAME, "");
        return username;
    }

    public void setUserName(String username) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_USERNAME, username);
        editor.commit();
    }

    /**
     * Returns "" when no avatar URL has been stored.
     */
    public String getUserHeadUrl() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String username = prefer.getString(KEY_USERHEAD_URL, "");
        return username;
    }

    public void setUserHeadUrl(String username) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_USERHEAD_URL, username);
        editor.commit();
    }

    /**
     * A negative stored count is read back as 0, so a value of -3 gives 0; the stored entry itself
     * is left as it is.
     */
    public int getFollowedCount() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_FOLLOWED_COUNT, 0);
        if (id < 0) {
            id = 0;
        }
        return id;
    }

    public void setFollowedCount(int count) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_FOLLOWED_COUNT, count);
        editor.commit();
    }

    /**
     * Missing and negative values both read as 0; setAdCheckTime stores whatever it gets and the
     * clamping happens only here on read.
     */
    public int getAdCheckTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int time = prefer.getInt(KEY_AD_CHECKTIME, 0);
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    public void setAdCheckTime(int time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_AD_CHECKTIME, time);
        editor.commit();
    }

    /**
     * Same clamping as getAdCheckTime, applied to the group check time.
     */
    public int getGroupCheckTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int time = prefer.getInt(KEY_GROUP_CHECKTIME, 0);
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    public void setGroupCheckTime(int time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_GROUP_CHECKTIME, time);
        editor.commit();
    }

    /**
     * Same clamping as getAdCheckTime, applied to the hot check time.
     */
    public int getHotCheckTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int time = prefer.getInt(KEY_HOT_CHECKTIME, 0);
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    public void setHotCheckTime(int time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_HOT_CHECKTIME, time);
        editor.commit();
    }

    /**
     * Clamps a negative stored id to 0 and returns 0 when none is stored; this id lives apart from
     * the KEY_POP_ID that setPopAd writes.
     */
    public int getLastPopAdId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int time = prefer.getInt(KEY_POP_AD_ID, 0);
        if (time < 0) {
            time = 0;
        }
        return time;
    }

    /**
     * A zero id is ignored, so this method can never reset the stored id to 0: setLastPopAdId(0)
     * leaves a stored 42 in place and getLastPopAdId keeps returning 42.
     */
    public void setLastPopAdId(int id) {
        if (id != 0) {
            SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefer.edit();
            editor.putInt(KEY_POP_AD_ID, id);
            editor.commit();
        }
    }

    /**
     * Rebuilds the ad saved by setPopAd; returns null when KEY_POP_ID is missing or 0, otherwise a
     * message whose other fields fall back to "" or 0 when their keys are absent.
     */
    public PopAdStruct getPopAd() {
        PopAdStruct.Builder builder = PopAdStruct.newBuilder();
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_POP_ID, 0);

        if (id == 0) {
            return null;
        }

        // Each stored field is copied into the builder in turn; the id check above ensures none of
        // this runs for an absent ad.
        builder.setPopId(id);
        builder.setProvider(prefer.getString(KEY_POP_PROVIDER, ""));
        builder.setPicUrl(prefer.getString(KEY_POP_PICURL, ""));
        builder.setPopUrl(prefer.getString(KEY_POP_POPURL, ""));
        builder.setType(prefer.getInt(KEY_POP_TYPE, 0));
        builder.setOverTime(prefer.getInt(KEY_POP_OVERTIME, 0));
        builder.setRemark(prefer.getString(KEY_POP_REMARK, ""));

        return builder.build();
    }

    /**
     * A null argument is ignored. The write is not done here but posted to the AppEngine main
     * handler and run later on that handler's thread, so a getPopAd issued straight after this
     * call, even from the main thread, can still see the previous ad.
     */
    public void setPopAd(final PopAdStruct ps) {
        if (ps != null) {
            AppEngine.getInstance().getMainHandler().post(new Runnable(){
                @Override
                public void run() {
                    // All seven fields go through one editor and one commit, so once the commit
                    // has run readers see the new ad as a whole, never a mix of old and new
                    // fields.
                    SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefer.edit();
                    editor.putInt(KEY_POP_ID, ps.getPopId());
                    editor.putString(KEY_POP_PROVIDER, ps.getProvider());
                    editor.putString(KEY_POP_PICURL, ps.getPicUrl());
                    editor.putString(KEY_POP_POPURL, ps.getPopUrl());
                    editor.putInt(KEY_POP_TYPE, ps.getType());
                    editor.putInt(KEY_POP_OVERTIME, ps.getOverTime());
                    editor.putString(KEY_POP_REMARK, ps.getRemark());
                    editor.commit();
                }
            });
        }
    }

    /**
     * Stored as an int with no checking; getPopAdStat returns 0 until something is stored.
     */
    public void setPopAdStat(int is) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_POP_STAT, is);
        editor.commit();
    }

    public int getPopAdStat() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int is = prefer.getInt(KEY_POP_STAT, 0);
        return is;
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getOptionUpdateTimes() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_OPTION_UPDATE_TIMES, 0);
        return id;
    }

    public void setOptionUpdateTimes(int times) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_OPTION_UPDATE_TIMES, times);
        editor.commit();
    }

    /**
     * false until setLightModeFlag stores a value.
     */
    public boolean getLightModeFlag() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_LIGHT_MODE, false);
    }

    public void setLightModeFlag(boolean isOpen) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_LIGHT_MODE, isOpen);
        editor.commit();
    }

    /**
     * Returns "" when no server IP has been stored.
     */
    public String getServerIP() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_SERVER_IP, "");
        return time;
    }

    public void setServerIP(String ip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SERVER_IP, ip);
        editor.commit();
    }

    /**
     * Returns "" when no tip text has been stored.
     */
    public String getContentTip() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_CONTENT_TIP, "");
        return time;
    }

    public void setContentTip(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_CONTENT_TIP, tip);
        editor.commit();
    }

    /**
     * The user id and channel id are kept as two separate strings with separate commits; each
     * reads "" when absent.
     */
    public String getBaiduUserId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_BAIDU_USER_ID, "");
        return time;
    }

    public void setBaiduUserId(String uid) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BAIDU_USER_ID, uid);
        editor.commit();
    }

    public String getBaiduChannelId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_BAIDU_CHANNEL_ID, "");
        return time;
    }

    public void setBaiduChannelId(String cid) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BAIDU_CHANNEL_ID, cid);
        editor.commit();
    }

    /**
     * The app id, app key and redirect URL here are separate string entries that read "" when
     * absent, so a caller must check each one instead of assuming all three were stored together.
     */
    public String getQQAppId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_QQ_APP_ID, "");
        return time;
    }

    public void setQQAppId(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QQ_APP_ID, tip);
        editor.commit();
    }

    public String getQQAppKey() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_QQ_APP_KEY, "");
        return time;
    }

    public void setQQAppKey(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QQ_APP_KEY, tip);
        editor.commit();
    }

    public String getQQRedirectUrl() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_QQ_REDIRECT_URL, "");
        return time;
    }

    public void setQQRedirectUrl(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QQ_REDIRECT_URL, tip);
        editor.commit();
    }

    /**
     * Same layout as the getQQAppId group: three separate string entries with "" for any that is
     * absent.
     */
    public String getSinaAppId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_SINA_APP_ID, "");
        return time;
    }

    public void setSinaAppId(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SINA_APP_ID, tip);
        editor.commit();
    }

    public String getSinaAppKey() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_SINA_APP_KEY, "");
        return time;
    }

    public void setSinaAppKey(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SINA_APP_KEY, tip);
        editor.commit();
    }

    public String getSinaRedirectUrl() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String time = prefer.getString(KEY_SINA_REDIRECT_URL, "");
        return time;
    }

    public void setSinaRedirectUrl(String tip) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SINA_REDIRECT_URL, tip);
        editor.commit();
    }

    /**
     * Token, expiry and uid are separate entries, each written by its own commit; saving a login
     * means calling all three setters, and a failure partway leaves only some of them stored.
     */
    public String getSinaToken() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String token = prefer.getString(KEY_SINA_TOKEN, "");
        return token;
    }

    public void setSinaToken(String token) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SINA_TOKEN, token);
        editor.commit();
    }

    /**
     * Stored as an int and read with getInt; 0 when no expiry has been stored.
     */
    public int getSinaExpireTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_SINA_EXPIRE_TIME, 0);
    }

    public void setSinaExpireTime(int expireTime) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_SINA_EXPIRE_TIME, expireTime);
        editor.commit();
    }

    public String getSinaUid() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_SINA_UID, "");
    }

    public void setSinaUid(String id) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_SINA_UID, id);
        editor.commit();
    }

    /**
     * Token, expiry and open id are kept and written the same way as the getSinaToken group, one
     * commit per value.
     */
    public String getQQToken() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String token = prefer.getString(KEY_QQ_TOKEN, "");
        return token;
    }

    public void setQQToken(String token) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QQ_TOKEN, token);
        editor.commit();
    }

    /**
     * 0 when no expiry has been stored.
     */
    public int getQQExpireTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_QQ_EXPIRE_TIME, 0);
    }

    public void setQQExpireTime(int expireTime) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_QQ_EXPIRE_TIME, expireTime);
        editor.commit();
    }

    public String getQQOpenId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_QQ_OPEN_ID, "");
    }

    public void setQQOpenId(String id) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QQ_OPEN_ID, id);
        editor.commit();
    }
    
    /**
     * Returns null when valueOf finds no constant for the stored number or throws, since the catch
     * swallows the exception; with nothing stored the lookup uses 0, so the result then depends on
     * whether eThirdType has a constant numbered 0.
     */
    public eThirdType getAccountType() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int type = prefer.getInt(KEY_THIRD_TYPE, 0);
        eThirdType type1 = null;
        try { 
            type1 = eThirdType.valueOf(type);
        } catch (Exception e) {
        }
        return type1;
    }
    
    /**
     * The argument must not be null, because getNumber() is called on it; only the enum's number
     * is stored, so reading it back relies on that number still naming the same constant.
     */
    public void setAccountType(eThirdType type) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_THIRD_TYPE, type.getNumber());
        editor.commit();
        
    }
    
    /**
     * Removing the key instead of writing a value makes getAccountType look up its default 0
     * again.
     */
    public void delAccountType() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.remove(KEY_THIRD_TYPE);
        editor.commit();
    }

    /**
     * Unlike most string getters here, the default is null rather than "", so callers must handle
     * null as well as a stored token.
     */
    public String getAccessToken() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String token = prefer.getString(KEY_ACCESS_TOKEN, null);
        return token;
    }

    public void setAccessToken(String token) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_ACCESS_TOKEN, token);
        editor.commit();
    }

    /**
     * Also defaults to null when no open id has been stored.
     */
    public String getOpenId() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_OPENID, null);
    }

    public void setOpenId(String openId) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_OPENID, openId);
        editor.commit();
    }

    /**
     * 0 when no expiry has been stored under EXPIRE_TIME.
     */
    public int getExpireTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_EXPIRE_TIME, 0);
    }

    public void setExpireTime(int expireTime) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_EXPIRE_TIME, expireTime);
        editor.commit();
    }
    
    /**
     * The love draft is spread over five keys that are written one at a time: type and sex read 0
     * when absent, while account, nickname and info read null.
     */
    public int getLoveDraftType() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_LOVE_DRAFT_TYPE, 0);
    }

    public void setLoveDraftType(int type) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_LOVE_DRAFT_TYPE, type);
        editor.commit();
    }
    
    /**
     * null rather than "" when no account has been stored.
     */
    public String getLoveDraftAccount() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_LOVE_DRAFT_ACCOUNT, null);
    }

    public void setLoveDraftAccount(String str) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_LOVE_DRAFT_ACCOUNT, str);
        editor.commit();
    }

    public int getLoveDraftSex() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_LOVE_DRAFT_SEX, 0);
    }

    public void setLoveDraftSex(int type) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_LOVE_DRAFT_SEX, type);
        editor.commit();
    }

    /**
     * null when no nickname has been stored.
     */
    public String getLoveDraftNickName() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_LOVE_DRAFT_NICKNAME, null);
    }

    public void setLoveDraftNickName(String str) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_LOVE_DRAFT_NICKNAME, str);
        editor.commit();
    }

    /**
     * null when no info text has been stored.
     */
    public String getLoveDraftInfo() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_LOVE_DRAFT_INFO, null);
    }

    public void setLoveDraftInfo(String str) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_LOVE_DRAFT_INFO, str);
        editor.commit();
    }
    
    /**
     * Stored as an int; getLoveActionTime returns 0 until this has been called.
     */
    public void setLoveActionTime(int time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_LOVE_ACTION_TIME, time);
        editor.commit();
    }
    
    public int getLoveActionTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_LOVE_ACTION_TIME, 0);
    }

    /**
     * true until a value is stored, so on a fresh install this help flag reads as set.
     */
    public boolean getIsShowLoveNewHelp() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_LOVE_NEW_HELP, true);
    }
    
    public void setIsShowLoveNewHelp(boolean b) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_LOVE_NEW_HELP, b);
        editor.commit();
    }
    
    /**
     * true until setIsFirstCopyLoveAccount stores a value.
     */
    public boolean getIsFirstCopyLoveAccount() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_LOVE_COPY_FIRST, true);
    }
    
    public void setIsFirstCopyLoveAccount(boolean b) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_LOVE_COPY_FIRST, b);
        editor.commit();
    }
    
    /**
     * Stored as an int with no clamping; 0 is read until something is stored.
     */
    public void setXFDataCheckTime(int time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_XF_DATA_CHECK_TIME, time);
        editor.commit();
    }
    
    public int getXFDataCheckTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_XF_DATA_CHECK_TIME, 0);
    }
    
    /**
     * x and y are separate keys with separate commits; with neither stored both read 0, so a saved
     * position of (0, 0) looks the same as none.
     */
    public void setXFPosX(int x) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_XF_POS_X, x);
        editor.commit();
    }
    
    public int getXFPosX() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_XF_POS_X, 0);
    }
    
    public void setXFPosY(int x) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_XF_POS_Y, x);
        editor.commit();
    }
    
    public int getXFPosY() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_XF_POS_Y, 0);
    }
    
    
    /**
     * The fallback path is built on every call from the app config's game id, for example id 7
     * gives "/wbgl/7"; Java evaluates that argument even when KEY_IMG is stored, so AppEngine and
     * its config must be available before this is called.
     */
    public String getSDCardDir() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_IMG_DIR, "/wbgl/" + AppEngine.getInstance().getAppConfig().getGameID());
    }
    
    /**
     * Returns "" when no base URL has been stored.
     */
    public String getBaseUrl() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String target = prefer.getString(KEY_BASEURL, "");
        return target;
    }

    public void setBaseUrl(String url) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_BASEURL, url);
        editor.commit();
    }
    
    /**
     * Turns the stored '#'-joined string back into a fresh list, for example "a#b#c" becomes [a,
     * b, c]; a missing or empty value gives an empty list, never null.
     */
    public List<String> getInviteZhuanJiaData() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String result = prefer.getString(KEY_BBS_INVITE_ZHUANJIA, "");
        List<String> list = new ArrayList<String>();
        // This check matters because splitting "" yields one empty string, which would otherwise
        // come back as a one-item list.
        if (!TextUtils.isEmpty(result)) {
            String[] arr = result.split("#");
            for (int i = 0; i < arr.length; i++) {
                list.add(arr[i]);
            }
        }
        return list;
    }

    // The list is stored as a single '#'-separated string
    public void setInviteZhuanJiaData(List<String> list) {
        // A null list leaves the stored value as it was; an empty list stores "", which
        // getInviteZhuanJiaData reads back as an empty list, and items must not contain '#' or
        // they come back split into several items.
        if (list != null) {
            String temp = "";
            for (int i = 0; i < list.size(); i++) {
                temp += list.get(i);
                // The separator goes after every item but the last, so [a, b, c] builds "a", "a#",
                // "a#b", "a#b#" and finally "a#b#c".
                if (i != list.size() - 1) {
                    temp += "#";
                }
            }
            SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefer.edit();
            editor.putString(KEY_BBS_INVITE_ZHUANJIA, temp);
            editor.commit();
        }
    }

    /**
     * false when no value has been stored under this key.
     */
    public boolean getGameDBPicZipExit() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_GAMEDB_PIC_ZIP_EXIT, false);
    }

    /**
     * Preferences hold no byte arrays, so the message's protobuf bytes are stored as Base64 text;
     * a null message or any exception while encoding writes nothing and leaves the earlier stored
     * text in place.
     */
    public void setCheckNumSC(CheckNumSC sc) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        if (sc != null) {
            try {
                char[] chars = Base64Coder.encode(sc.toByteArray());
                String str = new String(chars);
                editor.putString(KEY_CHECK_TIPS, str);
                // commit sits inside both the null check and the try, so only a fully encoded
                // string is ever saved.
                editor.commit();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Undoes setCheckNumSC by decoding the Base64 text and parsing the bytes; returns null when
     * nothing is stored, when the text is empty, or when decoding or parsing throws, in which case
     * the stack trace is printed.
     */
    public CheckNumSC getCheckNumSC() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        String str = prefer.getString(KEY_CHECK_TIPS, null);
        CheckNumSC sc = null;
        if (!TextUtils.isEmpty(str)) {
            try {
                sc = CheckNumSC.parseFrom(Base64Coder.decode(str));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sc;
    }

    /**
     * These timestamps are stored as longs, unlike the int check times above, so they must be read
     * with getLong; SharedPreferences throws ClassCastException when a stored long is read with
     * getInt.
     */
    public void setCheckInTime(long time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(KEY_CHECKIN_TIME, time);
        editor.commit();
    }

    /**
     * 0 when no check-in time has been stored.
     */
    public long getCheckInTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        long time = prefer.getLong(KEY_CHECKIN_TIME, 0);
        return time;
    }
    
    public void setPublishShowTime(long time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(KEY_SHOW_PUBLISH_NOTIFY_TIME, time);
        editor.commit();
    }
    
    /**
     * 0 until setPublishShowTime stores a value.
     */
    public long getPublishShowTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        long time = prefer.getLong(KEY_SHOW_PUBLISH_NOTIFY_TIME, 0);
        return time;
    }
    
    public void setShowPopUpTime(long time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(KEY_POPUP_AD_SHOW_TIME, time);
        editor.commit();
    }
    
    /**
     * 0 until setShowPopUpTime stores a value.
     */
    public long getShowPopUpTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        long time = prefer.getLong(KEY_POPUP_AD_SHOW_TIME, 0);
        return time;
    }

    public void setAlertCheckInTime(long time) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putLong(KEY_ALRERT_CHECKIN_TIME, time);
        editor.commit();
    }
    
    /**
     * 0 until setAlertCheckInTime stores a value.
     */
    public long getAlertCheckInTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        long time = prefer.getLong(KEY_ALRERT_CHECKIN_TIME, 0);
        return time;
    }

    /**
     * Stored as an int, unlike the long timestamps just above.
     */
    public void setHomeDynamicDataTime(int lastTime) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_HOME_DYNAMIC_DATA_TIME, lastTime);
        editor.commit();
    }

    /**
     * With nothing stored the default is the current time in whole seconds, worked out on each
     * call: 12,345,678 ms divides to 12,345 before the cast to int.
     */
    public int getHomeDynamicDataTime() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_HOME_DYNAMIC_DATA_TIME, (int) (System.currentTimeMillis() / 1000));
    }
    
    /**
     * Opens the file through the Context passed in rather than mContext; the file name is the
     * same, so within the app it reaches the same entries as the other accessors. Returns null
     * when nothing is stored.
     */
    public String getNextFlashPic(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_NEXT_FLASH_PIC, null);
    }
    
    /**
     * Writes through the given Context to the same file that getNextFlashPic reads.
     */
    public void setNextFlashPic(Context context, String pic) {
        SharedPreferences prefer = context.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_NEXT_FLASH_PIC, pic);
        editor.commit();
    }
    
    public void setPromptCount(int count) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_PROMPT_COUNT, count);
        editor.commit();
    }
    
    /**
     * 0 when no prompt count has been stored.
     */
    public int getPromptCount() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_PROMPT_COUNT, 0);
    }
    
    public void setTestServerUrlType(int type) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_TEST_SERVER_URL_TYPE, type);
        editor.commit();
    }
    
    /**
     * Defaults to 1, not 0, when no type has been stored.
     */
    public int getTestServerUrlType() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_TEST_SERVER_URL_TYPE, 1);
    }
    
    /**
     * Stores the passed value as it is, so passing true puts the flag back into the state
     * isFristUseDing reports on a fresh install.
     */
    public void setFristUseDing(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_FRIST_USE_DING, isFrist);
        editor.commit();
    }
    
    public boolean isFristUseDing() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_FRIST_USE_DING, true);
    }
    
    public void setFristUseSelect(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_FRIST_USE_SELECT, isFrist);
        editor.commit();
    }
    
    /**
     * true until setFristUseSelect stores a value.
     */
    public boolean isFristUseSelect() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_FRIST_USE_SELECT, true);
    }
    
    public void setFristUseOrginal(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_FRIST_USE_ORGINAL, isFrist);
        editor.commit();
    }
    
    public boolean isFristUseOrginal() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_FRIST_USE_ORGINAL, true);
    }
    
    public void setFristUseAskList(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_ASK_LIST, isFrist);
        editor.commit();
    }
    
    /**
     * true until setFristUseAskList stores a value.
     */
    public boolean isFristUseAskList() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_ASK_LIST, true);
    }

    /**
     * Reads KEY_IS_FRIST_PUBLIC_NUMBER_LIST, the stored string behind this constant; true until a
     * value is stored.
     */
    public boolean isFristUsePublicNumberList() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_PUBLIC_NUMBER_LIST, true);
    }
    
    public void setFristUsePublicNumberList(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_PUBLIC_NUMBER_LIST, isFrist);
        editor.commit();
    }

    /**
     * true until setFristUseSpecialAreaDetail stores a value.
     */
    public boolean isFristUseSpecialAreaDetail() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_SPECIAL_AREA_DETAIL, true);
    }
    
    public void setFristUseSpecialAreaDetail(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_SPECIAL_AREA_DETAIL, isFrist);
        editor.commit();
    }

    public void setFristUsePublishGonglue(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_GONGLUE, isFrist);
        editor.commit();
    }
    
    /**
     * The stored key is KEY_FRIST_USE_GONGLUE; true until a value is stored.
     */
    public boolean isFristUsePublishGonglue() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_GONGLUE, true);
    }
    
    public void setFristUseFeedList(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_FEED_LIST, isFrist);
        editor.commit();
    }
    
    /**
     * true until setFristUseFeedList stores a value.
     */
    public boolean isFristUseFeedList() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_FEED_LIST, true);
    }

    public void setFristUseCommunityDetail(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_COMMUNITY_DETAIL, isFrist);
        editor.commit();
    }
    
    
    /**
     * true until setFristUseCommunityDetail stores a value.
     */
    public boolean isFristUseCommunityDetail() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_COMMUNITY_DETAIL, true);
    }

    public void setFristUseEditInfo(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_EDIT_INFO, isFrist);
        editor.commit();
    }
    
    
    /**
     * true until setFristUseEditInfo stores a value.
     */
    public boolean isFristUseEditInfo() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_EDIT_INFO, true);
    }
    
    public void setFristUseStewardDiscription(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_STEWARD_DISACRIOTION, isFrist);
        editor.commit();
    }
    
    
    /**
     * true until setFristUseStewardDiscription stores a value.
     */
    public boolean isFristUseStewardDiscription() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_STEWARD_DISACRIOTION, true);
    }

    public void setFristUsePublishAsk(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_PUBLISH_ASK, isFrist);
        editor.commit();
    }
    
    /**
     * Stored under KEY_FRIST_USE_ASK; true until a value is stored.
     */
    public boolean isFristUsePublishAsk() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_PUBLISH_ASK, true);
    }
    
    public void setFristUsePublishBluePrint(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_BLUEPRINT, isFrist);
        editor.commit();
    }
    
    /**
     * Stored under KEY_FRIST_USE_BLUEPRINT; true until a value is stored.
     */
    public boolean isFristUsePublishBluePrint() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_BLUEPRINT, true);
    }

    
    public void setFristUseCollect(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_COLLECT, isFrist);
        editor.commit();
    }
    
    /**
     * true until setFristUseCollect stores a value.
     */
    public boolean isFristUseCollect() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_COLLECT, true);
    }

    public void setFristUseFriendsCircle(boolean isFrist) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putBoolean(KEY_IS_FRIST_USE_FRIENDS_CIRCLE, isFrist);
        editor.commit();
    }
    
    /**
     * true until setFristUseFriendsCircle stores a value.
     */
    public boolean isFristUseFriendsCircle() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getBoolean(KEY_IS_FRIST_USE_FRIENDS_CIRCLE, true);
    }
    
    /**
     * Kept under KEY_APP_VERSON, apart from the KEY_VERSION entry that getIsVersionFirstFlag
     * maintains, so setting this has no effect on that check; 0 when nothing is stored.
     */
    public int getAppVersion() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getInt(KEY_APP_VERSON, 0);
    }
    
    public void setAppVersion(int version) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_APP_VERSON, version);
        editor.commit();
    }
    
    /**
     * Returns "" when no access key has been stored.
     */
    public String getQiniuAccessKey() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_QINIU_ACESS_KEY, "");
    }
    
    public void setQiniuAccessKey(String accessKey) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QINIU_ACESS_KEY, accessKey);
        editor.commit();
    }

    /**
     * Returns "" when no secret key has been stored.
     */
    public String getQiniuSecretKey() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_QINIU_SECRET_KEY, "");
    }
    
    public void setQiniuSecretKey(String secretKey) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QINIU_SECRET_KEY, secretKey);
        editor.commit();
    }
    
    /**
     * Returns "" when no upload token has been stored.
     */
    public String getQiniuUploadToken() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        return prefer.getString(KEY_QINIU_UPLOAD_TOKEN, "");
    }
    
    public void setQiniuUploadToken(String uploadToken) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putString(KEY_QINIU_UPLOAD_TOKEN, uploadToken);
        editor.commit();
    }
    
    /**
     * Any stored value at or below 0 reads as 0, so a stored -3 gives 0, and with nothing stored
     * the result is 0 too.
     */
    public int getADVersion() {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        int id = prefer.getInt(KEY_ADVERSION, 0);
        if (id <= 0) {
            id = 0;
        }
        return id;
    }

    /**
     * Stores the value unclamped; the clamping to 0 happens only when getADVersion reads it.
     */
    public void setADVersion(int id) {
        SharedPreferences prefer = mContext.getSharedPreferences(FILE_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt(KEY_ADVERSION, id);
        editor.commit();
    }

}
