/*
 * Shows forum articles as list rows from item_bbs: poster avatar, content, post count, picture and
 * expert flags, a bonus notice for selected articles, and a last-reply line. Data comes in through
 * setDataList, which adopts the caller's list, or addDataList, which clears or appends to the list
 * currently held; both notify the view. getView reuses the ViewHolder kept in the row's tag,
 * syncItem writes the views and applySkin restyles the row. Head taps go to the listener from
 * setOnHeadClickListener as the poster's user id.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BBSAdapter extends SkinSupportAdapter {

	private Context mContext;
	private List<CSProto.StForumArticle> mDataList = new ArrayList<CSProto.StForumArticle>();
	private LayoutInflater mInflater;
	/**
	 * Optional; head taps are ignored while it is null.
	 */
	private OnHeadClickListener mHeadClickListener;

	public interface OnHeadClickListener {
		public void onClick(int userId);
	}
	
	public void setOnHeadClickListener(OnHeadClickListener listener) {
		mHeadClickListener = listener;
	}

	public BBSAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * A null list is ignored and the current one is kept. A non-null list is held by reference, so
	 * later addDataList calls and getDataList work on the caller's own list object.
	 */
	public void setDataList(List<CSProto.StForumArticle> list) {
		if(list!=null) {
			mDataList = list;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * needClear true replaces the rows and false appends to them; list must be non-null for
	 * addAll.
	 */
	public void addDataList(List<CSProto.StForumArticle> list,boolean needClear) {
		if(needClear) {
			mDataList.clear();
		}
		
		mDataList.addAll(list);
		notifyDataSetChanged();
	}
	
	public List<CSProto.StForumArticle> getDataList() {
		return mDataList;
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CSProto.StForumArticle getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}
	
	static class ViewHolder {
		HeadView headView;
		ImageView withpic_icon;
		ImageView recommended_icon;
		ImageView accepted_icon;
		TextView question;
		TextView answer;
		TextView comment;
		ImageView mImageJing;
		TextView mWanbaEggJing;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a null view is inflated; a recycled view is expected to carry the ViewHolder tag
		// set below.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = mInflater.inflate(R.layout.item_bbs, parent, false);
			viewHolder.headView = (HeadView)view.findViewById(R.id.headView);
			viewHolder.withpic_icon = (ImageView)view.findViewById(R.id.withpic_icon);
			viewHolder.recommended_icon = (ImageView)view.findViewById(R.id.recommended_icon);
			viewHolder.accepted_icon = (ImageView)view.findViewById(R.id.accepted_icon);
			viewHolder.question = (TextView)view.findViewById(R.id.question);
			viewHolder.answer = (TextView)view.findViewById(R.id.answer);
			viewHolder.comment = (TextView)view.findViewById(R.id.comment);
			viewHolder.mImageJing = (ImageView)view.findViewById(R.id.jing_icon);
			viewHolder.mWanbaEggJing = (TextView)view.findViewById(R.id.jing);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)view.getTag();
		}
		
		final CSProto.StForumArticle data = mDataList.get(position);
		syncItem(data, viewHolder);
		
		applySkin(view);
		return view;
	}

	/**
	 * Writes the holder from one article, and only when data is non-null. Each flag sets its views
	 * both shown and hidden, since holders are recycled between rows.
	 */
	private void syncItem(final CSProto.StForumArticle data, ViewHolder viewHolder){
		if (data != null) {
			viewHolder.headView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (mHeadClickListener != null) {
						mHeadClickListener.onClick(data.getPoster().getUserId());
					}
				}				
			});
			viewHolder.headView.setHeadAndFlag(data.getPoster(), mContext);
			viewHolder.question.setText(data.getContent());
			viewHolder.comment.setText(String.valueOf(data.getPostNum()));
			
			if (data.getPicCount() > 0) {
				viewHolder.withpic_icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.withpic_icon.setVisibility(View.GONE);
			}
			if(data.getBExpertAnswered()) {
				viewHolder.recommended_icon.setVisibility(View.VISIBLE);
			}else {
				viewHolder.recommended_icon.setVisibility(View.GONE);
			}
			
			// The bonus notice needs both the selected flag and a positive bonus coin count.
			// Tapping either the icon or the text logs the same analytics event and starts login
			// when the user is not logged in.
			if(data.getIsSelected()){
				if(data.getBonusCoinNum() > 0){
					viewHolder.mImageJing.setVisibility(View.VISIBLE);
					viewHolder.mWanbaEggJing.setVisibility(View.VISIBLE);
					viewHolder.mWanbaEggJing.setText(String.format(mContext.getString(R.string.wanba_egg_jing_get, data.getBonusCoinNum())));
					viewHolder.mWanbaEggJing.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(mContext, "201", "Best");
							if(!LoginManager.getInstance().isLogin()){
								LoginManager.getInstance().doLogin(mContext);
							}
						}			
					});
					viewHolder.mImageJing.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							MobclickAgent.onEvent(mContext, "201", "Best");
							if(!LoginManager.getInstance().isLogin()){
								LoginManager.getInstance().doLogin(mContext);
							}
						}			
					});
				}else{
					viewHolder.mImageJing.setVisibility(View.GONE);
					viewHolder.mWanbaEggJing.setVisibility(View.GONE);
				}
			}
			else{
				viewHolder.mImageJing.setVisibility(View.GONE);
				viewHolder.mWanbaEggJing.setVisibility(View.GONE);
			}
			String answer;
			// A solvedId of 0 means no accepted answer, giving the reply prefix and normal colour.
			// Any other id shows the accepted icon, the accepted prefix and the accepted colour.
			if (0 == data.getSolvedId()) {
				answer = "回复：";
				viewHolder.accepted_icon.setVisibility(View.GONE);
				viewHolder.answer.setTextColor(mContext.getResources().getColor(R.color.answer_normal));
			} else {
				answer = "被采纳：";
				viewHolder.accepted_icon.setVisibility(View.VISIBLE);
				viewHolder.answer.setTextColor(mContext.getResources().getColor(R.color.answer_accepted));
			}
			
			// An empty last post replaces the whole label, prefix included, with a placeholder,
			// while the colour and icon set above remain. For example, solvedId 7 with content
			// "ok" gives the accepted prefix followed by "ok".
			if (TextUtils.isEmpty(data.getLastPostContent())) {
				answer = "暂无回答，快来抢答吧~";
			} else {
				answer += data.getLastPostContent();
			}
			
			viewHolder.answer.setText(answer);
		}
	}	
}
