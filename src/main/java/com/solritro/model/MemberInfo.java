/*
 * Plain data holder for a member's profile: code, name, sex, sexEn, country, organization, email,
 * duty and photo address, all strings.
 */
package com.solritro.model;

public class MemberInfo {
	private String code;
	private String memberName;
	private String sex;
	private String sexEn;
	private String countryName;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSexEn() {
		return sexEn;
	}

	public void setSexEn(String sexEn) {
		this.sexEn = sexEn;
	}

	/**
	 * countryName can be set, but no getter for it is declared.
	 */
	public void setCountryName(String countryName) {
		this.countryName = countryName;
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
