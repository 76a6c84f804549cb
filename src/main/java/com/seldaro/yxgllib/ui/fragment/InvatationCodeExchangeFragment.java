/*
 * Lets the user redeem an invitation code. Views are bound in init, which runs only once the
 * screen has finished displaying. Tapping submit checks the trimmed input locally and then sends
 * it through HttpHelper with mHandler. The reply comes back in handleHttpResponse under command
 * 313. On success the input panel is swapped for a result panel, the account totals in
 * LoginInfoManager are updated, and event 1002 is dispatched; on failure an error text is shown
 * under the input.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * @ClassName: InvatationCodeExchangeFragment.java
 * @Description: 邀请码兑换banadou
 * 
 */
public class InvatationCodeExchangeFragment extends NewBaseActivity {
    private ImageView mBack;
    private TextView mSubmit;
    private TextView mExchangeGet;
    private TextView mWrongCode;// 错误提示码
    private LinearLayout mInvatationExchange;// 兑换输入界面
    private LinearLayout mInvatationExchangeSuc;// 兑换成功界面
    private TextView mGotoCheck;// 去看看兑换
    private EditText mEdtInput;// 输入框
    /**
     * Holds the trimmed text of the most recent submit attempt; it is overwritten on every tap.
     */
    private String strCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invatationcode_exchange_layout);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        // Views are looked up here rather than in onCreate, so the view fields stay null until the
        // display-finished callback has run.
        init();
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // The dialog opened by getInviteCode is dismissed before any branch, so network failures
        // and unhandled commands also close it.
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            // Only command 313 is acted on; any other reply just closes the dialog.
            switch (msg.arg1) {
                case 313:
                    CSProto.UseInviteCodeSC useInviteCodeSC = (CSProto.UseInviteCodeSC) msg.obj;
                    // Ret number 1 means success. A null reply falls through to the generic error
                    // text.
                    if (useInviteCodeSC != null
                            && useInviteCodeSC.getRet().getNumber() == 1) {
                        // The gold-coin change is what the success text shows and is the second
                        // argument to setWanbaDouDanChanged; the score change is the first.
                        int wanbaDan = useInviteCodeSC.getChgGoldCoins();
                        int wanbadou = useInviteCodeSC.getChgScore();
                        mInvatationExchange.setVisibility(View.GONE);
                        mInvatationExchangeSuc.setVisibility(View.VISIBLE);
                        // The localized format string is filled with the gold-coin count, and the
                        // result is parsed as HTML so markup in the resource is rendered.
                        mExchangeGet.setText(Html.fromHtml(String.format(getContext().getString(R.string.invatationcode_exchange_get),
                                wanbaDan)));
                        AppEngine.getInstance().getLoginInfoManager()
                                .setWanbaDouDanChanged(wanbadou, wanbaDan);
                        // Event 1002 is sent only after LoginInfoManager holds the new totals, so
                        // anything reacting to it sees the updated values.
                        Message message = AppEngine.getInstance().getEventDispatcher()
                                .obtainMessage(1002);
                        AppEngine.getInstance().getEventDispatcher()
                                .dispatchMessage(message);
                    } else if (useInviteCodeSC != null && useInviteCodeSC.getRet().getNumber() == 12) {
                        mWrongCode.setVisibility(View.VISIBLE);
                        mWrongCode.setText(R.string.invatationcode_already_use);
                    } else {
                        mWrongCode.setVisibility(View.VISIBLE);
                        mWrongCode.setText(R.string.invatationcode_erro);
                    }
                    break;
            }
        } else {
            Toast.makeText(getContext(), R.string.network_erro, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Utils.hideSoftKeyBoard(mEdtInput);
    }

    /**
     * 点击获取Banadou
     */
    private void getInviteCode() {
        strCode = mEdtInput.getText().toString().trim();
        // Example: "  ab12 " is trimmed to "ab12" and sent; blank input shows the "please enter"
        // text; input containing any Chinese character shows the illegal-code text and no request
        // is made.
        if (!TextUtils.isEmpty(strCode) && !Utils.hasChineseCharacter(strCode)) {
            showProgressDialog();
            // The submit view goes through avoidDuplicateSubmit before the request is sent, so
            // repeated taps are handled by that helper while a request is in flight.
            Utils.avoidDuplicateSubmit(mSubmit);
            HttpHelper.useInvitationCode(mHandler, strCode);
        } else {
            if (TextUtils.isEmpty(strCode)) {
                mWrongCode.setVisibility(View.VISIBLE);
                mWrongCode.setText(R.string.invatationcode_input);
            } else if (Utils.hasChineseCharacter(strCode)) {
                mWrongCode.setVisibility(View.VISIBLE);
                mWrongCode.setText(R.string.invatationcode_illegal);
            }
        }
    }

    /**
     * init view
     */
    private void init() {
        mBack = (ImageView) findViewById(R.id.ivBack);
        mSubmit = (TextView) findViewById(R.id.submit);
        mExchangeGet = (TextView) findViewById(R.id.exchangeGet);
        mInvatationExchange = (LinearLayout) findViewById(R.id.invatationExchange);
        mInvatationExchangeSuc = (LinearLayout) findViewById(R.id.invatationExchangeSuc);
        mWrongCode = (TextView) findViewById(R.id.wrongCode);
        mGotoCheck = (TextView) findViewById(R.id.gotoCheck);
        mEdtInput = (EditText) findViewById(R.id.invatationCodeInput);

        // 返回
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 提交
        mSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "200", "Submit");
                Utils.hideSoftKeyBoard(mEdtInput);
                getInviteCode();
            }
        });

        // 去看看兑换
        mGotoCheck.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getContext(), "201", "Check");
                finish();
            }
        });
        // The keyboard is raised for the input field with a delay of 200, after all listeners are
        // in place.
        Utils.showSoftKeyBoardWithHandler(mEdtInput, 200);
    }

}
