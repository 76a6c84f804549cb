/*
 * Shows the pull-to-refresh header's arrow, progress spinner and status text, switching between
 * them as callers report each stage through reset, release, pull and update. The int state
 * remembers the last stage (0 reset, 1 update, 2 pull, 3 release). Because of this, pull and
 * release start their arrow rotation only when they first enter that stage, not on every repeated
 * call during a drag. onFinishInflate must run before any of these calls, since they all use the
 * child views it looks up.
 */
package com.seldaro.yxgllib.ui.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class PullRefreshHeader extends RelativeLayout {
	
	private ProgressBar mProgress;
	private ImageView mImgArrow;
	private ImageView mCutline;
	private TextView mTxtRefresh;
	private TextView mTxtUpdateAt;
	private Context mContext;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	int MIN_HEADER_HEIGHT;

	private int state = 0;
	public PullRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        // Both rotations pivot on the arrow's centre, last 100 ms and keep their end angle
        // (fillAfter). After pull the arrow stays turned by -180 degrees until release turns it
        // back or reset clears it.
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setDuration(100);
        mFlipAnimation.setFillAfter(true);
        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setDuration(100);
        mReverseFlipAnimation.setFillAfter(true);
        MIN_HEADER_HEIGHT	= context.getResources().getDimensionPixelSize(R.dimen.refresh_header_height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mProgress = (ProgressBar) findViewById(R.id.refresh_progress);
		mImgArrow = (ImageView) findViewById(R.id.refresh_image);
		mTxtRefresh = (TextView) findViewById(R.id.refresh_text);
		mTxtUpdateAt = (TextView) findViewById(R.id.refresh_updated_at);
		mCutline = (ImageView) findViewById(R.id.cuteline);

		// Must come after the lookups because reset touches the progress, arrow and text views.
		reset("");
	}

	public void update(String lastTime) {
		state = 1;
		mTxtRefresh.setText(R.string.str_refresh_loadding);
		// Hides the arrow and drops any rotation left on it, so only the spinner and the loading
		// text remain.
		mImgArrow.setVisibility(View.GONE);
		mImgArrow.clearAnimation();
		mProgress.setVisibility(View.VISIBLE);
	}

	public void pull(String lastTime) {
		if (state != 2) {
			mImgArrow.clearAnimation();
			mImgArrow.startAnimation(mFlipAnimation);
		}
		mTxtRefresh.setText(R.string.str_refresh_release);
		state = 2;
	}

	public void release(String lastTime) {
		if (state != 3) {
			mImgArrow.clearAnimation();
			mImgArrow.startAnimation(mReverseFlipAnimation);
		}
		mTxtRefresh.setText(R.string.str_refresh_pull);
		state = 3;
	}

	public void reset(String lastTime) {
		state = 0;
		mProgress.setVisibility(View.GONE);
		mImgArrow.setVisibility(View.VISIBLE);
		mImgArrow.clearAnimation();
		mTxtRefresh.setText(R.string.str_refresh_pull);

		// Only a non-empty lastTime shows and fills the update-time line; an empty one leaves that
		// line as it was, and a null one throws on equals.
		if (!lastTime.equals("")) {
			mTxtUpdateAt.setVisibility(View.VISIBLE);
			mTxtUpdateAt.setText(mContext.getString(R.string.str_refresh_lasttime, lastTime));
		}
	}
}
