/*
 * Shows a fixed list of forum users in a MessagePage with pull refresh switched off, and lets the
 * user follow any of them. The list is supplied at construction. Views are bound in init, which is
 * called from onFragmentDisplayFinished; onCreateView only inflates the layout. A follow tap from
 * DiscoveryUserAdapter goes through followerUser, which sends the request only when the user is
 * logged in.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.DiscoveryUserAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryUserFragment extends BaseFragment implements MessagePage.MessagePageDataSource {

    private MessagePage mMessagePage;
    private DiscoveryUserAdapter mAdapter;
    private TextView tvTitle;
    private List<CSProto.StForumUser> mUserList;
    private View ivBack;

    public DiscoveryUserFragment() {
        mUserList = new ArrayList<CSProto.StForumUser>();
    }

    /**
     * Keeps the caller's list itself, and rows are added from it only when init runs, so changes
     * made to it before then still show up.
     */
    public DiscoveryUserFragment(List<CSProto.StForumUser> userList) {
        mUserList = userList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.discorvey_user_fragment, container, false);
        return mRoot;
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

    @Override
    public boolean doLoadMore() {
        // Both data-source hooks return false and request nothing; the only rows ever shown are
        // those given at construction.
        return false;
    }

    @Override
    public boolean doRefresh() {
        return false;
    }

    @Override
    public void onFragmentDisplayFinished() {
        super.onFragmentDisplayFinished();

        init();
    }

    private void followerUser(int userId) {
        if (LoginManager.getInstance().isLogin()) {
            // Nothing in this class reacts to the result, since handleHttpResponse is empty.
            HttpHelper.followUser(mHandler, userId, true);
        }
    }

    private void init() {

        ivBack =  mRoot.findViewById(R.id.backlayout);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().popFragment();
            }
        });


        mMessagePage = (MessagePage) mRoot.findViewById(R.id.message);

        mAdapter = new DiscoveryUserAdapter(this);

        mMessagePage.setAdapter(mAdapter);
        // Refresh is disabled both before and after completeRefresh, so the page stays
        // non-pullable once the list is filled.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mAdapter.setUserFollowListener(new DiscoveryUserAdapter.OnUserFollowListener() {
            @Override
            public void onFollow(CSProto.StForumUser userInfo) {
                followerUser(userInfo.getUserId());
            }
        });

        mAdapter.addDataList(mUserList);

        mMessagePage.completeRefresh(false, true);

        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);

    }


    /**
     * Pops the fragment for a view whose id is ivBack; the back layout bound in init uses its own
     * listener instead.
     */
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ivBack) {
            getBaseActivity().popFragment();
        }
    }
}
