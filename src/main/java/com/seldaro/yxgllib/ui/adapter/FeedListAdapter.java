/*
 * Builds the rows of a mixed feed list for an Android list view, choosing one of four row layouts
 * from each FeedItem's body type: community topic, question, video or ad, with unknown types drawn
 * as community rows. Callers fill the shared mDataList through addDataList, setDataList and
 * clearList, and addDataList can splice ad items into fixed slots before the list is told to
 * refresh. getView takes the item at a position, picks a per-type tag key so a recycled row is
 * reused only when it holds a holder of the same kind, inflates or reuses that row, fills it from
 * the protobuf message and then applies the skin. Click handlers attached while filling open
 * detail, zone, photo or reward screens through IntentForwardUtils, or report back to an
 * OnMoreClickListener.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.widget.FixWidthImageView;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.TagView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclass of SkinSupportAdapter whose applySkin runs on every row getView returns; row holders
 * are stored with setTag(key, holder) under per-type ids instead of the view's plain tag.
 */
public class FeedListAdapter extends SkinSupportAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Backing list for every position-based read; it is created non-null here, and insertAd
     * changes it in place, so positions shift whenever ads are spliced in.
     */
    private List<CSProto.FeedItem> mDataList = new ArrayList<CSProto.FeedItem>();
    private static final int RADIUS =27;
    /**
     * Display options passed to the image loader for the game-logo load in fillCommunityValue; the
     * shown code never assigns it, so it holds whatever value it has when that load runs.
     */
    private DisplayImageOptions mHeaderOptions;
    /**
     * Receiver for tag-chip clicks and for clicks on a topic row's userAction area; set through
     * setOnMoreClickLintener.
     */
    private OnMoreClickListener mOnMoreClickLintener;
    /**
     * Picture count at or above which loadContent shows the total-pictures badge; also matches the
     * three preview slots of the multi-picture layout.
     */
    private static final int MOST_SHOW_PIC_NUM = 3;
    /**
     * Ad slots are 1-based positions; insertAd puts each ad at index slot - 1, so slots 2, 8 and
     * 14 become list indices 1, 7 and 13.
     */
    private final int POSTION_TWO_AD = 2;
    private final int POSTION_EIGHT_AD = 8;
    private final int POSTION_FOURTEEN_AD = 14;
    /**
     * When false, the top marker on community rows stays hidden even for topics whose status has
     * top set.
     */
    private boolean mISNeedTopSign = false;

    public FeedListAdapter(Context context, boolean isNeedTopSign){
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mISNeedTopSign = isNeedTopSign;
    }
    
    /**
     * Empties the feed and refreshes the list at once, so getCount drops to 0 before the next
     * layout pass.
     */
    public void clearList() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    @Deprecated
    public void setDataList(List<CSProto.FeedItem> result, boolean isNeedClear){
        // Appends or replaces items without any ad placement; addDataList is the variant that also
        // splices ads in.
        if(isNeedClear) mDataList.clear();
        mDataList.addAll(result);
        notifyDataSetChanged();
    }

    /**
     * Order matters: new items are appended first so the ad slot checks in insertAd see the grown
     * list, and one notifyDataSetChanged covers both changes; a null adList skips ad placement.
     */
    public void addDataList(List<CSProto.FeedItem> result, boolean isNeedClear, List<CSProto.AdInfo> adList) {
        if (isNeedClear)mDataList.clear();
        mDataList.addAll(result);
        if (adList != null) insertAd(adList);
        notifyDataSetChanged();
    }

    /**
     * Splices up to three ads into the feed at slots 2, 8 and 14, each only when the list is long
     * enough at that point. Example with 10 items and 3 ads: size 10 ≥ 2 puts ad 0 at index 1
     * (size 11); 11 ≥ 8 puts ad 1 at index 7 (size 12); 12 < 14 skips ad 2. Earlier inserts count
     * toward the later size checks.
     */
    public void insertAd(List<CSProto.AdInfo> adList) {
        List<CSProto.FeedItem> adFeedList = convert(adList);
        if (mDataList != null && CommonUtils.isListValid(adFeedList)) {
            // Every item from convert has type BODY_TYPE_AD, so this loop collects all of them;
            // removeAll then drops list entries equal to them, so calling again with the same ads
            // moves them instead of showing them twice.
            List<CSProto.FeedItem> alreayHasAdList = new ArrayList<CSProto.FeedItem>();
            for (CSProto.FeedItem item : adFeedList) {
                if (item.getType() == CSProto.eBodyType.BODY_TYPE_AD) alreayHasAdList.add(item);
            }
            mDataList.removeAll(alreayHasAdList);
            // The size check is >= so a list of exactly 2 items still takes the first ad between
            // its two entries.
            if (mDataList.size() >= POSTION_TWO_AD && adFeedList.size() >= 1) mDataList.add(POSTION_TWO_AD - 1, adFeedList.get(0));
            if (mDataList.size() >= POSTION_EIGHT_AD && adFeedList.size() >= 2) mDataList.add(POSTION_EIGHT_AD - 1, adFeedList.get(1));
            if (mDataList.size() >= POSTION_FOURTEEN_AD && adFeedList.size() >= 3) mDataList.add(POSTION_FOURTEEN_AD - 1, adFeedList.get(2));
        }
    }

    /**
     * Returns true when some ad item already in the list has the same ad channel id as the given
     * item's ad info; non-ad items are skipped by the type check before their ad info is read.
     */
    private boolean containAd(CSProto.FeedItem feedItem) {
        if (mDataList != null) {
            for (CSProto.FeedItem feed : mDataList) {
                if (feed.getType() == CSProto.eBodyType.BODY_TYPE_AD && feed.getAdInfo().getChannelId() == feedItem.getAdInfo().getChannelId()) return true;
            }
        }
        return false;
    }

    /**
     * True only when the user's group list contains ADVANCED_GROUP_V_USER; an empty group list
     * gives false. Community rows use it to hide essence and hot markers and to show the
     * verified-source label.
     */
    private boolean isAuthedUser(CSProto.StForumUser userInfo) {
        boolean isAuthed = false;
        List<CSProto.eAdvancedGroup> groupList = userInfo.getGroupsList();
        for (CSProto.eAdvancedGroup group : groupList) {
            if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                isAuthed = true;
                break;
            }
        }
        return isAuthed;
    }

    /**
     * Wraps each AdInfo in a FeedItem typed BODY_TYPE_AD, keeping input order, so the first ad
     * maps to slot 2, the second to slot 8 and the third to slot 14; an empty input gives an empty
     * list.
     */
    private List<CSProto.FeedItem> convert(List<CSProto.AdInfo> adList) {
        List<CSProto.FeedItem> adFeedList = new ArrayList<CSProto.FeedItem>();
        if (adFeedList != null) {
            for (CSProto.AdInfo ad : adList) {
                CSProto.FeedItem.Builder builder = CSProto.FeedItem.newBuilder();
                builder.setAdInfo(ad);
                builder.setType(CSProto.eBodyType.BODY_TYPE_AD);
                adFeedList.add(builder.build());
            }
        }
        return adFeedList;
    }

    public void setOnMoreClickLintener(OnMoreClickListener onMoreClickLintener) {
        this.mOnMoreClickLintener = onMoreClickLintener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CSProto.FeedItem getItem(int position) {
        // Returns null for any position outside 0..size-1, e.g. -1 or size, instead of throwing.
        return (position >= 0 && position <= mDataList.size() - 1) ? mDataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        View view;
        final CSProto.FeedItem feedItem = getItem(position);

        // The tag key is taken before dispatch and is passed into each row builder, so each
        // builder looks for its holder under its own type's key.
        int tagKey = getTagKey(feedItem);
        
        // Dispatch by body type; the final else sends unknown types to the community layout,
        // matching getTagKey's fallback to tag_first.
        if(feedItem.getType() == CSProto.eBodyType.BODY_TYPE_COMMUNITY) {
            view = getCommunityView(feedItem, tagKey, convertView, parent);
        } else if (feedItem.getType() == CSProto.eBodyType.BODY_TYPE_QUORA) {
            view = getAskView(feedItem, tagKey, convertView, parent);
        }else if (feedItem.getType() == CSProto.eBodyType.BODY_TYPE_VIDEO) {
            view = getVideoView(feedItem, tagKey, convertView, parent);
        } else if (feedItem.getType() == CSProto.eBodyType.BODY_TYPE_AD) {
            view = getAdView(feedItem, tagKey, convertView, parent);
        }  else {
            view = getCommunityView(feedItem, tagKey, convertView, parent);
        }

        // The skin is applied to every returned row, whether it was just inflated or recycled and
        // refilled.
        applySkin(view);

        return view;
        
    }

    /**
     * Ad row builder: reuses convertView only when it already carries a ViewAdHodler under this
     * key, otherwise inflates item_feed_ad_layout and caches the found child views in a new
     * holder.
     */
    private View getAdView(CSProto.FeedItem feedItem, int tagKey, View convertView, ViewGroup parent) {
        ViewAdHodler viewHolder;
        View adView;
        // A recycled row of another type has no holder under this key, so it is not reused.
        // Example: a video row handed back for an ad position returns null for tag_four and a new
        // ad row is inflated.
        if (convertView == null || convertView.getTag(tagKey) == null) {
            viewHolder = new ViewAdHodler();
            adView = mInflater.inflate(R.layout.item_feed_ad_layout, parent, false);
            viewHolder.ad_head_view = (HeadView) adView.findViewById(R.id.ad_head_view);
            viewHolder.ad_name = (TextView) adView.findViewById(R.id.ad_name);
            viewHolder.ad_desc = (TextView) adView.findViewById(R.id.ad_desc);
            viewHolder.ad_image = (FixWidthImageView) adView.findViewById(R.id.ad_image);
            viewHolder.ad_title = (TextView) adView.findViewById(R.id.ad_title);
            viewHolder.tv_publish_time = (TextView) adView.findViewById(R.id.tv_publish_time);
            viewHolder.from_zq = (TextView) adView.findViewById(R.id.from_zq);
            viewHolder.feed_action = (TextView) adView.findViewById(R.id.feed_action);
            adView.setTag(tagKey, viewHolder);
        } else {
            adView = convertView;
            viewHolder = (ViewAdHodler) convertView.getTag(tagKey);
        }
        fillAdValue(viewHolder, feedItem);
        return adView;
    }

    /**
     * Copies ad fields into the cached views; the main picture loads asynchronously through the
     * shared image loader.
     */
    private void fillAdValue(ViewAdHodler viewHolder, CSProto.FeedItem feedItem) {
        CSProto.AdInfo adInfo = feedItem.getAdInfo();
        // The shown time comes from the current clock in seconds, cast to int, not from any field
        // of the ad.
        String time = CommonUtils.getFormatTime(mContext, (int)(System.currentTimeMillis() / 1000));
        viewHolder.tv_publish_time.setText(time);
        viewHolder.ad_head_view.setHead(adInfo.getHeadPicUrl());
        viewHolder.ad_name.setText(adInfo.getProviderName());
        viewHolder.ad_title.setText(adInfo.getName());
        viewHolder.ad_desc.setText(adInfo.getDescription());
        // The action button is hidden when the ad's button text is empty and shown with that text
        // otherwise.
        if (TextUtils.isEmpty(adInfo.getDlButtonTxt())) {
            viewHolder.feed_action.setVisibility(View.GONE);
        } else {
            viewHolder.feed_action.setVisibility(View.VISIBLE);
            viewHolder.feed_action.setText(adInfo.getDlButtonTxt());
        }
        ImageLoader.getInstance().displayImage(adInfo.getMainPicUrl(), viewHolder.ad_image, ImageLoaderUtils.sNormalOption);
    }
    
    /**
     * Video row builder following the same reuse rule under tag_three, inflating
     * item_video_adapter when no matching holder is attached.
     */
    private View getVideoView(CSProto.FeedItem feedItem, int tagKey, View convertView, ViewGroup parent) {
        
        ViewHolderVideo viewHolder;
        View view;
        if (convertView == null || convertView.getTag(tagKey) == null) {
            
            viewHolder = new ViewHolderVideo();
            view = mInflater.inflate(R.layout.item_video_adapter, parent,
                    false);
            viewHolder.hvUserIcon = (HeadView) view.findViewById(R.id.iv_author_icon);
            viewHolder.tvAuthorName = (TextView) view.findViewById(R.id.tv_author_name);
            viewHolder.imgSex = (ImageView) view.findViewById(R.id.iv_author_sex);
            viewHolder.imgLevel = (ImageView) view.findViewById(R.id.iv_author_level);
            viewHolder.tvLevel = (TextView) view.findViewById(R.id.tv_author_level);
            viewHolder.tvPublishTime = (TextView) view.findViewById(R.id.tv_publish_time);
            viewHolder.tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
            viewHolder.tvSupportNum = (TextView) view.findViewById(R.id.tv_support_num);
            viewHolder.tvEssence = (TextView) view.findViewById(R.id.jing);
            viewHolder.tvHot = (TextView) view.findViewById(R.id.hot);
            viewHolder.tvVideotitle = (TextView) view.findViewById(R.id.tv_video_title);
            viewHolder.tvVideoDescription = (TextView) view.findViewById(R.id.tv_video_description);
            viewHolder.ivVideoIcon = (ImageView)view.findViewById(R.id.iv_video_icon);
            viewHolder.tvVideoDuration = (TextView) view.findViewById(R.id.tv_video_duration);
            viewHolder.tvVideoPlayNum = (TextView) view.findViewById(R.id.tv_video_play_num);
            viewHolder.rlTagLayout = (RelativeLayout) view.findViewById(R.id.info_layout);
            viewHolder.tvTagView = (TagView) view.findViewById(R.id.tab);
            viewHolder.tvFromZq = (TextView) view.findViewById(R.id.from_zq);
            view.setTag(tagKey, viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolderVideo) convertView.getTag(tagKey);
        }
        fillValues(viewHolder, feedItem);
        return view;
    }

    /**
     * Fills a video row from the item's VideoInfo: author block, counters, markers, description,
     * duration, cover frame and the zone label with its click.
     */
    private void fillValues(ViewHolderVideo holderVideo, CSProto.FeedItem feedItem) {
        final CSProto.VideoInfo video = feedItem.getVideo();
        holderVideo.hvUserIcon.setHeadAndFlag(video.getUserInfo(), mContext);
        // An empty user name falls back to the username_tips format filled with the user id.
        if (TextUtils.isEmpty(video.getUserInfo().getUserName())) {
            holderVideo.tvAuthorName.setText(String.format(mContext.getResources().getString(R.string.username_tips), video.getUserInfo().getUserId()));
        } else {
            holderVideo.tvAuthorName.setText(video.getUserInfo().getUserName());
        }
        // Male and female values pick their icon; any other sex value hides the icon.
        if (video.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
            holderVideo.imgSex.setImageResource(R.drawable.icon_sex_man);
        } else if (video.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
            holderVideo.imgSex.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holderVideo.imgSex.setVisibility(View.GONE);
        }
        // A head level of 0 hides the level text; any other value shows as "Lv" plus the number,
        // e.g. 5 gives "Lv5".
        if (video.getUserInfo().getHeadLevel() != 0) {
            holderVideo.tvLevel.setVisibility(View.VISIBLE);
            holderVideo.tvLevel.setText(String.valueOf("Lv" + video.getUserInfo().getHeadLevel()));
        } else {
            holderVideo.tvLevel.setVisibility(View.GONE);
        }
        String time = CommonUtils.getFormatTime(mContext, video.getTime());
        holderVideo.tvPublishTime.setText(time);
        holderVideo.tvCommentNum.setText(String.valueOf(video.getCommentNum()));
        holderVideo.tvSupportNum.setText(String.valueOf(video.getLikeNum()));
        // Essence and hot markers each follow their own status flag, so a video can show both, one
        // or neither.
        if (video.getStatusSet().getElited()) {
            holderVideo.tvEssence.setVisibility(View.VISIBLE);
        } else {
            holderVideo.tvEssence.setVisibility(View.GONE);
        }
        if (video.getStatusSet().getHot()) {
            holderVideo.tvHot.setVisibility(View.VISIBLE);
        } else {
            holderVideo.tvHot.setVisibility(View.GONE);
        }
        // The description and duration views collapse when their strings are empty, so short items
        // leave no blank space.
        String content = video.getBrief();
        if (!TextUtils.isEmpty(content)) {
            holderVideo.tvVideoDescription.setVisibility(View.VISIBLE);
            holderVideo.tvVideoDescription.setText(content);
        } else {
            holderVideo.tvVideoDescription.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(video.getDuration())) {
            holderVideo.tvVideoDuration.setVisibility(View.VISIBLE);
            holderVideo.tvVideoDuration.setText(video.getDuration());
        } else {
            holderVideo.tvVideoDuration.setVisibility(View.GONE);
        }
        holderVideo.tvVideoPlayNum.setText(String.valueOf(video.getClickNum()));
        holderVideo.tvVideotitle.setText(video.getTitle());
        // The cover is the video's frame URL, loaded asynchronously into ivVideoIcon.
        ImageLoader.getInstance().displayImage(video.getAFrameUrl(),holderVideo.ivVideoIcon,ImageLoaderUtils.sNormalOption);
        // The zone label appears only when the game name is non-empty; its click listener is
        // attached only when isDingZhiBanVersion is false.
        final String catName = video.getGameInfo().getGameName();
        if (!TextUtils.isEmpty(catName)) {
            holderVideo.tvFromZq.setText(mContext.getResources().getString(R.string.from_zq, catName));
            if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                holderVideo.tvFromZq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records an analytics event through MobclickAgent, then opens the zone
                        // screen with the game id, the YSX game id and the name.
                        MobclickAgent.onEvent(mContext, "114", "LZYZQJR");
                        IntentForwardUtils.gotoZqActivity(mContext, video.getGameInfo().getGameId(), video.getGameInfo().getYsxGameId(), catName);
                    }
                });
            }
        } else {
            holderVideo.tvFromZq.setVisibility(View.GONE);
        }
    }

    /**
     * Question row builder using tag_second and item_ask_feed, caching the child views in a
     * ViewHolderAsk.
     */
    private View getAskView(final CSProto.FeedItem feedItem, int tagKey, View convertView, ViewGroup parent) {
        final ViewHolderAsk viewHolder;
        View view;
        if (convertView == null || convertView.getTag(tagKey) == null) {
            viewHolder = new ViewHolderAsk();
            view = mInflater.inflate(R.layout.item_ask_feed, parent,false);
            viewHolder.headview = (HeadView) view.findViewById(R.id.hvAvatar);
            viewHolder.author = (TextView) view.findViewById(R.id.author);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sex);
            viewHolder.level = (ImageView) view.findViewById(R.id.level);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.commemt1 = (TextView) view.findViewById(R.id.comment1);
            viewHolder.mNoComment = (TextView)view.findViewById(R.id.noComment);
            viewHolder.time = (TextView) view.findViewById(R.id.time);
            viewHolder.askFeedPic = (ImageView) view.findViewById(R.id.askfeed_pic);
            viewHolder.commentNum = (TextView) view.findViewById(R.id.commentNum);
            viewHolder.supportNum = (TextView) view.findViewById(R.id.supportNum);
            viewHolder.mArticleId = (TextView) view.findViewById(R.id.articleId);
            viewHolder.tab = (TextView) view.findViewById(R.id.tab);
            viewHolder.userAction = (RelativeLayout) view.findViewById(R.id.userAction);
            viewHolder.offerReward = (TextView) view.findViewById(R.id.offerReward);
            viewHolder.relReward = (RelativeLayout) view.findViewById(R.id.rel_reward);
            viewHolder.xuanshang = (TextView) view.findViewById(R.id.xuanshang);
            viewHolder.accept = (TextView)view.findViewById(R.id.accept);
            viewHolder.hasExpert = (TextView) view.findViewById(R.id.expert);
            view.setTag(tagKey, viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolderAsk) convertView.getTag(tagKey);
        }
        fillAskValue(viewHolder, feedItem);
        return view;
    }

    /**
     * Fills a question row: author block, title with status markers, best-answer preview or
     * placeholder, picture indicator, zone tab, detail click and reward block.
     */
    private void fillAskValue(final ViewHolderAsk holderAsk, final CSProto.FeedItem feedItem) {
        final CSProto.QuestionItem questionItem = feedItem.getQuestion();
        if (TextUtils.isEmpty(questionItem.getUserInfo().getUserName())) {
            holderAsk.author.setText(String.format(mContext.getResources().getString(R.string.username_tips), questionItem.getUserInfo().getUserId()));
        } else {
            holderAsk.author.setText(questionItem.getUserInfo().getUserName());
        }
        if (questionItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
            holderAsk.sex.setImageResource(R.drawable.icon_sex_man);
        } else if (questionItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
            holderAsk.sex.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holderAsk.sex.setVisibility(View.GONE);
        }

        // The level picture is chosen by CommonUtils from the asker's head level.
        CommonUtils.setUsersLevelPic(mContext, questionItem.getUserInfo().getHeadLevel(), holderAsk.level);

        // The comment counter shows the number of answers, not a count of comments.
        holderAsk.commentNum.setText(questionItem.getAnswerNum() + "");
        // Four title cases come from the elited and hot flags: elited only uses ask_only_jing, hot
        // only uses ask_only_hot, both use ask_jing_hot, and neither shows the plain text. Each
        // string resource gets the content and is parsed with Html.fromHtml, so markup in the
        // resource is rendered.
        if (questionItem.getStatusSet().getElited() && !questionItem.getStatusSet().getHot()) {
            Spanned info = Html.fromHtml(mContext.getResources().getString(R.string.ask_only_jing, String.valueOf(questionItem.getContent())));
            holderAsk.title.setText(info);
        } else if (questionItem.getStatusSet().getHot() && !questionItem.getStatusSet().getElited()){
            Spanned info = Html.fromHtml(mContext.getResources().getString(R.string.ask_only_hot, String.valueOf(questionItem.getContent())));
            holderAsk.title.setText(info);
        } else if(questionItem.getStatusSet().getHot() && questionItem.getStatusSet().getElited()){
            Spanned info = Html.fromHtml(mContext.getResources().getString(R.string.ask_jing_hot, String.valueOf(questionItem.getContent())));
            holderAsk.title.setText(info);
        } else {
            holderAsk.title.setText(String.valueOf(questionItem.getContent()));
        }
        // Only when GlobalConfig.isDev() is true does the row show the question id through the
        // article_id string.
        if (GlobalConfig.isDev()) {
            holderAsk.mArticleId.setVisibility(View.VISIBLE);
            holderAsk.mArticleId.setText(String.format(mContext.getString(R.string.article_id, questionItem.getQid())));
        } else {
            holderAsk.mArticleId.setVisibility(View.GONE);
        }
        // With a best answer the preview line is shown and the no-comment text hidden; the vote
        // count shows only when it is non-zero.
        if (questionItem.hasBestAnswer()) {
            if (questionItem.getBestAnswer().getVoteNum() == 0) {
                holderAsk.supportNum.setVisibility(View.GONE);
            } else {
                holderAsk.supportNum.setVisibility(View.VISIBLE);
                holderAsk.supportNum.setText(questionItem.getBestAnswer().getVoteNum() + "");
            }
            holderAsk.commemt1.setVisibility(View.VISIBLE);
            holderAsk.mNoComment.setVisibility(View.GONE);

            // An adopted best answer turns on the selected state of the answer line and the reward
            // views, shows the accepted marker and hides the expert marker; any other answer type
            // clears those states and shows the expert marker only when getBExpertAnswered is
            // true.
            if (questionItem.getBestAnswer().getType() == CSProto.AnswerType.ANSWER_TYPE_ADOPTED) {
                holderAsk.commemt1.setSelected(true);
                holderAsk.accept.setVisibility(View.VISIBLE);
                holderAsk.offerReward.setSelected(true);
                holderAsk.relReward.setSelected(true);
                holderAsk.xuanshang.setSelected(true);
                holderAsk.hasExpert.setVisibility(View.GONE);
            } else {
                holderAsk.accept.setVisibility(View.GONE);
                holderAsk.commemt1.setSelected(false);
                holderAsk.offerReward.setSelected(false);
                holderAsk.relReward.setSelected(false);
                holderAsk.xuanshang.setSelected(false);

                if (questionItem.getBExpertAnswered()) {
                    holderAsk.hasExpert.setVisibility(View.VISIBLE);
                } else {
                    holderAsk.hasExpert.setVisibility(View.GONE);
                }
            }

            // The preview reads "name：content", with a picture marker before the content when the
            // answer has a picture; an empty nickname falls back to username_tips filled with the
            // uid. Example: nickname "A", content "B", no picture gives "A：B".
            if (TextUtils.isEmpty(questionItem.getBestAnswer().getUserInfo().getNickname())) {
                if (questionItem.getBestAnswer().getHasPic()) {
                    holderAsk.commemt1.setText(String.format(mContext.getString(R.string.username_tips), questionItem.getBestAnswer().getUserInfo().getUid()) + "："+"[图片]"+" "+questionItem.getBestAnswer().getContent());
                } else {
                    holderAsk.commemt1.setText(String.format(mContext.getString(R.string.username_tips), questionItem.getBestAnswer().getUserInfo().getUid()) + "："+questionItem.getBestAnswer().getContent());
                }
            } else {
                if (questionItem.getBestAnswer().getHasPic()) {
                    holderAsk.commemt1.setText(questionItem.getBestAnswer().getUserInfo().getNickname() + "："+"[图片]"+" "+questionItem.getBestAnswer().getContent());
                } else {
                    holderAsk.commemt1.setText(questionItem.getBestAnswer().getUserInfo().getNickname() + "："+questionItem.getBestAnswer().getContent());
                }
            }

        } else {
            // Without a best answer the vote count, preview line, expert and accepted markers are
            // hidden and the home_ask_reply text is shown instead.
            holderAsk.supportNum.setVisibility(View.GONE);
            holderAsk.commemt1.setVisibility(View.GONE);
            holderAsk.mNoComment.setVisibility(View.VISIBLE);
            holderAsk.mNoComment.setText(R.string.home_ask_reply);
            holderAsk.offerReward.setSelected(false);
            holderAsk.hasExpert.setVisibility(View.GONE);
            holderAsk.accept.setVisibility(View.GONE);
        }

        holderAsk.headview.setHeadAndFlag(questionItem.getUserInfo(), mContext);
        holderAsk.time.setText(CommonUtils.getFormatTime(mContext, questionItem.getAskTime()));
        CommonUtils.getGameLogo(questionItem.getGameInfo().getGameId());

        // Only a marker that the question has pictures is shown; no picture is loaded for question
        // rows.
        if (questionItem.getPicItemsList().size() > 0) {
            holderAsk.askFeedPic.setVisibility(View.VISIBLE);
        } else {
            holderAsk.askFeedPic.setVisibility(View.GONE);
        }

        // The zone tab depends on a FamilyStruct looked up by game id; null hides the tab,
        // otherwise the label and the zone screen use the struct's real game name.
        final CSProto.FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(questionItem.getGameInfo().getGameId());
        if (fs != null) {
            holderAsk.tab.setVisibility(View.VISIBLE);
            holderAsk.tab.setText(String.format(mContext.getString(R.string.from_zq), fs.getGameRealName()));
            if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                holderAsk.tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(mContext, "114", "LZYZQJR");
                        IntentForwardUtils.gotoZqActivity(mContext, questionItem.getGameInfo().getGameId(), questionItem.getGameInfo().getYsxGameId(), fs.getGameRealName());
                    }
                });
            }
        } else {
            holderAsk.tab.setVisibility(View.GONE);
        }

        // Tapping the user-action area opens the question's detail screen by qid with false as the
        // flag.
        holderAsk.userAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentForwardUtils.gotoAskDetail(mContext, questionItem.getQid(), false);
            }
        });
        // A reward above 0 shows the amount, its label and container, and a tap opens the reward
        // browse screen with that amount; 0 or less hides all three.
        if (questionItem.getRewardNum() > 0) {
            holderAsk.offerReward.setVisibility(View.VISIBLE);
            holderAsk.xuanshang.setVisibility(View.VISIBLE);
            holderAsk.relReward.setVisibility(View.VISIBLE);
            holderAsk.offerReward.setText(String.valueOf(questionItem.getRewardNum()));
            holderAsk.offerReward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentForwardUtils.gotoBrowseRewardActivity(mContext,questionItem.getRewardNum());
                }
            });
        } else {
            holderAsk.offerReward.setVisibility(View.GONE);
            holderAsk.xuanshang.setVisibility(View.GONE);
            holderAsk.relReward.setVisibility(View.GONE);
        }
    }

    /**
     * Community topic row builder using tag_first and item_community_topic_list_item; unknown body
     * types also arrive here through getView.
     */
    private View getCommunityView(CSProto.FeedItem feedItem, int tagKey, View convertView, ViewGroup parent) {
        final ViewHolderCommunity holderCommunity;
        View view;
        if (convertView == null || convertView.getTag(tagKey) == null) {
            holderCommunity = new ViewHolderCommunity();
            view = mInflater.inflate(R.layout.item_community_topic_list_item, parent, false);
            holderCommunity.headview = (HeadView) view.findViewById(R.id.hvAvatar);
            holderCommunity.author = (TextView) view.findViewById(R.id.author);
            holderCommunity.sex = (ImageView) view.findViewById(R.id.sex);
            holderCommunity.level = (ImageView) view.findViewById(R.id.level);
            holderCommunity.time = (TextView) view.findViewById(R.id.time);
            holderCommunity.commentNum = (TextView) view.findViewById(R.id.commentNum);
            holderCommunity.commentPic = (ImageView) view.findViewById(R.id.commentPic);
            holderCommunity.supportNum = (TextView) view.findViewById(R.id.supportNum);
            holderCommunity.supportPic = (ImageView) view.findViewById(R.id.supportPic);
            holderCommunity.jing = (TextView) view.findViewById(R.id.jing);
            holderCommunity.hot = (TextView) view.findViewById(R.id.hot);
            holderCommunity.top = (TextView) view.findViewById(R.id.topItem);
            holderCommunity.title = (TextView) view.findViewById(R.id.title);
            holderCommunity.content = (TextView) view.findViewById(R.id.content);
            holderCommunity.zqPic = (ImageView) view.findViewById(R.id.zqPic);
            holderCommunity.pic_area = (RelativeLayout) view.findViewById(R.id.pic_area);
            holderCommunity.onepic_layout = (RelativeLayout) view.findViewById(R.id.onepic_layout);
            holderCommunity.preview_pic = (ImageView) view.findViewById(R.id.preview_pic);
            holderCommunity.preview_pic_vertical = (ImageView) view.findViewById(R.id.preview_pic_vertical);
            holderCommunity.preview_pic_defalut = (ImageView) view.findViewById(R.id.preview_pic_defalut);
            holderCommunity.morepic_layout = (RelativeLayout) view.findViewById(R.id.morepic_layout);
            holderCommunity.preview_pic_one = (ImageView) view.findViewById(R.id.preview_pic_one);
            holderCommunity.preview_pic_two = (ImageView) view.findViewById(R.id.preview_pic_two);
            holderCommunity.preview_pic_three = (ImageView) view.findViewById(R.id.preview_pic_three);
            holderCommunity.picNum = (TextView) view.findViewById(R.id.picNum);
            holderCommunity.mCommentArea = (RelativeLayout) view.findViewById(R.id.commentarea);
            holderCommunity.mNoCommentArea = (RelativeLayout) view.findViewById(R.id.noCommentArea);
            holderCommunity.commemt1 = (TextView) view.findViewById(R.id.commemt1);
            holderCommunity.comment2 = (TextView) view.findViewById(R.id.commemt2);
            holderCommunity.mUser_Comment1 = (TextView) view.findViewById(R.id.user_comment1);
            holderCommunity.mUser_Comment2 = (TextView) view.findViewById(R.id.user_comment2);
            holderCommunity.reportComment = (TextView) view.findViewById(R.id.reportComment);
            holderCommunity.userAction = (RelativeLayout) view.findViewById(R.id.userAction);
            holderCommunity.tab = (TagView) view.findViewById(R.id.tab);
            holderCommunity.mFromZq = (TextView) view.findViewById(R.id.from_zq);
            holderCommunity.mArticleId = (TextView) view.findViewById(R.id.articleId);
            holderCommunity.status = (TextView) view.findViewById(R.id.status);
            view.setTag(tagKey, holderCommunity);
        } else {
            view = convertView;
            holderCommunity = (ViewHolderCommunity) convertView.getTag(tagKey);
        }
        fillCommunityValue(feedItem , holderCommunity);
        return view;
    }

    /**
     * Shared by both branches of fillCommunityValue: counters, title, brief, time, picture
     * layouts, tags, the more-action click and read-state colours for a topic.
     */
    private void loadContent(final ViewHolderCommunity holderCommunity, final CSProto.TopicItem topicItem, final CSProto.FeedItem feedItem) {
            // The top marker needs both the constructor flag and the topic's top status.
            if (mISNeedTopSign && feedItem.getTopic().getStatusSet().getTop()) {
                holderCommunity.top.setVisibility(View.VISIBLE);
            } else {
                holderCommunity.top.setVisibility(View.GONE);
            }
            // Comment and support counters show post and like counts as plain numbers.
            holderCommunity.commentNum.setText(topicItem.getPostNum() + "");
            holderCommunity.supportNum.setText(topicItem.getLikeNum() + "");
            holderCommunity.title.setText(topicItem.getTitle());
            holderCommunity.content.setText(topicItem.getBrief());
            holderCommunity.time.setText(CommonUtils.getFormatTime(mContext, topicItem.getPublishTime()));
            // Example: 5 pictures reach the threshold of 3 and show the pic_number text with 5; 2
            // pictures hide the badge.
            if (topicItem.getPicItemsList().size() >= MOST_SHOW_PIC_NUM) {
                holderCommunity.picNum.setVisibility(View.VISIBLE);
                holderCommunity.picNum.setText(String.format(mContext.getString(R.string.pic_number, topicItem.getPicItemsList().size())));
            } else {
                holderCommunity.picNum.setVisibility(View.GONE);
            }

            if (GlobalConfig.isDev()) {
                holderCommunity.mArticleId.setVisibility(View.VISIBLE);
                holderCommunity.mArticleId.setText(String.format(mContext.getString(R.string.article_id, topicItem.getTid())));
            } else {
                holderCommunity.mArticleId.setVisibility(View.GONE);
            }

            // All picture containers are hidden first so a recycled row never keeps the layout of
            // the item it showed before; each branch below turns on only what it needs.
            holderCommunity.pic_area.setVisibility(View.GONE);
            holderCommunity.onepic_layout.setVisibility(View.GONE);
            holderCommunity.morepic_layout.setVisibility(View.GONE);
            final List<CSProto.PicItem> picItems = topicItem.getPicItemsList();
            // One picture has two layouts by dimension; two pictures fill two slots; more than two
            // fill three slots; zero hides every picture view.
            if (picItems.size() == 1) {
                // A game-dimension topic with one picture shows it in zqPic from its full URL,
                // with no thumbnail and no size check.
                if (feedItem.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                    holderCommunity.zqPic.setVisibility(View.VISIBLE);
                    holderCommunity.pic_area.setVisibility(View.GONE);
                    ImageLoader.getInstance().displayImage(picItems.get(0).getUrl(), holderCommunity.zqPic, ImageLoaderUtils.sNormalOption);
                } else {
                    holderCommunity.zqPic.setVisibility(View.GONE);
                    holderCommunity.pic_area.setVisibility(View.VISIBLE);
                    holderCommunity.onepic_layout.setVisibility(View.VISIBLE);
                    holderCommunity.morepic_layout.setVisibility(View.GONE);
                    // The default preview shows the placeholder until the load listener picks the
                    // final view.
                    holderCommunity.preview_pic_defalut.setVisibility(View.VISIBLE);
                    holderCommunity.preview_pic_defalut.setImageResource(R.drawable.default_img);
                    holderCommunity.preview_pic.setVisibility(View.GONE);
                    holderCommunity.preview_pic_vertical.setVisibility(View.GONE);
                    // The thumbnail URL comes from CommonUtils; the full URL is still what the
                    // click handler passes on.
                    String imageUrl = CommonUtils.getOneThunailImageUrl(picItems.get(0).getUrl());
                    // The load targets preview_pic, but the completion listener sets the bitmap on
                    // one of three preview views by its size and shape.
                    ImageLoader.getInstance().displayImage(imageUrl, holderCommunity.preview_pic, ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // images smaller than 300px on either side use the default preview
                            if (bitmap.getWidth() < 300 || bitmap.getHeight() < 300) {
                                holderCommunity.preview_pic_defalut.setVisibility(View.VISIBLE);
                                holderCommunity.preview_pic.setVisibility(View.GONE);
                                holderCommunity.preview_pic_vertical.setVisibility(View.GONE);
                                holderCommunity.preview_pic_defalut.setImageBitmap(bitmap);
                            } else if (bitmap.getHeight() > bitmap.getWidth()) {
                                //竖图
                                holderCommunity.preview_pic_defalut.setVisibility(View.GONE);
                                holderCommunity.preview_pic.setVisibility(View.GONE);
                                holderCommunity.preview_pic_vertical.setVisibility(View.VISIBLE);
                                holderCommunity.preview_pic_vertical.setImageBitmap(bitmap);
                            } else {
                                //横图
                                holderCommunity.preview_pic_defalut.setVisibility(View.GONE);
                                // Reached when both sides are at least 300 and the height does not
                                // exceed the width, so a 500x500 square lands here as horizontal,
                                // while 400x250 went to the default view and 400x600 to the
                                // vertical one.
                                holderCommunity.preview_pic_vertical.setVisibility(View.GONE);
                                holderCommunity.preview_pic.setVisibility(View.VISIBLE);
                                holderCommunity.preview_pic.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }
                // The single-picture click is attached to onepic_layout in both single-picture
                // cases, with a one-entry list so setViewClick takes its single-URL path.
                setViewClick(holderCommunity.onepic_layout, picItems.get(0).getUrl(), picItems);
            } else if (picItems.size() == 2) {
                holderCommunity.zqPic.setVisibility(View.GONE);
                holderCommunity.pic_area.setVisibility(View.VISIBLE);
                holderCommunity.onepic_layout.setVisibility(View.GONE);
                holderCommunity.morepic_layout.setVisibility(View.VISIBLE);
                holderCommunity.preview_pic_three.setVisibility(View.GONE);
                holderCommunity.preview_pic_one.setVisibility(View.VISIBLE);
                holderCommunity.preview_pic_two.setVisibility(View.VISIBLE);
                String imageOne = CommonUtils.getOneThunailImageUrl(picItems.get(0).getUrl());
                String imageTwo = CommonUtils.getOneThunailImageUrl(picItems.get(1).getUrl());
                ImageLoader.getInstance().displayImage(imageOne, holderCommunity.preview_pic_one, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(imageTwo, holderCommunity.preview_pic_two, ImageLoaderUtils.sNormalOption);
                setViewClick(holderCommunity.preview_pic_one, picItems.get(0).getUrl(), picItems);
                setViewClick(holderCommunity.preview_pic_two, picItems.get(1).getUrl(), picItems);
            } else if (picItems.size() > 2) {
                holderCommunity.zqPic.setVisibility(View.GONE);
                holderCommunity.pic_area.setVisibility(View.VISIBLE);
                holderCommunity.onepic_layout.setVisibility(View.GONE);
                holderCommunity.morepic_layout.setVisibility(View.VISIBLE);
                holderCommunity.preview_pic_three.setVisibility(View.VISIBLE);
                holderCommunity.preview_pic_one.setVisibility(View.VISIBLE);
                holderCommunity.preview_pic_two.setVisibility(View.VISIBLE);
                String imageOne = CommonUtils.getOneThunailImageUrl(picItems.get(0).getUrl());
                String imageTwo = CommonUtils.getOneThunailImageUrl(picItems.get(1).getUrl());
                String imageThree = CommonUtils.getOneThunailImageUrl(picItems.get(2).getUrl());
                ImageLoader.getInstance().displayImage(imageOne, holderCommunity.preview_pic_one, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(imageTwo, holderCommunity.preview_pic_two, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(imageThree, holderCommunity.preview_pic_three, ImageLoaderUtils.sNormalOption);
                setViewClick(holderCommunity.preview_pic_one, picItems.get(0).getUrl(), picItems);
                setViewClick(holderCommunity.preview_pic_two, picItems.get(1).getUrl(), picItems);
                setViewClick(holderCommunity.preview_pic_three, picItems.get(2).getUrl(), picItems);
            } else {
                holderCommunity.zqPic.setVisibility(View.GONE);
                holderCommunity.pic_area.setVisibility(View.GONE);
                holderCommunity.onepic_layout.setVisibility(View.GONE);
                holderCommunity.morepic_layout.setVisibility(View.GONE);
            }

            // A non-empty tag list is shown in the TagView; a tapped tag records an analytics
            // event and is forwarded to onTabClick.
            if(topicItem.getTagsList()!=null && topicItem.getTagsList().size()!=0){
                holderCommunity.tab.setVisibility(View.VISIBLE);
                holderCommunity.tab.setData(topicItem.getTagsList());
                holderCommunity.tab.setOnTagNameClickListener(new TagView.OnTagNameClickListener() {
                    @Override
                    public void OnTagNameClick(CSProto.TagItem tagItem) {
                            MobclickAgent.onEvent(mContext, "215", "TZLBDQ");
                            mOnMoreClickLintener.onTabClick(tagItem);
                    }
                });
            }else {
                holderCommunity.tab.setVisibility(View.GONE);
            }


            // The more-action tap forwards the area view, feed item and topic to onMoreViewClick,
            // and does nothing while no listener is set.
            holderCommunity.userAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMoreClickLintener != null) {
                        mOnMoreClickLintener.onMoreViewClick(holderCommunity.userAction, feedItem, topicItem);
                    }
                }
            });


        // Read state is looked up by topic id. Read topics mute title, content, both comment lines
        // and the zone label; unread topics restore the first four, while the zone label keeps the
        // colour it already has.
        boolean isRead = AppEngine.getInstance().getDynamicReadDataManager().isHaveRead(topicItem.getTid());
        if (isRead) {
            holderCommunity.title.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
            holderCommunity.content.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
            holderCommunity.mUser_Comment1.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
            holderCommunity.mUser_Comment2.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
            holderCommunity.mFromZq.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
        } else {
            holderCommunity.title.setTextColor(mContext.getResources().getColor(R.color.input_input_color));
            holderCommunity.content.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
            holderCommunity.mUser_Comment1.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
            holderCommunity.mUser_Comment2.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
        }
    }

    /**
     * Single-picture posts open the photo viewer with just the tapped URL; otherwise every full
     * URL is gathered in order and passed with the tapped one. Example: three pictures, tap the
     * second, opens on URL 2 with the list of URLs 1, 2 and 3.
     */
    private void setViewClick(View view, final String imageUrl, final List<CSProto.PicItem> allUrls) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allUrls.size() == 1) {
                    IntentForwardUtils.gotoLargePhotoActivity(mContext, imageUrl);
                } else {
                    ArrayList<String> urls = new ArrayList<String>();
                    for (CSProto.PicItem picUrl : allUrls) {
                        urls.add(picUrl.getUrl());
                    }
                    IntentForwardUtils.gotoLargePhotoActivity(mContext, imageUrl, urls);
                }
            }
        });
    }

    /**
     * Fills a community row from its topic; a null feed leaves the row's views as they were.
     * Game-dimension items show the game as author, while other items show the user with sex,
     * level, markers and a source label.
     */
    private void fillCommunityValue(final CSProto.FeedItem feed, ViewHolderCommunity holderCommunity) {
            if (feed != null) {
                if (feed.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
                    // The game logo is loaded straight into the head image with mHeaderOptions and
                    // also passed to setHead, and the head flag is made invisible.
                    ImageLoader.getInstance().displayImage(feed.getTopic().getGameInfo().getGameLogoUrl(), holderCommunity.headview.getIvHead(), mHeaderOptions);
                    holderCommunity.headview.getIvHeadFlag().setVisibility(View.INVISIBLE);
                    holderCommunity.headview.setHead(feed.getTopic().getGameInfo().getGameLogoUrl());
                    // The head click opens the game's zone screen, attached only when
                    // isDingZhiBanVersion is false.
                    if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                        holderCommunity.headview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (feed != null && feed.getTopic().getGameInfo() != null) {
                                    IntentForwardUtils.gotoZqActivity(mContext, feed.getTopic().getGameInfo().getGameId(), feed.getTopic().getGameInfo().getYsxGameId(), feed.getTopic().getGameInfo().getGameName());
                                }
                            }
                        });
                    }
                    holderCommunity.author.setTextColor(mContext.getResources().getColor(R.color.color_zhuanqu));
                    holderCommunity.author.setText(mContext.getString(R.string.feed_zq_name, feed.getTopic().getGameInfo().getGameName()));
                    holderCommunity.sex.setVisibility(View.GONE);
                    holderCommunity.level.setVisibility(View.GONE);
                    holderCommunity.jing.setVisibility(View.GONE);
                    holderCommunity.hot.setVisibility(View.GONE);
                    holderCommunity.mFromZq.setVisibility(View.GONE);
                    // The status label shows feed_key_add for original items, feed_key_recommd for
                    // recommended items, and is hidden for any other source.
                    if (feed.getSource() == CSProto.eBodySource.BODY_SOURCE_ORIGINAL) {
                        holderCommunity.status.setVisibility(View.VISIBLE);
                        holderCommunity.status.setText(R.string.feed_key_add);
                    } else if (feed.getSource() == CSProto.eBodySource.BODY_SOURCE_RECOMMD) {
                        holderCommunity.status.setVisibility(View.VISIBLE);
                        holderCommunity.status.setText(R.string.feed_key_recommd);
                    } else {
                        holderCommunity.status.setVisibility(View.GONE);
                    }
                    loadContent(holderCommunity, feed.getTopic(), feed);
                } else {
                    holderCommunity.headview.setHeadAndFlag(feed.getTopic().getUserInfo(), mContext);
                    holderCommunity.author.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
                    if (TextUtils.isEmpty(feed.getTopic().getUserInfo().getUserName())) {
                        holderCommunity.author.setText(String.format(mContext.getResources().getString(R.string.username_tips), feed.getTopic().getUserInfo().getUserId()));
                    } else {
                        holderCommunity.author.setText(feed.getTopic().getUserInfo().getUserName());
                    }

                    // A topic with a non-empty jump URL makes the head not clickable; an empty
                    // jump URL allows clicks.
                    if (!TextUtils.isEmpty(feed.getTopic().getJumpUrl())) {
                        holderCommunity.headview.setCanClick(false);
                    } else {
                        holderCommunity.headview.setCanClick(true);
                    }
                    holderCommunity.headview.getIvHeadFlag().setVisibility(View.VISIBLE);
                    holderCommunity.status.setVisibility(View.GONE);
                    if (feed.getTopic().getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
                        holderCommunity.sex.setImageResource(R.drawable.icon_sex_man);
                    } else if (feed.getTopic().getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
                        holderCommunity.sex.setImageResource(R.drawable.icon_sex_woman);
                    } else {
                        holderCommunity.sex.setVisibility(View.GONE);
                    }

                    CommonUtils.setUsersLevelPic(mContext, feed.getTopic().getUserInfo().getHeadLevel(), holderCommunity.level);

                    // Verified users never show essence or hot markers; other users show each one
                    // by its status flag.
                    if (isAuthedUser(feed.getTopic().getUserInfo())) {
                        holderCommunity.jing.setVisibility(View.GONE);
                        holderCommunity.hot.setVisibility(View.GONE);
                    } else {
                        if (feed.getTopic().getStatusSet().getElited()) {
                            holderCommunity.jing.setVisibility(View.VISIBLE);
                        } else {
                            holderCommunity.jing.setVisibility(View.GONE);
                        }
                        if (feed.getTopic().getStatusSet().getHot()) {
                            holderCommunity.hot.setVisibility(View.VISIBLE);
                        } else {
                            holderCommunity.hot.setVisibility(View.GONE);
                        }
                    }


                    // The zone label colour is set before choosing its text. Verified users get
                    // the from_vuser text opening the public account list, other topics name their
                    // game's zone, and only the last branch hides it.
                    holderCommunity.mFromZq.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
                    if (isAuthedUser(feed.getTopic().getUserInfo())) {
                        holderCommunity.mFromZq.setVisibility(View.VISIBLE);
                        holderCommunity.mFromZq.setText(String.valueOf(WBApplication.getSelf().getString(R.string.from_vuser)));

                        holderCommunity.mFromZq.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                IntentForwardUtils.gotoPublicNumberAccountListActivity(mContext);
                            }
                        });
                    } else if (feed.getTopic().getGameInfo() != null){
                        holderCommunity.mFromZq.setVisibility(View.VISIBLE);
                        holderCommunity.mFromZq.setText(String.format(mContext.getString(R.string.from_zq), feed.getTopic().getGameInfo().getGameName()));
                        if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                            holderCommunity.mFromZq.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MobclickAgent.onEvent(mContext, "114", "LZYZQJR");
                                    IntentForwardUtils.gotoZqActivity(mContext, feed.getTopic().getGameInfo().getGameId(), feed.getTopic().getGameInfo().getYsxGameId(), feed.getTopic().getGameInfo().getGameName());
                                }
                            });
                        }
                    } else {
                        holderCommunity.mFromZq.setVisibility(View.GONE);
                    }

                    loadContent(holderCommunity, feed.getTopic(), feed);
                }

            }
    }
    
    /**
     * Cached child views of a question row, attached under tag_second.
     */
    static class ViewHolderAsk {
        HeadView headview;
        TextView author;
        ImageView sex;
        ImageView level;
        TextView title;
        TextView commemt1;
        TextView mNoComment;
        TextView time;
        ImageView askFeedPic;
        TextView commentNum;
        TextView supportNum;
        TextView mArticleId;
        TextView tab;
        RelativeLayout userAction;
        TextView offerReward;   //悬赏额
        RelativeLayout relReward; //悬赏RelativeLayout
        TextView xuanshang;//悬赏2字
        TextView accept;//已采纳
        TextView hasExpert; //有大神
    }
    /**
     * Cached child views of a community topic row, attached under tag_first.
     */
    static class ViewHolderCommunity {
        HeadView headview;
        TextView author;
        ImageView sex;
        ImageView level;
        TextView title;
        TextView commemt1;
        TextView comment2;
        TextView commentNum;
        ImageView commentPic;
        TextView supportNum;
        ImageView supportPic;
        TextView content;
        TextView time;
        TextView jing;
        TextView hot;
        TextView top;
        ImageView zqPic;
        RelativeLayout pic_area;
        RelativeLayout onepic_layout;
        ImageView preview_pic;
        ImageView preview_pic_vertical;
        ImageView preview_pic_defalut;
        RelativeLayout morepic_layout;
        ImageView preview_pic_one;
        ImageView preview_pic_two;
        ImageView preview_pic_three;
        TextView picNum;
        RelativeLayout mCommentArea;
        RelativeLayout mNoCommentArea;
        TextView mUser_Comment1;
        TextView mUser_Comment2;
        TextView reportComment;

        RelativeLayout userAction;
        TextView mArticleId;
        TagView tab;
        TextView mFromZq;
        TextView status;
    }
    
    /**
     * Cached child views of a video row, attached under tag_three; fields that getVideoView does
     * not look up stay null.
     */
    static class ViewHolderVideo {
        HeadView hvUserIcon;
        TextView tvAuthorName;
        ImageView imgSex ;
        ImageView imgLevel ;
        TextView tvLevel;
        TextView tvPublishTime ;
        TextView tvCommentNum;
        TextView tvSupportNum;
        TextView tvEssence;
        TextView tvHot ;
        TextView tvVideotitle ;
        TextView tvVideoDescription ;
        RelativeLayout rlTagLayout ;
        TagView tvTagView ;
        ImageView ivVideoIcon;
        ImageView ivVideoPlay ;
        TextView tvVideoDuration ;
        TextView tvVideoPlayNum ;
        ImageView ivCommentPic ;
        ImageView ivSupportPic ;
        TextView tvFromZq;
        View itemRootView;
    }

    /**
     * Cached child views of an ad row, attached under tag_four.
     */
    static class ViewAdHodler {
        HeadView ad_head_view;
        TextView ad_name;
        TextView ad_desc;
        TextView feed_action;
        FixWidthImageView ad_image;
        TextView ad_title;
        TextView tv_publish_time;
        TextView from_zq;
    }
    /**
     * Maps each body type to its own view tag id so a recycled row's holder can be matched to the
     * row type; community and unknown types share tag_first, matching getView's community
     * fallback.
     */
    private int getTagKey(CSProto.FeedItem feedItem){
        if(feedItem.getType() == CSProto.eBodyType.BODY_TYPE_COMMUNITY){
            return R.id.tag_first;
        }else if(feedItem.getType() == CSProto.eBodyType.BODY_TYPE_QUORA){
            return R.id.tag_second;
        }else if(feedItem.getType() == CSProto.eBodyType.BODY_TYPE_VIDEO){
            return R.id.tag_three;
        }else if (feedItem.getType() == CSProto.eBodyType.BODY_TYPE_AD) {
            return R.id.tag_four;
        } else {
            return R.id.tag_first;
        }
    }
    
    /**
     * Implemented by the screen hosting the list: onTabClick receives a tapped topic tag, and
     * onMoreViewClick receives the userAction view with the feed item and its topic.
     */
    public interface OnMoreClickListener{

        public void onTabClick(CSProto.TagItem tagItem);
        public void onMoreViewClick(View view, CSProto.FeedItem feed, CSProto.TopicItem topicItem);
    }
    
}
