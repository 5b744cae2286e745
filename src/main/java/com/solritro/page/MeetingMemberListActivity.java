/*
 * Lists meeting members through MeetingMemberListAdapter, which receives the ListView, a finish
 * listener and a keyword. onCreate hides the search panel and sets an adapter built from the
 * keyword box's initial text. The search icon swaps the list for the search panel; the search
 * button hides the keyboard, shows the list with the progress layout, and replaces the adapter
 * with a new one for the typed keyword. The progress layout disappears only when the adapter calls
 * onFinishListener.
 */
package com.solritro.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solritro.R;
import com.solritro.adapter.MeetingMemberListAdapter;
import com.solritro.adapter.MeetingMemberListAdapter.OnFinishListener;

public class MeetingMemberListActivity extends Activity {
	private View layoutBack;
	private View layoutSearch;
	private View btnSearch;
	private View imgSearch;
	private EditText mEditKeyword;
	private ListView list;
	private LinearLayout layoutProgress;

	/**
	 * Switches to search mode: only the keyword panel is visible until a search is run.
	 */
	private OnClickListener onChangeSearchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			layoutSearch.setVisibility(View.VISIBLE);
			layoutProgress.setVisibility(View.GONE);
			list.setVisibility(View.GONE);
		}
	};

	private OnClickListener onBackClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener onSearchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The soft keyboard is dismissed using the keyword box's window token, so results are
			// not hidden behind it.
			imm.hideSoftInputFromWindow(mEditKeyword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			layoutSearch.setVisibility(View.GONE);
			layoutProgress.setVisibility(View.VISIBLE);
			// Progress is shown together with the list and hidden again by onFinishListener when
			// the new adapter reports completion.
			list.setVisibility(View.VISIBLE);

			// Each search builds a fresh adapter; the previous adapter and its results are
			// discarded.
			MeetingMemberListAdapter adapter = new MeetingMemberListAdapter(MeetingMemberListActivity.this, list, onFinishListener, mEditKeyword
					.getEditableText().toString());
			list.setAdapter(adapter);
		}
	};

	private OnFinishListener onFinishListener = new OnFinishListener() {
		@Override
		public void onFinish() {
			layoutProgress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_list);

		btnSearch = this.findViewById(R.id.btn_search);

		layoutSearch = this.findViewById(R.id.layout_search);
		// Hidden at start so the list, not the search panel, is the first thing shown.
		layoutSearch.setVisibility(View.GONE);
		imgSearch = this.findViewById(R.id.img_search);
		imgSearch.setOnClickListener(onChangeSearchClickListener);

		btnSearch.setOnClickListener(onSearchClickListener);

		layoutProgress = (LinearLayout) this.findViewById(R.id.layout_progress);

		mEditKeyword = (EditText) findViewById(R.id.edit_keyword);
		list = (ListView) this.findViewById(R.id.list_view);

		// The initial keyword is whatever text the edit box holds from the layout.
		MeetingMemberListAdapter adapter = new MeetingMemberListAdapter(this, list, onFinishListener, mEditKeyword.getEditableText().toString());
		list.setAdapter(adapter);

		layoutBack = this.findViewById(R.id.layout_back);
		layoutBack.setOnClickListener(onBackClickListener);
	}
}
