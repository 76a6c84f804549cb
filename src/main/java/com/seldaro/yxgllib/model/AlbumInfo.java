/*
 * Read-only holder for a count and a list of Album; neither has a setter here.
 */
package com.seldaro.yxgllib.model;

import java.util.List;

/**
 * An album page: count plus the list of Album in result.
 */
public class AlbumInfo {
	private int count;
	private List<Album> result;

	public int getCount() {
		return count;
	}

	public List<Album> getResult() {
		return result;
	}
}
