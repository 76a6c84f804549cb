/*
 * Shows the user's coin count, consecutive sign-in days, today's sign-in state, profile-completion
 * state and invite code, and lets the user sign in, generate or copy an invite code, share an
 * invite link or open related screens. onActivityDisplayFinished registers for engine UI events
 * and then calls init, which binds every view and fills them from cached forum user info through
 * setData. Clicks send HTTP requests through HttpHelper with mHandler, and their replies come back
 * to handleHttpResponse keyed by msg.arg1. mStrInviteCode is the shared state that decides whether
 * the copy button generates or copies and whether sharing is allowed. The update helpers touch
 * view fields, so they work only after init has run.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.CyptoUtils;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

/**
 * 领取玩币
 */
@SuppressLint("NewApi")
public class GetWanbaEggFragment extends NewBaseActivity implements View.OnClickListener,UIEventListener {

	public static String INVITE_CODE_KEY = "invite_code_key";
	private RelativeLayout mRelSignNow;
	private RelativeLayout mRelExchangeGift;
	private RelativeLayout mRelGotoComplete;
	private RelativeLayout mRelGotoInvite;
	private TextView mTvCodeExchange; // 邀请码
	private ImageView imgSignedOne;
	private ImageView imgSignedTwo;
	private ImageView imgSignedThree;
	private ImageView imgSignedFour;
	private TextView mEggCount; // 玩币
	private ClipboardManager mClipboardManager;
	private TextView mInviteNumber;

	private TextView mTvCopy;
	private TextView mTvGotoComplete;
	private TextView mTvSign;
	private ImageView mImgBack;

	private int wanbaEggCount;
	/**
	 * An empty string means the user has no invite code yet. Starting as "" lets the
	 * TextUtils.isEmpty checks work before user info arrives; setData or a successful generate
	 * reply replaces it.
	 */
	private String mStrInviteCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here. View lookup waits until init runs from
		// onActivityDisplayFinished.
		setContentView(R.layout.fragment_get_wanbaedd_detail);
	}

	/**
	 * 事件注册
	 */
	private void registerEvent() {

		// Listens for the four event ids that handleUIEvent handles. unRegisterEvent must remove
		// the same ids.
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1002, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1003, this);
		AppEngine
				.getInstance()
				.getEventController()
				.addUIEventListener(
						1014, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1016, this);
	}

	/**
	 * 事件删除
	 */
	private void unRegisterEvent() {
		// Called from onDestroy so that the engine stops delivering these four events to this
		// activity once it is destroyed.
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1002, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1003, this);
		AppEngine
				.getInstance()
				.getEventController()
				.removeUIEventListener(
						1014, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1016, this);
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// init binds the view fields that every update helper dereferences, so no update may run
		// before this point.
		registerEvent();
		init();

		// 设置显示默认的分享邀请码图片
		setSlashFunction(0, R.id.rel_get_dan_container);
		// The clipboard is used only by the copy branch of onClick.
		mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * 更新“完善信息界面的可点击按钮”
	 * 
	 * @param isGotoComplete
	 */
	private void updateGotoCompleteBtn(boolean isGotoComplete) {
		// Only the false branch changes the background and text colour. Passing true re-enables
		// the views but does not restore their look.
		if (isGotoComplete) {
			mRelGotoComplete.setEnabled(true);
			mTvGotoComplete.setEnabled(true);
		} else {
			mRelGotoComplete.setEnabled(false);
			mTvGotoComplete.setEnabled(false);
			mTvGotoComplete.setBackgroundResource(R.drawable.btn_completed);
			mTvGotoComplete.setTextColor(getResources().getColor(
					R.color.input_hint_color));
		}
	}

	/**
	 * 更新邀请按钮
	 * 
	 * @param isClick
	 */
	private void updateInviteBtn(boolean isClick) {
		// The meaning is inverted: true disables the invite row and false enables it. Callers pass
		// TextUtils.isEmpty(mStrInviteCode), so an empty code disables the row.
		if (isClick) {
			mRelGotoInvite.setEnabled(false);
		} else {
			mRelGotoInvite.setEnabled(true);
		}
	}

	private void updateInviteCode(String code) {
		mInviteNumber.setText(code);
	}

	/**
	 * Callers pass TextUtils.isEmpty(mStrInviteCode), so the label always matches what the
	 * tvCopyNumber click will do. For example, an empty code shows the generate label.
	 */
	private void updateGenOrCopyBtn(boolean generateInviteCode) {
		if (generateInviteCode) {
			mTvCopy.setText(getResources().getString(
					R.string.wanba_egg_gen_invite_code));
		} else {
			mTvCopy.setText(getResources().getString(R.string.copy_invite_code));
		}
	}

	private void genInviteCode() {
		// The dialog is removed at the top of handleHttpResponse. The 312 branch there is the one
		// that reads a GenInviteCodeSC.
		showProgressDialog();
		HttpHelper.getGenInvitationCode(mHandler);
	}

	/**
	 * 显示签到的标志和最新的签到日期
	 * 
	 * @param userInfo
	 *            用户信息
	 */
	private void setData(CSProto.StForumUser userInfo) {
		// With null info, nothing is refreshed except the invite row's enabled state, which comes
		// from whatever mStrInviteCode already holds.
		if (userInfo != null) {
			boolean hasContinueSignedDays = userInfo.hasContinueSignedDays();
			// The day images change only when the field is present. Otherwise they keep their
			// current state.
			if (hasContinueSignedDays) {
				int signedDays = userInfo.getContinueSignedDays();
				updateSignDays(signedDays);
			}

			wanbaEggCount = userInfo.getGoldCoins(); // 玩蛋的数量
			updateWanbaDan(wanbaEggCount);

			updateSignBtn(userInfo.getBTodaySignined()); // 签到按钮

			boolean isCompleteInfo = userInfo.hasBModifiedUserInfo();
			// Only the presence of the flag is tested. Once it is present, the complete button
			// shows the "already complete" text and is disabled.
			if (isCompleteInfo) {
				mTvGotoComplete.setText(getString(R.string.wanbaegg_already_complete));
				updateGotoCompleteBtn(false);
			}

			mStrInviteCode = userInfo.getInviteCode(); // 邀请码
			updateInviteCode(mStrInviteCode);
			updateGenOrCopyBtn(TextUtils.isEmpty(mStrInviteCode));
		} else {
			updateInviteBtn(TextUtils.isEmpty(mStrInviteCode));
		}
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// The progress dialog is dismissed for every response, whether it succeeded or failed.
		removeProgressDialog();
		// On success, msg.obj is a response proto whose type depends on arg1. On failure, msg.obj,
		// if not null, is the Integer command id handled in the switch below.
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 63) {
				CSProto.SignInSC sSC = (CSProto.SignInSC) msg.obj;
				if (sSC != null) {
					// ret 1 means success and ret 9 means already signed today. Any other value
					// shows nothing.
					int ret = sSC.getRet().getNumber();
					if (ret == 1) {
						WLog.d("phil",
								"sign in contine days :"
										+ sSC.getUContinueSignedDays());
						// The check-in time is stored for both ret 1 and ret 9.
						AppEngine
								.getInstance()
								.getSettings()
								.setCheckInTime(System.currentTimeMillis());
						updateSignDays(sSC.getUContinueSignedDays());
						updateSignBtn(true);
						// Only a reward with nonzero coins produces the toast. It formats the
						// consecutive days, coins and scores into sign_succ_tips.
						if (sSC.getUGoldCoins() != 0) { // 成功签到才会显示签到成功以及奖励
							updateSignDays(sSC.getUContinueSignedDays());
							String strTips = String.format(getResources()
									.getString(R.string.sign_succ_tips),
									sSC.getUContinueSignedDays(),
									sSC.getUGoldCoins(), sSC.getUScores());
							Toast.makeText(getContext(), strTips,
									Toast.LENGTH_LONG).show();
						}
						// The login info manager receives the signed flag and days, then the coin
						// and score change. The coin display is read back from the manager rather
						// than from sSC, so it shows the manager's total.
						AppEngine
								.getInstance()
								.getLoginInfoManager()
								.setIsTodatSigned(true,
										sSC.getUContinueSignedDays());
						AppEngine
								.getInstance()
								.getLoginInfoManager()
								.setWanbaDouDanChanged(sSC.getUScores(),
										sSC.getUGoldCoins());
						updateWanbaDan(AppEngine.getInstance()
								.getLoginInfoManager().getUserInfos()
								.getForumUserInfo().getGoldCoins());
						// This activity is itself registered for 1002, so other listeners as well
						// as its own handleUIEvent can react to the new totals.
						Message newMsg = AppEngine
								.getInstance()
								.getEventDispatcher()
								.obtainMessage(
										1002);
						AppEngine.getInstance().getEventDispatcher()
								.dispatchMessage(newMsg);
					} else if (ret == 9) { // 已经签到
						AppEngine
								.getInstance()
								.getSettings()
								.setCheckInTime(System.currentTimeMillis());
						Toast.makeText(getContext(),
								getString(R.string.today_already_signed),
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.arg1 == 312) {
				CSProto.GenInviteCodeSC sSC = (CSProto.GenInviteCodeSC) msg.obj;
				if (sSC != null) {
					int ret = sSC.getRet().getNumber();
					if (ret == 1) { // 返回成功
						// The new code is kept locally, shown, and stored in the login info
						// manager.
						mStrInviteCode = sSC.getInviteCode();
						updateInviteCode(mStrInviteCode);
						AppEngine.getInstance().getLoginInfoManager()
								.setInvateCode(mStrInviteCode);
					} else {
						Toast.makeText(getContext(),
								getString(R.string.gen_invitecode_error),
								Toast.LENGTH_LONG).show();
					}
					// This runs after both success and failure. A failure with no earlier code
					// keeps the generate label.
					updateGenOrCopyBtn(TextUtils.isEmpty(mStrInviteCode));
				}
			}
		} else {
			if (msg.obj != null) {
				// Here obj must be the Integer command id. Any other type makes the cast throw.
				int command = (Integer) msg.obj;
				switch (command) {
				case 63:
					Toast.makeText(getContext(),
							getString(R.string.signed_error),
							Toast.LENGTH_LONG).show();
					break;
				case 312:
					// A failed generate request only updates the invite row's enabled state from
					// the current code.
					updateInviteBtn(TextUtils.isEmpty(mStrInviteCode));
					break;
				default:
					break;
				}
			}

		}
	}

	/**
	 * 签到
	 */
	private void signIn() {
		MobclickAgent.onEvent(getContext(), "70");
		// The reply is handled in the arg1 63 branch of handleHttpResponse.
		HttpHelper.signIn(mHandler);
	}

	/**
	 * 更新玩蛋的数量
	 */
	private void updateWanbaDan(int wanbaDanCount) {
		// Zero and negative counts are both shown as "0". For example, -5 is displayed as 0.
		if (wanbaDanCount > 0) {
			mEggCount.setText(String.valueOf(wanbaDanCount));
		} else {
			mEggCount.setText(String.valueOf(0));
		}
	}

	/**
	 * 更新签到的日期
	 */
	private void updateSignDays(int contineSign) {
		// Each count marks that many day images, for example 2 marks the first two, and any value
		// of 4 or more falls to default. Images are only ever set and never cleared, so a lower
		// count later leaves earlier images marked.
		switch (contineSign) {
		case 0:
			break;
		case 1:
			imgSignedOne.setBackgroundResource(R.drawable.signed_one);
			break;
		case 2:
			imgSignedOne.setBackgroundResource(R.drawable.signed_one);
			imgSignedTwo.setBackgroundResource(R.drawable.signed_two);
			break;
		case 3:
			imgSignedOne.setBackgroundResource(R.drawable.signed_one);
			imgSignedTwo.setBackgroundResource(R.drawable.signed_two);
			imgSignedThree.setBackgroundResource(R.drawable.signed_three);
			break;
		default:
			imgSignedOne.setBackgroundResource(R.drawable.signed_one);
			imgSignedTwo.setBackgroundResource(R.drawable.signed_two);
			imgSignedThree.setBackgroundResource(R.drawable.signed_three);
			imgSignedFour.setBackgroundResource(R.drawable.signed_three);
			break;
		}
	}

	/**
	 * 设置签到按钮的事件
	 * 
	 * @param isTodatSigned
	 */
	private void updateSignBtn(boolean isTodatSigned) {
		// The false branch does not reset the background set by the true branch. The row is made
		// visible in both cases.
		if (isTodatSigned) {
			mRelSignNow.setEnabled(false);
			mTvSign.setEnabled(false);
			mTvSign.setBackgroundResource(R.drawable.bg_signed_now);
			mTvSign.setText(getResources().getString(
					R.string.mine_already_sign));
		} else {
			mRelSignNow.setEnabled(true);
			mTvSign.setEnabled(true);
			mTvSign.setText(getResources()
					.getString(R.string.wanbaegg_sign_now));
		}
		mRelSignNow.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据id初始化所有的View
	 */
	public void init() {
		mImgBack = (ImageView) findViewById(R.id.ivBack);
		mImgBack.setOnClickListener(this);

		// Each view registered here dispatches to onClick by id. mInviteNumber, mEggCount and the
		// day images get no listener.
		mTvCodeExchange = (TextView) findViewById(R.id.tv_invitation_code);
		mTvCodeExchange.setOnClickListener(this);
		mRelSignNow = (RelativeLayout) findViewById(R.id.rel_sign);
		mRelSignNow.setOnClickListener(this);
		mRelExchangeGift = (RelativeLayout) findViewById(R.id.rel_duihuan);
		mRelExchangeGift.setOnClickListener(this);

		mRelGotoComplete = (RelativeLayout) findViewById(R.id.rel_goto_complete);
		mRelGotoComplete.setOnClickListener(this);
		mTvGotoComplete = (TextView) findViewById(R.id.tvGoComplete);
		mTvGotoComplete.setOnClickListener(this);

		mRelGotoInvite = (RelativeLayout) findViewById(R.id.rel_goto_invite);
		mRelGotoInvite.setOnClickListener(this);
		mInviteNumber = (TextView) findViewById(R.id.tv_my_invitation_number_detail);

		mTvCopy = (TextView) findViewById(R.id.tvCopyNumber);
		mTvSign = (TextView) findViewById(R.id.tvSignNow);
		mTvCopy.setOnClickListener(this);
		mEggCount = (TextView) findViewById(R.id.tvMyWanbaEggCount);
		imgSignedOne = (ImageView) findViewById(R.id.img_sing_one);
		imgSignedTwo = (ImageView) findViewById(R.id.img_sing_two);
		imgSignedThree = (ImageView) findViewById(R.id.img_sing_three);
		imgSignedFour = (ImageView) findViewById(R.id.img_sing_four);

		// This fills the views only if user info is already loaded. setData also handles
		// getForumUserInfo returning null.
		if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
			setData(AppEngine.getInstance().getLoginInfoManager()
					.getUserInfos().getForumUserInfo());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
	}

	@Override
	public void onClick(View v) {
		// The checks are independent ifs rather than else-ifs. Each id matches one block, and two
		// ids share the profile-completion block.
		int resId = v.getId();
		if (resId == R.id.ivBack) {
			finish();
		}
		if (resId == R.id.tv_invitation_code) { // 使用邀请码
			MobclickAgent.onEvent(getContext(), "199", "Code");
			Utils.avoidDuplicateSubmit(mTvCodeExchange); // 防止重复点击
			IntentForwardUtils.gotoInvatationCodeExchangeFragment(this);
		}
		if (resId == R.id.rel_sign) { // 签到
			MobclickAgent.onEvent(getContext(), "197", "Sign in");
			// When logged out, the login flow starts and no request is sent. The duplicate-click
			// guard is applied in both cases.
			if (LoginManager.getInstance().isLogin()) {
				signIn();
				showProgressDialog();
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}
			Utils.avoidDuplicateSubmit(mRelSignNow);
		}
		if (resId == R.id.rel_duihuan) { // 兑换礼物
			Utils.avoidDuplicateSubmit(mRelExchangeGift);
			IntentForwardUtils.gotoWanbaEggExchangeActivity(getContext());
		}
		if (resId == R.id.rel_goto_complete || resId == R.id.tvGoComplete) { // 完善信息
			MobclickAgent.onEvent(getContext(), "197", "Complete");
			Utils.avoidDuplicateSubmit(mRelGotoComplete);
			IntentForwardUtils.gotoEditInfoFragment(getContext());
		}

		if (resId == R.id.rel_goto_invite) { // 邀请好友
			MobclickAgent.onEvent(getContext(), "197", "Invite");
			// Sharing needs a code. With an empty code, only an error toast is shown.
			if (TextUtils.isEmpty(mStrInviteCode)) {
				Toast.makeText(getContext(),
						getString(R.string.invite_code_error),
						Toast.LENGTH_LONG).show();
			} else {
				Utils.avoidDuplicateSubmit(mRelGotoInvite);
				String weiboContent = getString(R.string.invite_friend_title);
				String qqwxContent = String.format(
						getString(R.string.invite_friend_content), AppEngine
								.getInstance().getSettings().getUserName());
				IntentForwardUtils.gotoShareActivity(this, weiboContent, qqwxContent, generateInviteUrl(mStrInviteCode),
						true, 1, 2);

			}

		}

		if (resId == R.id.tvCopyNumber) {
			if (TextUtils.isEmpty(mStrInviteCode)) { // 生成邀请码
				MobclickAgent.onEvent(getContext(), "202", "Creat");
				Utils.avoidDuplicateSubmit(mTvCopy);
				genInviteCode();
			} else { // 拷贝邀请码
				MobclickAgent.onEvent(getContext(), "203", "Copy");
				// This copies the displayed text, which updateInviteCode keeps equal to
				// mStrInviteCode.
				mClipboardManager.setText(String.valueOf(mInviteNumber
						.getText().toString()));
				Toast.makeText(getContext(), R.string.invite_code_copy_succ,
						Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Builds the invite link from four values: the user id passed through CyptoUtils.encode, the
	 * invite code as given, and the nick and head image URL. The nick and head image URL are
	 * URL-encoded with the platform default charset.
	 */
	private String generateInviteUrl(String invateCode) {
	      
        String userId = String.valueOf(AppEngine.getInstance().getSettings().getUserId());
        userId = CyptoUtils.encode(userId);
        String nick = AppEngine.getInstance().getSettings().getUserName();
        String headImg = AppEngine.getInstance().getSettings().getUserHeadUrl();
        
        nick = URLEncoder.encode(nick);
        headImg = URLEncoder.encode(headImg);
        return String.format("http://share.example/2.4/appshare.aspx?userid=%1s&code=%2s&nick=%3s&headimg=%4s",
                userId, invateCode, nick, headImg);
    }

	
	
	@Override
	public void handleUIEvent(Message msg) {
		// Events 1002, 1003 and 1014 refresh only the coin count and completion state. Event 1016
		// runs the full setData, including sign days and the invite code.
		switch (msg.what) {
		case 1002:
		case 1003:
		case 1014:
			if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
				CSProto.StForumUser userInfo = AppEngine.getInstance()
						.getLoginInfoManager().getUserInfos()
						.getForumUserInfo();
				updateWanbaDan(userInfo.getGoldCoins());
				boolean isCompleteInfo = userInfo.hasBModifiedUserInfo();
				if (isCompleteInfo) {
					mTvGotoComplete.setText(getString(R.string.wanbaegg_already_complete));
					updateGotoCompleteBtn(false);
				}
			}
			break;
		// Event 1016 supplies user infos that were not yet loaded when the screen opened.
		case 1016:
			if (AppEngine.getInstance().getLoginInfoManager().getUserInfos() != null) {
				setData(AppEngine.getInstance().getLoginInfoManager()
						.getUserInfos().getForumUserInfo());
				
			}
			break;
		default:
			break;
		}

	}
}
