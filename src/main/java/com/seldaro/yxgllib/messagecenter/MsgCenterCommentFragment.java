/*
 * Comment page of the message center: requests comment-type messages into
 * NewMsgCenterCommentAdapter and turns on read state, so tapped rows are greyed and marked read. A
 * confirmed delete removes the row from the adapter first, then from the local store on a pool
 * thread.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.view.animation.Animation;

import com.seldaro.yxgl.data.MessageCenterDataManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;

public class MsgCenterCommentFragment extends BaseMsgCenterFragment {

	@Override
	protected CSProto.eMessageType getRequestType() {
		return CSProto.eMessageType.E_Message_TypeComment;
	}

    @Override
    protected void initAdapter() {
        mAdapter = new NewMsgCenterCommentAdapter(getContext());
    }

    @Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Returning null leaves the fragment without a custom transition animation.
		return null;
	}

    @Override
    public void resetBadge() {
        UpdateBadgeManager.getInstance().onMsgCenterCommentRead();
    }

    @Override
    protected void delMessageCenterItem(final String msgId) {
        ((NewMsgCenterCommentAdapter) mAdapter).delMsg(msgId);
        // Ends the refresh state after the row removal, with the same flags used for a successful
        // load.
        mMessagePage.completeRefresh(true, true);

        /**同步到数据库**/
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageCenterDataManager.deleteMessageDataById(msgId);
            }
        });

    }

    @Override
    protected boolean isNeedReadState() {
        return true;
    }
}
