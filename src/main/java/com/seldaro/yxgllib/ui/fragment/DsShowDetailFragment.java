/*
 * Lists superior forum users page by page in a pull-to-refresh MessagePage. doRefresh and
 * doLoadMore request a page through getData. handleHttpResponse turns the returned users into
 * DsValueBean rows via readyData, then either replaces or appends the adapter's data. mPageNum
 * counts successful loads, so each request asks for the next page. readyData finds each user's
 * superior group with getUserGroup and splits its pipe- and hash-delimited strings into arrays;
 * views are bound only once display has finished.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.DsShowListAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class DsShowDetailFragment extends NewBaseActivity implements View.OnClickListener, MessagePage.MessagePageDataSource {


    private static final int FRIST_PAGE = 1;
    private MessagePage pullRefreshView;
    private DsShowListAdapter dsShowAdapter;
    private View backImage;
    private ArrayList<DsValueBean> dsValueListData;
    private List<CSProto.StForumUser> origialData;
    private TextView tvIntroduce;
    private int mPageNum;
    /**
     * Stays false until the first first-page load succeeds; after that, each successful refresh
     * also shows a success toast.
     */
    private boolean firstIn;


    public static final int SPECIAL_DS_CLICK_FLAG = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ds_show_fragement);
        setConvertView(R.id.rel_ds_container);
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // init binds the views and starts the first refresh, so nothing is set up until display
        // has finished.
        init();
    }


    @Override
    public void handleHttpResponse(Message msg) {
        removeProgressDialog();
        // Only arg1 49 is handled; a failed network check ends the refresh with a false result
        // instead.
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
                case 49:
                    CSProto.SpecialGroupListSC specialSC = (CSProto.SpecialGroupListSC) msg.obj;
                    // The refresh indicator is closed before the return code is checked, so it
                    // stops whether or not data arrived.
                    pullRefreshView.completeRefresh(true, true);

                    // A return code of 1 counts as success; any other code, or a null message
                    // object, shows the no-more-data toast without advancing the page.
                    if (specialSC != null && specialSC.getRet().getNumber() == 1) {
                        // Trace: doRefresh sets 0 and requests page 0, and success raises it to 1,
                        // which equals FRIST_PAGE, so the list is replaced; a load-more then
                        // requests page 1, and success raises it to 2 and appends the rows.
                        mPageNum++;
                        origialData = specialSC.getUsersList();
                        dsValueListData = readyData(origialData);
                        if (origialData != null) {
                            if (mPageNum == FRIST_PAGE) {
                                dsShowAdapter.clearData();
                                dsShowAdapter.addData(dsValueListData);
                                if(firstIn){
                                    pullRefreshView.showToast(getString(R.string.refresh_suc));
                                }
                                firstIn = true;
                            } else {
                                dsShowAdapter.addData(dsValueListData);
                            }
                        }
                    } else {
                        pullRefreshView.showToast(getString(R.string.nomore_data));
                    }
                    break;
            }
        } else {
            pullRefreshView.completeRefresh(true, false);
        }
    }

    /**
     * mPage is sent as given; callers pass the number of successful loads so far, starting at 0.
     */
    private void getData(int mPage) {
        HttpHelper.getSpecialGroupList(mHandler, 999, CSProto.eForumGroupType.E_ForumGroupType_Superior, mPage);
    }

    public void init() {
        backImage = findViewById(R.id.llLogo);
        backImage.setOnClickListener(this);

        tvIntroduce = (TextView) findViewById(R.id.tvIntroduce);
        tvIntroduce.setOnClickListener(this);


        pullRefreshView = (MessagePage) findViewById(R.id.ds_list);

        pullRefreshView.setOnListViewItemClickListener(new MessagePage.OnListViewItemClickListener() {
            @Override
            public void onListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                DsValueBean sUser = (DsValueBean) listView.getItemAtPosition(position);
                Bundle arg = new Bundle();
                arg.putInt("userId", sUser.getStFormUser().getUserId());
            }
        });

        dsShowAdapter = new DsShowListAdapter(getContext());
        pullRefreshView.setAdapter(dsShowAdapter);
        pullRefreshView.setDataSource(this);
        pullRefreshView.performRefresh();
    }


    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.llLogo) {
            finish();
        } else if (vId == R.id.tvIntroduce) {
            gotoIntroduce();
        }
    }

    private void gotoIntroduce() {
        IntentForwardUtils.gotoBBSHelpActivity(getContext(), "ds_show_guide.html", getString(R.string.wb_ds_show_introduce));
    }

    /**
     * Builds one DsValueBean per user, in order; a user without a superior group gets a bean with
     * only the user and a null verify text, leaving the arrays null and size 0.
     */
    private ArrayList<DsValueBean> readyData(List<CSProto.StForumUser> data) {
        ArrayList<DsValueBean> mData = new ArrayList<DsValueBean>();

        for (CSProto.StForumUser stFormUser : data) {
            CSProto.StForumUserGroup userGroupAdAndGoodAt = getUserGroup(stFormUser.getUserGroupsList());
            DsValueBean dsValue = new DsValueBean();
            dsValue.setDsVerify(userGroupAdAndGoodAt != null ? userGroupAdAndGoodAt.getSave2() : null); // 设置当前大神的说明
            dsValue.setStFormUser(stFormUser);
            if (userGroupAdAndGoodAt != null) {
                // For example, "12|34" gives ["12","34"]; String.split drops trailing empty
                // strings, so "12|" gives a single entry.
                String dsGoodAtGame = userGroupAdAndGoodAt.getGoodAtIdStrs().trim();
                String dsGoodAtValue[] = dsGoodAtGame.split("\\|");
                String dsValueStr = userGroupAdAndGoodAt.getInfoSummary().trim();
                String value[] = dsValueStr.split("\\|");
                int valueLen = value.length;
                int goodAtLen = dsGoodAtValue.length;
                dsValue.setSize(valueLen);
                String[] scoreValue = new String[valueLen];
                String[] valueName = new String[valueLen];
                String[] goodAtGame = new String[goodAtLen];
                for (int k = 0; k < goodAtLen; k++) {
                    goodAtGame[k] = dsGoodAtValue[k];
                }


                // Each entry is name#score, so "Kills#95|Wins#80" gives names [Kills, Wins] and
                // values [95, 80]; an entry without # leaves its value null, and anything after a
                // second # is ignored.
                for (int j = 0; j < valueLen; j++) {
                    String[] score = value[j].split("\\#");
                    int scoreLen = score.length;
                    for (int i = 0; i < scoreLen; i++) {
                        if (i == 0) {
                            valueName[j] = score[0];
                        } else {
                            scoreValue[j] = score[1];
                        }
                    }
                }
                dsValue.setValue(scoreValue);
                dsValue.seValuetName(valueName);
                dsValue.setGoodAtGameId(goodAtGame);


            }
            mData.add(dsValue);
        }
        return mData;
    }

    /**
     * Returns the first group whose id equals the superior group type, or null when the list is
     * null or has no match.
     */
    public static CSProto.StForumUserGroup getUserGroup(List<CSProto.StForumUserGroup> groupList) {
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                CSProto.StForumUserGroup group = groupList.get(i);
                if (group.getUserGroupId() == CSProto.eForumGroupType.E_ForumGroupType_Superior.getNumber()) {
                    return group;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Row model: value and valueName are parallel arrays indexed alike, and both have length size
     * when a superior group was found.
     */
    public class DsValueBean {

        CSProto.StForumUser stFormUser;
        String[] value;
        String[] valueName;
        int size;
        String dsVerify;
        String[] goodAtGameId;

        public String[] getGoodAtGameId() {
            return goodAtGameId;
        }

        public void setGoodAtGameId(String[] goodAtGameId) {
            this.goodAtGameId = goodAtGameId;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }

        public String[] getValue() {
            return value;
        }

        public void setValue(String[] value) {
            this.value = value;
        }

        public void seValuetName(String[] name) {
            this.valueName = name;
        }

        public String[] getValueName() {
            return valueName;
        }

        public String getDsVerify() {
            return dsVerify;
        }

        public void setDsVerify(String dsVerify) {
            this.dsVerify = dsVerify;
        }

        public CSProto.StForumUser getStFormUser() {
            return stFormUser;
        }

        public void setStFormUser(CSProto.StForumUser stFormUser) {
            this.stFormUser = stFormUser;
        }
    }


    @Override
    public boolean doLoadMore() {
        // Requests page mPageNum, which after n successful loads is n.
        getData(mPageNum);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Resetting to 0 makes the next successful response count as FRIST_PAGE, so it replaces
        // the list instead of appending to it.
        mPageNum = 0;
        getData(mPageNum);
        return true;
    }
}
