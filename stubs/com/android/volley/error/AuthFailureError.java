// Stand-in for Volley's AuthFailureError (the library is not served by the registries here), in the package the app imports.
package com.android.volley.error;

/**
 * The request's credentials could not be supplied.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError(String message) {
        super(message);
    }
}
