/*
 * Home video tab: a video list filtered by the selected game ids, below a header that holds hot
 * commentary, a recommended video and a title bar with sort modes. onCreateView posts init 400 ms
 * later; init registers for UI events 1016 and 1023, builds the header and the game selector,
 * fills mSelectedGameIds with the followed games and starts the first load. doRefresh sends three
 * requests: hot commentary, the recommended video and page 0 of the video list. doLoadMore asks
 * only for the next list page. handleHttpResponse routes the replies by command id 100000, 100001
 * or 100012. mPageNum, mGetGameListMode and mSelectedGameIds are read by each list request and
 * changed by the selector, the title bar and the reply handler.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.model.Commentary;
import com.seldaro.yxgllib.model.RecommendVideo;
import com.seldaro.yxgllib.model.Video;
import com.seldaro.yxgllib.ui.VideoWatchingActivity;
import com.seldaro.yxgllib.ui.adapter.HomeVideoAdapter;
import com.seldaro.yxgllib.ui.widget.HotCommentaryView;
import com.seldaro.yxgllib.ui.widget.RecommendVideoView;
import com.seldaro.yxgllib.ui.widget.SelectAllGameView;
import com.seldaro.yxgllib.ui.widget.SelectedGameTitleView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.CommentaryListResult;
import com.seldaro.yxgllib.ysxresult.RecommendVideoResult;
import com.seldaro.yxgllib.ysxresult.VideoListResult;

import java.util.ArrayList;
import java.util.List;

public class HomeVideoFragment extends BaseFragment implements MessagePage.MessagePageDataSource, UIEventListener, HotCommentaryView.CommentaryInfoDetailCallBack {
    
    private HomeVideoAdapter mAdapter;
    private MessagePage mMessagePage;
    
    private int mPageNum = 0;
    /**
     * The sort mode sent with each list request; it starts as NEWEST and is changed by the title
     * bar filter.
     */
    private int mGetGameListMode = 2;
	/**
	 * Game ids sent with each list request: either every followed game or the single game picked
	 * in the selector.
	 */
	private List<Integer> mSelectedGameIds = new ArrayList<Integer>();
    
    private SelectedGameTitleView mSelectGameTitleView;
    
    private HotCommentaryView mHotCommentaryView;
    private RecommendVideoView mRecommendVideoView;
    
    private SelectAllGameView mSelectGameAndTagView;
    
    private ImageView mNodata;
    
    private static final String TAG = HomeVideoFragment.class.getSimpleName();
    
    /**
     * SHOW_IN_HOME_VIDEO and the three sort constants are sent as arguments to
     * HttpHelper.getGameList.
     */
    private static final int SHOW_IN_HOME_VIDEO = 1;
    
    private static final int NEWEST = 2;
    private static final int HOT = 1;
    private static final int JINGHUA = 3;
    
    private static final int TYPE_GAMELIST = 1;
    private static final int TYPE_COMMENTARY = 2;
    private RelativeLayout mDzbView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_home_video_layout, container, false);
        lazyInit();
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter,
                                       int nextAnim) {
        return null;
    } 

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterEvent();
    }
    
    private void registerEvent() {
        // The same two event ids are removed in unRegisterEvent, which runs from onDestroyView.
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
    }
    
    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);
    }

    private void lazyInit() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init();
                // The skin is applied after init has built the header and list, not at once as in
                // onCreateView.
                applySkin();
            }
        }, 400);
    }

    private void init() {
    	registerEvent();
        View header = initHeader();
        mSelectGameAndTagView = (SelectAllGameView) mRoot.findViewById(R.id.sortindicator);
        // The selector is filled with the followed and unfollowed families before its click
        // listener is set.
        setSelectGameData();
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
        	mSelectGameAndTagView.setVisibility(View.GONE);
        } 
        mSelectGameAndTagView.setOnSelectGameListener(new SelectAllGameView.OnSelectGameListener() {
            @Override
            public void onItemClick(CSProto.FamilyStruct fs, boolean isAllFollowed) {
                mSelectGameTitleView.setSelectedGameName(fs, isAllFollowed);
                if (isAllFollowed) {
                    initSelectGameIds();
                } else {
                    mSelectedGameIds.clear();
                    mSelectedGameIds.add(fs.getYsxGameId());
                }
                showProgressDialog();
                doRefresh();
            }
        });
        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
        mMessagePage.setDataSource(this);
        mAdapter = new HomeVideoAdapter(getContext());
        // The built-in empty view is off; the header's mNodata image marks an empty list instead.
        mMessagePage.setUseEmptyView(false);
        mMessagePage.addHeaderView(header);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // For example, with one header a tap at position 3 gives realPos 2 and plays
                // adapter item 4.
                int realPos = position - mMessagePage.getHeaderViewsCount();
                // 每行两个视频, 点行播放左边那个
                Video video = mAdapter.getItem(2 * realPos);
                VideoWatchingActivity.active(getContext(), video);
            }
        });
        
        // The ids must be filled before the first refresh, because getGameList sends them.
        initSelectGameIds();
        mMessagePage.performRefresh();

        
    }

    private void initSelectGameIds() {
        mSelectedGameIds.clear();
        List<CSProto.FamilyStruct> fsList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
        for (CSProto.FamilyStruct fs : fsList) {
            mSelectedGameIds.add(fs.getYsxGameId());
        }
    }
    
    private View initHeader() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because it is added to the list as a header view.
        View header = inflater.inflate(R.layout.home_video_header_layout, null, false);
        mHotCommentaryView = (HotCommentaryView) header.findViewById(R.id.hot_commentary_view);
        mHotCommentaryView.setCallBack(this);
        mRecommendVideoView = (RecommendVideoView) header.findViewById(R.id.recommend_video_layout);
        mSelectGameTitleView = (SelectedGameTitleView)header.findViewById(R.id.select_game_title);
        mNodata = (ImageView) header.findViewById(R.id.icon_nodata);
        mSelectGameTitleView.setOnShuaiXuanLinstener(new SelectedGameTitleView.OnShuaiXuanListener() {
            
            @Override
            public void onShuaiXuan(int selectMode) {
                // Title bar mode 1 maps to NEWEST (2) and mode 2 to HOT (1); any other value maps
                // to JINGHUA (3).
                if (selectMode == 1) {
                    mGetGameListMode = NEWEST;
                } else if (selectMode == 2) {
                    mGetGameListMode = HOT;
                } else {
                    mGetGameListMode = JINGHUA;
                }
                showProgressDialog();
                doRefresh();
            }

            @Override
            public void onClickGameName() {
                mSelectGameAndTagView.openAllGame();
            }
        });
        mDzbView = (RelativeLayout) header.findViewById(R.id.dzbView);
        // DingZhiBan builds hide the game title bar and show dzbView in its place.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
        	mSelectGameTitleView.setVisibility(View.GONE);
        	mDzbView.setVisibility(View.VISIBLE);
        } 
        return header;
    }

    private void setSelectGameData() {
        List<CSProto.FamilyStruct> follwedList = new ArrayList<CSProto.FamilyStruct>();
        List<CSProto.FamilyStruct> unFollowedList = new ArrayList<CSProto.FamilyStruct>();
        follwedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true, true);
        unFollowedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(false, true);
        mSelectGameAndTagView.setData(follwedList, unFollowedList);
    }
    
	@Override
	public void handleHttpResponse(Message msg) {
		// The progress dialog is removed for every reply, whether it succeeded or failed.
		removeProgressDialog();
		if (checkNetworkMsg(msg)) {
			int cmd = msg.arg1;
			switch (cmd) {
			// JSON for the recommended video; only the first entry of the list is shown.
			case 100000:
				String recommendVideoUser = (String) msg.obj;
				Gson videogson = new Gson();
				WLog.d("phil", "hot recommend : " +recommendVideoUser);
				RecommendVideoResult videoResult = videogson.fromJson(recommendVideoUser,
						RecommendVideoResult.class);
				if (videoResult != null && videoResult.isSuccess()) {
					
					ArrayList<RecommendVideo> videolist = videoResult.getList();
					if(videolist != null && videolist.size() > 0){
						mRecommendVideoView.setData(videolist.get(0));
					}
				}else{
					WLog.d( "get RecommendVideo failed");
				}
				break;
			case 100001:
				String resultJson = (String) msg.obj;
				Gson gson = new Gson();
				CommentaryListResult result = gson.fromJson(resultJson, CommentaryListResult.class);
				if (result != null && result.isSuccess()) {
					List<Commentary> list = result.getResult_data();
					WLog.d("test", "555" + list.size());
					mHotCommentaryView.setData(list);
				} else {
					WLog.d("get HotCommentary failed");
				}
				break;
			// JSON for one page of the video list, requested with mPageNum.
			case 100012:
				String videollistJsonText = (String) msg.obj;
				Gson gameListVideoListGson = new Gson();
				VideoListResult gameVideoList = gameListVideoListGson.fromJson(videollistJsonText, VideoListResult.class);
				// A failed or unparsable reply to page 0 clears the list, but load-more stays enabled so the
				// user can retry.
				if (gameVideoList == null || !gameVideoList.isSuccess()) {
				    if (mPageNum == 0) {
				        mAdapter.clear();
				    }
				    mMessagePage.completeRefresh(true, false);
				} else if (gameVideoList.getList() == null || gameVideoList.getList().size() == 0){
                    if (mPageNum == 0) {
                        mAdapter.clear();
                    }
                    mMessagePage.completeRefresh(false, true);
                    mPageNum++;
				} else {
                    // Page 0 replaces the list and later pages append to it. For example, refresh
                    // sets mPageNum to 0, this reply makes it 1, and the next load-more asks for
                    // page 1.
                    mAdapter.addDataList(gameVideoList.getList(), mPageNum == 0);
                    mMessagePage.completeRefresh(true, true);
                    mPageNum++;
				} 
				// The no-data image tracks the adapter after every list reply.
				mNodata.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				break;
			}
		
		}else if (msg.obj != null){
			int cmd = (Integer) msg.obj;
			if (cmd == 100000) {
				WLog.d("phil", "network error CMD_HOT_RECOMMEND_VIDEO");
			} else if (cmd == 100001) {
				WLog.d("phil", "network error CMD_HOT_RECOMMEND_COMMENTARTY");
			} else if(cmd == 100012){
				WLog.d("phil", "network error CMD_GET_GAME_LIST");
				// Only a failed list request changes the UI: load-more stays on, the no-data image
				// is updated and a toast is shown.
				mMessagePage.completeRefresh(true, false);
				mNodata.setVisibility(mAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
				Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
			}
		}
	}

    @Override   
    public boolean doLoadMore() {
        getMoreGameList();
        return true;
    }

    @Override
    public boolean doRefresh() {
    	getHotCommentaryData();
    	getHotRecommendVideo();
		getGameList();
		return true;
    }
    

	private void getGameList() {
		// A refresh always restarts from page 0, whatever load-more had reached.
		mPageNum = 0;
		HttpHelper.getGameList(mHandler, getContext(), mSelectedGameIds, SHOW_IN_HOME_VIDEO, mPageNum, mGetGameListMode);
	}
    
    private void getMoreGameList() {
		// Uses mPageNum as left by the last handled list reply.
		HttpHelper.getGameList(mHandler, getContext(), mSelectedGameIds,
				SHOW_IN_HOME_VIDEO, mPageNum, mGetGameListMode);
	} 

    @Override
    public void handleUIEvent(Message msg) {

        switch (msg.what) {
            // 重新获取数据
            case 1016:
                
            // Events 1016 and 1023 are handled the same. The selector data and ids are reset to
            // all followed games and the title is reset, but no request is sent; the next refresh
            // uses the new ids.
            case 1023:
                setSelectGameData();
                initSelectGameIds();
                if (mSelectGameTitleView != null) {
                    mSelectGameTitleView.setSelectedGameName(null, true);
                }
                break;

            default:
                break;
        }
        
    }

	// 获取热门点评
	private void getHotCommentaryData() {
		HttpHelper.getRecommedUser(mHandler, getContext(), 1,2);
	}
	
	private void getHotRecommendVideo() {
		HttpHelper.getRecommentVideo(mHandler, getContext(), 0);
	}
	
	@Override
	public void showCommentaryInfo(Commentary commentray) {
		// A commentary with a positive anchor id opens the anchor's detail page; otherwise the
		// user center opens with the parsed user fields.
		String anchorId = commentray.getAnchor_id();
		if (YSXUtils.toInt(anchorId) > 0) {
			IntentForwardUtils.gotoAnchorInfoDetail(getContext(), commentray.getAnchor_id());
		} else {
			IntentForwardUtils.gotoUserCenterActivity(getContext(),
					YSXUtils.toInt(commentray.getWb_uid()), commentray.getUid(), YSXUtils.toInt(commentray.getUser_flag()),
					0);
		}
	}


}
