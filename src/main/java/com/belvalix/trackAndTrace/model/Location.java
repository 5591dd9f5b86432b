/*
 * Both values are kept as the API's raw strings; nothing here parses the time or the location
 * text.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Where and when a tag was last seen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

	@JsonProperty("last_seen_location")
	private String lastSeenLocation;

	@JsonProperty("last_seen_time")
	private String lastSeenTime;

	public String getLastSeenLocation() {
		return lastSeenLocation;
	}

	public String getLastSeenTime() {
		return lastSeenTime;
	}

}
