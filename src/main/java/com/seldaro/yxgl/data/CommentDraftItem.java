/*
 * Plain holder for one comment draft, filled by CommentDraftManager.getCommentDraft.
 */
package com.seldaro.yxgl.data;

public class CommentDraftItem {
	public int tid;
	public int type;
	public String content;
	public String picUrl;
}
