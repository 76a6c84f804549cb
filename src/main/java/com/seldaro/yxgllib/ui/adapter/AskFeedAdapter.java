/*
 * Binds a list of question items to list rows inflated from item_ask_feed. Each row shows the
 * author, a sex icon, the level, title badges, a best-answer preview, a picture flag, a game tag
 * and the reward amount. Callers change the data through setData, clear or deleteAskItem, and each
 * of these ends with notifyDataSetChanged so the list redraws from mDataList. getView reuses the
 * ViewHolder kept in a row's tag, then fillValues writes the fields and applySkin restyles the
 * row. The reply views send logged-in users to the question detail screen and start login for
 * everyone else.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AskFeedAdapter extends SkinSupportAdapter {
	
	private Context mConext;
	private LayoutInflater mInflater;
	private DisplayImageOptions mHeaderOptions;
	/**
	 * Passed to ImageLoaderUtils.getCircleOption in the constructor to build mHeaderOptions.
	 */
	private static final int RADIUS = 27;
	/**
	 * Backing store for getCount and getItem. The mutators edit this one list in place, so adapter
	 * positions index straight into it.
	 */
	private List<CSProto.QuestionItem> mDataList = new ArrayList<CSProto.QuestionItem>();
	private OnRewardOrUserActionClickListener mListener;
	private PopupWindow popupMore;
	/**
	 * Pixel sizes measured by showMoreDialog and kept between calls. All four stay -1 until that
	 * method has run once.
	 */
	private int popupWidth = -1;
	private int popupHeight = -1;
	private int alignViewWidth = -1;
	private int alignViewHeight = -1;

	public AskFeedAdapter(Context context) {
		super(context);
		this.mConext = context;
		this.mInflater = LayoutInflater.from(mConext);
		mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Appends datalist to the current items, or replaces them when needClear is true. For example,
	 * 20 items plus a page of 10 with needClear false gives 30 rows. datalist must be non-null
	 * because addAll is called on it directly.
	 */
	public void setData(List<CSProto.QuestionItem> datalist,boolean needClear) {
		if(needClear) {
			mDataList.clear();
		}
		
		mDataList.addAll(datalist);
		notifyDataSetChanged();
	}
	
	public void clear() {
		mDataList.clear();
		notifyDataSetChanged();
	}

	public void setOnRewardOrUserActionClick(OnRewardOrUserActionClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * Removes only the first item whose qid matches. The break right after remove ends the
	 * for-each before it advances over the changed list. When nothing matches, the list is
	 * unchanged but the view is still notified.
	 */
	public void deleteAskItem(int qid) {
		for(CSProto.QuestionItem question : mDataList) {
			if(question.getQid() == qid) {
				mDataList.remove(question);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Holds the row's child views so a recycled row skips findViewById. It is stored as the row
	 * view's tag.
	 */
	static class ViewHolder {
		HeadView headview;
		ImageView level;
		TextView author;
		ImageView sex;
		TextView title;
		TextView time;
		TextView commemt1;
		TextView mNoComment;
		ImageView askFeedPic;
		TextView commentNum;
		TextView supportNum;
		TextView mArticleId;
		TextView tab;
		TextView userAction;
		TextView offerReward;
		ImageView replyPic;
		RelativeLayout relReward;
		TextView xuanshang;
		TextView accept;
		TextView hasExpert;
	}

	@Override
	public CSProto.QuestionItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled view without a tag is re-inflated like a fresh one, because the else branch
		// casts the tag to ViewHolder.
		if (convertView == null||convertView.getTag()==null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_ask_feed, parent, false);
			holder.headview = (HeadView) convertView.findViewById(R.id.hvAvatar);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.level = (ImageView) convertView.findViewById(R.id.level);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.commemt1 = (TextView) convertView.findViewById(R.id.comment1);
			holder.mNoComment = (TextView)convertView.findViewById(R.id.noComment);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.askFeedPic = (ImageView) convertView.findViewById(R.id.askfeed_pic);
			holder.commentNum = (TextView) convertView.findViewById(R.id.commentNum);
			holder.supportNum = (TextView) convertView.findViewById(R.id.supportNum);
			holder.mArticleId = (TextView) convertView.findViewById(R.id.articleId);
			holder.tab = (TextView) convertView.findViewById(R.id.tab);
			holder.userAction = (TextView)convertView.findViewById(R.id.reply);
			holder.replyPic= (ImageView) convertView.findViewById(R.id.replypic);
			holder.offerReward = (TextView) convertView.findViewById(R.id.offerReward);
			holder.relReward = (RelativeLayout) convertView.findViewById(R.id.rel_reward);
			holder.xuanshang = (TextView) convertView.findViewById(R.id.xuanshang);
			holder.accept = (TextView) convertView.findViewById(R.id.accept);
			holder.hasExpert = (TextView) convertView.findViewById(R.id.expert);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CSProto.QuestionItem article = getItem(position);
		
		fillValues(holder, article);
		// Skin styling runs on the whole row after its values are written, on every bind, recycled
		// rows included.
		applySkin(convertView);
		return convertView;
	}

	/**
	 * Writes the holder's views from one item. Most views get both their shown and hidden state
	 * set here, because a recycled holder still carries the previous item's values.
	 */
	private void fillValues(final ViewHolder holder, final CSProto.QuestionItem article) {
		// An empty user name falls back to username_tips formatted with the numeric user id.
		if (TextUtils.isEmpty(article.getUserInfo().getUserName())) {
			holder.author.setText(String.format(mConext.getResources().getString(R.string.username_tips), article.getUserInfo().getUserId()));
		} else {
			holder.author.setText(article.getUserInfo().getUserName());
		}
		
		// Only the male and female values show an icon; any other sex value hides it.
		if (article.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_sex_man);
		} else if (article.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		
		CommonUtils.setUsersLevelPic(mConext, article.getUserInfo().getHeadLevel(), holder.level);
		holder.commentNum.setText(String.valueOf(article.getAnswerNum()).toString());

		// The elite and hot flags pick one of three HTML templates around the content. Elite only
		// uses ask_only_jing, hot only uses ask_only_hot, and both use ask_jing_hot. With neither
		// flag the plain content is shown. Html.fromHtml turns the template markup into styled
		// text.
		if (article.getStatusSet().getElited() && !article.getStatusSet().getHot()) {
			CharSequence info = Html.fromHtml(mConext.getResources().getString(R.string.ask_only_jing, String.valueOf(article.getContent())));
			holder.title.setText(info);
		} else if (article.getStatusSet().getHot() && !article.getStatusSet().getElited()) {
			CharSequence info = Html.fromHtml(mConext.getResources().getString(R.string.ask_only_hot, String.valueOf(article.getContent())));
			holder.title.setText(info);
		} else if (article.getStatusSet().getHot() && article.getStatusSet().getElited()) {
			CharSequence info = Html.fromHtml(mConext.getResources().getString(R.string.ask_jing_hot, String.valueOf(article.getContent())));
			holder.title.setText(info);
		} else {
			holder.title.setText(String.valueOf(article.getContent()));
		}
		
		// The question id is shown only in dev builds.
		if (GlobalConfig.isDev()) {
			holder.mArticleId.setVisibility(View.VISIBLE);
			// getString fills article_id with the qid before String.format receives the result.
			holder.mArticleId.setText(String.format(mConext.getString(R.string.article_id, article.getQid())));
		} else {
			holder.mArticleId.setVisibility(View.GONE);
		}
		
		// With a best answer, the vote count shows only when it is non-zero, and the preview line
		// replaces the no-comment text.
		if (article.hasBestAnswer()) {
			// has comment
			if(article.getBestAnswer().getVoteNum()==0) {
				holder.supportNum.setVisibility(View.GONE);
			}else {
				holder.supportNum.setVisibility(View.VISIBLE);
				holder.supportNum.setText(String.valueOf(article.getBestAnswer().getVoteNum()));
			}
			holder.commemt1.setVisibility(View.VISIBLE);
			holder.mNoComment.setVisibility(View.GONE);
			// An adopted best answer marks the preview, reward amount, reward layout and reward
			// label as selected, shows the accept badge and hides the expert badge. Otherwise
			// selection is cleared and the expert badge follows getBExpertAnswered.
			if(article.getBestAnswer().getType()==CSProto.AnswerType.ANSWER_TYPE_ADOPTED) {
				holder.commemt1.setSelected(true);
				holder.accept.setVisibility(View.VISIBLE);
				holder.offerReward.setSelected(true);
				holder.relReward.setSelected(true);
				holder.xuanshang.setSelected(true);
				holder.hasExpert.setVisibility(View.GONE);
			}
			else {
				holder.accept.setVisibility(View.GONE);
				holder.commemt1.setSelected(false);
				holder.offerReward.setSelected(false);
				holder.relReward.setSelected(false);
				holder.xuanshang.setSelected(false);
				if(article.getBExpertAnswered()) {
					holder.hasExpert.setVisibility(View.VISIBLE);
				}else {
					holder.hasExpert.setVisibility(View.GONE);
				}
			}
				
			// The preview reads name, a full-width colon, then the content. The name is the
			// nickname or, when that is empty, username_tips with the answerer's uid. A fixed
			// picture marker goes before the content when getHasPic is true.
			if(TextUtils.isEmpty(article.getBestAnswer().getUserInfo().getNickname())) {
				if (article.getBestAnswer().getHasPic()) {
					holder.commemt1.setText(String.format(mConext.getString(R.string.username_tips),article.getBestAnswer().getUserInfo().getUid())+"："+"[图片] "+ article.getBestAnswer().getContent());
				} else {
					holder.commemt1.setText(String.format(mConext.getString(R.string.username_tips),article.getBestAnswer().getUserInfo().getUid())+"："+ article.getBestAnswer().getContent());
				}
			}else {
				if (article.getBestAnswer().getHasPic()) {
					holder.commemt1.setText(article.getBestAnswer().getUserInfo().getNickname()+"："+"[图片] "+ article.getBestAnswer().getContent());
				} else {
					holder.commemt1.setText(article.getBestAnswer().getUserInfo().getNickname()+"："+ article.getBestAnswer().getContent());
				}
			}
		} else {
			// no comment yet
			holder.supportNum.setVisibility(View.GONE);
			// Without a best answer, home_ask_reply takes the preview's place, and the reward
			// selection, expert badge and accept badge are reset.
			holder.commemt1.setVisibility(View.GONE);
			holder.mNoComment.setVisibility(View.VISIBLE);
			holder.mNoComment.setText(R.string.home_ask_reply);
			holder.offerReward.setSelected(false);
			holder.relReward.setSelected(false);
			holder.xuanshang.setSelected(false);
			holder.hasExpert.setVisibility(View.GONE);
			holder.accept.setVisibility(View.GONE);
		}
		holder.headview.setHeadAndFlag(article.getUserInfo(), mConext);
		// The ask time is turned into display text by CommonUtils.getFormatTime.
		holder.time.setText(CommonUtils.getFormatTime(mConext, article.getAskTime()));

		// The icon only flags that the question has pictures; no image is loaded here.
		if (article.getPicItemsList().size()>0) {
			holder.askFeedPic.setVisibility(View.VISIBLE);
		} else {
			holder.askFeedPic.setVisibility(View.GONE);
		}
		
		// The tag shows the game name through from_zq. A click listener is attached only when
		// isDingZhiBanVersion is false. A click logs an analytics event and opens the game area
		// with the game id, getYsxGameId and the name.
		if(article.getGameInfo()!=null) {
			holder.tab.setVisibility(View.VISIBLE);
			holder.tab.setText(String.format(mConext.getString(R.string.from_zq), article.getGameInfo().getGameName()));		
			if(!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
				holder.tab.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mConext, "114", "LZYZQJR");
						IntentForwardUtils.gotoZqActivity(mConext, article.getGameInfo().getGameId(), article.getGameInfo().getYsxGameId(), article.getGameInfo().getGameName());
					}
				});
			}
		}
		else {
			holder.tab.setVisibility(View.GONE);
		}
		
		// The reply text and the reply picture share the same action. A logged-in user goes to the
		// detail screen with the qid and a true flag; otherwise login starts and nothing else
		// follows.
		holder.userAction.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoAskDetail(mConext, article.getQid(), true);
				}
				else {
					LoginManager.getInstance().doLogin(mConext);
				}
			}
		});

		
		holder.replyPic.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LoginManager.getInstance().isLogin()) {
					IntentForwardUtils.gotoAskDetail(mConext, article.getQid(), true);
				}
				else {
					LoginManager.getInstance().doLogin(mConext);
				}
			}
		});
		
		// Reward views appear only for a positive rewardNum; for example, 50 shows "50". Tapping
		// the amount opens reward browsing with that same number.
		if(article.getRewardNum()>0) {
			holder.offerReward.setVisibility(View.VISIBLE);
			holder.xuanshang.setVisibility(View.VISIBLE);
			holder.relReward.setVisibility(View.VISIBLE);
			holder.offerReward.setText(String.valueOf(article.getRewardNum()));
			holder.offerReward.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					IntentForwardUtils.gotoBrowseRewardActivity(mConext,article.getRewardNum());
				}
			});
		}
		else {
			holder.offerReward.setVisibility(View.GONE);
			holder.xuanshang.setVisibility(View.GONE);
			holder.relReward.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Builds the popup once and reuses it, dismissing it first if it is still showing. Both
	 * entries only close the popup. The anchor and the popup content are measured with UNSPECIFIED
	 * specs to get their natural sizes before showing.
	 */
	private void showMoreDialog(View anchorView, CSProto.StForumArticle article){
		if (null == popupMore) {
			View viewRoot = mInflater.inflate(R.layout.useraction_more, null);
			popupMore = new PopupWindow(viewRoot, ViewGroup.LayoutParams.WRAP_CONTENT,
					(int)mConext.getResources().getDimension(R.dimen.showmore_dialog_height));
			popupMore.setBackgroundDrawable(new BitmapDrawable());
			popupMore.setOutsideTouchable(true);
			popupMore.setFocusable(true);
		} else {
			if (popupMore.isShowing()) {
				popupMore.dismiss();
			}
		}
		View showMoreSupport = popupMore.getContentView().findViewById(R.id.support);
		View showMoreReply = popupMore.getContentView().findViewById(R.id.reply);
		TextView zan = (TextView)popupMore.getContentView().findViewById(R.id.zan);
		TextView answer = (TextView)popupMore.getContentView().findViewById(R.id.anwser);
		zan.setText(" "+mConext.getString(R.string.showmore_zan)+" ");
		answer.setText(mConext.getString(R.string.showmore_reply)+ " ");
		
		showMoreSupport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMore.dismiss();
			}
		});
		showMoreReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupMore.dismiss();
			}
		});
		anchorView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		alignViewWidth = anchorView.getMeasuredWidth();
		alignViewHeight = anchorView.getMeasuredHeight();
		popupMore.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		popupWidth = popupMore.getContentView().getMeasuredWidth();
		popupHeight = popupMore.getContentView().getMeasuredHeight();
		// showAsDropDown offsets from the anchor's bottom-left corner: x is -popupWidth and y is
		// alignViewWidth - popupWidth/2. For example, a popup 200 wide and an anchor 40 wide give
		// x -200 and y -60.
		popupMore.showAsDropDown(anchorView,-popupWidth+(alignViewWidth)*0,-popupWidth/2+alignViewWidth);
	}


	/**
	 * Callback type accepted by setOnRewardOrUserActionClick and held in mListener.
	 */
	public interface OnRewardOrUserActionClickListener {
		public void onUserActionClick(int qid, int userActionType);
		public void onRewardClick(int qid);
		public void onZhuanquClick(int gameId);
	}
	
	/**
	 * Sets the game id in the app config first, then fetches the special-area fragment and starts
	 * it on the fragment's activity with a null argument. A null baseFragment does nothing.
	 */
	private void gotoZqFragment(BaseFragment baseFragment, int gameId) {
		if (baseFragment != null) {
			AppEngine.getInstance().getAppConfig().setGameID(gameId);
			Fragment f = AppEngine.getInstance().getAppConfig().getSpecialAreaFragment();
			baseFragment.getBaseActivity().startFragment((BaseFragment)f, null);
		}
	}

	/**
	 * Joins the formatted time and the ask_num text filled with number, separated by "  |  ".
	 */
	private String getReplyNum(int time, int number) {
		String timetext = CommonUtils.getFormatTime(mConext,time);
		String replyText = String.format(mConext.getString(R.string.ask_num) , number);
		return (timetext + "  |  " + replyText);
	}
}
