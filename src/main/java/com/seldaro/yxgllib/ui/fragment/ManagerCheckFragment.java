/*
 * Shows a game's applications list for review, fetched page by page over HttpHelper and drawn by a
 * MessagePage backed by ManagerCheckAdapter. onCreateView registers for UI events 1047, 1048 and
 * 1049, inflates the layout and defers init by 300 ms on mHandler. init reads the arguments, wires
 * the adapter and item clicks, then triggers a refresh. Refresh and load-more both go through
 * loadList, and each reply arrives in handleHttpResponse, which stores the paging cursors. Events
 * 1047 and 1048 come from ManagercheckUserCenterFragment after an approval or a rejection, and
 * 1049 comes from ManagerManageFragment after a removal; each one reloads the list from the start.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import java.util.ArrayList;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.adapter.ManagerCheckAdapter;
import com.seldaro.yxgllib.ui.widget.LoadingDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

/**
 * 吧务审核
 */
public class ManagerCheckFragment extends BaseFragment implements MessagePage.MessagePageDataSource,UIEventListener{
	
	/**
	 * Argument keys read by initArgument; callers must put the game ID and name under exactly
	 * these keys.
	 */
	public static final String KEY_GAME_ID = "game_id";
	public static final String KET_GAME_NAME = "game_name";

	private MessagePage mMessage;
	private LoadingDialog	mLoadingDialog = null;
	private int mGameID;
	private String mGameName;
	/**
	 * Paging cursors copied from the last non-empty response and sent back on load-more; they stay
	 * null until the first such response arrives.
	 */
	private CSProto.PagingParam mTop;
	private CSProto.PagingParam mBottom;
	private ManagerCheckAdapter mAdapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registering here and removing in onDestroyView ties the listeners to the view's
		// lifetime, so a recreated view registers once more.
		registerEvent();
		mRoot = inflater.inflate(R.layout.fragment_manager_check_layout, container, false);
		lazyInit(mRoot);
		return mRoot;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Returning null supplies no custom transition animation for this fragment.
		return null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterEvent();
	}

	/**
	 * init runs on mHandler 300 ms after the view is created, so mMessage, mAdapter and
	 * mLoadingDialog stay null until then.
	 */
	private void lazyInit(final View mRoot) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				init(mRoot);
			}
		}, 300L);
	}
	
	private void initArgument() {
		// Without arguments the game ID stays 0 and the name stays null.
		if (getArguments() != null) {
			mGameID = getArguments().getInt(KEY_GAME_ID);
			mGameName = getArguments().getString(KET_GAME_NAME);
		}
	}
	
	private void init(View mRoot) {
		initArgument();
		mLoadingDialog = new LoadingDialog(this.getContext(), R.string.loading);
		mMessage = (MessagePage) mRoot.findViewById(R.id.messagePage);
		mMessage.setDataSource(this);
		mAdapter = new ManagerCheckAdapter(this.getContext());
		mMessage.setAdapter(mAdapter);
		
		mMessage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position counts header rows, so the header count is subtracted to
				// index the adapter; with one header, position 3 maps to item 2.
				CSProto.ApplicationItem item = mAdapter.getItem(position - mMessage.getHeaderViewsCount());
				IntentForwardUtils.gotoManagerCheckUserCenterActivity(getContext(), item.getId(), item.getGameId(), mGameName);
			}
		});
		mMessage.performRefresh();
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
		mLoadingDialog.dismiss();
		// When checkNetworkMsg passes, arg1 carries the command and obj the decoded reply;
		// otherwise obj holds the Integer command of the failed request.
		if(checkNetworkMsg(msg)){
			if(msg.arg1 == 1610 ){
				CSProto.GameGetApplicationListSC sc = (CSProto.GameGetApplicationListSC)msg.obj;
				// Only ret 1 counts as success; a null reply or any other code shows sys_error and
				// ends the refresh.
				if(sc != null && sc.getRet().getNumber() == 1){
					// An empty page stops further load-more; an empty refresh also clears the existing rows.
					if(sc.getItemsList() == null || sc.getItemsList().size() == 0){
						if(sc.getSlide() == CSProto.eSlide.SLIDE_DOWN){
							mAdapter.setDataList(new ArrayList<CSProto.ApplicationItem>(), true);
						}
						mMessage.completeRefresh(false, true);
					}else {
						// The flag is true for a refresh (SLIDE_DOWN) and false for load-more, so
						// the adapter learns which kind of page it received.
						mAdapter.setDataList(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
						mTop = sc.getTop();
						mBottom = sc.getBottom();
						// In this branch the list is non-empty, so the first argument is always
						// true.
						mMessage.completeRefresh(sc.getItemsList().size() > 0, true);
					}
				}else {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
					mMessage.completeRefresh(false, true);
				}
			}
		}else {
			if(msg.obj != null){
				int cmd = (Integer)msg.obj;
				if(cmd == 1610){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					// A network failure ends the refresh with (true, false), whereas every
					// reply-handling path passes true as the second argument.
					mMessage.completeRefresh(true, false);
				}
			}
		}
		
	}


	@Override
	public boolean doLoadMore() {
		loadList(CSProto.eSlide.SLIDE_UP);
		return true;
	}


	@Override
	public boolean doRefresh() {
		loadList(CSProto.eSlide.SLIDE_DOWN);
		return true;
	}
	
	private void loadList(CSProto.eSlide slide) {
		// A refresh sends null cursors so the list starts over, while load-more sends the stored
		// cursors; both requests ask for APPLY_STATUS_ALL.
		if(slide == CSProto.eSlide.SLIDE_DOWN){		
			// 刷新
			HttpHelper.getManagerCheckList(mHandler, mGameID, slide, null, null, CSProto.eApplyStatus.APPLY_STATUS_ALL);
		}else {
			HttpHelper.getManagerCheckList(mHandler, mGameID, slide, mTop, mBottom, CSProto.eApplyStatus.APPLY_STATUS_ALL);
		}
	}

	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1047, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1048, this);
		AppEngine.getInstance().getEventController().addUIEventListener(1049, this);		
	}
	
	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1047, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1048, this);
		AppEngine.getInstance().getEventController().removeUIEventListener(1049, this);		
	}

	@Override
	public void handleUIEvent(Message msg) {
		// All three events trigger the same full refresh through performRefresh, which leads back
		// to doRefresh.
		switch (msg.what) {
		// 成为吧务，取消吧务刷新
		case 1049:
		case 1047:
		case 1048:
			mMessage.performRefresh();
			break;
		default:
			break;
		}
	}
}
