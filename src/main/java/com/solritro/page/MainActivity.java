/*
 * Serves as the home screen: it picks a Chinese or English layout, wires a set of tiles to one
 * click handler, and starts a background client login as soon as it is created. Each tile carries
 * an Integer tag from the constants below, and onClick switches on that tag to open the matching
 * screen. It checks network state first and, for the member screens, login state. ClientLoginTask
 * posts a signed request and, on success, stores the returned token in SolriTroApplication, where
 * other screens such as MediaRecommendDetailActivity read it for their requests. Back presses are
 * intercepted to ask before exiting.
 */
package com.solritro.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.adapter.IndexGalleryAdapter;
import com.solritro.application.SolriTroApplication;
import com.solritro.util.SolriTroUtil;
import com.solritro.util.SignUtil;
import com.soldanix.library.android.tools.HttpUtil;
import com.soldanix.library.android.tools.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MainActivity extends Activity implements OnClickListener {
	private Gallery gallery;
	private Button btnInfo;
	private TextView txtUserCenter;
	private RelativeLayout meetPlanLayout;			// 会议日程
	private RelativeLayout newMessageLayout;			// 最新消息
	private RelativeLayout dataDownloadLayout;		// 资料下载
	private RelativeLayout mediaRecommendLayout;		// 媒体推荐
	private RelativeLayout meetingMemberLayout;		// 参会会员
	/**
	 * The QR code tile has no label comment; the tag it receives in initView decides where a tap
	 * leads.
	 */
	private RelativeLayout qrCodeLayout;
	private RelativeLayout socialContactLayout;		// 会员交流
	private RelativeLayout userCenterLayout;			// 用户中心
	private RelativeLayout meetingnoticelayout;		// 会议通知

	/**
	 * Tag values stored on the tiles in initView and matched in onClick; changing one here changes
	 * routing for whichever tile carries it.
	 */
	public static final int MEETPLANLAYOUT = 0;
	public static final int NEWMESSAGELAYOUT = 1;
	public static final int DATADOWNLOADLAYOUT = 2;
	public static final int MEDIARECOMMENDLAYOUT = 3;
	public static final int MEETINGMEMBERLAYOUT = 4;
	public static final int INTERNETHOTLAYOUT = 5;
	public static final int CITYLAYOUT = 6;
	public static final int SOCIALCONTACTLAYOUT = 7;
	public static final int USERCENTERLAYOUT = 8;
	public static final int MEETINGNOTICELAYOUT = 9;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout is chosen once per creation, so a language change only shows after the
        // activity is recreated.
        if(SolriTroUtil.isChinese()) {
        	setContentView(R.layout.main);
        } else {
        	setContentView(R.layout.main_en);
        }
        
        // initView has to follow setContentView, since every findViewById in it looks up views of
        // the layout just set.
        initView();
        // Started on every onCreate, including recreation, so each pass sends a new login request
        // and may overwrite the stored token.
        doClientLogin();
    }
    
	private void initView() {
		gallery = (Gallery) findViewById(R.id.gallery);
		btnInfo = (Button) findViewById(R.id.btn_info);
		txtUserCenter = (TextView) findViewById(R.id.user_center);
		meetPlanLayout = (RelativeLayout) findViewById(R.id.layout_meet_plan);
		newMessageLayout = (RelativeLayout)findViewById(R.id.layout_new_message);
		dataDownloadLayout = (RelativeLayout)findViewById(R.id.layout_data_download);
		mediaRecommendLayout = (RelativeLayout)findViewById(R.id.layout_media_recommend);
		meetingMemberLayout = (RelativeLayout)findViewById(R.id.layout_meeting_member);
		qrCodeLayout = (RelativeLayout)findViewById(R.id.layout_qr_code);
		socialContactLayout = (RelativeLayout)findViewById(R.id.layout_social_contact);
		userCenterLayout = (RelativeLayout) findViewById(R.id.layout_user_center);
		meetingnoticelayout = (RelativeLayout) findViewById(R.id.layout_meeting_notice);
		
		// The adapter also receives the gallery itself, and selection starts at the first item.
		gallery.setAdapter(new IndexGalleryAdapter(this, gallery));
		gallery.setSelection(0);
		btnInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,AboutUsActivity.class);
				startActivity(intent);
			}
		});
		// Unlike the user center tile handled in onClick, this text link does not check network
		// state before opening the login or person screen.
		txtUserCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(!SolriTroUtil.isLogin(MainActivity.this)) {
					SolriTroUtil.startLoginActivity(MainActivity.this);
				} else {
					Intent intent = new Intent(MainActivity.this, PersonActivity.class);
					startActivity(intent);
				}
			}
		});
		
		// Every view that gets this activity as listener must have an Integer tag, because onClick
		// casts getTag() to Integer; an untagged view would cause a NullPointerException there.
		meetPlanLayout.setTag(MEETPLANLAYOUT);
		newMessageLayout.setTag(NEWMESSAGELAYOUT);
		dataDownloadLayout.setTag(DATADOWNLOADLAYOUT);
		mediaRecommendLayout.setTag(MEDIARECOMMENDLAYOUT);
		meetingMemberLayout.setTag(MEETINGMEMBERLAYOUT);
		// The QR code tile is tagged CITYLAYOUT, so a tap on it goes through the city case in
		// onClick and opens CityListActivity.
		qrCodeLayout.setTag(CITYLAYOUT);
		socialContactLayout.setTag(SOCIALCONTACTLAYOUT);
		userCenterLayout.setTag(USERCENTERLAYOUT);
		meetingnoticelayout.setTag(MEETINGNOTICELAYOUT);
		
		meetPlanLayout.setOnClickListener(this);
		newMessageLayout.setOnClickListener(this);
		dataDownloadLayout.setOnClickListener(this);
		mediaRecommendLayout.setOnClickListener(this);
		meetingMemberLayout.setOnClickListener(this);
		qrCodeLayout.setOnClickListener(this);
		socialContactLayout.setOnClickListener(this);
		userCenterLayout.setOnClickListener(this);
		meetingnoticelayout.setOnClickListener(this);
	}
    
    
    @Override
    public void onClick(View v){
    	// The unboxing cast needs a non-null Integer tag, which initView sets on every tile
    	// registered with this listener.
    	int tag = (Integer)v.getTag();
    	
    	switch(tag){
    	// 会议日程
    	case MEETPLANLAYOUT:
    		// The screens behind these tiles load their content from the network, so each case
    		// checks connectivity first and shows the network-off dialog instead of starting the
    		// screen.
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent meetPlanIntent = new Intent(MainActivity.this, MeetingFrameActivity.class);
    			startActivity(meetPlanIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 最新消息
    	case NEWMESSAGELAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent newIntent = new Intent(MainActivity.this, NewMessageListActivity.class);
    			startActivity(newIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 资料下载
    	case DATADOWNLOADLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent dataDownloadIntent = new Intent(MainActivity.this, DataDownloadActivity.class);
    			startActivity(dataDownloadIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 媒体推荐
    	case MEDIARECOMMENDLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent mediaRecommendIntent = new Intent(MainActivity.this, MediaRecommendActivity.class);
    			startActivity(mediaRecommendIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 参会会员
    	case MEETINGMEMBERLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent meetingMemberIntent = new Intent(MainActivity.this, MeetingMemberListActivity.class);
    			startActivity(meetingMemberIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 网络热点
    	case INTERNETHOTLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent internetHotIntent = new Intent(MainActivity.this, MediaRecommendActivity.class);
    			startActivity(internetHotIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 城市投票
    	case CITYLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent cityIntent = new Intent(MainActivity.this, CityListActivity.class);
    			startActivity(cityIntent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 会员交流
    	case SOCIALCONTACTLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			// Member exchange needs both checks in order: with no network the network-off
    			// dialog shows, and with network but no login only a login-required dialog
    			// appears, without starting the login screen.
    			if(!SolriTroUtil.isLogin(this)){
    				SolriTroUtil.alertNeedLoginDialog(this);
    			} else {
    				Intent socialContactIntent = new Intent(MainActivity.this, MemberContactListActivity.class);
					startActivity(socialContactIntent);
    			}
			} else {
				SolriTroUtil.alertNetworkOffDialog(this);
			}
    		break;
    	// 用户中心
    	case USERCENTERLAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			// Here a missing login opens the login screen directly, unlike the member exchange
    			// case, which only shows a dialog.
    			if (!SolriTroUtil.isLogin(this)) {
    				// 跳转到登录页面
    				SolriTroUtil.startLoginActivity(this);
    			} else {
    				Intent userCenterIntent = new Intent(MainActivity.this, PersonActivity.class);
    				startActivity(userCenterIntent);
    			}
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
    	// 会议通知
    	case MEETINGNOTICELAYOUT:
    		if(SolriTroUtil.isNetworkConnected(this)) {
    			Intent meetnoticeintent = new Intent(MainActivity.this, MeetingNoticeListActivity.class);
    			startActivity(meetnoticeintent);
    		} else {
    			SolriTroUtil.alertNetworkOffDialog(this);
    		}
    		break;
		}
    }

	/**
	 * 退出程序监听事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 limits the dialog to the first event of a press, so holding Back
		// does not open a new dialog for each repeated key event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			ExitDialog(this).show();
			// Returning true consumes the key, so the default Back handling that would finish the
			// activity does not run.
			return true;
		}
		else
		{
			// Every other key, and repeated Back events, keep the framework's default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
	
    /**
     * 退出提示对话框
     */
    private Dialog ExitDialog(Context context)
    {
        // All texts come from string resources, so the dialog follows the app's current language
        // like the layout does.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.information));
        builder.setMessage(getString(R.string.exit_applition_msg));
        builder.setPositiveButton(getString(R.string.yes),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int whichButton)
                    {
                    	// Only the Yes button exits, through the library helper; the activity's
                    	// own finish is not called here.
                    	Utils.exitApplition();
                    }
                });
        // The No listener is empty because an AlertDialog button dismisses the dialog by itself,
        // which leaves the user on the home screen.
        builder.setNegativeButton(getString(R.string.no),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int whichButton)
                    {
                    }
                });
        return builder.create();
    }
    
    private void doClientLogin() {
    	// Each call creates a new task, since an AsyncTask instance can run execute only once.
    	ClientLoginTask clientLoginTask = new ClientLoginTask();
    	clientLoginTask.execute();
    }
    
    /**
     * Runs the client login off the main thread; its only effect is the token stored in
     * SolriTroApplication, and onPostExecute ignores the Boolean result.
     */
    public class ClientLoginTask extends AsyncTask<Void, Void, Boolean> {
    	
    	@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("username", Config.CLIENT_USER_NAME));
				// The timestamp is the current time in milliseconds, as a decimal string; it is
				// both sent and signed, so the two values must stay the same string.
				String timestamp = Long.toString(Calendar.getInstance().getTimeInMillis());
				postParams.add(new BasicNameValuePair("timestamp", timestamp));
				// The nonce is a fixed string, sent as a parameter and also passed into the
				// signature.
				String nonce = "qr3tgpVW5AUu";
				postParams.add(new BasicNameValuePair("nonce", nonce));
				// The signature combines the timestamp, the nonce and the lowercase hex MD5 of a
				// fixed string; the server gets only timestamp, nonce and signature, not that
				// string.
				String signature = SignUtil.getSignature(timestamp, nonce, Utils.MD5("CLIENT_SECRET_PLACEHOLDER").toLowerCase());
				postParams.add(new BasicNameValuePair("signature", signature));
				postParams.add(new BasicNameValuePair("language", SolriTroUtil.getLanguage()));
				// Blocks the background thread until the POST returns; a network or parse error
				// ends in the catch block below.
				String result = HttpUtil.getUrlContentByPost(Config.CLIENT_LOGIN_URL, postParams);
				JSONObject jsonResult = new JSONObject(result);
				// Only msg equal to 1 counts as success, with the token in "info"; any other value
				// leaves the stored token unchanged and gives no message to the user.
				if(jsonResult.getInt("msg") == 1) {
					String token = jsonResult.getString("info");
					// Storing the token on the application object makes it visible to every
					// activity of the process, which read it with getToken.
					SolriTroApplication app = (SolriTroApplication) getApplicationContext();
					app.setToken(token);
				}
			} catch (Exception e) {
				// A failed login only prints the stack trace; the user sees nothing, and screens
				// that send the token then send whatever value the application object holds.
				e.printStackTrace();
				return true;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
		}
    }
}
