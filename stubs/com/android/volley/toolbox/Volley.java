// Stand-in for Volley's toolbox.Volley (the library is not served by the registries here): only newRequestQueue.
package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

public final class Volley {

    private Volley() {
    }

    /**
     * A new queue; the context is not needed since the queue keeps no disk cache.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
