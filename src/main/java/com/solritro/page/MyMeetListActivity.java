/*
 * Shows the user's meetings from MeetingUtil.getMeetingList in a list with no title bar, plus a
 * back button that closes the screen.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.MyMeetListAdapter;
import com.solritro.util.MeetingUtil;

public class MyMeetListActivity extends Activity {

	// 返回按钮
	private View layoutBack;
	
	// list列表
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState)    
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_meet_list);
        
        list = (ListView)findViewById(R.id.list_view);
        
        // This adapter is replaced right away, because onResume always runs after onCreate and
        // sets its own adapter.
        MyMeetListAdapter adapter = new MyMeetListAdapter(this, list, MeetingUtil.getMeetingList(this));
        list.setAdapter(adapter);
        
		layoutBack = findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
    }
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter is built from a new getMeetingList call each time the screen comes back
		// to the foreground, so changes made on other screens show up here.
		MyMeetListAdapter adapter = new MyMeetListAdapter(MyMeetListActivity.this, list, MeetingUtil.getMeetingList(MyMeetListActivity.this));
        list.setAdapter(adapter);
    }
}
