/*
 * Shows the signed-in member's profile and links to their meetings and invites. GetMemberInfoTask
 * posts the application's token to the member endpoint in the background and fills memberInfo from
 * the first returned row. On the UI thread it then shows name, account, sex and photo, or a
 * request-error toast when no member was read. The photo comes from the shared AsyncImageLoader: a
 * cached image is shown at once, otherwise imageCallback shows it once loaded. Sign-out clears the
 * user type and name on the application object and closes the screen.
 */
package com.solritro.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.application.SolriTroApplication;
import com.solritro.model.MemberInfo;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PersonActivity extends Activity {

	// 返回按钮
	private View layoutBack;

	// 注销
	private TextView txtSignOut;

	// 我的会议布局
	private View layoutMyMeet;
	
	// 我的邀请布局
	private View layoutMyInvite;
	
	// 头像图片框
	private ImageView imgPhoto;

	// 用户姓名
	private TextView txtMemberName;

	// 用户帐号
	private TextView txtMemberAccount;

	// 用户性别
	private TextView txtMemberSex;
	
	// 用户信息
	private MemberInfo memberInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person);

		layoutBack = findViewById(R.id.layout_back);
    	layoutBack.setOnClickListener(onBackClickListener);
    	
		layoutMyMeet = findViewById(R.id.layout_mymeet);
		layoutMyMeet.setOnClickListener(onMyMeetClickListener);

		layoutMyInvite = findViewById(R.id.layout_myinvite);
		layoutMyInvite.setOnClickListener(onMyInviteClickListener);
		
		txtSignOut = (TextView) findViewById(R.id.txt_sign_out);
		txtSignOut.setOnClickListener(onSignOutClickListener);

		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		txtMemberName = (TextView) findViewById(R.id.txt_member_name);
		txtMemberAccount = (TextView) findViewById(R.id.txt_member_account);
		txtMemberSex = (TextView) findViewById(R.id.txt_member_sex);
		
		// 获取用户信息
		GetMemberInfoTask getMemberInfoTask = new GetMemberInfoTask(); 
		// The task starts only after every view field is assigned, since onPostExecute writes into
		// them.
		getMemberInfoTask.execute();
	}

	// 返回按钮点击事件
    private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	// 注销点击事件
	private View.OnClickListener onSignOutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((SolriTroApplication) getApplicationContext()).setUserType(0);// 用户类型置为0
			((SolriTroApplication) getApplicationContext()).setUsername("");// 重置用户名称
			// Only the application's user state is reset; the screen closes without opening
			// another.
			finish();
		}
		
	};
	
	// 我的会议点击事件
    private View.OnClickListener onMyMeetClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonActivity.this, MyMeetListActivity.class);
			startActivity(intent);
		}
	};
	
	// 我的邀请点击事件
	private View.OnClickListener onMyInviteClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(PersonActivity.this, MyInviteListActivity.class);
			startActivity(intent);
		}
	};
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
        // Unregistering stops the shared loader from calling into this finished activity. The
        // callback was added only if member info loaded.
        AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
    }
	
    // 加载远程HTTP图片
  	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

  		@Override
  		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
  			if (imageUrl == memberInfo.getPhotoURL()) {
  				// A new BitmapDrawable wraps the loaded bitmap, so the image view gets its own
  				// drawable object around that bitmap.
  				BitmapDrawable tempDrawable = new BitmapDrawable(imageDrawable.getBitmap());
  				imgPhoto.setImageDrawable(tempDrawable);
  			}
  		}
  	};

	/**
	 * The background work hands its result to the UI thread through the activity's memberInfo
	 * field, not through the Boolean result.
	 */
	public class GetMemberInfoTask extends AsyncTask<Void, Void, Boolean> {
		private int msg = 0;
		private String info = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("token", ((SolriTroApplication) getApplicationContext()).getToken()));
				postParams.add(new BasicNameValuePair("action", "getMember"));
				String json = HttpUtil.getUrlContentByPost(Config.MEMBER_URL, postParams);
				JSONObject respJSOnObject = new JSONObject(json);
				// A msg of 1 means success; any other value leaves memberInfo null and keeps the
				// server's info text.
				msg = respJSOnObject.getInt("msg");
				if (msg == 1) {
					// Only the first row of info.rows is read. An empty array throws, the catch
					// swallows it, and memberInfo stays null.
					JSONObject memberJSOnObject = respJSOnObject.getJSONObject("info").getJSONArray("rows").getJSONObject(0);
					memberInfo = new MemberInfo();
					memberInfo.setMemberName(memberJSOnObject.getString("MemberName"));
					memberInfo.setSex(memberJSOnObject.getString("Sex"));
					memberInfo.setSexEn(memberJSOnObject.getString("SexEn"));
					memberInfo.setPhotoURL(memberJSOnObject.getString("PhotoURL"));
				} else {
					info = respJSOnObject.getString("info");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result is true in every case; onPostExecute judges success by memberInfo
			// instead.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The account text comes from the application's stored username, not the response. Sex
			// is shown in Chinese or English form according to SolriTroUtil.isChinese().
			if (memberInfo != null) {
				// 用户姓名
	        	txtMemberName.setText(memberInfo.getMemberName());
	        	// 用户帐号
	        	txtMemberAccount.setText(((SolriTroApplication) getApplicationContext()).getUsername());
	        	// 用户性别
	        	txtMemberSex.setText(SolriTroUtil.isChinese() ? memberInfo.getSex() : memberInfo.getSexEn());
	        	// 头像图片
		    	BitmapDrawable bitmapDrawable = AsyncImageLoader.getInstance().loadDrawable(memberInfo.getPhotoURL());
		    	// 图片已缓存会直接返回，未缓存，加载完后返回
		    	if (bitmapDrawable != null) {
		    		BitmapDrawable tempDrawable = new BitmapDrawable(bitmapDrawable.getBitmap());
            		imgPhoto.setImageDrawable(tempDrawable);
		    	}
		    	// The callback is registered only after memberInfo is set, so imageCallback does
		    	// not run while it is null.
		    	AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
			} else {
				Toast.makeText(PersonActivity.this, getText(R.string.request_error), Toast.LENGTH_LONG).show();
			}
		}
	}
}
