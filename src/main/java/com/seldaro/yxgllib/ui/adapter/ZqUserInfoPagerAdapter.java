/*
 * Builds the two pages of a horizontally scrolling ranking strip, page 0 for active users and page
 * 1 for active experts, from lists handed in through setData. The lists sit in a map keyed by page
 * index, so the page count is the map's size: zero before the first non-null setData call and two
 * after it. Each page is inflated fresh in instantiateItem and filled with up to ten ranked
 * entries, or with a placeholder when its list is empty. Each page is wrapped in a PageInfo that
 * carries its view. Taps on an entry or on the trailing more button go to the registered
 * OnMoreActiveClickListener.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.FriendlyHorizontalScrollView;
import com.seldaro.yxgllib.ui.widget.HeadView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZqUserInfoPagerAdapter extends PagerAdapter {
    private List<FriendlyHorizontalScrollView> mViewDataList = new ArrayList<FriendlyHorizontalScrollView>();
    private LayoutInflater mInflater;
    private List<CSProto.RankItem> mDataList = new ArrayList<CSProto.RankItem>();
    /**
     * Keyed by ACTIVIE_USER and ACTIVIE_EXPERT, which double as page positions; setData always
     * writes both keys together, so once filled both are present.
     */
    private Map<Integer, List<CSProto.StForumUser>> mPaiHangBangData = new HashMap<Integer, List<CSProto.StForumUser>>();
    public static final int ACTIVIE_USER = 0;
    public static final int ACTIVIE_EXPERT = 1;
    private Context mContext;
    private ViewPager mViewPager;
    private OnMoreActiveClickListener mListener;
    /**
     * Most entries shown per page, and also the loop index at which the more button is added.
     */
    private static final int ACTIVE_MOST_SIZE = 10;
    /**
     * One rank badge per shown entry, indexed by the entry's position, so it must hold at least
     * ACTIVE_MOST_SIZE drawables.
     */
    private int[] mSortFlags = {R.drawable.zq_sort_flag_1, R.drawable.zq_sort_flag_2, R.drawable.zq_sort_flag_3,
            R.drawable.zq_sort_flag_4, R.drawable.zq_sort_flag_5, R.drawable.zq_sort_flag_6,
            R.drawable.zq_sort_flag_7, R.drawable.zq_sort_flag_8, R.drawable.zq_sort_flag_9, R.drawable.zq_sort_flag_10};

    /**
     * Receives taps from the pages: onMoreClick from the more button, onItemClick with the tapped
     * entry's user.
     */
    public interface OnMoreActiveClickListener {
        void onMoreClick();

        void onItemClick(CSProto.StForumUser user);
    }

    public void setOnMoreActiveClickListener(OnMoreActiveClickListener listener) {
        mListener = listener;
    }

    /**
     * The pager is kept so each page's scroll view can be handed it in initFriendlyScrollview.
     */
    public ZqUserInfoPagerAdapter(Context context, ViewPager viewPager) {
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mViewPager = viewPager;
    }

    @Override
    public int getCount() {
        // Counts keys, not users: 0 until setData stores lists, then 2 even when both lists are
        // empty.
        return mPaiHangBangData.keySet().size();
    }

    /**
     * 设置数据
     */
    public void setData(List<CSProto.StForumUser> activeUserList, List<CSProto.StForumUser> activeExpertList) {
        // If both lists are null, the previous data is kept. If only one is null, it is
        // stored as an empty list.
        if (activeUserList != null || activeExpertList != null) {
            mPaiHangBangData.clear();
            mPaiHangBangData.put(ACTIVIE_USER, activeUserList != null ? activeUserList : new ArrayList<CSProto.StForumUser>());
            mPaiHangBangData.put(ACTIVIE_EXPERT, activeExpertList != null ? activeExpertList : new ArrayList<CSProto.StForumUser>());
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE for every page makes the notifyDataSetChanged in setData destroy
        // and rebuild all pages, so new lists replace what was shown.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = genItemView(container, position);
        container.addView(view);
        // The pager holds this wrapper rather than the view; isViewFromObject and destroyItem
        // unwrap it through its page field.
        return new PageInfo(view, position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        PageInfo info = (PageInfo) arg1;
        return info.page == arg0;
    }

    public class PageInfo {
        public PageInfo(View view, int pos) {
            page = view;
            position = pos;
        }

        View page;
        int position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PageInfo info = (PageInfo) object;
        container.removeView(info.page);
    }

    private View genItemView(ViewGroup container, int position) {
        // Inflated without attaching because instantiateItem adds the view to the container
        // itself.
        View view = mInflater.inflate(R.layout.friendlysrollview_layout, container, false);
        FriendlyHorizontalScrollView scrollView = (FriendlyHorizontalScrollView) view;
        initFriendlyScrollview(position, scrollView);
        return scrollView;
    }

    /**
     * 初始化ViewData
     *
     * @param position
     * @param scrollView
     */
    private void initFriendlyScrollview(int position, final FriendlyHorizontalScrollView scrollView) {
        scrollView.setViewPager(mViewPager);
        // Both lookups assume setData has stored lists; pages are only requested while getCount is
        // 2, which guarantees both keys exist.
        List<CSProto.StForumUser> userList = mPaiHangBangData.get(ACTIVIE_USER);
        List<CSProto.StForumUser> expertList = mPaiHangBangData.get(ACTIVIE_EXPERT);
        // The four branches come down to this: each page shows its own list when that list is
        // non-empty, and the placeholder otherwise. Position 0 is the user page and any other
        // position is the expert page. Example: 5 users and 0 experts give a user strip on page 0
        // and the no-expert text on page 1.
        if (userList.size() != 0 && expertList.size() != 0) {
            if (position == ACTIVIE_USER) {
                addUsersRank(userList, scrollView, position);
            } else {
                addUsersRank(expertList, scrollView, position);
            }
        } else if (userList.size() != 0 && expertList.size() == 0) {
            if (position == ACTIVIE_USER) {
                addUsersRank(userList, scrollView, position);
            } else {
                addNOActive(scrollView, position);
            }
        } else if (userList.size() == 0 && expertList.size() != 0) {
            if (position == ACTIVIE_EXPERT) {
                addUsersRank(expertList, scrollView, position);
            } else {
                addNOActive(scrollView, position);
            }
        } else {
            addNOActive(scrollView, position);
        }
    }

    /**
     * 添加没有活跃用户的view
     *
     * @param scrollView
     * @param postion
     */
    private void addNOActive(FriendlyHorizontalScrollView scrollView, int postion) {
        LinearLayout contentLayout = (LinearLayout) scrollView.findViewById(R.id.content);
        // Cleared first so only the placeholder is left in the strip.
        contentLayout.removeAllViews();
        View noActiveView = mInflater.inflate(R.layout.no_active_ranking_list_item, null, false);
        TextView noActive = (TextView) noActiveView.findViewById(R.id.no_active);
        if (postion == ACTIVIE_USER) {
            noActive.setText(R.string.no_active_users);
        } else {
            noActive.setText(R.string.no_active_expert);
        }
        contentLayout.addView(noActiveView);
    }

    /**
     * 添加用户
     *
     * @param userList
     * @param scrollView
     * @param position
     */
    private void addUsersRank(List<CSProto.StForumUser> userList, FriendlyHorizontalScrollView scrollView, int position) {
        LinearLayout contentLayout = (LinearLayout) scrollView.findViewById(R.id.content);
        contentLayout.removeAllViews();
        // The bound runs one past the shown entries so that the more button can be added at i ==
        // 10. Example: 15 users add entries 0 to 9, then the more button at i = 10. Exactly 10
        // users do the same, since i = 10 still passes i <= size. 9 users stop after entries 0 to
        // 8 with no more button.
        for (int i = 0; i <= userList.size() && i <= ACTIVE_MOST_SIZE; i++) {
            if (i < userList.size() && i < ACTIVE_MOST_SIZE) {
                final CSProto.StForumUser user = userList.get(i);
                final View view = mInflater.inflate(R.layout.zq_userinfo_item_layout, null, false);
                HeadView headView = (HeadView) view.findViewById(R.id.headView);
                ImageView sortFlag = (ImageView) view.findViewById(R.id.sort_flag);
                TextView userName = (TextView) view.findViewById(R.id.username);
                // Badge i marks rank i + 1; the guard above keeps i below 10, inside mSortFlags.
                sortFlag.setImageResource(mSortFlags[i]);
                userName.setText(String.valueOf(user.getUserName()));
                headView.setHeadAndFlag(user, mContext);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The user captured for this row is the one the listener receives.
                        mListener.onItemClick(user);
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = Utils.dip2px(mContext, 20);
                contentLayout.addView(view, layoutParams);
            }
            // Reached only when the list holds at least ten users, as the loop bound shows; taps
            // on the button go to onMoreClick.
            if (i == ACTIVE_MOST_SIZE) {
                View moreView = mInflater.inflate(R.layout.active_ranking_list_item_more, null, false);
                ImageView moreActive = (ImageView)moreView.findViewById(R.id.more_active);
                moreActive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onMoreClick();
                    }
                });
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = Utils.dip2px(mContext, 20);
                contentLayout.addView(moreView);
            }
        }
    }
}
