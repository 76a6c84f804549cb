/*
 * Builds one mixed search-result list from two sources: articles and BBS posts. setDataList wraps
 * each source's results in SearchItem rows, putting a title row first and a "more" button row
 * last, then concatenates the article block and the BBS block into mDataList. getView reads each
 * item's viewType and dataType and sends it to the matching builder. setKeyword clears every list
 * and stores the keyword, which each title row shows. Call setKeyword before setDataList for a new
 * search.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索适配器
 */
public class SearchAdapter extends BaseAdapter {

	/**
	 * 标题
	 */
	public static final int VIEW_TYPE_TITLE = 0;

	/**
	 * 按钮
	 */
	public static final int VIEW_TYPE_BUTTON = 1;

	/**
	 * 结果
	 */
	public static final int VIEW_TYPE_RESULT = 2;

	/**
	 * 类型个数
	 */
	public static final int VIEW_TYPE_COUNT = 3;

	/**
	 * The dataType values tag which source a SearchItem came from, and so which cast getView
	 * applies to its result.
	 */
	public static final int DATA_TYPE_ARTICLE = 0;

	public static final int DATA_TYPE_BBS = 1;

	private final Context mContext;

	private final LayoutInflater mInflater;

	/**
	 * Holds the rows actually displayed: the article block followed by the BBS block, rebuilt on
	 * each setDataList.
	 */
	private List<SearchItem> mDataList;

	// 文章列表的查询结果
	private List<SearchAdapter.SearchItem> mArticleList;

	// BBS帖子的查询结果
	private List<SearchAdapter.SearchItem> mBBSList;

	private String mKeyword;

	public SearchAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mDataList = new ArrayList<>();

		mArticleList = new ArrayList<>();
		mBBSList = new ArrayList<>();
	}

	/**
	 * Empties all three lists so no stale results remain under the new keyword. An input left null
	 * or empty in a later setDataList then stays empty.
	 */
	public void setKeyword(String keyword) {
		mKeyword = keyword;

		mArticleList.clear();
		mBBSList.clear();
		mDataList.clear();
		notifyDataSetChanged();
	}

	public void setDataList(List<CSProto.ArticleInfoStruct> articleList, List<CSProto.StForumArticle> bbsList) {
		// A null or empty article list skips this block, so mArticleList keeps its current
		// contents, which are empty after setKeyword.
		if (null != articleList && articleList.size() > 0) {
			mArticleList.clear();

			SearchItem title = new SearchItem(VIEW_TYPE_TITLE, DATA_TYPE_ARTICLE);
			mArticleList.add(title);

			for (CSProto.ArticleInfoStruct article : articleList) {
				SearchItem item = new SearchItem(VIEW_TYPE_RESULT, DATA_TYPE_ARTICLE, article);
				mArticleList.add(item);
			}

			SearchItem btn = new SearchItem(VIEW_TYPE_BUTTON, DATA_TYPE_ARTICLE);
			mArticleList.add(btn);
		}

		if (null != bbsList && bbsList.size() > 0) {
			mBBSList.clear();

			SearchItem title = new SearchItem(VIEW_TYPE_TITLE, DATA_TYPE_BBS);
			mBBSList.add(title);

			for (CSProto.StForumArticle bbsArticle : bbsList) {
				SearchItem item = new SearchItem(VIEW_TYPE_RESULT, DATA_TYPE_BBS, bbsArticle);
				mBBSList.add(item);
			}

			SearchItem btn = new SearchItem(VIEW_TYPE_BUTTON, DATA_TYPE_BBS);
			mBBSList.add(btn);
		}

		// Rebuilt every time with articles first. For example, 2 articles and 3 posts give 9 rows:
		// positions 0 to 3 are title, result, result and button for articles, and positions 4 to 8
		// are title, three results and button for BBS.
		mDataList.clear();
		mDataList.addAll(mArticleList);
		mDataList.addAll(mBBSList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public SearchItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Articles and BBS posts share VIEW_TYPE_RESULT, so the list may hand back a recycled
		// article row for a BBS row. The result builders therefore check the holder's class before
		// reusing it.
		return mDataList.get(position).viewType;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SearchItem item = mDataList.get(position);
		// An unknown viewType reaches the default branch and returns convertView unchanged.
		switch (item.viewType) {
			case VIEW_TYPE_TITLE:
				view = getTitleView(item, view, parent);
				break;

			case VIEW_TYPE_BUTTON:
				view = getButtonView(item, view, parent);
				break;

			case VIEW_TYPE_RESULT:
				// Any dataType other than DATA_TYPE_ARTICLE is treated as a BBS post.
				if (item.dataType == DATA_TYPE_ARTICLE) {
					view = getArticleResultView(item, view, parent);
				} else {
					view = getBBSResultView(item, view, parent);
				}
				break;

			default:
				break;
		}

		return view;
	}

	private View getArticleResultView(SearchItem item, View convertView, ViewGroup parent) {
		ArticleViewHolder viewHolder;
		View view = convertView;
		// Checks the holder with instanceof, because a recycled VIEW_TYPE_RESULT row may be a BBS
		// row with a different layout.
		if (null != view && view.getTag() instanceof ArticleViewHolder) {
			viewHolder = (ArticleViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.item_search_article_result, parent, false);
			viewHolder = new ArticleViewHolder();
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			view.setTag(viewHolder);
		}

		// The cast holds because setDataList stores an ArticleInfoStruct for every article result
		// row.
		CSProto.ArticleInfoStruct article = (CSProto.ArticleInfoStruct) item.result;

		viewHolder.tvTitle.setText(article.getTitle());
		viewHolder.tvTime.setText(CommonUtils.getFormatTime(mContext, article.getLastModTime()));
		return view;
	}

	private View getBBSResultView(SearchItem item, View convertView, ViewGroup parent) {
		BBSViewHolder viewHolder;
		View view = convertView;
		if (null != view && view.getTag() instanceof BBSViewHolder) {
			viewHolder = (BBSViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.item_search_bbs_result, parent, false);
			viewHolder = new BBSViewHolder();
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewHolder.ivAccepted = (ImageView) view.findViewById(R.id.ivAccepted);
			viewHolder.ivComment = (ImageView) view.findViewById(R.id.ivComment);
			viewHolder.tvComment = (TextView) view.findViewById(R.id.tvComment);
			view.setTag(viewHolder);
		}

		CSProto.StForumArticle bbsArticle = (CSProto.StForumArticle) item.result;

		viewHolder.tvTitle.setText(bbsArticle.getContent());

		// A solved id of 0 shows the comment icon and post count. Any other value shows only the
		// accepted icon. Both branches set every visibility, because a recycled row may carry the
		// other state.
		if (0 == bbsArticle.getSolvedId()) {
			viewHolder.ivAccepted.setVisibility(View.GONE);

			viewHolder.ivComment.setVisibility(View.VISIBLE);
			viewHolder.tvComment.setVisibility(View.VISIBLE);
			viewHolder.tvComment.setText(String.valueOf(bbsArticle.getPostNum()));
		} else {
			viewHolder.ivAccepted.setVisibility(View.VISIBLE);

			viewHolder.ivComment.setVisibility(View.GONE);
			viewHolder.tvComment.setVisibility(View.GONE);
		}
		return view;
	}

	private View getTitleView(SearchItem item, View convertView, ViewGroup parent) {
		TitleViewHolder viewHolder;
		View view = convertView;
		if (null != view && view.getTag() instanceof TitleViewHolder) {
			viewHolder = (TitleViewHolder) view.getTag();
		} else {
			view = mInflater.inflate(R.layout.item_search_title, parent, false);
			viewHolder = new TitleViewHolder();
			viewHolder.tvKeyword = (TextView) view.findViewById(R.id.tvKeyword);
			viewHolder.tvPostfix = (TextView) view.findViewById(R.id.tvPostfix);
			view.setTag(viewHolder);
		}

		// The keyword comes from the last setKeyword call, so title rows re-render with it each
		// time they bind.
		viewHolder.tvKeyword.setText(mKeyword);

		if (item.dataType == DATA_TYPE_ARTICLE) {
			viewHolder.tvPostfix.setText(R.string.related_article);
		} else {
			viewHolder.tvPostfix.setText(R.string.related_bbs);
		}

		return view;
	}

	private View getButtonView(SearchItem item, View convertView, ViewGroup parent) {
		// convertView is not consulted, so each call inflates a new button row.
		View view = mInflater.inflate(R.layout.item_search_button, parent, false);
		TextView tvMore = (TextView) view.findViewById(R.id.tvMore);

		if (item.dataType == DATA_TYPE_ARTICLE) {
			tvMore.setText(R.string.more_article);
		} else {
			tvMore.setText(R.string.more_bbs);
		}

		return view;
	}

	private static class TitleViewHolder {

		TextView tvKeyword;

		TextView tvPostfix;
	}

	private static class ArticleViewHolder {

		TextView tvTitle;

		TextView tvTime;

	}

	private static class BBSViewHolder {

		TextView tvTitle;

		ImageView ivAccepted;

		ImageView ivComment;

		TextView tvComment;
	}

	/**
	 * 文章和BBS帖子的结果放在同一个列表中展示时的列表项
	 */
	public class SearchItem {

		public int viewType;

		/**
		 * 各类结果的数据来源不同，在getView方法中需要区别对待，主要是用于区分数据来源<br>
		 *
		 * 0 --- 文章<br>
		 * 1 --- BBS帖子
		 */
		public int dataType;

		public Object result = null;

		public SearchItem(int viewType, int dataType) {
			this.viewType = viewType;
			this.dataType = dataType;
		}

		public SearchItem(int viewType, int dataType, Object result) {
			this.viewType = viewType;
			this.dataType = dataType;
			this.result = result;
		}
	}
}
