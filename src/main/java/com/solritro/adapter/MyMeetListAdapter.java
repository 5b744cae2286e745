/*
 * Displays a caller-supplied list of meetings, one row each with title, date and time, and opens
 * the meeting detail screen when a row is tapped.
 */
package com.solritro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.R;
import com.solritro.model.Meeting;
import com.solritro.page.MeetingDetailActivity;
import com.solritro.util.SolriTroUtil;

import java.util.ArrayList;
import java.util.List;

public class MyMeetListAdapter extends BaseAdapter {
	private List<Meeting> mMeetingList = new ArrayList<Meeting>();
	private Context mContext;
	private LayoutInflater inflater;

	public MyMeetListAdapter(Context c, ListView l, List<Meeting> meetList) {
		mContext = c;
		inflater = LayoutInflater.from(mContext);
		// Keeps the caller's list reference, replacing the empty list from the field initializer,
		// so later changes to that list appear after notifyDataSetChanged.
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
		View view = inflater.inflate(R.layout.my_meet_list_item, null);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看会议详情
					Intent intent = new Intent(mContext,
							MeetingDetailActivity.class);
					// The meeting is passed through a static field on the detail activity, and no
					// login check guards this tap.
					MeetingDetailActivity.meeting = mMeetingList.get(position);
					mContext.startActivity(intent);
			}
		});

		Meeting meeting = mMeetingList.get(position);
		
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		
		TextView txtDate = (TextView) view.findViewById(R.id.txt_date);
		// The label prefix follows SolriTroUtil.isChinese(), and the date and time values are
		// shown as the model returns them.
		if(SolriTroUtil.isChinese()) {
			txtDate.setText("日期:" + meeting.getMeetingDate());
		} else {
			txtDate.setText("Date:" + meeting.getMeetingDate());
		}
		
		TextView txtTime = (TextView) view.findViewById(R.id.txt_time);
		txtTitle.setText(meeting.getTitle());
		if(SolriTroUtil.isChinese()) {
			// Start and end are joined with a hyphen, so a start of 09:00 and an end of 10:30 give
			// Time:09:00-10:30.
			txtTime.setText("时间:" + meeting.getStartTime() + "-" + meeting.getEndTime());
		} else {
			txtTime.setText("Time:" + meeting.getStartTime() + "-" + meeting.getEndTime());
		}

		return view;
	}
}
