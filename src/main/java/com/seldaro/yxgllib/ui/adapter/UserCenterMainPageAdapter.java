/*
 * Shows a user's profile page as a single list row. getView inflates the profile layout once and
 * caches its child views in a ViewHolder. fillValues then takes the user info and followed game
 * IDs from the context, cast to UserCenterFragment, and passes them to syncView. syncView fills
 * the text fields and hands the forum user record to syncWanbaDou, syncMedals, syncAuthenticates
 * and syncGames, which each rebuild their own part of the row. The medal row and game grid are
 * emptied before children are re-added, so rebinding the same row does not stack duplicates.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.UserCenterFragment;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserCenterMainPageAdapter extends SkinSupportAdapter implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout.LayoutParams mMedalLps;

    /**
     * The context is kept both for resources and because fillValues casts it to
     * UserCenterFragment, so the object passed in must be of that type or binding throws
     * ClassCastException.
     */
    public UserCenterMainPageAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * There is no backing item list, because the row's data is fetched from the fragment at bind
     * time. So getItem returns null and the id is fixed at 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fragment_userhome, parent, false);
            RelativeLayout rlRating = (RelativeLayout) convertView.findViewById(R.id.rlRating);
            rlRating.setOnClickListener(this);
            RelativeLayout rlWanbaDan = (RelativeLayout) convertView.findViewById(R.id.rlWanbaDan);
            // rlWanbaDan is also stored as mrlWanbadan below, so the listener set here is replaced
            // by one of syncView's own listeners whenever user info is present.
            rlWanbaDan.setOnClickListener(this);
            int size = mContext.getResources().getDimensionPixelOffset(R.dimen.avatar_size);
            mMedalLps = new LinearLayout.LayoutParams(size, size);
            mMedalLps.rightMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.medal_margin);
            holder.btnWanbaShop = (TextView) convertView.findViewById(R.id.btnWanbaShop);
            holder.btnWanbaShop.setOnClickListener(this);
            holder.followName = (TextView) convertView.findViewById(R.id.followname);
            holder.tvNoGame = (TextView) convertView.findViewById(R.id.tvNoGame);
            holder.tvWanbaDan = (TextView) convertView.findViewById(R.id.tvWanbaDan);
            holder.tvWanBaDou = (TextView) convertView.findViewById(R.id.tvWanBaDou);
            holder.tvAuthenticate = (TextView) convertView.findViewById(R.id.tvAuthenticate);
            holder.tvAuthTitle = (TextView) convertView.findViewById(R.id.tvAuthTitle);
            holder.mrlWanbadan = (RelativeLayout) convertView.findViewById(R.id.rlWanbaDan);
            holder.followLine = convertView.findViewById(R.id.followline);
            holder.tvRating = (TextView) convertView.findViewById(R.id.tvRating);
            holder.glGames = (GridLayout) convertView.findViewById(R.id.glGames);
            holder.mMedalLayout = (LinearLayout) convertView.findViewById(R.id.medal_layout);
            holder.tvAuthTitle = (TextView) convertView.findViewById(R.id.tvAuthTitle);
            holder.qqNum = (TextView) convertView.findViewById(R.id.qqNum);
            holder.brith = (TextView) convertView.findViewById(R.id.brithNum);
            holder.location = (TextView) convertView.findViewById(R.id.fromWhere);
            holder.mMedalLayout = (LinearLayout) convertView.findViewById(R.id.medal_layout);
            holder.mProgressBarRating = (ProgressBar)convertView.findViewById(R.id.progressBarRating);
            // Tagging the row lets the else branch recover this holder when the list hands the
            // view back for reuse.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillValues(holder, position);
        applySkin(convertView);
        return convertView;
    }

    /**
     * Caches the profile layout's child views so a reused row is refilled without repeating the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView btnWanbaShop;
        TextView tvLogout;
        TextView tvWanbaDan;
        TextView tvWanBaDou;
        TextView followName;
        TextView tvAuthTitle;
        TextView tvNoGame;
        TextView tvAuthenticate;
        RelativeLayout mrlWanbadan;
        View followLine;
        TextView tvRating;
        GridLayout glGames;
        LinearLayout mMedalLayout;
        TextView qqNum;
        TextView brith;
        TextView location;
        ProgressBar mProgressBarRating;
    }

    @Override
    public void onClick(View v) {
        // Only the rating area and the WanbaDan area lead to another screen; any other id returns
        // without action.
        int id = v.getId();
        if (id == R.id.tvLogout) {
            return;
        }
        if (id == R.id.rlRating) {
            IntentForwardUtils.gotoWanBaDouHelpActivity(mContext);
        } else if (id == R.id.rlWanbaDan) {
            IntentForwardUtils.gotoWanbaEggExchangeActivity(mContext);
        }
    }

    private void fillValues(ViewHolder holder, int postion) {
        UserCenterFragment parent = ((UserCenterFragment) mContext);
        syncView(holder, parent.getUserInfo(), parent.getFollowedGames());
        // Runs after syncView so that, in the DingZhiBan build, the followed-games title, the
        // no-game hint and the grid stay hidden even if syncGames has just made the hint visible.
        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
            holder.followName.setVisibility(View.GONE);
            holder.tvNoGame.setVisibility(View.GONE);
            holder.glGames.setVisibility(View.GONE);
        }
    }

    /**
     * Public so a caller holding the holder can refresh it with newer data. A null userInfos
     * leaves every view exactly as it was.
     */
    public void syncView(ViewHolder holder, CSProto.UserInfos userInfos, List<Integer> games) {
        if (userInfos != null) {
            CSProto.StForumUser info = userInfos.getForumUserInfo();
            holder.tvWanbaDan.setText(mContext.getResources().getString(R.string.wanba_dan_title) + info.getGoldCoins());
            // On one's own profile (forum user id equals the logged-in id from settings), tapping
            // the WanbaDan area opens the egg exchange screen. On anyone else's profile it opens
            // the WanbaDan help screen.
            if (info.getUserId() == AppEngine.getInstance().getSettings().getUserId()) {
                holder.mrlWanbadan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        IntentForwardUtils.gotoWanbaEggExchangeActivity(mContext);
                    }
                });
            } else {
                holder.mrlWanbadan.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        IntentForwardUtils.gotoWanBaDanHelpActivity(mContext);
                    }
                });
            }
            // Empty QQ and location values show "-" rather than a blank field.
            if (TextUtils.isEmpty(info.getQQ())) {
                holder.qqNum.setText("-");
            } else {
                holder.qqNum.setText(info.getQQ());
            }
            if (TextUtils.isEmpty(info.getLocation())) {
                holder.location.setText("-");
            } else {
                holder.location.setText(info.getLocation());
            }
            // Birth time is stored in seconds, and zero means unset and shows "-". It is widened
            // to long before multiplying by 1000 so large values do not overflow int; for example,
            // 86400 becomes 86400000 ms before formatting in the device's default time zone.
            if (info.getBirthTime() != 0) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long bridyTime = (long) info.getBirthTime() * 1000;
                String date = sdf.format(new Date(bridyTime));
                holder.brith.setText(date);
            } else {
                holder.brith.setText("-");
            }
            // The remaining sections are rebuilt from the same forum user record. The games list
            // comes separately from the fragment.
            syncWanbaDou(holder, info);
            syncMedals(holder, info);
            syncAuthenticates(holder, info);
            syncGames(holder, games);
        }
    }

    /**
     * A null list leaves the grid untouched. Otherwise the grid is emptied first, and then either
     * the no-game hint is shown for an empty list, or one tile is added for each game ID the
     * family data manager recognises. Unknown IDs are skipped silently.
     */
    private void syncGames(final ViewHolder holder, List<Integer> games) {
        if (games != null) {
            holder.glGames.removeAllViews();
            if (games.size() == 0) {
                holder.tvNoGame.setVisibility(View.VISIBLE);
            } else {
                holder.tvNoGame.setVisibility(View.GONE);
                // Columns fit as many 61 dp tiles as the screen width minus 10 dp allows, using
                // integer division. For example, with 1050 px available and 183 px tiles, 1050 /
                // 183 gives 5 columns.
                int width = Utils.getScreenWidth() - Utils.dip2px(mContext, 10);
                int itemWidth = Utils.dip2px(mContext, 61);
                int columns = width / itemWidth;
                holder.glGames.setColumnCount(columns);
                // One set of options is shared by all tiles: images are cached in memory and on
                // disk, default game art shows while loading, on failure or for an empty URL, and
                // bitmaps use RGB_565.
                DisplayImageOptions option = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.default_game).showImageOnFail(R.drawable.default_game)
                        .showImageOnLoading(R.drawable.default_game).bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                for (Integer id : games) {
                    final CSProto.FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(id);
                    if (fs != null) {
                        View item = mInflater.inflate(R.layout.item_userhome_game, holder.glGames, false);
                        LinearLayout layout = (LinearLayout) item.findViewById(R.id.itemArea);
                        ImageView ivIcon = (ImageView) item.findViewById(R.id.ivGameIcon);
                        TextView position = (TextView) item.findViewById(R.id.position);
                        TextView tvName = (TextView) item.findViewById(R.id.tvGameName);
                        if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
                            tvName.setTextColor(tvName.getContext().getResources().getColor(R.color.gamename_color));
                        }
                        // The tile layout's position label plays no part on the profile page and
                        // is hidden.
                        position.setVisibility(View.GONE);
                        tvName.setText(fs.getGameRealName());
                        ImageLoader.getInstance().displayImage(fs.getGameLogoUrl(), ivIcon, option);
                        holder.glGames.addView(item);
                        item.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Games whose device type is 1 show a notice dialog instead of
                                // opening the Zq screen with the game's ids and name.
                                if (fs.getDeviceType() == 1) {
                                    popAlertDialog();
                                } else {
                                    IntentForwardUtils.gotoZqActivity(mContext, fs.getGameId(), fs.getYsxGameId(),
                                            fs.getGameRealName());
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Builds a non-cancelable notice with a single OK button. The null listener means tapping OK
     * only dismisses it.
     */
    private void popAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false).setMessage(R.string.no_android_tip).setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the score against the threshold for the user's head level. The level is clamped to the
     * last array index; for example, with 5 thresholds and head level 7, index 4 is used. With no
     * thresholds this section is not touched at all.
     */
    private void syncWanbaDou(ViewHolder holder, CSProto.StForumUser info) {
        int ArrayCount = info.getScoreArrCount();
        if (ArrayCount >= 1) {
            int level = info.getHeadLevel() >= ArrayCount ? ArrayCount - 1 : info.getHeadLevel();
            int currentLevelValue = info.getScoreArr(level);
            holder.tvWanBaDou.setText(mContext.getResources().getString(R.string.wanba_dou_title) + info.getScores()
                    + "/" + currentLevelValue);
            // Head level 0 hides the rating label rather than showing "Lv 0".
            if (info.getHeadLevel() > 0) {
                holder.tvRating.setText("Lv " + info.getHeadLevel());
            } else {
                holder.tvRating.setVisibility(View.GONE);
            }
            // The bar's maximum is the current level's threshold, so a score of 30 against a
            // threshold of 120 fills a quarter of it.
            holder.mProgressBarRating.setMax(currentLevelValue);
            holder.mProgressBarRating.setProgress(info.getScores());
        }
    }

    /**
     * Both views are made visible first. The group list is then scanned twice, so group 4 wins
     * over group 6 wherever each appears in the list. Group 4 shows its second save field and
     * group 6 its third; with neither group present, both views are hidden again.
     */
    private void syncAuthenticates(ViewHolder holder, CSProto.StForumUser info) {
        holder.tvAuthTitle.setVisibility(View.VISIBLE);
        holder.tvAuthenticate.setVisibility(View.VISIBLE);
        List<CSProto.StForumUserGroup> list = info.getUserGroupsList();
        for (CSProto.StForumUserGroup g : list) {
            if (g.getUserGroupId() == 4) {
                holder.tvAuthTitle.setText(R.string.god_authenticate_title);
                holder.tvAuthenticate.setText(g.getSave2());
                return;
            }
        }
        for (CSProto.StForumUserGroup g : list) {
            if (g.getUserGroupId() == 6) {
                holder.tvAuthTitle.setText(R.string.wanba_authenticate_title);
                holder.tvAuthenticate.setText(g.getSave3());
                return;
            }
        }
        holder.tvAuthTitle.setVisibility(View.GONE);
        holder.tvAuthenticate.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the medal row from scratch. It adds one icon per matching user group in list order,
     * then a single sign icon if the user has any medals, then a placeholder icon if nothing was
     * added.
     */
    private void syncMedals(ViewHolder holder, CSProto.StForumUser info) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_xz_zhuanjia).showImageOnFail(R.drawable.icon_xz_zhuanjia)
                .showImageOnLoading(R.drawable.icon_xz_zhuanjia).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        holder.mMedalLayout.removeAllViews();
        List<CSProto.StForumUserGroup> list = info.getUserGroupsList();
        for (CSProto.StForumUserGroup g : list) {
            if (g.getUserGroupId() == 6) {
                ImageView iv = getMedalView(holder);
                iv.setImageResource(R.drawable.icon_xz_v);
                holder.mMedalLayout.addView(iv);
            } else if (g.getUserGroupId() == 3) {
                // When the configured PTB game id is 10000, the expert badge is the group's game
                // expert logo, which is skipped if that game is unknown. Otherwise a fixed expert
                // icon appears only for a group whose game id matches this app's game id.
                if (AppEngine.getInstance().getAppConfig().getPTBGameID() == 10000) {
                    CSProto.FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(g.getGameId());
                    if (fs != null) {
                        ImageView iv = getMedalView(holder);
                        ImageLoader.getInstance().displayImage(fs.getGameExpertLogoUrl(), iv, options);
                        holder.mMedalLayout.addView(iv);
                    }
                } else {
                    if (AppEngine.getInstance().getAppConfig().getGameID() == g.getGameId()) {
                        ImageView iv = getMedalView(holder);
                        iv.setImageResource(R.drawable.icon_xz_zhuanjia);
                        holder.mMedalLayout.addView(iv);
                    }
                }
            } else if (g.getUserGroupId() == 4) {
                ImageView iv = getMedalView(holder);
                iv.setImageResource(R.drawable.icon_xz_god);
                holder.mMedalLayout.addView(iv);
            }
        }
        // Any number of medals produces just one sign icon.
        List<CSProto.StMedal> MedalList = info.getMedalsList();
        if (MedalList != null && MedalList.size() > 0) {
            ImageView iv = getMedalView(holder);
            iv.setImageResource(R.drawable.icon_xz_sign);
            holder.mMedalLayout.addView(iv);
        }
        if(holder.mMedalLayout.getChildCount() == 0){
            ImageView iv = getMedalView(holder);
            iv.setImageResource(R.drawable.icon_xz_none);
            holder.mMedalLayout.addView(iv);
        }
    }

    /**
     * Inflates with the medal layout as parent so the layout's params apply, but does not attach
     * the view. Each caller adds it itself.
     */
    private ImageView getMedalView(ViewHolder holder) {
        ImageView iv = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_xunzhang,
                holder.mMedalLayout, false);
        return iv;
    }
}
