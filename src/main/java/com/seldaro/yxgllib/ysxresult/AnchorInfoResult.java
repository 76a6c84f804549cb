/*
 * Response wrapper whose payload is a single AnchorInfo object.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.AnchorInfo;

public class AnchorInfoResult extends Result<AnchorInfo> {

}
