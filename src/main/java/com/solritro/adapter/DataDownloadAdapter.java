/*
 * Lists downloadable materials of one type, with an image, title and text in each row, and opens
 * the material detail screen when a row is tapped. The type given to the constructor is kept in
 * mType and sent with the request that GetDataDownloadTask starts right away. The task parses the
 * "materials" array off the main thread, then onPostExecute appends the items, refreshes the list
 * and calls the OnFinishListener. Rows tag their ImageView with the image URL, which imageCallback
 * uses to place images that arrive after the row was built.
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
import com.solritro.model.Material;
import com.solritro.page.DataDownloadDetailActivity;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataDownloadAdapter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater inflater;
	private List<Material> mMaterialList = new ArrayList<Material>();
	private OnFinishListener mOnFinishListener;
	private ListView mListView;
	/**
	 * Sent unchanged as the type query parameter, and fixed for the adapter's lifetime.
	 */
	private int mType = 0;
	
	public DataDownloadAdapter(Context context, ListView listView, OnFinishListener finishListener, int type) {
		super();
		mListView = listView;
		mType = type;
		mOnFinishListener = finishListener;
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Registered for the adapter's lifetime and removed in finalize.
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
		getData();
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}
	
	@Override
	public int getCount() {
		// Zero until the task completes.
		return mMaterialList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used.
		View view = inflater.inflate(R.layout.data_download_item, null);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, 
						DataDownloadDetailActivity.class);
				// The material is handed over through the detail screen's static field before the
				// activity starts.
				DataDownloadDetailActivity.material = mMaterialList.get(position);
				mContext.startActivity(intent);
			}
		});
		Material material = mMaterialList.get(position);
		ImageView imgLogo = (ImageView) view.findViewById(R.id.iv_image);
		// The tag must match the URL given to loadDrawable, because imageCallback finds the row by
		// that string.
		imgLogo.setTag(material.getImageUrl());
		BitmapDrawable imageLogo = AsyncImageLoader.getInstance().loadDrawable(material.getImageUrl());
		// With no drawable yet, the row keeps the layout's image until imageCallback sets one.
		if (imageLogo != null) {
			imgLogo.setImageDrawable(imageLogo);
		}
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		TextView txtDesc = (TextView) view.findViewById(R.id.txt_desc);
		
		txtTitle.setText(material.getTitle());
		txtDesc.setText(material.getContent());
		return view;
	}

	private void getData() {
		GetDataDownloadTask getDataDownloadTask = new GetDataDownloadTask();
		getDataDownloadTask.execute();
	}
	
	public class GetDataDownloadTask extends AsyncTask<Void, Void, Boolean> {
		
		private List<Material> tempList = new ArrayList<Material>();

		@Override
		protected Boolean doInBackground(Void... params) {
			// Only the first page is requested. For type 2, the request is
			// MATERIAL_LIST_URL?pageNo=1&type=2&language= followed by the language value.
			try {
				// TODO: page
				String json = HttpUtil
						.getUrlContent(Config.MATERIAL_LIST_URL
								+ "?pageNo=" + 1 + "&type=" + mType + "&language="
										+ SolriTroUtil.getLanguage());
				// The reply must be a JSON object holding a "materials" array.
				JSONArray materialsArray =  new JSONObject(json).getJSONArray("materials");
				for (int i = 0; i < materialsArray.length(); i++) {
					JSONObject materialJson = materialsArray.getJSONObject(i);
					Material material = new Material();
					material.setId(materialJson.getInt("id"));
					material.setTitle(materialJson.getString("title"));
					material.setImageUrl(materialJson.getString("imageUrl"));
					material.setDownloadUrl(materialJson.getString("downloadUrl"));
					material.setContent(materialJson.getString("content"));
					// The date key is the lower-case "createdate". It and every other key are
					// required, so a missing one throws and ends parsing.
					material.setCreateDate(materialJson.getString("createdate"));
					
					tempList.add(material);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Items parsed before the exception stay in tempList and are still added after the
				// error toast.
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

			// Items are appended on the main thread, and the listener is then called whether the
			// request succeeded or not.
			mMaterialList.addAll(tempList);
			notifyDataSetChanged();
			if(mOnFinishListener != null) {
				mOnFinishListener.onFinish();
			}
		}
	}
	
	private AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
			// Rows that are no longer attached to mListView are skipped.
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
