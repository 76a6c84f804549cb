/*
 * Shows two tabbed pages in a ViewPager with a TabPageIndicator strip, after reading a game id
 * from the launching intent. The inner adapter supplies a fixed pair of page fragments and hands
 * each of them that game id as its argument. The page titles come from string resources. When the
 * user selects a page, an analytics event labelled after that tab is logged. In onCreate, the
 * content view must be set and the id read before init, because init looks up views and builds the
 * adapter.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

public class LoveAccountManageFragment extends NewBaseActivity implements OnClickListener {
    
    /**
     * Extra key read from the launching intent, and reused as the argument key for both page
     * fragments.
     */
    public static final String KEY_GAMEID = "key_gameId";
    
    /**
     * Tab positions that the adapter and the page listener both switch on; they match the
     * adapter's COUNT of two.
     */
    public static final int POSITION_MINE = 0;
    public static final int POSITION_COPY = 1;
    /**
     * Stays 0 when the intent lacks the extra.
     */
    private int mGameId;
    private ItemAdapter mAdapter;

    private ViewPager mPager;
    private TabPageIndicator mIndicator;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_viewpager);
        // Runs before init so mGameId is already set when the adapter fills page arguments.
        initArugment();
        setConvertView(R.id.container);
        init();
        applySkin();
        setSlashFunction(0, R.id.container);
    }

    private void initArugment() {
        Intent intent = getIntent();
        if(intent != null){
            mGameId = intent.getIntExtra(KEY_GAMEID, 0);
        }
    }
    
    /**
     * The logo area acts as a back button by finishing the activity.
     */
    private void initTitleBar(){
        LinearLayout logoBtn = (LinearLayout) findViewById(R.id.llLogo);
        logoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.love_account_me);
    }
    @Override
    public void handleHttpResponse(Message msg) {
        
    }

    private void init() {
        mPageName = "LoveAccountManageFragment";
        mAdapter = new ItemAdapter(getSupportFragmentManager());
        mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mPager = (ViewPager)findViewById(R.id.viewpager);
        mPager.setAdapter(mAdapter);
        // The indicator is bound after the pager has its adapter, so it can build one tab per page
        // from getPageTitle.
        mIndicator.setViewPager(mPager);
        
        initTitleBar();
        mIndicator.setCurrentItem(0);
        mIndicator.notifyDataSetChanged();
        
        mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pos) {
                switch (pos) {
                    case POSITION_MINE:
                        MobclickAgent.onEvent(getContext(), "22", "Account");
                        break;
                    case POSITION_COPY:
                        MobclickAgent.onEvent(getContext(), "22", "Copy");
                        break;
                }
                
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
    public void onClick(View arg0) {
    }
    
    class ItemAdapter extends FragmentPagerAdapter {
        
        private static final int COUNT = 2;
        /**
         * Both pages are created once with the adapter, so repeated getItem calls for a position
         * return the same instance.
         */
        private MyLoveAcccountFragment myCreateAccountFragment = new MyLoveAcccountFragment();
        private MyLoveAccounCopyFragment myCopyAccountFragment =  new MyLoveAccounCopyFragment();

        public ItemAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            Bundle bundle = new Bundle();
            // Position 0 yields the own-account fragment, and any other position yields the copy
            // fragment. Each call attaches a fresh bundle holding mGameId, for example 0 when the
            // intent carried no id.
            switch (position) {
                case POSITION_MINE:
                    bundle.putInt(KEY_GAMEID, mGameId);
                    myCreateAccountFragment.setArguments(bundle);
                    fragment = myCreateAccountFragment;
                    break;
                default:
                    bundle.putInt(KEY_GAMEID, mGameId);
                    myCopyAccountFragment.setArguments(bundle);
                    fragment = myCopyAccountFragment;
                    break;
            }
            return fragment;
        }
        
        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the two constants get an empty title.
            String title = "";
            switch (position) {
                case POSITION_MINE:
                    title = getString(R.string.love_account_my_account);
                    break;
                case POSITION_COPY:
                    title = getString(R.string.love_account_copy);
                    break;
            }
            return title;
        }
    }
}
