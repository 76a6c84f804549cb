/*
 * Binds a feed of forum articles to list rows. Each row shows the author, the content as its
 * title, the time and like count, a preview of the last reply, a "selected" badge, a preview
 * picture and a game icon. setIsIdle controls whether binding starts image loads: while it is
 * false, rows show only the placeholder. The holder records the picture url the row currently
 * expects, so async results that arrive for a recycled row are dropped. Tapping the game icon
 * writes the game id into the app config and then opens the special-area fragment that the config
 * returns.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BluePrintFeedAdapter extends SkinSupportAdapter {

    /**
     * Minimum width and height in pixels for a loaded picture to be shown in one of the two large
     * preview views. Smaller bitmaps are placed in default_img instead.
     */
    private static final int IMAGE_SIZE = 300;
    private List<CSProto.StForumArticle> mDataList = new ArrayList<CSProto.StForumArticle>();
    private LayoutInflater mInflater;
    private BaseFragment mFragment;
    /**
     * Corner radius for the circle options built in the constructor and used for the game icon.
     */
    private static final int RADIUS = 27;
    private DisplayImageOptions mHeaderOptions;
    /**
     * The visible-range fields are only stored and returned here; callers set them from outside.
     */
    private int mFirstVisible;
    private int mVisibleCount;
    /**
     * Starts as true, so rows bound before any scroll event load their images.
     */
    private boolean mIsIdle = true;

    public BluePrintFeedAdapter(BaseFragment fragment) {
        super(fragment.getContext());
        this.mFragment = fragment;
        mInflater = LayoutInflater.from(fragment.getContext());
        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
    }

    public int getFirstVisible() {
        return mFirstVisible;
    }

    public void setVisiableInfo(int firstVisiable, int visableCount) {
        this.mFirstVisible = firstVisiable;
        this.mVisibleCount = visableCount;
    }

    public int getVisibleCount() {
        return mVisibleCount;
    }

    public void setVisibleCount(int mVisibleCount) {
        this.mVisibleCount = mVisibleCount;
    }

    public void setIsIdle(boolean isIdle) {
        this.mIsIdle = isIdle;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    public void clear() {
        if (mDataList != null) {
            mDataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Unlike the detail adapter there is no de-duplication by id. needClear chooses between
     * replacing the list and appending to it.
     */
    public void setData(List<CSProto.StForumArticle> datalist, boolean needClear) {

        if (needClear) {
            mDataList.clear();
        }
        mDataList.addAll(datalist);
        notifyDataSetChanged();
    }

    @Override
    public CSProto.StForumArticle getItem(int position) {
        // There is no footer row here, so a position outside the list makes List.get throw.
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final CSProto.StForumArticle articleItem = getItem(position);

        // A freshly inflated row stores its holder as the tag, so later binds of that view reuse
        // the looked-up children.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_blueprint_feed, parent, false);

            holder.headview = (HeadView) convertView.findViewById(R.id.hvAvatar);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.preview_pic = (ImageView) convertView.findViewById(R.id.preview_pic);
            holder.imgJing = (ImageView) convertView.findViewById(R.id.blue_print_jing_type);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.commemt1 = (TextView) convertView.findViewById(R.id.commemt1);
            holder.comment2 = (TextView) convertView.findViewById(R.id.commemt2);
            holder.commentTips = (TextView) convertView.findViewById(R.id.commemttips);
            holder.zqicon = (ImageView) convertView.findViewById(R.id.zqicon);
            holder.preview_pic_vertical = (ImageView) convertView.findViewById(R.id.preview_pic_vertical);
            holder.default_img = (ImageView) convertView.findViewById(R.id.preview_pic_defalut);

            holder.mWanbaEggJing = (TextView)convertView.findViewById(R.id.jing);
            holder.mArticleId = (TextView)convertView.findViewById(R.id.articleId);
            holder.mImageJing = (ImageView)convertView.findViewById(R.id.jing_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        fillValues(holder, position, articleItem);
        applySkin(convertView);
        return convertView;
    }

    private void fillValues(final ViewHolder holder, int postion, final CSProto.StForumArticle info) {
        if (TextUtils.isEmpty(info.getPoster().getUserName())) {
            holder.author.setText(
                    String.format(mFragment.getResources().getString(R.string.username_tips),
                            info.getPoster().getUserId()));
        } else {
            holder.author.setText(info.getPoster().getUserName());
        }
        holder.title.setText(info.getContent());
        // The formatted creation time and the like count are inserted into the
        // feed_time_supportnum string.
        String tmSupportNum = String.format(mFragment.getString(R.string.feed_time_supportnum,
                CommonUtils.getFormatTime(mFragment.getContext(), info.getCreateTime()),
                info.getGoodNum()));
        holder.time.setText(tmSupportNum);

        // Dev builds show a separate row with the article id, and other builds hide it.
        if (GlobalConfig.isDev()) {
            holder.mArticleId.setVisibility(View.VISIBLE);
            String times = String.format(mFragment.getString(R.string.article_id, info.getArticleId()));

            holder.mArticleId.setText(times);
        } else {
            holder.mArticleId.setVisibility(View.GONE);
        }

        // With no last reply, only the tips row is shown, holding the no-comment text. Otherwise
        // the reply is shown after the home_reply_comment label, and the tips show the post count.
        String comment1 = info.getLastPostContent();
        String reply = mFragment.getContext().getString(R.string.home_reply_comment);
        if (TextUtils.isEmpty(comment1)) {
            holder.commemt1.setVisibility(View.GONE);
            holder.commentTips.setVisibility(View.VISIBLE);
            holder.commentTips.setText(R.string.home_no_comment);
        } else {
            holder.commemt1.setVisibility(View.VISIBLE);
            holder.commentTips.setVisibility(View.VISIBLE);
            holder.commemt1.setText(reply + comment1);
            holder.commentTips.setText(String.format(mFragment.getContext().getString(R.string.home_comment), info.getPostNum()));
        }

        // Three badge states: selected with a bonus above 0 shows the coin icon and text; selected
        // with no bonus shows imgJing; not selected hides all three. Every branch sets all three
        // visibilities because a recycled row may have been in any of these states.
        if (info.getIsSelected()) {
            int coinNum = info.getBonusCoinNum();
            if (coinNum > 0) {
                holder.imgJing.setVisibility(View.GONE);
                holder.mImageJing.setVisibility(View.VISIBLE);
                holder.mWanbaEggJing.setVisibility(View.VISIBLE);
                holder.mWanbaEggJing.setText(String.format(mFragment.getString(R.string.wanba_egg_jing_get, info.getBonusCoinNum())));
                // Both coin views log analytics event "201" with the label "Best" when clicked.
                holder.mWanbaEggJing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(mFragment.getContext(), "201", "Best");
                        if (LoginManager.getInstance().isLogin()) {
                        }
                    }
                });

                holder.mImageJing.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MobclickAgent.onEvent(mFragment.getContext(), "201", "Best");
                        if (LoginManager.getInstance().isLogin()) {
                        }
                    }
                });
            } else {
                holder.imgJing.setVisibility(View.VISIBLE);
                holder.mImageJing.setVisibility(View.GONE);
                holder.mWanbaEggJing.setVisibility(View.GONE);
            }
        } else {
            holder.imgJing.setVisibility(View.GONE);
            holder.mImageJing.setVisibility(View.GONE);
            holder.mWanbaEggJing.setVisibility(View.GONE);
        }

        // Set before the load starts, so the listener can compare against the url this row was
        // bound to most recently. It is null when there is no picture.
        holder.picUrl = info.getPicListList().size() >= 1 ? info.getPicListList().get(0).getOriginalPic() : null;
        if (info.getPicListList().size() >= 1) {
            // Each bind first resets the placeholder, which replaces any bitmap a small-image
            // result put there earlier.
            holder.default_img.setImageResource(R.drawable.default_img);
            // While scrolling, no load is started and only the placeholder shows until the row is
            // bound again.
            if (mIsIdle) {
                holder.default_img.setVisibility(View.VISIBLE);
                holder.preview_pic.setVisibility(View.GONE);
                holder.preview_pic_vertical.setVisibility(View.GONE);

                // The load targets preview_pic, but the listener picks which view is shown.
                // Because the callback is asynchronous, a result whose uri no longer matches the
                // row's current picture is ignored.
                ImageLoader.getInstance().displayImage(info.getPicListList().get(0).getOriginalPic(),
                        holder.preview_pic, ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        if (!TextUtils.equals(imageUri, holder.picUrl)) {
                            return;
                        }

                        // Both sides must reach 300. A 400x600 image goes to the vertical view, a
                        // 600x400 or 600x600 image goes to preview_pic because height is not
                        // greater, and a 200x800 image fails the size check.
                        if (loadedImage.getWidth() >= IMAGE_SIZE && loadedImage.getHeight() >= IMAGE_SIZE) {
                            if (loadedImage.getHeight() > loadedImage.getWidth()) {
                                holder.default_img.setVisibility(View.GONE);
                                holder.preview_pic.setVisibility(View.GONE);
                                holder.preview_pic_vertical.setVisibility(View.VISIBLE);
                                holder.preview_pic_vertical.setImageBitmap(loadedImage);
                            } else {
                                holder.default_img.setVisibility(View.GONE);
                                holder.preview_pic_vertical.setVisibility(View.GONE);
                                holder.preview_pic.setVisibility(View.VISIBLE);

                                holder.preview_pic.setImageBitmap(loadedImage);
                            }
                        } else {
                            // The small bitmap replaces the placeholder image inside default_img.
                            holder.default_img.setVisibility(View.VISIBLE);
                            holder.preview_pic.setVisibility(View.GONE);
                            holder.preview_pic_vertical.setVisibility(View.GONE);
                            holder.default_img.setImageBitmap(loadedImage);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                holder.default_img.setVisibility(View.VISIBLE);
                holder.preview_pic.setVisibility(View.GONE);
                holder.preview_pic_vertical.setVisibility(View.GONE);
            }
        } else {
            holder.default_img.setVisibility(View.GONE);
            holder.preview_pic.setVisibility(View.GONE);
            holder.preview_pic_vertical.setVisibility(View.GONE);
        }

        holder.headview.setHeadAndFlag(info.getPoster(), mFragment);
        // The logo url comes from the game id, and an empty result hides the icon.
        String zqiconid = CommonUtils.getGameLogo(info.getGameid());
        // In this configuration the icon is hidden and no click listener is set.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            holder.zqicon.setVisibility(View.GONE);
        } else {
            holder.zqicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int gameId = info.getGameid();
                    gotoZqFragment(mFragment, gameId);
                }
            });
            if (TextUtils.isEmpty(zqiconid)) {
                holder.zqicon.setVisibility(View.GONE);
            } else {
                holder.zqicon.setVisibility(View.VISIBLE);
                // The icon image is only requested while idle, just like the preview picture.
                if (mIsIdle) {
                    ImageLoader.getInstance().displayImage(zqiconid, holder.zqicon, mHeaderOptions);
                }
            }
        }
    }

    private boolean isVisible(int postion, int fristVisible, int visibleCount) {
        return (postion >= fristVisible && postion < visibleCount);
    }

    /**
     * A null fragment is ignored. The game id is written to the app config before
     * getSpecialAreaFragment is called, and the result is cast to BaseFragment and started with
     * null arguments.
     */
    private void gotoZqFragment(BaseFragment baseFragment, int gameId) {
        if (baseFragment != null) {
            AppEngine.getInstance().getAppConfig().setGameID(gameId);
            Fragment f = AppEngine.getInstance().getAppConfig().getSpecialAreaFragment();
            baseFragment.getBaseActivity().startFragment((BaseFragment)f, null);
        }
    }

    /**
     * Joins the time and the home_support text with "  |  ", giving for example time, then "  |
     * ", then the formatted support count.
     */
    private String getDesc(String time, int supportNum) {
        StringBuffer sb = new StringBuffer();
        String supportText = String.format(mFragment.getString(R.string.home_support), supportNum);

        sb.append(time);
        sb.append("  |  ");
        sb.append(supportText);
        return sb.toString();
    }

    static class ViewHolder {
        TextView author;
        TextView time;
        HeadView headview;
        ImageView imgJing;
        ImageView zqicon;
        ImageView preview_pic;
        TextView title;
        TextView commemt1;
        TextView comment2;
        TextView commentTips;
        ImageView preview_pic_vertical;
        ImageView default_img;
        TextView mWanbaEggJing;
        TextView mArticleId;
        ImageView mImageJing;
        /**
         * Original url of the first picture of the article last bound to this row, or null when it
         * has none. onLoadingComplete compares incoming results against it.
         */
        String picUrl;
    }
}
