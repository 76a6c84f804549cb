/*
 * A full-screen login dialog that reads an email and password and sends them to HttpHelper.login
 * through the app's common handler. It closes itself when a "bd_login_suc" broadcast arrives, not
 * when the login button is clicked. The broadcast receiver is registered in the constructor,
 * unregistered on every stop, and registered again in onStart once the field has been cleared.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;

public class WanbaLoginDialog extends Dialog {

    private LoginSucReceiver mReceiver;
    private EditText etEmail;
    private EditText etPassword;

    public WanbaLoginDialog(BaseActivity activity) {
        super(activity, R.style.loginDialog);
        init();
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The null check avoids a second registration on the first show, because the constructor
    	// already registered a receiver.
    	if (mReceiver == null) {
    		registerReceiver();
    	}
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// Unregistering happens on every stop, and registering happens again on the next start.
    	unRegisterReceiver();
    }

    private void init() {
        setContentView(R.layout.dialog_wanba_login);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Resizes the window when the soft keyboard opens, instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        initBtns();
        registerReceiver();
    }
    
    private void registerReceiver(){
        // A new receiver is created on each registration; mReceiver holds the only reference
        // needed to unregister it.
        mReceiver = new LoginSucReceiver();
        IntentFilter intetFilter = new IntentFilter("bd_login_suc");
        getContext().registerReceiver(mReceiver, intetFilter);
    }
    
    private void unRegisterReceiver(){
        if (mReceiver != null) {
            // Clearing the field lets onStart detect that a fresh registration is needed.
            getContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private void initBtns() {
    	ImageView close = (ImageView) findViewById(R.id.ivClose);
    	close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WanbaLoginDialog.this.dismiss();
			}
		});
        TextView tvLogin = (TextView) findViewById(R.id.tvLogin);
        tvLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
    }
    
    private void doLogin(){
        // 60 * 60 * 24 * 365 * 60 is 1,892,160,000 seconds, about 60 years, which still fits in an
        // int (limit 2,147,483,647).
        final int expireTime = 60 * 60 * 24 * 365 * 60;
    	String email = etEmail.getText().toString().trim();
    	String pwd = etPassword.getText().toString().trim();
    	// Both fields are trimmed, and only the processed form of the password is sent.
    	String result = CommonUtils.processPassword(pwd);
    	HttpHelper.login(AppEngine.getInstance().getCommonHandler(), CSProto.eThirdType.valueOf(3), 
    			email, result, expireTime);
    }
    
    /** Closes the dialog once a login success broadcast arrives. */
    private class LoginSucReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissing the dialog leads to onStop, which unregisters this receiver.
            dismiss();
        }
        
    }

}
