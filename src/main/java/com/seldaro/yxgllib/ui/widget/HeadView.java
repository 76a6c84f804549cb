/*
 * Shows a forum user's circular avatar with one small badge over it, inside a RelativeLayout
 * filled from the userhead layout. setHeadAndFlag is the usual entry point. A null user gets the
 * default head and a hidden badge; otherwise setHead loads the avatar through ImageLoader and
 * setHeadFlag picks the badge, and the Context overload also installs a click listener that opens
 * a user center page. The badge is chosen in a fixed order: a group mark, else the first medal's
 * image, else a level icon. setHeadSize resizes the avatar, its parent and the badge together, and
 * swaps the circle display options used by later setHead calls.
 */
package com.seldaro.yxgllib.ui.widget;

import CSProtocol.CSProto.StForumUser;
import CSProtocol.CSProto.StMedal;
import CSProtocol.CSProto.eAdvancedGroup;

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

public class HeadView extends RelativeLayout {
    /**
     * Size handed to getTargetImagUrl when an avatar-host URL is rewritten; both sides are 60, so
     * the request is square.
     */
    private static final int HEAD_WIDTH = 60;
    private static final int HEAD_HEIGHT = 60;

    private Context mContext;       // 上下文

    private ImageView ivHead;       // 头像
    private ImageView ivHeadFlag;
    /**
     * Circle display options for avatar loads; setHeadSize replaces them, so only setHead calls
     * made after setHeadSize use the new size.
     */
    private DisplayImageOptions mImageOption = ImageLoaderUtils.sCircleOption;

    /**
     * Read only inside setOnClickEvent while setHeadAndFlag(user, Context) runs; changing it
     * afterwards does not add or remove a listener that is already set.
     */
    private boolean clickable = true;

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Inflates with this as root, so the layout's views become children here; the findViewById
        // calls below depend on this running first.
        inflate(context, R.layout.userhead, this);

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
     * Only the field is replaced; the new view is not added to this layout, and later badge calls
     * draw into whichever view the field holds when they run.
     */
    public void setIvHeadFlag(ImageView ivHeadFlag) {
        this.ivHeadFlag = ivHeadFlag;
    }

    /**
     * All three sizes derive from one pixel size at a 45:48:18 ratio for head, parent and badge,
     * with integer division truncating. For example, if dip2px gives 90 the head is 90, the parent
     * 96 and the badge 36; for 100 they are 100, 106 and 40.
     */
    public void setHeadSize(int sizeDip) {
        int size = CommonUtils.dip2px(mContext, sizeDip);
        ivHead.getLayoutParams().width = size;
        ivHead.getLayoutParams().height = size;

        // The options are rebuilt from the dip value, not from the pixel value.
        mImageOption = ImageLoaderUtils.getCircleOption(sizeDip);

        int sizeParent = size * 48 / 45;
        // The container that holds ivHead in the layout receives the larger size, not this view
        // itself.
        ViewGroup.LayoutParams paramsParent = ((View)ivHead.getParent()).getLayoutParams();
        paramsParent.width = sizeParent;
        paramsParent.height = sizeParent;

        int sizeFlag = size * 18 / 45;
        ivHeadFlag.getLayoutParams().width = sizeFlag;
        ivHeadFlag.getLayoutParams().height = sizeFlag;
    }

    public boolean getCanClickable(){
        return clickable;
    }

    public void setCanClick(boolean isClick){
        this.clickable = isClick;
    }

    /**
     * Sets the avatar and the badge only; this overload never installs a click listener.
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

    /**
     * For a non-null user this sets the head, then the badge, then (when clickable) a listener
     * that opens that user's center.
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
     * The listener captures this user and context, and a later call with another user replaces it;
     * when clickable is false nothing is installed and an earlier listener stays.
     */
    private void setOnClickEvent(final StForumUser user, final Context context) {
        if (user != null && this.getCanClickable()) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Users in the V_USER group go to the public-number user center; everyone else
                    // goes to the normal user center with the user id, getYsxUid as a string, the
                    // numeric user flag and 0.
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
     * 是否是“已认证的用户”
     */
    private boolean isAuthedUser(StForumUser user) {
        // Scans the group list and stops at the first V_USER; an empty list gives false.
        for (eAdvancedGroup group : user.getGroupsList()) {
            if (group == eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads url into ivHead with the current circle options; a null or empty url shows the default
     * drawable instead and starts no load.
     */
    public void setHead(String url) {
        if (TextUtils.isEmpty(url)) {
            ivHead.setImageResource(R.drawable.default_head);
        } else {
            // Only avatar-host URLs that do not yet contain "imageView2" are rewritten to the 60
            // by 60 form; other hosts, and URLs already containing that text, load as given.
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
     * Precondition: user must not be null, because the path with no group and no medal calls
     * user.getHeadLevel.
     */
    public void setHeadFlag(StForumUser user) {
        // The flag starts GONE; the group mark, a loaded medal or a level icon from 2 to 5 makes it
        // visible.
        ivHeadFlag.setVisibility(View.GONE);
        // -1 means there is no group mark; any other value is a drawable id and takes priority
        // over medals and levels.
        final int res = getHeadGroupFlag(user);
        if (res == -1) {
            // Only the first medal's small image is considered; further medals are ignored.
            String url = getHeadXunZhangFlag(user);
            if(!TextUtils.isEmpty(url)) {
                ivHeadFlag.setVisibility(View.GONE);
                // The badge stays hidden until the load completes; a failed or cancelled load
                // leaves it GONE.
                ImageLoader.getInstance().displayImage(url, ivHeadFlag, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The loaded medal bitmap is set and the view is shown.
                        ivHeadFlag.setVisibility(View.VISIBLE);
                        ivHeadFlag.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                // Shown before the switch so that cases 2 to 5 only need to set the image; the
                // default case hides it again.
                ivHeadFlag.setVisibility(View.VISIBLE);
                // The stored level is offset by one: a head level of 1 gives showLevel 2 and
                // icon_level2, while a level below 1 or above 4 falls to the default and keeps the
                // badge GONE.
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
                        ivHeadFlag.setVisibility(View.GONE);
                        break;
                }
            }
        } else {
            ivHeadFlag.setImageResource(res);
            ivHeadFlag.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the first medal's small URL, or null for a null user or an empty medal list; a medal
     * whose small URL is empty also ends on the level path, because setHeadFlag tests with
     * isEmpty.
     */
    private String getHeadXunZhangFlag(StForumUser user){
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
     * Returns the badge drawable for the highest-ranking group the user has, wherever it sits in
     * the list: OFFICIAL, then LEGENDARY, then EXPERT, then V_USER. A list of V_USER and EXPERT
     * gives icon_usermark_zhuan. A null user, a null or empty list, or no matching group gives -1.
     */
    private int getHeadGroupFlag(StForumUser user) {
        int int_false = -1;
        if (user != null) {
            List<eAdvancedGroup> userGroup = user.getGroupsList();
            if (userGroup == null || userGroup.size() == 0) {
                return int_false;
            }
            int size_Group = userGroup.size();
            // Using a separate pass per group sets the priority; merging them into one loop would
            // let list order decide instead.
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_OFFICIAL) {
                    return R.drawable.icon_usermark_guan;
                }
            }
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_LEGENDARY) {
                    return R.drawable.icon_usermark_god;
                }
            }
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_EXPERT) {
                    return R.drawable.icon_usermark_zhuan;
                }
            }
            for (int i = 0; i < size_Group; i ++) {
                if (userGroup.get(i) == eAdvancedGroup.ADVANCED_GROUP_V_USER) {
                    return R.drawable.icon_usermark_v;
                }
            }
        }
        return int_false;
    }
}
