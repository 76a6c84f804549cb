/*
 * Builds the zone screen: a ViewPager with a tab indicator that has either one page (the zone
 * list) or two (the list plus a free-game web page), chosen by AppEngine.sIsResLimit. In the
 * two-page layout a badge on the second tab is shown while the free-game version stored in the
 * free_game_url table differs from FreeGameUrlManager's current version. Opening that page hides
 * the badge and writes the current version back. UI event 1016 is registered in onCreateView and
 * removed in onDestroy, and it resets the tab titles.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ImageView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.FreeGameUrlManager;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 专区
 */

public class NewSpecialAreaFragment extends BaseFragment implements UIEventListener {

    private ViewPager mPager;
    private HomePageIndicator mIndicator;
    private FragmentPagerAdapter mAdapter;
    /**
     * Two-page adapter, used when sIsResLimit is false.
     */
    private FragmentPagerAdapter mAdapter2;
    private String[] specialAreaTitle;
    /**
     * Set by whichever adapter constructor runs last; both adapters return the instance held here.
     */
    private NewSpecialAreaListFragment mSpecialAreaListFradment; // 游戏专区列表
    private ImageView mAddZq;
    private FreeGameWebFragment mFreeGameFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_newspecialarea_layout, container, false);
        // Registered before init; unReigsterEvent in onDestroy removes it again.
        registerEvent();
        init(mRoot);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unReigsterEvent();
    }

    private void init(View root) {
        // Both adapters are built whatever the flag; SpecialAreaAdapter2's constructor runs
        // second, so mSpecialAreaListFradment ends up holding its list fragment, and both adapters
        // return that instance.
        mAdapter = new SpecialAreaAdapter(getChildFragmentManager());
        mAdapter2 = new SpecialAreaAdapter2(getChildFragmentManager());
        mPager = (ViewPager) root.findViewById(R.id.pager);
        // The same flag picks the adapter, the title array, the badge logic and the page-1
        // handling, so the tab count matches the page count.
        if (AppEngine.sIsResLimit) {
            mPager.setAdapter(mAdapter);
        } else {
            mPager.setAdapter(mAdapter2);
        }
        mIndicator = (HomePageIndicator) root.findViewById(R.id.indicator);
        mIndicator.setTextItemColor(getResources().getColor(R.color.home_list_normal));
        if (AppEngine.sIsResLimit) {
            specialAreaTitle = getResources().getStringArray(R.array.new_specialarea_hometitle_nofreegame);
        } else {
            specialAreaTitle = getResources().getStringArray(R.array.new_specialarea_hometitle);
            // Example: an empty table reads as 0 while the manager reports 3, so the badge shows;
            // after page 1 is opened the table holds 3 and the badge stays hidden on the next
            // init.
            if (getFreeGameVersion() != FreeGameUrlManager.getInstance().getVersionNum()) {
                mIndicator.setTwoBageShow(true);
            } else {
                mIndicator.setTwoBageShow(false);
            }
        }
        mAddZq = (ImageView) mRoot.findViewById(R.id.addZq);
        mAddZq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(NewSpecialAreaFragment.this.getContext(), "222", "CJZQ");
                IntentForwardUtils.gotoAddSpecialAreaActivity(NewSpecialAreaFragment.this.getContext());
            }
        });
        mIndicator.setTitle(specialAreaTitle);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int postion) {
                mIndicator.setFocus(postion);
                // Page 1 exists only in the two-page layout, so the flag is checked before
                // treating it as the free-game page.
                if (!AppEngine.sIsResLimit && postion == 1) {
                    mIndicator.setTwoBageShow(false);
                    setFreeGameVersion(FreeGameUrlManager.getInstance().getVersionNum());
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        mIndicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {

            @Override
            public void onItemClick(int postion) {
                // Sets the focus directly as well as through the onPageSelected that follows a
                // page change, so clicking the current tab still highlights it.
                mPager.setCurrentItem(postion);
                mIndicator.setFocus(postion);
                if (!AppEngine.sIsResLimit && postion == 1) {
                    mIndicator.setTwoBageShow(false);
                    setFreeGameVersion(FreeGameUrlManager.getInstance().getVersionNum());
                }
            }
        });
    }

    private void registerEvent() {
        AppEngine.getInstance().getEventController()
                .addUIEventListener(1016, this);
    }

    private void unReigsterEvent() {
        AppEngine.getInstance().getEventController()
                .removeUIEventListener(1016, this);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public void handleUIEvent(Message msg) {
        switch (msg.what) {
        case 1016:
            // Only the two-page title array is applied, so in the one-page layout the titles stay
            // unchanged.
            if (!AppEngine.sIsResLimit && mIndicator != null) {
                mIndicator.setTitle(getResources().getStringArray(R.array.new_specialarea_hometitle));
            }
            break;
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }

    class SpecialAreaAdapter extends FragmentPagerAdapter {

        public SpecialAreaAdapter(FragmentManager fm) {
            super(fm);
            mSpecialAreaListFradment = new NewSpecialAreaListFragment();
        }

        @Override
        public Fragment getItem(int position) {
            // Every getItem call attaches a fresh bundle with is_for_add_follow set to false to
            // the same list fragment.
            Bundle b = new Bundle();
            b.putBoolean("is_for_add_follow", false);
            mSpecialAreaListFradment.setArguments(b);
            return mSpecialAreaListFradment;
        }

        @Override
        public int getCount() {
            return 1;
        }
    }

    class SpecialAreaAdapter2 extends FragmentPagerAdapter {
        public SpecialAreaAdapter2(FragmentManager fm) {
            super(fm);
            mSpecialAreaListFradment = new NewSpecialAreaListFragment();
            mFreeGameFragment = new FreeGameWebFragment();
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            Bundle b = new Bundle();
            if (position == 0) {
                b.putBoolean("is_for_add_follow", false);
                mSpecialAreaListFradment.setArguments(b);
                fragment = mSpecialAreaListFradment;
            } else {
                // The free-game page receives an empty bundle.
                mFreeGameFragment.setArguments(b);
                fragment = mFreeGameFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    public void setFreeGameVersion(int versionNum) {
        // The table is emptied first in its own transaction, so a successful insert leaves at most
        // one row.
        clearFeeds();
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        Cursor cursor = null;
        boolean began = false;
        try {
            db.beginTransaction();
            began = true;
            ContentValues values = new ContentValues();
            values.put("newest_free_game_version_num", versionNum);
            // Insert errors are printed and endTransaction runs without the success mark, so the
            // insert is rolled back.
            db.insert("free_game_url", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (began)
                db.endTransaction();
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    public int getFreeGameVersion() {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        int verNum = 0;
        Cursor cursor = null;
        try {
            // Reads every row and keeps the value from the last row the cursor returns; an empty
            // table or any error leaves 0.
            cursor = db.rawQuery("SELECT * FROM free_game_url", null);
            while (cursor.moveToNext()) {
                verNum = cursor.getInt(cursor.getColumnIndex("newest_free_game_version_num"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return verNum;
    }

    /**
     * 在new之前先把信的数据全部清空
     */
    private static void clearFeeds() {
        SQLiteDatabase db = AppEngine.getInstance().getDBHelper().getDB();
        // If the delete throws, the exception is swallowed and endTransaction runs without
        // setTransactionSuccessful, so the delete is rolled back and the old rows remain.
        db.beginTransaction();
        try {
            db.delete("free_game_url", null, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }
}
