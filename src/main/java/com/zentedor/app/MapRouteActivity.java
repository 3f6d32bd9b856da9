package com.zentedor.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shows one stop: hands its place ("lat", "lang", labelled with "addr") to the device's map app
 * and closes.
 */
public class MapRouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        String place = b.getString("lat") + "," + b.getString("lang");
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:" + place + "?q=" + place + "(" + Uri.encode(b.getString("addr")) + ")")));
        finish();
    }
}
