// Stand-in for Google Play services' LocationSettingsStates (no registry here serves Play
// services): the app only takes it from the result and reads nothing from it.
package com.google.android.gms.location;

public class LocationSettingsStates {
}
