/*
 * Checks that sign-out drops the user, the saved pins and groups, and the shared preferences, and
 * returns to a login form that stays open. Also checks that coming back after a long stay in the
 * background starts a new sync.
 */
package com.belvalix.trackAndTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.belvalix.trackAndTrace.model.Group;
import com.belvalix.trackAndTrace.model.MapPin;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SignOutAndBackgroundTest extends AppTestBase {

	@Test
	public void signingOutClearsTheUserDataAndShowsTheLoginForm() {
		MainActivity main = signIn().get();
		// Six saved pins mean the sync finished before the sign-out.
		waitFor(() -> !loading(main) && count(MapPin.class) == 6);

		clickMenu(main, R.id.sign_out);

		assertTrue(main.isFinishing());
		assertFalse(follow(main, LoginActivity.class).get().isFinishing());
		assertNull(UserManager.getInstance().getCurrentUser());
		assertEquals(0, count(MapPin.class) + count(Group.class));
		assertTrue(main.getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
		// Re-reading UserManager finds no user, so the app shows the login form instead of
		// skipping it.
		UserManager.init(RuntimeEnvironment.getApplication());
		assertFalse(startApp().get().isFinishing());
	}

	@Test
	public void comingBackFromTheBackgroundSyncsAgain() throws Exception {
		ActivityController<MainActivity> controller = signIn();
		Activity main = controller.get();
		waitFor(() -> !loading(main));
		map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.5, 5.945), 10));

		// A brief pause and resume starts no load and keeps zoom 10; after a real 2.5-second pause
		// the resume starts a sync that resets the zoom to 2.
		controller.pause().resume();
		idle(500, () -> false);
		assertFalse(loading(main));
		assertEquals(10, map(main).getCameraPosition().zoom, 0);

		controller.pause();
		Thread.sleep(2500);
		controller.resume();
		waitFor(() -> loading(main));
		assertEquals(2, map(main).getCameraPosition().zoom, 0);
		waitFor(() -> !loading(main));
	}
}
