/*
 * Base for fragments that need a SpiceManager. On attach it keeps the activity as context and
 * casts it to RobospiceProvider, failing early if the host lacks that interface.
 */
package com.belvalix.trackAndTrace;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.belvalix.trackAndTrace.robospice.RobospiceProvider;

public class BaseFragment extends Fragment {

	protected RobospiceProvider robospiceProvider;
	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		castRobospiceProvider(activity);
	}

	private void castRobospiceProvider(Activity activity) {
		try {
			robospiceProvider = (RobospiceProvider) activity;
		} catch (ClassCastException e) {
			// Rethrown with the activity's name so the crash names the host that lacks the
			// interface.
			throw new ClassCastException(activity.toString()
					+ " must implement RobospiceProvider");
		}
	}

}
