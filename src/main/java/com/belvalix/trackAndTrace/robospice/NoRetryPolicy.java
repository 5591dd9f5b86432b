/*
 * No retries and no delay; retry keeps no state, so a failure is final on the first try.
 */
package com.belvalix.trackAndTrace.robospice;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

/**
 * A retry policy that never retries.
 */
public class NoRetryPolicy implements RetryPolicy {

	@Override
	public int getRetryCount() {
		return 0;
	}

	@Override
	public void retry(final SpiceException e) {
	}

	@Override
	public long getDelayBeforeRetry() {
		return 0;
	}
}
