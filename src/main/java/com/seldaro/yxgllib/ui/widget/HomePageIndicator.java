/*
 * Shows a horizontal bar of up to four tabs, inflated from a layout. Each tab is a clickable row
 * with a title and an underline, and the first three rows have badge views. setTitle fills in the
 * titles and hides unused rows. setFocus marks one tab as selected by showing its underline,
 * enabling its title and giving it the larger font. A click on any row goes to a single listener
 * as the tab index 0 to 3; the widget never changes focus on a click, so the caller must call
 * setFocus itself.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;

public class HomePageIndicator extends LinearLayout {

    /**
     * Tab indices passed to the click listener and accepted by setFocus; they follow the order of
     * the four rows, left to right as inflated.
     */
    public static final int FOCUS_ONE = 0;
    public static final int FOCUS_TWO = 1;
    public static final int FOCUS_THREE = 2;
    public static final int FOCUS_FOUR = 3;
    /**
     * Largest title array setTitle accepts; a longer array is ignored entirely rather than
     * truncated.
     */
    public static final int MAX_TITLE_LEN = 4;

    private RelativeLayout mLineOne;
    private RelativeLayout mLineTwo;
    private RelativeLayout mLineThree;
    private RelativeLayout mLineFour;

    private TextView mTvOne;
    private TextView mTvTwo;
    private TextView mTvThree;
    private TextView mTvFour;
    private View mMainView;

    private ImageView mAddZq;  //加项目的按钮

    private LayoutInflater mInflater;

    private View mBelowLine1;
    private View mBelowLine2;
    private View mBelowLine3;
    private View mBelowLine4;

    private ImageView mOneBagePoint;
    private ImageView mTwoBagePoint;
    private ImageView mThreeBagePoint;

    private TextView mOneBadeNum;
    private TextView mTwoBadeNum;
    private TextView mTwoBadeNumSmall;
    private TextView mThreeBadeNum;

    private OnIndictorItemClick mListener;

    /**
     * Last value given to setFocus, returned by getCurrentFousItem; it is stored even when it
     * matches no tab, so it may lie outside 0 to 3.
     */
    private int mFousItem;

    /**
     * Default sizes in scaled pixels, because TextView.setTextSize(float) reads its argument as
     * sp.
     */
    private final float DEFALAUT_SELECT_FONTSIZE = 16;
    private final float DEFALAUT_UNSELECT_FONTSIZE = 15;

    private float mSelectFontSize = DEFALAUT_SELECT_FONTSIZE;
    private float mUnSelectFontSize = DEFALAUT_UNSELECT_FONTSIZE;

    public interface OnIndictorItemClick {
        void onItemClick(int item);
    }

    public HomePageIndicator(Context context) {
        super(context);
        init();
    }

    public HomePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Only toggles the second row, and it can also make visible again a row that setTitle hid.
     */
    public void setlineTwoVisible(boolean visible) {
        if (visible) {
            mLineTwo.setVisibility(View.VISIBLE);
        } else {
            mLineTwo.setVisibility(View.GONE);
        }
    }

    /**
     * Titles are applied by position, and each row without a title is set to GONE. Rows are never
     * made visible again here, so growing the array after shrinking it leaves the later rows
     * hidden. For example, {"A", "B"} sets the first two titles and hides rows three and four,
     * while a five-element array returns before changing anything. A null array throws at
     * title.length.
     */
    public void setTitle(String[] title) {
        int len = title.length;
        if (len > MAX_TITLE_LEN) {
            return;
        }

        if (len > 0) {
            mTvOne.setText(title[0]);
        } else {
            mLineOne.setVisibility(GONE);
        }

        if (len > 1) {
            mTvTwo.setText(title[1]);
        } else {
            mLineTwo.setVisibility(GONE);
        }

        if (len > 2) {
            mTvThree.setText(title[2]);
        } else {
            mLineThree.setVisibility(GONE);
        }

        if (len > 3) {
            mTvFour.setText(title[3]);
        } else {
            mLineFour.setVisibility(GONE);
        }
    }

    /**
     * Inflates the layout into this view and looks up every child by id. The casts assume the
     * layout holds views of these types under these ids, and every other method relies on these
     * fields having been filled here.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.homepage_indictor, this);
        mMainView = findViewById(R.id.homepageindicator);
        mTvOne = (TextView) findViewById(R.id.tv_one);
        mTvTwo = (TextView) findViewById(R.id.tv_two);
        mTvThree = (TextView) findViewById(R.id.tv_three);
        mTvFour = (TextView) findViewById(R.id.tv_four);

        mBelowLine1 = findViewById(R.id.belowline1);
        mBelowLine2 = findViewById(R.id.belowline2);
        mBelowLine3 = findViewById(R.id.belowline3);
        mBelowLine4 = findViewById(R.id.belowline4);

        mLineOne = (RelativeLayout) findViewById(R.id.lineone);
        mLineTwo = (RelativeLayout) findViewById(R.id.linetwo);
        mLineThree = (RelativeLayout) findViewById(R.id.linethree);
        mLineFour = (RelativeLayout) findViewById(R.id.linefour);

        mOneBagePoint = (ImageView) findViewById(R.id.oneBadge);
        mTwoBagePoint = (ImageView) findViewById(R.id.twoBadge);
        mThreeBagePoint = (ImageView) findViewById(R.id.threeBadge);

        mOneBadeNum = (TextView) findViewById(R.id.oneBadeNum);
        mTwoBadeNum = (TextView) findViewById(R.id.twoBadeNum);
        mTwoBadeNumSmall = (TextView) findViewById(R.id.twoBadeNumSmall);
        mThreeBadeNum = (TextView) findViewById(R.id.threeBadeNum);

        // Each row reports its own fixed index. The listener field is read at click time, so a
        // listener set after construction still takes effect.
        mLineOne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(FOCUS_ONE);
                }
            }
        });

        mLineTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(FOCUS_TWO);
                }
            }
        });

        mLineThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(FOCUS_THREE);
                }
            }
        });

        mLineFour.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(FOCUS_FOUR);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null silences all four rows.
     */
    public void setOnItemClicklinstener(OnIndictorItemClick listener) {
        mListener = listener;
    }

    /**
     * Shows the underline of the chosen tab and hides the other three, enables only its title, and
     * applies the selected and unselected font sizes current at this moment. An index outside 0 to
     * 3 is still stored but changes no view.
     */
    public void setFocus(int item) {
        mFousItem = item;
        switch (item) {
            case FOCUS_ONE:
                mBelowLine1.setVisibility(VISIBLE);
                mBelowLine2.setVisibility(GONE);
                mBelowLine3.setVisibility(GONE);
                mBelowLine4.setVisibility(GONE);
                mTvOne.setEnabled(true);
                mTvTwo.setEnabled(false);
                mTvThree.setEnabled(false);
                mTvFour.setEnabled(false);

                mTvOne.setTextSize(mSelectFontSize);
                mTvTwo.setTextSize(mUnSelectFontSize);
                mTvThree.setTextSize(mUnSelectFontSize);
                mTvFour.setTextSize(mUnSelectFontSize);

                break;
            case FOCUS_TWO:
                mBelowLine1.setVisibility(GONE);
                mBelowLine2.setVisibility(VISIBLE);
                mBelowLine3.setVisibility(GONE);
                mBelowLine4.setVisibility(GONE);
                mTvOne.setEnabled(false);
                mTvTwo.setEnabled(true);
                mTvThree.setEnabled(false);
                mTvFour.setEnabled(false);

                mTvOne.setTextSize(mUnSelectFontSize);
                mTvTwo.setTextSize(mSelectFontSize);
                mTvThree.setTextSize(mUnSelectFontSize);
                mTvFour.setTextSize(mUnSelectFontSize);
                // Focusing the second tab also hides the third tab's badge point; no other case
                // touches any badge view.
                mThreeBagePoint.setVisibility(View.GONE);
                break;
            case FOCUS_THREE:
                mBelowLine1.setVisibility(GONE);
                mBelowLine2.setVisibility(GONE);
                mBelowLine3.setVisibility(VISIBLE);
                mBelowLine4.setVisibility(GONE);
                mTvOne.setEnabled(false);
                mTvTwo.setEnabled(false);
                mTvThree.setEnabled(true);
                mTvFour.setEnabled(false);

                mTvOne.setTextSize(mUnSelectFontSize);
                mTvTwo.setTextSize(mUnSelectFontSize);
                mTvThree.setTextSize(mSelectFontSize);
                mTvFour.setTextSize(mUnSelectFontSize);
                break;
            case FOCUS_FOUR:
                mBelowLine1.setVisibility(GONE);
                mBelowLine2.setVisibility(GONE);
                mBelowLine3.setVisibility(GONE);
                mBelowLine4.setVisibility(VISIBLE);
                mTvOne.setEnabled(false);
                mTvTwo.setEnabled(false);
                mTvThree.setEnabled(false);
                mTvFour.setEnabled(true);

                mTvOne.setTextSize(mUnSelectFontSize);
                mTvTwo.setTextSize(mUnSelectFontSize);
                mTvThree.setTextSize(mUnSelectFontSize);
                mTvFour.setTextSize(mSelectFontSize);
                break;
            default:
                break;
        }
    }

    /**
     * Takes effect only on the next setFocus call; titles already sized keep their size until
     * then.
     */
    public void setFontSize(float selectFontSize, float unselectFontSize) {
        mSelectFontSize = selectFontSize;
        mUnSelectFontSize = unselectFontSize;
    }

    /**
     * The null check covers a layout without this badge view. true shows the dot, false removes it
     * from the layout entirely.
     */
    public void setOneBageShow(boolean flag) {
        if (mOneBagePoint != null) {
            if (flag) {
                mOneBagePoint.setVisibility(View.VISIBLE);
            } else {
                mOneBagePoint.setVisibility(View.GONE);
            }
        }
    }

    public void setTwoBageShow(boolean flag) {
        if (mTwoBagePoint != null) {
            if (flag) {
                mTwoBagePoint.setVisibility(View.VISIBLE);
            } else {
                mTwoBagePoint.setVisibility(View.GONE);
            }
        }
    }

    public void setThreeBageShow(boolean flag) {
        if (mThreeBagePoint != null) {
            if (flag) {
                mThreeBagePoint.setVisibility(View.VISIBLE);
            } else {
                mThreeBagePoint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A positive count is shown as text; zero or a negative count hides the label instead of
     * showing it.
     */
    public void setOneBadgeNum(int num) {
        if (mOneBadeNum != null) {
            if (num > 0) {
                mOneBadeNum.setVisibility(View.VISIBLE);
                mOneBadeNum.setText(String.valueOf(num));
            } else {
                mOneBadeNum.setVisibility(View.GONE);
            }
        }
    }

    public void setTwoBadgeNum(int num) {
        if (mTwoBadeNum != null) {
            if (num > 0) {
                mTwoBadeNum.setVisibility(View.VISIBLE);
                mTwoBadeNum.setText(String.valueOf(num));
            } else {
                mTwoBadeNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only switches visibility on the sign of the count; the label's text is left as it was.
     */
    public void setTwoBadgeSmallNum(int num) {
        if (mTwoBadeNumSmall != null) {
            if (num > 0) {
                mTwoBadeNumSmall.setVisibility(View.VISIBLE);
            } else {
                mTwoBadeNumSmall.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same effect as setTwoBadgeNum on the same label.
     */
    public void setTwoBadge(int num) {
        if (mTwoBadeNum != null) {
            if (num > 0) {
                mTwoBadeNum.setVisibility(View.VISIBLE);
                mTwoBadeNum.setText(String.valueOf(num));
            } else {
                mTwoBadeNum.setVisibility(View.GONE);
            }
        }
    }

    public void setThreeBadgeNum(int num) {
        if (mThreeBadeNum != null) {
            if (num > 0) {
                mThreeBadeNum.setVisibility(View.VISIBLE);
                mThreeBadeNum.setText(String.valueOf(num));
            } else {
                mThreeBadeNum.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whatever setFocus last stored, or 0 (FOCUS_ONE) if setFocus was never called.
     */
    public int getCurrentFousItem() {
        return mFousItem;
    }

    /**
     * Colors the root view found by id inside the inflated layout, not this LinearLayout itself.
     */
    public void setMainViewBackgroudColor(int color) {
        if (mMainView != null) {
            mMainView.setBackgroundColor(color);
        }
    }

    /**
     * setTextColor(int) gives every text state the same color, so focused and unfocused titles
     * then differ only by size and underline. All four underlines switch to the white line
     * drawable whatever color is passed.
     */
    public void setTextItemColor(int color) {
        mTvOne.setTextColor(color);
        mTvTwo.setTextColor(color);
        mTvThree.setTextColor(color);
        mTvFour.setTextColor(color);

        mBelowLine1.setBackgroundResource(R.drawable.home_indicator_line_white);
        mBelowLine2.setBackgroundResource(R.drawable.home_indicator_line_white);
        mBelowLine3.setBackgroundResource(R.drawable.home_indicator_line_white);
        mBelowLine4.setBackgroundResource(R.drawable.home_indicator_line_white);
    }

}
