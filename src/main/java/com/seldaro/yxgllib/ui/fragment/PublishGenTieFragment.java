/*
 * Runs a reply composer: once the display-finished callback fires, it reads a target id and two
 * flags from the launching intent, binds the views and wires the buttons. Up to three images come
 * from the system gallery picker. Each chosen path is kept both in mSelectedImageList and as the
 * tag of its slot's ImageView, and the tag alone marks a slot as filled. Publishing hands the
 * trimmed text, the path list and the flags to PostMessageManager, then finishes the screen after
 * a short delay without waiting for a result.
 */
package com.seldaro.yxgllib.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.EmoManager;
import com.seldaro.yxgllib.manager.PostMessageManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.EmojView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PublishGenTieFragment extends NewBaseActivity{

	private ImageView mOpenEmoj;
	private EmojView mEmojView;
	private RelativeLayout mTopMask;
	private RelativeLayout mBottomMask;
	private FrameLayout mRlImageOne;
	private FrameLayout mRlImageTwo;
	private FrameLayout mRlImageThree;
	/**
	 * Intent extra keys read in getArugment; a missing extra falls back to 0 for the id and false
	 * for both flags.
	 */
	public static final String KEY_TID = "tid";
	public static final String KEY_IS_HOST = "is_host";
	public static final String KEY_IS_LAST_PAGE = "last_page";

	private boolean bHost = false;
	private boolean mIsLastPage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_gentie_layout);
	}
	
	@Override
	public void onActivityDisplayFinished() {
		super.onActivityDisplayFinished();
		init();
		setSlashFunction(0, R.id.genttie_parent);
	}

	
	private int mTid = 0;
	/**
	 * With no intent the three fields keep their defaults, and sendContent sends them as they
	 * stand.
	 */
	private void getArugment(){
		if(getIntent() != null){
			mTid = getIntent().getIntExtra(KEY_TID, 0);
			bHost = getIntent().getBooleanExtra(KEY_IS_HOST, false);
			mIsLastPage = getIntent().getBooleanExtra(KEY_IS_LAST_PAGE, false);
		}
			
	}
	private EditText mContent;
	private ImageView mAddImage1;
	private ImageView mAddImage2;
	private ImageView mAddImage3;
	private ImageView mBtnBack;
	private TextView mBtnPublish;
	//single mode add image 
	public static final int REQUEST_ALBUMS_IMAGE = 1;
	private ImageView mAddImageBtn;
	private ImageView mDelImage1;
	private ImageView mDelImage2;
	private ImageView mDelImage3;
	/**
	 * Runs from onActivityDisplayFinished; the views looked up here come from the layout set in
	 * onCreate.
	 */
	private void init() {
		getArugment();
		mBtnBack = (ImageView)findViewById(R.id.cancel);
		mBtnPublish = (TextView)findViewById(R.id.publish);
		mContent = (EditText)findViewById(R.id.content);
		mAddImage1 = (ImageView) findViewById(R.id.addimage1);
		mAddImage2 = (ImageView) findViewById(R.id.addimage2);
		mAddImage3 = (ImageView) findViewById(R.id.addimage3);
		mDelImage1 = (ImageView) findViewById(R.id.del_image1);
		mDelImage2 = (ImageView) findViewById(R.id.del_image2);
		mDelImage3 = (ImageView) findViewById(R.id.del_image3);
		mAddImageBtn = (ImageView) findViewById(R.id.addImageBtn);
		
		mEmojView = (EmojView) findViewById(R.id.emo_view);
		mOpenEmoj = (ImageView) findViewById(R.id.expression);
		mOpenEmoj.setVisibility(View.GONE);
		initEmo();
		mBtnBack.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
		});

		mBtnPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			sendContent();//发表回复
			// The keyboard is hidden after sendContent returns, also when the content was empty
			// and only the toast was shown.
			Utils.hideSoftKeyBoard(mContent);
			}
		});
		
		mAddImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The next slot is the first one with no image path stored as its tag.
				if(mAddImage1.getTag() == null){
					mCurrentSelectImagePos = SELECT_IMGE_POS1;
				}else if(mAddImage2.getTag() == null){
					mCurrentSelectImagePos = SELECT_IMGE_POS2;
				}else{
					// Otherwise slot 3; the add button is hidden once all three slots are
					// filled, so a fourth pick is not reachable through this button.
					mCurrentSelectImagePos = SELECT_IMGE_POS3;
				}
				addImage();
			}
		});
		mDelImage1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delPic(SELECT_IMGE_POS1);
			}
		});
		mDelImage2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delPic(SELECT_IMGE_POS2);
			}
		});
		mDelImage3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delPic(SELECT_IMGE_POS3);
			}
		});
		// The keyboard for the content field is requested after a delay rather than at once; see
		// lazyShowKeyboard.
		lazyShowKeyboard();
	}
	
	private void initEmo() {
		mOpenEmoj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mEmojView.isOpened()) {
					// 收起
					mEmojView.closeEmoView();
				} else {
					// 弹出
					Utils.hideSoftKeyBoard(mContent);
					// The panel opens 50 ms after the keyboard is told to hide, so the two are not
					// requested at the same moment.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mEmojView.openEmoView();
						}

					}, 50);
				}
			}
		});

		mEmojView.setOnEmoItemClickLinstener(new EmojView.OnEmoItemClickLinstener() {
			@Override
			public void onEmoItemClick(EmoManager.EmoItem mTrueEmoItem) {
				mContent.append(mTrueEmoItem.emoText);// 当前的EditText对象中追加emo的Text
			}
		});

		mContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WLog.d("tester", "** click edittext ** ");
				// Tapping the text field always asks the emoji panel to close, whether or not it
				// is open.
				mEmojView.closeEmoView();// 收回
			}
		});
	}

	/**
	 * Empties one slot: hides its image and delete button, removes the first equal path from
	 * mSelectedImageList and clears the tag so the add button sees the slot as free. Any position
	 * other than 2 or 3 is treated as slot 1.
	 */
	private void delPic(int postion) {
		if(postion == SELECT_IMGE_POS3){
			mAddImage3.setVisibility(View.GONE);
			mDelImage3.setVisibility(View.GONE);
			String imageUrl = (String) mAddImage3.getTag();
			mSelectedImageList.remove(imageUrl);
			mAddImage3.setTag(null);
		}else if(postion == SELECT_IMGE_POS2){
			mAddImage2.setVisibility(View.GONE);
			mDelImage2.setVisibility(View.GONE);
			String imageUrl = (String) mAddImage2.getTag();
			mSelectedImageList.remove(imageUrl);
			mAddImage2.setTag(null);
		}else{
			mAddImage1.setVisibility(View.GONE);
			mDelImage1.setVisibility(View.GONE);
			String imageUrl = (String) mAddImage1.getTag();
			mSelectedImageList.remove(imageUrl);
			mAddImage1.setTag(null);
		}
		// A delete always frees a slot, so the add button is shown again every time.
		mAddImageBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 发表内容，交给PostMessageManager发送后关闭页面
	 */
	private void sendContent() {
		// Text is trimmed first, so content of only spaces or newlines counts as empty: only the
		// toast appears, nothing is sent and the screen stays open.
		String content = mContent.getText().toString().trim();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(getContext(),getString(R.string.publish_content_not_empty), Toast.LENGTH_LONG).show();
		}else{
			Utils.avoidDuplicateSubmit(mBtnPublish);
			// Paths go in the order they were picked, not slot order; e.g. pick A into slot 1, B
			// into slot 2, delete A, pick C into slot 1, and the list sent is [B, C].
			PostMessageManager.getInstance().publishCommunityPost(mTid, mSelectedImageList, content, bHost,mIsLastPage);
			lazyCloseFragment();
		}
	}

	/**
	 * Finishes 200 ms after the post was handed off; the post's outcome is not awaited here.
	 */
	private void lazyCloseFragment() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 200);
	}

	/*********** 延迟弹出软键盘 ***************/
	private void lazyShowKeyboard() {
		// Posted through mHandler with a 500 ms delay, so the keyboard is asked for after init has
		// returned.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftKeyBoard(mContent);
			}
		}, 500);
	}
	


	/**
	 * Set by the add button before the picker opens and read by setImage when the result returns,
	 * so it names the slot the picked image fills.
	 */
	private int mCurrentSelectImagePos = 1;
	/**
	 * Paths in pick order; delPic removes by value, and the size decides when the add button
	 * hides.
	 */
	private List<String> mSelectedImageList = new ArrayList<String>();
	private static final int SELECT_IMGE_POS1 = 1;
	private static final int SELECT_IMGE_POS2 = 2;
	private static final int SELECT_IMGE_POS3 = 3;
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ALBUMS_IMAGE && resultCode == Activity.RESULT_OK) {
			// A result without a URI only shows a debug message and attaches nothing.
			Uri uri = data.getData();
			String imgPath = null;
			if (uri == null) {
				// 选择的相片没有地址URI
				Utils.toastDebugMsg(getString(R.string.insert_pic_error));
				return;
			} else {
				// 从URI到绝对路径
				imgPath = CommonUtils.getPath(uri, this);
				setImage(imgPath);
			}
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.hideSoftKeyBoard(mContent);
	}
	
	@Override
	public void handleHttpResponse(Message msg) {
	}
	
	/**
	 * Loads the image into the slot named by mCurrentSelectImagePos through ImageLoader, stores
	 * the path as that slot's tag and shows the image with its delete button.
	 */
	private void setImage(String imgPath) {
		// The path is added to the list before the slot is drawn, so the list size already counts
		// this image when checked after the switch.
		mSelectedImageList.add(imgPath);
		switch (mCurrentSelectImagePos) {
		case SELECT_IMGE_POS1:
			ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imgPath),
					mAddImage1,
					ImageLoaderUtils.sNormalOption);

			mAddImage1.setTag(imgPath);
			mAddImage1.setVisibility(View.VISIBLE);
			mDelImage1.setVisibility(View.VISIBLE);
			break;
		case SELECT_IMGE_POS2:
			ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imgPath),
					mAddImage2,
					ImageLoaderUtils.sNormalOption);
			mAddImage2.setTag(imgPath);
			// Only the filled slot is made visible; an earlier slot hidden after a delete stays
			// hidden.
			mAddImage2.setVisibility(View.VISIBLE);
			mDelImage2.setVisibility(View.VISIBLE);
			break;
		case SELECT_IMGE_POS3:
			ImageLoader.getInstance().displayImage(CommonUtils.getImageLoaderPath(imgPath),
					mAddImage3,
					ImageLoaderUtils.sNormalOption);
			mAddImage3.setTag(imgPath);
			mAddImage2.setVisibility(View.VISIBLE);
			mAddImage3.setVisibility(View.VISIBLE);
			mDelImage3.setVisibility(View.VISIBLE);
			mAddImageBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Three stored paths hide the add button whichever slot was filled; e.g. with slots 2 and
		// 3 full and slot 1 just refilled, the size is back to 3.
		if (mSelectedImageList.size() >= 3) {
			mAddImageBtn.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the system picker for images on external storage; the result returns to
	 * onActivityResult under REQUEST_ALBUMS_IMAGE.
	 */
	private void addImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
	}
}
