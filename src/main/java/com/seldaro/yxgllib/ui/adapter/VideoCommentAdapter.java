/*
 * Binds a list of Comment objects to comment rows: setData appends or replaces the list, and
 * getView inflates or reuses a row and hands it to fillValues. fillValues fills in the avatar, the
 * nickname, the sex icon, the time and the text with a reply prefix. Clicks are passed out of the
 * adapter: the avatar opens an anchor or user page, the row body asks CommentCallBack to reply,
 * and the more icon reports to OnMoreActionListener. Rows written by the signed-in user get no
 * reply click and no more icon. A PaginationListItem is created in the constructor, and
 * updatePageState sets its state.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Comment;
import com.seldaro.yxgllib.ui.widget.CommentTextView;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.PaginationListItem;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentAdapter extends SkinSupportAdapter {
	private List<Comment> mDataList = new ArrayList<Comment>();
	private LayoutInflater mInflater;
	private Context mContext;
	private CommentCallBack mCallBack;
	private PaginationListItem mPagenationPage;
	
	static class ViewHolder{
		LinearLayout llCommentBody;
		HeadView hvUserIcon;
		TextView tvNick;
		ImageView imgSex;
		ImageView imgLevel;
		TextView tvPublishTime;
		CommentTextView tvCommentContent;
		ImageView imgComment;
	}
	
	public void updatePageState(int state){
		if(mPagenationPage != null){
			mPagenationPage.setState(state);
		}
	}
	
	public VideoCommentAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mPagenationPage = new PaginationListItem(mContext);
	}
	
	public void setCommentCallBack(CommentCallBack callback){
		mCallBack = callback;
	}
	
	/**
	 * Null or empty input leaves the list untouched even when needClear is true, but
	 * notifyDataSetChanged still runs, so setData(emptyList, true) keeps the old comments on
	 * screen.
	 */
	public void setData(ArrayList<Comment> comments,boolean needClear){
		
		WLog.d("test", "comments != null && comments.size() != 0 ?"+(comments != null && comments.size() != 0));
		WLog.d("test", "comments.size == "+(comments != null ? comments.size() : 0)+" needClear = "+needClear);
		
		if(comments != null && comments.size() != 0){
    		
			if(needClear){
				mDataList.clear();
			}
			
			mDataList.addAll(comments);
		}
		
		notifyDataSetChanged();
    }
	
	/**
	 * Clears without notifying the list view; the rows refresh only on a later setData call or
	 * another notifyDataSetChanged.
	 */
	public void reInitData() {
		mDataList.clear();
	}
	
	// 设置更多点击
	private OnMoreActionListener mOnMoreActionListener;
	public void setOnMoreActionListener(OnMoreActionListener Listener) {
		mOnMoreActionListener = Listener;
	}

	@Override
	public int getCount() {
		int len = 0;
		if (mDataList != null && mDataList.size() > 0) {
			len = mDataList.size();
		}
		return len;
	}

	@Override
	public Comment getItem(int i) {
		return mDataList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
    	final Comment comment = getItem(position);
    	
		// A passed-in row is reused only when it carries a ViewHolder tag; otherwise a fresh row
		// is inflated and each child view is looked up again.
		if(convertView != null && convertView.getTag() != null){
			holder = (ViewHolder)convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_video_comment, parent, false);
			holder.llCommentBody = (LinearLayout) convertView.findViewById(R.id.ll_comment_body);
			holder.hvUserIcon = (HeadView)convertView.findViewById(R.id.hv_author_avatar);
			holder.tvNick = (TextView)convertView.findViewById(R.id.tv_author_name);
			holder.imgSex = (ImageView)convertView.findViewById(R.id.iv_author_sex);
			holder.imgLevel = (ImageView)convertView.findViewById(R.id.iv_author_level);
			holder.tvPublishTime = (TextView)convertView.findViewById(R.id.tv_publish_time);
			holder.tvCommentContent = (CommentTextView)convertView.findViewById(R.id.tv_comment_content);
			holder.imgComment = (ImageView)convertView.findViewById(R.id.iv_comment);
		}
		
		fillValues(holder, comment, position);
		
		// 处理夜间模式
		applySkin(convertView);
		return convertView;
	}
	
	private void fillValues(final ViewHolder holder, final Comment comment, int position){
		holder.hvUserIcon.setHead(comment.getHead_image_url());
		// With no nickname, the username_tips format string gets the uid as text, so a blank nick
		// still shows an identifier.
		if (TextUtils.isEmpty(comment.getNick())) {
			holder.tvNick.setText(String.format(mContext.getResources()
					.getString(R.string.username_tips),
					String.valueOf(comment.getUid())));
		} else {
			holder.tvNick.setText(comment.getNick());
		}
		String sex = comment.getSex();
		// Sex is read as an integer: empty, zero or below selects the woman icon, and any positive
		// value selects the man icon.
		if (TextUtils.isEmpty(sex) || Integer.valueOf(sex) <= 0) {// 女性
			holder.imgSex.setImageResource(R.drawable.icon_sex_woman);
		} else {// 男性
			holder.imgSex.setImageResource(R.drawable.icon_sex_man);
		}
		// add_time is parsed as an int before CommonUtils turns it into display text.
		String time = CommonUtils.getFormatTime(mContext, Integer.valueOf(comment.getAdd_time()));
		holder.tvPublishTime.setText(time);
		
		// 点击头像
		holder.hvUserIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 主播跳转到主播个人页，否则跳转到个人中心
				String anchorId = comment.getAnchor_id();
				// Only an anchor id that converts to a number above zero counts as an anchor;
				// otherwise the user centre opens with the commenter's wb_uid, uid and user flag.
				if (YSXUtils.toInt(anchorId) > 0) {
					IntentForwardUtils.gotoAnchorInfoDetail(mContext, anchorId);
				} else {
					IntentForwardUtils.gotoUserCenterActivity(mContext,
							comment.getWb_uid(), comment.getUid(),
							comment.getUser_flag(), 0);
				}
			}
		});
		
		String commentContent = "";
		// A reply (pid above zero) with a known target nick gets an "@nick: " prefix; for example,
		// to_nick "Ann" and content "hi" give "@Ann: hi".
		if (YSXUtils.toInt(comment.getPid()) > 0
				&& !TextUtils.isEmpty(comment.getTo_nick())) {
			commentContent = "@" + comment.getTo_nick() + ": ";
		}
		
		holder.tvCommentContent.setCommentText(commentContent + comment.getContent(), comment);
		
		final int uid = AppEngine.getInstance().getSettings()
				.getYsxUserId();
		if (YSXUtils.toInt(comment.getUid()) == uid) {
			holder.imgComment.setVisibility(View.GONE);
			// Own comments cannot be replied to, so the body's click handler is removed rather
			// than left in place.
			holder.llCommentBody.setOnClickListener(null);
		} else {
			holder.imgComment.setVisibility(View.VISIBLE);
			holder.llCommentBody.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCallBack != null){
						mCallBack.commentReply(comment);
					}
				}
			});
		}
		
		// This listener is attached even when the icon is hidden; it passes the icon itself and
		// this row's comment, and does nothing while no OnMoreActionListener is set.
		holder.imgComment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mOnMoreActionListener != null) {
					mOnMoreActionListener.onMoreClick(holder.imgComment, comment);
				}
			}
		});
	}
	
	/**
	 * Receives the tapped more icon and the comment of its row.
	 */
	public interface OnMoreActionListener{
		public void onMoreClick(View anchorview,Comment comment);
	}
	
	/**
	 * Called with the tapped comment when a row written by another user is clicked.
	 */
	public interface CommentCallBack{
		
		public void commentReply(Comment comment);
	}
}
