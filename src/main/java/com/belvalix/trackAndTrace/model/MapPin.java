/*
 * A pin parsed by Jackson and stored by ORMLite in one row. The pin's own image names and the
 * fixed default names are all built from the same prefix and suffix.
 */
package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

/**
 * A tag's place on the map; asset id 0 means the tag carries no asset. The pin image names a
 * drawable: "blue" gives drawable/pin_blue and, selected, drawable/pin_blue_selected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MapPin {

	private static final String PIN_PREFIX = "drawable/pin_";
	private static final String SELECTED_SUFFIX = "_selected";
	private static final String DEFAULT_PIN = "default";

	/**
	 * The API's id is the row key, so there is one stored row per pin id.
	 */
	@JsonProperty("id")
	@DatabaseField(id = true)
	private int id;

	@JsonProperty("latitude")
	@DatabaseField
	private double latitude;

	@JsonProperty("longitude")
	@DatabaseField
	private double longitude;

	/**
	 * Zero means no asset. MainActivity then labels the pin by its tag number in place of the
	 * asset name and number.
	 */
	@JsonProperty("asset_id")
	@DatabaseField
	private int assetId;

	@JsonProperty("asset_name")
	@DatabaseField
	private String assetName;

	@JsonProperty("asset_number")
	@DatabaseField
	private String assetNumber;

	@JsonProperty("tag_id")
	@DatabaseField
	private int tagId;

	@JsonProperty("tag_num")
	@DatabaseField
	private String tagNum;

	@JsonProperty("pin_image")
	@DatabaseField
	private String pinImage;

	public int getId() {
		return id;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getAssetId() {
		return assetId;
	}

	public String getAssetName() {
		return assetName;
	}

	public String getAssetNumber() {
		return assetNumber;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTagNum() {
		return tagNum;
	}

	public String getPinResourceUrl() {
		// Plain string concatenation; a null pinImage yields "drawable/pin_null".
		return PIN_PREFIX + pinImage;
	}

	public String getSelectedPinResourceUrl() {
		return PIN_PREFIX + pinImage + SELECTED_SUFFIX;
	}

	/**
	 * Does not depend on the pin's image, so every pin gets the same default name,
	 * "drawable/pin_default".
	 */
	public String getDefaultPinUrl() {
		return PIN_PREFIX + DEFAULT_PIN;
	}

	public String getDefaultSelectedPinUrl() {
		return PIN_PREFIX + DEFAULT_PIN + SELECTED_SUFFIX;
	}

}
