/*
 * Drives the main screen's group filter dialog and search box after a sign-in and sync. It checks
 * which pins stay on the map, how the chosen row and pin are highlighted, and what the details
 * panel shows. Each test starts from synced(), so both dialogs list the full data. Rows are
 * clicked by position through choose(), on the list of the latest dialog.
 */
package com.belvalix.trackAndTrace;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvalix.trackAndTrace.model.AssetGroup;
import com.google.android.gms.maps.GoogleMap;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FilterAndSearchTest extends AppTestBase {

	/**
	 * Returns the main screen only once loading has ended and four AssetGroup rows are counted,
	 * the state every test here builds on.
	 */
	private MainActivity synced() {
		MainActivity main = signIn().get();
		waitFor(() -> !loading(main) && count(AssetGroup.class) == 4);
		return main;
	}

	/**
	 * Reads the list through ShadowDialog.getLatestDialog, so it must run straight after the menu
	 * click that opens the group dialog.
	 */
	private static ListView openGroups(MainActivity main) {
		clickMenu(main, R.id.group_filter);
		return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
	}

	/**
	 * Passes the position as both the position and the row id, with no row view, so the list's
	 * click listener sees a plain row choice.
	 */
	private static void choose(ListView list, int position) {
		list.performItemClick(null, position, position);
	}

	@Test
	public void choosingAGroupLeavesItsPinsAndHighlightsIt() {
		MainActivity main = synced();
		GoogleMap map = map(main);

		ListView groups = openGroups(main);
		// Builds row 0's view straight from the adapter to read it: Forklifts with a count of 2,
		// the two pins expected on the map once it is chosen.
		View forklifts = groups.getAdapter().getView(0, null, groups);
		assertEquals("Forklifts", ((TextView) forklifts.findViewById(R.id.group_name)).getText().toString());
		assertEquals("2", ((TextView) forklifts.findViewById(R.id.group_count)).getText().toString());
		choose(groups, 0);

		// Waits until the map holds exactly two markers and both forklift pins are found by their
		// coordinates.
		waitFor(() -> map.getMarkers().size() == 2 && markerAt(map, 49.5005, 5.9440) != null
				&& markerAt(map, 49.5012, 5.9461) != null);
		// A fresh dialog is opened to check that row 0 now carries the highlighted background
		// colour.
		groups = openGroups(main);
		assertEquals(main.getColor(R.color.highlighted_color),
				((ColorDrawable) groups.getAdapter().getView(0, null, groups).getBackground()).getColor());
	}

	@Test
	public void theUnassignedRowShowsThePinsWithNoAsset() {
		MainActivity main = synced();
		ListView groups = openGroups(main);
		// Three rows are listed; choosing the third, position 2, leaves only the single pin at
		// 49.4995, 5.9503 on the map.
		assertEquals(3, groups.getAdapter().getCount());

		choose(groups, 2);

		waitFor(() -> map(main).getMarkers().size() == 1 && markerAt(map(main), 49.4995, 5.9503) != null);
	}

	@Test
	public void choosingASearchResultShowsItsPin() {
		MainActivity main = synced();
		SearchView search = (SearchView) menu(main).findItem(R.id.search).getActionView();

		// Submitting "forklift" opens a results dialog with two rows, each reading as the asset
		// name, a dash and the code that later shows as the header title.
		search.setQuery("forklift", true);
		ListView results = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("Forklift Bravo - FL-002", results.getAdapter().getItem(1));
		choose(results, 1);

		// Choosing a result collapses the panel to its header and centres the camera on the pin.
		// Once all five pins are back on the map, the chosen one carries the selected blue icon.
		assertEquals(PanelState.COLLAPSED, settle(panel(main)));
		assertEquals("FL-002", text(main, R.id.header_title));
		assertEquals(49.5012, map(main).getCameraPosition().target.latitude, 1e-9);
		waitFor(() -> map(main).getMarkers().size() == 5);
		assertEquals(R.drawable.pin_blue_selected, markerAt(map(main), 49.5012, 5.9461).getIcon().getResourceId());
		waitFor(() -> text(main, R.id.asset_description).length() > 0);

		// A pin with no asset, which the load leaves off the map, is found by its tag number.
		search.setQuery("TAG-105", true);
		results = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("TAG-105", results.getAdapter().getItem(0));
		choose(results, 0);

		assertEquals("TAG-105", text(main, R.id.header_title));
		assertEquals(49.4995, map(main).getCameraPosition().target.latitude, 1e-9);
		// Six markers now: the five with assets plus the asset-less pin that the search put on the
		// map, drawn with the selected red icon while FL-002 returns to plain blue.
		waitFor(() -> map(main).getMarkers().size() == 6 && text(main, R.id.last_seen).startsWith("Gate 1"));
		assertEquals(R.drawable.pin_red_selected, markerAt(map(main), 49.4995, 5.9503).getIcon().getResourceId());
		// No details of the pin shown before are left under a pin with no asset.
		assertEquals("", text(main, R.id.asset_description));
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.telemetry_table)).getChildCount());
		assertEquals(R.drawable.pin_blue, markerAt(map(main), 49.5012, 5.9461).getIcon().getResourceId());
	}

	@Test
	public void aSearchWithNoMatchSaysSo() {
		MainActivity main = synced();
		SearchView search = (SearchView) menu(main).findItem(R.id.search).getActionView();

		// A query that matches nothing is reported through the no_search_results toast.
		search.setQuery("no such pin", true);

		assertEquals(main.getString(R.string.no_search_results), ShadowToast.getTextOfLatestToast());
	}
}
