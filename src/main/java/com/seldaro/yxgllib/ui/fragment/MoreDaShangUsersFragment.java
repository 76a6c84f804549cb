/*
 * Shows the users who rewarded one post, chosen by the tid in the launching intent, and lets a
 * logged-in reader send a reward of their own. Once the screen has finished displaying, init looks
 * up the views and asks the grid page to refresh, which reaches doRefresh. Requests go out through
 * HttpHelper with mHandler, and replies come back to handleHttpResponse keyed by command number. A
 * successful list reply fills the header, the adapter and the paging cursors that doLoadMore sends
 * back. A successful reward reply lowers the locally held coin count, raises the counter and adds
 * the reader's own entry to the adapter.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.MoreDaShangUsersAdapter;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.DaShangUsersView;
import com.seldaro.yxgllib.ui.widget.msglist.MessageGridPage;

public class MoreDaShangUsersFragment extends NewBaseActivity implements View.OnClickListener, MessageGridPage.MessagePageDataSource {
    /**
     * Column count handed to the grid page in init.
     */
    private static final int MAX_COLUMNS = 12;
    /**
     * Intent extra keys read by getArugment; callers must put tid and author_id as ints and title
     * and author as strings, because they are read with getIntExtra and getStringExtra.
     */
    public static final String KEY_TID = "tid";
    public static final String KEY_TITLE = "title";
    public static final String KEY_AUTHOR = "author";
    public static final String KEY_AUTHORID = "author_id";
    private ImageView mBack;
    private MessageGridPage mMessageGrid;
    private MoreDaShangUsersAdapter mAdapter;
    private int mTid;
    private String mTitle;
    private String mNickName;
    private int mAuthorId;
    private TextView mExTitle;
    private TextView mArticleName;
    private TextView mExAuthor;
    private TextView mAuthor;
    private ImageView mReward;
    private TextView mRewardCount;
    private TextView mRewardTips;
    private View mLine1;
    private View mLine2;
    private DaShangUsersView mDaShangList;
    /**
     * Amount of the last successful reward, taken from the reward reply and subtracted from the
     * locally held coin count.
     */
    private int mReduceNum = 0;
    /**
     * Paging cursors from the latest successful list reply; doLoadMore sends both back, and they
     * stay null until the first such reply arrives.
     */
    private CSProto.PagingParam mTopPageParam;
    private CSProto.PagingParam mBottomPageParm;
    /**
     * Award count shown in mRewardCount; set from the list reply and raised by one for each
     * successful reward sent from this screen.
     */
    private int mRewardUsersNum;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_dashang_users_layout);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }
    /**
     * Copies the launch extras into fields; with no intent, or a missing extra, the ints stay or
     * fall back to 0 and the strings stay null.
     */
    private void getArugment(){
        if(getIntent()!=null){
            mTid = getIntent().getIntExtra(KEY_TID, 0);
            mTitle=getIntent().getStringExtra(KEY_TITLE);
            mNickName=getIntent().getStringExtra(KEY_AUTHOR);
            mAuthorId=getIntent().getIntExtra(KEY_AUTHORID, 0);
        }
    }
    private  void init(){
        // Must run first: doRefresh, triggered by performRefresh at the end, sends mTid, and
        // onClick compares against mAuthorId.
        getArugment();
        mBack=(ImageView) findViewById(R.id.ivBack);
        mMessageGrid=(MessageGridPage) findViewById(R.id.messageGrid);
        mMessageGrid.setUseEmptyView(false);
        mAdapter=new MoreDaShangUsersAdapter(getContext(), false);
        mExTitle=(TextView) findViewById(R.id.exTitle);
        mArticleName=(TextView) findViewById(R.id.articleName);
        mExAuthor=(TextView) findViewById(R.id.exAuthor);
        mAuthor=(TextView) findViewById(R.id.author);
        mReward=(ImageView) findViewById(R.id.reward);
        mRewardCount=(TextView) findViewById(R.id.reward_count);
        mRewardTips=(TextView) findViewById(R.id.reward_tips);
        mLine1=(View) findViewById(R.id.line1);
        mLine2=(View) findViewById(R.id.line2);
        mDaShangList=(DaShangUsersView) findViewById(R.id.dashang_user_view);
        mBack.setOnClickListener(this);
        mReward.setOnClickListener(this);
        // The data source is set before performRefresh so that the refresh reaches doRefresh and
        // loads the first page.
        mMessageGrid.setDataSource(this);
        mMessageGrid.setOnListViewItemClickListener(new MessageGridPage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
            }
        });
        mMessageGrid.setColumNum(MAX_COLUMNS);
        mMessageGrid.setAdapter(mAdapter);
        mMessageGrid.performRefresh();
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // When the network check passes, replies are told apart by msg.arg1; otherwise msg.obj
        // carries the command number as an Integer.
        if(checkNetworkMsg(msg)){
            // award users list response
            if(msg.arg1==1011){
                CSProto.CommunityGetAwardUsersSC awardusers=(CSProto.CommunityGetAwardUsersSC) msg.obj;
                // Return code 1 is the only case that updates the screen; a null reply or any
                // other code ends the refresh and shows a failure toast.
                if(awardusers!=null&&awardusers.getRet().getNumber()==1){
                    // The title and author come from the launch extras, not from the reply; only
                    // the award count, the user list and the cursors come from the server.
                    mExTitle.setText(getString(R.string.dashang_articlename));
                    mArticleName.setText(mTitle);
                    mLine1.setVisibility(View.VISIBLE);
                    mExAuthor.setText(getString(R.string.dashang_author));
                    mAuthor.setText(mNickName);
                    mLine2.setVisibility(View.VISIBLE);
                    mReward.setVisibility(View.VISIBLE);
                    mRewardUsersNum=awardusers.getAwardTimes();
                    mRewardCount.setText(String.valueOf(mRewardUsersNum));
                    mRewardTips.setVisibility(View.VISIBLE);
                    // A SLIDE_DOWN reply comes from doRefresh and passes true to both the adapter
                    // and completeRefresh, while a SLIDE_UP reply from doLoadMore passes false;
                    // completeRefresh also gets whether any users arrived, so an empty list gives
                    // false.
                    mAdapter.setDataList(awardusers.getAwardUsersList(), awardusers.getSlide()==CSProto.eSlide.SLIDE_DOWN?true:false);
                    mMessageGrid.completeRefresh(awardusers.getAwardUsersList().size()>0?true:false, awardusers.getSlide()==CSProto.eSlide.SLIDE_DOWN?true:false);
                    // Cursors are replaced on every successful reply, so the next doLoadMore
                    // continues from this page.
                    mTopPageParam=awardusers.getTop();
                    mBottomPageParm=awardusers.getBottom();
                    
                }else{
                    mMessageGrid.completeRefresh(true, false);
                    Toast.makeText(getContext(), getString(R.string.get_data_failed),Toast.LENGTH_SHORT).show();
                }
            // award post response
            }else if(msg.arg1==1005){
                CSProto.CommunityAwardSC communityAwardSC=(CSProto.CommunityAwardSC) msg.obj;
                if(communityAwardSC!=null&&communityAwardSC.getRet().getNumber()==1){
                    // The awarded amount fills the placeholder in award_post_suc.
                    Toast.makeText(getContext(), String.format(getString(R.string.award_post_suc), communityAwardSC.getAwardNum()), Toast.LENGTH_SHORT).show();
                    mReduceNum=communityAwardSC.getAwardNum();
                    // Passes the current gold coins minus the award to setWanbaEgge; for example
                    // 50 coins and an award of 10 stores 40.
                    AppEngine.getInstance()
                    .getLoginInfoManager()
                    .setWanbaEgge(
                            AppEngine.getInstance().getLoginInfoManager()
                                    .getUserInfos().getForumUserInfo()
                                    .getGoldCoins() - mReduceNum);
                    // The counter goes up by one locally instead of reloading the list.
                    mRewardUsersNum=mRewardUsersNum+1;
                    mRewardCount.setText(String.valueOf(mRewardUsersNum));
                    addDaShangUserhead();
                }else if(communityAwardSC!=null&&communityAwardSC.getRet().getNumber()==8){
                    Toast.makeText(getContext(), R.string.frencey_word, Toast.LENGTH_SHORT).show();
                }else if(communityAwardSC!=null&&communityAwardSC.getRet().getNumber()==13){
                    Toast.makeText(getContext(), R.string.egg_not_enough, Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getContext(), R.string.award_post_fail, Toast.LENGTH_SHORT).show();
                }
            }
            
        }else if(msg.obj!=null){
            // Both commands show the same network error toast; any other command is ignored.
            int command = (Integer) msg.obj;
            if(command == 1011){
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }else if(command == 1005){
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
            }
        }
    
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        }else if(id==R.id.reward){
            // Logged-out users are sent to login instead; rewarding oneself is blocked by
            // comparing the settings user id with the author id from the intent.
            if (LoginManager.getInstance().isLogin()) {
                 if (AppEngine.getInstance().getSettings()
                        .getUserId() == mAuthorId) {
                     Toast.makeText(getContext(), R.string.cant_reward_self, Toast.LENGTH_SHORT).show();
                 }else{
                     // Each entry of award_choose_num becomes a label through wanbadan_num plus a
                     // parsed amount at the same index, so an entry "10" gives the number 10 and
                     // the dialog position picks the amount directly.
                     String[] playList = getResources().getStringArray(R.array.award_choose_num);
                     final String[] jingList = new String[playList.length];
                     final int[] jingNumList=new int[playList.length];
                     for(int i=0;i<playList.length;i++){
                         jingList[i]=String.format(getContext().getResources().getString(R.string.wanbadan_num),playList[i]);
                         jingNumList[i]=Integer.parseInt(playList[i]);
                     }
                    BottomListDialog BottomlistDialog = new BottomListDialog(
                            getContext());
                    BottomlistDialog.setData(jingList);
                    BottomlistDialog.show();
                    BottomlistDialog
                            .setOnItemClick(new BottomListDialog.OnContentClickListener() {

                                @Override
                                public void onContentItemClick(int position) {
                                    int num = jingNumList[position];
                                    // When the balance is below the chosen amount, egg_not_enough
                                    // is shown and no request is sent.
                                    if(AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getGoldCoins()>=num){
                                        HttpHelper.CommunityAward(mHandler, mTid, num);
                                    }else{
                                        Toast.makeText(getContext(), R.string.egg_not_enough, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                 }
            }else{
                LoginManager.getInstance().doLogin(getContext());
            }
        }
    }
    private void addDaShangUserhead(){
        // Builds the reader's own entry from settings; uid is set only when positive, and name and
        // portrait only when non-null, because protobuf builder setters reject null.
        CSProto.UserMiniInfo.Builder user=CSProto.UserMiniInfo.newBuilder();
        if(AppEngine.getInstance().getSettings().getUserId()>0){
            user.setUid(AppEngine.getInstance().getSettings().getUserId());
        }
        if(AppEngine.getInstance().getSettings().getUserName()!=null){
            user.setNickname(AppEngine.getInstance().getSettings().getUserName());
        }
        if(AppEngine.getInstance().getSettings().getUserHeadUrl()!=null){
            user.setPortraitUrl(AppEngine.getInstance().getSettings().getUserHeadUrl());
        }
        CSProto.UserMiniInfo userinfo=user.build();
        mAdapter.addNewDaShangUsers(userinfo);
        // notify other screens that a new reward user head was added
        Message notifyMessage = AppEngine.getInstance().getEventDispatcher()
                .obtainMessage(1043);
        notifyMessage.obj = userinfo;
        AppEngine.getInstance().getEventDispatcher()
                .dispatchMessage(notifyMessage);
    }

    @Override
    public boolean doLoadMore() {
        // SLIDE_UP with the stored cursors asks for the next page after the one last received.
        HttpHelper.getMoreDaShangUsers(mHandler, mTid, CSProto.eSlide.SLIDE_UP, mTopPageParam, mBottomPageParm);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // SLIDE_DOWN with no cursors fetches the first page again, and its reply replaces the
        // stored cursors.
        HttpHelper.getMoreDaShangUsers(mHandler, mTid, CSProto.eSlide.SLIDE_DOWN, null,null);
        return true;
    }
}
