/*
 * Shows the list of special areas with a "my area" header bar. From each row the user can follow,
 * unfollow or open an entry, and the header's edit button toggles the adapter's edit mode. The
 * views are built 350 ms after inflation. The adapter owns the list data, and refresh() only asks
 * it to reload; this happens on resume, on UI event 1016 and after each follow change. Follow and
 * unfollow first update the local family data manager on a pool thread. They send the change to
 * the server only when logged in and online, then post back to mHandler to close the progress
 * dialog and reload.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SpecialAreaRankingMananger;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.SpecialareaListAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SpecialAreaListFragment extends BaseFragment implements View.OnClickListener,
		MessagePage.MessagePageDataSource, UIEventListener
{

	private MessagePage mMessagePage;
	private SpecialareaListAdapter mAdapter;
	private TextView tvEdit;
	/**
	 * Paging cursors copied from a 1603 response whose ret number is 1; they stay null until such
	 * a response arrives.
	 */
	private CSProto.PagingParam mTop, mBottom;

	public SpecialAreaListFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Paired with unRegisterUIEvent in onDestroyView, so event 1016 reaches this fragment only
		// while its view exists.
		registerUIEvent();
		mRoot = inflater.inflate(R.layout.fragement_specialarea_list, container, false);
		// Until the delayed init runs, mAdapter and mMessagePage are null, which is why refresh()
		// and the adapter listeners check mAdapter first.
		lazyInit();
		return mRoot;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		unRegisterUIEvent();
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		// Returning null means the fragment uses no custom transition animation.
		return null;
	}

	@Override
	public void handleUIEvent(Message msg)
	{

		switch (msg.what)
		{
		case 1016:
			refresh();
			break;
		default:
			break;
		}
	}

	private void registerUIEvent()
	{
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1016, this);
	}

	private void unRegisterUIEvent()
	{
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1016, this);
	}

	private void lazyInit()
	{
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				init(mRoot);
			}
		}, 350);
	}

	/**
	 * The action flag selects follow (true) or unfollow (false). followGameZq passes the whole
	 * followed-ID list, while unFollowGameZq passes a one-element list holding only the removed
	 * ID.
	 */
	private void syncFollowZq(List<Integer> gameList, boolean action)
	{
		// When logged out or offline the server sync is skipped, but the local follow change
		// already made still stands.
		if (LoginManager.getInstance().isLogin() && Utils.isNetworkConnected(getContext()))
			HttpHelper.syncFollowFamilies(AppEngine.getInstance().getCommonHandler(), gameList,
					action);
	}

	private void followGameZq(final CSProto.FamilyStruct followGameZq)
	{
		showProgressDialog(R.string.handing);
		// Runs off the main thread, so every view or toast update below is posted back through
		// mHandler.
		AppThreadPoolService.getInstance().execute(new Runnable() {

			@Override
			public void run()
			{
				MobclickAgent.onEvent(getBaseActivity(), "115", "ZQLB");
				AppEngine.getInstance().getFamilyDataManager()
						.followFamily(followGameZq.getGameId());
				syncFollowZq(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs(),
						true);
				mHandler.post(new Runnable() {

					@Override
					public void run()
					{
						removeProgressDialog();
						refresh();
						Toast.makeText(
								getContext(),
								String.format(getString(R.string.follow_zq_suc),
										followGameZq.getGameRealName()), Toast.LENGTH_LONG).show();
						// The adapter is notified first, then the list scrolls to its first
						// position.
						mAdapter.sendChangeZqNotify();
						mMessagePage.setSelecton(0);
					}
				});
			}
		});
	}

	/**
	 * Reached on a pool thread from the remove dialog. Only data work runs here; the refresh and
	 * dialog dismissal are posted 200 ms later on mHandler.
	 */
	public void unFollowGameZq(final CSProto.FamilyStruct fs)
	{
		AppEngine.getInstance().getFamilyDataManager().unfollowFamily(fs.getGameId());
		List<Integer> idList = new ArrayList<Integer>();
		idList.add(fs.getGameId());
		syncFollowZq(idList, false);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run()
			{
				refresh();
				mAdapter.sendChangeZqNotify();
				removeProgressDialog();
			}
		}, 200);
	}

	private void init(View parent)
	{
		mPageName = "SpecialAreaListFragment";

		mMessagePage = (MessagePage) parent.findViewById(R.id.listView);
		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
		// 顶部我的专区
		View viewMyAreaBar = LayoutInflater.from(getContext()).inflate(
				R.layout.fragement_specialarea_list_myarea, null);
		tvEdit = (TextView) viewMyAreaBar.findViewById(R.id.tvEdit);
		tvEdit.setOnClickListener(this);

		// 我的专区作为ListView的列表头
		mMessagePage.addHeaderView(viewMyAreaBar);

		mAdapter = new SpecialareaListAdapter(getBaseActivity(), this);
		mMessagePage.setAdapter(mAdapter);
		mMessagePage.setDataSource(this);
		mMessagePage.setEmptyViewEnable(false);
		// Reloads only when the family manager already holds at least one family; otherwise the
		// adapter is left as constructed.
		if (AppEngine.getInstance().getFamilyDataManager().getAllFamilies().size() > 0)
		{
			refresh();
		}
		mMessagePage.completeRefresh(true, true);

		mAdapter.setOnActionButtonClickListener(new SpecialareaListAdapter.OnActionButtonClickListener() {

			@Override
			public void onClick(int position, boolean isFollowed)
			{

				if (mAdapter != null)
				{
					CSProto.FamilyStruct familyTemp = mAdapter.getItem(position);
					// A followed row asks for confirmation before unfollowing, while an unfollowed
					// row is followed at once without a dialog.
					if (isFollowed)
						popupRemoveFollowDialog(familyTemp);
					else
						followGameZq(familyTemp);
				}
			}
		});

		mAdapter.setOnMyItemClickListener(new SpecialareaListAdapter.OnMyItemClickListener() {

			@Override
			public void onClick(int gameId)
			{
				if (mAdapter == null)
				{
					return;
				}
				// Rapid repeated taps are dropped before any analytics or navigation happens.
				if (Utils.isFastDoubleClick())
				{
					return;
				}
				// An ID of -1 marks the special entry that opens the Ds detail screen. Every other
				// ID only logs an analytics event here.
				if (gameId == -1)
				{
					MobclickAgent.onEvent(getContext(), "183", "fame_game");
					IntentForwardUtils.gotoDsDetailActivity(getContext());
				}
				else
				{
					MobclickAgent.onEvent(getBaseActivity(), "114", "ZQLB");
				}
			}
		});

		mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);

	}

	private void refresh()
	{

		if (mAdapter != null)
			mAdapter.refresh();
	}

	@Override
	public void onFragmentResume()
	{
		super.onFragmentResume();
		refresh();
	}

	@Override
	public void onClick(View v)
	{
		int viewId = v.getId();
		if (viewId == R.id.tvEdit)
		{
			// The label shows "over" while the adapter is in edit mode and "edit" otherwise,
			// reading the state after the toggle.
			mAdapter.changeEditStatus();
			if (mAdapter.isEditStatus())
			{
				tvEdit.setText(R.string.over);
			}
			else
			{
				tvEdit.setText(R.string.edit);

			}
		}
	}

	@Override
	public void handleBroadcast(Message msg)
	{

		int what = msg.what;
	}

	@Override
	public void handleHttpResponse(Message msg)
	{
		// Responses rejected by checkNetworkMsg are ignored entirely.
		if (checkNetworkMsg(msg))
		{
			switch (msg.arg1)
			{
			case 21:
				CSProto.GetFamilySC sc = (CSProto.GetFamilySC) msg.obj;
				break;
			case 1603:
				CSProto.GameGetListSC gameGetListSc = (CSProto.GameGetListSC) msg.obj;
				// The cursors are replaced only for a non-null response with ret number 1; any
				// other result keeps the previous values.
				if (gameGetListSc != null && gameGetListSc.getRet().getNumber() == 1)
				{
					mTop = gameGetListSc.getTop();
					mBottom = gameGetListSc.getBottom();
				}
				break;
			default:
				break;
			}
		}
	}

	private void popupRemoveFollowDialog(final CSProto.FamilyStruct fs)
	{
		String msg = String.format(getString(R.string.cancel_special_title), fs.getGameRealName());
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Only the positive button acts; the cancel button gets a null listener.
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					showProgressDialog(R.string.handing);
					AppThreadPoolService.getInstance().execute(new Runnable() {

						@Override
						public void run()
						{
							unFollowGameZq(fs);

						}
					});

				}
			}
		};

		DialogUtils.show2BtnDialog(getContext(), msg, getContext().getString(R.string.ok),
				getContext().getString(R.string.cancel), listener, null);

	}

	@Override
	public boolean doLoadMore()
	{

		// Loading more is not supported; false is always returned.
		return false;
	}

	@Override
	public boolean doRefresh()
	{

		// 专区排行
		HttpHelper.getSpecialAreaRankingList(AppEngine.getInstance().getCommonHandler(),
				SpecialAreaRankingMananger.getInstance().getTabItems().get(0).getId(),
				CSProto.eSlide.SLIDE_DOWN, null, null);

		return true;
	}
}
