/*
 * Checks the map screen against a data file that adds 500 asset-less pins to the sample data, so
 * the pins come in two pages, and gives one tag an unreadable last-seen time. The tests cover what
 * a sync saves and draws, the details panel filled by tapping markers, and the directions link.
 * They also cover a restart that finds the server stopped. Markers are found by their coordinates
 * with markerAt, and most checks poll the map or the saved row counts through waitFor.
 */
package com.belvalix.trackAndTrace;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.belvalix.trackAndTrace.model.AssetGroup;
import com.belvalix.trackAndTrace.model.Group;
import com.belvalix.trackAndTrace.model.MapPin;
import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.io.File;
import java.time.Instant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MapTest extends AppTestBase {

	/** The sample data plus 500 pins with no asset, so that the pins take two pages, and a bad time. */
	@Override
	protected File dataFile() throws Exception {
		// Reads the base file as a JSON tree, so that pins are added and the fifth tag's
		// last_seen_time is set to the word "yesterday" before the tree is written to a temp file
		// returned in its place.
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(super.dataFile());
		ArrayNode pins = (ArrayNode) data.get("pins");
		// Pins get ids 1000 to 1499, all at latitude -30 and 0.01 degrees of longitude apart, all
		// on tag 105 with a red image; with the six sample pins that makes 506 saved rows.
		for (int i = 0; i < 500; i++) {
			pins.addObject().put("id", 1000 + i).put("latitude", -30).put("longitude", i * 0.01)
					.put("tag_id", 105).put("pin_image", "red");
		}
		((ObjectNode) data.get("tags").get(4)).put("last_seen_time", "yesterday");
		File file = File.createTempFile("api-data", ".json");
		mapper.writeValue(file, data);
		return file;
	}

	@Test
	public void syncSavesEveryPageAndDrawsAMarkerPerPinWithAnAsset() throws Exception {
		// Only pins with an asset are drawn, five markers, while all 506 pins, four asset groups
		// and two groups end up saved.
		GoogleMap map = map(syncedMap(5));

		assertEquals(R.drawable.pin_blue, markerAt(map, 49.5005, 5.9440).getIcon().getResourceId());
		assertEquals(R.drawable.pin_red, markerAt(map, 49.4987, 5.9478).getIcon().getResourceId());
		DatabaseHelper db = DatabaseHelper.getInstance();
		waitFor(() -> count(MapPin.class) == 506 && count(AssetGroup.class) == 4);
		assertEquals(2, db.getDao(Group.class).countOf());
	}

	@Test
	public void tappingAMarkerFillsThePanelAndTappingTheMapHidesIt() {
		MainActivity main = syncedMap(5);
		GoogleMap map = map(main);
		Marker marker = markerAt(map, 49.5005, 5.9440);

		// The tap fills the header at once from the pin: code, asset name, latitude and longitude
		// to six decimals, and tag number. It also swaps the marker to its selected icon.
		map.tapMarker(marker);

		assertEquals("FL-001", text(main, R.id.header_title));
		assertEquals("Forklift Alpha", text(main, R.id.header_subtitle));
		assertEquals("49.500500, 5.944000", text(main, R.id.lat_lng));
		assertEquals("TAG-100", text(main, R.id.tag_number));
		assertEquals(R.drawable.pin_blue_selected, marker.getIcon().getResourceId());

		// A second pin tapped before the first pin's answers arrive gets its own details.
		Marker generator = markerAt(map, 49.4987, 5.9478);
		map.tapMarker(generator);

		assertEquals(PanelState.COLLAPSED, settle(panel(main)));
		assertEquals("GEN-001", text(main, R.id.header_title));
		TableLayout telemetry = main.findViewById(R.id.telemetry_table);
		// Waits for the generator's description and last seen, then idles 500 ms; the panel must
		// still hold GEN-001's two telemetry rows, with 64 C first.
		waitFor(() -> text(main, R.id.asset_description).length() > 0 && text(main, R.id.last_seen).length() > 0);
		idle(500, () -> false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.telemetry_title).getVisibility());
		assertEquals(2, telemetry.getChildCount());
		assertEquals("64 C", ((TextView) telemetry.getChildAt(0).findViewById(R.id.row_value)).getText().toString());
		assertEquals("Backup generator, 60 kVA", text(main, R.id.asset_description));
		// The last-seen text joins the place name, a dash and DateUtils' relative span for the
		// tag's last-seen instant.
		assertEquals("Power House - " + DateUtils.getRelativeTimeSpanString(
				Instant.parse("2026-12-17T16:45:00Z").toEpochMilli()), text(main, R.id.last_seen));
		// Selecting the generator puts the first marker back on its plain blue icon.
		assertEquals(R.drawable.pin_blue, marker.getIcon().getResourceId());

		// Tapped while the pin is inside a cluster, the map still takes the selection off it.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.5, 5.945), 2));
		waitFor(() -> map.getMarkers().size() == 1);
		// tapMap clears the selection even though the generator's marker is inside the single
		// cluster; zooming to 21 brings it back with its plain red icon.
		map.tapMap(new LatLng(0, 0));

		assertEquals(PanelState.HIDDEN, settle(panel(main)));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.5, 5.945), 21));
		waitFor(() -> markerAt(map, 49.4987, 5.9478) != null);
		assertEquals(R.drawable.pin_red, markerAt(map, 49.4987, 5.9478).getIcon().getResourceId());
	}

	@Test
	public void drivingDirectionsOpenTheMapsUrlOfThePin() {
		MainActivity main = syncedMap(5);
		map(main).tapMarker(markerAt(map(main), 49.4987, 5.9478));

		// The directions button starts an ACTION_VIEW intent whose maps URL carries the pin's
		// coordinates as daddr.
		main.findViewById(R.id.driving_directions).performClick();

		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://maps.google.com/maps?daddr=49.4987,5.9478", intent.getDataString());
	}

	@Test
	public void anUnreadableLastSeenTimeLeavesOnlyThePlace() {
		MainActivity main = syncedMap(5);
		// This pin's tag has the unreadable time, so last_seen keeps the place and the dash with
		// nothing after them.
		map(main).tapMarker(markerAt(map(main), 49.5031, 5.9415));

		waitFor(() -> text(main, R.id.last_seen).length() > 0);
		assertEquals("Dock 3 - ", text(main, R.id.last_seen));
	}

	@Test
	public void aFailedPageShowsTheErrorAndLeavesTheSavedPins() {
		syncedMap(5);
		waitFor(() -> count(MapPin.class) == 506);
		// The server is stopped only after all 506 pins are saved, so the restarted activity's
		// sync fails with data already stored.
		server.stop();

		MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();

		waitFor(() -> ShadowToast.getLatestToast() != null && !loading(restarted));
		assertEquals(restarted.getString(R.string.map_loading_error), ShadowToast.getTextOfLatestToast());
		// Despite the error toast, zooming in still draws the five saved pins with assets.
		map(restarted).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.5, 5.945), 21));
		waitFor(() -> map(restarted).getMarkers().size() == 5);
	}
}
