/*
 * Lists game live streams in a paged MessagePage, with a header that holds an anchor banner and an
 * entertainment-live strip. Setup runs 400 ms after the view is inflated; init then disables
 * pulling and starts a refresh. Each refresh resets mPageNum to 0 and sends three requests through
 * HttpHelper with mHandler, and the replies come back to handleHttpResponse tagged 100008, 100009
 * and 100010. Load-more resends only the game-live request for the current mPageNum. Replies
 * arrive as JSON strings and are parsed with Gson.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.LiveInfo;
import com.seldaro.yxgllib.ui.adapter.GameLiveAdapter;
import com.seldaro.yxgllib.ui.widget.EntertainmentLiveView;
import com.seldaro.yxgllib.ui.widget.GameLiveBanner;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.AnchorBannerListResult;
import com.seldaro.yxgllib.ysxresult.LiveListResult;

import java.util.ArrayList;

/** 
 * 游戏直播列表 
 */
public class GameLiveFragment extends BaseFragment implements MessagePage.MessagePageDataSource,View.OnClickListener
{
    /**
     * Page size for both live requests; a game-live page with at least this many items is taken to
     * mean more pages follow.
     */
    private static final int PAGE_SIZE = 20;

    private MessagePage mMessagePage;
    private GameLiveAdapter mAdapter;     // 直播列表适配器
    
    private static final int LIVE_TYPE_GAME = 1; //游戏直播
    /**
     * Zero-based page index sent with the next game-live request; doRefresh resets it, and it
     * advances only after a full page.
     */
    private int mPageNum = 0;
    
    private static final int LIVE_TYPE_ENTERTAINMENT = 2; //娱乐直播
    private EntertainmentLiveView mGrilLiveView; //美女直播视图
    
    private View mLivingTitleLayout;
    
    private GameLiveBanner mBanner;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_gamelive_layout, container, false);
        // init runs from a delayed post, so mMessagePage and the header views stay null for the
        // first 400 ms after the view is created.
        lazyinit();
        applySkin();
        return mRoot;
    }
    private void lazyinit(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(mRoot);
            }
        }, 400);
    }
    private void init(View root) {
        View header = initHeader();
        mMessagePage = (MessagePage) root.findViewById(R.id.messagepage);
        mMessagePage.setDataSource(this);
        mAdapter = new GameLiveAdapter(getContext());
        mMessagePage.addHeaderView(header);
        mMessagePage.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new GameLiveAdapter.OnItemClickListener() {           
            @Override
            public void onItemClick(LiveInfo liveInfo) {
                IntentForwardUtils.gotoGameLiveDetail(getContext(), liveInfo);
            }
        });
        // Pull gestures stay disabled until the first response arrives; the banner and strip
        // responses switch them to BOTH, the game-live response leaves them to completeRefresh.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mMessagePage.performRefresh();
    }
    
    private View initHeader(){
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(R.layout.game_live_header_layout, null, false);
        mGrilLiveView = (EntertainmentLiveView)header.findViewById(R.id.pretty_gril_live);
        mBanner = (GameLiveBanner) header.findViewById(R.id.banner);
        mGrilLiveView.setOnItemClickListener(new EntertainmentLiveView.OnItemClickListener() {         
            @Override
            public void OnMoreClickListener() {
                // More opens the show-live screen; an item in the strip opens the same live detail
                // screen as an item in the list.
                IntentForwardUtils.gotoShowLiveFragment(GameLiveFragment.this);
            }
            
            @Override
            public void OnItemClick(LiveInfo liveInfo) {
                IntentForwardUtils.gotoGameLiveDetail(getContext(), liveInfo);
            }
        });
        mLivingTitleLayout = header.findViewById(R.id.living_titleLayout);
        return header;
    }
 
    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg))
        {
            switch (msg.arg1)
            {
                case 100008:
                    String bannerJson = (String) msg.obj;
                    Gson bannerGson = new Gson();
                    AnchorBannerListResult anchorBanerResultList = bannerGson.fromJson(bannerJson, AnchorBannerListResult.class);
                    // The banner is shown only when the parsed list is non-empty; either way
                    // pulling is switched on, just as after the strip reply.
                    if(anchorBanerResultList.getList() != null && anchorBanerResultList.getList().size() > 0){
                        mBanner.setDataList(anchorBanerResultList.getList());
                        mBanner.setVisibility(View.VISIBLE);
                    }
                    mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case 100009:
                {
                    String liveListJson = (String)msg.obj;
                    Gson videogson = new Gson();
                    LiveListResult videoResult = videogson.fromJson(liveListJson, LiveListResult.class);
                    // A failed game-live reply ends the refresh with (true, false) and leaves
                    // mPageNum unchanged, so the next load-more asks for the same page.
                    if (!videoResult.isSuccess())
                    {
                        WLog.e("phil", "get RecommendVideo failed");
                        mMessagePage.completeRefresh(true, false);
                    }else{
                        ArrayList<LiveInfo> liveInfoList = videoResult.getList();
                        // The second argument is true only for page 0, and the live title shows
                        // only when page 0 has items.
                        mAdapter.setDataList(liveInfoList, mPageNum == 0);
                        
                        if(mPageNum == 0  && liveInfoList.size() > 0){
                            mLivingTitleLayout.setVisibility(View.VISIBLE);
                        }else{
                            mLivingTitleLayout.setVisibility(View.GONE);
                        }
                        // For example, 20 items give hasMore true and move mPageNum from 0 to 1
                        // for the next load-more; 15 items give false and keep the index.
                        boolean hasMore = videoResult.getList().size() >= PAGE_SIZE ? true : false;
                        mMessagePage.completeRefresh(hasMore, true);
                        if(hasMore) mPageNum++;
                    }
                }
                break;
                
                case 100010:
                    String prettyGrilJson = (String)msg.obj;
                    Gson grilGson = new Gson();
                    LiveListResult grilLive = grilGson.fromJson(prettyGrilJson, LiveListResult.class);
                    // Strip data is set only on success, and the strip always requests page 0, so
                    // it is never paged.
                    if(grilLive.isSuccess()){
                        mGrilLiveView.setData(grilLive.getList());
                    }
                    mMessagePage.setRefreshMode(PullToRefreshBase.Mode.BOTH);
                    break;

                default:
                    break;
            }
        }else if (msg.obj != null)
        {
            // On network failure only a game-live failure ends the refresh; banner and strip
            // failures leave the list and refresh mode as they were.
            int cmd = (Integer) msg.obj;
            switch (cmd)
            {
                case 100008:
                    
                    break;
                case 100009:
                    mMessagePage.completeRefresh(true, false);

                    break;
            }
        }
    }

    @Override
    public boolean doLoadMore()
    {
        loadLiveList();
        return false;
    }

    @Override
    public boolean doRefresh()
    {
        // The page index must be reset before loadLiveList reads it, so a refresh always fetches
        // page 0 of the game list.
        mPageNum = 0;
        loadLiveList();
        loadPrettyGrilLiveList();
        getGameLiveBanner();
        return true;
    }

    private void loadLiveList(){
        HttpHelper.getLiveList(mHandler, getContext(),
                mPageNum, PAGE_SIZE, LIVE_TYPE_GAME, 100009);
    }
    
    private void loadPrettyGrilLiveList(){
        HttpHelper.getLiveList(mHandler, getContext(),
                0, PAGE_SIZE, LIVE_TYPE_ENTERTAINMENT, 100010);
    }
    
    private void getGameLiveBanner() {
        HttpHelper.getAnchorBanner(mHandler, getContext());
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }
    @Override
    public void onClick(View v) {
    }

}
