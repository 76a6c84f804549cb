/*
 * Lets the user choose game areas to follow. A header strip shows areas whose game matches an
 * installed package, and a list shows the rest. Area data comes from the family data manager, from
 * a getFamily reply in handleHttpResponse or from UI event 1016, and all three paths end in
 * processList, which sets default selections and fills both views. Chosen ids are held in
 * mSelected and in the adapter's selected list, and the strip's click handler keeps them in step.
 * The done button follows the chosen areas on a worker thread, then pops this fragment on the main
 * thread.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;
import CSProtocol.CSProto.FamilyStruct;
import CSProtocol.CSProto.GetFamilySC;
import CSProtocol.CSProto.eAdvancedGroup;
import CSProtocol.CSProto.eSlide;

import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.FamilyCacheMananger;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.RecommandFollowSpecialAreaAdapter;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.ViewUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐关注分区页
 * 顶部显示本地已安装的游戏，下方为其他分区列表
 */

public class RecommendFollowSpecialAreaFragment extends BaseFragment implements UIEventListener {

	/**
	 * Used as a highest index, not a count: indices 0 to 2 pass, so three areas are selected by
	 * default.
	 */
	private static final int MAX_SELECT_ITEM = 2;

	private RecommandFollowSpecialAreaAdapter mAdapter;
	private ArrayList<FamilyStruct> mDataList = new ArrayList<>();
	private ListView listView;
	private List<FamilyStruct> installedList;//安装的
	private ImageView ivEmpty,ivDone;
	private LayoutInflater mInflater;
	private ImageView mgameImage;//安装游戏的图标
	private boolean flag = true;
	/**
	 * Ids drawn as followed in the header strip; processList only adds to it and never clears it,
	 * so ids from an earlier pass stay.
	 */
	public List<Integer> mSelected = new ArrayList<Integer>();
	private LinearLayout  mContentView;
	private HorizontalScrollView mScroller;
	private View mTitleLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Listening for event 1016 starts here and stops in onDestroyView, so the two calls must
		// stay paired.
		registerEvent();
		mInflater = inflater;
		View root = inflater.inflate(R.layout.fragment_recommend_follow_specialarea, container, false);
		init(root);
		return root;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		unRegisterEvent();
	}
	/**
	 * 发出get family请求去分区数据，
	 */
	private void doRefresh() {
		// The empty icon is hidden while loading; the reply reaches handleHttpResponse through
		// mHandler, which shows the icon again on failure.
		showProgressDialog();
		ivEmpty.setVisibility(View.GONE);
		HttpHelper.getFamily(mHandler);
	}

	private void init(View root) {
		mPageName = "RecommendFollowSpecialAreaFragment";//给该页面起个名字
		ivEmpty = (ImageView) root.findViewById(R.id.ivEmpty);
		ivEmpty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefresh();
			}
		});
		//点击完成，在新线程中关注选中的分区，然后更新
		ivDone = (ImageView) root.findViewById(R.id.ivDone);
		ivDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selected ids from the adapter, which include header-strip toggles because the
				// strip edits this same list.
				final List<Integer> ids = mAdapter.getDataListSelected();
				if(ids.size() == 0){
					Toast.makeText(getContext(), R.string.please_pay_attention_to_at_least_one_game_area, Toast.LENGTH_SHORT).show();
				}else {
					showProgressDialog();
					// Following, syncing and caching run off the main thread; every view change
					// and the fragment pop are posted back through mHandler.
					new Thread(new Runnable() {
						public void run() {
							MobclickAgent.onEvent(getBaseActivity(), "115", "SCTJ");//如果有选中add follow然后执行点击完成才发此事件
							for(Integer f : ids){
								AppEngine.getInstance().getFamilyDataManager().followFamily(f);
							}
							Map<String,String> map_value = new HashMap<String,String>();
							map_value.put("sctj_num",""+ids.size());
							// Analytics buckets by count: 1, 2, 3 and 4 each get their own label
							// and five or more share the last one. Zero never reaches here because
							// of the check above.
							if(ids.size() == 1){
								MobclickAgent.onEvent(getBaseActivity(), "113", "GZYG");
							}else if(ids.size() == 2){
								MobclickAgent.onEvent(getBaseActivity(), "113", "GZLG");
							}else if(ids.size() == 3){
								MobclickAgent.onEvent(getBaseActivity(), "113", "GZSG");
							}else if(ids.size() == 4){
								MobclickAgent.onEvent(getBaseActivity(), "113", "GZSIG");
							}else {
								MobclickAgent.onEvent(getBaseActivity(), "113", "GZGD");
							}
							MobclickAgent.onEventValue(getBaseActivity(), "113", map_value,ids.size());
							// The sync and the cache both read the followed ids after the loop
							// above, so they include the areas just followed.
							HttpHelper.syncFollowFamilies(AppEngine.getInstance().getCommonHandler(), AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs(), true);
							FamilyCacheMananger.getInstance().cacheFollowedFamilyData(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true));
							// Back on the main thread: fires event 1023, requests the public
							// account list for the followed ids, broadcasts 3 to the fragments,
							// then leaves the page and drops the dialog.
							mHandler.post(new Runnable() {
								public void run() {
									AppEngine.getInstance().getEventDispatcher().dispatchMessage(AppEngine.getInstance().getEventDispatcher().obtainMessage(1023));
									HttpHelper.getPublicNumberAccountList(AppEngine.getInstance().getCommonHandler(), AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs(), eAdvancedGroup.ADVANCED_GROUP_V_USER, eSlide.SLIDE_DOWN, null, null);
									getBaseActivity().sendBroadcastToFragments(3);
									getBaseActivity().popFragment();
									removeProgressDialog();
								}
							});
						}
					}).start();
				}
			}
		});
		listView = (ListView) root.findViewById(R.id.listView);
		//listview添加顶部
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.recommend_header, null);
		listView.addHeaderView(headerView);
		mAdapter = new RecommandFollowSpecialAreaAdapter(this);
		listView.setAdapter(mAdapter);
		mContentView = (LinearLayout) headerView.findViewById(R.id.content);
		mTitleLayout = headerView.findViewById(R.id.location);
		mScroller = (HorizontalScrollView) headerView.findViewById(R.id.scroller);//获取listview顶部布局显示最近游戏
		// Any family held by the manager is enough to skip the request; only an empty manager
		// leads to doRefresh.
		if (AppEngine.getInstance().getFamilyDataManager().getAllFamilies().size() > 0) {
			processList(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(false, true));//从familyDataManager对象中直接拿数据
		} else {
			//请求得到关注的game
			ivEmpty.setVisibility(View.VISIBLE);
			doRefresh();//发出get family请求去再次加载游戏列表项
		}
	}

	/**
	 * @param serverList 服务器返回的分区列表
	 */
	private void processList(List<FamilyStruct> serverList) {
		// A null list changes nothing, leaving the earlier strip and adapter data in place.
		if(serverList != null){
			installedList = getLocalInstallAppList(serverList);//从所有列表中找出本地已安装的游戏
			// If any game is installed, every installed area is selected; with none installed and
			// five areas, the first three ids are selected.
			List<Integer> selectedList = getSelectedAppIdList(serverList,installedList);//得到默认选中的游戏id
			// Installed areas are left out of the list data, so each area sits either in the strip
			// or in the list. contains matches here because installedList holds the same objects
			// as serverList.
			List<FamilyStruct> allAppList = getSortedByInstallAppList(serverList,installedList);//得到除本地安装以外的其他所有游戏
			for (Integer id : selectedList) {
				if (!mSelected.contains(id)) {
					mSelected.add(id);//将默认选中的游戏id添加到mSelected
				}
			}
			mAdapter.setDataList( allAppList, selectedList);//前者表示去除安装的接口listview中的游戏列表，后者表示点亮列表，这两列表会在adapter中进行整合，显示
			refreshLocalAppTitleLayout(installedList);//下载游戏列表视图显示！！
			// Runs after mSelected is updated, since each strip item reads mSelected to pick its
			// icon; true clears items from an earlier pass first.
			updateInstalledList(true);//更新顶部已安装的游戏列表，清掉旧的再加入contentview！
		}
	}

	/**
	 * 没有已下载或在接口上显示的游戏则隐藏它们
	 * @param installList 安装列表
	 */
	private void refreshLocalAppTitleLayout(List<FamilyStruct> installList) {
		// Only hides the strip and its title; a later pass that finds installed games does not
		// show them again here.
		if(installList.size() == 0){
			mTitleLayout.setVisibility(View.GONE);
			mScroller.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取默认选中的游戏：有本地安装的则选中全部安装的，否则选中前3个
	 * @param serverList 所有有效列表
	 * @param installList 本地安装的列表
	 * @return idsList 选中游戏的id列表
	 */
	private List<Integer> getSelectedAppIdList(List<FamilyStruct> serverList,List<FamilyStruct> installList) {
		List<Integer> idsList = new ArrayList<Integer>();
		if(installList == null || installList.size() == 0){//没有本地安装的游戏
			for(int i = 0 ;i< serverList.size();i++){
				FamilyStruct fs = serverList.get(i);
				if(i >MAX_SELECT_ITEM){//只选中前3条游戏
					break;
				}
				idsList.add(fs.getGameId());
			}
		}else{//本地安装的游戏列表
			for(FamilyStruct fs : installList){
				idsList.add(fs.getGameId());
			}
		}
		return idsList;
	}
	/**
	 * 游戏列表中的除了本地安装的互斥列表
	 * @param serverList 全部有效列表
	 * @param installList 本地安装的列表
	 * @return 不含本地安装游戏的列表
	 */
	private List<FamilyStruct> getSortedByInstallAppList(List<FamilyStruct> serverList,
			List<FamilyStruct> installList) {
		List<FamilyStruct> newList = new ArrayList<FamilyStruct>();
		for(FamilyStruct fs: serverList){
			if(!installList.contains(fs)){
				newList.add(fs);
			}
		}
		return newList;
	}
	/**
	 * 本地安装列表，这里直接本地解析
	 * @param list 所有有效列表
	 * @return 本地已安装的游戏列表
	 */
	private List<FamilyStruct> getLocalInstallAppList(List<FamilyStruct> list) {
    	List<FamilyStruct> installList = new ArrayList<FamilyStruct>();
    	String found ;
    	for(FamilyStruct fs:list){
			// An area counts as installed when a package name is found for its game's real name;
			// an empty or null result means not installed.
			found = Utils.getPackageNameMatcheredByGameName(getActivity(), fs.getGameRealName());
			//遍历所有的列表项去看是不是本地安装的，如果是本地安装的将它直接添加到list
			if(!TextUtils.isEmpty(found)){
				installList.add(fs);
			}
		}
		return installList;
	}
	
	/**
	 * 加入顶部已安装的列表数据，包括图片和游戏名
	 * @param isNeedRemove
	 */
	public void  updateInstalledList(boolean isNeedRemove) {
		// With false, new items are appended after the existing ones rather than replacing them.
		if (isNeedRemove) {
			mContentView.removeAllViews();
		}
		for (int i = 0; i < installedList.size(); i++) {
			final FamilyStruct family = installedList.get(i);
			RelativeLayout localgame = (RelativeLayout) mInflater.inflate(R.layout.recommend_install_item, null);//加个布局文件
			final ImageView imageview = (ImageView) localgame.findViewById(R.id.imageview);
			final TextView gamename = (TextView) localgame.findViewById(R.id.gamename);
			final ImageView gamefollow = (ImageView) localgame.findViewById(R.id.gamefollow);
			// Both branches make the marker visible; only the image differs, followed or add.
			if(mSelected.contains(family.getGameId())){//当mSelected中含有点击的游戏id则点亮+并显示
				gamefollow.setVisibility(View.VISIBLE);
				gamefollow.setImageResource(R.drawable.btn_recommend_interestgame_isfollowed);
			}else {
				gamefollow.setVisibility(View.VISIBLE);
				gamefollow.setImageResource(R.drawable.btn_recommend_game_addlocalfollow);
			}
			localgame.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					int gameId = family.getGameId();
					// Each toggle edits both the adapter's list and mSelected so they stay in
					// step. The Integer cast makes remove take the id as an object, not as an
					// index.
					if(mSelected.contains(gameId)){//点击列表如果mSelected已经包含则，执行nofollow
						mAdapter.getDataListSelected().remove((Integer)gameId);//从adapter中已选的列表中remove这个游戏id
						mSelected.remove((Integer)gameId);//从mSelected中移除这个游戏id
						gamefollow.setImageResource(R.drawable.btn_recommend_game_addlocalfollow);//恢复为未关注图标
					}else{
						MobclickAgent.onEvent(getContext(), "115", "ZQLB");
						gamefollow.setVisibility(View.VISIBLE);
						mAdapter.getDataListSelected().add(gameId);//follow
						mSelected.add(gameId);
						gamefollow.setImageResource(R.drawable.btn_recommend_interestgame_isfollowed);
					}
					mAdapter.notifyDataSetChanged();
				}
			});
			// The name field gets the width of the reference string, measured with the field's own
			// paint, whatever the name's length; a trailing space is appended to the name.
			String str1 = getString(R.string.comment_qiangshafa);//用参考文字的宽度设置游戏名宽度
			String content = family.getGameRealName();
			TextPaint p1 = gamename.getPaint();
			gamename.setWidth((int) p1.measureText(str1));
			gamename.setText(content + " ");
			gamename.setGravity(Gravity.CENTER);
			// Each strip item is laid out as a square whose width and height are
			// ViewUtils.getSpValue of 90.
			int width = (int)ViewUtils.getSpValue(getContext(), 90f);
			int height = (int)ViewUtils.getSpValue(getContext(), 90f);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);//传入高和宽，添加到contentview
			ImageLoader.getInstance().displayImage(family.getGameLogoUrl(),imageview, ImageLoaderUtils.sRoundedCornersOption);
			mContentView.addView(localgame, param);
		}

	}
	/**
	 * 网络消息
	 */
	@Override
	public void handleHttpResponse(Message msg) {
		// For command 21, a success reply hands its family list on, while a failed result or null
		// body shows the empty icon. The progress dialog is removed in both cases.
		if (checkNetworkMsg(msg)) {
			 if (msg.arg1 == 21) {
			    	GetFamilySC sc = (GetFamilySC) msg.obj;
					if (sc != null && sc.getRet() == CSProto.eCommRet.Succ) {
						handleFamilyData(sc.getFamilyList());
					} else {
						ivEmpty.setVisibility(View.VISIBLE);//显示无网络图片
					}
		    		 removeProgressDialog();
		         }
		} else {
			// When checkNetworkMsg fails, msg.obj holds the command as an Integer; for 21 the
			// empty icon appears, and tapping it calls doRefresh again.
			int command = (Integer) msg.obj;
			switch (command) {
			case 21:
				ivEmpty.setVisibility(View.VISIBLE);//显示无网络图片
	    		 removeProgressDialog();
	    		 break;
			}
		}
	}
	
	/**
	 * processList gets a copy of the list, while the family data manager is given the original.
	 */
	private void handleFamilyData(List<FamilyStruct> familyStructs) {
		List<FamilyStruct> listData = new ArrayList<FamilyStruct>();
		listData.addAll(familyStructs);
		processList(listData);
		ivEmpty.setVisibility(View.GONE);

		AppEngine.getInstance().getFamilyDataManager().replaceFamilies(familyStructs);
	}
	
	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1016:
			//获取关注的游戏列表
			handleFamilyData(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true));//从dataManager中拿到家族数据并处理
			break;
		}
	}
	
	private void registerEvent() {
		AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
	}
	@Override
	public boolean onBackPressed() {
		return true;
	}
	@Override
	public int getStatusBarColor() {
		return R.color.status_bar_recommend_color;
	}
}
