package com.belvalix.trackAndTrace;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.belvalix.trackAndTrace.request.DatabaseHelper;
import com.belvalix.trackAndTrace.request.RequestHelper;
import com.belvalix.trackAndTrace.services.JsonSpringAndroidSpiceService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubApiServer;

/**
 * Runs the app as Android would under Robolectric: the stub API server on loopback, the app pointed
 * at it, and the spice service bound when an activity asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String EMAIL = "demo@example.com";
	protected static final String PASSWORD = "secret123";

	protected StubApiServer server;
	private ServiceController<JsonSpringAndroidSpiceService> service;

	@Before
	public void startServerAndService() throws Exception {
		server = StubApiServer.start(0, dataFile());
		RequestHelper.init("http://127.0.0.1:" + server.getPort() + "/");
		service = bindSpiceService();
	}

	/** Android's part: the service that an activity's SpiceManager binds to. */
	static ServiceController<JsonSpringAndroidSpiceService> bindSpiceService() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		ServiceController<JsonSpringAndroidSpiceService> service =
				Robolectric.buildService(JsonSpringAndroidSpiceService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, JsonSpringAndroidSpiceService.class), service.get().onBind(new Intent()));
		return service;
	}

	@After
	public void stopServerAndService() throws Exception {
		server.stop();
		service.destroy();
		// The helper outlives the test's application; the next application makes its own.
		DatabaseHelper.getInstance().close();
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	protected File dataFile() throws Exception {
		return new File("stubs/api-data.json");
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	protected static void waitFor(BooleanSupplier condition) {
		if (!idle(10000, condition)) {
			fail("timed out");
		}
	}

	/** Idles the main looper until the condition holds or the time is up. */
	protected static boolean idle(long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		return false;
	}

	protected static ActivityController<LoginActivity> startApp() {
		return Robolectric.buildActivity(LoginActivity.class).setup();
	}

	protected static void typeCredentials(Activity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in_button).performClick();
	}

	/** Opens the activity that the given one started, as Android would. */
	protected static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
			fail("expected " + type.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Signs in from the app's start and opens the map. */
	protected ActivityController<MainActivity> signIn() {
		Activity login = startApp().get();
		typeCredentials(login, EMAIL, PASSWORD);
		waitFor(login::isFinishing);
		return follow(login, MainActivity.class);
	}

	protected static Menu menu(Activity activity) {
		return shadowOf(activity).getOptionsMenu();
	}

	protected static void clickMenu(Activity activity, int id) {
		menu(activity).performIdentifierAction(id, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static boolean loading(Activity activity) {
		return menu(activity) == null || menu(activity).findItem(R.id.menu_progress).isVisible();
	}

	protected static GoogleMap map(Activity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/** Signs in, waits for the sync to end and zooms in far enough that no pin is clustered. */
	protected MainActivity syncedMap(int markers) {
		MainActivity main = signIn().get();
		waitFor(() -> !loading(main));
		map(main).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(49.5, 5.945), 21));
		waitFor(() -> map(main).getMarkers().size() == markers
				&& map(main).getMarkers().stream().allMatch(marker -> marker.getIcon().getResourceId() != 0));
		// Lets the markers' moves from their old cluster end.
		idle(500, () -> false);
		return main;
	}

	protected static Marker markerAt(GoogleMap map, double latitude, double longitude) {
		for (Marker marker : map.getMarkers()) {
			if (marker.getPosition().latitude == latitude && marker.getPosition().longitude == longitude) {
				return marker;
			}
		}
		return null;
	}

	protected static long count(Class<?> type) {
		try {
			return DatabaseHelper.getInstance().getDao(type).countOf();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The map fragment's root view, which takes the fragment's id. */
	protected static SlidingUpPanelLayout panel(Activity activity) {
		return (SlidingUpPanelLayout) activity.findViewById(R.id.google_map_fragment);
	}

	/** Lets the sliding panel's animation run to its end. */
	protected static SlidingUpPanelLayout.PanelState settle(SlidingUpPanelLayout panel) {
		for (int i = 0; i < 100; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			panel.computeScroll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		return panel.getPanelState();
	}
}
