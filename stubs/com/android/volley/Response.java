// Stand-in for Volley's Response (the library is not served by the registries here): only the two listener interfaces the app implements.
package com.android.volley;

import com.android.volley.error.VolleyError;

public final class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    private Response() {
    }
}
