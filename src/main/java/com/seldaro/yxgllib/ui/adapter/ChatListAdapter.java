/*
 * Backs a chat list with ChatItem entries: messages are appended through addChatHistory and each
 * is drawn in getView in one of four row styles chosen by its type code. Camera mode keeps only a
 * few recent entries, while the other mode keeps up to a thousand. Every change to the list calls
 * notifyDataSetChanged so the attached list view redraws.
 */
package com.seldaro.yxgllib.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldaro.common.Utils;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.model.ChatItem;
import com.seldaro.yxgllib.utils.WLog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ChatListAdapter extends BaseAdapter {
    private ArrayList<ChatItem> mChatList;
    private Context mContext;
    private boolean isCamera = false;
    private int mGiftSize;

    public ChatListAdapter(Context context, boolean iscamera) {
        mContext = context;
        isCamera = iscamera;
        mGiftSize = Utils.dip2px(mContext, 20.0F);
        if (mChatList == null) {
            mChatList = new ArrayList<ChatItem>();
        }
    }

    /**
     * These caps on retained history are checked before each append: camera mode keeps only the
     * last few lines, game mode a long backlog.
     */
    private static final int CAMERA_MAX_RECORDER = 4;
    private static final int GAME_MAX_RECORDER = 1000;

    public void addChatHistory(ChatItem item) {
        int nSize = mChatList.size();
        int nMaxNow = (isCamera) ? CAMERA_MAX_RECORDER : GAME_MAX_RECORDER;
        // Trimming happens before the add, and the loop bound rereads the shrinking size. From a
        // list of nMaxNow + 1 items exactly one oldest entry is dropped: in camera mode a list of
        // five becomes four, then the add makes it five again. The list therefore settles at
        // nMaxNow + 1 entries.
        if (nSize > nMaxNow) {
            for (int nXX = nMaxNow; nXX < mChatList.size(); nXX++) {
                mChatList.remove(0);
            }
        }
        WLog.d("XMPPManager", "ChatListAdapter item = " + item.toString());
        mChatList.add(item);
        notifyDataSetChanged();
    }

    public void clearHistory() {
        mChatList.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {

        return mChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return mChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;
        // The three child views are looked up only when a new row is inflated; recycled rows reuse
        // the Holder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_view, parent, false);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
            holder.imgGift = (ImageView) convertView.findViewById(R.id.img_gift);
            // Colour 0 is fully transparent, so the gift image has no background fill.
            holder.imgGift.setBackgroundColor(0);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ChatItem chatItem = mChatList.get(position);
        WLog.d("XMPPManager", "item.type = " + chatItem.type);
        // Every branch sets the name colour and the visibility of both tvContent and imgGift,
        // because a recycled row may still carry the state of a different message type.
        if (chatItem.type == 0x02 || chatItem.type == 0x04 || chatItem.type == 0x08) {//礼物
            holder.tvName.setTextColor(Color.RED);
            holder.tvContent.setVisibility(View.GONE);
            // The gift line holds the sender, or the fixed word for the current user when mine is
            // 1, plus the quantity. The content view is hidden, so tvName carries the whole
            // message.
            holder.tvName.setText(mContext.getString(R.string.gift_send_from_user, chatItem.mine == 1 ? "您" : chatItem.name, chatItem.quantity));
            if (!TextUtils.isEmpty(chatItem.imgUrl)) {
                ImageLoader.getInstance().displayImage(chatItem.imgUrl, holder.imgGift);
            }
            holder.imgGift.setVisibility(View.VISIBLE);
        } else if (chatItem.type == 0x01) {//系统提示
            holder.tvName.setTextColor(Color.RED);
            holder.tvContent.setVisibility(View.GONE);
            holder.tvName.setText(chatItem.content);
            holder.imgGift.setVisibility(View.GONE);
        } else if (chatItem.type == 0x10) {//驾到
            holder.tvName.setTextColor(Color.parseColor("#fbbc0c"));
            holder.tvContent.setVisibility(View.GONE);
            holder.tvName.setText(chatItem.content);
            holder.imgGift.setVisibility(View.GONE);
        } else {
            holder.tvName.setTextColor(Color.parseColor("#8f8f8f"));
            holder.tvContent.setText(chatItem.content);
            holder.tvContent.setVisibility(View.VISIBLE);
            holder.tvName.setText(chatItem.name + ":");
            holder.imgGift.setVisibility(View.GONE);
        }
        // The name is drawn in fake bold only for the user's own messages. This is reset on every
        // bind so recycled rows don't keep it.
        holder.tvName.getPaint().setFakeBoldText(chatItem.mine == 1);

        return convertView;
    }

    static final class Holder {
        TextView tvName;
        TextView tvContent;
        ImageView imgGift;
    }
}
