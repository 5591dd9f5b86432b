/*
 * Jackson fills both keys from the sign-in response. ORMLite stores them as one row under an id of
 * its own.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

/**
 * The keys that sign every request after sign-in.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessToken {

	/**
	 * Generated by the database on insert; it has no JSON counterpart.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@JsonProperty("api_key")
	@DatabaseField
	private String apiKey;

	@JsonProperty("user_key")
	@DatabaseField
	private String userKey;

	public String getApiKey() {
		return apiKey;
	}

	public String getUserKey() {
		return userKey;
	}

}
