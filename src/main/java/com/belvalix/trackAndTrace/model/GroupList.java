/*
 * Holds the parsed group list; saveGroups writes each group to the app's database.
 */
package com.belvalix.trackAndTrace.model;

import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.sql.SQLException;
import java.util.List;

/**
 * The groups response; JSON key "labels" fills the list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GroupList {

	@JsonProperty("labels")
	private List<Group> groups;

	public List<Group> getGroups() {
		return groups;
	}

	public void saveGroups() {
		for (Group group : groups) {
			try {
				// createOrUpdate inserts or updates by id. A failure is logged and the loop moves
				// on, so one bad group does not stop the rest.
				DatabaseHelper.getInstance().getDao(Group.class).createOrUpdate(group);
			} catch (SQLException e) {
				Crashlytics.logException(e);
			}
		}
	}
}
