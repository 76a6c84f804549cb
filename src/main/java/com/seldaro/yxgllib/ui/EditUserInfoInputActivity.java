/*
 * Edits one user-profile text field (nickname, QQ number or signature), chosen by an int extra,
 * checks it when OK is pressed, and publishes the trimmed text through the app event dispatcher.
 * Views and arguments are set up in onActivityDisplayFinished, which the base class calls after a
 * delay, not in onCreate. initArgument must run before initValue, because initValue switches on
 * mType and pre-fills mInitValue. Lengths are weighted by getlength, where CJK ideographs count
 * twice.
 */
package com.seldaro.yxgllib.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;

public class EditUserInfoInputActivity extends NewBaseActivity {
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_VALUE = "KEY_VALUE";

    /**
     * Type codes read from KEY_TYPE; they pick the title, the hint text and the check rule. A
     * value outside these three gets the nickname screen in initValue but skips every check in the
     * OK handler.
     */
    public static final int TYPE_NICKE_NAME = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_SIGN = 3;


    private EditText mInput;
    // 标题
    private TextView mTitle;
    // 返回按钮
    private ImageView mBtnBack;
    // 确定按钮
    private TextView mBtnOk;
    //昵称要求
    private TextView mNameRequirement;
    // 类型
    private int mType = TYPE_NICKE_NAME;
    // 初始值
    private String mInitValue = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the view fields stay null until the delayed
        // onActivityDisplayFinished callback runs.
        setContentView(R.layout.edituserinfo_input_layout);
    }

    @Override
    public void onActivityDisplayFinished() {
        super.onActivityDisplayFinished();

        initArgument();


        mInput = (EditText) findViewById(R.id.input);
        // 设置标题
        mTitle = (TextView) findViewById(R.id.title);
        //返回按钮
        mBtnBack = (ImageView) findViewById(R.id.ivBack);
        // 确定按钮
        mBtnOk = (TextView) findViewById(R.id.sure);
        // 昵称要求
        mNameRequirement = (TextView) findViewById(R.id.namerequirement);
        mBtnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nickname rule: weighted length 4 to 24, and the first character must be in the
                // CJK range or be an ASCII letter. The minimum check runs first, which also
                // guarantees that substring(0, 1) below has a character to take.
                if (mType == TYPE_NICKE_NAME) {
                    // 判断输入
                    if (getlength(mInput.getText().toString().trim()) < 4) {
                        Toast.makeText(getContext(),R.string.name_least,Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String chinese = "[\\u4e00-\\u9fa5]";
                    String fristzifu = mInput.getText().toString().trim().substring(0, 1);
                    isEngilsh(fristzifu);
                    // 判断首个字符是否是中文或者英文字母
                    if (!fristzifu.matches(chinese) && !isEngilsh(fristzifu)) {
                        Toast.makeText(getContext(),R.string.name_must_chanese_or_engilish,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getlength(mInput.getText().toString().trim()) > 24) {
                        Toast.makeText(getContext(),R.string.name_most,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if (mType == TYPE_SIGN){
                    // The signature has only a maximum of 36 weighted units, so an empty signature
                    // passes.
                    if (getlength(mInput.getText().toString().trim()) > 36) {
                        Toast.makeText(getContext(),R.string.sign_most,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if (mType == TYPE_QQ) {
                    // A QQ number must be 5 to 11 weighted units; with the numeric input type each
                    // digit counts 1, so "12345" is exactly 5.
                    if (getlength(mInput.getText().toString().trim()) > 11) {
                        Toast.makeText(getContext(),R.string.qq_most,Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (getlength(mInput.getText().toString().trim()) < 5) {
                        Toast.makeText(getContext(),R.string.qq_least,Toast.LENGTH_SHORT).show();
                        return;
                    }
                }



                // sendChangeMsg still reads mInput after this, which works because finish() only
                // schedules the activity to close.
                EditUserInfoInputActivity.this.finish();
                sendChangeMsg();
            }
        });
        // 初始化内容
        initValue();
        //返回按钮
        mBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditUserInfoInputActivity.this.finish();
            }
        });
    }

    @Override
    protected void handleHttpResponse(Message msg) {

    }

    private void sendChangeMsg() {
        String inputText = mInput.getText().toString().trim();
        // The field type goes in arg1 and the trimmed text in obj, so receivers tell the three
        // fields apart by arg1.
        Message message = AppEngine.getInstance().getEventDispatcher()
                .obtainMessage(1057);
        message.arg1 = mType;
        message.obj = inputText;
        AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
    }

    @Override
    public void finish() {
        super.finish();
    }

    public static boolean isEngilsh(String str) {
        // Only the first character is tested, against ASCII A-Z (65-90) and a-z (97-122); accented
        // or full-width letters return false, and an empty string throws.
        char c = str.charAt(0);
        int i = (int) c;
        return (i >= 65 && i <= 90) || (i >= 97 && i <= 122);
    }
    public static int getlength(String test) {
        int length = 0;
        String chinese = "[\\u4e00-\\u9fa5]";
        for (int i = 0; i <test.length(); i++) {
            String zifu = test.substring(i, i+1);
            if (zifu.matches(chinese)) {
                length += 2;
            }else {
                length +=1;
            }
        }
        return length;
    }

    private void initValue() {
        switch (mType) {
            case TYPE_NICKE_NAME:
                mTitle.setText(R.string.title_input_nick);
                mNameRequirement.setVisibility(View.VISIBLE);
                mNameRequirement.setText(getString(R.string.name_repuirement));
                break;
            case TYPE_QQ:
                mTitle.setText(R.string.title_input_qq);
                mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                mNameRequirement.setVisibility(View.GONE);
                break;
            case TYPE_SIGN:
                mTitle.setText(R.string.title_input_sign);
                mNameRequirement.setVisibility(View.VISIBLE);
                mNameRequirement.setText(getString(R.string.sign_repuirement));
                break;
            default:
                mTitle.setText(R.string.title_input_nick);
                mNameRequirement.setVisibility(View.VISIBLE);
                mNameRequirement.setText(getString(R.string.name_repuirement));
                break;
        }

        // TextUtils.isEmpty also covers a missing KEY_VALUE extra, for which getStringExtra
        // returns null; the cursor is then placed after the pre-filled text.
        if (!TextUtils.isEmpty(mInitValue)) {
            mInput.setText(mInitValue);
            mInput.setSelection(mInitValue.length());
        }
    }

    private void initArgument() {
        // A missing KEY_TYPE falls back to the nickname type.
        mType = getIntent().getIntExtra(KEY_TYPE, TYPE_NICKE_NAME);
        mInitValue = getIntent().getStringExtra(KEY_VALUE);
    }
}
