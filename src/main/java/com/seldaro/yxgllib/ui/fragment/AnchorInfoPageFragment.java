/*
 * Fills an anchor profile page from an AnchorInfo: total popularity, a row of achievement images,
 * up to ten fan entries and two wealth figures. The info arrives in setArguments under the key
 * anchor_info. If the views already exist it is shown at once; otherwise it is stored and applied
 * after init in onCreateView. Each setData call clears and rebuilds the achievement and fan rows.
 * Tapping a fan entry opens that fan's anchor detail page when its anchor id is a positive number.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.common.YSXUtils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.Achieve;
import com.seldaro.yxgllib.model.AchieveList;
import com.seldaro.yxgllib.model.AnchorInfo;
import com.seldaro.yxgllib.model.FunsPopularity;
import com.seldaro.yxgllib.model.PopularityRanking;
import com.seldaro.yxgllib.ui.widget.HeadViewLarge;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 主播信息及布局界面
 */
public class AnchorInfoPageFragment extends BaseFragment {
    private LinearLayout mLlAchieve;
    private LinearLayout mLlAchieveImage;
    private LinearLayout mLlPopularity;
    private TextView mTvNumOfPopularity;
    private LinearLayout mLlFans;
    private LinearLayout mLlFansRanking;
    private TextView mTvAnchorLevel;
    private TextView mTvAnchorYb;
    private TextView mTvAnchorWbd;
    private TextView mTvAnchorQQ;
    private TextView mTvAnchorBirth;
    private TextView mTvAnchorFrom;

    /**
     * Last info received from setArguments, kept so onCreateView can apply it once the views
     * exist.
     */
    private AnchorInfo mAnchorInfo;
    private LayoutInflater mInflater;
    /**
     * One params object shared by every achievement image and rebuilt on each setData.
     */
    private LinearLayout.LayoutParams mImageParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_anchor_info_page, container,
                false);
        init(mRoot);
        if (mAnchorInfo != null) {
            setData(mAnchorInfo);
        }
        return mRoot;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public void setArguments(Bundle arguments) {
        if (arguments != null && arguments.containsKey("anchor_info")) {
            mAnchorInfo = (AnchorInfo) arguments.getSerializable("anchor_info");
            // A non-null mTvNumOfPopularity serves as the sign that init has run.
            if (mAnchorInfo != null && mTvNumOfPopularity != null) {
                // setData writes to views found in init; before onCreateView the info is kept
                // and applied there.
                setData(mAnchorInfo);
            }
        }
    }

    private void init(View root) {
        mInflater = LayoutInflater.from(getContext());
        mLlAchieve = (LinearLayout) root.findViewById(R.id.ll_achieve);
        mLlAchieveImage = (LinearLayout) root
                .findViewById(R.id.ll_achieve_image);
        mLlPopularity = (LinearLayout) root.findViewById(R.id.ll_popularity);
        mTvNumOfPopularity = (TextView) root
                .findViewById(R.id.tv_num_of_popularity);
        mLlFans = (LinearLayout) root.findViewById(R.id.ll_fans);
        mLlFansRanking = (LinearLayout) root.findViewById(R.id.ll_fans_ranking);
        mTvAnchorLevel = (TextView) root.findViewById(R.id.tv_anchor_level);
        mTvAnchorYb = (TextView) root.findViewById(R.id.tv_anchor_wealth_of_yb);
        mTvAnchorWbd = (TextView) root
                .findViewById(R.id.tv_anchor_wealth_of_wbd);
        mTvAnchorQQ = (TextView) root.findViewById(R.id.tv_anchor_qq);
        mTvAnchorBirth = (TextView) root.findViewById(R.id.tv_anchor_birth);
        mTvAnchorFrom = (TextView) root.findViewById(R.id.tv_anchor_from);
    }

    /**
     * 模块作为子模块，对外提供设置信息的接口
     */
    public void setData(AnchorInfo info) {
        String totalPop = info.getTotal_popularity();
        mTvNumOfPopularity.setText("" + YSXUtils.toInt(totalPop));
        setDataForAchieve(info.getAchieve_list());
        setDataForFans(info.getPopularity_ranking());
        mTvAnchorYb.setText("" + (int)YSXUtils.toDouble(info.getYb()));
        mTvAnchorWbd.setText("" + (int)YSXUtils.toDouble(info.getXd()));
    }

    /**
     * 界面赋值，成就
     */
    private void setDataForAchieve(AchieveList list) {
        // 成就图片的大小设置
        int height = Utils.dip2px(getContext(), 22);
        // Width keeps a 146:46 ratio to the 22dp height; at 66 px height, 66 / 46 * 146 = 209.47,
        // truncated to 209 px.
        int width = (int) (height / 46F * 146F);
        mImageParams = new LinearLayout.LayoutParams(width, height);
        int margin = Utils.dip2px(getContext(), 10);
        // The left margin is 10dp and the right margin half of it, for example 30 px and 15 px.
        mImageParams.setMargins(margin, 0, margin / 2, 0);
        mImageParams.gravity = Gravity.CENTER_VERTICAL;

        // Cleared first so a repeated setData does not append a second set of images.
        mLlAchieveImage.removeAllViews();
        if (list != null) {
            List<Achieve> achieves = list.getResult();
            if (achieves != null && achieves.size() != 0) {
                for (int i = 0; i < achieves.size(); i++) {
                    Achieve bean = achieves.get(i);
                    ImageView mImageView = new ImageView(getContext());
                    ImageLoader.getInstance().displayImage(bean.getAchieve_image(), mImageView);
                    mImageView.setPadding(0, 0, 0, 0);
                    mLlAchieveImage.addView(mImageView, mImageParams);
                }
            } else {
                // An empty list hides the whole achievement section, while a null list only logs
                // and leaves the section visible but empty.
                mLlAchieve.setVisibility(View.GONE);
            }
        } else {
            WLog.d("the achieve_list is null");
        }
    }

    /**
     * 界面赋值，粉丝
     */
    private void setDataForFans(PopularityRanking list) {
        mLlFansRanking.removeAllViews();
        if (list != null) {
            List<FunsPopularity> funsList = list.getResult();
            if (funsList != null && funsList.size() != 0) {
                int size = funsList.size();
                // Only the first ten fans are shown, so a list of 25 yields 10 entries.
                if (size > 10) {
                    size = 10;
                }
                for (int i = 0; i < size; i++) {
                    FunsPopularity bean = funsList.get(i);

                    // Each entry is inflated without a parent and added with the row's default
                    // layout params; its click listener holds that fan's record.
                    View view = mInflater.inflate(R.layout.item_fans_ranking, null);
                    HeadViewLarge mHeadView = (HeadViewLarge) view.findViewById(R.id.headView);
                    mHeadView.setHead(bean.getHead_image_url());
                    TextView tvFanName = (TextView) view.findViewById(R.id.username);
                    tvFanName.setText(bean.getNick());
                    view.setOnClickListener(new OnFansClickListener(bean));
                    mLlFansRanking.addView(view);
                }
            } else {
                // As with achievements, an empty list hides the fan section, while a null list
                // only logs.
                mLlFans.setVisibility(View.GONE);
            }
        } else {
            WLog.d("the achieve_list is null");
        }
    }

    /**
     * Holds one fan record per entry so the tap knows which anchor to open.
     */
    private class OnFansClickListener implements View.OnClickListener {
        private FunsPopularity mFan;
        public OnFansClickListener(FunsPopularity fan) {
            mFan = fan;
        }

        @Override
        public void onClick(View v) {
            String anchorId = mFan.getAnchor_id();
            // The id goes through YSXUtils.toInt, and only results above zero open the detail
            // page; zero or negative results do nothing.
            if (YSXUtils.toInt(anchorId) > 0) {
                IntentForwardUtils.gotoAnchorInfoDetail(getContext(), anchorId);
            }
        }
        
    }

    @Override
    public void handleHttpResponse(Message msg) {

    }
}
