// Stand-in for Volley's TimeoutError (the library is not served by the registries here), in the package the app imports.
package com.android.volley.error;

/**
 * The connection or the read timed out.
 */
public class TimeoutError extends VolleyError {

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
