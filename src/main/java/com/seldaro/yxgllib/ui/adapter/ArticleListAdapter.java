/*
 * Shows articles in a list: getView binds one ArticleInfoStruct per recycled row, switching
 * between a picture layout and a text-summary layout. It marks rows that were already read by
 * selecting the title. A row click opens the article detail and, 100 ms later, records the article
 * as read in the app-wide read-data manager and selects the title in place, so the row looks read
 * without a rebind. applySkin from SkinSupportAdapter runs on every row after binding.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章列表适配器
 */
public class ArticleListAdapter extends SkinSupportAdapter
{
	private final LayoutInflater mInflater;
	private List<CSProto.ArticleInfoStruct> mDataList;
	private final Context mContext;

	public ArticleListAdapter(Context context)
	{
		super(context);
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDataList = new ArrayList<CSProtocol.CSProto.ArticleInfoStruct>();
	}

	public void setDataList(List<CSProto.ArticleInfoStruct> dataList, boolean needClear)
	{
		// A null or empty list returns before the clear step, so needClear has no effect then;
		// clearData empties the list instead.
		if (dataList == null || dataList.size() == 0)
		{
			return;
		}

		if (needClear)
		{
			mDataList.clear();
		}

		mDataList.addAll(dataList);

		notifyDataSetChanged();
	}

	public void clearData()
	{
		mDataList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		CSProto.ArticleInfoStruct item;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_article, parent, false);
			holder = new ViewHolder();

			holder.photo = (ImageView) convertView.findViewById(R.id.ivPhoto);
			holder.good = (ImageView) convertView.findViewById(R.id.ivGood);
			holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.content = (TextView) convertView.findViewById(R.id.tvContent);
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.view = (TextView) convertView.findViewById(R.id.tvView);
			holder.comment = (TextView) convertView.findViewById(R.id.tvComment);
			holder.avatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		item = mDataList.get(position);

		// Read state is stored per tid in the app-wide manager and shown through the title's
		// selected state; it is set on every bind because rows are reused.
		boolean isRead = AppEngine.getInstance().getDynamicReadDataManager().isHaveRead(item.getTid());
		holder.title.setSelected(isRead);

		if (item.getBGoodArticle())
		{
			holder.good.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.good.setVisibility(View.GONE);
		}
		
		// A user id of 0 hides the avatar, but the head picture is still requested below.
		if(item.getUserId()!=0){
		    holder.avatar.setVisibility(View.VISIBLE);
		}else{
		    holder.avatar.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(item.getPicUrl()))
		{
			// 如果有图片，加载图片，隐藏content，标题取消左对齐
			holder.photo.setVisibility(View.VISIBLE);
			holder.content.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(item.getPicUrl(), holder.photo, ImageLoaderUtils.sNormalOption);

			// Each branch sets both the max lines and the ALIGN_PARENT_LEFT rule because rows are
			// reused; addRule with 0 clears the rule that the text branch may have set earlier.
			holder.title.setMaxLines(2);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
		else
		{
			// 如果图片为空， 顶掉
			// 不占空间，标题左对齐
			holder.content.setVisibility(View.VISIBLE);
			holder.photo.setVisibility(View.GONE);
			holder.content.setText(item.getContent());
			holder.title.setMaxLines(1);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.title.getLayoutParams();
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		holder.title.setText(item.getTitle());
		holder.time.setText(CommonUtils.getFormatTime(mContext, item.getLastModTime()));
		holder.view.setText(String.valueOf(item.getLookNum()));
		holder.comment.setText(String.valueOf(item.getCommentNum()));

		ImageLoader.getInstance().displayImage(item.getUserHeadPic(), holder.avatar,
				ImageLoaderUtils.getCircleOption(18));

		// 动态每条点击事件
		convertView.setOnClickListener(new OnItemClickListener(position));

		applySkin(convertView);
		return convertView;
	}

	/**
	 * Holds the position rather than the item, so the tid is looked up in mDataList at click time
	 * and again when the delayed task runs.
	 */
	private class OnItemClickListener implements View.OnClickListener
	{
		private int mPosition;

		public OnItemClickListener(int position)
		{
			mPosition = position;
		}

		@Override
		public void onClick(final View v)
		{
			// 打开文章详情，稍后标记为已读
			IntentForwardUtils.gotoArticleDetailActivity(mContext, mDataList.get(mPosition).getTid(), false);
			// The read mark is applied 100 ms after the detail is opened; the title is looked up
			// inside the clicked row and changed only if found, which updates the row without
			// notifyDataSetChanged.
			v.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					AppEngine.getInstance().getDynamicReadDataManager().addHaveRead(mDataList.get(mPosition).getTid());

					TextView tv = (TextView) v.findViewById(R.id.tvTitle);
					if (tv != null)
					{
						tv.setSelected(true);
					}

				}
			}, 100);
		}
	}

	/**
	 * Cached child views of one row, stored as that row's tag so getView finds them without new
	 * lookups.
	 */
	private static class ViewHolder
	{
		ImageView photo;
		ImageView good;
		ImageView avatar;
		TextView title;
		TextView content;
		TextView time;
		TextView view;
		TextView comment;
	}
}
