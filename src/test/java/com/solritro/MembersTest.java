/*
 * Covers finding members, member details, invitations between members and opening a member from a
 * scanned QR badge. The find helper shows the search bar, searches, expects exactly one row and
 * opens that member's detail. The invite helper builds on it to send an invitation from the dialog
 * on the detail screen. The scan test builds an NV21 camera frame around a generated QR code and
 * feeds it to the capture screen through the camera's preview callback. When the code is read, the
 * member's detail opens from the contact list.
 */
package com.solritro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solritro.page.*;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class MembersTest extends AppTestCase {

	/** Searches the members by the keyword, checks that the named member alone is found and opens the member's detail. */
	private static MeetingMemberDetailActivity find(String keyword, String name) {
		MeetingMemberListActivity members = start(MeetingMemberListActivity.class);
		// The unfiltered list, three members, has to be shown before the search bar is used.
		loaded(members, 3);
		click(members.findViewById(R.id.img_search));
		assertEquals(View.VISIBLE, members.findViewById(R.id.layout_search).getVisibility());
		((EditText) members.findViewById(R.id.edit_keyword)).setText(keyword);
		click(members.findViewById(R.id.btn_search));
		// The search has to narrow the list to a single row; 'loaded' is passed the new expected
		// count of 1.
		ListView list = loaded(members, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, text(row, R.id.txt_city_name));
		click(row);
		MeetingMemberDetailActivity detail = next(members, MeetingMemberDetailActivity.class);
		assertEquals(name, text(detail.getWindow().getDecorView(), R.id.txt_member_name));
		// The detail's duty line must repeat the row's subtitle, which ties the row to the detail.
		assertEquals(text(row, R.id.txt_about), text(detail.getWindow().getDecorView(), R.id.txt_member_duty));
		return detail;
	}

	/** Signs in, finds the member by name and sends an invitation from the member's detail. */
	private static void invite(String username, String password, String name, String content) {
		signIn(username, password);
		MeetingMemberDetailActivity detail = find(name, name);
		// The detail's send button opens a dialog. That dialog has its own button with the same
		// id, and that one actually sends.
		click(detail.findViewById(R.id.btn_send));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_send_content)).setText(content);
		click(dialog.findViewById(R.id.btn_send));
		waitUntil(() -> detail.getString(R.string.member_invite_send_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchFindsAMemberByNameWithTheDetail() {
		signIn("alice", "alice2026");
		View detail = find("bob", "Bob Miller").getWindow().getDecorView();
		assertEquals("Researcher", text(detail, R.id.txt_member_duty));
		assertEquals("bob@example.org", text(detail, R.id.txt_member_email));
		assertEquals("Thames Foundation", text(detail, R.id.txt_member_organization));
	}

	@Test
	public void aListReplacedByASearchIsLetGo() {
		signIn("alice", "alice2026");
		MeetingMemberListActivity members = start(MeetingMemberListActivity.class);
		// Only a weak reference to the first adapter is kept, so the test itself does not keep it
		// alive.
		WeakReference<Object> all = new WeakReference<>(loaded(members, 3).getAdapter());
		click(members.findViewById(R.id.img_search));
		((EditText) members.findViewById(R.id.edit_keyword)).setText("bob");
		click(members.findViewById(R.id.btn_search));
		loaded(members, 1);
		// Garbage collection is requested until the replaced adapter is cleared; if the screen
		// kept a reference to the old list, the wait would never succeed.
		waitUntil(() -> {
			System.gc();
			return all.get() == null;
		});
	}

	@Test
	public void invitationsAreSeenAndAgreedToOrRejected() {
		// Two different members invite the same member, so that member receives two invitations,
		// the first one first.
		invite("bob", "bob2026", "Alice Chen", "Coffee after the forum?");
		invite("chen", "chen2026", "Alice Chen", "Shall we share a taxi?");
		signIn("alice", "alice2026");
		MyInviteListActivity invites = start(MyInviteListActivity.class);
		ListView list = loaded(invites, 2);
		View fromBob = list.getAdapter().getView(0, null, list);
		assertEquals("Bob Miller", text(fromBob, R.id.txt_city_name));
		assertEquals("Coffee after the forum?", text(fromBob, R.id.txt_about));
		click(fromBob.findViewById(R.id.agree));
		// Agreeing hides the first row's agree button, and rejecting hides the second row's reject
		// button.
		waitUntil(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.agree).getVisibility() == View.GONE);
		click(list.getAdapter().getView(1, null, list).findViewById(R.id.reject));
		waitUntil(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.reject).getVisibility() == View.GONE);

		// A fresh list from the server shows neither row with an agree button, so both answers
		// were stored.
		ListView again = loaded(start(MyInviteListActivity.class), 2);
		for (int i = 0; i < 2; i++) {
			assertEquals(View.GONE, again.getAdapter().getView(i, null, again).findViewById(R.id.agree).getVisibility());
		}
	}

	@Test
	public void socialContactListsMembersAndAScannedBadgeOpensItsMember() throws Exception {
		signIn("alice", "alice2026");
		MemberContactListActivity contacts = start(MemberContactListActivity.class);
		ListView list = loaded(contacts, 3);
		assertEquals("Chen Ming", text(list.getAdapter().getView(2, null, list), R.id.txt_city_name));
		click(contacts.findViewById(R.id.img_camra));
		// The capture screen is built from the intent that the camera icon started, so it receives
		// the same extras.
		ActivityController<MipcaActivityCapture> scan = Robolectric.buildActivity(MipcaActivityCapture.class,
				shadowOf(contacts).getNextStartedActivity()).setup();
		MipcaActivityCapture capture = scan.get();

		// the camera's part: a preview frame (NV21) that shows Bob's badge
		BitMatrix badge = new QRCodeWriter().encode("M1002", BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame for 640x480 is a full-size luma plane plus half as much chroma:
		// 640*480*3/2 = 460800 bytes.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// A luma of 255 makes the background white, and the chroma value 128 adds no colour.
		Arrays.fill(frame, 0, 640 * 480, (byte) 255);
		Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// The 300x300 code is centred with its corner at x 170 and y 90, since (640-300)/2
				// = 170 and (480-300)/2 = 90. Dark modules are written as 0.
				frame[(y + 90) * 640 + x + 170] = badge.get(x, y) ? 0 : (byte) 255;
			}
		}
		// The capture screen's camera is read through reflection so that frames can be pushed into
		// its preview callback.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		shadowOf(camera).invokePreviewCallback(new byte[frame.length]); // a frame without a code: go on scanning
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame);
		// A frame that decodes finishes the capture screen, and pausing it releases the camera.
		assertTrue(capture.isFinishing());
		scan.pause();
		assertTrue(shadowOf(camera).isReleased());
		View member = next(contacts, MeetingMemberDetailActivity.class).getWindow().getDecorView();
		// The member's details load after the screen opens, so the test waits for the name before
		// checking the other fields.
		waitUntil(() -> text(member, R.id.txt_member_name).equals("Bob Miller"));
		assertEquals("Researcher", text(member, R.id.txt_member_duty));
		assertEquals("bob@example.org", text(member, R.id.txt_member_email));
		assertEquals("Thames Foundation", text(member, R.id.txt_member_organization));
	}
}
