/*
 * Integer event codes are grouped into disjoint ranges: UI events from 1000 to 2000, cache events
 * from 3000 to 4000 and upload events from 5000 to 6000. Most UI codes are written as
 * UI_EVENT_BEGIN plus an offset. The declaration order does not follow numeric order, so the next
 * free code has to be found by scanning every offset, not by reading the last line.
 */
package com.seldaro.yxgl.event;

public class EventDispatcherEnum {
    /**
     * CACHE_EVENT_START and CACHE_EVENT_END only bound a range; no cache code is declared in this
     * class.
     */
    public static final int CACHE_EVENT_START = 3000;

    public static final int CACHE_EVENT_END = 4000;

    /**
     * As with the cache range, only the bounds of the upload range appear here.
     */
    public static final int UPLOAD_EVENT_START = 5000;

    public static final int UPLOAD_EVENT_END = 6000;

    /**
     * Each UI code below is derived from this base. Changing it shifts every code written as an
     * offset, but not the two literal values 1002 and 1003.
     */
    public static final int UI_EVENT_BEGIN = 1000;

    /**
     * 1000 + 1 gives 1001.
     */
    public static final int UI_EVENT_SHARE_WX_SUC = UI_EVENT_BEGIN + 1;

    /**
     * The literal 1002 equals UI_EVENT_BEGIN + 2, continuing the sequence after 1001.
     */
    public static final int UI_EVENT_GET_USERIFO_WANBADAN = 1002;

    public static final int UI_EVENT_GET_USERIFO_EDITINFO_SUC = 1003;

    /**
     * 1000 + 22 gives 1022. Offsets 4 to 21 are declared further down the file.
     */
    public static final int UI_EVENT_ATTION_SUC = UI_EVENT_BEGIN + 22;

    public static final int UI_EVENT_ATTION_ZQ = UI_EVENT_BEGIN + 23;

    public static final int UI_EVENT_QQ_OAUTH_FAIL = UI_EVENT_BEGIN + 24;

    /**
     * Offset 26 is declared before offset 25. The QQ share codes occupy 1024 to 1028 in the order
     * OAUTH_FAIL, SHARE_SUCC, SHARE_FAIL, ZONE_SHARE_SUCC, ZONE_SHARE_FAIL.
     */
    public static final int UI_EVENT_QQ_SHARE_FAIL = UI_EVENT_BEGIN + 26;

    public static final int UI_EVENT_QQ_SHARE_SUCC = UI_EVENT_BEGIN + 25;

    public static final int UI_EVENT_QQ_ZONE_SHARE_FAIL = UI_EVENT_BEGIN + 28;

    public static final int UI_EVENT_SHARE_RESULT = UI_EVENT_BEGIN + 29;

    public static final int UI_EVENT_QQ_ZONE_SHARE_SUCC = UI_EVENT_BEGIN + 27;

    public static final int UI_EVENT_CANCEL_SHARE = UI_EVENT_BEGIN + 30;

    public static final int UI_EVENT_PUBLISH_BLUEPRINT_SUC = UI_EVENT_BEGIN + 31;

    public static final int UI_EVENT_DOWNLOAD_SUC = UI_EVENT_BEGIN + 32;

    public static final int UI_EVENT_PUBLISH_TIE_SUC = UI_EVENT_BEGIN + 33;

    public static final int UI_EVENT_PUBLISH_TIE_FAIL = UI_EVENT_BEGIN + 34;

    public static final int UI_EVENT_ADD_TAG_CHANGED = UI_EVENT_BEGIN + 35;

    public static final int UI_EVENT_GENTIE_FAKE_MSG = UI_EVENT_BEGIN + 36;

    public static final int UI_EVENT_GENTTIE_SUC = UI_EVENT_BEGIN + 37;

    public static final int UI_EVNET_GENTIE_FAIL = UI_EVENT_BEGIN + 38;

    public static final int UI_EVENT_DELTE_TOPIC_TIE_SUC = UI_EVENT_BEGIN + 39;

    public static final int UI_EVENT_COMMENT_TIE_FAIL = UI_EVENT_BEGIN + 42;

    public static final int UI_EVENT_COMMENT_TIE_FAKE_MSG = UI_EVENT_BEGIN + 40;

    public static final int UI_EVENT_COMMENT_TIE_SUC = UI_EVENT_BEGIN + 41;

    public static final int UI_EVENT_POST_DELETE_SUC = UI_EVENT_BEGIN + 42;

    public static final int UI_EVENT_DASHANG_SUC = UI_EVENT_BEGIN + 43;

    public static final int UI_EVENT_PUBLISH_ASK_SUC = UI_EVENT_BEGIN + 44;

    public static final int UI_EVENT_ASK_REPLY_SUC = UI_EVENT_BEGIN + 45;

    public static final int UI_EVENT_RECOMMAND_TAG_CHANGED = UI_EVENT_BEGIN + 46;

    /**
     * From offset 47 onward the codes rise in declaration order up to 1075.
     */
    public final static int UI_EVENT_SET_MANAGER_AGREE_STATUS_SUC = UI_EVENT_BEGIN + 47;

    public final static int UI_EVENT_SET_MANAGER_REJECT_STATUS_SUC = UI_EVENT_BEGIN + 48;
    public final static int UI_EVENT_SET_MANAGER_CANCLE_SUC = UI_EVENT_BEGIN + 49;
    public static final int UI_EVENT_FOLLOW_OR_NOT = UI_EVENT_BEGIN + 50;

    public static final int UI_EVENT_BBS_REPLY_FAIL = UI_EVENT_BEGIN + 51;

    public static final int UI_EVENT_GET_USER_WEALTH = UI_EVENT_BEGIN + 52;

    public static final int UI_EVENT_CHOOSE_AREA_SUC = UI_EVENT_BEGIN + 53;

    public static final int UI_EVENT_DELETE_ASK_SUC = UI_EVENT_BEGIN + 54;
    public static final int UI_EVENT_ADD_COMMUNITY_JING_SUC = UI_EVENT_BEGIN + 55;
    public static final int UI_EVENT_ADD_ASK_JING_SUC = UI_EVENT_BEGIN + 56;
    public static final int UI_EVENT_INPUT_USERINFO = UI_EVENT_BEGIN + 57;
    public static final int UI_EVENT_SPECIAL_AREA_PUBLISH_TIE = UI_EVENT_BEGIN + 58;
    public static final int UI_EVENT_SPECIAL_AREA_PUBLISH_ASK = UI_EVENT_BEGIN + 59;
    public static final int UI_EVENT_PUBLIC_NUMBER_READ = UI_EVENT_BEGIN + 60;
    public static final int UI_EVENT_UPDATE_BADGE_TYPE_COMMUNITY = UI_EVENT_BEGIN + 61;
    public static final int UI_EVENT_GET_PUBLIC_NUMBER_LIST_SUC = UI_EVENT_BEGIN + 62;
    public static final int UI_EVENT_GET_USER_INFO = UI_EVENT_BEGIN + 63;
    public static final int UI_EVENT_GET_RANKING_KINDS_SUC = UI_EVENT_BEGIN + 64;
    public static final int UI_EVENT_ANSWER_FAKE_MSG = UI_EVENT_BEGIN + 65;
    public static final int UI_EVENT_REPLY_ANSWER_FAKE_MSG = UI_EVENT_BEGIN + 66;
    public static final int UI_EVENT_REPLY_ANSWER_SUC = UI_EVENT_BEGIN + 67;
    public static final int UI_EVENT_REPLY_ANSWER_FAIL = UI_EVENT_BEGIN + 68;
    public static final int UI_EVENT_DELETE_ANSWER_SUC = UI_EVENT_BEGIN + 69;
    public static final int UI_EVENT_ADOPT_ANSWER_SUC = UI_EVENT_BEGIN + 70;
    public static final int UI_EVENT_VOTE_ANSWER_SUC = UI_EVENT_BEGIN + 71;
    public static final int UI_EVENT_FOLLOW_USER_SUC = UI_EVENT_BEGIN + 72;
    public static final int UI_EVENT_CANCLE_FOLLOW_USER_SUC = UI_EVENT_BEGIN + 73;
    public static final int UI_EVENT_ACTIVITY_GET_AREA_INFO_SUC = UI_EVENT_BEGIN + 74;
    public static final int UI_EVENT_ACTIVITY_GET_CLOSE_PLUGIN_ACTIVITY_SUC = UI_EVENT_BEGIN + 75;

    public static final int UI_EVENT_UPDATE_AD = UI_EVENT_BEGIN + 53;

    /**
     * The badge-type codes take offsets 4 to 10, giving 1004 to 1010.
     */
    public static final int UI_EVENT_UPDATE_BADGE_TYPE_ZQ = UI_EVENT_BEGIN + 4;

    public static final int UI_EVENT_UPDATE_BADGE_TYPE_MSG_CENTER = UI_EVENT_BEGIN + 5;

    public static final int UI_EVENT_UPDATE_BADGE_TYPE_FRIEND_CIRCLE = UI_EVENT_BEGIN + 6;

    public static final int UI_EVENT_UPDATE_BADGE_TYPE_MINE = UI_EVENT_BEGIN + 7;

    public static final int UI_EVENT_UPDATE_BADGE_TYPE_FANS = UI_EVENT_BEGIN + 8;

    public static final int UI_EVENT_UPDATE_BADGE_TYPE_ORIGINAL = UI_EVENT_BEGIN + 9;

    public static final int UI_EVENT_UPDATE_BADGE_TYPE_DZB_DISVOERY = UI_EVENT_BEGIN + 10;

    /**
     * The message-center updates take 1011, 1012 and 1013.
     */
    public static final int UI_EVENT_UPDATE_MSG_CENTER_COMMENT = UI_EVENT_BEGIN + 11;

    public static final int UI_EVENT_UPDATE_MSG_CENTER_LIKE = UI_EVENT_BEGIN + 12;

    public static final int UI_EVENT_UPDATE_MSG_CENTER_NOTICE = UI_EVENT_BEGIN + 13;

    public static final int UI_EVENT_WANBAEGG_EXCHANGE_SUCC = UI_EVENT_BEGIN + 14;


    public static final int UI_EVENT_DING_SUCC = UI_EVENT_BEGIN + 15;

    /**
     * The login and logout results take consecutive codes 1016 to 1019.
     */
    public static final int UI_EVENT_LOGIN_SUCC = UI_EVENT_BEGIN + 16;

    public static final int UI_EVENT_LOGIN_FAIL = UI_EVENT_BEGIN + 17;

    public static final int UI_EVENT_LOGIN_OUT_SUCC = UI_EVENT_BEGIN + 18;

    public static final int UI_EVENT_LOGIN_OUT_FAIL = UI_EVENT_BEGIN + 19;

    public static final int UI_EVENT_ORGINAL_SUC = UI_EVENT_BEGIN + 20;

    public static final int UI_EVENT_BLUEPRINT_SUC = UI_EVENT_BEGIN + 21;

    /**
     * The largest UI code declared is UI_EVENT_BEGIN + 75 = 1075, so codes from 1076 up to 1999
     * remain inside the UI range.
     */
    public static final int UI_EVENT_END = 2000;
}
