/*
 * Rebuilds the last saved device position from latitude and longitude strings kept in shared
 * preferences.
 */
package com.zentedor.modelmapper;

import android.content.Context;
import android.location.Location;

import com.zentedor.common.Const;
import com.zentedor.common.SharedPrefsUtils;

public class LocationUtils {

    public static Location getLastLocation(Context context) {
        // A missing or empty preference leaves its coordinate at 0, so with nothing saved the
        // result is 0,0; text that is not a number makes Double.parseDouble throw
        // NumberFormatException.
        double lat = 0;
        double longi = 0;

        String latString = SharedPrefsUtils.getStringPreference(context,
                Const.KEY_LATITUDE);
        if (latString != null && latString.length() > 0)
            lat = Double.parseDouble(latString);

        String longitude = SharedPrefsUtils.getStringPreference(context,
                Const.KEY_LONGITUDE);
        if (longitude != null && longitude.length() > 0)
            longi = Double.parseDouble(longitude);

        // The provider name is only a label; only latitude and longitude are set on the returned
        // Location.
        Location lastLoc = new Location("A");
        lastLoc.setLatitude(lat);
        lastLoc.setLongitude(longi);
        return lastLoc;
    }

}
