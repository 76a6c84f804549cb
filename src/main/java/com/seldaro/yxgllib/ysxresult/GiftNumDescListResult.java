/*
 * Response wrapper whose payload is a plain list of GiftNumberDesc items.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.GiftNumberDesc;

import java.util.ArrayList;

public class GiftNumDescListResult extends Result<ArrayList<GiftNumberDesc>> {

}
