/*
 * Holds the login state in memory for the whole process: a token, a user type and a username,
 * empty or 0 until set, and lost when the process ends.
 */
package com.solritro.application;

import android.app.Application;

/**
 * 应用程序，保存登录状态
 */
public class SolriTroApplication extends Application {
	private String token = "";
	private int userType = 0;
	private String username = "";

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
