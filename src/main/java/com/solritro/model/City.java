/*
 * Plain data holder for a city with an id, a city id, a name, content text and an image address.
 */
package com.solritro.model;

public class City {
	private int id;
	private int cityId;
	private String cityName;
	private String content;
	private String imageUrl;

	/**
	 * id can be set, but no getter for it is declared.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
