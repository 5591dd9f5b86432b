/*
 * Shows the login layout and starts crash reporting. If a user is already stored, it closes itself
 * and opens MainActivity, skipping the form.
 */
package com.belvalix.trackAndTrace;

import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

public class LoginActivity extends BaseActivity {

	public static final String TAG = "LoginActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.activity_login);
		if (UserManager.getInstance().getCurrentUser() != null) {
			launchMainActivity();
		}

	}

	private void launchMainActivity() {
		finish();
		Intent intent = new Intent(this, MainActivity.class);
		// SINGLE_TOP reuses a MainActivity already at the top of the stack instead of creating
		// another.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

}
