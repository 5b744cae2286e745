/*
 * Backs a ListView with cities fetched once from the city list endpoint in the app's current
 * language. The constructor registers an image callback with the shared AsyncImageLoader and
 * starts GetCityTask. That task parses the JSON array into City objects in the background, then
 * appends them to mCityList and refreshes the list on the UI thread. getView inflates one row per
 * position and tags its ImageView with the image URL so the loader callback can find it. A tap
 * opens the detail screen only for a logged-in user.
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
import com.solritro.page.MediaRecommendDetailActivity;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaRecommendAdapter extends BaseAdapter {
	private List<City> mCityList = new ArrayList<City>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * The same instance is registered with the loader singleton in the constructor and removed in
	 * finalize, so it is kept in a field.
	 */
	private AsyncImageLoader.ImageCallback imageCallback;
	private ListView mListView;
	private OnFinishListener mOnFinishListener;

	public interface OnFinishListener {
		public abstract void onFinish();
	}

	public MediaRecommendAdapter(Context c, ListView listView, OnFinishListener onFinishListener) {
		imageCallback = new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(BitmapDrawable bitmap, String url) {
				// If no view in the list currently carries this URL as its tag, findViewWithTag
				// returns null and the bitmap is not applied.
				if (mListView.findViewWithTag(url) != null) {
					ImageView iv = (ImageView) mListView.findViewWithTag(url);
					iv.setImageDrawable(bitmap);
				}
			}
		};
		mContext = c;
		mListView = listView;
		mOnFinishListener = onFinishListener;
		inflater = LayoutInflater.from(mContext);
		// Registered only after mListView is assigned, because the callback dereferences it.
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
		this.getData();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}

	// 获取城市列表数据
	private void getData() {
		GetCityTask getCityTask = new GetCityTask();
		getCityTask.execute();
	}

	public class GetCityTask  extends AsyncTask<Void, Void, Boolean> {
		private List<City> tempList = new ArrayList<City>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The language code is sent as a query parameter. The body must be a top-level
				// JSON array of city objects, and each one needs all five keys read below, or
				// getInt/getString throws.
				String json = HttpUtil.getUrlContent(Config.CITY_LIST_URL + "?language=" + SolriTroUtil.getLanguage());
				JSONArray cityArray = new JSONArray(json);
				for (int i = 0, ni = cityArray.length(); i < ni; i++) {
					JSONObject cityJson = cityArray.getJSONObject(i);
					City city = new City();
					city.setId(cityJson.getInt("id"));
					city.setCityId(cityJson.getInt("cityId"));
					city.setCityName(cityJson.getString("cityName"));
					city.setContent(cityJson.getString("content"));
					city.setImageUrl(cityJson.getString("imageUrl"));
					tempList.add(city);
				}
			} catch (Exception e) {
				// Any network or parse failure ends here, and cities added to tempList before the
				// failure stay there.
				e.printStackTrace();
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
			// Runs for both outcomes, so after a failure the partly parsed cities are still
			// appended, and onFinish fires either way.
			mCityList.addAll(tempList);
			MediaRecommendAdapter.this.notifyDataSetChanged();
			if(mOnFinishListener != null) {
				mOnFinishListener.onFinish();
			}
		}
	}

	@Override
	public int getCount() {
		return mCityList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.city_item, null);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断用户是否已经登录
				if (!SolriTroUtil.isLogin(mContext)) {
					SolriTroUtil.alertNeedLoginDialog(mContext);
				} else {
					Intent intent = new Intent(mContext,
							MediaRecommendDetailActivity.class);
					// The chosen city is handed over through a static field on the detail
					// activity, set before startActivity.
					MediaRecommendDetailActivity.city = mCityList
							.get(position);
					mContext.startActivity(intent);
				}
			}
		});

		City city = mCityList.get(position);
		ImageView imageLogo = (ImageView) view.findViewById(R.id.iv_image);
		// The tag ties this ImageView to its URL so imageCallback can locate it. When loadDrawable
		// returns null the image stays unset until that callback applies it.
		imageLogo.setTag(city.getImageUrl());
		BitmapDrawable bitmapDrawable = AsyncImageLoader.getInstance().loadDrawable(
				city.getImageUrl());
		if (bitmapDrawable != null) {
			imageLogo.setImageDrawable(bitmapDrawable);
		}
		
		TextView txtCityName = (TextView) view.findViewById(R.id.txt_city_name);
		txtCityName.setText(city.getCityName());
		
		TextView txtAbout = (TextView) view.findViewById(R.id.txt_about);
		txtAbout.setText(city.getContent());
		return view;
	}
}
