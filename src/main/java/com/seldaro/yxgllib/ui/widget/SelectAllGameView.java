/*
 * Panel listing followed games and other games in two grids, with a count of all entries. setData
 * adds a synthetic "all" entry at the top of the followed list and selects it by default. Tapping
 * an entry in either grid reports it to the listener, remembers it and hides the panel. Tapping
 * the root area hides the panel without choosing anything. openAllGame and closeSelectGame switch
 * visibility directly.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.AllSelectGameAdapter;

import java.util.List;

public class SelectAllGameView extends LinearLayout {

    private View mAllGameTitleView;
    private TextView mAllGameCount;
    private NoScrollGridView mGridView;
    private AllSelectGameAdapter mFollowGameZqAdapter;
    private GridView mMoreGameZqView;
    private AllSelectGameAdapter mUnFollowGameZqAdapter;
    private ImageView mBtnCloseTag;
    private View mRootView;
    private OnSelectGameListener mOnSelectGameListener;
    private CSProto.FamilyStruct mSelectedFamilyStrut;
    /**
     * Game id for the synthetic "all followed" entry; the negative value lets the followed-grid
     * click handler tell it apart.
     */
    private static final int ALL_FOLLOWER_GAMEID = -100000;
    private Animation mBottomAnimation;
    private Animation mUpAnimation;

    public interface OnSelectGameListener {
        public void onItemClick(CSProto.FamilyStruct gameInfo, boolean isFollowGame);
    }

    public SelectAllGameView(Context context) {
        super(context);
        init();
    }

    public SelectAllGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnSelectGameListener(OnSelectGameListener onSelectGameListener) {
        mOnSelectGameListener = onSelectGameListener;
    }

    private void init() {
        inflate(getContext(), R.layout.select_all_game_layout, this);
        mBottomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        mUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_top_out);
        // When this slide-in animation finishes, its listener makes the panel visible.
        mBottomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SelectAllGameView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        // When this slide-out animation finishes, its listener hides the panel.
        mUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                SelectAllGameView.this.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        mAllGameTitleView = findViewById(R.id.all_game_title_layout);
        mAllGameCount = (TextView) findViewById(R.id.titletip);

        mGridView = (NoScrollGridView) findViewById(R.id.gridviewcontent);

        mFollowGameZqAdapter = new AllSelectGameAdapter(getContext());

        mGridView.setAdapter(mFollowGameZqAdapter);
        mMoreGameZqView = (GridView) findViewById(R.id.moreGameGridView);
        mUnFollowGameZqAdapter = new AllSelectGameAdapter(getContext());
        mMoreGameZqView.setAdapter(mUnFollowGameZqAdapter);
        mBtnCloseTag = (ImageView) findViewById(R.id.close);
        mRootView = findViewById(R.id.all_game_layout);

        // 全部关注的游戏
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // With no listener set, taps do nothing and the panel stays open.
                if (mOnSelectGameListener != null) {

                    CSProto.FamilyStruct fs = mFollowGameZqAdapter.getItem(position);
                    // The followed flag is true only for entries with a negative game id, such as
                    // the synthetic "all" entry.
                    mOnSelectGameListener.onItemClick(fs, fs.getGameId() < 0);
                    mSelectedFamilyStrut = fs;
                    closeSelectGame();
                }
            }
        });
        // 非关注的游戏

        mMoreGameZqView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (mOnSelectGameListener != null) {
                    CSProto.FamilyStruct fs = mUnFollowGameZqAdapter.getItem(position);
                    // Entries from the other-games grid are always reported as not followed.
                    mOnSelectGameListener.onItemClick(fs, false);
                    mSelectedFamilyStrut = fs;
                    closeSelectGame();
                }
            }
        });


        mRootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeSelectGame();
            }
        });
    }


    public void openAllGame() {
        this.setVisibility(View.VISIBLE);
    }

    /**
     * Both lists must be non-null, and followGameList must accept insertion, because the synthetic
     * entry is added to the caller's own list.
     */
    public void setData(List<CSProto.FamilyStruct> followGameList,
                        List<CSProto.FamilyStruct> unFollowGameList) {


        //关注的全部游戏虚拟数据
        CSProto.FamilyStruct.Builder builder = CSProto.FamilyStruct.newBuilder();
        builder.setGameId(ALL_FOLLOWER_GAMEID);

        builder.setGameRealName(getContext().getString(R.string.home_all));
        CSProto.FamilyStruct allFollowGame = builder.build();


        // Inserted at index 0 so "all" is always the first cell in the followed grid.
        followGameList.add(0, allFollowGame);

        mFollowGameZqAdapter.addDataList(followGameList, true);
        mUnFollowGameZqAdapter.addDataList(unFollowGameList, true);
        // The count includes the synthetic entry: three followed and five other games display 9.
        refreshUi(followGameList.size() + unFollowGameList.size());

        // The remembered choice is reset to "all" on every setData, matching the grid's default
        // selection below.
        mSelectedFamilyStrut = allFollowGame;

        mFollowGameZqAdapter.setSelection(allFollowGame);
    }

    private void refreshUi(int size) {
        mAllGameCount.setText(String.valueOf(size));
    }

    /**
     * 关闭选择游戏系列组件
     */
    public void closeSelectGame() {
        this.setVisibility(View.GONE);
    }


}
