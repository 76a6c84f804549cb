/*
 * Drives a compose screen where the user picks a game area, writes a title and a body with album
 * images inline, chooses tags, and publishes through PostMessageManager. onCreate only sets the
 * layout and registers for UI events 1035 and 1046. Once display finishes,
 * onActivityDisplayFinished reads the intent extras, binds views, restores the type-1 draft when
 * no game id was passed, applies the fixed game of the customised build and shows the one-time
 * guide. mGameId (-1 while no area is chosen) gates both tag selection and sending. The shared
 * TagMananger singleton holds recommended and selected tags and is cleaned in onDestroy. Leaving
 * with text in either field goes through a save/discard draft dialog.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.DraftData;
import com.seldaro.yxgl.data.DraftDataMananger;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.event.listener.UIEventListener;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.data.SelectedTagManager;
import com.seldaro.yxgllib.data.TagMananger;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.AlreadyChoosedTagsView;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.ui.widget.RecommmendTagView;
import com.seldaro.yxgllib.ui.widget.SelectSpecilaAreaView;
import com.seldaro.yxgllib.ui.widget.WBEditText;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.DialogUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class PublishFragment extends NewBaseActivity implements
		UIEventListener {

	/**
	 * Extra names read by initIntent; the KEY_IS_FROM_ZHUANQU flag is passed through unchanged to
	 * publishTie.
	 */
	public static final String KEY_GAME_NAME = "game_name";
	public static final String KEY_GAME_ID = "game_id";
	public static final String KEY_IS_FROM_ZHUANQU = "is_from_zhuanqu";
	/**
	 * Request code for the album picker; onActivityResult acts only on results carrying this code.
	 */
	public static final int REQUEST_ALBUMS_IMAGE = 3;
	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 2;
	private static final int MIN_INPUT_TEXT = 30;

	private View mCancelBtn;
	private ImageView mInsertPicLayout;
	/**
	 * Passed as the picture list when a draft is saved from the cancel dialog.
	 */
	private List<String> mNeedSendPicUrl;
	private Button mSendBtn;
	private ImageView mTitleTipsView;
	private TextView mTitleTv;
	private SelectSpecilaAreaView mSpecialAreanView;
	private View mSelectSpecial;
	private TextView mEtAddTag;
	private ImageView mPhotoBtn;
	private AlreadyChoosedTagsView mAlreadyChoosedTags;// 已选择的标签控件
	private ImageView mFristView;
	private View mParentView;
	private WBEditText mContentEditText;
	private EditText mTitleEditText;

	private View mMaskView;

	/**
	 * -1 means no game area is chosen yet; sendArticle, the add-tag click and the tag prefetch in
	 * init all compare against -1.
	 */
	private int mGameId = -1;
	private String mGameName;
	private RecommmendTagView mRecommmendTagView;// 推荐标签控件
	/**
	 * The title watcher trims the title back to this many characters.
	 */
	private int MAX_TITLE_LEN = 25;
	/**
	 * Set when add-tag is tapped before an area is chosen, so that picking an area afterwards
	 * opens the tag screen automatically.
	 */
	private boolean needGoToAddTag = false;
	private boolean mIsFromZhuanqu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragement_publish);
		// Registered before init binds any views; unReigsterEvent in onDestroy removes the same
		// two codes.
		registerEvent();
		getWindow().setBackgroundDrawableResource(R.color.ding_color_normal);
	}

	/**
	 * With no intent or missing extras, the defaults are -1 for the id and false for the flag.
	 */
	private void initIntent() {
		if (getIntent() != null) {
			mGameId = getIntent().getIntExtra(KEY_GAME_ID, -1);
			mGameName = getIntent().getStringExtra(KEY_GAME_NAME);
			mIsFromZhuanqu = getIntent().getBooleanExtra(KEY_IS_FROM_ZHUANQU,
					false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.hideSoftKeyBoard(mTitleEditText);
	}

	/**
	 * Order matters: extras come first so init can prefetch tags for a passed game id. The draft
	 * is restored only when no id was passed, so it cannot overwrite the caller's game. The
	 * refresh runs after init because it uses the bound views.
	 */
	@Override
	public void onActivityDisplayFinished() {
		initIntent();
		init();
		if (mGameId < 0) {
			lazyLoadDraft();
		}

		refreshGameInfoIfNeed();

		fristGuide();
	}

	/**
	 * The passed name is shown only for a positive id. In the customised build, the configured
	 * game id and name replace whatever came from the intent or draft, and the indicator image is
	 * hidden.
	 */
	private void refreshGameInfoIfNeed() {
		mSelectSpecial.setVisibility(View.VISIBLE);
		if (mGameId > 0)
			mTitleTv.setText(mGameName);

		// 如果是订制版
		if (AppEngine.getInstance().getAppConfig().isDingZhiBanVersion()) {
			mGameId = AppEngine.getInstance().getAppConfig().getGameID();
			mTitleTv.setText(AppEngine.getInstance().getAppConfig()
					.getGameName());
			mTitleTipsView.setVisibility(View.GONE); 
		}
	}

	/**
	 * Runs only while the settings flag is set. It shows the overlay image at once and a
	 * one-button dialog 200 ms later, then clears the flag so neither appears on later visits.
	 */
	private void fristGuide() {
		// 强制提示,第一次引导
		if (AppEngine.getInstance().getSettings().isFristUsePublishGonglue()) {
			mFristView.setVisibility(View.VISIBLE);
			mFristView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mFristView.setVisibility(View.GONE);
				}
			});

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					final ITOAlertDialog dialog = new ITOAlertDialog(
							getContext());
					dialog.setTitle(R.string.frist_use_community_publish_title);
					dialog.setMessage(R.string.frist_use_community_publish_content);

					dialog.setPositiveButton(R.string.frist_use_ok_msg,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}
			}, 200);

			// Cleared immediately, not on dismissal, so leaving before closing the dialog still
			// counts as the first use.
			AppEngine.getInstance().getSettings()
					.setFristUsePublishGonglue(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRecommmendTagView != null) {
			mRecommmendTagView.clean();
		}
		// TagMananger is a process-wide singleton; cleaning it here keeps this screen's tags from
		// carrying over to the next time it opens.
		TagMananger.getInstance().clean();
		unReigsterEvent();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same save/discard prompt as the cancel button.
		cancelPage();
	}

	/*************************************** 草稿 *************************************/

	private void lazyLoadDraft() {
		// Deferred 100 ms through the base class handler instead of loading inline.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadDraft();
			}
		}, 100);
	}

	/**
	 * Reads the draft of type 1 and restores its game id, title and content. setTextWithPic
	 * rebuilds the body with its images. The area name is looked up from family data only when the
	 * stored id is not -1.
	 */
	private void loadDraft() {
		showProgressDialog();
		DraftData draftData = DraftDataMananger.getInstance()
				.getDraftDataByType(1);
		if (draftData != null) {
			mGameId = draftData.mSelectedGameId;
			if (mGameId != -1) {
				mTitleTv.setText(AppEngine.getInstance()
						.getFamilyDataManager().getFamilyStruct(mGameId)
						.getGameRealName());
			}
			mContentEditText.setTextWithPic(draftData.mDraftContent);
			mTitleEditText.setText(draftData.mDraftTitle);
		}
		removeProgressDialog();
	}

	/*************************************** 草稿 *************************************/

	private void sendArticle() {
		String publishContent = mContentEditText.getText().toString().trim();
		String title = mTitleEditText.getText().toString().trim();
		if (mGameId == -1) {
			mSpecialAreanView.showOrHide(true);

			mTitleTipsView.setImageResource(R.drawable.publish_listselect_indictor_up);
			Utils.showGlobleToast(getString(R.string.publish_must_gameid),
					Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
		} else if (TextUtils.isEmpty(title)) {
			Toast.makeText(getContext(),
					getString(R.string.publish_title_not_empty), 1).show();
		} else if (TextUtils.isEmpty(publishContent)) {
			Toast.makeText(getContext(),
					getString(R.string.publish_content_not_empty), 1).show();
		} else if (publishContent.length() < 5) {
			Toast.makeText(getContext(), getString(R.string.publish_too_less),
					Toast.LENGTH_SHORT).show();
		} else if (TagMananger.getInstance().isNotSelectTag()) {
			Utils.showGlobleToast(getString(R.string.must_select_tag),
					Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
		} else {
			Utils.avoidDuplicateSubmit(mSendBtn);
			// Tag ids are captured before saveTagHistoryToDbAndReset runs, so the list handed to
			// publishTie is read first.
			List<Integer> tagList = TagMananger.getInstance()
					.getSelectTagIds();
			TagMananger.getInstance().saveTagHistoryToDbAndReset();
			// Inserted images live in the body text as their file paths (see getBitmapMime), so
			// the image list is recovered from the text itself.
			List<String> imageUrls = CommonUtils.getImagePath(publishContent);
			// A type-1 draft of the post is stored alongside the publish call.
			saveDraft(title, publishContent, imageUrls, mGameId);
			PostMessageManager.getInstance().publishTie(mGameId, imageUrls,
					tagList, null, title, publishContent,mIsFromZhuanqu);
			finish();
		}
	}

	/**
	 * Builds a type-1 DraftData and writes it on the app thread pool, so the storage call stays
	 * off the calling thread.
	 */
	private void saveDraft(String title, String publishContent,
			List<String> picUrls, int selectGameId) {
		final DraftData draftData = new DraftData(
				1, title, publishContent, picUrls,
				selectGameId, 0);
		AppThreadPoolService.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DraftDataMananger.getInstance().saveDraftBeforeDel(draftData);
			}
		});
	}

	/**
	 * Runs synchronously on the calling thread, unlike saveDraft.
	 */
	private void delDraft() {
		DraftDataMananger.getInstance().deleteDraftByType(
				1);
	}

	/**
	 * Binds every view and listener; every other method that touches views relies on this having
	 * run first.
	 */
	private void init() {
		mCancelBtn = findViewById(R.id.leftbackbtn);
		mInsertPicLayout = (ImageView) findViewById(R.id.photo);
		mEtAddTag = (TextView) findViewById(R.id.add_tag);
		mTitleTipsView = (ImageView) findViewById(R.id.titletips);
		mSendBtn = (Button) findViewById(R.id.publish);
		mFristView = (ImageView) findViewById(R.id.fristView);
		mSendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyBoard(mSendBtn);
				sendArticle();
			}
		});

		mInsertPicLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				getImageFromAlbum();
			}
		});

		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelPage();
			}
		});

		mSelectSpecial = findViewById(R.id.selectSpecial);
		mSelectSpecial.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button toggles the area panel. Opening first hides the keyboard, then flips
				// the indicator and shows the panel after 100 ms.
				if (mSpecialAreanView.isShow()) {
					mSpecialAreanView.showOrHide(false);
					mTitleTipsView
							.setImageResource(R.drawable.publish_listselect_indictor);
				} else {
					Utils.hideSoftKeyBoard(mTitleEditText);
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							mTitleTipsView
									.setImageResource(R.drawable.publish_listselect_indictor_up);
							mSpecialAreanView.showOrHide(true);
						}
					}, 100);
				}
			}
		});

		mParentView = findViewById(R.id.parent_view);

		mMaskView = findViewById(R.id.mask);

		// Tapping the mask outside the open panel closes it and resets the indicator.
		mMaskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSpecialAreanView.showOrHide(false);
				mTitleTipsView
						.setImageResource(R.drawable.publish_listselect_indictor);
			}
		});

		mContentEditText = (WBEditText) findViewById(R.id.inputtext);

		mTitleEditText = (EditText) findViewById(R.id.publishtitleet);
		mTitleEditText.addTextChangedListener(mTitleTextWatcher);
		mTitleTv = (TextView) findViewById(R.id.title);

		mSpecialAreanView = (SelectSpecilaAreaView) findViewById(R.id.specialAreaview);
		mSpecialAreanView
				.setOnSelectListener(new SelectSpecilaAreaView.OnSelectListener() {

					@Override
					public void onCreatZq() {
						// 创建专区
						IntentForwardUtils.gotoAddSpecialAreaActivity(getContext());
					}

					// Cached recommended tags for the chosen game are shown directly. Otherwise
					// they are requested, and the reply reaches handleHttpResponse through
					// mHandler.
					@Override
					public void onSelecSpecial(int gameId, String specialName) {

						mGameId = gameId;
						
						if (TagMananger.getInstance().getTagItemsByGameId(mGameId) != null) {
							mRecommmendTagView.setData(TagMananger
									.getInstance().getTagItemsByGameId(gameId));
						} else {
							HttpHelper.getGameRecommendTags(mHandler, mGameId);
						}
						mTitleTv.setText(specialName);
						mTitleTipsView
								.setImageResource(R.drawable.publish_listselect_indictor);

						// After 400 ms, any current tag selection is copied into
						// SelectedTagManager and the tag screen opens for the new game id.
						if (needGoToAddTag) {
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (TagMananger.getInstance()
											.getSelectedTagList() != null
											&& TagMananger.getInstance()
													.getSelectedTagList()
													.size() != 0)
										SelectedTagManager
												.getInstance()
												.setBeforeSectedManager(
														TagMananger
																.getInstance()
																.getSelectedTagList());

									IntentForwardUtils.gotoAddTagActivity(
											PublishFragment.this, mGameId);

								}
							}, 400);
						}
					}

					// The mask's visibility follows the panel's open state.
					@Override
					public void onOpenSelectSpectial(boolean isShow) {
						if (isShow) {
							mMaskView.setVisibility(View.VISIBLE);
						} else {
							mMaskView.setVisibility(View.GONE);
						}
					}
				});

		mEtAddTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With an area known, the current selection is handed to SelectedTagManager before
				// opening the tag screen. Without one, the panel opens and needGoToAddTag is set
				// instead. Either way the guide overlay is hidden and the first-use flag cleared.
				if (mGameId != -1) {
					if (TagMananger.getInstance().getSelectedTagList() != null
							&& TagMananger.getInstance().getSelectedTagList()
									.size() != 0)
						SelectedTagManager.getInstance().setBeforeSectedManager(
								TagMananger.getInstance().getSelectedTagList());

					IntentForwardUtils.gotoAddTagActivity(PublishFragment.this,
							mGameId);
				} else {
					mSpecialAreanView.showOrHide(true);
					mTitleTipsView
							.setImageResource(R.drawable.publish_listselect_indictor_up);
					needGoToAddTag = true;
					Utils.showGlobleToast(getString(R.string.publish_must_gameid),
							Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
				}
				mFristView.setVisibility(View.GONE);
				AppEngine.getInstance().getSettings()
						.setFristUsePublishGonglue(false);
			}
		});

		mRecommmendTagView = (RecommmendTagView) findViewById(R.id.recommendtagview);

		// 已知专区时预获取推荐标签
		if (mGameId != -1) {
			if (TagMananger.getInstance().getTagItemsByGameId(mGameId) != null) {
				mRecommmendTagView.setData(TagMananger.getInstance()
						.getTagItemsByGameId(mGameId));
			} else {
				HttpHelper.getGameRecommendTags(mHandler, mGameId);
			}
		}
		mAlreadyChoosedTags = (AlreadyChoosedTagsView) findViewById(R.id.alreadyChoosedTags);

		 Utils.hideSoftKeyBoard(mTitleEditText);
	}

	protected void gotoIntroduce() {
	}

	/**
	 * If either field has non-blank text, a three-item list is shown. Item 0 saves the untrimmed
	 * text as a draft and closes. Item 1 clears both fields, deletes the draft and closes. Any
	 * other choice just dismisses the list. With both fields blank the screen closes with no
	 * prompt.
	 */
	private void cancelPage() {
		Utils.hideSoftKeyBoard(mTitleEditText);
		if (!TextUtils.isEmpty(mContentEditText.getText().toString().trim())
				|| !TextUtils
						.isEmpty(mTitleEditText.getText().toString().trim())) {
			String[] items = new String[] {
					getString(R.string.publish_save_draft),
					getString(R.string.publish_del_draft),
					getString(R.string.publish_cancel) };
			DialogUtils.showListDialog(getContext(), items,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								String content = mContentEditText.getText()
										.toString();
								String title = mTitleEditText.getText()
										.toString();
								saveDraft(title, content, mNeedSendPicUrl,
										mGameId);
								Toast.makeText(
										getContext(),
										getString(R.string.publish_draft_save_suc),
										1).show();
								dialog.dismiss();
								finish();
							} else if (which == 1) {
								mContentEditText.getText().clear();
								mTitleEditText.getText().clear();
								delDraft();
								Toast.makeText(
										getContext(),
										getString(R.string.publish_draft_remove_suc),
										1).show();
								dialog.dismiss();
								finish();
							} else {
								dialog.dismiss();
							}
						}
					});
		} else {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only a successful album result with a non-null Uri. The limit counts image paths
		// already in the body: insertion is refused only when more than 10 are present, so with 10
		// present another is still added.
		if (requestCode == REQUEST_ALBUMS_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					if (uri == null) {
						Utils.toastDebugMsg(getString(R.string.insert_pic_error));
					} else {
						String path = CommonUtils.getPath(uri, this);
						List<String> imagePathList = CommonUtils
								.getImagePath(mContentEditText.getText()
										.toString());
						if (imagePathList.size() > 10) {
							// 若插入图片超过了10张
							Toast.makeText(
									getContext(),
									getString(R.string.publish_draft_insert_error),
									1).show();
						} else {
							showProgressDialog();
							// Decodes synchronously at a 100x100 target size on the current
							// thread, between showing and removing the progress dialog.
							Bitmap originalBitmap = ImageLoader
									.getInstance()
									.loadImageSync(
											CommonUtils.getImageLoaderPath(path),
											new ImageSize(100, 100));

							insertIntoEditText(mContentEditText,
									getBitmapMime(originalBitmap, path));
							removeProgressDialog();
						}
					}
				}
			}
		}
	}

	/**
	 * The span's text is the file path itself, so the image is drawn over the path characters
	 * while the plain text still carries the path for CommonUtils.getImagePath.
	 */
	private SpannableString getBitmapMime(Bitmap pic, String path) {
		SpannableString ss = new SpannableString(path);
		ImageSpan span = new ImageSpan(getContext(), pic);
		ss.setSpan(span, 0, path.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * A newline is appended first when the box already has text. The start position is read only
	 * after that, so the image goes wherever the cursor sits at that point. The cursor is then
	 * moved past the image and a trailing newline is added, so typing continues on a new line.
	 */
	private void insertIntoEditText(EditText editText, SpannableString ss) {
		Editable et = editText.getText();
		if (!TextUtils.isEmpty(et.toString())) {
			et.append("\n");
		}
		int start = editText.getSelectionStart();
		et.insert(start, ss);
		editText.setText(et);
		editText.setSelection(ss.length() + start);
		editText.append("\n");
	}

	/**
	 * Opens the image picker on external media; the chosen Uri comes back to onActivityResult
	 * under REQUEST_ALBUMS_IMAGE.
	 */
	private void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}

	/**
	 * Starts the capture activity only when external storage reports mounted; otherwise it shows a
	 * toast.
	 */
	protected void getImageFromCamera() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(getImageByCamera, REQUEST_CODE_CAPTURE_CAMEIA);
		} else {
			Toast.makeText(getContext(), "请确认已经插入SD卡", 1).show();
		}

	}

	/**
	 * Only replies with arg1 1403 are handled. The tags are cached and shown only when the return
	 * number is 1 and the item list is non-empty.
	 */
	@Override
	public void handleHttpResponse(Message msg) {
		removeProgressDialog();
		if (checkNetworkMsg(msg)) {
			// 标签
			if (msg.arg1 == 1403) {
				CSProto.AdditiveGetAdviceTagsSC sc = (CSProto.AdditiveGetAdviceTagsSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					if (sc.getItemsList() != null && sc.getItemsList().size() != 0) {
						TagMananger.getInstance().setRecommendTags(sc.getItemsList());
						mRecommmendTagView.setData(sc.getItemsList());
					}
				}
			}
		}
	}

	/**
	 * Must register the same codes that unReigsterEvent removes.
	 */
	private void registerEvent() {
		AppEngine.getInstance().getEventController()
				.addUIEventListener(1035, this);

		AppEngine.getInstance().getEventController()
				.addUIEventListener(1046, this);
	}

	private void unReigsterEvent() {
		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1035, this);

		AppEngine.getInstance().getEventController()
				.removeUIEventListener(1046, this);
	}

	/**
	 * Either event rebuilds the chosen-tags row from TagMananger's selection; a null or empty
	 * selection hides the row.
	 */
	@Override
	public void handleUIEvent(Message msg) {
		switch (msg.what) {
		case 1035:
		case 1046:
			if (TagMananger.getInstance().getSelectedTagList() != null
					&& TagMananger.getInstance().getSelectedTagList().size() != 0) {
				mAlreadyChoosedTags.setVisibility(View.VISIBLE);
				mAlreadyChoosedTags.setData(TagMananger.getInstance()
						.getSelectedTagList());
			} else {
				mAlreadyChoosedTags.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * When the title grows past MAX_TITLE_LEN, the range from one before the cursor to the
	 * selection end is deleted. For example, typing a 26th character at the end gives delete(25,
	 * 26), leaving 25 characters. setTextKeepState then keeps the cursor where it was.
	 */
	public TextWatcher mTitleTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			int nSelStart = mTitleEditText.getSelectionStart();
			int nSelEnd = mTitleEditText.getSelectionEnd();
			boolean nOverMaxLength = s.length() > MAX_TITLE_LEN;

			if (nOverMaxLength) {
				Toast.makeText(getContext(),
						R.string.publish_title_too_long, 1).show();
				s.delete(nSelStart - 1, nSelEnd);
				mTitleEditText.setTextKeepState(s);
			}
		}
	};

}
