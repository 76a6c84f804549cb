/*
 * Shows tag history rows in the reverse of the order given, marking each tag that TagMananger
 * reports as already selected with selected state and an icon. At construction it registers for UI
 * event 1035 on the engine's event controller and redraws whenever that event arrives. Selection
 * is read from the singleton at every bind, so a redraw shows the current state. clean removes the
 * listener.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;
import java.util.List;

/**
 * tag添加历史记录
 */
public class AddTagHistoryListAdapter extends BaseAdapter implements UIEventListener{
	private LayoutInflater mInflater;
	private List<CSProto.TagItem> mDataList = new ArrayList<CSProto.TagItem>();
	
	/**
	 * Registration happens here, so the adapter keeps getting event 1035 until clean is called.
	 */
	public AddTagHistoryListAdapter(Context context) {
		registerEvent();
		mInflater = LayoutInflater.from(context);
	}
	
	public void clean() {
		unReigsterEvent();
	}
	
	/**
	 * Replaces the contents with the input reversed: [a, b, c] becomes [c, b, a]. A null list
	 * leaves the contents as they were and does not redraw.
	 */
	public void addDataList(List<CSProto.TagItem> dataList) {
		if (dataList != null) {
			mDataList.clear();
			for (int i = 0; i < dataList.size(); i++) {
				mDataList.add(i,dataList.get(dataList.size()-(i+1)));
			}
			
			notifyDataSetChanged();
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
		
		if(convertView != null && convertView.getTag() != null){
			holder = (ViewHolder) convertView.getTag();
		}
		else{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.addtag_history_list_item, parent,false);
			holder.history_tag = (TextView) convertView.findViewById(R.id.history_tag);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
		}
		
		fillValue(holder,position);
		
		return convertView;
	}
	
	/**
	 * The selected state and icon are set in both branches, so a row whose tag was deselected
	 * drops its mark.
	 */
	private void fillValue(ViewHolder holder, int position){
		CSProto.TagItem tag = getItem(position);
		holder.history_tag.setText(tag.getName());
		if (TagMananger.getInstance().isAlreadySelectedTagItem(tag)) {
			holder.history_tag.setSelected(true);
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.history_tag.setSelected(false);
			holder.selectIcon.setVisibility(View.GONE);
		}
	}
	
	class ViewHolder{
		TextView history_tag;
		ImageView selectIcon;
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1035:
			WLog.d("phil", "addTagHistroy : event");
			notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	private void registerEvent(){
		AppEngine.getInstance().getEventController()
		.addUIEventListener(1035, this);
	}
	
	private void unReigsterEvent(){
		AppEngine.getInstance().getEventController()
		.removeUIEventListener(1035, this);
	}
}
