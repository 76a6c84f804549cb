/*
 * Activity that shows publish choices for one game and a cancel button, opened and closed with a
 * bottom slide animation. It reads the game id and name from the intent once, in init, and
 * forwards both to the strategy and question publishing screens.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

public class SpecialAreaAddPublishActivity extends NewBaseActivity {

    private RelativeLayout mPublishStrategy;
    private RelativeLayout mPublishAsk;
    private RelativeLayout mPublishVideo;
    private ImageView mCancle;

    private int mGameId;
    private String mGameName;

    public final static String KEY_GAME_ID = "game_id";
    public final static String KEY_GAME_NAME = "game_name";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_area_add_publish_layout);
        // Sets the slide animation for the opening transition; cancel applies the same pair when
        // closing.
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_top_out);
        init();
    }

    private void initIntent() {
        if (getIntent() != null) {
            // A missing id becomes -1 and a missing name null, and both are forwarded as they are.
            mGameId= getIntent().getIntExtra(KEY_GAME_ID, -1);
            mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
        }
    }

    private void init () {
        initIntent();
        mPublishStrategy = (RelativeLayout) findViewById(R.id.publish_layout);
        mPublishAsk = (RelativeLayout) findViewById(R.id.ask_layout);
        mPublishVideo = (RelativeLayout) findViewById(R.id.video_layout);
        mCancle = (ImageView) findViewById(R.id.cancle);

        mPublishStrategy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    IntentForwardUtils.gotoPublishAcitivty(getContext(),
                            mGameId, mGameName, true);
            }
        });

        mPublishAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        IntentForwardUtils.gotoPublishAskActiviy(getContext(),
                                mGameId, mGameName, true);
            }
        });

        mPublishVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling overridePendingTransition right after finish sets the animation for this
                // closing transition.
                finish();
                overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_top_out);
            }
        });
    }

    @Override
    protected void handleHttpResponse(Message msg) {

    }


}
