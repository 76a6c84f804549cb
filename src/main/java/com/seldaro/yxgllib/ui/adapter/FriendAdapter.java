/*
 * Shows a list of forum users with avatar, name, level, group badge, a one-line description and a
 * follow-status icon. Tapping the icon passes the user's id and whether that user is followed to a
 * listener set by the owner. The data list, inflater, context and getItem come from
 * BaseListAdapter.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.List;

/**
 * Rows are built from StForumUser items held by the base list adapter.
 */
public class FriendAdapter extends BaseListAdapter<CSProto.StForumUser> {

	static class ViewHolder {
		HeadView ivHead;
		TextView tvName;
		TextView tvLevel;
		Button btnXunZhang;
		ImageView ivStatus;
		TextView tvDesc;
	}

	/**
	 * Receives the tapped user's id and true when the relation is Typeing or TypeEachOther, false
	 * otherwise.
	 */
	public interface OnStatusClickListener {
		void OnClick(int id,boolean hasAttention);
	}

	/**
	 * May stay null, in which case tapping the status icon does nothing.
	 */
	private OnStatusClickListener mListener;

	public void setOnStatusClickListener(OnStatusClickListener listener){
		mListener = listener;
	}

	private BaseFragment mFragment;

	/**
	 * The fragment's context feeds the base adapter. The fragment is kept so avatars can be bound
	 * later with its current context.
	 */
	public FriendAdapter(BaseFragment context) {
		super(context.getContext());
		this.mFragment = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view is assumed to carry the ViewHolder set at inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fragment_myfriend_list_item, parent, false);
			holder.ivHead = (HeadView) convertView.findViewById(R.id.hvAvatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);
			holder.btnXunZhang = (Button) convertView.findViewById(R.id.btnXunZhang);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.ivStatus);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getItem comes from the base class and can return null for a position it does not hold.
		final CSProto.StForumUser user = (CSProto.StForumUser) getItem(position);
		if (user == null) {
			// A null user makes the method return null instead of a row.
			convertView = null;
		} else {
			holder.ivHead.setHeadAndFlag(user, mFragment.getContext());
			if(TextUtils.isEmpty(user.getUserName())){
				holder.tvName.setText(String.format(mContext.getResources().getString(R.string.username_tips),user.getUserId()));
			}else{
				holder.tvName.setText(user.getUserName());
			}
			setContent(user,holder.tvDesc);
			// Made visible on each bind so that a recycled row hidden for an earlier TypeError
			// user shows again.
			holder.ivStatus.setVisibility(View.VISIBLE);
			switch (user.getRelations()) {
			case E_UserFollow_TypeError:
				// This view is shown above for every row and hidden here only for a TypeError user.
				holder.ivStatus.setVisibility(View.GONE);
				break;
			case E_UserFollow_Typeing:
				holder.ivStatus.setImageResource(R.drawable.icon_attentioned);
				break;
			case E_UserFollow_Typeed:
				holder.ivStatus.setImageResource(R.drawable.icon_add_attention);
				break;
			case E_UserFollow_TypeEachOther:
				holder.ivStatus.setImageResource(R.drawable.icon_attentioned);
				break;
			case E_UserFollow_TypeNo:
				holder.ivStatus.setImageResource(R.drawable.icon_add_attention);
				break;
			default:
				break;
			}
			// The tag only serves as the non-null check in the click handler. The relation and id
			// are read from the user captured by this bind.
			holder.ivStatus.setTag(user);
			holder.ivStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CSProto.StForumUser userTemp = (CSProto.StForumUser) v.getTag();
					if(mListener != null && userTemp != null){
						boolean hasAttention = false;
						// Typeing and TypeEachOther count as already followed, matching the
						// followed icon chosen above. TypeError, Typeed, TypeNo and any other
						// value give false.
						int userId = user.getUserId();
						switch (user.getRelations()) {
						case E_UserFollow_TypeError:
							hasAttention = false;
							break;
						case E_UserFollow_Typeing:
							hasAttention = true;
							break;
						case E_UserFollow_Typeed:
							hasAttention = false;
							break;
						case E_UserFollow_TypeEachOther:
							hasAttention = true;
							break;
						case E_UserFollow_TypeNo:
							hasAttention = false;
							break;
						default:
							break;
						}
						mListener.OnClick(userId, hasAttention);
					}
				}
			});
			// Level text is "Lv " followed by the user's score, for example "Lv 35".
			holder.tvLevel.setText("Lv "+user.getScores());
			// The badge resource is derived from the user's groups list by
			// CommonUtils.getHeadGroupFlag.
			int res =CommonUtils.getHeadGroupFlag(mContext,user.getGroupsList());
			// -1 means no group badge; the badge is hidden, and shown again for rows that have one.
			if(res!=-1){
				holder.btnXunZhang.setBackgroundResource(res);
				holder.btnXunZhang.setVisibility(View.VISIBLE);
			}else{
				holder.btnXunZhang.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Picks at most one description from the user's groups. A group with id 4, the signature, wins
	 * over one with id 6, the binding info, whatever their order in the list.
	 */
	private void setContent(CSProto.StForumUser user, TextView tvContent) {
		// Hidden first so that a recycled row stays hidden when the user has neither group.
		tvContent.setVisibility(View.GONE);
		List<CSProto.StForumUserGroup> list=user.getUserGroupsList();
		if(list!=null){
			for(CSProto.StForumUserGroup group:list){
				// For the signature group, the text comes from getSave2.
				if(group.getUserGroupId()==4){//个性签名
					tvContent.setText(group.getSave2());
					tvContent.setVisibility(View.VISIBLE);
					return;
				}
			}
			// The second pass runs only when no group had id 4 and uses getSave3 of the first
			// group with id 6.
			for(CSProto.StForumUserGroup group:list){
				if(group.getUserGroupId()==6){//绑定信息
					tvContent.setText(group.getSave3());
					tvContent.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
	}
}
