// Stand-in for Volley's RetryPolicy (the library is not served by the registries here): only the timeout the queue reads.
package com.android.volley;

public interface RetryPolicy {

    /**
     * Connect and read timeout in milliseconds.
     */
    int getCurrentTimeout();
}
