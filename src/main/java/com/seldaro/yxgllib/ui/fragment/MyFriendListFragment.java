/*
 * Shows a paged list of users linked to one user by a follow relation, with the direction chosen
 * by EXTRA_IS_GETFANS, and lets the logged-in viewer follow or unfollow each entry. The
 * MessagePage calls doRefresh and doLoadMore as this fragment's data source, and both go through
 * getData to HttpHelper with mHandler. Replies arrive in handleHttpResponse, which merges pages
 * into mListData and ends the page's refresh state. mPageNum is shared by these methods: the load
 * methods set it before a request, and the response handler overwrites it from the reply or lowers
 * it on failure.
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

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.FriendAdapter;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyFriendListFragment extends BaseFragment implements
        MessagePage.MessagePageDataSource {

    /**
     * Both keys are read in setArguments and again in init. EXTRA_USERID picks whose relations are
     * listed, and EXTRA_IS_GETFANS picks which follow direction is requested.
     */
    public static final String EXTRA_USERID = "extra_userid";
    public static final String EXTRA_IS_GETFANS = "extra_is_getfans";

    private int mUserId;
    private boolean mIsGetFans;

    /**
     * Holds every page received since the last page-0 reply, and is the list passed to the adapter
     * through setList.
     */
    private List<CSProto.StForumUser> mListData = new ArrayList<CSProto.StForumUser>();

    private FriendAdapter mAdapter;

    private MessagePage mMessage;

    /**
     * Zero-based page of the latest request or reply, so the first load always asks for page 0.
     */
    private int mPageNum = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_myfriend_list,
                container, false);
        init(root);
        return root;
    }

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // Without a bundle both fields keep their defaults, a user id of 0 and the following
        // direction. With a bundle that lacks EXTRA_USERID, the logged-in user's id from settings
        // is used.
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_USERID)) {
                mUserId = bundle.getInt(EXTRA_USERID);
            } else {
                mUserId = AppEngine.getInstance().getSettings().getUserId();
            }
            if (bundle.containsKey(EXTRA_IS_GETFANS)) {
                mIsGetFans = bundle.getBoolean(EXTRA_IS_GETFANS);
            }
        }
    }

    private void init(View root) {
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey(EXTRA_USERID)) {
                mUserId = b.getInt(EXTRA_USERID);
            } else {
                mUserId = AppEngine.getInstance().getSettings().getUserId();
            }
            if (b.containsKey(EXTRA_IS_GETFANS)) {
                mIsGetFans = b.getBoolean(EXTRA_IS_GETFANS);
            }
        }

        mPageName = "MyFriendListFragment";
        mMessage = (MessagePage) root.findViewById(R.id.listView);
        mAdapter = new FriendAdapter(this);
        mMessage.setAdapter(mAdapter);
        // The empty icon depends on the direction and is set again after each successful reply.
        if (mIsGetFans) {
            mMessage.setEmptyIcon(R.drawable.icon_failed_fans);
        } else {
            mMessage.setEmptyIcon(R.drawable.icon_failed_follow);
        }

        mMessage.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {

            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                int headCount = mMessage.getHeaderViewsCount();
                // ListView positions count header views, so they are shifted into adapter indexes:
                // with one header, position 3 maps to list index 2.
                int pos = position - headCount;
                IntentForwardUtils.gotoUserCenterActivity(getContext(),
                        ((CSProto.StForumUser) mAdapter.getList().get(pos)).getUserId(),
                        String.valueOf(((CSProto.StForumUser) mAdapter.getList().get(pos)).getYsxUid()),
                        ((CSProto.StForumUser) mAdapter.getList().get(pos)).getUserFlag().getNumber());
            }

        });
        mAdapter.setOnStatusClickListener(new FriendAdapter.OnStatusClickListener() {

            @Override
            public void OnClick(final int userId, boolean isHasAttention) {
                // Following needs a session, so a logged-out viewer is sent to login and nothing
                // is requested.
                if (LoginManager.getInstance().isLogin()) {
                    followAction(userId, isHasAttention);
                } else {
                    LoginManager.getInstance().doLogin(getContext());
                }
            }
        });
        mMessage.setDataSource(this);

        // Starts the first load as soon as the list is wired up.
        mMessage.performRefresh();
    }

    private void followAction(final int userId, boolean isHasAttention) {
        // Unfollowing needs confirmation, while following is sent at once. In both cases the
        // attention count change is reported right away, without waiting for the server reply.
        if (isHasAttention) {
            final ITOAlertDialog dialog = new ITOAlertDialog(getContext());
            dialog.setTitle(R.string.tip_title);
            dialog.setMessage(R.string.cancel_attention_tip);
            dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    HttpHelper.followUser(mHandler, userId, false);
                    AppEngine.getInstance().getLoginInfoManager().onUserAttionNumberChanged(false);
                }
            });
            dialog.setNegativeButton(R.string.cancel, null);
            dialog.show();
        } else {
            if (mIsGetFans) {
                // The analytics event carries a different label for each list direction.
                MobclickAgent.onEvent(getContext(), "111","Follower");
            } else {
                MobclickAgent.onEvent(getContext(), "111","Follow");
            }
            
            HttpHelper.followUser(mHandler, userId, true);
            AppEngine.getInstance().getLoginInfoManager().onUserAttionNumberChanged(true);
        }
    }

    private void getData(final int pageNum, final boolean isGetFans) {
        // Posting to mHandler runs the request on the handler's thread in a later message-loop
        // pass, not inside the caller.
        this.mHandler.post(new Runnable() {

            @Override
            public void run() {
                // The fans direction requests E_UserFollow_Typeed and the other direction requests
                // E_UserFollow_Typeing.
                if (isGetFans) {
                	WLog.d("phil", "followe me***");
                    HttpHelper.getFriendData(mHandler, pageNum, mUserId,
                            CSProto.eUserFollowType.E_UserFollow_Typeed);
                } else {
                	WLog.d("phil", "i followed ***");
                    HttpHelper.getFriendData(mHandler, pageNum, mUserId,
                            CSProto.eUserFollowType.E_UserFollow_Typeing);
                }
            }
        });
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if (checkNetworkMsg(msg)) {
            if (msg.arg1 == 302) {
                CSProto.GetFollowListSC sc = (CSProto.GetFollowListSC) msg.obj;
                // An empty reply for a page after the first shows the no-more-data toast and ends
                // the refresh with false, true. Any other reply ends it with true, true.
                if (sc.getUsersList() != null
                        && sc.getUsersList().size() == 0 && this.mPageNum != 0) {
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.no_more_data),
                            Toast.LENGTH_LONG).show();
                    mMessage.completeRefresh(false, true);
                } else {
                    mMessage.completeRefresh(true, true);
                    if (mIsGetFans) {
                        mMessage.setEmptyIcon(R.drawable.icon_failed_fans);
                    } else {
                        mMessage.setEmptyIcon(R.drawable.icon_failed_follow);
                    }
                }
                if (sc != null && sc.getRet().getNumber() == 1) {
                    mPageNum = sc.getCurrentPageNum();
                    // When the server reports page 0, the list is cleared and handed to the
                    // adapter again. Any later page is appended to the same list and the adapter
                    // is notified.
                    if (mPageNum == 0) {
                        mListData.clear();
                        mListData.addAll(sc.getUsersList());
                        mAdapter.setList(mListData);
                    } else {
                        mListData.addAll(sc.getUsersList());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.arg1 == 303) {
                // An arg1 of 303 drops back to page 0 and reloads the whole list.
                mPageNum = 0;
                mMessage.performRefresh();
            }
        } else {
            if (msg.obj != null) {
                // On a failed message, msg.obj carries the command number as an Integer.
                int cmd = (Integer) msg.obj;
                if (cmd == 302) {
                    // Undoes the early increment from doLoadMore so a retry asks for the same
                    // page: at page 2 a load-more sets 3, and if it fails the value goes back to
                    // 2. Page 0 is never lowered.
                    if (mPageNum > 0) {
                        mPageNum -= 1;
                    }
                    mMessage.completeRefresh(false, false);
                }
            }
        }
    }

    @Override
    public boolean doLoadMore() {
        // The page number is raised before the request; handleHttpResponse then overwrites it with
        // the page the server reports, or lowers it again when the request fails.
        mPageNum += 1;
        getData(mPageNum, mIsGetFans);
        return true;
    }

    @Override
    public boolean doRefresh() {
        mPageNum = 0;
        getData(mPageNum, mIsGetFans);
        return true;
    }
    
    @Override
    public void handleBroadcast(Message msg) {
        // A broadcast whose what is 9 reloads the list from the start.
        if (msg.what == 9) {
            mMessage.performRefresh();
        }
    }

}
