/*
 * Shows asset map pins on a Google map, clustered or not, and shows the details of a selected pin
 * in a sliding panel. onCreate starts a paged network load, and onCreateView builds the map and
 * cluster manager and fills them from pins stored in the database. Each page of the load adds pins
 * that have an asset and asks for the next page while pages come back full, and then asks the host
 * activity for groups. Two maps keyed by pin id link each cluster item to its pin data, and
 * selectedMarker holds the current selection, whose icon is swapped between normal and selected
 * images. Map type and the clustering flag are kept in shared preferences.
 */
package com.belvalix.trackAndTrace;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.belvalix.trackAndTrace.map.ClusterRender;
import com.belvalix.trackAndTrace.map.CustomClusterManager;
import com.belvalix.trackAndTrace.map.CustomNonHierarchicalDistanceBasedAlgorithm;
import com.belvalix.trackAndTrace.map.MapPinMarker;
import com.belvalix.trackAndTrace.model.Asset;
import com.belvalix.trackAndTrace.model.AssetGroup;
import com.belvalix.trackAndTrace.model.Location;
import com.belvalix.trackAndTrace.model.MapPin;
import com.belvalix.trackAndTrace.model.MapPinList;
import com.belvalix.trackAndTrace.model.MapPinWrapper;
import com.belvalix.trackAndTrace.model.Measure;
import com.belvalix.trackAndTrace.model.UnassignedGroup;
import com.belvalix.trackAndTrace.request.AssetDetailsRequest;
import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.belvalix.trackAndTrace.request.LocationSummaryRequest;
import com.belvalix.trackAndTrace.request.MapPinRequest;
import com.belvalix.trackAndTrace.robospice.BaseRequestListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.web.client.HttpClientErrorException;

/**
 * Fragment that is its own listener for cluster item clicks, map clicks and location client
 * connection events.
 */
public class GoogleMapFragment extends BaseFragment implements ClusterManager.OnClusterItemClickListener<MapPinMarker>,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, GoogleMap.OnMapClickListener {

    private static final String TAG = GoogleMapFragment.class.getSimpleName();
    /**
     * Keys in the BaseActivity.PREFS_NAME preferences file, read and written by the cluster and
     * map mode helpers below.
     */
    private static final String CLUSTERING_ENABLE_PREF_KEY = "clusterEnable";
    private static final String MAP_MODE_PREF_KEY = "mapMode";

    private View mRootView;
    private MapFragment mFragment;
    private GoogleMap mMap;

    /**
     * Padding in pixels left around the pin bounds when zoomInMarkers fits the camera.
     */
    private final int MAP_OFFSET = 100;
    /**
     * Camera centre and zoom used by setDefaultZoom after a database load and on resync.
     */
    private final double DEFAULT_LATITUDE = 41.850033;
    private final double DEFAULT_LONGITUDE = -87.6500523;
    private final int DEFAULT_ZOOM = 2;
    /**
     * Zoom used by showMapPin to close in on a single pin.
     */
    private final int MARKER_ZOOM = 25;
    /**
     * When mPage equals this, a successful page clears the existing items before adding its pins.
     */
    private final int DEFAULT_FIRST_PAGE = 1;

    /**
     * Page number of the running paged load, raised by one after each full page.
     */
    private int mPage;
    /**
     * Set by showProgressBar and cleared by hideProgressBar; it drives the menu progress item, and
     * retriggerSync does nothing while it is set.
     */
    private boolean mLoadingProgress;

    /**
     * Base of the directions link; the button appends "daddr=lat,lng", for example
     * "daddr=12.5,-3.25".
     */
    private final String GOOGLE_MAPS_URL =
            "http://maps.google.com/maps?";
    private final String DESTINATION_PARAMETER = "daddr=";

    //Map managers
    private CustomClusterManager<MapPinMarker> mClusterManager;
    /**
     * Renderer that also returns the drawn Marker for an item, or null when the item is not drawn
     * on its own.
     */
    private ClusterRender mClusterRender;

    //Map Pins list
    private HashMap<Integer, MapPin> mMapPins;
    /**
     * Both maps are keyed by pin id and filled together in addMarker; adding a pin again replaces
     * its entries.
     */
    private HashMap<Integer, MapPinMarker> mMapPinMarkers;
    /**
     * Null when no marker is selected.
     */
    private MapPinMarker selectedMarker;
    private Button mDrivingDirectionsButton;
    private LocationClient mLocationClient;
    private boolean mClusteringEnable;
    /**
     * The last details and summary requests are kept so a new selection can cancel them.
     */
    private AssetDetailsRequest mAssetDetailsRequest;
    private LocationSummaryRequest mLocationSummaryRequest;

    //Sliding panel
    private SlidingUpPanelLayout mSlidingPanel;
    private ImageView mUpDownIcon;

    /**
     * The maps are created here so they exist before any load callback or database fill uses them.
     */
    public GoogleMapFragment() {
        mMapPins = new HashMap<Integer, MapPin>();
        mMapPinMarkers = new HashMap<Integer, MapPinMarker>();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // The fragment is passed as both the connection and the failure listener; connect and
        // disconnect follow onStart and onStop.
        mLocationClient = new LocationClient(getActivity(), this, this);
        // The network load starts here, before the view and cluster manager are built in
        // onCreateView.
        startLoadingProcess();

        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.fragment_main, container, false);

        //Avoid reinitializing the map fragment
        if (mFragment == null) {
            mFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
        }
        // The clustering flag must be read before initializeMap, because initializeClusterManager
        // applies it to the renderer and manager.
        getSavedClusterSettings();
        // The panel is set up before loadMapPinsFromDatabase, which hides it, and initializeMap
        // runs before it, which creates mClusterManager.
        setSlidingPanel();
        initializeMap();
        loadMapPinsFromDatabase();
        // Lets the map-view menu action open the map type context menu with showContextMenu on the
        // root view.
        registerForContextMenu(mRootView);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        //Show progress bar as loading text when loading data
        MenuItem progress = menu.findItem(R.id.menu_progress);
        // onPrepareOptionsMenu runs again whenever showProgressBar or hideProgressBar invalidates
        // the menu.
        if (mLoadingProgress) {
            progress.setVisible(true);
        } else {
            progress.setVisible(false);
        }

        // Keeps the clustering item title in step with the current flag each time the menu is
        // prepared.
        setClusteringButton(menu.findItem(R.id.action_disable_clustering));
    }

    /**
     * Handle menu option selections presses.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Consumed here with no action; returning true stops further handling.
            case R.id.group_filter:
                break;
            case R.id.retrigger_sync:
                retriggerSync();
                break;
            case R.id.action_map_view_selector:
                mRootView.showContextMenu();
                break;
            case R.id.action_disable_clustering:
                // The flag is toggled first so the title set next names the opposite action.
                toggleClustering();
                setClusteringButton(item);

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Handle context menu option selections presses.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_map_terrain:

                handleMapModeChange(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            case R.id.action_map_satellite:
                handleMapModeChange(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case R.id.action_map_hybrid:
                handleMapModeChange(GoogleMap.MAP_TYPE_HYBRID);
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Handle map view selection change.
     */
    private void handleMapModeChange(int mapMode) {
        // The type is applied at once and saved, so initializeMap and the context menu check pick
        // it up later.
        mMap.setMapType(mapMode);
        saveMapModeToPrefs(mapMode);
    }

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.map_view_menu, menu);
        // Checks the entry matching the saved map type; getMenuIdForSavedType gives 0 for a type
        // with no entry.
        MenuItem item = menu.findItem(getMenuIdForSavedType());
        item.setChecked(true);
    }

    /**
     * Filters map pins based on group id
     *
     * @param groupId group id.
     */
    public void filterByGroup(int groupId) {

        try {
            List<MapPin> mapPins;
            // The unassigned group is matched as pins whose assetId is 0, not through the group
            // table.
            if (groupId == UnassignedGroup.UNASSIGNED_ID) {
                mapPins = DatabaseHelper.getInstance().getDao(MapPin.class).queryBuilder().where().eq("assetId", 0).query();
            } else {
                // Other groups use the subquery built by createFilterQuery.
                mapPins = DatabaseHelper.getInstance().getDao(MapPin.class).query(createFilterQuery(groupId).prepare());
            }

            filterMapPins(mapPins);

        } catch (SQLException e) {
            // On a database error the error is logged and the map is left as it was.
            Crashlytics.logException(e);
        }

    }

    /**
     * Create filtered conditions for map pin group
     *
     * @param groupId group id.
     * @return query builder for the map pins of the group.
     */
    private QueryBuilder<MapPin, Integer> createFilterQuery(int groupId) {

        // Stays null if building the query throws.
        QueryBuilder<MapPin, Integer> queryBuilder = null;

        try {

            //Create sub query for asset group
            Dao<AssetGroup, Integer> assetGroupDao = DatabaseHelper.getInstance().getDao(AssetGroup.class);
            QueryBuilder<AssetGroup, Integer> queryBuilderInner = assetGroupDao.queryBuilder();
            // Inner query: asset ids of the AssetGroup rows with this group id, used as the right
            // side of the IN condition below.
            queryBuilderInner.selectColumns("assetId");
            queryBuilderInner.where().eq("groupId", groupId);

            Dao<MapPin, Integer> mapPinDao = DatabaseHelper.getInstance().getDao(MapPin.class);
            queryBuilder = mapPinDao.queryBuilder();
            Where<MapPin, Integer> where = queryBuilder.where();

            //Filter the asset group with a subquery
            where.in("assetId", queryBuilderInner);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

        return queryBuilder;
    }

    /**
     * Filters and place marker in the map
     *
     * @param mapPins lis of map pins to be added.
     */
    private void filterMapPins(List<MapPin> mapPins) {

        // Any selection and its panel are cleared, because the selected pin may not be in the
        // filtered set.
        if (selectedMarker != null) {
            unselectMarker(selectedMarker);
            mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
        // Items are replaced and then clustered, since added items are not drawn until cluster()
        // runs.
        mClusterManager.clearItems();
        addMarkers(mapPins);

        mClusterManager.cluster();


        // Fits the camera to the filtered pins; an empty result leaves the camera where it is.
        zoomInMarkers(mapPins);
    }

    /**
     * Shows a marker in the map
     *
     * @param mapPin to be shown.
     */
    public void showMapPin(MapPin mapPin) {

        // unselectMarker is called even when nothing is selected; with selectedMarker null it
        // changes nothing.
        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        unselectMarker(selectedMarker);
        // The marker lookup uses the pin id. A pin that the load left off the map, one with no
        // asset, is added to it first.
        MapPinMarker mapPinMarker = mMapPinMarkers.get(mapPin.getId());
        if (mapPinMarker == null) {
            mapPinMarker = addMarker(mapPin);
            mClusterManager.cluster();
        }
        // Selecting opens the panel, starts the detail requests and swaps the icon before the
        // camera moves.
        selectMarker(mapPinMarker);
        mMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                        new LatLng(mapPin.getLatitude(), mapPin.getLongitude()), MARKER_ZOOM
                )
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connects on start and disconnects on stop, so the client is connected only while the
        // fragment is started.
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationClient.disconnect();
    }

    /**
     * Connection events are accepted but need no action here.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Set sliding panel default values.
     */
    private void setSlidingPanel() {

        mSlidingPanel = (SlidingUpPanelLayout) mRootView.findViewById(R.id.sliding_layout);
        mUpDownIcon = (ImageView) mSlidingPanel.findViewById(R.id.up_down_icon);
        // ViewHelper sets up the panel's default state and its up/down icon.
        ViewHelper.setSlidingPanel(mSlidingPanel, mUpDownIcon);
    }

    /**
     * Initialize Google Map status.
     */
    private void initializeMap() {

        // Needs mFragment, which onCreateView looks up before calling this.
        mMap = mFragment.getMap();
        setupDrivingDirectionsButton();

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Info windows, shown by selectMarker, use the app's adapter.
        mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(context));
        mMap.setMyLocationEnabled(true);
        // The saved map type is applied, with satellite when none is saved.
        mMap.setMapType(getMapModeFromPrefs());


        //Initialize the cluster manager
        initializeClusterManager();

    }

    private void setDefaultZoom() {
        // moveCamera jumps without animation, unlike the animateCamera calls used for pins.
        mMap.moveCamera(
                CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), DEFAULT_ZOOM));
    }

    private void setupDrivingDirectionsButton() {

        mDrivingDirectionsButton = (Button)mRootView.findViewById(R.id.driving_directions);
        mDrivingDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pin of the current selection; the button is meant to be used while a
                // marker is selected.
                MapPin selectedMapPin = mMapPins.get(selectedMarker.getId());
                Intent intent =
                        new Intent(Intent.ACTION_VIEW,
                                Uri.parse(GOOGLE_MAPS_URL + DESTINATION_PARAMETER
                                        + Double.toString(selectedMapPin.getLatitude()) + ","
                                        + Double.toString(selectedMapPin.getLongitude())));
                startActivity(intent);
            }
        });
    }

    private void initializeClusterManager() {
        // The manager receives camera changes and marker clicks from the map, so it can recluster
        // on zoom and report item clicks back through onClusterItemClick.
        mClusterManager = new CustomClusterManager<MapPinMarker>(context, mMap);

        //Cluster manager renderer
        mClusterRender = new ClusterRender(context, mMap, mClusterManager);
        mClusterManager.setRenderer(mClusterRender);

        //Custom algorithm
        mClusterManager.setAlgorithm(new CustomNonHierarchicalDistanceBasedAlgorithm<MapPinMarker>());

        mMap.setOnCameraChangeListener(mClusterManager);
        mMap.setOnMarkerClickListener(mClusterManager);
        mMap.setOnMapClickListener(this);
        mClusterManager.setOnClusterItemClickListener(this);

        // The saved clustering flag is pushed to both renderer and manager, as toggleClustering
        // also does.
        mClusterRender.setRenderAsCluster(mClusteringEnable);
        mClusterManager.setmClusteringEnable(mClusteringEnable);
    }

    /**
     * First page asset for pin request.
     */
    public void startLoadingProcess() {

        // Each full load restarts at page one, so its first page clears the old items.
        mPage = DEFAULT_FIRST_PAGE;
        showProgressBar();
        performMapPinRequest();
    }

    /**
     * Map pins request execution
     */
    private void performMapPinRequest() {

        MapPinRequest mapPinRequest = new MapPinRequest(mPage);
        // The page number is the cache key, so each page is cached under its own key.
        robospiceProvider.getSpiceManager().execute(mapPinRequest, mPage, -1L, new MapPinRequestListener());
    }

    /**
     * Trigger asset detail request of a given asset.
     * @param id asset id.
     */
    private void performAssetDetailsRequest(int id) {
        // The request for the pin chosen before is cancelled, as its answer may come after this one.
        if (mAssetDetailsRequest != null) {
            // Cancelling keeps a slow reply for an earlier pin from overwriting the panel of the
            // current one.
            robospiceProvider.getSpiceManager().cancel(mAssetDetailsRequest);
        }
        mAssetDetailsRequest = new AssetDetailsRequest(id);
        robospiceProvider.getSpiceManager().execute(mAssetDetailsRequest, id, -1L, new AssetDetailsListener());
    }

    private void performLocationSummaryRequest(String tagId) {
        // Same cancel-then-execute pattern as the details request, keyed by the tag id string.
        if (mLocationSummaryRequest != null) {
            robospiceProvider.getSpiceManager().cancel(mLocationSummaryRequest);
        }
        mLocationSummaryRequest = new LocationSummaryRequest(tagId);
        robospiceProvider.getSpiceManager().execute(mLocationSummaryRequest, tagId, -1L, new LocationSummaryListener());
    }

    private void addMarkers(List<MapPin> mapPins) {

        // Only adds items; callers must call cluster() to draw them.
        for (MapPin mapPin : mapPins) {
            addMarker(mapPin);
        }
    }

    private MapPinMarker addMarker(MapPin mapPin) {

        MapPinMarker item = new MapPinMarker(mapPin.getLatitude(), mapPin.getLongitude());
        item.setId(mapPin.getId());
        // The resource name is resolved with no default type, so it must include its type; 0 means
        // not found, and the default pin name is tried next.
        int imageResource = getResources().getIdentifier(mapPin.getPinResourceUrl(), null,
                context.getPackageName());
        if (imageResource == 0 ) {
            imageResource = getResources().getIdentifier(mapPin.getDefaultPinUrl(), null,
                    context.getPackageName());
        }
        item.setItemImage(imageResource);

        // The item is registered with the manager and in both id maps, and returned so showMapPin
        // can select it at once.
        mClusterManager.addItem(item);

        mMapPins.put(mapPin.getId(), mapPin);
        mMapPinMarkers.put(mapPin.getId(), item);
        return item;
    }

    private void zoomInMarkers(List<MapPin> mapPinList) {

        // LatLngBounds.Builder.build throws when no point was included, so an empty or null list
        // skips the camera move.
        if (mapPinList != null && mapPinList.size() > 0) {

            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (MapPin mapPin : mapPinList) {
                LatLng latLng = new LatLng(mapPin.getLatitude(), mapPin.getLongitude());
                builder.include(latLng);
            }
            LatLngBounds bounds = builder.build();
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, MAP_OFFSET));
        }
    }

    public void showProgressBar() {
        // The menu is only invalidated when the state changes, which reruns onPrepareOptionsMenu.
        if (!mLoadingProgress) {
            mLoadingProgress = true;
            getActivity().invalidateOptionsMenu();
        }
    }

    public void hideProgressBar() {
        if (mLoadingProgress) {
            mLoadingProgress = false;
            getActivity().invalidateOptionsMenu();
        }
    }

    private void toggleClustering() {
        // The new flag is applied to renderer and manager, saved, and followed by a forced refresh
        // and a recluster so the map redraws in the new mode.
        mClusteringEnable = !mClusteringEnable;

        mClusterRender.setRenderAsCluster(mClusteringEnable);
        mClusterManager.setmClusteringEnable(mClusteringEnable);
        saveClusterSettings(mClusteringEnable);

        triggerCameraChange();
        mClusterManager.cluster();
    }

    // Removing a null item makes the cluster manager refresh its markers
    private void triggerCameraChange() {

        mClusterManager.removeItem(null);
    }

    private void setClusteringButton(MenuItem item) {
        // The title names the action the item will perform, the opposite of the current state.
        if (mClusteringEnable) {
            item.setTitle(getString(R.string.disable_clustering));
        } else {
            item.setTitle(getString(R.string.enable_clustering));
        }
    }

    /**
     * Retrigger the sync when button is pressed from menu.
     */
    public void retriggerSync() {
        // Ignored while a load is running; otherwise the view is reset and the load restarts from
        // page one.
        if (!mLoadingProgress) {
            defaultMapState();
            startLoadingProcess();
        }
    }

    /**
     * Retrieves user preferences related clustering
     */
    private void getSavedClusterSettings() {

        SharedPreferences pref = getActivity().getSharedPreferences(BaseActivity.PREFS_NAME,
                Context.MODE_PRIVATE);
        // Clustering is on when no value is saved.
        mClusteringEnable = pref.getBoolean(CLUSTERING_ENABLE_PREF_KEY, true);
    }

    /**
     * Saves user preferences related clustering
     */
    private void saveClusterSettings(boolean enable) {

        SharedPreferences pref = getActivity().getSharedPreferences(BaseActivity.PREFS_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(CLUSTERING_ENABLE_PREF_KEY, enable);
        // commit writes the change before returning.
        edit.commit();
    }

    // Listener for MapPin request
    private class MapPinRequestListener extends BaseRequestListener<MapPinList> {
        @Override
        public void onRequestSuccess(MapPinList mapPins) {
            successMapPinsRequest(mapPins);
        }

        @Override
        public void onUnknownError(SpiceException e) {
            failMapPinsRequest();
        }

        @Override
        public void onUnauthorizedRequest(HttpClientErrorException e) {
            failMapPinsRequest();
        }

        @Override
        public void onCancelled(SpiceException e) {
            failMapPinsRequest();
        }

        @Override
        public void onOtherNetworkException(HttpClientErrorException e) {
            failMapPinsRequest();
        }
    }

    // Callback for refresh map request success
    private void successMapPinsRequest(MapPinList mapPins) {

        // A null result or list ends the load without further pages, and the items are still
        // reclustered.
        if (mapPins != null && mapPins.getMapPins() != null) {

            //Clear previous markers on the first page
            if (mPage == DEFAULT_FIRST_PAGE) {
                mClusterManager.clearItems();
            }

            // Pins with assetId 0 are dropped, as in the database load.
            addMarkers(getListOfMapPinsWithAssets(mapPins.getMapPins()));

            //A full page means more pins may follow
            if (mapPins.getMapPins().size() == MapPinRequest.PER_PAGE) {
                // For example, a page holding exactly PER_PAGE pins leads to a request for the
                // next page; a shorter page, even an empty one, ends the load.
                mPage++;
                performMapPinRequest();
            } else {
                ((MainActivity) getActivity()).performGroupsRequest();
            }
        }

        // Reclustering after every page makes pins appear as pages arrive.
        mClusterManager.cluster();
    }

    private void failMapPinsRequest() {
        // The spinner is cleared so retriggerSync can start a new load.
        hideProgressBar();
        Toast.makeText(context, R.string.map_loading_error, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onClusterItemClick(MapPinMarker mapPinMarker) {

        // The previous selection is restored to its normal icon before the new one is selected.
        if (selectedMarker != null) {
            unselectMarker(selectedMarker);
        }

        selectMarker(mapPinMarker);
        // Returning false lets the map's default marker-click handling run as well.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clicking empty map hides the panel and clears the selection.
        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        if (selectedMarker != null) {
            unselectMarker(selectedMarker);
        }
    }

    /**
     * Marks a map pin marker as selected
     * @param mapPinMarker Map marker that was selected.
     */
    private void selectMarker(MapPinMarker mapPinMarker) {

        showAssetDetailsPanel(mapPinMarker);
        Marker marker = mClusterRender.getMarker(mapPinMarker);
        // The selected image is stored on the item as well as on the drawn marker, so a marker
        // drawn later from a cluster shows it.
        int imageResource = getSelectedImageResourcePin(mapPinMarker);

        mapPinMarker.setItemImage(imageResource);
        if (marker != null) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
            marker.showInfoWindow();
        }

        // Recorded last; unselectMarker only acts while this field is set.
        selectedMarker = mapPinMarker;
    }

    /**
     * Unmarks a map pin marker as selected
     * @param mapPinMarker Map marker that was current selected.
     */
    private void unselectMarker(MapPinMarker mapPinMarker) {

        Marker marker = mClusterRender.getMarker(mapPinMarker);

        // The stored image is restored whenever a selection exists; the renderer returns null for
        // a marker inside a cluster, which then gets the image when it is drawn again.
        if (selectedMarker != null) {
            // The image is taken from the argument's pin, while the check above uses the field.
            int imageResource = getImageResourcePin(mapPinMarker);
            mapPinMarker.setItemImage(imageResource);
            if (marker != null) {
                marker.setIcon(BitmapDescriptorFactory.fromResource(imageResource));
            }
            selectedMarker = null;
        }
    }

    private void showAssetDetailsPanel(MapPinMarker mapPinMarker) {

        // The pin comes from mMapPins through the item id, so the item must have been added
        // through addMarker.
        MapPin mapPin = mMapPins.get(mapPinMarker.getId());
        showPanelTitle(mapPin);
        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

        // The pin shown before leaves no details behind, for a pin with no asset or a failed
        // request.
        ((TableLayout) mRootView.findViewById(R.id.telemetry_table)).removeAllViews();
        mRootView.findViewById(R.id.telemetry_title).setVisibility(View.INVISIBLE);
        ((TextView) mRootView.findViewById(R.id.asset_description)).setText("");
        ((TextView) mRootView.findViewById(R.id.last_seen)).setText("");

        // A pin with assetId 0 still sends a details request, with id 0.
        performAssetDetailsRequest(mapPin.getAssetId());
        performLocationSummaryRequest(Integer.toString(mapPin.getTagId()));
    }

    // Listener for asset details request
    private class AssetDetailsListener extends BaseRequestListener<Asset> {

        /**
         * Only success is handled here; other outcomes use BaseRequestListener's handling.
         */
        @Override
        public void onRequestSuccess(Asset asset) {
            showAssetDetail(asset);
        }
    }

    private class LocationSummaryListener extends BaseRequestListener<Location> {
        @Override
        public void onRequestSuccess(Location loc) {
            setLastSeenLocation(loc);
        }
    }

    private void showAssetDetail(Asset asset) {

        //Telemetry title
        TextView telemetryTitle = (TextView) mRootView.findViewById(R.id.telemetry_title);

        //Remove previous telemetry readings
        TableLayout tableLayout = (TableLayout)mRootView.findViewById(R.id.telemetry_table);
        // Rows from the previous reply are removed so readings do not pile up.
        tableLayout.removeAllViews();

        // The telemetry title is shown only when there is at least one reading.
        if (asset.getMeasures().size() > 0) {
            telemetryTitle.setVisibility(View.VISIBLE);
            fillTelemetryTable(asset.getMeasures(), tableLayout);
        } else {
            telemetryTitle.setVisibility(View.INVISIBLE);
        }

        //Asset description
        TextView assetDescription = (TextView) mRootView.findViewById(R.id.asset_description);
        assetDescription.setText(asset.getDescription());
    }

    private void fillTelemetryTable(List<Measure> measures, TableLayout tableTelemetries) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (Measure measure : measures) {
            // Each measure gets one inflated row of name and reading, added in list order.
            TableRow row= (TableRow)inflater.inflate(R.layout.telemetry_row, null);

            TextView telemetryName = (TextView)row.findViewById(R.id.row_title);
            telemetryName.setText(measure.getName());

            TextView telemetryReading = (TextView)row.findViewById(R.id.row_value);
            telemetryReading.setText(measure.getReading());

            tableTelemetries.addView(row);
        }
    }

    private void showPanelTitle(MapPin mapPin) {

        setPanelTitles(mapPin);
        TextView assetLatLng = (TextView) mRootView.findViewById(R.id.lat_lng);
        // ViewHelper formats the coordinates for display.
        assetLatLng.setText(ViewHelper.formatLatitudeLongitude(mapPin.getLatitude(), mapPin.getLongitude()));

        TextView tagNumber = (TextView) mRootView.findViewById(R.id.tag_number);
        tagNumber.setText(mapPin.getTagNum());
    }

    private void setPanelTitles(MapPin mapPin) {

        TextView headerTitle = (TextView) mRootView.findViewById(R.id.header_title);
        TextView headerSubTitle = (TextView) mRootView.findViewById(R.id.header_subtitle);

        // An assetId of 0 means no asset, so the tag number becomes the title and the subtitle is
        // cleared.
        if (mapPin.getAssetId() != 0) {
            headerTitle.setText(mapPin.getAssetNumber());
            headerSubTitle.setText(mapPin.getAssetName());
        } else {
            headerTitle.setText(mapPin.getTagNum());
            headerSubTitle.setText("");
        }
    }

    private void setLastSeenLocation(Location location) {

        TextView lastSeenLocation = (TextView) mRootView.findViewById(R.id.last_seen);
        String lastSeen = location.getLastSeenLocation();
        // Gives text like "Dock - 5 minutes ago"; if the time does not parse, the exception is
        // swallowed and the text ends as "Dock - ".
        lastSeen += " - ";

        try {
            lastSeen += DateUtils.getRelativeTimeSpanString(ViewHelper.parseDate(location.getLastSeenTime()));
        } catch (ParseException pe) {
        }

        lastSeenLocation.setText(lastSeen);
    }

    public void loadMapPinsFromDatabase() {

        // Hides the panel and drops all items before refilling from the database.
        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        mClusterManager.clearItems();

        try {
            // Loads stored pins whose assetId is not 0, matching the filter applied to network
            // pages.
            List<MapPin> mapPins = DatabaseHelper.getInstance().
                    getDao(MapPin.class).queryBuilder().where().
                    not().eq("assetId", 0).query();
            addMarkers(mapPins);
        } catch (SQLException e) {
            Crashlytics.logException(e);
        }

        mClusterManager.cluster();
        // The camera is reset to the default view, not fitted to the loaded pins.
        setDefaultZoom();
    }

    private List<MapPin> getListOfMapPinsWithAssets(Collection<MapPinWrapper> mapPinWrappers) {

        Iterator<MapPinWrapper> it = mapPinWrappers.iterator();
        MapPinWrapper mapPinWrapper;
        List<MapPin> mapPins = new ArrayList<MapPin>();

        while (it.hasNext()) {
            mapPinWrapper = it.next();
            // Keeps only wrapped pins with a non-zero asset id, in iteration order.
            if (mapPinWrapper.getMapPin().getAssetId() != 0) {
                mapPins.add(mapPinWrapper.getMapPin());
            }
        }

        return mapPins;
    }

    private void defaultMapState() {

        // Hides the panel, resets the camera and clears any selection before a resync.
        mSlidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        setDefaultZoom();
        if (selectedMarker != null) {
            unselectMarker(selectedMarker);
        }
    }

    /**
     * Gets pin image resource id
     * @param mapPinMarker: map pin marker.
     */
    private int getImageResourcePin(MapPinMarker mapPinMarker) {

        // Same lookup and fallback as addMarker, using the pin stored for the item's id.
        int imageResource = getResources().getIdentifier(mMapPins.get(mapPinMarker.getId()).getPinResourceUrl(), null,
                context.getPackageName());
        if (imageResource == 0 ) {
            imageResource = getResources().getIdentifier(mMapPins.get(mapPinMarker.getId()).getDefaultPinUrl(), null,
                    context.getPackageName());
        }

        return imageResource;
    }

    /**
     * Gets selected pin image resource id
     * @param mapPinMarker: map pin marker.
     */
    private int getSelectedImageResourcePin(MapPinMarker mapPinMarker) {

        // Like getImageResourcePin, with the selected pin names and the default selected pin as
        // fallback.
        int imageResource = getResources().getIdentifier(mMapPins.get(mapPinMarker.getId()).getSelectedPinResourceUrl(), null,
                context.getPackageName());
        if (imageResource == 0 ) {
            imageResource = getResources().getIdentifier(mMapPins.get(mapPinMarker.getId()).getDefaultSelectedPinUrl(), null,
                    context.getPackageName());
        }

        return imageResource;
    }

    private int getMapModeFromPrefs() {

        SharedPreferences pref = getActivity().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
        // Satellite when no map mode is saved.
        return pref.getInt(MAP_MODE_PREF_KEY, GoogleMap.MAP_TYPE_SATELLITE);
    }

    private void saveMapModeToPrefs(int mode) {

        SharedPreferences pref = getActivity().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
        pref.edit().putInt(MAP_MODE_PREF_KEY, mode).commit();
    }

    private int getMenuIdForSavedType() {

        int mapMode = getMapModeFromPrefs();
        int menuId;

        // Maps the saved map type to its context menu entry; any other type gives 0.
        switch (mapMode) {
            case GoogleMap.MAP_TYPE_HYBRID:
                menuId = R.id.action_map_hybrid;
                break;
            case GoogleMap.MAP_TYPE_SATELLITE:
                menuId = R.id.action_map_satellite;
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                menuId = R.id.action_map_terrain;
                break;
            default:
                menuId = 0;
                break;
        }

        return menuId;
    }
}
