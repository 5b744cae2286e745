/*
 * Opens the app's list screens and checks the rows their adapters build from server data, along
 * with where tapping a row leads. A row view is built through the adapter's getView, and that view
 * is clicked to start the next screen. The media recommendations refuse to open a city until the
 * user is signed in. The voting test works inside one detail screen and reads the share text, the
 * success toast and the server's refusal of a second vote.
 */
package com.solritro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.page.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ListsTest extends AppTestCase {

	@Test
	public void newMessagesAndMeetingNoticesListNewestFirst() {
		// Row 0 carries the newest message, so its title, date and content identify the
		// newest-first ordering.
		ListView messages = loaded(start(NewMessageListActivity.class), 2);
		View first = messages.getAdapter().getView(0, null, messages);
		assertEquals("Hotel news", text(first, R.id.txt_title));
		assertEquals("2026-05-06", text(first, R.id.txt_date));
		assertEquals("The venue hotel takes bookings now.", text(first, R.id.txt_content));
		ListView notices = loaded(start(MeetingNoticeListActivity.class), 2);
		assertEquals("Room change", text(notices.getAdapter().getView(0, null, notices), R.id.txt_title));
	}

	@Test
	public void cityListOpensACityWithItsPicture() {
		CityListActivity cities = start(CityListActivity.class);
		ListView list = loaded(cities, 3);
		// Position 1 of the three loaded cities; clicking this row view opens that city's detail.
		View chengdu = list.getAdapter().getView(1, null, list);
		assertEquals("Chengdu", text(chengdu, R.id.txt_city_name));
		click(chengdu);
		CityDetailActivity detail = next(cities, CityDetailActivity.class);
		assertEquals("Chengdu", text(detail.getWindow().getDecorView(), R.id.txt_cityname));
		assertEquals("A city of food and leisure.", text(detail.getWindow().getDecorView(), R.id.txt_citydesc));
		// The city picture arrives asynchronously, so the test waits for a drawable instead of
		// asserting at once.
		waitUntil(() -> ((ImageView) detail.findViewById(R.id.img_citylogo)).getDrawable() != null);
	}

	@Test
	public void mediaRecommendOpensACityOnlyWhenSignedIn() {
		MediaRecommendActivity media = start(MediaRecommendActivity.class);
		ListView list = loaded(media, 3);
		click(list.getAdapter().getView(0, null, list));
		// Without a sign-in, the tap gives the need-login alert and starts no activity.
		assertEquals(media.getString(R.string.error_need_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(media).getNextStartedActivity());

		signIn("chen", "chen2026");
		// After sign-in, the same row's tap opens the detail screen.
		click(list.getAdapter().getView(0, null, list));
		assertEquals("Hangzhou", next(media, MediaRecommendDetailActivity.class).<TextView>findViewById(R.id.txt_cityname).getText().toString());
	}

	@Test
	public void aMemberVotesOnceAndSeesTheCitysShare() {
		signIn("bob", "bob2026");
		MediaRecommendActivity media = start(MediaRecommendActivity.class);
		ListView list = loaded(media, 3);
		// Row 2 is used for the vote.
		click(list.getAdapter().getView(2, null, list));
		MediaRecommendDetailActivity detail = next(media, MediaRecommendDetailActivity.class);
		TextView share = (TextView) detail.findViewById(R.id.txt_poll_num);
		// The share text is filled in only after the poll data has loaded, so clicking earlier
		// would race with that load.
		waitUntil(() -> share.getText().toString().startsWith("Get:"));

		click(detail.findViewById(R.id.btn_poll));
		// With this single vote the city holds the whole share, shown as 100%.
		waitUntil(() -> share.getText().toString().equals("Get:100%Poll"));
		assertEquals(detail.getString(R.string.poll_success), ShadowToast.getTextOfLatestToast());
		// The second poll button sends another vote, and the server's refusal shows up as a toast.
		click(detail.findViewById(R.id.btn_poll2));
		waitUntil(() -> "you have already voted in this poll".equals(ShadowToast.getTextOfLatestToast()));
	}
}
