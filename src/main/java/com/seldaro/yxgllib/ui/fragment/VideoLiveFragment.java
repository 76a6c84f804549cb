/*
 * Shows two tabs, game live and show live, in a ViewPager with a HomePageIndicator. The pager and
 * indicator are kept in sync both ways: selecting a page focuses its tab, and tapping a tab moves
 * the pager. The adapter creates both child fragments once and returns the same instances each
 * time.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;

public class VideoLiveFragment extends BaseFragment {

    /**
     * These are set by VideoLiveAdapter's constructor, not by this fragment itself.
     */
    private GameLiveFragment mGameLive;
    private ShowLiveFragment mShowLive;
    private FragmentPagerAdapter mAdapter;
    private String[] videoLiveTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_videolive_layout, container, false);

        init(mRoot);
        return mRoot;
    }

    private void init(View root) {
        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        mAdapter = new VideoLiveAdapter(getChildFragmentManager());

        final ViewPager pager = (ViewPager) root.findViewById(R.id.viewPager);
        pager.setAdapter(mAdapter);
        final HomePageIndicator indicator = (HomePageIndicator) root.findViewById(R.id.tabIndicator);
        // The titles come from a resource array, but the adapter's page count is fixed at 2
        // whatever the array's length.
        videoLiveTitle = getResources().getStringArray(R.array.video_live_title);
        indicator.setTitle(videoLiveTitle);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                indicator.setFocus(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        indicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {
            @Override
            public void onItemClick(int postion) {
                pager.setCurrentItem(postion);
            }
        });
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    /**
     * Inner, non-static class, so its constructor can fill the outer fragment's mGameLive and
     * mShowLive fields.
     */
    class VideoLiveAdapter extends FragmentPagerAdapter {


        public VideoLiveAdapter(FragmentManager fm) {
            super(fm);
            mGameLive = new GameLiveFragment();
            mShowLive = new ShowLiveFragment();
        }

        @Override
        public Fragment getItem(int i) {
            // Index 0 returns the game-live fragment and any other index the show-live one. Each
            // call first gives the chosen fragment a new empty Bundle through setArguments.
            BaseFragment fragment = null;
            Bundle b = new Bundle();
            if (i == 0) {
                mGameLive.setArguments(b);
                fragment = mGameLive;
            } else {
                mShowLive.setArguments(b);
                fragment = mShowLive;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }


}
