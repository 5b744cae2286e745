/*
 * Writes debug and error messages to the Android log under one fixed tag; the methods need an
 * instance.
 */
package com.soldanix.library.android.tools;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
	private static final String TAG = "soldanix";

	public void d(String msg) {
		Log.d(TAG, msg);
	}

	public void error(String msg) {
		Log.e(TAG, msg);
	}

	public void error(Throwable e) {
		// valueOf gives the text "null" when the throwable has no message, and the throwable is
		// passed so its stack trace is logged.
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
