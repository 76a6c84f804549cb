/*
 * A grid of user avatars in 8 columns that shows at most 15 users, plus a "more" cell once the
 * list holds 15 or more. The user list belongs to the outer view, and the inner adapter reads and
 * changes it directly; the public methods delegate to the adapter, which changes the list and then
 * calls notifyDataSetChanged. onMeasure gives the grid an unbounded AT_MOST height so it measures
 * to the height of all its rows rather than scrolling. Recycled cells are matched through separate
 * tag keys, so avatar cells and the more cell keep their own holders.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.UserMiniInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;

import java.util.ArrayList;
import java.util.List;

public class DaShangUsersView extends GridView {
    private static final int MAX_COLUMNS = 8;
    public static final int MAX_NUM = 15;
    private UserAdapter mAdapter;
    private Context mContext;
    /**
     * Shared with UserAdapter, which reads and changes this list directly rather than keeping a
     * copy.
     */
    private List<UserMiniInfo> mDataList = new ArrayList<UserMiniInfo>();

    public DaShangUsersView(Context context) {
        super(context);
        init();
    }

    public DaShangUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setNumColumns(MAX_COLUMNS);
        setGravity(Gravity.CENTER);
        setSelector(R.drawable.transparent);
        mAdapter = new UserAdapter(getContext());
        setAdapter(mAdapter);
    }

    /**
     * data must not be null, since the adapter calls addAll on it; isNeedClear picks between
     * replacing the list and appending to it.
     */
    public void setAdapterList(Context context, List<UserMiniInfo> data, boolean isNeedClear) {
        mContext = context;
        mAdapter.setDataLIst(data, isNeedClear);
    }

    public void clearList() {
        mAdapter.clear();
    }

    public void addNewDaShangUSer(UserMiniInfo userInfo) {
        mAdapter.addDaShangUserInfo(userInfo);
    }

    public UserMiniInfo getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can carry, because its top two
        // bits hold the mode; with AT_MOST the grid measures to its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    private class UserAdapter extends BaseAdapter {

        private LayoutInflater mInflater; // 布局加载器
        private Context mContext;

        private UserAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        /**
         * 清除所有数据
         */
        public void clear() {
            mDataList.clear();
            notifyDataSetChanged();
        }

        /**
         * 设置和添加数据列表
         * 
         * @param list
         * @param isNeedClear
         */
        public void setDataLIst(List<UserMiniInfo> list, boolean isNeedClear) {
            if (isNeedClear) {
                mDataList.clear();
            }
            mDataList.addAll(list);
            notifyDataSetChanged();
        }

        /**
         * 添加最新打赏人
         */
        public void addDaShangUserInfo(UserMiniInfo userInfo) {
            // The newest user is inserted at index 0, so it shows first and can push the 15th user
            // into the more cell.
            mDataList.add(0, userInfo);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (mDataList != null) {
                // 20 users give 16 cells, 15 avatars plus the more cell at position 15; exactly 15
                // users also give 16; 14 users give 14 cells and no more cell.
                return mDataList.size() >= MAX_NUM ? MAX_NUM + 1 : mDataList.size();
            } else {
                return 0;
            }
        }

        @Override
        public UserMiniInfo getItem(int position) {
            // Throws for a position past the list; getView calls it only for positions below
            // MAX_NUM.
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        // 根据类型设置key
        private int getTagKey(int position) {
            // Positions from MAX_NUM up (the more cell) use tag_first and all others use
            // tag_second, so a recycled view is reused only by a cell of the same kind.
            int tagKey;
            if (position >= MAX_NUM) {
                tagKey = R.id.tag_first;
            } else {
                tagKey = R.id.tag_second;
            }

            return tagKey;
        }

        private View getDaShangUserView(View view, ViewGroup parent, UserMiniInfo user,
                int tagKey) {
            ViewHolder holder;
            // Reuses the holder only when the recycled view carries one under this key; otherwise
            // a fresh avatar cell is inflated.
            if ((null != view) && (view.getTag(tagKey) != null)) {
                holder = (ViewHolder) view.getTag(tagKey);
            } else {
                holder = new ViewHolder();

                view = mInflater.inflate(R.layout.dashang_userview_item_layout,
                        parent, false);
                holder.headView = (HeadView) view.findViewById(R.id.headView);

                view.setTag(tagKey, holder);
            }
            fillHeadValue(holder, user);
            return view;
        }

        private View getMoreView(View view, ViewGroup parent, int tagKey) {
            LastViewHolder holder;
            // The same reuse check as the avatar cells, using the more cell's key.
            if ((null != view) && (view.getTag(tagKey) != null)) {
                holder = (LastViewHolder) view.getTag(tagKey);
            } else {
                holder = new LastViewHolder();

                view = mInflater.inflate(R.layout.last_dashang_more, parent, false);

                holder.img_more = (RelativeLayout) view.findViewById(R.id.img_more);
            }
            fillMoreValue(holder);
            return view;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rtnView;
            int tagKey = getTagKey(position);
            if (position < MAX_NUM) {
                UserMiniInfo user = getItem(position);
                rtnView = getDaShangUserView(view, parent, user, tagKey);
            } else {
                rtnView = getMoreView(view, parent, tagKey);
            }

            return rtnView;
        }

        // 显示更多按钮
        private void fillMoreValue(LastViewHolder holder) {
            holder.img_more.setVisibility(View.VISIBLE);
        }

        // 填充用户头像数据
        private void fillHeadValue(ViewHolder holder, UserMiniInfo user) {
            holder.headView.setHead(user.getPortraitUrl());
        }

        class ViewHolder {
            HeadView headView;
        }

        class LastViewHolder {
            RelativeLayout img_more;
        }
    }
}
