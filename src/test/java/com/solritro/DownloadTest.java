/*
 * Runs the material download screens end to end against the local test server: listing materials
 * by type, downloading with progress, resuming a partial file, handling a server that ignores
 * ranges, and playing a video. Each test starts screens through the helpers of AppTestCase, runs
 * the main looper while background work finishes, and then checks views, files on disk and the
 * states the download service reports. The downloaded files are compared byte for byte with their
 * sources under stubs/files.
 */
package com.solritro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solritro.page.DataDownloadActivity;
import com.solritro.page.DataDownloadDetailActivity;
import com.solritro.page.VideoPlayActivity;
import com.solritro.util.DownloadUtil;
import com.soldanix.library.android.download.DownloadListener;
import com.soldanix.library.android.download.DownloadService;
import com.soldanix.library.android.download.DownloadState;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class DownloadTest extends AppTestCase {

	/** Lists the materials of a type, by its button, and opens the one at the position. */
	private static DataDownloadDetailActivity open(int typeButton, int count, int position) {
		DataDownloadActivity downloads = start(DataDownloadActivity.class);
		click(downloads.findViewById(typeButton));
		assertTrue(downloads.findViewById(typeButton).isSelected());
		ListView list = (ListView) downloads.findViewById(R.id.list_view);
		// Rows come from the server in the background, so the count is awaited before a row is
		// taken; type 1 holds two materials.
		waitUntil(() -> list.getAdapter().getCount() == count);
		// The row view is built by the adapter and clicked directly, and the detail screen it
		// asked for is then started.
		click(list.getAdapter().getView(position, null, list));
		return next(downloads, DataDownloadDetailActivity.class);
	}

	private static void download(DataDownloadDetailActivity detail, String file) throws Exception {
		click(detail.findViewById(R.id.btn_download));
		// The open button appears only once the download is complete, so its visibility ends the
		// wait; the download button must be hidden by then.
		waitUntil(() -> detail.findViewById(R.id.btn_open).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_download).getVisibility());
		// The detail screen keeps the material it shows in a static field, and that id is checked
		// against the download records.
		assertTrue(DownloadUtil.isDownloaded(detail, DataDownloadDetailActivity.material.getId()));
		// The saved file must equal its source byte for byte, so a short file or one with extra
		// bytes fails here.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files", file)),
				Files.readAllBytes(Paths.get(DownloadService.getInstance().getDownloadPath(file))));
	}

	private static Intent viewer(DataDownloadDetailActivity detail) {
		click(detail.findViewById(R.id.btn_open));
		// Opening a downloaded file asks for an ACTION_VIEW activity; its intent is read back and
		// no viewer is started.
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent;
	}

	@Test
	public void eachTypeListsItsMaterials() {
		DataDownloadActivity downloads = start(DataDownloadActivity.class);
		// Buttons and expected titles pair by index: the first type lists two materials, the other
		// two one each.
		int[] buttons = { R.id.btn_type1, R.id.btn_type2, R.id.btn_type3 };
		String[][] titles = { { "Delegate guide", "Programme" }, { "Annual report" }, { "Opening ceremony" } };
		for (int type = 0; type < 3; type++) {
			click(downloads.findViewById(buttons[type]));
			// Only the clicked button may be selected.
			for (int other = 0; other < 3; other++) {
				assertEquals(other == type, downloads.findViewById(buttons[other]).isSelected());
			}
			ListView list = (ListView) downloads.findViewById(R.id.list_view);
			int count = titles[type].length;
			waitUntil(() -> list.getAdapter().getCount() == count);
			for (int i = 0; i < count; i++) {
				assertEquals(titles[type][i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt_title)).getText().toString());
			}
		}
	}

	@Test
	public void aDownloadRunsToTheEndWithProgressAndOpensInAPdfViewer() throws Exception {
		DataDownloadDetailActivity detail = open(R.id.btn_type1, 2, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_open).getVisibility());
		List<Integer> progress = new ArrayList<>();
		DownloadService.getInstance().addDownloadListener(new DownloadListener() {
			public void onStart(String key) { }
			public void onProgress(String key, int percent) { progress.add(percent); }
			public void onFinish(String key) { }
			public void onStop(String key) { }
			public void onFail(String key) { }
		});
		// Reading 1204 bytes in 1024-byte steps, the first report is 1024 × 100 / 1204 = 85 after
		// truncation, then 100 once the last 180 bytes arrive.
		download(detail, "guide.pdf");
		assertEquals(Arrays.asList(85, 100), progress.subList(0, 2)); // 1204 bytes, read 1024 at a time
		// A finished download reports STOPPED, the state used when no run is active.
		assertEquals(DownloadState.STOPPED, DownloadService.getInstance().getDownloadState("guide.pdf"));
		Intent intent = viewer(detail);
		assertEquals("application/pdf", intent.getType());
		// The viewer is given the local file under download/, not the server address.
		assertTrue(intent.getData().getPath().endsWith("/download/guide.pdf"));
	}

	@Test
	public void aStoppedDownloadResumesFromItsPartialFileAndOpensInAWordViewer() throws Exception {
		byte[] whole = Files.readAllBytes(Paths.get("stubs/files/programme.doc"));
		File partial = new File(DownloadService.getInstance().getDownloadPath("programme.doc"));
		partial.getParentFile().mkdirs();
		// Only the first 100 bytes are written, so a partial file is on disk before the screen
		// opens.
		Files.write(partial.toPath(), Arrays.copyOf(whole, 100));
		// A partial file with no running download already counts as STOPPED.
		assertEquals(DownloadState.STOPPED, DownloadService.getInstance().getDownloadState("programme.doc"));
		DataDownloadDetailActivity detail = open(R.id.btn_type1, 2, 1);
		// The result must be the whole file, so the download has to go on from the 100 bytes
		// already there rather than add a full copy after them.
		download(detail, "programme.doc");
		assertEquals("application/msword", viewer(detail).getType());
	}

	@Test
	public void aServerIgnoringTheRangeReplacesThePartialFileAndAStopEndsTheRunBeforeANewOne() throws Exception {
		byte[] whole = Files.readAllBytes(Paths.get("stubs/files/guide.pdf"));
		CountDownLatch letGo = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // answers 200 with the whole file
		// Every path gets status 200 and the full length. The first 1024 bytes are flushed at
		// once, and for /slow the rest waits until letGo is counted down, which holds that
		// download mid-run.
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, whole.length);
			exchange.getResponseBody().write(whole, 0, 1024);
			exchange.getResponseBody().flush();
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					letGo.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
			}
			exchange.getResponseBody().write(whole, 1024, whole.length - 1024);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		DownloadService service = DownloadService.getInstance();
		File partial = new File(service.getDownloadPath("whole.pdf"));
		partial.getParentFile().mkdirs();
		// The server answers 200 and not a partial range, so the 100 bytes left here must be
		// replaced by the whole file, not have it added after them.
		Files.write(partial.toPath(), Arrays.copyOf(whole, 100));
		service.download("whole.pdf", "Whole", base + "/whole");
		// STOPPED marks the end of this run.
		waitUntil(() -> service.getDownloadState("whole.pdf") == DownloadState.STOPPED);
		assertArrayEquals(whole, Files.readAllBytes(partial.toPath()));

		List<String> events = new CopyOnWriteArrayList<>();
		DownloadListener listener = new DownloadListener() {
			public void onStart(String key) { events.add("start"); }
			public void onProgress(String key, int percent) { events.add("progress"); }
			public void onFinish(String key) { events.add("finish"); }
			public void onStop(String key) { events.add("stop"); }
			public void onFail(String key) { events.add("fail"); }
		};
		service.addDownloadListener(listener);
		service.download("slow.pdf", "Slow", base + "/slow");
		// The first progress event means data has arrived and the server is now held on the latch.
		waitUntil(() -> events.contains("progress"));
		service.stopDownload("slow.pdf");
		// The same key is asked for again right after the stop, while the first run is still held
		// by the server.
		service.download("slow.pdf", "Slow", base + "/slow");
		// Releasing the latch lets the held response go on, so the runs are no longer waiting on
		// the server.
		letGo.countDown();
		waitUntil(() -> events.contains("stop"));
		service.removeDownloadListener(listener);
		server.stop(0);
		// How many progress events arrive depends on how reads split, so only the rest is
		// compared: one start, then one stop, and no finish or fail before the listener was
		// removed.
		events.removeIf("progress"::equals);
		assertEquals(Arrays.asList("start", "stop"), events);
	}

	@Test
	public void aVideoIsPlayedPausedAndResumed() {
		// Type 3 holds one video, and its detail screen offers play instead of download.
		DataDownloadDetailActivity detail = open(R.id.btn_type3, 1, 0);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_download).getVisibility());
		String url = DataDownloadDetailActivity.material.getDownloadUrl();
		// The shadow player is told that this address lasts 83000 ms and needs no preparation
		// time; 83000 ms is 1 min 23 s, shown as 0:01:23.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(83000, 0));
		click(detail.findViewById(R.id.btn_play));
		VideoPlayActivity video = next(detail, VideoPlayActivity.class);

		// the device's part: the surface appears, and the player reads the video's size from the file
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.mSurfaceView1);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// The player sits in a private field of the video screen and is read by reflection; the
		// size a device would read from the file is set by hand to 640 by 360.
		android.media.MediaPlayer player = ReflectionHelpers.getField(video, "mMediaPlayer");
		ReflectionHelpers.setField(shadowOf(player), "videoWidth", 640);
		ReflectionHelpers.setField(shadowOf(player), "videoHeight", 360);
		assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
		// Playback starts on its own once the surface exists and the player is prepared.
		waitUntil(player::isPlaying);
		assertEquals("0:01:23", ((TextView) video.findViewById(R.id.lbl_duration)).getText().toString());
		assertEquals(View.GONE, video.findViewById(R.id.loading_layout).getVisibility());

		Button stop = (Button) video.findViewById(R.id.btn_stop);
		// The stop button pauses: the player stops and the play button shows again, and play then
		// resumes the same player.
		click(stop);
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, video.findViewById(R.id.btn_play).getVisibility());
		click(video.findViewById(R.id.btn_play));
		assertTrue(player.isPlaying());

		// paused, the app leaves the screen and comes back: the surface goes and comes again, the screen lives on
		List<Activity> destroyed = new ArrayList<>();
		// A dynamic proxy implements the lifecycle callbacks and records only destroyed
		// activities, so the test can show the video screen outlives its surface.
		app().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				Application.class.getClassLoader(), new Class<?>[] { Application.ActivityLifecycleCallbacks.class }, (proxy, method, args) -> {
					if (method.getName().equals("onActivityDestroyed")) {
						destroyed.add((Activity) args[0]);
					}
					return null;
				}));
		click(stop);
		// Players created from here on handle calls made in a wrong state the way a device does
		// instead of failing, since the screen makes a new player when the surface returns.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceDestroyed(surface.getHolder());
			callback.surfaceCreated(surface.getHolder());
		}
		// Losing and regaining the surface destroyed no activity.
		assertEquals(Arrays.asList(), destroyed);
		// The field now holds the player made for the new surface, which needs the video size
		// again before it plays.
		android.media.MediaPlayer again = ReflectionHelpers.getField(video, "mMediaPlayer");
		ReflectionHelpers.setField(shadowOf(again), "videoWidth", 640);
		ReflectionHelpers.setField(shadowOf(again), "videoHeight", 360);
		waitUntil(again::isPlaying);
	}
}
