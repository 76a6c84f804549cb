/*
 * A full-screen registration dialog that validates an email, a password and its confirmation, then
 * sends the email and the processed password to HttpHelper.registerWanba. It closes at once,
 * without waiting for the reply. Validation runs on each register click and stops at the first
 * failing rule, showing that rule's toast.
 */
package com.seldaro.yxgllib.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class WanbaRegisterDialog extends Dialog {

    private Context mContext = null;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etConfirmPassword;

    public WanbaRegisterDialog(Context context) {
        super(context, R.style.loginDialog);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_wanba_register);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        initBtns();
    }

	private void initBtns() {
    	ImageView close = (ImageView) findViewById(R.id.ivClose);
    	close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        TextView tvRegister = (TextView) findViewById(R.id.tvRegister);
        tvRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The analytics event is logged on every click, before validation and whatever its
				// result.
				MobclickAgent.onEvent(getContext(), "135");
				if (checkInput()) {
					doRegister();
					// The dialog closes right after the request is issued, whatever its outcome.
					dismiss();
				}
			}
		});
    }
    
    private boolean checkInput(){
        boolean isAvailableEmail = false;
        String email = etEmail.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        String pwdConf = etConfirmPassword.getText().toString().trim();
        if (email.length() > 20 || email.length() < 6) {
            Toast.makeText(mContext, R.string.error_hint1, Toast.LENGTH_SHORT).show();
        } else if(CommonUtils.containsFullWidthChar(email)) {
        	Toast.makeText(mContext, R.string.error_hint2, Toast.LENGTH_SHORT).show();
        } else if (!Utils.isEMail(email)) {
            Toast.makeText(mContext, R.string.error_hint3, Toast.LENGTH_SHORT).show();
        } else if (!pwd.matches("^[0-9A-Za-z]{6,20}$")) {
            Toast.makeText(mContext, R.string.error_hint4, Toast.LENGTH_SHORT).show();
        } else if (!pwd.equals(pwdConf)) {
            Toast.makeText(mContext, R.string.error_hint5, Toast.LENGTH_SHORT).show();
        } else {
            isAvailableEmail = true;
        }
        
        return isAvailableEmail;
    }
    
    private void doRegister(){
        String email = etEmail.getText().toString().trim();
        String pwd = etPassword.getText().toString().trim();
        // Only the processed form of the password is sent, in the same way as the login dialog.
        String result = CommonUtils.processPassword(pwd);
    	HttpHelper.registerWanba(AppEngine.getInstance().getCommonHandler(), email, result);
    }

}
