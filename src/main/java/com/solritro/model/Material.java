/*
 * Plain data holder for a downloadable material: id, title, image and download addresses, content
 * text and creation date.
 */
package com.solritro.model;

public class Material {
	private int id;
	private String title;
	private String imageUrl;
	private String downloadUrl;
	private String content;
	private String createDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * createDate can only be set; no getter for it is declared.
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
