/*
 * Loads the meeting schedule from the server in the user's language and shows each day as one page
 * of a ViewPager, with the day's date as the page title. onCreate wires the views and starts
 * GetMeetingTask. Its doInBackground fills dayMeetingList off the UI thread. onPostExecute then
 * runs on the UI thread and calls bindData, which builds one ListView per day into the parallel
 * viewList and titleList before attaching pagerAdapter, which reads both lists. On a failed
 * request a toast is shown, but bindData still runs with whatever days were fully parsed before
 * the error.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.adapter.MeetingListAdapter;
import com.solritro.model.Meeting;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingFrameActivity extends Activity {
	/**
	 * Groups the meetings of one day under its date string; meetings starts empty so the parser
	 * can append to it directly.
	 */
	public static class DayMeeting {
		private String meetingDate;
		private List<Meeting> meetings = new ArrayList<Meeting>();

		public String getMeetingDate() {
			return meetingDate;
		}

		public void setMeetingDate(String meetingDate) {
			this.meetingDate = meetingDate;
		}

		public List<Meeting> getMeetings() {
			return meetings;
		}

		public void setMeetings(List<Meeting> meetings) {
			this.meetings = meetings;
		}
	}

	private ViewPager viewPager;
	private View layoutBack;
	private LinearLayout layoutProgress;
	/**
	 * viewList and titleList are kept parallel: index i holds the page view and title for
	 * dayMeetingList entry i, and pagerAdapter relies on that.
	 */
	private List<View> viewList = new ArrayList<View>();
	private List<String> titleList = new ArrayList<String>();
	private List<DayMeeting> dayMeetingList = new ArrayList<MeetingFrameActivity.DayMeeting>();

	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page from the pager; the view stays in viewList so instantiateItem
			// can add it again when the user swipes back.
			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A View can have only one parent, and adding it to a second parent throws
			// IllegalStateException. The first time a page is shown, its ListView is still inside
			// the member_list root it was inflated in, so the else branch detaches it from that
			// root before adding it to the pager.
			if (viewList.get(position).getParent() == null) {
				((ViewPager) container).addView(viewList.get(position));
			} else {
				((ViewGroup) viewList.get(position).getParent()).removeView(viewList.get(position));
				((ViewPager) container).addView(viewList.get(position));
			}
			return viewList.get(position);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.meet_frame);

		layoutProgress = (LinearLayout) this.findViewById(R.id.layout_progress);

		layoutBack = this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		loadData();
	}

	private void loadData() {
		GetMeetingTask getMeetingTask = new GetMeetingTask();
		getMeetingTask.execute();
	}

	private void bindData() {
		layoutProgress.setVisibility(View.GONE);

		LayoutInflater lf = LayoutInflater.from(this);
		View meetingView;
		MeetingListAdapter adapter;
		ListView listView;

		for (int i = 0; i < dayMeetingList.size(); i++) {
			DayMeeting dayMeeting = dayMeetingList.get(i);

			// Each day inflates its own member_list layout. Only the ListView inside it becomes
			// the page, which is why instantiateItem later has to remove it from this inflated
			// root.
			meetingView = lf.inflate(R.layout.member_list, null);
			listView = (ListView) meetingView.findViewById(R.id.list_view);

			adapter = new MeetingListAdapter(this, dayMeeting.getMeetings());
			listView.setAdapter(adapter);

			viewList.add(listView);
			titleList.add(dayMeeting.getMeetingDate());
		}

		// Set only after both lists are filled, so getCount and getPageTitle see every page; with
		// zero days parsed the pager simply has no pages.
		viewPager.setAdapter(pagerAdapter);
	}

	public class GetMeetingTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String json = HttpUtil.getUrlContent(Config.MEETING_LIST_URL + "?language=" + SolriTroUtil.getLanguage());
				JSONObject jsonObject = new JSONObject(json);

				// Expects
				// {"dayMeetings":[{"meetingDate":..,"meetings":[{"id","title","meetingDesc","meetingDate","startTime","endTime"}]}]};
				// any missing key or wrong type throws and ends parsing in the catch below.
				JSONArray jsonArray = jsonObject.getJSONArray("dayMeetings");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject dayMeetingJson = jsonArray.getJSONObject(i);

					DayMeeting dayMeeting = new DayMeeting();
					dayMeeting.setMeetingDate(dayMeetingJson.getString("meetingDate"));

					JSONArray meetingsJsonArray = dayMeetingJson.getJSONArray("meetings");
					for (int j = 0; j < meetingsJsonArray.length(); j++) {
						JSONObject meetingJson = meetingsJsonArray.getJSONObject(j);

						Meeting meeting = new Meeting();
						meeting.setId(meetingJson.getInt("id"));
						meeting.setTitle(meetingJson.getString("title"));
						meeting.setMeetingDesc(meetingJson.getString("meetingDesc"));
						meeting.setMeetingDate(meetingJson.getString("meetingDate"));
						meeting.setStartTime(meetingJson.getString("startTime"));
						meeting.setEndTime(meetingJson.getString("endTime"));

						dayMeeting.getMeetings().add(meeting);
					}

					// A day is added only after all of its meetings parsed, so if day 3 of 5
					// fails, days 1 and 2 are kept and the rest are dropped.
					dayMeetingList.add(dayMeeting);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// false comes only from the catch block, that is a network, JSON or missing-field
			// failure.
			if (!result) {
				Toast.makeText(MeetingFrameActivity.this, getText(R.string.request_error), Toast.LENGTH_LONG).show();
			}

			// Runs even after an error, which also hides the progress layout.
			bindData();
		}
	}
}
