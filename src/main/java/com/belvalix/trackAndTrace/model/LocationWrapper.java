package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wraps the location summary under the JSON key "location".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LocationWrapper {

	@JsonProperty("location")
	private Location location;

	public Location getLocation() {
		return location;
	}

}
