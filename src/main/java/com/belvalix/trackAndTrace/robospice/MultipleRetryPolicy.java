/*
 * Counts down a fixed number of retries and reports the same fixed delay before each; the delay
 * defaults to zero.
 */
package com.belvalix.trackAndTrace.robospice;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

/**
 * A retry policy based on a finite number of retry.
 */
public class MultipleRetryPolicy implements RetryPolicy {

	private int retryCount;
	private int delay = 0;

	public MultipleRetryPolicy(final int retryAttemptCount) {
		this.retryCount = retryAttemptCount;
	}
    public MultipleRetryPolicy(final int retryAttemptCount, final int delay) {
        this.retryCount = retryAttemptCount;
        this.delay = delay;
    }

	@Override
	public int getRetryCount() {
		return retryCount;
	}

	@Override
	public void retry(final SpiceException e) {
		// Each call lowers the remaining count by one, so four failures take a count of four to
		// zero.
		retryCount--;
	}

	@Override
	public long getDelayBeforeRetry() {
		return delay;
	}
}
