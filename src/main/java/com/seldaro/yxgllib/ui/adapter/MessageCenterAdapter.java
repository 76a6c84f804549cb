/*
 * Binds platform notifications to message-center rows, showing the most recently appended entries
 * first. The hosting fragment supplies the context, strings, drawables and time formatting.
 * getView reads each notification through getItem, which reads the backing list back to front, and
 * picks a status text, content text and theme icon from the action type and object type. Row and
 * avatar taps go to listeners set by the caller. addDataList appends entries, while
 * updateAllToRead and updateToRead rebuild the list with read marks set and refresh the view.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;
import CSProtocol.CSProto.PlatNotifyStruct;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.ui.fragment.BaseFragment;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterAdapter extends SkinSupportAdapter {
    /**
     * Fragment that owns the list; used for the inflater context, string and drawable lookups, and
     * passed to HeadView when binding avatars.
     */
    private BaseFragment mFragment;
    private LayoutInflater mInflater;
    /**
     * Backing list in arrival order, created once and only changed in place; rows read it back to
     * front through getItem.
     */
    private List<PlatNotifyStruct> mDataList = new ArrayList<PlatNotifyStruct>();
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnMyItemClickListener mOnItemClickListener;
    private OnHeadClickListener mHeadClickListener;

    /**
     * Takes the fragment rather than a plain Context because binding needs its strings, its
     * resources and the fragment reference for HeadView.
     */
    public MessageCenterAdapter(BaseFragment context) {
        super(context.getContext());
        mFragment = context;
        mInflater = LayoutInflater.from(mFragment.getContext());
    }

    public void setOnHeadClickListener(OnHeadClickListener listener) {
        this.mHeadClickListener = listener;
    }

    public void setOnMyItemClickListener(OnMyItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder viewHolder;

        // Resolved before the recycle check so that both paths bind the same item; getItem maps
        // the position to the reversed index.
        final PlatNotifyStruct item = getItem(position);
        // The first use of a row inflates the layout and caches its child views in a ViewHolder
        // stored as the tag; recycled rows reuse that holder and skip findViewById.
        if (v == null) {
            viewHolder = new ViewHolder();
            v = mInflater.inflate(R.layout.fragment_message_center_item, parent, false);
            viewHolder.llContainer = (LinearLayout) v.findViewById(R.id.llContainer);
            viewHolder.headView = (HeadView) v.findViewById(R.id.headView);
            viewHolder.ivReadFlag = (ImageView) v.findViewById(R.id.ivReadFlag);
            viewHolder.tvName = (TextView) v.findViewById(R.id.tvName);
            viewHolder.tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            viewHolder.tvContent = (TextView) v.findViewById(R.id.tvContent);
            viewHolder.tvTheme = (TextView) v.findViewById(R.id.tvTheme);
            viewHolder.tvTime = (TextView) v.findViewById(R.id.tvTime);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.headView.setHeadAndFlag(item.getFromUser(), mFragment);
        viewHolder.tvName.setText(item.getFromUser().getUserName());
        viewHolder.tvTime.setText(CommonUtils.getFormatTime(mFragment.getContext(), item.getCreateTime()));

        // These defaults stay when the action type matches no branch: empty status and content,
        // and 0, which means no theme icon.
        String status = "";
        int themeFlagRes = 0;
        String content = "";

        CSProto.eNotifyActionType aciontType = item.getNotifyAction();
        CSProto.eNotifyObjType objType = item.getObjType();
        // Replies on articles or videos get the article or video icon; any other object type
        // leaves the icon at 0.
        if (aciontType == CSProto.eNotifyActionType.E_NotifyAction_TypeNormalReplied) {
            // 回复你
            status = mFragment.getString(R.string.back_to_you);
            content = item.getActionStrVal();
            if (objType == CSProto.eNotifyObjType.E_NotifyObj_TypeArticle) {
                themeFlagRes = R.drawable.icon_msgcenter_article;
            } else if (objType == CSProto.eNotifyObjType.E_NotifyObj_TypeVideo) {
                themeFlagRes = R.drawable.icon_msgcenter_video;
            }
        } else if (aciontType == CSProto.eNotifyActionType.E_NotifyAction_TypeNormalReplyToMyComment) {
            // 回复你(对应你在评论，有回复)
            status = mFragment.getString(R.string.back_to_you);
            content = item.getActionStrVal();
            themeFlagRes = R.drawable.icon_msgcenter_msg;
        } else if (aciontType == CSProto.eNotifyActionType.E_NotifyAction_TypeRecommendByWanba) {
            // 你被推荐
            status = mFragment.getString(R.string.your_recommended);
            // A recommendation sets no content text, so tvContent ends up empty in this case.
            if (objType == CSProto.eNotifyObjType.E_NotifyObj_TypeArticle) {
                themeFlagRes = R.drawable.icon_msgcenter_article;
            } else if (objType == CSProto.eNotifyObjType.E_NotifyObj_TypeVideo) {
                themeFlagRes = R.drawable.icon_msgcenter_video;
            }
        } else if (aciontType == CSProto.eNotifyActionType.E_NotifyAction_TypeForumReplied) {
            // 回复你
            status = mFragment.getString(R.string.back_to_you);
            content = item.getActionStrVal();
            themeFlagRes = R.drawable.icon_msgcenter_qa;
        } else if (aciontType == CSProto.eNotifyActionType.E_NotifyAction_TypeForumAccepted) {
            // 接受了你的回答
            status = mFragment.getString(R.string.accepted_your_answer);
            // An accepted answer, like a recommendation, shows no content text.
            themeFlagRes = R.drawable.icon_msgcenter_qa;
        } else if (aciontType == CSProto.eNotifyActionType.E_NotifyAction_TypeInvited) {
            // 邀请你回答问题
            status = mFragment.getString(R.string.invite_you_to_answer);
            content = item.getActionStrVal();
            themeFlagRes = R.drawable.icon_msgcenter_qa;
        }

        // Status and content are always written, even as empty strings, so a recycled row does not
        // keep the text of its previous item.
        viewHolder.tvStatus.setText(status);
        viewHolder.tvContent.setText(content);
        // A value of 0 means no icon was chosen, and the drawable call is skipped.
        if (themeFlagRes != 0) {
            viewHolder.tvTheme.setCompoundDrawablesWithIntrinsicBounds(mFragment.getResources().getDrawable(themeFlagRes), null, null, null);
        }
        viewHolder.tvTheme.setText(item.getObjStrVal());

        // A uMark of 1 marks the notification as read and hides the unread indicator; any other
        // value shows it.
        if (item.getUMark() == 1) {
            viewHolder.ivReadFlag.setVisibility(View.GONE);
        } else {
            viewHolder.ivReadFlag.setVisibility(View.VISIBLE);
        }

        // Listeners are attached again on every bind so that the captured item matches the row's
        // current position after recycling.
        viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(item);
                }
            }
        });

        viewHolder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mHeadClickListener != null) {
                    // Only the sender's user id is passed on, not the whole notification.
                    mHeadClickListener.onClick(item.getFromUser().getUserId());
                }
            }
        });
        // The inherited applySkin runs on the row after all values are bound.
        applySkin(v);
        return v;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    // items are shown in reverse order of the list
    @Override
    public PlatNotifyStruct getItem(int i) {
        // With 5 entries, position 0 reads index 4 and position 4 reads index 0.
        return mDataList.get(mDataList.size() - i - 1);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public void addDataList(List<PlatNotifyStruct> list) {
        // Appending at the end of the backing list puts the new entries at the top of the
        // displayed order.
        mDataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Each notification is copied through a builder with uMark set to 1, and the list is refilled
     * in place in the same order before the refresh.
     */
    public void updateAllToRead() {
        List<PlatNotifyStruct> tempList = new ArrayList<PlatNotifyStruct>();
        for (PlatNotifyStruct struct : mDataList) {
            PlatNotifyStruct.Builder builder = PlatNotifyStruct.newBuilder(struct);
            builder.setUMark(1);
            tempList.add(builder.build());
        }
        mDataList.clear();
        mDataList.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * Marks as read every notification whose objIntVal equals id; more than one can match, and
     * entries that do not match are kept unchanged.
     */
    public void updateToRead(int id) {
        List<PlatNotifyStruct> tempList = new ArrayList<PlatNotifyStruct>();
        for (PlatNotifyStruct struct : mDataList) {
            if (struct.getObjIntVal() == id) {
                PlatNotifyStruct.Builder builder = struct.toBuilder();
                builder.setUMark(1);
                tempList.add(builder.build());
                // Each matched entry is also handed to the app engine's message-center manager,
                // built a second time from the same builder.
                AppEngine.getInstance().getMessageCenterManager().update(builder.build());
            } else {
                tempList.add(struct);
            }
        }
        mDataList.clear();
        mDataList.addAll(tempList);
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row; it is stored as the row's tag.
     */
    static class ViewHolder {
        LinearLayout llContainer;
        ImageView ivReadFlag;
        HeadView headView;
        TextView tvName;
        TextView tvStatus;
        TextView tvContent;
        TextView tvTheme;
        TextView tvTime;
    }

    public static interface OnMyItemClickListener {
        public void onClick(PlatNotifyStruct platNotifyStruct);
    }

    public static interface OnHeadClickListener {
        public void onClick(int userId);
    }

}
