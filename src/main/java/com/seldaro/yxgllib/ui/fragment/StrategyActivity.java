/*
 * Activity that shows strategy_activity_layout, ignores HTTP replies and runs its init() from
 * onActivityDisplayFinished rather than from onCreate.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class StrategyActivity extends NewBaseActivity {
    
    public static final String KEY_TITLE = "title";

    private List<CSProto.GroupStruct> mGroupList = new ArrayList<CSProto.GroupStruct>();

    private StrategyFragment mFragment;
    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.strategy_activity_layout);
    }

    /**
     * init() runs in this NewBaseActivity callback after super has handled it, not during
     * onCreate.
     */
    @Override
    public void onActivityDisplayFinished()
    {
        super.onActivityDisplayFinished();

        init();
    }

    @Override
    protected void handleHttpResponse(Message msg) {

    }

    private void init() {
    }
}
