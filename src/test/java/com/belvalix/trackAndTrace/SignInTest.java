/*
 * Checks the login screen. A good sign-in stores the user's API key and opens MainActivity, and a
 * stored user skips the form. Bad input is caught before anything is sent, and a wrong password or
 * a stopped server each shows its own toast. On every path the loading overlay ends up gone.
 */
package com.belvalix.trackAndTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestBase {

	@Test
	public void goodCredentialsStoreTheUserAndOpenTheMap() {
		Activity login = startApp().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());

		typeCredentials(login, EMAIL, PASSWORD);
		// The login activity finishes once the sign-in answer is in, and the stored API key is the
		// one that answer carried.
		waitFor(login::isFinishing);

		assertEquals("demo-api-key", UserManager.getInstance().getCurrentUser().getAccessToken().getApiKey());
		assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
		follow(login, MainActivity.class);
	}

	@Test
	public void aStoredUserGoesStraightToTheMapAfterARestart() {
		signIn();
		// Re-initialising UserManager stands for a restart, so a new login activity finishes at
		// once and moves on to the map.
		UserManager.init(RuntimeEnvironment.getApplication());

		Activity login = startApp().get();

		assertTrue(login.isFinishing());
		follow(login, MainActivity.class);
	}

	@Test
	public void eachFailingFieldShowsItsErrorAndSendsNothing() {
		Activity login = startApp().get();
		EditText email = login.findViewById(R.id.email);
		EditText password = login.findViewById(R.id.password);

		// The email is checked before the password: once the email is valid its error clears and
		// the password error shows, and "short" is rejected as invalid.
		typeCredentials(login, "", PASSWORD);
		assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
		typeCredentials(login, "not-an-email", PASSWORD);
		assertEquals(login.getString(R.string.error_invalid_email), email.getError().toString());
		typeCredentials(login, EMAIL, "");
		assertNull(email.getError());
		assertEquals(login.getString(R.string.error_field_required), password.getError().toString());
		typeCredentials(login, EMAIL, "short");
		assertEquals(login.getString(R.string.error_invalid_password), password.getError().toString());

		// None of the failing inputs shows the overlay or starts an activity.
		assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsInvalidCredentials() {
		Activity login = startApp().get();
		typeCredentials(login, EMAIL, "wrong-password");

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.invalid_credentials), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
		// The login screen stays open for another try.
		assertFalse(login.isFinishing());
	}

	@Test
	public void unreachableServerShowsNetworkError() {
		// With the server stopped before the attempt, the network error shows and no user is
		// stored.
		server.stop();
		Activity login = startApp().get();
		typeCredentials(login, EMAIL, PASSWORD);

		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(login.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.findViewById(R.id.loading_layout).getVisibility());
		assertNull(UserManager.getInstance().getCurrentUser());
	}
}
