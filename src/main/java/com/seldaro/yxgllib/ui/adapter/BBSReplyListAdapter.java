/*
 * Turns a list of forum articles into chat-style rows for a list view: the topic article, when one
 * is given, comes first and the replies follow. getView puts a row on the right-hand layout when
 * its poster is the topic's poster and on the left-hand layout otherwise. It inflates a new row on
 * every call, fills it through setData and applies the skin. setData writes the poster, floor
 * label, adopted mark, bonus label, text, time and up to three pictures, using either the newer
 * URL list or the older thumbnail and original pair. One popup, built on first use, sends adopt,
 * reply, copy, like and report choices with the row position to OnMoreClickListener, and decoded
 * thumbnails stay tracked until clear() recycles them.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto.PicItem;
import CSProtocol.CSProto.StArticlePic;
import CSProtocol.CSProto.StForumArticle;
import CSProtocol.CSProto.StForumUser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.widget.BBSReplyListImages;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBSReplyListAdapter extends SkinSupportAdapter {

	/**
	 * Row layout kinds chosen in getView; ITEM_RIGHT marks rows posted by the same user id as the
	 * topic's poster.
	 */
	private static final int ITEM_LEFT = 1;
	private static final int ITEM_RIGHT = 2;

	private Context mContext;
	private StForumArticle topic;

	/**
	 * Each holds the holder of the most recently built row of its kind and is replaced on every
	 * getView call, so neither points at a particular row for long.
	 */
	private ViewHolder holderLeft = null;
	private ViewHolder holderRight = null;
	private LayoutInflater mInflater;
	private OnHeadClickListener mHeadClickListener;
	private OnMoreClickListener mMoreClickListener;
	/**
	 * Built on the first showMoreDialog call and reused for every row after that; only its
	 * listeners and entry visibility change per call.
	 */
	private PopupWindow popupMore;
	/**
	 * These stay -1 until showMoreDialog measures the anchor and the popup content, and they are
	 * measured again on every show.
	 */
	private int popupWidth = -1;
	private int popupHeight = -1;
	private int alignViewWidth = -1;
	private int alignViewHeight = -1;
	/**
	 * When true, the report entry in the popup shows the silence-user label instead of the report
	 * label.
	 */
	private boolean mIsSteward;

	private ImageView lastDialogImageView;

	// 缩略图
	private List<Bitmap> mThunailList = new ArrayList<Bitmap>();
	/**
	 * Keyed by the thumbnail string of old-style pictures. mThunailList holds every bitmap that
	 * clear() must recycle.
	 */
	private Map<String, Bitmap> mThunailCache = new HashMap<String, Bitmap>();

	// 数据
	private List<StForumArticle> mDataList = new ArrayList<StForumArticle>();

	private int mPageNum;

	public void setOnHeadClickListener(OnHeadClickListener listener) {
		mHeadClickListener = listener;
	}
	
	
	public void setOnMoreClickListener(OnMoreClickListener listener) {
		mMoreClickListener = listener;
	}

	/**
	 * Protobuf messages are immutable, so the topic is rebuilt with the new solved article and
	 * user ids and then the list is redrawn. After that, the adopted mark moves to the matching
	 * row and the adopt menu entry disappears because solvedId is now positive.
	 */
	public void updateCaiNa(int solvedId, int solvedUserId) {
		StForumArticle.Builder topicBuilder = StForumArticle.newBuilder(topic);
		topicBuilder.setSolvedId(solvedId);
		topicBuilder.setSolvedUserId(solvedUserId);
		topic = topicBuilder.build();
		notifyDataSetChanged();
	}

	public StForumArticle getTopic() {
		return topic;
	}

	public void setPageNum(int ageNum) {
		this.mPageNum = ageNum;
	}

	public ImageView getLastDialogImageView() {
		return lastDialogImageView;
	}

	public BBSReplyListAdapter(Context context, boolean isSteward) {
		super(context);

		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mIsSteward = isSteward;
	}

	/**
	 * With isupdate true the rows are replaced by this single article, otherwise it is appended.
	 * The list is not redrawn here, so a later notifyDataSetChanged or addDataList call is needed
	 * before it shows.
	 */
	public void addData(StForumArticle data, boolean isupdate) {
		if (isupdate) {
			mDataList.clear();
		}
		mDataList.add(data);
	}

	/**
	 * Snapshot of locally sent messages. addSendFakeMsg replaces it, and each updateSendFakeMsg
	 * call appends the whole snapshot to the rows again without touching the topic.
	 */
	private List<StForumArticle> mSendFakeMsgList = new ArrayList<StForumArticle>();

	public void addSendFakeMsg(List<StForumArticle> sendis) {
		mSendFakeMsgList.clear();
		mSendFakeMsgList.addAll(sendis);
	}

	public void updateSendFakeMsg() {
		addDataList(mSendFakeMsgList, null, false);
	}

	/**
	 * With isupdate true all rows are dropped and, if t is non-null, t becomes the topic and row
	 * 0. With isupdate false the current topic is kept and the list is appended. Example: isupdate
	 * true, t = T, list = [R1, R2] gives rows T, R1, R2, where T gets no floor number and R1 is
	 * floor 1. A null or empty list only triggers the redraw.
	 */
	public void addDataList(List<StForumArticle> list, StForumArticle t,
			boolean isupdate) {
		if (isupdate) {
			mDataList.clear();
			if (t != null) {
				this.topic = t;
				mDataList.add(t);
			}
		}
		if (list != null && list.size() > 0) {
			mDataList.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * Row count equals the combined topic and reply list, including any appended local messages.
	 */
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public StForumArticle getItem(int position) {
		return mDataList.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StForumArticle item = getItem(position);

		final int itemLayoutType;
		// The side is decided by poster user id alone. Example: topic poster id 42 and reply
		// poster id 42 gives ITEM_RIGHT, reply poster 7 gives ITEM_LEFT. With no topic loaded,
		// every row is left.
		if (topic != null) {
			if (topic.getPoster().getUserId() == item.getPoster().getUserId()) {
				itemLayoutType = ITEM_RIGHT;
			} else {
				itemLayoutType = ITEM_LEFT;
			}
		} else {
			itemLayoutType = ITEM_LEFT;
		}
		if (itemLayoutType == ITEM_RIGHT) {
			// convertView is never reused: a fresh row and holder are built each time, so a row's
			// state never carries over from a recycled view.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bbs_replylist_item_right, null);
			// The right layout's holder never gets ivCaiNa or mJing, so setData's adopted-mark
			// branch, guarded by the ivCaiNa null check, does nothing for right rows.
			holderRight = new ViewHolder();
			holderRight.headView = (HeadView) convertView
					.findViewById(R.id.headView);
			holderRight.ivMore = (ImageView) convertView
					.findViewById(R.id.ivMore);
			holderRight.tvZanNum = (TextView) convertView
					.findViewById(R.id.tvZanNum);
			holderRight.tvFloorUser = (TextView) convertView
					.findViewById(R.id.tvFloorUser);
			holderRight.tvFloorNum = (TextView) convertView
					.findViewById(R.id.tvFloorNum);
			holderRight.tvPostContent = (TextView) convertView
					.findViewById(R.id.tvPostContent);
			holderRight.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			holderRight.postPics = (BBSReplyListImages) convertView
					.findViewById(R.id.postPics);
			holderRight.vTopicSpliteTop = convertView
					.findViewById(R.id.vTopicSpliteTop);
			holderRight.vTopicSpliteBottom = convertView
					.findViewById(R.id.vTopicSpliteBottom);

			// Only the right layout looks up the bonus icon and label used by the row-0 bonus
			// banner in setData.
			holderRight.mImageJingRight = (ImageView) convertView
					.findViewById(R.id.jing_icon_right);
			holderRight.mJingRight = (TextView) convertView
					.findViewById(R.id.jing_right);
			
			setData(holderRight, itemLayoutType, item, position);
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bbs_replylist_item_left, null);
			// The left layout's holder gets ivCaiNa and mJing for the adopted mark but never the
			// right-side bonus views.
			holderLeft = new ViewHolder();
			holderLeft.headView = (HeadView) convertView
					.findViewById(R.id.headView);
			holderLeft.ivCaiNa = (ImageView) convertView
					.findViewById(R.id.ivCaiNa);
			holderLeft.ivMore = (ImageView) convertView
					.findViewById(R.id.ivMore);
			holderLeft.tvZanNum = (TextView) convertView
					.findViewById(R.id.tvZanNum);
			holderLeft.tvFloorUser = (TextView) convertView
					.findViewById(R.id.tvFloorUser);
			holderLeft.tvFloorNum = (TextView) convertView
					.findViewById(R.id.tvFloorNum);
			holderLeft.tvPostContent = (TextView) convertView
					.findViewById(R.id.tvPostContent);
			holderLeft.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			holderLeft.postPics = (BBSReplyListImages) convertView
					.findViewById(R.id.postPics);
			holderLeft.mJing = (TextView) convertView.findViewById(R.id.jing);
			setData(holderLeft, itemLayoutType, item, position);
		}
		// Runs after setData so the skin is applied to the fully populated, newly inflated row.
		applySkin(convertView);
		return convertView;
	}

	private void setData(final ViewHolder vh, final int itemLayoutType,
			final StForumArticle item, final int position) {
		StForumUser user = item.getPoster();
		if (user != null) {
			vh.headView.setHeadAndFlag(user, mContext);
			vh.tvFloorUser.setText(CommonUtils.getUserName(mContext, user,false));
			// Acts as the left-layout test, since only left rows have ivCaiNa.
			if (vh.ivCaiNa != null) {
				// A row counts as adopted when the topic's solvedId is positive and equals this
				// article's id. Example: solvedId 57 and article 57 shows the mark. A topic bonus
				// of 20 also shows "+20", which opens the exchange screen when logged in and the
				// login flow otherwise. With no bonus, the mark shows without a label.
				if (topic != null && topic.getSolvedId() > 0
						&& topic.getSolvedId() == item.getArticleId()) {
					if (topic.getBonusCoinNum() > 0) {
						vh.ivCaiNa.setVisibility(View.VISIBLE);
						vh.ivCaiNa.setImageResource(R.drawable.icon_been_adopted);

						vh.mJing.setVisibility(View.VISIBLE);
						vh.mJing.setText("+"
								+ String.valueOf(topic.getBonusCoinNum()));
						vh.mJing.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								MobclickAgent.onEvent(mContext, "201", "Best");
								if (LoginManager.getInstance().isLogin()) {
									IntentForwardUtils
											.gotoWanbaEggExchangeActivity(mContext);
								} else {
									LoginManager.getInstance().doLogin(mContext);
								}
							}
						});
					} else {
						vh.ivCaiNa.setVisibility(View.VISIBLE);
						vh.ivCaiNa.setImageResource(R.drawable.icon_been_adopted);
						vh.mJing.setVisibility(View.GONE);
					}
				} else {
					// INVISIBLE keeps the mark's space in the layout, so non-adopted rows line up
					// with adopted ones.
					vh.ivCaiNa.setVisibility(View.INVISIBLE);
					vh.mJing.setVisibility(View.GONE);
				}
			}
		}
		// Row 0 is treated as the topic. It gets no floor number (dev builds show its article id
		// instead) and shows the bonus banner when the topic carries a bonus.
		if (position == 0) {
			if (GlobalConfig.isDev()) {
				String id = "articleId: " + item.getArticleId();
				vh.tvFloorNum.setText(id);
			} else {
				vh.tvFloorNum.setText("");
			}
			if (topic != null && topic.getBonusCoinNum() > 0) {
				vh.mImageJingRight.setVisibility(ImageView.VISIBLE);
				vh.mJingRight.setVisibility(View.VISIBLE);
				vh.mJingRight.setText(String.format(mContext.getString(R.string.wanba_egg_jing_get),topic.getBonusCoinNum()));				
				vh.mJingRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						MobclickAgent.onEvent(mContext, "201", "Best");
						if (LoginManager.getInstance().isLogin()) {
							IntentForwardUtils
									.gotoWanbaEggExchangeActivity(mContext);
						} else {
							LoginManager.getInstance().doLogin(mContext);
						}
					}
				});							
			} else {
				if(vh.mImageJingRight != null) vh.mImageJingRight.setVisibility(TextView.GONE);
				if(vh.mJingRight != null) vh.mJingRight.setVisibility(TextView.GONE);
			}
		} else {

			// Other rows use their list position as the floor number through the bbs_lou format,
			// so position 3 is formatted with 3. Dev builds append the article id.
			if (GlobalConfig.isDev()) {
				String id = " | articleId:" + item.getArticleId();
				String floor = String.format(mContext
						.getString(R.string.bbs_lou), position);
				vh.tvFloorNum.setText(floor +id);
			} else {
				vh.tvFloorNum.setText(String.format(mContext
						.getString(R.string.bbs_lou), position));
			}
		}
		vh.tvPostContent.setText(item.getContent());
		vh.tvTime.setText(CommonUtils.getFormatTime(mContext, item
				.getCreateTime(), false));
		final List<PicItem> picItemList = item.getPicItemsList();
		final List<StArticlePic> picList = item.getPicListList();
		// Collects the full-size URLs of this row in picture order. Every slot's click handler
		// shares it, so the large-photo screen receives all the row's pictures.
		final ArrayList<String> orignalList = new ArrayList<String>();
		ImageView iv1 = (ImageView) vh.postPics.findViewById(R.id.ivPostFirst);
		ImageView iv2 = (ImageView) vh.postPics.findViewById(R.id.ivPostSecond);
		ImageView iv3 = (ImageView) vh.postPics.findViewById(R.id.ivPostThred);
		// Slots start hidden and are shown only when a picture fills them. Pictures past the third
		// still go into orignalList: five pictures fill three slots but pass five URLs.
		iv1.setVisibility(View.GONE);
		iv2.setVisibility(View.GONE);
		iv3.setVisibility(View.GONE);
		// Newer picture items take precedence, and the older pic list is read only when there are
		// none.
		if (picItemList != null && picItemList.size() != 0) { // 新版 上传的图片
			orignalList.clear();
			for (int i = 0; i < picItemList.size(); i++) {
				final String picUrl = picItemList.get(i).getUrl();
				orignalList.add(picUrl);
				if (i == 0) {
					setImageView(iv1, picUrl, orignalList);
				} else if (i == 1) {
					setImageView(iv2, picUrl, orignalList);
				} else if (i == 2) {
					setImageView(iv3, picUrl, orignalList);
				}
			}
		} else if (picList != null && picList.size() != 0) { // 老版 上传的图片
			orignalList.clear();
			for (int i = 0; i < picList.size(); i++) {
				final String picUrl = picList.get(i).getThumbPic();
				final String orginalUrl = picList.get(i).getOriginalPic();

				orignalList.add(orginalUrl);
				// With no thumbnail data, the original URL is loaded into the slot through
				// ImageLoader instead.
				if (TextUtils.isEmpty(picUrl)) {
					if (i == 0) {
						setOldImageView(iv1, picUrl, orginalUrl, orignalList);
					} else if (i == 1) {
						setOldImageView(iv2, picUrl, orginalUrl, orignalList);
					} else if (i == 2) {
						setOldImageView(iv3, picUrl, orginalUrl, orignalList);
					}
				} else {
					// The thumbnail field holds encoded image bytes rather than a URL, so it is
					// decoded here once into a Bitmap that is cached and kept in mThunailList for
					// clear() to recycle later.
					Bitmap bm = mThunailCache.get(picUrl);
					// A cached bitmap that has since been recycled is decoded again, and the new
					// bitmap replaces it in the cache and is tracked for clear().
					if (bm == null || bm.isRecycled()) {
						bm = CommonUtils.getBitmapByByteArray(picUrl);
						mThunailCache.put(picUrl, bm);
						mThunailList.add(bm);
					}
					if (i == 0) {
						setImageView(iv1, bm, orginalUrl, orignalList);
					} else if (i == 1) {
						setImageView(iv2, bm, orginalUrl, orignalList);
					} else if (i == 2) {
						setImageView(iv3, bm, orginalUrl, orignalList);
					}
				}
			}
		} else {
			// With no pictures of either kind, the whole picture strip is hidden.
			vh.postPics.setVisibility(View.GONE);
		}

		// The handler captures this row's layout type and position, and the popup reports the
		// position back to the listener.
		vh.ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreDialog(v, itemLayoutType, position);
			}
		});

		vh.tvZanNum.setText(""+item.getGoodNum());
		// Only the right layout has the split lines. They show only on the row whose article id
		// equals the topic's, which marks where the topic itself sits.
		if (vh.vTopicSpliteTop != null && vh.vTopicSpliteBottom != null) {
			if (topic != null && topic.getArticleId() == item.getArticleId()) {
				vh.vTopicSpliteTop.setVisibility(View.VISIBLE);
				vh.vTopicSpliteBottom.setVisibility(View.VISIBLE);
			} else {
				vh.vTopicSpliteTop.setVisibility(View.GONE);
				vh.vTopicSpliteBottom.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The first call builds the popup: wrap-content width, a fixed height from dimens, and a
	 * background drawable with outside-touchable so a tap outside dismisses it. Later calls
	 * dismiss a popup that is still showing before rebinding it to the new row.
	 */
	private void showMoreDialog(View v, int itemLayoutType, final int pos) {
		if (popupMore == null) {
			View viewRoot = mInflater.inflate(R.layout.bbs_replylist_more,
					null);

			popupMore = new PopupWindow(viewRoot,
					LayoutParams.WRAP_CONTENT,
					(int) mContext.getResources().getDimension(
							R.dimen.reply_list_pop_height));
			popupMore.setBackgroundDrawable(new BitmapDrawable());
			popupMore.setOutsideTouchable(true);
			popupMore.setFocusable(true);
		} else {
			if (popupMore.isShowing()) {
				popupMore.dismiss();
			}
		}

		final View vCaiNa = popupMore.getContentView().findViewById(
				R.id.tvCaiNa);
		final View vReply = popupMore.getContentView()
				.findViewById(R.id.tvReply);
		View vCopy = popupMore.getContentView().findViewById(R.id.tvCopy);
		TextView vZan = (TextView) popupMore.getContentView().findViewById(
				R.id.tvZan);
		vZan.setText("  " + mContext.getString(R.string.bbs_reply_pop_zan)
				+ "  ");
		final TextView vJuBao = (TextView) popupMore.getContentView().findViewById(
				R.id.tvJuBao);
		// The report entry keeps one click action, jubao, whatever label it shows. Only its text
		// follows the steward flag.
		if(mIsSteward){
			vJuBao.setText(R.string.silence_user);
		}else{
			vJuBao.setText(R.string.bbs_reply_pop_jubao);
		}
		
		// On the viewer's own reply, adopt, reply and like are hidden. Copy and report stay
		// visible.
		if (getItem(pos).getPoster().getUserId() == AppEngine.getInstance()
				.getSettings().getUserId()) {
			vCaiNa.setVisibility(View.GONE);
			vReply.setVisibility(View.GONE);
			vZan.setVisibility(View.GONE);
		} else {
			vCaiNa.setVisibility(View.VISIBLE);
			vReply.setVisibility(View.VISIBLE);
			vZan.setVisibility(View.VISIBLE);
		}

		// Adopt is offered only while the topic has no solved answer, the viewer is the topic's
		// poster and the reply belongs to someone else. This check overrides the visibility set
		// just above. Without a topic (its page never loaded) adopt is not offered.
		if (topic != null && topic.getSolvedId() <= 0
				&& topic.getPoster().getUserId() == AppEngine.getInstance()
						.getSettings().getUserId()
				&& getItem(pos).getPoster().getUserId() != AppEngine
						.getInstance().getSettings().getUserId()) {
			vCaiNa.setVisibility(View.VISIBLE);
		} else {
			vCaiNa.setVisibility(View.GONE);
		}

		// Each entry forwards its MoreEnum value with the row position to the listener, if one is
		// set, and always dismisses the popup.
		vCaiNa.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreClickListener != null) {
					mMoreClickListener.onClick(MoreEnum.caina, pos);
				}
				popupMore.dismiss();
			}
		});
		vReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreClickListener != null) {
					mMoreClickListener.onClick(MoreEnum.reply, pos);
				}
				popupMore.dismiss();
			}
		});
		vCopy.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreClickListener != null) {
					mMoreClickListener.onClick(MoreEnum.copy, pos);
				}
				popupMore.dismiss();
			}
		});
		vZan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreClickListener != null) {
					mMoreClickListener.onClick(MoreEnum.zan, pos);
				}
				popupMore.dismiss();
			}
		});
		vJuBao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMoreClickListener != null) {
					mMoreClickListener.onClick(MoreEnum.jubao, pos);
				}
				popupMore.dismiss();
			}
		});

		// Both the anchor and the popup content are measured unconstrained to get their natural
		// sizes.
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		alignViewWidth = v.getMeasuredWidth();
		alignViewHeight = v.getMeasuredHeight();
		popupMore.getContentView().measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		popupWidth = popupMore.getContentView().getMeasuredWidth();
		popupHeight = popupMore.getContentView().getMeasuredHeight();

		// The x offset centres the popup under the anchor. Example: popup 200 px wide and anchor
		// 40 px gives -100 + 20 = -80.
		popupMore.showAsDropDown(v, -popupWidth / 2 + alignViewWidth / 2, 0);

	}

	/**
	 * Starts the large-photo screen with the whole list and the first index of url in it; indexOf
	 * gives -1 when url is not in the list.
	 */
	private void showBigPic(String url, ArrayList<String> list) {
		Intent intent = new Intent(mContext, LargePhotoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("PicListId", list);
		bundle.putInt(LargePhotoActivity.PIC_POSITION, (list.indexOf(url)));
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	/**
	 * Recycles every tracked bitmap not yet recycled, then empties both the list and the cache, so
	 * the next bind decodes old-style thumbnails again.
	 */
	public void clear() {
		for (Bitmap bm : mThunailList) {
			if (bm != null && !bm.isRecycled())
				bm.recycle();
		}
		mThunailList.clear();
		mThunailCache.clear();
	}

	/**
	 * Which fields get filled depends on the row layout; fields a layout lacks stay null.
	 */
	static class ViewHolder {
		HeadView headView;
		ImageView ivCaiNa;
		ImageView ivMore;
		TextView tvZanNum;
		TextView tvFloorUser;
		TextView tvFloorNum;
		TextView tvPostContent;
		TextView tvTime;
		BBSReplyListImages postPics;
		View vTopicSpliteTop;
		View vTopicSpliteBottom;
		TextView mJing;
		ImageView mImageJing;

		TextView mJingRight;
		ImageView mImageJingRight;
	}

	public interface OnHeadClickListener {
		public void onClick(int postion);
	}

	/**
	 * Receives the chosen popup action and the row position. Despite its name, the first parameter
	 * carries any MoreEnum value.
	 */
	public interface OnMoreClickListener {
		public void onClick(MoreEnum caina, int pos);
	}

	/**
	 * One value per popup entry, matched in showMoreDialog: caina to tvCaiNa, reply to tvReply,
	 * copy to tvCopy, zan to tvZan and jubao to tvJuBao.
	 */
	public enum MoreEnum {
		caina, reply, copy, zan, jubao
	}

	/**
	 * 图片跟缩略图
	 */
	private void setImageView(ImageView iv1, Bitmap bm, final String picUrl,
			final ArrayList<String> orignalList) {
		// 缩略图跟原图
		if (bm != null) {
			// The caller may already have added this bitmap to mThunailList, so it is added only
			// when missing. The isRecycled check in clear() still guards every recycle call.
			if (!mThunailList.contains(bm)) {
				// The cache branch in setData adds a bitmap to mThunailList when it decodes it, so
				// this check stops the same bitmap being listed twice.
				mThunailList.add(bm);
			}
			iv1.setVisibility(View.VISIBLE);
			iv1.setImageBitmap(bm);
		} else {
			// A failed decode hides the slot, but the click handler below is still attached.
			iv1.setVisibility(View.GONE);
		}
		iv1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showBigPic(picUrl, orignalList);
			}
		});
	}

	/**
	 * 新版 直接picUrl
	 */
	private void setImageView(ImageView iv, final String picUrl,
			final ArrayList<String> orignalList) {
		// New-style pictures load straight from picUrl. An empty URL hides the slot and attaches
		// no click handler.
		if (TextUtils.isEmpty(picUrl)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(picUrl, iv,
					ImageLoaderUtils.sNormalOption);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The click passes the URL CommonUtils.getMoreThunailImageUrl returns for
					// picUrl, not picUrl itself, and showBigPic looks that URL up in orignalList.
					showBigPic(CommonUtils.getMoreThunailImageUrl(picUrl),
							orignalList);
				}
			});
		}
	}

	/**
	 * 老版 图片缩略图 跟 原有图
	 */
	private void setOldImageView(ImageView iv, final String picThumbUrl,
			final String orginalPicUrl, final ArrayList<String> orignalList) {
		// Old-style pictures without thumbnail data load the original URL into the slot. The same
		// URL is passed on click, so showBigPic finds it in orignalList.
		if (TextUtils.isEmpty(orginalPicUrl)) {
			iv.setVisibility(View.GONE);
		} else {
			iv.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(orginalPicUrl, iv,
					ImageLoaderUtils.sNormalOption);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showBigPic(orginalPicUrl, orignalList);
				}
			});
		}
	}

}
