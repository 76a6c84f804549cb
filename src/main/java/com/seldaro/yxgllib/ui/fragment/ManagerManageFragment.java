/*
 * Lists a game's current stewards in a MessagePage, loading the whole list in one request with no
 * paging. The adapter's flag depends on whether the user-type argument equals MANAGER_TYPE. A
 * cancel click in the adapter opens a confirmation dialog, which sends HttpHelper.cancleManager. A
 * successful 1609 reply clears the adapter, reloads the list and dispatches event 1049 so that
 * ManagerCheckFragment refreshes too. Event 1047, raised after an approval, also reloads this
 * list. As in ManagerCheckFragment, event registration follows the view's lifetime and init is
 * deferred by 300 ms on mHandler.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.adapter.ManagerManageAdapter;
import com.seldaro.yxgllib.ui.widget.LoadingDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 吧务管理
 */
public class ManagerManageFragment extends BaseFragment implements MessagePage.MessagePageDataSource,UIEventListener{

	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_USER_TYPE = "user_type";
	/**
	 * Compared with the KEY_USER_TYPE argument; a match builds the adapter with true.
	 */
	private static final int MANAGER_TYPE = 2;	// 吧主的身份
	
	private MessagePage mMessage;
	private LoadingDialog	mLoadingDialog = null;
	private int mGameID;
	private ManagerManageAdapter mAdapter;
	private int mUserType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		registerEvent();
		// Reuses the check screen's layout, which must contain the messagePage view.
		mRoot = inflater.inflate(R.layout.fragment_manager_check_layout, container, false);
		lazyInit(mRoot);
		return mRoot;
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterEvent();
	}
	
	private void lazyInit(final View mRoot) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				init(mRoot);
			}
		}, 300L);
	}
	
	private void initArgument() {
		if (getArguments() != null) {
			mGameID = getArguments().getInt(KEY_GAME_ID);
			// A missing user type reads as 0, so the adapter is built with false.
			mUserType = getArguments().getInt(KEY_USER_TYPE);
		}
	}

	private void init(View mRoot) {
		initArgument();
		mLoadingDialog = new LoadingDialog(this.getContext(), R.string.loading);
		mMessage = (MessagePage) mRoot.findViewById(R.id.messagePage);
		mMessage.setDataSource(this);
		if(mUserType ==  MANAGER_TYPE){
			mAdapter = new ManagerManageAdapter(this, true);
		} else {
			mAdapter = new ManagerManageAdapter(this, false);
		}
		mAdapter.setOnCancleClick(new ManagerManageAdapter.OnCancleClickListener() {
			
			@Override
			public void onCancleClick(int audit_id) {
				// The analytics event is logged on the click, before the user confirms or cancels
				// the dialog.
				MobclickAgent.onEvent(getContext(),"226","revocation");
				sureCancleManager(audit_id);
			}
		});
		
		mMessage.setAdapter(mAdapter);
		mMessage.performRefresh();
	}
	
	private void sureCancleManager(final int audit_id) {
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_to_cancle_manager), getString(R.string.sure_to_delete), getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 确认删除吧务
				HttpHelper.cancleManager(mHandler, mGameID, audit_id);
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void handleHttpResponse(Message msg) {
		mLoadingDialog.dismiss();
		if(checkNetworkMsg(msg)){
			if(msg.arg1 == 1612){
				CSProto.GameGetStewardListSC sc = (CSProto.GameGetStewardListSC)msg.obj;
				if(sc != null && sc.getRet().getNumber() == 1){
					// An empty reply only ends the refresh and leaves the adapter's rows as they
					// were.
					if(sc.getItemsList() == null || sc.getItemsList().size() == 0){
						mMessage.completeRefresh(false, true);
					}else {
						mAdapter.setDataList(sc.getItemsList(), true);
						// After a non-empty load only pull-from-start stays enabled, matching
						// doLoadMore, which never loads anything.
						mMessage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mMessage.completeRefresh(false, true);
					}
				}else {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
					mMessage.completeRefresh(false, true);
				}
			}else if(msg.arg1 == 1609){
				CSProto.GameRemoveStewardSC sc = (CSProto.GameRemoveStewardSC)msg.obj;
				if(sc != null && sc.getRet().getNumber() == 1){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.cancle_manager_suc), Toast.LENGTH_LONG).show();
					// Clearing first makes the removed row vanish even if the following refresh
					// returns an empty list, since that path does not touch the adapter.
					mAdapter.clear();	// 删除之后先清空本地适配器的数据
					mMessage.performRefresh();	// 执行刷新操作
					// Event 1049 makes ManagerCheckFragment reload its applications list.
					Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1049);
					AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
				} else {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.cancle_manager_failed), Toast.LENGTH_LONG).show();
				}
			}
		}else{
			if(msg.obj != null){
				int cmd = (Integer)msg.obj;
				if(cmd == 1612){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_LONG).show();
					mMessage.completeRefresh(true, false);
				} else if(cmd == 1609){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public boolean doLoadMore() {
		// Sends no request; the list has no further pages.
		return false;
	}

	@Override
	public boolean doRefresh() {
		HttpHelper.getManagerManageList(mHandler, mGameID);
		return true;
	}

	private void registerEvent() {
		// 更新吧务申请进行刷新
		AppEngine.getInstance().getEventController().addUIEventListener(1047, this);		
	}
	
	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1047, this);		
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		// 成为吧务刷新
		case 1047:
			mMessage.performRefresh();
			break;
		default:
			break;
		}
	}
}
