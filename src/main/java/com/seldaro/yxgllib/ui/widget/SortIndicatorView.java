/*
 * Shows the shop's games as a scrollable strip of name tabs that can expand into a grid of the
 * same names, and reports taps as lists of game IDs. setUiData or setUiDataWithIDs copies
 * ShopGameListManager's list into mDataList and refills mAllIds, and refreshUI then rebuilds the
 * strip children and a new grid adapter. An all entry leads both views unless setHideAllText(true)
 * was called first, and index arithmetic shifts by one around it. Taps in either view go to
 * OnItemClickListener and then to scrollTo, which closes the grid, scrolls the strip and
 * highlights the tab through setSelection; the adapter also reads that index. The more button
 * toggles between strip and grid and tells OnOpenMoreListener.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.BaseGameInfo;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ShopGameListManager;
import com.seldaro.yxgllib.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SortIndicatorView extends LinearLayout {
    /**
     * Reports whether the more grid was just opened (true) or closed (false).
     */
    public interface OnOpenMoreListener {
        void onOpenMore(boolean isOpen);
    }

    /**
     * Receives every game ID when the all entry is tapped, or a one-element list holding the
     * tapped game's ID.
     */
    public interface OnItemClickListener {
        void onItemClick(List<Integer> ids);
    }

    private LayoutInflater mInFlater;
    private LinearLayout mContentView;
    private RelativeLayout relAllText;
    private FriendlyHorizontalScrollView mScrollView;
    private GridView mGridView;
    private TextView mTitleTips;
    /**
     * Games in display order; strip and grid indexes are offset into this list by one while the
     * all entry is shown.
     */
    private ArrayList<BaseGameInfo> mDataList = new ArrayList<BaseGameInfo>();
    private View mMoreBtn;
    private ImageView mMoreArrow;
    private View line2;
    private OnItemClickListener mListener;
    private List<Integer> mAllIds;
    private OnOpenMoreListener mOnOpenListener;
    private SortGridAdapter mSortAdapter;

    private final int SELECT_FONT_SIZE = 14;
    private final int NORMAL_FONT_SIZE = 12;

    private Handler mHandler = new Handler();
    /**
     * Index of the highlighted strip child, shared with the grid adapter so both views highlight
     * the same entry.
     */
    private int mSelection = 0;

    /**
     * When true, the all entry is left out of both strip and grid; it is read while building, so
     * set it before calling the data setters.
     */
    private boolean isHideAllText = false;

    public SortIndicatorView(Context context) {
        super(context);

        init();
    }

    public SortIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        mInFlater = LayoutInflater.from(getContext());
        mInFlater.inflate(R.layout.sort_indicator, this);
        mContentView = (LinearLayout) findViewById(R.id.content);
        relAllText = (RelativeLayout) findViewById(R.id.rel_all_text);
        line2 = findViewById(R.id.line2);
        mGridView = (GridView) findViewById(R.id.gridviewcontent);
        mTitleTips = (TextView) findViewById(R.id.titletip);
        mMoreBtn = findViewById(R.id.morelayout);
        mMoreArrow = (ImageView) findViewById(R.id.more);
        mSortAdapter = new SortGridAdapter();

        mScrollView = (FriendlyHorizontalScrollView) findViewById(R.id.scroller);

        // Toggles the view: if the strip is showing, the grid opens, and otherwise the grid closes
        // and the strip returns.
        mMoreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mScrollView.getVisibility() == View.VISIBLE) {
                    showGrid();
                } else {
                    hideGrid();
                }
            }
        });
    }

    /**
     * The grid replaces the strip and the arrow points up; the open listener is told only after
     * the views have changed.
     */
    private void showGrid() {
        mScrollView.setVisibility(View.GONE);
        line2.setVisibility(View.VISIBLE);
        mTitleTips.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.VISIBLE);
        mMoreArrow.setImageResource(R.drawable.publish_listselect_indictor_up);
        if (mOnOpenListener != null) {
            mOnOpenListener.onOpenMore(true);
        }
    }

    private void hideGrid() {
        mScrollView.setVisibility(View.VISIBLE);
        line2.setVisibility(View.GONE);
        mTitleTips.setVisibility(View.GONE);
        mGridView.setVisibility(View.GONE);
        mMoreArrow.setImageResource(R.drawable.publish_listselect_indictor);
        if (mOnOpenListener != null) {
            mOnOpenListener.onOpenMore(false);
        }
    }

    public void hideMoreGrid() {
        hideGrid();
    }

    public List<Integer> getAllFollowIds() {
        return mAllIds;
    }

    public void setListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setOnOpenListener(OnOpenMoreListener openerListener) {
        mOnOpenListener = openerListener;
    }

    public void setUiData() {
        // An absent or empty shop list leaves the current tabs, IDs and grid untouched.
        if(ShopGameListManager.getInstance().getShopGameList() == null || ShopGameListManager.getInstance().getShopGameList().size() == 0) {
            return;
        }
        List<BaseGameInfo> allList = ShopGameListManager.getInstance().getShopGameList();
        mDataList.clear();
        mDataList.addAll(allList);
        setAllIds(allList);
        refreshUI();
    }


    /**
     * Same as setUiData, but in the order produced by getSortedList and without the empty-list
     * guard.
     */
    public void setUiDataWithIDs() {
        List<BaseGameInfo> allList = getSortedList(ShopGameListManager.getInstance().getShopGameList());
        mDataList.clear();
        mDataList.addAll(allList);
        setAllIds(allList);
        refreshUI();
    }

    /**
     * Moves each game named by the daichong key to the front, with later matches ahead of earlier
     * ones. In the DingZhiBan config, the configured game ID is skipped in the first pass and its
     * first match is then inserted at index 0. E.g. [A, D, G, B], with D the key and G the
     * configured game, gives [G, D, A, B]; without that config it gives [D, A, G, B].
     */
    private List<BaseGameInfo> getSortedList(List<BaseGameInfo> srcList) {
        List<BaseGameInfo> allList = new ArrayList<BaseGameInfo>(20);

        String daichongKey = getContext().getString(R.string.key_androiddaichong);
        getContext().getString(R.string.key_daotachuanqi);
        getContext().getString(R.string.key_lushichuanshuo);

        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            for (BaseGameInfo gInfo : srcList) {
                if (gInfo.getGameId() == AppEngine.getInstance().getAppConfig().getGameID()) {
                    continue;
                }
                if (gInfo.getGameName().equals(daichongKey)) {
                    allList.add(0, gInfo);
                } else {
                    allList.add(gInfo);
                }
            }
            for (BaseGameInfo gInfo : srcList) {
                if (gInfo.getGameId() == AppEngine.getInstance().getAppConfig().getGameID()) {
                    allList.add(0, gInfo);
                    break;
                }
            }
        } else {
            for (BaseGameInfo gInfo : srcList) {
                if (gInfo.getGameName().equals(daichongKey)) {
                    allList.add(0, gInfo);
                } else {
                    allList.add(gInfo);
                }
            }
        }
        return allList;
    }

    /**
     * Reuses one list instance, so the list returned by getAllFollowIds and passed to listeners
     * changes contents on the next data set.
     */
    private void setAllIds(List<BaseGameInfo> list) {
        if (mAllIds == null) {
            mAllIds = new ArrayList<Integer>();
        }
        mAllIds.clear();

        for (int i = 0; i < list.size(); i++) {
            BaseGameInfo info = list.get(i);
            mAllIds.add(info.getGameId());
        }
    }

    /**
     * Fills the count i into the home_indictor_sort format; refreshUI renders the result as HTML.
     */
    private String getTips(int i) {
        return String.format(this.getContext().getString(R.string.home_indictor_sort), i);
    }

    /**
     * selection is 1-based: 1 maps to mDataList[0], matching strip item i, where item 0 is the all
     * entry.
     */
    private List<Integer> getSelectionIds(int selection) {
        BaseGameInfo family = (BaseGameInfo) mDataList.get(selection - 1);
        List<Integer> ids = new ArrayList<Integer>();
        ids.add(family.getGameId());
        return ids;
    }

    private boolean getHideAllText() {
        return this.isHideAllText;
    }

    public void setHideAllText(boolean isHideAllText) {
        this.isHideAllText = isHideAllText;
    }

    /**
     * Rebuilds both views from mDataList: one TextView per game plus the all entry at i = 0, then
     * a fresh grid adapter and click handler.
     */
    private void refreshUI() {
        mTitleTips.setText(Html.fromHtml(getTips(mDataList.size())));
        TextView itemText = null;
        LinearLayout.LayoutParams param = null;
        // Right margin between strip items, 20 converted through getSpValue.
        int margin = (int) ViewUtils.getSpValue(this.getContext(), 20);
        mContentView.removeAllViews();
        for (int i = 0; i < mDataList.size() + 1; i++) {
            String item = "";
            if (i == 0) {
                item = this.getContext().getString(R.string.home_all_zq);
            } else {
                BaseGameInfo family = mDataList.get(i - 1);
                item = family.getGameName();
            }
            itemText = new TextView(this.getContext());
            itemText.setText(item);
            final int padding = Utils.dip2px(this.getContext(), 5);
            itemText.setPadding(padding, 0, padding, 0);
            // The initial highlight falls on the first visible item: the all entry at i = 0, or
            // the first game at i = 1 when the all entry is hidden.
            if (!this.getHideAllText()) {
                itemText.setTextSize((i == 0) ? SELECT_FONT_SIZE : NORMAL_FONT_SIZE);
                itemText.setTextColor((i == 0) ? this.getContext().getResources().getColor(R.color.sort_indictor_select0)
                        : this.getContext().getResources().getColor(R.color.sort_indictor_normal0));
                relAllText.setVisibility(View.GONE);
            } else {
                itemText.setTextSize((i == 1) ? SELECT_FONT_SIZE : NORMAL_FONT_SIZE);
                itemText.setTextColor((i == 1) ? this.getContext().getResources().getColor(R.color.sort_indictor_select0)
                        : this.getContext().getResources().getColor(R.color.sort_indictor_normal0));
                relAllText.setVisibility(View.VISIBLE);
            }

            param = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            param.gravity = Gravity.CENTER;
            param.rightMargin = margin;
            itemText.setGravity(Gravity.CENTER);
            final int position = i;
            itemText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == 0) {
                        if (mListener != null) {
                            mListener.onItemClick(mAllIds);
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onItemClick(getSelectionIds(position));
                        }
                    }
                    // position counts the all entry, so when it is hidden the strip child index is
                    // position - 1; e.g. the first game, i = 1, is child 0.
                    if (getHideAllText()) {
                        scrollTo(position - 1);
                    } else {
                        scrollTo(position);
                    }
                }
            });

            // Adds every item except i = 0 when the all entry is hidden, so the strip children
            // then start with the first game.
            if (!this.getHideAllText() || (this.getHideAllText() && i != 0)) {
                mContentView.addView(itemText, param);
            }
        }


        mSortAdapter = new SortGridAdapter();
        mGridView.setAdapter(mSortAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In hidden mode grid position p is mDataList[p], so it is passed as p + 1 to the
                // 1-based getSelectionIds. Grid position also equals the strip child index in both
                // modes, which is why scrollTo gets it unchanged.
                if (position == 0 && !getHideAllText()) {
                    if (mListener != null) {
                        mListener.onItemClick(mAllIds);
                    }
                } else {
                    if (mListener != null) {
                        if (getHideAllText()) {
                            mListener.onItemClick(getSelectionIds(position + 1));
                        } else {
                            mListener.onItemClick(getSelectionIds(position));
                        }
                    }
                }
                scrollTo(position);

                mSortAdapter.notifyDataSetChanged();
            }

        });

    }

    /**
     * Closes the grid, then, once the strip just made visible has had 100 ms to lay out, scrolls
     * so the child sits about three item widths from the left edge and highlights it. E.g. left
     * 400 and width 60 give x = 400 - 180 + 30 = 250.
     */
    private void scrollTo(int postion) {
        hideGrid();

        final TextView itemTv = (TextView) mContentView.getChildAt(postion);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mScrollView.scrollTo(
                        itemTv.getLeft() - itemTv.getWidth() * 3 + 30,
                        itemTv.getTop());

                setSelection(postion);
            }
        }, 100);

    }

    /**
     * Highlights strip child selection and dims all others; the stored index also drives the grid
     * highlight the next time getView runs.
     */
    public void setSelection(int selection) {
        mSelection = selection;
        for (int i = 0; i < mContentView.getChildCount(); i++) {
            TextView tv = (TextView) mContentView.getChildAt(i);

            tv.setTextSize((i == selection) ? SELECT_FONT_SIZE : NORMAL_FONT_SIZE);
            tv.setTextColor((i == selection) ? this.getContext().getResources().getColor(R.color.sort_indictor_select0)
                    : this.getContext().getResources().getColor(R.color.sort_indictor_normal0));
        }
    }

    /**
     * Passes the pager straight to the strip's scroll view.
     */
    public void setViewPager(ViewPager pager) {
        mScrollView.setViewPager(pager);
    }

    private class SortGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell for the all entry, unless that entry is hidden.
            return (!getHideAllText()) ? (mDataList.size() + 1) : mDataList.size();
        }

        @Override
        public BaseGameInfo getItem(int position) {
            // Raw index into mDataList; getView subtracts the all-entry offset itself before
            // calling.
            return (BaseGameInfo) mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates a new cell only when there is no recycled view carrying a ViewHolder tag.
            if (convertView == null || convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                convertView = mInFlater.inflate(R.layout.sort_item, parent, false);
                viewHolder.itemName = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (!getHideAllText()) {
                if (position == 0) {
                    viewHolder.itemName.setText(getContext().getString(R.string.home_all));
                    viewHolder.itemName.setTextSize(SELECT_FONT_SIZE);
                    viewHolder.itemName.setTextColor(
                            getResources().getColor(R.color.home_indictor_color_disable));
                } else {
                    BaseGameInfo family = getItem(position - 1);
                    viewHolder.itemName.setText(family.getGameName());
                }
            }
            else {
                BaseGameInfo family = getItem(position);
                viewHolder.itemName.setText(family.getGameName());
                if (position == 0) {
                    viewHolder.itemName.setTextSize(SELECT_FONT_SIZE);
                    viewHolder.itemName.setTextColor(
                            getResources().getColor(R.color.home_indictor_color_disable));
                } else {
                    viewHolder.itemName.setTextSize(NORMAL_FONT_SIZE);
                    viewHolder.itemName.setTextColor(
                            getResources().getColor(R.color.home_indictor_color_normal));
                }
            }

            // These final size and colour settings come from mSelection, so the grid cell matching
            // the highlighted strip child is emphasised whatever the branch above set.
            viewHolder.itemName.setTextSize((position == mSelection) ? SELECT_FONT_SIZE : NORMAL_FONT_SIZE);
            viewHolder.itemName.setTextColor((position == mSelection) ? getContext().getResources().getColor(R.color.sort_indictor_select0)
                    : getContext().getResources().getColor(R.color.sort_indictor_normal0));


            return convertView;
        }

    }

    /**
     * Caches the name TextView on a cell's tag so recycled cells skip findViewById.
     */
    static class ViewHolder {
        TextView itemName;

    }
}
