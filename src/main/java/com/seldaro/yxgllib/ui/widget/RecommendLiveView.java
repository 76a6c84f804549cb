/*
 * Shows a row of recommended live streams, one card per LiveInfo. Each card has a preview image,
 * the streamer's nickname, the play count and the stream name, and tapping it opens the live
 * detail screen. The view stays hidden until setData receives a non-empty list.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RecommendLiveView extends LinearLayout {
    private LayoutInflater mInflater;
    private LinearLayout mContentLayout;
    private TextView mLiveVideoName;

    public RecommendLiveView(Context context) {
        super(context);
        init();
    }

    public RecommendLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.recomomd_live_layout, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        mLiveVideoName = (TextView) findViewById(R.id.live_video_name);
        // The view is hidden from the start, so an empty section takes no space.
        setVisibility(GONE);
    }

    public void setData(List<LiveInfo> dataList) {
        // A null or empty list changes nothing: the view keeps its current visibility and any
        // cards from a previous call stay.
        if (dataList != null && dataList.size() != 0) {
            mContentLayout.removeAllViews();
            setVisibility(VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                final LiveInfo liveInfo = dataList.get(i);
                createData(liveInfo, i);
            }

        }
    }

    private void createData(final LiveInfo liveInfo, int postion) {
        View view = mInflater.inflate(R.layout.recommd_live_item, null);
        ImageView previewImg = (ImageView) view.findViewById(R.id.live_preview_pic);
        TextView playUserName = (TextView) view.findViewById(R.id.live_username);

        TextView playTimes = (TextView) view.findViewById(R.id.play_times);
        TextView liveName = (TextView) view.findViewById(R.id.live_video_name);

        playUserName.setText(liveInfo.getNick());
        playTimes.setText(String.valueOf(liveInfo.getT_count()));
        liveName.setText(liveInfo.getName());

        // The preview loads through the shared ImageLoader with the normal options, so the card is
        // added before its image has finished loading.
        ImageLoader.getInstance().displayImage(liveInfo.getImage_url(), previewImg, ImageLoaderUtils.sNormalOption);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentForwardUtils.gotoGameLiveDetail(getContext(), liveInfo);
            }
        });
        // Inserting at the list index keeps the cards in list order, because the container was
        // emptied before the loop.
        mContentLayout.addView(view, postion);
    }
}
