/*
 * Shows a pull-to-refresh feed of articles, filtered by game through a sort indicator, and opens a
 * detail fragment when an item is tapped. MessagePage asks for data through doRefresh and
 * doLoadMore, which both lead to loadContent, and that method sends the request with mHandler. The
 * reply returns through BaseHandler into handleHttpResponse and handleGetArticleList, which fill
 * the adapter and save the paging cursors for the next call. Filter state lives in mGameId and the
 * two PageParam fields. UI events are registered when the view is created and removed when it is
 * destroyed, and all view setup runs 350 ms after creation.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.adapter.BluePrintFeedAdapter;
import com.seldaro.yxgllib.ui.widget.SortIndicatorView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

/**
 * <br>类描述: 攻略的fragment
 */
public class BluePrintFragment  extends BaseFragment implements MessagePage.MessagePageDataSource ,
        UIEventListener{

    /**
     * Sentinel game id meaning no single game is chosen; it is also the block id sent in that
     * case, and it causes the followed family ids to be sent.
     */
    private static final int ALL_BLOCKID = 10000;

    private MessagePage mMessagePage;

    private BluePrintFeedAdapter mAdapter;

    private SortIndicatorView mSortIndicator;
    
    private View mMask;

    /**
     * Paging cursors from the last non-empty reply; a load-more sends both, a refresh sends
     * neither, and a filter change clears them.
     */
    private CSProto.PageParam mTopPageParam;
    private CSProto.PageParam mBottomPageParam;

    /**
     * Starts as ALL_BLOCKID and is later set by the indicator, the isDingZhiBanVersion config or
     * resetAndRefresh.
     */
    private int mGameId = ALL_BLOCKID;
    
    private boolean isCreate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registration happens before any view setup, so UI events can arrive while mMessagePage
        // and mSortIndicator are still null; the event handlers check for that.
        registerEvent();
        mRoot = inflater.inflate(R.layout.blueprint_page, container, false);

        // Views are wired only after the delay, so for about 350 ms mRoot is shown without
        // listeners and the view fields stay null.
        lazyInit();
        applySkin();
        isCreate = true;
        return mRoot;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors registerEvent, so the listeners registered for this view are removed with it.
        unRegisterEvent();
    }
    
    private void lazyInit(){
        // The posted task is not cancelled anywhere, so init runs against the old mRoot even if
        // the view is destroyed before the delay ends.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
               
                init();
            }
        },350);
    }
    
    private void init() {

        mSortIndicator = (SortIndicatorView) mRoot
                .findViewById(R.id.sortindicator);
        mMask = (View) mRoot.findViewById(R.id.mask);
     
        // Reads the static HomePageFragment.mViewPager, so that pager must be set up before init
        // runs.
        mSortIndicator.setViewPager(HomePageFragment.mViewPager);
        mSortIndicator.setUiData();
        mSortIndicator.setListener(new SortIndicatorView.OnItemClickListener() {

            @Override
            public void onItemClick(List<Integer> ids) {
                // A new filter invalidates the old cursors and rows, so both are cleared before
                // refreshing, and the empty view is turned off while the list is blank.
                mTopPageParam = null;
                mBottomPageParam = null;
                mMessagePage.setEmptyViewEnable(false);
                mAdapter.clear();
                // Several ids select ALL_BLOCKID, exactly one selects that game, and an empty list
                // keeps the previous mGameId.
                if (ids.size() > 1) {
                    mGameId = ALL_BLOCKID;
                } else if (ids.size() == 1) {
                    mGameId = ids.get(0);
                }
                // Forces pulling from the top and puts the page into its refreshing state for the
                // new filter.
                mMessagePage.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                mMessagePage.setRefreshing();
            }
        });

        mSortIndicator.setOnOpenListener(new SortIndicatorView.OnOpenMoreListener() {
            
            @Override
            public void onOpenMore(boolean isOpen) {
               // The mask is visible only while the indicator's extra grid is open; tapping it
               // asks the indicator to hide the grid.
               if(isOpen){
                   mMask.setVisibility(View.VISIBLE);
               }else {
                   mMask.setVisibility(View.GONE);
               }
                
            }
        });
        
        mMask.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
             mSortIndicator.hideMoreGrid();   
            }
        });
        
        mMessagePage = (MessagePage) mRoot.findViewById(R.id.messagepage);
        mAdapter = new BluePrintFeedAdapter(this);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setDataSource(this);

        mMessagePage
                .setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

                    @Override
                    public void onListViewItemClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        // List positions count header rows, so they are shifted before indexing
                        // the adapter; for example, one header and position 3 give item 2.
                        final CSProto.StForumArticle article = mAdapter
                                .getItem(position
                                        - mMessagePage.getHeaderViewsCount());
                        final CSProto.StForumUser userinfo = article.getPoster();
                        // picUrl stays blank when the article has no pictures; otherwise it is the
                        // first picture's original image.
                        String picUrl = "";
                        if(article.getPicListList().size() >= 1) {
                            picUrl = article.getPicListList().get(0).getOriginalPic();
                        }
                        goToBluePrintDetail(userinfo.getUserId(), userinfo.getUserName(),
                                article.getCreateTime(), picUrl,article.getContent(), userinfo.getUserHeadPic(),
                                article.getArticleId(), article.getGoodNum(),article.getPostNum(),article.getIsSelected(),article.getBonusCoinNum());
                    }

                });

        // Image loading pauses while the list scrolls and while it flings.
        mMessagePage.getPullToRefreshable().setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        // In isDingZhiBanVersion builds the game is fixed from config and the filter UI is hidden.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            mGameId = AppEngine.getInstance().getAppConfig().getGameID();
            mSortIndicator.setVisibility(View.GONE);
        } else {
            mSortIndicator.setVisibility(View.VISIBLE);
        }
        
        // First load, started once everything is wired.
        mMessagePage.performRefresh();
    }

    private void goToBluePrintDetail(int userId, String userName,int createTime,String picurl,String content, String headUrl, int tid,
            int goodNumber, int commentNumber ,boolean isSelected,int wanbadanNum) {
        // These bundle keys are what BluePrintDetailFragment receives, so any rename must be
        // matched where they are read.
        Bundle b = new Bundle();
        b.putInt("key_userid", userId);
        b.putString("key_username", userName);
        b.putInt("key_createtime", createTime);
        b.putString("key_pic_url",picurl);
        b.putString("content",content);
        b.putString("key_url", headUrl);
        b.putInt("key_tid", tid);
        b.putInt("key_goodnumber", goodNumber);
        b.putInt("key_commentnumber", commentNumber);
        b.putBoolean("is_selected", isSelected);
        b.putInt("key_wanbadannum", wanbadanNum);
        getBaseActivity().startFragment(new BluePrintDetailFragment(),b);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // On success arg1 names the command and obj holds the decoded reply; for command 43 that
        // reply is a GetArticlesListByBlockIdSC.
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 43: {
                    CSProto.GetArticlesListByBlockIdSC sc = (CSProto.GetArticlesListByBlockIdSC) msg.obj;
                    handleGetArticleList(sc);
                }
                    break;
                default:
                    break;
            }
        } else {
            // On failure obj is read as the Integer command id; command 43 ends the refresh with
            // the failure flags, and any non-null obj shows network_erro.
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                switch (cmd) {
                    case 43: {
                        mMessagePage.completeRefresh(true, false);
                    }
                        break;
                    default:
                        break;
                }
                Toast.makeText(getContext(),
                        WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void handleGetArticleList(CSProto.GetArticlesListByBlockIdSC sc) {
        // A ret of 1 with rows passes them to setData along with getBGetNewerPage and stores both
        // cursors; ret 1 with no rows, ret 6, a null reply and other codes each end the refresh
        // with different completeRefresh flags.
        if (sc != null
                && sc.getRet().getNumber() == 1) {
            List<CSProto.StForumArticle> artileList = sc.getForumTopicArticlesList();
            if (artileList != null && artileList.size() > 0) {
                boolean isGetNewPage = sc.getBGetNewerPage();
                mAdapter.setData(artileList,isGetNewPage);
                mMessagePage.completeRefresh(true, true);
                // Cursors change only with a non-empty page, so after an empty reply the next
                // load-more asks from the same place.
                mTopPageParam = sc.getTopPageParam();
                mBottomPageParam = sc.getBotPageParam();
            } else {
                mMessagePage.completeRefresh(false, true);
            }
        } else if (sc != null
                && sc.getRet().getNumber() == 6) {
            mMessagePage.completeRefresh(true, true);
        } else {
            mMessagePage.completeRefresh(true, false);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null turns off the base slide animation for this fragment.
        return null;
    }

    @Override
    public boolean doLoadMore() {
        loadContent(false);
        return true;
    }

    @Override
    public boolean doRefresh() {
        loadContent(true);
        return true;
    }

    private void loadContent(boolean isGetNewPage) {
        CSProto.PageParam param = null;
        // Chooses the block id: the config's blueprint block in isDingZhiBanVersion builds, the
        // chosen game's ShowPic block when one game is selected, and ALL_BLOCKID otherwise.
        int blockId = ALL_BLOCKID;
        if(AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            blockId = AppEngine.getInstance().getAppConfig().getBluePrintBlockId();
        }else if (mGameId != ALL_BLOCKID){
            blockId = CommonUtils.getBlockId(mGameId,CSProto.eBlockType.E_Block_TypeShowPic);
        }
        // Followed family ids are sent only with ALL_BLOCKID; a single-game request passes null.
        List<Integer> ids = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs();
        // Paging arguments, traced: a refresh (true) sends null and param, which is also null,
        // while a load-more (false) sends mTopPageParam and mBottomPageParam.
        HttpHelper.getArticlesListByBlockId(mHandler,
                AppEngine.getInstance().getSettings().getUserId(),
                blockId, mGameId, 0,
                CSProto.eBlockType.E_Block_TypeShowPic, 
                mGameId == ALL_BLOCKID ? ids : null,
                isGetNewPage, isGetNewPage ? null
                        : mTopPageParam, !isGetNewPage ? mBottomPageParam
                        : param);
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Events 1016 and 1023 reset the filter and refresh, while 1031 only refreshes;
        // mMessagePage is null until init runs, hence the check.
        switch (msg.what) {
            case 1016:
            case 1023: {
                resetAndRefresh();
                break;
            }
            case 1031: {
                if(mMessagePage != null) {
                    mMessagePage.setRefreshing();
                }
                break;
            }
            default:
                break;
        }
    }
    
    private void resetAndRefresh() {
        // Does nothing before init has run; it restores the indicator UI and mGameId but leaves
        // the cursors and adapter rows as they are.
        if(mSortIndicator != null) {
            mSortIndicator.setUiData();
            if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                mGameId = AppEngine.getInstance().getAppConfig().getGameID();
            } else {
                mGameId = ALL_BLOCKID;
            }
            
           if(mMessagePage != null) {
               mMessagePage.setRefreshing();
           }
        } 
    }

    @Override
    public void handleBroadcast(Message msg) {
        // Broadcast 3 starts a refresh once the page exists.
        switch (msg.what) {
        case 3:
            if(mMessagePage != null) {
                mMessagePage.setRefreshing();
            }
            break;
        default:
            break;
        }
    }

    private void registerEvent() {
        // These ids must match the ones in unRegisterEvent, or a listener stays registered after
        // the view is gone.
        AppEngine.getInstance().getEventController().addUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().addUIEventListener(1031, this);
    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1016, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1023, this);
        AppEngine.getInstance().getEventController().removeUIEventListener(1031, this);
    }

}
