// Stand-in for Google Play services' LocationAvailability (the library is not served by the registries here): whether the provider is enabled.
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean locationAvailable;

    public LocationAvailability(boolean locationAvailable) {
        this.locationAvailable = locationAvailable;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }
}
