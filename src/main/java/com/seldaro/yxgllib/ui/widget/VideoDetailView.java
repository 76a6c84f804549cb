/*
 * Fills a video's description, tag strip and source line from a VideoDetail. The tag strip shows
 * only when the tag list exists and reports a positive count. When a category name is present, the
 * source line names it and opens the zone screen on tap. Otherwise it shows a generic label with
 * no click handler.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.TagInfo;
import com.seldaro.yxgllib.model.VideoDetail;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.ysxresult.ResultList;

/**
 * Video Detail
 * 
 */
public class VideoDetailView extends LinearLayout implements OnClickListener {
	private TextView mTvVideoDetailContent;
	private TagView mTagView;
	private TextView mTvFromZq;

	public VideoDetailView(Context context) {
		super(context);
		initView();
	}

	public VideoDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		initView();
	}

	public VideoDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_video_detail, this);
		mTvVideoDetailContent = (TextView) findViewById(R.id.tv_detail_content);
		mTagView = (TagView) findViewById(R.id.tv_tab);
		mTvFromZq = (TextView) findViewById(R.id.from_zq);
		// setData replaces or clears this listener. Until setData runs, a tap on the source line
		// does nothing.
		mTvFromZq.setOnClickListener(this);
	}

	public void setData(VideoDetail value) {
		mTvVideoDetailContent.setText(value.getContent());
		// These are final so the click listener below can capture the values from this call.
		final String catName = value.getCat_name();
		final String wbGameId = value.getWb_game_id();
		final String cid = value.getCid();
		ResultList<TagInfo> tag = value.getTag();
		// A null tag list and a count of 0 both hide the strip.
		if (tag != null) {
			int num = tag.getCount();
			if (num > 0) {
				mTagView.setVisibility(View.VISIBLE);
				mTagView.setData(tag.getResult(), true);
			} else {
				mTagView.setVisibility(View.GONE);
			}
		} else {
			mTagView.setVisibility(View.GONE);
		}
		
		if (!TextUtils.isEmpty(catName)) {
			mTvFromZq.setText(getResources().getString(R.string.from_zq, catName));
			mTvFromZq.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The ids captured by this call are converted with YSXUtils.toInt when the tap
					// happens, and each setData installs a new listener with its own values.
					IntentForwardUtils.gotoZqActivity(getContext(), YSXUtils.toInt(wbGameId), YSXUtils.toInt(cid), catName);
				}
			});
		} else {
			mTvFromZq.setText(getResources().getString(R.string.msg_from) + " ...");
			// Clearing the listener stops a handler left by an earlier setData from opening that
			// earlier category.
			mTvFromZq.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
	}

}
