/*
 * Fills a user's profile page: coin and score counters with a level progress bar, a row of medal
 * icons, an authentication title and a grid of the user's games. onCreateView inflates the layout,
 * and init binds the views, reads the "userId" argument and hides the logout view unless that id
 * matches the logged-in user in AppEngine settings. The data comes in from outside through
 * syncView, which fills every section from one UserInfos and a game list; handleHttpResponse does
 * nothing here. Taps on the rating and coin areas open help screens, and a tap on a game may open
 * the app's special-area fragment.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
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
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.VersionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UserHomeFragment extends BaseFragment implements View.OnClickListener{
	
    private GridLayout glGames;
    private TextView tvLogout;
    private TextView btnWanbaShop;
    private TextView tvNoGame;
    private TextView tvWanbaDan;
    private TextView tvWanBaDou;
    private TextView tvRating;
    private ProgressBar mProgressBarRating;
    private LinearLayout mMedalLayout;
    private LinearLayout.LayoutParams mMedalLps;
    private TextView tvAuthTitle;
    private TextView tvAuthenticate;
    /**
     * Kept from onCreateView so that syncGames can inflate grid items after creation.
     */
    private LayoutInflater mInflater;
	
	private int mUserId = 0;
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		root = inflater.inflate(R.layout.fragment_userhome, container, false);
		init(root);
		return root;
	}
	
	private void init(View root) {
		mPageName = "UserHomeFragment";
		
		Bundle args = getArguments();
		// The fragment needs an arguments Bundle here, or this line throws; if the key is missing,
		// the id is 0.
		mUserId = args.getInt("userId");
		
		glGames = (GridLayout) root.findViewById(R.id.glGames);
		tvLogout = (TextView) root.findViewById(R.id.tvLogout);
		btnWanbaShop = (TextView) root.findViewById(R.id.btnWanbaShop);
		tvWanbaDan = (TextView) root.findViewById(R.id.tvWanbaDan);
		tvWanBaDou = (TextView) root.findViewById(R.id.tvWanBaDou); 
		tvRating = (TextView) root.findViewById(R.id.tvRating);
		mProgressBarRating = (ProgressBar) root.findViewById(R.id.progressBarRating);
		mMedalLayout = (LinearLayout) root.findViewById(R.id.medal_layout);
		tvAuthTitle = (TextView) root.findViewById(R.id.tvAuthTitle);
		tvNoGame = (TextView) root.findViewById(R.id.tvNoGame);
		tvAuthenticate = (TextView) root.findViewById(R.id.tvAuthenticate);
		RelativeLayout rlRating = (RelativeLayout) root.findViewById(R.id.rlRating);
		rlRating.setOnClickListener(this);
		RelativeLayout rlWanbaDan = (RelativeLayout) root.findViewById(R.id.rlWanbaDan);
		rlWanbaDan.setOnClickListener(this);
		
		int size = getResources().getDimensionPixelOffset(R.dimen.avatar_size);
		mMedalLps = new LinearLayout.LayoutParams(size, size);  
        mMedalLps.rightMargin = getResources().getDimensionPixelOffset(R.dimen.medal_margin);
        
        tvLogout.setOnClickListener(this);
        btnWanbaShop.setOnClickListener(this);
        
        // The logout view stays visible only on the page of the user who is signed in.
        if(mUserId != AppEngine.getInstance().getSettings().getUserId()){
        	tvLogout.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Call this only after onCreateView, because it writes to views bound in init. A null
	 * userInfos leaves every view untouched, the games grid included, even when games is not null.
	 */
	public void syncView(CSProto.UserInfos userInfos, List<CSProto.FamilyStruct> games) {
		if(userInfos != null) {
			CSProto.StForumUser info = userInfos.getForumUserInfo();
			tvWanbaDan.setText("玩吧蛋：" + info.getGoldCoins());
			syncWanbaDou(info);
			syncMedals(info);
			syncAuthenticates(info);
			syncGames(games);
		}
	}

    private void syncGames(List<CSProto.FamilyStruct> games) {
    	// A null list leaves the grid as it was, while an empty list clears it and shows the
    	// no-game text.
    	if (games == null)
    		return;
    	glGames.removeAllViews();
    	
    	if(games.size() == 0){
    		tvNoGame.setVisibility(View.VISIBLE);
    	}
    	else{
    		tvNoGame.setVisibility(View.GONE);    	

            // Columns are the number of 74dp items that fit in the screen width minus 10dp,
            // rounded down by integer division; if dip2px gives 30px and 222px, a 1080px screen
            // gets (1080 - 30) / 222 = 4 columns.
            int width = Utils.getScreenWidth() - 
            		Utils.dip2px(getActivity(), 10);
    		int itemWidth = Utils.dip2px(getActivity(), 74);
    		int columns = width / itemWidth;
    		glGames.setColumnCount(columns);

            // One option set serves every item and shows the default game image while a logo
            // loads, when its URL is empty and when loading fails.
            DisplayImageOptions option = new DisplayImageOptions.Builder()
            .cacheOnDisk(true).cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.default_game)
            .showImageOnFail(R.drawable.default_game)
            .showImageOnLoading(R.drawable.default_game)
            .bitmapConfig(Bitmap.Config.RGB_565).build();
    		// Null entries are skipped, so the grid can hold fewer items than the list size.
    		for (final CSProto.FamilyStruct fs : games) {
    			if (fs == null)
    				continue;
    			View item = mInflater.inflate(R.layout.item_userhome_game, glGames, false);
    			ImageView ivIcon = (ImageView) item.findViewById(R.id.ivGameIcon);
    			TextView tvName = (TextView) item.findViewById(R.id.tvGameName);
    			tvName.setText(fs.getGameRealName());
    			ImageLoader.getInstance().displayImage(fs.getGameLogoUrl(), ivIcon, option);
    			glGames.addView(item);
    			item.setOnClickListener(new View.OnClickListener() {
    				
    				@Override
    				public void onClick(View v) {
    					// A game with device type 1 only shows the alert and opens nothing.
    					if (fs.getDeviceType() == 1) {
    						popAlertDialog();
    						return;
    					}
    					// When the platform-version check passes, any game opens the special-area
    					// fragment; otherwise only the game whose id equals the app config's game
    					// id does, and taps on other games do nothing.
    					if (VersionUtils.isPlatformVersion(AppEngine.getInstance().getAppConfig().getPTBGameID())) {
    						Fragment f = AppEngine.getInstance().getAppConfig().getSpecialAreaFragment();
    						getBaseActivity().startFragment((BaseFragment) f, null);
    					}
    					else if (AppEngine.getInstance().getAppConfig().getGameID() == fs.getGameId()) {
    						Fragment f = AppEngine.getInstance().getAppConfig().getSpecialAreaFragment();
    						getBaseActivity().startFragment((BaseFragment) f, null);
    					}
    				}
    			});
    		}
    	}
	}
    
    private void popAlertDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setCancelable(false)
	    		.setMessage(R.string.no_android_tip)
	            .setPositiveButton(R.string.ok, null);
	    AlertDialog dialog = builder.create();
	    dialog.show();
    }

    private void syncWanbaDou(CSProto.StForumUser info) {
    	// The level is capped at the last score threshold: with 3 thresholds and head level 5, the
    	// total comes from index 2, while the label still reads "Lv 6". With no thresholds, the
    	// counters and the bar keep their old values.
    	int arrayCount = info.getScoreArrCount();
        if (arrayCount >= 1){
        	int level = info.getHeadLevel();
            if(level >= arrayCount){
            	level = arrayCount - 1;
            }
        	
            int total = info.getScoreArr(level);
        	tvWanBaDou.setText("玩吧豆：" + info.getScores() + "/" + total);
            tvRating.setText("Lv " + (info.getHeadLevel() + 1));           	
            mProgressBarRating.setMax(total);
            mProgressBarRating.setProgress(info.getScores());
        }
	}
    
    private void syncAuthenticates(CSProto.StForumUser info) {
        // Both views are shown first and hidden again only if no group matches. Group 4 is
        // searched through the whole list before group 6, so it wins whatever the order, and each
        // uses a different save field as its text.
        tvAuthTitle.setVisibility(View.VISIBLE);
        tvAuthenticate.setVisibility(View.VISIBLE);
    	List<CSProto.StForumUserGroup> list = info.getUserGroupsList();
    	for (CSProto.StForumUserGroup g : list) {
    		if (g.getUserGroupId() == 4) {
    			tvAuthTitle.setText(R.string.god_authenticate_title);
    			tvAuthenticate.setText(g.getSave2());
    			return;
    		}
    	}
    	for (CSProto.StForumUserGroup g : list) {
    		if (g.getUserGroupId() == 6) {
    			tvAuthTitle.setText(R.string.wanba_authenticate_title);
    			tvAuthenticate.setText(g.getSave3());
    			return;
    		}
    	}
        tvAuthTitle.setVisibility(View.GONE);
        tvAuthenticate.setVisibility(View.GONE);
    }

	private void syncMedals(CSProto.StForumUser info) {
		
        DisplayImageOptions options = new DisplayImageOptions.Builder()
        .cacheOnDisk(true).cacheInMemory(true)
        .showImageForEmptyUri(R.drawable.icon_xz_zhuanjia)
        .showImageOnFail(R.drawable.icon_xz_zhuanjia)
        .showImageOnLoading(R.drawable.icon_xz_zhuanjia)
        .bitmapConfig(Bitmap.Config.RGB_565).build();

		// The row is cleared on each sync so repeated calls don't stack icons. Each group with id
		// 6, 3 or 4 adds at most one icon, in list order.
		mMedalLayout.removeAllViews();
		
		List<CSProto.StForumUserGroup> list = info.getUserGroupsList();
		for (CSProto.StForumUserGroup g : list) {
			if(g.getUserGroupId() == 6){
		        ImageView iv = getMedalView();
		        iv.setImageResource(R.drawable.icon_xz_v);
		        mMedalLayout.addView(iv);
			}
			else if (g.getUserGroupId() == 3) {
				// With platform game id 10000, the expert logo comes from the game the group names
				// and is skipped when the family data manager has no such game; otherwise the
				// fixed expert icon is added only for the app's own game id.
				if (AppEngine.getInstance().getAppConfig().getPTBGameID() == 10000) {
					CSProto.FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(g.getGameId());
					if (fs != null) {
				        ImageView iv = getMedalView();
				        ImageLoader.getInstance().displayImage(fs.getGameExpertLogoUrl(), iv, options);
				        mMedalLayout.addView(iv);
					}
				}
		        else if (AppEngine.getInstance().getAppConfig().getGameID() == g.getGameId()) {
		        	ImageView iv = getMedalView();
			        iv.setImageResource(R.drawable.icon_xz_zhuanjia);
			        mMedalLayout.addView(iv);
		        }
			}
			else if (g.getUserGroupId() == 4) {
				ImageView iv = getMedalView();
				iv.setImageResource(R.drawable.icon_xz_god);
				mMedalLayout.addView(iv);
			}
		}
		
		List<CSProto.StMedal> MedalList = info.getMedalsList();
		// Any number of medals adds one sign icon, not one per medal.
		if(MedalList != null && MedalList.size() > 0){
	        ImageView iv = getMedalView();
	        iv.setImageResource(R.drawable.icon_xz_sign);
	        mMedalLayout.addView(iv);
		}
		
		// When nothing was added, a placeholder icon fills the row so it is never empty.
		if(mMedalLayout.getChildCount() == 0){
	        ImageView iv = getMedalView();
	        iv.setImageResource(R.drawable.icon_xz_none);
	        mMedalLayout.addView(iv);
		}
	}
       
    /**
     * The view is inflated against mMedalLayout without attaching it, so the XML layout params
     * apply and the caller adds the view itself.
     */
    private ImageView getMedalView() {
    	ImageView iv = (ImageView) LayoutInflater.from(getContext())
                .inflate(R.layout.view_xunzhang, mMedalLayout, false);
		return iv;
	}

	@Override
    public void handleHttpResponse(Message msg) {
    }

	@Override
	public void onClick(View v) {
    	int id = v.getId();
    	// the logout view has no action on this page
    	if (id != R.id.tvLogout) {
    		// rlRating opens the WanBaDou help activity and rlWanbaDan the WanBaDan help activity;
    		// other ids do nothing.
    		if (id == R.id.rlRating) {
    			IntentForwardUtils.gotoWanBaDouHelpActivity(getContext());
    		}
    		else if (id == R.id.rlWanbaDan) {
    			IntentForwardUtils.gotoWanBaDanHelpActivity(getContext());
    		}
    	}
	}
	
}
