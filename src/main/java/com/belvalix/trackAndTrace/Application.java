/*
 * Sets up the request helper with the app domain, the user manager and the database helper when
 * the process starts. It also tracks whether the app went to the background: when an activity
 * pauses, a timer sets wasInBackground after 2000 ms. If another activity resumes before then, the
 * timer is cancelled and the flag is cleared.
 */
package com.belvalix.trackAndTrace;

import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.belvalix.trackAndTrace.request.RequestHelper;

import java.util.Timer;
import java.util.TimerTask;

public class Application extends android.app.Application {

	private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
	private Timer mActivityTransitionTimer;
	private TimerTask mActivityTransitionTimerTask;
	public boolean wasInBackground;

	@Override
	public void onCreate() {
		super.onCreate();

		String domain = getString(R.string.app_domain);
		RequestHelper.init(domain);
		UserManager.init(this);

		DatabaseHelper.init(this, getString(R.string.db_name), getResources()
				.getInteger(R.integer.db_version));
	}

	public void startActivityTransitionTimer() {
		this.mActivityTransitionTimer = new Timer();
		this.mActivityTransitionTimerTask = new TimerTask() {
			public void run() {
				// Runs on the Timer's own thread, not the main thread.
				Application.this.wasInBackground = true;
			}
		};

		this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
				MAX_ACTIVITY_TRANSITION_TIME_MS);
	}

	public void stopActivityTransitionTimer() {
		if (this.mActivityTransitionTimerTask != null) {
			this.mActivityTransitionTimerTask.cancel();
		}

		if (this.mActivityTransitionTimer != null) {
			this.mActivityTransitionTimer.cancel();
		}

		// Cleared on every resume, so the flag only reads true between the timer firing and the
		// next resume.
		this.wasInBackground = false;
	}

}
