/*
 * Builds the personal page from the logged-in user and the UpdateBadgeManager counts, and redraws
 * it on any of the EVENTS. onCreateView wires every clickable id to onClick, registers the events
 * and draws once, and onDestroyView removes the same events. refresh fills in either the user's
 * head, name, balances and following count or the logged-out defaults, then the three badge
 * labels. onClick opens the help, setting and exchange pages directly. Every other tap needs a
 * user and opens login first when there is none.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

/**
 * "我的"页: 头像/昵称/玩吧蛋/玩吧豆, 消息中心、好友动态、粉丝(带新数量)、关注、订单、玩吧蛋兑换、赚玩吧蛋、收藏、编辑资料、设置.
 * 需要登陆的入口在未登陆时打开登陆界面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener, UIEventListener {

    // 玩吧蛋余额变化(签到、邀请码)、用户信息变化、消息中心/好友动态/粉丝红点、玩吧蛋兑换、登陆、退出、关注数变化
    private static final int[] EVENTS = {1002, 1003, 1005, 1006, 1008, 1014, 1016, 1018, 1022};

    private HeadView mHeadView;
    private TextView mTvName;
    private TextView mTvWanbaDan;
    private TextView mTvWanbaDou;
    private TextView mTvMsg;
    private TextView mTvFriendCircle;
    private TextView mTvFans;
    private TextView mTvFollowing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mPageName and mRoot come from BaseFragment, and mRoot must be set before the
        // findViewById calls below.
        mPageName = "MineFragment";
        mRoot = inflater.inflate(R.layout.mine_page_layout, container, false);
        mHeadView = (HeadView) mRoot.findViewById(R.id.hvMineHead);
        mTvName = (TextView) mRoot.findViewById(R.id.tvMineName);
        mTvWanbaDan = (TextView) mRoot.findViewById(R.id.tvMineWanbaDan);
        mTvWanbaDou = (TextView) mRoot.findViewById(R.id.tvMineWanbaDou);
        mTvMsg = (TextView) mRoot.findViewById(R.id.tvMineMsg);
        mTvFriendCircle = (TextView) mRoot.findViewById(R.id.tvMineFriendCircle);
        mTvFans = (TextView) mRoot.findViewById(R.id.tvMineFans);
        mTvFollowing = (TextView) mRoot.findViewById(R.id.tvMineFollowing);
        // Every id listed here must exist in mine_page_layout, because the findViewById result is
        // used without a null check.
        int[] clickIds = {R.id.llMineUser, R.id.tvMineWanbaDan, R.id.tvMineWanbaDou, R.id.tvMineMsg,
                R.id.tvMineFriendCircle, R.id.tvMineFans, R.id.tvMineFollowing, R.id.tvMineOrder,
                R.id.tvMineEggExchange, R.id.tvMineGetEgg, R.id.tvMineCollect, R.id.tvMineEditInfo,
                R.id.tvMineSetting};
        for (int id : clickIds) {
            mRoot.findViewById(id).setOnClickListener(this);
        }
        // Registered here and removed in onDestroyView, so the registration lasts as long as the
        // view.
        for (int event : EVENTS) {
            AppEngine.getInstance().getEventController().addUIEventListener(event, this);
        }
        // The first draw; later draws come from handleUIEvent.
        refresh();
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Returning null means this fragment's transitions use no custom animation.
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (int event : EVENTS) {
            AppEngine.getInstance().getEventController().removeUIEventListener(event, this);
        }
    }

    private CSProto.StForumUser getLoginUser() {
        // Both checks are needed: a login flag without loaded user infos still counts as logged
        // out here.
        if (LoginManager.getInstance().isLogin()
                && AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
            return AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo();
        }
        return null;
    }

    private void refresh() {
        CSProto.StForumUser user = getLoginUser();
        if (user != null) {
            mHeadView.setHeadAndFlag(user, this);
            mTvName.setText(user.getUserName());
            // The balance labels join the title and the number with no separator, while the
            // following label puts a space between them.
            mTvWanbaDan.setText(getString(R.string.wanba_dan_title) + user.getGoldCoins());
            mTvWanbaDou.setText(getString(R.string.wanba_dou_title) + user.getScores());
            mTvFollowing.setText(getString(R.string.my_attention) + " " + user.getFollowingNum());
        } else {
            // The logged-out branch resets every field, so a logout event leaves none of the
            // previous user's data on screen.
            mHeadView.setHeadImage(R.drawable.default_head);
            mTvName.setText(R.string.click_login);
            mTvWanbaDan.setText(R.string.wanba_dan_title);
            mTvWanbaDou.setText(R.string.wanba_dou_title);
            mTvFollowing.setText(R.string.my_attention);
        }
        // A tap on the head reaches onClick under hvMineHead, which is handled like llMineUser.
        mHeadView.setOnClickListener(this);
        UpdateBadgeManager badge = UpdateBadgeManager.getInstance();
        setBadgeText(mTvMsg, R.string.mine_msg_center, badge.getNewMsgCenterCount());
        setBadgeText(mTvFriendCircle, R.string.mine_friend_circle, badge.getNewFriendCount());
        setBadgeText(mTvFans, R.string.my_fans, badge.getNewFanCount());
    }

    private void setBadgeText(TextView tv, int titleRes, int count) {
        // A positive count is added in brackets, so 3 gives "title (3)". Zero or a negative count
        // shows the title alone.
        tv.setText(count > 0 ? getString(titleRes) + " (" + count + ")" : getString(titleRes));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These four entries work without login, and every other id falls through to the branch
        // that needs a user.
        if (id == R.id.tvMineWanbaDan) {
            IntentForwardUtils.gotoWanBaDanHelpActivity(getContext());
        } else if (id == R.id.tvMineWanbaDou) {
            IntentForwardUtils.gotoWanBaDouHelpActivity(getContext());
        } else if (id == R.id.tvMineSetting) {
            IntentForwardUtils.gotoSettingActivity(getContext());
        } else if (id == R.id.tvMineEggExchange) {
            IntentForwardUtils.gotoWanbaEggExchangeActivity(getContext());
        } else {
            CSProto.StForumUser user = getLoginUser();
            if (user == null) {
                // With no user, every tap that needs login opens the login flow instead of its
                // page.
                LoginManager.getInstance().doLogin(getContext());
            } else if (id == R.id.llMineUser || id == R.id.hvMineHead) {
                IntentForwardUtils.gotoUserCenterActivity(getContext(), user.getUserId(),
                        String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber());
            } else if (id == R.id.tvMineMsg) {
                // Each badge entry marks its count read before opening its page. Following has no
                // badge, so nothing is marked for it.
                UpdateBadgeManager.getInstance().onMessageCenterRead();
                IntentForwardUtils.gotoMessageCenterActivity(getContext(), 0);
            } else if (id == R.id.tvMineFriendCircle) {
                UpdateBadgeManager.getInstance().onFriendCricleRead();
                IntentForwardUtils.gotoFriendCircleActivity(getContext());
            } else if (id == R.id.tvMineFans) {
                UpdateBadgeManager.getInstance().onFansRead();
                // The last argument selects the list: 0 here for fans, and 1 below for following.
                IntentForwardUtils.gotoMyFriendActivity(getContext(), user.getUserId(), 0);
            } else if (id == R.id.tvMineFollowing) {
                IntentForwardUtils.gotoMyFriendActivity(getContext(), user.getUserId(), 1);
            } else if (id == R.id.tvMineOrder) {
                IntentForwardUtils.gotoMyOrderActivity(getContext());
            } else if (id == R.id.tvMineGetEgg) {
                IntentForwardUtils.gotoGetWanbaDanActivity(getContext());
            } else if (id == R.id.tvMineCollect) {
                IntentForwardUtils.gotoCollectionActivity(getContext());
            } else if (id == R.id.tvMineEditInfo) {
                IntentForwardUtils.gotoEditInfoFragment(getContext());
            }
        }
    }

    @Override
    public void handleUIEvent(Message msg) {
        // Every registered event triggers a full redraw; the message content is not used.
        refresh();
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }
}
