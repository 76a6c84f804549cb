/*
 * Shows a horizontal strip of the user's followed games, built from the engine's followed-family
 * list, with an add item after the last game. At construction the strip is built only when that
 * list is non-empty, and creatData rebuilds it whenever a caller asks. Each game item shows the
 * game's logo and real name. It also shows a labelled badge when the game-position manager reports
 * a steward or host position for that game. Taps go to the listener set through setOnItemClick: a
 * game item reports its FamilyStruct and the add item calls onAddViewClick.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.StewardAddJingOrSilenceNumManager;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyFollowedGamesIndicator extends LinearLayout {
    private LayoutInflater mInflater;
    /**
     * Container inside the inflated layout that holds the item views; creatData clears it and
     * fills it again.
     */
    private LinearLayout mContentLayout;
    /**
     * Set through setOnItemClick; the click handlers call it without a null check, so it has to be
     * set before any item can be tapped.
     */
    private OnItemClickListener mListener;

    public MyFollowedGamesIndicator(Context context) {
        super(context);
        init();
    }

    public MyFollowedGamesIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setOnItemClick(OnItemClickListener listener) {
        mListener = listener;
    }

    private void init() {
        mInflater = LayoutInflater.from(getContext());
        mInflater.inflate(R.layout.followed_game_inidicator, this);
        mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        // The strip is built here only for a non-empty followed list, so a new indicator with zero
        // followed games shows nothing, not even the add item, until creatData is called.
        if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true,true) != null
                && AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true,true).size() != 0) {
            creatData();
        }
    }

    /**
     * Rebuilds the strip from the current followed list. The old items are always cleared; an empty
     * list leaves only the add item and a null list leaves the strip empty. For a list of 3, i runs 0..3: three game items, then the add
     * item at index 3.
     */
    public void creatData() {
        mContentLayout.removeAllViews();
        if (AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true,true) != null) {
            // The list is fetched again after the null check, and the loop below works only on
            // this reference.
            List<CSProto.FamilyStruct> followedList = AppEngine.getInstance().getFamilyDataManager().getFollowedFamilies(true,true);
            for (int i = 0; i <= followedList.size(); i++) {
                if (i < followedList.size()) {
                    final CSProto.FamilyStruct struct = followedList.get(i);
                    View view = mInflater.inflate(R.layout.followed_games_list_item, null);
                    ImageView gameIcon = (ImageView) view.findViewById(R.id.ivGameIcon);
                    TextView position = (TextView) view.findViewById(R.id.position);
                    TextView gameName = (TextView) view.findViewById(R.id.gameName);
                    // The position entry is fetched anew for each check; a null entry, or a
                    // position other than steward or host, leaves the badge GONE.
                    if(StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(struct.getGameId())!=null){
                        if(StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(struct.getGameId()).getPosition()== CSProto.eGamePosition.GAME_POSITION_STEWARD){
                            position.setVisibility(VISIBLE);
                            position.setBackgroundResource(R.drawable.icon_hotarticle);
                            position.setText(R.string.title_guanjia);
                        }else if(StewardAddJingOrSilenceNumManager.getInstance().getGamePositionList(struct.getGameId()).getPosition()== CSProto.eGamePosition.GAME_POSITION_HOST){
                            position.setVisibility(VISIBLE);
                            position.setBackgroundResource(R.drawable.icon_jinghua);
                            position.setText(R.string.title_zhuren);
                        }else{
                            position.setVisibility(GONE);
                        }
                    }else{
                        position.setVisibility(GONE);
                    }

                    // The logo goes through the shared image loader with the rounded-corner
                    // options, while the name is set directly.
                    ImageLoader.getInstance().displayImage(struct.getGameLogoUrl(), gameIcon, ImageLoaderUtils.sRoundedCornersOption);
                    gameName.setText(String.valueOf(struct.getGameRealName()));
                    // Each listener captures its own final struct, so a tap reports the game of
                    // that item and not the last one in the loop.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onItemClick(struct);
                        }
                    });
                    // The container was cleared first and items are added in order, so index i
                    // always equals the current child count and the add item ends up last.
                    mContentLayout.addView(view,i);
                }

                if (i == followedList.size()) {
                    View addView = mInflater.inflate(R.layout.followed_games_list_item, null);
                    ImageView gameIcon = (ImageView) addView.findViewById(R.id.ivGameIcon);
                    TextView gameName = (TextView) addView.findViewById(R.id.gameName);
                    gameIcon.setImageResource(R.drawable.add_to_follow_new_games);
                    // INVISIBLE rather than GONE keeps the name's space in the layout, so the add
                    // item takes the same room as a game item.
                    gameName.setVisibility(INVISIBLE);
                    addView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mListener.onAddViewClick();
                        }
                    });
                    mContentLayout.addView(addView,i);
                }
            }
        }
    }

    /**
     * Callback for the two kinds of item: a game item passes its FamilyStruct, and the add item
     * passes nothing.
     */
    public interface OnItemClickListener {
        void onItemClick(CSProto.FamilyStruct struct);

        void onAddViewClick();
    }
}
