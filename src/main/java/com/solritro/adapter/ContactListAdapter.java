/*
 * Lists the meeting members returned by a search request, with photo, name and duty in each row,
 * and opens the member detail screen when a row is tapped. Construction registers imageCallback
 * with the shared AsyncImageLoader and starts GetMemberTask. The task posts the session token and
 * search fields, parses info.aaData from the reply, and hands the members to the main thread in
 * onPostExecute. There the list is filled, the view refreshed and the OnFinishListener told,
 * whether or not the request failed. Each photo ImageView is tagged with its photo URL so the
 * callback can find the row when a delayed image arrives.
 */
package com.solritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.application.SolriTroApplication;
import com.solritro.model.MeetingMember;
import com.solritro.page.MeetingMemberDetailActivity;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<MeetingMember> mMemberList = new ArrayList<MeetingMember>();
	private OnFinishListener mOnFinishListener;
	private ListView mListView;
	
	public ContactListAdapter(Context context, ListView listView, OnFinishListener onFinishListener) {
		mContext = context;
		mListView = listView;
		mOnFinishListener = onFinishListener;
		inflater = LayoutInflater.from(mContext);
		// Stays registered until finalize, and the callback reaches rows only through mListView.
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
		getData();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}

	public int getCount() {
		// Zero until GetMemberTask has finished.
		return mMemberList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row and ignores convertView, so the click listener below
		// always binds the row's own position.
		View view = inflater.inflate(R.layout.contact_list_item, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, 
						MeetingMemberDetailActivity.class);
				// The member reaches the detail screen through its static field, set just before
				// the activity starts.
				MeetingMemberDetailActivity.member = mMemberList.get(position);
				mContext.startActivity(intent);
			}
		});
		MeetingMember member = mMemberList.get(position);
		ImageView imgPhoto = (ImageView) view.findViewById(R.id.iv_image);
		// The tag and loadDrawable use the same URL string, which is the key imageCallback matches
		// on.
		imgPhoto.setTag(member.getPhotoURL());
		BitmapDrawable imageLogo = AsyncImageLoader.getInstance().loadDrawable(member.getPhotoURL());
		if (imageLogo != null) {
			imgPhoto.setImageDrawable(imageLogo);
		}
		// The name goes into the view with id txt_city_name, the same id the city rows use for
		// their title.
		TextView txtMemberName = (TextView) view.findViewById(R.id.txt_city_name);
		txtMemberName.setText(member.getMemberName());
		
		TextView txtAbout = (TextView) view.findViewById(R.id.txt_about);
		txtAbout.setText(member.getDuty());
		
		return view;
	}

	private void getData() {
		GetMemberTask getMemberTask = new GetMemberTask();
		getMemberTask.execute();
	}
	
	public class GetMemberTask extends AsyncTask<Void, Void, Boolean> {
		
		private List<MeetingMember> tempList = new ArrayList<MeetingMember>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				// The token is read from the application object when the task runs, so the request
				// carries whatever that object holds at that moment.
				postParams.add(new BasicNameValuePair("token", ((SolriTroApplication) mContext.getApplicationContext()).getToken()));
				postParams.add(new BasicNameValuePair("action", "search"));
				// These four search fields are sent as empty strings, so the request carries no
				// filter values.
				postParams.add(new BasicNameValuePair("gj", ""));
				postParams.add(new BasicNameValuePair("cs", ""));
				postParams.add(new BasicNameValuePair("jg", ""));
				postParams.add(new BasicNameValuePair("sm", ""));
				String json = HttpUtil
						.getUrlContentByPost(Config.SEARCH_MEMBER,
										postParams);
				// The reply must be an object whose "info" object holds the "aaData" array. Any
				// other shape throws, and the task returns false with no members.
				JSONArray memberArray =  new JSONObject(json).getJSONObject("info").getJSONArray("aaData");
				for (int i = 0; i < memberArray.length(); i++) {
					JSONObject memberJson = memberArray.getJSONObject(i);
					MeetingMember member = new MeetingMember();
					// Keys are capitalised and each one is required. A member missing "Email", for
					// example, throws during parsing and stops it at that entry.
					member.setCode(memberJson.getString("Code"));
					member.setMemberName(memberJson.getString("MemberName"));
					member.setSex(memberJson.getString("Sex"));
					member.setCountryName(memberJson.getString("CountryName"));
					member.setCityName(memberJson.getString("CityName"));
					member.setContent(memberJson.getString("Content"));
					member.setOrganization(memberJson.getString("Organization"));
					member.setEmail(memberJson.getString("Email"));
					member.setDuty(memberJson.getString("Duty"));
					member.setPhotoURL(memberJson.getString("PhotoURL"));
					
					tempList.add(member);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Members already parsed stay in tempList and are still shown with the error
				// toast.
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				Toast.makeText(mContext, mContext.getText(R.string.request_error), Toast.LENGTH_LONG).show();
			}

			// Appends on the main thread. Since each adapter runs the task only once, from its
			// constructor, the list is filled once.
			mMemberList.addAll(tempList);
			notifyDataSetChanged();
			if(mOnFinishListener != null) {
				mOnFinishListener.onFinish();
			}
		}
	}
	
	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
			// A row that is no longer attached to mListView is not found, so nothing happens for
			// it.
			if (mListView.findViewWithTag(imageUrl) != null) {
				ImageView imageView = (ImageView) mListView.findViewWithTag(imageUrl);
				imageView.setImageDrawable(imageDrawable);
			}
		}
	};
	
	public interface OnFinishListener {
		public void onFinish();
	}
}
