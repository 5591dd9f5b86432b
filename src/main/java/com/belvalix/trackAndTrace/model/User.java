package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

/**
 * The signed-in user (JSON "user"); the access token travels with it but is not a table column.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {

	@JsonProperty("id")
	@DatabaseField(id = true)
	private int id;

	@JsonProperty("access_token")
	private AccessToken accessToken;

	public AccessToken getAccessToken() {
		return accessToken;
	}

}
