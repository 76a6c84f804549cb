/*
 * Shows a user's round avatar with one small badge over it, and makes the whole view open that
 * user's profile when tapped. The avatar is loaded from a URL by the shared image loader using
 * mImageOption, which setHeadSize replaces, so sizing has to happen before the image is loaded.
 * The badge is chosen in a fixed order: a group mark, else the first medal image, else a level
 * icon. The view can be filled either from a full forum user record through setHeadAndFlag or from
 * a URL plus mini info through setHeadAndClick.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HeadViewSmall extends RelativeLayout {

    private Context mContext;
    private ImageView ivHead;
    private ImageView ivHeadFlag;

    /**
     * Pixel size sent to the URL rewrite in setHead; it is not linked to the on-screen size that
     * setHeadSize sets.
     */
    private static final int HEAD_WIDTH = 30;
    private static final int HEAD_HEIGHT = 30;
    // 用户头像控件默认设置圆形中间图
    private DisplayImageOptions mImageOption = ImageLoaderUtils.sCircleOption;

    public HeadViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        // Inflates the layout into this view itself, so both lookups below depend on those ids
        // being present in that layout.
        View.inflate(context, R.layout.userhead_small, this);
        ivHead = (ImageView) findViewById(R.id.ivHead);
        ivHeadFlag = (ImageView) findViewById(R.id.ivHeadFlag);
    }

    public ImageView getIvHead() {
        return ivHead;
    }

    public ImageView getIvHeadFlag() {
        return ivHeadFlag;
    }

    /**
     * Only the field is replaced; the badge inflated in the constructor stays in the layout, and
     * later badge calls act on the passed view instead.
     */
    public void setIvHeadFlag(ImageView ivHeadFlag) {
        this.ivHeadFlag = ivHeadFlag;
    }

    public void setHeadSize(int sizeDip) {
        // Works in pixels after converting from dip, and the container and badge are scaled from
        // this value: for 90 px the container becomes 96 px (90*48/45) and the badge 36 px
        // (90*18/45), with integer division dropping any fraction.
        int size = CommonUtils.dip2px(mContext, sizeDip);
        ivHead.getLayoutParams().width = size;
        ivHead.getLayoutParams().height = size;
        // Only images displayed after this call use the new circle option, so call this before
        // setHead or setHeadAndFlag.
        mImageOption = ImageLoaderUtils.getCircleOption(sizeDip);
        // 设置头像外在容器的size
        int sizeParent = size * 48 / 45;
        // Resizes ivHead's parent, not this widget, and expects that parent to already have layout
        // params.
        ViewGroup.LayoutParams paramsParent = ((View) ivHead.getParent()).getLayoutParams();
        paramsParent.width = sizeParent;
        paramsParent.height = sizeParent;
        // 设置头像标签的时候
        int sizeFlag = size * 18 / 45;
        ivHeadFlag.getLayoutParams().width = sizeFlag;
        ivHeadFlag.getLayoutParams().height = sizeFlag;
    }

    /**
     * A null user gets the default picture and a badge removed from layout; a non-null user gets
     * avatar, badge and click target in that order. The second argument is only used as the
     * Context for profile navigation.
     */
    public void setHeadAndFlag(final CSProto.StForumUser user, final Context baseFragment) {
        if (user == null) {
            ivHead.setImageResource(R.drawable.default_head);
            ivHeadFlag.setVisibility(View.GONE);
        } else {
            setHead(user.getUserHeadPic());
            setHeadFlag(user);
            setOnClickEvent(user, baseFragment);
        }
    }

    private void setOnClickEvent(final CSProto.StForumUser user, final Context context) {
        if (user != null) {
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // V-group users open the public-number profile with just the user id; everyone
                    // else opens the regular user center with the id, the getYsxUid value as a
                    // string, the flag's enum number and a trailing 0.
                    if (isAuthedUser(user)) {
                        IntentForwardUtils.gotoPublicNumberUserCenterActivity(context, user.getUserId(), false);
                    } else {
                        IntentForwardUtils.gotoUserCenterActivity(context, user.getUserId(), String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber(), 0);
                    }
                }
            });
        }
    }

    /**
     * Linear scan that returns true as soon as ADVANCED_GROUP_V_USER appears; an empty group list
     * gives false.
     */
    private boolean isAuthedUser(CSProto.StForumUser user) {
        boolean isAuthed = false;
        List<CSProto.eAdvancedGroup> groupList = user.getGroupsList();
        for (CSProto.eAdvancedGroup group : groupList) {
            if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                isAuthed = true;
                break;
            }
        }
        return isAuthed;
    }

    public void setHead(String url) {
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.default_head);
        } else {
            String displayUrl = url;
            // Only URLs with the image host prefix checked here and no imageView2 marker are
            // rewritten to a 30x30 request; any other URL is loaded as given.
            if (url.startsWith("http://img.imagehost.example") && !url.contains("imageView2")) {
                displayUrl = CommonUtils.getTargetImagUrl(url, HEAD_WIDTH, HEAD_HEIGHT);
            }
            // The shape and size come from the last setHeadSize call, or the default circle option
            // if it was never called.
            ImageLoader.getInstance().displayImage(displayUrl, ivHead, mImageOption);
        }
    }

    /**
     * Unlike setHead, the URL is never rewritten. An empty URL shows the default head and attaches
     * no listener, while a non-empty one loads the image and adds the mini-info click target.
     */
    public void setHeadAndClick(String url, final CSProto.UserMiniInfo info, final Context baseFragment) {
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.default_head);
        } else {
            ImageLoader.getInstance().displayImage(url, ivHead, mImageOption);
            setMiniInfoOnClickEvent(info, baseFragment);
        }
    }

    //实现点击头像做跳转的
    private void setMiniInfoOnClickEvent(final CSProto.UserMiniInfo info, final Context baseFragment) {
        if (info != null) {
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The public-number branch navigates from the passed context, but the other
                    // branch navigates from this view's own mContext, passing uid, the getYsxUid
                    // string, the flag number and 0.
                    if (info.getGroupsList().contains(CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER)) {
                        IntentForwardUtils.gotoPublicNumberUserCenterActivity(baseFragment, info.getUid(), false);
                    } else {
                        IntentForwardUtils.gotoUserCenterActivity(mContext, info.getUid(), String.valueOf(info.getYsxUid()), info.getUserFlag().getNumber(), 0);
                    }

                }
            });
        }
    }

    public void setHeadImage(int resId) {
        ivHead.setImageResource(resId);
        // 如果用其他图片进行替换,将点击事情去掉
        setOnClickListener(null);
    }

    /**
     * A -1 from getHeadGroupFlag means no group mark applies, and the medal and then level
     * branches run. setHeadAndFlag calls this only with a non-null user, which the level branch
     * reads directly.
     */
    public void setHeadFlag(final CSProto.StForumUser user) {
        int res = getHeadGroupFlag(user);
        if (res == -1) {
            // 表示没有分组标签


            String url = getHeadXunZhangFlag(user);
            // 1、显示勋章标签
            if (!TextUtils.isEmpty(url)) {
                // 隐藏标签，加载完成后设置图片并显示
                ivHeadFlag.setVisibility(View.GONE);
                // The badge stays GONE until loading completes, so a failed or cancelled medal
                // load leaves no badge at all rather than falling back to a level icon.
                ImageLoader.getInstance().displayImage(url, ivHeadFlag, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        // The bitmap is put into the badge first, and only then is the badge made
                        // visible.
                        ivHeadFlag.setImageBitmap(loadedImage);
                        ivHeadFlag.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                });
            } else {
                // 2、显示等级标签
                int showLevel = user.getHeadLevel() + 1;
                ivHeadFlag.setVisibility(View.VISIBLE);
                // showLevel is headLevel plus one, so headLevel 2 gives 3 and icon_level3, while
                // headLevel 0 gives 1 and falls to default.
                switch (showLevel) {
                    case 2:
                        ivHeadFlag.setImageResource(R.drawable.icon_level2);
                        break;
                    case 3:
                        ivHeadFlag.setImageResource(R.drawable.icon_level3);
                        break;
                    case 4:
                        ivHeadFlag.setImageResource(R.drawable.icon_level4);
                        break;
                    case 5:
                        ivHeadFlag.setImageResource(R.drawable.icon_level5);
                        break;
                    // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
                    default:
                        // Levels without an icon hide the badge.
                        ivHeadFlag.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        } else {
            // 设置分组标签
            ivHeadFlag.setImageResource(res);
            ivHeadFlag.setVisibility(View.VISIBLE);
        }
    }

    // 获取用户头像的勋章地址
    private String getHeadXunZhangFlag(CSProto.StForumUser user) {
        // Only the first medal's small URL is used; null comes back when the user is null or has
        // no medals, and setHeadFlag treats that as empty.
        String medalUrl = null;
        if (user != null) {
            List<CSProto.StMedal> medalsList = user.getMedalsList();
            if (medalsList != null && medalsList.size() != 0) {
                medalUrl = medalsList.get(0).getMedalUrlSmall();
            }
        }

        return medalUrl;
    }

    private int getHeadGroupFlag(CSProto.StForumUser user) {
        List<CSProto.eAdvancedGroup> userGroup;
        int userGroupSize;
        if (user != null) {
            userGroup = user.getGroupsList();
            if (userGroup != null && userGroup.size() != 0) {
                // Each group gets its own pass in priority order, so the list order does not
                // matter: [V_USER, EXPERT] returns the expert icon. A null user, a null or empty
                // list, or no matching group all return the -1 sentinel.
                userGroupSize = userGroup.size();
                // 都包含了其中的两个或以上的时候，优先级： 官方 > 传说 > 砖 > 认证
                // 1、官方优先
                for (int i = 0; i < userGroupSize; i++) {
                    if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_OFFICIAL) {
                        return R.drawable.icon_usermark_guan;
                    }
                }

                // 2、其次传说大神
                for (int i = 0; i < userGroupSize; i++) {
                    if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_LEGENDARY) {
                        return R.drawable.icon_usermark_god;
                    }
                }

                // 3、然后砖家
                for (int i = 0; i < userGroupSize; i++) {
                    if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT) {
                        return R.drawable.icon_usermark_zhuan;
                    }
                }

                // 4、最后是认证用户
                for (int i = 0; i < userGroupSize; i++) {
                    if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                        return R.drawable.icon_usermark_v;
                    }
                }

                return -1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

}
