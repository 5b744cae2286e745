/*
 * Static helpers: an MD5 hex digest of a string, and ending the app by killing its own process.
 */
package com.soldanix.library.android.tools;

import java.security.MessageDigest;

/**
 * 通用工具类
 */
public class Utils {

	/**
	 * 字符串的MD5摘要，十六进制大写
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte is masked to 0-255 and printed as two uppercase hex digits, so the
				// digest is 32 characters; byte -1 gives FF.
				hex.append(String.format("%02X", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 退出程序
	 */
	public static void exitApplition() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
