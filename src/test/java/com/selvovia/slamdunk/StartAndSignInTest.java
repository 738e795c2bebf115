/*
 * Covers app start and sign-in. The splash hands off to login or the log screen after a delay, and
 * leaving or recreating the splash must not start screens twice. LoginActivity stores a signed-in
 * user without its password under the "user" data key, and shows a message for each kind of
 * refused sign-in.
 */
package com.selvovia.slamdunk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selvovia.application.HESApp;
import com.selvovia.slamdunk.activities.LogActivity;
import com.selvovia.slamdunk.activities.LoginActivity;
import com.selvovia.slamdunk.activities.SplashActivity;
import com.selvovia.util.WebServices;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartAndSignInTest extends AppTestCase {

	@Test
	public void startWithoutUserOpensLogin() {
		long started = System.currentTimeMillis();
		launch(SplashActivity.class);
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Login may start only after at least 2.9 seconds.
		assertTrue(System.currentTimeMillis() - started >= 2900);
	}

	@Test
	public void leftSplashOpensNothingAndARotatedOneOpensOnce() throws Exception {
		// A splash taken through pause, stop and destroy must start nothing. A recreated one
		// starts login once: after a 500 ms sleep and idle, no second intent is queued.
		Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
		ActivityController<SplashActivity> rotated = Robolectric.buildActivity(SplashActivity.class).setup();
		rotated.recreate();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		Thread.sleep(500);
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startWithStoredUserOpensLogAndRestoresUser() {
		signInJordan();
		// The in-memory user and web-service credentials are cleared, so the splash must restore
		// them from stored data (id 7 and a non-empty key).
		HESApp.user = null;
		WebServices.user_id = 0;
		WebServices.user_key = null;
		launch(SplashActivity.class);
		assertEquals(LogActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("7", HESApp.user.getValue("id"));
		assertEquals(7, WebServices.user_id);
		assertTrue(WebServices.user_key.length() > 0);
	}

	@Test
	public void signInStoresUserAndOpensLog() {
		LoginActivity login = launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.f_login_txtEmail)).setText("jordan@example.com");
		((EditText) login.findViewById(R.id.f_login_txtPassword)).setText("hoops");
		login.findViewById(R.id.f_login_btnSignin).performClick();
		assertEquals(LogActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// Exactly one user row is stored, and it has no password value.
		assertEquals(1, HESApp.getData("user", false).size());
		assertNull(HESApp.getData("user", false).getModel(0).getValue("password"));
		assertEquals("Jordan", HESApp.user.getValue("first_name"));
	}

	@Test
	public void refusedSignInsShowTheirMessages() {
		LoginActivity login = launch(LoginActivity.class);
		// Each row gives an email, a password and the expected message prefix. Calling onSignIn
		// directly bypasses the text fields.
		String[][] cases = {
				{"jordan@example.com", "wrong", "Your email and password could not be verified"},
				{"", "", "Your email and password could not be verified"},
				{"nopass@example.com", "", "You haven't created a mobile password"},
				{"barred@example.com", "court", "Your organization does not allow mobile connectivity"}};
		for (String[] c : cases) {
			login.onSignIn(c[0], c[1]);
			assertTrue(message(dialog("Error")).startsWith(c[2]));
			dialog("Error").dismiss();
		}
		// No refused attempt stores a user.
		assertEquals(0, HESApp.getData("user", false).size());
	}
}
