/*
 * Shows one city's name, description and logo, taken from the static city field, which the caller
 * must set before starting this activity. The logo comes from the shared image loader at once when
 * it returns a drawable. Otherwise a callback, registered in onCreate and removed in onDestroy,
 * can fill it in later.
 */
package com.solritro.page;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solritro.R;
import com.solritro.model.City;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.cache.AsyncImageLoader.ImageCallback;

/**
 * 城市详情
 */
public class CityDetailActivity extends Activity {
	
	private View layoutBack;
	private TextView txtCityName;
	private ImageView imgCityLogo;
	private TextView txtCityDesc;
	
	/**
	 * Set by the caller before launch. If it is null, onCreate throws when it reads the name.
	 */
	public static City city;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_detail);
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
		txtCityName = (TextView) findViewById(R.id.txt_cityname);
		imgCityLogo = (ImageView) findViewById(R.id.img_citylogo);
		txtCityDesc = (TextView) findViewById(R.id.txt_citydesc);
		txtCityName.setText(city.getCityName());
		txtCityDesc.setText(city.getContent());
		// When this is null the image view keeps its layout default until the callback fires.
		BitmapDrawable drawable = AsyncImageLoader.getInstance().loadDrawable(city.getImageUrl());
		if (drawable != null) {
			imgCityLogo.setImageDrawable(drawable);
		}
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the shared loader stops calling into this
		// activity after it is destroyed.
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private ImageCallback imageCallback = new ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable bitmapDrawable, String url) {
			if (url == city.getImageUrl()) {
				imgCityLogo.setImageDrawable(bitmapDrawable);
			}
		}
	};
}
