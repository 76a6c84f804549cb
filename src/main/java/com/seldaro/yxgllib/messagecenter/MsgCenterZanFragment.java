/*
 * Provides the like-message page of the message center by giving BaseMsgCenterFragment its
 * adapter, request type and badge reset, and deletes a message from the list on screen before
 * deleting it from local storage.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.view.animation.Animation;

import com.seldaro.yxgl.data.MessageCenterDataManager;
import com.seldaro.yxgllib.engine.AppThreadPoolService;
import com.seldaro.yxgllib.manager.UpdateBadgeManager;

public class MsgCenterZanFragment extends BaseMsgCenterFragment {

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public void resetBadge() {
        UpdateBadgeManager.getInstance().onMsgCenterLikeRead();
    }

    @Override
    protected void initAdapter() {
        mAdapter = new NewMsgCenterZanAdapter(getContext());
    }

    @Override
    protected CSProto.eMessageType getRequestType() {
        return CSProto.eMessageType.E_Message_TypeGood;
    }

    @Override
    protected void delMessageCenterItem(final String msgId) {
        ((NewMsgCenterZanAdapter)mAdapter).delMsg(msgId);
        mMessagePage.completeRefresh(true, true);

        // The storage delete runs on the shared thread pool after the row is already gone, so the
        // list updates at once; msgId is final so this Runnable can capture it.
        AppThreadPoolService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MessageCenterDataManager.deleteMessageDataById(msgId);
            }
        });
    }
}
