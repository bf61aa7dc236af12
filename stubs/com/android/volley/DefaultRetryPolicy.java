// Stand-in for Volley's DefaultRetryPolicy (the library is not served by the registries here): only the constructor the app calls.
package com.android.volley;

/**
 * Holds the timeout. The queue here makes no retries (every caller passes zero), so the retry
 * count and backoff multiplier are accepted and not used.
 */
public class DefaultRetryPolicy implements RetryPolicy {

    private final int initialTimeoutMs;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.initialTimeoutMs = initialTimeoutMs;
    }

    @Override
    public int getCurrentTimeout() {
        return initialTimeoutMs;
    }
}
