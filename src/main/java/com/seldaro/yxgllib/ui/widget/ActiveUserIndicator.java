/*
 * Two-tab header. Each tab's clickable layout reports its fixed position (SELECTED_POS1 or
 * SELECTED_POS2) to the registered listener. setSelected draws the chosen tab by showing its
 * underline and selecting its label. Clicks do not change the look by themselves, so the
 * listener's owner is expected to call setSelected to show the choice.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class ActiveUserIndicator extends LinearLayout {
	
	/**
	 * These are the positions passed to the listener and accepted by setSelected; setSelected
	 * ignores any other value.
	 */
	public final static int SELECTED_POS1 = 0;
	public final static int SELECTED_POS2 = 1;
	
	private TextView mTvName1,mTvName2;
	private ImageView mLine1,mLine2;
	private View mIndictorLayout1, mIndictorLayout2;
	
	private OnIndictorChangedListener mIndictorListener;
	
	public interface OnIndictorChangedListener {
		public void onIndictorChanged(int pos);
	}
	
	public ActiveUserIndicator(Context context) {
		super(context);
		init();
	}

	public ActiveUserIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		inflate(getContext(), R.layout.active_user_indicator_layout, this);
		
		mTvName1 = (TextView) findViewById(R.id.tvName1);
		mTvName2 = (TextView) findViewById(R.id.tvName2);
		
		mLine1 = (ImageView) findViewById(R.id.belowline1);
		mLine2 = (ImageView) findViewById(R.id.belowline2);
		
		mIndictorLayout1 = findViewById(R.id.indicator_layout1);
		mIndictorLayout2 = findViewById(R.id.indicator_layout2);
		
		// With no listener set, a tap does nothing at all.
		mIndictorLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIndictorListener != null) {
					mIndictorListener.onIndictorChanged(SELECTED_POS1);
				}
			}
		});
		
		mIndictorLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIndictorListener != null) {
					mIndictorListener.onIndictorChanged(SELECTED_POS2);
				}
			}
		});
	}
	
	public void setOnIndictorListener(OnIndictorChangedListener lis) {
		mIndictorListener = lis;
	}
	
	/**
	 * After a valid call, exactly one underline is visible and one label is selected. For example,
	 * setSelected(1) hides the first line, shows the second, and selects only the second name.
	 */
	public void setSelected(int pos) {
		switch (pos) {
		case SELECTED_POS1:
			mLine1.setVisibility(View.VISIBLE);
			mLine2.setVisibility(View.GONE);
			
			mTvName1.setSelected(true);
			mTvName2.setSelected(false);
			
			break;
		case SELECTED_POS2:
			mLine1.setVisibility(View.GONE);
			mLine2.setVisibility(View.VISIBLE);
			
			mTvName1.setSelected(false);
			mTvName2.setSelected(true);
			break;
		}
	}

}
