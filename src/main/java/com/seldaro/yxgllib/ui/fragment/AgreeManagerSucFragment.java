/*
 * Success screen whose texts depend on a look type read from the intent: 1 (the default), 2, or
 * any other value. Type 1 fills in a manager name and a game name. Type 2 uses the logged-in forum
 * user's name and sets the background and icon to their selected state. Other values show the
 * manager-application text and the help view. Back only finishes the activity.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;

public class AgreeManagerSucFragment extends NewBaseActivity {

    public static final String KEY_MANAGER_NAME = "manager_name";
    public static final String KEY_GAME_NAME = "game_name";
    
    /**
     * The "is_host" extra carries an int look type, one of the constants below, and defaults to 1
     * when missing.
     */
    public static final String KEY_LOOK_TYPE = "is_host";
    
    public static final int HOST_AGREE_MANAGER = 1;
    
    public static final int APPLY_HOST_SUC = 2;
    
    public static final int APPLY_MANAGER_SUC = 3;
    
    private String mUserName;
    
    private String mGameName;
    
    private int mLookType;
    
    private ImageView mBack;
    
    private TextView mManagerName;
    
    private TextView mFromZq;
    
    private TextView mHelpHost;
    
    private RelativeLayout mBgUp;
    
    private ImageView mSucIcon;
    
    private TextView mTitle;
    
    private TextView mManageInfo;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       this.setContentView(R.layout.agree_manager_suc_layout);
       init();
    }
    
    
    
    private void initArgument() {
        if (getIntent() != null) {
            mUserName = getIntent().getStringExtra(KEY_MANAGER_NAME);
            mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
            mLookType = getIntent().getIntExtra(KEY_LOOK_TYPE, 1);
        }
    }
    
    private void init() {
        initArgument();
        mBack = (ImageView) findViewById(R.id.ivBack);
        mManagerName = (TextView) findViewById(R.id.managerName);
        mFromZq = (TextView) findViewById(R.id.from_zq);
        mHelpHost = (TextView) findViewById(R.id.helpHost);
        mManageInfo = (TextView) findViewById(R.id.manage_info);
        mBgUp = (RelativeLayout)findViewById(R.id.bg_up);
        mSucIcon = (ImageView) findViewById(R.id.suc_icon);
        // The literals 1 and 2 match HOST_AGREE_MANAGER and APPLY_HOST_SUC. Every other value,
        // including APPLY_MANAGER_SUC, goes to the last branch.
        if (mLookType == 1) {
            mManagerName.setText(getString(R.string.agree_manager_suc_info_name, mUserName));
            mFromZq.setText(getString(R.string.agree_manager_suc_from_zq, mGameName));
            mHelpHost.setVisibility(View.GONE);
            mBgUp.setSelected(false);
            mSucIcon.setSelected(false);
        } else if (mLookType == 2){
            // Without forum user info, the name text is left as the layout provides it.
            if (AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo() != null) {
                mManagerName.setText(getString(R.string.host_apply_suc, AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo()
                    .getUserName()));
            }
            
            if (mTitle != null) {
                mTitle.setText("123");
            }
            mFromZq.setText(R.string.host_apply_suc_down);
            mManageInfo.setText(R.string.host_apply_suc_info);
            mHelpHost.setVisibility(View.GONE);
            // Only type 2 sets the selected state, so the selector drawables can style the host
            // case differently.
            mBgUp.setSelected(true);
            mSucIcon.setSelected(true);
        }else {
            // Uses mGameName from the intent. A missing extra leaves it null in the formatted
            // string.
            mManagerName.setText(R.string.manager_apply_suc);
            mFromZq.setText(getString(R.string.thanks_to_be_mmanager, mGameName));
            mHelpHost.setVisibility(View.VISIBLE);
            mBgUp.setSelected(false);
            mSucIcon.setSelected(false);
        }
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleHttpResponse(Message msg) {
    
    }
}
