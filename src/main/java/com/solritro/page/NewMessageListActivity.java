/*
 * Shows new messages in a list with no title bar: a NewMessageListAdapter is bound to the list
 * view, and the loading bar stays visible until the adapter calls onFinish on the listener it
 * holds. The back button closes the activity.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.NewMessageListAdapter;

public class NewMessageListActivity extends Activity {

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
        setContentView(R.layout.new_message_list);
        
        list = (ListView)findViewById(R.id.list_view);
        layoutProgress = (LinearLayout)findViewById(R.id.layout_progress);
        
        // The adapter gets only the context and the finish listener, not the list view. The
        // listener is a field initialiser, so it exists before onCreate.
        NewMessageListAdapter adapter = new NewMessageListAdapter(this, onFinishListener);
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
	
	private NewMessageListAdapter.OnFinishListener onFinishListener = new NewMessageListAdapter.OnFinishListener() {
		
		@Override
		public void onFinish() {
            // Only the progress layout is hidden; the list stays as the adapter fills it.
            layoutProgress.setVisibility(View.GONE);
		}
	};
}
