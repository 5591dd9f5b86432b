package com.belvalix.trackAndTrace;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Form checks, keyboard and sliding panel helpers, and the formats of coordinates and API times.
 */
public class ViewHelper {

	private static final int MIN_PASSWORD_LENGTH = 6;
	// The API's times, e.g. "2014-05-20T10:15:30Z".
	private static final String API_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssX";

	/**
	 * Each check sets the error on the field and returns false when the value fails.
	 */
	public static boolean validRequiredField(String value, EditText field, String error) {
		return check(!TextUtils.isEmpty(value), field, error);
	}

	public static boolean validEmail(String value, EditText field, String error) {
		return check(Patterns.EMAIL_ADDRESS.matcher(value).matches(), field, error);
	}

	public static boolean validPassword(String value, EditText field, String error) {
		return check(value.length() >= MIN_PASSWORD_LENGTH, field, error);
	}

	private static boolean check(boolean valid, EditText field, String error) {
		if (!valid) {
			field.setError(error);
			field.requestFocus();
		}
		return valid;
	}

	public static void hideKeyboard(Activity activity) {
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * The icon points up while the panel is collapsed, and down while it is expanded.
	 */
	public static void setSlidingPanel(SlidingUpPanelLayout slidingPanel, final ImageView upDownIcon) {
		slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
			@Override
			public void onPanelCollapsed(View panel) {
				upDownIcon.setImageResource(R.drawable.ic_arrow_up);
			}

			@Override
			public void onPanelExpanded(View panel) {
				upDownIcon.setImageResource(R.drawable.ic_arrow_down);
			}
		});
	}

	public static String formatLatitudeLongitude(double latitude, double longitude) {
		return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
	}

	public static long parseDate(String date) throws ParseException {
		return new SimpleDateFormat(API_DATE_FORMAT, Locale.US).parse(date).getTime();
	}
}
