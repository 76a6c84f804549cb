/*
 * Help activity that reuses wanba_help_layout, filling its title and tvHelpContent views with the
 * dou strings; tapping llLogo finishes it.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;

/**
 * 玩吧豆说明页
 */
public class WanBaDouHelp extends NewBaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wanba_help_layout);
        ((TextView) findViewById(R.id.title)).setText(R.string.wanba_dou_help_title);
        ((TextView) findViewById(R.id.tvHelpContent)).setText(R.string.wanba_dou_help_content);
        // llLogo is the only view wired to this listener, and onClick finishes regardless of the
        // view passed in.
        findViewById(R.id.llLogo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void handleHttpResponse(Message msg) {
    }
}
