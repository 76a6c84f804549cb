package com.seldaro.yxgllib.model;

import java.util.List;

/**
 * House state for an anchor; the flags, popularity, rank and count are strings as received.
 */
public class HouseInfo {
	/**
	 * is_push and is_live are strings, so compare them with equals rather than treating them as
	 * booleans.
	 */
	private String is_push;
	private String is_live;
	private String popularity;
	private String rank;
	private String t_count;
	/**
	 * @param t_count the t_count to set
	 */
	public void setT_count(String t_count) {
		this.t_count = t_count;
	}
	/**
	 * The gift list is null until it is set, so callers should check it before iterating.
	 */
	private List<Gift> gift_give_list;
	/**
	 * @param gift_give_list the gift_give_list to set
	 */
	public void setGift_give_list(List<Gift> gift_give_list) {
		this.gift_give_list = gift_give_list;
	}

	/**
	 * @return the t_count
	 */
	public String getT_count() {
		return t_count;
	}
	/**
	 * @param is_live the is_live to set
	 */
	public void setIs_live(String is_live) {
		this.is_live = is_live;
	}
	/**
	 * @param is_push the is_push to set
	 */
	public void setIs_push(String is_push) {
		this.is_push = is_push;
	}
	/**
	 * @param popularity the popularity to set
	 */
	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}
	/**
	 * @param rank the rank to set
	 */
	public void setRank(String rank) {
		this.rank = rank;
	}
	/**
	 * @return the is_live
	 */
	public String getIs_live() {
		return is_live;
	}
	/**
	 * @return the is_push
	 */
	public String getIs_push() {
		return is_push;
	}
	/**
	 * @return the popularity
	 */
	public String getPopularity() {
		return popularity;
	}
	/**
	 * @return the rank
	 */
	public String getRank() {
		return rank;
	}
	/**
	 * @return the gift_give_list
	 */
	public List<Gift> getGift_give_list() {
		return gift_give_list;
	}
	
}
