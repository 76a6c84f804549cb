/*
 * Activity showing one application's details for the audit ID in its intent, with refuse and agree
 * actions. onCreate looks up the views and requests the detail; a successful 1611 reply fills the
 * views, and a failure switches to a failure panel with a retry. The refuse and agree actions send
 * setManagerStatus. A successful 1608 reply dispatches event 1047 or 1048 so the list screens
 * refresh, opens the success screen on approval, and updates the status area. mAuthorName is set
 * while filling the views and is later passed to the success screen.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.WBApplication;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 吧务审核中的个人中心信息
 */
public class ManagercheckUserCenterFragment extends NewBaseActivity {

	/**
	 * Intent extra keys; missing audit or game IDs default to 0.
	 */
	public static final String KEY_GAME_NAME = "game_name";
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_AUDIT_ID = "audit_id";
	
	private ImageView mBack;
	private HeadView mHeadView;
	private TextView mAuthor;
	private ImageView mSex;
	private ImageView mLevel;
	private TextView mTime;
	private TextView mQqNum;
	private TextView mApplyReason;
	private TextView mRefus;
	private TextView mAgree;
	private TextView mStatus;
	private String mGameName;
	private int mAuditId;
	private LinearLayout mRealUI;
	private LinearLayout mFailedUI;
	private TextView mRefresh;
	private int mGameId;
	private String mAuthorName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_check_user_center_layout);
		// Unlike the description page, views are set up directly in onCreate.
		init();
	}

	private void initArguments() {
		if (getIntent() != null) {
			mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
			mAuditId = getIntent().getIntExtra(KEY_AUDIT_ID, 0);
			mGameId = getIntent().getIntExtra(KEY_GAME_ID, 0);
		}
	}
	
	private void init() {
		initArguments();
		mBack = (ImageView) findViewById(R.id.ivBack);
		mHeadView = (HeadView) findViewById(R.id.headView);
		mAuthor = (TextView) findViewById(R.id.name);
		mSex = (ImageView) findViewById(R.id.sex);
		mLevel = (ImageView) findViewById(R.id.level);
		mTime = (TextView) findViewById(R.id.time);
		mQqNum = (TextView) findViewById(R.id.qqNum);
		mApplyReason = (TextView) findViewById(R.id.applyReason);
		mRefus = (TextView) findViewById(R.id.refuse);
		mAgree = (TextView) findViewById(R.id.agree);
		mStatus = (TextView) findViewById(R.id.status);
		mRealUI = (LinearLayout) findViewById(R.id.realUI);
		mFailedUI = (LinearLayout) findViewById(R.id.failedUi);
		mRefresh = (TextView) findViewById(R.id.refresh);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRefus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"226","refuse");
				// The buttons are not hidden on click; they disappear only after a successful
				// reply, through setStatus.
				setManagerStatus(CSProto.eApplyStatus.APPLY_STATUS_REJECTED);
			}
		});
		
		mAgree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),"226","appoint");
				setManagerStatus(CSProto.eApplyStatus.APPLY_STATUS_APPROVED);
			}
		});
		
		loadManagerInfo();
	}
	
	private void setManagerStatus(CSProto.eApplyStatus auditStatus) {
		// The reply arrives in handleHttpResponse as command 1608.
		HttpHelper.setManagerStatus(mHandler, mAuditId, mGameId, auditStatus);
	}

	private void loadManagerInfo() {
		HttpHelper.getManagerCheckUserCenter(mHandler, mAuditId);
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
		if(checkNetworkMsg(msg)){
			if(msg.arg1 == 1611 ){
				CSProto.GameGetApplicationDetailSC sc = (CSProto.GameGetApplicationDetailSC)msg.obj;
				if(sc != null && sc.getRet().getNumber() == 1){
					// Ret 1 fills the views; a null reply or any other code shows sys_error and
					// the failure panel.
					RefreshManagerInfo(sc.getItem());
				}else {
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.sys_error), Toast.LENGTH_LONG).show();
					showFailView();
				}
			}else if(msg.arg1 == 1608){
				CSProto.GameReplyApplicationSC sc = (CSProto.GameReplyApplicationSC)msg.obj;
				if(sc != null && sc.getRet().getNumber() == 1){
					// The branch follows the status returned in the reply, not which button was
					// pressed.
					if(sc.getStatus() == CSProto.eApplyStatus.APPLY_STATUS_APPROVED){
						IntentForwardUtils.gotoAgreeManagerSucActivity(getContext(), mGameName, mAuthorName, 1);	
						// 成为吧务刷新吧务审核和吧务列表
						Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1047);
						AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					} else {
						// 不同意就刷新吧务审核
						Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1048);
						AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
					}
					setStatus(sc.getStatus());
				} else if(sc != null && sc.getRet().getNumber() == 19){
					Toast toast = Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.manager_num_up_tolimit), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}else {
			if(msg.obj != null){
				int cmd = (Integer)msg.obj;
				if(cmd == 1611){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
					showFailView();
				} else if(cmd == 1608){
					Toast.makeText(getContext(), WBApplication.getSelf().getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Approved, rejected and removed each show a label and hide both buttons; the label's selected
	 * state is false only for approved. Any other status hides the label and shows both buttons.
	 */
	private void setStatus(CSProto.eApplyStatus auditStatus) {
		if(auditStatus == CSProto.eApplyStatus.APPLY_STATUS_APPROVED){
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setSelected(false);
			mStatus.setText(R.string.apply_agreed);
			mRefus.setVisibility(View.GONE);
			mAgree.setVisibility(View.GONE);
		} else if(auditStatus == CSProto.eApplyStatus.APPLY_STATUS_REJECTED){
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setSelected(true);
			mStatus.setText(R.string.apply_refused);
			mRefus.setVisibility(View.GONE);
			mAgree.setVisibility(View.GONE);
		} else if(auditStatus == CSProto.eApplyStatus.APPLY_STATUS_REMOVED){
			mStatus.setVisibility(View.VISIBLE);
			mStatus.setSelected(true);
			mStatus.setText(R.string.apply_cancle);
			mRefus.setVisibility(View.GONE);
			mAgree.setVisibility(View.GONE);
		} else {
			mStatus.setVisibility(View.GONE);
			mRefus.setVisibility(View.VISIBLE);
			mAgree.setVisibility(View.VISIBLE);
		}
	}

	private void showFailView() {
		mRealUI.setVisibility(View.GONE);
		mFailedUI.setVisibility(View.VISIBLE);
		// The retry listener is attached each time the panel is shown; a later successful reply
		// makes the details visible again in RefreshManagerInfo.
		mRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 重新加载吧务信息
				loadManagerInfo();
			}
		});
	}

	private void RefreshManagerInfo(CSProto.ApplicationItem item) {
		mRealUI.setVisibility(View.VISIBLE);
		mFailedUI.setVisibility(View.GONE);
		mHeadView.setHead(item.getUserInfo().getUserHeadPic());
		// A blank user name falls back to "用户" plus the user ID, so ID 42 gives "用户42"; the
		// on-screen name uses the username_tips format with the ID instead.
		if(TextUtils.isEmpty(item.getUserInfo().getUserName())){
			mAuthorName = "用户" + item.getUserInfo().getUserId();
		}else{
			mAuthorName = item.getUserInfo().getUserName();
		}
		if(TextUtils.isEmpty(item.getUserInfo().getUserName())){
			mAuthor.setText(String.format(
					getContext().getResources().getString(R.string.username_tips),
					item.getUserInfo().getUserId()));
		}else{
			mAuthor.setText(String.valueOf(item.getUserInfo().getUserName()));
		}
		if(item.getUserInfo().getSex() == CSProto.eSex.E_Sex_M){
			mSex.setImageResource(R.drawable.icon_sex_man);
		}else if(item.getUserInfo().getSex() == CSProto.eSex.E_Sex_F){
			mSex.setImageResource(R.drawable.icon_sex_woman);
		}else{
			// An unrecognised sex value hides the icon.
			mSex.setVisibility(View.GONE);
		}
		
		CommonUtils.setUsersLevelPic(getContext(),
				item.getUserInfo().getHeadLevel(), mLevel);
		mQqNum.setText(String.valueOf(item.getQq()));
		// The status area is rebuilt from the loaded detail, so an application already decided
		// shows its label instead of the buttons.
		setStatus(item.getStatus());
		mApplyReason.setText(String.valueOf(item.getReason()));
	}
}
