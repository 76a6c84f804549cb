/*
 * ViewPager that pages through question-and-answer recommendations, one inflated item_qa page per
 * entry. setDataList swaps in the caller's list and notifies the inner adapter, and
 * getItemPosition returns POSITION_NONE so the pager rebuilds every page. Tapping a page reports
 * its RecommendStruct, and tapping its icon reports its position, each only when a listener is
 * set.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class QAPager extends ViewPager {
	private LayoutInflater mInflater = null;
	private List<CSProto.RecommendStruct> mDataList;
	private QAPagerAdapter mAdapter;

	private onItemClickListener mClickListener = null;
	public interface onItemClickListener {
		public void onItemClick(CSProto.RecommendStruct info);
	}

	private onIconClickListener mIconClickListener = null;
	public interface onIconClickListener {
		public void onIconClick(int position);
	}

	public QAPager(Context context) {
		super(context);
		init();
	}

	public QAPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		// Starts with an empty list so that getCount is 0 before any data arrives.
		mDataList = new ArrayList<CSProto.RecommendStruct>();
		mAdapter = new QAPagerAdapter();
		setAdapter(mAdapter);
	}
	
	public void setDataList(List<CSProto.RecommendStruct> list) {
		// A null list is ignored and the old one kept. The caller's list is stored as is, so later
		// changes to it need another call to notify the adapter.
		if (list != null) {
			mDataList = list;
			mAdapter.notifyDataSetChanged();

			if (list.size() > 0) {
				setCurrentItem(0);
			}
		}
	}

	public void setClickListener(onItemClickListener listener) {
		mClickListener = listener;
	}

	public void setOnIconClickListener(onIconClickListener listener) {
		mIconClickListener = listener;
	}

	public class QAPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public int getItemPosition(Object obj) {
			// POSITION_NONE marks every existing page as stale, so after notifyDataSetChanged all
			// pages are destroyed and regenerated from mDataList.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return (View) obj == view;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = genItemView(container, position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj) {
			container.removeView((View) obj);
		}

		private View genItemView(ViewGroup container, final int position) {
			final CSProto.RecommendStruct data = mDataList.get(position);
			View v = mInflater.inflate(R.layout.item_qa, container, false);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mClickListener != null) {
						mClickListener.onItemClick(data);
					}
				}
			});

			TextView icon = (TextView) v.findViewById(R.id.icon);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mIconClickListener != null) {
						// The position reported is the index captured when this page was built.
						mIconClickListener.onIconClick(position);
					}
				}
			});

			// A null entry still gets a page with both click listeners, but its text views keep
			// the layout's defaults.
			if (data != null) {
				TextView q = (TextView) v.findViewById(R.id.question);
				q.setText(data.getText1());

				TextView a = (TextView) v.findViewById(R.id.answer);
				a.setText("最新回答：" + data.getText2());
			}
			return v;
		}
	}
}
