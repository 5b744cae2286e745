/*
 * Starts the app's launcher activity under the Robolectric runner and lets its background work
 * run. It then prints what the home screen shows. The static block fills in the server URLs before
 * the test runs, but only where they have not been set already. The test pumps the main looper for
 * a few seconds, reports whether a client token came back, and prints the view tree. Galleries and
 * their images are printed one way, and visible text views are printed as buttons, tiles or plain
 * text.
 */
package com.solritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solritro.application.SolriTroApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part only: starts the manifest's launcher activity under Robolectric, which stands in for
 * Android, lets its background work finish and prints what the home screen shows.
 * Run: mvn -q test -Dtest=Start (the server setting defaults to the stand-in server on 127.0.0.1:8039).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static {
		// The port comes from solritro.port unless set otherwise. Each URL property keeps a value
		// passed on the command line and otherwise gets this server plus its own path.
		String server = "http://127.0.0.1:" + System.getProperty("solritro.port", "8039") + "/";
		System.setProperty("solritro.api.url", System.getProperty("solritro.api.url", server + "Api/"));
		System.setProperty("solritro.admin.url", System.getProperty("solritro.admin.url", server + "solritro-api/"));
	}

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.solritro");
		// The activity class is resolved by name from the launch intent, so the test follows
		// whatever the manifest declares as the launcher.
		Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Thirty rounds of 100 ms, about three seconds, each followed by running what has been
		// posted to the main looper, so finished background results reach the UI.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		String token = ((SolriTroApplication) home.getApplication()).getToken();
		// An empty token means the client login got no answer from the server.
		System.out.println("server: " + System.getProperty("solritro.api.url") + (token.isEmpty() ? " (no answer)" : " (client token received)"));
		System.out.println(home.getClass().getSimpleName() + " shows:");
		print(home.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Gallery is tested before ViewGroup because a Gallery is also a ViewGroup. Otherwise its
		// images would be walked as ordinary children.
		if (view instanceof Gallery) {
			Gallery gallery = (Gallery) view;
			System.out.println("  gallery: " + gallery.getAdapter().getCount() + " item(s)");
			for (int i = 0; i < gallery.getChildCount(); i++) {
				ImageView image = (ImageView) gallery.getChildAt(i);
				// Each image's tag is printed, together with whether a drawable has replaced the
				// default.
				System.out.println("    " + image.getTag() + (image.getDrawable() != null ? " (picture shown)" : " (default picture)"));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && view.isShown()) {
			// Button is checked first because Button is a TextView. Text inside a RelativeLayout
			// that has an id counts as a home tile, and all other text is plain.
			String kind = view instanceof Button ? "button"
					: view.getParent() instanceof RelativeLayout && ((View) view.getParent()).getId() != View.NO_ID ? "tile" : "text";
			System.out.println("  " + kind + ": " + ((TextView) view).getText());
		}
	}
}
