package com.belvalix.trackAndTrace;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's info-window adapter: the pin details show in the sliding panel, so a marker gets no
 * window of its own.
 */
public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

	private final Context context;

	public MapInfoWindowAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return new View(context);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}
}
