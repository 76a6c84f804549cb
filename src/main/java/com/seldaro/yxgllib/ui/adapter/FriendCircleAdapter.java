/*
 * Backs a ListView of feed entries, held as CSProto.FeedStruct records, and builds one of three
 * row layouts for each entry. addDataList fills or appends the list and rebuilds mIdDingMap, a map
 * from each entry's getIntVal id to whether the current user has liked it; changeDataNoSort and
 * updateMap later mark single ids as liked. getView picks a tag key and a row builder from the
 * entry's action type (feed, ask or blueprint). The builder inflates a row or reuses a recycled
 * one, then hands the cached holder to the matching fill method. Network image loads start only
 * while mIsIdle is true, and each load callback checks the holder's picUrl before it changes the
 * row. Taps open detail or game screens through IntentForwardUtils.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Extends SkinSupportAdapter, so every row that getView returns, new or recycled, goes through
 * applySkin after its values are filled.
 */
public class FriendCircleAdapter extends SkinSupportAdapter{

    private AvatarClickListener mAvatarClickListener;

    /**
     * Rows in display order. The constructor creates it empty, so getCount and getItem work before
     * the first addDataList call. getDataList hands out this same list object, so a caller that
     * changes it must call notifyDataSetChanged itself.
     */
    private List<CSProto.FeedStruct> mDataList;
    private LayoutInflater mInflater;

    private static final int POSTION_RECOMMEND_USER = 2;

    private BaseFragment mFragment;
    boolean mHasFollowed  = false;

    /**
     * Radius given to ImageLoaderUtils.getCircleOption to build mHeaderOptions. Those options are
     * used for game logos in the blueprint game icon and in the head view of type-1 feed rows.
     */
    private static final int RADIUS = 27;
    private DisplayImageOptions mHeaderOptions;

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null.
     */
    private View.OnClickListener mClickListener;
    private PopupWindow popupMore;

    /**
     * Defaults to true; written by setDingFlag and read back through isNeedDing.
     */
    private boolean needDing = true;

    private OnDingListener mListener;
    /**
     * Maps a feed's getIntVal id to whether the current user has liked it. addDataList rebuilds it
     * for every row in mDataList. changeDataNoSort, updateMap and updateMapAndNofity only ever put
     * true, so a false entry can appear only through a rebuild in addDataList.
     */
    private HashMap<Integer, Boolean> mIdDingMap = new HashMap<Integer, Boolean>();
    /**
     * While false, the fill methods start no network loads for previews or game logos and leave
     * placeholders showing. It starts out true and is changed only through setIdle.
     */
    private boolean mIsIdle = true;

    /**
     * When true, the blueprint comment-tips tap skips its MobclickAgent event; nothing else reads
     * this flag.
     */
    private boolean isFriendCircle = false;


    private int popupWidth = -1;
    private int popupHeight = -1;
    private int alignViewWidth = -1;
    private int alignViewHeight = -1;

    /**
     * Callback for a like tap on a row. It receives the tapped view and that row's record, and is
     * stored by setDingListener.
     */
    public interface OnDingListener{
        void onDingClick(View view, CSProto.FeedStruct data);
    }

    /**
     * Affects only rows bound after the call. Rows already on screen keep their placeholders until
     * the caller rebinds them, for example through notifyDataSetChanged.
     */
    public void setIdle(boolean isIdle){
        this.mIsIdle = isIdle;
    }

    public void setDingListener(OnDingListener listener){
        mListener = listener;
    }

    /**
     * Delegates to the one-argument constructor first, so the inflater, image options and list are
     * ready before the click listener is stored.
     */
    public FriendCircleAdapter(BaseFragment fragment,View.OnClickListener listener){
        this(fragment);
        mClickListener = listener;
    }

    /**
     * mFragment and mInflater are assigned only when the fragment is added. The row builders and
     * fill methods use both, so the adapter has to be built from a fragment that is attached.
     */
    public FriendCircleAdapter(BaseFragment fragment){
        super(fragment.getContext());
        if(fragment != null && fragment.isAdded()){
            mFragment = fragment;
            mInflater = LayoutInflater.from(mFragment.getContext());
        }
        // Circle display options for game logos, built once and shared by every row.
        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
        mDataList = new ArrayList<>();

    }

    /**
     * needClear 是否要清空数据
     * @param dataList
     */
    public void addDataList(List<CSProto.FeedStruct> dataList, boolean needClear){
        // With needClear false, the new entries are appended after the existing ones and nothing
        // is de-duplicated. With true, the old rows are dropped first.
        if(needClear){
            mDataList.clear();
        }
        mDataList.addAll(dataList);
        if(mDataList != null){
            // The map is cleared and rebuilt over the whole list, not only the new entries. Likes
            // recorded earlier through updateMap are replaced by whatever the action data manager
            // reports at this point.
            mIdDingMap.clear();
            for(CSProto.FeedStruct item : mDataList){
                boolean isDinged = false;
                // 视频类型查视频点赞记录，其余查文章点赞记录
                if(item.getActionType().getNumber() == 4){
                    // getIsAction is asked with 1 for type-4 records and 0 for all others, with
                    // true as its third argument. Any result above zero counts as liked.
                    if(AppEngine.getInstance().getMyActionDataManager().getIsAction(item.getIntVal(),1,true) > 0){
                        isDinged = true;
                    }else{
                        isDinged = false;
                    }
                }else{
                    if(AppEngine.getInstance().getMyActionDataManager().getIsAction(item.getIntVal(),0,true) > 0){
                        isDinged = true;
                    }else{
                        isDinged = false;
                    }
                }
                // Keyed by getIntVal. Two rows carrying the same id share one entry, and the row
                // later in the list decides its value.
                mIdDingMap.put(item.getIntVal(),isDinged);
            }
        }
        // A single notify after the whole rebuild, so the list redraws once per call whether it
        // was cleared or appended to.
        notifyDataSetChanged();
    }

    /**
     * 点赞后，更新该条数据的点赞数，顺序不改变
     * @param id
     */
    public void changeDataNoSort(int id){
        if (mDataList != null){
            for(int i=0;i<mDataList.size();i++){
                CSProto.FeedStruct item = mDataList.get(i);
                if(item != null && item.getIntVal()==id){
                    // Protobuf messages cannot be changed in place, so the row is copied into a
                    // builder with goodNum plus one and written back at the same index. For
                    // example, a row showing 7 likes becomes 8 and keeps its position.
                    CSProto.FeedStruct.Builder buider = CSProto.FeedStruct.newBuilder(item);
                    buider.setGoodNum(item.getGoodNum()+1);
                    mDataList.set(i,buider.build());

                    // The loop does not stop after a match, so every row carrying this id gets the
                    // increment, the map entry and its own notify call.
                    mIdDingMap.put(id,true);
                    notifyDataSetChanged();
                }
            }

        }

    }

    /**
     * Marks the id as liked without changing any count or redrawing. Use updateMapAndNofity when
     * the change must show at once.
     */
    public void updateMap(int id){
        if(mIdDingMap != null){
            mIdDingMap.put(id,true);
        }
    }

    public void updateMapAndNofity(int id){
        updateMap(id);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // 0 for an empty list, otherwise the list size.
        return mDataList != null && mDataList.size() >0 ? mDataList.size() : 0;
    }


    public int getLastLimitId(){
        // Reads getFeedId of the last row, or returns 0 when there are no rows. The like map and
        // detail screens use getIntVal instead, so the two ids are not interchangeable.
        return mDataList == null || mDataList.size() == 0 ? 0 : mDataList.get(mDataList.size()-1).getFeedId();
    }

    @Override
    public CSProto.FeedStruct getItem(int position) {
        // Bounds-checked: a position below 0, or at or past the size, gives null instead of
        // throwing.
        return position >=0 && position <= mDataList.size()-1 ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the list view cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        CSProto.FeedStruct bean = getItem(position);

        // The tag key depends on the action type. A recycled row is reused only if it already
        // holds a holder under this same key; otherwise getTag(key) is null and the builder
        // inflates a fresh row.
        int key = getTagKey(bean);

        // Action types 3 and 4, and any value not listed, share the feed layout. Type 5 builds the
        // ask layout and type 6 the blueprint layout.
        if (bean.getActionType().getNumber() == 3) {
            view = getFeedsView(bean, key, convertView,parent);
        } else if (bean.getActionType().getNumber() == 4) {
            view = getFeedsView(bean, key, convertView,parent);
        } else if (bean.getActionType().getNumber() == 5) {
            view = getAskView(bean, key, convertView,parent);
        }else if (bean.getActionType().getNumber() == 6){
            view = getBluePrintView(bean, key, convertView,parent);
        } else {
            view = getFeedsView(bean, key, convertView,parent);
        }

        // Skinning runs on every bind, including reused rows, after the fill method has set
        // visibilities and images.
        applySkin(view);

        return view;
    }

    /**
     * Type 3 and any unlisted type both map to tag_first, matching getView's fallback, so their
     * rows can be reused for each other. Type 4 uses the same layout but gets tag_second. A type-3
     * row passed back as convertView for a type-4 entry is therefore not reused, and a new row is
     * inflated.
     */
    private int getTagKey(CSProto.FeedStruct bean) {

        return bean.getActionType().getNumber() == 3 ? R.id.tag_first
                : bean.getActionType().getNumber() == 4 ? R.id.tag_second
                : bean.getActionType().getNumber() == 5 ? R.id.tag_three
                        : bean.getActionType().getNumber() == 6 ? R.id.tag_four
                : R.id.tag_first;
    }

    public List<CSProto.FeedStruct> getDataList(){
        return mDataList;
    }

    public void setDingFlag(boolean needDing){
        this.needDing = needDing;
    }

    private boolean isNeedDing(){
        return needDing;
    }




    /**
     * Reuses contentView only when it carries a ViewHolderFeeds under key. Otherwise it inflates
     * item_orginal_feed with attachToRoot false, because the ListView attaches the row itself, and
     * looks up every child view once.
     */
    private View getFeedsView(final CSProto.FeedStruct feed, int key, View contentView, ViewGroup parent){

        ViewHolderFeeds holder;
        if(contentView != null && contentView.getTag(key) != null){
            holder = (ViewHolderFeeds) contentView.getTag(key);
        }else{
            holder = new ViewHolderFeeds();
            contentView = mInflater.inflate(R.layout.item_orginal_feed,parent,false);
            holder.headview = (HeadView) contentView.findViewById(R.id.hvAvatar);
            holder.author = (TextView) contentView.findViewById(R.id.author);
            holder.sex = (ImageView) contentView.findViewById(R.id.sex);
            holder.level = (TextView) contentView.findViewById(R.id.level);
            holder.time = (TextView) contentView.findViewById(R.id.time);
            holder.commentNum = (TextView) contentView.findViewById(R.id.commentNum);
            holder.commentPic = (ImageView) contentView.findViewById(R.id.commentPic);
            holder.supportNum = (TextView) contentView.findViewById(R.id.supportNum);
            holder.supportPic = (ImageView) contentView.findViewById(R.id.supportPic);
            holder.jing = (TextView) contentView.findViewById(R.id.jing);
            holder.hot = (TextView) contentView.findViewById(R.id.hot);
            holder.title = (TextView) contentView.findViewById(R.id.title);
            holder.content = (TextView) contentView.findViewById(R.id.content);
            holder.onepic_layout = (RelativeLayout) contentView.findViewById(R.id.onepic_layout);
            holder.preview_pic = (ImageView) contentView.findViewById(R.id.preview_pic);
            holder.preview_pic_vertical = (ImageView) contentView.findViewById(R.id.preview_pic_vertical);
            holder.preview_pic_defalut = (ImageView)contentView.findViewById(R.id.preview_pic_defalut);
            holder.morepic_layout = (RelativeLayout) contentView.findViewById(R.id.morepic_layout);
            holder.preview_pic_one = (ImageView) contentView.findViewById(R.id.preview_pic_one);
            holder.preview_pic_two = (ImageView) contentView.findViewById(R.id.preview_pic_two);
            holder.preview_pic_three = (ImageView) contentView.findViewById(R.id.preview_pic_three);
            holder.picNum = (TextView) contentView.findViewById(R.id.picNum);
            holder.mCommentArea = (RelativeLayout) contentView.findViewById(R.id.commentarea);
            holder.mNoCommentArea = (RelativeLayout) contentView.findViewById(R.id.noCommentArea);
            holder.commemt1 = (TextView) contentView.findViewById(R.id.commemt1);
            holder.comment2 = (TextView) contentView.findViewById(R.id.commemt2);
            holder.mUser_Comment1 = (TextView) contentView.findViewById(R.id.user_comment1);
            holder.mUser_Comment2 = (TextView) contentView.findViewById(R.id.user_comment2);
            holder.reportComment = (TextView) contentView.findViewById(R.id.reportComment);
            holder.tab = (TextView) contentView.findViewById(R.id.tab);
            holder.userAction = (RelativeLayout) contentView.findViewById(R.id.userAction);
            holder.mOrginalArticleId = (TextView) contentView.findViewById(R.id.articleId);

            // The holder is stored under the per-type key rather than with setTag(Object). That is
            // what lets the getTag(key) check above tell the layouts apart.
            contentView.setTag(key,holder);
        }

        // Every bind refills the row, because a reused row still shows the previous entry's
        // values.
        fillFeedsValue(feed,holder);

        return contentView;
    }

    /**
     * Uses the same reuse scheme as getFeedsView with item_ask_feed and ViewHolderAsk.
     * fillAskValues takes the holder first and the feed second, the reverse of fillFeedsValue.
     */
    private View getAskView(final CSProto.FeedStruct feed, int key, View contentView, ViewGroup parent){
        ViewHolderAsk askHolder;
        if(contentView!= null && contentView.getTag(key) != null ){
            askHolder = (ViewHolderAsk) contentView.getTag(key);
        }else{
            askHolder = new ViewHolderAsk();
            contentView = mInflater.inflate(R.layout.item_ask_feed, parent,false);
            askHolder.headview = (HeadView) contentView.findViewById(R.id.hvAvatar);
            askHolder.author = (TextView) contentView.findViewById(R.id.author);
            askHolder.ask_sex = (ImageView) contentView.findViewById(R.id.sex);
            askHolder.ask_level = (TextView) contentView.findViewById(R.id.level);
            askHolder.title = (TextView) contentView.findViewById(R.id.title);
            askHolder.commemt1 = (TextView) contentView.findViewById(R.id.comment1);
            askHolder.time = (TextView) contentView.findViewById(R.id.time);
            askHolder.ask_commentNum = (TextView) contentView.findViewById(R.id.commentNum);
            askHolder.ask_supportNum = (TextView) contentView.findViewById(R.id.supportNum);
            askHolder.askFeedPic = (ImageView) contentView.findViewById(R.id.askfeed_pic);
            askHolder.ask_tab = (TextView) contentView.findViewById(R.id.tab);
            askHolder.ask_userAction = (RelativeLayout) contentView.findViewById(R.id.userAction);
            askHolder.mAskArticleId = (TextView) contentView.findViewById(R.id.articleId);

            contentView.setTag(key,askHolder);
        }
        fillAskValues(askHolder, feed);
        return contentView;
    }

    /**
     * Uses the same reuse scheme with item_blueprint_feed. It also looks up the selection views
     * (imgJing, mGetJing, mBlueImageJing) that fillBluePrintValues switches on the feed's
     * selection and bonus coins.
     */
    private View getBluePrintView(final CSProto.FeedStruct feed,int key, View contentView, ViewGroup parent){
        ViewHolderBluePrint bluePrintHolder;
        if(contentView != null && contentView.getTag(key) != null){
            bluePrintHolder = (ViewHolderBluePrint) contentView.getTag(key);
        }else{
            bluePrintHolder = new ViewHolderBluePrint();

            contentView = mInflater.inflate(R.layout.item_blueprint_feed,parent,false);
            bluePrintHolder.headview = (HeadView)contentView.findViewById(R.id.hvAvatar);
            bluePrintHolder.author = (TextView) contentView.findViewById(R.id.author);
            bluePrintHolder.time = (TextView) contentView.findViewById(R.id.time);
            bluePrintHolder.preview_pic = (ImageView) contentView.findViewById(R.id.preview_pic);
            bluePrintHolder.title = (TextView) contentView.findViewById(R.id.title);
            bluePrintHolder.commemt1 = (TextView) contentView.findViewById(R.id.commemt1);
            bluePrintHolder.comment2 = (TextView) contentView.findViewById(R.id.commemt2);
            bluePrintHolder.commentTips = (TextView) contentView.findViewById(R.id.commemttips);
            bluePrintHolder.zqicon = (ImageView) contentView.findViewById(R.id.zqicon);
            bluePrintHolder.imgJing = (ImageView) contentView.findViewById(R.id.blue_print_jing_type);
            bluePrintHolder.preview_pic_vertical = (ImageView) contentView.findViewById(R.id.preview_pic_vertical);
            bluePrintHolder.default_img = (ImageView) contentView.findViewById(R.id.preview_pic_defalut);
            bluePrintHolder.mGetJing = (TextView) contentView.findViewById(R.id.jing);
            bluePrintHolder.mBlueArticleId = (TextView) contentView.findViewById(R.id.articleId);
            bluePrintHolder.mBlueImageJing = (ImageView) contentView.findViewById(R.id.jing_icon);

            contentView.setTag(key,bluePrintHolder);
        }

        fillBluePrintValues(bluePrintHolder,feed);

        return contentView;



    }

    public void setFriendCircleFlag(boolean friendCircleFlag){
        isFriendCircle = friendCircleFlag;
    }

    private boolean getFriendCircleFlag(){
        return isFriendCircle;
    }


    private boolean isVipUser(CSProto.StForumUser userInfo){
        boolean isVip = false;
        List<CSProto.eAdvancedGroup> groupList = userInfo.getGroupsList();
        for(CSProto.eAdvancedGroup item : groupList){
            if(item == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER){
                isVip = true;
                break;
            }
        }
        return isVip;
    }

    private CharSequence getSupportNum(int time, int supportNum){
        String timetext = CommonUtils.getFormatTime(mFragment.getContext(),time);
        String supportText = String.format(mFragment.getString(R.string.home_support),supportNum);
        return timetext + " | " + supportText;
    }
    /**
     * Binds an ask row. An empty user name falls back to the username_tips format filled with the
     * user id, sex values 1 and 2 pick the man and woman icons, and the comment and like counts
     * are written as plain decimal strings.
     */
    private void fillAskValues(ViewHolderAsk askHolder, final CSProto.FeedStruct feed) {
        if(TextUtils.isEmpty(feed.getUserInfo().getUserName())){
            askHolder.author.setText(String.format(mFragment.getResources().getString(R.string.username_tips), feed.getUserInfo().getUserId()));
        }else{
            askHolder.author.setText(feed.getUserInfo().getUserName());
        }
        if(feed.getUserInfo().getSex().getNumber() == 1){
            askHolder.ask_sex.setImageResource(R.drawable.icon_sex_man);
        }else if (feed.getUserInfo().getSex().getNumber() == 2){
            askHolder.ask_sex.setImageResource(R.drawable.icon_sex_woman);
        }else{
            askHolder.ask_sex.setVisibility(View.GONE);
        }
        askHolder.ask_level.setText(String.format(mFragment.getString(R.string.social_userinfo_level, feed.getUserInfo().getHeadLevel())));
        askHolder.ask_commentNum.setText(feed.getCommentNum()+ "");
        askHolder.ask_supportNum.setText(feed.getGoodNum() + "");
        askHolder.title.setText(feed.getTitle());
        askHolder.time.setText(CommonUtils.getFormatTime(mFragment.getContext(),feed.getCreateTime()));

        // The article id line shows only when GlobalConfig.isDev is true. Both branches set
        // visibility, so a recycled row never keeps the other state.
        if(GlobalConfig.isDev()){
            askHolder.mAskArticleId.setVisibility(View.VISIBLE);
            askHolder.mAskArticleId.setText(String.format(mFragment.getString(R.string.article_id, feed.getIntVal())));
        }else{
            askHolder.mAskArticleId.setVisibility(View.GONE);
        }

        if(feed.getSolvedId() > 0){
            askHolder.commemt1.setVisibility(View.GONE);
            askHolder.accepteText.setVisibility(View.VISIBLE);
            askHolder.acceptIcon.setVisibility(View.VISIBLE);

            askHolder.accepteText.setText(feed.getCommentOne());
        }else{
            askHolder.commemt1.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(feed.getCommentOne())){
                askHolder.commemt1.setText(R.string.home_ask_reply);
            }else{
                askHolder.commemt1.setText(CommonUtils.getRelyComment(mFragment.getContext(),feed.getCommentOne()));
            }
            askHolder.accepteText.setVisibility(View.GONE);
            askHolder.acceptIcon.setVisibility(View.GONE);
        }

        // Uses the Context overload of setHeadAndFlag. The blueprint rows and type-10 feed rows
        // pass the fragment instead.
        askHolder.headview.setHeadAndFlag(feed.getUserInfo(), mFragment.getContext());

        if(feed.getIsSelected()){
            askHolder.askFeedJing.setVisibility(View.VISIBLE);
        }else{
            askHolder.askFeedJing.setVisibility(View.GONE);
        }

        // The hot badge appears at 30 comments or more on ask rows, while feed rows use 20. For
        // example, an entry with 25 comments shows it only on a feed row.
        if(feed.getCommentNum() >= 30){
            askHolder.askFeedHot.setVisibility(View.VISIBLE);
        }else{
            askHolder.askFeedHot.setVisibility(View.GONE);
        }


        // The picture marker depends only on the count being above zero; no image is loaded into
        // it here.
        if(feed.getPicCount() > 0){
            askHolder.askFeedPic.setVisibility(View.VISIBLE);
        }else{
            askHolder.askFeedPic.setVisibility(View.GONE);
        }

        if(feed.getBExpertAnswered()){
            askHolder.askFeedExpert.setVisibility(View.VISIBLE);
        }else{
            askHolder.askFeedExpert.setVisibility(View.GONE);
        }


        //标签
        askHolder.ask_tab.setText("海岛奇兵");

    }

    /**
     * 蓝图数据填充数据
     * @param bluePrintHolder
     * @param feed
     */
    private void fillBluePrintValues(ViewHolderBluePrint bluePrintHolder, final CSProto.FeedStruct feed) {
        // Uses the same author fallback as the other rows: the username_tips format with the user
        // id when the name is empty.
        if(TextUtils.isEmpty(feed.getUserInfo().getUserName())){
            bluePrintHolder.author.setText(String.format(mFragment.getResources().getString(R.string.username_tips), feed.getUserInfo().getUserId()));
        }else{
            bluePrintHolder.author.setText(feed.getUserInfo().getUserName());
        }

        // Blueprint rows show getSummary as their title, not getTitle.
        bluePrintHolder.title.setText(feed.getSummary());

        // feed_time_supportnum is filled with the formatted create time and the like count as one
        // string in the time view.
        String tmSupportNum = String.format(mFragment.getString(R.string.feed_time_supportnum,
                CommonUtils.getFormatTime(mFragment.getContext(),feed.getCreateTime()), feed.getGoodNum()));
        bluePrintHolder.time.setText(tmSupportNum);
        if(GlobalConfig.isDev()){
            bluePrintHolder.mBlueArticleId.setVisibility(View.VISIBLE);
            bluePrintHolder.mBlueArticleId.setText(String.format(mFragment.getString(R.string.article_id, feed.getIntVal())));
        }else{
            bluePrintHolder.mBlueArticleId.setVisibility(View.GONE);
        }

        // Comment one is hidden when empty and otherwise shown through getRelyComment. Comment two
        // is always hidden in this layout.
        if(TextUtils.isEmpty(feed.getCommentOne())){
            bluePrintHolder.commemt1.setVisibility(View.GONE);
        }else{
            bluePrintHolder.commemt1.setVisibility(View.VISIBLE);
            bluePrintHolder.commemt1.setText(CommonUtils.getRelyComment(mFragment.getContext(),feed.getCommentOne()));
        }

        bluePrintHolder.comment2.setVisibility(View.GONE);
        bluePrintHolder.commentTips.setText(CommonUtils.getCommentTips(mFragment.getContext(),feed.getCommentNum()));
        // The listener is replaced on every bind and captures this bind's feed, so a recycled row
        // opens the entry it now shows. A tap does nothing while the comment count is 0.
        bluePrintHolder.commentTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(feed.getCommentNum() > 0){
                    if (!getFriendCircleFlag()){
                        MobclickAgent.onEvent(mFragment.getContext(),"195","more");
                    }

                    // Rows reach this method only through getView's type-6 branch, so for them
                    // this check always passes. The detail screen gets the user, picture, summary,
                    // counts, selection and bonus values straight from the record.
                    if(feed.getActionType().getNumber() == 6){
                        IntentForwardUtils.goToBluePrintDetail(mFragment,feed.getUserInfo().getUserId(),feed.getUserInfo().getUserName(),
                                feed.getCreateTime(),feed.getThumbPicUrl(),feed.getSummary(),feed.getUserInfo().getUserHeadPic(),
                                feed.getIntVal(),feed.getGoodNum(),feed.getCommentNum(), feed.getIsSelected(),feed.getBonusCoinNum(),true);
                    }
                }
            }
        });


        // Records which image this holder now wants. A load started for an earlier entry in the
        // same reused row compares its URI with this value in onLoadingComplete and drops its
        // bitmap.
        bluePrintHolder.picUrl = feed.getThumbPicUrl();
        if(!TextUtils.isEmpty(feed.getThumbPicUrl())){
            // The placeholder drawable is set before loading, so the default view does not keep a
            // bitmap from the entry this row showed before.
            bluePrintHolder.default_img.setImageResource(R.drawable.default_img);
            // When not idle, the branch further down shows only the placeholder and no request is
            // made. The real image appears only after a later bind while idle.
            if(mIsIdle){
                bluePrintHolder.default_img.setVisibility(View.VISIBLE);
                bluePrintHolder.preview_pic.setVisibility(View.GONE);
                bluePrintHolder.preview_pic_vertical.setVisibility(View.GONE);
                // preview_pic is the target passed to ImageLoader, but the callback decides which
                // of the three views gets the bitmap and sets it there directly.
                ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(), bluePrintHolder.preview_pic,
                        ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // A reused row may already be bound to another entry by the time
                                // this load finishes. A mismatched URI means the result belongs to
                                // the old entry and is ignored.
                                if (!TextUtils.equals(imageUri, bluePrintHolder.picUrl)) {
                                    return;
                                }
                                // Bitmaps at least 300 pixels on both sides go to the large views:
                                // taller than wide picks the vertical view, otherwise the
                                // horizontal one. For example, 400x600 goes to
                                // preview_pic_vertical, 600x400 and 500x500 go to preview_pic, and
                                // 200x800 falls back to default_img.
                                if(loadedImage.getWidth()>=300 && loadedImage.getHeight()>=300){
                                    if (loadedImage.getHeight()>loadedImage.getWidth()){
                                        bluePrintHolder.default_img.setVisibility(View.GONE);
                                        bluePrintHolder.preview_pic.setVisibility(View.GONE);
                                        bluePrintHolder.preview_pic_vertical.setVisibility(View.VISIBLE);
                                        bluePrintHolder.preview_pic_vertical.setImageBitmap(loadedImage);
                                    }else{
                                        bluePrintHolder.default_img.setVisibility(View.GONE);
                                        bluePrintHolder.preview_pic_vertical.setVisibility(View.GONE);
                                        bluePrintHolder.preview_pic.setVisibility(View.VISIBLE);
                                        bluePrintHolder.preview_pic.setImageBitmap(loadedImage);
                                    }
                                }else{
                                    bluePrintHolder.default_img.setVisibility(View.VISIBLE);
                                    bluePrintHolder.preview_pic.setVisibility(View.GONE);
                                    bluePrintHolder.preview_pic_vertical.setVisibility(View.GONE);
                                    bluePrintHolder.default_img.setImageBitmap(loadedImage);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            }else{
                bluePrintHolder.default_img.setVisibility(View.VISIBLE);
                bluePrintHolder.preview_pic.setVisibility(View.GONE);
                bluePrintHolder.preview_pic_vertical.setVisibility(View.GONE);
            }
        }else{
            // Without a thumbnail URL all three picture views are hidden, and no placeholder is
            // shown.
            bluePrintHolder.default_img.setVisibility(View.GONE);
            bluePrintHolder.preview_pic.setVisibility(View.GONE);
            bluePrintHolder.preview_pic_vertical.setVisibility(View.GONE);
        }

        // Called on every bind, whether or not the game logo below is loaded.
        bluePrintHolder.headview.setHeadAndFlag(feed.getUserInfo(), mFragment);

        // The game logo is requested only while idle, like the preview above. The icon's
        // visibility and click handler below are set either way.
        if(mIsIdle){
            ImageLoader.getInstance().displayImage(feed.getGameInfo().getGameLogoUrl(),bluePrintHolder.zqicon, mHeaderOptions);
        }

        // When isDingZhiBanVersion is true the game icon is hidden and no new click handler is
        // attached; otherwise it is shown and wired to the game screen.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()){
            bluePrintHolder.zqicon.setVisibility(View.GONE);
        }else{
            bluePrintHolder.zqicon.setVisibility(View.VISIBLE);

            bluePrintHolder.zqicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the game screen with the game id, YsxGameId and game name taken from
                    // this bind's feed.
                    IntentForwardUtils.gotoZqActivity(mFragment.getContext(), feed.getGameInfo().getGameId(), feed.getGameInfo().getYsxGameId(), feed.getGameInfo().getGameName());
                }
            });
        }



        // A selected entry with bonus coins shows the coin text and the animated icon and hides
        // the plain marker. A selected entry without coins shows only imgJing, and an unselected
        // one hides all three. Every branch sets all three views, so a recycled row keeps no stale
        // state.
        if(feed.getIsSelected()){
            if(feed.getBonusCoinNum() >0){
                bluePrintHolder.imgJing.setVisibility(View.GONE);
                bluePrintHolder.mBlueImageJing.setVisibility(View.VISIBLE);

                bluePrintHolder.mGetJing.setVisibility(View.VISIBLE);
                bluePrintHolder.mGetJing.setText(String.format(mFragment.getString(R.string.wanba_egg_jing_get, feed.getBonusCoinNum())));

                bluePrintHolder.mGetJing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(mFragment.getContext(), "201","Best");
                        if(LoginManager.getInstance().isLogin()){
                        }

                    }
                });

                bluePrintHolder.mBlueImageJing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        MobclickAgent.onEvent(mFragment.getContext(), "201","Best");
                        if(LoginManager.getInstance().isLogin()){
                        }
                    }
                });
            }else{
                bluePrintHolder.imgJing.setVisibility(View.VISIBLE);
                bluePrintHolder.mBlueImageJing.setVisibility(View.GONE);

                bluePrintHolder.mGetJing.setVisibility(View.GONE);
            }
        }else{
            bluePrintHolder.imgJing.setVisibility(View.GONE);
            bluePrintHolder.mBlueImageJing.setVisibility(View.GONE);
            bluePrintHolder.mGetJing.setVisibility(View.GONE);
        }

    }

    private CharSequence getDesc(String time, int supportNum){
        StringBuffer sb = new StringBuffer();
        String supportText = String.format(mFragment.getString(R.string.home_support),supportNum);
        sb.append(time);
        sb.append(" | ");
        sb.append(supportText);
        return sb.toString();
    }

    private String getReplyNum(int time, int number){
        String timetext = CommonUtils.getFormatTime(mFragment.getContext(),time);
        String replyText = String.format(mFragment.getString(R.string.ask_num),number);
        return timetext + " | " + replyText;
    }

    private class AvatarClickListener implements  View.OnClickListener{

        private CSProto.FeedStruct mData;

        public AvatarClickListener(CSProto.FeedStruct data){
            mData = data;
        }
        @Override
        public void onClick(View v) {
            if(mData == null){
                return;
            }
            if (v.getId() == R.id.hvAvatar || v.getId() == R.id.zqicon || v.getId() == R.id.zqiconinselect) {
                if(mData != null && mData.getGameInfo() != null){
                    IntentForwardUtils.gotoZqActivity(mFragment.getContext(), mData.getGameInfo().getGameId(), mData.getGameInfo().getYsxGameId(), mData.getGameInfo().getGameName());
                }
            }
        }
    }

    private class IconClickListener implements View.OnClickListener{

        private CSProto.FeedStruct mData;

        public IconClickListener(CSProto.FeedStruct data){
            mData = data;
        }

        @Override
        public void onClick(View v) {
            if(mData == null){
                return;
            }
            if (v.getId() == R.id.zqicon || v.getId() == R.id.zqiconinselect) {
                if(mData != null && mData.getGameInfo() != null){
                    IntentForwardUtils.gotoZqActivity(mFragment.getContext(), mData.getGameInfo().getGameId(), mData.getGameInfo().getYsxGameId(), mData.getGameInfo().getGameName());
                }
            }

        }
    }


    /**
     * 带九宫格的条目
     */
    static class ViewHolderFeeds{
        HeadView headview;
        TextView author;
        ImageView sex;
        TextView level;
        TextView time;
        TextView commentNum;
        ImageView commentPic;
        TextView supportNum;
        ImageView supportPic;
        TextView jing;
        TextView hot;
        TextView title;
        TextView content;
        RelativeLayout onepic_layout;
        ImageView preview_pic;
        ImageView preview_pic_vertical;
        ImageView preview_pic_defalut;
        /**
         * URL this row currently wants. It is set before each preview load and checked in the load
         * callback, so a result for an entry the row no longer shows is dropped.
         */
        String picUrl;
        RelativeLayout morepic_layout;
        ImageView preview_pic_one;
        ImageView preview_pic_two;
        ImageView preview_pic_three;
        TextView picNum;
        RelativeLayout mCommentArea;
        RelativeLayout mNoCommentArea;
        TextView commemt1;
        TextView comment2;
        TextView mUser_Comment1;
        TextView mUser_Comment2;
        TextView tab;
        RelativeLayout userAction;
        MoreActionView mMoreAction;
        TextView mOrginalArticleId;

        TextView reportComment;
    }

    /**
     * Views of one ask row, looked up once in getAskView and cached on the row under tag_three.
     */
    static class ViewHolderAsk{
        HeadView headview;
        TextView author;
        ImageView ask_sex;
        TextView ask_level;
        TextView title;
        TextView commemt1;
        TextView time;
        TextView ask_commentNum;
        TextView ask_supportNum;
        TextView accepteText;

        ImageView acceptIcon;

        TextView mAskArticleId;
        ImageView askFeedPic;

        ImageView askFeedExpert;
        TextView askFeedJing;
        TextView askFeedHot;

        TextView  ask_tab;

        RelativeLayout ask_userAction;

        MoreActionView mMoreAction;
    }

    /**
     * Views of one blueprint row, looked up once in getBluePrintView and cached on the row under
     * tag_four.
     */
    static class ViewHolderBluePrint{
        HeadView headview;
        TextView author;
        TextView time;
        ImageView preview_pic;

        ImageView preview_pic_vertical;
        ImageView default_img;
        /**
         * Plays the same role as ViewHolderFeeds.picUrl for the blueprint preview callback.
         */
        String picUrl;
        TextView title;
        TextView commemt1;
        TextView comment2;
        TextView commentTips;

        ImageView imgJing;
        ImageView zqicon;

        MoreActionView mMoreAction;

        TextView mBlueArticleId;
        TextView  mGetJing;// 获取精华奖励

        ImageView mBlueImageJing; // 精华+1动画图片
    }




    private void setComment(String comment,TextView user_temp, TextView content_temp){
        // 评论格式为 "用户名##评论内容"
        String defaultString = "##";
        // For "ab##cd" the index is 2, so the name view gets "ab：". The content starts at 2 + 2 =
        // 4 and gets "cd".
        int index = comment.indexOf(defaultString);
        if(index != -1){
            String name = comment.substring(0, index);
            user_temp.setText(name + "：");
        }

        // When "##" ends the string, as in "ab##", 4 is not below the length 4. The content view
        // is then left unchanged.
        if((index+defaultString.length()) < comment.length()){
            String userCmment = comment.substring(index+defaultString.length(),comment.length());
            content_temp.setText(userCmment);
        }
    }

    /**
     * 填充带有九宫格视频的view
     * @param holder
     * @param feed
     */
    private void fillFeedsValue(final CSProto.FeedStruct feed, ViewHolderFeeds holder) {
        // Binds a feed row. A null feed leaves every view as it was.
        if(feed != null){

            IconClickListener iconClickListener = new IconClickListener(feed);
            if(TextUtils.isEmpty(feed.getUserInfo().getUserName())){
                holder.author.setText(String.format(mFragment.getResources().getString(R.string.username_tips), feed.getUserInfo().getUserId()));
            }else{
                holder.author.setText(feed.getUserInfo().getUserName());
            }

            holder.title.setText(feed.getTitle());

            // Same dev-only article id rule as the other layouts; both branches set visibility.
            if(GlobalConfig.isDev()){
                holder.mOrginalArticleId.setVisibility(View.VISIBLE);
                holder.mOrginalArticleId.setText(String.format(mFragment.getString(R.string.article_id, feed.getIntVal())));
            }else{
                holder.mOrginalArticleId.setVisibility(View.GONE);
            }

            // Sex 1 and 2 pick the man and woman icons; any other value hides the sex view.
            if(feed.getUserInfo().getSex().getNumber() == 1){
                holder.sex.setImageResource(R.drawable.icon_sex_man);
            }else if (feed.getUserInfo().getSex().getNumber() == 2){
                holder.sex.setImageResource(R.drawable.icon_sex_woman);
            }else{
                holder.sex.setVisibility(View.GONE);
            }
            holder.level.setText(String.format(mFragment.getString(R.string.social_userinfo_level, feed.getUserInfo().getHeadLevel())));

            // Counts are shown as plain decimal strings, with no thousands formatting.
            holder.commentNum.setText(feed.getCommentNum()+"");


            holder.supportNum.setText(feed.getGoodNum()+ "");


            if(feed.getIsSelected()){
                holder.jing.setVisibility(View.VISIBLE);
            }else{
                holder.jing.setVisibility(View.GONE);
            }

            // Feed rows show the hot badge from 20 comments, lower than the 30 used for ask rows.
            if(feed.getCommentNum() >= 20){
                holder.hot.setVisibility(View.VISIBLE);
            }else{
                holder.hot.setVisibility(View.GONE);
            }

            holder.content.setText("我就是这么狂拽炫酷叼炸天，齐天大圣大闹提昂就是这样帅");
            holder.time.setText(CommonUtils.getFormatTime(mFragment.getContext(),feed.getCreateTime()));

            // pic_number is filled with the picture count, which can differ from the number of
            // thumbnails drawn below.
            holder.picNum.setText(String.format(mFragment.getString(R.string.pic_number, feed.getPicCount())));

            // When both comment strings are empty, the comment area is swapped for the no-comment
            // area. Otherwise each of the two comment lines is shown or hidden on its own and
            // split into name and text by setComment.
            if (TextUtils.isEmpty(feed.getCommentOne()) && TextUtils.isEmpty(feed.getCommentTwo())){
                holder.mCommentArea.setVisibility(View.GONE);
                holder.mNoCommentArea.setVisibility(View.VISIBLE);
            }else{
                holder.mCommentArea.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(feed.getCommentOne() )){
                    holder.commemt1.setVisibility(View.VISIBLE);
                    holder.mUser_Comment1.setVisibility(View.VISIBLE);
                    setComment(feed.getCommentOne(), holder.mUser_Comment1, holder.commemt1);
                }else{
                    holder.commemt1.setVisibility(View.GONE);
                    holder.mUser_Comment1.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(feed.getCommentTwo())){
                    holder.comment2.setVisibility(View.VISIBLE);
                    holder.mUser_Comment2.setVisibility(View.VISIBLE);
                    setComment(feed.getCommentTwo(), holder.mUser_Comment2, holder.comment2);
                }else{
                    holder.comment2.setVisibility(View.GONE);
                    holder.mUser_Comment2.setVisibility(View.GONE);
                }
            }

            // Feed type 10 shows the user's avatar with its flag and the raw user name. Type 1
            // shows the game as the author, with its logo in the head view and a tap that opens
            // the game screen.
            if(feed.getFeedType().getNumber() == 10){
                holder.headview.setHeadAndFlag(feed.getUserInfo(), mFragment);

                holder.author.setText(feed.getUserInfo().getUserName());

                holder.headview.getIvHeadFlag().setVisibility(View.VISIBLE);
            } else if (feed.getFeedType().getNumber() == 1){
                // The logo is loaded into the head image with the circle options and is also
                // passed to setHead.
                ImageLoader.getInstance().displayImage(feed.getGameInfo().getGameLogoUrl(),holder.headview.getIvHead(),mHeaderOptions);
                holder.headview.getIvHeadFlag().setVisibility(View.VISIBLE);
                holder.headview.setHead(feed.getGameInfo().getGameLogoUrl());

                // Replaced on every type-1 bind, so the tap opens the game of the feed this row
                // currently shows.
                holder.headview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(feed != null && feed.getGameInfo() != null){
                            IntentForwardUtils.gotoZqActivity(mFragment.getContext(), feed.getGameInfo().getGameId(),
                                    feed.getGameInfo().getYsxGameId(), feed.getGameInfo().getGameName());
                        }
                    }
                });

                // The game name is put into the feed_zq_name format, replacing the user name set
                // earlier in this method.
                holder.author.setText(mFragment.getString(R.string.feed_zq_name, feed.getGameInfo().getGameName()));

                String feedKey = mFragment.getString(R.string.feed_key_orinal);
                if(feed.getSourceType().getNumber() == 1){
                    if(feed.hasUserInfo()){
                        feedKey = mFragment.getString(R.string.feed_key_orinal);
                    }else{
                        feedKey = mFragment.getString(R.string.feed_key_add);
                    }
                }else if(feed.getSourceType().getNumber() == 2){
                    feedKey = mFragment.getString(R.string.feed_key_recommd);
                }
            }

            // The preview layout is chosen from the feed's picture count, so the same row keeps its
            // layout when it is scrolled back into view.
            holder.picUrl = feed.getThumbPicUrl();
            // Three or more pictures give 2 (three-thumbnail strip), exactly two give 0 (two
            // thumbnails), and zero or one give 1 (single large preview). For example, 5 pictures
            // give 2, 2 give 0 and 0 give 1. The thumbnail URL must also be non-empty for any of
            // these branches to run.
            int ranNumbers = feed.getPicCount() >= 3 ? 2 : feed.getPicCount() == 2 ? 0 : 1;//结果在0-2
            if(ranNumbers == 2 && !TextUtils.isEmpty(feed.getThumbPicUrl())){
                holder.onepic_layout.setVisibility(View.GONE);
                holder.morepic_layout.setVisibility(View.VISIBLE);

                // All three cells load the same URL, because the record carries one thumbPicUrl.
                ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(),holder.preview_pic_one, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(),holder.preview_pic_two,ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(),holder.preview_pic_three,ImageLoaderUtils.sNormalOption);
            }else if(ranNumbers == 1 && !TextUtils.isEmpty(feed.getThumbPicUrl())){
                holder.onepic_layout.setVisibility(View.VISIBLE);
                holder.morepic_layout.setVisibility(View.GONE);
                if(mIsIdle){
                    if(mIsIdle){
                        // The placeholder is shown first and replaced only when the load callback
                        // accepts the bitmap.
                        holder.preview_pic_defalut.setImageResource(R.drawable.default_img);
                        holder.preview_pic_defalut.setVisibility(View.VISIBLE);
                        holder.preview_pic.setVisibility(View.GONE);
                        holder.preview_pic_vertical.setVisibility(View.GONE);
                        // The callback applies the same 300-pixel rule as the blueprint row when
                        // choosing among the vertical, horizontal and default views.
                        ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(), holder.preview_pic,
                                ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        // Drops results for an entry this reused row no longer
                                        // shows, by comparing the URI with picUrl.
                                        if (!TextUtils.equals(imageUri, holder.picUrl)) {
                                            return;
                                        }
                                        if(loadedImage.getWidth()>=300 && loadedImage.getHeight()>=300){
                                            if (loadedImage.getHeight()>loadedImage.getWidth()){
                                                holder.preview_pic_defalut.setVisibility(View.GONE);
                                                holder.preview_pic.setVisibility(View.GONE);
                                                holder.preview_pic_vertical.setVisibility(View.VISIBLE);
                                                holder.preview_pic_vertical.setImageBitmap(loadedImage);
                                            }else{
                                                holder.preview_pic_defalut.setVisibility(View.GONE);
                                                holder.preview_pic_vertical.setVisibility(View.GONE);
                                                holder.preview_pic.setVisibility(View.VISIBLE);
                                                holder.preview_pic.setImageBitmap(loadedImage);
                                            }
                                        }else{
                                            holder.preview_pic_defalut.setVisibility(View.VISIBLE);
                                            holder.preview_pic.setVisibility(View.GONE);
                                            holder.preview_pic_vertical.setVisibility(View.GONE);
                                            holder.preview_pic_defalut.setImageBitmap(loadedImage);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {

                                    }
                                });
                    }else{
                        holder.preview_pic_defalut.setVisibility(View.VISIBLE);
                        holder.preview_pic.setVisibility(View.GONE);
                        holder.preview_pic_vertical.setVisibility(View.GONE);
                    }
                }
            }else if(ranNumbers == 0 && !TextUtils.isEmpty(feed.getThumbPicUrl())){
                holder.onepic_layout.setVisibility(View.GONE);
                holder.morepic_layout.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(),holder.preview_pic_one,ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(feed.getThumbPicUrl(),holder.preview_pic_two,ImageLoaderUtils.sNormalOption);
                // The two-picture layout hides the third cell and the picture count label.
                holder.preview_pic_three.setVisibility(View.GONE);
                holder.picNum.setVisibility(View.GONE);
            } else {          // 没图
                // Reached with no thumbnail URL at any picture count. The strip is shown with the
                // default image in all three cells.
                holder.onepic_layout.setVisibility(View.GONE);
                holder.morepic_layout.setVisibility(View.VISIBLE);

                holder.preview_pic_one.setImageResource(R.drawable.default_img);
                holder.preview_pic_two.setImageResource(R.drawable.default_img);
                holder.preview_pic_three.setImageResource(R.drawable.default_img);
            }

            // Type 3 opens the article detail and type 4 the video detail, each for getIntVal.
            // Other action types routed to this layout do nothing on tap. The listener is set
            // again on every bind, so it always refers to the row's current feed.
            holder.reportComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(feed.getActionType().getNumber() == 3){
                        IntentForwardUtils.gotoArticleDetailActivity(mFragment.getContext(), feed.getIntVal(),true);
                    }else if(feed.getActionType().getNumber() == 4){
                        IntentForwardUtils.gotoVideoDetailActivity(mFragment.getContext(), feed.getIntVal(),true);
                    }
                }
            });

            holder.tab.setText("海岛奇兵");
        }
    }


}
