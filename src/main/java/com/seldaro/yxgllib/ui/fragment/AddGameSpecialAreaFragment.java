/*
 * Lets the user apply to create a game special area by entering a name, picking a kind from a
 * bottom dialog and giving a reason; submit then sends the application through HttpHelper. Views
 * are looked up and wired only in onActivityDisplayFinished, not in onCreate. Submit checks its
 * inputs in a fixed order and shows the first failure in a single hint line, and the request is
 * sent only when every check passes. handleHttpResponse closes the progress dialog and, on
 * success, swaps the input panel for a confirmation panel.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SpecialAreaRankingMananger;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.BottomListDialog;
import com.seldaro.yxgllib.utils.IntentForwardUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class AddGameSpecialAreaFragment extends NewBaseActivity{
	private TextView mSubmit;
	private EditText mInputName,mAddReason;
	private TextView mChooseKinds,mAlreadyHaveSpecialArea,mCheckSpecialArea,mApplyNeed;
	private ImageView mBack;
	private View mLine;
	private LinearLayout mAdding,mAddSuc;
	/**
	 * Upper bound on what getEditLength returns for the trimmed name.
	 */
	private static final int MOST_NAME_NUM = 12;
	/**
	 * Id of the chosen kind; it stays 0 until a kind is picked, and the empty-kind check keeps a
	 * submit from going out before that.
	 */
	private int mKindsId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_game_specialarea_layout);
	}
	
	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		init();
	}
	
	private void init() {
		mBack = (ImageView) findViewById(R.id.ivBack);
		mSubmit = (TextView) findViewById(R.id.submit);
		mInputName = (EditText) findViewById(R.id.inputName);
		mChooseKinds = (TextView) findViewById(R.id.chooseSpecialAreaKinds);
		mAlreadyHaveSpecialArea = (TextView) findViewById(R.id.alreadyHaveSpecialArea);
		mLine = findViewById(R.id.line);
		mAddReason = (EditText) findViewById(R.id.addReason);
		mAdding = (LinearLayout) findViewById(R.id.adding);
		mAddSuc = (LinearLayout) findViewById(R.id.addSuc);
		mCheckSpecialArea = (TextView) findViewById(R.id.checkSpecialArea);
		mApplyNeed = (TextView) findViewById(R.id.applyNeed);
		
		mApplyNeed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				IntentForwardUtils.gotoManagerDiscreptionActivity(getContext());
			}
		});
		
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty name, name too long, no kind chosen, empty
				// reason, then a duplicate name; each failure shows the same hint view and divider
				// with its own message.
				if(TextUtils.isEmpty(mInputName.getText().toString().trim())){
					mAlreadyHaveSpecialArea.setVisibility(View.VISIBLE);
					mLine.setVisibility(View.VISIBLE);
					mAlreadyHaveSpecialArea.setText(R.string.special_area_name_empty);
				}else if(getEditLength(mInputName.getText().toString().trim())>MOST_NAME_NUM){
					mAlreadyHaveSpecialArea.setVisibility(View.VISIBLE);
					mLine.setVisibility(View.VISIBLE);
					mAlreadyHaveSpecialArea.setText(R.string.special_area_name_num);
				}else if(TextUtils.isEmpty(mChooseKinds.getText().toString().trim())){
					mAlreadyHaveSpecialArea.setVisibility(View.VISIBLE);
					mLine.setVisibility(View.VISIBLE);
					mAlreadyHaveSpecialArea.setText(R.string.special_area_kinds_empty);
				}else if(TextUtils.isEmpty(mAddReason.getText().toString().trim())){
					mAlreadyHaveSpecialArea.setVisibility(View.VISIBLE);
					mLine.setVisibility(View.VISIBLE);
					mAlreadyHaveSpecialArea.setText(R.string.special_area_reason_empty);
				}else if(alreadyHaveSpecialArea()){
					mAlreadyHaveSpecialArea.setVisibility(View.VISIBLE);
					mLine.setVisibility(View.VISIBLE);
					mAlreadyHaveSpecialArea.setText(R.string.already_have_specail_area);
				}else{
					// Sends the trimmed name and reason with mKindsId; the reply arrives in
					// handleHttpResponse through mHandler.
					HttpHelper.addSpecialArea(mHandler, mInputName.getText().toString().trim(), mKindsId, mAddReason.getText().toString().trim());
				}
			}
		});
		
		mChooseKinds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSpecialAreaKinds();
			}
		});
		
	}
	
	/**
	 * Collects the game real name of every family from the family data manager and tests whether
	 * the typed name, compared as entered without trimming, is among them.
	 */
	private boolean alreadyHaveSpecialArea(){
		List<CSProto.FamilyStruct> allSpecialAreaList = AppEngine.getInstance().getFamilyDataManager().getAllFamilies();
		List<String> gameList = new ArrayList<String>();
		for (int i = 0; i < allSpecialAreaList.size(); i++) {
			gameList.add(i,allSpecialAreaList.get(i).getGameRealName());
		}
		return gameList.contains(mInputName.getText().toString());
	}
	
	private void showSpecialAreaKinds(){
		// The first tab item is skipped; only the remaining ones are selectable kinds
		final List<CSProto.GameTabItem> gameTabItems = SpecialAreaRankingMananger.getInstance().getTabItems();
		// Needs at least one tab item, or the array size would be negative; with four items the
		// dialog lists items 1 to 3.
		final String[] kindsList = new String[gameTabItems.size()-1];
		for(int i=0;i<gameTabItems.size()-1;i++){
			kindsList[i]=gameTabItems.get(i+1).getName();
		}

		final BottomListDialog BottomlistDialog = new BottomListDialog(getContext());
		BottomlistDialog.setData(kindsList);
		BottomlistDialog.show();
		BottomlistDialog.setOnItemClick(new BottomListDialog.OnContentClickListener() {
			
			@Override
			public void onContentItemClick(int position) {
				String kind = String.valueOf(kindsList[position]);
				mChooseKinds.setText(kind);
				// Dialog position p maps back to tab item p+1, so tapping the first row stores the
				// id of item 1.
				mKindsId = gameTabItems.get(position+1).getId();
			}
		});
	}
	
	// Length in gb2312 bytes halved, so a Chinese character counts as one and an ASCII character as half
	private int getEditLength(String str){
		int destLen=0;
		try {
			// Decoding the gb2312 bytes again as iso-8859-1 gives one char per byte, so the length
			// equals the byte count; if gb2312 is unavailable, the original string is measured
			// instead.
			str =new String(str.getBytes("gb2312"),"iso-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Rounds up: "abc" is 3 bytes and gives 2, and a 12-character Chinese name is 24 bytes and
		// gives 12, the largest length accepted.
		destLen = (str.length() % 2 == 0) ? str.length() / 2 : str.length() / 2 + 1;
		return destLen;
	}

	@Override
	public void handleHttpResponse(Message msg) {
		removeProgressDialog();
		if(checkNetworkMsg(msg)){
			if (msg.arg1 == 1601) {
				CSProto.GameApplySC gameApplySC = (CSProto.GameApplySC) msg.obj;
				// Ret 1 is success, ret 12 shows the already-submitted message, and anything else,
				// including a null body, is a system error; responses with other command codes
				// only close the dialog.
				if(gameApplySC != null && gameApplySC.getRet().getNumber() == 1){
					mAdding.setVisibility(View.GONE);
					mAddSuc.setVisibility(View.VISIBLE);
					mSubmit.setVisibility(View.GONE);
					mCheckSpecialArea.setText(String.format(getContext().getString(
							R.string.already_submit_check,mInputName.getText().toString().trim())));
				}else if(gameApplySC != null && gameApplySC.getRet().getNumber() == 12){
					Toast.makeText(getContext(), R.string.special_area_already_submit, Toast.LENGTH_SHORT).show(); 
				}else{
					Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_SHORT).show(); 
				}
			}
		}else{
			// A network failure shows the same system error toast, whichever request it belongs
			// to.
			Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_SHORT).show();
		}
	}
}
