/*
 * A title bar that shows the chosen game's name and three mutually exclusive filter buttons: new,
 * hot and jinghua. A tap on the left area is forwarded to onClickGameName. A tap on a filter
 * button highlights that button alone and reports its mode through onShuaiXuan. No selected-mode
 * field is kept, so the current filter exists only in the buttons' selected flags.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.FamilyStruct;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class SelectedGameTitleView extends LinearLayout {

    /**
     * Same values as the modes in SelectGameAndTagView; in setOnShuaiXuanView the final else
     * branch handles SELEC_MODE_JINGHUA.
     */
    public static final int SELECT_MODE_NEW = 1;
    public static final int SELECT_MODE_HOT = 2;
    public static final int SELEC_MODE_JINGHUA = 3;

    private OnShuaiXuanListener mListenenr;

    private TextView mNewest;
    private TextView mHot;
    private TextView mJinghua;
    private TextView mSelectGameName;
    private ImageView mMore;
    private View mLeftView;

    public SelectedGameTitleView(Context context) {
        super(context);
        init();
    }

    public SelectedGameTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.selected_game_title_view_layout, this);
        mSelectGameName = (TextView) findViewById(R.id.selectedgame);
        mJinghua = (TextView) findViewById(R.id.shuaixuan_jinghua);
        mNewest = (TextView) findViewById(R.id.shuaixuan_new);
        mHot = (TextView) findViewById(R.id.shuaixuan_hot);
        mMore = (ImageView) findViewById(R.id.more);
        mLeftView = findViewById(R.id.left_layout);

        // Taps on the left area are only forwarded; this view changes nothing by itself.
        mLeftView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListenenr != null)
                    mListenenr.onClickGameName();
            }
        });
        mNewest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnShuaiXuanView(SELECT_MODE_NEW);
            }
        });

        mHot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnShuaiXuanView(SELECT_MODE_HOT);
            }
        });

        mJinghua.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setOnShuaiXuanView(SELEC_MODE_JINGHUA);
            }
        });

        // The listener is still null during construction, so this first highlight reports nothing,
        // and a listener set later is not told the starting mode.
        setOnShuaiXuanView(SELECT_MODE_NEW);
    }

    public void setOnShuaiXuanLinstener(OnShuaiXuanListener l) {
        mListenenr = l;
    }

    /**
     * Reports to the listener on every call, including when the tapped mode is already selected.
     */
    private void setOnShuaiXuanView(int type) {
        if (type == SELECT_MODE_NEW) {
            mNewest.setSelected(true);
            mHot.setSelected(false);
            mJinghua.setSelected(false);
            if (mListenenr != null)
                mListenenr.onShuaiXuan(SELECT_MODE_NEW);
        } else if (type == SELECT_MODE_HOT) {
            mNewest.setSelected(false);
            mHot.setSelected(true);
            mJinghua.setSelected(false);
            if (mListenenr != null)
                mListenenr.onShuaiXuan(SELECT_MODE_HOT);
        } else {
            mNewest.setSelected(false);
            mHot.setSelected(false);
            mJinghua.setSelected(true);
            if (mListenenr != null)
                mListenenr.onShuaiXuan(SELEC_MODE_JINGHUA);
        }
    }

    /**
     * 设置筛选按钮是否可见
     * 
     * @param isVisible true表示，可见
     */
    public void setAcceptRankVisible(boolean isVisible) {
        // Only the three filter buttons change; the game name and the more icon stay as they are.
        if (isVisible) {
            mNewest.setVisibility(View.VISIBLE);
            mHot.setVisibility(View.VISIBLE);
            mJinghua.setVisibility(View.VISIBLE);
        } else {
            mNewest.setVisibility(View.GONE);
            mHot.setVisibility(View.GONE);
            mJinghua.setVisibility(View.GONE);
        }
    }

    /**
     * 设置标题指定的游戏
     * 
     * @param fs 指定的游戏
     * @param isAllGame 如果是true, 忽略fs, 显示 home_all 文本
     */
    public void setSelectedGameName(FamilyStruct fs, boolean isAllGame) {
        // fs is not read when isAllGame is true, so it may be null in that case.
        if (isAllGame)
            mSelectGameName.setText(R.string.home_all);
        else
            mSelectGameName.setText(fs.getGameRealName());
    }

    public interface OnShuaiXuanListener {
        public void onShuaiXuan(int type);

        public void onClickGameName();
    }
}
