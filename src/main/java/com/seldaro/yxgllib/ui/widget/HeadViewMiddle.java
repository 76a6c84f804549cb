/*
 * Middle-sized avatar widget built from userhead_middle: a circular avatar loaded through
 * ImageLoader and a single badge, chosen as group mark, else first medal, else level icon.
 * setHeadAndFlag with a Context also installs a click listener leading to a user center page; the
 * BaseFragment overload sets only the images. setHeadSize resizes the avatar, its container and
 * the badge together, and changes the circle options for later avatar loads. Avatar-host URLs are
 * rewritten at 88 by 88, while the display options stay at sCircleOption until setHeadSize runs.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;
import CSProtocol.CSProto.StForumUser;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class HeadViewMiddle extends RelativeLayout {
    /**
     * 88 is passed to getTargetImagUrl for both sides when an avatar URL is rewritten.
     */
    private static final int HEAD_WIDTH = 88;
    private static final int HEAD_HEIGHT = 88;

    private Context mContext;       // 上下文
    private ImageView ivHead;       // 头像
    private ImageView ivHeadFlag;
    /**
     * Replaced by setHeadSize; setHead always reads the current value, so setHeadSize must come
     * first to affect a load.
     */
    private DisplayImageOptions mImageOption = ImageLoaderUtils.sCircleOption;

    /**
     * Consulted only while setHeadAndFlag(user, Context) installs the listener.
     */
    private boolean clickable = true;

    public HeadViewMiddle(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The children exist only after this inflate, so the lookups must follow it.
        inflate(context, R.layout.userhead_middle, this);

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
     * Swaps the field only; the supplied view is not added to this layout.
     */
    public void setIvHeadFlag(ImageView ivHeadFlag) {
        this.ivHeadFlag = ivHeadFlag;
    }

    /**
     * Head, parent and badge follow a 45:48:18 ratio from the pixel size, with truncating integer
     * division: 45 px gives 45, 48 and 18; 90 px gives 90, 96 and 36.
     */
    public void setHeadSize(int sizeDip) {
        int size = CommonUtils.dip2px(mContext, sizeDip);
        ivHead.getLayoutParams().width = size;
        ivHead.getLayoutParams().height = size;

        // Built from the dip value; it affects only later setHead calls.
        mImageOption = ImageLoaderUtils.getCircleOption(sizeDip);

        int sizeParent = size * 48 / 45;
        // The parent of ivHead in the layout receives the larger size, not this view itself.
        ViewGroup.LayoutParams paramsParent = ((View)ivHead.getParent()).getLayoutParams();
        paramsParent.width = sizeParent;
        paramsParent.height = sizeParent;

        int sizeFlag = size * 18 / 45;
        ivHeadFlag.getLayoutParams().width = sizeFlag;
        ivHeadFlag.getLayoutParams().height = sizeFlag;
    }

    /**
     * Sets the avatar and the badge only, never a click listener.
     */
    public void setHeadAndFlag(StForumUser user, BaseFragment baseFragment){
        if (user == null) {
            ivHead.setImageResource(R.drawable.default_head);
            ivHeadFlag.setVisibility(View.GONE);
        } else {
            setHead(user.getUserHeadPic());
            setHeadFlag(user);
        }
    }

    public boolean getCanClickable(){
        return clickable;
    }

    public void setCanClick(boolean isClick){
        this.clickable = isClick;
    }

    /**
     * A non-null user gets the avatar, the badge and, when clickable, a listener.
     */
    public void setHeadAndFlag(StForumUser user, Context context){
        if (user == null) {
            ivHead.setImageResource(R.drawable.default_head);
            ivHeadFlag.setVisibility(View.GONE);
        } else {
            setHead(user.getUserHeadPic());
            setHeadFlag(user);
            setOnClickEvent(user, context);
        }
    }

    /**
     * Replaces any earlier listener when it installs one; when clickable is false it leaves the
     * existing listener as it is.
     */
    private void setOnClickEvent(final StForumUser user, final Context context) {
        if (user != null && this.getCanClickable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // V_USER members open the public-number center with the passed context. Others
                    // open the user center with mContext (the context the view was built with),
                    // plus the user id, getYsxUid as text, the flag number and 0.
                    if (isAuthedUser(user)) {
                        IntentForwardUtils.gotoPublicNumberUserCenterActivity(context, user.getUserId(), false);
                    } else {
                        IntentForwardUtils.gotoUserCenterActivity(mContext, user.getUserId(), String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber(), 0);
                    }
                }
            });
        }
    }

    /**
     * 是否是“已认证的用户”
     */
    private boolean isAuthedUser(StForumUser user) {
        // The first V_USER found returns true; no groups means false.
        for (CSProto.eAdvancedGroup group : user.getGroupsList()) {
            if (group == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty or null URL shows the default head and starts no load.
     */
    public void setHead(String url) {
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.default_head);
        } else {
            // Avatar-host URLs without "imageView2" are rewritten to 88 by 88; others pass
            // unchanged.
            if (url.startsWith("http://img.avatars.example") && !url.contains("imageView2")) {
                url = CommonUtils.getTargetImagUrl(url, HEAD_WIDTH, HEAD_HEIGHT);
            }
            ImageLoader.getInstance().displayImage(url, ivHead, mImageOption);
        }
    }

    public void setHeadImage(int resId) {
        ivHead.setImageResource(resId);
        setOnClickListener(null);
    }

    /**
     * Hides the badge first, so a previous user's badge does not remain when this user earns none.
     * The user must be non-null, because the level path calls getHeadLevel.
     */
    public void setHeadFlag(StForumUser user) {
        ivHeadFlag.setVisibility(View.GONE);
        final int res = getHeadGroupFlag(user);
        if (res == -1) {
            // Only the first medal counts.
            String url = getHeadXunZhangFlag(user);
            if(!TextUtils.isEmpty(url)) {
                ivHeadFlag.setVisibility(View.GONE);
                // The badge is shown only in onLoadingComplete; a failed or cancelled load leaves
                // it GONE.
                ImageLoader.getInstance().displayImage(url, ivHeadFlag, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        ivHeadFlag.setVisibility(View.VISIBLE);
                        ivHeadFlag.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                // Made visible before the switch; the default case hides it again.
                ivHeadFlag.setVisibility(View.VISIBLE);
                // Offset by one: head level 3 becomes showLevel 4 and icon_level4, and levels
                // outside 1 to 4 reach the default.
                int showLevel = user.getHeadLevel() + 1;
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
                    default:
                        // INVISIBLE keeps the badge's space in the layout, whereas a null user in
                        // setHeadAndFlag gets GONE.
                        ivHeadFlag.setVisibility(INVISIBLE);
                        break;
                }
            }
        } else {
            ivHeadFlag.setImageResource(res);
            ivHeadFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null for a null user or an empty medal list; otherwise the first medal's small URL,
     * which may still be empty.
     */
    private String getHeadXunZhangFlag(StForumUser user){
        String medalUrl = null;
        if (user != null) {
            List<CSProto.StMedal> medalsList = user.getMedalsList();
            if (medalsList == null || medalsList.size() == 0) {
                return null;
            }
            medalUrl = medalsList.get(0).getMedalUrlSmall();
        }
        return medalUrl;
    }

    /**
     * Priority order is OFFICIAL, LEGENDARY, EXPERT, V_USER, with one pass per group, so list
     * position never matters. -1 signals no mark for a null user, a null or empty list, or no
     * match.
     */
    private int getHeadGroupFlag(StForumUser user) {
        int int_false = -1;
        if (user != null) {
            List<CSProto.eAdvancedGroup> userGroup = user.getGroupsList();
            if (userGroup == null || userGroup.size() == 0) {
                return int_false;
            }
            int size_Group = userGroup.size();
            // For example, groups [EXPERT, LEGENDARY] return icon_usermark_god from the second
            // pass before EXPERT is checked.
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_OFFICIAL) {
                    return R.drawable.icon_usermark_guan;
                }
            }
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_LEGENDARY) {
                    return R.drawable.icon_usermark_god;
                }
            }
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_EXPERT) {
                    return R.drawable.icon_usermark_zhuan;
                }
            }
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == CSProto.eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                    return R.drawable.icon_usermark_v;
                }
            }
        }
        return int_false;
    }
}
