// Stand-in for Volley's VolleyError (the library is not served by the registries here), in the package the app imports.
package com.android.volley.error;

/**
 * A failed request: I/O error, HTTP status of 400 or more, or a response that could not be parsed.
 */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }
}
