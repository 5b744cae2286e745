/*
 * Shows the followed cities. A CityListAdapter is handed the ListView and a finish listener and
 * does the loading. When it reports completion, the progress layout is hidden.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.CityListAdapter;
import com.solritro.adapter.CityListAdapter.OnFinishListener;

/**
 * 我关注的城市
 */
public class CityListActivity extends Activity {
	
	private LinearLayout layoutProgress;
	private View layoutBack;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
		list = (ListView) findViewById(R.id.list_view);
		// The adapter gets the list itself plus the listener, so it can report back when its data
		// is ready.
		CityListAdapter adapter = new CityListAdapter(this, list, onFinishListener);
		list.setAdapter(adapter);
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	// 加载程序完成
	private OnFinishListener onFinishListener = new OnFinishListener() {
		@Override
		public void onFinish() {
			// The progress layout starts visible from the layout and is only hidden here.
			layoutProgress.setVisibility(View.GONE);
		}
	};
}
