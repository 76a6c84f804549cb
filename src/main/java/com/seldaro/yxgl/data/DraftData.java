/*
 * Holds one draft: its type, title, body, selected game id, object id and local image paths. The
 * paths can be flattened into one "#"-joined string by getMergerList and split back into the list
 * by setLocalImageUrls.
 */
package com.seldaro.yxgl.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DraftData {

	/**
	 * Values stored in mDraftType.
	 */
	public static final int DRAFT_TYPE_PUBLISH_COMMUNITY = 1;

	public static final int DRAFT_TYPE_ASK = 2;
	public static final int DRAFT_TYPE_GENTIE = 3;
	public static final int DRAFT_TYPE_GENTIE_COMMENT = 4;
	
	public int mDraftType;
	public String mDraftTitle;
	public String mDraftContent;
	public List<String> mLocalImagePath;
	public int mSelectedGameId;
	public int mObjectId;

	public DraftData() {

	}

	/**
	 * Copies the given paths into a new list, so later changes to the caller's list do not reach
	 * the draft; a null list leaves mLocalImagePath null.
	 */
	public DraftData(int type, String draftTitle, String draftContent,
			List<String> localImagePath, int selectGameId, int objectId) {
		mDraftType = type;

		mDraftTitle = draftTitle;
		mDraftContent = draftContent;
		if (localImagePath != null) {
			mLocalImagePath = new ArrayList<String>();
			mLocalImagePath.addAll(localImagePath);
		}

		mSelectedGameId = selectGameId;
		mObjectId = objectId;
	}

	/**
	 * Joins the paths with "#" and adds no trailing separator, e.g. ["a.jpg", "b.jpg"] gives
	 * "a.jpg#b.jpg"; a null list and an empty list both give an empty string.
	 */
	public String getMergerList() {
		String mergerList = "";
		if (mLocalImagePath != null) {
			StringBuffer tempStr = new StringBuffer();
			for (int i = 0; i < mLocalImagePath.size(); i++) {
				String str = mLocalImagePath.get(i);
				tempStr.append(str);
				if (i != mLocalImagePath.size() - 1) {
					tempStr.append("#");
				}
			}

			mergerList = tempStr.toString();
		}

		return mergerList;
	}
	
	/**
	 * Reverses getMergerList. A null or empty string changes nothing; otherwise the paths replace
	 * the list, which is made first when the draft has none.
	 */
	public void setLocalImageUrls(String pathUrls) {
		if (!TextUtils.isEmpty(pathUrls)) {
			String[] imageurls = pathUrls.split("#");

			if (mLocalImagePath == null) {
				mLocalImagePath = new ArrayList<String>();
			}
			mLocalImagePath.clear();
			mLocalImagePath.addAll(Arrays.asList(imageurls));
		}		
	}

}
