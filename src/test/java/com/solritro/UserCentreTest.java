/*
 * Signs in, opens the user centre from the home screen and checks the member's name, account, sex
 * and photo there. It then follows the links to the member's meetings and invitations. Signing out
 * finishes the user centre and clears the login. After that, the home screen's user centre tile
 * leads to the login screen.
 */
package com.solritro;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageView;

import com.solritro.page.MainActivity;
import com.solritro.page.MyInviteListActivity;
import com.solritro.page.MyMeetListActivity;
import com.solritro.page.PersonActivity;
import com.solritro.util.SolriTroUtil;

import org.junit.Test;

public class UserCentreTest extends AppTestCase {

	@Test
	public void userCentreShowsTheMemberAndSignOutSignsOut() {
		MainActivity main = signIn("bob", "bob2026");
		// The user_center view opens the centre here; after sign-out the layout_user_center tile
		// is clicked instead.
		click(main.findViewById(R.id.user_center));
		PersonActivity person = next(main, PersonActivity.class);
		View page = person.getWindow().getDecorView();
		// The member's data arrive after the screen opens, so the test waits for the name first.
		waitUntil(() -> text(page, R.id.txt_member_name).equals("Bob Miller"));
		assertEquals("bob", text(page, R.id.txt_member_account));
		assertEquals("Male", text(page, R.id.txt_member_sex));
		waitUntil(() -> ((ImageView) person.findViewById(R.id.img_photo)).getDrawable() != null);
		click(person.findViewById(R.id.layout_mymeet));
		next(person, MyMeetListActivity.class);
		click(person.findViewById(R.id.layout_myinvite));
		next(person, MyInviteListActivity.class);

		click(person.findViewById(R.id.txt_sign_out));
		assertTrue(person.isFinishing());
		assertFalse(SolriTroUtil.isLogin(main));
		// Once signed out, the user centre tile opens the login screen instead of the user centre.
		click(main.findViewById(R.id.layout_user_center));
		next(main, com.solritro.page.LoginActivity.class);
	}
}
