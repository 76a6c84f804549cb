/*
 * Loads the video catalogs of one game and shows each catalog as a tab of a ViewPager. onCreate
 * reads the game id from the intent, wires the views and adapter in init, then requests the
 * catalogs. The reply arrives in handleHttpResponse, which appends the catalogs to
 * mVideoCatalogList. The pager adapter and the page-change listener both read that list by
 * position, and each tab's page is a VideoGridFragment built for that catalog's id.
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
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends NewBaseActivity {
	/**
	 * Intent extra key for the game id, read as an int.
	 */
	public static String KEY_GAMEID = "key_gameid";
	
	/**
	 * Holds every catalog the tabs show. Tab count, titles and page fragments all come from it, so
	 * list positions match pager positions.
	 */
	private List<CSProto.StVideoCatalog> mVideoCatalogList;
	private FragmentPagerAdapter mAdapter;
	private TabPageIndicator mIndicator;
	private ViewPager mViewPager;
	private int mGameId;
	private View mEmptyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_viewpager);
		this.setConvertView(R.id.container);

		// Order matters: the game id must be read before the request is sent, and init must run
		// before getVideoCatalog because that method uses mEmptyView.
		getArugment();
		init();
		applySkin();
		getVideoCatalog();
	}

	private void getArugment() {
		if (this.getIntent() != null) {
			// A missing extra gives the default 0, so the request then goes out with game id 0.
			mGameId = this.getIntent().getIntExtra(KEY_GAMEID, 0);
		}
	}
	
	private void getVideoCatalog() {
		// The progress dialog shown here is removed at the start of handleHttpResponse on any
		// reply.
		mEmptyView.setVisibility(View.GONE);
		showProgressDialog(R.string.loading_tip);
		HttpHelper.getVideoCatalog(mHandler, mGameId);
	}

	protected void init() {
		mPageName = "VideoFragment";
		MobclickAgent.onEvent(getContext(), "40");
		initTitleBar();
		
		mEmptyView = findViewById(R.id.list_empty);
		mVideoCatalogList = new ArrayList<CSProto.StVideoCatalog>();
		// The list starts empty, so the pager has zero pages until the catalog reply is applied.
		mAdapter = new VideoFragmentPagerAdapter(getSupportFragmentManager());

		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		// The pager gets its adapter before the indicator is bound, because the indicator builds
		// its tabs from that adapter.
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		
		// The listener goes on the indicator, not the pager, because the indicator takes the
		// pager's listener slot and forwards page events.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {		
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {		
			}

			@Override
			public void onPageSelected(int pos) {
				// pos indexes the same list the adapter counts, so any selectable page has an
				// entry.
				int id = mVideoCatalogList.get(pos).getCatalogId();
				MobclickAgent.onEvent(getContext(), "41", String.valueOf(id));
			}
			
		});
	}
	
	private void initTitleBar() {
		LinearLayout titleLeftBtn = (LinearLayout) findViewById(R.id.llLogo);
		titleLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VideoFragment.this.finish();
			}
		});
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(R.string.video);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// The dialog is closed before any check, so it also goes away on failures.
		removeProgressDialog();
		if(checkNetworkMsg(msg)) {
			switch(msg.arg1) {
			case 33:
				CSProto.GetVideoCatalogSC sc = (CSProto.GetVideoCatalogSC)msg.obj;
				// Only a return code of 1 counts as success. A null body or any other code shows
				// the no-data toast and leaves the tabs unchanged.
				if(sc != null && sc.getRet().getNumber() == 1) {
					// The catalogs are appended to the list, not swapped in as a new one.
					mVideoCatalogList.addAll(sc.getCatalogsList());
					// The indicator keeps its own tab views and must be told separately from the
					// pager adapter, after it (the indicator moves the pager to its tab).
					mAdapter.notifyDataSetChanged();
					mIndicator.notifyDataSetChanged();
				} else {
					Toast.makeText(getContext(),R.string.nodata_error, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		} else {
			// On a network failure, the toast appears only when msg.obj carries the command as an
			// Integer.
			if(msg.obj != null) {
				@SuppressWarnings("unused")
				int cmd = ((Integer)msg.obj).intValue();
				Toast.makeText(getContext(),R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	class VideoFragmentPagerAdapter extends FragmentPagerAdapter {
		public VideoFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// The page learns its catalog only through these arguments. For example, position 2
			// gets the id of the third catalog in the list.
			Bundle bundle = new Bundle();
			bundle.putInt(VideoGridFragment.CATALOG_ID, mVideoCatalogList.get(position).getCatalogId());

			Fragment fragment = new VideoGridFragment();
			fragment.setArguments(bundle);

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from the same list position, so each tab matches its page.
			return mVideoCatalogList.get(position).getCatalogName();
		}

		@Override
		public int getCount() {
			return mVideoCatalogList.size();
		}

	}

}
