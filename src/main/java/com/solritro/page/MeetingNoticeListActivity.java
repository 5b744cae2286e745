/*
 * Shows meeting notices in a ListView backed by MeetingNoticeListAdapter, which receives this
 * activity and a finish listener. The progress layout stays visible from creation until the
 * adapter calls onFinish, and the back area closes the screen.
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
import com.solritro.adapter.MeetingNoticeListAdapter;
import com.solritro.adapter.MeetingNoticeListAdapter.OnFinishListener;

public class MeetingNoticeListActivity extends Activity {
	private View layoutBack;
	private ListView list;
	private LinearLayout layoutProgress;

	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Invoked by the adapter once its work finishes; until then the progress layout covers the
	 * list.
	 */
	private OnFinishListener onFinishListener = new OnFinishListener() {
		@Override
		public void onFinish() {
			layoutProgress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meeting_notice_list);

		list = (ListView) this.findViewById(R.id.list_view);
		layoutProgress = (LinearLayout) this.findViewById(R.id.layout_progress);

		// Created after layoutProgress is looked up, so onFinish always has a view to hide.
		MeetingNoticeListAdapter adapter = new MeetingNoticeListAdapter(this, onFinishListener);
		list.setAdapter(adapter);

		layoutBack = this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
	}
}
