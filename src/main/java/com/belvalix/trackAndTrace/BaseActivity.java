/*
 * Base for the app's activities. It starts its SpiceManager in onStart and asks it to stop in
 * onStop. Its onPause and onResume drive the Application background timer. removeUserData clears
 * the current user, the spice cache and the shared preferences file.
 */
package com.belvalix.trackAndTrace;

import android.app.Activity;
import android.content.SharedPreferences;

import com.belvalix.trackAndTrace.robospice.RobospiceProvider;
import com.belvalix.trackAndTrace.services.JsonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

public class BaseActivity extends Activity implements RobospiceProvider {

	public static final String PREFS_NAME = "Track&Trace";

	private SpiceManager spiceManager = new SpiceManager(
			JsonSpringAndroidSpiceService.class);

	@Override
	protected void onResume() {
		// Pausing one activity and resuming the next within 2000 ms cancels the timer, so
		// switching screens is not counted as going to the background.
		super.onResume();
		((Application) this.getApplication()).stopActivityTransitionTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((Application) this.getApplication()).startActivityTransitionTimer();
	}

	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
	}

	@Override
	protected void onStop() {
		// shouldStop is called before super.onStop so pending requests are released while the
		// activity is still valid.
		spiceManager.shouldStop();
		super.onStop();
	}

	@Override
	public SpiceManager getSpiceManager() {
		return spiceManager;
	}

	public void setSpiceManager(SpiceManager spiceManager) {
		this.spiceManager = spiceManager;
	}

	protected void removeUserData() {
		UserManager.getInstance().removeCurrentUser();
		getSpiceManager().removeAllDataFromCache();
		removeSharedPreferences();
	}

	protected void removeSharedPreferences() {
		SharedPreferences pref = getSharedPreferences(BaseActivity.PREFS_NAME,
				MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.clear();
		// commit writes synchronously and returns only after the file is saved.
		edit.commit();
	}

}
