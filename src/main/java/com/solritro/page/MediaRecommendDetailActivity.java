/*
 * Shows one city taken from the static city field (name, description and logo) and lets a
 * logged-in user vote for it. On start it fetches the city's current poll share with
 * GetCityPollStateTask; a vote button runs CityPollTask and, on success, refreshes that share.
 * Both tasks send the token that MainActivity's client login stores in SolriTroApplication. Each
 * task is held in a field, so a new one starts only when none exists or the last has finished. The
 * logo comes from the image loader, either at once or through a callback registered in onCreate
 * and removed in onDestroy.
 */
package com.solritro.page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.application.SolriTroApplication;
import com.solritro.model.City;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MediaRecommendDetailActivity extends Activity {

	private View layoutBack;
	private TextView txtCityName;
	private TextView txtPollNum;
	private ImageView imgCityLogo;
	private TextView txtCityDesc;
	private Button btnPoll;
	private Button btnPoll2;
	private GetCityPollStateTask cityPollStateTask;
	private CityPollTask cityPollTask;
	/**
	 * Static input for this screen: the caller must assign it before starting the activity,
	 * because onCreate and both tasks dereference it with no null check.
	 */
	public static City city;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_recommend_detail);
        
        layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(onBackClickListener);
        
        btnPoll = (Button) findViewById(R.id.btn_poll);
        btnPoll2 = (Button) findViewById(R.id.btn_poll2);
        // Both poll buttons share one listener, so they act the same way.
        btnPoll.setOnClickListener(onPollClickListener);
        btnPoll2.setOnClickListener(onPollClickListener);
        
        txtCityName = (TextView) findViewById(R.id.txt_cityname);
        txtPollNum = (TextView) findViewById(R.id.txt_poll_num);
        imgCityLogo = (ImageView) findViewById(R.id.img_citylogo);
        txtCityDesc = (TextView) findViewById(R.id.txt_citydesc);
        
        txtCityName.setText(city.getCityName());
        txtCityDesc.setText(city.getContent());
        // When the loader returns a drawable it is shown at once; when it returns null the logo
        // stays empty here and imageCallback may set it later.
        BitmapDrawable bitmapDrawable = AsyncImageLoader.getInstance().loadDrawable(city.getImageUrl());
        if (bitmapDrawable != null) {
		    imgCityLogo.setImageDrawable(bitmapDrawable);
        }
        AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
        
        getCityPollState();
	}
	
	private void getCityPollState() {
        // A new request starts only when there is none or the previous one has FINISHED; a call
        // while one is pending or running is ignored.
        if ((cityPollStateTask == null) || (cityPollStateTask.getStatus() == AsyncTask.Status.FINISHED)) {
        	cityPollStateTask = new GetCityPollStateTask();
            cityPollStateTask.execute();
        }
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};
	
	private OnClickListener onPollClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// A user who is not logged in goes to the login screen; a logged-in user's click while
			// a vote is still running does nothing.
			if(!SolriTroUtil.isLogin(MediaRecommendDetailActivity.this)) {
				SolriTroUtil.startLoginActivity(MediaRecommendDetailActivity.this);
			} else if ((cityPollTask == null) || (cityPollTask.getStatus() == AsyncTask.Status.FINISHED)) {
				cityPollTask = new CityPollTask();
				cityPollTask.execute();
			}
		}
	};

	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {

		@Override
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
			// The logo is replaced only when the loaded image's URL matches this city's image URL,
			// so images loaded for other views are ignored.
			if(imageUrl == city.getImageUrl()){
				imgCityLogo.setImageDrawable(imageDrawable);
			}
		}
	};
	
	public class GetCityPollStateTask extends AsyncTask<Void, Void, Boolean> {
		private String info;
		/**
		 * Starts at 0 so that any failure before the response is parsed takes the toast branch in
		 * onPostExecute.
		 */
		private int msg = 0;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				SolriTroApplication userApp = (SolriTroApplication) getApplicationContext();
				String token = userApp.getToken();
				
				postParams.add(new BasicNameValuePair("token", token));
				// The poll type depends on the user type: type 1 sends "3", any other type sends
				// "2".
				postParams.add(new BasicNameValuePair("pollType", ((SolriTroApplication)getApplicationContext()).getUserType() == 1 ? "3" : "2"));
				postParams.add(new BasicNameValuePair("city", Integer.toString(city.getCityId())));
				
				String result = HttpUtil.getUrlContentByPost(Config.CITY_POLL_STATE_URL, postParams);
				JSONObject jsonObject = new JSONObject(result);
				msg = jsonObject.getInt("msg");
				info = jsonObject.getString("info");
			} catch (Exception e) {
				// On any failure, including a missing "msg" or "info" key, info becomes the
				// generic request error text that onPostExecute shows as a toast.
				info = getString(R.string.request_error);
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
			// With msg 1, info holds the share as a number; for info "12" the text reads
			// "已获得:12%投票" in Chinese or "Get:12%Poll" otherwise.
			if(msg == 1) {
				String pollMsg;
				if(SolriTroUtil.isChinese()) {
					pollMsg = "已获得:" + info + "%投票";
				} else {
					pollMsg = "Get:" + info + "%Poll";
				}
				txtPollNum.setText(pollMsg);
			} else {
				// Any other msg shows the server's info text, or the request error text after an
				// exception.
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class CityPollTask extends AsyncTask<Void, Void, Boolean> {
		private int msg = 0;
		/**
		 * Starts empty and, like msg, is only filled by a parsed response or by the catch block.
		 */
		private String info = "";
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				SolriTroApplication userApp = (SolriTroApplication) getApplicationContext();
				String token = userApp.getToken();
				
				postParams.add(new BasicNameValuePair("token", token));
				postParams.add(new BasicNameValuePair("pollType", ((SolriTroApplication)getApplicationContext()).getUserType() == 1 ? "3" : "2"));
				postParams.add(new BasicNameValuePair("city", Integer.toString(city.getCityId())));
				// Unlike the state request, the vote also sends a fixed contactInfo text.
				postParams.add(new BasicNameValuePair("contactInfo", "我喜欢"));
				
				String result = HttpUtil.getUrlContentByPost(Config.CITY_POLL_URL, postParams);
				JSONObject jsonObject = new JSONObject(result);
				msg = jsonObject.getInt("msg");
				info = jsonObject.getString("info");
			} catch (Exception e) {
				info = getString(R.string.request_error);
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
			if(msg == 1) {
				Toast.makeText(MediaRecommendDetailActivity.this, getString(R.string.poll_success), Toast.LENGTH_LONG).show();
				// After a successful vote the share is requested again, so the displayed
				// percentage includes the new vote; this is skipped if an earlier state request
				// has not finished yet.
				getCityPollState();
			} else {
				Toast.makeText(MediaRecommendDetailActivity.this, info, Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addCallbackListener in onCreate, so the loader no longer calls into this
		// destroyed activity's views.
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}
}
