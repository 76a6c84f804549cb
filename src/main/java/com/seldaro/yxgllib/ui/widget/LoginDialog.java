/*
 * A full-screen dialog that offers login choices to a hosting BaseActivity. The two third-party
 * options call login, which packs the chosen type into a Bundle and opens an OauthFragment. The
 * other two options record an analytics event and open the wanba login or register dialog. Every
 * option ends by dismissing this dialog, and the close icon only dismisses it. The register icon
 * is hidden whenever AppEngine.sIsResLimit is set.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.ui.fragment.OauthFragment;
import com.umeng.analytics.MobclickAgent;

public class LoginDialog extends Dialog {

    /** context */
    private BaseActivity mActivity = null;

    public LoginDialog(int theme, BaseActivity acty) {
        super(acty, theme);
        mActivity = acty;
        init();
    }

    /** 初始化 */
    private void init() {
        this.setContentView(R.layout.dialog_login);
        // Setting the layout after setContentView stretches the dialog window to the full screen.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.initBtns();
    }

    /** 加载按钮 */
    private void initBtns() {
        ImageView close = (ImageView) this.findViewById(R.id.ivClose);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginDialog.this.dismiss();
            }
        });

        TextView qq = (TextView) this.findViewById(R.id.qq);
        qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginDialog.this.login(CSProto.eThirdType.valueOf(2));
            }

        });

        TextView sina = (TextView) this.findViewById(R.id.sina);
        sina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginDialog.this.login(CSProto.eThirdType.valueOf(1));
            }

        });

        TextView wanba = (TextView) this.findViewById(R.id.wanba);
        wanba.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginDialog.this.getContext(), "132");
                // The next dialog is created from the activity and shown before this one is
                // dismissed.
                WanbaLoginDialog d = new WanbaLoginDialog(mActivity);
                d.show();
                LoginDialog.this.dismiss();
            }

        });

        ImageView ivRegister = (ImageView) this.findViewById(R.id.ivRegister);
        // sIsResLimit decides only the icon's visibility; its listener is attached either way.
        if (AppEngine.sIsResLimit) {
            ivRegister.setVisibility(View.GONE);
        } else {
            ivRegister.setVisibility(View.VISIBLE);
        }
        ivRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(LoginDialog.this.getContext(), "134");
                WanbaRegisterDialog d = new WanbaRegisterDialog(mActivity);
                d.show();
                LoginDialog.this.dismiss();
            }

        });
    }

    /** oauth login fragment */
    public void login(CSProto.eThirdType type) {
    	// Sends the enum's protocol number under "thirdType" and the fixed value 100 under
    	// "oauthType".
    	Bundle oauthBundle = new Bundle();
    	oauthBundle.putInt("thirdType", type.getNumber());
    	oauthBundle.putInt("oauthType", 100);
    	OauthFragment oauthFragment = new OauthFragment();
		// The activity's home state chooses between its two navigation calls, startFragment and
		// replaceFragment.
		if (mActivity.isEnteredHome()) {
			mActivity.startFragment(oauthFragment,oauthBundle);
		} else {
			mActivity.replaceFragment(oauthFragment, oauthBundle);
		}
        // Dismissal happens after navigation is requested, on both branches.
        this.dismiss();
    }
}
