/*
 * Shows the media recommendation list: the adapter fills the list view, and a progress layout
 * stays visible until the adapter reports through OnFinishListener that loading is done. The back
 * layout closes the screen.
 */
package com.solritro.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.MediaRecommendAdapter;

public class MediaRecommendActivity extends Activity {
	private LinearLayout layoutProgress;
	private View layoutBack;
	private ListView list;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.media_recommend_list);
        
        layoutProgress = (LinearLayout) findViewById(R.id.layout_progress);
        
        list = (ListView) findViewById(R.id.list_view);
        
        // onFinishListener is a field initializer, so it already exists when onCreate passes it
        // here; field initializers run when the activity object is built, before onCreate.
        MediaRecommendAdapter adapter = new MediaRecommendAdapter(this, list, onFinishListener);
        list.setAdapter(adapter);
        
        layoutBack = findViewById(R.id.layout_back);
        layoutBack.setOnClickListener(onBackClickListener);
	}
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			finish();
		}
	};
	
	private MediaRecommendAdapter.OnFinishListener onFinishListener = new MediaRecommendAdapter.OnFinishListener() {
		
		@Override
		public void onFinish() {
			// Hides only the progress layout; the list itself was attached in onCreate and shows
			// whatever the adapter has loaded.
			layoutProgress.setVisibility(LinearLayout.GONE);
		}
	};
}
