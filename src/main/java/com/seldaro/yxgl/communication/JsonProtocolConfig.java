/*
 * Holds the request codes and endpoint addresses for the server calls as read-only constants. Cmd
 * gives each request a distinct int code, and RequestUrl gives the full address, built from the
 * configured host. Neither class has methods or changing state. The two tables are linked only by
 * matching names, so a new request needs an entry in each.
 */
package com.seldaro.yxgl.communication;

import com.seldaro.common.YSXConfig;

public class JsonProtocolConfig {
    /**
     * Cmd is a non-static inner class, but its fields are compile-time constants, so they are read
     * as JsonProtocolConfig.Cmd.NAME without creating any instance.
     */
    public final class Cmd {
        /**推荐*/
        public final static int CMD_HOT_RECOMMEND_VIDEO        = 100000;
        public final static int CMD_HOT_RECOMMEND_COMMENTARTY  = 100001;
        /**视频直播*/
        public final static int CMD_VIDEO_DETAIL               = 100002;
        public final static int CMD_GET_VIDEO_BY_GAME          = 100003;
        public final static int CMD_GET_VIDEO_BY_AUTHOR        = 100004;
        public final static int CMD_LOAD_COMMENT               = 100005;
        public final static int CMD_ENTRY_ANCHOR_HOUSE         = 100006;
        public final static int CMD_ANCHOR_HOUSE_INFO          = 100007;
        public final static int CMD_GET_ANCHOR_BANNER          = 100008;
        public final static int CMD_GET_LIVE_LIST              = 100009;
        public final static int CMD_GET_PRETTY_GRIL_LIVE_LIST  = 100010;
        public final static int CMD_COMMENT                    = 100011;
        public final static int CMD_GET_GAME_LIST              = 100012;
        /**
         * The two product-list codes are separate values, but RequestUrl has a single
         * URL_GET_PRODUCT_LIST. Two requests to the same address can therefore still carry
         * different codes.
         */
        public final static int CMD_GET_PRODUCT_LIST_FOR_YB    = 100013;
        public final static int CMD_GET_PRODUCT_LIST_FOR_WBD   = 100014;
        public final static int CMD_GET_GIFT_NUMBER_DES_LIST   = 100015;
        public final static int CMD_GIVE_GIFTS                 = 100016;
        public final static int CMD_ADD_POPULARITY             = 100017;
        public final static int CMD_GET_ANCHOR_INFO            = 100018;
        public final static int CMD_GET_ALBUM_LIST             = 100019;
        public final static int CMD_UPLOAD_ANCHOR_ALBUM        = 100020;
        public final static int CMD_EDIT_ANCHOR_ALBUM          = 100021;
        public final static int CMD_DELETE_ANCHOR_ALBUM        = 100022;
        public final static int CMD_ANCHOR_GIFT                = 100023;
        public final static int CMD_GET_USER_INFO              = 100024;
        public final static int CMD_WITH_FOCUS                 = 100025;
        public final static int CMD_CANCEL_FOCUS               = 100026;
        public final static int CMD_GET_PRICE_OPTION           = 100027;
        public final static int CMD_PRAISE                     = 100028;
        public final static int CMD_VIDEO_REWARD_LIST          = 100029;
        public final static int CMD_ADD_VIDEO_REWARD           = 100030;
        public final static int CMD_ADD_REPORT                 = 100031;
        public final static int CMD_ANCHOR_GIFT_RANKING        = 100032;
        public final static int CMD_WB_DELETE_VIDEO            = 100033;
        /**
         * Adding a code here does not add an address. The matching RequestUrl field has to be
         * written by hand.
         */
        public final static int CMD_VIDEO_ADD_ESSENCE          = 100034;

    }
    /**
     * Each field is a static final built from a method call, so it is not a compile-time constant.
     * It is computed once, when RequestUrl is first initialized. If YSXConfig.getHost() would
     * return a different host later, these strings do not follow it.
     */
    public final static class RequestUrl {

        /**
         * Every address already ends with the query "?ysx_api_version=2.0", so further query
         * parameters must be joined with "&", not "?". For example, a video id added to the detail
         * address gives host + "/v2_video/detail?ysx_api_version=2.0&" + the id parameter.
         */
        public final static String URL_HOT_RECOMMENT_VDIEO =
                YSXConfig.getHost() + "/v2_video/index_recommended?ysx_api_version=2.0";
        public final static String URL_HOT_RECOMMEND_COMMENTARTY =
                YSXConfig.getHost() + "/v2_recommended/get_commentary_user_recomm?ysx_api_version=2.0";
        public final static String URL_VIDEO_DETAIL =
                YSXConfig.getHost() + "/v2_video/detail?ysx_api_version=2.0";
        public final static String URL_GET_VIDEO_BY_GAME =
                YSXConfig.getHost() + "/v2_video/get_game_video?ysx_api_version=2.0";
        public final static String URL_GET_VIDEO_BY_AUTHOR =
                YSXConfig.getHost() + "/v2_video/get_user_video?ysx_api_version=2.0";
        public final static String URL_LOAD_COMMENT =
                YSXConfig.getHost() + "/v2_video/get_video_comment?ysx_api_version=2.0";
        public final static String URL_ENTRY_ANCHOR_HOUSE =
                YSXConfig.getHost() + "/v2_anchor/entry_anchor_house?ysx_api_version=2.0";
        public final static String URL_ANCHOR_HOUSE_INFO =
                YSXConfig.getHost() + "/v2_anchor/anchor_house_info?ysx_api_version=2.0";
        public final static String URL_GET_ANCHOR_BANNER =
                YSXConfig.getHost() + "/v2_anchor/get_anchor_banner?ysx_api_version=2.0";
        public final static String URL_GET_LIVE_LIST =
                YSXConfig.getHost() + "/v2_anchor/get_live_list?ysx_api_version=2.0";
        public final static String URL_COMMMENT =
                YSXConfig.getHost() + "/v2_comment/add_comment?ysx_api_version=2.0";
        /**
         * Unlike the other addresses, this one is built from the YSXConfig.WB_TEST_HOST field
         * instead of YSXConfig.getHost(). A change to what getHost() returns does not move this
         * address.
         */
        public final static String URL_GET_GAME_LIST =
                YSXConfig.WB_TEST_HOST + "/v2_game/get_game_list?ysx_api_version=2.0";
        public final static String URL_GET_PRODUCT_LIST =
                YSXConfig.getHost() + "/v2_product/product_list?ysx_api_version=2.0";
        public final static String URL_GET_GIFT_NUMBER_DES_LIST =
                YSXConfig.getHost() + "/v2_product/gift_number_des_list?ysx_api_version=2.0";
        public final static String URL_GIVE_GIFTS =
                YSXConfig.getHost() + "/v2_product/give_gifts?ysx_api_version=2.0";
        public final static String URL_ADD_POPULARITY =
                YSXConfig.getHost() + "/v2_popularity/add_popularity?ysx_api_version=2.0";
        public final static String URL_GET_ANCHOR_INFO =
                YSXConfig.getHost() + "/v2_anchor/get_anchor_info?ysx_api_version=2.0";
        public final static String URL_GET_ALBUM_LIST =
                YSXConfig.getHost() + "/v2_anchor/get_album_list?ysx_api_version=2.0";
        public final static String URL_UPLOAD_ANCHOR_ALBUM =
                YSXConfig.getHost() + "/v2_anchor/upload_anchor_album?ysx_api_version=2.0";
        public final static String URL_EDIT_ANCHOR_ALBUM =
                YSXConfig.getHost() + "/v2_anchor/edit_anchor_album?ysx_api_version=2.0";
        public final static String URL_DELETE_ANCHOR_ALBUM =
                YSXConfig.getHost() + "/v2_anchor/delete_anchor_album?ysx_api_version=2.0";
        public final static String URL_ANCHOR_GIFT =
                YSXConfig.getHost() + "/v2_anchor/anchor_gifts?ysx_api_version=2.0";
        public final static String URL_GET_USER_INFO =
                YSXConfig.getHost() + "/v2_user/get_user_info_by_uid?ysx_api_version=2.0";
        public final static String URL_WITH_FOCUS =
                YSXConfig.getHost() + "/v2_common/with_focus?ysx_api_version=2.0";
        public final static String URL_CANCEL_FOCUS =
                YSXConfig.getHost() + "/v2_common/cancel_focus?ysx_api_version=2.0";
        public final static String URL_GET_PRICE_OPTION =
                YSXConfig.getHost() + "/v2_order/get_price_option?ysx_api_version=2.0";
        public final static String URL_PRAISE =
                YSXConfig.getHost() + "/v2_up/add?ysx_api_version=2.0";
        public final static String URL_VIDEO_REWARD_LIST =
                YSXConfig.getHost() + "/v2_reward/video_reward_list?ysx_api_version=2.0";
        public final static String URL_ADD_VIDEO_REWARD =
                YSXConfig.getHost() + "/v2_reward/add_video_reward?ysx_api_version=2.0";
        public final static String URL_ADD_REPORT =
                YSXConfig.getHost() + "/v2_report/add_report?ysx_api_version=2.0";
        public final static String URL_ANCHOR_GIFT_RANKING =
                YSXConfig.getHost() + "/v2_popularity/anchor_gift_ranking?ysx_api_version=2.0";
        public final static String URL_WB_DELETE_VIDEO =
                YSXConfig.getHost() + "/v2_video/wb_del_video?ysx_api_version=2.0";
        /**
         * Each path is a "v2_" module segment followed by an action name.
         */
        public final static String URL_VIDEO_ADD_ESSENCE =
                YSXConfig.getHost() + "/v2_video/add_essence?ysx_api_version=2.0";
    }
}
