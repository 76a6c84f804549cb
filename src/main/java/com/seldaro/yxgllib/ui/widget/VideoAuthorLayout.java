/*
 * Shows the author row of a video detail page (avatar, name, sex icon, time line and follow
 * button) and keeps the follow button in step with the follow state. setData or setLiveInfoData
 * fill the views and store the ids that a tap on the author row passes to the AnchorCallBack and
 * that the follow button sends through HttpHelper. While the view is attached to a window it
 * listens for UI event 1050. When an event's arg1 equals the stored mWanUserId, it takes the
 * follow state from the Boolean in obj. The follow click and that event both write mIsFollowed,
 * and the next click reads it to choose between follow and cancel.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.model.VideoDetail;
import com.seldaro.yxgllib.utils.CommonUtils;

/**
 * 视频详情页中Author布局
 * 
 */
public class VideoAuthorLayout extends LinearLayout implements OnClickListener, UIEventListener {
	private Context mContext;

	private String mAnchorId;
	private String mYsxUserId;
	/**
	 * Compared with msg.arg1 in handleUIEvent. Only setData assigns it, so after setLiveInfoData
	 * alone it keeps its earlier value, which is 0 on a new view.
	 */
	private int mWanUserId;
	
	private int mUserFlag;
	private RelativeLayout mRlAuthor;
	private HeadView mHvAuthor;
	private TextView mTvAuthorName;
	private ImageView mIvAuthorSex;
	private ImageView mIvAuthorLevel;
	private TextView mTvPublishTime;
	private TextView mTvFunsNum;
	private ImageView mIvComment;
	private TextView mTvFollow;
	/**
	 * Chooses which branch the follow click takes. It is written by setData, by the follow click
	 * and by handleUIEvent.
	 */
	private boolean mIsFollowed;
	
	private AnchorCallBack mCallBack;
	/**
	 * Receives the four ids stored by setData or setLiveInfoData when the author row is tapped.
	 */
	public static interface AnchorCallBack {
		void gotoAnchorInfoDetail(String anchorId, String ysxUserId, int wanUserId, int userFlag);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registration here is paired with removal in onDetachedFromWindow, so events arrive only
		// while the view is attached.
		registerEvent();
	}
	
	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1050, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unRegisterEvent();
	}
	
	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1050, this);
	}
	
	public VideoAuthorLayout(Context context) {
		super(context);
		initView();
	}

	public VideoAuthorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public VideoAuthorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs);
		initView();
	}

	public VideoAuthorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflating with this as the root makes the layout's children children of this view, which
		// is why the findViewById calls below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_video_author, this);
		mRlAuthor = (RelativeLayout) findViewById(R.id.rl_author_layout);
		mHvAuthor = (HeadView) findViewById(R.id.hv_author_avatar);
		mTvAuthorName = (TextView) findViewById(R.id.tv_author_name);
		mIvAuthorSex = (ImageView) findViewById(R.id.iv_author_sex);
		mIvAuthorLevel = (ImageView) findViewById(R.id.iv_author_level);
		mTvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
		mTvFunsNum = (TextView) findViewById(R.id.articleId);
		mTvFunsNum.setTextColor(getResources().getColor(R.color.sort_indictor_select));
		mIvComment = (ImageView) findViewById(R.id.iv_comment);
		mTvFollow = (TextView) findViewById(R.id.tv_follow);
		mTvFollow.setText(R.string.follow);
		
		mRlAuthor.setOnClickListener(this);
		
		// The row starts with the comment icon hidden and the follow button showing the follow
		// text until data arrives.
		mIvComment.setVisibility(View.GONE);
		mTvFollow.setVisibility(View.VISIBLE);
		mTvFollow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network check comes first, then the login check. Without login the click
				// only opens the login flow, and neither the state nor the text changes.
				if (Utils.isNetworkConnected(getContext())) {
					if (LoginManager.getInstance().isLogin()) {
						// The text, toast and flag change before the requests go out, so the
						// button shows the new state without waiting for a reply. Two requests
						// follow: followUser with mWanUserId and false, then cancelFocusUser with
						// mYsxUserId.
						if (mIsFollowed) {
							mTvFollow.setText(R.string.follow);
							Toast.makeText(getContext(), R.string.article_follow_cancle, Toast.LENGTH_SHORT).show();
							mIsFollowed = false;
							
							HttpHelper.followUser(AppEngine.getInstance().getCommonHandler(), mWanUserId, mIsFollowed);
							
							HttpHelper.cancelFocusUser(AppEngine.getInstance().getCommonHandler(), getContext(), mYsxUserId);
						} else {
							mTvFollow.setText(R.string.followed);
							mTvFollow.setSelected(true);
							// Selecting swaps the background, and disabling stops further clicks
							// on this button.
							mTvFollow.setEnabled(false);
							
							Toast.makeText(getContext(), R.string.followed, Toast.LENGTH_SHORT).show();
							mIsFollowed = true;
							
							// Here too two requests are sent, each keyed by a different id:
							// followUser with mWanUserId and true, then withFocusUser with
							// mYsxUserId.
							HttpHelper.followUser(AppEngine.getInstance().getCommonHandler(), mWanUserId, mIsFollowed);
							
							HttpHelper.withFocusUser(AppEngine.getInstance().getCommonHandler(), getContext(), mYsxUserId);
						}
					} else {
						LoginManager.getInstance().doLogin(getContext());
					}
					
				} else {
					Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	public void setCallBack(AnchorCallBack callback) {
		this.mCallBack = callback;
	}
	
	public void setBgColor(int color) {
		mRlAuthor.setBackgroundColor(color);
	}
	
	/**
	 * The context argument is used only to format the publish time. The ids are stored after all
	 * views are filled.
	 */
	public void setData(Context context, VideoDetail videoDetail) {
		mHvAuthor.setHead(videoDetail.getHead_image_url());
		mTvAuthorName.setText(videoDetail.getNick());
		String sex = videoDetail.getSex();
		// A sex of "0" shows the woman icon, and null, empty or any other number shows the man
		// icon. For example, "1" gives the man icon. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException.
		if (!TextUtils.isEmpty(sex) && Integer.valueOf(sex) == 0) {
			mIvAuthorSex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			mIvAuthorSex.setImageResource(R.drawable.icon_sex_man);
		}
		
		// getAdd_time must hold a decimal int string, because Integer.valueOf throws on null or
		// non-numeric text.
		String time = CommonUtils.getFormatTime(context, Integer.valueOf(videoDetail.getAdd_time()));
		mTvPublishTime.setText(time);
		
		String focusStatus = videoDetail.getFocus_user_state();
		if (!TextUtils.isEmpty(focusStatus)) {
			// States 1 and 4 both count as followed. For example, "4" gives the followed text,
			// sets the flag and disables the button. "2" gives the follow text and clears the
			// flag.
			if (Integer.valueOf(focusStatus) == 1 ||Integer.valueOf(focusStatus) == 4) {//已关注
				mTvFollow.setText(R.string.followed);
				mIsFollowed = true;
				mTvFollow.setSelected(true);//替换背景
				mTvFollow.setEnabled(false);//不可点击
			} else {
				mTvFollow.setText(R.string.follow);
				mIsFollowed = false;
			}
		} else {
			mTvFollow.setText(R.string.follow);
			mIsFollowed = false;
		}
		
		mAnchorId = videoDetail.getAnchor_id();
		mYsxUserId = videoDetail.getUid();
		
		mWanUserId = videoDetail.getWb_uid();
		mUserFlag = videoDetail.getUser_flag();
	}
	
	/**
	 * Unlike setData, this sets only the button text, not mIsFollowed; it stores the anchor and
	 * YSX user ids (a live room carries no Wanba id), and it reuses the publish-time field to show
	 * the follower count.
	 */
	public void setLiveInfoData(LiveInfo info) {
		mAnchorId = info.getAnchor_id();
		mYsxUserId = info.getUid();
		mHvAuthor.setHead(info.getHead_image_url());
		mTvAuthorName.setText(info.getNick());
		String sex = info.getSex();
		if (!TextUtils.isEmpty(sex) && Integer.valueOf(sex) == 0) {
			mIvAuthorSex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			mIvAuthorSex.setImageResource(R.drawable.icon_sex_man);
		}
		
		mTvPublishTime.setText("关注人数：");
		mTvFunsNum.setVisibility(View.VISIBLE);
		mTvFunsNum.setText(info.getF_count());
		
		String focusStatus = info.getFocus_user_state();
		if (!TextUtils.isEmpty(focusStatus)) {
			if (Integer.valueOf(focusStatus) == 1 ||Integer.valueOf(focusStatus) == 4) {//已关注
				mTvFollow.setText(R.string.followed);
			} else {
				mTvFollow.setText(R.string.follow);
			}
		} else {
			mTvFollow.setText(R.string.follow);
		}
	}

	@Override
	public void onClick(View v) {
		// The author row is the only view that has this listener. A null callback makes the tap do
		// nothing.
		if (v == mRlAuthor) {
			if (mCallBack != null) {
				mCallBack.gotoAnchorInfoDetail(mAnchorId, mYsxUserId, mWanUserId, mUserFlag);
			}
		}
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1050:
			// obj must be a Boolean, since the cast and unboxing fail otherwise. The event is
			// applied only when arg1 equals mWanUserId. For example, arg1 42 with a stored 42
			// updates the text and the flag, while arg1 7 is ignored.
			boolean isFollow = (Boolean) msg.obj;
			int wanbaUserId = msg.arg1;
			if (mWanUserId == wanbaUserId) {
				if (mTvFollow != null) {
					mIsFollowed = isFollow;
					if (mIsFollowed) {//已关注
						mTvFollow.setText(R.string.followed);
					} else {
						mTvFollow.setText(R.string.follow);
					}
				}
			}
			
			break;
		default:
			break;
		}
	}
}
