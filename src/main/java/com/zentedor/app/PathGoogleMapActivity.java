package com.zentedor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Shows the route through every stop in AdlApplication's coordinate lists, in order: hands it to
 * the device's map app as directions, the last stop the destination and the others waypoints, and
 * closes.
 */
public class PathGoogleMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> stops = new ArrayList<String>();
        for (int i = 0; i < AdlApplication.getAllLatitude().size(); i++) {
            String lat = AdlApplication.getAllLatitude().get(i);
            String lon = AdlApplication.getAllLongitude().get(i);
            // Today's list keeps stops without coordinates; they are left out of the route.
            if (lat != null && lat.length() > 0 && !lat.contains("null") && lon != null && lon.length() > 0 && !lon.contains("null")) {
                stops.add(lat + "," + lon);
            }
        }
        if (stops.size() > 0) {
            String url = "https://www.google.com/maps/dir/?api=1&travelmode=driving&destination="
                    + stops.remove(stops.size() - 1);
            if (stops.size() > 0) {
                url = url + "&waypoints=" + Uri.encode(TextUtils.join("|", stops));
            }
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            Toast.makeText(this, "Location not found.", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
