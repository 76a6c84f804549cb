/*
 * Lists the user's statement records once the screen has displayed, with pull-to-refresh turned
 * off. init binds the page to this data source and calls performRefresh, which reaches doRefresh;
 * the reply comes back to handleHttpResponse through mHandler.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.MyEggRecordAdapter;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;

public class MyEggRecordFragment extends NewBaseActivity implements MessagePage.MessagePageDataSource {
    private ImageView mBack;
    private MessagePage mMessagePage;
    private MyEggRecordAdapter mMyEggRecordAdapter;

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myegg_record_layout);
        setConvertView(R.id.myegg_record_container);
        applySkin();
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    @Override
    public void handleHttpResponse(Message msg) {
        if(checkNetworkMsg(msg)){
            // statement record list response
            if(msg.arg1==314){
                CSProto.GetStatementRecordListSC statementRecordListSC=(CSProto.GetStatementRecordListSC) msg.obj;
                if(statementRecordListSC!=null&&statementRecordListSC.getRet().getNumber()==1){
                    mMyEggRecordAdapter.addDataList(statementRecordListSC.getRecordsList(), true);
                    mMessagePage.completeRefresh(false, true);
                }else if(statementRecordListSC!=null&&statementRecordListSC.getRet().getNumber()==6){
                    mMessagePage.completeRefresh(false, true);
                }
                    else{
                    mMessagePage.completeRefresh(true, false);
                }
            }
        }else {
            // A failed network check ends loading the same way without looking at which command
            // failed.
            mMessagePage.completeRefresh(true, false);
        }
    }
    private void init(){
        mMessagePage=(MessagePage) findViewById(R.id.messager);
        mMessagePage.setDataSource(this);
        // With refresh disabled, the performRefresh call at the end of init is what loads the
        // records.
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.DISABLED);
        mMyEggRecordAdapter=new MyEggRecordAdapter(getContext());
        mMessagePage.setAdapter(mMyEggRecordAdapter);
        mBack=(ImageView) findViewById(R.id.ivBack);
        mBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mMessagePage.performRefresh();
    }

    @Override
    public boolean doLoadMore() {
        // No request is sent for further pages; every record shown comes from the doRefresh
        // request.
        return true;
    }

    @Override
    public boolean doRefresh() {
        HttpHelper.getWanbadanRecordList(mHandler);
        return true;
    }
}
