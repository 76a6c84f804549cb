/*
 * A collapsible header for choosing a game and a sort mode. Collapsed, it shows a title row with
 * the chosen game name, a more button, three mode buttons and an accept button. Opening it swaps
 * that row for two grids: followed games, led by a synthetic "all" entry, and unfollowed games.
 * setData fills both grids. A tap in a grid updates the title text, records the selection, tells
 * the listener and collapses again. setBrowseTagName replaces the title row with a tag bar until
 * its close icon is tapped, and mIsOpenAllGame tracks whether the grids are open.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.FamilyStruct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.skin.SkinEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.AllSelectGameAdapter;

import java.util.ArrayList;
import java.util.List;

public class SelectGameAndTagView extends LinearLayout {

    /**
     * Game id of the synthetic "all" entry that setData puts first in the followed grid; because
     * it is negative, a tap on it reaches onItemClick with the second argument true.
     */
    private static final int ALL_FOLLOWER_GAMEID = -100000;
    /**
     * Mode values stored in mSelectMode, passed to onSelectModeChanged and returned by
     * getSelectedMode; setSelectMode highlights the new button for 1, the hot button for 2 and the
     * jinghua button for any other value.
     */
    public static final int SELECT_MODE_NEW = 1;
    public static final int SELECT_MODE_HOT = 2;
    public static final int SELEC_MODE_JINGHUA = 3;

    private OnSelectGameListener mOnSelectGameListener;

    private View mAllGameLayout;
    private TextView mTvTagName;
    private View mBrowseLayout;
    private ImageView mBtnCloseTag;
    private View mGameTitleLayout;
    private ImageView mBtnClose;
    private ImageView mBtnMore;
    private TextView mBtnNew;
    private TextView mBtnHot;
    private TextView mBtnSelector;
    private TextView mBtnAcceptRank;
    private View mAllGameTitleView;
    private NoScrollGridView mGridView;
    private GridView mMoreGameZqView;
    /**
     * Backs mGridView, which holds the followed games plus the leading "all" entry;
     * mUnFollowGameZqAdapter backs mMoreGameZqView.
     */
    private AllSelectGameAdapter mFollowGameZqAdapter;
    private AllSelectGameAdapter mUnFollowGameZqAdapter;
    private TextView mSelctionGame;
    private TextView mTitleTips;
    /**
     * True while the game grids are showing; only openSelectGame and closeSelectGame change it.
     */
    private boolean mIsOpenAllGame = false;
    private int mSelectMode = SELECT_MODE_NEW;

    @Deprecated
    private List<FamilyStruct> mDataList = new ArrayList<FamilyStruct>();
    private List<Integer> mFollowedGameIds = new ArrayList<Integer>();
    /**
     * Game last tapped in either grid, or the "all" entry after setData; null until one of those
     * happens. openSelectGame pushes it to both adapters so the highlight matches.
     */
    private FamilyStruct mSelectedFamilyStrut;

    public SelectGameAndTagView(Context context) {
        super(context);
        init();
    }

    public SelectGameAndTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnSelectGameListener(OnSelectGameListener onSelectGameListener) {
        this.mOnSelectGameListener = onSelectGameListener;
    }

    /**
     * Collapses the grids back to the title row and reports false to the listener, even when the
     * grids were already closed.
     */
    public void closeSelectGame() {
        mAllGameLayout.setVisibility(View.GONE);
        mGameTitleLayout.setVisibility(View.VISIBLE);
        mIsOpenAllGame = false;
        if (mOnSelectGameListener != null)
            mOnSelectGameListener.onSelectGameOpenStateChanged(false);
    }

    /**
     * The flag is set first and the listener is told last, so a listener that calls
     * isIsOpenAllGame() sees true; both adapters get the stored selection so the highlighted cell
     * matches the current game.
     */
    public void openSelectGame() {
        mIsOpenAllGame = true;
        mAllGameLayout.setVisibility(View.VISIBLE);
        mGameTitleLayout.setVisibility(View.GONE);

        // set selected game selected flag
        mFollowGameZqAdapter.setSelection(mSelectedFamilyStrut);
        mUnFollowGameZqAdapter.setSelection(mSelectedFamilyStrut);

        if (mOnSelectGameListener != null)
            mOnSelectGameListener.onSelectGameOpenStateChanged(true);
    }

    /**
     * Inflates the layout into this view, applies the skin keyed by the simple class name, binds
     * the child views and wires every click; it runs from both constructors, before any listener
     * can be set.
     */
    private void init() {
        View view = inflate(getContext(), R.layout.select_gameand_tag_view_layout, this);
        SkinEngine.getInstance().applySkin(view, getClass().getSimpleName());

        mBtnMore = (ImageView) findViewById(R.id.more);
        mBtnNew = (TextView) findViewById(R.id.shuaixuan_new);
        mBtnHot = (TextView) findViewById(R.id.shuaixuan_hot);
        mBtnAcceptRank = (TextView) findViewById(R.id.acceptRank);
        mBtnSelector = (TextView) findViewById(R.id.shuaixuan_jinghua);

        mTitleTips = (TextView) findViewById(R.id.titletip);

        mAllGameLayout = findViewById(R.id.all_game_layout);
        mGameTitleLayout = findViewById(R.id.selectgame_layout);
        mBtnClose = (ImageView) findViewById(R.id.close);
        mSelctionGame = (TextView) findViewById(R.id.selectedgame);

        // 专版版本屏蔽更多游戏按钮
        if (AppEngine.getInstance().getAppConfig() != null && AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            mBtnMore.setVisibility(View.GONE);
            mSelctionGame.setVisibility(View.GONE);
        }

        mBrowseLayout = findViewById(R.id.browse_tag_layout);
        mTvTagName = (TextView) findViewById(R.id.browse_tag);
        mBtnCloseTag = (ImageView) findViewById(R.id.close_tag);

        mAllGameTitleView = findViewById(R.id.all_game_title_layout);

        mGridView = (NoScrollGridView) findViewById(R.id.gridviewcontent);
        mFollowGameZqAdapter = new AllSelectGameAdapter(getContext());
        mGridView.setAdapter(mFollowGameZqAdapter);

        mMoreGameZqView = (GridView) findViewById(R.id.moreGameGridView);
        mUnFollowGameZqAdapter = new AllSelectGameAdapter(getContext());
        mMoreGameZqView.setAdapter(mUnFollowGameZqAdapter);

        // Tapping the title bar of the expanded area collapses it.
        mAllGameTitleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeSelectGame();
            }
        });
        mBtnMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openSelectGame();
            }
        });

        mSelctionGame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                openSelectGame();
            }
        });
        mBtnNew.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectMode(SELECT_MODE_NEW, true);
            }
        });

        mBtnHot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectMode(SELECT_MODE_HOT, true);
            }
        });

        mBtnAcceptRank.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnSelectGameListener.onAcceptBtnClick();
            }
        });

        mBtnSelector.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectMode(SELEC_MODE_JINGHUA, true);
            }
        });

        // Starts in the new mode with callBack false, so construction highlights the button
        // without reporting a change.
        setSelectMode(SELECT_MODE_NEW, false);

        // Shows the game's name in the title, reports it with the second argument true only for a
        // negative game id such as the "all" entry, remembers it and collapses; with no listener
        // set the tap does nothing at all.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mOnSelectGameListener != null) {
                    FamilyStruct fs = mFollowGameZqAdapter.getItem(position);
                    mSelctionGame.setText(fs.getGameRealName());// 点击后用户选择的游戏名
                    mOnSelectGameListener.onItemClick(fs, fs.getGameId() < 0);
                    mSelectedFamilyStrut = fs;
                    closeSelectGame();
                }
            }
        });

        // Entries in this grid are never the "all" entry, so the second argument is always false
        // here.
        mMoreGameZqView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (mOnSelectGameListener != null) {
                    FamilyStruct fs = mUnFollowGameZqAdapter.getItem(position);
                    mSelctionGame.setText(fs.getGameRealName());// 点击后用户选择的游戏名
                    mOnSelectGameListener.onItemClick(fs, false);
                    mSelectedFamilyStrut = fs;
                    closeSelectGame();
                }
            }
        });

        // Closing the tag bar restores the game title row; the listener is not told.
        mBtnCloseTag.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                mBrowseLayout.setVisibility(View.GONE);
                mGameTitleLayout.setVisibility(View.VISIBLE);
            }
        });

        // During construction mSelectedFamilyStrut is still null, so both adapters receive null
        // here.
        mFollowGameZqAdapter.setSelection(mSelectedFamilyStrut);
        mUnFollowGameZqAdapter.setSelection(mSelectedFamilyStrut);
    }

    /**
     * Hides the game title row, shows the tag bar and fills its label by formatting the
     * browse_tag_flag resource with tagName; only a tap on mBtnCloseTag brings the title row back.
     */
    public void setBrowseTagName(String tagName) {
        mBrowseLayout.setVisibility(View.VISIBLE);
        mGameTitleLayout.setVisibility(View.GONE);
        tagName = String.format(getContext().getString(R.string.browse_tag_flag), tagName);
        mTvTagName.setText(tagName);
    }

    /**
     * Stores the mode, highlights exactly one of the three buttons and notifies the listener only
     * when callBack is true; button taps pass true and init passes false. Example:
     * setSelectMode(SELECT_MODE_HOT, true) selects mBtnHot, clears the other two and calls
     * onSelectModeChanged(2).
     */
    private void setSelectMode(int selectMode, boolean callBack) {
        mSelectMode = selectMode;
        if (selectMode == SELECT_MODE_NEW) {
            mBtnNew.setSelected(true);
            mBtnHot.setSelected(false);
            mBtnSelector.setSelected(false);
        } else if (selectMode == SELECT_MODE_HOT) {
            mBtnHot.setSelected(true);
            mBtnNew.setSelected(false);
            mBtnSelector.setSelected(false);
        } else {
            mBtnSelector.setSelected(true);
            mBtnNew.setSelected(false);
            mBtnHot.setSelected(false);
        }
        if (callBack && mOnSelectGameListener != null) {
            mOnSelectGameListener.onSelectModeChanged(selectMode);
        }
    }

    /**
     * 设置所有关注的游戏列表
     * 
     * @param dataList 关注游戏列表
     * @param followedGameIds 关注的游戏的id
     */
    public void setUiData(List<FamilyStruct> dataList, List<Integer> followedGameIds) {
        // Both lists are cleared and then refilled element by element, so later changes to the
        // caller's lists don't reach these fields.
        mDataList.clear();
        mDataList.addAll(dataList);
        mFollowedGameIds.clear();
        mFollowedGameIds.addAll(followedGameIds);
    }

    /**
     * 设置游戏列表数据到ui，并在关注列表最前面插入"全部"项
     * 
     * @param followDataList 关注的游戏列表
     * @param unFollowDataList 未关注的游戏列表
     * @param isAcceptRank true, "全部"项使用 mine_order_indicator_all 文本
     */
    public void setData(List<FamilyStruct> followDataList, List<FamilyStruct> unFollowDataList, boolean isAcceptRank) {

        // Builds the synthetic "all" entry with ALL_FOLLOWER_GAMEID; isAcceptRank only chooses
        // which string resource becomes its name.
        FamilyStruct.Builder builder = FamilyStruct.newBuilder();

        builder.setGameId(ALL_FOLLOWER_GAMEID);
        if (isAcceptRank)
            builder.setGameRealName(getContext().getString(R.string.mine_order_indicator_all));
        else
            builder.setGameRealName(getContext().getString(R.string.home_all));
        FamilyStruct allFollowGame = builder.build();
        // Inserts into the caller's own list, so that list grows by one; passing the same list
        // again adds a second "all" entry, so pass a fresh list on each call.
        followDataList.add(0, allFollowGame);
        mFollowGameZqAdapter.addDataList(followDataList, true);
        mUnFollowGameZqAdapter.addDataList(unFollowDataList, true);

        // Counts only real games by subtracting the inserted entry: with 3 followed and 5
        // unfollowed games, followDataList has size 4, so the tip reads 4 - 1 + 5 = 8.
        mTitleTips.setText(String.valueOf(followDataList.size() - 1 + unFollowDataList.size()));
        // Each call resets the selection to the "all" entry, but only the followed adapter is told
        // now; the unfollowed adapter keeps its old highlight until openSelectGame pushes the
        // selection to both.
        mSelectedFamilyStrut = allFollowGame;
        mFollowGameZqAdapter.setSelection(allFollowGame);
    }

    /**
     * Resets only the title text to home_all; mSelectedFamilyStrut and the adapter highlights stay
     * as they were.
     */
    public void refreshUi() {
        mSelctionGame.setText(getContext().getString(R.string.home_all));
    }

    public boolean isIsOpenAllGame() {
        return mIsOpenAllGame;
    }

    public int getSelectedMode() {
        return mSelectMode;
    }

    /**
     * Shows the accept button only when isAsk is true and never hides it; the three mode buttons
     * become visible in both cases.
     */
    public void setAcceptRankVisible(boolean isAsk) {
        if (isAsk)
            mBtnAcceptRank.setVisibility(View.VISIBLE);
        mBtnNew.setVisibility(View.VISIBLE);
        mBtnHot.setVisibility(View.VISIBLE);
        mBtnSelector.setVisibility(View.VISIBLE);
    }

    /**
     * Hides all four buttons; setAcceptRankVisible can show them again.
     */
    public void setTagsGone() {
        mBtnAcceptRank.setVisibility(View.GONE);
        mBtnNew.setVisibility(View.GONE);
        mBtnHot.setVisibility(View.GONE);
        mBtnSelector.setVisibility(View.GONE);
    }

    public void setSelectGameName(String gamename) {
        mSelctionGame.setText(gamename);
    }

    /**
     * onItemClick's second argument is true for a followed-grid entry with a negative game id and
     * false for every unfollowed game.
     */
    public interface OnSelectGameListener {
        public void onSelectModeChanged(int selectMode);

        public void onItemClick(FamilyStruct familyStruct, boolean isAsk);

        public void onSelectGameOpenStateChanged(boolean isOpen);

        public void onAcceptBtnClick();
    }
}
