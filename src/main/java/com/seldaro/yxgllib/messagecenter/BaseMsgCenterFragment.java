/*
 * Shows one message-center list inside a MessagePage, with the message type, adapter, badge reset
 * and deletion supplied by a subclass. About 400 ms after the view is created, init builds the
 * adapter, fills it from locally stored rows of that type and starts a refresh. doRefresh and
 * doLoadMore send list requests through HttpHelper with mHandler. handleHttpResponse appends the
 * returned rows, keeps the page cursors and, for newer-page replies, resets the badge and rewrites
 * the stored rows on a pool thread. Taps open a detail screen chosen from the message's object and
 * sub types. Long presses offer a delete whose confirmed reply is handed to delMessageCenterItem.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.MessageCenterDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.ui.adapter.WBBaseAdapter;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public abstract class BaseMsgCenterFragment extends BaseFragment implements
        MessagePage.MessagePageDataSource, UIEventListener {
    /**
     * Indices into the two-entry option array built in initContextMenu: 0 is the delete entry and
     * 1 is the cancel entry, matching the order of the strings there.
     */
    private static final int MENU_DELTE = 0;
    private static final int MENU_CANCEL = 1;

    protected MessagePage mMessagePage;
    protected WBBaseAdapter mAdapter;
    /**
     * Paging cursor taken from the last successful list reply. Load-more sends it so the server
     * continues from it, while refresh sends null. It stays null until the first reply with rows
     * arrives.
     */
    private CSProto.PageParam mBottomPageParam;
    private CSProto.PageParam mTopPageParam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the root is inflated here. Child views are looked up later in init, once the
        // delayed post runs.
        mRoot = inflater.inflate(R.layout.msg_center_item, container, false);

        /* 延迟初始化 */
        lazyInit();

        return mRoot;
    }

    private void lazyInit() {
        // init runs 400 ms later on mHandler, so mMessagePage and mAdapter are still null between
        // onCreateView and that moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(mRoot);
            }
        }, 400);
    }

    @Override
    public void onFragmentDisplayFinished() {

    }

    /**
     * isNew true asks for the newer page with no cursor, and false pages on with mBottomPageParam.
     * The reply comes back to handleHttpResponse through mHandler.
     */
    private void sendGetDataRequset(boolean isNew) {
        CSProto.eMessageType msgType = getRequestType();
        HttpHelper.getMessageCenterList(mHandler,
                msgType,
                null,
                (!isNew ? mBottomPageParam : null),
                isNew);
    }

    /**
     * Writes the read mark on a pool thread rather than inside the click callback.
     */
    private void asynOnMsgRead(final String msgId) {
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // 标记消息已读
                AppEngine.getInstance().getDynamicReadDataManager()
                        .addMsgHaveRead(msgId);
            }
        });
    }

    /**
     * The order matters: refreshMessageCenterList calls mAdapter.addDataList when the stored list
     * has rows, so initAdapter must run before it, and initContextMenu later relies on mAdapter
     * too.
     */
    private void init(View rootView) {

        mMessagePage = (MessagePage) rootView.findViewById(R.id.mMessagePage);
        mMessagePage.setDataSource(this);

        initAdapter();
        // Rows saved earlier by SysnDbRunnable for this message type, looked up by the enum's
        // number, so the list shows something before the network replies.
        List<CSProto.MessageCenter> list = MessageCenterDataManager.getMessageCenterTypeData(getRequestType().getNumber());
        refreshMessageCenterList(list, true);


        // 列表项的点击事件
        mMessagePage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                MobclickAgent.onEvent(getContext(), "118",
                        "Content");
                // Converts the list position to an adapter index. For example, with one header
                // view, a tap on list position 3 reads adapter item 2.
                position -= mMessagePage.getHeaderViewsCount();
                if (mAdapter != null && mAdapter.getItem(position) != null) {
                    CSProto.MessageCenter msg = (CSProto.MessageCenter) mAdapter.getItem(position);
                    gotoDetail(msg);

                    // (非通知消息)消息已读的变化
                    if (isNeedReadState()) {
                        // The text is greyed and the message marked read only when the row has a
                        // reply_to view.
                        TextView tvReply = (TextView) view.findViewById(R.id.reply_to);
                        if (tvReply != null) {
                            tvReply.setTextColor(getResources().getColor(R.color.grey_text));
                            asynOnMsgRead(msg.getMessageId());
                        }
                    }
                } else {
                    WLog.e("mAdapter Item null");
                }
            }
        });

        // 初始化上下文菜单
        if (isNeedLongClick()) {
            initContextMenu();
        }

        if (mAdapter != null) {
            mMessagePage.setAdapter(mAdapter);

            if (list != null && list.size() != 0) {
                mMessagePage.setRefreshing();
            } else {
                mMessagePage.performRefresh();
            }
        } else {
            WLog.e("adapter not init");
        }
    }

    private void initContextMenu() {
        // 长按操作 dialog
        mMessagePage.setOnListItemLongClickListner(new MessagePage.OnListItemLongClickLisnter() {

            @Override
            public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position -= mMessagePage.getHeaderViewsCount();
                // mAdapter is already set here, because initContextMenu is only called from init,
                // after initAdapter.
                final CSProto.MessageCenter item = (CSProto.MessageCenter) mAdapter.getItem(position);
                if (item != null) {
                    String[] optionItem = new String[]{getString(R.string.msg_center_del), getString(R.string.msg_center_cancel)};
                    DialogUtils.showListDialog(getContext(), optionItem, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == MENU_DELTE) {
                                dialog.dismiss();
                                // This only sends the request. The row is removed later, when the
                                // command 322 reply reaches handleHttpResponse and the subclass's
                                // delMessageCenterItem runs.
                                HttpHelper.delMsgCenterItem(mHandler, getRequestType(), item.getMessageId());
                            } else if (which == MENU_CANCEL) {
                                dialog.dismiss();
                            }


                        }
                    });
                }

            }
        });
    }

    /**
     * An empty or null stored list restricts the page to pulling from the start, so there is
     * nothing to load more from. Otherwise the rows are added and the loading view is hidden.
     */
    private void refreshMessageCenterList(List<CSProto.MessageCenter> list, boolean needClear) {
        if (list == null || list.size() == 0) {
            mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mAdapter.addDataList(list, true);
            mMessagePage.setLoadingViewEnable(false);
        }
    }

    private void gotoDetail(CSProto.MessageCenter msg) {
        // The checks run in a fixed order and the first match wins. Object type is tested before
        // sub type, so an object type 6 message never reaches the sub type branches. The object
        // type 9 branch is only reached when the sub type is not 14, 15, 16, 18 or 19. Example:
        // object type 9 with sub type 26 opens gotoThreadDetailActivity, while object type 9 with
        // sub type 14 opens gotoMyOrderActivity(…, 1).
        if (msg.getObjType().getNumber() == 3) {
            // 提问
            IntentForwardUtils.gotoAskDetail(getContext(), msg.getObjId(), false);
        } else if (msg.getObjType().getNumber() == 1) {
            // 资讯
            IntentForwardUtils.gotoArticleDetailActivity(getContext(), msg.getObjId(), false);
        } else if (msg.getObjType().getNumber() == 2) {
            // 视频
            IntentForwardUtils.gotoVideoDetailActivity(getContext(), msg.getObjId(), false);
        } else if (msg.getObjType().getNumber() == 5) {
            IntentForwardUtils.gotoWebActivity(getContext(), msg.getObjValue());
        } else if (msg.getObjType().getNumber() == 6) {
            // 该类型不跳转

        } else if (msg.getSubType().getNumber() == 14 || msg.getSubType().getNumber() == 15) {
            IntentForwardUtils.gotoMyOrderActivity(getContext(), 1);

        } else if (msg.getSubType().getNumber() == 16) {
            IntentForwardUtils.gotoMyOrderActivity(getContext(), 2);

        } else if (msg.getSubType().getNumber() == 18) {
            IntentForwardUtils.gotoSpecialAreaManageActivity(getContext(), msg.getGameInfo().getGameId(), 3, msg.getGameInfo().getGameName());
        } else if (msg.getSubType().getNumber() == 19) {

            // A sub type 19 message whose object type is neither 7 nor 8 opens nothing.
            if (msg.getObjType().getNumber() == 8) {
                IntentForwardUtils.gotoAgreeManagerSucActivity(getContext(), msg.getGameInfo().getGameName(), msg.getUserInfo().getUserName(), 3);
            } else if (msg.getObjType().getNumber() == 7) {
                IntentForwardUtils.gotoAgreeManagerSucActivity(getContext(), msg.getGameInfo().getGameName(), msg.getUserInfo().getUserName(), 2);
            }
        } else if (msg.getObjType().getNumber() == 9) {
            if (msg.getSubType().getNumber() == 26) {
                IntentForwardUtils.gotoThreadDetailActivity(getContext(), msg.getObjId(), msg.getObjIdBak(), 123, msg.getGameInfo().getGameId());
            }else{
                IntentForwardUtils.gotoCommunityDetailActivity(getContext(), msg.getObjId());
            }

        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            // 网络正常
            if (msg.arg1 == 317) {
                CSProto.GetMessageCenterSC sc = (CSProto.GetMessageCenterSC) msg.obj;
                // A ret number of 1 counts as success. A null reply or any other ret ends the
                // refresh with completeRefresh(true, false).
                if (sc != null && sc.getRet().getNumber() == 1) {
                    // 刷新成功

                    List<CSProto.MessageCenter> msgCenterList = sc.getMessageCenterInfoList();
                    if (msgCenterList != null && msgCenterList.size() > 0) {
                        // 有数据
                        boolean isGetNew = sc.getBGetNewerPage();
                        // The reply's own newer-page flag, not the request's isNew, decides how
                        // rows are added and whether the badge reset and store rewrite happen
                        // below.
                        mAdapter.addDataList(msgCenterList, sc.getBGetNewerPage());
                        mMessagePage.completeRefresh(true, true);
                        mTopPageParam = sc.getTopPageParam();
                        mBottomPageParam = sc.getBotPageParam();

                        // Only newer-page replies replace the stored rows. Load-more pages are
                        // shown but never saved.
                        if (isGetNew) {
                            resetBadge();

                            // 同步到数据库
                            syncDataToDb(msgCenterList, sc.getType().getNumber(), isGetNew);
                        }
                    } else {
                        // A successful reply with no rows ends the refresh with the first flag
                        // false.
                        mMessagePage.completeRefresh(false, true);
                    }
                } else {
                    mMessagePage.completeRefresh(true, false);
                }
            } else if (msg.arg1 == 322) {
                CSProto.DelMessageCenterItemSC sc = (CSProto.DelMessageCenterItemSC) msg.obj;
                if (sc != null && sc.getRet().getNumber() == 1) {
                    if (sc.getMessageIdsList() != null && sc.getMessageIdsList().size() > 0) {
                        // Only the first returned id is removed, which matches the single id sent
                        // from the long-press dialog.
                        delMessageCenterItem((String) sc.getMessageIdsList().get(0));
                    }
                }
            }

        } else {
            // 网络异常
            if (msg.obj != null) {
                // In the failure branch, msg.obj holds the command number as an Integer.
                Integer cmd = (Integer) msg.obj;
                // Only a failed list request ends the refresh state. Any failure with a non-null
                // obj shows the network toast.
                if (cmd == 317) {
                    mMessagePage.completeRefresh(true, false);
                }
                Toast.makeText(getActivity(), R.string.network_error,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected abstract void resetBadge();

    protected abstract void delMessageCenterItem(String msgId);

    @Override
    public boolean doLoadMore() {
        sendGetDataRequset(false);
        return true;
    }

    @Override
    public boolean doRefresh() {
        sendGetDataRequset(true);
        return true;
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
            default:
                break;
        }
    }

    protected abstract CSProto.eMessageType getRequestType();

    /**
     * Maps the object type to a label string. The tests are independent, but the values differ, so
     * at most one matches. Any other type, such as 5, yields the empty string.
     */
    public static String getArticleTypeText(CSProto.MessageCenter objValue, Context context) {
        String articleType = "";
        int actionNumber = objValue.getObjType().getNumber();
        if (actionNumber == 1) {
            articleType = context.getString(R.string.home_orignal);
        }

        if (actionNumber == 3) {
            articleType = context.getString(R.string.home_ask);
        }

        if (actionNumber == 4) {
            articleType = context.getString(R.string.home_blueprint);
        }

        if (actionNumber == 2) {
            articleType = context.getString(R.string.msg_video);
        }

        if (actionNumber == 9) {
            articleType = context.getString(R.string.main_buttom_item_social);
        }
        return articleType;
    }

    /**
     * Subclasses return false to skip initContextMenu, which turns off long-press deletion.
     */
    protected boolean isNeedLongClick() {
        return true;
    }

    /**
     * (除通知外)需要已读设定
     */
    protected boolean isNeedReadState() {
        // When a subclass returns true, tapped rows with a reply_to view are greyed and their ids
        // recorded as read.
        return false;
    }

    /**
     * The only caller passes isGetNew, which is true at that point. The runnable writes nothing
     * when needClear is false.
     */
    private void syncDataToDb(List<CSProto.MessageCenter> list, int type, boolean needClear) {
        AppThreadPoolService.getInstance().execute(new SysnDbRunnable(list, type, needClear));
    }

    private class SysnDbRunnable implements Runnable {
        private List<CSProto.MessageCenter> mMessageList;
        private boolean needClear;
        private int mType;

        public SysnDbRunnable(List<CSProto.MessageCenter> messageList, int type, boolean needClear) {
            mMessageList = messageList;
            this.needClear = needClear;
            mType = type;
        }

        @Override
        public void run() {
            // Clearing before adding leaves the store holding exactly the latest newer page for
            // this type.
            if (needClear) {
                // 清空
                MessageCenterDataManager.clearMessageCenterDataByType(mType);
                MessageCenterDataManager.addMessageCenterList(mMessageList, mType);
            }
        }
    }

    /**
     * Must assign mAdapter. init logs "adapter not init" and skips setAdapter if it stays null.
     */
    protected abstract void initAdapter();
}
