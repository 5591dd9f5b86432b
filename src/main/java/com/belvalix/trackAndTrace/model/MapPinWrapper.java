/*
 * JSON wrapper for one "map_pin" entry; unknown keys beside it are ignored instead of failing the
 * parse.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MapPinWrapper {
	
	@JsonProperty("map_pin")
	private MapPin mapPin;

	public MapPin getMapPin() {
		return mapPin;
	}

	public void setMapPin(MapPin mapPin) {
		this.mapPin = mapPin;
	}

	

}
