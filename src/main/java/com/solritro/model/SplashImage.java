package com.solritro.model;

/**
 * Plain data holder for an image with an id, an image address, a link address and a title; id and
 * title have no getters.
 */
public class SplashImage {
	private int id;
	private String imageUrl;
	private String linkUrl;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
