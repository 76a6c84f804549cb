/*
 * Shows a topic's comments followed by one extra footer row, a PaginationListItem whose state
 * callers read and set through getPageState and updatePageState. Top-level comments and replies
 * use different layouts. Each kind caches its ViewHolder under its own tag key, so a recycled row
 * is reused only for the same kind. Taps on the comment body or reply icon go to the
 * OnReplyCommentListener given at construction, while taps on the avatar open a user centre
 * screen.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.PaginationListItem;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {
    private Context mContext;
    private final LayoutInflater mInflater;
    private List<CSProto.StCommentInfo> mDataList;
    private OnReplyCommentListener mOnReplyListener;
    private PaginationListItem mPagenationPage;

    /**
     * Receives the comment the user chose to reply to; the adapter checks for a null listener
     * before every call.
     */
    public interface OnReplyCommentListener {
        void onReply(CSProto.StCommentInfo target);
    }

    public CommentListAdapter(Context context, OnReplyCommentListener reply) {
        mOnReplyListener = reply;
        mContext = context;
        mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = new ArrayList<>();
        mPagenationPage = new PaginationListItem(context);
    }

    /**
     * If isAdd is true the old comments are cleared first, so the call replaces them; if false it
     * appends. list must be non-null, since addAll is called on it without a check.
     */
    public void setDataList(List<CSProto.StCommentInfo> list, boolean isAdd) {
        if (isAdd) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    private LinearLayout.LayoutParams mChildLp;

    @Override
    public int getCount() {
        // One slot past the comments is reserved for the pagination footer, so an empty comment
        // list still reports a count of 1.
        return mDataList.size() + 1;
    }

    @Override
    public CSProto.StCommentInfo getItem(int pos) {
        // Valid only for comment positions below getCount() - 1; the footer position has no
        // backing item.
        return mDataList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    private int getKey(CSProto.StCommentInfo info) {
        // A father comment id of 0 marks a top-level comment, which maps to tag_first; every other
        // comment maps to tag_second.
        return info.getFatherCommentId() == 0 ? R.id.tag_first : R.id.tag_second;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // The last position always returns the same footer view instance and ignores the
        // convertView offered.
        if (position == (getCount() - 1)) {
            return mPagenationPage;
        } else {
            final CSProto.StCommentInfo info = getItem(position);
            int key = getKey(info);
            ViewHolder viewHolder;
            // A recycled view is reused only if it holds a ViewHolder under this item's key. A
            // view inflated for the other comment kind, or any view without that tag, is replaced
            // by a fresh inflation of the matching layout.
            if (view == null || view.getTag(key) == null) {
                if (info.getFatherCommentId() == 0) {
                    view = mInflater.inflate(R.layout.item_comment2d, parent, false);
                } else {
                    view = mInflater.inflate(R.layout.item_comment, parent, false);
                }
                viewHolder = new ViewHolder();
                viewHolder.content = (TextView) view.findViewById(R.id.tvContent);
                viewHolder.time = (TextView) view.findViewById(R.id.tvTime);
                viewHolder.avatar = (HeadView) view.findViewById(R.id.hvAvatar);
                viewHolder.username = (TextView) view.findViewById(R.id.tvUsername);
                viewHolder.reply = (ImageView) view.findViewById(R.id.ivReply);
                viewHolder.children = (LinearLayout) view.findViewById(R.id.llChildren);
                viewHolder.commnet_parent = (RelativeLayout) view.findViewById(R.id.commnet_parent);
                viewHolder.reply_comment_item = (RelativeLayout) view.findViewById(R.id.rel_reply_item);

                view.setTag(key, viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag(key);
            }

            // The reply icon is hidden on comments written by the current user, compared against
            // the user id held in the engine settings.
            if (info.getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
                viewHolder.reply.setVisibility(View.GONE);
            } else {
                viewHolder.reply.setVisibility(View.VISIBLE);
            }

            // set content
            viewHolder.commnet_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnReplyListener != null) {
                        mOnReplyListener.onReply(info);
                    }
                }
            });
            viewHolder.time.setText(CommonUtils.getFormatTime(mContext, info.getTime()));
            viewHolder.content.setText(info.getComment() + "");
            viewHolder.avatar.setHead(info.getUserInfo().getUserHeadPic());
            // The avatar and the reply icon share OnItemClickListener, which tells the two apart
            // by view id.
            viewHolder.avatar.setOnClickListener(new OnItemClickListener(info));
            // Dev builds append the comment id after the displayed name. Both branches fall back
            // to username_tips, formatted with the user id, when the nickname is empty.
            if (GlobalConfig.isDev()) {
                String userName = info.getNickName();
                if (!TextUtils.isEmpty(userName)) {
                    userName += " commmentId:" + info.getCommentId();
                    viewHolder.username.setText(userName);
                } else {
                    userName = String.format(mContext.getString(R.string.username_tips), info.getUserId());
                    userName += " commmentId:" + info.getCommentId();
                    viewHolder.username.setText(userName);
                }
            } else {
                if (!TextUtils.isEmpty(info.getNickName())) {
                    viewHolder.username.setText(info.getNickName());
                } else {
                    viewHolder.username.setText(String.format(mContext.getString(R.string.username_tips), info.getUserId()));
                }
            }
            viewHolder.reply.setOnClickListener(new OnItemClickListener(info));

            //评论属于当前登录的用户时不显示回复
            if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() == 2) {
                // This check runs only when the login status is 2; in any other status
                // reply_comment_item keeps whatever visibility the recycled row last had.
                // INVISIBLE rather than GONE keeps the item's space in the layout.
                if (info.getUserId() == AppEngine.getInstance().getLoginInfoManager().getUserInfos().getForumUserInfo().getUserId()) {
                    viewHolder.reply_comment_item.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.reply_comment_item.setVisibility(View.VISIBLE);
                }
            }

            return view;
        }
    }

    private static class ViewHolder {
        TextView content;
        HeadView avatar;
        TextView username;
        TextView time;
        ImageView reply;
        LinearLayout children;
        RelativeLayout commnet_parent;
        RelativeLayout reply_comment_item;
    }

    /**
     * Scans the user's group list in order and returns true at the first ADVANCED_GROUP_V_USER
     * entry; an empty list yields false.
     */
    private boolean isAuthedUser(CSProto.StForumUser user) {
        List<CSProto.eAdvancedGroup> groupList = user.getGroupsList();
        for (CSProto.eAdvancedGroup group : groupList) {
            if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                return true;
            }
        }
        return false;
    }

    /**
     * Captures the comment its row was bound to. Each bind installs a new instance, so a click
     * always targets the row's current comment.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private CSProto.StCommentInfo mTargrt;

        public OnItemClickListener(CSProto.StCommentInfo targrt) {
            mTargrt = targrt;
        }

        @Override
        public void onClick(View v) {
            if (null != mTargrt) {
                // Avatar taps open the public-number user centre for authed users and the regular
                // user centre otherwise, passing the YSX uid as a string and the numeric user
                // flag. Any other view this listener is attached to, here the reply icon, starts a
                // reply instead.
                if (v.getId() == R.id.hvAvatar) {
                    if (isAuthedUser(mTargrt.getUserInfo())) { // 公号用户
                        IntentForwardUtils.gotoPublicNumberUserCenterActivity(mContext, mTargrt.getUserInfo().getUserId(), false);
                    } else {
                        IntentForwardUtils.gotoUserCenterActivity(mContext, mTargrt.getUserInfo().getUserId(),
                                String.valueOf(mTargrt.getUserInfo().getYsxUid()), mTargrt.getUserInfo().getUserFlag().getNumber(), 0);
                    }
                } else {
                    if (mOnReplyListener != null) {
                        mOnReplyListener.onReply(mTargrt);
                    }
                }
            }
        }
    }

    /**
     * Forwards the state to the footer row; getPageState reads it back from the same view.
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
