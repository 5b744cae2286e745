/*
 * Tests the meeting schedule: a pager holds one page per day, and each page is a list of that
 * day's meetings. The schedule helper waits for the pager's adapter, which appears only once the
 * schedule has loaded. The open helper builds a day's list through instantiateItem and clicks a
 * row to reach the detail screen. In the second test the add and remove buttons on detail screens
 * change the personal schedule, which must then list meetings in date and time order.
 */
package com.solritro;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.solritro.page.MeetingDetailActivity;
import com.solritro.page.MeetingFrameActivity;
import com.solritro.page.MyMeetListActivity;

import org.junit.Test;

public class MeetingTest extends AppTestCase {

	private static MeetingFrameActivity schedule() {
		MeetingFrameActivity frame = start(MeetingFrameActivity.class);
		ViewPager pager = (ViewPager) frame.findViewById(R.id.viewpager);
		// The adapter is set only after the schedule has loaded, so the helpers below must not use
		// the pager before this.
		waitUntil(() -> pager.getAdapter() != null);
		return frame;
	}

	/** Opens the detail of the day's meeting at the given position. */
	private static MeetingDetailActivity open(MeetingFrameActivity frame, int day, int position) {
		ViewPager pager = (ViewPager) frame.findViewById(R.id.viewpager);
		// instantiateItem builds the ListView for the given day index, where 0 is the first day.
		ListView list = (ListView) pager.getAdapter().instantiateItem(pager, day);
		click(list.getAdapter().getView(position, null, list));
		return next(frame, MeetingDetailActivity.class);
	}

	@Test
	public void daysArePagesWithTheirMeetingsAndADetail() {
		MeetingFrameActivity frame = schedule();
		ViewPager pager = (ViewPager) frame.findViewById(R.id.viewpager);
		// Once the schedule is shown, the progress layout is hidden.
		assertEquals(View.GONE, frame.findViewById(R.id.layout_progress).getVisibility());
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("2026-05-10", pager.getAdapter().getPageTitle(0));
		assertEquals("2026-05-11", pager.getAdapter().getPageTitle(1));
		// Index 1 is the second day, which holds two meetings, earliest first.
		ListView day2 = (ListView) pager.getAdapter().instantiateItem(pager, 1);
		assertEquals(2, day2.getAdapter().getCount());
		assertEquals("08:30-09:15", text(day2.getAdapter().getView(0, null, day2), R.id.txt_time));

		MeetingDetailActivity detail = open(frame, 1, 0);
		assertEquals("Breakfast meeting", text(detail.getWindow().getDecorView(), R.id.txt_title));
		assertEquals("2026-05-11", text(detail.getWindow().getDecorView(), R.id.txt_time));
		assertEquals("Members' breakfast.", text(detail.getWindow().getDecorView(), R.id.txt_content));
	}

	@Test
	public void meetingsAreAddedToAndRemovedFromMyScheduleInDateAndTimeOrder() {
		MeetingFrameActivity frame = schedule();
		int[][] added = { { 1, 1 }, { 1, 0 }, { 0, 1 } }; // Transport 11th 09:30, Breakfast 11th 08:30, City forum 10th
		// Each meeting starts out with only its add button showing. A click swaps that for the
		// remove button.
		for (int[] meeting : added) {
			MeetingDetailActivity detail = open(frame, meeting[0], meeting[1]);
			assertEquals(View.GONE, detail.findViewById(R.id.btn_remove).getVisibility());
			click(detail.findViewById(R.id.btn_add));
			assertEquals(View.GONE, detail.findViewById(R.id.btn_add).getVisibility());
			assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_remove).getVisibility());
		}
		// Reopening the same meeting shows the remove button again, so the added state persists
		// between detail screens.
		MeetingDetailActivity transport = open(frame, 1, 1);
		assertEquals(View.VISIBLE, transport.findViewById(R.id.btn_remove).getVisibility());
		click(transport.findViewById(R.id.btn_remove));
		assertEquals(View.VISIBLE, transport.findViewById(R.id.btn_add).getVisibility());

		ListView mine = (ListView) start(MyMeetListActivity.class).findViewById(R.id.list_view);
		// The schedule is added to out of order and one meeting is removed, so two are left: the
		// first-day meeting comes before the second-day breakfast.
		assertEquals(2, mine.getAdapter().getCount());
		assertEquals("City forum", text(mine.getAdapter().getView(0, null, mine), R.id.txt_title));
		assertEquals("Date:2026-05-10", text(mine.getAdapter().getView(0, null, mine), R.id.txt_date));
		assertEquals("Breakfast meeting", text(mine.getAdapter().getView(1, null, mine), R.id.txt_title));
		click(mine.getAdapter().getView(1, null, mine));
		// Opening a row from the personal list sets the detail screen's static meeting field to
		// that row's meeting.
		assertEquals("Breakfast meeting", MeetingDetailActivity.meeting.getTitle());
	}
}
