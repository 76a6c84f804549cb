/*
 * Collects free-text feedback and an optional QQ number and sends them to the server. The channel
 * id from the intent tags the feedback and picks the input hint. Submitting checks for content and
 * a network connection, shows a success toast at once, fires the request and closes the page, so
 * no reply is ever handled.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.NetworkInfoManager;

/**
 * <p>
 * 用户反馈
 * </p>
 */
public class FeedBackView extends NewBaseActivity implements View.OnClickListener {
    public static final int FLAG_FROM_DEFAULT = 0;// 0,默认方式
    public static final int FLAG_FROM_LIBAO = 1;// 1,礼包反馈
    public static final String EXTRA_CHANNEL_ID = "extra_channelid";
    private TextView tvTitle;
    private EditText etContent;
    private EditText etQQ;
    private TextView tvRight;
    private ImageView ivLogo;
    private LinearLayout llLogo;
    /**
     * Stays FLAG_FROM_DEFAULT when the intent has no EXTRA_CHANNEL_ID. The value is sent along
     * with the feedback.
     */
    private int mChannelId = FLAG_FROM_DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        setConvertView(R.id.feedback_parent);
        // init runs inside onCreate, so the views exist and the keyboard opens as soon as the page
        // appears.
        init();
        applySkin();
        setSlashFunction(FLAG_FROM_DEFAULT, R.id.feedback_parent);
    }

    private void init() {
        mPageName = "FeedBackView";
        findViewById(R.id.llLogo).setOnClickListener(this);

        tvTitle = (TextView) findViewById(R.id.title);
        tvRight = (TextView) findViewById(R.id.tvRight);
        etContent = (EditText) findViewById(R.id.etFeedbackContent);
        etQQ = (EditText) findViewById(R.id.etFeedbackQQ);

        tvTitle.setText(R.string.feedback);
        tvRight.setText(R.string.submit);
        tvRight.setOnClickListener(this);

        // 自动弹出输入法
        etContent.requestFocus();
        // The content box takes focus first, then toggleSoftInput opens the keyboard on it so the
        // user can type at once.
        InputMethodManager mgr = (InputMethodManager) etContent.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        if (this.getIntent() != null) {
            mChannelId = this.getIntent().getIntExtra(EXTRA_CHANNEL_ID,
                    FLAG_FROM_DEFAULT);
        }

        // Channel 5 only changes the content hint. Every other id keeps the hint from the layout.
        switch (mChannelId) {
            case 5:
                etContent.setHint(R.string.feedback_no_iwant);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideSoftKeyBoard(etContent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.llLogo) {// 返回上一页
            Utils.hideSoftKeyBoard(etContent);
            Utils.hideSoftKeyBoard(etQQ);
            finish();
        } else if (viewId == R.id.tvRight) {
            // avoidDuplicateSubmit runs before validation, so even a tap that is then rejected
            // goes through it.
            Utils.avoidDuplicateSubmit(v);
            toSendFeedback();
        }
    }

    private void toSendFeedback() {
        String content = etContent.getText().toString();
        String qq = etQQ.getText().toString();
        // Only the content is required. The QQ field is sent as typed, possibly empty and
        // untrimmed.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(),
                    R.string.feedback_nodata, Toast.LENGTH_SHORT).show();
            return;
        }

        int netStatus = NetworkInfoManager.getNetWorkType(getContext());
        // A negative network type means no connection. A network error is shown and nothing is
        // sent.
        if (netStatus < 0) {
            Toast.makeText(getContext(), R.string.network_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // 直接反馈，
        Toast.makeText(getContext(), R.string.feedback_feed_succ,
                Toast.LENGTH_SHORT).show();
        // The success toast is shown and the page closes before any reply can arrive, which is why
        // handleHttpResponse is empty.
        HttpHelper.sendFeed(mHandler, content, qq,
                mChannelId);
        finish();
    }

    @Override
    public void handleHttpResponse(Message msg) {
    }

}
