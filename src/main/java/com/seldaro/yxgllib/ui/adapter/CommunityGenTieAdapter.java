/*
 * Shows a thread's main posts and their replies in one list, and adds a pagination footer as the
 * last row. Each item's data layer decides how it is drawn: DATA_LAYER_2 items use the post
 * layout, and every other layer uses the smaller comment layout. Each layout keeps its view holder
 * under its own tag key, so a recycled row of the other layout is inflated again instead of being
 * cast wrongly. Public mutators change the shared item list and then call notifyDataSetChanged.
 * Items with a negative id are local placeholders: they can be added, promoted to a server id, or
 * cleared.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;
import CSProtocol.CSProto.DataItem;
import CSProtocol.CSProto.PicItem;
import CSProtocol.CSProto.eDataLayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.MsgCellBuilder;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.HeadViewSmall;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.PaginationListItem;
import com.seldaro.yxgllib.ui.widget.textwidget.CellTextView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class CommunityGenTieAdapter extends BaseAdapter {

	/**
	 * Reports a tap on a row's more-actions icon, with the tapped view, the row's item and the
	 * layer the caller should act on.
	 */
	public interface OnMoreClickListener {
		void onMoreViewClick(View v, DataItem dateItem, eDataLayer layer);
	}

	private LayoutInflater mInflater;
	private List<DataItem> mDataList;
	private Context mContext;

	private OnMoreClickListener mOnMoreClickListener;
	private MoreActionView mMoreAction;

	private OnUserActionListener mListener;
	/**
	 * The same footer view instance is returned every time for the last row, so its state set
	 * through updatePageState carries over between redraws.
	 */
	private PaginationListItem mPagenationPage;
	private static final int DATA_LAYER_ID_L2 = 2;
	private static final int DATA_LAYER_ID_L3 = 3;

	public CommunityGenTieAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<CSProto.DataItem>();
		mContext = context;
		mPagenationPage = new PaginationListItem(mContext);
	}

	public void clearList() {
		mDataList.clear();
		notifyDataSetChanged();
	}

	public void setOnMoreClickListener(OnMoreClickListener listener) {
		this.mOnMoreClickListener = listener;
	}

	public void setDataList(List<DataItem> list, boolean needClear) {
		if (needClear) {
			mDataList.clear();
		}
		mDataList.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The footer row is counted here, so an empty list still has a count of 1.
	 */
	@Override
	public int getCount() {
		// one extra row for the pagination footer
		return mDataList.size() + 1;
	}

	/**
	 * Returns null for the footer position, which is the index equal to the list size, so callers
	 * must check for the footer before using the item.
	 */
	@Override
	public DataItem getItem(int position) {
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rView;
		// The footer check must come first, because getItem returns null at this position.
		if (position == getCount() - 1) {
			rView = mPagenationPage;
		} else {

			DataItem dataItem = getItem(position);
			// Only DATA_LAYER_2 items get the post layout, and anything else falls through to the
			// comment layout.
			rView = dataItem.getLayer() == CSProto.eDataLayer.DATA_LAYER_2 ? getGenTieView(
					position, convertView, parent)
					: getGenTieCommentView(position, convertView, parent);
		}
		return rView;
	}

	private View getGenTieCommentView(int position, View convertView,
			ViewGroup parent) {
		ViewHolderGenTieComment holder;
		final DataItem commentItem = getItem(position);
		int tagKey = getTagKey(commentItem);
		// A recycled view made for the other layer has nothing stored under this tag key, so it is
		// replaced with a new inflation.
		if (convertView == null || convertView.getTag(tagKey) == null) {
			holder = new ViewHolderGenTieComment();
			convertView = mInflater.inflate(
					R.layout.community_gentie_item_comment_layout, parent,
					false);

			holder.headViewSmall = (HeadViewSmall) convertView
					.findViewById(R.id.small_headview);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.nickname);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (CellTextView) convertView
					.findViewById(R.id.content);
			holder.userAction = (ImageView) convertView
					.findViewById(R.id.userAction);
			holder.is_louzhu = (ImageView) convertView
					.findViewById(R.id.is_louzhu);

			convertView.setTag(tagKey, holder);
		} else {
			holder = (ViewHolderGenTieComment) convertView.getTag(tagKey);
		}
		fillGenTieCommentValue(holder, commentItem);
		return convertView;
	}

	private void fillGenTieCommentValue(final ViewHolderGenTieComment holder,
			final DataItem commentItem) {
		holder.content.setText(new MsgCellBuilder().scan(mContext,
				commentItem.getContent(), commentItem.getAtUsersList()));
		WLog.d("test", "content:" + commentItem.getContent());
		holder.headViewSmall.setHeadAndFlag(commentItem.getUserInfo(), mContext);
		holder.time.setText(CommonUtils.getFormatTime(mContext,
				commentItem.getTime()));
		// When the user name is empty, the username_tips format string is filled with the numeric
		// user id instead.
		if (TextUtils.isEmpty(commentItem.getUserInfo().getUserName())) {
			holder.nickName.setText(String.format(mContext.getResources()
					.getString(R.string.username_tips), commentItem
					.getUserInfo().getUserId()));

		} else {
			holder.nickName.setText(commentItem.getUserInfo().getUserName());
		}

		holder.userAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMoreClickListener != null) {
					mOnMoreClickListener.onMoreViewClick(holder.userAction,
							commentItem, commentItem.getLayer());
				}
			}
		});
		// The host badge shows only for items flagged as coming from the thread host.
		if (commentItem.getBHost()) {
			holder.is_louzhu.setVisibility(View.VISIBLE);
		} else {
			holder.is_louzhu.setVisibility(View.GONE);
		}

	}

	private View getGenTieView(final int position, View convertView,
			ViewGroup parent) {
		final DataItem dataItem = getItem(position);
		int tagKey = getTagKey(dataItem);
		final ViewHolderGenTie holder;
		if (convertView == null || convertView.getTag(tagKey) == null) {
			holder = new ViewHolderGenTie();
			convertView = mInflater.inflate(
					R.layout.community_gentie_item_layout, parent, false);
			holder.line = convertView.findViewById(R.id.line);
			holder.headView = (HeadView) convertView
					.findViewById(R.id.headview);
			holder.nickName = (TextView) convertView.findViewById(R.id.author);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.level = (ImageView) convertView.findViewById(R.id.level);
			holder.isLouZhu = (ImageView) convertView
					.findViewById(R.id.is_louzhu);
			holder.content = (CellTextView) convertView
					.findViewById(R.id.content);
			holder.timeInfo = (TextView) convertView
					.findViewById(R.id.timeinfo);
			holder.userAction = (ImageView) convertView
					.findViewById(R.id.userAction);

			holder.pic_area = (RelativeLayout) convertView
					.findViewById(R.id.pic_area);

			holder.onepic_layout = (RelativeLayout) convertView
					.findViewById(R.id.onepic_layout);

			holder.preview_pic = (ImageView) convertView
					.findViewById(R.id.preview_pic);

			holder.preview_pic_vertical = (ImageView) convertView
					.findViewById(R.id.preview_pic_vertical);

			holder.preview_pic_defalut = (ImageView) convertView
					.findViewById(R.id.preview_pic_defalut);
			// Keeps the layout's own placeholder drawable, so each rebind can put it back after an
			// earlier load has swapped in a bitmap.
			holder.preview_pic_defalut_drawable = holder.preview_pic_defalut
					.getDrawable();

			holder.morepic_layout = (RelativeLayout) convertView
					.findViewById(R.id.morepic_layout);
			holder.preview_pic_one = (ImageView) convertView
					.findViewById(R.id.preview_pic_one);
			holder.preview_pic_two = (ImageView) convertView
					.findViewById(R.id.preview_pic_two);
			holder.preview_pic_three = (ImageView) convertView
					.findViewById(R.id.preview_pic_three);

			holder.picNum = (TextView) convertView.findViewById(R.id.picNum);

			convertView.setTag(tagKey, holder);
		} else {
			holder = (ViewHolderGenTie) convertView.getTag(tagKey);
		}
		fillValue(holder, position, dataItem);
		return convertView;
	}

	private void fillValue(final ViewHolderGenTie holder, final int postion,
			final DataItem dataItem) {
		holder.headView.setHeadAndFlag(dataItem.getUserInfo(), mContext);
		// The divider line is hidden only above the first row.
		if (postion == 0) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		holder.nickName.setText(dataItem.getUserInfo().getUserName());

		if (dataItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_sex_man);
		} else if (dataItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		if (dataItem.getBHost()) {
			holder.isLouZhu.setVisibility(View.VISIBLE);
		} else {
			holder.isLouZhu.setVisibility(View.GONE);
		}
		CommonUtils.setUsersLevelPic(mContext, dataItem.getUserInfo()
				.getHeadLevel(), holder.level);
		holder.content.setText(new MsgCellBuilder().scan(mContext,
				dataItem.getContent(), dataItem.getAtUsersList()));

		String time = CommonUtils.getFormatTime(mContext, dataItem.getTime());
		// In dev builds the item id is appended after the time and floor text, for example "… |
		// 1234".
		if (GlobalConfig.isDev()) {
			String timerInfo;
			timerInfo = String.format(
					mContext.getString(R.string.time_info_format),
					time, dataItem.getFloorNo());
			timerInfo += "| " + dataItem.getId();
			holder.timeInfo.setText(timerInfo);
		} else {
			String timerInfo;
			timerInfo = String.format(
					mContext.getString(R.string.time_info_format),
					time, dataItem.getFloorNo());
			holder.timeInfo.setText(timerInfo);
		}

		holder.userAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onUseActionClickListener(v, postion);
				}
			}
		});
		// Picture layout depends on the count: one picture uses the single-image frame, two or
		// more use the three-slot strip, and none hides the whole area.
		if (dataItem.getPicItemsList().size() == 1) {

			holder.pic_area.setVisibility(View.VISIBLE);
			holder.onepic_layout.setVisibility(View.VISIBLE);
			holder.morepic_layout.setVisibility(View.GONE);
			// The placeholder is reset before the load, so a reused row does not show the previous
			// item's picture while the new one loads.
			holder.preview_pic_defalut.setVisibility(View.VISIBLE);
			holder.preview_pic_defalut
					.setImageDrawable(holder.preview_pic_defalut_drawable);

			holder.preview_pic.setVisibility(View.GONE);
			holder.preview_pic_vertical.setVisibility(View.GONE);

			String imageUrl = CommonUtils.getOneThunailImageUrl(dataItem
					.getPicItemsList().get(0).getUrl());
			// The loader targets preview_pic, which stays hidden, and the listener below moves the
			// finished bitmap into one of the two visible views.
			ImageLoader.getInstance().displayImage(imageUrl,
					holder.preview_pic, ImageLoaderUtils.sNormalOption,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap bitmap) {
							// A bitmap of at least 300 by 300 goes into the vertical view, and
							// anything smaller replaces the placeholder. For example, 400x250
							// fails the height test, so it lands in the default view.
							if (bitmap.getWidth() >= 300
									&& bitmap.getHeight() >= 300) {
								holder.preview_pic_defalut
										.setVisibility(View.GONE);

								holder.preview_pic.setVisibility(View.GONE);
								holder.preview_pic_vertical
										.setVisibility(View.VISIBLE);

								holder.preview_pic_vertical
										.setImageBitmap(bitmap);
							} else {

								holder.preview_pic_defalut
										.setVisibility(View.VISIBLE);

								holder.preview_pic.setVisibility(View.GONE);
								holder.preview_pic_vertical
										.setVisibility(View.GONE);
								holder.preview_pic_defalut
										.setImageBitmap(bitmap);
							}
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});

			// The tap opens the full URL from the item, not the thumbnail URL that was loaded.
			setViewClick(holder.onepic_layout, dataItem.getPicItemsList()
					.get(0).getUrl(), dataItem.getPicItemsList());

		} else if (dataItem.getPicItemsList().size() == 2) {

			holder.pic_area.setVisibility(View.VISIBLE);
			holder.onepic_layout.setVisibility(View.GONE);
			holder.morepic_layout.setVisibility(View.VISIBLE);
			// With exactly two pictures the third slot is hidden, so a reused row from a
			// three-picture item does not keep showing its old image.
			holder.preview_pic_three.setVisibility(View.GONE);
			holder.preview_pic_one.setVisibility(View.VISIBLE);
			holder.preview_pic_two.setVisibility(View.VISIBLE);

			String imageurl1 = CommonUtils.getOneThunailImageUrl(dataItem
					.getPicItemsList().get(0).getUrl());
			String imageurl2 = CommonUtils.getOneThunailImageUrl(dataItem
					.getPicItemsList().get(1).getUrl());
			ImageLoader.getInstance().displayImage(imageurl1,
					holder.preview_pic_one, ImageLoaderUtils.sNormalOption);

			ImageLoader.getInstance().displayImage(imageurl2,
					holder.preview_pic_two, ImageLoaderUtils.sNormalOption);

			setViewClick(holder.preview_pic_one, dataItem.getPicItemsList()
					.get(0).getUrl(), dataItem.getPicItemsList());
			setViewClick(holder.preview_pic_two, dataItem.getPicItemsList()
					.get(1).getUrl(), dataItem.getPicItemsList());
		} else if (dataItem.getPicItemsList().size() > 2) {

			holder.pic_area.setVisibility(View.VISIBLE);
			holder.onepic_layout.setVisibility(View.GONE);
			holder.morepic_layout.setVisibility(View.VISIBLE);
			holder.preview_pic_three.setVisibility(View.VISIBLE);
			holder.preview_pic_one.setVisibility(View.VISIBLE);
			holder.preview_pic_two.setVisibility(View.VISIBLE);

			String imageurl1 = CommonUtils.getOneThunailImageUrl(dataItem
					.getPicItemsList().get(0).getUrl());
			String imageurl2 = CommonUtils.getOneThunailImageUrl(dataItem
					.getPicItemsList().get(1).getUrl());
			String imageurl3 = CommonUtils.getOneThunailImageUrl(dataItem
					.getPicItemsList().get(2).getUrl());

			ImageLoader.getInstance().displayImage(imageurl1,
					holder.preview_pic_one, ImageLoaderUtils.sNormalOption);

			ImageLoader.getInstance().displayImage(imageurl2,
					holder.preview_pic_two, ImageLoaderUtils.sNormalOption);

			ImageLoader.getInstance().displayImage(imageurl3,
					holder.preview_pic_three, ImageLoaderUtils.sNormalOption);

			setViewClick(holder.preview_pic_one, dataItem.getPicItemsList()
					.get(0).getUrl(), dataItem.getPicItemsList());
			setViewClick(holder.preview_pic_two, dataItem.getPicItemsList()
					.get(1).getUrl(), dataItem.getPicItemsList());
			setViewClick(holder.preview_pic_three, dataItem.getPicItemsList()
					.get(2).getUrl(), dataItem.getPicItemsList());
		} else {

			holder.pic_area.setVisibility(View.GONE);
			holder.onepic_layout.setVisibility(View.GONE);
			holder.morepic_layout.setVisibility(View.GONE);
		}

		// The layer is fixed to DATA_LAYER_2 here, because this binder is reached only for
		// DATA_LAYER_2 items.
		holder.userAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnMoreClickListener != null) {
					mOnMoreClickListener.onMoreViewClick(holder.userAction,
							dataItem, eDataLayer.DATA_LAYER_2);
				}
			}
		});
	}

	/**
	 * A single picture opens by itself. Otherwise every URL is collected so the viewer can page
	 * through them, starting from the tapped imageUrl.
	 */
	private void setViewClick(View view, final String imageUrl,
			final List<PicItem> allUrls) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (allUrls.size() == 1) {
					IntentForwardUtils.gotoLargePhotoActivity(mContext,
							imageUrl);
				} else {
					ArrayList<String> urls = new ArrayList<String>();
					for (PicItem picItem : allUrls) {
						urls.add(picItem.getUrl());
					}
					IntentForwardUtils.gotoLargePhotoActivity(mContext,
							imageUrl, urls);
				}
			}
		});
	}

	/**
	 * The tag keys split by layer in the same way getView does, which keeps the two holder types
	 * apart on recycled views.
	 */
	private int getTagKey(DataItem dataItem) {
		return dataItem.getLayer() == CSProto.eDataLayer.DATA_LAYER_2 ? R.id.tag_first
				: R.id.tag_second;
	}

	public void OnUserActionListener(OnUserActionListener listener) {
		this.mListener = listener;
	}

	public interface OnUserActionListener {
		public void onUseActionClickListener(View v, int position);
	}

	public void updatePageState(int state) {
		if (mPagenationPage != null) {
			mPagenationPage.setState(state);
		}
	}

	/**
	 * Unlike updatePageState this has no null check, though the footer is always created in the
	 * constructor.
	 */
	public int getPageState() {
		return mPagenationPage.getState();
	}

	/**
	 * Places a local placeholder item at the top or bottom of the list, so it shows before the
	 * server confirms it.
	 */
	public void addFakeMsg(DataItem m, boolean addAtHead) {
		if (addAtHead) {
			if (mDataList != null) {
				mDataList.add(0, m);
			}
		} else {
			if (mDataList != null) {
				mDataList.add(m);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Finds the first item with a negative id, the placeholder, and swaps in a copy that keeps its
	 * content but takes newMsg's id and floor number. For example, ids [5, -1, 7] become [5,
	 * newId, 7]. Only the first placeholder is changed.
	 */
	public void replaceFakeMsg(DataItem newMsg) {
		for (int i = 0; i < mDataList.size(); i++) {
			DataItem msg = mDataList.get(i);
			if (msg.getId() >= 0) {
				continue;
			}
			DataItem.Builder builder = DataItem.newBuilder(msg);
			builder.setId(newMsg.getId());
			builder.setFloorNo(newMsg.getFloorNo());
			mDataList.remove(msg);
			mDataList.add(i, builder.build());
			break;
		}
		notifyDataSetChanged();
	}

	/**
	 * Removes the post with this id and every item whose parent id matches, so deleting post 42
	 * also removes its replies. Matches are gathered first and then removed, which avoids changing
	 * the list while it is being walked.
	 */
	public void deletePostCommentItem(int deleteId) {
		List<DataItem> tempDelList = new ArrayList<DataItem>();
		for (int i = 0; i < mDataList.size(); i++) {
			DataItem item = mDataList.get(i);
			if (item.getId() == deleteId || item.getParentId() == deleteId) {
				tempDelList.add(item);
			}
		}
		mDataList.removeAll(tempDelList);
		notifyDataSetChanged();
	}

	/**
	 * Removes every placeholder, meaning every id below zero, in one batch after the scan, because
	 * removing inside the for-each loop would throw ConcurrentModificationException.
	 */
	public void clearFakeMsg() {
		List<DataItem> tempDelList = new ArrayList<DataItem>();
		for (DataItem msg : mDataList) {
			if (msg.getId() < 0) {
				tempDelList.add(msg);
			}
		}
		mDataList.removeAll(tempDelList);
		notifyDataSetChanged();
	}

	/**
	 * Views of one post row, filled by fillValue. picNum is looked up but not set by this adapter.
	 */
	class ViewHolderGenTie {
		View line;
		HeadView headView;
		TextView nickName;
		ImageView sex;
		ImageView level;
		ImageView isLouZhu;
		CellTextView content;

		TextView timeInfo;
		ImageView userAction;

		RelativeLayout pic_area;
		RelativeLayout onepic_layout;

		ImageView preview_pic;
		ImageView preview_pic_vertical;
		ImageView preview_pic_defalut;
		android.graphics.drawable.Drawable preview_pic_defalut_drawable;

		RelativeLayout morepic_layout;
		ImageView preview_pic_one;
		ImageView preview_pic_two;
		ImageView preview_pic_three;

		TextView picNum;
	}

	class ViewHolderGenTieComment {
		HeadViewSmall headViewSmall;
		TextView nickName;
		TextView time;
		ImageView is_louzhu;
		CellTextView content;
		ImageView userAction;
	}
}
