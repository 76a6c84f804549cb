/*
 * Shows the user's platform notifications in a pull-to-refresh list. The list starts from the
 * message-center manager's cached list, and a server refresh is requested only when login status
 * is 2. Replies reach handleHttpResponse, which appends them to the adapter and hands them to the
 * manager on a pool thread. Tapping a row opens the matching article, video or forum detail and
 * then marks the row read. UI event 1016 forces a new refresh while the view exists.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto.GetPlatNotifyListSC;
import CSProtocol.CSProto.PlatNotifyStruct;
import CSProtocol.CSProto.eBlockType;
import CSProtocol.CSProto.eNotifyObjType;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.ui.adapter.MessageCenterAdapter;
import com.seldaro.yxgllib.ui.adapter.MessageCenterAdapter.OnHeadClickListener;
import com.seldaro.yxgllib.ui.adapter.MessageCenterAdapter.OnMyItemClickListener;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage.MessagePageDataSource;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterFragment extends BaseFragment implements
		OnClickListener, MessagePageDataSource, UIEventListener {

	private RelativeLayout relTop;
	private TextView tvMarkRead;
	private ImageView ivEmpty;
	private ImageView ivBack;

	private MessageCenterAdapter mAdapter;
	private MessagePage mMessagePage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered before the view is built and removed in onDestroyView; without the removal,
		// event 1016 would still reach this fragment and refresh a page that is gone.
		registerUIEvent();
		mRoot = inflater.inflate(R.layout.fragment_message_center, container,
				false);
		init(mRoot);
		setSlashFunction(0, R.id.meg_center_container);
		applySkin();
		return mRoot;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterUIEvent();
	}

	/**
	 * Returns true at the first cached item whose uMark is not 1. An empty list returns false, so
	 * the mark-read button starts disabled when nothing is cached.
	 */
	private boolean hasUnReadMessage() {
		boolean isExistUnRead = false;
		for (int i = 0; i < AppEngine.getInstance().getMessageCenterManager()
				.getList().size(); i++) {
			PlatNotifyStruct item = (PlatNotifyStruct) AppEngine.getInstance()
					.getMessageCenterManager().getList().get(i);
			if(item.getUMark() != 1){
				isExistUnRead = true;
				break;
			}
		}
		return isExistUnRead;
	}

	private void init(View root) {
		mPageName = "MessageCenterFragment";
		relTop = (RelativeLayout) root.findViewById(R.id.rlTop);
		tvMarkRead = (TextView) root.findViewById(R.id.tvMarkRead);
		ivEmpty = (ImageView) root.findViewById(R.id.ivEmpty);
		ivBack = (ImageView) root.findViewById(R.id.imgBack);
		mMessagePage = (MessagePage) root.findViewById(R.id.pullListView);

		tvMarkRead.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		mAdapter = new MessageCenterAdapter(this);
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.setDataSource(this);
		// Login status 2 enables pull-from-start and starts a refresh at once. Any other status
		// disables refreshing and closes the refresh state, so only the cached list is shown.
		if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
			mMessagePage.setRefreshMode(Mode.PULL_FROM_START);
			mMessagePage.performRefresh();
		} else {
			mMessagePage.setRefreshMode(Mode.DISABLED);
			mMessagePage.completeRefresh(true, true);
		}

		// The bundle is built but not passed on anywhere
		mAdapter.setOnHeadClickListener(new OnHeadClickListener() {

			@Override
			public void onClick(int userId) {
				Bundle data = new Bundle();
				data.putInt("userId", userId);
			}
		});
		// Opens the detail page of the notified article, video or forum post
		mAdapter.setOnMyItemClickListener(new OnMyItemClickListener() {
			@Override
			public void onClick(PlatNotifyStruct item) {
				final int id = item.getObjIntVal();
				eNotifyObjType type = item.getObjType();
				if (type == eNotifyObjType.E_NotifyObj_TypeArticle) {
					IntentForwardUtils.gotoArticleDetailActivity(
							getContext(), id, false);
				} else if (type == eNotifyObjType.E_NotifyObj_TypeVideo) {
					IntentForwardUtils.gotoVideoDetailActivity(getContext(),
							id, false);
				} else if (type == eNotifyObjType.E_NotifyObj_TypeForum) {
					// Forum posts with the show-pic block type open the blueprint detail, which is
					// given this fragment rather than a context. Every other forum block opens the
					// ask detail.
					if(item.getBlockType() == eBlockType.E_Block_TypeShowPic){
						IntentForwardUtils.goToBluePrintDetail(MessageCenterFragment.this, id);
					}else{
						IntentForwardUtils.gotoAskDetail(getContext(), id, false);
					}
				}
				// The id is final so the runnable can capture it. The read mark is applied 500 ms
				// later through mHandler, and only in the adapter. An object type that matches no
				// branch opens nothing but is still marked read.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mAdapter.updateToRead(id);
					}
				}, 500);
			}
		});
		// The cached list is loaded after all listeners are set. The button state comes from the
		// same list, so it matches what is displayed.
		mAdapter.addDataList(AppEngine.getInstance().getMessageCenterManager()
				.getList());
		updateReadMask(hasUnReadMessage());

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.tvMarkRead) {
			// The manager is updated first, then the button and the adapter, so the cache and the
			// screen agree on every item being read.
			MobclickAgent.onEvent(getBaseActivity(), "118");
			Toast.makeText(getContext(), R.string.all_marked_as_readed,
					Toast.LENGTH_SHORT).show();
			AppEngine.getInstance().getMessageCenterManager().setAllReaded();
			updateReadMask(false);
			mAdapter.updateAllToRead();
		} else if (viewId == R.id.imgBack) {
			getBaseActivity().popFragment();
		}
	}

	@Override
	public void handleHttpResponse(final Message msg) {
		if (checkNetworkMsg(msg)) {
			// Only command 306 is handled, and a reply counts as successful only when ret is 1.
			if (msg.arg1 == 306) {
				final GetPlatNotifyListSC sc = (GetPlatNotifyListSC) msg.obj;
				if (sc != null
						&& sc.getRet().getNumber() == 1) {
					WLog.d("phil", "**messageNotiy Count: "+sc.getNotifysCount());
					if (sc.getNotifysCount() > 0) {
						mMessagePage.completeRefresh(true, true);
						// The manager keeps the list the adapter shows; the thread-pool task
						// stores it once.
						// Any non-empty reply enables mark-read without checking whether the new
						// items are unread.
						updateReadMask(true);
						mAdapter.addDataList(sc.getNotifysList());
						AppThreadPoolService.getInstance().execute(
								new Runnable() {

									@Override
									public void run() {
										AppEngine
												.getInstance()
												.getMessageCenterManager()
												.addList(sc.getNotifysList());
									}
								});
					} else {
						// An empty reply adds nothing and closes the refresh with false as the
						// first flag.
						mMessagePage.completeRefresh(false, true);
					}
				}
			}
		} else {
			// On a network failure, msg.obj carries the failed command as an Integer. Only 306
			// closes this page's refresh.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if (cmd == 306) {
					mMessagePage.completeRefresh(true, false);
				}
			}
		}
	}

	private void updateReadMask(boolean isEnabled) {
		if (isEnabled) {
			tvMarkRead.setEnabled(true);
		} else {
			tvMarkRead.setEnabled(false);
		}
	}

	/**
	 * Keeps every non-forum item, and forum items only when their block type is Ask. For example,
	 * [article, forum-Ask, forum-ShowPic] becomes [article, forum-Ask].
	 */
	private List<PlatNotifyStruct> processList(List<PlatNotifyStruct> list) {
		List<PlatNotifyStruct> retList = new ArrayList<PlatNotifyStruct>();
		for (PlatNotifyStruct ns : list) {
			if (ns.getObjType() == eNotifyObjType.E_NotifyObj_TypeForum) {
				if (ns.getBlockType() == eBlockType.E_Block_TypeAsk) {
					retList.add(ns);
				}
			} else {
				retList.add(ns);
			}
		}
		return retList;
	}

	@Override
	public boolean doLoadMore() {
		// Loading more is not supported: nothing is requested and false is returned.
		return false;
	}

	@Override
	public boolean doRefresh() {
		WLog.d("phil", "**doRefresh messageCenter**");
		// The reply arrives later on mHandler as command 306 and is processed in
		// handleHttpResponse.
		HttpHelper.getPlatNotifyList(mHandler);
		return true;
	}

	public void setRefresh() {
		// The null check lets this be called before the view is created.
		if (mMessagePage != null) {
			mMessagePage.setRefreshing();
		}
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1016:
			mMessagePage.setRefreshMode(Mode.PULL_FROM_START);
			mMessagePage.performRefresh();
			break;
		}
	}

	private void registerUIEvent() {
		AppEngine
				.getInstance()
				.getEventController()
				.addUIEventListener(1016,
						this);
	}

	private void unRegisterUIEvent() {
		AppEngine
				.getInstance()
				.getEventController()
				.removeUIEventListener(1016,
						this);
	}

}
