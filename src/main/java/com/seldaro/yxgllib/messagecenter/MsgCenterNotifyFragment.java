/*
 * Notify page of the message center: requests notify-type messages into NewMsgCenterNotifyAdapter
 * and clears the notice badge on newer-page replies. It turns off long press, so no delete is ever
 * requested from this page.
 */
package com.seldaro.yxgllib.messagecenter;

import CSProtocol.CSProto;

import android.view.animation.Animation;

import com.seldaro.yxgllib.manager.UpdateBadgeManager;

public class MsgCenterNotifyFragment extends BaseMsgCenterFragment {

	@Override
	protected CSProto.eMessageType getRequestType() {
		return CSProto.eMessageType.E_Message_TypeNotify;
	}

    @Override
    protected void initAdapter() {
        mAdapter = new NewMsgCenterNotifyAdapter(getContext());
    }

    @Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		return null;
	}

    @Override
    public void resetBadge() {
        UpdateBadgeManager.getInstance().onMsgCenterNoticeRead();
    }

    @Override
    protected void delMessageCenterItem(String msgId) {
    }

    @Override
    protected boolean isNeedLongClick() {
        return false;
    }

}
