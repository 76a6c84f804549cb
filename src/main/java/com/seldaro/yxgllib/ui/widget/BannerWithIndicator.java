/*
 * Wraps a ViewPager-based Banner with a dot indicator and a title line, and turns a tapped banner
 * item into navigation. setBannerInfoList loads the banner items and records how many dots they
 * need. setAdInfoList then adds extra ad pages and grows the indicator up to a cap, so it should
 * be called after the banner call. Page changes move the current dot and update the title. Taps
 * come back from the Banner through doBannerAction, which logs analytics events and opens a
 * community, article, goods, download or web target; every target except the plain web page needs
 * setActivity to have supplied a context.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class BannerWithIndicator extends RelativeLayout {
    private Banner mBanner;
    private PointIndicator mPointIndicator;
    private TextView mTitle;
    /**
     * Chooses which pair of analytics event ids doBannerAction records.
     */
    private boolean mIsHomeBanner = false;
    private List<CSProto.AdStruct> mAdList = new ArrayList<CSProto.AdStruct>();
    /**
     * Number of dots taken by banner items alone, kept so setAdInfoList can add its ad count on
     * top of it.
     */
    private int mCurrentIndicatorSize = 0;
    /**
     * Upper bound on indicator dots once ads are added.
     */
    private static final int MOST_BANNER_SIZE = 6;
    /**
     * Set through setActivity and null until then; while null, doBannerAction can only open the
     * plain web page.
     */
    private Context mContext;

    public BannerWithIndicator(Context context) {
        super(context);
        init();
    }

    public BannerWithIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setActivity(Context context) {
        mContext = context;
    }

    public void setIsHomeBanner(boolean homeBanner) {
        this.mIsHomeBanner = homeBanner;
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.widget_banner, this);
        mBanner = (Banner) findViewById(R.id.banner);
        mTitle = (TextView) findViewById(R.id.title);
        mPointIndicator = (PointIndicator) findViewById(R.id.indicator);
        initIndicator();
        // Every banner tap is routed to doBannerAction with the tapped item.
        mBanner.setClickListener(new Banner.onBannerClickListener() {
            @Override
            public void onBannerClick(CSProto.AdStruct item) {
                doBannerAction(item);
            }
        });
    }

    public Banner getBanner() {
        return mBanner;
    }

    /**
     * Whether the first banner item is flagged as top. It reflects the latest setBannerInfoList
     * call and is handed to the Banner when ads are merged in.
     */
    private boolean mHasTopBanner = false;

    /**
     * A null list is ignored and leaves the current banner untouched.
     */
    public void setBannerInfoList(List<CSProto.AdStruct> list) {
        if (list != null) {
            mAdList.clear();
            mAdList.addAll(list);
            // An empty list still gives the Banner one blank item, so mAdList is never empty after
            // this. The indicator uses the caller's count, so it gets zero dots in that case.
            if (list.size() == 0) {
                CSProto.AdStruct.Builder builder = CSProto.AdStruct.newBuilder();
                builder.setAdPicUrl("");
                builder.setAdUrl("");
                builder.setIsDownloadUrl(false);
                builder.setAdFlag("");
                mAdList.add(builder.build());
            }
            mBanner.setBannerInfoList(mAdList);
            mPointIndicator.setSize(list.size());
            mCurrentIndicatorSize = list.size();
            if (list != null && list.size() > 0) {
                setTitle(list.get(0).getName());
            }
            if (mAdList != null && mAdList.size() != 0) {
                mHasTopBanner = mAdList.get(0).getBeTop();
            }
        }
    }

    public void setAdInfoList(List<CSProto.AdInfo> adInfoList) {
        mBanner.setBannerAdInfo(adInfoList, mHasTopBanner);
        // When CommonUtils.isListValid rejects the list, the indicator keeps its current size,
        // though the Banner has still received the list.
        if (CommonUtils.isListValid(adInfoList)) {
            // Ads and banner items share the dot count, capped at six: 4 banner items plus 3 ads
            // gives 7, so the indicator shows 6.
            if (adInfoList.size() + mCurrentIndicatorSize <= MOST_BANNER_SIZE) {
                mPointIndicator.setSize(adInfoList.size() + mCurrentIndicatorSize);
            } else {
                mPointIndicator.setSize(MOST_BANNER_SIZE);
            }
        }
        // Logs zero when the list is null.
        WLog.d("good", "adInfoList" + (adInfoList == null ? 0 : adInfoList.size()));
    }

    /**
     * Routing order: a "c_" flag wins over an article id, which wins over the ad URL. Inside the
     * URL case, a "trade_" flag wins over the download flag, and anything else opens a web page.
     */
    public void doBannerAction(CSProto.AdStruct item) {
        if (item != null) {

            if (mIsHomeBanner) {
                MobclickAgent.onEvent(getContext(), "106", "banner");
                MobclickAgent.onEvent(getContext(), "116", item.getAdFlag());
            } else {
                MobclickAgent.onEvent(getContext(), "107", "banner");
                MobclickAgent.onEvent(getContext(), "117", item.getAdFlag());
            }

            MobclickAgent.onEvent(getContext(), "110", String.valueOf(item.getArticleId()));
            // For flag "c_42", splitting on "_" gives ["c", "42"], so community 42 opens. A
            // non-numeric id opens nothing and does not fall through to the article branch.
            if (item.getAdFlag().startsWith("c_") && mContext != null) {
                String[] text = item.getAdFlag().split("_");
                if (text != null && text.length >= 2) {
                    String tid = text[1];

                    if (TextUtils.isDigitsOnly(tid)) {

                        int conId = Integer.parseInt(tid);
                        IntentForwardUtils.gotoCommunityDetailActivity(getContext(), conId);
                    }
                }
            } else if (item.getArticleId() > 0 && mContext != null) {
                IntentForwardUtils.gotoArticleDetailActivity(getContext(), item.getArticleId(), false);
            } else {
                String adUrl = item.getAdUrl();
                if (!TextUtils.isEmpty(adUrl)) {
                    // Same split rule as the community flag: "trade_7" opens goods 7.
                    if (item.getAdFlag().startsWith("trade_") && mContext != null) {
                        String[] text = item.getAdFlag().split("_");
                        if (text != null && text.length >= 2) {
                            String goodId = text[1];
                            if (TextUtils.isDigitsOnly(goodId)) {
                                int goodsId = Integer.parseInt(goodId);
                                IntentForwardUtils.gotoGoodsDetailActivity(mContext, goodsId);
                            }
                        }
                    } else if (item.getIsDownloadUrl() && mContext != null) {
                        // Failures from opening the download link are caught and only printed.
                        try {
                            IntentForwardUtils.gotoAdLink(getContext(), adUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The only target that opens without setActivity, falling back to this
                        // view's own context.
                        IntentForwardUtils.gotoWebActivity(mContext != null ? mContext : getContext(), adUrl);
                    }
                }
            }
        }
    }

    private void initIndicator() {
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The selected page index drives both the current dot and the title, which is the
                // adapter's page title for that index.
                mPointIndicator.setCurrItem(i);
                String title = mBanner.getAdapter().getPageTitle(i).toString();
                setTitle(title);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void setTitle(String title) {
        // Empty or null titles hide the title view rather than showing blank text.
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setText(title);
            mTitle.setVisibility(VISIBLE);
        }
    }
}
