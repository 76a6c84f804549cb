/*
 * Manages recommended tags per game and the user's current selection of at most MAX_TAG_NUM tags.
 * Every change to the selection posts one of two event messages through the app engine's
 * dispatcher, depending on the sendEvent flag. Rejected additions show a toast instead.
 * saveTagHistoryToDbAndReset hands the selection to the tag history store on a pool thread and
 * clears it there.
 */
package com.seldaro.yxgllib.data;

import CSProtocol.CSProto;
import CSProtocol.CSProto.TagItem;

import android.os.Message;
import android.widget.Toast;

import com.seldaro.yxgl.data.TagDataManager;
import com.seldaro.yxgl.engine.AppEngine;
import com.seldaro.yxgllib.R;
import com.seldaro.yxgllib.engine.AppThreadPoolService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagMananger {

	private static TagMananger mInstance;

	private Map<Integer, List<TagItem>> mRecommendTagMap = new HashMap<Integer, List<CSProto.TagItem>>();
	private List<TagItem> mSelectedTagItemList = new ArrayList<CSProto.TagItem>();
	
	/**
	 * Upper limit on the selection; isSelectedItemListFull and addTagItem both check against it.
	 */
	public static final int MAX_TAG_NUM = 3;

	private TagMananger() {

	}

	public static TagMananger getInstance() {
		if (mInstance == null) {
			mInstance = new TagMananger();
		}
		return mInstance;
	}

	/**
	 * Items are grouped by their own game id and appended. Nothing is cleared first, so calling
	 * this twice with the same list duplicates each game's entries.
	 */
	public void setRecommendTags(List<TagItem> mList) {
		if (mList != null) {
			for (TagItem item : mList) {
				List<TagItem> mInnerList = mRecommendTagMap
						.get(item.getGameId());
				if (mInnerList == null) {
					mInnerList = new ArrayList<CSProto.TagItem>();
				}
				mInnerList.add(item);
				mRecommendTagMap.put(item.getGameId(), mInnerList);
			}
		}
	}

	public List<TagItem> getTagItemsByGameId(int gameId) {
		return mRecommendTagMap.get(gameId);
	}

	/**
	 * With MAX_TAG_NUM at 3, this returns true once three tags are selected.
	 */
	public boolean isSelectedItemListFull() {
		return mSelectedTagItemList.size() >= MAX_TAG_NUM;
	}

	public boolean isNotSelectTag() {
		if (mSelectedTagItemList == null || mSelectedTagItemList.size() == 0) {
			return true;
		}
		return false;
	}

	public void addTagItem(TagItem item) {
		addTagItem(item, true);
	}

	/**
	 * Duplicates are detected by id, not by object identity. A duplicate or a fourth tag is
	 * refused with a toast, and no event is posted. On success, sendEvent picks between message
	 * 1035 (true) and 1046 (false).
	 */
	public void addTagItem(TagItem item, boolean sendEvent) {
		if (!isAlreadySelectedTagItem(item)) {
			if (mSelectedTagItemList.size() < MAX_TAG_NUM) {
				mSelectedTagItemList.add(item);
				if (sendEvent) {
					sendSelectTagChangedEvent();
				} else {
					sendRecommandTagChangedEvent();
				}
			} else {
				Toast.makeText(AppEngine.getInstance().getContext(),
						AppEngine.getInstance().getContext().getString(R.string.add_tag_max_error), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(AppEngine.getInstance().getContext(),
					AppEngine.getInstance().getContext().getString(R.string.create_tag_duplicate), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null or empty list is ignored and does not clear the selection; use removeAllSelectedTags
	 * or clean for that.
	 */
	public void setSelectedTagItemList(List<TagItem> mList) {
		if (mList == null || mList.size() == 0) {
			return;
		}
		mSelectedTagItemList.clear();
		for (TagItem item : mList) {
			mSelectedTagItemList.add(item);
		}
		sendSelectTagChangedEvent();
	}

	public void removeTagItem(TagItem item) {
		removeTagItem(item, true);
	}

	/**
	 * The removal uses the list's equals match, whereas isAlreadySelectedTagItem matches by id. An
	 * event is posted even when nothing was removed.
	 */
	public void removeTagItem(TagItem item, boolean sendEvent) {
		mSelectedTagItemList.remove(item);
		if (sendEvent) {
			sendSelectTagChangedEvent();
		} else {
			sendRecommandTagChangedEvent();
		}
	}

	public void removeAllSelectedTags(boolean sendEvent) {
		mSelectedTagItemList.clear();
		if (sendEvent) {
			sendSelectTagChangedEvent();
		} else {
			sendRecommandTagChangedEvent();
		}
	}

	private void sendRecommandTagChangedEvent() {
		Message msg = AppEngine.getInstance().getEventDispatcher()
				.obtainMessage(1046);
		AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
	}

	private void sendSelectTagChangedEvent() {
		Message msg = AppEngine.getInstance().getEventDispatcher()
				.obtainMessage(1035);
		AppEngine.getInstance().getEventDispatcher().dispatchMessage(msg);
	}

	public List<TagItem> getSelectedTagList() {
		return mSelectedTagItemList;
	}

	public boolean isAlreadySelectedTagItem(TagItem item) {
		for (TagItem tagItem : mSelectedTagItemList) {
			if (tagItem.getId() == item.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Has the same effect as removeAllSelectedTags(true).
	 */
	public void clean() {
		mSelectedTagItemList.clear();
		sendSelectTagChangedEvent();
	}

	/**
	 * Returns at once, before the save runs; the selection is read and cleared later on the pool
	 * thread, so it may still hold items right after this call.
	 */
	public void saveTagHistoryToDbAndReset() {
		AppThreadPoolService.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				TagDataManager.getInstance().addTagList(mSelectedTagItemList);
				mSelectedTagItemList.clear();
			}
		});
	}

	public List<TagItem> getTagHistoryList() {
		return TagDataManager.getInstance().getTagHistoryList();
	}

	/**
	 * The ids come out in the order the tags were selected.
	 */
	public List<Integer> getSelectTagIds() {
		List<Integer> tagIds = new ArrayList<Integer>();
		for (TagItem tag : mSelectedTagItemList) {
			tagIds.add(tag.getId());
		}

		return tagIds;
	}

}
