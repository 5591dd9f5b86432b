/*
 * The map screen's activity wires the menu to three features. Search looks up stored pins and
 * lists them in a dialog; a pick moves the map fragment to that pin. The group filter lists the
 * stored groups with an "unassigned" entry and hands the chosen group's id to the fragment. After
 * the pins load, the groups are fetched and then the groups' asset relations, one request after
 * the other. Both the chain and the dialogs act only through the map fragment looked up by its id.
 */
package com.belvalix.trackAndTrace;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.Toast;

import com.belvalix.trackAndTrace.model.AssetGroupRelationList;
import com.belvalix.trackAndTrace.model.Group;
import com.belvalix.trackAndTrace.model.GroupList;
import com.belvalix.trackAndTrace.model.MapPin;
import com.belvalix.trackAndTrace.model.UnassignedGroup;
import com.belvalix.trackAndTrace.request.AssetRelationsForGroupRequest;
import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.belvalix.trackAndTrace.request.GroupsRequest;
import com.belvalix.trackAndTrace.robospice.BaseRequestListener;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the map; offers the group filter, the pin search and sign-out, loads the groups after the
 * pins, and re-syncs the map when the app comes back from the background.
 */
public class MainActivity extends BaseActivity {

	public static final String TAG = "MainActivity";

	/**
	 * Index into the list that showGroupFilter builds, or -1 before any pick. The list is rebuilt
	 * on each opening, so the index names the same group only while the stored groups keep their
	 * count and order.
	 */
	private int mSelectedGroupIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void onResume() {
		// Read before BaseActivity's resume clears the flag.
		boolean wasInBackground = ((Application) getApplication()).wasInBackground;
		super.onResume();
		if (wasInBackground) {
			getMapFragment().retriggerSync();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The lookup runs on the main thread, once per submit. Returning true marks the
				// query as handled by this listener.
				showSearchResults(DatabaseHelper.getInstance().searchMapPins(query));
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// False leaves typing to the SearchView's default, so nothing is searched until
				// the query is submitted.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.group_filter:
				showGroupFilter();
				return true;
			case R.id.sign_out:
				signOut();
				return true;
			default:
				// Re-sync, map type and clustering are the map fragment's.
				return super.onOptionsItemSelected(item);
		}
	}

	private GoogleMapFragment getMapFragment() {
		return (GoogleMapFragment) getFragmentManager().findFragmentById(R.id.google_map_fragment);
	}

	private void showGroupFilter() {
		// A new list, so adding the unassigned entry leaves the list returned by DatabaseHelper
		// unchanged.
		final List<Group> groups = new ArrayList<Group>(DatabaseHelper.getInstance().getGroupsFromDatabase());
		Group unassigned = new UnassignedGroup();
		unassigned.setName(getString(R.string.unassigned_group));
		// The unassigned entry always comes last, so its index equals the number of stored groups;
		// with 3 groups it is index 3.
		groups.add(unassigned);

		final GroupAdapter adapter = new GroupAdapter(this, R.layout.group_item, groups);
		adapter.setSelectedIndex(mSelectedGroupIndex);
		new AlertDialog.Builder(this).setTitle(R.string.group_filter)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kept so the next opening of the dialog marks this entry again.
						mSelectedGroupIndex = which;
						adapter.setSelectedIndex(which);
						getMapFragment().filterByGroup(groups.get(which).getGroupId());
					}
				}).show();
	}

	private void showSearchResults(final List<MapPin> mapPins) {
		// Null and empty results are treated alike: a toast, and no dialog.
		if (mapPins == null || mapPins.isEmpty()) {
			Toast.makeText(this, R.string.no_search_results, Toast.LENGTH_SHORT).show();
			return;
		}
		List<String> labels = new ArrayList<String>();
		for (MapPin mapPin : mapPins) {
			// A pin with an asset shows as name and number, e.g. "Pump - 17"; a pin without one
			// (asset id 0) shows its tag number. Labels keep the pins' order, so the dialog's
			// index picks the matching pin.
			labels.add(mapPin.getAssetId() != 0 ? mapPin.getAssetName() + " - " + mapPin.getAssetNumber()
					: mapPin.getTagNum());
		}
		new AlertDialog.Builder(this).setTitle(R.string.search)
				.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getMapFragment().showMapPin(mapPins.get(which));
							}
						}).show();
	}

	private void signOut() {
		// The tables are emptied before RoboSpice's cache, whose clearing rebuilds some of them on
		// another thread.
		DatabaseHelper.getInstance().clearDatabase();
		removeUserData();
		startActivity(new Intent(this, LoginActivity.class));
		// Finishing keeps Back from returning to the map after sign-out.
		finish();
	}

	/**
	 * Loads the groups, then the asset-group relations of those groups; the map's progress item
	 * hides when both are in, or when either fails.
	 */
	public void performGroupsRequest() {
		getSpiceManager().execute(new GroupsRequest(), new GroupsRequestListener());
	}

	private void performAssetRelationsRequest(GroupList groupList) {
		// Stored pairs are dropped before the new relations are requested, so pairs of groups that
		// are no longer returned do not linger.
		DatabaseHelper.getInstance().clearAssetGroup();
		List<Integer> groupIds = new ArrayList<Integer>();
		for (Group group : groupList.getGroups()) {
			groupIds.add(group.getGroupId());
		}
		getSpiceManager().execute(new AssetRelationsForGroupRequest(groupIds), new AssetRelationsListener());
	}

	/**
	 * On success this step leaves the progress item shown, because the relations request still has
	 * to run.
	 */
	private class GroupsRequestListener extends FailureHidesProgressListener<GroupList> {
		@Override
		public void onRequestSuccess(GroupList groupList) {
			performAssetRelationsRequest(groupList);
		}
	}

	private class AssetRelationsListener extends FailureHidesProgressListener<AssetGroupRelationList> {
		@Override
		public void onRequestSuccess(AssetGroupRelationList relations) {
			getMapFragment().hideProgressBar();
		}
	}

	/**
	 * Calls super first so BaseRequestListener still sorts and logs the failure, then hides the
	 * progress item.
	 */
	private abstract class FailureHidesProgressListener<T> extends BaseRequestListener<T> {
		@Override
		public void onRequestFailure(SpiceException e) {
			super.onRequestFailure(e);
			getMapFragment().hideProgressBar();
		}
	}
}
