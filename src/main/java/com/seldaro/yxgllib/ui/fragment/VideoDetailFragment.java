package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.VideoDetail;
import com.seldaro.yxgllib.ui.widget.VideoDetailView;
import com.seldaro.yxgllib.utils.WLog;

public class VideoDetailFragment extends BaseFragment {
	
	private VideoDetail mVideoDetail; 
	private VideoDetailView mVideoDetailView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WLog.d("test", "detail onCreateView");
		mRoot = inflater.inflate(R.layout.fragment_video_detail, container, false);
		init(mRoot);
		return mRoot;
	}

	/**
	 * Returning null uses the default transition animation.
	 */
	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		return null;
	}

	private void init(View root) {
		WLog.d("test", "detail init");
		mVideoDetailView = (VideoDetailView) root.findViewById(R.id.video_detail_view);
		Bundle args = getArguments();
		if (mVideoDetail == null && args != null && args.containsKey("video_detail")) {
			mVideoDetail = (VideoDetail) args.getSerializable("video_detail");
		}
		if (mVideoDetail != null) {
			setData(mVideoDetail);
		}
	}

	@Override
	public void setArguments(Bundle b) {
		// The base setArguments is called so the framework keeps the arguments for this fragment.
		// The caller sets them again on every detail response, so this is skipped once the state
		// is saved, where the base call would throw.
		if (!isStateSaved()) {
			super.setArguments(b);
		}
		if (b != null && b.containsKey("video_detail")) {
			mVideoDetail = (VideoDetail)b.getSerializable("video_detail");
			if (mVideoDetail != null) {
				setData(mVideoDetail);
			}
		}
	}
	
	private void setData(VideoDetail detail) {
		if (mVideoDetailView != null) {
			mVideoDetailView.setData(detail);
		}
	}
	
    @Override
    public void handleHttpResponse(Message msg) {
    }

}
