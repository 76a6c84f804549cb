/*
 * Shows one picture post, identified by mTid, as a header (avatar, author, time and like count,
 * text, picture) above a paged comment list in a MessagePage, with a CommentInputBar for liking,
 * commenting, replying to a comment and attaching one album image. onFragmentDisplayFinished runs
 * init, which reads the arguments before building views, because initHeader and initView branch on
 * them. Each request goes through HttpHelper with mHandler, and every reply comes back to
 * handleHttpResponse, which dispatches on msg.arg1. The like and comment counters are raised
 * before the server answers and lowered again if a reply post fails. A comment with a picture
 * takes two round trips: the post reply (46), then the picture upload (47). Drafts are saved on
 * pause.
 */
package com.seldaro.yxgllib.ui.fragment;

import CSProtocol.CSProto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.seldaro.common.Utils;
import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.data.CommentDraftItem;
import com.seldaro.yxgl.data.CommentDraftManager;
import com.seldaro.yxgl.data.IdlePicItem;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.login.LoginManager;
import com.seldaro.yxgllib.ui.adapter.BluePrintDetailAdapter;
import com.seldaro.yxgllib.ui.widget.CommentInputBar;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.msglist.MessagePage;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.seldaro.yxgllib.utils.NetworkInfoManager;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Besides being a fragment, it serves as the MessagePage data source (doRefresh, doLoadMore) and
 * as the click listener for the back button and the avatar.
 */
public class BluePrintDetailFragment extends BaseFragment implements MessagePage.MessagePageDataSource,
        View.OnClickListener {

    /**
     * Request code for the album picker started in onSelectImageClick and checked in
     * onActivityResult.
     */
    public static final int REQUEST_ALBUMS_IMAGE = 3;

    /**
     * Argument keys read by initArgment. When NEED_GET_ARITLE_CONTENT is true, the header values
     * come from the server instead of these arguments.
     */
    public static final String COMMENT_NUMBER = "key_commentnumber";

    public static final String GOOD_NUMBER = "key_goodnumber";

    public static final String PICURL = "key_pic_url";

    public static final String CREATETIME = "key_createtime";

    public static final String HEADURL = "key_url";

    public static final String TID = "key_tid";

    public static final String USERNAME = "key_username";

    public static final String CONTENT = "content";

    public static final String USERID = "key_userid";

    public static final String BLOCK_ID = "BlockId";

    public static final String COMMENT_FLAG = "comment_flag";

    public static final String IS_SELECTED = "is_selected";

    public static final String WANBADAN_NUM = "key_wanbadannum";

    public static final String NEED_GET_ARITLE_CONTENT = "need_get_article";

    /**
     * Article id. It is the key for list requests, like actions, local like records and comment
     * drafts.
     */
    private int mTid;

    private MessagePage mMessagePage;

    private HeadView mHeadview;

    private TextView mAuthor;

    private TextView mTvTime;

    private ImageView mPreview_pic_horizontal;

    private ImageView mPreview_pic_vertical;

    private ImageView mDefault_img;

    private TextView mTvContent;

    private TextView mTitle;

    private ImageView mIvBack;

    private View headerview;

    private TextView mAllCommentNum;

    private ImageView mAttention;

    private TextView mWanbaEggJing;

    private BluePrintDetailAdapter mAdapter;

    private Bitmap mHeaderBitmap;

    private LinearLayout mPic_Layout;

    private RelativeLayout mAddOne;

    private CommentInputBar mBottomBar;

    /**
     * Comment being replied to, set by handleRelay. It is cleared by reset, by a successful send
     * and on scroll-state changes, so a reply target never outlives the input session.
     */
    private CSProto.StForumArticle mCurrReply = null;

    /**
     * Index of the next comment page to request. doRefresh sets it to 0 and handleGetComments
     * advances it.
     */
    private int mPageNum;

    /**
     * Local like and comment counters shown in the bottom bar. They are changed optimistically
     * before server confirmation.
     */
    private int mGoodNumber;

    private int mCommnentNumber;

    private String mPicUrl;

    private boolean mIsIdle = true;

    private String mHeadUrl;

    private int mCreateTime;

    private int mUserId;

    private String mUserName;

    private boolean mCommentFlag;

    /**
     * Forum block id, taken from each comment-list reply. It is needed by sendComment and
     * sendForumUserAction, so liking or commenting before the first list reply sends the default
     * 0.
     */
    private int mBlockId;

    private String mContent;

    /**
     * True once this user has liked the article. It is set from the local like store in
     * refreshBottomBar or after a like click, and blocks a second like.
     */
    private boolean mIsSupported;

    private boolean mIsSelected = true;

    private int mWanbadanNum;

    private static final int HIDE_HEIGHT = -200;

    /**
     * Passed to gotoComment as its delay in milliseconds, not as a height.
     */
    private static final int MAX_HEIGHT = 200;

    private static final int TYPE_BLUEPRINT = 2;

    private ImageView mImageJing;

    private Animation animation;

    /**
     * Paths of picked images. Only the first entry is saved as the draft image and uploaded after
     * a reply post succeeds.
     */
    private ArrayList<String> mImagePath = new ArrayList<String>();

    /**
     * Whether the current user follows the poster. It is set from user info (61) and flipped on a
     * successful follow reply (303).
     */
    private boolean mIsFollowed = false;

    /**
     * When true, the header is filled from the topic in the comment-list reply rather than from
     * the arguments.
     */
    private boolean mIsNeedGetAritlceContent = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycles the header bitmap only if one exists and was not recycled already.
        if (mHeaderBitmap != null && !mHeaderBitmap.isRecycled()) {
            mHeaderBitmap.recycle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.blueprint_detail_layout, container, false);
        applySkin();
        return mRoot;
    }

    @Override
    public void onFragmentDisplayFinished() {
        // Views are bound here, after the display transition ends, not in onCreateView. So the
        // fields from initView are null until this runs.
        init(mRoot);
        applySkin();
        setSlashFunction(0, R.id.rel_blue_print_detail_container);
    }

    public void init(View mRoot) {
        mPageName = "BluePrintDetailFragment";
        // Arguments must be read before initView, because initHeader checks
        // mIsNeedGetAritlceContent and uses mPicUrl.
        initArgment();
        initView(mRoot);
    }

    public void setIsIdle(boolean isIdle) {
        mIsIdle = isIdle;
    }

    private void initArgment() {
        // With no arguments every field keeps its default, so mTid is 0 and mIsSelected stays
        // true.
        if (getArguments() != null) {
            mCommentFlag = getArguments().getBoolean(COMMENT_FLAG);
            mUserId = getArguments().getInt(USERID);
            mUserName = getArguments().getString(USERNAME);
            mCreateTime = getArguments().getInt(CREATETIME);
            mPicUrl = getArguments().getString(PICURL);
            mContent = getArguments().getString(CONTENT);
            mHeadUrl = getArguments().getString(HEADURL);
            mTid = getArguments().getInt(TID);
            mGoodNumber = getArguments().getInt(GOOD_NUMBER);
            mCommnentNumber = getArguments().getInt(COMMENT_NUMBER);
            mIsSelected = getArguments().getBoolean(IS_SELECTED);
            mWanbadanNum = getArguments().getInt(WANBADAN_NUM);
            mIsNeedGetAritlceContent = getArguments().getBoolean(NEED_GET_ARITLE_CONTENT, false);
        }
    }

    private void initView(View mRoot) {
        mMessagePage = (MessagePage) mRoot.findViewById(R.id.message);
        mAddOne = (RelativeLayout) mRoot.findViewById(R.id.addone);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        mTitle.setText(R.string.blueprint_detail);
        mIvBack = (ImageView) mRoot.findViewById(R.id.ivBack);
        mIvBack.setOnClickListener(this);
        headerview = LayoutInflater.from(getContext()).inflate(R.layout.blueprint_headerview, null);
        // The post header is added as a list header, so list positions count from after
        // getHeaderViewsCount(), as gotoComment relies on.
        mMessagePage.addHeaderView(headerview);
        mMessagePage.setDataSource(this);
        mMessagePage.setRefreshMode(PullToRefreshBase.Mode.PULL_FROM_END);
        initAdapter();
        initHeader(headerview);
        initBottomView();
        mMessagePage.setOnSrcollListener(new MessagePage.MessagePageOnScrollListener() {

            @Override
            public void onScroll(int firstVisibleItem, int visibleCount, int totalCount) {
                // The last item is visible. Setting page state to 1 before doLoadMore stops later
                // scroll callbacks from sending duplicate requests, until handleGetComments resets
                // it to 0 when more pages remain.
                if (firstVisibleItem + visibleCount == totalCount) {
                    if (mAdapter.getPageState() == 0) {
                        mAdapter.updatePageState(1);
                        doLoadMore();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(int scrollState) {
                // Any scroll-state change abandons a pending reply and closes the keyboard.
                reset();
            }
        });

        // Starts the first load through the MessagePage.
        mMessagePage.performRefresh();
        // User info (for the follow button) is loaded now only when the poster id is already known
        // from the arguments and is not the current user. Otherwise it is loaded after the
        // comment-list reply supplies mUserId.
        if (!mIsNeedGetAritlceContent && mUserId != AppEngine.getInstance().getSettings().getUserId()) {
            loadUseInfo();
        }
    }

    private void reset() {
        mBottomBar.setInputHint("");
        mBottomBar.hideSoftKeyBoard(true);
        mBottomBar.showOrHideRealLayout(false);
        mCurrReply = null;
    }

    private void initBottomView() {
        mBottomBar = (CommentInputBar) mRoot.findViewById(R.id.bottombar);
        mBottomBar.setOnCommntInputBarListenter(new CommentInputBar.OnCommentListener() {

            @Override
            public void onSupportBtnClick() {
                // The like is applied optimistically: the count goes up, the request is sent, the
                // button locks and a local record is stored at once. The reply (arg1 5) only
                // updates the bar and the action log.
                if (mIsSupported) {
                    Toast.makeText(getContext(), R.string.article_supported, Toast.LENGTH_SHORT).show();
                } else {
                    // Without a connection nothing changes and a toast is shown.
                    if (Utils.isNetworkConnected(getContext())) {
                        mGoodNumber++;
                        mBottomBar.setNum(mGoodNumber, mCommnentNumber);
                        sendForumUserAction();
                        mIsSupported = true;
                        mBottomBar.setSupportBtnEable(true);
                        showSupportAnimation();
                        AppEngine.getInstance().getBBSZanDataManager().add(mTid,
                                AppEngine.getInstance().getSettings().getUserId());
                    } else {
                        Toast.makeText(getContext(), getString(R.string.no_connection), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onShareBtnClick() {
                if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mPicUrl)) {
                    return;
                }
            }

            @Override
            public void onClickNeedLogin() {
            }

            @Override
            public void onSendBtnClick(String value) {
                sendComment(value);
            }

            @Override
            public void onCommentBtnClick() {
                gotoComment(true, MAX_HEIGHT);
            }

            public void onSelectImageClick() {
                Utils.hideSoftKeyBoard(mBottomBar);
                // The album picker opens 200 ms after the keyboard hide request.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_ALBUMS_IMAGE);
                    }
                }, 200);
            }
        });
        mBottomBar.setSelectImageEable(true);
    }

    protected void showSupportAnimation() {
        // Shows the "+1" overlay only for the length of the animation. The end listener hides it
        // again.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.nn);
        mAddOne.setVisibility(View.VISIBLE);
        mAddOne.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAddOne.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful album pick with result data is handled. Cancelling leaves the current
        // image list unchanged.
        if (requestCode == REQUEST_ALBUMS_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri == null) {
                Utils.toastDebugMsg(getString(R.string.insert_pic_error));
            } else {
                // Clears earlier picks so the new image becomes entry 0, the one that is saved and
                // uploaded.
                mImagePath.clear();
                String imgPath = CommonUtils.getPath(uri, getBaseActivity());
                setCommentImageThunail(imgPath);
            }
        }
    }

    private void setGotoLargePhoto(final String picUrl) {
        // All three preview views open the same URL in the large-photo viewer, whichever one ends
        // up visible.
        mDefault_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	IntentForwardUtils.gotoLargePhoto(BluePrintDetailFragment.this, picUrl);
            }
        });

        mPreview_pic_horizontal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	IntentForwardUtils.gotoLargePhoto(BluePrintDetailFragment.this, picUrl);
            }
        });

        mPreview_pic_vertical.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	IntentForwardUtils.gotoLargePhoto(BluePrintDetailFragment.this, picUrl);
            }
        });
    }

    private void setCommentImageThunail(String imgPath) {
        // Adds the path and shows it as a thumbnail in the input bar. It does not clear existing
        // entries, so a restored draft image can follow an earlier pick.
        mImagePath.add(imgPath);
        mBottomBar.setSelectionImage(imgPath);
    }

    private void initHeader(View headerview) {
        mHeadview = (HeadView) headerview.findViewById(R.id.hvAvatar);
        mHeadview.setOnClickListener(this);
        mAuthor = (TextView) headerview.findViewById(R.id.tvUsername);
        mTvTime = (TextView) headerview.findViewById(R.id.tvTime);
        mPic_Layout = (LinearLayout) headerview.findViewById(R.id.pic_layout);
        mPreview_pic_horizontal = (ImageView) headerview.findViewById(R.id.preview_pic_horizontal);
        mPreview_pic_vertical = (ImageView) headerview.findViewById(R.id.preview_pic_vertical);
        mDefault_img = (ImageView) headerview.findViewById(R.id.preview_pic_defalut);
        // When content is fetched from the server, the click targets and header are set later, in
        // updateTopicContent.
        if (!mIsNeedGetAritlceContent) {
            setGotoLargePhoto(mPicUrl);
        }
        mTvContent = (TextView) headerview.findViewById(R.id.tvContent);
        mWanbaEggJing = (TextView) headerview.findViewById(R.id.jing);
        mImageJing = (ImageView) headerview.findViewById(R.id.jing_icon);
        mAttention = (ImageView) headerview.findViewById(R.id.ivAttention);
        mAttention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only a logged-in user who is not already following can send a follow request.
                // The icon changes at once, while mIsFollowed changes only on a successful 303
                // reply.
                if(LoginManager.getInstance().isLogin()){
                    if (!mIsFollowed) {
                        HttpHelper.followUser(mHandler, mUserId, true);
                        updateUserReletionShip(true);
                    }
                }
            }
        });
        mAllCommentNum = (TextView) mRoot.findViewById(R.id.contentNum);

        if (!mIsNeedGetAritlceContent) {
            refreshHeaderInfo(mPicUrl, mHeadUrl, mUserName, mContent, mCreateTime);
        }
    }

    private void refreshHeaderInfo(final String picUrl, String headUrl, String userName, String content, int createTime) {

        mHeadview.setHead(headUrl);
        mAuthor.setText(userName);
        // The time line combines the formatted creation time with the current like count. In dev
        // builds the article id is appended for debugging.
        String tmSupportNum = String.format(getString(R.string.feed_time_supportnum, CommonUtils.getFormatTime(
                getContext(), createTime), mGoodNumber));
        if (GlobalConfig.isDev()) {
            tmSupportNum += "| articleId: ";
            tmSupportNum += mTid;
        }

        mTvTime.setText(tmSupportNum);

        mTvContent.setText(content);
        mAllCommentNum.setVisibility(View.VISIBLE);

        // The badge and its icon are shown only for a selected article with a positive bonus
        // count. Otherwise both are hidden.
        if (mIsSelected) {
            if (mWanbadanNum > 0) {
                mWanbaEggJing.setVisibility(View.VISIBLE);
                mImageJing.setVisibility(View.VISIBLE);
                mWanbaEggJing.setText(String.format(getString(R.string.wanba_egg_jing_get, mWanbadanNum)));
                mWanbaEggJing.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    	// Both badge views log the same analytics event.
                    	MobclickAgent.onEvent(getContext(), "201", "Best");
                    	if (LoginManager.getInstance().isLogin()) {
                        }
                    }
                });
                mImageJing.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                    	MobclickAgent.onEvent(getContext(), "201", "Best");
                    	if (LoginManager.getInstance().isLogin()) {
                        }
                    }
                });
            } else {
                mWanbaEggJing.setVisibility(View.GONE);
                mImageJing.setVisibility(View.GONE);
            }
        }else{
            mWanbaEggJing.setVisibility(View.GONE);
            mImageJing.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().displayImage(picUrl,
                mPreview_pic_horizontal, ImageLoaderUtils.sNormalOption, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        // On a failed load only the default image view stays visible. It is made
                        // unclickable so the large-photo viewer is not opened for a missing
                        // picture.
                        mPreview_pic_horizontal.setVisibility(View.GONE);
                        mPreview_pic_vertical.setVisibility(View.GONE);
                        mDefault_img.setVisibility(View.VISIBLE);
                        mDefault_img.setClickable(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            // Images at least 300 px on both sides go to an orientation view:
                            // taller than wide uses the vertical view, and square or wider uses
                            // the horizontal one. For example, 400x600 shows vertically, 600x600
                            // and 900x400 show horizontally, and 800x200 falls to the default
                            // view.
                            if (loadedImage.getWidth() >= 300 && loadedImage.getHeight() >= 300) {
                            	if (loadedImage.getHeight() > loadedImage.getWidth()){
                            		mDefault_img.setVisibility(View.GONE);
                                    mPreview_pic_horizontal.setVisibility(View.GONE);
                                    mPreview_pic_vertical.setVisibility(View.VISIBLE);
                                    mPreview_pic_vertical.setImageBitmap(loadedImage);
                            	} else {
                            		mDefault_img.setVisibility(View.GONE);
                                    mPreview_pic_horizontal.setVisibility(View.VISIBLE);
                                    mPreview_pic_vertical.setVisibility(View.GONE);
                                    mPreview_pic_horizontal.setImageBitmap(loadedImage);
                            	}
                            } else {
                                mDefault_img.setVisibility(View.VISIBLE);
                                mPreview_pic_horizontal.setVisibility(View.GONE);
                                mPreview_pic_vertical.setVisibility(View.GONE);
                                mDefault_img.setImageBitmap(loadedImage);
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                });
    }

    private void updateTopicContent(CSProto.StForumArticle articel) {
        // The header is refreshed only when the topic has at least one picture, using the first
        // picture's original URL. A topic without pictures leaves the header unfilled.
        if (articel.getPicListList().size() > 0) {
            refreshHeaderInfo(articel.getPicList(0).getOriginalPic(), articel.getPoster()
                    .getUserHeadPic(), articel.getPoster().getUserName(), articel.getContent(),
                    articel.getCreateTime());
            setGotoLargePhoto(articel.getPicList(0).getOriginalPic());
        }
    }

    private Bitmap cutBitmapToFix(Bitmap bitmap) {
        if (bitmap != null) {
            // Scales the bitmap to screen width, then crops portrait results to a square from the
            // width. For example, 1080x1620 becomes 1080x1080, while 1080x720 is returned as
            // scaled. A null input or null scaling result gives null.
            final Bitmap scaledBitmap = Utils.scaleBitmByWidth(bitmap, Utils.getScreenWidth());
            if (scaledBitmap != null) {
                return scaledBitmap.getHeight() > scaledBitmap.getWidth() ?
                        Utils.cutBitmap(scaledBitmap, scaledBitmap.getWidth(), scaledBitmap.getWidth()) : scaledBitmap;
            }
        }
        return null;
    }

    private void updateUserReletionShip(boolean isFollowed) {
        // Only swaps the follow icon. mIsFollowed is not touched here.
        if (isFollowed) {
            mAttention.setImageResource(R.drawable.discovery_bg_attentioned);
        } else {
            mAttention.setImageResource(R.drawable.discovery_bg_attention);
        }
    }

    private void isNeedHidePart(boolean desc) {
    }

    private void initAdapter() {
        // Reply taps on comment rows are routed to handleRelay.
        mAdapter = new BluePrintDetailAdapter(this, new BluePrintDetailAdapter.OnReplyCommentListener() {

            @Override
            public void onReply(CSProto.StForumArticle targrt) {
                handleRelay(targrt);
            }
        });

        mMessagePage.setAdapter(mAdapter);
        mAdapter.updatePageState(23);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        Utils.hideSoftKeyBoard(mBottomBar);
        // The draft is written each time the fragment pauses, so leaving with text typed keeps it.
        saveDraft();
    }

    private void saveDraft() {
        AppThreadPoolService.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // Runs on a pool thread. It stores the current text and the first picked image
                // path (empty string when none) under draft type 3 and mTid.
                final String commentContent = mBottomBar.getCommentContent();
                String imagePath = "";
                if (mImagePath != null && mImagePath.size() > 0) {
                    imagePath = mImagePath.get(0);
                }
                CommentDraftManager.getInstance().saveDraft(3, mTid, commentContent, imagePath);
            }
        });
    }

    private void initCommentDraft() {
        // Restores a draft 400 ms later, and only for a logged-in user. Empty text or an empty
        // picture path is skipped separately, so a draft with only a picture still restores the
        // picture.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                CommentDraftItem draftItem = CommentDraftManager.getInstance().getCommentDraft(mTid, 3);
                if (LoginManager.getInstance().isLogin() && draftItem != null) {
                    if (!TextUtils.isEmpty(draftItem.content)) {
                        mBottomBar.setCommentDraft(draftItem.content);
                    }

                    if (!TextUtils.isEmpty(draftItem.picUrl)) {
                        setCommentImageThunail(draftItem.picUrl);
                    }
                }
            }
        }, 400);
    }

    /**
     * Runs on a pool thread after a reply post succeeds. The picked file is decoded and encoded to
     * upload bytes, and queued with the new article and parent ids at position 1. The upload then
     * uses whatever item getPicItem returns, and its result arrives as arg1 47. If encoding gives
     * null, nothing is queued or sent.
     */
    private void handleUploadPic(CSProto.PostArticleSC sc, String file) {
        WLog.d("phil", "***uploadPic in blueprint***");
        int articleId = sc.getArticleId();
        int fatherId = sc.getFatherArticleId();
        int postType = sc.getPostType().getNumber();
        final Bitmap bitmap = CommonUtils.getBitmap(file);
        byte[] bytes = CommonUtils.getUploadPicByteArray(bitmap);
        if (bytes != null) {
            AppEngine.getInstance().getIdleUploadPicDataManager()
                    .addPicItem(articleId, fatherId, postType, 1, bytes, bitmap.getWidth(), bitmap.getHeight());
            IdlePicItem picItem = AppEngine.getInstance().getIdleUploadPicDataManager().getPicItem();
            if (picItem != null) {
                HttpHelper.uploadPicToArticle(mHandler, picItem.mArticleId, picItem.mFatherArticleId,
                        CSProto.ePostType.valueOf(picItem.mPostType), picItem.mPosition, picItem.mBmBytes, picItem.mWidth,
                        picItem.mHeight);
            }
        }
    }

    private void gotoComment(boolean showcomment, int time) {
        if (showcomment) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Scrolls to the first comment, the position right after the header views.
                    mMessagePage.setSelecton(mMessagePage.getHeaderViewsCount());
                }
            }, time);
        }
    }

    @Override
    public void handleHttpResponse(Message msg) {
        // When the message is not a valid network reply, msg.obj holds an Integer request type.
        // Types 305 and 44 end the refresh spinner and toast a network error, and any other type
        // is ignored.
        if (!checkNetworkMsg(msg)) {
            if (msg.obj != null) {
                final int type = (Integer) msg.obj;
                if (type == 305) {
                    handleVideDetailError();
                } else if (type == 44) {
                    mMessagePage.completeRefresh(true, false);
                    Toast.makeText(getContext(), R.string.network_erro, Toast.LENGTH_SHORT).show();
                }
            }

            return;
        }

        // arg1 17 is a comment reply. On success the list reloads from page 0, the view jumps to
        // the comments only when COMMENT_FLAG was set, and the text and draft are cleared.
        if (msg.arg1 == 17) {
            CSProto.CommentSC sc = (CSProto.CommentSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                Toast.makeText(getContext(), R.string.article_comment_ok, 0).show();
                doRefresh();
                gotoComment(mCommentFlag, 200);
                mBottomBar.clearCommentText();
                CommentDraftManager.getInstance().delete(3, mTid);
            }
        } else if (msg.arg1 == 44) {
            CSProto.GetPostArticlesListByArticleIdSC sc = (CSProto.GetPostArticlesListByArticleIdSC) msg.obj;
            if (sc != null) {
                // The block id is stored before the result code is checked, so later likes and
                // posts use it even when the list is empty.
                mBlockId = sc.getTopic().getBlockId();
                if (sc.getRet().getNumber() == 1) {
                    handleGetComments(sc);

                    refreshCommentNumber(sc.getTopic().getPostNum());

                    // For server-fetched content the counters, poster id, selection and bonus
                    // count come from the topic. User info is requested only now, because mUserId
                    // was unknown before.
                    if (mIsNeedGetAritlceContent) {
                        mCommnentNumber = sc.getTopic().getPostNum();
                        mGoodNumber = sc.getTopic().getGoodNum();
                        mUserId = sc.getTopic().getPoster().getUserId();
                        mIsSelected = sc.getTopic().getIsSelected();
                        mWanbadanNum = sc.getTopic().getBonusCoinNum();
                        updateTopicContent(sc.getTopic());
                        loadUseInfo();
                    }
                    refreshBottomBar();
                } else {
                    // Result 6 is handled as a loaded article with no comments: the same topic
                    // fields are applied, the count shows 0, the draft is restored, and paging
                    // ends with page state 24. Any other result only ends the refresh with
                    // more=true.
                    if (sc.getRet().getNumber() == 6) {
                        if (mIsNeedGetAritlceContent) {
                            mCommnentNumber = sc.getTopic().getPostNum();
                            mGoodNumber = sc.getTopic().getGoodNum();
                            mUserId = sc.getTopic().getPoster().getUserId();
                            mIsSelected = sc.getTopic().getIsSelected();
                            mWanbadanNum = sc.getTopic().getBonusCoinNum();
                            updateTopicContent(sc.getTopic());
                            loadUseInfo();
                        }

                        refreshBottomBar();
                        refreshCommentNumber(0);
                        initCommentDraft();
                        mMessagePage.completeRefresh(false, true);
                        mAdapter.updatePageState(24);
                    } else {
                        mMessagePage.completeRefresh(true, false);
                    }
                }
            }
        } else if (msg.arg1 == 303) {
            CSProto.PlatFollowUserSC sc = (CSProto.PlatFollowUserSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // A successful follow flips the flag. Since a follow is sent only while not
                // followed, a success sets it true.
                mIsFollowed = mIsFollowed ? false : true;
                updateUserReletionShip(mIsFollowed);
                Toast.makeText(getContext(),
                        R.string.article_follow_ok, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.article_follow_false), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (msg.arg1 == 5) {
            CSProto.UserActionSC sc = (CSProto.UserActionSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                mBottomBar.updateSupportNum();
                AppEngine.getInstance().getMyActionDataManager().addAction(mTid, 0, true, false, false);
            }
        } else if (msg.arg1 == 46) {
            final CSProto.PostArticleSC sc = (CSProto.PostArticleSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                // With a picked image, the reply is shown as a pending article while the picture
                // uploads on a pool thread. The path list is cleared only after handleUploadPic
                // has read entry 0. Without an image, the returned articles are added straight to
                // the list.
                if (mImagePath.size() != 0) {
                    mAdapter.setSendFakeArticle(sc.getArticlesList());
                    AppThreadPoolService.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            handleUploadPic(sc, mImagePath.get(0));
                            mImagePath.clear();
                        }
                    });
                } else {
                    Toast.makeText(getContext(), getString(R.string.bbs_reply_suc), Toast.LENGTH_LONG).show();
                    mAdapter.setDataList(sc.getArticlesList(), false);
                    mAdapter.updatePageState(61445);
                }
                mBottomBar.clearCommentText();
                CommentDraftManager.getInstance().delete(3, mTid);
                mBottomBar.hideSoftKeyBoard(true);
                // After any successful post the list scrolls to its end, where the new reply
                // appears.
                mMessagePage.setSelecton(mAdapter.getCount());
            } else if (sc != null && sc.getRet().getNumber() == 7) {
                // Each failed post undoes the increment made in sendComment. For example, 5
                // comments became 6 on send and return to 5 here. Results 7 and 8 get their own
                // toasts.
                mCommnentNumber--;
                refreshBottomBar();
                refreshCommentNumber(mCommnentNumber);
                Toast.makeText(getContext(), getText(R.string.contain_sensitive_word), Toast.LENGTH_LONG).show();
            } else if (sc != null && sc.getRet().getNumber() == 8) {
                mCommnentNumber--;
                refreshBottomBar();
                refreshCommentNumber(mCommnentNumber);
                Toast.makeText(getContext(), getText(R.string.frencey_word), Toast.LENGTH_LONG).show();
            } else {
                mCommnentNumber--;
                refreshBottomBar();
                refreshCommentNumber(mCommnentNumber);
                Toast.makeText(getContext(), getString(R.string.comment_fail), Toast.LENGTH_LONG).show();
            }
        } else if (msg.arg1 == 47) {
            CSProto.UploadPicToArticleSC sc = (CSProto.UploadPicToArticleSC) msg.obj;
            if (sc != null && sc.getRet().getNumber() == 1) {
                WLog.d("phil", "imageupload blueprint ok");
                // A successful upload resets the image button and merges the pending article into
                // the list. A failed upload leaves the pending article as it is.
                mBottomBar.resetSelectImageState();
                mAdapter.mergeFakeArticle();
                mAdapter.updatePageState(61445);
                Toast.makeText(getContext(), getString(R.string.bbs_reply_suc), Toast.LENGTH_LONG).show();
            }
        } else if (msg.arg1 == 61) {
            CSProto.GetUserInfoSC sc = (CSProto.GetUserInfoSC) msg.obj;
            // The follow button is hidden when the poster is the current user. Otherwise its state
            // comes from the relation in the reply.
            if (mUserId == AppEngine.getInstance().getSettings().getUserId()) {
                mAttention.setVisibility(View.GONE);
            } else {
                refreshUserRelationShip(sc.getUserInfo().getForumUserInfo().getRelations());
            }
        }
    }

    private void refreshUserRelationShip(CSProto.eUserFollowType type) {
        // Both one-way following and mutual following count as followed. Every other relation
        // shows the follow icon.
        if (type == CSProto.eUserFollowType.E_UserFollow_Typeing ||
                type == CSProto.eUserFollowType.E_UserFollow_TypeEachOther) {
            mIsFollowed = true;
            mAttention.setVisibility(View.VISIBLE);
            mAttention.setImageResource(R.drawable.discovery_bg_attentioned);
        } else {
            mIsFollowed = false;
            mAttention.setVisibility(View.VISIBLE);
            mAttention.setImageResource(R.drawable.discovery_bg_attention);
        }
    }

    private void loadUseInfo() {
        // The reply arrives as arg1 61 and sets up the follow button.
        HttpHelper.getUserInfo(mHandler, mUserId, CSProto.eHomePageType.valueOf(1), 0,
                true);
    }

    private void refreshBottomBar() {
        // The liked state comes from the local like store, keyed by article and current user id,
        // not from the server.
        if (AppEngine.getInstance().getBBSZanDataManager().isHaveZan(mTid,
                AppEngine.getInstance().getSettings().getUserId())) {
            mIsSupported = true;
            mBottomBar.setSupportBtnEable(true);
        } else {
            mIsSupported = false;
            mBottomBar.setSupportBtnEable(false);
        }

        mBottomBar.setNum(mGoodNumber, mCommnentNumber);
    }

    public void handleRelay(CSProto.StForumArticle item) {
        // Only a logged-in user with a non-null target can start a reply. The hint shows the
        // target's name, and sendComment prefixes the reply text.
        if (LoginManager.getInstance().isLogin() && item != null) {
            mCurrReply = item;
            mBottomBar.setInputHint(getString(R.string.article_reply) + item.getPoster().getUserName());
            mBottomBar.showOrHideRealLayout(true);
        }
    }

    private void handleVideDetailError() {
        mMessagePage.completeRefresh(true, false);
        Toast.makeText(getContext(), getString(R.string.network_erro), Toast.LENGTH_SHORT).show();
    }

    private void handleGetComments(CSProto.GetPostArticlesListByArticleIdSC sc) {

        // getPageNum is taken as the index of the page returned and getTotalNum as the page count.
        // For example, page 0 of 3 has more: mPageNum becomes 1 and page state 0 allows a scroll
        // load. Page 2 of 3 has none, and page state 61445 ends paging.
        mPageNum = sc.getPageNum();
        final int pageNum = sc.getTotalNum();
        boolean more = false;

        if (pageNum != mPageNum + 1) {
            more = true;
        }

        mMessagePage.completeRefresh(more, true);
        // Page 0 replaces the list, and later pages are passed false so they are added to it.
        mAdapter.setDataList(sc.getForumPostArticlesList(), mPageNum == 0 ? true : false);

        if (more) {
            mPageNum++;
            mAdapter.updatePageState(0);
        } else {
            mAdapter.updatePageState(61445);
        }

        mMessagePage.completeRefresh(more, true);
    }

    private void sendForumUserAction() {
        HttpHelper.sendActionWithBlockId(mHandler, mBlockId, 0,
                mTid, CSProto.eForumUserAction.E_ForumUserAction_Good);
    }

    private void refreshCommentNumber(int num) {
        // Updates only the header's comment-count label. The bottom bar count is set separately in
        // refreshBottomBar.
        mAllCommentNum.setText(String.format(getString(R.string.article_comment_num), num));
    }

    private void sendComment(String comment) {
        // A network type of 0 or less counts as offline, and nothing is sent.
        if (NetworkInfoManager.getNetWorkType(getContext()) > 0) {
            int commentLength = getEditLength(comment);
            // Over 140 units only shows a warning and skips avoidDuplicateSubmit. Empty text and
            // valid text both reach that call.
            if (commentLength > 140) {
                Toast.makeText(getContext(), "请不要超过140字!", 0).show();
            } else {
                if (!TextUtils.isEmpty(comment) && commentLength <= 140) {
                    // A reply is sent with the target's name prefixed to the text and the target's
                    // article id as parent. A plain comment uses mTid as parent.
                    if (mCurrReply != null) {
                        String replysomeone = String.format(getString(R.string.reply_someone),
                                mCurrReply.getPoster().getUserName());
                        comment = replysomeone + comment;
                    }

                    // Only the image count is sent here. The image itself is uploaded after the 46
                    // reply gives the new article id.
                    HttpHelper.sendPostArticle(mHandler, CSProto.ePostType.E_PostType_Answer, mBlockId, comment,
                            mImagePath.size(), null, mTid,
                            mCurrReply != null ? mCurrReply.getArticleId() : mTid);
                    // The count goes up before the reply arrives. A failing 46 reply lowers it
                    // again.
                    mCommnentNumber++;
                    refreshBottomBar();
                    refreshCommentNumber(mCommnentNumber);
                    mBottomBar.clearCommentText();
                    mBottomBar.showOrHideRealLayout(false);
                    mCurrReply = null;
                } else {
                    Toast.makeText(getContext(), R.string.blueprint_comment_empty,
                            Toast.LENGTH_LONG)
                            .show();
                }
                mBottomBar.avoidDuplicateSubmit();
            }

        } else {
            Toast.makeText(getContext(),
                    R.string.network_error,
                    Toast.LENGTH_SHORT).show();
        }
    }

    // Length in GB2312 double-byte units: two bytes count as one character, rounded up.
    private int getEditLength(String s) {
        try {
            // Each GB2312 character becomes one or two ISO-8859-1 chars, so the length equals the
            // byte count. If the encoding is unavailable, the plain char count is used instead.
            s = new String(s.getBytes("gb2312"), "iso-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        int l = s.length();
        // Odd byte counts round up. For example, "abc" is 3 bytes and gives 2, and "ab" followed
        // by one Chinese character is 4 bytes and gives 2.
        if (l % 2 != 0) {
            int ll = l / 2 + 1;
            return ll;
        } else {
            int ll = l / 2;
            return ll;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            // The keyboard is closed before the fragment is popped.
            mBottomBar.hideSoftKeyBoard(true);
            getBaseActivity().popFragment();
        } else if (id == R.id.hvAvatar) {
        }
    }

    @Override
    public boolean doLoadMore() {
        // Requests the page in mPageNum, which handleGetComments has already advanced past the
        // last page loaded.
        HttpHelper.getPostArticlesListByArticleId(mHandler, CSProto.eBlockType.E_Block_TypeShowPic,
                mTid, mPageNum, false);
        return true;
    }

    @Override
    public boolean doRefresh() {
        // Resetting to page 0 makes handleGetComments replace the list instead of adding to it.
        mPageNum = 0;
        HttpHelper.getPostArticlesListByArticleId(mHandler, CSProto.eBlockType.E_Block_TypeShowPic,
                mTid, mPageNum, false);
        return true;
    }
}
