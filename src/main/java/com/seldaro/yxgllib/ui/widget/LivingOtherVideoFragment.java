/*
 * A fragment with no behaviour of its own: it ignores HTTP response messages and supplies no
 * custom transition animation.
 */
package com.seldaro.yxgllib.ui.widget;

import android.os.Message;
import android.view.animation.Animation;

import com.seldaro.yxgllib.ui.fragment.BaseFragment;

public class LivingOtherVideoFragment extends BaseFragment {

	@Override
	public void handleHttpResponse(Message msg) {
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter,
			int nextAnim) {
		return null;
	}

}
