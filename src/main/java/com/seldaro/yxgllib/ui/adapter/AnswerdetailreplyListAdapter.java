/*
 * Backs a list of reply comments: getView recycles rows through a ViewHolder tag, and fillvalues
 * binds one CommentItem's author name, content and up to three thumbnails. Tapping a thumbnail
 * goes through setImageView and showBigPic to open LargePhotoActivity with every picture URL of
 * that comment. Locally posted replies are added with addFakeCommentItem. replaceFakeMsgToReal
 * gives the first item with a negative cid the server's cid, and clearFakeMsg drops every such
 * item. All methods share the one mDataList, and a negative cid is the only test used here to tell
 * a pending reply apart.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.MsgCellBuilder;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.widget.BBSReplyListImages;
import com.seldaro.yxgllib.ui.widget.textwidget.CellTextView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnswerdetailreplyListAdapter extends BaseAdapter {

	/**
	 * Owned by the adapter: setDataList copies the caller's items in with addAll instead of
	 * keeping the caller's list, so later changes to that list do not reach the rows.
	 */
	private List<CSProto.CommentItem> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public AnswerdetailreplyListAdapter(Context context) {
		
		this.mDataList = new ArrayList<CSProto.CommentItem>();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	public void clearList(){
		this.mDataList.clear();
		notifyDataSetChanged();
	}
	
	
	
	/**
	 * With isNeedClear false, the items are appended after the current ones, e.g. 20 shown plus 10
	 * passed gives 30 rows; with true, the old rows are dropped first. A null list makes addAll
	 * throw.
	 */
	public void setDataList(List<CSProto.CommentItem> mDataList, boolean isNeedClear) {
		
		if(isNeedClear)
		{
			this.mDataList.clear();
		}
		this.mDataList.addAll(mDataList);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CSProto.CommentItem getItem(int positon) {
		return this.mDataList.get(positon);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		// A recycled row is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated and its child views are looked up once.
		if(convertView != null && convertView.getTag() != null)
		{
			holder = (ViewHolder)convertView.getTag();
		}
		else
		{
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.ask_detail_reply_list_item, parent, false);
			
			holder.line = convertView.findViewById(R.id.line);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.content = (CellTextView)convertView.findViewById(R.id.content);
			holder.images = (BBSReplyListImages)convertView.findViewById(R.id.images);
			
			convertView.setTag(holder);
		}
		
		fillvalues(holder, position);
		
		
		return convertView;
	}

	class ViewHolder
	{
		View line;
		TextView name;
		CellTextView content;
		
		BBSReplyListImages images;
	}
	
	/**
	 * Every view state is set on both branches because rows are recycled: a row that last showed
	 * pictures must hide its image strip again when the new item has none.
	 */
	private void fillvalues(ViewHolder holder, int position)
	{
		final CSProto.CommentItem item = getItem(position);

		holder.line.setVisibility(View.VISIBLE);
		// A blank user name falls back to a name built from the user id through username_tips, and
		// both branches then wrap the result in username_format_tips.
		if (TextUtils.isEmpty(item.getUserInfo().getUserName()))
		{
			String username = String.format( mContext.getResources().getString(R.string.username_tips), item.getUserInfo().getUserId());
			holder.name.setText( String.format( mContext.getString(R.string.username_format_tips), username));
		}
		else
		{
			holder.name.setText(String.format(mContext.getString(R.string.username_format_tips), item.getUserInfo().getUserName()));
		}

		// The listener is replaced on each bind and captures this item, so a recycled row opens
		// the profile of the comment it now shows.
		holder.name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				IntentForwardUtils.gotoUserCenterActivity(mContext,
						item.getUserInfo().getUserId(), String.valueOf(item.getUserInfo().getYsxUid()),
						item.getUserInfo().getUserFlag().getNumber());
			}
		});
		
		holder.content.setTextColorLink(mContext.getResources().getColor(R.color.ask_at_user_color));
		// The author's id, prefixed with "u", is put in front of the text, and the whole string is
		// handed to MsgCellBuilder.scan with the at-user list and the author info.
		String content = "u" + item.getUserInfo().getUserId() + "：" + item.getContent();
		holder.content.setText(new MsgCellBuilder().scan( mContext ,content, item.getAtUsersList(), item.getUserInfo()));
		
		if(item.getPicItemsList() == null || item.getPicItemsList().size() == 0)
		{
			holder.images.setVisibility(View.GONE);
		}
		else
		{
			holder.images.setVisibility(View.VISIBLE);
			loadImages(item.getPicItemsList(), holder.images);
		}
	}
	
	/**
	 * Fills at most three fixed slots; a fourth or later picture is still added to picList, so the
	 * full-size viewer can page to it even though it has no thumbnail.
	 */
	private void loadImages(List<CSProto.PicItem> items, BBSReplyListImages img)
	{
		ImageView iv1 = (ImageView) img.findViewById(R.id.ivPostFirst);
		ImageView iv2 = (ImageView) img.findViewById(R.id.ivPostSecond);
		ImageView iv3 = (ImageView) img.findViewById(R.id.ivPostThred);

		// All three slots are hidden first; setImageView shows a slot that gets a URL, so with
		// fewer than three pictures the unused slots stay hidden.
		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);

		// One list is shared by every slot listener of this row and keeps growing through the
		// loop; clicks come after the loop ends, so each listener sees every URL, e.g. 5 pictures
		// give a 5-entry list.
		final ArrayList<String> picList = new ArrayList<String>();
		if (null == items || items.size() == 0)
		{
			return;
		}
		picList.clear();

		for (int i = 0; i < items.size(); i++)
		{
			final String picUrl = items.get(i).getUrl();
			picList.add(picUrl);
			if (i == 0)
			{
				setImageView(iv1, picUrl, picList);
			}
			else if (i == 1)
			{
				setImageView(iv2, picUrl, picList);
			}
			else if (i == 2)
			{
				setImageView(iv3, picUrl, picList);
			}
		}
	}
	

	private void setImageView(ImageView iv, final String picUrl, final ArrayList<String> orignalList)
	{
		// An empty URL hides its slot but still holds its place in the list, so slots keep their
		// index: an empty first URL hides iv1 while iv2 still shows the second picture.
		if (TextUtils.isEmpty(picUrl))
		{
			iv.setVisibility(View.GONE);
		}
		else
		{
			iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(CommonUtils.getOneThunailImageUrl(picUrl), iv,
					ImageLoaderUtils.sNormalOption);
			iv.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showBigPic(picUrl, orignalList);
				}
			});
		}
	}
	
	/**
	 * The start position is the first index of the tapped URL, so if the same URL appears twice
	 * the viewer opens on the earlier one.
	 */
	private void showBigPic(String url, ArrayList<String> picList)
	{
		Intent intent = new Intent(mContext, LargePhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("PicListId", picList);
		bundle.putInt(LargePhotoActivity.PIC_POSITION, picList.indexOf(url));
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	/**
	 * 往列表里面插入一个假的回复评论
	 * @param replyItem
	 */
	public void addFakeCommentItem(CSProto.CommentItem replyItem)
	{
		// Nothing here marks the item as pending; replaceFakeMsgToReal and clearFakeMsg only
		// recognise it later if its cid is negative.
		mDataList.add(replyItem);
		notifyDataSetChanged();
	}
	
	/**
	 * 当假的回复成功后，用真的回复的cid替换第一条假的回复
	 * @param replyItem
	 */
	public void replaceFakeMsgToReal(CSProto.CommentItem replyItem)
	{
		// Only the first item with a negative cid is rebuilt, with the real cid, and put back at
		// the same index; its other fields stay as posted, and replyItem supplies nothing but its
		// cid. Protobuf messages can't be changed in place, hence the copy through newBuilder.
		for(int i = 0; i < mDataList.size(); i++)
		{
			CSProto.CommentItem dataItem = mDataList.get(i);
			if (dataItem.getCid() < 0)
			{
				CSProto.CommentItem.Builder builder = CSProto.CommentItem.newBuilder(dataItem);
				builder.setCid(replyItem.getCid());
				// remove(Object) takes out the first equal element, which is the one at i because
				// every earlier element has a cid of 0 or more; add(i, ...) then restores the
				// order.
				mDataList.remove(dataItem);
				mDataList.add(i, builder.build());
				break;
			}
		}
	}
	
	
	/**
	 * 移除列表里所有假的回复（cid小于0）
	 */
	public void clearFakeMsg()
	{
		// Matches are gathered first and removed after the loop, because removing inside the index
		// loop would skip the element that slides into the removed slot.
		List<CSProto.CommentItem> tempList = new ArrayList<CSProto.CommentItem>();
		for(int i = 0; i < mDataList.size(); i++)
		{
			CSProto.CommentItem item = mDataList.get(i);
			if (item.getCid() < 0)
			{
				tempList.add(item);
			}
		}
		
		mDataList.removeAll(tempList);
		notifyDataSetChanged();
	}
	
	
}
