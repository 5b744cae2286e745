/*
 * Lists invitations received by the user and lets each pending one be accepted or declined. The
 * constructor starts GetInviteTask, which POSTs a searchReceive request with the token and type 4,
 * parses the top-level aaData array into MeetingMember objects and appends them to mMemberList.
 * getView shows agree and reject buttons only for rows whose state is "0". A click starts an
 * AgreeOrRejectTask with the row's conCode, held in agreeTask so only one confirm request runs at
 * a time. When the server answers msg 1, the matching row's state is updated locally and the list
 * redraws, which hides that row's buttons.
 */
package com.solritro.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.application.SolriTroApplication;
import com.solritro.model.MeetingMember;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyInviteListAdapter extends BaseAdapter {
	private List<MeetingMember> mMemberList = new ArrayList<MeetingMember>();
	private Context mContext;
	private LayoutInflater inflater;
	private OnFinishListener mOnFinishListener;
	/**
	 * The latest confirm request. A new one starts only when this is null or FINISHED, so clicks
	 * made while one is pending or running are ignored.
	 */
	private AgreeOrRejectTask agreeTask;

	public interface OnFinishListener {
		public abstract void onFinish();
	}

	public MyInviteListAdapter(Context c, ListView l, OnFinishListener onFinishListener) {
		mContext = c;
		mOnFinishListener = onFinishListener;
		inflater = LayoutInflater.from(mContext);
		GetInviteTask getInviteTask = new GetInviteTask();
		getInviteTask.execute();
	}

	public class GetInviteTask  extends AsyncTask<Void, Void, Boolean> {
		private List<MeetingMember> tempList = new ArrayList<MeetingMember>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("token", ((SolriTroApplication)mContext.getApplicationContext()).getToken()));
				postParams.add(new BasicNameValuePair("action", "searchReceive"));
				postParams.add(new BasicNameValuePair("type", "4"));
				String json = HttpUtil.getUrlContentByPost(
						Config.SEARCH_MEMBER, postParams);
				
				JSONObject jsonObject = new JSONObject(json);
				// Unlike the member search response, aaData sits at the top level here. Each entry
				// must hold all twelve keys read below, including State and conCode, which drive
				// the buttons and the confirm call.
				JSONArray memberArray = jsonObject.getJSONArray("aaData");
				for (int i = 0, ni = memberArray.length(); i < ni; i++) {
					JSONObject memberJson = memberArray.getJSONObject(i);
					MeetingMember member = new MeetingMember();
					member.setCode(memberJson.getString("Code"));
					member.setMemberName(memberJson.getString("MemberName"));
					member.setSex(memberJson.getString("Sex"));
					member.setCountryName(memberJson.getString("CountryName"));
					member.setCityName(memberJson.getString("CityName"));
					member.setSubject(memberJson.getString("Subject"));
					member.setContent(memberJson.getString("Content"));
					member.setState(memberJson.getString("State"));
					member.setConCode(memberJson.getString("conCode"));
					member.setOrganization(memberJson.getString("Organization"));
					member.setEmail(memberJson.getString("Email"));
					member.setDuty(memberJson.getString("Duty"));
					tempList.add(member);
				}
			} catch (Exception e) {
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
			// Runs whether or not the fetch succeeded, so invitations parsed before a failure are
			// still listed and onFinish fires in both cases.
			mMemberList.addAll(tempList);
			MyInviteListAdapter.this.notifyDataSetChanged();
			if(mOnFinishListener != null) {
				mOnFinishListener.onFinish();
			}
		}
	}

	@Override
	public int getCount() {
		return mMemberList.size();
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
		View view = inflater.inflate(R.layout.my_invite_list_item, null);
		
		MeetingMember inviter = mMemberList.get(position);
		// 显示名字
		TextView txtMemberName = (TextView) view.findViewById(R.id.txt_city_name);
		txtMemberName.setText(inviter.getMemberName());
		
		// 显示内容
		TextView txtAbout = (TextView) view.findViewById(R.id.txt_about);
		txtAbout.setText(inviter.getContent());
		
		Button agree = (Button)view.findViewById(R.id.agree);
		// The row position is stored on each button and read back at click time to find the
		// invitation.
		agree.setTag(position);
		
		Button reject = (Button)view.findViewById(R.id.reject);
		reject.setTag(position);
		
		//state(0:initial / 1:agree / 2:reject)
		if(inviter.getState().equalsIgnoreCase("0")) {
			agree.setVisibility(View.VISIBLE);
			reject.setVisibility(View.VISIBLE);
		} else {
			agree.setVisibility(View.GONE);
			reject.setVisibility(View.GONE);
		}
		agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingMember member = mMemberList.get((Integer)v.getTag());
				if(agreeTask == null || agreeTask.getStatus() == AsyncTask.Status.FINISHED) {
					//0:拒绝，1，同意
					agreeTask = new AgreeOrRejectTask("1", member.getConCode());
					agreeTask.execute();
				}
			}
		});
		
		reject.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeetingMember member = mMemberList.get((Integer)v.getTag());
				if(agreeTask == null || agreeTask.getStatus() == AsyncTask.Status.FINISHED) {
					agreeTask = new AgreeOrRejectTask("0", member.getConCode());
					agreeTask.execute();
				}
			}
		});
		
		return view;
	}
	
	public class AgreeOrRejectTask  extends AsyncTask<Void, Void, Boolean> {
		private List<MeetingMember> tempList = new ArrayList<MeetingMember>();
		private String type;
		private String code;
		/**
		 * Server result code read from the response. It stays 0 when the request or parsing
		 * throws, which onPostExecute handles like a reported failure.
		 */
		private int msg;
		
		public AgreeOrRejectTask(String type, String code) {
			this.type = type;
			this.code = code;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("token", ((SolriTroApplication)mContext.getApplicationContext()).getToken()));
				postParams.add(new BasicNameValuePair("action", "confirm"));
				postParams.add(new BasicNameValuePair("type", type));
				postParams.add(new BasicNameValuePair("code", code));
				
				String json = HttpUtil.getUrlContentByPost(
						Config.AGREE_OR_REJECT, postParams);
				
				JSONObject jsonObject = new JSONObject(json);
				msg = jsonObject.getInt("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The Boolean result does not decide the outcome; onPostExecute reads only msg.
			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Besides the two marked cases, -1 reports an expired login token, and any other value
			// leaves the list untouched.
			if(msg == 0) {//操作失败
				Toast.makeText(mContext, mContext.getText(R.string.request_error), Toast.LENGTH_LONG).show();
			} else if(msg == 1) {//操作成功
				for(int i=0; i<mMemberList.size(); i++) {
					MeetingMember member = mMemberList.get(i);
					// Stops at the first matching row. Type "1" sets state "1" and anything else
					// sets "2", and once the state is no longer "0" the redraw hides that row's
					// buttons.
					if(member.getConCode() == code) {
						if(type.equalsIgnoreCase("1"))
							member.setState("1");
						else
							member.setState("2");
						mMemberList.set(i, member);
						break;
					}
				}
				MyInviteListAdapter.this.notifyDataSetChanged();
			} else if(msg == -1) {
				Toast.makeText(mContext, mContext.getText(R.string.login_token_timeout), Toast.LENGTH_LONG).show();
			}
		}
	}
}
