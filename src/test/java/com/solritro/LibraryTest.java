/*
 * Drives the shared library's data cache, image loader and HTTP helpers against the test server.
 * Each test creates and then reads back its own state: cache entries, loaded images or server
 * answers. The image test registers a callback on the loader singleton and removes it again at the
 * end. The HTTP test starts the home screen only to obtain a client token, because the member
 * search needs one. Missing entries and failed requests are expected to give an empty string.
 */
package com.solritro;

import static org.junit.Assert.*;

import android.graphics.drawable.BitmapDrawable;

import com.solritro.config.Config;
import com.solritro.page.MainActivity;
import com.soldanix.library.android.cache.AsyncImageLoader;
import com.soldanix.library.android.cache.DataCacheManager;
import com.soldanix.library.android.download.DownloadService;
import com.soldanix.library.android.tools.HttpUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;

public class LibraryTest extends AppTestCase {

	@Test
	public void dataCacheKeepsReplacesAndRemovesContent() {
		DataCacheManager cache = DataCacheManager.getInstance();
		assertFalse(cache.isCacheExsit("library.json"));
		// An entry that was never saved reads as an empty string, not null.
		assertEquals("", cache.getCacheContent("library.json"));
		// The second save under the same name must replace this multi-line, non-ASCII content
		// completely, as the next assertion checks.
		cache.saveCache("library.json", "[\"杭州\",\n\"Chengdu\"]");
		cache.saveCache("library.json", "[\"杭州\"]");
		assertTrue(cache.isCacheExsit("library.json"));
		assertEquals("[\"杭州\"]", cache.getCacheContent("library.json"));
		// After removal the entry no longer counts as present, which returns the cache to its
		// state at the start.
		cache.removeCache("library.json");
		assertFalse(cache.isCacheExsit("library.json"));
	}

	@Test
	public void imageComesFromTheServerThenFromItsFileCache() {
		String url = Config.CITY_LIST_URL.replace("solritro-api/citylist.do", "files/city3.png");
		String versioned = Config.CITY_LIST_URL.replace("solritro-api/citylist.do", "files/city2.png?v=2026/05"); // no dot after its last "/"
		Map<String, BitmapDrawable> loaded = new HashMap<>();
		AsyncImageLoader loader = AsyncImageLoader.getInstance();
		// Both the file cache and the in-memory map are emptied, so the first two loads must go to
		// the server.
		loader.clearCache();
		loader.getImageCache().clear();
		AsyncImageLoader.ImageCallback callback = (drawable, imageUrl) -> loaded.put(imageUrl, drawable);
		loader.addCallbackListener(callback);
		// A drawable that is not in memory gives null at once and reaches the callback later,
		// keyed by its URL; the wait below counts both arrivals.
		assertNull(loader.loadDrawable(url));
		assertNull(loader.loadDrawable(versioned));
		waitUntil(() -> loaded.size() == 2);
		assertEquals(48, loaded.get(url).getBitmap().getWidth());
		// With the memory map emptied again, these loads can only be served from the file cache,
		// and then they return the drawable directly instead of null.
		loader.getImageCache().clear();
		assertEquals(32, loader.loadDrawable(url).getBitmap().getHeight());
		assertEquals(32, loader.loadDrawable(versioned).getBitmap().getHeight());
		// The loader is shared through getInstance, so leaving the listener registered would keep
		// filling this map during later tests.
		loader.removeCallbackListener(callback);
	}

	@Test
	public void httpGetsAndPostsAnswersAndGivesNothingForAnError() throws Exception {
		// A plain GET with a query parameter; the first city's name must arrive as Chinese text.
		assertTrue(new org.json.JSONArray(HttpUtil.getUrlContent(Config.CITY_LIST_URL + "?language=zh")).getJSONObject(0).getString("cityName").equals("杭州"));
		// The POST form of name-value pairs is sent with a signature the server does not accept,
		// so it answers with msg 0.
		String form = HttpUtil.getUrlContentByPost(Config.CLIENT_LOGIN_URL,
				Arrays.asList(new BasicNameValuePair("username", "awardClient"), new BasicNameValuePair("signature", "forged")));
		assertEquals(0, new JSONObject(form).getInt("msg"));
		// The raw-string POST form; an unknown token gives msg -1.
		String text = HttpUtil.getUrlContentByPost(Config.LOGIN_URL, "username=alice&token=unknown");
		assertEquals(-1, new JSONObject(text).getInt("msg"));
		// Starting the home screen makes the app fetch a client token, which the member search
		// below has to send.
		start(MainActivity.class);
		waitUntil(() -> app().getToken().length() > 0);
		// Non-ASCII characters in a raw body must reach the server unchanged, or the search would
		// not match the two expected members.
		String chinese = HttpUtil.getUrlContentByPost(Config.SEARCH_MEMBER, "action=search&sm=陈&token=" + app().getToken());
		assertEquals(2, new JSONObject(chinese).getJSONObject("info").getJSONArray("aaData").length());
		// Unknown endpoints on both the GET and the POST paths give an empty string rather than an
		// exception.
		assertEquals("", HttpUtil.getUrlContent(Config.CITY_LIST_URL.replace("citylist", "nothing")));
		assertEquals("", HttpUtil.getUrlContentByPost(Config.LOGIN_URL.replace("Login", "Nothing"), new ArrayList<>()));
	}

	@Test
	public void imagesAndStreamsOfA200AnswerAreGiven() throws Exception {
		String url = Config.CITY_LIST_URL.replace("solritro-api/citylist.do", "files/alice.png");
		// Both calls run five times on the same URL, so each one must still work after the earlier
		// ones.
		for (int i = 0; i < 5; i++) {
			assertNotNull(HttpUtil.getUrlImage(url));
			// The stream is closed by try-with-resources on every pass, and its bytes must equal
			// the stub file the server serves.
			try (InputStream stream = HttpUtil.getUrlInputStream(url)) {
				assertArrayEquals(Files.readAllBytes(Paths.get("stubs/files/alice.png")), stream.readAllBytes());
			}
		}
	}

	@Test
	public void cachesAndDownloadsAreKeptInTheConfiguredDirectory() {
		// The library's file store, the download path and the data cache all sit under the same
		// FILE_STORE root, for example FILE_STORE + "download/guide.pdf".
		assertEquals(FILE_STORE, com.soldanix.library.android.config.Config.getFileStoreDir());
		assertEquals(FILE_STORE + "download/guide.pdf", DownloadService.getInstance().getDownloadPath("guide.pdf"));
		DataCacheManager.getInstance().saveCache("stored.json", "[]");
		assertTrue(new File(FILE_STORE + "datacache/stored.json").isFile());
	}
}
