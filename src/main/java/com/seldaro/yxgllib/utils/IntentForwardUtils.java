/*
 * Provides static helpers that open the app's screens, using one of two routes. Most methods put
 * caller values into an Intent as extras and call startActivity on the given Context. The rest put
 * values into a Bundle and pass a new fragment to BaseActivity.startFragment. Shorter overloads
 * fill in a fixed default and delegate to a longer overload, so each screen's extras are built in
 * one place. Every extra key is a literal string or a constant of the target class, and it must
 * match, in spelling and type, what that target reads. gotoAdLink builds a query string from app
 * and device details and opens the URL with ACTION_VIEW.
 */
package com.seldaro.yxgllib.utils;

import CSProtocol.CSProto;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.image.DeviceUtils;
import com.seldaro.yxgl.protocol.SendMessageHelper;
import com.seldaro.yxgllib.activity.StrategyDiagramActivity;
import com.seldaro.yxgllib.login.OauthHelperFragment;
import com.seldaro.yxgllib.login.WanbaLoginFragment;
import com.seldaro.yxgllib.login.WanbaRegisterFragment;
import com.seldaro.yxgllib.messagecenter.NewMessageCenterFragment;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.AnchorInfoActivity;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.EditUserInfoInputActivity;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.MoreRecommendVideoActivity;
import com.seldaro.yxgllib.ui.RechargeActivity;
import com.seldaro.yxgllib.ui.VideoLivingActivity;
import com.seldaro.yxgllib.ui.VideoRewardMoreActivity;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.fragment.AboutFragment;
import com.seldaro.yxgllib.ui.fragment.AcceptUsersRankingListFragment;
import com.seldaro.yxgllib.ui.fragment.ActiveRankingFragment;
import com.seldaro.yxgllib.ui.fragment.AddGameSpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.AddPublishFragment;
import com.seldaro.yxgllib.ui.fragment.AddTagFragment;
import com.seldaro.yxgllib.ui.fragment.AgreeManagerSucFragment;
import com.seldaro.yxgllib.ui.fragment.AnchorInfoFragment;
import com.seldaro.yxgllib.ui.fragment.AnchorInfoPageFragment;
import com.seldaro.yxgllib.ui.fragment.AnswerDetailActivity;
import com.seldaro.yxgllib.ui.fragment.ApplyToBeManagerFragment;
import com.seldaro.yxgllib.ui.fragment.ApplyZhuanJiaFragment;
import com.seldaro.yxgllib.ui.fragment.ArticleDetailFragment;
import com.seldaro.yxgllib.ui.fragment.ArticleListActivity;
import com.seldaro.yxgllib.ui.fragment.ArticleListFragment;
import com.seldaro.yxgllib.ui.fragment.AskDetailActivity;
import com.seldaro.yxgllib.ui.fragment.BBSHelpView;
import com.seldaro.yxgllib.ui.fragment.BBSListViewFragment;
import com.seldaro.yxgllib.ui.fragment.BBSUserListView;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.fragment.BluePrintDetailFragment;
import com.seldaro.yxgllib.ui.fragment.BrowseRewardTagFragment;
import com.seldaro.yxgllib.ui.fragment.BrowseTagFragment;
import com.seldaro.yxgllib.ui.fragment.ChooseAreaActivity;
import com.seldaro.yxgllib.ui.fragment.CollectionsFragment;
import com.seldaro.yxgllib.ui.fragment.CommodityDetailFragment;
import com.seldaro.yxgllib.ui.fragment.CommunityDetailFragment;
import com.seldaro.yxgllib.ui.fragment.DiscoveryUserFragment;
import com.seldaro.yxgllib.ui.fragment.DsShowDetailFragment;
import com.seldaro.yxgllib.ui.fragment.EditUserInfoFragment;
import com.seldaro.yxgllib.ui.fragment.FeedBackView;
import com.seldaro.yxgllib.ui.fragment.FeedsFragment;
import com.seldaro.yxgllib.ui.fragment.FriendsCircleFragment;
import com.seldaro.yxgllib.ui.fragment.GetWanbaEggFragment;
import com.seldaro.yxgllib.ui.fragment.InvatationCodeExchangeFragment;
import com.seldaro.yxgllib.ui.fragment.LoveAccountAddFragment;
import com.seldaro.yxgllib.ui.fragment.LoveAccountFragment;
import com.seldaro.yxgllib.ui.fragment.LoveAccountManageFragment;
import com.seldaro.yxgllib.ui.fragment.ManagerDiscreptionFragment;
import com.seldaro.yxgllib.ui.fragment.ManagercheckUserCenterFragment;
import com.seldaro.yxgllib.ui.fragment.MineOrderFragment;
import com.seldaro.yxgllib.ui.fragment.MoreDaShangUsersFragment;
import com.seldaro.yxgllib.ui.fragment.MyEggRecordFragment;
import com.seldaro.yxgllib.ui.fragment.MyFriendFragment;
import com.seldaro.yxgllib.ui.fragment.NewSpecialAreaListFragment;
import com.seldaro.yxgllib.ui.fragment.PublicNumberAccountListFragment;
import com.seldaro.yxgllib.ui.fragment.PublicNumberUserCenterFragment;
import com.seldaro.yxgllib.ui.fragment.PublishAskFragment;
import com.seldaro.yxgllib.ui.fragment.PublishFragment;
import com.seldaro.yxgllib.ui.fragment.PublishGenTieFragment;
import com.seldaro.yxgllib.ui.fragment.ReportFragment;
import com.seldaro.yxgllib.ui.fragment.SearchFragment;
import com.seldaro.yxgllib.ui.fragment.SearchTagFragment;
import com.seldaro.yxgllib.ui.fragment.SettingFragment;
import com.seldaro.yxgllib.ui.fragment.ShareFragment;
import com.seldaro.yxgllib.ui.fragment.ShopFragment;
import com.seldaro.yxgllib.ui.fragment.ShopOrderDetailFragment;
import com.seldaro.yxgllib.ui.fragment.ShopSureOrderFragment;
import com.seldaro.yxgllib.ui.fragment.ShowLiveFragment;
import com.seldaro.yxgllib.ui.fragment.SpecialAreaAddPublishActivity;
import com.seldaro.yxgllib.ui.fragment.SpecialAreaFragment;
import com.seldaro.yxgllib.ui.fragment.SpecialAreaManageFragment;
import com.seldaro.yxgllib.ui.fragment.StrategyFragment;
import com.seldaro.yxgllib.ui.fragment.ThreadDetailFragment;
import com.seldaro.yxgllib.ui.fragment.UserCenterFragment;
import com.seldaro.yxgllib.ui.fragment.VideoCommentFragment;
import com.seldaro.yxgllib.ui.fragment.VideoFragment;
import com.seldaro.yxgllib.ui.fragment.WanBaDanHelp;
import com.seldaro.yxgllib.ui.fragment.WanBaDouHelp;
import com.seldaro.yxgllib.ui.fragment.WanbaEggExchange;
import com.seldaro.yxgllib.ui.fragment.WanbaEggSureOrderFragment;
import com.seldaro.yxgllib.ui.fragment.WebFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装android activity intent跳转
 */
public class IntentForwardUtils {

    /**
     * Sends BluePrintDetailFragment every display field the caller already has, so the screen gets
     * its data from the Bundle. The fragment is started on the BaseActivity returned by
     * baseFragment.getBaseActivity(). headUrl is stored under "key_url" and picurl under
     * "key_pic_url", so the two image URLs are told apart only by key.
     */
    public static void goToBluePrintDetail(BaseFragment baseFragment, int userId, String userName,
                                           int createTime, String picurl, String content, final String headUrl,
                                           int tid, int goodNumber, int commentNumber, boolean isSelected, int wanbadannum, boolean commentFlag) {

        Bundle bundle = new Bundle();
        // comment_flag is written only when it is true. A reader that uses Bundle.getBoolean gets
        // false for a missing key, so the false case depends on that default rather than on an
        // explicit entry.
        if (commentFlag) {
            bundle.putBoolean("comment_flag", commentFlag);
        }
        // The receiver must read these keys with the same types: userId, createTime, tid,
        // goodNumber, commentNumber and wanbadannum are ints, isSelected is a boolean, and the
        // rest are Strings.
        bundle.putInt("key_userid", userId);
        bundle.putString("key_username", userName);
        bundle.putInt("key_createtime", createTime);
        bundle.putString("key_pic_url", picurl);
        bundle.putString("content", content);
        bundle.putString("key_url", headUrl);
        bundle.putInt("key_tid", tid);
        bundle.putInt("key_goodnumber", goodNumber);
        bundle.putInt("key_commentnumber", commentNumber);
        bundle.putBoolean("is_selected", isSelected);
        bundle.putInt("key_wanbadannum", wanbadannum);

        baseFragment.getBaseActivity().startFragment(new BluePrintDetailFragment(), bundle);
    }

    /**
     * Minimal overload that sends only tid and need_get_article set to true. None of the display
     * keys from the full overload are present, so code reading them on this path gets Bundle
     * defaults: 0 for ints, null for Strings and false for booleans.
     */
    public static void goToBluePrintDetail(BaseFragment baseFragment, int tid) {

        Bundle bundle = new Bundle();
        bundle.putInt("key_tid", tid);
        bundle.putBoolean("need_get_article", true);

        baseFragment.getBaseActivity().startFragment(new BluePrintDetailFragment(), bundle);
    }

    /**
     * Single-image entry point. It wraps url in a one-element list and delegates, so indexOf in
     * the target overload always finds it at position 0.
     */
    public static void gotoLargePhoto(BaseFragment baseFragment,String url ){

        ArrayList<String> smllPicUrlList = new ArrayList<String>();
        smllPicUrlList.add(url);

        gotoLargePhoto(baseFragment, url, smllPicUrlList);
    }

    /**
     * The position comes from ArrayList.indexOf, which compares with equals. For the list [a, b,
     * c] and url b the position is 1, and a url not in the list gives -1. smallPicUrlList must not
     * be null because indexOf is called on it.
     */
    public static void gotoLargePhoto(BaseFragment baseFragment,String url ,  ArrayList<String> smallPicUrlList) {
        Intent intent = new Intent(baseFragment.getBaseActivity(), LargePhotoActivity.class);
        Bundle bundle = new Bundle();
        // Stored with putStringArrayList under "PicListId", next to the position under
        // LargePhotoActivity.PIC_POSITION. The receiver has to read both keys from the same
        // extras.
        bundle.putStringArrayList("PicListId", smallPicUrlList);
        bundle.putInt(LargePhotoActivity.PIC_POSITION, smallPicUrlList.indexOf(url));
        intent.putExtras(bundle);
        baseFragment.getBaseActivity().startActivity(intent);
    }
    /**
     * None of the Context-based helpers add FLAG_ACTIVITY_NEW_TASK. Android can refuse
     * startActivity from a non-Activity context without that flag, so callers should pass an
     * Activity.
     */
    public static void gotoWanbaEggExchangeActivity(Context context){
        Intent intent = new Intent(context, WanbaEggExchange.class);
        context.startActivity(intent);
    }
    /**
     * Sends only the goods id and need_get_goods_info set to true, so the goods details are not
     * carried in the Intent.
     */
    public static void gotoGoodsDetailActivity(Context context, int goodsId){
        Intent intent = new Intent(context, CommodityDetailFragment.class);
        intent.putExtra("all_content_goods_id",goodsId);
        intent.putExtra("need_get_goods_info",true);
        context.startActivity(intent);
    }
    /**
     * The protobuf GoodsStruct is turned into bytes with toByteArray, so the receiver must parse
     * them back as the same message type. goodStruct must not be null. Both keys are
     * ShopSureOrderFragment constants, which keeps them in step with that class.
     */
    public static void gotoSureOrderActivity(Context context, CSProto.GoodsStruct goodStruct,int gameId){
        Intent intent = new Intent(context,ShopSureOrderFragment.class);
        intent.putExtra(ShopSureOrderFragment.KEY_GOOD_INFO,goodStruct.toByteArray());
        intent.putExtra(ShopSureOrderFragment.KEY_GAME_ID,gameId);
        context.startActivity(intent);
    }
    /**
     * Stores the goods bytes under ShopSureOrderFragment.KEY_GOOD_INFO even though the target is
     * WanbaEggSureOrderFragment, so both readers share one key name. Unlike gotoSureOrderActivity,
     * no game id is sent.
     */
    public static void gotoWanbaEggSureOrderFragment(Context context, CSProto.GoodsStruct goodStruct){
        Intent intent = new Intent(context,WanbaEggSureOrderFragment.class);
        intent.putExtra(ShopSureOrderFragment.KEY_GOOD_INFO,goodStruct.toByteArray());
        context.startActivity(intent);
    }
    public static void gotoEggExchangeRecord(Context context){
        Intent intent = new Intent(context,MyEggRecordFragment.class);
        context.startActivity(intent);
    }
    public static void gotoGetWanbaDanActivity(Context context){
        Intent intent = new Intent(context,GetWanbaEggFragment.class);
        context.startActivity(intent);
    }
    public static void gotoInvatationCodeExchangeFragment(Context context){
        Intent intent = new Intent(context,InvatationCodeExchangeFragment.class);
        context.startActivity(intent);
    }
    public static void gotoEditInfoFragment(Context context){
        Intent intent = new Intent(context, EditUserInfoFragment.class);
        context.startActivity(intent);
    }
    /**
     * The "type" extra is always 1 here. Only the game id and the checkbox flag come from the
     * caller.
     */
    public static void gotoExpertRankActiviy(Context context, int gameid, boolean isNeedCheckBox){
        Intent intent = new Intent(context,BBSUserListView.class);
        intent.putExtra("game_id",gameid);
        intent.putExtra("type",1);
        intent.putExtra("checkbox",isNeedCheckBox);
        context.startActivity(intent);
    }
    /**
     * The user list goes to DiscoveryUserFragment through its constructor, not a Bundle, and
     * startFragment gets a null Bundle. The list reference itself is handed over; nothing here
     * copies it.
     */
    public static void gotoRecommentUserListFragment(BaseActivity baseActivity,List<CSProto.StForumUser> userList){
        DiscoveryUserFragment f = new DiscoveryUserFragment(userList);
        baseActivity.startFragment(f, null);
    }
    public static void gotoShopActivity(Context context){
        Intent intent = new Intent(context,ShopFragment.class);
        context.startActivity(intent);
    }
    /**
     * Sends no "type" extra, so the receiver's default for that key applies. The overload below
     * sets it explicitly.
     */
    public static void gotoMyOrderActivity(Context context){
        Intent intent = new Intent(context, MineOrderFragment.class);
        context.startActivity(intent);
    }
    public static void gotoMyOrderActivity(Context context,int type){
        Intent intent = new Intent(context,MineOrderFragment.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    /**
     * 跳转攻略图
     * @param context
     */
    public static void gotoStrategyDiagram(Context context){
        Intent intent = new Intent(context,StrategyDiagramActivity.class);
        context.startActivity(intent);
    }
    public static void gotoPublicNumberAccountListActivity(Context context){
        Intent intent = new Intent(context,PublicNumberAccountListFragment.class);
        context.startActivity(intent);
    }
    /**
     * Sends the user id under key_userid and the read flag under key_is_read, both as primitive
     * extras.
     */
    public static void gotoPublicNumberUserCenterActivity(Context context,int userId,boolean isRead){
        Intent intent = new Intent(context,PublicNumberUserCenterFragment.class);
        intent.putExtra("key_userid",userId);
        intent.putExtra("key_is_read",isRead);
        context.startActivity(intent);
    }
    /**
     * The flag is carried in a Bundle under is_for_add_follow. The fragment is started on the
     * activity that hosts baseFragment, not through an Intent.
     */
    public static void gotoNewSpecialAreaListFragment(BaseFragment baseFragment,boolean isForAddFollow) {
        NewSpecialAreaListFragment fragment = new NewSpecialAreaListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_for_add_follow", isForAddFollow);
        baseFragment.getBaseActivity().startFragment(fragment, bundle);
    }

    /**
     * Opens ShowLiveFragment with a null Bundle, so no arguments reach it from here.
     */
    public static void gotoShowLiveFragment(BaseFragment baseFragment) {
        ShowLiveFragment showLiveFragment = new ShowLiveFragment();
        baseFragment.getBaseActivity().startFragment(showLiveFragment,null);
    }
    /**
     * LiveInfo is stored with putSerializable, so it is serialized into the extras and the
     * receiver gets an equal but separate object.
     */
    public static void gotoGameLiveDetail(Context context, LiveInfo info){
        Intent intent = new Intent(context, VideoLivingActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("liveinfo", info);
        // With SINGLE_TOP and REORDER_TO_FRONT, a VideoLivingActivity already in the task is
        // brought forward instead of a second one being stacked. If it is already on top, the
        // Intent reaches it through onNewIntent, so it must pick up the new liveinfo there.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtras(b);
        context.startActivity(intent);
    }
    /**
     * Uses the key "gameid" with no underscore. Other targets in this class read game_id or
     * gameId, so each key must be matched to its own target.
     */
    public static void gotoSearchTagFragment(Context context, int gameId){
        Intent intent = new Intent(context,SearchTagFragment.class);
        intent.putExtra("gameid",gameId);
        context.startActivity(intent);
    }
    public static void gotoPublishAskActiviy(Context context){
        Intent intent = new Intent(context,PublishAskFragment.class);
        context.startActivity(intent);
    }
    /**
     * Sends the game id as "gameid" and the origin flag as "is_from_zq". The bare overload above
     * sends no extras, so its receiver sees defaults.
     */
    public static void gotoPublishAskActiviy(Context context, int gameId, String gameName, boolean isFromzhuanqu){
        Intent intent = new Intent(context,PublishAskFragment.class);
        intent.putExtra("gameid",gameId);
        intent.putExtra("game_name",gameName);
        intent.putExtra("is_from_zq",isFromzhuanqu);
        context.startActivity(intent);
    }

    /**
     * The BaseFragment overload opens AnchorInfoFragment and passes all three ids as ints in the
     * Bundle.
     */
    public static void gotoAnchorInfoFragment(BaseFragment baseFragment, int wbuserId, int ysxUserid, int userFlag) {
        AnchorInfoFragment fragment = new AnchorInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AnchorInfoFragment.TYPE_WB_USERID, wbuserId);
        bundle.putInt(AnchorInfoFragment.TYPE_YXS_USERID, ysxUserid);
        bundle.putInt(AnchorInfoFragment.TYPE_USER_FLAG, userFlag);
        baseFragment.getBaseActivity().startFragment(fragment, bundle);
    }

    /**
     * The BaseActivity overload opens AnchorInfoPageFragment but still uses AnchorInfoFragment's
     * key constants. Both fragments must therefore read the same three keys.
     */
    public static void gotoAnchorInfoFragment(BaseActivity baseActivity, int wbuserId, int ysxUserid, int userFlag) {
        AnchorInfoPageFragment fragment = new AnchorInfoPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(AnchorInfoFragment.TYPE_WB_USERID, wbuserId);
        bundle.putInt(AnchorInfoFragment.TYPE_YXS_USERID, ysxUserid);
        bundle.putInt(AnchorInfoFragment.TYPE_USER_FLAG, userFlag);
        baseActivity.startFragment(fragment, bundle);
    }

    /**
     * Three overloads, each adding one more extra than the last: tid only, then need_showkeybord,
     * then content as well. A missing key leaves the receiver's default in effect.
     */
    public static void gotoCommunityDetailActivity(Context context, int tid){
        Intent intent = new Intent(context, CommunityDetailFragment.class);
        intent.putExtra("tid",tid);
        context.startActivity(intent);
    }
    public static void gotoCommunityDetailActivity(Context context, int tid,boolean needShowPublishGentie){
        Intent intent = new Intent(context, CommunityDetailFragment.class);
        intent.putExtra("tid",tid);
        intent.putExtra("need_showkeybord",needShowPublishGentie);
        context.startActivity(intent);
    }
    /**
     * content is a String here. In gotoShareActivity the same key "content" carries a byte array,
     * so the type depends on the target.
     */
    public static void gotoCommunityDetailActivity(Context context, int tid,String content,boolean needShowPublishGentie){
        Intent intent = new Intent(context, CommunityDetailFragment.class);
        intent.putExtra("tid",tid);
        intent.putExtra("need_showkeybord",needShowPublishGentie);
        intent.putExtra("content",content);
        context.startActivity(intent);
    }
    /**
     * Delegates with type 0, so callers without a type still send an explicit KEY_TYPE value.
     */
    public static void gotoUserCenterActivity(Context context,int wanbauserId,String ysxUserId,int userFlag){
        gotoUserCenterActivity(context,wanbauserId,ysxUserId,userFlag,0);
    }
    /**
     * The user id goes under "userId" and the ysx id under "KEY_YSXUSERID". The ysx id is a String
     * on this path, while the anchor helpers pass their ysx id as an int.
     */
    public static void gotoUserCenterActivity(Context context,int wanbauserId,String ysxUserId,int userFlag,int type){
        Intent intent = new Intent(context, UserCenterFragment.class);
        intent.putExtra("userId",wanbauserId);
        intent.putExtra(UserCenterFragment.KEY_TYPE,type);
        intent.putExtra("KEY_YSXUSERID",ysxUserId);
        intent.putExtra("TYPE_USERFLAG",userFlag);
        context.startActivity(intent);
    }
    public static void gotoPublishAcitivty(Context context){
        Intent intent = new Intent(context,PublishFragment.class);
        context.startActivity(intent);
    }
    /**
     * Uses the keys game_id and is_from_zhuanqu. The publish-ask helper uses gameid and is_from_zq
     * for the same kind of data.
     */
    public static void gotoPublishAcitivty(Context context,int gameId,String gameName,boolean isFromZhuanqu){
        Intent intent = new Intent(context,PublishFragment.class);
        intent.putExtra("game_id",gameId);
        intent.putExtra("game_name",gameName);
        intent.putExtra("is_from_zhuanqu",isFromZhuanqu);
        context.startActivity(intent);
    }
    /**
     * Sends the game id under "gameid", the same spelling the tag search and tag browse helpers
     * use.
     */
    public static void gotoAddTagActivity(Context context,int gameId){
        Intent intent = new Intent(context,AddTagFragment.class);
        intent.putExtra("gameid",gameId);
        context.startActivity(intent);
    }
    public static void gotoOauthHelperActivity(Context context){
        Intent intent = new Intent(context,OauthHelperFragment.class);
        context.startActivity(intent);
    }
    public static void gotoWanbaLoginActivity(Context context){
        Intent intent = new Intent(context,WanbaLoginFragment.class);
        context.startActivity(intent);
    }
    public static void gotoAddPublishActivity(Context context){
        Intent intent = new Intent(context,AddPublishFragment.class);
        context.startActivity(intent);
    }
    /**
     * anchor_id is a String here, unlike the int ids put into the Bundle by
     * gotoAnchorInfoFragment.
     */
    public static void gotoAnchorInfoDetail(Context context,String anchorId) {
        Intent intent = new Intent(context, AnchorInfoActivity.class);
        intent.putExtra("anchor_id", anchorId);
        context.startActivity(intent);
    }
    /**
     * tag must not be null. Only its id, name and game id are copied into extras; the TagItem
     * itself is not sent.
     */
    public static void gotoBrowseTagActivity(Context context, CSProto.TagItem tag){
        Intent intent = new Intent(context, BrowseTagFragment.class);
        intent.putExtra("tag_id", tag.getId());
        intent.putExtra("tag_name", tag.getName());
        intent.putExtra("gameid", tag.getGameId());
        context.startActivity(intent);
    }
    /**
     * The two report overloads send different extras. This one sends an int object_type. The other
     * sends video_type and user_id as Strings and no object_type. Both send object_id and
     * is_video.
     */
    public static void gotoReportActivity(Context context,   int  object_id  ,   int           objectType ,  boolean isVideo ){
        Intent intent = new Intent(context, ReportFragment.class);
        intent.putExtra("object_id", object_id);
        intent.putExtra("object_type", objectType);
        intent.putExtra("is_video", isVideo);
        context.startActivity(intent);
    }
    /**
     * uid is a String and goes under "user_id", and videoType goes under "video_type". No
     * "object_type" key is written on this path.
     */
    public static void gotoReportActivity(Context context,   int  object_id  ,   String    uid ,  String               videoType , boolean isVideo ){
        Intent intent = new Intent(context, ReportFragment.class);
        intent.putExtra("object_id", object_id);
        intent.putExtra("video_type", videoType);
        intent.putExtra("user_id", uid);
        intent.putExtra("is_video",isVideo);
        context.startActivity(intent);
    }
    /**
     * Delegates with the keyboard flag set to false.
     */
    public static void gotoThreadDetailActivity(Context context,int pid,int tid,int louzhuUserId,int gameId){
        gotoThreadDetailActivity(context,pid,tid,louzhuUserId,gameId,false);
    }
    /**
     * Sends pid, tid, the game id, the keyboard flag and the thread-starter id.
     */
    public static void gotoThreadDetailActivity(Context context,int pid,int tid,int louzhuUserId,int gameId,boolean needShowKeyBroad){
        Intent intent = new Intent(context, ThreadDetailFragment.class);
        intent.putExtra("pid",pid);
        intent.putExtra("tid",tid);
        intent.putExtra("open_keybroad", needShowKeyBroad);
        intent.putExtra("louzhu_userid",louzhuUserId);
        intent.putExtra("game_id",gameId);
        context.startActivity(intent);
    }
    /**
     * Sends the post's tid, title, author name and author id so the receiver can show them.
     */
    public static void gotoMoreDashangUsersActivity(Context context,int tid,String title,String author,int authorId){
        Intent intent = new Intent(context, MoreDaShangUsersFragment.class);
        intent.putExtra("tid",tid);
        intent.putExtra("title", title);
        intent.putExtra("author", author);
        intent.putExtra("author_id", authorId);
        context.startActivity(intent);
    }
    /**
     * The URL goes under "webUrl" unchanged. Unlike gotoAdLink, no query parameters are added.
     */
    public static void gotoWebActivity(Context context,String url){
        Intent intent = new Intent(context, WebFragment.class);
        intent.putExtra("webUrl",url);
        context.startActivity(intent);
    }
    /**
     * Delegates with openType 0, so the receiver always gets an explicit open_type.
     */
    public static void gotoZqActivity(Context context,int gameId,int ysxGameId,String gameName){
        gotoZqActivity(context,gameId,ysxGameId,gameName,0);
    }
    /**
     * Sends two game ids, game_id and ysx_game_id, plus the display name and open_type.
     */
    public static void gotoZqActivity(Context context,int gameId,int ysxGameId,String gameName,int openType){
        Intent intent = new Intent(context,SpecialAreaFragment.class);
        intent.putExtra("game_id",gameId);
        intent.putExtra("ysx_game_id",ysxGameId);
        intent.putExtra("game_name",gameName);
        intent.putExtra("open_type",openType);
        context.startActivity(intent);
    }
    /**
     * bHost goes in as a boolean under "is_host". gotoAgreeManagerSucActivity uses the same key
     * name with an int value.
     */
    public static void gotoPublishGenTieActivity(Context context,int tid,boolean bHost,boolean isLastPage){
        Intent intent = new Intent(context, PublishGenTieFragment.class);
        intent.putExtra("tid",tid);
        intent.putExtra("is_host",bHost);
        intent.putExtra("last_page",isLastPage);
        context.startActivity(intent);
    }
    public static void gotoAcceptRankingActivity(Context context,int gameId,String gameName){
        Intent intent = new Intent(context,AcceptUsersRankingListFragment.class);
        intent.putExtra("game_id",gameId);
        intent.putExtra("game_name",gameName);
        context.startActivity(intent);
    }
    /**
     * Sends only the reward count under reward_num.
     */
    public static void gotoBrowseRewardActivity(Context context,int rewardNum){
        Intent intent = new Intent(context,BrowseRewardTagFragment.class);
        intent.putExtra("reward_num",rewardNum);
        context.startActivity(intent);
    }
    /**
     * Single-URL variant of the Context-based viewer. The position it sends is always 0.
     */
    public static void gotoLargePhotoActivity(Context context,String url){
        ArrayList<String> urlList = new ArrayList<String>();
        urlList.add(url);
        gotoLargePhotoActivity(context,url,urlList);
    }
    /**
     * putExtra with an ArrayList<String> resolves to the Serializable overload. gotoLargePhoto
     * stores the same key with putStringArrayList instead. The position is still indexOf(url), so
     * it is -1 when url is not in urlList.
     */
    public static void gotoLargePhotoActivity(Context context,String url , ArrayList<String> urlList){
        Intent intent = new Intent(context, LargePhotoActivity.class);
        intent.putExtra("PicListId", urlList);
        intent.putExtra(LargePhotoActivity.PIC_POSITION, urlList.indexOf(url));
        context.startActivity(intent);
    }
    /**
     * rank_type comes from the caller along with the game id; no default is filled in.
     */
    public static void gotoActiveRankingActivity(Context context, int gameId, int rankType) {
        Intent intent = new Intent(context, ActiveRankingFragment.class);
        intent.putExtra("game_id",gameId);
        intent.putExtra("rank_type",rankType);
        context.startActivity(intent);
    }

    /**
     * Sends the game id and name so the target knows which area the application is for.
     */
    public static void gotoApplyManagerActivity(Context context,int gameId, String gameName) {
        Intent intent = new Intent(context, ApplyToBeManagerFragment.class);
        intent.putExtra("game_id",gameId);
        intent.putExtra("game_name",gameName);
        context.startActivity(intent);
    }
    public static void gotoManagerDiscreptionActivity(Context context){
        Intent intent = new Intent(context, ManagerDiscreptionFragment.class);
        context.startActivity(intent);
    }
    /**
     * Sends the game id, the caller's user type and the game name to the manage screen.
     */
    public static void gotoSpecialAreaManageActivity(Context context,int gameId,int userType,String gameName){
        Intent intent = new Intent(context, SpecialAreaManageFragment.class);
        intent.putExtra("game_id",gameId);
        intent.putExtra("user_type",userType);
        intent.putExtra("game_name",gameName);
        context.startActivity(intent);
    }
    public static void gotoRechareActivity(Context context){
        Intent intent = new Intent(context, RechargeActivity.class);
        context.startActivity(intent);
    }
    /**
     * column_id is a String, so the receiver must read it with a String getter.
     */
    public static void gotoMoreRecommendVideoActivity(Context context,String columnId){
        Intent intent = new Intent(context, MoreRecommendVideoActivity.class);
        intent.putExtra("column_id",columnId);
        context.startActivity(intent);
    }
    /**
     * The article id goes under the capitalised "ArticleId" and the flag under "CommentFlag".
     * gotoVideoDetailActivity also uses "CommentFlag".
     */
    public static void gotoArticleDetailActivity(Context context,int tid,boolean commentFlag){
        Intent intent = new Intent(context, ArticleDetailFragment.class);
        intent.putExtra("ArticleId", tid);
        intent.putExtra("CommentFlag", commentFlag);
        context.startActivity(intent);
    }
    /**
     * Reads the id from video.getVid(), so video must not be null. firstDelay is always true, and
     * the flags match the live screen's: an existing VideoWatchingActivity is reused rather than
     * stacked again.
     */
    public static void gotoVideoWatchingActivity(Context context,Video video){
        Intent intent = new Intent(context, VideoWatchingActivity.class);
        intent.putExtra("id",video.getVid());
        intent.putExtra("firstDelay", true);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
    /**
     * Same as the Video overload but takes the id directly as a String under the same "id" key.
     */
    public static void gotoVideoWatchingActivity(Context context,String videoId){
        Intent intent = new Intent(context, VideoWatchingActivity.class);
        intent.putExtra("id",videoId);
        intent.putExtra("firstDelay", true);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }
    /**
     * The three love-account helpers share the key key_gameId, so all three targets read the same
     * extra.
     */
    public static void gotoLoveActivity(Context context,int gameId){
        Intent intent = new Intent(context, LoveAccountFragment.class);
        intent.putExtra("key_gameId",gameId);
        context.startActivity(intent);
    }
    public static void gotoLoveAddActivity(Context context,int gameId){
        Intent intent = new Intent(context, LoveAccountAddFragment.class);
        intent.putExtra("key_gameId",gameId);
        context.startActivity(intent);
    }
    public static void gotoLoveManagerActivity(Context context,int gameId){
        Intent intent = new Intent(context, LoveAccountManageFragment.class);
        intent.putExtra("key_gameId",gameId);
        context.startActivity(intent);
    }
    /**
     * The game id goes under the camel-case "gameId", unlike the game_id used by most helpers
     * here.
     */
    public static void gotoAskListActivity(Context context,int gameId,int type){
        Intent intent = new Intent(context,BBSListViewFragment.class);
        intent.putExtra("type",type);
        intent.putExtra("gameId",gameId);
        context.startActivity(intent);
    }
    public static void gotoSplecialGroupActivity(Context context,String title,int gameId){
        Intent intent = new Intent(context,StrategyFragment.class);
        intent.putExtra("key_title", title );
        intent.putExtra("game_id",gameId);
        context.startActivity(intent);
    }
    /**
     * Same as the overload above plus group_id. Without group_id the receiver falls back to its
     * own default.
     */
    public static void gotoSplecialGroupActivity(Context context,String title,int gameId,int groupId){
        Intent intent = new Intent(context,StrategyFragment.class);
        intent.putExtra("key_title", title );
        intent.putExtra("game_id",gameId);
        intent.putExtra("group_id",groupId);
        context.startActivity(intent);
    }
    /**
     * The fragment route and gotoNewGonglueActivity send the same two values, groupType 0 and
     * title. One goes through startFragment on the given activity, the other through an Intent to
     * ArticleListActivity.
     */
    public static void gotoNewGonglueFragment(BaseActivity baseActivity,String title){
        Bundle bundle = new Bundle();
        bundle.putInt("groupType", 0);
        bundle.putString("title", title);
        ArticleListFragment articleListFragment = new ArticleListFragment();
        baseActivity.startFragment(articleListFragment, bundle);
    }
    public static void gotoNewGonglueActivity(Context context,String title){
        Intent intent = new Intent(context,ArticleListActivity.class);
        intent.putExtra("groupType", 0);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    /**
     * The full share overload. The article id goes under "aticleId", the text summary under
     * "summery", and contentArray under "content". Keys must keep these exact spellings to match
     * the reader.
     */
    public static void gotoShareActivity(Context context,int articleId,String title,String content,String url,boolean forbidWanba,int shareType,int articleType,int articeDimen,byte[] contentArray){
        Intent intent = new Intent(context, ShareFragment.class);
        intent.putExtra("aticleId", articleId);
        intent.putExtra("title", title);
        intent.putExtra("summery", content);
        intent.putExtra("url", url);
        intent.putExtra("forbid_wanba", forbidWanba);
        intent.putExtra("shareType", shareType);
        intent.putExtra("type", articleType);
        intent.putExtra("dimen", articeDimen);
        intent.putExtra("content",contentArray);
        context.startActivity(intent);
    }
    /**
     * The shorter share overload omits aticleId, dimen and content, so the receiver sees defaults
     * for them.
     */
    public static void gotoShareActivity(Context context,String title,String content,String url,boolean forbidWanba,int shareType,int articleType){
        Intent intent = new Intent(context, ShareFragment.class);
        intent.putExtra("title", title);
        intent.putExtra("summery", content);
        intent.putExtra("url", url);
        intent.putExtra("forbid_wanba", forbidWanba);
        intent.putExtra("shareType", shareType);
        intent.putExtra("type", articleType);
        context.startActivity(intent);
    }
    public static void gotoFeedsActivity(Context context,int gameId){
        Intent intent = new Intent(context, FeedsFragment.class);
        intent.putExtra("game_id", gameId);
        context.startActivity(intent);
    }
    /**
     * The channel id goes under extra_channelid.
     */
    public static void gotoFeedsBackActivity(Context context,int channelId){
        Intent intent = new Intent(context, FeedBackView.class);
        intent.putExtra("extra_channelid", channelId);
        context.startActivity(intent);
    }

    /**
     * The video id goes under "VideoId". CommentFlag has the same key name as in the article
     * detail helper.
     */
    public static void gotoVideoDetailActivity(Context context,int vid,boolean commentFlag){
        Intent intent = new Intent(context, VideoCommentFragment.class);
        intent.putExtra("VideoId", vid);
        intent.putExtra("CommentFlag", commentFlag);
        context.startActivity(intent);
    }
    /**
     * Sends the audit id along with the game id and name.
     */
    public static void gotoManagerCheckUserCenterActivity(Context context,int auditId, int gameId, String gameName) {
        Intent intent = new Intent(context, ManagercheckUserCenterFragment.class);
        intent.putExtra("audit_id",auditId);
        intent.putExtra("game_name", gameName);
        intent.putExtra("game_id" , gameId);
        context.startActivity(intent);
    }
    /**
     * lookType is an int under "is_host", so this receiver must read it with getIntExtra. The
     * userName parameter goes under "manager_name".
     */
    public static void gotoAgreeManagerSucActivity(Context context,String gameName,String userName,int lookType) {
        Intent intent = new Intent(context, AgreeManagerSucFragment.class);
        intent.putExtra("game_name", gameName);
        intent.putExtra("manager_name", userName);
        intent.putExtra("is_host" , lookType);
        context.startActivity(intent);
    }
    /**
     * The user id goes under extra_userid, with a caller-chosen list type under "type".
     */
    public static void gotoMyFriendActivity(Context context,int userId,int type){
        Intent intent = new Intent(context,MyFriendFragment.class);
        intent.putExtra("extra_userid",userId);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }
    public static void gotoCollectionActivity(Context context) {
        Intent intent = new Intent(context, CollectionsFragment.class);
        context.startActivity(intent);
    }
    /**
     * The key is NewMessageCenterFragment.KEY_TYPE, which ties it to the target class's constant.
     */
    public static void gotoMessageCenterActivity(Context context,int type) {
        Intent intent = new Intent(context, NewMessageCenterFragment.class);
        intent.putExtra(NewMessageCenterFragment.KEY_TYPE,type);
        context.startActivity(intent);
    }
    public static void gotoBBSSerchActivity(Context context) {
        Intent intent = new Intent(context, SearchFragment.class);
        context.startActivity(intent);
    }
    /**
     * Sends a file name and a title. The help screen's content is chosen by fileName.
     */
    public static void gotoBBSHelpActivity(Context context,String fileName,String title) {

        Intent intent = new Intent(context, BBSHelpView.class);
        intent.putExtra("fileName", fileName);
        intent.putExtra("title",title);
        context.startActivity(intent);
    }
    public static void gotoDsDetailActivity(Context context){
        Intent intent=new Intent(context, DsShowDetailFragment.class);
        context. startActivity(intent);
    }
    /**
     * All four values are Strings, including both ids, so the receiver must read them with String
     * getters.
     */
    public static void gotoVideoRewardMoreActivity(Context context,String videoName,String videoAuthor,String videoId,String videoAuthorId){
        Intent intent = new Intent(context, VideoRewardMoreActivity.class);
        intent.putExtra("video_name",videoName);
        intent.putExtra("video_author",videoAuthor);
        intent.putExtra("video_id",videoId);
        intent.putExtra("video_author_id",videoAuthorId);
        context.startActivity(intent);
    }
    public static void gotoAboutWanbaActivity(Context context){
        Intent intent = new Intent(context, AboutFragment.class);
        context.startActivity(intent);
    }
    public static void gotoSettingActivity(Context context){
        Intent intent = new Intent(context, SettingFragment.class);
        context.startActivity(intent);
    }
    /**
     * The key comes from VideoFragment.KEY_GAMEID rather than a literal.
     */
    public static void gotoVideoActivity(Context context,int gameId){
        Intent intent = new Intent(context, VideoFragment.class);
        intent.putExtra(VideoFragment.KEY_GAMEID,gameId);
        context.startActivity(intent);
    }
    public static void gotoWanBaDouHelpActivity(Context context){
        Intent intent = new Intent(context, WanBaDouHelp.class);
        context.startActivity(intent);
    }
    public static void gotoWanBaDanHelpActivity(Context context){
        Intent intent = new Intent(context, WanBaDanHelp.class);
        context.startActivity(intent);
    }
    public static void gotoAddSpecialAreaActivity(Context context){
        Intent intent = new Intent(context, AddGameSpecialAreaFragment.class);
        context.startActivity(intent);
    }
    /**
     * Sends the game id and name as game_id and game_name.
     */
    public static void gotoSpecialAreaAddPublishActiviy(Context context,int gameId,String gameName){
        Intent intent = new Intent(context, SpecialAreaAddPublishActivity.class);
        intent.putExtra("game_id", gameId);
        intent.putExtra("game_name",gameName);
        context.startActivity(intent);
    }
    public static void gotoBecomeExpertActivity(Context context) {
        Intent intent=new Intent(context, ApplyZhuanJiaFragment.class);
        context. startActivity(intent);
    }

    /**
     * Appends app and device details to url as query parameters and opens the result with a
     * generic ACTION_VIEW Intent. url must not be null, because contains is called on it first.
     */
    public static void gotoAdLink(Context context, String url) {
        StringBuffer sb = new StringBuffer();
        // Chooses the separator that starts the appended parameters. For "page" the result begins
        // "page?gameid=", and for "page?x=1" it begins "page?x=1&gameid=".
        if(url.contains("?")) {
            sb.append("&");
        }else {
            sb.append("?");
        }
        sb.append("gameid=");
        // Each value passes through String.valueOf, so a null becomes the text "null". Uri.encode
        // then percent-encodes it, so a model name "A B" is sent as "A%20B" and an "&" inside a
        // value cannot split the parameters.
        sb.append(Uri.encode(String.valueOf(AppEngine.getInstance().getAppConfig().getGameID())));
        sb.append("&");
        sb.append("buildversion=");
        sb.append(Uri.encode(String.valueOf(SendMessageHelper.getVersion())));
        sb.append("&");
        sb.append("systemversion=");
        // Build.VERSION.RELEASE and Build.MODEL are read from the running device.
        sb.append(Uri.encode(String.valueOf(Build.VERSION.RELEASE)));
        sb.append("&");
        sb.append("hw_machine=");
        sb.append(Uri.encode(String.valueOf(Build.MODEL)));
        sb.append("&");
        sb.append("devicetoken=");
        // The device id comes from DeviceUtils.getDeviceId and needs the context.
        sb.append(Uri.encode(String.valueOf(DeviceUtils.getDeviceId(context))));
        sb.append("&");
        sb.append("devicetoken=");
        sb.append(Uri.encode(String.valueOf(DeviceUtils.getDeviceId(context))));
        sb.append("&");
        sb.append("imei=");
        // The IMEI comes from SendMessageHelper.getIMEI and is encoded like the other values.
        sb.append(Uri.encode(String.valueOf(SendMessageHelper.getIMEI())));
        sb.append("&");

        // The Intent names no component, so Android picks a handler for the URI. If none exists,
        // startActivity throws ActivityNotFoundException to the caller.
        Uri uri = Uri.parse(url+sb.toString());
        Intent it = new Intent(Intent.ACTION_VIEW,uri);
        context.startActivity(it);
    }
    public static void gotoChooseAreaActiviy(Context context) {
        Intent intent=new Intent(context, ChooseAreaActivity.class);
        context. startActivity(intent);
    }
    /**
     * Sends the field type under "KEY_TYPE" and the starting text under "KEY_VALUE" for the input
     * screen to show.
     */
    public static void gotoEditUserInfoInputActivity(Context context,int type,String initValue) {
        Intent intent=new Intent(context, EditUserInfoInputActivity.class);
        intent.putExtra("KEY_TYPE",type);
        intent.putExtra("KEY_VALUE",initValue);
        context. startActivity(intent);
    }
    public static void gotoFriendCircleActivity(Context context) {
        Intent intent=new Intent(context, FriendsCircleFragment.class);
        context. startActivity(intent);
    }
    public static void gotoWanbaRegisterActivity(Context context) {
        Intent intent=new Intent(context, WanbaRegisterFragment.class);
        context. startActivity(intent);
    }
    /**
     * The protobuf OrderStruct is sent as bytes under ShopOrderDetailFragment.KEY_ORDER_INFO, so
     * the receiver must parse it back as the same message type. orderStruct must not be null.
     */
    public static void gotoOrderDetailActivity(Context context, CSProto.OrderStruct orderStruct){
        Intent intent = new Intent(context,ShopOrderDetailFragment.class);
        intent.putExtra(ShopOrderDetailFragment.KEY_ORDER_INFO,orderStruct.toByteArray());
        context.startActivity(intent);
    }
    /**
     * The question id goes under "qid" and the keyboard flag under need_show_keyboard.
     */
    public static void gotoAskDetail(Context context, int qid,boolean isNeedShowKeyBoard){
        Intent intent=new Intent(context, AskDetailActivity.class);
        intent.putExtra("qid",qid);
        intent.putExtra("need_show_keyboard",isNeedShowKeyBoard);
        context. startActivity(intent);
    }

    /**
     * The same question id goes under "ask_id" here, not "qid", and the keyboard flag under
     * open_keyboard. Each detail screen reads its own key names.
     */
    public static void gotoAnswerDetail(Context context,int qid,int solvedId,int gameId,int askUserId,int aid,boolean isNeedopenKeyBoard){
        Intent intent=new Intent(context, AnswerDetailActivity.class);
        intent.putExtra("ask_id",qid);
        intent.putExtra("solved_id",solvedId);
        intent.putExtra("game_id",gameId);
        intent.putExtra("ask_userid",askUserId);
        intent.putExtra("aid",aid);
        intent.putExtra("open_keyboard",isNeedopenKeyBoard);
        context. startActivity(intent);
    }
}
