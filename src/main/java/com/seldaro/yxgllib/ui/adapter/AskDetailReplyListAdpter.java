/*
 * Backs the answer list on a question detail screen, turning each AnswerItem into one of three row
 * layouts: a check-more row, an answer row or a nested reply row. getView picks the layout from
 * the item's type string and its DataItem layer, and getTagKey makes the same choice to pick a
 * view-tag key, so a recycled row is reused only when it already holds a holder under that key.
 * Answer rows send their more-action, like and accept taps to the registered
 * OnMoreActionClickListener. The public mutators for fake messages, deletes, likes and adoption
 * rewrite mDataList and then call notifyDataSetChanged so the list redraws.
 */
package com.seldaro.yxgllib.ui.adapter;

import CSProtocol.CSProto;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgl.lib.GlobalConfig;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.manager.MsgCellBuilder;
import com.seldaro.yxgllib.model.AnswerItem;
import com.seldaro.yxgllib.ui.LargePhotoActivity;
import com.seldaro.yxgllib.ui.widget.BBSReplyListImages;
import com.seldaro.yxgllib.ui.widget.HeadView;
import com.seldaro.yxgllib.ui.widget.textwidget.CellTextView;
import com.seldaro.yxgllib.utils.CommonUtils;
import com.seldaro.yxgllib.utils.ImageLoaderUtils;
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AskDetailReplyListAdpter extends BaseAdapter {
    private final static int ADD_CHECK_MORE_POSITION = 6;
    /**
     * Multiplied by 12 in fillvalueAnswer to give the 60-character limit beyond which an answer is
     * collapsed behind a check-more link.
     */
    public static final int SHOW_CHECK_MORE_NUM = 5;
    /**
     * Rows in display order; getView positions index straight into this list, and every mutator
     * below rewrites it before redrawing.
     */
    private List<AnswerItem> mDataList = new ArrayList<AnswerItem>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Receives row actions; the click handlers in fillvalueAnswer call it with no null check, so
     * it has to be set before those controls are tapped.
     */
    private OnMoreActionClickListener mListener;
    private boolean mIsCheckMore = false;
    /**
     * Positions whose collapsed answer the user has expanded; isShowCheckMore reads it so a
     * redrawn row stays expanded. It stores positions, not ids, and neither setDataList nor
     * clearList empties it.
     */
    private List<Integer> mCheckMoreList = new ArrayList<Integer>();
    /**
     * User id of the question's author, compared with the signed-in user in fillvalueAnswer to
     * decide whether the accept control is offered.
     */
    private int mAskUserId;
    /**
     * Id of the accepted answer; fillvalueAnswer treats 0 as no accepted answer yet, and
     * updateAdoptStatus overwrites it.
     */
    private int mSolvedId;

    /**
     * Callbacks for the three actions an answer row exposes; each gets the DataItem that the row
     * was last filled from.
     */
    public interface OnMoreActionClickListener {
        public void onMoreActionClik(CSProto.DataItem dataItem);
        public void onLikeClic(CSProto.DataItem dataItem);
        public void onAcceptClick(CSProto.DataItem dataItem);
    }

    /**
     * The context supplies resources, string formats and activity launches, and also the inflater
     * that every row is inflated with.
     */
    public AskDetailReplyListAdpter(Context c) {
        mContext = c;
        mInflater = LayoutInflater.from(c);
    }

    public void setOnMoreActionClicListener(OnMoreActionClickListener listener) {
        mListener = listener;
    }

    /**
     * Only the rows are dropped; mAskUserId, mSolvedId and mCheckMoreList keep their values.
     */
    public void clearList() {
        this.mDataList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Stores the question author and solved id that the accept logic reads, then replaces or
     * appends the rows. With isNeedClear false the new items go after the existing ones, so a
     * second page of answers extends the list.
     */
    public void setDataList(List<AnswerItem> itemList, boolean isNeedClear,
                            int askUserId, int solveId) {
        this.mAskUserId = askUserId;
        this.mSolvedId = solveId;
        this.mIsCheckMore = false;
        if (isNeedClear) {
            mDataList.clear();
        }
        mDataList.addAll(itemList);
        this.notifyDataSetChanged();
    }

    /**
     * Holder for the check-more row; getCheckMoreView caches it but binds no value to its text
     * view.
     */
    class CheckMoreViewHolder {
        TextView checkMore;
    }

    /**
     * Child views of a nested reply row, looked up once when the row is inflated and reused when
     * it is recycled.
     */
    class RelpyViewHolder {
        View line;
        TextView name;
        CellTextView content;
        BBSReplyListImages images;
        TextView checkMore;
        TextView hasPic;
    }

    /**
     * Child views of an answer row, including the three extra divider lines for a best answer and
     * the like and accept controls.
     */
    class answerViewHolder {
        View line;
        View line2;
        View line3;
        View line4;
        HeadView hvavtor;
        TextView author;
        ImageView sex;
        ImageView level;
        ImageView moreAction;
        TextView answer;
        TextView answerMini;
        TextView checkMore;
        TextView time;
        BBSReplyListImages images;
        TextView answerId;

        TextView supportNum;
        ImageView ivSupport;
        LinearLayout rel_support;

        TextView tvAccept;
        ImageView ivAccept;
        LinearLayout rel_accpet;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public AnswerItem getItem(int postion) {
        // Throws IndexOutOfBoundsException for a position outside mDataList, as List.get does.
        return mDataList.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Checks run in the same order as getTagKey: the check-more type first, then normal items
        // on layer 2 as answers and on layer 3 as replies; anything else is drawn with the answer
        // layout.
        AnswerItem dataItem = getItem(position);
        if (dataItem.getType() == "answer_type_checkmore") {
            view = getCheckMoreView(position, convertView, parent, dataItem);
        } else if (dataItem.getDataItem() != null && dataItem.getType() == "answer_type_normol"
                && dataItem.getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_2) {
            view = getAskDetailAnswerView(position, convertView, parent, dataItem);
        } else if (dataItem.getDataItem() != null && dataItem.getType() == "answer_type_normol"
                && dataItem.getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_3) {
            view = getAskDetailReplyView(position, convertView, parent, dataItem);
        } else {
            view = getAskDetailAnswerView(position, convertView, parent, dataItem);
        }
        return view;
    }

    private View getCheckMoreView(int position, View convertView, ViewGroup parent,
                                  AnswerItem dataItem) {
        // Each layout has its own key, so a recycled view inflated for another layout has no
        // holder under this key and a fresh row is inflated instead.
        final int TAG_KEY = getTagKey(dataItem);
        CheckMoreViewHolder holder;
        if (convertView == null || convertView.getTag(TAG_KEY) == null) {
            holder = new CheckMoreViewHolder();
            convertView = mInflater.inflate(R.layout.ask_detail_answer_check_more_item,
                    parent, false);
            holder.checkMore = (TextView) convertView.findViewById(R.id.checkMore);
            convertView.setTag(TAG_KEY, holder);
        } else {
            holder = (CheckMoreViewHolder) convertView.getTag(TAG_KEY);
        }
        // The row is returned as inflated; nothing from the item is bound to it.
        return convertView;
    }

    private View getAskDetailReplyView(int position, View convertView, ViewGroup parent,
                                       AnswerItem dataItem) {
        final int TAG_KEY = getTagKey(dataItem);
        RelpyViewHolder holder;
        if (convertView == null || convertView.getTag(TAG_KEY) == null) {
            holder = new RelpyViewHolder();
            convertView = mInflater.inflate(R.layout.ask_detail_reply_list_item,
                    parent, false);
            holder.line = (View) convertView.findViewById(R.id.line);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (CellTextView) convertView.findViewById(R.id.content);
            holder.images = (BBSReplyListImages) convertView.findViewById(R.id.images);
            holder.checkMore = (TextView) convertView.findViewById(R.id.checkMore);
            holder.hasPic = (TextView) convertView.findViewById(R.id.haspic);
            convertView.setTag(TAG_KEY, holder);
        } else {
            holder = (RelpyViewHolder) convertView.getTag(TAG_KEY);
        }
        // Binding happens on every call, both for a new row and for a recycled one.
        fillvalueReply(holder, position, dataItem.getDataItem());
        return convertView;
    }

    private void fillvalueReply(RelpyViewHolder holder, int position, final CSProto.DataItem dataItem) {
        // Set on each bind because a recycled row may come back with any visibility.
        holder.line.setVisibility(View.VISIBLE);
        // With an empty user name, a name built from the username_tips format and the user id is
        // shown; either name is then wrapped in the username_format_tips format.
        if (TextUtils.isEmpty(dataItem.getUserInfo().getUserName())) {
            holder.name.setText(String.format(mContext.getString(R.string.username_format_tips),
                    String.format(mContext.getResources().getString(R.string.username_tips), dataItem.getUserInfo().getUserId())));
        } else {
            holder.name.setText(String.format(mContext.getString(R.string.username_format_tips),
                    dataItem.getUserInfo().getUserName()));
        }
        // Tapping the name opens that user's page, passing the user id, getYsxUid as a string and
        // the enum number of the user flag.
        holder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentForwardUtils.gotoUserCenterActivity(mContext,
                        dataItem.getUserInfo().getUserId(),
                        String.valueOf(dataItem.getUserInfo().getYsxUid()),
                        dataItem.getUserInfo().getUserFlag().getNumber());
            }
        });
        holder.content.setTextColorLink(mContext.getResources().getColor(R.color.ask_at_user_color));
        String content;
        // The text starts with u, the user id and a full-width colon, plus the [图片] marker when
        // the reply has pictures; user 42 replying hi gives u42：hi. MsgCellBuilder.scan gets this
        // text with the at-user list and the user info.
        if (dataItem.getPicItemsList() != null && dataItem.getPicItemsList().size() != 0) {
            content = "u" + dataItem.getUserInfo().getUserId() + "：[图片] " + dataItem.getContent();
        } else {
            content = "u" + dataItem.getUserInfo().getUserId() + "：" + dataItem.getContent();
        }
        holder.content.setText(new MsgCellBuilder().scan(mContext, content,
                dataItem.getAtUsersList(),
                dataItem.getUserInfo()
        ));
        // Reply rows always hide the image strip; a reply's pictures show up only as the marker in
        // its text.
        holder.images.setVisibility(View.GONE);
    }

    private View getAskDetailAnswerView(final int position, View convertView, ViewGroup parent,
                                        AnswerItem dataItem) {
        // Answers and unrecognised items share tag_first, matching getView, which draws both with
        // the answer layout.
        final int TAG_KEY = getTagKey(dataItem);
        final answerViewHolder holder;
        if (convertView == null || convertView.getTag(TAG_KEY) == null) {
            holder = new answerViewHolder();
            convertView = mInflater.inflate(R.layout.ask_detail_answer_list_item,
                    parent, false);
            holder.line = (View) convertView.findViewById(R.id.line);
            holder.line2 = (View) convertView.findViewById(R.id.line2);
            holder.line3 = (View) convertView.findViewById(R.id.line3);
            holder.line4 = (View) convertView.findViewById(R.id.line4);
            holder.hvavtor = (HeadView) convertView.findViewById(R.id.hvavtor);
            holder.author = (TextView) convertView.findViewById(R.id.author);
            holder.sex = (ImageView) convertView.findViewById(R.id.sex);
            holder.level = (ImageView) convertView.findViewById(R.id.level);
            holder.moreAction = (ImageView) convertView.findViewById(R.id.moreAction);
            holder.answer = (TextView) convertView.findViewById(R.id.answer);
            holder.answerMini = (TextView) convertView.findViewById(R.id.answerMini);
            holder.checkMore = (TextView) convertView.findViewById(R.id.checkMore);
            holder.rel_support = (LinearLayout) convertView.findViewById(R.id.rel_support);
            holder.supportNum = (TextView) convertView.findViewById(R.id.supportNum);
            holder.ivSupport = (ImageView) convertView.findViewById(R.id.ivSupport);
            holder.rel_accpet = (LinearLayout) convertView.findViewById(R.id.rel_accpet);
            holder.tvAccept = (TextView) convertView.findViewById(R.id.tvAccept);
            holder.ivAccept = (ImageView) convertView.findViewById(R.id.ivAccept);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.images = (BBSReplyListImages) convertView.findViewById(R.id.image);
            holder.answerId = (TextView) convertView.findViewById(R.id.answerId);
            convertView.setTag(TAG_KEY, holder);
        } else {
            holder = (answerViewHolder) convertView.getTag(TAG_KEY);
        }
        // The position goes along because the top divider, the best-answer lines and the collapse
        // state all depend on where the row sits.
        fillvalueAnswer(holder, position, dataItem.getDataItem());
        return convertView;
    }

    private void fillvalueAnswer(final answerViewHolder holder, final int position,
                                 final CSProto.DataItem dataItem) {
        // GlobalConfig.isDev() decides whether the raw answer id is shown on the row.
        if (GlobalConfig.isDev()) {
            holder.answerId.setVisibility(View.VISIBLE);
            holder.answerId.setText(String.valueOf(dataItem.getId()));
        } else {
            holder.answerId.setVisibility(View.GONE);
        }
        // The top divider depends on the previous row, so setLineVissible reads the list as well
        // as this item.
        setLineVissible(holder, position);
        // The three extra lines show only for a best answer at position 0, the slot
        // updateAdoptStatus moves an adopted answer into.
        if (dataItem.getStatusSet().getBest() && position == 0) {
            holder.line2.setVisibility(View.VISIBLE);
            holder.line3.setVisibility(View.VISIBLE);
            holder.line4.setVisibility(View.VISIBLE);
        } else {
            holder.line2.setVisibility(View.GONE);
            holder.line3.setVisibility(View.GONE);
            holder.line4.setVisibility(View.GONE);
        }
        // The head view draws the avatar and flag from the user info.
        holder.hvavtor.setHeadAndFlag(dataItem.getUserInfo(), mContext);

        // The more-action icon is shown on every answer row.
        holder.moreAction.setVisibility(View.VISIBLE);
        // Same fallback as the reply row: the username_tips format with the user id when the name
        // is empty, but without the outer format.
        if (TextUtils.isEmpty(dataItem.getUserInfo().getUserName())) {
            holder.author.setText(String.format(mContext.getResources().getString(R.string.username_tips), dataItem.getUserInfo().getUserId()));
        } else {
            holder.author.setText(dataItem.getUserInfo().getUserName());
        }
        // Shows the male or female icon; any other sex value hides the icon so a recycled row does
        // not keep an old one.
        if (dataItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_M) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.icon_sex_man);
        } else if (dataItem.getUserInfo().getSex() == CSProto.eSex.E_Sex_F) {
            holder.sex.setVisibility(View.VISIBLE);
            holder.sex.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holder.sex.setVisibility(View.GONE);
        }
        CommonUtils.setUsersLevelPic(mContext, dataItem.getUserInfo().getHeadLevel(), holder.level);
        holder.time.setText(CommonUtils.getFormatTime(mContext, dataItem.getTime()));

        // The full text is set first and stays visible unless the collapse branch below hides it.
        holder.answer.setText(dataItem.getContent());
        // Spaces are removed only for the length test. An answer of 70 characters with 20 spaces
        // counts as 50, which is not over 60, so it is shown in full.
        String newContwnt = dataItem.getContent().replaceAll(" ", "");
        if (newContwnt.length() > SHOW_CHECK_MORE_NUM * 12 && isShowCheckMore(position)) {
            // The preview is cut from the original text, spaces included, so it is the first 60
            // characters followed by an ellipsis.
            final String miniContent = dataItem.getContent().substring(0, SHOW_CHECK_MORE_NUM * 12);

            holder.answer.setVisibility(View.GONE);
            holder.answerMini.setVisibility(View.VISIBLE);
            holder.answerMini.setText(miniContent + "···");
            holder.checkMore.setVisibility(View.VISIBLE);
            // Expanding adds the position to mCheckMoreList, so the next bind of this position
            // skips the collapse.
            holder.checkMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.answerMini.setVisibility(View.GONE);
                    holder.answer.setVisibility(View.VISIBLE);
                    holder.answer.setText(dataItem.getContent());
                    holder.checkMore.setVisibility(View.GONE);
                    mCheckMoreList.add(position);
                }
            });
        } else {
            holder.answer.setVisibility(View.VISIBLE);
            holder.answerMini.setVisibility(View.GONE);
            holder.answer.setText(dataItem.getContent());
            holder.checkMore.setVisibility(View.GONE);
        }

        // Each bind installs a new handler bound to this row's DataItem, replacing the handler
        // left on a recycled row.
        holder.moreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onMoreActionClik(dataItem);
            }
        });

        holder.rel_support.setVisibility(View.VISIBLE);
        // The liked state is the selected state of the container, the icon and the count together,
        // all set the same way.
        if (dataItem.getStatusSet().getLiked()) {
            holder.rel_support.setSelected(true);
            holder.ivSupport.setSelected(true);
            holder.supportNum.setSelected(true);
        } else {
            holder.rel_support.setSelected(false);
            holder.ivSupport.setSelected(false);
            holder.supportNum.setSelected(false);
        }
        // Shown as a plain number; updateLikeStatus adds one to it locally.
        holder.supportNum.setText(String.valueOf(dataItem.getVoteNum()));
        holder.rel_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onLikeClic(dataItem);
            }
        });

        // The accept control is offered only when the signed-in user asked the question and did
        // not write this answer. An answer not adopted while no answer is solved gets an active
        // adopt button; one not adopted while another answer is solved hides the control; the
        // adopted or solved one shows the adopted state without a click handler.
        if (AppEngine.getInstance().getSettings().getUserId() == mAskUserId
                && AppEngine.getInstance().getSettings().getUserId() != dataItem.getUserInfo().getUserId()) {
            holder.rel_accpet.setVisibility(View.VISIBLE);
            holder.tvAccept.setVisibility(View.VISIBLE);
            holder.ivAccept.setVisibility(View.VISIBLE);
            // An answer counts as settled when either its adopted flag is set or its id equals
            // mSolvedId.
            if (!(dataItem.getStatusSet().getAdopted()) && mSolvedId != dataItem.getId()) {
                if (mSolvedId == 0) {
                    holder.rel_accpet.setSelected(false);
                    holder.tvAccept.setSelected(false);
                    holder.tvAccept.setText(R.string.answer_adopt);
                    holder.ivAccept.setSelected(false);
                    // The listener is not cleared in the branches that hide the control, so a
                    // recycled view keeps its old click handler after the control is hidden.
                    holder.rel_accpet.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mListener.onAcceptClick(dataItem);
                        }
                    });
                } else {
                    holder.rel_accpet.setVisibility(View.GONE);
                    holder.tvAccept.setVisibility(View.GONE);
                    holder.ivAccept.setVisibility(View.GONE);
                }
            } else {
                holder.rel_accpet.setOnClickListener(null);
                holder.rel_accpet.setSelected(true);
                holder.tvAccept.setSelected(true);
                holder.tvAccept.setText(R.string.answer_adopted);
                holder.ivAccept.setSelected(true);
            }
        } else {
            // For every other viewer the control appears only on the adopted or solved answer, in
            // its adopted state and with no click handler.
            if (!(dataItem.getStatusSet().getAdopted()) && mSolvedId != dataItem.getId()) {
                holder.rel_accpet.setVisibility(View.GONE);
                holder.tvAccept.setVisibility(View.GONE);
                holder.ivAccept.setVisibility(View.GONE);
            } else {
                holder.rel_accpet.setVisibility(View.VISIBLE);
                holder.tvAccept.setVisibility(View.VISIBLE);
                holder.ivAccept.setVisibility(View.VISIBLE);
                holder.rel_accpet.setOnClickListener(null);
                holder.rel_accpet.setSelected(true);
                holder.tvAccept.setSelected(true);
                holder.tvAccept.setText(R.string.answer_adopted);
                holder.ivAccept.setSelected(true);
            }
        }
        holder.time.setText(CommonUtils.getFormatTime(mContext, dataItem.getTime()));
        // The picture strip shows only when the answer has pictures; loadImages fills at most
        // three slots.
        if (dataItem.getPicItemsList() != null && dataItem.getPicItemsList().size() != 0) {
            holder.images.setVisibility(View.VISIBLE);
            loadImages(dataItem.getPicItemsList(), holder.images);
        } else {
            holder.images.setVisibility(View.GONE);
        }
    }

    /**
     * True when the position has not been expanded yet; an empty list means no answer has been
     * expanded, so every long answer collapses.
     */
    private boolean isShowCheckMore(int position) {
        if (mCheckMoreList != null && mCheckMoreList.size() != 0) {
            return !(mCheckMoreList.contains(position));
        } else {
            return true;
        }
    }

    /**
     * Hides the top divider on the first row, and on the second row when the first row holds a
     * best answer; every other row shows it. With a best answer at 0, row 1 draws no divider; with
     * a normal answer at 0, row 1 draws one.
     */
    private void setLineVissible(final answerViewHolder holder, final int position) {
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else if (position == 1) {
            // A previous item with no DataItem, such as a check-more row, falls to the else branch
            // and the divider is shown.
            AnswerItem item = getItem(position - 1);
            if (item != null && item.getDataItem() != null) {
                if (item.getDataItem().getStatusSet().getBest()) {
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                }
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must stay in step with getView's branches so each layout is cached under its own tag key;
     * tag_first serves both the answer layout and the fallback that reuses it.
     */
    private int getTagKey(AnswerItem dataItem) {
        final int TAG_KEY;
        if (dataItem.getType() == "answer_type_checkmore") {
            TAG_KEY = R.id.tag_three;
        } else if (dataItem.getDataItem() != null && dataItem.getType() == "answer_type_normol"
                && dataItem.getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_2) {
            TAG_KEY = R.id.tag_first;
        } else if (dataItem.getDataItem() != null && dataItem.getType() == "answer_type_normol"
                && dataItem.getDataItem().getLayer() == CSProto.eDataLayer.DATA_LAYER_3) {
            TAG_KEY = R.id.tag_second;
        } else {
            TAG_KEY = R.id.tag_first;
        }
        return TAG_KEY;
    }

    /**
     * Fake messages are items whose DataItem id is negative, as added by addFakeMsg until
     * replaceFakeMsg gives one a new id. Every such item is removed; items without a DataItem are
     * kept.
     */
    public void clearFakeMsg() {
        List<AnswerItem> tempDelList = new ArrayList<AnswerItem>();
        // Matches are collected first and removed after the loop, since removing from the list
        // inside a for-each over it would throw ConcurrentModificationException.
        for (AnswerItem item : mDataList) {
            if (item.getDataItem() != null && item.getDataItem().getId() < 0) {
                tempDelList.add(item);
            }
        }
        mDataList.removeAll(tempDelList);
        this.notifyDataSetChanged();
    }

    /**
     * Appends the DataItem as a normal row at the end; clearFakeMsg and replaceFakeMsg find it
     * later only if the caller gave it a negative id.
     */
    public void addFakeMsg(CSProto.DataItem dataItem) {
        if (mDataList != null) {
            AnswerItem item = new AnswerItem();
            item.setDataItem(dataItem);
            item.setType("answer_type_normol");
            mDataList.add(item);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Only the first item with a negative id is replaced. Its DataItem is copied through a builder
     * with just the id taken from data, so content, user and pictures stay the local copy's, and
     * the new item goes back at the same index.
     */
    public void replaceFakeMsg(CSProto.DataItem data) {
        for (int i = 0; i < mDataList.size(); i++) {
            AnswerItem item = mDataList.get(i);
            if (item.getDataItem() != null && item.getDataItem().getId() < 0) {
                AnswerItem SecondItem = new AnswerItem();
                CSProto.DataItem.Builder dataItem = CSProto.DataItem.newBuilder(item.getDataItem());
                dataItem.setId(data.getId());
                SecondItem.setDataItem(dataItem.build());
                SecondItem.setType("answer_type_normol");
                mDataList.remove(item);
                mDataList.add(i, SecondItem);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Urls are added to urlList as the loop runs, and every slot's click handler holds that same
     * list, which has every url once the loop ends. With four pictures, the three slots show the
     * first three, and tapping any of them opens the large viewer over all four urls.
     */
    private void loadImages(List<CSProto.PicItem> imageUrl, BBSReplyListImages imageviews) {
        ImageView iv1 = (ImageView) imageviews.findViewById(R.id.ivPostFirst);
        ImageView iv2 = (ImageView) imageviews.findViewById(R.id.ivPostSecond);
        ImageView iv3 = (ImageView) imageviews.findViewById(R.id.ivPostThred);
        // All three slots are hidden first, so a reply with fewer pictures shows only its own.
        // Only the first three pictures are shown.
        iv1.setVisibility(View.GONE);
        iv2.setVisibility(View.GONE);
        iv3.setVisibility(View.GONE);
        ArrayList<String> urlList = new ArrayList<String>();
        if (imageUrl != null && imageUrl.size() != 0) {
            urlList.clear();
            for (int i = 0; i < imageUrl.size(); i++) {
                String picUrl = imageUrl.get(i).getUrl();
                urlList.add(picUrl);
                if (i == 0) {
                    setImageView(iv1, picUrl, urlList);
                } else if (i == 1) {
                    setImageView(iv2, picUrl, urlList);
                } else if (i == 2) {
                    setImageView(iv3, picUrl, urlList);
                }
            }
        }
    }

    private void setImageView(ImageView iv, final String picUrl,
                              final ArrayList<String> orignalList) {
        // An empty url leaves its slot hidden, so a list with a blank entry shows fewer images.
        if (TextUtils.isEmpty(picUrl)) {
            iv.setVisibility(View.GONE);
        } else {
            iv.setVisibility(View.VISIBLE);
            // The slot shows the thumbnail url from CommonUtils, while a tap hands the original
            // url to the large viewer.
            ImageLoader.getInstance().displayImage(CommonUtils.getOneThunailImageUrl(picUrl),
                    iv, ImageLoaderUtils.sNormalOption);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showBigPic(picUrl, orignalList);
                }
            });
        }
    }

    /**
     * 查看大图
     */
    private void showBigPic(String url, ArrayList<String> picList) {
        // The url list goes under the key PicListId and the start index is the tapped url's place
        // in it; indexOf returns the first match, so a repeated url opens at its first copy.
        Intent topicIntent = new Intent(mContext, LargePhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("PicListId", picList);
        bundle.putInt(LargePhotoActivity.PIC_POSITION, picList.indexOf(url));
        topicIntent.putExtras(bundle);
        mContext.startActivity(topicIntent);
    }

    /**
     * Keeps only items whose DataItem has neither this id nor this parent id, so deleting answer 7
     * removes item 7 and every reply whose parentId is 7. Kept items are rebuilt as normal items,
     * and items with no DataItem, such as check-more rows, are dropped.
     */
    public void deleteAnswerItem(int id) {
        List<AnswerItem> tempDelList = new ArrayList<AnswerItem>();
        for (int i = 0; i < mDataList.size(); i++) {
            AnswerItem item = mDataList.get(i);
            if (item.getDataItem() != null && item.getDataItem().getId() != id
                    && item.getDataItem().getParentId() != id) {
                AnswerItem secontItem = new AnswerItem();
                secontItem.setDataItem(item.getDataItem());
                secontItem.setType("answer_type_normol");
                tempDelList.add(secontItem);
            }
        }
        mDataList.clear();
        mDataList.addAll(tempDelList);
        this.notifyDataSetChanged();
    }

    /**
     * Rebuilds each item with a matching id, with liked set and the vote count raised by one (3
     * becomes 4), at the same index, then redraws. Calling it twice for one id raises the count by
     * two.
     */
    public void updateLikeStatus(int id) {
        for (int i = 0; i < mDataList.size(); i++) {
            AnswerItem item = mDataList.get(i);
            if (item.getDataItem() != null && item.getDataItem().getId() == id) {
                AnswerItem secondItem = new AnswerItem();
                // This builder starts empty, so only the fields copied below carry over from the
                // old item. The status set is the old one with liked forced to true.
                CSProto.DataItem.Builder dataItem = CSProto.DataItem.newBuilder();
                CSProto.StatusSet.Builder statusSet = CSProto.StatusSet.newBuilder(item.getDataItem().getStatusSet());
                statusSet.setLiked(true);
                statusSet.setBest(item.getDataItem().getStatusSet().getBest());
                dataItem.setStatusSet(statusSet.build());
                dataItem.setVoteNum(item.getDataItem().getVoteNum() + 1);
                dataItem.setLayer(item.getDataItem().getLayer());
                dataItem.setParentId(item.getDataItem().getParentId());
                dataItem.setUserInfo(item.getDataItem().getUserInfo());
                dataItem.addAllPicItems(item.getDataItem().getPicItemsList());
                dataItem.setContent(item.getDataItem().getContent());
                dataItem.setId(item.getDataItem().getId());
                dataItem.setTime(item.getDataItem().getTime());
                secondItem.setDataItem(dataItem.build());
                secondItem.setType("answer_type_normol");
                // Removing and then inserting at i keeps the row in place, so the loop index still
                // points at it.
                mDataList.remove(item);
                mDataList.add(i, secondItem);
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Marks the answer with this id as adopted and best, stores the id in mSolvedId and puts the
     * rebuilt item at the top; the loop stops at the first match.
     */
    public void updateAdoptStatus(int id) {
        for (int i = 0; i < mDataList.size(); i++) {
            AnswerItem item = mDataList.get(i);
            // Row 0 is read before the list changes, to know whether a best answer already sits in
            // the top slot.
            AnswerItem item1 = mDataList.get(0);
            if (item.getDataItem() != null && item.getDataItem().getId() == id) {
                mSolvedId = id;
                AnswerItem secondItem = new AnswerItem();
                // The status set is the old item's, with adopted and best set.
                CSProto.DataItem.Builder dataItem = CSProto.DataItem.newBuilder();
                CSProto.StatusSet.Builder statusSet = CSProto.StatusSet.newBuilder(item.getDataItem().getStatusSet());
                statusSet.setAdopted(true);
                statusSet.setBest(true);
                dataItem.setStatusSet(statusSet.build());
                dataItem.setLayer(item.getDataItem().getLayer());
                dataItem.setVoteNum(item.getDataItem().getVoteNum());
                dataItem.setParentId(item.getDataItem().getParentId());
                dataItem.setUserInfo(item.getDataItem().getUserInfo());
                dataItem.addAllPicItems(item.getDataItem().getPicItemsList());
                dataItem.setContent(item.getDataItem().getContent());
                dataItem.setId(item.getDataItem().getId());
                dataItem.setTime(item.getDataItem().getTime());
                secondItem.setDataItem(dataItem.build());
                secondItem.setType("answer_type_normol");
                // When row 0 is already a best answer it is removed first, so the new best answer
                // takes its place.
                if (item1.getDataItem().getStatusSet().getBest()) {
                    mDataList.remove(0);
                }
                mDataList.remove(item);
                // The rebuilt item goes in at index 0 and again at i, or at i + 1 when no old best
                // answer was removed. With rows A, B, C and no best answer, adopting C gives C, A,
                // B, C, showing it at the top and at the end.
                mDataList.add(0, secondItem);
                if (item1.getDataItem().getStatusSet().getBest()) {
                    mDataList.add(i, secondItem);
                } else {
                    mDataList.add(i + 1, secondItem);
                }
                break;
            }
        }
        // Redraws once after the loop, whether or not any id matched.
        this.notifyDataSetChanged();
    }
}
