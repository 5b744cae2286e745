/*
 * Lists downloadable materials in one of three categories chosen by three buttons. A tap marks
 * only that button as selected and calls loadData with type 1, 2 or 3. loadData shows the progress
 * layout and replaces the list's adapter with a new DataDownloadAdapter for that type. The
 * adapter's finish callback hides the progress layout again. The first category is selected and
 * loaded in onCreate.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.DataDownloadAdapter;
import com.solritro.adapter.DataDownloadAdapter.OnFinishListener;

/**
 * 资料下载
 */
public class DataDownloadActivity extends Activity {
	
	private LinearLayout layoutProgress;
	private View layoutBack;
	private Button btnType1;
	private Button btnType2;
	private Button btnType3;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.data_download_list);
		layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
		btnType1 = (Button) findViewById(R.id.btn_type1);
		btnType1.setOnClickListener(onTypeClickListener);
		btnType2 = (Button) findViewById(R.id.btn_type2);
		btnType2.setOnClickListener(onTypeClickListener);
		btnType3 = (Button) findViewById(R.id.btn_type3);
		btnType3.setOnClickListener(onTypeClickListener);
		// This initial selection must match the loadData(1) call at the end of onCreate.
		btnType1.setSelected(true);
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
		loadData(1);
	}
	
	private void loadData(int type) {
		// The progress layout is shown again on every reload, so switching categories shows
		// progress until the new adapter finishes.
		layoutProgress.setVisibility(View.VISIBLE);
		list = (ListView) findViewById(R.id.list_view);
		// A fresh adapter per call means the previous category's items are discarded, not merged.
		DataDownloadAdapter adapter = new DataDownloadAdapter(this, list, onFinishListener, type);
		list.setAdapter(adapter);
	}
	
	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * The clicked view is compared by identity with the three stored buttons. A click from any
	 * other view changes nothing.
	 */
	private OnClickListener onTypeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == btnType1) {
				btnType1.setSelected(true);
				btnType2.setSelected(false);
				btnType3.setSelected(false);
				loadData(1);
			} else if (v == btnType2) {
				btnType1.setSelected(false);
				btnType2.setSelected(true);
				btnType3.setSelected(false);
				loadData(2);
			} else if (v == btnType3) {
				btnType1.setSelected(false);
				btnType2.setSelected(false);
				btnType3.setSelected(true);
				loadData(3);
			}
		}
	};
	
	// 加载程序完成
	private OnFinishListener onFinishListener = new OnFinishListener() {
		@Override
		public void onFinish() {
			layoutProgress.setVisibility(View.GONE);
		}
	};
}
