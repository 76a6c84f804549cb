/*
 * Activity that shows one tab per article group in a ViewPager with a TabPageIndicator. onCreate
 * reads title, game id and group id from the intent, then init() picks the group list, builds a
 * pager adapter with one ArticleListFragment per group, sets up the title bar and hides the tabs
 * when there is at most one group. The right title button toggles the current list between good
 * and all articles through changeGoodMode, and page changes refresh its label. initArugment must
 * run before init because init reads mGameId and mGroupId.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SpecialAreaGroupListManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class StrategyFragment extends NewBaseActivity {

    /**
     * Groups shown as tabs; replaced in init() and read by position in the adapter's getItem and
     * getPageTitle.
     */
    private List<CSProto.GroupStruct> mGroupList = new ArrayList<CSProto.GroupStruct>();
    
    /**
     * Intent extra keys read by initArugment; missing ids default to 0.
     */
    public static final String KEY_TITLE = "key_title";
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GROUP_ID = "group_id";
    private TabPageIndicator   mIndicator;
    private ViewPager        mPager;
    private TextView tvRight;
    
    private String mTitle = "";
    
    private boolean mIsSpelMode = false;
    private CSProto.FamilyStruct mFamilyStruct;
    private int mGameId;
    private int mGroupId;
    private boolean mIsSubGroupMode;
    private boolean mIsShowOne;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_viewpager);
        setConvertView(R.id.container);

        // Must run before init(), which chooses the group list from mGameId and mGroupId.
        initArugment();
        
        init();

        applySkin();
    }
    
    private void initArugment()
    {
        // Without an intent mTitle stays empty and both ids stay 0.
        if(getIntent() != null)
        {
            mTitle = getIntent().getStringExtra(KEY_TITLE);
            mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
            mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, 0);
        }
    }
    
    /**
     * Linear search for a group with groupId inside families with gameId; families sharing that
     * game id are tried in turn, so for game 5, group 7, a first family 5 without group 7 is
     * skipped and a later family 5 holding it returns that group. Returns null if none match.
     */
    private CSProto.GroupStruct getGroupStruct(int gameId, int groupId)
    {
        List<CSProto.FamilyStruct> familyList = AppEngine.getInstance().getFamilyDataManager().getAllFamilies();
        CSProto.GroupStruct groupStruct = null;
        for(CSProto.FamilyStruct familyStruct : familyList)
        {
            if(familyStruct.getGameId() == gameId)
            {
                List<CSProto.GroupStruct> groudStructList = familyStruct.getGroupsList();
                for(CSProto.GroupStruct item : groudStructList)
                {
                    if(item.getGroupId() == groupId)
                    {
                        groupStruct = item;
                        break;
                    }
                }
                // The inner break only leaves the group loop; this break stops the family loop
                // once a match is found.
                if(groupStruct != null)
                {
                    break;
                }
            }
        }
        
        return groupStruct;
    }

    protected void init() {

        this.mPageName = "StrategyFragment";

        // When isDingZhiBanVersion() is true and the requested game differs from the configured
        // one, the tabs are the child groups of mGroupId in that game's family; otherwise the
        // special-area family list is used. An unknown family leaves the empty list from the
        // initialiser, giving no tabs.
        if(AppEngine.getInstance().getAppConfig().isDingZhiBanVersion() && AppEngine.getInstance().getAppConfig().getGameID() != mGameId)
        {
            if(AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId) != null) {
                mFamilyStruct = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId);
                mGroupList = CommonUtils.getChildGroupList(mFamilyStruct, mGroupId);
            }
        }
        else
        {
            mGroupList = SpecialAreaGroupListManager.getInstance().getFamilyList();
        }

        // The adapter copies mGroupList when constructed, so the list must be chosen before this
        // line.
        StrategyFragmentPagerAdapter adapter = new StrategyFragmentPagerAdapter(getSupportFragmentManager(), mGroupList);

        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mPager = (ViewPager)findViewById(R.id.viewpager);
        mPager.setAdapter(adapter);
        // The indicator is bound after the pager has its adapter, so it can read the page titles.
        mIndicator.setViewPager(mPager);
        
        // Assigns tvRight, which the page-change listener below writes to.
        this.initTitleBar();
        
        // Hide the tabs when there is at most one group
        if(mGroupList.size() <= 1) {
            mIndicator.setVisibility(View.GONE);
        }

        mIndicator.notifyDataSetChanged();
        
        // Set on the indicator, which forwards page changes from the bound pager.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {
            }
            
            @Override
            public void onPageSelected(int position)
            {
                // Keeps tvRight's label in step with the newly selected list: it offers all
                // articles while that list is in good mode, and good articles otherwise.
                if(mGroupList.size() >= 1) {
                    ArticleListFragment af = getCurrentArticleFragment();
                    if (af != null) {
                        WLog.d("phil", "af.isGoodMode() :"+af.isGoodMode()+" pos :"+position);
                        if (af.isGoodMode()) {
                            tvRight.setText(R.string.all_articles);
                        } else {
                            tvRight.setText(R.string.good_articles);
                        }
                    }
                }
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }
        });
        
    }
    
    /**
     * Wires the logo to finish() the activity, shows mTitle and prepares tvRight, which ends
     * hidden with the good-articles label and toggles the mode on click.
     */
    private void initTitleBar() {
        LinearLayout logoBtn = (LinearLayout) findViewById(R.id.llLogo);
        logoBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(mTitle);

        tvRight = (TextView)findViewById(R.id.tvRight);

        if(mGroupList.size() > 1) {
            tvRight.setVisibility(View.VISIBLE);
        } else {
            tvRight.setVisibility(View.GONE);
        }
        tvRight.setVisibility(View.GONE);
        tvRight.setText(R.string.good_articles);
        tvRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                StrategyFragment.this.changeGoodMode();
            }
        });
    }
    
    /**
     * Flips the current list's good mode and relabels tvRight with the opposite choice, so a list
     * in all-articles mode moves to good mode and the button then reads all articles; nothing
     * happens when no current list is found.
     */
    private void changeGoodMode() {
        ArticleListFragment af = getCurrentArticleFragment();
        if (af != null) {
            af.setIsGoodMode(!af.isGoodMode());
            if (af.isGoodMode()) {
                tvRight.setText(R.string.all_articles);
            } else {
                tvRight.setText(R.string.good_articles);
            }
        }
    }
    
    private ArticleListFragment getCurrentArticleFragment() {
        return null;
    }

    @Override
    public void handleHttpResponse(Message msg)
    {
    }
    
    /**
     * Creates all its ArticleListFragment instances up front, one per group, and gives each one
     * arguments when the pager asks for it.
     */
    class StrategyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Private copy of the groups; getCount uses its size, so later changes to the passed list
         * don't change the page count.
         */
        private List<CSProto.GroupStruct> mDataList = new ArrayList<CSProto.GroupStruct>();
        private List<ArticleListFragment> mFragmentList;
        
        public StrategyFragmentPagerAdapter(FragmentManager fm, List<CSProto.GroupStruct> groupStructList) {
            super(fm);
            
            mDataList.addAll(groupStructList);
            mFragmentList = new ArrayList<ArticleListFragment>();
            for (int i = 0; i < mDataList.size(); i++) {
                ArticleListFragment f = new ArticleListFragment();
                
                mFragmentList.add(f);
            }
        }
        
        @Override
        public Fragment getItem(int position) {
            
                Bundle args = new Bundle();
                args.putInt("groupType", 1);
                args.putInt("groupId", mGroupList.get(position).getGroupId());
                // Returns the pre-built fragment for the position instead of a new one;
                // FragmentPagerAdapter calls getItem only when it holds no fragment for that
                // position yet.
                Fragment f = mFragmentList.get(position);
                f.setArguments(args);
                
                return f;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return mGroupList.get(position).getGroupName();
        }
        
        @Override
        public int getCount() {
            return mDataList.size();
        }
    }


}
