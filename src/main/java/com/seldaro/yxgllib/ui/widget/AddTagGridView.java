/*
 * Shows a four-column grid of tags whose selected state lives in the shared TagMananger rather
 * than in the views. Tapping a tag toggles it: deselecting removes it from the manager, and
 * selecting adds it only while the manager's list is not full; otherwise a toast reports the
 * limit. The grid listens for UI event 1035 from the engine's event controller, registering at
 * construction and unregistering on detach. When that event arrives, it re-binds every cell from
 * the manager, so selections changed elsewhere show here too.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.TagMananger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddTagGridView extends GridView implements UIEventListener{

	private static final int COLUM_NUM = 4;  //一行四列
	
	private TagAdapter mAdapter;
	
	public AddTagGridView(Context context) {
		super(context);
		init();
	}

	public AddTagGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		registerEvent();
		setGravity(Gravity.CENTER);
		setSelector(R.drawable.transparent);
		setNumColumns(COLUM_NUM);
		
		mAdapter = new TagAdapter(getContext());
		setAdapter(mAdapter);
		
		setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView tag = (TextView) view.findViewById(R.id.tag);
				// The item is looked up by position in the adapter's list, so it matches the tag
				// that getView bound to this cell.
				CSProto.TagItem tagItem = mAdapter.getItem(position);
				if (tag != null) {
					if (tag.isSelected()) {
						tag.setSelected(false);
						TagMananger.getInstance().removeTagItem(tagItem);
					}
					else {
						if(!TagMananger.getInstance().isSelectedItemListFull()) {
							// The analytics event is logged only for successful additions, not for
							// removals or refused additions.
							MobclickAgent.onEvent(getContext(), "218", "TJBQ");
							tag.setSelected(true);
							TagMananger.getInstance().addTagItem(tagItem);
						} else {
							Toast.makeText(getContext(), getContext().getString(R.string.add_tag_max_error), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			
		});
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unReigsterEvent();
	}
	
	/**
	 * Replaces the shown tags rather than appending to them; a null list leaves the grid
	 * unchanged.
	 */
	public void addDataList(List<CSProto.TagItem> tagsList) {
		mAdapter.addDataList(tagsList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1035:
			mAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {     //重写该方法，否则在ScrollView里面无法显示
		// An AT_MOST spec with a huge size lets GridView measure every row and take their total
		// height. Shifting by two keeps the size within the bits MeasureSpec reserves for it.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
	
	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1035, this);
	}
	
	private void unReigsterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1035, this);
	}
	
	private class TagAdapter extends BaseAdapter {

		private List<CSProto.TagItem> mDataList = new ArrayList<CSProto.TagItem>();		
		private LayoutInflater mInflater;
		private Context mContext;
		
		private TagAdapter(Context context) {
			// The inflater comes from the outer grid's context, not from the context argument.
			mInflater = LayoutInflater.from(getContext());
			mContext = context;
		}
		
		public void addDataList(List<CSProto.TagItem> tagItems) {
			if (tagItems != null ) {
				mDataList.clear();
				mDataList.addAll(tagItems);
			}
		}
		
		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public CSProto.TagItem getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView  = mInflater.inflate(R.layout.addtag_adapter_item, parent, false);
				holder.tag = (TextView) convertView.findViewById(R.id.tag);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			fillValue(holder, position);
			return convertView;
		}
		
		private void fillValue(ViewHolder holder, int position) {
			CSProto.TagItem tag = getItem(position);
			holder.tag.setText(tag.getName());
			// Selection is re-read from the manager on every bind, so a recycled cell never keeps
			// another tag's selected state.
			if (TagMananger.getInstance().isAlreadySelectedTagItem(tag)) {
				holder.tag.setSelected(true);
			} else {
				holder.tag.setSelected(false);
			}
		}
		
		class ViewHolder {
			TextView tag;
		}
	}   
 }
