/*
 * Supplies list rows for a user ranking, each built from a protocol rank item and drawn in one of
 * two modes that setDataList picks. In activity mode a row shows a formatted count line and, if
 * enabled, the hot value. In the other mode it shows up to three game names, the accept view and
 * the hot value. getView reuses the holder tagged on a recycled row or inflates and tags a new
 * one, then fillValues binds the item and applySkin runs on the row. The mode flags are shared by
 * all rows, so each setDataList call changes how every row is drawn.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActiveRankingListAdapter extends SkinSupportAdapter {
	/**
	 * Zero-based positions that get a fixed picture instead of a number, so position 0 is rank 1.
	 */
	private static final int FIRST_ACTIVE_USER = 0;
	private static final int SECOND_ACTIVE_USER = 1;
	private static final int THIRD_ACTIVE_USER = 2;
	private Context mContext;
	private List<CSProto.RankItem> mDataList = new ArrayList<CSProto.RankItem>();
	private LayoutInflater mInflater;
	private boolean isActiveRank;//是否是活跃榜
	/**
	 * In activity mode, decides whether the hot value is shown; the other mode always shows it.
	 */
	private boolean isNeedShowHotValue;
	public ActiveRankingListAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Empties the list and redraws; setDataList calls this when needClean is true.
	 */
	public void clear(){
		mDataList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Appends datas, or replaces the list when needClean is true, and sets both mode flags for
	 * every row, including rows added earlier. datas must not be null, because ArrayList.addAll
	 * throws NullPointerException on null.
	 */
	public void setDataList(List<CSProto.RankItem> datas, boolean needClean, boolean isActiveRank, boolean isNeedShowHotValue) {
		if (needClean) {
			clear();
		}
		
		this.isActiveRank = isActiveRank;
		this.isNeedShowHotValue = isNeedShowHotValue;
		mDataList.addAll(datas);
		notifyDataSetChanged();
		
	}
	
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CSProto.RankItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final CSProto.RankItem item = getItem(position);
		// A recycled view is reused only if it carries a holder tag; otherwise a fresh row is
		// inflated and tagged.
		if(convertView != null && convertView.getTag() != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.active_rankinglist_item, parent,false);
			holder.mostActiveUsers = (ImageView) convertView.findViewById(R.id.mostActiveUsers);
			holder.rankingNum = (TextView) convertView.findViewById(R.id.rankingNum);
			holder.headView = (HeadView) convertView.findViewById(R.id.headView);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (ImageView) convertView.findViewById(R.id.sex);
			holder.level = (ImageView) convertView.findViewById(R.id.level);
			holder.activeNum = (TextView) convertView.findViewById(R.id.activeNum);
			holder.hotValue = (TextView) convertView.findViewById(R.id.hotValue);
			holder.goodArea = (LinearLayout) convertView.findViewById(R.id.good_area);
			holder.area1 = (TextView) convertView.findViewById(R.id.area1);
			holder.spilt1 = (TextView) convertView.findViewById(R.id.spilt1);
			holder.area2 = (TextView) convertView.findViewById(R.id.area2);
			holder.spilt2 = (TextView) convertView.findViewById(R.id.spilt2);
			holder.area3 = (TextView) convertView.findViewById(R.id.area3);
			holder.accept = (TextView) convertView.findViewById(R.id.accept);
			convertView.setTag(holder);
		}
		
		fillValues(holder,item,position);
		// Runs after binding on every row returned, whether it was reused or new.
		applySkin(convertView);
		return convertView;
	}

	private void fillValues(ViewHolder holder, CSProto.RankItem item, int position) {
		// Each branch sets both views' visibility because rows are recycled; a row first drawn at
		// position 0 and reused at position 4 must hide its picture and show the text "5".
		if (position == FIRST_ACTIVE_USER) {
			holder.rankingNum.setVisibility(View.GONE);
			holder.mostActiveUsers.setVisibility(View.VISIBLE);
			holder.mostActiveUsers.setImageResource(R.drawable.frist_active_user);
		} else if (position == SECOND_ACTIVE_USER) {
			holder.rankingNum.setVisibility(View.GONE);
			holder.mostActiveUsers.setVisibility(View.VISIBLE);
			holder.mostActiveUsers.setImageResource(R.drawable.second_active_user);
		} else if (position == THIRD_ACTIVE_USER) {
			holder.rankingNum.setVisibility(View.GONE);
			holder.mostActiveUsers.setVisibility(View.VISIBLE);
			holder.mostActiveUsers.setImageResource(R.drawable.thrid_active_user);
		} else {
			holder.rankingNum.setVisibility(View.VISIBLE);
			holder.mostActiveUsers.setVisibility(View.GONE);
			holder.rankingNum.setText(String.valueOf(position + 1));
		}
		holder.headView.setHeadAndFlag(item.getUserInfo(), mContext);
		holder.name.setText(String.valueOf(item.getUserInfo().getUserName()));
		// Any sex value other than male or female hides the icon, so a recycled row drops a stale
		// icon.
		if (item.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_sex_man);
		} else if (item.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
			holder.sex.setVisibility(View.VISIBLE);
			holder.sex.setImageResource(R.drawable.icon_sex_woman);
		} else {
			holder.sex.setVisibility(View.GONE);
		}
		CommonUtils.setUsersLevelPic(mContext, item.getUserInfo().getHeadLevel(), holder.level);
		// The string resource gets the video, topic, question and comment counts in that order,
		// and is parsed as HTML so markup in the resource styles the text.
		if (isActiveRank) {
			//如果是活跃榜
			CharSequence text = Html.fromHtml(mContext
					.getResources()
					.getString(
							R.string.special_area_active_num,
							item.getVideoNum(),
							item.getTopicNum(),
							item.getQuestionNum(),
							item.getCommentNum()));
			holder.activeNum.setVisibility(View.VISIBLE);
			holder.goodArea.setVisibility(View.GONE);
			holder.activeNum.setText(text);
			holder.accept.setVisibility(View.GONE);
			if (isNeedShowHotValue) {
				holder.hotValue.setVisibility(View.VISIBLE);
			} else {
				holder.hotValue.setVisibility(View.GONE);
			}
			
		} else {
			//如果是擅长榜
			holder.activeNum.setVisibility(View.GONE);
			holder.goodArea.setVisibility(View.VISIBLE);
			addSpecialArea(holder, item);
			holder.accept.setVisibility(View.VISIBLE);
			holder.hotValue.setVisibility(View.VISIBLE);
		}
		// The text is set in both modes, even when the view is hidden.
		holder.hotValue.setText(String.valueOf(item.getRankValue()));
	}

	/**
	 * 显示用户擅长地区（最多三个）
	 */
	private void addSpecialArea(ViewHolder holder, CSProto.RankItem item) {
		// Returns before touching the area views, so with no games they keep whatever they showed
		// last.
		if (item.getGameInfosList() == null || item.getGameInfosList().size() == 0) {
			return;
		}
		
		// The visibility pattern follows the count; for two games the row shows "area1 spilt1
		// area2" and hides spilt2 and area3.
		if (item.getGameInfosList().size() == 1) {
			holder.area1.setVisibility(View.VISIBLE);
			holder.spilt1.setVisibility(View.GONE);
			holder.area2.setVisibility(View.GONE);
			holder.spilt2.setVisibility(View.GONE);
			holder.area3.setVisibility(View.GONE);
			holder.area1.setText(String.valueOf(item.getGameInfosList().get(0).getGameName()));
		} else if (item.getGameInfosList().size() == 2) {
			holder.area1.setVisibility(View.VISIBLE);
			holder.spilt1.setVisibility(View.VISIBLE);
			holder.area2.setVisibility(View.VISIBLE);
			holder.spilt2.setVisibility(View.GONE);
			holder.area3.setVisibility(View.GONE);
			holder.area1.setText(String.valueOf(item.getGameInfosList().get(0).getGameName()));
			holder.area2.setText(String.valueOf(item.getGameInfosList().get(1).getGameName()));
		} else {
			holder.area1.setVisibility(View.VISIBLE);
			holder.spilt1.setVisibility(View.VISIBLE);
			holder.area2.setVisibility(View.VISIBLE);
			holder.spilt2.setVisibility(View.VISIBLE);
			holder.area3.setVisibility(View.VISIBLE);
			holder.area1.setText(String.valueOf(item.getGameInfosList().get(0).getGameName()));
			holder.area2.setText(String.valueOf(item.getGameInfosList().get(1).getGameName()));
			holder.area3.setText(String.valueOf(item.getGameInfosList().get(2).getGameName()));
		}
	}
	/**
	 * Holds one row's views so a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder{
		ImageView mostActiveUsers;//最活跃用户
		TextView rankingNum;//排名号
		HeadView headView;
		TextView name;
		ImageView sex;//性别
		ImageView level;//等级
		TextView activeNum;//活跃数量
		TextView hotValue;//热度值
		LinearLayout goodArea;//用户擅长地区
		TextView area1;
		TextView spilt1;
		TextView area2;
		TextView spilt2;
		TextView area3;
		TextView accept;
	}
}
