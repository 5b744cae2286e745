package com.solritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.solritro.application.SolriTroApplication;
import com.solritro.page.LoginActivity;
import com.solritro.page.MainActivity;
import com.solritro.util.SolriTroUtil;
import com.soldanix.library.android.config.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SolriTroServer;

/**
 * Shared set-up: one stand-in server for the run, the app's server setting pointed at it, a file store of the run's own,
 * and signing in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/** The directory where the library keeps its caches and downloads during the run. */
	protected static final String FILE_STORE;

	static {
		try {
			if (System.getProperty("solritro.api.url") == null) {
				int port = new SolriTroServer(0, Paths.get("stubs")).getPort();
				System.setProperty("solritro.api.url", "http://127.0.0.1:" + port + "/Api/");
				System.setProperty("solritro.admin.url", "http://127.0.0.1:" + port + "/solritro-api/");
			}
			Config.ConfigParams params = new Config().new ConfigParams();
			params.fileStoreDir = Files.createTempDirectory("solritro").toString();
			Config.initConfig(RuntimeEnvironment.getApplication(), params);
			FILE_STORE = params.fileStoreDir + "/";
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	protected static SolriTroApplication app() {
		return (SolriTroApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while background threads finish their work. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Waits until the screen's list came from the server and its progress is gone. */
	protected static ListView loaded(Activity screen, int count) {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		waitUntil(() -> list.getAdapter().getCount() == count && screen.findViewById(R.id.layout_progress).getVisibility() == View.GONE);
		return list;
	}

	/** Clicks the view and runs what the click posted, as a dialog's buttons do. */
	protected static void click(View view) {
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> activity) {
		return start(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		T started = Robolectric.buildActivity(activity, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/** Starts the activity that {@code from} asked for, checking that it is the expected one. */
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return start(expected, intent);
	}

	/** Fills in the login screen and presses its button. */
	protected static LoginActivity logIn(String username, String password) {
		LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.edit_username)).setText(username);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		click(login.findViewById(R.id.btn_login));
		return login;
	}

	/** The client login of the home screen, then the member's sign-in through the login screen. */
	protected static MainActivity signIn(String username, String password) {
		MainActivity main = start(MainActivity.class);
		waitUntil(() -> app().getToken().length() > 0);
		LoginActivity login = logIn(username, password);
		waitUntil(login::isFinishing);
		assertTrue(SolriTroUtil.isLogin(main));
		return main;
	}
}
