/*
 * Covers the login screen in three situations: empty input, a client token with wrong and right
 * passwords, and a token the server does not know. The home screen is started first whenever a
 * valid client token must already exist. After a sign-in, the test reads back the user type and
 * name from the application and the login screen's prefilled fields. It also checks that the
 * stored preferences do not hold the password.
 */
package com.solritro;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.solritro.page.LoginActivity;
import com.solritro.page.MainActivity;
import com.solritro.util.SolriTroUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	@Test
	public void emptyNameOrPasswordIsRefusedWithoutARequest() {
		LoginActivity login = start(LoginActivity.class);
		click(login.findViewById(R.id.btn_login));
		assertEquals(login.getString(R.string.please_input_username), ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.edit_username)).setText("alice");
		click(login.findViewById(R.id.btn_login));
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
		// Lets any pending work run, so that the toast count below would include a toast from a
		// request if one had been sent.
		waitUntil(() -> true);
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(login.isFinishing());
	}

	@Test
	public void wrongPasswordFailsAndRightPasswordSignsInAndOnlyTheNameIsKept() {
		start(MainActivity.class);
		// The password check needs the client token that the home screen obtains.
		waitUntil(() -> app().getToken().length() > 0);
		LoginActivity login = logIn("alice", "wrong");
		waitUntil(() -> login.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SolriTroUtil.isLogin(login));
		assertFalse(login.isFinishing());

		signIn("alice", "alice2026");
		assertEquals(1, app().getUserType());
		assertEquals("alice", app().getUsername());
		LoginActivity again = start(LoginActivity.class);
		// A fresh login screen prefills the saved name, but the password field stays empty and the
		// password is absent from the stored preferences.
		assertEquals("alice", ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.edit_password)).getText().toString());
		assertFalse(app().getSharedPreferences("login_account", 0).getAll().containsValue("alice2026"));
	}

	@Test
	public void unknownTokenIsReportedAsExpired() {
		// A token the server does not know is reported as a token timeout, not as a wrong
		// password.
		app().setToken("not-a-token");
		LoginActivity login = logIn("alice", "alice2026");
		waitUntil(() -> login.getString(R.string.login_token_timeout).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(SolriTroUtil.isLogin(login));
	}
}
