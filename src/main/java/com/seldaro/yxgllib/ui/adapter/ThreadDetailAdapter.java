/*
 * Shows the comments of a thread, one per row, each with an avatar, author, formatted time,
 * content with @ mentions, a more-actions area, and a mark when the commenter is the topic author.
 * setDataList either replaces the list on refresh or appends a page. A comment posted locally can
 * be inserted at the top with a negative cid, which marks it as a placeholder.
 * replaceFakeMsgToReal later gives it the server's cid, or clearFakeMsg drops it. Taps on the
 * more-actions area go to the listener set through setOnUserActionListener.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;
import CSProtocol.CSProto.CommentItem;
import CSProtocol.CSProto.CommentItem.Builder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.MsgCellBuilder;
import com.seldaro.yxgllib.ui.widget.HeadViewSmall;
import com.seldaro.yxgllib.ui.widget.textwidget.CellTextView;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ThreadDetailAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommentItem> mDataList;
    private LayoutInflater mInflater;

    private OnMoreActionClickListener mListener;

    public ThreadDetailAdapter(Context ctx) {
        mDataList = new ArrayList<CSProto.CommentItem>();
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    public void clearList() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * When isRefresh is true the list is cleared first, so a pull-to-refresh replaces the rows;
     * when false the page is appended, so 20 rows plus a page of 20 gives 40. A null isRefresh
     * throws when unboxed.
     */
    public void setDataList(List<CommentItem> dataList, Boolean isRefresh) {
        if (isRefresh) {
            mDataList.clear();
        }
        mDataList.addAll(dataList);
        notifyDataSetChanged();
    }

    public void setOnUserActionListener(OnMoreActionClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public CommentItem getItem(int position) {
        // Out-of-range positions, such as -1 or getCount(), return null instead of throwing.
        return position >= 0 && position <= (mDataList.size() - 1)
                ? mDataList.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports ID 0, so IDs cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CommentItem item = getItem(position);
        ViewHolder viewHolder = null;
        // Only one row kind exists, so the plain view tag is enough to recognize a reusable view.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.thread_detail_list_item, parent, false);
            viewHolder.headView = (HeadViewSmall) convertView.findViewById(R.id.headView);
            viewHolder.author = (TextView) convertView.findViewById(R.id.author);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.comment = (CellTextView) convertView.findViewById(R.id.comment);
            viewHolder.userAction = (ImageView) convertView.findViewById(R.id.userAction);
            viewHolder.moreActionContent = (RelativeLayout) convertView.findViewById(
                    R.id.moreContent);
            viewHolder.isLouzhu = (ImageView) convertView.findViewById(R.id.is_louzhu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        fillValues(viewHolder, item);
        return convertView;
    }

    private void fillValues(ViewHolder viewHolder, final CommentItem item) {
        viewHolder.headView.setHeadAndFlag(item.getUserInfo(), mContext);
        viewHolder.author.setText(item.getUserInfo().getUserName());
        viewHolder.time.setText(CommonUtils.getFormatTime(mContext,  item.getTime()));
        viewHolder.comment.setTextColorLink(mContext.getResources().getColor(R.color.color_http));
        // MsgCellBuilder turns the content and the @-user list into the cell text shown in the
        // comment view.
        viewHolder.comment.setText(new MsgCellBuilder().scan(mContext, item.getContent(), item.getAtUsersList()));
        // Rebound on every call so the recycled row reports the comment it currently shows.
        viewHolder.moreActionContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.moreActionOnClick(item);
                }
            }
        });
        // Both branches set the visibility, so a recycled row never keeps the mark from its
        // previous comment.
        if (item.getTopicUid() == item.getUserInfo().getUserId()) {
            viewHolder.isLouzhu.setVisibility(View.VISIBLE);
        } else {
            viewHolder.isLouzhu.setVisibility(View.GONE);
        }
    }

    /**
     * 插入假数据
     * 
     * @param item
     */
    public void addFakeCommentItem(CommentItem item) {
        // Index 0 puts the local comment at the top of the list.
        mDataList.add(0, item);
        notifyDataSetChanged();
    }

    /**
     * Only the first negative-cid item changes, and only its cid is copied from realitem; the rest
     * keeps the local content. The item is rebuilt through a builder because protobuf messages are
     * immutable, then put back at the same index.
     */
    public void replaceFakeMsgToReal(CommentItem realitem) {
        for (int i = 0; i < mDataList.size(); i++) {
            CommentItem item = mDataList.get(i);
            if (item.getCid() < 0) {
                Builder builder = CommentItem.newBuilder(item);
                builder.setCid(realitem.getCid());
                mDataList.remove(item);
                mDataList.add(i, builder.build());
                break;
            }
        }
    }

    public void clearFakeMsg() {
        // Matches are collected first and removed afterwards, so the list is not changed while the
        // loop walks it; every negative-cid item is removed.
        List<CommentItem> tempList = new ArrayList<CommentItem>();
        for (int i = 0; i < mDataList.size(); i++) {
            CommentItem item = mDataList.get(i);
            if (item.getCid() < 0) {
                tempList.add(item);
            }
        }
        mDataList.removeAll(tempList);
        notifyDataSetChanged();
    }
    
    public void deleteById(int cid) {
        // Only the first comment with this cid is removed, and breaking right after the removal
        // stops the for-each before its iterator sees the changed list. An unknown cid leaves the
        // list as it is but still notifies.
        for (CommentItem item : mDataList) {
            if (item.getCid() == cid) {
                mDataList.remove(item);
                break;
            }
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        HeadViewSmall headView;
        TextView author;
        TextView time;
        CellTextView comment;
        ImageView userAction;
        RelativeLayout moreActionContent;
        ImageView isLouzhu;
    }

    public static interface OnMoreActionClickListener {
        void moreActionOnClick(CommentItem item);
    }
}
