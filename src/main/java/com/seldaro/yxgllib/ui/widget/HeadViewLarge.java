/*
 * Larger avatar widget filled from userhead_large; it shows a circular avatar and one badge.
 * setHeadAndFlag with a non-null user sets the avatar, then the badge, then (when clickable) a
 * click listener that opens a user center page. The avatar always loads with circle options built
 * for 75, and avatar-host URLs are rewritten at 88 by 88. The badge follows the same order as the
 * other head views: group mark, then first medal, then level icon.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.StForumUser;
import CSProtocol.CSProto.StMedal;
import CSProtocol.CSProto.eAdvancedGroup;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HeadViewLarge extends RelativeLayout {
    /**
     * Size handed to getTargetImagUrl when avatar-host URLs are rewritten; both sides are 88.
     */
    private static final int HEAD_WIDTH = 88;
    private static final int HEAD_HEIGHT = 88;

    private Context mContext;       // 上下文
    private ImageView ivHead;       // 头像
    private ImageView ivHeadFlag;

    /**
     * Checked only while setHeadAndFlag installs the listener; later changes do not affect a
     * listener that is already set.
     */
    private boolean clickable = true;

    public HeadViewLarge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Must run before the findViewById calls, which look up the inflated children.
        inflate(context, R.layout.userhead_large, this);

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
     * A null user gets default_head_large and a GONE badge; otherwise the head, the badge and, if
     * clickable, the listener are set in that order.
     */
    public void setHeadAndFlag(StForumUser user, Context context) {
        if (user == null) {
            ivHead.setImageResource(R.drawable.default_head_large);
            ivHeadFlag.setVisibility(View.GONE);
        } else {
            setHead(user.getUserHeadPic());
            setHeadFlag(user);
            setOnClickEvent(user, context);
        }
    }

    public boolean getCanClickable() {
        return this.clickable;
    }

    public void setCanClick(boolean isClick) {
        this.clickable = isClick;
    }

    /**
     * The listener holds this user and context, and a second call replaces it; a clickable value
     * of false skips installing one without clearing a previous listener.
     */
    private void setOnClickEvent(final StForumUser user, final Context context) {
        if (user != null && getCanClickable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // V_USER members open the public-number user center; others open the user
                    // center with the user id, getYsxUid as a string and the user flag number.
                    if (isAuthedUser(user)) {
                        IntentForwardUtils.gotoPublicNumberUserCenterActivity(context, user.getUserId(), false);
                    } else {
                        IntentForwardUtils.gotoUserCenterActivity(context, user.getUserId(), String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber());
                    }
                }
            });
        }
    }

    /**
     * 是否是“已认证的用户”
     */
    private boolean isAuthedUser(StForumUser user) {
        // Stops at the first V_USER; an empty group list means the user is not authenticated.
        for (eAdvancedGroup group : user.getGroupsList()) {
            if (group == eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                return true;
            }
        }
        return false;
    }

    /**
     * After this call, clicks open no user center until setHeadAndFlag installs a new listener.
     */
    public void setHeadImage(int resId) {
        ivHead.setImageResource(resId);
        setOnClickListener(null);
    }

    public void setHead(String url) {
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.default_head_large);
        } else {
            // Rewrites only avatar-host URLs that do not already contain "imageView2", at 88 by
            // 88; all other URLs load unchanged.
            if (url.startsWith("http://img.avatars.example") && !url.contains("imageView2")) {
                url = CommonUtils.getTargetImagUrl(url, HEAD_WIDTH, HEAD_HEIGHT);
            }
            // Circle options are rebuilt on every call with the fixed value 75.
            ImageLoader.getInstance().displayImage(url, ivHead, ImageLoaderUtils.getCircleOption(75));
        }
    }

    /**
     * Unlike HeadView, the flag is not reset first, and a found medal is shown VISIBLE at once
     * rather than after its image has loaded. The level path calls user.getHeadLevel, so user must
     * not be null there.
     */
    public void setHeadFlag(StForumUser user) {
        // A drawable id here takes priority; -1 falls through to the medal and then to the level.
        final int res = getHeadGroupFlag(user);
        if (res == -1) {
            String url = getHeadXunZhangFlag(user);
            if (!TextUtils.isEmpty(url)) {
                ivHeadFlag.setVisibility(View.VISIBLE);
                // Loaded without a listener, using the loader's default options.
                ImageLoader.getInstance().displayImage(url, ivHeadFlag);
            } else {
                ivHeadFlag.setVisibility(View.VISIBLE);
                // The level is shifted by one, so head levels 1 to 4 map to icon_level2 through
                // icon_level5.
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
                        // INVISIBLE keeps the badge's layout space, unlike the GONE used when
                        // setHeadAndFlag gets a null user.
                        ivHeadFlag.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        } else {
            ivHeadFlag.setImageResource(res);
            ivHeadFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first medal's small URL, or null for a null user or an empty list.
     */
    private String getHeadXunZhangFlag(StForumUser user) {
        String medalUrl = null;
        if (user != null) {
            List<StMedal> medalsList = user.getMedalsList();
            if (medalsList == null || medalsList.size() == 0) {
                return null;
            }
            medalUrl = medalsList.get(0).getMedalUrlSmall();
        }
        return medalUrl;
    }

    /**
     * Checks the groups in a fixed priority (OFFICIAL, LEGENDARY, EXPERT, V_USER) with one pass
     * each, so list order never matters; for example, [V_USER, OFFICIAL] gives icon_usermark_guan.
     * Returns -1 when the user or the list is null or empty, or when no group matches.
     */
    private int getHeadGroupFlag(StForumUser user) {
        int int_false = -1;
        if (user != null) {
            List<eAdvancedGroup> userGroup = user.getGroupsList();
            if (userGroup == null || userGroup.size() == 0) {
                return int_false;
            }
            int size_Group = userGroup.size();
            for (int i = 0; i < size_Group; i++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_OFFICIAL) {
                    return R.drawable.icon_usermark_guan;
                }
            }
            for (int i = 0; i < size_Group; i++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_LEGENDARY) {
                    return R.drawable.icon_usermark_god;
                }
            }
            for (int i = 0; i < size_Group; i++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_EXPERT) {
                    return R.drawable.icon_usermark_zhuan;
                }
            }
            for (int i = 0; i < size_Group; i++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                    return R.drawable.icon_usermark_v;
                }
            }
        }

        return int_false;
    }
}
