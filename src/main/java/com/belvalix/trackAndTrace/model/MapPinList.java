/*
 * JSON page of map pins with a total-record count. saveMapPins writes each pin to the local MapPin
 * table.
 */
package com.belvalix.trackAndTrace.model;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.j256.ormlite.field.DatabaseField;

import java.sql.SQLException;
import java.util.List;

public class MapPinList {
	public static String TAG = "MapPinList";

	@DatabaseField(id = true)
	private int id;

	@JsonProperty("map_pins")
	private List<MapPinWrapper> mapPins;

	/**
	 * Kept as a string, not parsed into a number.
	 */
	@JsonProperty("total_records")
	private String totalRecords;

	public List<MapPinWrapper> getMapPins() {
		return mapPins;
	}

	public void setMapPins(List<MapPinWrapper> mapPins) {
		this.mapPins = mapPins;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(String totalRecords) {
		this.totalRecords = totalRecords;
	}

	public void saveMapPins() {
		// Writes happen on a new thread, so the method returns before any pin is stored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (MapPinWrapper mapPinWrapper : mapPins) {
					try {
						// createOrUpdate keys on the pin's id, so fetching the same pin again
						// updates its row instead of adding another. A failure is logged and the
						// loop moves on to the next pin.
						DatabaseHelper.getInstance().getDao(MapPin.class).createOrUpdate(mapPinWrapper.getMapPin());
					} catch (SQLException e) {
						Crashlytics.logException(e);
					}
				}
			}
		}).start();
	}
}
