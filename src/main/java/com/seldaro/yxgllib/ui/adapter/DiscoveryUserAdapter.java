/*
 * Lists forum users for a fragment. Each row shows name, description text, an avatar with its flag
 * and a follow icon. addDataList replaces the whole list and redraws it. A click on the follow
 * icon first checks the network. If connected, it switches the icon to the followed image and
 * passes that row's user to the registered listener. Otherwise it shows a toast.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryUserAdapter extends BaseAdapter {
	private OnUserFollowListener mUserFollowListener;
	private BaseFragment mFragment;
	private LayoutInflater mInflater;
	private List<CSProto.StForumUser> mDataList;

	/**
	 * This radius is passed to ImageLoaderUtils.getCircleOption to build mHeaderOptions.
	 */
	private static final int RADIUS = 27;
	private DisplayImageOptions mHeaderOptions;

	public DiscoveryUserAdapter(BaseFragment actUserInfoZone) {
		this.mFragment = actUserInfoZone;
		mInflater = LayoutInflater.from(mFragment.getContext());
		mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
		mDataList = new ArrayList<CSProto.StForumUser>();

	}

	/**
	 * Despite the name, this clears the list before adding, so it replaces the content rather than
	 * appending.
	 */
	public void addDataList(List<CSProto.StForumUser> dataList) {
		mDataList.clear();
		mDataList.addAll(dataList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CSProto.StForumUser getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void setUserFollowListener(OnUserFollowListener userFollowListener) {
		this.mUserFollowListener = userFollowListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// A view with no tag has no holder to reuse, so it is inflated and tagged afresh.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_discovry_user,
					parent, false);
			holder.headview = (HeadView) convertView
					.findViewById(R.id.hvAvatar);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.area = (TextView) convertView.findViewById(R.id.area);
			holder.attention = (ImageView) convertView
					.findViewById(R.id.attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		fillValues(holder, position);

		return convertView;
	}

	private void fillValues(final ViewHolder holder, int position) {
		final CSProto.StForumUser userInfo = getItem(position);

	   	holder.author.setText(userInfo.getUserName());
	   	
	   	holder.area.setText(userInfo.getDescText());
	   	
	   	// The avatar is filled by HeadView from the user record, with the fragment passed along.
	   	holder.headview.setHeadAndFlag(userInfo, mFragment);
	   	// This resets the icon on every bind, so a recycled row never keeps another user's
	   	// followed image.
	   	holder.attention.setImageResource(R.drawable.icon_add_attention);
	   	
	   	// Each bind sets a new listener that captures this row's holder and user, so clicks act on
	   	// the user now shown.
	   	holder.attention.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if (Utils.isNetworkConnected(mFragment.getContext())) {

					// The image switches to the followed state before the listener runs; each bind
					// resets it to the not-followed image.
					holder.attention.setImageResource(R.drawable.discovery_bg_attentioned);

					// setUserFollowListener must have been called before any click, because the
					// listener is used here without a check.
					mUserFollowListener.onFollow(userInfo);

				} else {
					// When offline, the icon is not changed and the listener is not called.
					Toast.makeText(mFragment.getContext(), R.string.no_connection,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	   	
	}

	static class ViewHolder {

		HeadView headview;

		TextView author;

		TextView area;

		ImageView attention;

	}

	/**
	 * Implemented by the owner of the list to perform the follow action for the clicked user.
	 */
	public interface OnUserFollowListener {
		/**
		 * 关注用户
		 */
		void onFollow(CSProto.StForumUser user);
	}
}
