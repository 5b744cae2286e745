/*
 * Reuses the message list's loading, parsing and row filling, but fetches from the meeting notice
 * address, reads the "notices" array and shows each entry with its own row layout.
 */
package com.solritro.adapter;

import android.content.Context;

import com.solritro.R;
import com.solritro.config.Config;

/**
 * 会议通知列表，与最新消息列表相同，只是地址与条目布局不同
 */
public class MeetingNoticeListAdapter extends NewMessageListAdapter {

	public MeetingNoticeListAdapter(Context context, OnFinishListener onFinishListener) {
		super(context, onFinishListener, Config.MEETING_NOTICE_LIST_URL, "notices", R.layout.meeting_notice_list_item);
	}

	public interface OnFinishListener extends NewMessageListAdapter.OnFinishListener {
	}
}
