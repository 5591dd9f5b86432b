/*
 * Holds the signed-in user in memory, mirrored as Jackson JSON under one preferences key. The
 * constructor reads that key once; if the stored JSON cannot be parsed, the failure is logged and
 * no user is held. setCurrentUser and removeCurrentUser change the memory copy first and then the
 * stored one.
 */
package com.belvalix.trackAndTrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belvalix.trackAndTrace.model.User;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Keeps the signed-in user, with its access token, in the app's preferences so that it survives a
 * restart; init must run before any getInstance call.
 */
public class UserManager {

	private static final String TAG = "UserManager";
	private static final String CURRENT_USER_PREF_KEY = "currentUser";

	private static UserManager instance;

	private final SharedPreferences preferences;
	private final ObjectMapper mapper = new ObjectMapper();
	/**
	 * Null when nobody is signed in or the stored JSON could not be read.
	 */
	private User currentUser;

	private UserManager(Context context) {
		preferences = context.getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
		String json = preferences.getString(CURRENT_USER_PREF_KEY, null);
		if (json != null) {
			try {
				currentUser = mapper.readValue(json, User.class);
			} catch (IOException e) {
				Log.e(TAG, "Stored user could not be read " + e.getMessage());
			}
		}
	}

	public static void init(Context context) {
		// Each call builds a new instance that reads the preferences again and replaces the
		// earlier one.
		instance = new UserManager(context);
	}

	public static UserManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("You must initialize UserManager before call getInstance");
		}
		return instance;
	}

	public User getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(User user) {
		// Set before serializing, so if writing fails the memory copy and the stored copy differ
		// until the next start.
		currentUser = user;
		try {
			// commit writes synchronously, so the user is on disk before this method returns.
			preferences.edit().putString(CURRENT_USER_PREF_KEY, mapper.writeValueAsString(user)).commit();
		} catch (IOException e) {
			Log.e(TAG, "User could not be stored " + e.getMessage());
		}
	}

	public void removeCurrentUser() {
		currentUser = null;
		preferences.edit().remove(CURRENT_USER_PREF_KEY).commit();
	}

}
