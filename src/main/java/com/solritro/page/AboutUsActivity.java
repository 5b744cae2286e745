/*
 * Shows a static about page whose back area closes the activity.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.solritro.R;

/**
 * 关于我们
 */
public class AboutUsActivity extends Activity {
	
	private View layoutBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		layoutBack = findViewById(R.id.layout_back);
		// This is the only interactive view, and tapping it returns to the caller.
		layoutBack.setOnClickListener(onBackClickListener);
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
