package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * A group's asset ids as the API sends them (JSON "label"), and, stored, one asset-group pair a
 * row.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetGroup {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int assetId;

	@JsonProperty("label_id")
	@DatabaseField
	private int groupId;

	@JsonProperty("asset_ids")
	private List<Integer> assetIds;

	public AssetGroup() {
	}

	public AssetGroup(int assetId, int groupId) {
		this.assetId = assetId;
		this.groupId = groupId;
	}

	public List<Integer> getAssetIds() {
		return assetIds;
	}

	public int getGroupId() {
		return groupId;
	}

}
