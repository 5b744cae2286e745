/*
 * Loads messages from the server in the background and shows each as a row with a title, a date
 * and content. Construction starts the fetch at once. The task builds messages into its own list
 * off the main thread, then on the main thread appends them to the adapter's list, refreshes the
 * rows and calls the optional finish listener. Subclasses change only the address, the JSON array
 * name and the row layout.
 */
package com.solritro.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solritro.R;
import com.solritro.config.Config;
import com.solritro.model.Message;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.tools.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 最新消息列表
 */
public class NewMessageListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list has no rows until onPostExecute adds them.
	 */
	private List<Message> mMessageList = new ArrayList<Message>();
	private OnFinishListener mOnFinishListener;
	private String mUrl;
	private String mListName;
	private int mItemLayout;

	public NewMessageListAdapter(Context context, OnFinishListener onFinishListener) {
		this(context, onFinishListener, Config.MESSAGE_LIST_URL, "messages", R.layout.new_message_list_item);
	}

	/**
	 * The fields the task reads are set before execute, and the fetch runs once per adapter, when
	 * it is created.
	 */
	protected NewMessageListAdapter(Context context, OnFinishListener onFinishListener, String url, String listName, int itemLayout) {
		mOnFinishListener = onFinishListener;
		mUrl = url;
		mListName = listName;
		mItemLayout = itemLayout;
		inflater = LayoutInflater.from(context);
		GetMessageTask getMessageTask = new GetMessageTask();
		getMessageTask.execute();
	}

	@Override
	public int getCount() {
		return mMessageList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(mItemLayout, null);
		Message message = mMessageList.get(position);
		((TextView) view.findViewById(R.id.txt_title)).setText(message.getTitle());
		((TextView) view.findViewById(R.id.txt_date)).setText(message.getCreateDate());
		((TextView) view.findViewById(R.id.txt_content)).setText(message.getContent());
		return view;
	}

	public class GetMessageTask extends AsyncTask<Void, Void, Boolean> {

		private List<Message> tempList = new ArrayList<Message>();

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The language parameter comes from the device locale; with an English locale the
				// query ends in ?language=en.
				String json = HttpUtil.getUrlContent(mUrl + "?language=" + SolriTroUtil.getLanguage());
				// The response must be a JSON object holding an array under mListName, each entry
				// with title, content and createdate; a missing field throws.
				JSONArray messagesArray = new JSONObject(json).getJSONArray(mListName);
				for (int i = 0; i < messagesArray.length(); i++) {
					JSONObject messageJson = messagesArray.getJSONObject(i);
					Message message = new Message();
					message.setTitle(messageJson.getString("title"));
					message.setContent(messageJson.getString("content"));
					message.setCreateDate(messageJson.getString("createdate"));
					tempList.add(message);
				}
			} catch (Exception e) {
				// Any failure is only printed; messages parsed before it stay in tempList and are
				// still shown.
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the main thread, so the shown list is only changed there; entries are added,
			// never replaced.
			mMessageList.addAll(tempList);
			notifyDataSetChanged();
			if (mOnFinishListener != null) {
				// Called on success and failure alike, so a listener can end its progress display
				// either way.
				mOnFinishListener.onFinish();
			}
		}
	}

	public interface OnFinishListener {
		public void onFinish();
	}
}
