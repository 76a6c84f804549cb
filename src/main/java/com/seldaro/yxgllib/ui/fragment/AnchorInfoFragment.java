/*
 * Builds the anchor-info screen from activity_anchor_info. About 400 ms after the view is created,
 * it looks up the back, more and avatar views and attaches click handling to the two buttons.
 * Clicks on either button and HTTP replies lead to no action, and getAnchorInfo sends an
 * anchor-info request for id "34" through mContext.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.HeadViewLarge;
import com.seldaro.yxgllib.utils.WLog;

public class AnchorInfoFragment extends BaseFragment implements View.OnClickListener {
    private Context mContext;
    /**
     * This private field hides the mRoot inherited from BaseFragment, so code in this class reads
     * and writes its own copy.
     */
    private View mRoot; //fragment 的布局
    private ImageButton mIbtnBack;
    private ImageButton mIbtnMore;
    private HeadViewLarge mAnchorAvatar;
    private TextView mTvAnchorName;
    private ImageView mIvAnchorSex;
    private ImageView mIvAnchorLevel;
    private ImageView mAnchorType;
    private TextView mTvAnchorSignature;
    private Button mBtnFocus;
    private Button mBtnEnterLivingRoom;
    private ViewPager mViewPager;
    private TextView mTvLiveNum;
    private TextView mTvFansNum;

    private AnchorInfoPageFragment mAnchorInfoPageFragment; // 信息，布局相关的fragment
    private AnchorAlbumFragment mAnchorAlbumFragment; // 相册相关的fragment

    /**
     * Public static but not final, so any code can reassign these key names.
     */
    public static String TYPE_WB_USERID = "TYPE_WB_USERID";
    public static String TYPE_YXS_USERID = "TYPE_YXS_USERID";
    public static String TYPE_USER_FLAG = "TYPE_USER_FLAG";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.activity_anchor_info, container, false);
        lazyInit();
        return mRoot;
    }

    /** 延迟初始化 */
    private void lazyInit() {
        // Until the posted task runs, the buttons have no listener and the view fields stay null.
        // init must come before setOnClickListener, because the latter dereferences the buttons it
        // finds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                init(mRoot);
                setOnClickListener();
            }
        }, 400);
    }

    private void init(View view) {
        mIbtnBack = (ImageButton) view.findViewById(R.id.ibtn_back);
        mIbtnMore = (ImageButton) view.findViewById(R.id.ibtn_more);
        mAnchorAvatar = (HeadViewLarge) view.findViewById(R.id.hv_anchor_avatar);
    }

    private void setOnClickListener() {
        mIbtnBack.setOnClickListener(this);
        mIbtnMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mIbtnBack) {

        } else if (v == mIbtnMore) {

        }
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }

    private void getAnchorInfo() {
        WLog.d("getAnchorInfo");
        HttpHelper.getAnchorInfo(mHandler, mContext, "34");
    }
}
