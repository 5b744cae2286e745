/*
 * Shows one day's meetings, from a list the caller owns, as rows with a title and a start-end
 * time. Tapping a row opens the detail screen and hands it the meeting through a static field on
 * MeetingDetailActivity, not through the intent.
 */
package com.solritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritro.R;
import com.solritro.model.Meeting;
import com.solritro.page.MeetingDetailActivity;

import java.util.List;

/**
 * 一天的会议列表
 */
public class MeetingListAdapter extends BaseAdapter {
	private List<Meeting> mMeetingList;
	private Context mContext;
	private LayoutInflater inflater;

	/**
	 * The list is kept as given, not copied, so the caller's later changes show after
	 * notifyDataSetChanged.
	 */
	public MeetingListAdapter(Context c, List<Meeting> meetList) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		mMeetingList = meetList;
	}

	@Override
	public int getCount() {
		return mMeetingList.size();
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
		// A new row is inflated on each call and convertView is ignored.
		View view = inflater.inflate(R.layout.meet_list_item, null);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看会议详情
				Intent intent = new Intent(mContext, MeetingDetailActivity.class);
				// The static field is set just before the activity starts, so the detail screen
				// reads the row tapped last.
				MeetingDetailActivity.meeting = mMeetingList.get(position);
				mContext.startActivity(intent);
			}
		});

		Meeting meeting = mMeetingList.get(position);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtTitle.setText(meeting.getTitle());
		TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
		// With a start of 09:00 and an end of 10:30 the row shows 09:00-10:30.
		txtTime.setText(meeting.getStartTime() + "-" + meeting.getEndTime());
		return view;
	}
}
