/*
 * Shows a share-and-collect sheet as an activity, configured by intent extras that are read once
 * in onCreate before the buttons are wired. Each tap does one of three things: it hands the title,
 * summary and URL to ShareManager, it sends an HttpHelper request whose reply comes back through
 * mHandler to handleHttpResponse, or it posts a cancel event through the engine's dispatcher. Most
 * buttons close the sheet straight away. The collect button waits and closes the sheet only when
 * handleHttpResponse gets a successful reply.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.manager.ShareManager;
import com.seldaro.yxgllib.ui.NewBaseActivity;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ShareFragment extends NewBaseActivity implements View.OnClickListener {

	/**
	 * Keys of the intent extras read in getArgument. A launching intent must use these names for
	 * the values to reach this screen.
	 */
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String SUMMARY = "summery";
	public static final String ATICLEID = "aticleId";
	public static final String ATICLE_CONTENT = "content";
	public static final String ATICLE_TYPE = "type";
	public static final String ATICLE_DIMEN = "dimen";
	public static final String FORBID_WANBA = "forbid_wanba";
	public static final String KEY_SHARE_TYPE = "shareType";

	/**
	 * Values of the KEY_SHARE_TYPE extra. They decide whether shareToWeixin sends the URL as a
	 * link or looks it up in the image disk cache, and which type code shareToQQ receives.
	 */
	public static final int SHARE_TYPE_URL = 1;
	public static final int SHARE_TYPE_IMAGE = 2;

	public static final int ARTICLE_NORMAL = 1;
	public static final int ARTICLE_VEDIO = 2;

	/**
	 * Values of the ATICLE_DIMEN extra. doCollect sends the user dimension for BODY_DIMEN_USER and
	 * the game dimension for every other value.
	 */
	public static final int BODY_DIMEN_USER = 0;
	public static final int BODY_DIMEN_GAME = 1;

	private String mTitle = "";
	private String mContent = "";
	private String mUrl = "";
	private boolean mIsVideo = false;

	/**
	 * shareToWanba sends no request while this is -1.
	 */
	private int mAticleId = -1;
	private byte[] mArticleContentArray;
	private int mArticleType;
	private int mArtileDimen;
	private boolean mForbidWanba = false;
	private int mShareType = ShareFragment.SHARE_TYPE_URL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_share);
		init();
	}

	private void init() {
		// getArgument must run first, because initBtns reads mArticleType and mAticleId to set up
		// the collect button.
		getArgument();
		initBtns();
	}

	private void getArgument() {
		// Without an intent, every field keeps its initializer. A missing string extra comes back
		// as null and replaces the empty-string default, so mUrl can be null; TextUtils.isEmpty
		// covers both null and empty.
		if (getIntent() != null) {
			mTitle = getIntent().getStringExtra(TITLE);
			mContent = getIntent().getStringExtra(SUMMARY);
			mUrl = getIntent().getStringExtra(URL);
			mAticleId = getIntent().getIntExtra(ATICLEID, 0);
			mArticleContentArray = getIntent().getByteArrayExtra(ATICLE_CONTENT);
			mArticleType = getIntent().getIntExtra(ATICLE_TYPE, 0);
			// Only ARTICLE_VEDIO counts as video, which makes shareToWanba use the video request.
			mIsVideo = mArticleType == ARTICLE_VEDIO;
			mForbidWanba = getIntent().getBooleanExtra(FORBID_WANBA, false);
			mShareType = getIntent().getIntExtra(KEY_SHARE_TYPE, ShareFragment.SHARE_TYPE_URL);
			mArtileDimen = getIntent().getIntExtra(ATICLE_DIMEN, 0);
		}
	}

	private void initBtns() {
		findViewById(R.id.share_wanba_layout).setOnClickListener(this);
		findViewById(R.id.share_weixin_layout).setOnClickListener(this);
		findViewById(R.id.share_pengyouquan_layout).setOnClickListener(this);
		findViewById(R.id.share_qqzone_layout).setOnClickListener(this);
		findViewById(R.id.share_weibo_layout).setOnClickListener(this);
		findViewById(R.id.share_more_layout).setOnClickListener(this);

		findViewById(R.id.tvCancel).setOnClickListener(this);
		findViewById(R.id.mask).setOnClickListener(this);

		final TextView collectTextView = (TextView) findViewById(R.id.tvCollect);
		if (mArticleType == ARTICLE_NORMAL) {// 普通文章才可以增加收藏
			collectTextView.setVisibility(View.VISIBLE);
			collectTextView.setOnClickListener(this);
		} else {
			collectTextView.setVisibility(View.GONE);
		}

		// The collected lookup passes 0 for ARTICLE_NORMAL and 1 for any other type. If the item
		// is already collected, the button shows the already-collected text and is disabled.
		if (AppEngine.getInstance().getMyCollectDataManager()
				.hasCollected(mAticleId, mArticleType == ARTICLE_NORMAL ? 0 : 1)) {
			collectTextView.setText(R.string.article_already_collect);
			collectTextView.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The sheet closes first. When mForbidWanba is set, a toast takes the place of the share.
		if (id == R.id.share_wanba_layout) {
			finish();
			if (!mForbidWanba)
				shareToWanba();
			else
				Toast.makeText(getContext(), getString(R.string.wanba_friends_no_invite), Toast.LENGTH_LONG).show();
		} else if (id == R.id.share_weixin_layout) {
			MobclickAgent.onEvent(getContext(), "204", "Friends");
			finish();
			shareToWeixin(false); // 是否是朋友圈
		} else if (id == R.id.share_pengyouquan_layout) {
			MobclickAgent.onEvent(getContext(), "204", "Moment");
			finish();
			shareToWeixin(true); // 是否是朋友圈
		} else if (id == R.id.share_qqzone_layout) {
			MobclickAgent.onEvent(getContext(), "204", "Zone");
			// The QQ zone and Weibo branches run their share call before finish, unlike the Weixin
			// branches.
			shareToQQZone(1);
			finish();
		} else if (id == R.id.share_weibo_layout) {
			MobclickAgent.onEvent(getContext(), "204", "Weibo");
			shareToSinaWeibo();
			finish();
		} else if (id == R.id.share_more_layout) {
			MobclickAgent.onEvent(getContext(), "204", "More");
			// 显示更多分享方式
			shareToQQ(mShareType == ShareFragment.SHARE_TYPE_URL ? 1 : 5);
			finish();
		} else if (id == R.id.tvCancel) {
			// 取消分享,回调的事情
			Message msg = AppEngine.getInstance().getEventDispatcher().obtainMessage(1030);
			// Message 1030 goes out through the engine's event dispatcher before the sheet closes.
			AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
			finish();
		} else if (id == R.id.tvCollect) {
			// 收藏

			if (AppEngine.getInstance().getSettings().isFristUseCollect()) {

				final ITOAlertDialog dialog = new ITOAlertDialog(getContext());
				dialog.setTitle(R.string.frist_use_publish_collect_title);
				dialog.setMessage(R.string.frist_use_publish_collect);
				dialog.setPositiveButton(R.string.frist_use_ok_msg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						AppEngine.getInstance().getSettings().setFristUseCollect(false);
						doCollect();
					}
				});
				dialog.show();
			} else {
				doCollect();
			}

		} else if (id == R.id.mask) {
			finish();
		}
	}

	private void doCollect() {
		// The body type is always COMMUNITY, with the article id and title. The reply is delivered
		// to mHandler.
		if (mArtileDimen == ShareFragment.BODY_DIMEN_USER)
			HttpHelper.addCollection(mHandler, CSProto.eBodyType.BODY_TYPE_COMMUNITY, mAticleId, mTitle, CSProto.eBodyDimen.BODY_DIMEN_USER);
		else
			HttpHelper.addCollection(mHandler, CSProto.eBodyType.BODY_TYPE_COMMUNITY, mAticleId, mTitle, CSProto.eBodyDimen.BODY_DIMEN_GAME);
	}

	private void shareToWanba() {
		Toast.makeText(getContext(), getString(R.string.wanba_share_not_support), Toast.LENGTH_LONG).show();

		// If the user is not logged in, the login flow starts and nothing is shared; sharing has
		// to be tapped again afterwards.
		if (mAticleId != -1) {
			if (LoginManager.getInstance().isLogin()) {
				if (!mIsVideo) {
					HttpHelper.shareToWanba(mHandler, mAticleId);
				} else {
					HttpHelper.shareVideoToWanba(mHandler, mAticleId);
				}
			} else {
				LoginManager.getInstance().doLogin(getContext());
			}
		}
	}

	private void shareToWeixin(boolean isTimeLine) {
		// With no URL, nothing is shared and no message is shown, whatever the share type.
		if (TextUtils.isEmpty(mUrl)) {
			return;
		}

		if (mShareType == ShareFragment.SHARE_TYPE_URL) {
			ShareManager.getInstance().shareToWX(mUrl, mTitle, mContent, isTimeLine);
		} else if (mShareType == ShareFragment.SHARE_TYPE_IMAGE) {
			// 图片未缓存时不分享
			File cachedPic = ImageLoader.getInstance().getDiskCache().get(mUrl);
			String localPicUrl = cachedPic != null ? cachedPic.getPath() : null;
			if (!TextUtils.isEmpty(localPicUrl))
				ShareManager.getInstance().shareToWxWithPic(localPicUrl, isTimeLine);
		} else {
			Toast.makeText(getContext(), getString(R.string.share_argu_error), Toast.LENGTH_LONG).show();
		}
	}

	private void shareToQQ(int type) {
		ShareManager.getInstance().shareToQQ(mTitle, mContent, mUrl, type);
	}

	private void shareToQQZone(int type) {
		// Only URLs starting with "http" are accepted, which includes https. Anything else gets
		// the not-supported toast.
		if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http"))
			ShareManager.getInstance().shareToQQZone(mTitle, mContent, mUrl, type);
		else
			Toast.makeText(getContext(), getString(R.string.qqzone_not_support), Toast.LENGTH_LONG).show();
	}

	private void shareToSinaWeibo() {
		Toast.makeText(getContext(), getString(R.string.sinaweibo_not_support), Toast.LENGTH_LONG).show();
	}

	private void gotoOauthPage(int platformIndex) {
		IntentForwardUtils.gotoOauthHelperActivity(this);
	}

	@Override
	public void handleHttpResponse(Message msg) {
		if (checkNetworkMsg(msg)) {
			// arg1 names the command being answered, and obj is cast to that command's reply type.
			// A ret number of 1 counts as success.
			if (msg.arg1 == 5) {
				CSProto.UserActionSC sc = (CSProto.UserActionSC) msg.obj;
				handleShareWanba(sc);
			} else if (msg.arg1 == 1805) {
				CSProto.AddFavoriteSC sc = (CSProto.AddFavoriteSC) msg.obj;
				if (sc != null && sc.getRet().getNumber() == 1) {
					Toast.makeText(getContext(), R.string.article_collect_ok, Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(getContext(), R.string.sys_error, Toast.LENGTH_LONG).show();
				}

			}
		} else {
			// On failure, obj holds the command as an Integer, not a proto.
			if (msg.obj != null) {
				int cmd = (Integer) msg.obj;
				// For a failed command 5 the share-failure text is shown, and for a failed 1805
				// the network-error text. Other commands are ignored.
				if (cmd == 5) {
					Toast.makeText(getContext(), R.string.share_fail, Toast.LENGTH_LONG).show();
				} else if (cmd == 1805) {
					Toast.makeText(getContext(), R.string.network_erro, Toast.LENGTH_LONG).show();
				}

			}
		}

	}

	private void handleShareWanba(CSProto.UserActionSC sc) {
		// A null reply, or any ret other than 1, shows the failure toast.
		if (sc != null && sc.getRet().getNumber() == 1) {
			finish();
			Toast.makeText(getContext(), R.string.share_suc, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getContext(), R.string.share_fail, Toast.LENGTH_LONG).show();
		}
	}

}
