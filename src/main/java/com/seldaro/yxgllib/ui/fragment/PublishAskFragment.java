/*
 * Runs the screen for composing and publishing an ask post: a text of at most MAX_LENGTH
 * characters, up to three images in fixed slots, a chosen game area, a list of invited users and a
 * reward count. Setup happens in onActivityDisplayFinished, which reads intent extras, wires the
 * views and restores a saved draft only when no game id came with the intent. Each image is
 * tracked twice: the slot ImageView's tag holds its path, and picList holds the paths in slot
 * order. setImage fills a slot and delPic clears one. Cancelling can save a draft into settings,
 * which loadDraft later reads back and deletes. doSubmit checks the input in a fixed order and
 * hands the post to PostMessageManager.publishAsk.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.data.SelectWanBaEggInfo;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.SelectSpecilaAreaView;
import com.seldaro.yxgllib.ui.widget.SelectWanbaEggView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description: 发布提问信息
 *
 */
public class PublishAskFragment extends NewBaseActivity implements View.OnClickListener {

	public static final String EXTRA_QUESTION = "question";

	public static final String EXTRA_OPEN_TYPE = "open_type";

	/**
	 * Boolean intent extra, read in initArgument into mIsFromZhuanqu and passed unchanged to
	 * publishAsk.
	 */
	public static final String KEY_IS_FROM_ZQ = "is_from_zq";

	public static final int OPEN_TYPE_LIST = 0;
	public static final int OPEN_TYPE_SEARCH = OPEN_TYPE_LIST + 1;

	/**
	 * Request codes for startActivityForResult. onActivityResult handles only
	 * REQUEST_ALBUMS_IMAGE. Camera images arrive through receiverCamera instead.
	 */
	public static final int REQUEST_CAMERA_IMAGE = 2;
	public static final int REQUEST_ALBUMS_IMAGE = 3;

	/**
	 * Intent extra keys read in initArgument. A missing KEY_GAMEID yields -1, the value meaning
	 * "no game selected".
	 */
	public static final String KEY_GAME_NAME = "game_name";

	public static final String KEY_GAMEID = "gameid";

	/**
	 * Slot indices 0, 1 and 2 for the three image views. mCurrentSelectImagePos picks which slot
	 * setImage fills, and the same index is the insert position in picList.
	 */
	private static final int SELECT_PIC_POS1 = 0;
	private static final int SELECT_PIC_POS2 = SELECT_PIC_POS1 + 1;
	private static final int SELECT_PIC_POS3 = SELECT_PIC_POS2 + 1;

	/**
	 * Positions of the three items in the list dialog built by pageCanceled. The items array there
	 * must stay in this order.
	 */
	public static final int SAVEDNUM = 0;
	public static final int DELETENUM = 1;
	public static final int CANCLENUM = 2;

	/**
	 * Shared by the live counter, the truncation in afterTextChanged and the upper bound in
	 * doSubmit.
	 */
	private static final int MAX_LENGTH = 25;

	private ImageView ivImage1;
	private ImageView ivImage2;
	private ImageView ivImage3;

	private ImageView mAddImageBtn;

	private ImageView ivImageDel1;
	private ImageView ivImageDel2;
	private ImageView ivImageDel3;

	private EditText edtContent;

	private View mCancelBtn;

	private Button mSendBtn;

	private int mOpenType = OPEN_TYPE_LIST;

	private List<String> picList = new ArrayList<String>();

	private int mCurrentSelectImagePos = SELECT_PIC_POS1;

	/**
	 * -1 means no game area. It can be set from the intent, the draft, the area selector or the
	 * app config.
	 */
	private int mGameId = -1;

	private RelativeLayout rlInvite;

	private TextView mWanbaEggCount;
	/**
	 * Stays 0 until an egg option the user can afford is picked. doSubmit refuses to publish while
	 * it is 0 or less.
	 */
	private int mRewardNum;

	private ImageView mTitleTips;
	private TextView tvInviteNum;
	private TextView tvTextNum;

	private TextView tvTitle;
	private String mGameName;
	private BroadcastReceiver receiverCamera;
	private boolean mIsFromZhuanqu;
	private SelectSpecilaAreaView mSpecialAreanView;
	private View mMaskView;
	private View mSelectSpecial;
	private SelectWanbaEggView mSelectWanbaEggView;

	@Override
	public void onActivityDisplayFinished() {
		initArgument();
		init();
		loadZhuanJiaInfo();
		if (mGameId < 0) {
			lazyLoadDraft();
		}
		fristGuide();
		refreshGameInfoIfNeed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here. The views are looked up later, in init.
		setContentView(R.layout.bbs_add);
		getWindow().setBackgroundDrawableResource(R.color.ding_color_normal);
	}

	/**
	 * A game name from the intent is shown only for ids above 0. In the DingZhiBan version, the
	 * configured game id and name replace any earlier choice and the title tips icon is hidden.
	 */
	private void refreshGameInfoIfNeed() {
		mSelectSpecial.setVisibility(View.VISIBLE);
		if (mGameId > 0) {
			tvTitle.setText(mGameName);
		}
		if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
			mGameId = AppEngine.getInstance().getAppConfig().getGameID();
			tvTitle.setText(AppEngine.getInstance().getAppConfig().getGameName());
			mTitleTips.setVisibility(View.GONE);
		}
	}

	private void fristGuide() {
		// 提示用户
		if (AppEngine.getInstance().getSettings().isFristUsePublishAsk()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					final ITOAlertDialog dialog = new ITOAlertDialog(getContext());
					dialog.setTitle(R.string.frist_use_ask_publish_title);
					dialog.setMessage(R.string.frist_use_ask_publish_content);
					dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							AppEngine.getInstance().getSettings().setFristUsePublishAsk(false);
						}
					});
					dialog.show();
				}
			}, 200);
		}
	}

	private void loadZhuanJiaInfo() {
		if (tvInviteNum != null) {
			// Shows how many entries the settings invite list holds. init resets that list, and
			// onResume calls this again so the count follows changes made while another screen was
			// open.
			int num = AppEngine.getInstance().getSettings().getInviteZhuanJiaData().size();
			String sFinalInfo = String.format(getResources().getString(R.string.bbs_invite_zhuanjia_num), "" + num);
			tvInviteNum.setText(sFinalInfo);
		}
	}

	private void lazyLoadDraft() {
		// Posting through mHandler delays loadDraft until after onActivityDisplayFinished returns,
		// so it runs after refreshGameInfoIfNeed.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDraft();
			}
		}, 100);
	}

	/**
	 * Restores a saved draft into the screen and then deletes every stored field, so a draft is
	 * applied once.
	 */
	protected void loadDraft() {
		String savedBbsContent = AppEngine.getInstance().getSettings().getBbsAddContent();
		String savedBbsPic1 = AppEngine.getInstance().getSettings().getBbsAddPic1();
		String savedBbsPic2 = AppEngine.getInstance().getSettings().getBbsAddPic2();
		String savedBbsPic3 = AppEngine.getInstance().getSettings().getBbsAddPic3();
		int savesBbsSelectedGameId = AppEngine.getInstance().getSettings().getBbsAddSelectedGameId();

		// A saved game id is ignored in the DingZhiBan version, which always uses the configured
		// game.
		if (savesBbsSelectedGameId != -1) {
			if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
				mGameId = savesBbsSelectedGameId;
			}
		}

		if (!TextUtils.isEmpty(savedBbsContent)) {
			edtContent.setText(savedBbsContent);
		}
		if (!TextUtils.isEmpty(savedBbsPic1)) {
			mCurrentSelectImagePos = SELECT_PIC_POS1;
			setImage(savedBbsPic1);
		}
		if (!TextUtils.isEmpty(savedBbsPic2)) {
			// 删过图的草稿可能没有第一张图，按已加的图数选位置
			mCurrentSelectImagePos = SELECT_PIC_POS1 + picList.size();
			setImage(savedBbsPic2);
		}
		if (!TextUtils.isEmpty(savedBbsPic3)) {
			mCurrentSelectImagePos = SELECT_PIC_POS1 + picList.size();
			setImage(savedBbsPic3);
		}
		if (mGameId != -1) {
			tvTitle.setText(AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId).getGameRealName());
			AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId);
		}
		// The values just read are passed to the delete calls after they have been applied to the
		// views.
		AppEngine.getInstance().getSettings().delBbsAddContent(savedBbsContent);
		AppEngine.getInstance().getSettings().delBbsAddPic1(savedBbsPic1);
		AppEngine.getInstance().getSettings().delBbsAddPic2(savedBbsPic2);
		AppEngine.getInstance().getSettings().delBbsAddPic3(savedBbsPic3);
		AppEngine.getInstance().getSettings().delBbsAddSelectedGameId(mGameId);
	}

	private void initArgument() {
		if (getIntent() != null) {
			mGameId = getIntent().getIntExtra(KEY_GAMEID, -1);
			mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
			mIsFromZhuanqu = getIntent().getBooleanExtra(KEY_IS_FROM_ZQ, false);
		}
	}

	private void init() {
		// mPageName is a field of the base activity.
		MobclickAgent.onEvent(getContext(), "56");
		mPageName="PublishAskFragment";

		mSendBtn = ((Button) findViewById(R.id.publish));
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before validation, so any toast or the area selector is
				// not covered by it.
				Utils.hideSoftKeyBoard(mSendBtn);
				doSubmit();
			}
		});

		mCancelBtn = findViewById(R.id.leftbackbtn);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageCanceled();
			}
		});

		tvTitle = (TextView) findViewById(R.id.title);
		// The title starts as a prompt to pick a game area. initSelectView, loadDraft or
		// refreshGameInfoIfNeed may replace it.
		tvTitle.setText(getResources().getString(R.string.publish_select_gamearea));

		mTitleTips = (ImageView) findViewById(R.id.titletips);
		mTitleTips.setVisibility(View.VISIBLE);

		edtContent = (EditText) findViewById(R.id.edtContent);

		mSelectSpecial = findViewById(R.id.selectSpecial);
		mSelectWanbaEggView = (SelectWanbaEggView) findViewById(R.id.selecwanbadan_view);
		mWanbaEggCount = (TextView) findViewById(R.id.wanbaegg_count);

		tvTextNum = (TextView) findViewById(R.id.tvTextNum);

		ivImage1 = (ImageView) findViewById(R.id.ivImage1);
		ivImage2 = (ImageView) findViewById(R.id.ivImage2);
		ivImage3 = (ImageView) findViewById(R.id.ivImage3);
		ivImageDel1 = (ImageView) findViewById(R.id.ivImageDel1);
		ivImageDel2 = (ImageView) findViewById(R.id.ivImageDel2);
		ivImageDel3 = (ImageView) findViewById(R.id.ivImageDel3);

		mAddImageBtn = (ImageView) findViewById(R.id.addImageBtn);
		rlInvite = (RelativeLayout) findViewById(R.id.rlInvite);
		tvInviteNum = (TextView) findViewById(R.id.tvInviteNum);

		ivImageDel1.setOnClickListener(this);
		ivImageDel2.setOnClickListener(this);
		ivImageDel3.setOnClickListener(this);
		ivImage1.setOnClickListener(this);
		ivImage2.setOnClickListener(this);
		ivImage3.setOnClickListener(this);
		mAddImageBtn.setOnClickListener(this);
		rlInvite.setOnClickListener(this);

		String sFinalInfo = String.format(getResources().getString(R.string.bbs_invite_zhuanjia_num), "0");
		tvInviteNum.setText(sFinalInfo);

		// The counter starts at 25 characters remaining.
		tvTextNum.setText("" + MAX_LENGTH);

		Utils.showSoftKeyBoardWithHandler(edtContent, 200);

		edtContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Example: 20 characters shows "5" in gray. 27 characters shows the more_than text
				// followed by "2 " in red, plus a toast.
				String content = edtContent.getText().toString();
				int length = content.length();
				if (length > MAX_LENGTH) {// 超过范围
					tvTextNum.setText(getResources().getString(R.string.more_than) + (length - MAX_LENGTH) + " ");
					tvTextNum.setTextColor(Color.RED);
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.ask_error_word_more),
							Toast.LENGTH_SHORT).show();
				} else {
					tvTextNum.setText(MAX_LENGTH - length + "");
					tvTextNum.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// When the text exceeds MAX_LENGTH, it deletes from one character before the
				// cursor up to the selection end. Example: typing a 26th character at the end with
				// the cursor at 26 calls delete(25, 26), leaving 25 characters.
				int bbsInputStart = edtContent.getSelectionStart();
				int bbsInputEnd = edtContent.getSelectionEnd();
				boolean overMaxLength = s.length() > MAX_LENGTH;
				if (overMaxLength) {
					s.delete(bbsInputStart - 1, bbsInputEnd);
					edtContent.setTextKeepState(s);
				}
			}
		});
		mSelectWanbaEggView.setSelectWabbaEggClick(new SelectWanbaEggView.OnSelectWabbaEggClickListener() {

			@Override
			public void onWabaEggClick(SelectWanBaEggInfo info) {
				// A choice is accepted only if its count is at most the user's gold coins.
				// Example: with 10 coins, picking 20 opens the dialog and mRewardNum keeps its
				// previous value.
				if (info != null) {
					if (info.count <= AppEngine
							.getInstance()
							.getLoginInfoManager()
							.getUserInfos().getForumUserInfo()
							.getGoldCoins()) {
						mRewardNum = info.count;
					} else {
						String[] wanbaEggNotEnough = {getString(R.string.wabba_egg_not_enough)};
						DialogUtils.showListDialog(getContext(), wanbaEggNotEnough, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					}
				}
			}
		});
		// Takes the path from the "extra_camera_path" extra and compresses the file through
		// CommonUtils before display. The image goes into whichever slot mCurrentSelectImagePos
		// currently names.
		receiverCamera = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String retCameraPath = intent.getExtras().getString("extra_camera_path");
				if (!TextUtils.isEmpty(retCameraPath)) {
					CommonUtils.compressImageAndDegreeImage(getContext(), retCameraPath, null, 80);
					setImage(retCameraPath);
				}
			}
		};
		IntentFilter cameraFilter = new IntentFilter("action_receive_camera");
		// Registered with the app's local broadcast manager, so on every Android version it only
		// gets broadcasts sent from inside this app.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverCamera, cameraFilter);
		// Shows the cached gold coin count. handleHttpResponse may replace it with a fresher
		// value.
		mWanbaEggCount.setText(String.valueOf(AppEngine.getInstance()
				.getLoginInfoManager().getUserInfos().getForumUserInfo()
				.getGoldCoins()));

		// Empties the invite list each time init runs, so the count starts at 0 for every new
		// compose.
		AppEngine.getInstance().getSettings().setInviteZhuanJiaData(new ArrayList<String>());
		initSelectView();
	}

	private void getWanbaEggNum() {
		// The response is delivered through mHandler to handleHttpResponse.
		HttpHelper.getUserWealth(mHandler);
	}

	/**
	 * Wires the area selector and its mask. Whether the title can open the selector depends on
	 * mGameId at the moment this runs.
	 */
	private void initSelectView() {
		mSpecialAreanView = (SelectSpecilaAreaView) findViewById(R.id.specialAreaview);
		mMaskView = findViewById(R.id.mask);
		mSpecialAreanView.setOnSelectListener(new SelectSpecilaAreaView.OnSelectListener() {

			@Override
			public void onSelecSpecial(int gameId, String specialName) {
				// A selection sets the game id used by the invite button and doSubmit, and shows
				// the area name as the title.
				mGameId = gameId;
				tvTitle.setText(specialName);
				mTitleTips.setImageResource(R.drawable.publish_listselect_indictor);
			}

			@Override
			public void onOpenSelectSpectial(boolean isShow) {
				if (isShow) {
					mMaskView.setVisibility(View.VISIBLE);
				} else {
					mMaskView.setVisibility(View.GONE);

				}
			}

			@Override
			public void onCreatZq() {
				IntentForwardUtils.gotoAddSpecialAreaActivity(getContext());
			}
		});
		// With no game yet, tapping the title toggles the selector. Opening waits 200 ms after the
		// keyboard is hidden. With a game, the title shows that game, the tips icon is hidden and
		// no click listener is set.
		if (mGameId == -1) {
			mSelectSpecial.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mSpecialAreanView.isShow()) {
						mSpecialAreanView.showOrHide(false);
						mTitleTips.setImageResource(R.drawable.publish_listselect_indictor);
					} else {
						Utils.hideSoftKeyBoard(edtContent);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mTitleTips.setImageResource(R.drawable.publish_listselect_indictor_up);
								mSpecialAreanView.showOrHide(true);
							}
						}, 200);
					}
				}
			});
		}else{
			mTitleTips.setVisibility(View.GONE);
			CSProto.FamilyStruct fs = AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId);

			tvTitle.setText(fs.getGameRealName());
		}
		// Tapping the mask closes the selector and resets the indicator arrow.
		mMaskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSpecialAreanView.showOrHide(false);
				mTitleTips.setImageResource(R.drawable.publish_listselect_indictor);
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.llLogo) {
			pageCanceled();
		}

		// Tapping an image or its delete icon both remove that image.
		if (id == R.id.ivImage1 || id == R.id.ivImageDel1) {
			delPic(SELECT_PIC_POS1);
		} else if (id == R.id.ivImage2 || id == R.id.ivImageDel2) {
			delPic(SELECT_PIC_POS2);
		} else if (id == R.id.ivImage3 || id == R.id.ivImageDel3) {
			delPic(SELECT_PIC_POS3);
		} else if (id == R.id.addImageBtn) {
			// The first empty slot is chosen: slot 1, then slot 2, otherwise slot 3.
			if (ivImage1.getTag() == null) {
				mCurrentSelectImagePos = SELECT_PIC_POS1;
			} else if (ivImage2.getTag() == null) {
				mCurrentSelectImagePos = SELECT_PIC_POS2;
			} else {
				mCurrentSelectImagePos = SELECT_PIC_POS3;
			}
			addImage();
		} else if (id == R.id.rlInvite) {
			if (mGameId == -1) {
				Utils.showGlobleToast(getString(R.string.publish_must_gameid), Gravity.CENTER, 0, 0, 1);
			} else {
				IntentForwardUtils.gotoExpertRankActiviy(getContext(), mGameId, true);
			}
		}
	}

	/**
	 * A null tag is what marks a slot as empty for the add button, pageCanceled, saveAskContent
	 * and the picture count in doSubmit. picList.remove works by value, so the path is removed
	 * from wherever it sits.
	 */
	private void delPic(int position) {
		if (position == SELECT_PIC_POS1) {
			ivImage1.setVisibility(View.GONE);
			ivImageDel1.setVisibility(View.GONE);
			String imageUrl = (String) ivImage1.getTag();
			picList.remove(imageUrl);
			ivImage1.setTag(null);
		} else if (position == SELECT_PIC_POS2) {
			ivImage2.setVisibility(View.GONE);
			ivImageDel2.setVisibility(View.GONE);
			String imageUrl = (String) ivImage2.getTag();
			picList.remove(imageUrl);
			ivImage2.setTag(null);
		} else {
			ivImage3.setVisibility(View.GONE);
			ivImageDel3.setVisibility(View.GONE);
			String imageUrl = (String) ivImage3.getTag();
			picList.remove(imageUrl);
			ivImage3.setTag(null);
		}
		mAddImageBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		pageCanceled();
	}

	private void pageCanceled() {
		// The screen closes without asking only when the trimmed text is empty and all three tags
		// are empty.
		if (TextUtils.isEmpty(edtContent.getText().toString().trim()) && TextUtils.isEmpty((String) ivImage1.getTag())
				&& TextUtils.isEmpty((String) ivImage2.getTag()) && TextUtils.isEmpty((String) ivImage3.getTag())) {
			finish();
		} else {
			String[] items = {getString(R.string.publish_save_draft), getString(R.string.publish_del_draft),
					getString(R.string.publish_cancel)};
			DialogUtils.showListDialog(getContext(), items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == SAVEDNUM) {
						showProgressDialog();
						// The draft is written to settings before the screen finishes.
						saveAskContent();
						dialog.dismiss();
						finish();
					} else if (which == DELETENUM) {
						// This item clears the stored selected game id, shows a toast and closes
						// the screen.
						AppEngine.getInstance().getSettings().delBbsAddSelectedGameId(mGameId);
						Toast.makeText(getContext(), getString(R.string.publish_draft_remove_suc), Toast.LENGTH_LONG)
								.show();
						dialog.dismiss();
						finish();
					} else if (which == CANCLENUM) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Writes only the non-empty fields, so keys for empty fields keep whatever settings already
	 * held.
	 */
	private void saveAskContent() {
		String bbsContent = edtContent.getText().toString();
		if (!TextUtils.isEmpty(bbsContent)) {
			AppEngine.getInstance().getSettings().setBbsAddContent(bbsContent);
		}
		if (ivImage1.getTag() != null) {
			AppEngine.getInstance().getSettings().setBbsAddPic1((String) ivImage1.getTag());
		}
		if (ivImage2.getTag() != null) {
			AppEngine.getInstance().getSettings().setBbsAddPic2((String) ivImage2.getTag());
		}
		if (ivImage3.getTag() != null) {
			AppEngine.getInstance().getSettings().setBbsAddPic3((String) ivImage3.getTag());
		}
		if (mGameId != -1) {
			AppEngine.getInstance().getSettings().setBbsAddSelectedGameId(mGameId);
		}
		removeProgressDialog();
	}

	private void setImage(String imgPath) {
		switch (mCurrentSelectImagePos) {
			case SELECT_PIC_POS1: {
				ImageLoader.getInstance().displayImage("file://" + imgPath, ivImage1, ImageLoaderUtils.sNormalOption);
				ivImage1.setTag(imgPath);
				picList.add(0, imgPath);
				ivImage1.setVisibility(View.VISIBLE);
				ivImageDel1.setVisibility(View.VISIBLE);
				ivImageDel1.setImageResource(R.drawable.publish_gentie_delete_image);
			}

				break;
			case SELECT_PIC_POS2: {
				ImageLoader.getInstance().displayImage("file://" + imgPath, ivImage2, ImageLoaderUtils.sNormalOption);
				ivImage2.setTag(imgPath);
				picList.add(1, imgPath);
				ivImage2.setVisibility(View.VISIBLE);
				ivImageDel2.setVisibility(View.VISIBLE);
				ivImageDel2.setImageResource(R.drawable.publish_gentie_delete_image);
			}

				break;
			case SELECT_PIC_POS3: {
				ImageLoader.getInstance().displayImage("file://" + imgPath, ivImage3, ImageLoaderUtils.sNormalOption);
				ivImage3.setTag(imgPath);
				picList.add(2, imgPath);
				ivImage3.setVisibility(View.VISIBLE);
				ivImageDel3.setVisibility(View.VISIBLE);
				// Filling the last empty slot hides the add button. delPic shows it again whenever
				// any slot is cleared.
				mAddImageBtn.setVisibility(View.GONE);
				ivImageDel3.setImageResource(R.drawable.publish_gentie_delete_image);
			}

				break;
			default:
				break;
		}
		// This also hides the add button when the slots are filled out of order, for example the
		// last free slot being slot 1.
		if (ivImage1.getTag() != null && ivImage2.getTag() != null && ivImage3.getTag() != null) {
			mAddImageBtn.setVisibility(View.GONE);
		}
	}

	private void doSubmit() {
		Utils.hideSoftKeyBoard(edtContent);

		// Checks run in order: empty, fewer than 5 characters, more than MAX_LENGTH, no game
		// (which opens the selector), no network (a type below 0), and no reward. Example: "hello"
		// trims to 5 characters and passes both length checks.
		String content = edtContent.getText().toString().trim();
		int length = content.length();

		if (TextUtils.isEmpty(content)) {
			Toast.makeText(getContext(), getString(R.string.ask_error_empty), Toast.LENGTH_SHORT).show();
		} else if (length < 5) {//长度少于5
			Toast.makeText(getContext(), getString(R.string.ask_error_word_less), Toast.LENGTH_SHORT).show();
		} else if (length > MAX_LENGTH) {// 超过范围
			Toast.makeText(getContext(), getString(R.string.ask_error_word_more), Toast.LENGTH_SHORT).show();
		} else if (mGameId == -1) {
			mSpecialAreanView.showOrHide(true);
			mTitleTips.setImageResource(R.drawable.publish_listselect_indictor_up);
			Toast.makeText(getContext(), getString(R.string.publish_must_gameid), Toast.LENGTH_LONG).show();
		} else if (NetworkInfoManager.getNetWorkType(getContext()) < 0) {
			Toast.makeText(getContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
		}
		else if (mRewardNum <= 0) {
			Toast.makeText(getContext(), R.string.choose_reward_num, Toast.LENGTH_SHORT).show();
		}

		else {
			Utils.avoidDuplicateSubmit(mSendBtn);
			showProgressDialog();
			// Counts the filled slots by their tags. picList is sent alongside this count.
			int picNum = 0;
			if (ivImage1.getTag() != null) {
				picNum++;
			}
			if (ivImage2.getTag() != null) {
				picNum++;
			}
			if (ivImage3.getTag() != null) {
				picNum++;
			}
			// The block id is derived from the game id and the ask block type.
			int blockId = CommonUtils.getBlockId(mGameId, CSProto.eBlockType.E_Block_TypeAsk);
			List<String> inviteUserIds = AppEngine.getInstance().getSettings().getInviteZhuanJiaData();

			// The current text, images and game id are also stored as a draft in settings before
			// publishing.
			saveAskContent();
			List<Integer> at_uids = new ArrayList<>();
			if (inviteUserIds == null || inviteUserIds.size() == 0) {
				PostMessageManager.getInstance().publishAsk(blockId, content, picNum, null, 0, mGameId, mRewardNum, picList, mIsFromZhuanqu);
			} else {
				for (int i = 0; i < inviteUserIds.size(); i++) {
					// Invite ids are stored as strings. Integer.parseInt throws
					// NumberFormatException for any entry that is not a decimal int.
					at_uids.add(Integer.parseInt(inviteUserIds.get(i)));
				}
				PostMessageManager.getInstance().publishAsk(blockId, content, picNum, at_uids, 0, mGameId, mRewardNum, picList, mIsFromZhuanqu);
			}
			// The progress dialog is removed and the screen closes 400 ms later. Nothing here
			// waits for the publish result.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removeProgressDialog();
					finish();
				}
			}, 400);
		}

	}

	private void addImage() {
		// Opens the system image picker. The chosen image returns through onActivityResult under
		// REQUEST_ALBUMS_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.hideSoftKeyBoard(edtContent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadZhuanJiaInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiverCamera != null) {
			// receiverCamera is created in init, so it is still null if the activity is destroyed
			// before onActivityDisplayFinished runs.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverCamera);
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// The progress dialog is removed for every response, before checkNetworkMsg decides
		// whether the message is usable.
		removeProgressDialog();
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 1804) {

				CSProto.GetUserWealthSC sc = (CSProto.GetUserWealthSC) msg.obj;
				// Only a ret number of 1 makes the screen show the returned wbd and store it in
				// the login manager. Otherwise the cached gold coins are shown.
				if (sc != null && sc.getRet().getNumber() == 1) {
					mWanbaEggCount.setText(String.valueOf(sc.getWbd()));
					AppEngine.getInstance().getLoginInfoManager()
							.setWanbaEgge(sc.getWbd());
				} else {
					mWanbaEggCount.setText(String.valueOf(AppEngine
							.getInstance().getLoginInfoManager()
							.getUserInfos().getForumUserInfo().getGoldCoins()));
				}

			}
		} else {
			mWanbaEggCount.setText(String.valueOf(AppEngine.getInstance()
					.getLoginInfoManager().getUserInfos().getForumUserInfo()
					.getGoldCoins()));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_ALBUMS_IMAGE: {
				// Results other than RESULT_OK are ignored. A null Uri gives a debug toast.
				// Otherwise the path is resolved through CommonUtils.getPath and placed in the
				// slot chosen when the add button was tapped.
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					if (uri == null) {
						Utils.toastDebugMsg(getString(R.string.insert_pic_error));
					} else {
						String imgPath = CommonUtils.getPath(uri, this);
						setImage(imgPath);
					}
				}
			}
				break;
		}

	}

}
