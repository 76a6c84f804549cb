/*
 * Backs a scrolling community feed in which topic posts and advertisements share one list of
 * FeedItem wrappers, optionally headed by a single recommended-user row. Callers push pages of
 * topics with addDataList, which converts them to feed items and then splices up to three ads into
 * fixed slots. getView picks the header, ad or topic layout for each position, reusing recycled
 * rows through view-tag holders kept under a separate tag key per row type. Topic rows are filled
 * from the wrapped TopicItem, including picture previews, tags, source label and read-state
 * colours, and clicks go to the registered listeners or to IntentForwardUtils screens. Like and
 * delete updates replace or drop entries in place and then refresh the list.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto.AdInfo;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.FeedItem;
import CSProtocol.CSProto.PicItem;
import CSProtocol.CSProto.StForumUser;
import CSProtocol.CSProto.StatusSet;
import CSProtocol.CSProto.TagItem;
import CSProtocol.CSProto.TopicItem;
import CSProtocol.CSProto.eAdvancedGroup;
import CSProtocol.CSProto.eBodyType;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.widget.FixWidthImageView;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.TagView;
import com.seldaro.yxgllib.ui.widget.TagView.OnTagNameClickListener;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicListAdapter extends SkinSupportAdapter {
    /**
     * Adapter position used by the recommended-user row; it only applies while mRecommendUserInfo
     * is set.
     */
    private final static int POSTION_RECOMMEND_USER = 0;
    /**
     * Holds topic and ad feed items in display order, excluding the recommended-user header, so
     * list indexes are one less than adapter positions while the header is present.
     */
    private List<FeedItem> mDataList = new ArrayList<FeedItem>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * When non-null, an extra header row is shown at position 0 and every feed item shifts down by
     * one position.
     */
    private StForumUser mRecommendUserInfo = null;
    private OnRecommentListener mRecommentListener;
    private DisplayImageOptions mHeaderOptions;
    /**
     * Set once in the constructor; when false, fillValues never changes the avatar's clickable
     * state.
     */
    private boolean mIsHeadCanClick = true;

    private OnMoreClickListener mOnMoreClickLintener;
    /**
     * Corner radius handed to ImageLoaderUtils.getCircleOption to build mHeaderOptions.
     */
    private static final int RADIUS = 27;

    /**
     * A topic showing this many pictures or more also gets the total-count label, since the
     * preview grid has room for only three.
     */
    private static final int MOST_SHOW_PIC_NUM = 3;

    public void setOnMoreClickLintener(OnMoreClickListener onMoreClickLintener) {
        this.mOnMoreClickLintener = onMoreClickLintener;
    }

    /**
     * One-based list positions for the first, second and third ad; insertAd inserts at these
     * values minus one.
     */
    private final int POSTION_TWO_AD = 2;
    private final int POSTION_EIGHT_AD = 8;
    private final int POSTION_FOURTEEN_AD = 14;

    public CommunityTopicListAdapter(Context context, boolean isHeadCanClick) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mIsHeadCanClick = isHeadCanClick;
        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
    }
    
    /**
     * Scans the user's group list and returns true as soon as it finds the V-user group; an empty
     * list yields false. Authenticated users lose the featured and hot badges and get a different
     * source label in fillValues.
     */
    private boolean isAuthedUser(StForumUser user) {
        boolean isVuser = false;
        List<eAdvancedGroup> groupList = user.getGroupsList();
        for (eAdvancedGroup advancedGroup : groupList) {
            if (advancedGroup == eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                isVuser = true;
                break;
            }
        }
        return isVuser;
    }

    @Override
    public int getCount() {
        // The header row adds one to the count, so 10 feed items with a recommended user give 11
        // rows.
        return mRecommendUserInfo != null ? mDataList.size() + 1 : mDataList.size();
    }

    @Override
    public FeedItem getItem(int arg0) {
        // With the header present, position 0 maps to null and position n maps to list index n -
        // 1; getView never asks for position 0 in that case because it builds the header first.
        return mRecommendUserInfo != null ? (arg0 - 1 < 0 ? null : mDataList.get(arg0 - 1)) : mDataList.get(arg0);
    }

    /**
     * Only stores the user; callers must trigger a refresh themselves, since no
     * notifyDataSetChanged is issued here.
     */
    public void setRecommentUserInfo(StForumUser recommendUserInfo) {
        this.mRecommendUserInfo = recommendUserInfo;
    }

    public void setOnRecommentListener(OnRecommentListener recommentListener) {
        this.mRecommentListener = recommentListener;
    }

    /**
     * Steps run in this order: optional clear, append of the new topics, then ad placement over
     * the whole combined list, so ad slots are counted from the top of the list and not from the
     * start of the new page.
     */
    public void addDataList(List<TopicItem> dataList, boolean isClearData, List<AdInfo> adList) {
        if (isClearData) {
            mDataList.clear();
        }
        mDataList.addAll(convertTopicList(dataList));
        if (adList != null) {
            insertAd(adList);
        }
        notifyDataSetChanged();
    }

    /**
     * Converts the ads to feed items, removes any existing entries equal to them so the same ads
     * are not listed twice, then inserts them one by one. Each size check runs after the previous
     * insertion. With 20 topics, ad 0 goes to index 1 (size 21), ad 1 to index 7 (size 22), and ad
     * 2 to index 13. With 5 topics only ad 0 is placed, because after that insertion the size is
     * 6, which is below 8.
     */
    public void insertAd(List<AdInfo> adList) {
        List<FeedItem> adFeedList = convertAdList(adList);
        if (mDataList != null && CommonUtils.isListValid(adFeedList)) {
            // Despite its name this collects the incoming ad feeds, every one of which has the ad
            // type, so removeAll drops matching copies already in mDataList.
            List<FeedItem> alreayHasAdList = new ArrayList<FeedItem>();
            for (FeedItem item : adFeedList) {
                if (item.getType() == eBodyType.BODY_TYPE_AD) {
                    alreayHasAdList.add(item);
                }
            }
            mDataList.removeAll(alreayHasAdList);
            if (mDataList.size() >= POSTION_TWO_AD && adFeedList.size() >= 1) {
                mDataList.add(1, adFeedList.get(0));
            }
            if (mDataList.size() >= POSTION_EIGHT_AD && adFeedList.size() >= 2) {
                mDataList.add(POSTION_EIGHT_AD - 1, adFeedList.get(1));
            }
            if (mDataList.size() >= POSTION_FOURTEEN_AD && adFeedList.size() >= 3) {
                mDataList.add(POSTION_FOURTEEN_AD - 1, adFeedList.get(2));
            }
        }
    }

    /**
     * Reports whether any ad already in the list has the same channel id as the given ad feed;
     * items that are not ads are ignored.
     */
    private boolean containAd(FeedItem item) {
        if (mDataList != null) {
            for (FeedItem feed : mDataList) {
                if (feed.getType() == eBodyType.BODY_TYPE_AD) {
                    if (feed.getAdInfo().getChannelId() == item.getAdInfo().getChannelId()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Wraps each AdInfo in a FeedItem typed as an ad; a null list yields an empty list, which
     * insertAd then treats as nothing to place.
     */
    private List<FeedItem> convertAdList(List<AdInfo> adList) {
        List<FeedItem> adFeedList = new ArrayList<FeedItem>();
        if (adList != null) {
            for (AdInfo ad : adList) {
                FeedItem.Builder builder = FeedItem.newBuilder();
                builder.setAdInfo(ad);
                builder.setType(eBodyType.BODY_TYPE_AD);
                adFeedList.add(builder.build());
            }
        }
        return adFeedList;
    }

    /**
     * Wraps each TopicItem in a FeedItem typed as community content, keeping the input order.
     */
    private List<FeedItem> convertTopicList(List<TopicItem> adList) {
        List<FeedItem> topicFeedList = new ArrayList<FeedItem>();
        if (topicFeedList != null) {
            for (TopicItem topic : adList) {
                FeedItem.Builder builder = FeedItem.newBuilder();
                builder.setTopic(topic);
                builder.setType(eBodyType.BODY_TYPE_COMMUNITY);
                topicFeedList.add(builder.build());
            }
        }
        return topicFeedList;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Unlike clearData, this also drops the recommended user, so the header row disappears too.
     */
    public void clear() {
        mDataList.clear();
        mRecommendUserInfo = null;
        notifyDataSetChanged();
    }

    /**
     * Builds a fresh header row on every call instead of reusing convertView. A missing name falls
     * back to the username_tips format filled with the user id, and an empty description shows the
     * no_sign text.
     */
    private View getRecommentUser(ViewGroup viewGroup, final StForumUser userInfo) {
        View container = mInflater.inflate(R.layout.item_recommend_userinfo, viewGroup, false);
        HeadView hvAvatar = (HeadView) container.findViewById(R.id.hvAvatar);
        TextView username = (TextView) container.findViewById(R.id.tvName);
        TextView userDesc = (TextView) container.findViewById(R.id.tvDesc);
        final TextView tvFollow = (TextView) container.findViewById(R.id.tvFollow);
        TextView tvMore = (TextView) container.findViewById(R.id.tvMore);
        if (TextUtils.isEmpty(userInfo.getUserName())) {
            username.setText(String.format(mContext.getResources().getString(R.string.username_tips),
                    userInfo.getUserId()));
        } else {
            username.setText(userInfo.getUserName());
        }
        if (TextUtils.isEmpty(userInfo.getDescText())) {
            userDesc.setText(R.string.no_sign);
        } else {
            userDesc.setText(userInfo.getDescText());
        }
        hvAvatar.setHeadAndFlag(userInfo, mContext);
        // Nothing happens on tap when no listener is registered. Otherwise, with a network
        // connection, the button is disabled and relabelled as followed before the listener runs,
        // so a second tap cannot follow twice; without a connection only a toast is shown.
        tvFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecommentListener != null) {
                    if (Utils.isNetworkConnected(mContext)) {
                        tvFollow.setEnabled(false);
                        tvFollow.setText(R.string.followed);
                        mRecommentListener.onFollowerUser(userInfo.getUserId());
                        // Tells the login info manager that the followed count went up, alongside
                        // the listener call.
                        AppEngine.getInstance().getLoginInfoManager().onUserAttionNumberChanged(true);
                    } else {
                        Toast.makeText(mContext, R.string.no_connection, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        tvMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecommentListener != null) {
                    mRecommentListener.onOpenMore();
                }
            }
        });
        return container;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        // The header row is built before getItem is called, because getItem(0) returns null while
        // the header is set.
        if (position == POSTION_RECOMMEND_USER && mRecommendUserInfo != null) {
            view = getRecommentUser(parent, mRecommendUserInfo);
        } else {
            FeedItem feed = getItem(position);
            int tagKey = getTagKey(feed);
            // Types other than community and ad fall through to the topic layout, matching
            // getTagKey, which gives them the same tag key as topics.
            if (feed.getType() == eBodyType.BODY_TYPE_COMMUNITY) {
                view = getCommunityView(feed, tagKey, convertView, parent);
            } else if (feed.getType() == eBodyType.BODY_TYPE_AD) {
                view = getAdView(feed, tagKey, convertView, parent);
            } else {
                view = getCommunityView(feed, tagKey, convertView, parent);
            }
            // Skin styling is applied only to feed rows; the header row is returned without it.
            applySkin(view);
        }
        return view;
    }

    private View getAdView(FeedItem feed, int tagKey, View convertView, ViewGroup parent) {
        ViewAdHodler hodler;
        // A recycled row made for the other item type has no holder under this tag key, so a new
        // ad layout is inflated instead of casting the wrong holder.
        if (convertView == null || convertView.getTag(tagKey) == null) {
            hodler = new ViewAdHodler();
            convertView = mInflater.inflate(R.layout.item_feed_ad_layout, parent, false);
            hodler.ad_head_view = (HeadView) convertView.findViewById(R.id.ad_head_view);
            hodler.ad_name = (TextView) convertView.findViewById(R.id.ad_name);
            hodler.ad_desc = (TextView) convertView.findViewById(R.id.ad_desc);
            hodler.ad_image = (FixWidthImageView) convertView.findViewById(R.id.ad_image);
            hodler.ad_title = (TextView) convertView.findViewById(R.id.ad_title);
            hodler.tv_publish_time = (TextView) convertView.findViewById(R.id.tv_publish_time);
            hodler.from_zq = (TextView) convertView.findViewById(R.id.from_zq);
            hodler.feed_action = (TextView) convertView.findViewById(R.id.feed_action);
            convertView.setTag(tagKey, hodler);
        } else {
            hodler = (ViewAdHodler) convertView.getTag(tagKey);
        }
        fillAdValue(hodler, feed);
        return convertView;
    }

    private void fillAdValue(ViewAdHodler hodler, FeedItem feed) {
        AdInfo adInfo = feed.getAdInfo();
        // The ad's time label is the current time in seconds, formatted the same way as topic
        // publish times, so it changes on each bind.
        String time = CommonUtils.getFormatTime(mContext, (int) (System.currentTimeMillis() / 1000));
        hodler.tv_publish_time.setText(time);
        hodler.ad_head_view.setHead(adInfo.getHeadPicUrl());
        hodler.ad_name.setText(adInfo.getProviderName());
        hodler.ad_title.setText(adInfo.getName());
        hodler.ad_desc.setText(adInfo.getDescription());
        // The action button is hidden when the ad has no button text and shown with that text
        // otherwise, so recycled rows never keep a stale label.
        if (TextUtils.isEmpty(adInfo.getDlButtonTxt())) {
            hodler.feed_action.setVisibility(View.GONE);
        } else {
            hodler.feed_action.setVisibility(View.VISIBLE);
            hodler.feed_action.setText(adInfo.getDlButtonTxt());
        }
        ImageLoader.getInstance().displayImage(adInfo.getMainPicUrl(), hodler.ad_image, ImageLoaderUtils.sNormalOption);
    }

    private View getCommunityView(FeedItem feed, int key, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Topic rows keep their holder under their own tag key, so an ad row offered as
        // convertView has no holder here and is replaced by a newly inflated topic layout.
        if (convertView == null || convertView.getTag(key) == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_community_topic_list_item, parent, false);
            holder.itemRootView = convertView;
            holder.headview = (HeadView) convertView.findViewById(R.id.hvAvatar);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.level = (ImageView) convertView.findViewById(R.id.level);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
            holder.commentPic = (ImageView) convertView.findViewById(R.id.commentPic);
            holder.supportNum = (TextView) convertView.findViewById(R.id.supportNum);
            holder.supportPic = (ImageView) convertView.findViewById(R.id.supportPic);
            holder.jing = (TextView) convertView.findViewById(R.id.jing);
            holder.hot = (TextView) convertView.findViewById(R.id.hot);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.pic_area = (RelativeLayout) convertView.findViewById(R.id.pic_area);
            holder.onepic_layout = (RelativeLayout) convertView.findViewById(R.id.onepic_layout);
            holder.preview_pic = (ImageView) convertView.findViewById(R.id.preview_pic);
            holder.preview_pic_vertical = (ImageView) convertView.findViewById(R.id.preview_pic_vertical);
            holder.preview_pic_defalut = (ImageView) convertView.findViewById(R.id.preview_pic_defalut);
            holder.morepic_layout = (RelativeLayout) convertView.findViewById(R.id.morepic_layout);
            holder.preview_pic_one = (ImageView) convertView.findViewById(R.id.preview_pic_one);
            holder.preview_pic_two = (ImageView) convertView.findViewById(R.id.preview_pic_two);
            holder.preview_pic_three = (ImageView) convertView.findViewById(R.id.preview_pic_three);
            holder.picNum = (TextView) convertView.findViewById(R.id.picNum);
            holder.mCommentArea = (RelativeLayout) convertView.findViewById(R.id.commentarea);
            holder.mNoCommentArea = (RelativeLayout) convertView.findViewById(R.id.noCommentArea);
            holder.commemt1 = (TextView) convertView.findViewById(R.id.commemt1);
            holder.comment2 = (TextView) convertView.findViewById(R.id.commemt2);
            holder.mUser_Comment1 = (TextView) convertView.findViewById(R.id.user_comment1);
            holder.mUser_Comment2 = (TextView) convertView.findViewById(R.id.user_comment2);
            holder.reportComment = (TextView) convertView.findViewById(R.id.reportComment);
            holder.userAction = (RelativeLayout) convertView.findViewById(R.id.userAction);
            holder.tab = (TagView) convertView.findViewById(R.id.tab);
            holder.mFromZq = (TextView) convertView.findViewById(R.id.from_zq);
            holder.mArticleId = (TextView) convertView.findViewById(R.id.articleId);
            convertView.setTag(key, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(key);
        }
        // Only the wrapped topic is passed on; for a feed item without a topic the protobuf getter
        // supplies a default topic.
        fillValues(holder, feed.getTopic());
        return convertView;
    }

    /**
     * Sets every part of a recycled topic row: author, sex icon, avatar, level, counters, badges,
     * title and brief, time, picture previews, tags, source label, the more-actions button and
     * read-state colours. A null topic leaves the row as it was.
     */
    private void fillValues(final ViewHolder holder, final TopicItem feed) {
        if (feed != null) {
            // An empty user name falls back to the username_tips format filled with the numeric
            // user id.
            if (TextUtils.isEmpty(feed.getUserInfo().getUserName())) {
                holder.author.setText(String.format(mContext.getResources().getString(R.string.username_tips), feed
                        .getUserInfo().getUserId()));
            } else {
                holder.author.setText(feed.getUserInfo().getUserName());
            }

            // Sex value 1 shows the male icon and 2 the female icon; any other value hides the
            // icon.
            if (feed.getUserInfo().getSex().getNumber() == 1) {
                holder.sex.setVisibility(View.VISIBLE);
                holder.sex.setImageResource(R.drawable.icon_sex_man);
            } else if (feed.getUserInfo().getSex().getNumber() == 2) {
                holder.sex.setVisibility(View.VISIBLE);
                holder.sex.setImageResource(R.drawable.icon_sex_woman);
            } else {
                holder.sex.setVisibility(View.GONE);
            }

            if (mIsHeadCanClick) {
                // A topic with a non-empty jump URL makes the avatar unclickable; otherwise the
                // avatar is clickable.
                if (!TextUtils.isEmpty(feed.getJumpUrl())) {
                    holder.headview.setCanClick(false);
                } else {
                    holder.headview.setCanClick(true);
                }
                holder.headview.setHeadAndFlag(feed.getUserInfo(), mContext);
            } else {
                holder.headview.setHeadAndFlag(feed.getUserInfo(), mContext);
            }

            CommonUtils.setUsersLevelPic(mContext, feed.getUserInfo().getHeadLevel(), holder.level);
            holder.commentNum.setText(feed.getPostNum() + "");
            holder.supportNum.setText(feed.getLikeNum() + "");

            // Authenticated users never get the featured or hot badges, whatever their status
            // flags say.
            if (isAuthedUser(feed.getUserInfo())) {
                holder.jing.setVisibility(View.GONE);
                holder.hot.setVisibility(View.GONE);
            } else {
                if (feed.getStatusSet().getElited()) {
                    holder.jing.setVisibility(View.VISIBLE);
                } else {
                    holder.jing.setVisibility(View.GONE);
                }

                if (feed.getStatusSet().getHot()) {
                    holder.hot.setVisibility(View.VISIBLE);
                } else {
                    holder.hot.setVisibility(View.GONE);
                }
            }

            holder.title.setText(feed.getTitle());
            holder.content.setText(feed.getBrief());

            String time = CommonUtils.getFormatTime(mContext, feed.getPublishTime());
            holder.time.setText(time);

            // Three or more pictures add a total-count label, for example a topic with 5 pictures
            // shows the count 5 even though only three previews appear.
            if (feed.getPicItemsList().size() >= MOST_SHOW_PIC_NUM) {
                holder.picNum.setVisibility(View.VISIBLE);
                holder.picNum.setText(String.format(mContext.getString(R.string.pic_number,
                        feed.getPicItemsList().size())));
            } else {
                holder.picNum.setVisibility(View.GONE);
            }

            // The topic id label is shown only in development builds.
            if (GlobalConfig.isDev()) {
                holder.mArticleId.setVisibility(View.VISIBLE);
                holder.mArticleId.setText(String.format(mContext.getString(R.string.article_id,
                        feed.getTid()))); 
            } else {
                holder.mArticleId.setVisibility(View.GONE);
            }

            // All picture containers are hidden first because the row may be recycled from a topic
            // with a different picture count; the branch below then turns on what it needs.
            holder.pic_area.setVisibility(View.GONE);
            holder.onepic_layout.setVisibility(View.GONE);
            holder.morepic_layout.setVisibility(View.GONE);
            final List<PicItem> picItems = feed.getPicItemsList();

            // A single picture starts with the default placeholder visible, while the loader draws
            // into preview_pic; the listener then moves the bitmap into the view that fits its
            // shape.
            if (picItems.size() == 1) {
                holder.pic_area.setVisibility(View.VISIBLE);
                holder.onepic_layout.setVisibility(View.VISIBLE);
                holder.morepic_layout.setVisibility(View.GONE);
                holder.preview_pic_defalut.setVisibility(View.VISIBLE);
                holder.preview_pic_defalut.setImageResource(R.drawable.default_img);
                holder.preview_pic.setVisibility(View.GONE);
                holder.preview_pic_vertical.setVisibility(View.GONE);
                // show the preview bmp in your postion.
                String imageUrl = CommonUtils.getOneThunailImageUrl(picItems.get(0).getUrl());
                ImageLoader.getInstance().displayImage(imageUrl, holder.preview_pic,
                  ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                        }
                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        }
                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
							// Bitmaps at least 300 by 300 go to the vertical view when taller than
							// wide, otherwise to the wide view: 400x600 goes to the vertical view,
							// 600x400 and 300x300 to the wide view. Smaller images such as 200x800
							// stay in the default view.
							if (bitmap.getWidth() >= 300
									&& bitmap.getHeight() >= 300) {
								if (bitmap.getHeight() > bitmap.getWidth()) {
									holder.preview_pic_defalut.setVisibility(View.GONE);
									holder.preview_pic.setVisibility(View.GONE);
									holder.preview_pic_vertical.setVisibility(View.VISIBLE);
									holder.preview_pic_vertical.setImageBitmap(bitmap);
								} else {
									holder.preview_pic_defalut.setVisibility(View.GONE);
									holder.preview_pic_vertical.setVisibility(View.GONE);
									holder.preview_pic.setVisibility(View.VISIBLE);
									holder.preview_pic.setImageBitmap(bitmap);
								}
							} else {
								holder.preview_pic_defalut.setVisibility(View.VISIBLE);
								holder.preview_pic.setVisibility(View.GONE);
								holder.preview_pic_vertical.setVisibility(View.GONE);
								holder.preview_pic_defalut.setImageBitmap(bitmap);
							}
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {
                        }
                    });
                // The tap target for one picture is the whole single-picture layout, and it opens
                // the full-size URL, not the thumbnail.
                setViewClick(holder.onepic_layout, picItems.get(0).getUrl(), picItems);
            } else if (picItems.size() == 2) {
                holder.pic_area.setVisibility(View.VISIBLE);
                holder.onepic_layout.setVisibility(View.GONE);
                holder.morepic_layout.setVisibility(View.VISIBLE);
                holder.preview_pic_three.setVisibility(View.GONE);
                holder.preview_pic_one.setVisibility(View.VISIBLE);
                holder.preview_pic_two.setVisibility(View.VISIBLE);
                // show the preview bmp in your postion.
                String imageUrl1 = CommonUtils.getOneThunailImageUrl(picItems.get(0).getUrl());
                String imageUrl2 = CommonUtils.getOneThunailImageUrl(picItems.get(1).getUrl());

                ImageLoader.getInstance()
                        .displayImage(imageUrl1, holder.preview_pic_one, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance()
                        .displayImage(imageUrl2, holder.preview_pic_two, ImageLoaderUtils.sNormalOption);
                setViewClick(holder.preview_pic_one, picItems.get(0).getUrl(), picItems);
                setViewClick(holder.preview_pic_two, picItems.get(1).getUrl(), picItems);
            } else if (picItems.size() > 2) {
                holder.pic_area.setVisibility(View.VISIBLE);
                holder.onepic_layout.setVisibility(View.GONE);
                holder.morepic_layout.setVisibility(View.VISIBLE);

                holder.preview_pic_three.setVisibility(View.VISIBLE);
                holder.preview_pic_one.setVisibility(View.VISIBLE);
                holder.preview_pic_two.setVisibility(View.VISIBLE);
                // show the preview bmp in your postion.
                String imageUrl1 = CommonUtils.getOneThunailImageUrl(picItems.get(0).getUrl());
                String imageUrl2 = CommonUtils.getOneThunailImageUrl(picItems.get(1).getUrl());
                String imageUrl3 = CommonUtils.getOneThunailImageUrl(picItems.get(2).getUrl());

                ImageLoader.getInstance().displayImage(imageUrl1, holder.preview_pic_one, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(imageUrl2, holder.preview_pic_two, ImageLoaderUtils.sNormalOption);
                ImageLoader.getInstance().displayImage(imageUrl3, holder.preview_pic_three, ImageLoaderUtils.sNormalOption);
                setViewClick(holder.preview_pic_one, picItems.get(0).getUrl(), picItems);
                setViewClick(holder.preview_pic_two, picItems.get(1).getUrl(), picItems);
                setViewClick(holder.preview_pic_three, picItems.get(2).getUrl(), picItems);
            } else {
                holder.pic_area.setVisibility(View.GONE);
                holder.onepic_layout.setVisibility(View.GONE);
                holder.morepic_layout.setVisibility(View.GONE);
            }

            // With no tags the tag strip is hidden. A tag tap logs an analytics event and then
            // calls mOnMoreClickLintener.onTabClick with the tapped tag.
            if (feed.getTagsList() == null || feed.getTagsList().size() == 0) {
                holder.tab.setVisibility(View.GONE);
            } else {
                holder.tab.setVisibility(View.VISIBLE);
                holder.tab.setData(feed.getTagsList());
                holder.tab.setOnTagNameClickListener(new OnTagNameClickListener() {
                    @Override
                    public void OnTagNameClick(TagItem tagItem) {
                        MobclickAgent.onEvent(mContext, "215", "TZLBDQ");
                        mOnMoreClickLintener.onTabClick(tagItem);
                    }
                });
            }

            // The family structure for the topic's game decides whether a game source label is
            // shown for users who are not authenticated.
            FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(feed.getGameInfo().getGameId());
            // Authenticated users get the V-user source label, which opens the public account
            // list. Otherwise a known game family shows the game name, and outside the customised
            // app build tapping it logs an event and opens that game's area. With neither, the
            // label is hidden.
            if (isAuthedUser(feed.getUserInfo())) {
                holder.mFromZq.setVisibility(View.VISIBLE);
                holder.mFromZq.setText(String.valueOf(WBApplication.getSelf().getString(R.string.from_vuser)));
                holder.mFromZq.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentForwardUtils.gotoPublicNumberAccountListActivity(mContext);
                    };
                });
            } else if (fs != null) {
                holder.mFromZq.setVisibility(View.VISIBLE);
                holder.mFromZq.setText(String.format(mContext.getString(R.string.from_zq), feed.getGameInfo()
                        .getGameName()));
                if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                    holder.mFromZq.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
							MobclickAgent.onEvent(mContext,
									"114",
									"LZYZQJR");
                            IntentForwardUtils.gotoZqActivity(mContext,
                                    feed.getGameInfo().getGameId(), feed
                                            .getGameInfo().getYsxGameId(), feed
                                            .getGameInfo().getGameName());
                        };
                    });
                }
            } else {
                holder.mFromZq.setVisibility(View.GONE);
            }

            // The more-actions area passes itself as the anchor view plus the topic to the
            // listener, if one is set.
            holder.userAction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnMoreClickLintener != null) {
                        mOnMoreClickLintener.onMoreViewClick(holder.userAction, feed);
                    }
                }
            });

            // Read topics draw title, brief, comment lines and source label in the muted colour;
            // unread ones use the regular title and body colours.
            boolean isRead = AppEngine.getInstance().getDynamicReadDataManager().isHaveRead(feed.getTid());
            if (isRead) {
                holder.title.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
                holder.content.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
                holder.mUser_Comment1.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
                holder.mUser_Comment2.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
                holder.mFromZq.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
            } else {
                holder.title.setTextColor(mContext.getResources().getColor(R.color.input_input_color));
                holder.content.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
                holder.mUser_Comment1.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
                holder.mUser_Comment2.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_disable));
                holder.mFromZq.setTextColor(mContext.getResources().getColor(R.color.sort_indictor_normal));
            }
        }

    }

    /**
     * Opens the large photo screen for the tapped picture. With one picture only its URL is
     * passed; otherwise the full-size URLs of all pictures go along with it, so the viewer gets
     * the whole set and not just the three previews.
     */
    private void setViewClick(View view, final String imageUrl, final List<PicItem> allUrls) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allUrls.size() == 1) {
                    IntentForwardUtils.gotoLargePhotoActivity(mContext, imageUrl);
                } else {
                    ArrayList<String> urls = new ArrayList<String>();
                    for (PicItem picItem : allUrls) {
                        urls.add(picItem.getUrl());
                    }
                    IntentForwardUtils.gotoLargePhotoActivity(mContext, imageUrl, urls);
                }
            }
        });
    }

    /**
     * Topics and any unknown type share tag_first and ads use tag_second, which keeps holders of
     * the two layouts from being confused on recycled rows.
     */
    private int getTagKey(FeedItem feed) {
        return feed.getType() == eBodyType.BODY_TYPE_COMMUNITY ? R.id.tag_first
                : (feed.getType() == eBodyType.BODY_TYPE_AD ? R.id.tag_second : R.id.tag_first);
    }

    // 更新文章点赞的状态
    public void updateLikeStatus(int articleId) {
        // Protobuf messages cannot be changed in place, so the matching topic is rebuilt with its
        // liked flag set and its like count raised by one (5 becomes 6), wrapped in a new
        // community feed item and put back at the same index. Only the first matching id is
        // updated.
        for (int i = 0; i < mDataList.size(); i++) {
            TopicItem item = mDataList.get(i).getTopic();
            if (item.getTid() == articleId) {
                FeedItem feed = null;
                TopicItem.Builder builder = TopicItem.newBuilder(item);
                StatusSet.Builder statusBuilder = StatusSet.newBuilder(builder.getStatusSet());
                statusBuilder.setLiked(true);
                builder.setStatusSet(statusBuilder.build());
                //修改赞得数目
                int likeNum = builder.getLikeNum();
                likeNum = likeNum + 1;
                builder.setLikeNum(likeNum);
                
                FeedItem.Builder feedBuilder = FeedItem.newBuilder();
                feedBuilder.setTopic(builder.build());
                feedBuilder.setType(eBodyType.BODY_TYPE_COMMUNITY);
                feed = feedBuilder.build();
                
                mDataList.remove(i);
                mDataList.add(i, feed);
                break;
            }
        }
        // The list is refreshed even when no topic matched.
        notifyDataSetChanged();
    }
    // 删除某一条帖子
    public void deleteTopicItem(int deleteArticleId) {
        // Removes only the first topic with the given id; the loop breaks right after the removal
        // so the for-each iterator is never advanced over a list it has seen changed.
        for (FeedItem feedItem : mDataList) {
            if (feedItem.getTopic().getTid() == deleteArticleId) {
                mDataList.remove(feedItem);
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Splits a comment of the form name##text. For "Ann##nice" the index is 3, the name label
     * becomes "Ann" followed by a full-width colon, and the text from offset 5 gives "nice".
     * Without the marker the index is -1, the name label is left unchanged and the text from
     * offset 1 onward is shown.
     */
    private void setComment(String comment, TextView user_comment_text, TextView comment_content) {
        String userName = "";
        String userComment = "";
        String tempString = "##";
        int index = comment.indexOf(tempString);
        if (index != -1) {
            userName = comment.substring(0, index);//从字符串获取到用户名
            user_comment_text.setText(userName + "：");

        }
        // When the marker ends the string, as in "Ann##", the offset equals the length and the
        // text label is left unchanged.
        if (index + tempString.length() < comment.length()) {
            userComment = comment.substring(index + tempString.length(), comment.length());//从评论中获取用户评论
            comment_content.setText(userComment);
        }
    }

    /**
     * Caches the views of one topic row so rebinding skips findViewById; it is stored on the row
     * under the topic tag key.
     */
    static class ViewHolder {
        View itemRootView;
        HeadView headview;
        TextView author;
        ImageView sex;
        ImageView level;
        TextView time;
        TextView commentNum;
        ImageView commentPic;
        TextView supportNum;
        ImageView supportPic;

        TextView jing;
        TextView hot;
        TextView title;
        TextView content;
        RelativeLayout pic_area;
        RelativeLayout onepic_layout;
        ImageView preview_pic;
        ImageView preview_pic_defalut;
        ImageView preview_pic_vertical;
        RelativeLayout morepic_layout;
        ImageView preview_pic_one;
        ImageView preview_pic_two;
        ImageView preview_pic_three;
        TextView picNum;
        TextView mFromZq;
        TextView mArticleId;

        RelativeLayout mCommentArea;
        RelativeLayout mNoCommentArea;
        TextView commemt1;
        TextView comment2;
        TextView mUser_Comment1;
        TextView mUser_Comment2;

        TextView reportComment;
        RelativeLayout userAction;
        TagView tab;
    }

    /**
     * Caches the views of one ad row and is stored under the ad tag key.
     */
    static class ViewAdHodler {
        HeadView ad_head_view;
        TextView ad_name;
        TextView ad_desc;
        FixWidthImageView ad_image;
        TextView ad_title;
        TextView tv_publish_time;
        TextView from_zq;
        TextView feed_action;
    }

    /**
     * Receives actions from the recommended-user header: following the shown user by id, and
     * opening the full recommendation list.
     */
    public interface OnRecommentListener {
        void onFollowerUser(int userId);

        void onOpenMore();
    }

    /**
     * Receives topic row actions: the more-actions tap with its anchor view and topic, and taps on
     * a topic tag.
     */
    public interface OnMoreClickListener {
        void onMoreViewClick(View anchor, TopicItem item);

        void onTabClick(TagItem item);
    }

    /**
     * Empties the feed but keeps the recommended user, so the header row still shows after the
     * refresh.
     */
    public void clearData() {
        mDataList.clear();
        notifyDataSetChanged();
    }
}
