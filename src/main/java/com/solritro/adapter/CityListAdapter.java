/*
 * Shows a list of cities fetched once from the city list service in the current language, with an
 * image, name and text in each row, and opens the city detail screen when a row is tapped. The
 * constructor registers an image callback with the shared AsyncImageLoader and starts GetCityTask
 * at once. The task parses the JSON array off the main thread, and onPostExecute appends the
 * result, refreshes the list and notifies the OnFinishListener. Each row's ImageView is tagged
 * with its image URL so that imageCallback can find it in mListView when a drawable arrives after
 * the row was built.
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
import com.solritro.model.City;
import com.solritro.page.CityDetailActivity;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<City> mCityList = new ArrayList<City>();
	private OnFinishListener mOnFinishListener;
	private ListView mListView;
	
	public CityListAdapter(Context context, ListView listView, OnFinishListener onFinishListener) {
		mContext = context;
		mListView = listView;
		mOnFinishListener = onFinishListener;
		inflater = LayoutInflater.from(mContext);
		// Registered here and removed only in finalize, so it is in place before any row asks the
		// loader for an image.
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
		getData();
	}
	
	protected void finalize() throws Throwable {
		super.finalize();
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}

	public int getCount() {
		// Zero until GetCityTask has finished, so the list starts empty.
		return mCityList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not used, so each row gets its
		// own click listener bound to its own position.
		View view = inflater.inflate(R.layout.city_item, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, 
						CityDetailActivity.class);
				// The chosen city is handed to the detail screen through its static field, set
				// just before startActivity, rather than through intent extras.
				CityDetailActivity.city = mCityList.get(position);
				mContext.startActivity(intent);
			}
		});
		City city = mCityList.get(position);
		ImageView cityLogo = (ImageView) view.findViewById(R.id.iv_image);
		// The tag must equal the URL passed to loadDrawable, since imageCallback looks rows up by
		// that exact string.
		cityLogo.setTag(city.getImageUrl());
		BitmapDrawable imageLogo = AsyncImageLoader.getInstance().loadDrawable(city.getImageUrl());
		// A null result leaves the layout's default image, and the picture is then set only if
		// imageCallback later reports this URL while the row is still attached to mListView.
		if (imageLogo != null) {
			cityLogo.setImageDrawable(imageLogo);
		}
		TextView txtCityName = (TextView) view.findViewById(R.id.txt_city_name);
		txtCityName.setText(city.getCityName());
		
		TextView txtAbout = (TextView) view.findViewById(R.id.txt_about);
		txtAbout.setText(city.getContent());
		
		return view;
	}

	private void getData() {
		GetCityTask getCityTask = new GetCityTask();
		getCityTask.execute();
	}
	
	public class GetCityTask extends AsyncTask<Void, Void, Boolean> {
		
		private List<City> tempList = new ArrayList<City>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Requests CITY_LIST_URL?language= followed by the value of getLanguage(), and the
				// reply must be a bare JSON array.
				String json = HttpUtil
						.getUrlContent(Config.CITY_LIST_URL
								+ "?language="
										+ SolriTroUtil.getLanguage());
				JSONArray cityArray =  new JSONArray(json);
				for (int i = 0; i < cityArray.length(); i++) {
					JSONObject cityJson = cityArray.getJSONObject(i);
					City city = new City();
					// getInt and getString throw when a key is missing or has the wrong type,
					// which ends parsing and makes the task return false.
					city.setId(cityJson.getInt("id"));
					city.setCityId(cityJson.getInt("cityId"));
					city.setCityName(cityJson.getString("cityName"));
					city.setContent(cityJson.getString("content"));
					city.setImageUrl(cityJson.getString("imageUrl"));
					
					tempList.add(city);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Cities parsed before the failure stay in tempList. If the third of five entries
				// lacks "cityId", the first two are still shown, along with the error toast.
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

			// This runs on the main thread, so mCityList is only changed there, and entries are
			// appended rather than replacing earlier ones.
			mCityList.addAll(tempList);
			notifyDataSetChanged();
			// The listener is told on failure as well as on success.
			if(mOnFinishListener != null) {
				mOnFinishListener.onFinish();
			}
		}
	}
	
	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
			// Rows that have scrolled out of mListView are not found, so their image is left to
			// the next getView call.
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
