/*
 * Shows one member's profile and lets the user send that member an invite with a typed message.
 * onCreate picks the source: with no "qrCode" extra it reads the static member set before launch;
 * otherwise GetMemberInfoTask posts the code to the server and fills memberInfo. The photo comes
 * from the shared AsyncImageLoader singleton: a drawable it returns at once is shown immediately,
 * and imageCallback is registered to apply later loads, then removed in onDestroy. SendInviteTask
 * targets member's code, or memberInfo's when member is null. finish clears both so the next
 * opening starts empty.
 */
package com.solritro.page;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.application.SolriTroApplication;
import com.solritro.model.MeetingMember;
import com.solritro.model.MemberInfo;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.cache.AsyncImageLoader.ImageCallback;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MeetingMemberDetailActivity extends Activity {
	/**
	 * Static and shared by every instance; the caller assigns it before starting this activity,
	 * and finish resets it to null.
	 */
	public static MeetingMember member;

	private View layoutBack;
	/**
	 * Replaced in onCreate by getStringExtra, which returns null when the extra is absent.
	 */
	private String qrCode = ""; // 扫码的时候提供
	private MemberInfo memberInfo;

	private ImageView imgPhoto;
	private TextView txtMemberName;
	private TextView txtMemberMobile;
	private TextView txtMemberPhone;
	private TextView txtMemberEmail;
	private TextView txtMemberDuty;
	private TextView txtMemberOrganization;
	private Button btnSend;

	private ImageCallback imageCallback = new ImageCallback() {
		@Override
		public void imageLoaded(BitmapDrawable imageDrawable, String imageUrl) {
			// The loader notifies every registered callback, so an image is applied only when its
			// URL is the same String object (compared with ==, not equals) as the current member's
			// or memberInfo's photo URL.
			if ((member != null && imageUrl == member.getPhotoURL()) || (memberInfo != null && imageUrl == memberInfo.getPhotoURL())) {
				// Gives the ImageView its own drawable object wrapping the loaded bitmap instead
				// of the loader's drawable instance.
				BitmapDrawable tempDrawable = new BitmapDrawable(imageDrawable.getBitmap());
				imgPhoto.setImageDrawable(tempDrawable);
			}
		}
	};

	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onSendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showSendInviteDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_detail);

		layoutBack = this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);

		imgPhoto = (ImageView) this.findViewById(R.id.img_photo);

		qrCode = getIntent().getStringExtra("qrCode");

		txtMemberName = (TextView) findViewById(R.id.txt_member_name);
		txtMemberMobile = (TextView) findViewById(R.id.txt_member_mobile);
		txtMemberPhone = (TextView) findViewById(R.id.txt_member_phone);
		txtMemberEmail = (TextView) findViewById(R.id.txt_member_email);
		txtMemberDuty = (TextView) findViewById(R.id.txt_member_duty);
		txtMemberOrganization = (TextView) findViewById(R.id.txt_member_organization);

		btnSend = (Button) this.findViewById(R.id.btn_send);
		btnSend.setOnClickListener(onSendClickListener);

		// Both an empty string and a missing extra (null) fall back to the static member; any
		// other value triggers the server lookup.
		if ("".equals(qrCode) || qrCode == null) {
			bindMemberToView();
		} else {
			GetMemberInfoTask getMemberInfoTask = new GetMemberInfoTask();
			getMemberInfoTask.execute();
		}
	}

	/**
	 * Requires member to be non-null; it is dereferenced without a check.
	 */
	private void bindMemberToView() {
		txtMemberName.setText(member.getMemberName());
		// Mobile and phone fields are blanked rather than filled from member.
		txtMemberMobile.setText("");
		txtMemberPhone.setText("");
		txtMemberEmail.setText(member.getEmail());
		txtMemberDuty.setText(member.getDuty());
		txtMemberOrganization.setText(member.getOrganization());

		imgPhoto.setTag(member.getPhotoURL());
		// A non-null result is shown at once; otherwise the photo is left to imageCallback once
		// the loader reports it.
		BitmapDrawable bitmapDrawable = AsyncImageLoader.getInstance().loadDrawable(member.getPhotoURL());
		if (bitmapDrawable != null) {
			BitmapDrawable tempDrawable = new BitmapDrawable(bitmapDrawable.getBitmap());
			imgPhoto.setImageDrawable(tempDrawable);
		}
		AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the singleton loader from holding this callback, and through it this
		// activity's views, after destruction.
		AsyncImageLoader.getInstance().removeCallbackListener(imageCallback);
	}

	private void showSendInviteDialog() {
		final Dialog dlg = new Dialog(this);
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(R.layout.send_invite_dlg);
		dlg.show();

		Window window = dlg.getWindow();
		final EditText editContent = (EditText) window.findViewById(R.id.edit_send_content);
		TextView txtSend = (TextView) window.findViewById(R.id.btn_send);
		TextView txtCancel = (TextView) window.findViewById(R.id.btn_cancel);

		txtSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is read at click time and handed to the task, and the dialog closes
				// without waiting for the request.
				SendInviteTask sendInviteTask = new SendInviteTask(editContent.getEditableText().toString());
				sendInviteTask.execute();
				dlg.dismiss();
			}
		});

		txtCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Clearing the static reference keeps a later opening of this screen from showing or
		// inviting the previous member.
		member = null;
		memberInfo = null;
	}

	public class GetMemberInfoTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * msg is the server status code (1 means success); info holds the message shown in a toast
		 * on failure.
		 */
		private int msg = 0;
		private String info = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("token", ((SolriTroApplication) getApplicationContext()).getToken()));
				postParams.add(new BasicNameValuePair("action", "getMemberByQrCode"));
				postParams.add(new BasicNameValuePair("qrCode", qrCode));

				String json = HttpUtil.getUrlContentByPost(Config.MEMBER_URL, postParams);
				JSONObject respJSOnObject = new JSONObject(json);
				msg = respJSOnObject.getInt("msg");
				// On success, the member is taken from the first entry of info.rows; an empty rows
				// array throws and lands in the catch.
				if (msg == 1) {
					JSONObject memberJSOnObject = respJSOnObject.getJSONObject("info").getJSONArray("rows").getJSONObject(0);

					memberInfo = new MemberInfo();
					memberInfo.setCode(memberJSOnObject.getString("Code"));
					memberInfo.setMemberName(memberJSOnObject.getString("MemberName"));
					memberInfo.setSex(memberJSOnObject.getString("Sex"));
					memberInfo.setCountryName(memberJSOnObject.getString("CountryName"));
					memberInfo.setOrganization(memberJSOnObject.getString("Organization"));
					memberInfo.setEmail(memberJSOnObject.getString("Email"));
					memberInfo.setDuty(memberJSOnObject.getString("Duty"));
					memberInfo.setPhotoURL(memberJSOnObject.getString("PhotoURL"));
				} else {
					// On a non-success status, the server's "info" string becomes the toast text.
					info = respJSOnObject.getString("info");
				}
			} catch (Exception e) {
				// Any failure, including partial parsing, leaves memberInfo null so onPostExecute
				// shows the error instead of a half-filled profile.
				memberInfo = null;
				info = getString(R.string.request_error);
				e.printStackTrace();
			}

			// Always true; onPostExecute decides between profile and error by whether memberInfo
			// is null.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Only name, email, duty and organization are refreshed here; mobile and phone keep
			// whatever the layout holds.
			if (memberInfo != null) {
				txtMemberName.setText(memberInfo.getMemberName());
				txtMemberEmail.setText(memberInfo.getEmail());
				txtMemberDuty.setText(memberInfo.getDuty());
				txtMemberOrganization.setText(memberInfo.getOrganization());

				BitmapDrawable bitmapDrawable = AsyncImageLoader.getInstance().loadDrawable(memberInfo.getPhotoURL());
				if (bitmapDrawable != null) {
					BitmapDrawable tempDrawable = new BitmapDrawable(bitmapDrawable.getBitmap());
					imgPhoto.setImageDrawable(tempDrawable);
				}
				AsyncImageLoader.getInstance().addCallbackListener(imageCallback);
			} else {
				Toast.makeText(MeetingMemberDetailActivity.this, info, Toast.LENGTH_LONG).show();
			}
		}
	}

	public class SendInviteTask extends AsyncTask<Void, Void, Boolean> {
		private int msg = 0;
		private String info = "";
		private String mContent = "";

		public SendInviteTask(String content) {
			mContent = content;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("token", ((SolriTroApplication) getApplicationContext()).getToken()));
				postParams.add(new BasicNameValuePair("action", "sendConnecton"));
				postParams.add(new BasicNameValuePair("title", "交友请求(Invite request)"));
				postParams.add(new BasicNameValuePair("content", mContent));
				// A member passed in by the caller takes priority; memberInfo is used when the
				// screen was opened through a scanned code.
				if (member != null) {
					postParams.add(new BasicNameValuePair("memberCode", member.getCode()));
				} else {
					postParams.add(new BasicNameValuePair("memberCode", memberInfo.getCode()));
				}

				String json = HttpUtil.getUrlContentByPost(Config.CONNCTION_MANAGE, postParams);
				JSONObject respJSOnObject = new JSONObject(json);
				msg = respJSOnObject.getInt("msg");
				// Only a failed status reads "info"; success leaves info empty.
				if (msg != 1) {
					info = respJSOnObject.getString("info");
				}
			} catch (Exception e) {
				// msg stays 0 if the request or JSON parse fails, so onPostExecute takes the error
				// branch.
				info = getString(R.string.request_error);
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (msg == 1) {
				Toast.makeText(MeetingMemberDetailActivity.this, R.string.member_invite_send_success, Toast.LENGTH_LONG).show();
			} else {
				// Guards against a failure with an empty server message, for example msg 0 with
				// info "", which would otherwise show a blank toast.
				if (info == null || "".equals(info)) {
					info = getString(R.string.request_error);
				}
				Toast.makeText(MeetingMemberDetailActivity.this, info, Toast.LENGTH_LONG).show();
			}

		}
	}
}
