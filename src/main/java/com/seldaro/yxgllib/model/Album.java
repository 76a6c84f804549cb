/*
 * Holds four strings for one album image: the album id, the anchor id, the full image URL and the
 * thumbnail URL. They are set and read through plain setters and getters that do no checks.
 */
package com.seldaro.yxgllib.model;

public class Album {

	private String album_id;
	private String anchor_id;
	private String image_url;
	private String thumb_image_url;

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	
	public void setAnchor_id(String anchor_id) {
		this.anchor_id = anchor_id;
	}

	
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	
	public void setThumb_image_url(String thumb_image_url) {
		this.thumb_image_url = thumb_image_url;
	}

	
	public String getAlbum_id() {
		return album_id;
	}


	
	public String getAnchor_id() {
		return anchor_id;
	}


	
	public String getImage_url() {
		return image_url;
	}


	
	public String getThumb_image_url() {
		return thumb_image_url;
	}

}
