/*
 * Builds the client sign-in signature from a timestamp, a nonce and a secret.
 */
package com.solritro.util;

import java.security.MessageDigest;
import java.util.Arrays;

/**
 * 客户端登录签名
 */
public class SignUtil {

	/**
	 * timestamp、nonce与密钥按字典序排列后拼接，取SHA-1的小写十六进制串
	 */
	public static String getSignature(String timestamp, String nonce, String secret) {
		String[] parts = new String[] { timestamp, nonce, secret };
		// Sorting makes the result the same for any argument order: "b", "a", "c" join as "abc"
		// before hashing, and the digest prints as 40 lowercase hex digits.
		Arrays.sort(parts);
		StringBuilder joined = new StringBuilder();
		for (String part : parts) {
			joined.append(part);
		}
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(joined.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
