/*
 * Shows two tabs, fans and follows, for a user id given in the launching intent, each backed by a
 * MyFriendListFragment. onCreate reads the intent before init, because init opens the tab chosen
 * by mType and the pager adapter reads mUserId. The adapter returns the same two fragment
 * instances with fresh arguments, and selecting a tab posts a doRefresh to that fragment.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.viewpagerindicator.TabPageIndicator;

public class MyFriendFragment extends NewBaseActivity implements View.OnClickListener {
	private ImageView ivBack;
	private TextView tvTitle;
	private FragmentPagerAdapter mAdapter;

	private MyFriendListFragment fansFragment;
	private MyFriendListFragment followFragment;

	private int mUserId;

	/**
	 * Tab to open first; TYPE_FANS and TYPE_GUANZHU match adapter positions 0 and 1.
	 */
	private int mType = 0;
	public static final int TYPE_FANS = 0;
	public static final int TYPE_GUANZHU = 1;
	public static final String KEY_TYPE = "type";
	public static final String EXTRA_USERID = "extra_userid";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_myfriend);
		setConvertView(R.id.friend_parent);
        initArugment();
		init();
		applySkin();
	}

    private void initArugment() {
        if (getIntent() != null) {
            // Missing extras fall back to the fans tab and user id 0.
            mType = getIntent().getIntExtra(KEY_TYPE, TYPE_FANS);
            mUserId = getIntent().getIntExtra(EXTRA_USERID, 0);
        }
    }

    private void init() {

		mPageName = "MyFriendFragment";

		fansFragment = new MyFriendListFragment();
		followFragment = new MyFriendListFragment();

		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(getResources().getString(R.string.good_friends));
		ivBack.setOnClickListener(this);

        if (mUserId == AppEngine.getInstance().getSettings().getUserId()) {
            mUserId = AppEngine.getInstance().getSettings().getUserId();
        }

		mAdapter = new MyFriendPagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mAdapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setCurrentItem(mType);

		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                
                // getItem returns the held fragment rather than a new one, and the refresh is
                // posted to mHandler so it runs after this callback returns.
                final MyFriendListFragment fragment = (MyFriendListFragment) mAdapter.getItem(pos);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        fragment.doRefresh();
                    }
                });

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

	}

	@Override
    public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			finish();
		}
	}

	class MyFriendPagerAdapter extends FragmentPagerAdapter {

		public MyFriendPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Builds a new Bundle on each call; the user id is put only when it is above 1, so ids 0
		 * and 1 leave it out. Position 0 gets the fans fragment with extra_is_getfans true, and
		 * any other position gets the follow fragment with false.
		 */
		@Override
		public Fragment getItem(int position) {
			MyFriendListFragment fragment;
			Bundle b = new Bundle();
			if (mUserId > 1) {
                b.putInt(EXTRA_USERID, mUserId);
			}
			if (position == 0) {
			    b.putBoolean("extra_is_getfans", true);
                fansFragment.setArguments(b);
                fragment = fansFragment;
			} else {
			    b.putBoolean("extra_is_getfans", false);
                followFragment.setArguments(b);
                fragment = followFragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			String title = "";
			switch (position) {
			case 0:
				title = getString(R.string.my_fans);
				break;
			case 1:
				title = getString(R.string.my_attention);
				break;
			}
			return title;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

    @Override
    public void handleHttpResponse(Message msg) {

    }
}
