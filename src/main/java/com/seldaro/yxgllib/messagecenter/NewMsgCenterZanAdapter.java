/*
 * Shows message-center entries (CSProto.MessageCenter) as list rows from mDataList, the list kept
 * by WBBaseAdapter. getView hands each item to getZanView, which inflates a row or reuses a
 * recycled one through its cached ViewHolderCommentAndZan and then calls fillValue. fillValue uses
 * the item's sub type and object type numbers to decide which child views to show and what text or
 * image they get, and asks iSZanOrDing for the action label. delMsg removes an entry by message id
 * and refreshes the list.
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

import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.adapter.WBBaseAdapter;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewMsgCenterZanAdapter extends WBBaseAdapter<CSProto.MessageCenter> {
    private Context mContext;
    private DisplayImageOptions mHeaderOptions;
    private LayoutInflater mInflater;

    /**
     * Passed together with the focus name list to CommonUtils.getCommonFocusGameName in fillValue
     * to build the focus-area text.
     */
    private final static int COMMON_FOCUS_COUNT = 3;
    /**
     * Given to ImageLoaderUtils.getCircleOption in the constructor to build mHeaderOptions.
     */
    private final static int RADIUS = 27;


    public NewMsgCenterZanAdapter(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
    }

    /**
     * A null list and an empty list both give 0, so the adapter can be shown before any data is
     * set.
     */
    public int getCount() {
        return (mDataList == null || mDataList.size() <= 0) ? 0 :
                mDataList.size();
    }

    public long getItemId(int position) {
        // Every row reports the same id 0, so ids cannot tell rows apart.
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CSProto.MessageCenter msgCenterItem = getItem(position);
        convertView = getZanView(msgCenterItem, convertView, parent);

        // apply skin
        applySkin(convertView);

        return convertView;
    }

    /**
     * Returns the adapter's own list reference, so changes made through it appear after the next
     * notifyDataSetChanged.
     */
    public List<CSProto.MessageCenter> getDataList() {
        return mDataList;
    }

    private View getZanView(CSProto.MessageCenter messageCenterItem, View convertView,
                            ViewGroup parent)  {
        ViewHolderCommentAndZan holder;
        // A recycled view that has no tag is handled like a missing one and inflated again, so the
        // cast in the else branch only meets views this method has tagged.
        if ((convertView == null) || (convertView.getTag() == null)) {
            holder = new ViewHolderCommentAndZan();
            convertView = mInflater.inflate(R.layout.item_msg_comment, parent,
                    false);
            holder.headview = (HeadView) convertView.findViewById(R.id.hvAvatar);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.action_type = (TextView) convertView
                    .findViewById(R.id.action_type);
            holder.reply_to = (TextView) convertView.findViewById(R.id.reply_to);
            holder.article_type = (TextView) convertView
                    .findViewById(R.id.article_type);
            holder.article_title = (TextView) convertView
                    .findViewById(R.id.article_title);
            holder.common_focus = (TextView) convertView
                    .findViewById(R.id.common_focus);
            holder.focus_area = (TextView) convertView
                    .findViewById(R.id.focus_area);
            holder.from = (TextView) convertView.findViewById(R.id.from);
            holder.wanbaegg = (TextView) convertView.findViewById(R.id.wanbaegg);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.preview_pic = (ImageView) convertView
                    .findViewById(R.id.msg_preview_pic);

            // Storing the holder as the tag lets later calls for this row skip every findViewById
            // lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCommentAndZan) convertView.getTag();
        }

        // Binding runs for both new and reused rows, so fillValue must overwrite every field and
        // visibility that an earlier item may have set.
        fillValue(messageCenterItem, holder);

        return convertView;
    }

    private void fillValue(CSProto.MessageCenter messageCenterItem,
                           ViewHolderCommentAndZan holder) {
        holder.headview.setHeadAndFlag(messageCenterItem.getUserInfo(), mContext);


        // When the user name is null or empty, the author text falls back to the username_tips
        // format filled with the user id.
        if (TextUtils.isEmpty(messageCenterItem.getUserInfo().getUserName())) {
            holder.author
                    .setText(String
                            .format(mContext.getResources()
                                    .getString(R.string.username_tips),
                                    messageCenterItem.getUserInfo().getUserId()));
        } else {
            holder.author.setText(messageCenterItem.getUserInfo().getUserName());
        }

        holder.action_type.setText(iSZanOrDing(messageCenterItem));

        holder.article_type.setText(BaseMsgCenterFragment.getArticleTypeText(
                messageCenterItem, mContext));
        holder.article_title.setText(messageCenterItem.getTitle());

        ArrayList<String> nameList = CommonUtils
                .getCommonFocusGameName(messageCenterItem);

        // Sub type 27 hides the source line and shows wanbaegg with objValue in
        // msg_notify_plus_wbeggs. Any other sub type does the reverse and shows msg_from, a space
        // and the game name.
        if (messageCenterItem.getSubType().getNumber() == 27) {
            holder.wanbaegg.setVisibility(View.VISIBLE);
            holder.from.setVisibility(View.GONE);
            holder.wanbaegg.setText(String.format(
                    mContext.getString(R.string.msg_notify_plus_wbeggs),
                    messageCenterItem.getObjValue().toString()));
        } else {
            holder.wanbaegg.setVisibility(View.GONE);
            holder.from.setVisibility(View.VISIBLE);
            holder.from.setText(mContext.getString(R.string.msg_from) + " "
                    + messageCenterItem.getGameInfo().getGameName());
        }

        // Each branch sets both views either visible or gone, so a reused row never keeps the
        // focus area of the item it showed before.
        if (nameList != null && nameList.size() > 0) {
            holder.common_focus.setVisibility(View.VISIBLE);
            holder.focus_area.setVisibility(View.VISIBLE);
            String des = String.format(CommonUtils.getCommonFocusGameName(
                    nameList, COMMON_FOCUS_COUNT));

            holder.focus_area.setText(Html.fromHtml(des));
        } else {
            holder.common_focus.setVisibility(View.GONE);
            holder.focus_area.setVisibility(View.GONE);
        }

        holder.time.setText(CommonUtils.getFormatTime(mContext,
                messageCenterItem.getTime()));

        // The answer text is shown only for sub type 32. For any other sub type it is hidden.
        if (messageCenterItem.getSubType().getNumber() == 32) {
            holder.reply_to.setVisibility(View.VISIBLE);
            holder.reply_to.setText(messageCenterItem.getAnswerContent());
        } else {
            holder.reply_to.setVisibility(View.GONE);
        }

        // For object type 4, objValue is used as an image URI and loaded with sNormalOption. For
        // other types the preview is hidden, so a reused row never shows an old picture.
        if (messageCenterItem.getObjType().getNumber() == 4) {
            holder.preview_pic.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(
                    messageCenterItem.getObjValue(), holder.preview_pic,
                    ImageLoaderUtils.sNormalOption);
        } else {
            holder.preview_pic.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in sequence, and a later match overwrites an earlier one. For example, object
     * type 1 with sub type 27 first gets msg_already_ding, which the last check then replaces with
     * msg_already_dashang.
     */
    private String iSZanOrDing(CSProto.MessageCenter objValue) {
        String type = "";

        int code = objValue.getObjType().getNumber();

        if (code == 1) {
            type = mContext.getString(R.string.msg_already_ding);
        }


        if (code == 3) {
            // This one label comes from an inline literal, not from string resources.
            type = "赞了你的回答";
        }

        if (code == 4) {
            type = mContext.getString(R.string.msg_already_zan);
        }

        if (code == 2) {
            type = mContext.getString(R.string.msg_already_zan);
        }


        if (code == 9
                && objValue.getSubType().getNumber() != 27) {
            type = mContext.getString(R.string.msg_already_zan);
        }

        // sub type 27 always shows the reward text
        if (objValue.getSubType().getNumber() == 27) {
            type = mContext.getString(R.string.msg_already_dashang);
        }

        return type;
    }


    /**
     * Only the first entry with a matching id is removed, and the list is refreshed only then.
     * Leaving the loop straight after remove stops the for-each from moving on over a list it has
     * just changed, which for standard java.util lists would throw
     * ConcurrentModificationException.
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

    /**
     * Holds one row's child views and is stored as the row's tag so that getZanView can reuse
     * them.
     */
    static class ViewHolderCommentAndZan {
        HeadView headview;
        TextView author;
        TextView action_type;
        TextView reply_to;
        TextView article_type;
        TextView article_title;
        TextView common_focus;
        TextView focus_area;
        TextView from;
        TextView wanbaegg;
        TextView time;
        // 預覽圖
        ImageView preview_pic;
    }
}
