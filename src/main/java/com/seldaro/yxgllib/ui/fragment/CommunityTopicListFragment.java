/*
 * Shows a pull-to-refresh list of community topics, loads pages from the server for the selected
 * games and sort mode, and handles like, reply and delete actions on each topic. onCreateView
 * registers for UI events, inflates the layout and runs init 350 ms later. init wires the views,
 * adapter and listeners, then calls performRefresh on the MessagePage, which has this fragment as
 * its data source (doRefresh, doLoadMore). Both end in loadData, and server replies come back
 * through handleHttpResponse, keyed by command number. mSelectIds and the two paging cursors are
 * the state shared between requests and responses.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;
import CSProtocol.CSProto.CommunityGetTopicListSC;
import CSProtocol.CSProto.CommunityLikeSC;
import CSProtocol.CSProto.DeleteObjectSC;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.FeedItem;
import CSProtocol.CSProto.GetRecommendDataSC;
import CSProtocol.CSProto.PagingParam;
import CSProtocol.CSProto.PlatFollowUserSC;
import CSProtocol.CSProto.RecommendStruct;
import CSProtocol.CSProto.StForumUser;
import CSProtocol.CSProto.TagItem;
import CSProtocol.CSProto.TopicItem;
import CSProtocol.CSProto.eAction;
import CSProtocol.CSProto.eAdPlace;
import CSProtocol.CSProto.eBodyType;
import CSProtocol.CSProto.eDataLayer;
import CSProtocol.CSProto.eScreeningMode;
import CSProtocol.CSProto.eSlide;
import CSProtocol.CSProto.eVideoUserAction;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.AdInfoMananger;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.adapter.CommunityTopicListAdapter;
import com.seldaro.yxgllib.ui.widget.MoreActionView;
import com.seldaro.yxgllib.ui.widget.SelectGameAndTagView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicListFragment extends BaseFragment implements MessagePage.MessagePageDataSource, UIEventListener {
	/**
	 * Compared against eSlide.getNumber(): a value equal to SLIDE_DOWN takes the pull-down path in
	 * loadData and is passed to the adapter as true in handleCommunityTopiList.
	 */
	private static final int SLIDE_UP = 1;
	private static final int SLIDE_DOWN = 2;
	private MessagePage mMessagePage;
	private CommunityTopicListAdapter mAdapter;

	/**
	 * Paging cursors from the last successful topic-list response; both are overwritten on every
	 * success, pull-down or load-more, are null before the first one, and are sent back only with
	 * load-more requests.
	 */
	private PagingParam mTopPageParm;
	private PagingParam mBottomPageParm;

	private SelectGameAndTagView mSelectGameAndTagView;

	/**
	 * Game ids sent with topic requests outside the custom build; setSelectGameData refills it
	 * with all followed games and resetAndRefresh with the picker's choice, and when it is empty a
	 * pull-down ends without any request.
	 */
	private List<Integer> mSelectIds = new ArrayList<Integer>();
	private View mMask;

	/**
	 * Rebuilt by each getRecommentUserInfo call; only its first element reaches the adapter.
	 */
	private List<StForumUser> mRecomentUserList = new ArrayList<StForumUser>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registered before the views exist and removed in onDestroyView; unRegisterEvent must
		// list the same event ids.
		registerEvent();
		mRoot = inflater.inflate(R.layout.orignal_page, container, false);
		// The views and adapter are only looked up when init runs, so until then mMessagePage,
		// mAdapter and mSelectGameAndTagView are null; setRefreshing and setSelectGameData
		// tolerate that.
		lazyInit();
		applySkin();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterEvent();
	}

	private void lazyInit() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 350);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// Runs before any branch, so the progress dialog opened by delete is closed whether the
		// reply succeeded or failed.
		removeProgressDialog();
		// On success msg.arg1 holds the command number and msg.obj the parsed response; on failure
		// msg.obj, when set, is the Integer command number of the failed request.
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 300) {
				GetRecommendDataSC sc = (GetRecommendDataSC) msg.obj;
				// A ret number of 1 is treated as success by every handler here.
				if (sc != null && sc.getRet().getNumber() == 1) {
					handleRecommentData(sc);
				}
			} else if (msg.arg1 == 303) {
				PlatFollowUserSC sc = (PlatFollowUserSC) msg.obj;
			} else if (msg.arg1 == 1007) {
				CommunityGetTopicListSC sc = (CommunityGetTopicListSC) msg.obj;
				handleCommunityTopiList(sc);
			} else if (msg.arg1 == 1808) {
				DeleteObjectSC sc = (DeleteObjectSC) msg.obj;
				handleDeleteTopic(sc);
			} else if (msg.arg1 == 1006) {
				CommunityLikeSC sc = (CommunityLikeSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					// Only a toast is shown; the adapter's like state was already set in support
					// when the request was sent.
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_suc), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.article_support_fail), Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				WLog.d("good:", "跟帖列表cmd" + String.valueOf(cmd));
				if (cmd == 1007) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					// Ends the refresh the same way a failed response does in
					// handleCommunityTopiList, then limits the page to pulling from the start.
					mMessagePage.completeRefresh(true, false);
					mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else if (cmd == 1808) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 300) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				} else if (cmd == 303) {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}else if(cmd == 1006){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Removes the topic by the id carried in the response, not by the item that was clicked.
	 */
	private void handleDeleteTopic(DeleteObjectSC sc) {
		if (sc != null && sc.getRet().getNumber() == 1) {
			int tid = sc.getId();
			mAdapter.deleteTopicItem(tid);
		} else {
			Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The direction comes from the response, not from the request. The cursors are stored before
	 * the items are added, so the next load-more continues from this page.
	 */
	private void handleCommunityTopiList(CommunityGetTopicListSC sc) {
		if (sc != null && sc.getRet().getNumber() == 1) {
			eSlide slide = sc.getSlide();

			List<TopicItem> topicItemList = sc.getItemsList();
			this.mTopPageParm = sc.getTop();
			this.mBottomPageParm = sc.getBottom();
			// In the custom build a pull-down also passes the Feed_Block ad list so the adapter
			// can merge ads into the first page; load-more pages and other builds pass null.
			if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
				// 定制版处理
				if (sc.getSlide() == eSlide.SLIDE_DOWN) {
					// 获取广告位置
					this.mAdapter.addDataList(topicItemList, slide.getNumber() == SLIDE_DOWN,
							AdInfoMananger.getInstance().getFeedAdInfoList(eAdPlace.Feed_Block));
				} else {
					this.mAdapter.addDataList(topicItemList, slide.getNumber() == SLIDE_DOWN, null);
				}
			} else {
				this.mAdapter.addDataList(topicItemList, slide.getNumber() == SLIDE_DOWN, null);
			}
			// The first argument is false only for an empty page; for example zero items gives
			// completeRefresh(false, true), the same call loadData makes when no game is selected.
			mMessagePage.completeRefresh((topicItemList.size() > 0), true);
		} else {
			Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
			mMessagePage.completeRefresh(true, false);
		}
	}

	private void handleRecommentData(GetRecommendDataSC sc) {
		List<RecommendStruct> list = sc.getRecommendDataList();
		StForumUser recommentUser = getRecommentUserInfo(list);
		mAdapter.setRecommentUserInfo(recommentUser);
	}

	/**
	 * Keeps entries whose action type number is 1 and whose user relation number is 0, 2 or 4, and
	 * returns the first one kept, or null when none match or the list is empty. For example, [type
	 * 2, type 1 with relation 1, type 1 with relation 4] yields the user of the third entry.
	 */
	private StForumUser getRecommentUserInfo(List<RecommendStruct> list) {
		mRecomentUserList.clear();
		for (RecommendStruct item : list) {
			int type = item.getActionType().getNumber();
			switch (type) {
			case 1:
				StForumUser user = item.getUserInfo();
				if (user.getRelations().getNumber() == 4 || user.getRelations().getNumber() == 2
						|| user.getRelations().getNumber() == 0) {
					mRecomentUserList.add(user);
				}
				break;
			}
		}
		return mRecomentUserList.size() > 0 ? mRecomentUserList.get(0) : null;
	}

	private void sendUserAction(int tid, int gameid) {
		HttpHelper.sendUserAction(mHandler, tid, eAction.valueOf(1), gameid);
	}

	private void sendVideoUserAction(int tid, int gameid) {
		HttpHelper.sendVideoUserAction(mHandler, tid, eVideoUserAction.valueOf(2), gameid);
	}

	/**
	 * Followed families come first. mSelectIds is reset to every followed game id even when the
	 * picker view is still null, so each call returns the selection to "all followed".
	 */
	private void setSelectGameData() {
		List<CSProto.FamilyStruct> list = new ArrayList<CSProto.FamilyStruct>();
		List<Integer> followGameIds = new ArrayList<Integer>();

		List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager()
				.getFollowedFamilies(true, true);
		List<CSProto.FamilyStruct> unFollowedList = AppEngine.getInstance().getFamilyDataManager()
				.getFollowedFamilies(false, true);

		list.addAll(follwedList);
		list.addAll(unFollowedList);

		for (FamilyStruct fs : follwedList) {
			followGameIds.add(fs.getGameId());
		}

		mSelectIds.clear();
		mSelectIds.addAll(followGameIds);
		if (mSelectGameAndTagView != null) {
			this.mSelectGameAndTagView.setData(follwedList, unFollowedList, false);
		}
	}

	private void initSelectGameAndTagView() {
		// getString needs an attached fragment, so the "all" label is set only when added; the id
		// list is filled either way.
		if (isAdded()) {
			mSelectGameAndTagView.setSelectGameName(getString(R.string.home_all));
		}
		setSelectGameData();
		// The mask is shown only while the game picker is open, and a tap on it closes the picker.
		mMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mSelectGameAndTagView.closeSelectGame();
			}
		});
		mSelectGameAndTagView.setOnSelectGameListener(new SelectGameAndTagView.OnSelectGameListener() {

			@Override
			public void onSelectGameOpenStateChanged(boolean isOpen) {
				if (isOpen) {
					mMask.setVisibility(View.VISIBLE);
				} else {
					mMask.setVisibility(View.GONE);
				}
			}

			@Override
			public void onItemClick(FamilyStruct fs, boolean isAllFollowed) {
				resetAndRefresh(fs, isAllFollowed);
			}

			@Override
			public void onSelectModeChanged(int selectMode) {
				// A new sort mode keeps the same game ids; the list is emptied and a refresh
				// re-requests them, and loadData reads the new mode.
				mAdapter.clear();
				setRefreshing();
			}

			@Override
			public void onAcceptBtnClick() {
			}
		});
	}

	/**
	 * The adapter and data source are set, and initSelectGameAndTagView fills mSelectIds, before
	 * the final performRefresh, so the first load already has its game ids.
	 */
	private void init() {
		mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
		mSelectGameAndTagView = (SelectGameAndTagView) mRoot.findViewById(R.id.sortindicator);
		mSelectGameAndTagView.setAcceptRankVisible(false);
		mMask = mRoot.findViewById(R.id.mask);
		mAdapter = new CommunityTopicListAdapter(getContext(), true);
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.setDataSource(this);
		initSelectGameAndTagView();

		this.mAdapter.setOnMoreClickLintener(new CommunityTopicListAdapter.OnMoreClickListener() {

			@Override
			public void onMoreViewClick(View anthorView, final TopicItem feed) {
				// The menu's order must match onItemClick below: 0 likes, 1 replies, and 2
				// deletes. Delete is added only when the topic's author id equals the signed-in
				// user id.
				List<MoreActionView.MoreActionItem> list = new ArrayList<MoreActionView.MoreActionItem>();
				list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_zan, feed.getStatusSet().getLiked() ? getString(R.string.showmore_already_zan) : getString(R.string.showmore_zan)));
				list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_reply, getString(R.string.showmore_reply)));
				if (feed.getUserInfo().getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
					list.add(new MoreActionView.MoreActionItem(R.drawable.useraction_delete, getString(R.string.msg_center_del)));
				}
				MoreActionView moreActionView = new MoreActionView(getContext(), anthorView, list);
				moreActionView.setOnActionListener(new MoreActionView.OnActionClickLister() {

					@Override
					public void onItemClick(int postion) {
						if (postion == 0) {
							support(feed);
						} else if (postion == 1) {
							reply(feed);
						} else if (postion == 2) {
							delete(feed);
						}
					}
				});
			}

			@Override
			public void onTabClick(TagItem tagItem) {
				IntentForwardUtils.gotoBrowseTagActivity(getContext(), tagItem);
			}
		});
		mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include header views, so the header count is subtracted to index
				// the adapter. Ads open their click URL. Topics open their jump URL if one is set,
				// otherwise the detail page when tid is positive, and are then marked read and
				// redrawn.
				FeedItem item = (FeedItem) mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
				if (item.getType() == eBodyType.BODY_TYPE_AD) {
					// 跳转广告
					IntentForwardUtils.gotoAdLink(getContext(), item.getAdInfo().getClickUrl());
				} else if (item.getType() == eBodyType.BODY_TYPE_COMMUNITY) {
					if (!TextUtils.isEmpty(item.getTopic().getJumpUrl())) {
						IntentForwardUtils.gotoWebActivity(getContext(), item.getTopic().getJumpUrl());
					} else {
						if (item.getTopic().getTid() > 0) {
							IntentForwardUtils.gotoCommunityDetailActivity(
									getContext(),
									item.getTopic().getTid(),
									item.getTopic().getBrief(), false);
							AppEngine.getInstance().getDynamicReadDataManager()
									.addHaveRead(item.getTopic().getTid());
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});
		mMessagePage.performRefresh();
	}

	private void delete(final TopicItem feed) {
		// Confirming shows a progress dialog and sends the delete; the reply arrives as command
		// 1808 in handleHttpResponse, which closes the dialog and calls handleDeleteTopic.
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_for_delete), getString(R.string.sure_to_delete),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						showProgressDialog();
						HttpHelper.deleteContent(mHandler, eDataLayer.DATA_LAYER_1, feed.getTid(), feed.getGameInfo().getGameId(),
								eBodyType.BODY_TYPE_COMMUNITY);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Opens the same detail page as a list tap, but with the final flag true; without a login it
	 * starts the login flow instead.
	 */
	private void reply(TopicItem feed) {
		if (LoginManager.getInstance().isLogin()) {
			IntentForwardUtils.gotoCommunityDetailActivity(getContext(), feed.getTid(), feed.getBrief(), true);
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	/**
	 * Checks already-liked, then network, then login, in that order. The adapter is marked liked
	 * as soon as the request is sent, before the reply in handleHttpResponse.
	 */
	private void support(TopicItem feed) {
		if (!feed.getStatusSet().getLiked()) {
			if (Utils.isNetworkConnected(getContext())) {
				if (LoginManager.getInstance().isLogin()) {
					HttpHelper.sendCommunityLike(mHandler, feed.getTid());
					mAdapter.updateLikeStatus(feed.getTid());
				} else {
					LoginManager.getInstance().doLogin(getContext());
				}
			} else {
				Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getContext(), getString(R.string.already_support), Toast.LENGTH_SHORT).show();
		}
	}

	private void followerUser(int userId) {
		if (LoginManager.getInstance().isLogin()) {
			HttpHelper.followUser(mHandler, userId, true);
		} else {
			LoginManager.getInstance().doLogin(getContext());
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Returning null leaves the fragment with no custom transition animation.
		return null;
	}

	@Override
	public boolean doLoadMore() {
		// Returns true once the request is queued; the items arrive later through
		// handleCommunityTopiList.
		loadData(eSlide.SLIDE_UP);
		return true;
	}

	@Override
	public boolean doRefresh() {
		// Starting a refresh clears the new-community badge count.
		if (UpdateBadgeManager.getInstance().getNewCommunityCount() > 0) {
			// 触发刷新的时候清除小红点
			UpdateBadgeManager.getInstance().onCommunityRead();
		}
		loadData(eSlide.SLIDE_DOWN);
		return true;
	}

	/**
	 * 加载数据
	 * 
	 * @param slide
	 *            加载模式
	 */
	private void loadData(eSlide slide) {
		// Mode 1 maps to newest, 2 to hot, and any other value to elite; for example mode 3 gives
		// SCREENING_MODE_ELITE, so the initial value is always replaced.
		int selectMode = mSelectGameAndTagView.getSelectedMode();
		eScreeningMode sortType = eScreeningMode.SCREENING_MODE_NEWEST;
		if (selectMode == 1)
			sortType = eScreeningMode.SCREENING_MODE_NEWEST;
		else if (selectMode == 2)
			sortType = eScreeningMode.SCREENING_MODE_HOT;
		else
			sortType = eScreeningMode.SCREENING_MODE_ELITE;

		// The custom build always asks for its single configured game id and ignores mSelectIds.
		// Pull-downs send null cursors to fetch the newest page, while load-more sends the stored
		// cursors.
		if (slide.getNumber() == SLIDE_DOWN) {
			if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(AppEngine.getInstance().getAppConfig().getGameID());
				HttpHelper.getTopicTieList(mHandler, slide, sortType, ids, null, null);
			} else {
				// With no selected game ids, the pull-down returns before any request is sent, so
				// the refresh is ended here as an empty page.
				if (mSelectIds != null && mSelectIds.size() != 0) {
					HttpHelper.getTopicTieList(mHandler, slide, sortType, mSelectIds, null, null);
				} else {
					removeProgressDialog();
					mMessagePage.completeRefresh(false, true);
					return;
				}
			}
		} else {
			if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
				List<Integer> ids = new ArrayList<Integer>();
				ids.add(AppEngine.getInstance().getAppConfig().getGameID());
				HttpHelper.getTopicTieList(mHandler, slide, sortType, ids, this.mTopPageParm, this.mBottomPageParm);
			} else {
				HttpHelper.getTopicTieList(mHandler, slide, sortType, mSelectIds, this.mTopPageParm, this.mBottomPageParm);
			}
		}
		// Logs each selected game id after the request is sent; this has no effect on the request.
		for (int i = 0; i < mSelectIds.size(); i++) {
			WLog.d("** selectId : " + String.valueOf(mSelectIds.get(i)));
		}
	}

	/**
	 * Does nothing before init has run, so UI events that arrive early are dropped.
	 */
	public void setRefreshing() {
		if (mMessagePage != null) {
			mMessagePage.setRefreshing();
		}
	}

	@Override
	public void handleUIEvent(Message msg) {
		// Events 1016, 1023 and 1033 reload the game selection and then fall through to a refresh.
		// Events 1037, 1041 and 1055 only refresh, and 1039 removes the topic whose id is in
		// msg.arg1.
		switch (msg.what) {
		case 1016:
		case 1023:
		case 1033:
			setSelectGameData();
			// falls through to refresh
		case 1037:
		case 1041:
		case 1055:
			setRefreshing();
			break;
		case 1039:
			int tid = msg.arg1;
			if (this.mAdapter != null) {
				this.mAdapter.deleteTopicItem(tid);
			}
			break;

		}
	}

	private List<Integer> getFollowedGameIds() {
		List<Integer> list = new ArrayList<Integer>();

		List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager()
				.getFollowedFamilies(true, true);

		for (FamilyStruct fs : follwedList) {
			list.add(fs.getGameId());
		}
		return list;
	}

	/**
	 * An "all followed" choice replaces the ids with every followed game and leaves fs unused;
	 * otherwise only fs's game is kept. The list is emptied before the refresh so the old game's
	 * topics do not stay on screen.
	 */
	private void resetAndRefresh(FamilyStruct fs, boolean isAllFollowed) {
		this.mSelectIds.clear();
		if (isAllFollowed) {
			List<Integer> allFollowedIdList = new ArrayList<Integer>();

			List<CSProto.FamilyStruct> follwedList = AppEngine.getInstance().getFamilyDataManager()
					.getFollowedFamilies(true, true);
			for (FamilyStruct familyStruct : follwedList) {
				allFollowedIdList.add(familyStruct.getGameId());
			}
			mSelectIds.addAll(allFollowedIdList);
		} else {
			mSelectIds.add(fs.getGameId());
		}

		mAdapter.clear();
		setRefreshing();
	}

	/**
	 * Each id is paired with a removal in unRegisterEvent, so both lists must change together.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1015, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1033, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1039, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1037, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1041, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1055, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1015, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1033, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1039, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1037, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1041, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1055, this);
	}
}
