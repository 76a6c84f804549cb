/*
 * An activity screen where a logged-in user applies for the steward position of one game,
 * identified by the game id and name passed in the launching intent. Setup waits for
 * onActivityDisplayFinished, which reads the extras, binds the views and wires the back and submit
 * buttons. Submitting validates the reason and the mQqNum input, then sends the request through
 * HttpHelper with mHandler, and the reply comes back into handleHttpResponse. On success the form
 * is swapped for a success panel that names the game.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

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
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;

public class ApplyToBeManagerFragment extends NewBaseActivity {
    private int mGameId;
    private String mGameName;
    private ImageView mBack;
    private TextView mSubmit;
    private EditText mInputReason;
    private EditText mQqNum;
    private LinearLayout mApplying;
    private LinearLayout mApplySuc;
    private TextView mCheckSpecialArea;

    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GAME_NAME = "game_name";

    /**
     * Only the layout is set here; the view fields stay null until init runs from
     * onActivityDisplayFinished.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_tobe_manager_layout);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        init();
    }
    
    private void initArgument() {
        if (getIntent() != null) {
            // A missing game id extra yields 0, and a missing name leaves mGameName null, which is
            // later passed unchanged to the success text.
            mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
            mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
        }
    }

    private void init() {
        initArgument();

        mBack = (ImageView) findViewById(R.id.ivBack);
        mSubmit = (TextView) findViewById(R.id.submit);
        mInputReason = (EditText) findViewById(R.id.inputReason);
        mQqNum = (EditText) findViewById(R.id.qqNum);
        mApplying = (LinearLayout) findViewById(R.id.applying);
        mApplySuc = (LinearLayout) findViewById(R.id.applySuc);
        mCheckSpecialArea = (TextView) findViewById(R.id.checkSpecialArea);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sunmitApply();
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each with its own toast: login, a
     * non-blank reason, a non-blank number, a length of 5 to 15 characters, then digits only. A
     * user who is not logged in is sent to login, and nothing is validated or sent on that tap.
     */
    private void sunmitApply() {
        if (!LoginManager.getInstance().isLogin()) {
            LoginManager.getInstance().doLogin(getContext());
        } else {
            if (TextUtils.isEmpty(mInputReason.getText().toString().trim())) {
                Toast.makeText(getContext(), getString(R.string.must_input_apply_reason), Toast.LENGTH_SHORT).show();
            } else {
                String userQq = mQqNum.getText().toString().trim();
                if (TextUtils.isEmpty(userQq)) {
                    Toast.makeText(getContext(), getString(R.string.must_input_qq_num), Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed length must be 5 to 15 inclusive. For example, "1234" fails
                    // here, while "12345a" passes this check and is then rejected by the digits
                    // check below.
                    if (TextUtils.isEmpty(userQq) || userQq.length() < 5
                            || userQq.length() > 15) {
                        Toast.makeText(getContext(), getString(R.string.not_empty_user_user_qq), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isDigitsOnly(userQq)) {
                            Toast.makeText(getContext(), getString(R.string.input_only_number), Toast.LENGTH_SHORT).show();
                        } else {
                            showProgressDialog();
                            Utils.avoidDuplicateSubmit(mSubmit);
                            if (TextUtils.isDigitsOnly(userQq)) {
                                // The reason is trimmed again at send time, and the request always
                                // asks for GAME_POSITION_STEWARD.
                                HttpHelper.applyToBeManager(mHandler, mGameId, userQq,
                                        mInputReason.getText().toString().trim(), CSProto.eGamePosition.GAME_POSITION_STEWARD);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // This runs first for every reply, so the dialog shown by sunmitApply is dismissed on
        // success, on failure and for replies to other commands.
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            // Only command 1607 is acted on. A result number of 1 counts as success, 12 and 8 both
            // show cant_apply_manager, and anything else, including a null body, shows sys_error.
            if (msg.arg1 == 1607) {
                CSProto.GameApplyManagerSC obj = (CSProto.GameApplyManagerSC) msg.obj;
                if (obj != null && obj.getRet().getNumber() == 1) {
                    // These three visibility changes replace the form with the success panel and
                    // remove the submit button, the only path to sunmitApply.
                    mApplying.setVisibility(View.GONE);
                    mApplySuc.setVisibility(View.VISIBLE);
                    mSubmit.setVisibility(View.GONE);
                    mCheckSpecialArea.setText(getContext().getString(R.string.apply_suc_special_area,
                            mGameName));
                } else if (obj != null && obj.getRet().getNumber() == 12) {
                    // A duration of 1 equals Toast.LENGTH_LONG.
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(
                                    R.string.cant_apply_manager), 1).show();
                } else if (obj != null && obj.getRet().getNumber() == 8) {
                    Toast.makeText(
                            getContext(),
                            WBApplication.getSelf().getString(
                                    R.string.cant_apply_manager), 1).show();
                } else {
                    Toast.makeText(getContext(),
                            WBApplication.getSelf().getString(R.string.sys_error), 1).show();
                }
            }
        } else if (msg.obj != null) {
            // On a network failure, msg.obj carries the failed command number as an Integer; only
            // 1607 produces the network_erro toast.
            int cmd = (Integer) msg.obj;
            if (cmd == 1607) {
                Toast.makeText(getContext(),
                        WBApplication.getSelf().getString(R.string.network_erro), 1).show();
            }
        }
    }

}
