/*
 * Plain data holder for a meeting member: code, name, sex, country, city, subject, content, state,
 * conCode, organization, email, duty and photo address, all strings.
 */
package com.solritro.model;

public class MeetingMember {
	private String code;
	private String memberName;
	private String sex;
	private String countryName;
	private String cityName;
	private String subject;
	private String content;
	private String state;
	private String conCode;
	private String organization;
	private String email;
	private String duty;
	private String photoURL;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	/**
	 * sex, countryName, cityName and subject can only be set; none of them has a getter, so their
	 * values cannot be read back.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * state is a plain string, and no set of allowed values is checked.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getConCode() {
		return conCode;
	}

	public void setConCode(String conCode) {
		this.conCode = conCode;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDuty() {
		return duty;
	}

	public void setDuty(String duty) {
		this.duty = duty;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}
}
