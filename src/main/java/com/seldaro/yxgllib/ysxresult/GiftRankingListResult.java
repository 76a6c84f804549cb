/*
 * Response wrapper whose payload is a plain list of GiftRanking items.
 */
package com.seldaro.yxgllib.ysxresult;

import com.seldaro.yxgllib.model.GiftRanking;

import java.util.ArrayList;

public class GiftRankingListResult extends Result<ArrayList<GiftRanking>> {
}
