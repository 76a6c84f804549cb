/*
 * Form for adding a love account: an account type (QQ or WeChat), a sex, and an account, nickname
 * and info field. The done button calls toOver(true), which validates the input and sends
 * HttpHelper.sendLoveAccountAdd with mGameId; the reply arrives as command 23. Every onPause calls
 * toOver(false), which saves the form as a draft in Settings or clears the draft flag. initDraft
 * restores that draft the next time the screen opens. When the app's configured game ID is 76, the
 * WeChat choice is hidden and the account field is relabelled as a game Id.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.engine.MainHandler;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.umeng.analytics.MobclickAgent;

public class LoveAccountAddFragment extends NewBaseActivity implements
        View.OnClickListener {
    /**
     * Intent extra key for the game ID; initArugment reads it with a default of 0 and sends it
     * with each add request.
     */
    public static final String KEY_GAMEID = "key_gameId";
    /**
     * Defaults to QQ and female in init; initDraft and the option rows can change both before
     * submit.
     */
    private CSProto.eLoveAccount accountType;
    private ImageView ivQQ;
    private ImageView ivWeixin;

    private ImageView ivNan;
    private ImageView ivNv;
    private CSProto.eSex sexType;

    private EditText etAccount;
    private String account;
    private EditText etNickName;
    private String nickName;
    private EditText etInfo;
    private String info;
    private RelativeLayout rlMore;

    private int mGameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.love_account_add);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();
        initArugment();
        // The argument is read before init, so mGameId is set before any button can trigger a
        // submit.
        init();
    }

    private void initArugment() {
        if (getIntent() != null) {
            mGameId = getIntent().getIntExtra(KEY_GAMEID, 0);
        }
    }

    /**
     * Compares the app-wide configured game ID, not the mGameId taken from the intent.
     */
    private boolean isMHXY() {
        return AppEngine.getInstance().getAppConfig().getGameID() == 76;
    }
    private void init() {
        initTitleBar();

        findViewById(R.id.llQQ).setOnClickListener(this);
        findViewById(R.id.llWeixin).setOnClickListener(this);
        findViewById(R.id.llNan).setOnClickListener(this);
        findViewById(R.id.llNv).setOnClickListener(this);
        ivQQ = (ImageView) findViewById(R.id.ivQQ);
        ivWeixin = (ImageView) findViewById(R.id.ivWeixin);
        accountType = CSProto.eLoveAccount.E_LoveAccountType_QQ;
        ivNan = (ImageView) findViewById(R.id.ivNan);
        ivNv = (ImageView) findViewById(R.id.ivNv);
        sexType = CSProto.eSex.E_Sex_F;
        etAccount = (EditText) findViewById(R.id.etAccount);
        etNickName = (EditText) findViewById(R.id.etNickName);
        etInfo = (EditText) findViewById(R.id.etInfo);
        // INVISIBLE hides the WeChat row but keeps its layout space; accountType stays QQ unless a
        // saved draft selects WeChat.
        if (isMHXY()) {
            findViewById(R.id.llWeixin).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.tv_QQ)).setText("游戏Id");
            etAccount.setHint("请输入游戏Id号");
        } else {
            ((TextView) findViewById(R.id.tvInputAccount)).setText(Html.fromHtml(getResources().getString(R.string.love_account_add_input_account_land)));
        }
        // Runs after the defaults above are set, so a saved draft overrides them.
        initDraft();
    }

    private void initTitleBar() {
        LinearLayout logoBtn = (LinearLayout) findViewById(R.id.llLogo);
        logoBtn.setOnClickListener(this);
        TextView tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setText(R.string.over);
        tvRight.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.love_account_add);
    }

    @Override
    public void handleHttpResponse(Message msg) {
        removeProgressDialog();
        if (checkNetworkMsg(msg)) {
            switch (msg.arg1) {
            case 23:
                CSProto.NewLoveAccountSC sc = (CSProto.NewLoveAccountSC) msg.obj;
                if (sc == null) {
                    break;
                }
                CSProto.eCommRet ret = sc.getRet();
                // The fields are cleared before finish, so the onPause triggered by finish finds
                // them empty and resets the draft flag instead of saving these values again.
                if (ret == CSProto.eCommRet.Succ) {
                    Toast.makeText(getContext(), "添加帐号成功",
                            Toast.LENGTH_SHORT).show();
                    etAccount.setText("");
                    etNickName.setText("");
                    etInfo.setText("");
                    AppEngine.getInstance().getSettings().setLoveDraftType(0);
                    finish();
                } else if (ret == CSProto.eCommRet.Save1) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Utils.showSoftKeyBoard(etAccount);

                        }
                    }, 100);
                    Toast.makeText(getContext(), "已添加过这个帐号",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // For any other result, an error id is taken from the message and passed to
                    // the shared fault toast.
                    int errId = MainHandler.getResultData(msg);
                    MainHandler.showFaultToast(getContext(), errId);
                }
                break;
            }
        }
    }

    private void initDraft() {
        int loveDraftType = AppEngine.getInstance().getSettings()
                .getLoveDraftType();
        // A draft type of 0 means no draft. Types 1 and 2 select QQ and WeChat; toOver saves the
        // value as accountType.getNumber().
        if (loveDraftType != 0) {
            if (loveDraftType == 1) {
                accountType = CSProto.eLoveAccount.E_LoveAccountType_QQ;
                changeAccountTypePic();
            } else if (loveDraftType == 2) {
                accountType = CSProto.eLoveAccount.E_LoveAccountType_WX;
                changeAccountTypePic();
            }
            // The text fields are restored whenever a draft exists, even if its type is neither 1
            // nor 2.
            etAccount.setText(AppEngine.getInstance().getSettings()
                    .getLoveDraftAccount());
            int loveSexType = AppEngine.getInstance().getSettings()
                    .getLoveDraftSex();
            // Sex 1 maps to male and 2 to female; any other value keeps the female default.
            if (loveSexType == 1) {
                sexType = CSProto.eSex.E_Sex_M;
                changeSexTypePic();
            } else if (loveSexType == 2) {
                sexType = CSProto.eSex.E_Sex_F;
                changeSexTypePic();
            }
            etNickName.setText(AppEngine.getInstance().getSettings()
                    .getLoveDraftNickName());
            etInfo.setText(AppEngine.getInstance().getSettings()
                    .getLoveDraftInfo());
        }
    }

    /**
     * Marks the chosen type as checked and the other as unchecked; any other enum value leaves
     * both images unchanged.
     */
    private void changeAccountTypePic() {
        if (accountType == CSProto.eLoveAccount.E_LoveAccountType_QQ) {
            ivQQ.setImageResource(R.drawable.love_check_yes);
            ivWeixin.setImageResource(R.drawable.love_check_no);
        } else if (accountType == CSProto.eLoveAccount.E_LoveAccountType_WX) {
            ivWeixin.setImageResource(R.drawable.love_check_yes);
            ivQQ.setImageResource(R.drawable.love_check_no);
        }
    }

    private void changeSexTypePic() {
        if (sexType == CSProto.eSex.E_Sex_F) {
            ivNv.setImageResource(R.drawable.love_check_yes);
            ivNan.setImageResource(R.drawable.love_check_no);
        } else if (sexType == CSProto.eSex.E_Sex_M) {
            ivNan.setImageResource(R.drawable.love_check_yes);
            ivNv.setImageResource(R.drawable.love_check_no);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvRight) {
            toOver(true);

        } else if (id == R.id.llLogo) {
            finish();

        } else if (id == R.id.llQQ) {
            accountType = CSProto.eLoveAccount.E_LoveAccountType_QQ;
            // Each type switch also resets the account hint to match the chosen type.
            etAccount.setHint("请输入QQ号");
            changeAccountTypePic();

        } else if (id == R.id.llWeixin) {
            accountType = CSProto.eLoveAccount.E_LoveAccountType_WX;
            etAccount.setHint("请输入微信号");
            changeAccountTypePic();

        } else if (id == R.id.llNan) {
            sexType = CSProto.eSex.E_Sex_M;
            changeSexTypePic();

        } else if (id == R.id.llNv) {
            sexType = CSProto.eSex.E_Sex_F;
            changeSexTypePic();

        }

    }

    /**
     * True means submit to the server; false means save or clear the local draft.
     */
    private void toOver(boolean isOver) {
        account = etAccount.getText().toString();
        // An empty account blocks only a submit; the draft path continues so that nickname or info
        // alone can still be saved.
        if (TextUtils.isEmpty(account) && isOver) {
            Toast.makeText(getContext(), R.string.love_account_account_none_tip,
                    Toast.LENGTH_LONG).show();
        } else {
            nickName = etNickName.getText().toString();
            info = etInfo.getText().toString();
            if (isOver) {
                // A negative network type is treated as offline: a toast is shown and no request
                // is sent.
                if (NetworkInfoManager.getNetWorkType() < 0) {
                    Utils.showGlobleToast(AppEngine.getInstance().getContext().getString(R.string.network_error), Gravity.CENTER, 0, 0,
                            Toast.LENGTH_SHORT);
                } else {
                    showProgressDialog(R.string.loading_tip);
                    MobclickAgent.onEvent(getContext(), "19");
                    HttpHelper.sendLoveAccountAdd(mHandler, accountType,
                            account, sexType, nickName, info,
                            mGameId);
                }
            } else {
                // Example: if account, nickname and info are all empty, the draft type becomes 0
                // and initDraft restores nothing. If any one field has text, all five values are
                // stored and the "draft saved" toast appears.
                if (TextUtils.isEmpty(account) && TextUtils.isEmpty(nickName)
                        && TextUtils.isEmpty(info)) {
                    AppEngine.getInstance().getSettings().setLoveDraftType(0);
                } else {
                    Toast.makeText(getContext(), "已保存草稿", Toast.LENGTH_LONG).show();
                    AppEngine
                            .getInstance()
                            .getSettings()
                            .setLoveDraftType(accountType.getNumber());
                    AppEngine.getInstance().getSettings()
                            .setLoveDraftAccount(account);
                    AppEngine.getInstance().getSettings()
                            .setLoveDraftSex(sexType.getNumber());
                    AppEngine.getInstance().getSettings()
                            .setLoveDraftNickName(nickName);
                    AppEngine.getInstance().getSettings().setLoveDraftInfo(info);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utils.hideSoftKeyBoard(etInfo);
        // The draft is saved on every pause, including leaving with the back logo and the finish
        // after a successful add.
        toOver(false);
    }
}
