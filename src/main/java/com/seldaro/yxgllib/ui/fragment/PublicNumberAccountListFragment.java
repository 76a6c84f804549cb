/*
 * Despite its name this is an activity. It lists public accounts for the user's followed games, or
 * for the single configured game in the custom version. onCreate sets the layout;
 * onActivityDisplayFinished registers for event 1060, runs init, and after 200 ms shows a
 * first-use dialog while a settings flag is set. init shows items and cursors cached in
 * PublicNumberAccountListManager when there are any, and otherwise asks the page to refresh. The
 * page's doRefresh and doLoadMore go through loadData to send the request. handleHttpResponse
 * fills the adapter, stores the cursors, and caches the results of a refresh.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.PublicNumberAccountListManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.PublicNumberAccountListAdapter;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class PublicNumberAccountListFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource, UIEventListener {

    private PublicNumberAccountListAdapter mAdapter;

    private MessagePage mMessagePage;

    /**
     * Paging cursors taken from the cache or from the last successful reply, and sent only on
     * load-more.
     */
    private CSProto.PagingParam mTop, mBottom;

    private ImageView mBtnBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_number_account_list_layout);
        setConvertView(R.id.publicList_parent);
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        registerEvent();
        init();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared only in the OK button handler, so the dialog shows on each
                // display until that button is pressed.
                if (AppEngine.getInstance().getSettings().isFristUseAskList()){
                    final ITOAlertDialog dialog = new ITOAlertDialog(getContext());
                    dialog.setTitle(R.string.frist_use_public_title);
                    dialog.setMessage(R.string.frist_use_public_content);
                    dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AppEngine.getInstance().getSettings().setFristUseAskList(false);
                        }
                    });
                    dialog.show();
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterEvent();
    }

    private void init() {
        mBtnBack = (ImageView) findViewById(R.id.ivBack);
        mMessagePage = (MessagePage) findViewById(R.id.messagepage);
        // Turns off the pull gesture; data still loads through performRefresh and load-more.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mMessagePage.setUseEmptyView(false);
        mAdapter = new PublicNumberAccountListAdapter(this);
        mMessagePage.setLoadingViewEnable(false);
        mMessagePage.setDataSource(this);
        mMessagePage.setAdapter(mAdapter);
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count to get the adapter index; a null item ends the click.
                CSProto.AdvancedUserItem aui = mAdapter.getItem(position - mMessagePage.getHeaderViewsCount());
                if (aui == null) {
                    return;
                }
                // An account with a home URL opens it in a web page. Otherwise the user's center
                // opens, with a flag that is true when the account has content (content number
                // above 0).
                if (!TextUtils.isEmpty(aui.getHomeUrl())) {
                    IntentForwardUtils.gotoWebActivity(getContext(), aui.getHomeUrl());
                } else {
                    IntentForwardUtils.gotoPublicNumberUserCenterActivity(
                            PublicNumberAccountListFragment.this, aui.getUserInfo().getUserId(), aui.getContentNum() > 0);
                }
            }
        });
        // Cached data skips the first request: the cursors are read from index 0 (top) and 1
        // (bottom) of the cached paging list, and the loading state ends at once.
        if (PublicNumberAccountListManager.getInstance().getAccountItems() != null &&
                PublicNumberAccountListManager.getInstance().getAccountItems().size() != 0) {
            mAdapter.setDataList(PublicNumberAccountListManager.getInstance().getAccountItems(), true);
            mTop = PublicNumberAccountListManager.getInstance().getPagingParamList().get(0);
            mBottom = PublicNumberAccountListManager.getInstance().getPagingParamList().get(1);
            mMessagePage.completeRefresh(true, true);
        } else {
            mMessagePage.performRefresh();
        }
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // Runs for every response, success or failure, before any command is checked.
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            if (msg.arg1 == 1802) {
                CSProto.GetAdvancedUserListSC sc = (CSProto.GetAdvancedUserListSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    // The second argument is true for a refresh. Only refresh results are cached,
                    // so the cache holds the first page and the cursors that go with it.
                    mAdapter.setDataList(sc.getItemsList(), sc.getSlide() == CSProto.eSlide.SLIDE_DOWN);
                    if (sc.getSlide() == CSProto.eSlide.SLIDE_DOWN) {
                        PublicNumberAccountListManager.getInstance().setPublicNumberList(
                                sc.getItemsList());
                        PublicNumberAccountListManager.getInstance().setTopAndBottom(sc.getTop(),
                                sc.getBottom());
                    }
                    mMessagePage.completeRefresh(sc.getItemsList().size() > 0, true);
                    mTop = sc.getTop();
                    mBottom = sc.getBottom();
                } else {
                    // A failed reply ends loading with no more data and turns the refresh gesture
                    // off.
                    mMessagePage.completeRefresh(false, true);
                    mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
                    Toast.makeText(getContext(), getString(R.string.get_data_failed), Toast.LENGTH_SHORT).show();
                }
                return;
            }

        } else {
            // On a network failure msg.obj is the command id. 1802 also ends the loading state;
            // 321 only shows the toast.
            if (msg.obj != null) {
                int cmd = (Integer) msg.obj;
                if (cmd == 1802) {
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(R.string.network_erro),
                            Toast.LENGTH_SHORT).show();
                    mMessagePage.completeRefresh(false, true);
                } else if (cmd == 321) {
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(R.string.network_erro),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void loadData(CSProto.eSlide slide) {
        // 关注的游戏
        List<CSProto.FamilyStruct> followList = AppEngine.getInstance().
                getFamilyDataManager().getFollowedFamilies(true, true);
        List<Integer> gameIds = new ArrayList<Integer>();
        // Builds the game id filter. An empty result, for example when no games are followed,
        // sends no request and ends the loading state at once.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            gameIds.add(AppEngine.getInstance().getAppConfig().getGameID());
        } else {
            for (int i = 0; i < followList.size(); i++) {
                // Inserting at index i on a list that grows in order has the same effect as
                // appending.
                gameIds.add(i, followList.get(i).getGameId());
            }
        }
        // 获取公众号列表
        if (gameIds != null && gameIds.size() > 0) {
            // A refresh sends no cursors, so the server returns the first page; load-more sends
            // the stored ones.
            if (slide == CSProto.eSlide.SLIDE_DOWN) {
                HttpHelper.getPublicNumberAccountList(mHandler, gameIds, CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER, slide, null, null);
            } else {
                HttpHelper.getPublicNumberAccountList(mHandler, gameIds, CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER, slide, mTop, mBottom);
            }
        } else {
            mMessagePage.completeRefresh(false, true);
        }

    }

    @Override
    public boolean doLoadMore() {
        loadData(CSProto.eSlide.SLIDE_UP);
        return true;
    }

    @Override
    public boolean doRefresh() {
        loadData(CSProto.eSlide.SLIDE_DOWN);
        return true;
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            // Event 1060 puts the page into its refreshing state, which reloads the list.
            case 1060:
                mMessagePage.setRefreshing();
                break;
        }
    }

    /**
     * Registered in onActivityDisplayFinished and removed in onDestroy; both must use the same id.
     */
    private void registerEvent() {
        AppEngine.getInstance().getEventController().addUIEventListener(1060, this);
    }

    private void unRegisterEvent() {
        AppEngine.getInstance().getEventController().removeUIEventListener(1060, this);
    }

}
