/*
 * Shows the user's favorites in a paged MessagePage list and lets the user open one or remove it.
 * Pull-down refresh and load-more both go through getData, which asks HttpHelper for a page.
 * Responses come back through handleHttpResponse, which fills the adapter and keeps the paging
 * cursors mTop and mBottom for the next load-more. Removal runs from a long-press to a bottom
 * menu, then a confirmation dialog, then a cancel request whose request id is stored in
 * mRequestMap. Views are wired and the first load starts only in onActivityDisplayFinished, not in
 * onCreate.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.CollectionsAdapter;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.concurrent.ConcurrentHashMap;

public class CollectionsFragment extends NewBaseActivity implements View.OnClickListener, MessagePage.MessagePageDataSource {

	private ImageView mBack;
	private MessagePage mMessage;
	private CollectionsAdapter mAdapter;
	/**
	 * Paging cursors from the last successful list response; they start null and are sent only
	 * with load-more requests.
	 */
	private CSProto.PagingParam mTop, mBottom;
	// request id -> tid of the favorite being removed
	private ConcurrentHashMap<Integer, Integer> mRequestMap = new ConcurrentHashMap<Integer, Integer>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_collections);
		setConvertView(R.id.collection_parent);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		init();
		setSlashFunction(0, R.id.collection_parent);
	}
	
	/**
	 * Must run after the layout is set, since it looks up views and starts the first refresh.
	 */
	private void init() {
		mBack = (ImageView) findViewById(R.id.ivBack);
		
		mMessage = (MessagePage) findViewById(R.id.messagePage);
		mMessage.setEmptyIcon(R.drawable.icon_failed);
		mMessage.setEmptyViewEnable(false);
		
		mAdapter = new CollectionsAdapter(getContext());
		mMessage.setAdapter(mAdapter);
		mMessage.setDataSource(this);
		mMessage.performRefresh();

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		mMessage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

			@Override
			public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions count header rows, so the header count is subtracted to get the
				// adapter index; a null item is ignored.
				final CSProto.FavoriteItem item = (CSProto.FavoriteItem) mAdapter.getItem(position - mMessage.getHeaderViewsCount());
				if (item != null) {
					// Game-dimension favorites open the article detail screen, and every other
					// dimension opens the community detail screen with the topic brief.
					if(item.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME){
						IntentForwardUtils.gotoArticleDetailActivity(getContext(), item.getTopic().getTid(),false);
					}else{
						IntentForwardUtils.gotoCommunityDetailActivity(getContext(), item.getTopic().getTid(), item.getTopic().getBrief(), false);
					}

				}
			}

		});

		mMessage.setOnListItemLongClickListner(new MessagePage.OnListItemLongClickLisnter() {

			@Override
			public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final CSProto.FavoriteItem item = (CSProto.FavoriteItem) mAdapter.getItem(position - mMessage.getHeaderViewsCount());
				if (item != null) {
					// The menu has a single delete option, so the clicked position is not checked
					// and any click leads to the confirmation dialog.
					String[] optionItem = { getString(R.string.msg_center_del) };
					BottomListDialog bottomListDialog = new BottomListDialog(getContext());
					bottomListDialog.setData(optionItem);
					bottomListDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {

						@Override
						public void onContentItemClick(int position) {
							showDelete(item);
						}

					});
					bottomListDialog.show();
				}
			}

		});
	}

	@Override
	public void onClick(View v) {

	}	
	
	private void showDelete(final CSProto.FavoriteItem favoriteItem) {
		DialogUtils.show2BtnDialog(getContext(), getString(R.string.sure_for_delete), getString(R.string.sure_to_delete),
							   getString(R.string.cancel), new DialogInterface.OnClickListener() {
					
								@Override
								public void onClick(DialogInterface dialog, int which) {
									showProgressDialog();
									// Both branches send BODY_TYPE_COMMUNITY and the topic's tid
									// and title; they differ only in dimension, with game
									// favorites sending BODY_DIMEN_GAME and all others
									// BODY_DIMEN_USER.
									if (favoriteItem.getDimen() == CSProto.eBodyDimen.BODY_DIMEN_GAME) {
										int requestId =HttpHelper.cancleCollection(mHandler, CSProto.eBodyType.BODY_TYPE_COMMUNITY, favoriteItem.getTopic().getTid(), favoriteItem
												.getTopic().getTitle(), CSProto.eBodyDimen.BODY_DIMEN_GAME);
										// The returned request id is recorded so the matching
										// response can find which tid to drop from the adapter.
										mRequestMap.put(requestId, favoriteItem.getTopic().getTid());
									} else {
										int requestId =HttpHelper.cancleCollection(mHandler, CSProto.eBodyType.BODY_TYPE_COMMUNITY, favoriteItem.getTopic().getTid(), favoriteItem
												.getTopic().getTitle(), CSProto.eBodyDimen.BODY_DIMEN_USER);
										mRequestMap.put(requestId, favoriteItem.getTopic().getTid());
									}
									dialog.dismiss();
							   } }, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		
					
	}

	@Override
	public boolean doLoadMore() {
		getData(CSProto.eSlide.SLIDE_UP);
		return true;
	}

	@Override
	public boolean doRefresh() {
		getData(CSProto.eSlide.SLIDE_DOWN);
		return true;
	}

	private void getData(CSProto.eSlide slide) {
		// A pull-down refresh sends no cursors and asks for the newest page; any other slide
		// passes the cursors saved from the last response.
		if(slide == CSProto.eSlide.SLIDE_DOWN){
			HttpHelper.getCollectionsList(mHandler, slide, null, null);
		}else{
			HttpHelper.getCollectionsList(mHandler, slide, mTop, mBottom);
		}
	}

	
	@Override
	protected void handleHttpResponse(Message msg) {
		removeProgressDialog();
		// On success msg.arg1 names the command and msg.obj holds its response; on failure msg.obj
		// holds the command as an Integer instead.
		if (checkNetworkMsg(msg)) {
			if(msg.arg1 == 1807){
				CSProto.GetFavoriteListSC sc = (CSProto.GetFavoriteListSC) msg.obj;
				// Only a ret number of 1 is handled as success; any other result, or a null
				// response, ends the refresh with the second flag false.
				if (sc != null && sc.getRet().getNumber() == 1) {
					// An empty page leaves the adapter untouched but still ends the refresh and
					// still stores the returned cursors.
					if (sc.getItemsList() == null || sc.getItemsList().size() == 0) {
						mMessage.completeRefresh(false, true);
					} else {
						// The flag is true only for SLIDE_DOWN responses. Because this branch has
						// at least one item, the first completeRefresh argument is always true
						// here.
						mAdapter.setDataList(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
						mMessage.completeRefresh(sc.getItemsList().size() > 0 ? true : false, true);
					}
					// The cursors are replaced on every successful list response, so each
					// load-more continues from the latest page received.
					mTop = sc.getTop();
					mBottom = sc.getBottom();
				} else {
					mMessage.completeRefresh(true, false);
				}
			}else if(msg.arg1 == 1806){
				// Removal responses are matched by request id in arg2; ids not in mRequestMap are
				// ignored, and remove() drops the entry, so a repeated response for the same id is
				// ignored too.
				if(mRequestMap.containsKey(msg.arg2)){
					int tid = mRequestMap.remove(msg.arg2);
					CSProto.RemoveFavoriteSC sc = (CSProto.RemoveFavoriteSC) msg.obj;
					if(sc != null && sc.getRet().getNumber() == 1){
						Toast.makeText(getContext(), R.string.dalete_post_suc, Toast.LENGTH_SHORT).show();
						mAdapter.deleteFavoriteItem(tid);
					}else{
						Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else {
			// For a failed list request the refresh is ended with the second flag false, the same
			// as for a server error.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if(cmd == 1807){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					mMessage.completeRefresh(true, false);
				}else if(msg.arg1 == 1806){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
