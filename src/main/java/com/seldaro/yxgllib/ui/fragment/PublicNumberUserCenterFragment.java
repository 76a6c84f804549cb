/*
 * Shows one user's profile header (avatar, name, description, fan and article counts, follow
 * button) above a paged list of that user's community topics, with like, reply and delete actions
 * on each topic. Setup waits for onActivityDisplayFinished, where init reads the intent extras,
 * builds the header and adapter, requests the user info and starts the first list refresh. Every
 * server call is given mHandler, and each reply comes back through handleHttpResponse, which
 * switches on the command number in msg.arg1. The paging cursors and the follow flag are shared
 * state: feed replies update the cursors that load-more sends back, and user-info and follow
 * replies set the follow flag that the follow button reads.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.CommunityTopicListAdapter;
import com.seldaro.yxgllib.ui.widget.HeadViewMiddle;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 公众号的个人中心。包括关注，已关注等状态的变化
 */

public class PublicNumberUserCenterFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {

	/**
	 * Intent extra holding the int id of the user to show; it reads as 0 when absent.
	 */
	public static final String KEY_USERID = "key_userid";

	/**
	 * Intent extra that gates the read-badge request after the feed loads; it reads as true when
	 * absent.
	 */
	public static final String KEY_IS_READ = "key_is_read";

	private MessagePage mMessagePage;

	private CommunityTopicListAdapter mAdapter;
	
	private ImageView mBtnBack;

	private LayoutInflater mInflater;

	/**
	 * Paging cursors from the last successful feed reply, sent back on load-more and skipped on
	 * refresh.
	 */
	private CSProto.PagingParam mTopPageParam;

	private CSProto.PagingParam mBottomPageParam;

	/**
	 * Set from the relation in the user-info reply and flipped on a successful follow reply; the
	 * follow button reads it.
	 */
	private boolean mIsFollowd = false;

	private int mUserId;

	private boolean mIsRead = true;
	
	private TextView mTvArticleNum;
	
	private TextView mTvFansNum;

	private TextView mBtnUserAttion;

	private HeadViewMiddle mHeadView;
	
	private TextView mTvUserName;
	
	private TextView mTvUserDesc;

	private ImageView mImgBg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publicnumberusercenter_layout);
		setConvertView(R.id.publicCenter_parent);
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		init();
		applySkin();
	}

	/**
	 * If there is no intent, mUserId and mIsRead keep their field defaults of 0 and true.
	 */
	private void getArugment() {
		if (getIntent() != null){
			mUserId = getIntent().getIntExtra(KEY_USERID,0);
			mIsRead = getIntent().getBooleanExtra(KEY_IS_READ, true);
		}
	}

	private void init() {

		// Must run first, because loadUserInfo and performRefresh below both send mUserId.
		getArugment();
		mInflater = LayoutInflater.from(getContext());
		mMessagePage = (MessagePage) findViewById(R.id.messagepage);	
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMessagePage.setUseEmptyView(false);
		mMessagePage.setDataSource(this);

		// initHeader needs mInflater from above, and the header is added before setAdapter further
		// down.
		mMessagePage.addHeaderView(initHeader());

		mAdapter = new CommunityTopicListAdapter(getContext(), false);
		
		mAdapter.setOnMoreClickLintener(new CommunityTopicListAdapter.OnMoreClickListener() {
			
			@Override
			public void onMoreViewClick(View anthorView, final CSProto.TopicItem feed) {
				// Menu order sets the positions in onItemClick: 0 likes, 1 replies, and 2 deletes,
				// which exists only when the topic's author is the current user.
				ArrayList<MoreActionView.MoreActionItem> actionItems = new ArrayList<MoreActionView.MoreActionItem>();
				actionItems.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan, feed.getStatusSet().getLiked() ? getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan)));
				actionItems.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply, getString(R.string.showmore_reply)));
						
				if (feed.getUserInfo().getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
					actionItems.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete,getString(R.string.msg_center_del)));
				}
        
				MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, actionItems);
				moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {

					@Override
					public void onItemClick(int postion) {
						if (postion == 0){
							support(feed);
						}else if (postion ==1){
							reply(feed);
						}else if (postion == 2){
							delete(feed);
						}
					}
				});
			}
		
			@Override
			public void onTabClick(CSProto.TagItem tagItem) {
				IntentForwardUtils.gotoBrowseTagActivity(PublicNumberUserCenterFragment.this, tagItem);
				
			}
		});
		
		mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header views, so the adapter index is the position minus
				// the header count; for example, with two headers, position 5 maps to item 3, and
				// positions 0 and 1 are ignored.
				if (position > 1){
					CSProto.FeedItem item = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
					if (item != null && item.getTopic().getTid() > 0 ){
						IntentForwardUtils.gotoCommunityDetailActivity(PublicNumberUserCenterFragment.this, item.getTopic().getTid(), item.getTopic().getBrief(),false);
						// The topic is marked read before notifyDataSetChanged so the row redraws
						// in its read state.
						AppEngine.getInstance().getDynamicReadDataManager().addHaveRead(item.getTopic().getTid());
						mAdapter.notifyDataSetChanged();
					}
				}
				
			}
		});
		mMessagePage.setAdapter(mAdapter);
		loadUserInfo();
		mMessagePage.performRefresh();

	}
	
	private void delete(final CSProto.TopicItem feed) {
		DialogUtils.show2BtnDialog(getContext(),
				getString(R.string.sure_for_delete), getString(R.string.sure_to_delete), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						showProgressDialog();
						// The result arrives as command 1808 and is handled by handleDeleteTopic.
						HttpHelper.deleteContent(mHandler, CSProto.eDataLayer.DATA_LAYER_1, feed.getTid(), feed.getGameInfo().getGameId(), CSProto.eBodyType.BODY_TYPE_COMMUNITY);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	private void reply(CSProto.TopicItem feed) {
		if (LoginManager.getInstance().isLogin()) {
			IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feed.getTid(), feed.getBrief(), true);
		}else{
			LoginManager.getInstance().doLogin(getContext());
		}
		
		
	}
	
	private void support(CSProto.TopicItem feed) {
		// A topic already liked does nothing; otherwise the network check comes before the login
		// check.
		if (!feed.getStatusSet().getLiked()) {
			if (Utils.isNetworkConnected(getContext())) {
				if (LoginManager.getInstance().isLogin()) {
					HttpHelper.sendCommunityLike(mHandler, feed.getTid());
					// The local like state is set right after sending, without waiting for the
					// 1006 reply, which only decides which toast is shown.
					mAdapter.updateLikeStatus(feed.getTid());
				}else {
					LoginManager.getInstance().doLogin(getContext());
				}

			} else {
				Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	private View initHeader() {
		View header = mInflater.inflate(R.layout.publicnumberusercenter_header, null, false);
		mHeadView = (HeadViewMiddle) header.findViewById(R.id.hvAvatar);
		mTvUserName = (TextView) header.findViewById(R.id.userName);
		mTvUserDesc = (TextView) header.findViewById(R.id.userdesc);
		mBtnUserAttion = (TextView) header.findViewById(R.id.btnUserAttention);
		mImgBg = (ImageView) header.findViewById(R.id.img_bg);
		mTvArticleNum = (TextView) header.findViewById(R.id.artile_num);
		mTvFansNum = (TextView) header.findViewById(R.id.fans_num);
		mBtnUserAttion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					// The button only follows: when already followed it shows a toast, so the
					// request below always asks to follow.
					if (mIsFollowd) {
						Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_follow_already), Toast.LENGTH_SHORT).show();
					} else {
						HttpHelper.followUser(mHandler, mUserId, !mIsFollowd);
						// The follow count change is reported at once, before the server replies
						// with command 303.
						AppEngine.getInstance().getLoginInfoManager().onUserAttionNumberChanged(true);
					}
				}else {
					LoginManager.getInstance().doLogin(getContext());
				}
			}
		});
		return header;
	}

	private void loadUserInfo() {
		HttpHelper.getUserInfo(mHandler, mUserId, CSProto.eHomePageType.valueOf(1), 0, true);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			// msg.arg1 carries the command number of a successful reply, and msg.obj carries its
			// decoded response.
			switch (msg.arg1) {
				case 1007:
					CSProto.CommunityGetTopicListSC sc8 = (CSProto.CommunityGetTopicListSC) msg.obj;
					handleUserFeed(sc8);

					break;

    		case 1006:
    			CSProto.CommunityLikeSC sc4 = (CSProto.CommunityLikeSC) msg.obj;
    			if (sc4 != null && sc4.getRet().getNumber() == 1) {
    				Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
    			}else{
    				Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
    			}
    			break;
    			
				case 303:
					CSProto.PlatFollowUserSC sc5 = (CSProto.PlatFollowUserSC) msg.obj;
					if (sc5 != null && sc5.getRet().getNumber() == 1) {
						MobclickAgent.onEvent(getContext(), "214","GZCG");
						// After a successful follow request this turns false into true, and the
						// button background is updated to match.
						mIsFollowd = !mIsFollowd;
						refreshFollowdInfo(mIsFollowd);
					}
					break;

				case 321:
					CSProto.ReadTabBadgeSC readSc = (CSProto.ReadTabBadgeSC) msg.obj;
					if (readSc != null && readSc.getRet().getNumber() == 1) {
						// A successful badge reply is passed on to the app event dispatcher as
						// event 1060.
						Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1060);
						AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					}
					break;
	
				case 61:
					CSProto.GetUserInfoSC sc9 = (CSProto.GetUserInfoSC) msg.obj;
					handleUserInfo(sc9);
					break;
					
				case 1808:
					CSProto.DeleteObjectSC sc2 = (CSProto.DeleteObjectSC) msg.obj;
					handleDeleteTopic(sc2);
					break;
			default:
				break;
			}
		}else{
			// On a failed request msg.obj carries the command number as an Integer, and each
			// command shows its own error toast.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if (cmd == 1007){
					// Ends the refresh with the same arguments as the error path in
					// handleUserFeed.
					mMessagePage.completeRefresh(true, false);
					Toast.makeText(getContext(), getString(R.string.net_error_option_fail), Toast.LENGTH_LONG).show();
				}else if (cmd == 303){
					Toast.makeText(getContext(), getString(R.string.net_error_option_fail), Toast.LENGTH_LONG).show();
				}else if (cmd == 61){
					Toast.makeText(getContext(), getString(R.string.net_error_option_fail), Toast.LENGTH_LONG).show();
				}else if (cmd == 1808){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}else if (cmd == 1006){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	private void handleDeleteTopic(CSProto.DeleteObjectSC sc) {
		if (sc != null && sc.getRet().getNumber() == 1) {
			// The row removed is the id the server confirmed, not the topic that was clicked.
			int tid = sc.getId();
			 mAdapter.deleteTopicItem(tid);
		}else {
			Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sets only the button background; mIsFollowd must already be updated by the caller.
	 */
	public void refreshFollowdInfo(boolean isFollowed) {
		if (isFollowed) {
			mBtnUserAttion.setBackgroundResource(R.drawable.user_home_attentioned);
		} else {// 未关注
			mBtnUserAttion.setBackgroundResource(R.drawable.user_home_attention);
		}

	}

	@Override
	public boolean doLoadMore() {
		loadUserFeed(CSProto.eSlide.SLIDE_UP);
		return false;
	}

	@Override
	public boolean doRefresh() {
		loadUserFeed(CSProto.eSlide.SLIDE_DOWN);
		return true;
	}

	private void loadUserFeed(CSProto.eSlide slide) {
		List<Integer> listIds = new ArrayList<Integer>();
		listIds.add(new Integer(mUserId));
		// A refresh sends no cursors, so it asks for the newest page; load-more sends both stored
		// cursors to continue from the last reply.
		if (slide == CSProto.eSlide.SLIDE_DOWN) {
			HttpHelper.getUserCenterTopicTieList(mHandler, slide, CSProto.eScreeningMode.SCREENING_MODE_USER, listIds, null, null);
		} else {
			HttpHelper.getUserCenterTopicTieList(mHandler, slide, CSProto.eScreeningMode.SCREENING_MODE_USER, listIds, mTopPageParam, mBottomPageParam);
		}
	}

	private void handleUserInfo(CSProto.GetUserInfoSC sc) {
		if (sc != null && sc.getRet().getNumber() ==1) {
			CSProto.StForumUser stForumUser = sc.getUserInfo().getForumUserInfo();
			refreshUserInfo(stForumUser);
		}else {
			Toast.makeText(getContext(), getString(R.string.get_userinfo_fail), Toast.LENGTH_LONG).show();
		}
	}

	private void refreshUserInfo(CSProto.StForumUser info) {
		// An empty name falls back to the username_tips format string filled with the user id.
		if (!TextUtils.isEmpty(info.getUserName())){
			mTvUserName.setText(info.getUserName());
		}else{
			mTvUserName.setText(String.format(getContext().getResources().getString(R.string.username_tips),info.getUserId()));
		}
		
		if (mTvUserDesc != null){
			mTvUserDesc.setText(info.getDescText());
		}
		
		mTvFansNum.setText(String.valueOf(info.getFollowedNum()));
		mTvArticleNum.setText(String.valueOf(info.getTopicNum()));
		// Following or mutual following counts as followed and no relation as not followed; any
		// other relation hides the button and leaves mIsFollowd as it was.
		if (info.getRelations() == CSProto.eUserFollowType.E_UserFollow_Typeing ||info.getRelations() == CSProto.eUserFollowType.E_UserFollow_TypeEachOther ){
			mBtnUserAttion.setVisibility(View.VISIBLE);
			mBtnUserAttion.setBackgroundResource(R.drawable.user_home_attentioned);
			mIsFollowd = true;
		}else if (info.getRelations() == CSProto.eUserFollowType.E_UserFollow_TypeNo){
			mBtnUserAttion.setVisibility(View.VISIBLE);
			mBtnUserAttion.setBackgroundResource(R.drawable.user_home_attention);
			mIsFollowd = false;
		}else {
			mBtnUserAttion.setVisibility(View.GONE);
		}
		mHeadView.setCanClick(false);
		mHeadView.setHeadAndFlag(info, this);
	}

	private void handleUserFeed(CSProto.CommunityGetTopicListSC sc) {
		if (sc != null && sc.getRet().getNumber() == 1) {
			if (sc.getItemsList() !=null && sc.getItemsList().size() != 0) {
				// The second argument is true only for SLIDE_DOWN replies, so the adapter can tell
				// a refresh from an appended page.
				mAdapter.addDataList(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN, null);
				
				
				List<Integer> nomalIDlist = new  ArrayList<Integer>();
				nomalIDlist.addAll(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs());
				//判断阅读的小红点的状态
				if (mIsRead && AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs() != null && AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() != 0 ){
					HttpHelper.getPublicReadTabsBadge(mHandler, CSProto.eTabId.E_TAB_ID_PUBLIC_ACCOUNT,sc.getItemsList().get(0).getUserInfo().getUserId(), AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs());
				}
			}
			// The cursors are stored on every successful reply, including one with no items.
			mTopPageParam = sc.getTop();
			mBottomPageParam = sc.getBottom();

			// The first argument is true only when the reply had at least one item.
			mMessagePage.completeRefresh(sc.getItemsList().size() > 0 ? true : false, true);
		} else {
			// A failed reply ends the refresh and shows a system error toast, and the stored
			// cursors stay unchanged.
			mMessagePage.completeRefresh(true, false);
			Toast.makeText(getContext(), getString(R.string.sys_error), Toast.LENGTH_LONG).show();
		}
	}

}
