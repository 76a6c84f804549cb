/*
 * Shows a larger round avatar with a badge for member lists, using the same badge order as the
 * small head view: group mark, then first medal, then level icon. Taps open the user's profile
 * unless setCanClick(false) was called before setHeadAndFlag, because the flag is read only when
 * the listener is attached. Avatar URLs load with a fixed circle option, and URLs on the checked
 * image host are rewritten to an 88x88 request.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto;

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

public class HeadViewSpecialAreaMember extends RelativeLayout {

    private Context mContext;
    private ImageView ivHead;
    private ImageView ivHeadFlag;
    /**
     * Size requested from the image host in setHead; it is separate from the display option size
     * 75 used there.
     */
    private static final int HEAD_WIDTH = 88;
    private static final int HEAD_HEIGHT = 88;


    //专区成员是否需要可以点击、控制
    private boolean clickable = true;

    public HeadViewSpecialAreaMember(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;
        View.inflate(context, R.layout.userhead_special_area_member, this);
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
     * A null user gets the large default head and a badge removed from layout; otherwise avatar,
     * badge and click target follow in that order, with the second argument used only for
     * navigation.
     */
    public void setHeadAndFlag(final CSProto.StForumUser user, final Context context) {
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
        return clickable;
    }

    /**
     * Only affects listeners attached after this call; a listener that is already set is neither
     * removed nor added.
     */
    public void setCanClick(boolean isClick) {
        clickable = isClick;
    }

    private void setOnClickEvent(final CSProto.StForumUser user, final Context context) {
        // A listener is set here only when there is a user and the clickable flag is true; if
        // either check fails, nothing changes.
        if (user != null && getCanClickable()) {
            this.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAuthedUser(user)) {
                        IntentForwardUtils.gotoPublicNumberUserCenterActivity(context, user.getUserId(), false);
                    } else {
                        // This overload passes the id, the getYsxUid string and the flag number,
                        // without the trailing 0 that the small head view passes.
                        IntentForwardUtils.gotoUserCenterActivity(context, user.getUserId(), String.valueOf(user.getYsxUid()), user.getUserFlag().getNumber());
                    }
                }
            });
        }
    }

    /**
     * Linear scan that returns true on the first ADVANCED_GROUP_V_USER; an empty list gives false.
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

    public void setHeadImage(int resId) {
        ivHead.setImageResource(resId);
        // 如果用其他图片进行替换,将点击事情去掉
        setOnClickListener(null);
    }

    public void setHead(String url) {
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.default_head_large);
        } else {
            // Reassigns the parameter itself; only host-prefixed URLs without the imageView2
            // marker are rewritten to 88x88.
            if (url.startsWith("http://img.imagehost.example") && !url.contains("imageView2")) {
                url = CommonUtils.getTargetImagUrl(url, HEAD_WIDTH, HEAD_HEIGHT);
            }
            // A circle option for size 75 is built on every call, independent of HEAD_WIDTH.
            ImageLoader.getInstance().displayImage(url, ivHead, ImageLoaderUtils.getCircleOption(75));
        }
    }

    public void setHeadFlag(final CSProto.StForumUser user) {
        // -1 means no group mark, so the medal and then level branches run; the level branch reads
        // user directly, and setHeadAndFlag only passes a non-null one.
        int res = getHeadGroupFlag(user);
        if (res == -1) {
            // 表示没有分组标签
            String url = getHeadXunZhangFlag(user);
            // 1、显示勋章标签
            if (!TextUtils.isEmpty(url)) {
                // Medal badge is shown right away and loaded straight into the view, unlike the
                // small head, which keeps it hidden until the image has loaded.
                ivHeadFlag.setVisibility(View.VISIBLE);
                // Loaded with the loader's default options and no listener.
                ImageLoader.getInstance().displayImage(url, ivHeadFlag);
            } else {
                // 2、显示等级标签
                ivHeadFlag.setVisibility(View.VISIBLE);
                int showLevel = user.getHeadLevel() + 1;
                // headLevel 1 gives showLevel 2 and icon_level2, and headLevel 4 gives
                // icon_level5; 0, negative values or 5 and above fall to default, where INVISIBLE
                // keeps the badge's space.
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
                        ivHeadFlag.setVisibility(INVISIBLE);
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
        String medalUrl = null;
        if (user != null) {
            List<CSProto.StMedal> medalsList = user.getMedalsList();
            if (medalsList != null && medalsList.size() != 0) {
                // Only the first medal counts; with no user or no medals the result stays null,
                // which setHeadFlag treats as empty.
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
                // One pass per group in priority order makes the list order irrelevant: [V_USER,
                // OFFICIAL] returns the official icon. A null user, a null or empty list, or no
                // match all give -1.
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
