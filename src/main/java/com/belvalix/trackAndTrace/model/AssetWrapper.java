package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Wraps the asset under the JSON key "asset".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetWrapper {

	@JsonProperty("asset")
	private Asset asset;

	public Asset getAsset() {
		return asset;
	}

}
