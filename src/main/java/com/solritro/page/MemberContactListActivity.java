/*
 * Shows the user's contacts through ContactListAdapter, hiding the progress layout when the
 * adapter reports it has finished. The camera icon opens MipcaActivityCapture after passing this
 * activity to its setCallBackActivity. handleQrCode takes a scanned code and opens
 * MeetingMemberDetailActivity with it as the "qrCode" extra, which makes that screen look the
 * member up on the server.
 */
package com.solritro.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.ContactListAdapter;
import com.solritro.adapter.ContactListAdapter.OnFinishListener;

public class MemberContactListActivity extends Activity {
	private View layoutBack;
	private ListView list;

	private ImageView imgCamra;
	private LinearLayout layoutProgress;

	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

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
		setContentView(R.layout.contact_list);

		layoutProgress = (LinearLayout) this.findViewById(R.id.layout_progress);

		list = (ListView) this.findViewById(R.id.list_view);

		ContactListAdapter adapter = new ContactListAdapter(this, list, onFinishListener);
		list.setAdapter(adapter);

		layoutBack = this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);

		// The camera icon is the entry point to scanning another member's code.
		imgCamra = (ImageView) this.findViewById(R.id.img_camra);

		imgCamra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MemberContactListActivity.this, MipcaActivityCapture.class);
				// The capture class receives this activity before it is started, so handleQrCode
				// has a target from the moment scanning begins.
				MipcaActivityCapture.setCallBackActivity(MemberContactListActivity.this);
				startActivity(intent);
			}
		});
	}

	/**
	 * Public and posts its work with runOnUiThread, so it may be called from a non-UI thread. The
	 * "qrCode" extra must be non-empty for the detail screen to use it instead of the static
	 * member.
	 */
	public void handleQrCode(final String qrCode) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(MemberContactListActivity.this, MeetingMemberDetailActivity.class);
				intent.putExtra("qrCode", qrCode);
				startActivity(intent);
			}
		});
	}
}
