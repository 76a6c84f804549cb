package com.seldaro.yxgllib.manager;

import CSProtocol.CSProto;

import android.os.Message;

import com.seldaro.yxgl.communication.HttpHelper;
import com.seldaro.yxgl.engine.AppEngine;

/**
 * Holds unread badge counts for each tab and announces every change as an event id through the
 * engine's event dispatcher, so views refresh from the getters.
 */
public class UpdateBadgeManager {
	private static UpdateBadgeManager mInstance;

	// 粉丝
	private int mNewFanCount = 0;

	// 动态消息
	private int mNewFriendCount = 0;

	// 消息中心
	private int mNewMsgCenterCount = 0;
	
	// 进圈
	private int mNewZqCount = 0;
	
	// 经典
	private int mNewOriginalCount = 0;
	
	// 我的
	private int mMineCount = 0;
	
	// 社区
	private int mNewCommunityCount = 0;

	// 流光评论数
	private int mMsgCenterCommentCount = 0;

	// 流光赞数
	private int mMsgCenterLikeCount = 0;

	// 流光系统公告
	private int msgCenterNoticeCount = 0;

	// 是否有新的版本
	private boolean mHasNewDiscoveryVersion = false;

	/**
	 * Lazy singleton with no locking; two threads calling this first at once could each create an
	 * instance.
	 */
	public static UpdateBadgeManager getInstance() {
		if (mInstance == null) {
			mInstance = new UpdateBadgeManager();
		}
		return mInstance;
	}

	private UpdateBadgeManager() {

	}

	/**
	 * dispatchMessage runs the handlers on the calling thread right away rather than posting to a
	 * queue.
	 */
	public void sendUpdateBadgeNotify(int what) {
		Message msg = AppEngine.getInstance().getEventDispatcher()
				.obtainMessage(what);
		AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
	}

	// 流光评论数
	public void setMsgCenterCommentCount(int countNum) {
		mMsgCenterCommentCount = countNum;
		
		// Adds to the message-center total rather than replacing it, so calling with 3 and then 3
		// again gives 6.
		setNewMsgCenterCount(mMsgCenterCommentCount);
	}

	public int getMsgCenterCommentCount() {
		return mMsgCenterCommentCount;
	}

	// 流光赞数
	public void setMsgCenterLikeCount(int countNum) {
		// Zero or negative values are ignored, so this setter cannot clear the like count;
		// onMsgCenterLikeRead does that.
		if(countNum > 0){	
			mMsgCenterLikeCount = countNum;
			sendUpdateBadgeNotify(1005);
			
			onMineCountChanged();
		}
	}

	public int getMsgCenterLikeCount() {
		return mMsgCenterLikeCount;
	}

	// 流光系统公告
	public void setMsgCenterNoticeCount(int countNum) {
		msgCenterNoticeCount = countNum;
		
		setNewMsgCenterCount(msgCenterNoticeCount);
	}

	public int getMsgNoticeCount() {
		return msgCenterNoticeCount;
	}

	// 粉丝
	public int getNewFanCount() {
		return mNewFanCount;
	}

	public void setNewFanCount(int newFanCount) {
		mNewFanCount = newFanCount;
		
		// Mirrors the fan count into the login info before notifying, so listeners of 1008 read
		// both values already updated.
		AppEngine.getInstance().getLoginInfoManager().setFollowedNum(newFanCount);
		sendUpdateBadgeNotify(1008);
		
		onMineCountChanged();
	}

	// 动态消息
	public int getNewFriendCount() {		
		return mNewFriendCount;
	}

	public void setNewFriendCount(int newFriendCount) {
		mNewFriendCount = newFriendCount;
		
		sendUpdateBadgeNotify(1006);
		
		onMineCountChanged();
	}

	public int getNewMsgCenterCount() {
		return mNewMsgCenterCount;
	}

	// （流光评论数  + 系统公告）
	public void setNewMsgCenterCount(int newMsgCenterCount) {
		// Accumulates, so comment and notice setters together sum into one badge; only
		// onMessageCenterRead or reset brings it back to 0.
		mNewMsgCenterCount += newMsgCenterCount;
		
		sendUpdateBadgeNotify(1005);
		
		onMineCountChanged();
	}

	// 进圈
	public int getNewZqCount() {
		return mNewZqCount;
	}

	public void setNewZqCount(int newZqCount) {
		mNewZqCount = newZqCount;

		sendUpdateBadgeNotify(1004);
	}

	// 经典
	public int getNewOriginalCount() {
		return mNewOriginalCount;
	}
	
	// 社区
	public int getNewCommunityCount() {
		return mNewCommunityCount;
	}

	public void setNewOriginalCount(int newOriginalCount) {
		mNewOriginalCount = newOriginalCount;
		sendUpdateBadgeNotify(1009);
	}
	// 社区
	public void setNewCommunityCount(int countNum) {
		mNewCommunityCount = countNum;
		sendUpdateBadgeNotify(1061);
	}

	public int getMineCount() {
		return mMineCount;
	}

	/**
	 * The "mine" badge is fans + friend posts + message center, e.g. 2 + 1 + 5 = 8; likes, zone
	 * and original counts are not part of it.
	 */
	public void onMineCountChanged() {
		mMineCount = mNewFanCount + mNewFriendCount + mNewMsgCenterCount;

		sendUpdateBadgeNotify(1007);
	}
	
	public void onFriendCricleRead(){
		if(mNewFriendCount > 0){
			mNewFriendCount = 0;
			
			sendUpdateBadgeNotify(1006);
			onMineCountChanged();
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_FRIENDCIRCLE);
		}
	}
	
	/**
	 * Skips the server read report when the user follows no family, since the request carries
	 * those IDs.
	 */
	private void sendOnReadTabBadge(CSProto.eTabId tag){
		if(AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs() == null 
				|| AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs().size() == 0)
			return;
		
		HttpHelper.getReadTabsBadge(AppEngine.getInstance().getCommonHandler(), 
				tag, 
				AppEngine.getInstance().getFamilyDataManager().getFollowedFamilyIDs());
	}

	public void onZQRead() {
		if (mNewZqCount > 0) {
			mNewZqCount = 0;

			sendUpdateBadgeNotify(1004);
		}
	}

	public void onOriginalRead() {
		if (mNewOriginalCount > 0) {
			mNewOriginalCount = 0;

			sendUpdateBadgeNotify(1009);
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_ORIGINAL);
		}
	}
	
	public void onCommunityRead() {
		if (mNewCommunityCount > 0) {
			mNewCommunityCount = 0;

			sendUpdateBadgeNotify(1061);
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_COMMUNITY);
		}
	}

	public void onFansRead() {
		if (mNewFanCount > 0) {
			mNewFanCount = 0;

			sendUpdateBadgeNotify(1008);
			onMineCountChanged();
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_MSGCENTER_FANS);
		}
	}

	public void onMessageCenterRead() {
		// Notifies and recomputes the mine total even when the count was already 0.
		if (mNewMsgCenterCount > 0) {
			mNewMsgCenterCount = 0;
		}

		sendUpdateBadgeNotify(1005);
		
		onMineCountChanged();
	}

	public void onMsgCenterCommentRead() {
		if (mMsgCenterCommentCount > 0) {
			mMsgCenterCommentCount = 0;

			sendUpdateBadgeNotify(1011);
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_MSGCENTER_COMMENT);
		}
	}

	public void onMsgCenterLikeRead() {
		if (mMsgCenterLikeCount > 0) {
			mMsgCenterLikeCount = 0;

			sendUpdateBadgeNotify(1012);
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_MSGCENTER_LIKE);
		}

		// Recomputes the mine total and then clears the whole message-center total, whether or not
		// likes were pending.
		onMineCountChanged();

		onMessageCenterRead();
	}

	public void onMsgCenterNoticeRead() {
		if (msgCenterNoticeCount > 0) {
			msgCenterNoticeCount = 0;

			sendUpdateBadgeNotify(1013);
			
			sendOnReadTabBadge(CSProto.eTabId.E_TAB_ID_MSGCENTER_NOTICE);
		}

		// Reading notices also runs the like-read path, which clears the message-center total too.
		onMsgCenterLikeRead();
	}

	public void setHasNewDiscoveryVersion(boolean hasNewVersion) {
		mHasNewDiscoveryVersion = hasNewVersion;
		
		sendUpdateBadgeNotify(1010);
	}

	public void onNewDiscovryVersionRead() {
		mHasNewDiscoveryVersion = false;

		sendUpdateBadgeNotify(1010);
	}

	// 是否拥有新的版本
	public boolean isHasNewDiscoveryVersion() {
		return mHasNewDiscoveryVersion;
	}

	/**
	 * Clears all counters, community included, without reporting reads to the server, then
	 * notifies each badge so views drop to zero.
	 */
	public void reset() {
		mNewMsgCenterCount = 0;
		mNewFanCount = 0;
		mNewOriginalCount = 0;
		mNewZqCount = 0;
		mNewFriendCount = 0;
		mMineCount = 0;
		mMsgCenterCommentCount = 0;
		msgCenterNoticeCount = 0;
		mMsgCenterLikeCount = 0;
		mNewCommunityCount = 0;
		mHasNewDiscoveryVersion = false;

		sendUpdateBadgeNotify(1006);
		sendUpdateBadgeNotify(1004);
		sendUpdateBadgeNotify(1009);
		sendUpdateBadgeNotify(1008);
		sendUpdateBadgeNotify(1005);
		sendUpdateBadgeNotify(1007);
		sendUpdateBadgeNotify(1010);
		sendUpdateBadgeNotify(1061);
	}
}
