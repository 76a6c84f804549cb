/*
 * Builds the rows of the message center's comment list from CSProto.MessageCenter items. getView
 * takes an item, reuses or inflates a row through a view holder, and fillValue fills in the avatar
 * or game logo, the author, an action label, the quoted content, the title, the source game, the
 * time and an optional preview image. The label from getCommentActionTypeText also picks the
 * layout branch, because fillValue compares it with the msg_reply_you string. The engine's dynamic
 * read data sets the colour of the quoted text, and delMsg removes a row by message id.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.WBBaseAdapter;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewMsgCenterCommentAdapter extends WBBaseAdapter<CSProto.MessageCenter> {

    /**
     * Passed to ImageLoaderUtils.getCircleOption to build the avatar display options.
     */
    private static final int RADIUS = 27;
    private static final int COMMON_FOCUS_COUNT = 3;

    private LayoutInflater mInflater;
    private DisplayImageOptions mHeaderOptions;
    private Context mContext;

    public NewMsgCenterCommentAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        //头像使用圆角
        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows until data is set.
        return mDataList != null && mDataList.size() > 0 ? mDataList.size()
                : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are identified only by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CSProto.MessageCenter msgCenterItem = getItem(position);
        convertView = getCommentView(msgCenterItem, convertView, parent);
        // Skin is applied on every bind, so recycled rows also pick up the current skin.
        applySkin(convertView);
        return convertView;
    }

    /**
     * Caches a row's child views so that a recycled row skips findViewById. article_author holds
     * the view with id article_title.
     */
    static class ViewHolderCommentAndZan {
        HeadView headview;
        TextView author;
        TextView action_type;
        TextView reply_to;
        TextView article_type;
        TextView article_author;
        TextView common_focus;
        TextView from;
        TextView time;
        ImageView preview_pic;
    }

    public List<CSProto.MessageCenter> getDataList(){
        return mDataList;
    }

    private View getCommentView(final CSProto.MessageCenter messageCenterItem,
                                View convertView, ViewGroup parent) {

        ViewHolderCommentAndZan holder;
        // A row without a tag is treated as new and inflated, because no holder can be read back
        // from it.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolderCommentAndZan();
            convertView = mInflater.inflate(
                    R.layout.item_msg_comment, parent, false);
            holder.headview = (HeadView) convertView
                    .findViewById(R.id.hvAvatar);
            holder.author = (TextView) convertView
                    .findViewById(R.id.author);
            holder.action_type = (TextView) convertView
                    .findViewById(R.id.action_type);
            holder.reply_to = (TextView) convertView
                    .findViewById(R.id.reply_to);
            holder.article_type = (TextView) convertView
                    .findViewById(R.id.article_type);
            holder.article_author = (TextView) convertView
                    .findViewById(R.id.article_title);
            holder.common_focus = (TextView) convertView
                    .findViewById(R.id.common_focus);
            holder.from = (TextView) convertView
                    .findViewById(R.id.from);
            holder.time = (TextView) convertView
                    .findViewById(R.id.time);
            holder.preview_pic = (ImageView) convertView.findViewById(R.id.msg_preview_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCommentAndZan) convertView.getTag();
        }
        fillValue(messageCenterItem, holder);
        return convertView;
    }

    private void fillValue(final CSProto.MessageCenter messageCenterItem, final ViewHolderCommentAndZan holder) {
        // Subtypes 8, 9 and 10 show the game logo and open the Zq activity on tap. All other
        // subtypes show the sender's head and flag.
        if (isZqActionMsg(messageCenterItem)) {
            holder.headview.setHead(messageCenterItem.getGameInfo().getGameLogoUrl());
            holder.headview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(messageCenterItem != null && messageCenterItem.getGameInfo()!= null){
                        IntentForwardUtils.gotoZqActivity(mContext,messageCenterItem.getGameInfo().getGameId(),messageCenterItem.getGameInfo().getYsxGameId(),messageCenterItem.getGameInfo().getGameName());
                    }
                }
            });
        } else {
            holder.headview.setHeadAndFlag(messageCenterItem.getUserInfo(),mContext);
        }

        // With an empty user name, the author line falls back to the username_tips format filled
        // with the user id.
        if (TextUtils.isEmpty(messageCenterItem.getUserInfo().getUserName())) {
            holder.author.setText(String.format(
                    mContext.getResources().getString(R.string.username_tips), messageCenterItem.getUserInfo().getUserId()));
        } else {
            holder.author.setText(messageCenterItem.getUserInfo().getUserName());
        }
        holder.action_type.setText(getCommentActionTypeText(messageCenterItem));
        holder.reply_to.setText(messageCenterItem.getAnswerContent());
        holder.article_type.setText(BaseMsgCenterFragment.getArticleTypeText(messageCenterItem,mContext));
        holder.article_author.setText(messageCenterItem.getTitle());
        // The common_focus view is hidden for every row.
        holder.common_focus.setVisibility(View.GONE);
        // The from text is set only when there is a game name. Otherwise it is cleared.
        if (messageCenterItem.getGameInfo() != null && !TextUtils.isEmpty(messageCenterItem.getGameInfo().getGameName()))
            holder.from.setText(String.format(mContext.getString(R.string.from_zq), messageCenterItem.getGameInfo().getGameName()));
        else
            holder.from.setText("");
        holder.time.setText(CommonUtils.getFormatTime(mContext,messageCenterItem.getTime()));
        // Only object type 4 rows may show a preview image, loaded from getObjValue. Every other
        // type hides it below.
        if (messageCenterItem.getObjType().getNumber() == 4){
            // For a reply, the preview and article type are hidden, the title is prefixed with the
            // name CommonUtils.getReplyName finds in the answer content plus the maohao_keyword
            // string, and the content is rendered as HTML from CommonUtils.formatText.
            if (getCommentActionTypeText(messageCenterItem).equals(mContext.getString(R.string.msg_reply_you))) {
                holder.preview_pic.setVisibility(View.GONE);
                holder.article_type.setVisibility(View.GONE);
                holder.article_author.setText(CommonUtils.getReplyName(mContext, messageCenterItem.getAnswerContent()) + mContext.getString(R.string.maohao_keyword) + messageCenterItem.getTitle());
                holder.reply_to.setText(Html.fromHtml(CommonUtils.formatText(mContext, messageCenterItem.getAnswerContent())));
            }else{
                // Non-reply rows make visible again the views that a recycled reply row may have
                // hidden.
                holder.article_type.setVisibility(View.VISIBLE);
                holder.preview_pic.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(messageCenterItem.getObjValue(), holder.preview_pic, ImageLoaderUtils.sNormalOption);
            }
        }else{
            // Here the name prefix and the HTML rendering apply only when a reply name is found.
            // Otherwise the plain title and the plain content are shown.
            if (getCommentActionTypeText(messageCenterItem).equals(mContext.getString(R.string.msg_reply_you))) {
                holder.article_type.setVisibility(View.GONE);
                String username = CommonUtils.getReplyName(mContext, messageCenterItem.getAnswerContent());
                if(!TextUtils.isEmpty(username)) {
                    holder.article_author.setText(username + mContext.getString(R.string.maohao_keyword) + messageCenterItem.getTitle());
                }else{
                    holder.article_author.setText(messageCenterItem.getTitle());
                }
                if(TextUtils.isEmpty(username)) {
                    holder.reply_to.setText(messageCenterItem.getAnswerContent());
                }else{
                    holder.reply_to.setText(Html.fromHtml(CommonUtils.formatText(mContext, messageCenterItem.getAnswerContent())));
                }
            }else {
                // Makes the article type visible again in case this row was recycled from a reply
                // row that hid it.
                holder.article_type.setVisibility(View.VISIBLE);
            }
            holder.preview_pic.setVisibility(View.GONE);
        }

        if (holder.reply_to != null) {
            // Both branches set a colour, so a recycled row never keeps the previous item's read
            // colour. Read messages use grey_text and unread ones use home_indictor_color_normal.
            boolean hasRead = AppEngine.getInstance().getDynamicReadDataManager().isMsgHaveRead(messageCenterItem.getMessageId());
            if (hasRead) {
                holder.reply_to.setTextColor(mContext.getResources().getColor(R.color.grey_text));
            } else {
                holder.reply_to.setTextColor(mContext.getResources().getColor(R.color.home_indictor_color_normal));
            }
        }
    }


    /**
     * With object type 3, subtype 3 gives msg_reply_you and any other subtype gives
     * msg_answer_you. For other object types, subtype 2 gives msg_answer_you, 3 or 26 give
     * msg_reply_you, 25 gives mag_reply_gentie and the rest give msg_comment_to. For example,
     * objType 1 with subType 26 yields msg_reply_you.
     */
    private String getCommentActionTypeText(CSProto.MessageCenter messageCenterItem) {
        String actionTypeText = "";
        int subType = messageCenterItem.getSubType().getNumber();
        int objType = messageCenterItem.getObjType().getNumber();
        if (objType == 3) {
            if (subType == 3) {
                actionTypeText = mContext.getString(R.string.msg_reply_you);
            } else {
                actionTypeText = mContext.getString(R.string.msg_answer_you);
            }
        } else {
            if (subType == 2) {
                actionTypeText = mContext.getString(R.string.msg_answer_you);
            } else if (subType == 3 || subType == 26) {
                actionTypeText = mContext.getString(R.string.msg_reply_you);
            } else if(subType == 25) {
                actionTypeText = mContext.getString(R.string.mag_reply_gentie);
            }else {
                actionTypeText = mContext.getString(R.string.msg_comment_to);
            }
        }
        return actionTypeText;
    }

    /**
     * Subtypes 8, 9 and 10 mark a game-sourced message, which fillValue shows with the game logo.
     */
    private boolean isZqActionMsg(CSProto.MessageCenter item) {
        CSProto.eMessageSubType subType = item.getSubType();
        int number = subType.getNumber();
        return number == 8 || number == 9 || number == 10;
    }

    /**
     * Removes only the first item whose message id equals msgId, then refreshes the list. The
     * break stops the loop right after the list changes, so the iterator is never advanced over a
     * modified list. An unknown id changes nothing.
     */
    public void delMsg(String msgId) {
        for (CSProto.MessageCenter msgItem : mDataList) {
            if (msgItem.getMessageId().equals(msgId)) {
                mDataList.remove(msgItem);
                notifyDataSetChanged();
                break;
            }
        }
    }
}
