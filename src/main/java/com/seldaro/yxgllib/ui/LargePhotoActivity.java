/*
 * Shows a list of image URLs from the intent in a full-screen pager, starting at a given index,
 * with an "n/total" counter. One item view is inflated per URL and passed with the URL list to
 * ArticleDetailPicAdapter, so both lists have the same length. The page listener keeps the counter
 * in step with swipes, and onResume/onPause report the page to Umeng analytics.
 */
package com.seldaro.yxgllib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.ArticleDetailPicAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LargePhotoActivity extends Activity {

	// 提供给Intent传递的数据
	public static final String KEY_URL = "url";
	/**
	 * Bundle key for the start index; it is public and mutable, so callers must put the index
	 * under its current value.
	 */
	public static String PIC_POSITION = "";

	private ViewPager view_pager;
	// 相册Id(Url)的列表
	private ArrayList<String> picUrlList;
	private LayoutInflater inflater;
	private List<View> viewList;
	private View itemView;
	private ArticleDetailPicAdapter adapter;
	// 显示第几张图片
	private int currentItem;
	// 显示第几张/共几张
	private TextView tvPageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_large_photo);
		// 设置黑色背景
		findViewById(R.id.rel_container).setBackgroundColor(
				getResources().getColor(R.color.black));
		Bundle bd = getIntent().getExtras();
		// 获取页面索引Id
		this.picUrlList = bd.getStringArrayList("PicListId");
		// getInt returns 0 when the key is absent, so the pager then opens on the first image.
		this.currentItem = bd.getInt(PIC_POSITION);
		viewList = new ArrayList<View>();
		inflater = LayoutInflater.from(this);
		this.view_pager = (ViewPager) findViewById(R.id.view_pager);
		for (int i = 0; i < this.picUrlList.size(); i++) {
			this.itemView = inflater.inflate(R.layout.item_article_pic, null);
			viewList.add(this.itemView);
		}
		this.adapter = new ArticleDetailPicAdapter(this.viewList,
				this.picUrlList, this);
		this.view_pager.setAdapter(this.adapter);
		// 显示选中的图片
		this.view_pager.setCurrentItem(this.currentItem);
		this.view_pager.setOnPageChangeListener(new MyListener());
		// 页数显示
		tvPageView = (TextView) findViewById(R.id.tv_page_percent);
		// The counter is one-based: start index 0 with 5 URLs shows "1/5".
		tvPageView.setText((this.currentItem + 1) + "/" + picUrlList.size());
	}

	private class MyListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			tvPageView.setText((position + 1) + "/" + picUrlList.size());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start/end and resume/pause are paired across onResume and onPause, so Umeng gets
		// matching calls under the same page name.
		MobclickAgent.onPageStart("LargePhotoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LargePhotoActivity");
		MobclickAgent.onPause(this);
	}
}
