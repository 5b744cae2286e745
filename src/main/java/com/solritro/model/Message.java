/*
 * Plain data holder for one message or notice, filled by the list adapter from the JSON fields
 * title, content and createdate.
 */
package com.solritro.model;

public class Message {
	private String title;
	private String content;
	private String createDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
