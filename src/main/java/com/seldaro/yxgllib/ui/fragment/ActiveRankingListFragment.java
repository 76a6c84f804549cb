/*
 * Shows a pageable ranking list of either active users or active experts for one game, chosen by
 * the fragment arguments. Building the view reads the arguments, wires the adapter and item clicks
 * into the MessagePage list, registers the fragment as its data source and starts a refresh.
 * doRefresh and doLoadMore both go through loadData, which asks HttpHelper for a page with the
 * handler as callback. handleHttpResponse then hands the result to the adapter and keeps the
 * returned top and bottom paging cursors for the next load-more.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.adapter.ActiveRankingListAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class ActiveRankingListFragment extends BaseFragment implements MessagePage.MessagePageDataSource{
	
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_IS_ACTIVE_USERS = "is_active_users";
	
	private MessagePage mMessage;
	private ActiveRankingListAdapter mAdapter;
	private boolean isActiveUsers;
	
	private int mGameId;
	/**
	 * Paging cursors from the last successful response; they stay null until then and are sent
	 * back only on load-more.
	 */
	private CSProto.PagingParam mTop;
	private CSProto.PagingParam mBottom;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.active_rankinglist_layout, container,false);

		init(mRoot);
		applySkin();
		return mRoot;
	}
	
	/**
	 * Without arguments mGameId stays 0 and isActiveUsers stays false, so the expert ranking is
	 * requested.
	 */
	private void initArguments(){
		if (getArguments() != null) {
			mGameId = getArguments().getInt(KEY_GAME_ID);
			isActiveUsers = getArguments().getBoolean(KEY_IS_ACTIVE_USERS);
		}
	}
	
	private void init(View mRoot) {
		initArguments();
		mMessage = (MessagePage) mRoot.findViewById(R.id.listView);
		mAdapter = new ActiveRankingListAdapter(getContext());
		mMessage.setAdapter(mAdapter);
		mMessage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
			
			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions include header rows, so with one header a tap at position 3 reads
				// adapter item 2; a null item does nothing.
				CSProto.RankItem rankItem = mAdapter.getItem(position - mMessage.getHeaderViewsCount());
				if(rankItem!=null){
					IntentForwardUtils.gotoUserCenterActivity(getContext(), rankItem.getUserInfo().getUserId(),
							String.valueOf(rankItem.getUserInfo().getYsxUid()),rankItem.getUserInfo().getUserFlag().getNumber());
				}
			}
		});
		mMessage.setDataSource(this);
		mMessage.performRefresh();
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 1801) {
				CSProto.GetRankListSC recRes = (CSProto.GetRankListSC) msg.obj;
				if (recRes != null) {
					// A ret number of 1 is success, and the slide flag tells the adapter whether
					// this page came from a refresh; after a success only pulling from the end
					// stays enabled.
					if(recRes.getRet().getNumber() == 1){
						mTop = recRes.getTop();
						mBottom = recRes.getBottom();
						mAdapter.setDataList(recRes.getRankItemsList(), recRes.getSlide()==CSProto.eSlide.SLIDE_DOWN, isActiveUsers, true);
						mMessage.completeRefresh(recRes.getRankItemsList().size() > 0, true);
						mMessage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
					} else {
						mMessage.completeRefresh(false, true);
						Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
					}
				} else {
					mMessage.completeRefresh(false, true);
					Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any command code other than 1801 ends the refresh and turns pulling off
				// entirely.
				mMessage.completeRefresh(false, true);
				mMessage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
				Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
			}
		} else {
			// On a network failure msg.obj holds the command code as an Integer, and only failures
			// for 1801 are reported here.
			if(msg.obj != null){
				int cmd = (Integer)msg.obj;
				if(cmd == 1801){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					mMessage.completeRefresh(false, true);
				}
			}
		}
	}

	@Override
	public boolean doLoadMore() {
		loadData(CSProto.eSlide.SLIDE_UP,isActiveUsers);
		return true;
	}

	@Override
	public boolean doRefresh() {
		loadData(CSProto.eSlide.SLIDE_DOWN,isActiveUsers);
		return true;
	}
	
	/**
	 * A refresh sends null cursors, while a load-more sends the saved mTop and mBottom; the rank
	 * type follows the flag, and this parameter shadows the field but is always passed from it.
	 */
	private void loadData(CSProto.eSlide slide,boolean isActiveUsers){
		if(slide==CSProto.eSlide.SLIDE_DOWN){
			if(isActiveUsers){
				HttpHelper.getUsersRankingList(mHandler, mGameId, CSProto.eRankType.RANK_TYPE_ACTIVE_USER, slide, null, null);
			}else{
				HttpHelper.getUsersRankingList(mHandler, mGameId, CSProto.eRankType.RANK_TYPE_ACTIVE_EXPERT, slide, null, null);
			}
		}else{
			if(isActiveUsers){
				HttpHelper.getUsersRankingList(mHandler, mGameId, CSProto.eRankType.RANK_TYPE_ACTIVE_USER, slide, mTop, mBottom);
			}else{
				HttpHelper.getUsersRankingList(mHandler, mGameId, CSProto.eRankType.RANK_TYPE_ACTIVE_EXPERT, slide, mTop, mBottom);
			}
		}
	}
	
}
