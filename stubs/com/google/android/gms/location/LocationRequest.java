// Stand-in for Google Play services' LocationRequest (the library is not served by the registries here): only the setters the app calls.
package com.google.android.gms.location;

/**
 * Update settings. FusedLocationProviderClient here always uses the GPS provider (the high
 * accuracy source) and reads only the interval, so the fastest interval and the priority are
 * accepted and not kept.
 */
public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
