/*
 * Displays the meeting held in the static meeting field and lets the user add it to or remove it
 * from a meeting list managed by MeetingUtil. The Add and Remove buttons mirror membership:
 * exactly one is visible, chosen by isInMeetingList at start and swapped on each click.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solritro.R;
import com.solritro.model.Meeting;
import com.solritro.util.MeetingUtil;

public class MeetingDetailActivity extends Activity {
	private View layoutBack;
	private Button btnAdd;
	private Button btnRemove;
	private TextView txtTitle;
	private TextView txtTime;
	private TextView txtContent;
	
	/**
	 * Must be set by the caller before the activity starts; onCreate and both button handlers
	 * dereference it without a null check.
	 */
	public static Meeting meeting;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.meeting_detail);
        
        layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(onBackClickListener);
        
        txtTitle = (TextView) findViewById(R.id.txt_title);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtContent = (TextView) findViewById(R.id.txt_content);
        
        txtTitle.setText(meeting.getTitle());
        txtTime.setText(meeting.getMeetingDate());
        txtContent.setText(meeting.getMeetingDesc());
        
        // Membership is checked once by meeting id; the buttons then track changes made on this
        // screen only.
        boolean isExsit = MeetingUtil.isInMeetingList(this, meeting.getId());
        btnAdd = (Button) findViewById(R.id.btn_add);
        btnAdd.setOnClickListener(onAddClickListener);
        // The two visibility lines use the same flag with opposite branches, so only one of Add
        // and Remove is ever visible.
        btnAdd.setVisibility(isExsit ? Button.GONE : Button.VISIBLE);
        
        btnRemove = (Button) findViewById(R.id.btn_remove);
        btnRemove.setOnClickListener(onRemoveClickListener);
        btnRemove.setVisibility(isExsit ? Button.VISIBLE : Button.GONE);
	}
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			finish();
		}
	};
	
	private View.OnClickListener onAddClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The whole meeting is stored, but removal below uses only its id.
			MeetingUtil.addMeeting(MeetingDetailActivity.this, meeting);
			btnRemove.setVisibility(Button.VISIBLE);
			btnAdd.setVisibility(Button.GONE);
		}
	};
	
	private View.OnClickListener onRemoveClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// After removal the button state flips back, so the user can add the meeting again
			// without leaving the screen.
			MeetingUtil.removeMeeting(MeetingDetailActivity.this, meeting.getId());
			btnRemove.setVisibility(Button.GONE);
			btnAdd.setVisibility(Button.VISIBLE);
		}
	};
}
