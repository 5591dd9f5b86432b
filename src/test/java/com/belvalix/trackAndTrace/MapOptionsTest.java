/*
 * Checks the main screen's options menu: the map type dialog, the clustering switch, the zoom at
 * which clustering stops, and re-sync. The map type and the clustering choice are both checked
 * again on a new MainActivity built by Robolectric. zoom() centres every camera move on PIN_AREA.
 * waitForMarkers() waits for an exact marker count, since clustering changes how many markers the
 * map holds.
 */
package com.belvalix.trackAndTrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MapOptionsTest extends AppTestBase {

	/**
	 * The centre for every zoom in these tests, close to the sample pins' coordinates.
	 */
	private static final LatLng PIN_AREA = new LatLng(49.5, 5.945);

	private static void zoom(Activity main, float zoom) {
		map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(PIN_AREA, zoom));
	}

	private static void waitForMarkers(Activity main, int markers) {
		waitFor(() -> map(main).getMarkers().size() == markers);
	}

	@Test
	public void theMapTypeIsChosenFromTheContextMenuAndKept() {
		MainActivity main = signIn().get();
		// A fresh sign-in starts on satellite, the type checked in row 1 of the dialog; clicking
		// row 0 switches to terrain.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(main).getMapType());

		clickMenu(main, R.id.action_map_view_selector);
		ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertTrue(((MenuItem) types.getAdapter().getItem(1)).isChecked());
		types.performItemClick(types.getChildAt(0), 0, 0);

		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(main).getMapType());
		// A second MainActivity built from scratch also shows terrain, so the choice is kept
		// outside the activity that made it.
		Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(GoogleMap.MAP_TYPE_TERRAIN, map(restarted).getMapType());
	}

	@Test
	public void theClusteringSwitchFlipsItsTitleAndIsKept() {
		MainActivity main = signIn().get();
		waitFor(() -> !loading(main));
		// With clustering on, all five asset pins show as one marker at the starting camera.
		waitForMarkers(main, 1);
		assertEquals(main.getString(R.string.disable_clustering), clusteringTitle(main));

		clickMenu(main, R.id.action_disable_clustering);

		assertEquals(main.getString(R.string.enable_clustering), clusteringTitle(main));
		waitForMarkers(main, 5);
		// Zooming out to 3 and running the looper for a full second still leaves five markers,
		// because clustering stays off.
		zoom(main, 3);
		idle(1000, () -> false);
		assertEquals(5, map(main).getMarkers().size());
		Activity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the new activity's options menu to exist before reading the switch's title.
		waitFor(() -> menu(restarted) != null);
		assertEquals(main.getString(R.string.enable_clustering), clusteringTitle(restarted));
	}

	private static String clusteringTitle(Activity main) {
		return menu(main).findItem(R.id.action_disable_clustering).getTitle().toString();
	}

	@Test
	public void fromZoomTwentyNothingIsClustered() {
		MainActivity main = signIn().get();
		waitFor(() -> !loading(main));
		waitForMarkers(main, 1);

		// Zoom 20 splits the cluster into its five markers, and zoom 2 joins them into one again.
		zoom(main, 20);
		waitForMarkers(main, 5);
		zoom(main, 2);
		waitForMarkers(main, 1);
	}

	@Test
	public void reSyncClearsTheSelectionResetsTheCameraAndLoadsAgain() {
		// With a pin selected, re-sync starts loading at once, hides the panel and resets the
		// camera to zoom 2 at a fixed latitude, then runs to the end.
		MainActivity main = syncedMap(5);
		map(main).tapMarker(map(main).getMarkers().get(0));
		assertEquals(PanelState.COLLAPSED, settle(panel(main)));

		clickMenu(main, R.id.retrigger_sync);

		assertTrue(loading(main));
		assertEquals(PanelState.HIDDEN, settle(panel(main)));
		CameraPosition camera = map(main).getCameraPosition();
		assertEquals(2, camera.zoom, 0);
		assertEquals(41.850033, camera.target.latitude, 1e-6);
		waitFor(() -> !loading(main));
	}

	@Test
	public void reSyncDoesNothingWhileLoading() {
		MainActivity main = signIn().get();
		assertTrue(loading(main));
		// Zoom 10 is set while the first load runs; a re-sync asked for during it must leave the
		// zoom at 10, where a real re-sync resets it to 2.
		zoom(main, 10);

		clickMenu(main, R.id.retrigger_sync);

		assertEquals(10, map(main).getCameraPosition().zoom, 0);
		waitFor(() -> !loading(main));
		assertFalse(loading(main));
	}
}
