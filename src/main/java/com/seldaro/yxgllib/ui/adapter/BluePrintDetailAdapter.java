/*
 * Supplies the rows of a forum article's comment list, with one extra last row that is always the
 * pagination footer. Pages arrive through setDataList and are de-duplicated by article id.
 * Articles the user has just posted are held in a separate buffer by setSendFakeArticle and are
 * only appended when mergeFakeArticle is called. getView binds each article's poster name, time,
 * HTML content and first picture. Replying through OnReplyCommentListener is offered only on posts
 * written by someone other than the signed-in user, and footer state is passed through to the
 * PaginationListItem.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.PaginationListItem;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BluePrintDetailAdapter extends SkinSupportAdapter {

	/**
	 * Positions 0 to size-1 map onto this list, and position size is the footer row.
	 */
	private List<CSProto.StForumArticle> mDataList;// 数据
	private LayoutInflater mInflater;
	private static final int RADIUS = 27;
	private BaseFragment mFragment;
	/**
	 * Created once in the constructor and returned as-is for the last position, so it never goes
	 * through the inflater.
	 */
	private PaginationListItem mPagenationPage;
	/**
	 * Stays null until setSendFakeArticle is first called, and while it is null mergeFakeArticle
	 * does nothing.
	 */
	private List<CSProto.StForumArticle> mSendFakeArticleList = null;

	/** 回复消息监听 */
	private OnReplyCommentListener mOnReplyListener;

	public interface OnReplyCommentListener {
		void onReply(CSProto.StForumArticle info);// 回复别人
	}

	public BluePrintDetailAdapter(BaseFragment fragment, OnReplyCommentListener listener) {
		super(fragment.getContext());
		this.mOnReplyListener = listener;
		mFragment = fragment;
		mInflater = LayoutInflater.from(mFragment.getContext());
		mDataList = new ArrayList<>();
        mPagenationPage = new PaginationListItem(mFragment.getContext());
	}

    /**
     * When isFristPage is true the list is reset first, otherwise items are appended. Because
     * contains checks the list as it grows, duplicates inside the incoming page are dropped too:
     * loading ids 5,6 and then 6,7,7 gives 5,6,7.
     */
    public void setDataList(List<CSProto.StForumArticle> list, boolean isFristPage) {
        if (isFristPage) {
            mDataList.clear();
        }
        for (CSProto.StForumArticle artilce : list) {
            if (!contains(artilce)) {
                mDataList.add(artilce);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Linear scan comparing article ids, so each call costs O(n) and loading a page of m items
     * costs O(n*m).
     */
    private boolean contains(CSProto.StForumArticle article) {
        boolean contains = false;
        for (CSProto.StForumArticle forumArticle : mDataList) {
            if (forumArticle.getArticleId() == article.getArticleId()) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    /**
     * 保存用户自己创建的文章
     * @param articleList
     */
    public void setSendFakeArticle(List<CSProto.StForumArticle> articleList) {
        // The buffer is reused, so each call replaces its contents and earlier posts are not kept.
        if (mSendFakeArticleList != null) {
            mSendFakeArticleList.clear();
        } else {
            mSendFakeArticleList = new ArrayList<>();
        }

        mSendFakeArticleList.addAll(articleList);
    }

    /**
     * 合并虚拟评论信息
     */
    public void mergeFakeArticle() {
        // Appends the buffered articles without the id check that setDataList uses. It then
        // empties the buffer, so a second call adds nothing.
        if (mSendFakeArticleList != null) {
            mDataList.addAll(mSendFakeArticleList);
            mSendFakeArticleList.clear();
            notifyDataSetChanged();
        }
    }

	public void clear() {
		if (mDataList != null) {
			mDataList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		// One more than the data size to make room for the footer, so an empty list still reports
		// 1.
		return mDataList.size() + 1;
	}

	@Override
	public CSProto.StForumArticle getItem(int position) {
		// The footer position, and any position past it, gives null.
		return position >= mDataList.size() ? null : mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		View result = null;
        // Checked before getItem because getItem returns null at this position.
        if (position == getCount() - 1) {
            return mPagenationPage;
        }

		final CSProto.StForumArticle info = getItem(position);

		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.item_blueprintdetail2d, parent, false);
			holder = new ViewHolder();
			holder.headview = (HeadView) convertView.findViewById(R.id.hvAvatar);
			holder.username = (TextView) convertView.findViewById(R.id.tvUsername);
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.content = (TextView) convertView.findViewById(R.id.tvContent);
			holder.plImage = (ImageView) convertView.findViewById(R.id.plImage);
			holder.children = (LinearLayout) convertView.findViewById(R.id.llChildren);
			holder.commnet_parent = (RelativeLayout) convertView.findViewById(R.id.commnet_parent);
            holder.reply = (RelativeLayout) convertView.findViewById(R.id.plReply);
			holder.children = (LinearLayout) convertView.findViewById(R.id.llChildren);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Hides the reply entry on the signed-in user's own posts by comparing the poster's id
        // with the user id held in the settings.
        if (info.getPoster().getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
            holder.reply.setVisibility(View.GONE);
        } else {
            holder.reply.setVisibility(View.VISIBLE);
        }
		
		// Set again on every bind so the click uses this row's article. The own-post check is
		// repeated here, so tapping your own comment does nothing, and a null listener is also
		// skipped.
		holder.commnet_parent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View popView) {
                if (info.getPoster().getUserId() != AppEngine.getInstance().getSettings().getUserId() && mOnReplyListener != null) {
                    mOnReplyListener.onReply(info);
                }
			}
		});
		fillValues(holder, info);
		applySkin(convertView);
		result = convertView;

		return result;
	}

	/**
	 * Opens LargePhotoActivity with the whole list and the index of url. indexOf gives -1 when url
	 * is not in the list.
	 */
	private void showBigPic(String url, ArrayList<String> picList) {
        Intent intent = new Intent(mFragment.getContext(), LargePhotoActivity.class);
        Bundle index = new Bundle();
        index.putStringArrayList("PicListId", picList);
        index.putInt(LargePhotoActivity.PIC_POSITION, picList.indexOf(url));
        intent.putExtras(index);
        mFragment.startActivity(intent);
    }

	private void fillValues(ViewHolder holder, CSProto.StForumArticle info) {

	    // An empty user name falls back to the username_tips format with the user id filled in.
	    if (TextUtils.isEmpty(info.getPoster().getUserName())) {
            holder.username.setText(
                    String.format(mFragment.getResources().getString(R.string.username_tips),
                            info.getPoster().getUserId()));
        } else {
            holder.username.setText(info.getPoster().getUserName());
        }

		// Dev builds add the article id after the time.
		if (GlobalConfig.isDev()) {
			String time = CommonUtils.getFormatTime(mFragment.getContext(), info.getCreateTime());
			String articleId = " | articleId:" + info.getArticleId();
			holder.time.setText(time + articleId);
		} else {
			holder.time.setText(CommonUtils.getFormatTime(mFragment.getContext(), info.getCreateTime()));
		}
		holder.headview.setHeadAndFlag(info.getPoster(), mFragment);
		holder.content.setText(Html.fromHtml(CommonUtils.formatText(mFragment, info.getContent())));

		// Only the first picture is shown, and tapping it opens that picture's original url.
		final List<CSProto.StArticlePic> piclist = info.getPicListList();
		if (piclist.size() <= 0) {
			holder.plImage.setVisibility(View.GONE);
		} else {
			holder.plImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(piclist.get(0).getOriginalPic(),
                    holder.plImage, ImageLoaderUtils.sNormalOption);
			holder.plImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (piclist == null || piclist.size() == 0) {
						return;
					}
					IntentForwardUtils.gotoLargePhoto(mFragment, piclist.get(0).getOriginalPic());
				}
			});
		}
	}

	/**
	 * Forwards a fixed article to the reply listener, and does nothing when either the article or
	 * the listener is null.
	 */
	private class OnItemClickListener implements View.OnClickListener {
		private CSProto.StForumArticle mTargrt;

		public OnItemClickListener(CSProto.StForumArticle targrt) {
			mTargrt = targrt;
		}

		@Override
		public void onClick(View v) {
			if (mTargrt == null || mOnReplyListener == null) {
				return;
			}
			mOnReplyListener.onReply(mTargrt);
		}
	}

	static class ViewHolder {
		TextView username;
		TextView time;
		TextView content;
		HeadView headview;
		ImageView plImage;
		LinearLayout children;
		RelativeLayout commnet_parent;
		RelativeLayout reply;
	}

	/**
	 * Passes the state to the footer view.
	 */
	public void updatePageState(int state) {
		if (mPagenationPage != null) {
			mPagenationPage.setState(state);
		}
	}

	public int getPageState() {
		return mPagenationPage.getState();
	}
}
