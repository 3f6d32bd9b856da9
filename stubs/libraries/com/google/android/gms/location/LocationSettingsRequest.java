// Stand-in for Google Play services' LocationSettingsRequest (no registry here serves Play
// services). The settings check of this stand-in looks only at the enabled providers, so the
// builder keeps nothing.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean show) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
