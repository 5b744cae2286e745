/*
 * Shared helpers for the app's screens: the device language and the matching server parameter, the
 * login check against the application's stored username, starting the login and video screens, a
 * network check and two alert dialogs.
 */
package com.solritro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solritro.R;
import com.solritro.application.SolriTroApplication;
import com.solritro.page.LoginActivity;
import com.solritro.page.VideoPlayActivity;

import java.util.Locale;

public class SolriTroUtil {

	/**
	 * 系统语言是否为中文
	 */
	public static boolean isChinese() {
		// Only the language is compared, so zh_CN and zh_TW both count as Chinese.
		return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
	}

	/**
	 * 请求服务器时的语言参数
	 */
	public static String getLanguage() {
		return isChinese() ? "zh" : "en";
	}

	/**
	 * 用户是否已登录
	 */
	public static boolean isLogin(Context context) {
		String username = ((SolriTroApplication) context.getApplicationContext()).getUsername();
		// Logged in means the application holds a non-empty username; the token alone does not
		// count.
		return username != null && username.length() > 0;
	}

	public static void startLoginActivity(Context context) {
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	public static void startVideoActivity(Context context, String url) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		// The address is passed in the extra named videoPath.
		intent.putExtra("videoPath", url);
		context.startActivity(intent);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static void alertNetworkOffDialog(Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.error_tips).setMessage(R.string.error_network_off)
				.setPositiveButton(R.string.error_ok, null).show();
	}

	public static void alertNeedLoginDialog(final Context context) {
		new AlertDialog.Builder(context).setTitle(R.string.error_tips).setMessage(R.string.error_need_login)
				.setPositiveButton(R.string.error_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK opens the login screen; Cancel has a null listener and only closes
						// the dialog.
						startLoginActivity(context);
					}
				}).setNegativeButton(R.string.error_cancel, null).show();
	}
}
