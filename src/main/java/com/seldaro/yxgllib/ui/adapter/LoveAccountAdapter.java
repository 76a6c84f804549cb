/*
 * Binds a list of love-account entries to account_list_item rows, showing avatar, formatted
 * account id, nickname, description, time, sex icon and good, bad and comment counts. setDataList
 * fills mDataList and triggers a redraw. getView recycles rows through ViewHolder and passes each
 * row to fillValues, which also sets the good, comment and copy click handlers. A copy puts the
 * account id on the clipboard and records the item in the copy data manager; the very first copy
 * shows a dialog and later copies show a toast. The user id and type given to the constructor
 * decide which rows hide the copy button and which analytics label a copy logs.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldaro.common.Utils;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.widget.ITOAlertDialog;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoveAccountAdapter extends SkinSupportAdapter {
    /**
     * The context, user id and type are static, so every instance of this adapter and every click
     * handler reads the values set by the most recently constructed adapter.
     */
    private static Context mContext;
    private List<CSProto.StLoveAccountDetail> mDataList;
    private LayoutInflater mInflater;
    private static int mUserId;
    /**
     * mType only changes the analytics label of a copy: for another user's entry 0 logs "Main" and
     * 2 logs "Copy"; for the user's own entry 0 logs "Main" and any other value logs "Manage".
     */
    private static int mType = 0;
    public LoveAccountAdapter(Context context, int userId, int type) {
        super(context);
        mContext = context;
        mUserId = userId;
        mType = type;
        mDataList = new ArrayList<CSProto.StLoveAccountDetail>();
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Appends list to the current rows, or replaces them when isNeedClear is true. list must be
     * non-null because addAll is called on it directly, and the redraw is requested even when
     * nothing was added.
     */
    public void setDataList(List<CSProto.StLoveAccountDetail> list, boolean isNeedClear) {
        if (isNeedClear) {
            mDataList.clear();
        }
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids shift when the rows are cleared or replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new one is
        // inflated with attachToRoot false, so the ListView attaches it itself.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.account_list_item, parent, false);
            holder.itemRootView = convertView;
            holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            holder.tvAccount = (TextView) convertView.findViewById(R.id.tvAccount);
            holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
            holder.tvInfo = (TextView) convertView.findViewById(R.id.tvInfo);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);
            holder.tvLoveGood = (TextView) convertView.findViewById(R.id.tvLoveGood);
            holder.tvLoveBad = (TextView) convertView.findViewById(R.id.tvLoveBad);
            holder.tvLoveComment = (TextView) convertView.findViewById(R.id.tvLoveComment);
            holder.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
            holder.ivLoveGood = (ImageView) convertView.findViewById(R.id.ivLoveGood);
            holder.llLoveGood = (LinearLayout) convertView.findViewById(R.id.llLoveGood);
            holder.llLoveComment = (LinearLayout) convertView.findViewById(R.id.llLoveComment);
            convertView.setTag(holder);
        }
        final CSProto.StLoveAccountDetail item = mDataList.get(position);
        // applySkin runs on every bind, recycled or new, after fillValues has set the row's
        // content.
        fillValues(holder, item);
        applySkin(convertView);

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ViewHolder {
        ImageView ivHead;
        TextView tvAccount;
        TextView tvNickName;
        TextView tvInfo;
        TextView tvTime;
        ImageView ivSex;
        TextView tvLoveGood;
        TextView tvLoveBad;
        TextView tvLoveComment;
        TextView tvCopy;
        ImageView ivLoveGood;
        LinearLayout llLoveGood;
        LinearLayout llLoveComment;
        View itemRootView;
    }

    /**
     * A null item returns early, so a recycled row keeps showing the previous entry's values.
     */
    private void fillValues(final ViewHolder holder, final CSProto.StLoveAccountDetail item) {
        if (null == item) {
            return;
        }
        ImageLoader.getInstance().displayImage(item.getHeadPic(), holder.ivHead, ImageLoaderUtils.sCircleOption);
        holder.ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TODO: 默认头像打开专属头像页
            }
        });
        // When GlobalConfig.isFNXN() is true, every entry uses the game-id format whatever its
        // type. Otherwise QQ and WX entries get their own formats and all other types get the
        // normal one. For example, a WX entry with isFNXN() false is shown through
        // love_account_weixin.
        if (item.getType() == CSProto.eLoveAccount.E_LoveAccountType_QQ && !GlobalConfig.isFNXN()) {
            String accountText = String.format(mContext.getString(R.string.love_account_qq), item.getAccountId());
            holder.tvAccount.setText(accountText);
        } else if (item.getType() == CSProto.eLoveAccount.E_LoveAccountType_WX && !GlobalConfig.isFNXN()) {
            String accountText = String.format(mContext.getString(R.string.love_account_weixin), item.getAccountId());
            holder.tvAccount.setText(accountText);
        } else if (GlobalConfig.isFNXN()){
            String accountText = String.format(mContext.getString(R.string.love_account_adapter_game_id), item.getAccountId());
            holder.tvAccount.setText(accountText);
        } else {
            String accountText = String.format(mContext.getString(R.string.love_account_normal), item.getAccountId());
            holder.tvAccount.setText(accountText);

        }
        holder.tvNickName.setTypeface(AppEngine.getInstance().getCustomTypeface());
        // An empty nickname is replaced by the love_account_no_nick text before it is placed into
        // the nickname format.
        String nickNameText = String.format(mContext.getString(R.string.love_account_nickname_key),
                TextUtils.isEmpty(item.getNickName()) ? mContext.getString(R.string.love_account_no_nick) : item.getNickName());
        holder.tvNickName.setText(nickNameText);
        holder.tvInfo.setTypeface(AppEngine.getInstance().getCustomTypeface());
        // An empty description shows only the love_account_no_desc text; a non-empty one is
        // wrapped in the love_account_user_desc format.
        String infoText = TextUtils.isEmpty(item.getInfo()) ? mContext.getString(R.string.love_account_no_desc) : String.format(mContext.getString(R.string.love_account_user_desc), item.getInfo());
        holder.tvInfo.setText(infoText);
        holder.tvTime.setTypeface(AppEngine.getInstance().getCustomTypeface());
        holder.tvTime.setText(CommonUtils.getFormatTime(mContext, item.getTime()));
        // The male icon is set first, so a recycled row that showed a female entry is reset before
        // the female check.
        holder.ivSex.setImageResource(R.drawable.nan);
        if (item.getSex() == CSProto.eSex.E_Sex_F) {
            holder.ivSex.setImageResource(R.drawable.nv);
        }
        holder.tvLoveGood.setTypeface(AppEngine.getInstance().getCustomTypeface());
        // Each count is concatenated onto an empty string, so setText receives text and does not
        // treat the int as a resource id.
        holder.tvLoveGood.setText("" + item.getGoodNum());
        holder.tvLoveBad.setTypeface(AppEngine.getInstance().getCustomTypeface());
        holder.tvLoveBad.setText("" + item.getBadNum());
        holder.tvLoveComment.setTypeface(AppEngine.getInstance().getCustomTypeface());
        holder.tvLoveComment.setText("" + item.getCommentNum());
        // 自己发的爱号不显示拷贝按钮
        if (item.getProvider() == mUserId) {
            // The user's own entries hide tvCopy. For other entries the item goes into the view's
            // tag, so the shared handler in setCopyTv can read which entry was tapped.
            holder.tvCopy.setVisibility(View.GONE);
        } else {
            holder.tvCopy.setVisibility(View.VISIBLE);
            holder.tvCopy.setTag(item);
            setCopyTv(holder.tvCopy);
        }

        // The item travels in the view tag and is read back in onClick, so the handler acts on the
        // entry the row shows now, even after recycling has rebound it.
        holder.llLoveGood.setTag(item);
        holder.llLoveGood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSProto.StLoveAccountDetail item = (CSProto.StLoveAccountDetail) v.getTag();
                // Tapping good on your own entry only shows a toast. Otherwise an analytics event
                // is logged and the good icon switches to its selected image.
                if (item.getProvider() == mUserId){
                    Utils.showGlobleToast(mContext.getString(R.string.love_account_account_cant_comment), Gravity.CENTER,0,0, Toast.LENGTH_LONG);
                } else {
                    MobclickAgent.onEvent(mContext, "21", "Good");
                    holder.ivLoveGood.setImageResource(R.drawable.love_good_selected);
                    // TODO: 调用点赞接口
                }
            }
        });

        holder.llLoveComment.setTag(item);
        holder.llLoveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "21", "Comment");
                CSProto.StLoveAccountDetail item = (CSProto.StLoveAccountDetail) v.getTag();
                // TODO: 跳转到爱号详情页

            }
        });
    }

    /**
     * Picks the first-copy tip by account type, with a generic tip for any type other than QQ, WX
     * and SINA. It shows the tip in a cancelable dialog whose OK button only dismisses it. The
     * dialog is built on the AppEngine context, not on the adapter's context.
     */
    private void showDialogTip(CSProto.eLoveAccount type) {
        int tipId = 0;
        switch (type){
            case E_LoveAccountType_QQ:
                // 这里是处理QQ的tip
                tipId = R.string.love_account_copy_first_tip_qq;
                break;
            case E_LoveAccountType_WX:
                // 这里处理微信的tip
                tipId = R.string.love_account_copy_first_tip_wx;
                break;
            case E_LoveAccountType_SINA:
                // 新浪爱号
                tipId = R.string.love_account_copy_first_tip_sina;
                break;
            default:
                // 游戏ID的提示
                tipId = R.string.love_account_copy_first_tip;
                break;
        }
        final ITOAlertDialog dialog = new ITOAlertDialog(AppEngine.getInstance().getContext());
        dialog.setMessage(tipId);
        dialog.setCancelable(true);
        dialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets the copy click handler. The handler reads the entry from the tapped view's tag, so the
     * tag must be set before the first click.
     */
    private void setCopyTv(TextView tvCopy) {
        tvCopy.setTypeface(AppEngine.getInstance().getCustomTypeface());
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CSProto.StLoveAccountDetail item = (CSProto.StLoveAccountDetail) v.getTag();
                // For the user's own entry only an analytics event is logged; nothing is copied.
                if (item.getProvider() == mUserId) {
                    if (mType == 0) {
                        MobclickAgent.onEvent(mContext, "17", "Main");
                    } else {
                        MobclickAgent.onEvent(mContext, "17", "Manage");
                    }

                } else {
                    // An mType of 1 matches neither branch, so no copy event is logged for it.
                    if (mType == 0) {
                        MobclickAgent.onEvent(mContext, "16", "Main");
                    } else if (mType == 2) {
                        MobclickAgent.onEvent(mContext, "16", "Copy");
                    }
                    ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The account id is prefixed with an empty string to turn it into clipboard
                    // text.
                    clip.setText("" + item.getAccountId());
                    AppEngine.getInstance().getMyLoveCopyDataManager().addLoveCopyItem(item);
                    // The first-copy flag is cleared right after the dialog is shown, so the
                    // dialog appears once and later copies fall through to the toast.
                    if (AppEngine.getInstance().getSettings().getIsFirstCopyLoveAccount()) {
                        showDialogTip(item.getType());
                        AppEngine.getInstance().getSettings().setIsFirstCopyLoveAccount(false);
                    } else {
                        int tipId = 0;
                        // The toast text is chosen by account type in the same way as the
                        // first-copy dialog, with a generic message for any other type.
                        switch (item.getType()){
                            case E_LoveAccountType_QQ:
                                // 这里是处理QQ的toast
                                tipId = R.string.love_account_account_copy_succ_qq;
                                break;
                            case E_LoveAccountType_WX:
                                // 这里处理微信的tip
                                tipId = R.string.love_account_account_copy_succ_wx;
                                break;
                            case E_LoveAccountType_SINA:
                                // 新浪爱号
                                tipId = R.string.love_account_account_copy_succ_sina;
                                break;
                            default:
                                // 游戏ID的提示
                                tipId = R.string.love_account_account_copy_succ;
                                break;
                        }
                        Utils.showGlobleToast(mContext.getString(tipId), Gravity.CENTER, 0, 0, Toast.LENGTH_LONG);
                    }
                }
            }
        });
    }
}
