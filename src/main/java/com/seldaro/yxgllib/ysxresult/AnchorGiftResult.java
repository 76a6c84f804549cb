/*
 * Response wrapper whose payload is a single AnchorGift object.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.AnchorGift;

public class AnchorGiftResult extends Result<AnchorGift> {

}
