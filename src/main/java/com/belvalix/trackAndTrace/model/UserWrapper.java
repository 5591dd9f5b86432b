package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wraps the user under the JSON key "user".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserWrapper {

	@JsonProperty("user")
	private User user;

	public User getUser() {
		return user;
	}

}
