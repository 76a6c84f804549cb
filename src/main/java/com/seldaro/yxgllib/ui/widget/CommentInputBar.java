/*
 * A bottom bar for comments with two modes: an option row (a placeholder tip, like and comment
 * counts, and share) and a real input row (EditText, send button and image picker). Tapping the
 * placeholder checks the login status through AppEngine, then either asks the listener to handle
 * login or switches to the input row and raises the keyboard. Each button forwards its click to
 * the OnCommentListener, and clicks that arrive before a listener is set are dropped. The like and
 * comment counts are kept in fields, so the update methods can increment what setNum last
 * displayed.
 */
package com.seldaro.yxgllib.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 评论和赞一起的 ，
 * 
 * 
 */
public class CommentInputBar extends LinearLayout {

    /**
     * Nullable; every click handler checks it before calling, and the setter replaces any earlier
     * listener.
     */
    private OnCommentListener mListener;
    private InputMethodManager mImManager;
    private LayoutInflater mInflater; // 布局加载器

    private TextView mSendBtn; // 发送按钮
    private EditText mCommentContent; // 输入框
    private View mOptionLayout; // 选项评论

    private View mRealInputlayout; // 真实输入布局

    private ImageView mSendSelectionPic; // 作为选择图片按钮显示在输入布局
    private ImageView mSelectPic; // 作为图片状态显示在选择布局

    private TextView mCommentTips; // 占位符

    private View mSupportLayout; // 赞按钮的父布局。
    private ImageView mIvSupport;
    private TextView mSupportNum; // 赞的个数
    /**
     * Mirrors the number shown in mSupportNum; setNum sets it and updateSupportNum increments it.
     */
    private int mSupportCount; // 赞的数量
    private View mCommmentLayout; // 评论布局
    private TextView mCommentNum; // 评论个数
    private int mCommentCount; // 评论人数
    private View mSharelayout; // 分享布局

    public CommentInputBar(Context context) {
        super(context);
        init();
    }

    public CommentInputBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The layout is inflated into this view before initView, because the findViewById calls there
     * search these children.
     */
    private void init() {
        // 获取系统服务
        mImManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.inputbar_comment, this);
        initView();
    }

    /**
     * 设置赞按钮是否可以用
     * 
     * @param isSupport
     */
    public void setSupportBtnEable(boolean isSupport) {
        // Only the icon changes: true shows the support_disable drawable and false shows
        // support_enable. Whether the like row can be clicked is set separately by setSupported.
        if (isSupport) {
            mIvSupport.setImageResource(R.drawable.article_header_support_disable);
        } else {
            mIvSupport.setImageResource(R.drawable.article_header_support_enable);
        }
    }

    /**
     * 是否隐藏分享按钮
     * 
     * @param isShow
     */
    public void hideShareImage(boolean isShow) {
        // true hides the share row and false shows it.
        if (isShow) {
            mSharelayout.setVisibility(GONE);
        } else {
            mSharelayout.setVisibility(VISIBLE);
        }
    }

    /**
     * 避免重复提交
     */
    public void avoidDuplicateSubmit() {
        Utils.avoidDuplicateSubmit(mSendBtn);
    }

    /**
     * 是否显示添加图片按钮和选择图片状态图
     * 
     * @param isShow
     */
    public void setSelectImageEable(boolean isShow) {
        // mSelectPic ends GONE in both branches, so only the picker inside the input row is
        // toggled.
        if (isShow) {
            mSelectPic.setVisibility(View.GONE);
            mSendSelectionPic.setVisibility(View.VISIBLE);
        } else {
            mSelectPic.setVisibility(View.GONE);
            mSendSelectionPic.setVisibility(View.GONE);
        }
    }

    private void initView() {
        mRealInputlayout = findViewById(R.id.realinputlayout);
        mSendBtn = (TextView) findViewById(R.id.send);
        mCommentContent = (EditText) findViewById(R.id.inputcomment);
        mOptionLayout = findViewById(R.id.option_layout);
        mCommentTips = (TextView) findViewById(R.id.etComment);

        mSupportLayout = findViewById(R.id.lin_support);
        mSupportNum = (TextView) findViewById(R.id.ivSupportNum);
        mIvSupport = (ImageView) findViewById(R.id.ivSupport);

        mCommmentLayout = findViewById(R.id.lin_comment);
        mCommentNum = (TextView) findViewById(R.id.ivCommentNum);

        mSharelayout = findViewById(R.id.lin_share);

        mSendSelectionPic = (ImageView) findViewById(R.id.ivPictureUp);
        mSelectPic = (ImageView) findViewById(R.id.ivPicture);

        // The keyboard is hidden before the raw text goes to the listener; empty text is passed as
        // well, and the field is not cleared here (clearCommentText does that).
        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    Utils.hideSoftKeyBoard(mCommentContent);
                    mListener.onSendBtnClick(mCommentContent.getText().toString());
                }
            }
        });
        mSupportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSupportBtnClick();
                }
            }
        });

        mCommmentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onCommentBtnClick();
                }
            }
        });

        mSharelayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onShareBtnClick();
                }
            }
        });
        mCommentTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any login status other than 2 goes to onClickNeedLogin, and without a listener
                // the tap then has no effect.
                if (AppEngine.getInstance().getLoginInfoManager().getLoginStatus() != 2) {
                    // 展开输入框前判断登录状态
                    if (null != mListener) {
                        mListener.onClickNeedLogin();
                    }
                } else {
                    showOrHideRealLayout(true);
                    mImManager.showSoftInput(mCommentContent, InputMethodManager.SHOW_FORCED);
                }
            }
        });
        mSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSelectImageClick();
                }
            }
        });
        // Both image views report the same onSelectImageClick, so the listener cannot tell which
        // mode the tap came from.
        mSendSelectionPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onSelectImageClick();
                }
            }
        });

    }

    /**
     * 设置输入评论草稿
     * 
     * @param content
     */
    public void setCommentDraft(String content) {
        // A draft is restored only for a logged-in user and non-empty content; the input row opens
        // without forcing the keyboard.
        if ((LoginManager.getInstance().isLogin()) && !TextUtils.isEmpty(content)) {
            showOrHideRealLayout(true, false);
            mCommentContent.setText(content);
        }
    }

    public String getCommentContent() {
        return mCommentContent.getText().toString();
    }

    public void setSelectionImage(String imagePath) {
        // The same image is loaded into both views, so the selection shows in either mode.
        ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imagePath), mSelectPic,
                ImageLoaderUtils.sNormalOption);
        ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imagePath), mSendSelectionPic,
                ImageLoaderUtils.sNormalOption);
    }

    public void resetSelectImageState() {
        mSelectPic.setImageResource(R.drawable.publish_select_picture);
        mSendSelectionPic.setImageResource(R.drawable.publish_select_picture);
    }

    public void setNum(int supportNum, int commentNum) {
        mSupportCount = supportNum;
        mCommentCount = commentNum;
        // Counts are shown after a slash; for example setNum(12, 3) shows "/12" and "/3".
        mSupportNum.setText("/" + String.valueOf(supportNum));
        mCommentNum.setText("/" + String.valueOf(commentNum));
    }

    public void setOnCommntInputBarListenter(OnCommentListener listener) {
        mListener = listener;
    }

    public void setInputHint(String hint) {
        mCommentContent.setHint(hint);
    }

    public void clearCommentText() {
        mCommentContent.setText("");
    }

    /**
     * Passing false does nothing; there is no path here that shows the keyboard.
     */
    public void hideSoftKeyBoard(boolean isHide) {
        if (isHide) {
            Utils.hideSoftKeyBoard(mCommentContent);
        }
    }

    public void showOrHideRealLayout(boolean isShow) {
        showOrHideRealLayout(isShow, true);
    }

    /**
     * 
     * @param isShow
     *            是否显示真实输入软键盘布局
     * @param isNeddShowSoftKeyboard
     *            是否显示软键盘
     */
    public void showOrHideRealLayout(boolean isShow, boolean isNeddShowSoftKeyboard) {
        // Focus is requested before showSoftInput so the keyboard attaches to the EditText. The
        // hide branch only swaps visibility: it neither closes the keyboard nor clears the text.
        if (isShow) {
            mRealInputlayout.setVisibility(View.VISIBLE);
            mOptionLayout.setVisibility(View.GONE);
            mCommentContent.requestFocus();
            if (isNeddShowSoftKeyboard) {
                mImManager.showSoftInput(mCommentContent, InputMethodManager.SHOW_FORCED);
            }
        } else {
            mRealInputlayout.setVisibility(View.GONE);
            mOptionLayout.setVisibility(View.VISIBLE);
        }
    }

    public void updateSupportNum() {
        // Counts up from the last setNum value: after setNum(12, 3) it shows "/13". Before any
        // setNum call it starts from 0 and shows "/1".
        mSupportCount++;
        mSupportNum.setText("/" + String.valueOf(mSupportCount));
    }

    public void updateCommentNum() {
        mCommentCount++;
        mCommentNum.setText("/" + String.valueOf(mCommentCount));
    }

    /**
     * 设置是否已经点赞过，点赞的父布局是否可以用
     * 
     * @param isSupported
     * 
     */
    public void setSupported(boolean isSupported) {
        // Once supported, the row is disabled, so its click listener stops firing and
        // onSupportBtnClick is not called again.
        mSupportLayout.setEnabled(!isSupported);
    }

    public interface OnCommentListener {

        /**
         * 赞按钮事件
         */
        void onSupportBtnClick();

        /**
         * 评论按钮事件
         */
        void onCommentBtnClick();

        /**
         * 分享按钮事件
         */
        void onShareBtnClick();

        /**
         * 需要登录
         */
        void onClickNeedLogin();

        /**
         * 发送按钮事件
         * 
         * @param commentContent
         */
        void onSendBtnClick(String commentContent);

        /**
         * 选择图片按钮事件
         */
        void onSelectImageClick();
    }
}
