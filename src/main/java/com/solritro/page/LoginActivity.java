/*
 * Logs a user in against the login endpoint and, on success, saves the username and closes. Saved
 * credentials prefill the two fields from a preferences store. A login tap checks that both fields
 * are non-empty, then starts a LoginTask unless one is still running. The task posts the username,
 * the application's token and the lowercase MD5 of the password. It stores the numeric result code
 * and a message or user type, then onPostExecute chooses the toast and outcome from that code.
 */
package com.solritro.page;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.application.SolriTroApplication;
import com.solritro.config.Config;
import com.soldanix.library.android.cache.DataCacheBySharedPreferenceManager;
import com.soldanix.library.android.tools.HttpUtil;
import com.soldanix.library.android.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 领导管理员登陆
 */
public class LoginActivity extends Activity {

	private View layoutBack;


	/**
	 * This is the name of the preferences store; the two constants below are the keys inside it.
	 */
	private static final String LOGIN_ACCOUNT = "login_account";
	private static final String USER_NAME = "username";
	private static final String PASSWORD = "password";

	/**
	 * 用户账号
	 */
	private EditText mEditUserName;
	/** 登陆密码 */
	private EditText mEditPassword;
	/** 登陆按钮 */
	private Button mBtnLogin,btnInfo;
	/** 登陆耗时操作 */
	private LoginTask loginTask;
	/**
	 * 保存缓存数据
	 */
	private DataCacheBySharedPreferenceManager sharedPreferenceManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
		btnInfo=(Button) findViewById(R.id.btn_info);
		btnInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent iHome = new Intent(LoginActivity.this,AboutUsActivity.class);
				startActivity(iHome);
				// Finishing here means the About page does not return to this login screen.
				finish();
			}
		});
        
		sharedPreferenceManager = new DataCacheBySharedPreferenceManager(this, LOGIN_ACCOUNT);

		mEditUserName = (EditText) findViewById(R.id.edit_username);
		mEditPassword = (EditText) findViewById(R.id.edit_password);

		// The password field is filled from the stored value as well, which the success branch
		// below overwrites with an empty string.
		if (sharedPreferenceManager.isCacheExsit(USER_NAME)) {
			mEditUserName.setText(sharedPreferenceManager.getCacheContent(USER_NAME));
			mEditPassword.setText(sharedPreferenceManager.getCacheContent(PASSWORD));
		}
		mBtnLogin = (Button) findViewById(R.id.btn_login);
		mBtnLogin.setOnClickListener(onLoginClickListener);
	}
	
	/**
	 * 返回点击事件监听器
	 */
	private OnClickListener onBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onLoginClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The emptiness check uses the untrimmed text, so a username of only spaces passes
			// here and is then sent trimmed to empty.
			if (mEditUserName.getText().toString().length() == 0) {
				Toast.makeText(LoginActivity.this, R.string.please_input_username, Toast.LENGTH_LONG).show();
				return;
			}
			if (mEditPassword.getText().toString().length() == 0) {
				Toast.makeText(LoginActivity.this, R.string.please_input_password, Toast.LENGTH_LONG).show();
				return;
			}

			// A new task is only created when none exists or the last one has finished, so
			// repeated taps while a login is in flight are ignored.
			if (loginTask == null || loginTask.getStatus() == Status.FINISHED) {
				loginTask = new LoginTask();
				loginTask.execute();
			}
		}
	};

	/**
	 * 登陆
	 * 
	 */
	public class LoginTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * 登陆结果
		 */
		private int msg = 0;
		/**
		 * 用户类型
		 */
		private int userType = 0;
		/**
		 * 消息内容
		 */
		private String info = "";

		/**
		 * This runs off the UI thread and only sets the fields; the views and toasts are handled
		 * in onPostExecute.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {

			try {
				List<NameValuePair> nameValuePairs;
				String jsonString;
				nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", mEditUserName.getText().toString().trim()));
				// The token is read from the application object and must already have been
				// obtained elsewhere.
				nameValuePairs.add(new BasicNameValuePair("token", ((SolriTroApplication) getApplicationContext()).getToken()));
				nameValuePairs.add(new BasicNameValuePair("pwd", Utils.MD5(mEditPassword.getText().toString()).toLowerCase()));

				jsonString = HttpUtil.getUrlContentByPost(Config.LOGIN_URL, nameValuePairs);
				JSONObject respJSOnObject = new JSONObject(jsonString);
				// Result codes handled are 1 for success, where "info" holds an integer user type,
				// and -1 for an expired token. Other codes carry a text message in "info".
				msg = respJSOnObject.getInt("msg");
				if (msg == 1) {
					userType = respJSOnObject.getInt("info");
					((SolriTroApplication) getApplicationContext()).setUserType(userType);
					((SolriTroApplication) getApplicationContext()).setUsername(mEditUserName.getText().toString());
				} else {
					info = respJSOnObject.getString("info");
				}
			} catch (Exception e) {
				// If an exception happens, msg keeps whatever it held when the exception occurred.
				// From a fresh task that is 0, which onPostExecute treats as a generic failure.
				info = getString(R.string.login_fail);
				e.printStackTrace();
			}

			// The return value is always true, and onPostExecute branches only on msg.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Code 0 replaces any server message with the generic failure text. Codes other than
			// 0, 1 and -1 produce no toast, and the screen stays open.
			if (msg == 0) {
				info = getString(R.string.login_fail);
				Toast.makeText(LoginActivity.this, info, Toast.LENGTH_LONG).show();
			} else if (msg == 1) {
				if (info == null || "".equals(info)) {
					info = getString(R.string.login_success);
				}

				// Only the username is kept for prefilling the next login.
				sharedPreferenceManager.saveCache(USER_NAME, mEditUserName.getText().toString());
				sharedPreferenceManager.saveCache(PASSWORD, ""); // the password is not kept in plain text: it is typed at each login
				Toast.makeText(LoginActivity.this, getText(R.string.login_success), Toast.LENGTH_LONG).show();
				// On success the activity closes and control returns to whichever screen started
				// it.
				finish();
			} else if (msg == -1) { // Token失效
				Toast.makeText(LoginActivity.this, getText(R.string.login_token_timeout), Toast.LENGTH_LONG).show();
			}

		}

	}
}
