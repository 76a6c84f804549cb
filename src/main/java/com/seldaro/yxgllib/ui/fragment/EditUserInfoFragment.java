/*
 * An activity screen that edits the logged-in forum user's profile: nickname, signature, QQ
 * number, location, birthday, sex and avatar. setData fills the fields and stores the mBefore*
 * snapshot. getNowEditUserInfo reads the fields back into the mNow* values, so setData must run
 * first: the comparisons use the snapshot, and the birth time falls back to it. On confirm, a
 * changed profile is sent with HttpHelper.modifyUserInfo, and the back button offers to discard
 * changes. Server replies come to handleHttpResponse, sorted by command 66 (profile) or 1811
 * (avatar). Results from other screens come to handleUIEvent through the listeners added in
 * onActivityDisplayFinished and removed in onDestroy.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;
import CSProtocol.CSProto.ChangePortraitSC;
import CSProtocol.CSProto.ModifyUserInfoSC;
import CSProtocol.CSProto.eSex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.ChoosedAreaManager;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.UploadImageManager;
import com.seldaro.yxgllib.manager.UploadImageManager.OnUploadResultListener;
import com.seldaro.yxgllib.manager.UploadImageManager.UploadImageData;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.WLog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditUserInfoFragment extends NewBaseActivity implements OnClickListener, UIEventListener {

	private HeadView headView;
	/**
	 * Longest signature length that mSignTextWatcher allows, counted in chars.
	 */
	private int MAX_TEXT_LEN = 20;
	private static final int MAX_IMAGESIZE = 150;

	/*-----------------pic*/
	// 选择系统图库
	public static final int REQUEST_ALBUMS_IMAGE = 3;

	/*--------------user input*/
	private TextView edtNickName;
	private TextView edtSign;
	private TextView edtQqNum;
	private TextView edtFrom;
	private TextView edtBrith;
	private TextView edtSex;
	private View mSexLayout;

	private ImageView ivBack;
	private ImageView ivRight;
	private TextView tvTitle;
	private RelativeLayout rlChangeHead;
	private TextView mBtnOk;

	/**
	 * Snapshot of the profile as stored: filled by setData and updated from a successful save
	 * reply, so that confirm and back compare against the last saved values.
	 */
	private int mBeforeBrithTime;
	private String mBeforeUserName;
	private String mBeforeSign;
	private String mBeforeQQNum;
	private String mBeforeLocation;
	private eSex mBeforeSex;

	/**
	 * Values read from the input fields by getNowEditUserInfo; mNowBrithTime is in epoch seconds,
	 * like mBeforeBrithTime.
	 */
	private String mNowSign;
	private String mNowUserName;
	private String mNowQQNum;
	private int mNowBrithTime;
	private String mNowLocation;
	private eSex mNowSex;

	/**
	 * Last date from the picker, with a zero-based month; mYear stays 0 until a date is picked,
	 * and getNowEditUserInfo treats 0 as "not picked".
	 */
	private int mYear, mMonthOfYear, mDayOfMonth;

	private View mBirthDayView;

	// Trims the last typed character once the signature exceeds MAX_TEXT_LEN
	private TextWatcher mSignTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int nSelStart = edtSign.getSelectionStart();
			int nSelEnd = edtSign.getSelectionEnd();
			boolean nOverMaxLength;
			if (s.length() > MAX_TEXT_LEN) {
				nOverMaxLength = true;
			} else {
				nOverMaxLength = false;
			}
			if (nOverMaxLength) {
				Toast.makeText(getContext(), R.string.publish_sign_too_long, Toast.LENGTH_LONG).show();
				// Deletes from one before the cursor to the selection end, which drops the char
				// just typed; with the cursor at 21 after a 21st char, range 20 to 21 goes.
				s.delete(nSelStart - 1, nSelEnd);
				edtSign.setTextKeepState(s);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_edituserinfo);
		setConvertView(R.id.editinfo_parent);
		applySkin();
	}

	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		// Listeners are added before init, so area and input results that arrive once the fields
		// exist can be handled.
		registerEvent();
		init();
		setSlashFunction(0, R.id.editinfo_parent);
	}

	protected void init() {
		mPageName = "MineFragment";
		/*----------titlebar---------*/
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.mine_editinfo);
		ivBack.setOnClickListener(this);
		headView = (HeadView) findViewById(R.id.headView);

		mBtnOk = (TextView) findViewById(R.id.sure);

		rlChangeHead = (RelativeLayout) findViewById(R.id.rlChangeHead);
		edtNickName = (TextView) findViewById(R.id.edtNickName);

		mSexLayout = findViewById(R.id.sex);
		edtSex = (TextView) findViewById(R.id.edtSex);
		edtSign = (TextView) findViewById(R.id.edtSign);

		edtQqNum = (TextView) findViewById(R.id.qqNum);
		edtBrith = (TextView) findViewById(R.id.brithNum);
		edtFrom = (TextView) findViewById(R.id.fromWhere);
		edtNickName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The codes 1, 2 and 3 passed here are the ones refreshInputText maps back to
				// nickname, QQ and signature when the input screen's text returns as a UI event.
				IntentForwardUtils.gotoEditUserInfoInputActivity(getContext(),
						1, edtNickName.getText().toString().trim());
			}
		});
		edtQqNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentForwardUtils.gotoEditUserInfoInputActivity(getContext(),
						2, edtQqNum.getText().toString().trim());
			}
		});
		edtSign.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentForwardUtils.gotoEditUserInfoInputActivity(getContext(),
						3, edtSign.getText().toString().trim());
			}
		});
		mBirthDayView = findViewById(R.id.rlBrith);
		mBirthDayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(getContext(), new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// These fields, not the text shown, are what getNowEditUserInfo turns into
						// a birth time.
						mYear = year;
						mMonthOfYear = monthOfYear;
						mDayOfMonth = dayOfMonth;
						// The shown text has no zero padding and adds 1 to the zero-based month,
						// so year 1990, month 4, day 7 shows as "1990-5-7".
						edtBrith.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
					}
				}, 1990, 1, 1);
				dialog.show();
			}
		});
		edtFrom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				IntentForwardUtils.gotoChooseAreaActiviy(getContext());
			}
		});
		mSexLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The list order is male then female, so position 0 or 1 picks the text shown;
				// getNowEditUserInfo later maps that text back to an eSex value.
				final String[] sexText = new String[]{getString(R.string.sex_male), getString
						(R
						.string.sex_female)};
				BottomListDialog dialog = new BottomListDialog(getContext());
				dialog.setData(sexText);
				dialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
					@Override
					public void onContentItemClick(int position) {
						edtSex.setText(sexText[position]);
					}
				});
				dialog.show();
			}
		});
		rlChangeHead.setOnClickListener(this);

		// setData must come first: getNowEditUserInfo copies mBeforeBrithTime when no date has
		// been picked.
		setData();
		getNowEditUserInfo();
		mBtnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getNowEditUserInfo();

				// Sex and birth time compare by identity and value, and the strings by equals,
				// with the snapshot on the left.
				if (mBeforeSign.equals(mNowSign)
						&& mBeforeUserName.equals(mNowUserName)
						&& mBeforeSex == mNowSex
						&& mBeforeQQNum.equals(mNowQQNum)
						&& mBeforeLocation.equals(mNowLocation) 
						&& mBeforeBrithTime == mNowBrithTime) {
					Toast.makeText(getContext(), R.string.no_edit_info,
							Toast.LENGTH_SHORT).show();
				} else {
					modifyUserInfoWithoutHead();
				}
			}
		});
		
	}
	
	private void getNowEditUserInfo(){
		mNowUserName = edtNickName.getText().toString().trim();
		mNowSign = edtSign.getText().toString().trim();
		mNowQQNum = edtQqNum.getText().toString().trim();
		String brithDay = edtBrith.getText().toString().trim();
		mNowLocation = edtFrom.getText().toString().trim();
		String sex = edtSex.getText().toString().trim();
		// Any text other than the male string, including empty text, counts as female.
		mNowSex = eSex.E_Sex_F;
		if (sex.equals(getString(R.string.sex_male))) {
			mNowSex = eSex.E_Sex_M;
		}

		// Until a date is picked the saved birth time stays. A picked date is rebuilt from mYear,
		// mMonthOfYear and mDayOfMonth, not from the text shown. For example, 1990, month 0 and
		// day 5 give "19900105". That string is parsed at local midnight, and the epoch
		// milliseconds are divided by 1000 into an int of seconds.
		mNowBrithTime = mBeforeBrithTime;
		if (mYear != 0 && !TextUtils.isEmpty(brithDay)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			try {
				StringBuffer sb = new StringBuffer();
				sb.append(mYear);
				if (mMonthOfYear + 1 < 10) {
					sb.append("0");
				}
				sb.append(mMonthOfYear + 1);
				if (mDayOfMonth < 10) {
					sb.append("0");
				}
				sb.append(mDayOfMonth);
				Date date = sdf.parse(sb.toString());
				// Dividing epoch milliseconds by 1000 gives seconds, which fit in an int for dates
				// up to 2038.
				int bridayDayTime = (int) (date.getTime() /1000);
				mNowBrithTime = bridayDayTime;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void getImageFromAlbum() {
		// The result comes back to onActivityResult under REQUEST_ALBUMS_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}

	private void gotoUserCenter() {
		Bundle arg = new Bundle();
		arg.putInt("userId", AppEngine.getInstance().getSettings().getUserId());
	}

	private String getBirthday(String time){
		// Parses a "yyyy-MM-dd-HH-mm-ss" string and keeps the first 10 digits of the millisecond
		// count. For the 13-digit values of recent dates, that drops the last three digits and
		// leaves seconds. Returns null if parsing fails.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
				Locale.CHINA);
		Date date;
		String times = null;
		try {
			date = sdr.parse(time);

			long l = date.getTime();    
			times = String.valueOf(l).substring(0, 10);
			Log.d("--444444---",times);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ivBack) {
			// Rereads the fields so that back uses the same change test as the confirm button,
			// only negated.
			getNowEditUserInfo();
			if(!mBeforeSign.equals(mNowSign)
					|| !mBeforeUserName.equals(mNowUserName)
					|| mBeforeSex != mNowSex
					|| !mBeforeQQNum.equals(mNowQQNum)
					|| !mBeforeLocation.equals(mNowLocation)
					|| mBeforeBrithTime != mNowBrithTime){
				DialogUtils.show2BtnDialog(getContext(),getString(R.string.is_need_save_change),getString(R.string.cancle_change), getString(R.string.continue_change), 
						new DialogInterface.OnClickListener(){
	
							// The first button discards the edits and closes the screen.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						},new DialogInterface.OnClickListener(){
	
							// The second button only closes the dialog, leaving the edits on
							// screen.
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}else{
				finish();
			}
		} else if (id == R.id.headView) {
			// A logged-in user goes to gotoUserCenter, and anyone else is sent to log in.
			if (LoginManager.getInstance().isLogin()) {
				gotoUserCenter();
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}
		} else if (id == R.id.rlChangeHead) {
			getImageFromAlbum();
		} else if (id == R.id.fromWhere) {
			IntentForwardUtils.gotoChooseAreaActiviy(getContext());
		}
	}

	private void modifyUserInfoWithoutHead() {
		CSProto.StForumUser user = AppEngine.getInstance().getLoginInfoManager()
				.getUserInfos().getForumUserInfo();
		// Checks run in order: an empty nickname is refused first, then a QQ number with
		// non-digits. An empty QQ number passes.
		if (TextUtils.isEmpty(mNowUserName)) {
			Toast.makeText(getContext(),
					R.string.hint_adduserinfo_nickname_empty,
					Toast.LENGTH_SHORT).show();
		} else if(!TextUtils.isEmpty(mNowQQNum) && !TextUtils.isDigitsOnly(mNowQQNum)){
			Toast.makeText(getContext(), getString(R.string.input_only_number), Toast.LENGTH_SHORT).show();
		}else {
			// The progress dialog is removed in handleHttpResponse, both for the command 66 reply
			// and for a network failure.
			showProgressDialog();
			HttpHelper
					.modifyUserInfo(
							mHandler,
							user.getUserName().equals(mNowUserName) ? null : mNowUserName,
							mNowSign,
							mNowSex,
							mNowBrithTime,
							mNowQQNum,
							mNowLocation
							);
		}
	}

	private void setData() {
		if (LoginManager.getInstance().isLogin()) {
			CSProto.StForumUser user = AppEngine
					.getInstance()
					.getLoginInfoManager()
					.getUserInfos()
					.getForumUserInfo();
			// Without user data the mBefore* fields stay unset and the views keep their layout
			// defaults.
			if(user == null){
				return;
			}
			headView.setHeadAndFlag(user, this);
			mBeforeUserName = user.getUserName();
			edtNickName.setText(user.getUserName());


			if (user.getSex() == eSex.E_Sex_M) {
				edtSex.setText(getString(R.string.sex_male));
			} else {
				edtSex.setText(getString(R.string.sex_female));

			}
			edtSign.setText(user.getDescText());

			mBeforeSign = user.getDescText();

			mBeforeUserName = user.getUserName();
			mBeforeSex = user.getSex();
			mBeforeLocation = user.getLocation();
			mBeforeQQNum = user.getQQ();
			mBeforeBrithTime = user.getBirthTime();

			edtQqNum.setText(user.getQQ());
			edtFrom.setText(user.getLocation());
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// The 1000L long factor keeps the product from overflowing an int: 631152000 seconds
			// becomes 631152000000 ms, which formats as 1990-01-01 in UTC. The date is formatted
			// in the device's default time zone.
			long bridyTime = user.getBirthTime() * 1000l;
			String date = sdf.format(new Date(bridyTime));
			edtBrith.setText(date);
		} else {
			// A logged-out user sees only the default avatar, with the flag icon hidden.
			headView.getIvHead().setImageResource(R.drawable.default_head);
			headView.getIvHeadFlag().setVisibility(View.GONE);
		}
	}

	private int getEditLength(String str) {
		try {
			// Encodes to GB2312 and reads each byte back as one ISO-8859-1 char, so the string
			// length becomes the byte count. If the charset is missing, the string is left as it
			// was.
			str = new String(str.getBytes("gb2312"), "iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int selectedLength;
		// Halves the byte count, rounding up: "ab" plus one Chinese char is 4 bytes, which gives
		// 2, and "abc" is 3 bytes, which also gives 2.
		if (str.length() % 2 != 0) {
			selectedLength = (str.length() / 2) + 1;
		} else {
			selectedLength = str.length() / 2;
		}
		return selectedLength;
	}

	private void registerEvent() {
		// The same four event ids are removed in unRegisterEvent, and handleUIEvent acts on 1016,
		// 1053 and 1057.
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1016, this);
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1017, this);
		AppEngine
		.getInstance()
		.getEventController()
		.addUIEventListener(
				1053,
				this);

	
		AppEngine
		.getInstance()
		.getEventController()
		.addUIEventListener(1057,
				this);
	}

	private void unRegisterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1016, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1017, this);
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1053, this);
		AppEngine
		.getInstance()
		.getEventController()
		.removeUIEventListener(
				1057,
				this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterEvent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the keyboard whenever the screen leaves the foreground.
		Utils.hideSoftKeyBoard(edtNickName);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			// arg1 holds the command of the reply: 66 for the profile change, 1811 for the avatar
			// change.
			if (msg.arg1 == 66) {
				removeProgressDialog();
				ModifyUserInfoSC sc = (ModifyUserInfoSC) msg.obj;
				if (sc != null) {
					WLog.d("phil",
							"sc.getRet() : " + sc.getRet());
					if (sc.getRet() == CSProto.eCommRet.Succ) {

						// Nickname and sex always replace the snapshot. Signature, location and QQ
						// replace it only if non-null, and birth time only if positive, so missing
						// fields keep the old values.
						mBeforeUserName = sc.getNickName();
						if (sc.getDescText() != null) {
							mBeforeSign = sc.getDescText();
						}
						mBeforeSex = sc.getSex();
						if (sc.getLocation() != null) {
							mBeforeLocation = sc.getLocation();
						}
						if (sc.getQQ() != null) {
							mBeforeQQNum = sc.getQQ();
						}
						if (sc.getBirthTime() > 0) {
							mBeforeBrithTime = sc.getBirthTime();
						}
						// Reports the score and gold coins earned to the login info manager, which
						// is marked as first-changed when any coins were earned.
						AppEngine
								.getInstance()
								.getLoginInfoManager()
								.setWanbaDouDanChanged(sc.getScoreGet(),
										sc.getGoldCoinsGet());
						if (sc.getGoldCoinsGet() > 0) {
							AppEngine.getInstance().getLoginInfoManager()
									.setEditInfoFirstChanged(true);
						}
						AppEngine
								.getInstance()
								.getLoginInfoManager()
								.setUserInfoChanged(sc.getHeadPic(),
										sc.getNickName(), sc.getSex(),
										sc.getDescText());

						AppEngine
								.getInstance()
								.getLoginInfoManager()
								.setUserInfoChanged(sc.getBirthTime(),
										sc.getQQ(),
										sc.getLocation());
						// The saved user name in settings changes only when the reply has a
						// non-empty nickname.
						if (!TextUtils.isEmpty(sc.getNickName())) {
							AppEngine.getInstance().getSettings()
									.setUserName(sc.getNickName());
						}
						// Event 1003 is dispatched after every successful save, both here and for
						// the avatar.
						Message message = AppEngine.getInstance()
								.getEventDispatcher()
								.obtainMessage(1003);
						AppEngine.getInstance().getEventDispatcher()
								.dispatchMessage(message);
						Toast.makeText(
								getContext(),
								getString(R.string.hint_adduserinfo_suc)
										+ CommonUtils
												.getWanBaDouDanHint(
														getContext(),
														sc.getScoreGet(),
														sc.getGoldCoinsGet()),
														Toast.LENGTH_SHORT).show();
					} else if (sc.getRet() == CSProto.eCommRet.Save2) {
						Toast.makeText(getContext(),
								R.string.hint_adduserinfo_fail,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(),
								R.string.edit_userinfo_fail,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.arg1 == 1811) {
				removeProgressDialog();
				ChangePortraitSC sc = (ChangePortraitSC) msg.obj;
				// Return number 1 is treated as success for the avatar change.
				if (sc != null && sc.getRet().getNumber() == 1) {
					WLog.d("phil",
							"changed headUrl : " + sc.getPortraitUrl());
					headView.setHead(sc.getPortraitUrl());
					// The avatar view is always set to the returned URL, but settings store it
					// only when it is non-empty.
					if (!TextUtils.isEmpty(sc.getPortraitUrl())) {
						AppEngine.getInstance().getSettings()
								.setUserHeadUrl(sc.getPortraitUrl());
					}
					AppEngine.getInstance().getLoginInfoManager().setUserHeadChanged(sc.getPortraitUrl());
					Message message = AppEngine.getInstance()
							.getEventDispatcher()
							.obtainMessage(1003);
					AppEngine.getInstance().getEventDispatcher()
							.dispatchMessage(message);
					Toast.makeText(
							getContext(),
							getString(R.string.hint_adduserinfo_suc)
									+ CommonUtils
											.getWanBaDouDanHint(
													getContext(),
													sc.getBonusScore(),
													sc.getBonusWbd()),
													Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(),
							R.string.change_headview_failed,
							Toast.LENGTH_SHORT).show();
				}
			}

		} else {
			removeProgressDialog();
			if(msg.obj != null){
				// On failure, msg.obj holds the command as an Integer, and it picks the message
				// shown: 66 gets a modify-failed toast, and 1811 a network error toast.
				int cmd = (Integer) msg.obj;
				if(cmd == 66){
					Toast.makeText(getContext(), getString(R.string.modify_user_fail), Toast.LENGTH_LONG).show();
				}else if(cmd == 1811){
					Toast.makeText(getContext(), getString(R.string.network_erro), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private void refreshHeadUrl(String hearUrl) {
		WLog.d("phil", "hearUrl : " + hearUrl);
		headView.setHead(hearUrl);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUMS_IMAGE) {
			if (resultCode == Activity.RESULT_OK && null != data) {
				// 获取系统选择图片成功后传过来的图片的url
				Uri uri = data.getData();
				// A null Uri or an empty resolved path ends with the same insert-error toast, and
				// nothing is uploaded.
				if (uri == null) {
					Toast.makeText(getContext(), getString(R.string.insert_pic_error), Toast.LENGTH_LONG)
							.show();
					return;
				}
				String imgPath = CommonUtils.getPath(uri, this);
				if (!TextUtils.isEmpty(imgPath)) {
					// The upload dialog stays up through the upload and the change request, and is
					// removed by handleHttpResponse or by the failure branch of uploadPic.
					showProgressDialog(R.string.user_header_uploading);
					WLog.d("phil", "imgPath : " + imgPath);
					uploadPic(imgPath);
				} else {
					Toast.makeText(getContext(), getString(R.string.insert_pic_error), Toast.LENGTH_LONG)
							.show();
				}
			}
		}
	}

	private void uploadPic(String imgPath) {
		List<String> imagePaths = new ArrayList<String>();
		imagePaths.add(imgPath);
		UploadImageManager.getInstance().asynUploadPic(imagePaths, new OnUploadResultListener() {
			@Override
			public void onUploadResult(boolean isSuc, List<UploadImageData> urls) {
				// Only the first returned URL is used, since the list holds one path. It goes to
				// changeHeadView, whose reply comes back as command 1811.
				if (isSuc && urls != null && urls.size() > 0) {
					HttpHelper.changeHeadView(mHandler, urls.get(0).imageUrl);
				} else {
					// Posting to mHandler runs the dialog removal and the toast on the handler's
					// thread, not the upload callback's thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							removeProgressDialog();
							Toast.makeText(getContext(), getString(R.string.network_upload_pic_fail), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1016:
			// 1016 reloads all fields and returns without reading arg1 or obj.
			setData();
			return;
		case 1053:
			// No province and no city clears the location. A city gives province and city joined
			// with no separator, so "A" and "B" give "AB". Otherwise the province alone is shown.
			if (ChoosedAreaManager.getInstance().getProvince() == null
					&& ChoosedAreaManager.getInstance().getCity() == null) {
				edtFrom.setText(null);
			} else {
				if (ChoosedAreaManager.getInstance().getCity() != null) {
					edtFrom.setText(ChoosedAreaManager.getInstance()
							.getProvince()
							+ ChoosedAreaManager.getInstance().getCity());
				} else {
					edtFrom.setText(ChoosedAreaManager.getInstance()
							.getProvince());
				}
			}
			break;
		case 1057:
			break;
		default:
			return;
		}
		// 1053 and 1057 both fall through to here: arg1 is read as the field code and obj as the
		// new text.
		int type = msg.arg1;
		String inputText = (String)msg.obj;
		refreshInputText(type,inputText);
	}
	
	private void refreshInputText(int type,String inputText){
		// Empty text leaves the field unchanged, and codes other than 1, 2 and 3 are ignored.
		if(!TextUtils.isEmpty(inputText)){
			switch (type) {
		        case 1:
		        	edtNickName.setText(inputText);
		        break;
		        case 2:
		        	edtQqNum.setText(inputText);
		        break;
		        case 3:
		        	edtSign.setText(inputText);
		        break;
			}
		}
	}
}
