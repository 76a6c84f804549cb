/*
 * Shows a "recommended" block of up to four videos in a two-by-two grid, plus a "more" link. The
 * constructors inflate the layout, find every cell's views and hide the whole block. The block
 * then stays hidden until setData receives a list with at least four videos. setData fills each
 * cell's thumbnail, duration, click count, title and badge, and makes the thumbnail open that
 * video. The "more" link uses the column id saved by the most recent setData call.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.RecommendVideo;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * <p>精彩推荐</p>
 */
public class RecommendVideoView extends LinearLayout implements View.OnClickListener
{
    /**
     * Containers for the top and bottom rows; the cell views below are looked up inside them, so
     * the same child id can be reused in each row.
     */
    private View mLineOneLayout;
    private View mLineTwoLayout;
    private LayoutInflater mInflater;

    private ImageView mPreviewImg;// 视频预览图
    private TextView mLiveName;// 视频时长
    private TextView mPlayTimes;// 视频播放次数
    private TextView mVideoName;// 视频标题
    private TextView mTvMore;// 更多
    private TextView mTvEssence;// 是否是精华视频
    private TextView mTvHot;// 是否是热门视频

    private ImageView mPreviewImg2;// 视频预览图
    private TextView mLiveName2;// 视频时长
    private TextView mPlayTimes2;// 视频播放次数
    private TextView mVideoName2;// 视频标题
    private TextView mTvEssence2;// 是否是精华视频
    private TextView mTvHot2;// 是否是热门视频

    private ImageView mPreviewImg3;// 视频预览图
    private TextView mLiveName3;// 视频时长
    private TextView mPlayTimes3;// 视频播放次数
    private TextView mVideoName3;// 视频标题
    private TextView mTvEssence3;// 是否是精华视频
    private TextView mTvHot3;// 是否是热门视频

    private ImageView mPreviewImg4;// 视频预览图
    private TextView mLiveName4;// 视频时长
    private TextView mPlayTimes4;// 视频播放次数
    private TextView mVideoName4;// 视频标题
    private TextView mTvEssence4;// 是否是精华视频
    private TextView mTvHot4;// 是否是热门视频
    /**
     * Column id from the last setData call; it stays null until setData runs, and the "more" link
     * passes it on as is.
     */
    private String mColumnId;

    public RecommendVideoView(Context context)
    {
        super(context);
        init();
    }

    public RecommendVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Runs once from either constructor, so every field below is set before setData or onClick can
     * be reached.
     */
    private void init()
    {
        mInflater = LayoutInflater.from(getContext());
        inflate(getContext(), R.layout.recommend_video_layout, this);
        mLineOneLayout = findViewById(R.id.lineone_layout);
        mLineTwoLayout = findViewById(R.id.linetwo_layout);

        // more
        mTvMore = (TextView) findViewById(R.id.more_live);
        // The "more" link is the only view that uses this class's own onClick, which is why
        // onClick only checks for mTvMore.
        mTvMore.setOnClickListener(this);

        // 第一行第一列
        mPreviewImg = (ImageView) mLineOneLayout.findViewById(R.id.live_preview_pic);
        mLiveName = (TextView) mLineOneLayout.findViewById(R.id.live_username);
        mPlayTimes = (TextView) mLineOneLayout.findViewById(R.id.play_times);
        mVideoName = (TextView) mLineOneLayout.findViewById(R.id.live_video_name);
        mTvEssence = (TextView) mLineOneLayout.findViewById(R.id.jinghua_icon);
        mTvHot = (TextView) mLineOneLayout.findViewById(R.id.hot_icon);

        // 第一行第二列
        mPreviewImg2 = (ImageView) mLineOneLayout.findViewById(R.id.live_preview_pic2);
        mLiveName2 = (TextView) mLineOneLayout.findViewById(R.id.live_username2);
        mPlayTimes2 = (TextView) mLineOneLayout.findViewById(R.id.play_times2);
        mVideoName2 = (TextView) mLineOneLayout.findViewById(R.id.live_video_name2);
        mTvEssence2 = (TextView) mLineOneLayout.findViewById(R.id.jinghua_icon2);
        mTvHot2 = (TextView) mLineOneLayout.findViewById(R.id.hot_icon2);

        // 第二行第一列
        mPreviewImg3 = (ImageView) mLineTwoLayout.findViewById(R.id.live_preview_pic);
        mLiveName3 = (TextView) mLineTwoLayout.findViewById(R.id.live_username3);
        mPlayTimes3 = (TextView) mLineTwoLayout.findViewById(R.id.play_times);
        mVideoName3 = (TextView) mLineTwoLayout.findViewById(R.id.live_video_name3);
        mTvEssence3 = (TextView) mLineTwoLayout.findViewById(R.id.jinghua_icon);
        mTvHot3 = (TextView) mLineTwoLayout.findViewById(R.id.hot_icon);

        // 第二行第二列
        mPreviewImg4 = (ImageView) mLineTwoLayout.findViewById(R.id.live_preview_pic2);
        mLiveName4 = (TextView) mLineTwoLayout.findViewById(R.id.live_username4);
        mPlayTimes4 = (TextView) mLineTwoLayout.findViewById(R.id.play_times2);
        mVideoName4 = (TextView) mLineTwoLayout.findViewById(R.id.live_video_name4);
        mTvEssence4 = (TextView) mLineTwoLayout.findViewById(R.id.jinghua_icon2);
        mTvHot4 = (TextView) mLineTwoLayout.findViewById(R.id.hot_icon2);

        // Both rows and the block start hidden, so nothing shows until setData has enough videos.
        mLineOneLayout.setVisibility(View.GONE);
        mLineTwoLayout.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * Shows at most one badge per cell, and the essence flag wins: essence 1 with hot 1 shows only
     * the essence badge, essence 0 with hot 1 shows only the hot badge, and any other values hide
     * both.
     */
    private void setVideoStatus(Video video, TextView tvEssence, TextView tvHotVideo)
    {
        if (video.getEssence() == 1) {
            tvEssence.setVisibility(VISIBLE);
            tvHotVideo.setVisibility(View.GONE);

        } else if (video.getV_hot() == 1) {
            tvEssence.setVisibility(View.GONE);
            tvHotVideo.setVisibility(VISIBLE);
        } else {
            tvEssence.setVisibility(View.GONE);
            tvHotVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the grid from the first four videos of the list and ignores any extra ones. With fewer
     * than four, or a null list, nothing is changed, so earlier content and visibility stay as
     * they were.
     */
    public void setData(RecommendVideo recommendVideo)
    {
        ArrayList<Video> videos = recommendVideo.getVideo_list();
        // Saved before the size check, so the "more" link follows the latest column even when its
        // list is too short to display.
        mColumnId = recommendVideo.getId();

        // 需要四个视频才能填满两行
        if (videos != null && videos.size() >= 4) {

            // The block and both rows are made visible here, undoing the hidden state set in init.
            setVisibility(View.VISIBLE);
            mLineOneLayout.setVisibility(View.VISIBLE);
            mLineTwoLayout.setVisibility(View.VISIBLE);

            // Declared final so the click listeners below can capture them; each setData call
            // replaces those listeners, so they always open videos from the latest list.
            final Video firstVideo = videos.get(0);
            final Video secondVideo = videos.get(1);
            final Video thirdVideo = videos.get(2);
            final Video forthVideo = videos.get(3);

            // 第一行第一列
            ImageLoader.getInstance().displayImage(firstVideo.getImage_url(), mPreviewImg,
                    ImageLoaderUtils.sNormalOption);
            // The duration value goes through the shared formatter before display; the field named
            // LiveName holds this duration text.
            mLiveName.setText(YSXUtils.formatDurtion(firstVideo.getDuration()));
            // Appending an empty string turns the count into text; an int passed straight to
            // setText would be read as a string resource id.
            mPlayTimes.setText(firstVideo.getClick_num() + "");
            mVideoName.setText(firstVideo.getTitle());
            // Only the thumbnail is clickable; it opens the watching screen with this exact Video
            // object.
            mPreviewImg.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    VideoWatchingActivity.active(getContext(), firstVideo);
                }
            });
            // Badges are recalculated for every call, so a cell reused for a new video never keeps
            // an old badge.
            setVideoStatus(firstVideo, mTvEssence, mTvHot);

            // 第一行第二列
            ImageLoader.getInstance().displayImage(secondVideo.getImage_url(), mPreviewImg2,
                    ImageLoaderUtils.sNormalOption);
            mLiveName2.setText(YSXUtils.formatDurtion(secondVideo.getDuration()));
            mPlayTimes2.setText(secondVideo.getClick_num() + "");
            mVideoName2.setText(secondVideo.getTitle());
            mPreviewImg2.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    VideoWatchingActivity.active(getContext(), secondVideo);
                }
            });
            setVideoStatus(secondVideo, mTvEssence2, mTvHot2);

            // 第二行第一列
            ImageLoader.getInstance().displayImage(thirdVideo.getImage_url(), mPreviewImg3,
                    ImageLoaderUtils.sNormalOption);
            mLiveName3.setText(YSXUtils.formatDurtion(thirdVideo.getDuration()));
            mPlayTimes3.setText(thirdVideo.getClick_num() + "");
            mVideoName3.setText(thirdVideo.getTitle());
            mPreviewImg3.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    VideoWatchingActivity.active(getContext(), thirdVideo);
                }
            });
            setVideoStatus(thirdVideo, mTvEssence3, mTvHot3);

            // 第二行第二列
            ImageLoader.getInstance().displayImage(forthVideo.getImage_url(), mPreviewImg4,
                    ImageLoaderUtils.sNormalOption);
            mLiveName4.setText(YSXUtils.formatDurtion(forthVideo.getDuration()));
            mPlayTimes4.setText(forthVideo.getClick_num() + "");
            mVideoName4.setText(forthVideo.getTitle());
            mPreviewImg4.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    VideoWatchingActivity.active(getContext(), forthVideo);
                }
            });
            setVideoStatus(forthVideo, mTvEssence4, mTvHot4);
        }
    }

    @Override
    public void onClick(View v)
    {
        // Other views don't route clicks here, but the check keeps this handler limited to the
        // "more" link.
        if (v == mTvMore) {
            IntentForwardUtils.gotoMoreRecommendVideoActivity(getContext(), mColumnId);
        }
    }
}
