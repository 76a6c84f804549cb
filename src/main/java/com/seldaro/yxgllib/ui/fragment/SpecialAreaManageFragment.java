/*
 * An activity that manages one game's special area. It shows four content counts and a pager of
 * management pages. The game ID, user type and name come from intent extras, and all view setup
 * waits for onActivityDisplayFinished. A user whose type equals HOST_TYPE gets two pages, check
 * and manage, with a title indicator kept in step with the pager; any other user gets only the
 * manage page and the manager info text. The counts are requested once with mHandler, written in
 * handleHttpResponse on a successful 1605 response, and reset to zero on other responses or a
 * failed network check.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.adapter.FragmentPagerAdapter;
import com.seldaro.yxgllib.ui.widget.HomePageIndicator;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class SpecialAreaManageFragment extends NewBaseActivity
{

	/**
	 * These keys are read as intent extras and are also reused as argument keys for the pages the
	 * adapter hands out.
	 */
	public final static String KEY_GAME_ID = "game_id";
	public final static String KEY_USER_TYPE = "user_type";
	public final static String KEY_GAME_NAME = "game_name";
	/**
	 * A user type equal to this value gets the indicator and the two-page pager; any other value
	 * gets one page.
	 */
	public final static int HOST_TYPE = 3;

	private ImageView mBack;
	private HomePageIndicator mIndicator;
	private TextView mManagerInfo;
	private TextView mDiscription;

	private LinearLayout mRelVideo;
	private LinearLayout mRelCommunity;
	private LinearLayout mRelFollow;
	private LinearLayout mRelFans;

	private TextView mVideoNum;
	private TextView mCommunityNum;
	private TextView mJingxuanNum;
	private TextView mAskNum;

	private ViewPager mPager;
	private FragmentPagerAdapter mAdapter;
	private ManagerCheckFragment mManagerCheck;
	private ManagerManageFragment mManagerManage;
	private int mGameId;
	private int mUserType;
	private String mGameName;
	private ImageView mBadge;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_specialarea_manage_layout);
	}

	@Override
	public void onActivityDisplayFinished()
	{
		super.onActivityDisplayFinished();
		// View lookups and the count request happen here rather than in onCreate, after the
		// activity reports its display finished.
		init();
	}

	private void initArgument()
	{
		if (getIntent() != null)
		{
			// Missing extras fall back to 0 for the ID and type, so a missing type yields the
			// one-page layout; mGameName stays null.
			mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
			mUserType = getIntent().getIntExtra(KEY_USER_TYPE, 0);

			mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
		}
	}

	private void init()
	{
		initArgument();
		mBack = (ImageView) findViewById(R.id.ivBack);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});

		mRelVideo = (LinearLayout) findViewById(R.id.lin_gl);
		mRelCommunity = (LinearLayout) findViewById(R.id.lin_pic);
		mRelFollow = (LinearLayout) findViewById(R.id.lin_adopt);
		mRelFans = (LinearLayout) findViewById(R.id.fanslayout);

		// The layout IDs do not match the field names, so check the handleHttpResponse assignments
		// before renaming views.
		mJingxuanNum = (TextView) findViewById(R.id.tv_gl);
		mVideoNum = (TextView) findViewById(R.id.tv_pic);
		mCommunityNum = (TextView) findViewById(R.id.tv_atttion);
		mAskNum = (TextView) findViewById(R.id.tvFansAttention);
		mDiscription = (TextView) findViewById(R.id.discreption);
		mDiscription.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0)
			{
				IntentForwardUtils.gotoManagerDiscreptionActivity(getContext());
				// Clearing the first-use flag also means the badge is not shown again on later
				// openings, per the check below.
				mBadge.setVisibility(View.GONE);
				AppEngine.getInstance().getSettings().setFristUseStewardDiscription(false);
			}
		});

		mIndicator = (HomePageIndicator) findViewById(R.id.indicator);
		mManagerInfo = (TextView) findViewById(R.id.managerInfo);
		mPager = (ViewPager) findViewById(R.id.pager);
		mBadge = (ImageView) findViewById(R.id.badge);
		if (AppEngine.getInstance().getSettings().isFristUseStewardDiscription())
		{
			mBadge.setVisibility(View.VISIBLE);
		}
		// The adapter constructor creates both page fragments, so mManagerCheck and mManagerManage
		// exist from this point on.
		mAdapter = new SpecialAreaManageAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		if (mUserType == HOST_TYPE)
		{
			mIndicator.setVisibility(View.VISIBLE);
			mIndicator.setTitle(getResources().getStringArray(R.array.special_area_manege));
			mManagerInfo.setVisibility(View.GONE);
		}
		else
		{
			mIndicator.setVisibility(View.GONE);
			mManagerInfo.setVisibility(View.VISIBLE);
		}
		// The page listener moves the indicator focus, and the indicator click listener below
		// moves the pager, keeping both in step.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int arg0)
			{
				mIndicator.setFocus(arg0);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});

		mIndicator.setOnItemClicklinstener(new HomePageIndicator.OnIndictorItemClick() {

			@Override
			public void onItemClick(int postion)
			{
				mPager.setCurrentItem(postion);
			}
		});
		getSpecialAreaContentNum();
	}

	private void getSpecialAreaContentNum()
	{
		// The reply comes back through mHandler into handleHttpResponse, which fills the four
		// counters.
		HttpHelper.getSpecialAreaContentNum(mHandler, mGameId);
	}

	@Override
	public void handleHttpResponse(Message msg)
	{

		if (checkNetworkMsg(msg))
		{
			if (msg.arg1 == 1605)
			{
				CSProto.GameGetBatchNumSC sc = (CSProto.GameGetBatchNumSC) msg.obj;

				// A 1605 response with a null body or a ret number other than 1 leaves the
				// counters unchanged.
				if (sc != null && sc.getRet().getNumber() == 1)
				{

					mVideoNum.setText(String.valueOf(sc.getVideoNum()));
					mCommunityNum.setText(String.valueOf(sc.getTopicNum()));
					mJingxuanNum.setText(String.valueOf(sc.getEliteNum()));
					mAskNum.setText(String.valueOf(sc.getQuestionNum()));
				}
			}
			else
			{

				// Any response code other than 1605 resets all four counters to zero.
				mVideoNum.setText(String.valueOf(0));
				mCommunityNum.setText(String.valueOf(0));
				mJingxuanNum.setText(String.valueOf(0));
				mAskNum.setText(String.valueOf(0));
			}
		}
		else
		{

			// A response that fails the network check also shows zeros.
			mVideoNum.setText(String.valueOf(0));
			mCommunityNum.setText(String.valueOf(0));
			mJingxuanNum.setText(String.valueOf(0));
			mAskNum.setText(String.valueOf(0));
		}
	}

	/**
	 * Each getItem call returns one of the two shared instances with freshly built arguments, not
	 * a new fragment.
	 */
	class SpecialAreaManageAdapter extends FragmentPagerAdapter
	{

		public SpecialAreaManageAdapter(FragmentManager fm)
		{
			super(fm);
			mManagerCheck = new ManagerCheckFragment();
			mManagerManage = new ManagerManageFragment();
		}

		@Override
		public Fragment getItem(int position)
		{
			Bundle bundle = new Bundle();
			BaseFragment fragment;
			if (mUserType == HOST_TYPE)
			{
				// For the host layout, position 0 is the check page and any other position is the
				// manage page. Only the manage page receives the user type.
				if (position == 0)
				{
					bundle.putInt(KEY_GAME_ID, mGameId);
					bundle.putString(KEY_GAME_NAME, mGameName);
					mManagerCheck.setArguments(bundle);
					fragment = mManagerCheck;
				}
				else
				{
					bundle.putInt(KEY_GAME_ID, mGameId);
					bundle.putInt(KEY_USER_TYPE, mUserType);
					mManagerManage.setArguments(bundle);
					fragment = mManagerManage;
				}
			}
			else
			{
				bundle.putInt(KEY_GAME_ID, mGameId);
				bundle.putInt(KEY_USER_TYPE, mUserType);
				mManagerManage.setArguments(bundle);
				fragment = mManagerManage;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			// Two pages for HOST_TYPE, otherwise one, which matches the branches in getItem.
			return mUserType == HOST_TYPE ? 2 : 1;
		}
	}

}
