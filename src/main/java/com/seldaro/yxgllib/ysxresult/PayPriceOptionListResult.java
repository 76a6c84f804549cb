/*
 * Response wrapper whose payload is a plain list of PayPriceOption items.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.PayPriceOption;

import java.util.ArrayList;

public class PayPriceOptionListResult extends Result<ArrayList<PayPriceOption>> {

}
