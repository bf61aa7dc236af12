// Stand-in for Google Play services' LocationCallback (the library is not served by the registries here): the two callbacks FusedLocationProviderClient calls.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
