/*
 * Shows an about screen: a fixed title, a logo looked up by name in the plugin package's
 * resources, and a version line built from the installed package info. Setup runs once from
 * onCreate after the layout is set.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;

/**
 * 关于玩吧Fragment
 */
public class AboutFragment extends NewBaseActivity implements View.OnClickListener{

    private LinearLayout llLogo;
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_about);
		init();
	}

	private void init()
	{
		mPageName = "AboutFragment";
		llLogo = (LinearLayout)findViewById(R.id.llLogo);
	    llLogo.setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText("关于玩吧");
		ImageView ivLogo=(ImageView)findViewById(R.id.ivLogoAbout);
		TextView tvVer =(TextView)findViewById(R.id.tvVer);
		try
		{
			// getIdentifier returns 0 when no drawable named icon is found, so the layout's own
			// image stays; an exception from the lookup is swallowed with the same result.
			int id=getResources().getIdentifier(
					"icon",
					"drawable",
					AppEngine.getInstance().getAppConfig().getPackageNameForPlugin());
			
			if(id>0)
			{
				ivLogo.setImageResource(id);
			}
		}catch(Exception e)
		{

		}
		
		try 
		{
			PackageInfo pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
			// The {ver} token in the about_ver string is replaced with versionName; if the package
			// can't be found, "1.0" is shown instead.
			tvVer.setText(getString(R.string.about_ver).replace("{ver}", pi.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			tvVer.setText(getString(R.string.about_ver).replace("{ver}", "1.0"));
		}
		findViewById(R.id.btnHaoPing).setOnClickListener(this);
		findViewById(R.id.btnZhaoMu).setOnClickListener(this);
	}
	
	@Override
	public void handleHttpResponse(Message object) {
		
	}

    @Override
    public void onClick(View v) {
        // Of the three views registered in init, only the logo area has an action; the two buttons
        // reach their branches and do nothing.
        int id = v.getId();
        if (id == R.id.btnHaoPing) {
        } else if (id == R.id.btnZhaoMu) {
        } else if (id == R.id.llLogo) {
            finish();
        }
    }

}
