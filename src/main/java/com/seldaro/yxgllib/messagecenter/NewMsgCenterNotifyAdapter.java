/*
 * Binds message-center protobuf records to list rows, choosing for each record one of two row
 * layouts from its numeric subtype and object type. getView classifies the item with the is…
 * predicates, and getTagKey maps that same grouping to a view-tag id. getNotifyView or
 * getCommentView then reuse a recycled row only when it already holds a view holder under that tag
 * id; otherwise they inflate a new layout. The fill methods then set text and visibilities for the
 * item, resetting them on each branch because a recycled row keeps whatever the previous item set.
 * The predicates' subtype sets do not overlap, so their check order never changes which group an
 * item falls in.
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
import com.seldaro.yxgllib.utils.IntentForwardUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewMsgCenterNotifyAdapter extends WBBaseAdapter<CSProto.MessageCenter> {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Circle display options, built once in the constructor from RADIUS through
	 * ImageLoaderUtils.getCircleOption.
	 */
	private DisplayImageOptions mHeaderOptions; 
	// image
    private static final int RADIUS = 27;
    
	public NewMsgCenterNotifyAdapter(Context context) {
		super(context);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mHeaderOptions = ImageLoaderUtils.getCircleOption(RADIUS);
	}

	@Override
	public int getCount() {
		// Returns 0 when the inherited list is null, so the view shows no rows before data is set.
		return mDataList != null && mDataList.size() > 0 ? mDataList.size(): 0;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CSProto.MessageCenter msgCenterItem = getItem(position);
		View view;
		// Subtypes 4, 5, 6, 22, 23 and 24 always use the notify layout; subtypes 7, 19 and 20 use
		// it only when the object type number is 6, 19 or 20, and otherwise use the comment
		// layout. Every other item, including subtypes that no predicate matches such as 11, goes
		// to the comment layout, so the remaining branches all make the same call. Example:
		// subtype 19 with object type 4 goes to getCommentView.
		if( isSystemMsg(msgCenterItem) || isWanbaNiangMsg(msgCenterItem) ){
			if ( isSystemMsg(msgCenterItem) 
					|| msgCenterItem.getObjType().getNumber() == 6
					|| msgCenterItem.getObjType().getNumber() == 19
					|| msgCenterItem.getObjType().getNumber() == 20){
				view = getNotifyView(msgCenterItem,getTagKey(msgCenterItem), convertView, parent);
			}else{
				view = getCommentView(msgCenterItem,getTagKey(msgCenterItem),  convertView, parent);
			}
		}else if ( isZqActionMsg(msgCenterItem) || isUserActionMsg(msgCenterItem)) {
			view = getCommentView(msgCenterItem,getTagKey(msgCenterItem), convertView, parent);
		} else if( isShop(msgCenterItem) ){
			view = getCommentView(msgCenterItem, getTagKey(msgCenterItem), convertView, parent);
		} else if(isWanbaEggShop(msgCenterItem)){
			view = getCommentView(msgCenterItem, getTagKey(msgCenterItem), convertView, parent);
		}else{
			view = getCommentView(msgCenterItem,getTagKey(msgCenterItem), convertView, parent);
		}
		
		// Runs on freshly inflated and recycled rows alike before the row is returned.
		applySkin(view);
		return view;
	}
	
	/**
	 * Must mirror the branch choice in getView. tag_first marks item_msg_notify rows holding a
	 * ViewHolderNotify; the other three keys mark item_msg_comment rows holding a
	 * ViewHolderCommentAndZan. If the two methods disagreed, a builder could read a holder of the
	 * other type under its key and fail on the cast. Shop (14, 15) and egg shop (16) rows get
	 * their own keys, so a recycled comment row from one group is not reused by another; a new row
	 * is inflated instead.
	 */
	private int getTagKey(CSProto.MessageCenter item){
		if( isSystemMsg(item) ||isWanbaNiangMsg(item)  ){
			if (isSystemMsg(item)  
					|| item.getObjType().getNumber() == 6
					|| item.getObjType().getNumber() == 19
					|| item.getObjType().getNumber() == 20	){
				return R.id.tag_first;
			}else{
				return R.id.tag_second;
			}
		}else if( isZqActionMsg(item) || isUserActionMsg(item) ){
			return R.id.tag_second;
		}else if ( isShop(item) ){
			return R.id.tag_three;
		} else if(isWanbaEggShop(item)){
			return R.id.tag_four;
		} else{
			return R.id.tag_second;
		}
		
	}
	
	/**
	 * True only for subtypes 14 and 15; fillValue later tells these two apart when choosing the
	 * reply text.
	 */
	private boolean isShop(CSProto.MessageCenter item){
		CSProto.eMessageSubType subType = item.getSubType();	
		int iSubType = subType.getNumber();
		if( iSubType == 14 || iSubType == 15 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Matches subtype 16 alone.
	 */
	private boolean isWanbaEggShop(CSProto.MessageCenter item){
		CSProto.eMessageSubType subType = item.getSubType();
		return subType.getNumber() == 16;
	}
	
	/**
	 * Matches subtypes 4, 5, 6, 22, 23 and 24; fillNotifyValue gives 4/24, 5, 22 and 6/23 their
	 * own content text.
	 */
	private boolean isSystemMsg(CSProto.MessageCenter item){
		CSProto.eMessageSubType subType = item.getSubType();	
		int iSubType = subType.getNumber();
		if( iSubType == 4 
				|| iSubType == 5	
				|| iSubType == 6
				|| iSubType == 24
				|| iSubType == 22
				|| iSubType == 23){
			return true;
		}
		return false;
	}
	
	/**
	 * Subtypes 7, 19 and 20; these rows take the sender's head picture and name from getUserInfo
	 * in either layout.
	 */
	private boolean isWanbaNiangMsg(CSProto.MessageCenter item){
		CSProto.eMessageSubType subType = item.getSubType();	
		int iSubType = subType.getNumber();
		if( iSubType == 7 || iSubType == 19 || iSubType == 20 ){
			return true;
		}
		return false;
	}
	
	private boolean isUserActionMsg(CSProto.MessageCenter item){
		CSProto.eMessageSubType subType = item.getSubType();	
		int iSubType = subType.getNumber();
		// Rows in this group show the from line with the game name in fillValue, and subtype 31
		// also gets its action text replaced there.
		if( iSubType == 31 || iSubType == 12 || iSubType == 13){//彩纳(31),邀请(12),关注推荐(13),
			return true;
		}
		return false;
	}
	
	private boolean isZqActionMsg(CSProto.MessageCenter item){
		CSProto.eMessageSubType subType = item.getSubType();	
		int iSubType = subType.getNumber();
		// Subtypes 8, 9, 10, 17, 18 and 21; fillValue gives these rows a game logo and name as the
		// header, and subtypes 10 and 18 additionally hide the reply and reward lines.
		if( iSubType == 8
				|| iSubType == 9 
				|| iSubType == 10
				|| iSubType == 17
				|| iSubType == 18
				
			){
			return true;
		}
		if(iSubType == 21){
			return true;
		}
		
		return false;
	}
	
	public List<CSProto.MessageCenter> getDataList(){
		// Returns the inherited list itself rather than a copy, so callers share it with the
		// adapter.
		return mDataList;
	}
	
	/**
	 * 获取通知view
	 * @return
	 */
	private View getNotifyView(final CSProto.MessageCenter messageCenterItem, int tagKey, View convertView, ViewGroup parent){
		ViewHolderNotify holder;
		// The holder is reused only if the recycled row carries one under this item's tag key. A
		// null convertView, or one built under another key, causes item_msg_notify to be inflated
		// again, and the new holder is stored under that key.
		if (convertView != null &&  (convertView.getTag(getTagKey(messageCenterItem)) != null)) {
			holder = (ViewHolderNotify)convertView.getTag(getTagKey(messageCenterItem));
		} else {
			holder = new ViewHolderNotify();
			convertView = mInflater.inflate(R.layout.item_msg_notify, parent, false);
			holder.headview = (HeadView)convertView.findViewById(R.id.hvAvatar);
			holder.author = (TextView)convertView.findViewById(R.id.author);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.content = (TextView)convertView.findViewById(R.id.content);
			holder.tips = (TextView)convertView.findViewById(R.id.tips);

			convertView.setTag(getTagKey(messageCenterItem), holder);
		}
		// Runs on both paths, so a reused row is rebound to this item.
		fillNotifyValue(messageCenterItem, holder);	
		return convertView;
	}
	
	
	/**
	 * 获取评论/赞view
	 * @return
	 */
	private View getCommentView(final CSProto.MessageCenter messageCenterItem, int tagKey, View convertView, ViewGroup parent){
		ViewHolderCommentAndZan holder;
		// Same reuse rule as the notify builder, but for item_msg_comment and its larger holder.
		if (convertView != null && (convertView.getTag(getTagKey(messageCenterItem)) != null)) {
			holder = (ViewHolderCommentAndZan)convertView.getTag(getTagKey(messageCenterItem));
		} else {
			holder = new ViewHolderCommentAndZan();
			convertView = mInflater.inflate(R.layout.item_msg_comment, parent, false);
			holder.headview = (HeadView)convertView.findViewById(R.id.hvAvatar);
			holder.author = (TextView)convertView.findViewById(R.id.author);
			holder.action_type = (TextView)convertView.findViewById(R.id.action_type);
			holder.reply_to = (TextView)convertView.findViewById(R.id.reply_to);
			holder.article_type = (TextView)convertView.findViewById(R.id.article_type);
			holder.article_title = (TextView)convertView.findViewById(R.id.article_title);
			holder.common_focus = (TextView)convertView.findViewById(R.id.common_focus);
			holder.from = (TextView)convertView.findViewById(R.id.from);
			holder.zq_msg_content = (TextView)convertView.findViewById(R.id.zq_msg_content);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.preview_pic = (ImageView)convertView.findViewById(R.id.msg_preview_pic);
			convertView.setTag(getTagKey(messageCenterItem), holder);
		}
		fillValue(messageCenterItem, holder);	
		return convertView;
	}
	
	/**
	 * 填充信息
	 */
	private void fillValue(final CSProto.MessageCenter messageCenterItem, final ViewHolderCommentAndZan holder) {
		// The header comes first. Game rows show the game logo and name, hide the head flag and
		// open the game page when tapped; all other rows show the user's head, flag and name.
		// Later blocks may overwrite these fields, so the order of the blocks matters.
		if(isZqActionMsg(messageCenterItem)){
			holder.headview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if( messageCenterItem != null &&  messageCenterItem.getGameInfo() != null ){
						IntentForwardUtils.gotoZqActivity(mContext, messageCenterItem.getGameInfo().getGameId(),
								messageCenterItem.getGameInfo().getYsxGameId(),messageCenterItem.getGameInfo().getGameName());
					}
				}
			});
			holder.author.setText(messageCenterItem.getGameInfo().getGameName());
			holder.headview.setHead(messageCenterItem.getGameInfo().getGameLogoUrl());
			holder.headview.getIvHeadFlag().setVisibility(View.GONE);
			if(messageCenterItem.getAnswerContent() != null
					&& !TextUtils.isEmpty(messageCenterItem.getAnswerContent().toString())){
				// Game-row replies are set as raw text, while the other rows pass the reply
				// through CommonUtils.formatText and Html.fromHtml.
				holder.reply_to.setText(messageCenterItem.getAnswerContent());
				holder.reply_to.setVisibility(View.VISIBLE);
			}else{
				holder.reply_to.setVisibility(View.GONE);
			}
			
		}else{
			holder.headview.getIvHeadFlag().setVisibility(View.VISIBLE);
			holder.headview.setHeadAndFlag(messageCenterItem.getUserInfo(), mContext);
			holder.author.setText(messageCenterItem.getUserInfo().getUserName());
			if(messageCenterItem.getAnswerContent() != null
					&& !TextUtils.isEmpty(messageCenterItem.getAnswerContent().toString())){
				holder.reply_to.setText(Html.fromHtml(CommonUtils.formatText(mContext, messageCenterItem.getAnswerContent())));
				holder.reply_to.setVisibility(View.VISIBLE);
			}else{
				holder.reply_to.setVisibility(View.GONE);
			}
		}
		// 设置操作类型
		holder.action_type.setText(getCommentActionTypeText(messageCenterItem));
		//设置帖子类型
		holder.article_type.setText(BaseMsgCenterFragment.getArticleTypeText(messageCenterItem, mContext));
		// 设置帖子title
		holder.article_title.setText(messageCenterItem.getTitle());

		//common_focus先隐藏
		holder.common_focus.setVisibility(View.GONE);
		
		// The from line appears only for user-action rows. For subtype 31, the action text chosen
		// above is replaced by one of two strings, depending on whether objValue is exactly "0".
		if( isUserActionMsg(messageCenterItem) ){
			holder.from.setVisibility(View.VISIBLE);
			if(messageCenterItem.getGameInfo() != null 
					&& !TextUtils.isEmpty(messageCenterItem.getGameInfo().getGameName())){
				holder.from.setText(mContext.getString(R.string.msg_from)+" "+messageCenterItem.getGameInfo().getGameName());
			}
			if( messageCenterItem.getSubType().getNumber() == 31 ){
				if( messageCenterItem.getObjValue().toString().equals("0") ){
					holder.action_type.setText(mContext.getString(R.string.msg_notify_user_caina));
				} else{
					holder.action_type.setText(mContext.getString(R.string.msg_notify_user_caina_and_jing));
				}
			}
			
		}else{
			holder.from.setVisibility(View.GONE);
		}
		// 设置时间
		holder.time.setText(CommonUtils.getFormatTime(mContext, messageCenterItem.getTime()));
		//preview_pic
		if( messageCenterItem.getObjType().getNumber() == 4 ){
			holder.preview_pic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(messageCenterItem.getObjValue(),
					holder.preview_pic, ImageLoaderUtils.sNormalOption); 
		}else{
			holder.preview_pic.setVisibility(View.GONE);
		}
		
		// The reward line shows only for game or user-action rows whose objValue is non-empty and
		// not "0", with that value inserted into msg_notify_plus_wbeggs. For example, "5" is shown
		// inside that string, while "0" or "" hides the line.
		if( isZqActionMsg(messageCenterItem) || isUserActionMsg(messageCenterItem) ){
			if(messageCenterItem.getObjValue() != null 
					&& !TextUtils.isEmpty(messageCenterItem.getObjValue().toString())){
				if( !messageCenterItem.getObjValue().toString().equals("0") ){
					holder.zq_msg_content.setVisibility(View.VISIBLE);
					holder.zq_msg_content.setText(String.format(mContext.getString(R.string.msg_notify_plus_wbeggs),messageCenterItem.getObjValue().toString()));
				}else{
					holder.zq_msg_content.setVisibility(View.GONE);
				}
			}else{
				holder.zq_msg_content.setVisibility(View.GONE);
			}
		}else{
			holder.zq_msg_content.setVisibility(View.GONE);
		}
		
		//Shop
		if( isShop(messageCenterItem) || isWanbaEggShop(messageCenterItem) ){
			holder.action_type.setVisibility(View.GONE);
			holder.article_type.setVisibility(View.GONE);
			holder.reply_to.setVisibility(View.VISIBLE);
			holder.reply_to.setText(R.string.msg_notify_wbe_notice);
			if( messageCenterItem.getObjValue() != null 
					&& !TextUtils.isEmpty(messageCenterItem.getObjValue().toString())){
				holder.article_title.setText( messageCenterItem.getObjValue().toString());
			}
			if(isWanbaEggShop(messageCenterItem)){
				holder.author.setText(mContext.getString(R.string.msg_notify_wbe_shop));
				holder.headview.setHeadImage(R.drawable.notice_wanbaegg_trade);
			} else{
				holder.author.setText(mContext.getString(R.string.msg_notify_wb_shop));
				holder.headview.setHeadImage(R.drawable.notice_rmb_trade);
				CSProto.eMessageSubType subType = messageCenterItem.getSubType();	
				if(subType.getNumber() == 14){
					holder.reply_to.setText(mContext.getString(R.string.msg_notify_rmb_pay));
				} else{
					holder.reply_to.setText(mContext.getString(R.string.msg_notify_rmb_elivered));
				}
			}
		}else{
			// Subtypes 10 and 18 keep the game header and drop the reply, article type and reward
			// lines.
			if( messageCenterItem.getSubType().getNumber() == 10 ||
					messageCenterItem.getSubType().getNumber() == 18 ){
				holder.article_type.setVisibility(View.GONE);
				holder.headview.setHead(messageCenterItem.getGameInfo().getGameLogoUrl());
				holder.headview.getIvHeadFlag().setVisibility(View.GONE);
				holder.author.setText(messageCenterItem.getGameInfo().getGameName());
				holder.reply_to.setVisibility(View.GONE);
				holder.article_title.setText(messageCenterItem.getTitle());
				holder.zq_msg_content.setVisibility(View.GONE);
			}else{
			
				// This branch restores visibilities that a shop or game row may have hidden on a
				// recycled view, and sets the reply text again the same way as the user header
				// block.
				holder.headview.getIvHeadFlag().setVisibility(View.VISIBLE);
				holder.action_type.setVisibility(View.VISIBLE);
				if(messageCenterItem.getAnswerContent() != null
						&& !TextUtils.isEmpty(messageCenterItem.getAnswerContent().toString())){
					holder.reply_to.setText(Html.fromHtml(CommonUtils.formatText(mContext, messageCenterItem.getAnswerContent())));
					holder.reply_to.setVisibility(View.VISIBLE);
				}else{
					holder.reply_to.setVisibility(View.GONE);
				}
				
				// Subtype 7/19/20 rows that reach the comment layout show the article type only
				// when its text is non-empty, and never show the reply line.
				if( isWanbaNiangMsg(messageCenterItem) ){
					if(TextUtils.isEmpty(BaseMsgCenterFragment.getArticleTypeText(messageCenterItem, mContext))){
						holder.article_type.setVisibility(View.GONE);
					}else{
						holder.article_type.setVisibility(View.VISIBLE);
					}
					holder.headview.setHead(messageCenterItem.getUserInfo().getUserHeadPic());
					holder.headview.getIvHeadFlag().setVisibility(View.GONE);
					holder.author.setText(messageCenterItem.getUserInfo().getUserName());
					holder.author.setVisibility(View.VISIBLE);
					holder.article_title.setText(messageCenterItem.getTitle());
					holder.reply_to.setVisibility(View.GONE);
				}else{
					holder.headview.getIvHeadFlag().setVisibility(View.VISIBLE);
					holder.article_type.setVisibility(View.VISIBLE);
				}
			}
		}

		
		
	}
	
	/**
	 * 填充提示
	 * @param messageCenterItem
	 * @param holder
	 */
	private void fillNotifyValue(CSProto.MessageCenter messageCenterItem, final ViewHolderNotify holder) {
		
		// Title and time are set first as defaults; the system branch below may replace the
		// content text depending on the subtype.
		holder.content.setText(messageCenterItem.getTitle());
		holder.time.setText(CommonUtils.getFormatTime(mContext, messageCenterItem.getTime()));
		
		if( isWanbaNiangMsg(messageCenterItem) ){
			// These rows use the sender's picture and name and hide the tips view.
			holder.headview.setHead(messageCenterItem.getUserInfo().getUserHeadPic());
			holder.tips.setVisibility(View.GONE);
			holder.author.setText(messageCenterItem.getUserInfo().getUserName());
		}else{//系统消息
			holder.headview.setHeadImage(R.drawable.notice_system);
			holder.author.setText(mContext.getString(R.string.msg_notify_system));
			
			if(messageCenterItem.getSubType().getNumber() == 4
					|| messageCenterItem.getSubType().getNumber() == 24){
				// The title's text is used as is and rendered as HTML.
				String str = messageCenterItem.getTitle();
				holder.content.setText(Html.fromHtml(str));
			}
			if (messageCenterItem.getSubType().getNumber() == 5) {

				// objValue must be non-empty and digits-only before Long.valueOf parses it, so a
				// value with a sign or other characters hides the content instead of being parsed.
				// For example, "12345" is passed to getRealFormatTime, and the formatted result is
				// inserted into msg_notify_bannered.
				if (!TextUtils.isEmpty(messageCenterItem.getObjValue())
						&& TextUtils.isDigitsOnly(messageCenterItem.getObjValue())) {

					holder.content.setVisibility(View.VISIBLE);
					String timeFormat = CommonUtils
							.getRealFormatTime(mContext, Long
									.valueOf(messageCenterItem.getObjValue())
									.longValue());
					String str = String.format(
							mContext.getString(R.string.msg_notify_bannered),
							timeFormat);
					holder.content.setText(Html.fromHtml(str));
				} else{
					holder.content.setVisibility(View.GONE);
				}

			}
			
			if (messageCenterItem.getSubType().getNumber() == 22) {
				holder.content.setVisibility(View.VISIBLE);
				// objValue is inserted into manager_notify_bannered as is, and the result is
				// rendered as HTML.
				String str = String.format(mContext.getString(R.string.manager_notify_bannered), messageCenterItem.getObjValue());
				holder.content.setText(Html.fromHtml(str));
			}
			
			if (messageCenterItem.getSubType().getNumber() == 6
					|| messageCenterItem.getSubType().getNumber() == 23) {
				// The plain string set here is immediately replaced by
				// msg_notify_banner_recovery_s, formatted with that same string and rendered as
				// HTML.
				holder.content.setText(mContext.getString(R.string.msg_notify_banner_recovery));
				String str = String.format(mContext.getString(R.string.msg_notify_banner_recovery_s),mContext.getString(R.string.msg_notify_banner_recovery));
				holder.content.setText(Html.fromHtml(str));
				
			}
			
			holder.content.setVisibility(View.VISIBLE);
		}
		

		// The listener is attached on every bind and opens the help page wb_manager_tips.html
		// under the manage-tips title. Subtype 7/19/20 rows hide the tips view, so a tap only
		// reaches it where the view stays shown.
		holder.tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	IntentForwardUtils.gotoBBSHelpActivity(mContext, "wb_manager_tips.html", mContext.getString(R.string.msg_notify_wb_mamage_tips));
            }
        });
		
	}
	
	
	/**
	 * 获得评论/赞的操作类型
	 * @param objValue
	 * @return
	 */
	private String getCommentActionTypeText(CSProto.MessageCenter objValue) {
		// Maps subtype numbers to action strings, with each if checked independently. Any subtype
		// not listed here, such as 7 or 14, returns the empty string. Example: 21 gives
		// msg_notify_sys_jing, the same text as 9.
		String actionText = "";
		int actionNumber = objValue.getSubType().getNumber();
		if (actionNumber == 11) {
			actionText = mContext.getString(R.string.msg_notify_user_caina);
		}
		if (actionNumber == 12) {
			actionText = mContext.getString(R.string.msg_notify_user_invite);
		}
		if (actionNumber == 13 || actionNumber == 8){
			actionText = mContext.getString(R.string.msg_notify_user_recomm);
		}
		if (actionNumber == 9 || actionNumber == 21) {
			actionText = mContext.getString(R.string.msg_notify_sys_jing);
		}
		if (actionNumber == 10) {
			actionText = mContext.getString(R.string.msg_notify_sys_push);
		}
		
		if( actionNumber == 17 ){
			actionText = mContext.getString(R.string.msg_notify_answer_jing);//加精
		}
		return actionText;
	}
	
	
	
	/**
	 * Holds the five views of item_msg_notify and is stored on a row under tag_first.
	 */
	static class ViewHolderNotify{
		HeadView headview;
		TextView author;
		TextView time;
		TextView content;
		TextView tips;
	}
	
	/**
	 * Holds the views of item_msg_comment and is stored under tag_second, tag_three or tag_four,
	 * depending on the item's group.
	 */
	static class ViewHolderCommentAndZan{
		HeadView headview;
		TextView author;
		TextView action_type;
		TextView reply_to;
		TextView article_type;
		TextView article_title;
		TextView common_focus;
		TextView from;
		TextView zq_msg_content;
		TextView time;
		ImageView preview_pic;
	}
	
}
