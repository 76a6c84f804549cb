/*
 * A compose screen for a short text post with one gallery picture, tied to a game id and sent with
 * HttpHelper.sendPostArticle. onCreateView may open the gallery at once, and
 * onFragmentDisplayFinished binds the views before it restores any draft saved in settings. The
 * publish button validates the text length, the picture and the game, then sends the text.
 * handleHttpResponse reads the result of command 46; on success it closes the screen and uploads
 * the picture on a pool thread. mGameId and mPicUrl are the shared state that the draft,
 * validation and upload steps read and write.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.IdlePicItem;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.ui.widget.SelectSpecilaAreaView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class PublishBluePrintFragment extends BaseFragment {
	/**
	 * Request code that getImageFromAlbum passes to startActivityForResult; onActivityResult
	 * accepts only results carrying this code.
	 */
	public static final int              REQUEST_ALBUMS_IMAGE = 3;

	private ImageView                    mAddImage;
	private ImageView                    mThumbnails;
	private Button                       mPublishBtn;
	private View                         mBackBtn;
	private EditText                     mContent;
	private TextView                     mPlublishTitle;
	private TextView                     mContentCount;
	private SelectSpecilaAreaView        mSelectView;
	private View                         mSelectionSpecilView;
	private View                         mMask;
	private ImageView                    mTileTips;

	/**
	 * -1 means no game is chosen; sendBluePrint will not send while it is -1 and opens the
	 * selector instead.
	 */
	private int                          mGameId              = -1;

	/**
	 * Local path of the chosen picture. Empty means none, which blocks sending and lets pageExit
	 * leave without showing the draft dialog.
	 */
	private String                       mPicUrl              = "";

	/**
	 * MIN_CONTENT and MAX_CONTENT bound the trimmed text in sendBluePrint; MAX_CONTENT also drives
	 * the live counter and the trimming in afterTextChanged.
	 */
	private final int                    MIN_CONTENT          = 5;
	private final int                    MAX_CONTENT          = 25;
	/**
	 * SAVEDNUM, DELETENUM and CANCLENUM are the positions of the exit dialog items built in
	 * pageExit, so they must match the order of dItems.
	 */
	public static final int              SAVEDNUM             = 0;
	public static final int              DELETENUM            = 1;
	public static final int              CANCLENUM            = 2;

	/**
	 * Draft values read from settings; savedPic is read in openAblueIfNeed and reused later in
	 * beginLoadDraft.
	 */
	private String                       savedContent;
	private String                       savedPic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.publish_blueprint_layout, container, false);
		// Runs before the views are bound, so a screen without a saved draft picture starts by
		// opening the gallery.
		openAblueIfNeed();
		applySkin();
		return mRoot;
	}

	private void openAblueIfNeed() {
		savedPic = AppEngine.getInstance().getSettings().getBluePrintSelectedPic();
		if (TextUtils.isEmpty(savedPic)) {
			getImageFromAlbum();
		}
	}

	@Override
	public void onFragmentDisplayFinished() {
		// init must run first because loadDraft and refreshGameInfoIfNeed use the views it looks
		// up.
		init();
		loadDraft();
		refreshGameInfoIfNeed();
	}

	/**
	 * When isDingZhiBanVersion() is true, the game comes from the app config and the title shows
	 * its name. The selector arrow is hidden, and beginLoadDraft then leaves mGameId unchanged.
	 */
	private void refreshGameInfoIfNeed() {
		mSelectionSpecilView.setVisibility(View.VISIBLE);
		if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
			mGameId = AppEngine.getInstance().getAppConfig().getGameID();
			mPlublishTitle.setText(AppEngine.getInstance().getAppConfig().getGameName());
			mTileTips.setVisibility(View.GONE);
		}
	}

	private void loadDraft() {
		// beginLoadDraft runs 100 ms later on mHandler rather than inline.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				beginLoadDraft();
			}
		}, 100);
	}

	/**
	 * Restores the draft text, picture and game id, then deletes them from settings so that each
	 * draft is restored only once. For example, saved text "abcdef" fills mContent, and the
	 * TextWatcher then shows 19 remaining.
	 */
	protected void beginLoadDraft() {
		savedContent = AppEngine.getInstance().getSettings().getBluePrintContent();
		int selectedGameId = AppEngine.getInstance().getSettings().getBluePrintSelectedGameId();
		if (!AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
			mGameId = selectedGameId;
		}
		if (!TextUtils.isEmpty(savedContent)) {
			mContent.setText(savedContent);
		}
		if (!TextUtils.isEmpty(savedPic)) {
			setThumnailsImage(savedPic);
		}

		// The title shows the game's real name only when a game id is known, whether from config
		// or from the draft.
		if (mGameId != -1) {
			mPlublishTitle.setText(AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId).getGameRealName());
			AppEngine.getInstance().getFamilyDataManager().getFamilyStruct(mGameId);
		}
		// Runs after the values are copied into the views and fields, so the deletes remove
		// nothing still needed.
		AppEngine.getInstance().getSettings().delBluePrintContent(savedContent);
		AppEngine.getInstance().getSettings().delBluePrintSelectedPic(savedPic);
		AppEngine.getInstance().getSettings().delBluePrintSelectedGameId(mGameId);
	}

	@Override
	public void onFragmentPause() {
		Utils.hideSoftKeyBoard(mContent);

	}

	private void lazyNoticePublishSuc() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Event 1031 goes out 300 ms after success, after popFragment has already been
				// called.
				Message message = AppEngine.getInstance().getEventDispatcher().obtainMessage(1031);
				AppEngine.getInstance().getEventDispatcher().dispatchMessage(message);
			}
		}, 300);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		// When checkNetworkMsg passes, arg1 is the command id; 46 answers the post sent by
		// sendBluePrint. Otherwise msg.obj holds the failed command as an Integer.
		if (checkNetworkMsg(msg)) {
			if (msg.arg1 == 46) {
				Utils.hideSoftKeyBoard(mContent);
				final CSProto.PostArticleSC sc = (CSProto.PostArticleSC) msg.obj;
				// Return code 1 is success. Code 7 shows the sensitive-word message, code 8 shows
				// the frequency message, and any other result or a null reply shows the failure
				// message.
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), getString(R.string.publish_blue_print_suc), Toast.LENGTH_LONG).show();
					getBaseActivity().popFragment();
					lazyNoticePublishSuc();
					removeProgressDialog();
					MobclickAgent.onEvent(getContext(), "193", "issue");
					// The picture is sent only after the text post is accepted, because it needs
					// the article id from this reply; the work runs off the UI thread.
					AppThreadPoolService.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							handleUploadPic(sc);
						}
					});
					AppEngine.getInstance().getLoginInfoManager().onBluePrintNumberChanged();
				} else if (sc != null && sc.getRet().getNumber() == 7) {
					removeProgressDialog();
					Toast.makeText(getContext(), getText(R.string.contain_sensitive_word), Toast.LENGTH_LONG).show();
				} else if (sc != null && sc.getRet().getNumber() == 8) {
					removeProgressDialog();
					Toast.makeText(getContext(), getText(R.string.frencey_word), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getContext(), getString(R.string.publish_blue_print_fail), Toast.LENGTH_LONG).show();
					removeProgressDialog();
				}

			}
		} else {
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				if (cmd == 46) {
					Toast.makeText(getContext(), getString(R.string.publish_blue_print_fail), Toast.LENGTH_LONG).show();
					removeProgressDialog();
				}
			}
		}
	}

	/**
	 * Decodes the picture at mPicUrl and converts it to upload bytes. It queues them in the idle
	 * upload manager with position 1 and the bitmap's size, then uploads whichever item the
	 * manager returns.
	 */
	private void handleUploadPic(CSProto.PostArticleSC sc) {

		int articleId = sc.getArticleId();
		int fatherId = sc.getFatherArticleId();
		int postType = sc.getPostType().getNumber();
		Bitmap bm = CommonUtils.getBitmap(mPicUrl);
		byte[] data = CommonUtils.getUploadPicByteArray(bm);

		if (data != null) {
			AppEngine.getInstance().getIdleUploadPicDataManager().addPicItem(articleId, fatherId, postType, 1, data, bm.getWidth(), bm.getHeight());
			IdlePicItem picItem = AppEngine.getInstance().getIdleUploadPicDataManager().getPicItem();
			if (picItem != null) {
				HttpHelper.uploadPicToArticle(AppEngine.getInstance().getCommonHandler(), picItem.mArticleId, picItem.mFatherArticleId,
						CSProto.ePostType.valueOf(picItem.mPostType), picItem.mPosition, picItem.mBmBytes, picItem.mWidth, picItem.mHeight);

			}
		}
	}

	@Override
	public boolean onBackPressed() {
		pageExit();
		return true;
	}

	@Override
	public void onFragmentResume() {
		// The keyboard is shown 200 ms after resume on mContent.
		Utils.showSoftKeyBoardWithHandler(mContent, 200);
		super.onFragmentResume();
	}

	private void init() {
		mBackBtn = mRoot.findViewById(R.id.cancel);
		mPublishBtn = (Button) mRoot.findViewById(R.id.publish);
		mSelectionSpecilView = mRoot.findViewById(R.id.selectSpecial);
		mPlublishTitle = (TextView) mRoot.findViewById(R.id.publishtitle);
		mTileTips = (ImageView) mRoot.findViewById(R.id.titletips);
		mContent = (EditText) mRoot.findViewById(R.id.content);
		mContentCount = (TextView) mRoot.findViewById(R.id.textcount);
		// An empty field leaves MAX_CONTENT characters, so the counter starts at 25.
		mContentCount.setText("25");
		mAddImage = (ImageView) mRoot.findViewById(R.id.addIamge);
		mThumbnails = (ImageView) mRoot.findViewById(R.id.thumbnails);

		mSelectView = (SelectSpecilaAreaView) mRoot.findViewById(R.id.specialAreaview);

		mMask = (View) mRoot.findViewById(R.id.mask);

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageExit();
			}
		});

		mPublishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyBoard(v);
				sendBluePrint();
			}
		});

		mAddImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
			}
		});

		mThumbnails.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getImageFromAlbum();
			}
		});

		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows how many characters are left, or how many are over the limit
				// in red. For example, 30 characters shows the more_than text followed by 5.
				int contentLength = Integer.parseInt(String.valueOf(mContent.getText().toString().length()));
				if (contentLength > MAX_CONTENT) {
					mContentCount.setText(getResources().getString(R.string.more_than) + (contentLength - MAX_CONTENT) + " ");
					mContentCount.setTextColor(0xffff0000);
				} else {
					mContentCount.setText("" + String.valueOf(MAX_CONTENT - contentLength));
					mContentCount.setTextColor(getResources().getColor(android.R.color.darker_gray));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Over the limit, this deletes the character before the cursor plus any selection.
				// For example, typing a 26th character at the end leaves the cursor at 26, and
				// deleting 25..26 brings the text back to 25.
				int inputStart = mContent.getSelectionStart();
				int inputEnd = mContent.getSelectionEnd();
				boolean flag = false;
				if (s.length() > MAX_CONTENT) {
					flag = true;
				}

				if (flag) {
					Toast.makeText(getContext(), R.string.publish_blueprint_maxlength, Toast.LENGTH_LONG).show();
					// The inputStart > 0 check keeps the delete start from going below zero.
					if (inputStart > 0) {
						s.delete(inputStart - 1, inputEnd);
						mContent.setTextKeepState(s);
					}
				}
			}
		});

		mSelectView.setOnSelectListener(new SelectSpecilaAreaView.OnSelectListener() {

			@Override
			public void onSelecSpecial(int gameId, String specialName) {
				// A choice in the selector replaces any game id restored from a draft.
				mGameId = gameId;
				mPlublishTitle.setText(specialName);
				mTileTips.setImageResource(R.drawable.publish_listselect_indictor);
			}

			@Override
			public void onCreatZq() {

			}

			@Override
			public void onOpenSelectSpectial(boolean isShow) {
				// The mask is visible only while the selector list is open; tapping it closes the
				// list.
				if (isShow) {
					mMask.setVisibility(View.VISIBLE);
				} else {
					mMask.setVisibility(View.GONE);
				}
			}

		});

		mSelectionSpecilView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSelectView.isShow()) {
					mSelectView.showOrHide(false);
					mTileTips.setImageResource(R.drawable.publish_listselect_indictor);
				} else {
					// When the list opens, the keyboard is hidden first and the list appears 200
					// ms later.
					Utils.hideSoftKeyBoard(mContent);
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSelectView.showOrHide(true);
							mTileTips.setImageResource(R.drawable.publish_listselect_indictor_up);
						}
					}, 200);

				}
			}
		});

		// 添加半透明区域点击响应
		mMask.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTileTips.setImageResource(R.drawable.publish_listselect_indictor);
				mSelectView.showOrHide(false);
			}
		});

	}

	/**
	 * Checks run in a fixed order: text length, then picture, then game, and only then is the post
	 * sent.
	 */
	private void sendBluePrint() {
		String content = mContent.getText().toString().trim();
		// The length is measured after trim, so "  abcd  " counts as 4 and is rejected.
		if (TextUtils.isEmpty(content) || content.length() < MIN_CONTENT) {
			Toast.makeText(getContext(), getString(R.string.publish_blue_print_errorless), Toast.LENGTH_LONG).show();
		} else if (content.length() > MAX_CONTENT) {
			Toast.makeText(getContext(), getString(R.string.publish_blue_print_errormore), Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(mPicUrl)) {
			Toast.makeText(getContext(), getString(R.string.publish_blue_print_pic_error), Toast.LENGTH_LONG).show();
		} else if (mGameId == -1) {
			mSelectView.showOrHide(true);
			mTileTips.setImageResource(R.drawable.publish_listselect_indictor_up);
			Utils.showGlobleToast(getString(R.string.publish_must_gameid), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
		} else {
			// Only the text is posted, to the block derived from mGameId and the show-picture
			// type. The picture follows in handleUploadPic, and handleHttpResponse removes the
			// progress dialog.
			Utils.avoidDuplicateSubmit(mPublishBtn);
			HttpHelper.sendPostArticle(mHandler, CSProto.ePostType.E_PostType_Ask,
					CommonUtils.getBlockId(mGameId, CSProto.eBlockType.E_Block_TypeShowPic), content, 1, null, 0, 0);
			showProgressDialog();

		}
	}

	/**
	 * Leaves at once when the text is blank and no picture is set; otherwise it offers save,
	 * delete or cancel.
	 */
	protected void pageExit() {
		Utils.hideSoftKeyBoard(mBackBtn);
		if (TextUtils.isEmpty(mContent.getText().toString().trim()) && TextUtils.isEmpty(mPicUrl)) {
			getBaseActivity().popFragment();
		} else {
			String[] dItems = { getString(R.string.publish_save_draft), getString(R.string.publish_del_draft), getString(R.string.publish_cancel) };
			DialogUtils.showListDialog(getContext(), dItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface Interface, int which) {
					if (which == SAVEDNUM) {
						showProgressDialog();
						// The untrimmed text is saved, and empty values are not written.
						String content = mContent.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							AppEngine.getInstance().getSettings().setBluePrintContent(content);
						}
						if (!TextUtils.isEmpty(mPicUrl)) {
							AppEngine.getInstance().getSettings().setBluePrintSelectedPic(mPicUrl);
							// The game id is stored only when a picture is stored with it.
							if (mGameId != -1) {
								AppEngine.getInstance().getSettings().setBluePrintSelectedGameId(mGameId);
							}
						}
						removeProgressDialog();
						Toast.makeText(getContext(), getString(R.string.publish_draft_save_suc), Toast.LENGTH_LONG).show();
						Interface.dismiss();
						getBaseActivity().popFragment();

					} else if (which == DELETENUM) {
						// Clears the saved game id setting and closes the screen without saving
						// the current input.
						AppEngine.getInstance().getSettings().delBluePrintSelectedGameId(mGameId);
						Toast.makeText(getContext(), getString(R.string.publish_draft_remove_suc), Toast.LENGTH_LONG).show();
						Interface.dismiss();
						getBaseActivity().popFragment();
					} else if (which == CANCLENUM) {
						Interface.dismiss();
					}
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ALBUMS_IMAGE && resultCode == Activity.RESULT_OK && null != data) {
			Uri uri1 = data.getData();
			if (uri1 == null) {
				Utils.toastDebugMsg(getString(R.string.insert_pic_error));
			} else {

				// The picked URI is turned into a file path, which becomes mPicUrl through
				// setThumnailsImage.
				String imgPath = CommonUtils.getPath(uri1, getBaseActivity());
				setThumnailsImage(imgPath);
			}
		}
	}

	private void setThumnailsImage(String imagePath) {
		// Stores the path, replaces the add button with the thumbnail and loads it through
		// ImageLoader; used both for a fresh pick and for a restored draft.
		mPicUrl = imagePath;
		mAddImage.setVisibility(View.GONE);
		mThumbnails.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imagePath), mThumbnails, ImageLoaderUtils.sNormalOption);
	}

	private void getImageFromAlbum() {
		// Asks the system gallery to pick from external images; the result arrives in
		// onActivityResult.
		Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent1.setType("image/*");
		startActivityForResult(intent1, REQUEST_ALBUMS_IMAGE);
	}

}
