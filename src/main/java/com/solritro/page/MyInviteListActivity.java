/*
 * Shows the invite list screen without a title bar: a MyInviteListAdapter is bound to the list
 * view, and the loading bar stays visible until the adapter calls onFinish on the listener it was
 * given. The back button closes the activity.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.MyInviteListAdapter;

public class MyInviteListActivity extends Activity {

	// 返回按钮
	private View layoutBack;
	
	// 加载进度条
	private LinearLayout layoutProgress;
	
	// list列表
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState)    
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_invite_list);
        
        layoutProgress = (LinearLayout)findViewById(R.id.layout_progress);
        list = (ListView)findViewById(R.id.list_view);
        
        // The adapter gets the list view and the finish listener. The listener is a field
        // initialiser, so it is already set before onCreate runs.
        MyInviteListAdapter adapter = new MyInviteListAdapter(this, list, onFinishListener);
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
	
	private MyInviteListAdapter.OnFinishListener onFinishListener = new MyInviteListAdapter.OnFinishListener() {
		
		@Override
		public void onFinish() {
            // Hiding the bar is the only reaction to the adapter finishing; the list itself is
            // left to the adapter.
            layoutProgress.setVisibility(View.GONE);
		}
	};
}
