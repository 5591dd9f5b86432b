package com.belvalix.trackAndTrace.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.util.List;

/**
 * An asset's details; its telemetry readings come with it but are not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Asset {

	@JsonProperty("id")
	@DatabaseField(id = true)
	private int id;

	@JsonProperty("description")
	@DatabaseField
	private String description;

	@JsonProperty("measures")
	private List<Measure> measures;

	public String getDescription() {
		return description;
	}

	public List<Measure> getMeasures() {
		return measures;
	}

}
