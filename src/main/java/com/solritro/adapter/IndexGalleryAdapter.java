/*
 * Feeds a Gallery of banner images, first from a locally cached JSON list and then from a fresh
 * network list, and opens a banner's http link in a browser when it is tapped. The constructor
 * attaches the click listener to the gallery, registers imageCallback with the shared
 * AsyncImageLoader, and calls loadData. loadData fills mSplashImageList from the cache
 * synchronously and then starts GetSplashImageTask. The task saves the downloaded JSON under the
 * same cache key, and onPostExecute replaces the list only when it parsed at least one image, so a
 * failed request keeps the cached or placeholder items. Image views are tagged with their URL so
 * delayed images can be set on the view that shows them.
 */
package com.solritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.model.SplashImage;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.cache.DataCacheManager;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private Gallery mGallery;
	private List<SplashImage> mSplashImageList = new ArrayList<SplashImage>();
	/**
	 * Cache key shared by loadData, which reads it, and GetSplashImageTask, which writes it.
	 */
	private static final String SPLASH_IMAGE = "splah_image.json";

	public IndexGalleryAdapter(Context context, Gallery gallery) {
		super();
		mContext = context;
		mGallery = gallery;
		mGallery.setOnItemClickListener(onItemClickListener);
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
		loadData();
	}

	private void loadData() {
		try {
			String cacheJson = DataCacheManager.getInstance()
					.getCacheContent(SPLASH_IMAGE);
			// An empty string means nothing is cached, so parsing is skipped.
			if (!"".equals(cacheJson)) {
				JSONArray jsonArray = new JSONArray(cacheJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SplashImage splashImage = new SplashImage();
					splashImage.setId(jsonObject.getInt("id"));
					splashImage.setImageUrl(jsonObject.getString("imageUrl"));
					// optString lets a cached entry lack linkUrl, which then becomes an empty
					// string, while the other keys are required.
					splashImage.setLinkUrl(jsonObject.optString("linkUrl"));
					splashImage.setTitle(jsonObject.getString("title"));
					mSplashImageList.add(splashImage);
				}
			}
		} catch (Exception e) {
			// A bad cache entry stops parsing at that point. Of three cached entries where the
			// second is missing "title", only the first is kept.
			e.printStackTrace();
		}
		// With no usable cache, a single blank SplashImage is added so the gallery still has one
		// item. getView shows the demo image when an item's URL is empty or null.
		if (mSplashImageList.size() == 0) {
			mSplashImageList.add(new SplashImage());
		}
		GetSplashImageTask getSplashImageTask = new GetSplashImageTask();
		getSplashImageTask.execute();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}

	@Override
	public int getCount() {
		return mSplashImageList.size();
	}

	@Override
	public Object getItem(int position) {
		// Both getItem and getItemId simply return the position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		// The demo image is set as the background first, so it shows behind, or in place of, any
		// banner picture.
		image.setBackgroundResource(R.drawable.image_demo);

		SplashImage splashImage = mSplashImageList.get(position);

		// In either case, empty or null, no image is requested from the loader.
		if ("".equals(splashImage.getImageUrl())
				|| splashImage.getImageUrl() == null) {
			image.setBackgroundResource(R.drawable.image_demo);
		} else {
			BitmapDrawable imageDrawable = AsyncImageLoader.getInstance()
					.loadDrawable(splashImage.getImageUrl());
			// A null drawable means the image is not loaded yet, and imageCallback sets it later
			// if this view is still in the gallery.
			if (imageDrawable == null) {
				image.setBackgroundResource(R.drawable.image_demo);
			} else {
				image.setImageDrawable(imageDrawable);
			}
		}
		// FILL_PARENT in both directions makes each banner take the full size of the gallery.
		Gallery.LayoutParams param = new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		image.setLayoutParams(param);
		// The view is tagged with the URL, which may be null or empty, so imageCallback can look
		// it up.
		image.setTag(splashImage.getImageUrl());

		return image;
	}

	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
			if (mGallery.findViewWithTag(imageUrl) != null) {
				ImageView imageView = (ImageView) mGallery
						.findViewWithTag(imageUrl);
				imageView.setImageDrawable(imageDrawable);
			}
		}
	};

	// 广告
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			SplashImage splashImage = mSplashImageList.get(position);
			// Only links starting with "http" are opened, which also covers https. Empty links
			// from the cache or the placeholder do nothing.
			if (splashImage.getLinkUrl() != null
					&& splashImage.getLinkUrl().startsWith("http")) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(splashImage.getLinkUrl()));
				mContext.startActivity(browserIntent);
			}
		}
	};

	public class GetSplashImageTask extends AsyncTask<Void, Void, Boolean> {

		private List<SplashImage> tempSplashImageList = new ArrayList<SplashImage>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String json = HttpUtil
						.getUrlContent(Config.SPLASH_IMAGE_LIST_URL);
				JSONArray jsonArray = new JSONArray(json);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					SplashImage splashImage = new SplashImage();
					splashImage.setId(jsonObject.getInt("id"));
					splashImage.setImageUrl(jsonObject.getString("imageUrl"));
					// Here linkUrl is required, unlike in loadData. An entry without it throws,
					// and the whole download is dropped.
					splashImage.setLinkUrl(jsonObject.getString("linkUrl"));
					splashImage.setTitle(jsonObject.getString("title"));
					tempSplashImageList.add(splashImage);
				}
				// The cache is written only after every entry has parsed, so a malformed reply
				// never replaces the stored list.
				DataCacheManager.getInstance().saveCache(SPLASH_IMAGE, json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns true even after an exception. onPostExecute decides by the size of
			// tempSplashImageList instead.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// An empty or failed download leaves the current cached or placeholder items in place.
			if (tempSplashImageList.size() > 0) {
				mSplashImageList.clear();
				mSplashImageList.addAll(tempSplashImageList);
				notifyDataSetChanged();
			}
		}
	}
}
