/*
 * Shows a horizontally scrolling row of one game's zone groups, each item drawn with an icon, a
 * name and a hidden download progress overlay. setData stores the game and a navigation context,
 * then rebuilds the row. With no groups the row holds a fixed four-tile panel that opens the zone
 * activity. Otherwise each group from getGroupList gets one item, tagged with the key
 * "gameId_groupId". A plugin status listener is created in init, registered on attach and removed
 * on detach; its updates find an item by that tag and show progress, hide it or show an error
 * dialog. Taps record a statistic and are routed by the group's flag number.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.data.StatisticsDataManager;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.AppEnginePlugin;
import com.seldaro.yxgllib.data.MyPluginInfo;
import com.seldaro.yxgllib.data.PluginInfoDataManager;
import com.seldaro.yxgllib.data.SpecialAreaGroupClickHelper;
import com.seldaro.yxgllib.data.SpecialAreaGroupListManager;
import com.seldaro.yxgllib.ui.BaseActivity;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 横向滚动显示游戏专区分组（插件）的视图，并显示插件下载进度
 */
public class PluginView extends LinearLayout {
    /**
     * Upper limit on home-page groups taken from the game; the enter-zone entry is appended after
     * this limit, so a home row can hold up to 8 items.
     */
    private static final int HOME_MAX_SHOW_ITEM = 7;
    private FriendlyHorizontalScrollView mScrollView;
    private LinearLayout mContentLayout;
    private LayoutInflater mLayoutInflater;
    /**
     * Context passed to setData and used for navigation; it stays null until setData runs, and
     * onItemClick does nothing while it is null.
     */
    private Context mContext;
    private CSProto.FamilyStruct mFamilyStruct;
    private BaseActivity mActivity;
    /**
     * Created in init and reused for both registering and unregistering, so both calls name the
     * same listener object.
     */
    private PluginInfoDataManager.PluginStatusListener mPluginStatusListener = null;

    public PluginView(Context context) {
        super(context);
        init();
    }

    public PluginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        mLayoutInflater = LayoutInflater.from(getContext());
        inflate(getContext(), R.layout.friendlysrollview_layout, this);
        mScrollView = (FriendlyHorizontalScrollView) findViewById(R.id.scroller);
        mContentLayout = (LinearLayout) findViewById(R.id.content);
        // Despite its name this only builds the listener; registration with the plugin manager
        // happens in onAttachedToWindow.
        registerPluginStatusListener();
    }

    private void registerDownloadEvent() {
        PluginInfoDataManager pluginManger = AppEnginePlugin.getInstance().getPluginInfoDataManager();
        // Registration is skipped silently when the plugin manager is null.
        if (pluginManger != null && mPluginStatusListener != null) {
            pluginManger.registerPluginStatusListener(mPluginStatusListener);
        }
    }

    private void registerPluginStatusListener() {
        mPluginStatusListener = new PluginInfoDataManager.PluginStatusListener() {

            @Override
            public void onChange(Map<String, MyPluginInfo> plugins) {
                // Each plugin's key is built from its family's game id and its downloading group
                // id. Only the item whose tag was set to that same key in refreshUi gets updated.
                if (plugins != null) {
                    Iterator<String> it = plugins.keySet().iterator();
                    while (it.hasNext()) {
                        String key = it.next();
                        final MyPluginInfo inf = plugins.get(key);
                        final String viewKey = getViewTagKey(inf.getFamily().getGameId(), inf.getDownloadingGroupId());
                        refreshItemView(viewKey, inf);
                    }

                }
            }
        };
    }

    private void refreshItemView(final String viewKey, final MyPluginInfo inf) {

        // The lookup and the view changes run later through post, so they happen on the view's UI
        // thread. If the row was rebuilt or the group is not shown, the tag lookup finds nothing
        // and the update is dropped.
        post(new Runnable() {

            @Override
            public void run() {
                View view = PluginView.this.findViewWithTag(viewKey);
                if (view != null) {
                    TextView tvProgress = (TextView) view.findViewById(R.id.tvProgress);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.vProgressBar);
                    // 1：下载中，2：下载完成，3：下载出错
                    if (inf.getStatus() == 1) {
                        // Visibility is set only when it differs, so frequent progress updates do
                        // not repeat the same call.
                        if (tvProgress.getVisibility() != View.VISIBLE) {
                            tvProgress.setVisibility(View.VISIBLE);
                        }
                        if (progressBar.getVisibility() != View.VISIBLE) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        // The percent feeds both views: a value of 42 shows the text "42%" and
                        // sets the bar's progress to 42.
                        tvProgress.setText(inf.getDownloadProgressInPercent() + "%");
                        progressBar.setProgress(inf.getDownloadProgressInPercent());
                    } else if (inf.getStatus() == 2) {
                        if (tvProgress.getVisibility() != View.GONE) {
                            tvProgress.setVisibility(View.GONE);
                        }
                        if (progressBar.getVisibility() != View.GONE) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (inf.getStatus() == 3) {
                        // A new dialog is built and shown on every update that reports status 3
                        // for an item on screen.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(R.string.download_plugin_error)
                                .setPositiveButton(R.string.ok, null);
                        builder.create().show();
                    }

                }

            }
        });

    }

    private void setViewPage(ViewPager vp) {
        mScrollView.setViewPager(vp);
    }

    /**
     * @param fs             数据
     * @param context        外部传入
     * @param needEnterZq    此参数为true则在末尾添加进入专区的条目
     * @param isHomePage     是否为主页
     */
    public void setData(CSProto.FamilyStruct fs, Context context, boolean needEnterZq, boolean isHomePage) {
        mFamilyStruct = fs;
        mContext = context;
        refreshUi(needEnterZq, isHomePage);
    }

    private void refreshUi(boolean needEneterZq, boolean isHomePage) {
        mContentLayout.removeAllViews();
        // A null game, or one with an empty group list, gets the fixed panel instead of group
        // items. These tiles carry no tag, so progress updates never reach them.
        if (mFamilyStruct == null || mFamilyStruct.getGroupsList() == null || mFamilyStruct.getGroupsList().size() == 0) {
            // Icons are a quarter of the screen width left after 208 dp. For example, on a 1080 px
            // wide screen where dip2px returns 624, each side is (1080 - 624) / 4 = 114 px.
            int imageSize = (Utils.getScreenWidth() - Utils.dip2px(getContext(),
                    208)) / 4;
            View view = mLayoutInflater.inflate(R.layout.home_zq_no_groups_item, null, false);
            mContentLayout.addView(view);
            RelativeLayout rlVideo = (RelativeLayout) view.findViewById(R.id.rlVideo);
            RelativeLayout rlCommunity = (RelativeLayout) view.findViewById(R.id.rlCommunity);
            RelativeLayout rlAsk = (RelativeLayout) view.findViewById(R.id.rlAsk);
            RelativeLayout rlEnter = (RelativeLayout) view.findViewById(R.id.rlEnter);
            ImageView videoIcon = (ImageView) view.findViewById(R.id.videoIcon);
            ImageView communityIcon = (ImageView) view.findViewById(R.id.communityIcon);
            ImageView askIcon = (ImageView) view.findViewById(R.id.askIcon);
            ImageView enterIcon = (ImageView) view.findViewById(R.id.enterIcon);
            videoIcon.getLayoutParams().width = imageSize;
            videoIcon.getLayoutParams().height = imageSize;
            communityIcon.getLayoutParams().width = imageSize;
            communityIcon.getLayoutParams().height = imageSize;
            askIcon.getLayoutParams().width = imageSize;
            askIcon.getLayoutParams().height = imageSize;
            enterIcon.getLayoutParams().width = imageSize;
            enterIcon.getLayoutParams().height = imageSize;
            // The video, community, ask and enter tiles pass open types 1, 2, 3 and 0 to
            // gotoZqActivity.
            rlVideo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoZqActivity(1);
                }
            });
            rlCommunity.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoZqActivity(2);
                }
            });
            rlAsk.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoZqActivity(3);
                }
            });
            rlEnter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoZqActivity(0);
                }
            });
            return;
        }
        // The same size formula is used here, so group icons and progress overlays match the panel
        // icons.
        List<CSProto.GroupStruct> list = getGroupList(mFamilyStruct, needEneterZq, isHomePage);
        int imageSize = (Utils.getScreenWidth() - Utils.dip2px(getContext(),
                208)) / 4;
        for (int i = 0; i < list.size(); i++) {
            final View view = mLayoutInflater.inflate(R.layout.home_zq_grid_item, null, false);
            // The padding is read from resources on every pass; the row's items get only vertical
            // padding and no horizontal padding.
            final int padding = getContext().getResources().getDimensionPixelOffset(R.dimen.home_zq_padding);
            view.setPadding(0, padding, 0, padding);
            final CSProto.GroupStruct gs = list.get(i);
            ImageView icon = (ImageView) view.findViewById(R.id.ivIcon);
            TextView title = (TextView) view.findViewById(R.id.tvTitle);
            final TextView tvProgress = (TextView) view.findViewById(R.id.tvProgress);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.vProgressBar);
            title.setText(gs.getGroupName());
            icon.getLayoutParams().width = imageSize;
            icon.getLayoutParams().height = imageSize;
            tvProgress.getLayoutParams().width = imageSize;
            tvProgress.getLayoutParams().height = imageSize;
            // The progress text and bar are sized to the icon, so they sit over it as an overlay.
            progressBar.getLayoutParams().width = imageSize;
            progressBar.getLayoutParams().height = imageSize;
            // Flag number 13 is the value getGroupList gives the appended enter-zone entry; that
            // entry gets a local drawable instead of an image from a URL.
            if (gs.getNewFlag().getNumber() == 13) {
                icon.setImageResource(R.drawable.goto_zq);
            } else {
                ImageLoader.getInstance().displayImage(gs.getPlatPicUrl(), icon,
                        ImageLoaderUtils.sCicleNormalOption);
            }
            // Progress views always start hidden after a rebuild; only a later status-1 update
            // shows them again.
            tvProgress.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // The 45 dp right margin is the only gap between items.
            lp.rightMargin = Utils.dip2px(getContext(), 45);
            mContentLayout.addView(view, i, lp);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(gs, view, mFamilyStruct);
                }
            });

            // This tag must match the key built in the listener's onChange; the enter-zone entry's
            // key ends in _10000.
            view.setTag(getViewTagKey(mFamilyStruct.getGameId(), gs.getGroupId()));
        }
    }

    private void gotoZqActivity(int openType) {
        IntentForwardUtils.gotoZqActivity(mContext, mFamilyStruct.getGameId(), mFamilyStruct.getYsxGameId(),
                mFamilyStruct.getGameRealName(), openType);
    }

    /**
     * Registration follows the window lifetime: attaching registers the listener and detaching
     * removes it, so a detached row gets no updates and a re-attached one registers again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerDownloadEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterPluginStatusListener();
    }

    /**
     * For the home page, only groups flagged for home display are kept, in order, up to
     * HOME_MAX_SHOW_ITEM. For example, 10 groups with 9 flagged give the first 7 flagged groups.
     * Other pages keep every group. With needEnterZq an enter-zone entry is appended last: flag
     * number 13, the localized goto_zq name, group id and flag 10000, and an empty picture URL.
     */
    private List<CSProto.GroupStruct> getGroupList(CSProto.FamilyStruct fs, boolean needEnterZq, boolean isHomePage) {
        List<CSProto.GroupStruct> list = new ArrayList<CSProto.GroupStruct>();
        for (int i = 0; i < fs.getGroupsList().size(); i++) {
            CSProto.GroupStruct gs = fs.getGroupsList().get(i);
            if (isHomePage) {
                if (gs.getBHomePageShow() && (list.size() < HOME_MAX_SHOW_ITEM)) {
                    list.add(gs);
                }
            } else {
                list.add(gs);
            }
        }
        if (needEnterZq) {
            CSProto.GroupStruct.Builder builder = CSProto.GroupStruct.newBuilder();
            builder.setNewFlag(CSProto.eGroupFlag.valueOf(13));
            builder.setGroupName(getResources().getString(R.string.goto_zq));
            builder.setGroupId(10000);
            builder.setFlag(10000);
            builder.setPicUrl("");
            list.add(builder.build());
        }

        return list;
    }

    /**
     * Builds the tag key, for example game 12 and group 5 give "12_5".
     */
    private String getViewTagKey(int gameId, int groupId) {
        StringBuffer sb = new StringBuffer();
        sb.append(gameId).append("_").append(groupId);
        return sb.toString();
    }

    private void onItemClick(CSProto.GroupStruct gs, View v, CSProto.FamilyStruct fs) {
        if (gs == null || mContext == null) {
            return;
        }
        // A statistic of type 2 with the group id is recorded for every group except the
        // enter-zone entry.
        if (gs.getNewFlag().getNumber() != 13) {
            StatisticsDataManager.addStatistics(fs.getGameId(), 2, String.valueOf(gs.getGroupId()));
        }
        // Flag numbers 9 and 0 open the special-group screen. The child groups are put into the
        // shared list manager before that screen is started.
        if (gs.getNewFlag().getNumber() == 9 || gs.getNewFlag().getNumber() == 0) {
            List<CSProto.GroupStruct> groupList = CommonUtils.getChildGroupList(fs, gs);
            SpecialAreaGroupListManager.getInstance().setGroupList(groupList);
            IntentForwardUtils.gotoSplecialGroupActivity(mContext, gs.getGroupName(), fs.getGameId());
        } else if (gs.getNewFlag().getNumber() == 13) {
            // The enter-zone entry logs an analytics event with the game id, then opens the zone
            // activity without an open type.
            MobclickAgent.onEvent(getContext(), "182", String.valueOf(fs.getGameId()));
            IntentForwardUtils.gotoZqActivity(mContext, fs.getGameId(), fs.getYsxGameId(), fs.getGameRealName());
        } else {
            // Any other flag is handed to SpecialAreaGroupClickHelper with the group and game id.
            SpecialAreaGroupClickHelper.onGroupClick(mContext, gs, fs.getGameId());
        }
    }

    /**
     * Public as well as called on detach; it does nothing when the plugin manager or the listener
     * is null.
     */
    public void unregisterPluginStatusListener() {
        PluginInfoDataManager pluginManger = AppEnginePlugin.getInstance().getPluginInfoDataManager();
        if (pluginManger != null && mPluginStatusListener != null) {
            pluginManger.unregisterPluginStatusListener(mPluginStatusListener);
        }
    }

}
