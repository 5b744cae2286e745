/*
 * Tests the home screen: the launcher target, each tile's destination, localisation, the about
 * page, splash images in the gallery, exit on back, and the alerts for login and network. The tile
 * test uses a table of tile id, expected activity and a view id that the opened screen must
 * contain. The splash tests work in two ways: one proves the cached image list is used when
 * background tasks never run, and the other clears every cache and waits for the server's images.
 * The last test first leaves the user signed out, then takes the network away.
 */
package com.solritro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.config.Config;
import com.solritro.page.*;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.cache.DataCacheManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

public class StartTest extends AppTestCase {

	@Test
	public void launcherStartsHomeAndEachTileOpensItsScreen() {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage("com.solritro");
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// The user signs in first, since some tiles refuse to open without a login.
		signIn("alice", "alice2026");
		MainActivity main = start(MainActivity.class, launch);
		Object[][] tiles = { { R.id.layout_meet_plan, MeetingFrameActivity.class, R.id.viewpager },
				{ R.id.layout_new_message, NewMessageListActivity.class, R.id.list_view },
				{ R.id.layout_data_download, DataDownloadActivity.class, R.id.btn_type3 },
				{ R.id.layout_media_recommend, MediaRecommendActivity.class, R.id.list_view },
				{ R.id.layout_meeting_member, MeetingMemberListActivity.class, R.id.edit_keyword },
				{ R.id.layout_qr_code, CityListActivity.class, R.id.list_view },
				{ R.id.layout_social_contact, MemberContactListActivity.class, R.id.img_camra },
				{ R.id.layout_user_center, PersonActivity.class, R.id.txt_sign_out },
				{ R.id.layout_meeting_notice, MeetingNoticeListActivity.class, R.id.list_view } };
		for (Object[] tile : tiles) {
			click(main.findViewById((Integer) tile[0]));
			@SuppressWarnings("unchecked")
			Activity screen = next(main, (Class<Activity>) tile[1]);
			// A view specific to each screen confirms that the right layout was inflated and not
			// just that an activity started.
			assertNotNull(screen.findViewById((Integer) tile[2]));
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "zh")
	public void inChineseTheHomeAndTheServersTextsAreChinese() {
		MainActivity main = start(MainActivity.class);
		// With the zh qualifier, both the home tile labels and the city names sent by the server
		// are Chinese.
		assertEquals("会议日程", ((TextView) ((ViewGroup) main.findViewById(R.id.layout_meet_plan)).getChildAt(0)).getText().toString());
		ListView cities = loaded(start(CityListActivity.class), 3);
		assertEquals("杭州", text(cities.getAdapter().getView(0, null, cities), R.id.txt_city_name));
	}

	@Test
	public void infoOpensAboutWithItsTextAndBackClosesIt() {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.btn_info));
		AboutUsActivity about = next(main, AboutUsActivity.class);
		assertTrue(shadowOf(about.getWindow().getDecorView()).innerText().contains(about.getString(R.string.about_us_content)));
		click(about.findViewById(R.id.layout_back));
		assertTrue(about.isFinishing());
	}

	@Test
	public void clientLoginStoresTokenAndGalleryShowsCachedSplashImagesNextStart() {
		start(MainActivity.class);
		waitUntil(() -> app().getToken().length() > 0);
		// The client login also stores the splash image list in the data cache; the test waits
		// until that entry names the second image.
		waitUntil(() -> DataCacheManager.getInstance().getCacheContent("splah_image.json").contains("splash2.png"));

		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the next start can't reach the server
		Gallery gallery = (Gallery) start(MainActivity.class).findViewById(R.id.gallery);
		// No task runs on this start, so the two gallery items can only come from the cached list.
		assertEquals(2, gallery.getAdapter().getCount());
	}

	@Test
	public void galleryShowsTheServersSplashImages() {
		// The image caches and the cached splash list are all cleared, so the gallery has to be
		// filled from the server.
		AsyncImageLoader.getInstance().clearCache();
		AsyncImageLoader.getInstance().getImageCache().clear();
		DataCacheManager.getInstance().removeCache("splah_image.json");
		Gallery gallery = (Gallery) start(MainActivity.class).findViewById(R.id.gallery);
		waitUntil(() -> gallery.getAdapter().getCount() == 2 && gallery.getChildCount() > 0);
		String url = Config.SPLASH_IMAGE_LIST_URL.replace("solritro-api/splashimagelist.do", "files/splash1.png");
		// Gallery images are tagged with their URL, which lets the test find the first splash
		// picture and wait for its drawable.
		waitUntil(() -> gallery.findViewWithTag(url) != null && ((ImageView) gallery.findViewWithTag(url)).getDrawable() != null);
	}

	@Test
	public void backAsksToExitAndYesEndsTheApp() {
		MainActivity main = start(MainActivity.class);
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_applition_msg), shadowOf(dialog).getMessage().toString());
		// The process is still alive while the dialog is showing, and only the positive button
		// kills it.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void tilesAlertWhenNetworkIsOffOrLoginIsNeeded() {
		MainActivity main = start(MainActivity.class);
		click(main.findViewById(R.id.layout_social_contact));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Signed out, the social contact tile asks for a login, and the positive button opens the
		// login screen.
		assertEquals(main.getString(R.string.error_need_login), shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		next(main, LoginActivity.class);

		// With no active network, a tile shows the network-off alert instead of opening its
		// screen.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(main.findViewById(R.id.layout_meet_plan));
		assertEquals(main.getString(R.string.error_network_off), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
