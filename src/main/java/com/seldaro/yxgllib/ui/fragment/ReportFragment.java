/*
 * An activity that files a report on a piece of content. The user picks one of three reasons and
 * can add optional text. Intent extras choose between two paths. A video report goes through
 * addReport and the activity closes at once. Any other report goes through additiveTipOff, and the
 * activity waits for handleHttpResponse to toast the result and close on success. mContentId stays
 * null until a reason row is tapped, and Sure refuses to send until then.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.WLog;
import com.seldaro.yxgllib.ysxresult.SimpleResult;

public class ReportFragment extends NewBaseActivity {

    public static final String KEY_OBJECT_TYPE = "object_type";
    public static final String KEY_OBJECT_ID = "object_id";
    public static final String KEY_IS_VIDEO = "is_video";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_VIDEO_TYPE = "video_type";
    private RelativeLayout mAdvertise;
    private RelativeLayout mPorno;
    private RelativeLayout mPolitical;
    private ImageView mChooseAdvertising;
    private ImageView mChoosePornography;
    private ImageView mChoosePolitical;
    private EditText mSayMore;
    private TextView mCancle;
    private TextView mSure;

    private int mObjectType;
    private int mObjectId;
    private boolean mIsVideo;
    private String mUid;
    /**
     * Chosen reason; null means none picked yet, which blocks submission.
     */
    private CSProto.eTipOffContentId mContentId;
    private String mVideoType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_fragment_layout);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Missing extras fall back to defaults: not a video, object type 0, object id 0. Video reports
     * read the user id and video type strings; other reports read the object type instead. The
     * object id is read on both paths.
     */
    private void initArgument() {
        if (getIntent() != null) {
            mIsVideo = getIntent().getBooleanExtra(KEY_IS_VIDEO,false);

            if (mIsVideo) {
                mUid = getIntent().getStringExtra(KEY_USER_ID);
                mVideoType = getIntent().getStringExtra(KEY_VIDEO_TYPE);
            } else {
                mObjectType = getIntent().getIntExtra(KEY_OBJECT_TYPE, 0);
            }

            mObjectId = getIntent().getIntExtra(KEY_OBJECT_ID, 0);
        }
    }

    private void init() {
       // Uses the same enter animation pair that Cancel uses when closing.
       overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_top_out);
        initArgument();
        mAdvertise = (RelativeLayout) findViewById(R.id.advertise);
        mPorno = (RelativeLayout) findViewById(R.id.porno);
        mPolitical = (RelativeLayout) findViewById(R.id.political);
        mChooseAdvertising = (ImageView) findViewById(R.id.chooseAdvertising);
        mChoosePornography = (ImageView) findViewById(R.id.choosePornography);
        mChoosePolitical = (ImageView) findViewById(R.id.choosePolitical);
        mSayMore = (EditText) findViewById(R.id.sayMore);
        // The text box's selected state is set only by tapping it, and every other control clears
        // it again.
        mSayMore.setSelected(false);

        mSayMore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mSayMore.setSelected(true);
            }
        });

        mCancle = (TextView) findViewById(R.id.cancle);
        mSure = (TextView) findViewById(R.id.sure);

        // The three reason rows act as a single choice. Each marks its own indicator, clears the
        // other two and overwrites mContentId, so the last row tapped wins.
        mAdvertise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mChooseAdvertising.setSelected(true);
                mChoosePornography.setSelected(false);
                mChoosePolitical.setSelected(false);

                mContentId = CSProto.eTipOffContentId.TIP_OFF_CONTENT_ID_AD;
                mSayMore.setSelected(false);
            }
        });

        mPorno.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mChooseAdvertising.setSelected(false);
                mChoosePornography.setSelected(true);
                mChoosePolitical.setSelected(false);

                mContentId = CSProto.eTipOffContentId.TIP_OFF_CONTENT_ID_PORN;
                mSayMore.setSelected(false);
            }
        });

        mPolitical.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mChooseAdvertising.setSelected(false);
                mChoosePornography.setSelected(false);
                mChoosePolitical.setSelected(true);

                mContentId = CSProto.eTipOffContentId.TIP_OFF_CONTENT_ID_POLITICAL;
                mSayMore.setSelected(false);
            }
        });

        mCancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mSayMore.setSelected(false);
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_top_out);
            }
        });

        mSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The optional text is trimmed and may be empty; it is sent as is.
                String reason = mSayMore.getText().toString().trim();

                if (null == mContentId) {
                    mSayMore.setSelected(false);
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.choose_report_reason), Toast.LENGTH_SHORT).show();
                } else {
                    mSayMore.setSelected(false);

                    if (mIsVideo) {
                        // The video path sends the object id and the reason's enum number as
                        // strings.
                        HttpHelper.addReport(mHandler, getContext(), mUid, mVideoType,
                                String.valueOf(mObjectId), String.valueOf(mContentId.getNumber()), reason);
                        // Closes right after sending, so the reply for this path arrives after the
                        // screen is already finishing.
                        finish();
                    } else {
                        // The stored int object type is turned into the protocol enum with
                        // valueOf; the activity stays open until the reply comes back.
                        HttpHelper.additiveTipOff(mHandler, mContentId, CSProto.eObjectType.valueOf(mObjectType), mObjectId, reason);
                    }

                }

            }
        });

    }

    @Override
    public void handleHttpResponse(Message msg) {

        // arg1 identifies which request a reply belongs to. On success the tip-off reply (1404)
        // carries a protobuf object, while the video report reply (100031) carries a JSON string.
        if (checkNetworkMsg(msg)) {

            if (msg.arg1 == 1404) {

                CSProto.AdditiveTipOffSC rsp = (CSProto.AdditiveTipOffSC) msg.obj;

                // Only a return code number of 1 counts as success; a null reply is treated as
                // failure, and the screen stays open.
                if (rsp == null || rsp.getRet().getNumber() != 1) {
                    //-- Report failed
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.report_fail), Toast.LENGTH_SHORT).show();
                    return;
                }

                //-- Report succ
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.report_succ), Toast.LENGTH_SHORT).show();
                finish();

            } else if (msg.arg1 == 100031) {
                String result = (String) msg.obj;
                final Gson gson = new Gson();
                // A null parse result or an unsuccessful flag shows the failure toast. Success
                // only toasts, because this path already finished when the request was sent.
                final SimpleResult s = gson.fromJson(result, SimpleResult.class);

                if (s == null || !s.isSuccess()) {
                    WLog.d("add report by game failed");
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.report_fail), Toast.LENGTH_SHORT).show();

                    return;
                }

                //-- Report succ
                Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.report_succ), Toast.LENGTH_SHORT).show();

            }

        }  else {

            // On a network failure msg.obj holds an Integer code. The error toast shows when that
            // code is 1404 or arg1 is 100031; otherwise nothing is shown, and a null obj is
            // ignored.
            if (null != msg.obj) {
                int code = (Integer) msg.obj;
                if (code == 1404) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast
                            .LENGTH_SHORT).show();
                } else if (msg.arg1 == 100031) {
                    Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast
                            .LENGTH_SHORT).show();
                }
            }
        }
    }
}
