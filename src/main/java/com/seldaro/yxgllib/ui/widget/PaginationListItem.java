/*
 * Footer row for paged lists that turns an int status code into a spinner, a text message or an
 * icon. The constructor inflates the layout and finds the three child views. setState then picks
 * which children are visible and which text or image they show. The current code is kept in state,
 * and calling setState again with that same code changes nothing. When the row is inflated from
 * XML, onFinishInflate moves it to READY. setTextColor changes only the text color and does not
 * touch state.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

/**
 * 这是“继续加载列表”的条目，它会根据当前状态显示不同的文字
 */
public class PaginationListItem extends LinearLayout {

	/**
	 * 准备好的，没有动作
	 */
	public static final int READY = 0;

	/**
	 * 正在加载
	 */
	public static final int LOADING = 1;

	/**
	 * 错误
	 */
	public static final int ERROR = 2;

	/**
	 * 用户离线
	 */
	public static final int OFFLINE = 3;

	/**
	 * 请求超时
	 */
	public static final int TIMEOUT = 4;

	/**
	 * 搜索在线结果/
	 */
	public static final int SEARCH_ONLINE = 14;

	/**
	 * 没有找到结果
	 */
	public static final int NO_INFO = 15;

	/**
	 * 发生变化
	 */
	public static final int CHANGE = 9;
	
	/**
	 * Load failure: setState shows the fail-to-load text with the spinner hidden.
	 */
	public static final int FAIL_TO_LOAD = 16;
	
	/**
	 * 下拉不显示
	 */
	public static final int GONE = 23;
	
	/**
	 * 没有用户评论，有别于没有评论
	 */
	public static final int NO_USER_COMMMENT = 24;
	
	/**
	 * No more keywords to load: shows the no-more-keyword text with the spinner hidden.
	 */
	public static final int NO_MORE_KEYWORD = 0xF00D;
	
	/**
	 * 没有更多动态可以加载
	 */
	public static final int NO_MORE_POST = 25;
	
	/**该消息是否可删除**/
	public static final int DELETE_HISTORY = 12;
	
	/**
	 * 没有更多评论可以加载
	 */
	public static final int NO_MORE_COMMENT = 26;
	
	/**
	 * 默认不显示
	 */
	public static final int NO_MORE_FLAG = 0xF000;

	/**
	 * 没有更多的消息
	 */
	public static final int NO_MORE_MESSAGE = 0xF005;
	/**
	 * 没有更多的话题
	 */
	public static final int NO_MORE_TOPIC = 0xF006;
	/**
	 * 没有更多的用户
	 */
	public static final int NO_MORE_USER = 0xF007;
	/**
	 * 没有“墙”的话题
	 */
	public static final int NO_MORE_WALL = 0xF008;
	
	/**
	 * 没有评论
	 */
	public static final int NO_COMMENT = 0xF00A;
	
	/**
	 * 没有话题
	 */
	public static final int NO_THREADS = 0xF00B;
	
	/**
	 * 没有结果
	 */
	public static final int NO_SEARCH_RESULT = 0xF012;
	
	/**
	 * 没有相片可以加载
	 */
	public static final int NO_MORE_PHOTO = 0xF013;
	/**
	 * 系统圈没有相片
	 */
	public static final int NO_PHOTO = 0xF014;

	/**
	 * Nothing published: shows the blank-publish text with the spinner hidden.
	 */
	public static final int NO_BROADCAST = 0xF011;
	
	/**
	 * 没有更多开黑记录
	 */
	public static final int NO_MORE_RECORD = 0xF015;

	/**
	 * Like FAIL_TO_LOAD, but shown with its own no-retry text.
	 */
	public static final int FAIL_TO_LOAD_NO_RETRY = 0xF016;

	/**
	 * Child of the inflated pagination layout; every setState call resets its visibility before
	 * the state's case runs.
	 */
	private TextView textView;
	private ImageView mIconView;
	private ProgressBar progressBar;
	/**
	 * -1 matches no state constant, so the first setState call always runs its case instead of
	 * returning early.
	 */
	private int state = -1;

	public PaginationListItem(Context context) {
		super(context);
		init();
	}

	public PaginationListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.pagination_list_item, this);
		textView = (TextView) findViewById(R.id.pagination_text_view);
		progressBar = (ProgressBar) findViewById(R.id.pagination_progress_bar);
		mIconView = (ImageView) findViewById(R.id.icon);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// This runs only when the row is inflated from XML; a row created with new keeps state -1,
		// and the layout's own defaults, until setState is called.
		setState(READY); // 初始状态为准备好
	}

	public int getState() {
		return state;
	}

	public void setState(int newState) {
		// Passing the current code again returns here without touching any view.
		if (state == newState) {
			return;
		}
		state = newState;

		// Every state starts from this baseline: spinner and text shown, icon hidden. Each case
		// changes only what differs, so an int with no case, for example -1, leaves both the
		// spinner and the earlier text showing.
		progressBar.setVisibility(View.VISIBLE);
		textView.setVisibility(View.VISIBLE);
		mIconView.setVisibility(View.GONE);
		
		switch (state) {
		case READY:

			progressBar.setVisibility(View.GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_ready);
			break;

		// The only state that keeps the spinner visible.
		case LOADING:
			progressBar.setVisibility(View.VISIBLE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_loading);
			break;

		case ERROR:
			progressBar.setVisibility(View.GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_error);
			break;

		case OFFLINE:
			progressBar.setVisibility(View.GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_offline);
			break;

		case TIMEOUT:
			progressBar.setVisibility(View.GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_timeout);
			break;
			
		case SEARCH_ONLINE:
			progressBar.setVisibility(View.GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_serach_online);
			break;
			
		// The text is hidden here, so no message shows in this state.
		case NO_INFO:
			progressBar.setVisibility(GONE);
			textView.setVisibility(View.GONE);
			break;
			
		// A case that does not set a typeface, like this one, keeps whatever typeface the text
		// view already had from an earlier state or from the layout.
		case CHANGE:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_change);
			break;
			
		case DELETE_HISTORY:
			progressBar.setVisibility(GONE);
			textView.setText(R.string.pagination_delete_history);
			textView.setTypeface(Typeface.DEFAULT);
			break;
			
		case  FAIL_TO_LOAD:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_fail_toload);
			break;
			
		// Hides both the spinner and the text, but the row view itself stays visible and keeps its
		// place in the list.
		case GONE:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			break;
			
		// The only state that shows the icon, and the icon is the only child left showing.
		case NO_USER_COMMMENT:
			progressBar.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			mIconView.setVisibility(View.VISIBLE);
			mIconView.setImageResource(R.drawable.icon_failed_comment);
			break;
			
		// The hex codes from 0xF000 upward are plain switch labels like the small ones; only
		// equality with state matters.
		case NO_MORE_KEYWORD:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_keyword);
			break;
		case NO_MORE_POST:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.no_more_post);
			break;
		case NO_MORE_MESSAGE:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_message);
			break;
		case NO_MORE_TOPIC:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_topic);
			break;
		case NO_MORE_USER:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_user);
			break;
		case NO_MORE_WALL:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_wall);
			break;
		case NO_BROADCAST:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.blank_publish_msg_other);
			break;
		case NO_COMMENT:
			progressBar.setVisibility(GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_no_comment);
			break;
		case NO_THREADS:
			progressBar.setVisibility(GONE);
			textView.setTypeface(Typeface.DEFAULT);
			textView.setText(R.string.pagination_no_threads);
			break;
		// Shows the same text resource as NO_MORE_MESSAGE.
		case NO_MORE_COMMENT:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_message);
			break;
		case NO_SEARCH_RESULT:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_serach_no_result);
			break;
		case NO_MORE_PHOTO:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_no_photo);
			break;
		case NO_PHOTO:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.microgallery_no_photo);
			break;
		case  NO_MORE_RECORD:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_nomore_record);
			break;
			
		case FAIL_TO_LOAD_NO_RETRY:
			progressBar.setVisibility(View.GONE);
			textView.setText(R.string.pagination_fail_toload_no_retry);
			break;
		}
	}

	/**
	 * colorId must be a color resource id; it is resolved through getResources, and a raw color
	 * value would fail that lookup. No setState case changes the color, so it lasts across later
	 * state changes.
	 */
	public void setTextColor(int colorId) {
		textView.setTextColor(getResources().getColor(colorId));
	}

}
