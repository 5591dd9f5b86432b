package com.belvalix.trackAndTrace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.runner.RunWith;

/**
 * The app's start in its host: the manifest's launcher activity under Robolectric, with the spice
 * service bound as Android binds it, against the API server that app_domain names (see README).
 * Prints what the screen shows; given -Demail and -Dpassword, signs in and prints the map too.
 * Not part of the test run: `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppTestBase.bindSpiceService();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(activity.getTitle() + " - " + launcher.getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		if (System.getProperty("email") != null) {
			AppTestBase.typeCredentials(activity, System.getProperty("email"), System.getProperty("password"));
			AppTestBase.idle(5000, activity::isFinishing);
			Activity main = AppTestBase.follow(activity, MainActivity.class).get();
			AppTestBase.waitFor(() -> !AppTestBase.loading(main));
			System.out.println(main.getTitle() + " - MainActivity, markers: " + AppTestBase.map(main).getMarkers());
			print(main.getWindow().getDecorView(), "");
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (!id.isEmpty() || view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + id
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
			indent += "  ";
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
