/*
 * Supplies avatar rows for reward givers from one of two lists, chosen once by the isFromVideo
 * flag. One list holds protobuf UserMiniInfo entries and the other holds VideoRewardUser models.
 * Count, item lookup and binding all read the selected list, and each row only sets a head image
 * URL.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.VideoRewardUser;
import com.seldaro.yxgllib.ui.widget.HeadViewSmall;

import java.util.ArrayList;
import java.util.List;

public class MoreDaShangUsersAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<CSProto.UserMiniInfo> mDataList = new ArrayList<CSProto.UserMiniInfo>();
    private List<VideoRewardUser> mVideoRewardUsers = new ArrayList<>();
    private int mCount;
    /**
     * Fixed at construction; chooses which list getCount, getItem and getView use.
     */
    private boolean isFromVideo;
    private Context mContext;

    public MoreDaShangUsersAdapter(Context context, boolean isFromVideo) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        this.isFromVideo = isFromVideo;
    }

    /**
     * Empties only the UserMiniInfo list.
     */
    public void clearList() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public void setDataList(List<CSProto.UserMiniInfo> list, boolean isClear) {
        if (isClear) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Inserting at index 0 puts the newly added user at the first position.
     */
    public void addNewDaShangUsers(CSProto.UserMiniInfo info) {
        mDataList.add(0, info);
        notifyDataSetChanged();
    }

    public void setVideoRewardDataList(List< VideoRewardUser> values, boolean isClear) {
        if (isClear) {
            mVideoRewardUsers.clear();
        }
        // A null list is tolerated; with isClear true, the call then just empties the video list.
        if (values != null) {
            mVideoRewardUsers.addAll(values);
        }
        notifyDataSetChanged();
    }

    public void addNewVideoReward(VideoRewardUser info) {
        mVideoRewardUsers.add(0, info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isFromVideo ? mVideoRewardUsers.size() : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return isFromVideo ? mVideoRewardUsers.get(position) : mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.more_dashang_item_layout, parent, false);
            holder.headView = (HeadViewSmall) convertView.findViewById(R.id.headView);
        }
        // The cast matches the list chosen by isFromVideo, so the flag decides which fillValue
        // overload runs.
        if (isFromVideo) {
            VideoRewardUser user = (VideoRewardUser) getItem(position);
            fillValue(holder, position, user);
        } else {
            CSProto.UserMiniInfo info = (CSProto.UserMiniInfo) getItem(position);
            fillValue(holder, position, info);
        }
        return convertView;
    }

    private void fillValue(ViewHolder holder, int postion, CSProto.UserMiniInfo info) {
        holder.headView.setHead(info.getPortraitUrl());
    }

    private void fillValue(ViewHolder holder, int postion, VideoRewardUser user) {
        holder.headView.setHead(user.getHead_image_url());
    }


    class ViewHolder {
        HeadViewSmall headView;
    }

}
