/*
 * Hosts two ranking tabs, active users at index 0 and active experts at index 1, in a ViewPager
 * kept in step with a HomePageIndicator. Setup waits for onActivityDisplayFinished, then reads the
 * game id and rank type from the intent and opens on the tab the rank type picks. Each tab is an
 * ActiveRankingListFragment created once in the adapter's constructor. The pager hands each tab
 * its game id and an is_active_users flag when it asks for that tab.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;

/**
 * 活跃排行
 */
public class ActiveRankingFragment extends NewBaseActivity {
    public static final String KEY_RANK_TYPE = "rank_type";
    public static final String KEY_GAME_ID = "game_id";
    private static final int RANK_TYPE_ACTIVE_USER = 2;
    private static final int RANK_TYPE_ACTIVE_EXPERT = 3;
    private HomePageIndicator mIndicator;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    private ImageView mBack;
    private int mGameId;
    private int mRankType;
    private ActiveRankingListFragment mActiveUsers;
    private ActiveRankingListFragment mActiveExperts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_active_rank_layout);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    private void initArgument() {
        if (getIntent() != null) {
            mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
            mRankType = getIntent().getIntExtra(KEY_RANK_TYPE, 0);
        }
    }

    private void init() {
        initArgument();
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIndicator = (HomePageIndicator) findViewById(R.id.tabIndicator);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter's constructor also creates both list fragments, so mActiveUsers and
        // mActiveExperts are set from here on.
        mAdapter = new ActiveRankAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Titles come from a string array, in tab order.
        String[] activeRankTitle = WBApplication.getSelf().getResources().getStringArray(R.array.active_rank_title);
        mIndicator.setTitle(activeRankTitle);
        // Only RANK_TYPE_ACTIVE_USER is compared: rank type 2 opens tab 0, and any other value,
        // including the default 0, opens tab 1.
        if (mRankType == RANK_TYPE_ACTIVE_USER) {
            mViewPager.setCurrentItem(0);
            mIndicator.setFocus(0);
        } else {
            mViewPager.setCurrentItem(1);
            mIndicator.setFocus(1);
        }

        // Page changes move the indicator focus, and indicator taps move the pager, so the two
        // stay in step in both directions.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                mIndicator.setFocus(position);
            }

        });
        mIndicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {
            @Override
            public void onItemClick(int postion) {
                mViewPager.setCurrentItem(postion);
            }
        });
    }

    @Override
    public void handleHttpResponse(Message object) {

    }

    class ActiveRankAdapter extends FragmentPagerAdapter {
        public ActiveRankAdapter(FragmentManager fm) {
            super(fm);
            // Both tabs reuse these two instances for the adapter's lifetime; getItem only
            // replaces their arguments.
            mActiveUsers = new ActiveRankingListFragment();
            mActiveExperts = new ActiveRankingListFragment();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new bundle holding the game id and a flag that is true only for
            // tab 0, then sets it on the matching fragment.
            Bundle bundle = new Bundle();
            if (position == 0) {
                bundle.putInt("game_id", mGameId);
                bundle.putBoolean("is_active_users", true);
                mActiveUsers.setArguments(bundle);
                return mActiveUsers;
            } else {
                bundle.putInt("game_id", mGameId);
                bundle.putBoolean("is_active_users", false);
                mActiveExperts.setArguments(bundle);
                return mActiveExperts;
            }
        }
    }
}
