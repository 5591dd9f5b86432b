/*
 * A name and reading pair taken as text from JSON. It has no database annotations, so it is never
 * stored.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One telemetry reading of an asset.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Measure {

	@JsonProperty("name")
	private String name;

	@JsonProperty("reading")
	private String reading;

	public String getName() {
		return name;
	}

	public String getReading() {
		return reading;
	}

}
