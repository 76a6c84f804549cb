/*
 * Backs a list of feed entries that can be preceded by a single recommended-user row at position
 * 0. Callers pass pages to addDataList, which appends to or replaces the entries, recomputes a
 * per-entry acted flag from the action data manager, and refreshes the list. While a recommended
 * user is set, getCount and getItem shift every index by one. getView builds the recommended-user
 * row fresh on each call. For feed rows it reuses a ViewHolder kept in the row tag, then
 * fillValues binds author, counters, badges, comment previews and a thumbnail layout before the
 * skin is applied.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;
import CSProtocol.CSProto.FeedStruct;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Extends SkinSupportAdapter so every bound feed row goes through applySkin after its values are
 * set.
 */
public class OrginalFeedAdapter extends SkinSupportAdapter {
	/**
	 * Index of the recommended-user row. It only applies while mRecommendUserInfo is non-null,
	 * which is the condition that getCount, getItem and getView check.
	 */
	private static final int POSTION_RECOMMEND_USER = 0; // 推荐用户的位置
	private static final int TAB_MOST_COUNT = 4;
	private List<FeedStruct> mDataList = new ArrayList<FeedStruct>();
	/**
	 * Keyed by each entry's getIntVal and rebuilt from scratch on every addDataList call, so
	 * entries dropped by a clearing load leave no stale keys. When two entries share an id, the
	 * last one in the list wins.
	 */
	private HashMap<Integer, Boolean> mIdDingMap = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;
	private BaseFragment mFragment;
	/**
	 * Set through setIdle. In the single-picture branch of fillValues, an image load only starts
	 * while this is true.
	 */
	private boolean mIsIdle = true;
	private boolean isOrginalPage = false;
	/**
	 * Corner radius handed to ImageLoaderUtils.getCircleOption to build mHeaderOptions.
	 */
	private final static int RADIUS = 27;
	private DisplayImageOptions mHeaderOptions;
	/**
	 * When non-null, the list gains one extra leading row. Setting it through setRecommentUserInfo
	 * does not refresh the list, so the row appears on the next notifyDataSetChanged, for example
	 * the one addDataList makes.
	 */
	private CSProto.StForumUser mRecommendUserInfo = null;
	private OnRecommentListener mRecommentListener;
	private MoreActionView mMoreAction;
	

	/**
	 * Receives taps from the two buttons on the recommended-user row. Both click handlers do
	 * nothing while no listener is registered.
	 */
	public static interface OnRecommentListener {
		void onFollowerUser(int userId);
		void onOpenMore();
	}

	/**
	 * Takes the context from the fragment once, here, for the base adapter and the inflater. Later
	 * string lookups also go through the fragment.
	 */
	public OrginalFeedAdapter(BaseFragment fragment) {
		super(fragment.getContext());
		mFragment = fragment;
		mInflater = LayoutInflater.from(fragment.getContext());
		mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
	}

	/**
	 * Returns the live backing list, not a copy. Edits made through it do not update mIdDingMap
	 * and need their own notifyDataSetChanged.
	 */
	public List<FeedStruct> getOriginalData() {
		return mDataList;
	}

	@Override
	public int getCount() {
		// One extra row for the recommended user; for example, 10 entries give 11 rows.
		if (mRecommendUserInfo != null) {
			return mDataList.size() + 1;
		}
		return mDataList.size();
	}

	@Override
	public FeedStruct getItem(int position) {
		// With a recommended user, row 0 maps to null and row n maps to entry n-1, so row 3
		// returns mDataList.get(2). Without one, rows map straight through. An out-of-range
		// position throws from List.get.
		if (mRecommendUserInfo != null) {
			// position=0的地方是推荐用户
			if (position-1 < 0) {
				return null;
			}
			return mDataList.get(position - 1);
		}
		return mDataList.get(position);
	}

	public void setRecommentUserInfo(CSProto.StForumUser mUserInfo) {
		this.mRecommendUserInfo = mUserInfo;
	}

	public void setOnRecommentListener(OnRecommentListener listener) {
		this.mRecommentListener = listener;
	}

	/**
	 * With needClear true the old entries are dropped first, otherwise the page is appended. The
	 * acted flags are then rebuilt over the whole list, not just the new page, before the refresh.
	 */
	public void addDataList(List<FeedStruct> dataList, boolean needClear) {
		if (needClear) {
			mDataList.clear();
		}
		mDataList.addAll(dataList);

		if (mDataList != null) {
			// 计算哪些内容赞过顶了
			mIdDingMap.clear();
			for (FeedStruct tabname : mDataList) {
				boolean isDing = false;
				// Entries with action type number 4 are checked with type argument 1, all others
				// with 0. A result greater than zero counts as acted.
				if (tabname.getActionType().getNumber() == 4) {
					isDing = AppEngine.getInstance().getMyActionDataManager()
							.getIsAction(tabname.getIntVal(), 1, true) > 0;
				} else {
					isDing = AppEngine.getInstance().getMyActionDataManager()
							.getIsAction(tabname.getIntVal(), 0, true) > 0;
				}
				mIdDingMap.put(tabname.getIntVal(), isDing);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Linear scan that returns the first entry whose getIntVal equals id, or null if none matches.
	 */
	public FeedStruct getFeed(int id) {
		for (FeedStruct feed : mDataList) {
			if (feed.getIntVal() == id) {
				return feed;
			}
		}
		return null;
	}

	/**
	 * Reads getFeedId from the last entry, while lookups elsewhere in this class match on
	 * getIntVal. Returns 0 for an empty list.
	 */
	public int getLastLimitId() {
		if (mDataList == null || mDataList.size() == 0)
			return 0;
		return mDataList.get(mDataList.size()-1).getFeedId();
	}

	/**
	 * Every row reports the same id, 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Removes the recommended user as well, so the leading row disappears too. mIdDingMap keeps
	 * its contents until the next addDataList.
	 */
	public void clear() {
		this.mDataList.clear();
		this.mRecommendUserInfo = null;
		notifyDataSetChanged();
	}
	/**
	 * Does not refresh the list. The new flag only affects rows bound after this call.
	 */
	public void setIdle(boolean mIsIdle) {
		this.mIsIdle = mIsIdle;
	}

	/**
	 * Inflates a new view on every call and never sets a tag on it. An empty name falls back to
	 * the username_tips format filled with the user id, and an empty description shows no_sign.
	 */
	private View getRecommentUser(ViewGroup parent, final CSProto.StForumUser userInfo) {
		View view = mInflater.inflate(R.layout.item_recommend_userinfo, parent, false);
		final HeadView hvAvatar = (HeadView) view.findViewById(R.id.hvAvatar);
		final TextView username = (TextView) view.findViewById(R.id.tvName);
		final TextView userDesc = (TextView) view.findViewById(R.id.tvDesc);
		final TextView tvFollow = (TextView) view.findViewById(R.id.tvFollow);
		final TextView tvMore = (TextView) view.findViewById(R.id.tvMore);

		if (TextUtils.isEmpty(userInfo.getUserName())) {
			username.setText(String.format(
					mFragment.getResources().getString(R.string.username_tips),
					userInfo.getUserId()));
		} else {
			username.setText(userInfo.getUserName());
		}
		
		if (TextUtils.isEmpty(userInfo.getDescText())) {
			userDesc.setText(R.string.no_sign);
		} else {
			userDesc.setText(userInfo.getDescText());
		}
		hvAvatar.setHeadAndFlag(userInfo,mFragment);
		tvFollow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only acts when a listener is set. With a network connection the button is
				// disabled and relabelled right away, the listener is told, and the login info
				// manager's follow count is bumped locally. Without one, a toast is shown and the
				// button stays enabled.
				if(mRecommentListener != null) {
					if (Utils.isNetworkConnected(mFragment.getContext())) {
						tvFollow.setEnabled(false);
						tvFollow.setText(R.string.followed);
						mRecommentListener.onFollowerUser(userInfo.getUserId());
						AppEngine.getInstance().getLoginInfoManager().onUserAttionNumberChanged(true);
					} else {
						Toast.makeText(mFragment.getContext(), R.string.no_connection, Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		tvMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mRecommentListener != null) {
					mRecommentListener.onOpenMore();
				}
			}
		});
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both conditions are checked so that position 0 is an ordinary feed row when no
		// recommended user is set.
		if(position == POSTION_RECOMMEND_USER && mRecommendUserInfo != null) {
			return getRecommentUser(parent, mRecommendUserInfo);
		}
		ViewHolder holder;

		// The tag check also catches a recycled recommended-user row, which never gets a
		// ViewHolder tag; without it such a view would reach the ViewHolder cast with a null tag.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_orginal_feed, parent,false);
			holder.itemRootView = convertView;
			holder.headview = (HeadView) convertView.findViewById(R.id.hvAvatar);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.level = (TextView) convertView.findViewById(R.id.level);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
			holder.commentPic = (ImageView) convertView.findViewById(R.id.commentPic);
			holder.supportNum = (TextView) convertView.findViewById(R.id.supportNum);
			holder.supportPic = (ImageView) convertView.findViewById(R.id.supportPic);
			holder.jing = (TextView) convertView.findViewById(R.id.jing);
			holder.hot = (TextView) convertView.findViewById(R.id.hot);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.onepic_layout = (RelativeLayout) convertView
					.findViewById(R.id.onepic_layout);
			holder.preview_pic = (ImageView) convertView
					.findViewById(R.id.preview_pic);
			holder.preview_pic_vertical = (ImageView) convertView
					.findViewById(R.id.preview_pic_vertical);
			holder.preview_pic_defalut = (ImageView) convertView
					.findViewById(R.id.preview_pic_defalut);
			holder.morepic_layout = (RelativeLayout) convertView
					.findViewById(R.id.morepic_layout);
			holder.preview_pic_one = (ImageView) convertView
					.findViewById(R.id.preview_pic_one);
			holder.preview_pic_two = (ImageView) convertView
					.findViewById(R.id.preview_pic_two);
			holder.preview_pic_three = (ImageView) convertView
					.findViewById(R.id.preview_pic_three);
			holder.picNum = (TextView) convertView.findViewById(R.id.picNum);
			holder.mCommentArea = (RelativeLayout) convertView.findViewById(R.id.commentarea);
			holder.mNoCommentArea = (RelativeLayout) convertView.findViewById(R.id.noCommentArea);
			holder.commemt1 = (TextView) convertView.findViewById(R.id.commemt1);
			holder.comment2 = (TextView) convertView.findViewById(R.id.commemt2);
			holder.mUser_Comment1 = (TextView) convertView.findViewById(R.id.user_comment1);
			holder.mUser_Comment2 = (TextView) convertView.findViewById(R.id.user_comment2);
			holder.reportComment = (TextView) convertView.findViewById(R.id.reportComment);
			holder.userAction = (RelativeLayout) convertView.findViewById(R.id.userAction);
			holder.tab = (TextView) convertView.findViewById(R.id.tab);
			holder.mArticleId = (TextView) convertView.findViewById(R.id.articleId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem applies the one-row shift, so with a recommended user shown this is entry
		// position-1.
		FeedStruct feed = getItem(position);
		fillValues(holder, feed);
		applySkin(convertView);

		return convertView;
	}

	private void fillValues(final ViewHolder holder, final FeedStruct feed) {
		// When feed is null, nothing is rebound and a recycled row keeps whatever it showed
		// before.
		if (feed != null) {
			if (TextUtils.isEmpty(feed.getUserInfo().getUserName())) {
				holder.author.setText(String
						.format(mFragment.getResources().getString(
								R.string.username_tips), feed.getUserInfo()
								.getUserId()));
			} else {
				holder.author.setText(feed.getUserInfo().getUserName());
			}
			// Sex numbers 1 and 2 pick an icon. Any other value hides the icon so a recycled row
			// does not keep the previous user's icon.
			if (feed.getUserInfo().getSex().getNumber() == 1) {
				holder.sex.setVisibility(View.VISIBLE);
				holder.sex.setImageResource(R.drawable.icon_sex_man);
			} else if(feed.getUserInfo().getSex().getNumber() == 2){
				holder.sex.setVisibility(View.VISIBLE);
				holder.sex.setImageResource(R.drawable.icon_sex_woman);
			} else {
				holder.sex.setVisibility(View.GONE);
			}
			holder.level.setText(String.format(mFragment.getString(
					R.string.social_userinfo_level,
					feed.getUserInfo().getHeadLevel())));
			holder.commentNum.setText(feed.getCommentNum() + "");
			holder.supportNum.setText(feed.getGoodNum() + "");
			if (feed.getIsSelected() == true) {
				holder.jing.setVisibility(View.VISIBLE);
			} else {
				holder.jing.setVisibility(View.GONE);
			}
			// The hot badge shows at 30 comments or more: 29 hides it and 30 shows it.
			if (feed.getCommentNum() >= 30) {
				holder.hot.setVisibility(View.VISIBLE);
			} else {
				holder.hot.setVisibility(View.GONE);
			}
			holder.title.setText(feed.getTitle());
			holder.content.setText("我就是这么狂拽炫酷叼炸天，齐天大圣大闹提昂就是这样帅");
			holder.time.setText(CommonUtils.getFormatTime(
					mFragment.getContext(), feed.getCreateTime()));
			holder.picNum.setText(String.format(mFragment.getString(
					R.string.pic_number, feed.getPicCount())));
			// The article id label is shown only when GlobalConfig reports a dev build, and hidden
			// otherwise.
			if(GlobalConfig.isDev()) {
				holder.mArticleId.setVisibility(View.VISIBLE);
				holder.mArticleId.setText(String.format(mFragment.getString(R.string.article_id, feed.getIntVal())));
			} else {
				holder.mArticleId.setVisibility(View.GONE);
			}
			
			// Both branches set the visibility of every comment view, because a recycled row would
			// otherwise keep the previous entry's comment state.
			if (TextUtils.isEmpty(feed.getCommentOne()) && TextUtils.isEmpty(feed.getCommentTwo())) {
				holder.commemt1.setVisibility(View.GONE);
				holder.mUser_Comment1.setVisibility(View.GONE);
				holder.comment2.setVisibility(View.GONE);
				holder.mUser_Comment2.setVisibility(View.GONE);
				holder.mCommentArea.setVisibility(View.GONE);
				holder.mNoCommentArea.setVisibility(View.VISIBLE);
			} else {
				holder.mNoCommentArea.setVisibility(View.GONE);
				holder.mCommentArea.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(feed.getCommentOne()) ) {
					holder.commemt1.setVisibility(View.VISIBLE);
					holder.mUser_Comment1.setVisibility(View.VISIBLE);
					setComment(feed.getCommentOne(),holder.mUser_Comment1,holder.commemt1);
				} else {
					holder.commemt1.setVisibility(View.GONE);
					holder.mUser_Comment1.setVisibility(View.GONE);
				}
				
				if (!TextUtils.isEmpty(feed.getCommentTwo())) {
					holder.comment2.setVisibility(View.VISIBLE);
					holder.mUser_Comment2.setVisibility(View.VISIBLE);
					setComment(feed.getCommentTwo(),holder.mUser_Comment2, holder.comment2);
				} else {
					holder.comment2.setVisibility(View.GONE);
					holder.mUser_Comment2.setVisibility(View.GONE);
				}
			}
			//设置缩略图
				int rand = new Random().nextInt(3);
				if (rand == 2&&!TextUtils.isEmpty(feed.getThumbPicUrl())) {
					holder.onepic_layout.setVisibility(View.GONE);
					holder.morepic_layout.setVisibility(View.VISIBLE);
					// Re-shows the third slot and the count, because the two-picture branch hides
					// them on rows that may be recycled into this one.
					holder.preview_pic_three.setVisibility(View.VISIBLE);
					holder.picNum.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							feed.getThumbPicUrl(), holder.preview_pic_one,
							ImageLoaderUtils.sNormalOption);
					ImageLoader.getInstance().displayImage(
							feed.getThumbPicUrl(), holder.preview_pic_two,
							ImageLoaderUtils.sNormalOption);
					ImageLoader.getInstance().displayImage(
							feed.getThumbPicUrl(), holder.preview_pic_three,
							ImageLoaderUtils.sNormalOption);
				} else if (rand == 1 && !TextUtils.isEmpty(feed.getThumbPicUrl())) {
					holder.onepic_layout.setVisibility(View.VISIBLE);
					holder.morepic_layout.setVisibility(View.GONE);
					// When not idle, no view in the single-picture area is updated on this bind.
					if (mIsIdle) {
						if (mIsIdle) {
							// The default image stays visible until the load completes and the
							// listener picks the final view.
							holder.preview_pic_defalut.setVisibility(View.VISIBLE);
							holder.preview_pic_defalut.setImageResource(R.drawable.default_img);
							holder.preview_pic.setVisibility(View.GONE);
							holder.preview_pic_vertical.setVisibility(View.GONE);
							ImageLoader.getInstance().displayImage(
									feed.getThumbPicUrl(), holder.preview_pic,
									ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri,View view) {
										}

										@Override
										public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(String imageUri,View view, Bitmap BitmapArg) {
											// Picks one of three views by the decoded size. If
											// either side is under 300, as in 280x500, it stays in
											// the default view. A taller-than-wide image, such as
											// 400x600, goes to the vertical view. Anything else,
											// squares like 500x500 included, goes to the regular
											// preview.
											if (BitmapArg.getWidth() < 300|| BitmapArg.getHeight() < 300) {
												holder.preview_pic_defalut.setVisibility(View.VISIBLE);
												holder.preview_pic.setVisibility(View.GONE);
												holder.preview_pic_vertical.setVisibility(View.GONE);
												holder.preview_pic_defalut.setImageBitmap(BitmapArg);
											} else if (BitmapArg.getHeight() > BitmapArg.getWidth()) {
												holder.preview_pic_defalut.setVisibility(View.GONE);
												holder.preview_pic.setVisibility(View.GONE);
												holder.preview_pic_vertical.setVisibility(View.VISIBLE);
												holder.preview_pic_vertical.setImageBitmap(BitmapArg);
											} else {
												holder.preview_pic_defalut.setVisibility(View.GONE);
												holder.preview_pic_vertical.setVisibility(View.GONE);
												holder.preview_pic.setVisibility(View.VISIBLE);
												holder.preview_pic.setImageBitmap(BitmapArg);
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri,View view) {
										}
									});
						} else {
							holder.preview_pic_defalut.setVisibility(View.VISIBLE);
							holder.preview_pic.setVisibility(View.GONE);
							holder.preview_pic_vertical.setVisibility(View.GONE);
						}
					}
				} else if (rand == 0&&!TextUtils.isEmpty(feed.getThumbPicUrl())) {
					holder.onepic_layout.setVisibility(View.GONE);
					holder.morepic_layout.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(
							feed.getThumbPicUrl(), holder.preview_pic_one,
							ImageLoaderUtils.sNormalOption);
					ImageLoader.getInstance().displayImage(
							feed.getThumbPicUrl(), holder.preview_pic_two,
							ImageLoaderUtils.sNormalOption);
					holder.preview_pic_three.setVisibility(View.GONE);
					holder.picNum.setVisibility(View.GONE);
				} else {
					holder.onepic_layout.setVisibility(View.GONE);
					holder.morepic_layout.setVisibility(View.GONE);
				}
				// The head view is rebound on every bind, whichever thumbnail branch ran above.
				holder.headview.setHeadAndFlag(feed.getUserInfo(),mFragment);
				holder.reportComment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens article detail for action type 3 and video detail for type 4, both
						// with the entry's getIntVal. Any other type ignores the tap. The listener
						// is replaced on each bind, so it always refers to the current row's
						// entry.
						if (feed.getActionType().getNumber() == 3) {
							IntentForwardUtils.gotoArticleDetailActivity(mFragment.getContext(), feed.getIntVal(), true);
						} else if (feed.getActionType().getNumber() == 4) {
							IntentForwardUtils.gotoVideoDetailActivity(mFragment.getContext(), feed.getIntVal(), true);
						}
					}
				});
				holder.tab.setText("海岛奇兵");
		}
	}
	
	// 评论格式为 "用户名##内容"
	private void setComment( String comments, TextView commentUser,TextView commentContent) {
		String split = "##";
		int index = comments.indexOf(split);
		if (index != -1) {
			String user = comments.substring(0, index);
			commentUser.setText(user + "：");
		}
		if (index+split.length()<comments.length()) {
			String content = comments.substring(index+split.length(),comments.length());
			commentContent.setText(content);
		}
	}

	/**
	 * Same first-match linear search over getIntVal as getFeed, returning null when nothing
	 * matches.
	 */
	private FeedStruct getFeedStruct(int intValue) {
		if (mDataList != null) {
			Iterator<FeedStruct> iterator = mDataList.iterator();
			while (iterator.hasNext()) {
				FeedStruct struct = iterator.next();
				if (struct.getIntVal() == intValue) {
					return struct;
				}
			}
		}
		return null;
	}

	/**
	 * Holds a feed row's child views in the row's tag so that a recycled row skips the
	 * findViewById lookups. Every field is filled once when the row is inflated in getView.
	 */
	static class ViewHolder {
		TextView author;
		TextView commemt1;
		TextView comment2;
		TextView commentNum;
		ImageView commentPic;
		TextView content;
		HeadView headview;
		TextView hot;
		View itemRootView;
		TextView jing;
		TextView level;
		TextView mArticleId;
		RelativeLayout mCommentArea;
		RelativeLayout mNoCommentArea;
		TextView mUser_Comment1;
		TextView mUser_Comment2;
		RelativeLayout morepic_layout;
		RelativeLayout onepic_layout;
		TextView picNum;
		ImageView preview_pic;
		ImageView preview_pic_defalut;
		ImageView preview_pic_one;
		ImageView preview_pic_three;
		ImageView preview_pic_two;
		ImageView preview_pic_vertical;
		TextView reportComment;
		ImageView sex;
		TextView supportNum;
		ImageView supportPic;
		TextView tab;
		TextView time;
		TextView title;
		RelativeLayout userAction;
	}

}
