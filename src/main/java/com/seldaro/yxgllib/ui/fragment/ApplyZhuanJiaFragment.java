/*
 * An activity screen with a content box and an edtQQ box whose submit button sends both through
 * HttpHelper.sendFeed with type 2 and then closes at once. init binds the views and click
 * listeners once onActivityDisplayFinished fires. The title-bar logo closes the screen. The soft
 * keyboard is opened on entry and hidden when the screen pauses or is left.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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

public class ApplyZhuanJiaFragment extends NewBaseActivity implements View.OnClickListener {
    private TextView tvTitle;
    private TextView tvRight;
    private LinearLayout llLogo;
    private EditText edtContent;
    private EditText edtQQ;
    private ImageView ivLogo;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_apply_zhuanjia);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }

    private void init() {
        mPageName = "ApplyZhuanJiaFragment";
        
        findViewById(R.id.llLogo).setOnClickListener(this);
        
        tvTitle = (TextView) findViewById(R.id.title);
        tvRight = (TextView) findViewById(R.id.tvRight);
        llLogo = (LinearLayout) findViewById(R.id.llLogo);
        edtContent = (EditText) findViewById(R.id.edtContent);
        edtQQ = (EditText) findViewById(R.id.edtQQ);

        tvTitle.setText(R.string.bbs_apply_zhuanjia);
        tvRight.setText(R.string.submit);
        tvRight.setOnClickListener(this);
        llLogo.setOnClickListener(this);
        
        // Opens the soft keyboard for edtContent right after the views are bound.
        Utils.showSoftKeyBoard(edtContent);
    }

	@Override
	public void onPause() {
		super.onPause();
		Utils.hideSoftKeyBoard(edtContent);
	}

    /**
     * Both title-bar views route here. The logo hides the keyboard for each field before
     * finishing, and tvRight runs submit.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.llLogo) {
            // 返回
            Utils.hideSoftKeyBoard(edtContent);
            Utils.hideSoftKeyBoard(edtQQ);
            finish();
        } else if (id == R.id.tvRight) {
            // 提交
            submit();
        }
        
    }

    /**
     * The texts are not trimmed, so input made only of spaces passes the empty checks. A negative
     * value from NetworkInfoManager.getNetWorkType is read as no network, and nothing is sent in
     * that case.
     */
    private void submit() {
        String content = edtContent.getText().toString();
        String qq = edtQQ.getText().toString();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(qq)) {
            Toast.makeText(getContext(), "QQ不能为空", Toast.LENGTH_SHORT).show();
        } else {
            //没网
            if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
                Toast.makeText(getContext(),R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                // The request is fired and the screen finished without waiting. Because
                // handleHttpResponse is empty, the server's reply has no effect on this screen.
                Toast.makeText(getContext(),R.string.bbs_detail_apply_err, Toast.LENGTH_SHORT).show();
                //发送请求
                HttpHelper.sendFeed(mHandler, content, qq, 2);
                //返回
                finish();
            }
        }
    }

 

    @Override
    public void handleHttpResponse(Message msg) {

    }


}
