/*
 * Wraps a result list of FunsPopularity behind one getter, with no setters.
 */
package com.seldaro.yxgllib.model;

import java.io.Serializable;
import java.util.List;

/**
 * 粉丝人气榜; Serializable because AnchorInfo holds it.
 */
public class PopularityRanking implements Serializable {
	private List<FunsPopularity> result;

	public List<FunsPopularity> getResult() {
		return result;
	}
}
