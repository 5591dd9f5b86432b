/*
 * Failures are tested in a fixed order: cancellation first, then the cause of the SpiceException.
 * Spring's HttpClientErrorException covers 4xx answers only, so 5xx server errors and I/O errors
 * reach onUnknownError. Subclasses override a hook to act, as MainActivity's listeners do.
 */
package com.belvalix.trackAndTrace.robospice;

import android.util.Log;

import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Sorts a failed request into an unauthorized answer (401), another HTTP client error, a
 * cancellation or an unknown error; each is only logged unless a subclass handles it.
 */
public abstract class BaseRequestListener<T> implements RequestListener<T> {

	private static final String TAG = "BaseRequestListener";

	@Override
	public void onRequestFailure(SpiceException e) {
		if (e instanceof RequestCancelledException) {
			onCancelled(e);
		} else if (e.getCause() instanceof HttpClientErrorException) {
			HttpClientErrorException exception = (HttpClientErrorException) e.getCause();
			if (exception.getStatusCode() == HttpStatus.UNAUTHORIZED) {
				onUnauthorizedRequest(exception);
			} else {
				onOtherNetworkException(exception);
			}
		} else {
			onUnknownError(e);
		}
	}

	public void onUnauthorizedRequest(HttpClientErrorException e) {
		Log.w(TAG, "Unauthorized request", e);
	}

	public void onOtherNetworkException(HttpClientErrorException e) {
		Log.w(TAG, "Network error " + e.getStatusCode(), e);
	}

	public void onCancelled(SpiceException e) {
		Log.w(TAG, "Request cancelled", e);
	}

	public void onUnknownError(SpiceException e) {
		Log.w(TAG, "Request failed", e);
	}

}
