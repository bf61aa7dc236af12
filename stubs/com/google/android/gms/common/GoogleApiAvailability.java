// Stand-in for Google Play services' GoogleApiAvailability (the library is not served by the registries here): the services the app uses come from these stand-ins, so they are always available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always 0 (success).
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }
}
