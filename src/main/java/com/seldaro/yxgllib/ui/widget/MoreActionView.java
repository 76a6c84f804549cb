/*
 * Builds a popup menu of up to three action rows and shows it next to an anchor view as soon as it
 * is constructed. The constructor copies the item list and inflates useraction_more into a
 * PopupWindow. refreshUI then fills one row per item, and postionUI measures the anchor and the
 * popup and shows the popup. A tapped row passes its index to OnActionClickLister and closes the
 * popup.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class MoreActionView extends LinearLayout {
	private static final int ITEM1 = 0;
	private static final int ITEM2 = 1;
	private static final int ITEM3 = 2;

	private View mItem1Layout;
	private View mItem2Layout;
	private View mItem3Layout;
	private ImageView mIcon1;
	private ImageView mIcon2;
	private ImageView mIcon3;
	private TextView mText1;
	private TextView mText2;
	private TextView mText3;
	private LayoutInflater mInflater;
	private OnActionClickLister mListener;
	private PopupWindow popupMore;
	private ImageView mLine1;
	private ImageView mLine2;
	
	/**
	 * These stay -1 until postionUI measures the views.
	 */
	private int popupWidth = -1;
	private int popupHeight = -1;
	private int alignViewWidth = -1;
	private int alignViewHeight = -1;
	
	private List<MoreActionItem> mDataList = new ArrayList<MoreActionItem>();

	public MoreActionView(Context context,View alignView, List<MoreActionItem> list) {
		super(context);
		init(alignView,list);
	}

	/**
	 * The listener is read at tap time, so setting it after construction still takes effect while
	 * the popup is showing.
	 */
	public void setOnActionListener(OnActionClickLister lister) {
		this.mListener = lister;
	}

	private void init(View alignView,List<MoreActionItem> list) {
		// The items are copied, so later changes to the caller's list do not affect the menu; a
		// null list makes addAll throw a NullPointerException.
		mDataList.addAll(list);
		mInflater = LayoutInflater.from(getContext());
		View viewRoot = mInflater.inflate(R.layout.useraction_more, null);
		// The popup wraps its content in width, and its height is fixed by showmore_dialog_height.
		popupMore = new PopupWindow(viewRoot, LayoutParams.WRAP_CONTENT, (int) getContext().getResources().getDimension(R.dimen.showmore_dialog_height));
		popupMore.setAnimationStyle(R.style.moreActionAnimation);
	    // A background, focus and outside-touch are set together so that touches outside the popup
	    // and the back key can dismiss it.
	    popupMore.setBackgroundDrawable(new BitmapDrawable());
	    popupMore.setOutsideTouchable(true);
	    popupMore.setFocusable(true);
		mItem1Layout = (View) viewRoot.findViewById(R.id.item1_layout);
		mItem2Layout = (View) viewRoot.findViewById(R.id.item2_layout);
		mItem3Layout = (View) viewRoot.findViewById(R.id.item3_layout);
		mIcon1 = (ImageView) viewRoot.findViewById(R.id.icon_1);
		mIcon2 = (ImageView) viewRoot.findViewById(R.id.icon_2);
		mIcon3 = (ImageView) viewRoot.findViewById(R.id.icon_3);
		mText1 = (TextView) viewRoot.findViewById(R.id.text1);
		mText2 = (TextView) viewRoot.findViewById(R.id.text2);
		mText3 = (TextView) viewRoot.findViewById(R.id.text3);
		mLine1 = (ImageView) viewRoot.findViewById(R.id.line1);
		mLine2 = (ImageView) viewRoot.findViewById(R.id.line2);
		refreshUI();
		postionUI(alignView);
	}

	private void setOnClickListener(View item,final int index) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissal happens inside the listener check, so without a listener a tap leaves
				// the popup open and does nothing.
				if (mListener != null) {
					mListener.onItemClick(index);
					if (popupMore != null) {
						popupMore.dismiss();
					}
				}
			}
		});
	}

	private void refreshUI() {

		for (int i = 0; i < mDataList.size(); i++) {

			MoreActionItem item = mDataList.get(i);
			if (i == ITEM1) {
				mItem1Layout.setVisibility(View.VISIBLE);
				mIcon1.setImageResource(item.drawableResId);
				mText1.setText(item.itemName);
				setOnClickListener(mItem1Layout, 0);
			}

			if (i == ITEM2) {
				// Each separator line is shown together with the row that follows it.
				mLine1.setVisibility(View.VISIBLE);
				mItem2Layout.setVisibility(View.VISIBLE);
				mIcon2.setImageResource(item.drawableResId);
				mText2.setText(item.itemName);
				setOnClickListener(mItem2Layout, 1);
			}

			if (i == ITEM3) {
				mLine2.setVisibility(View.VISIBLE);
				mItem3Layout.setVisibility(View.VISIBLE);
				mIcon3.setImageResource(item.drawableResId);
				mText3.setText(item.itemName);
				setOnClickListener(mItem3Layout, 2);
			}
		}

	}

	public static class MoreActionItem {
		int drawableResId;
		String itemName;

		public MoreActionItem(int resId, String name) {
			this.drawableResId = resId;
			this.itemName = name;
		}
	}

	private void postionUI(View alignView) {
		// UNSPECIFIED specs measure each view at its natural size, because neither view has been
		// laid out yet.
		alignView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		alignViewWidth = alignView.getMeasuredWidth();
		alignViewHeight = alignView.getMeasuredHeight();
		popupMore.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupWidth = popupMore.getContentView().getMeasuredWidth();
		popupHeight = popupMore.getContentView().getMeasuredHeight();
	    // The x offset moves the popup left by its full width, and the y offset raises it by half
	    // its height from the anchor's bottom edge. For example, a 300×200 popup is shown at
	    // (-300, -100) relative to that position.
	    popupMore.showAsDropDown(alignView, -popupWidth, -popupHeight/2);
	}

	public interface OnActionClickLister {
		void onItemClick(int postion);
	}
}
