// Stand-in for Google Play services' LocationServices (no registry here serves Play services):
// the API token for GoogleApiClient.Builder.addApi and the SettingsApi entry point.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final SettingsApi SettingsApi = new SettingsApi();
}
