/*
 * Drives LocationService, GCMIntentService and the offline sync through Robolectric against
 * BackofficeServer, then reads back the request bodies the server recorded. Each test starts from
 * a reset server, an online network and a signed-in driver. The location tests load the routes
 * first, so a route under way exists. A GPS fix is then simulated on the shadow LocationManager
 * before startCommand. The place is either posted to save_location at once, or kept in
 * AddLocationInfo until a connectivity broadcast sends it.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.zentedor.model.AddLocationInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.RouteList;
import com.zentedor.modelmapper.LocationService;
import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import backoffice.BackofficeServer;

/**
 * The location service sending the place of the route under way, a push message opening the
 * pending routes, and the records kept offline going out when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationPushSyncTest {

    /**
     * The Robolectric application, used to grant permissions, reach system services and send
     * broadcasts.
     */
    Application app;

    @Before
    public void setUp() {
        // Clears the requests recorded by earlier tests, so counts of received calls start at zero
        // here.
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the bodies posted to save_location, where each entry is an array whose first object
     * holds the sent fields. A JSONException is rethrown as an AssertionError, so the lambdas
     * passed to waitUntil need not handle the checked exception.
     */
    private static JSONArray sentPlaces() {
        try {
            return BackofficeServer.received("generalapi/save_location");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Stores the user's routes as the route list does; 102 is under way (Check-Out). */
    private void loadRoutes() {
        // A one-element array lets the anonymous delegate set a flag that the method can read,
        // because captured locals must be effectively final.
        final boolean[] loaded = new boolean[1];
        RouteList.Instance().loadRoute(new ModelDelegates.ModelDelegate<RouteInfo>() {
            @Override
            public void ModelLoaded(ArrayList<RouteInfo> list) {
                loaded[0] = true;
            }

            @Override
            public void ModelLoadFailedWithError(String error) {
            }
        }, true);
        // A load failure leaves the flag false, so this wait ends only through ModelLoaded.
        TestSupport.waitUntil(() -> loaded[0]);
    }

    /** Starts the service and hands it a GPS fix. */
    private ServiceController<LocationService> serviceWithFix() {
        // The permissions are granted before create(), so the service already holds them when it
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.2672);
        fix.setLongitude(-97.7431);
        fix.setTime(System.currentTimeMillis());
        // Hands the fix to the shadow LocationManager, then idles the main looper so any callbacks
        // posted for it run before the service is returned.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void aFixDuringARouteReachesSaveLocation() throws Exception {
        loadRoutes();
        // Flags 0 and start id 1. onStartCommand runs only after the fix is already known to the
        // service.
        serviceWithFix().startCommand(0, 1);
        TestSupport.waitUntil(() -> sentPlaces().length() == 1);
        JSONObject sent = sentPlaces().getJSONArray(0).getJSONObject(0);
        // route_id 102 shows the place was tied to the route under way.
        assertEquals("102", sent.getString("route_id"));
        assertEquals(30.2672, sent.getDouble("latitude"), 1e-9);
        assertEquals(-97.7431, sent.getDouble("longitude"), 1e-9);
        // Once the send succeeds online, no place is left in the local location table.
        assertEquals(0, AddLocationInfo.getAlllocation().size());
    }

    @Test
    public void aPushWithTriggerType1OpensThePendingRoutes() throws Exception {
        // The payload travels as a JSON string in the "data" extra, and trigger_type "1" is the
        // value expected to lead to pending routes.
        Intent message = new Intent(GCMBaseIntentService.ACTION_RECEIVE)
                .putExtra("data", "{\"message\":\"New route offered\",\"trigger_type\":\"1\"}");
        // handleIntent processes the message synchronously, which leaves a notification behind.
        Robolectric.buildIntentService(GCMIntentService.class, message).create().handleIntent();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's PendingIntent starts an activity, which the shadow
        // application records as the next started one.
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();

        // setup() runs create, start and resume, so the dashboard's forwarding to
        // RoutePendingActivity has already happened when the assertion reads it.
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class, open).setup().get();
        assertEquals(RoutePendingActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPlaceKeptOfflineGoesOutWhenTheNetworkComesBack() throws Exception {
        loadRoutes();
        ServiceController<LocationService> service = serviceWithFix();
        // Going offline after the fix but before startCommand makes the service store the place
        // rather than post it.
        TestSupport.setOnline(false);
        service.startCommand(0, 1);
        assertEquals(1, AddLocationInfo.getAlllocation().size());
        assertEquals(0, sentPlaces().length());

        TestSupport.setOnline(true);
        // The network is switched back on before the broadcast, since the broadcast is what
        // prompts the stored place to be sent.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> sentPlaces().length() == 1);
        assertEquals("102", sentPlaces().getJSONArray(0).getJSONObject(0).getString("route_id"));
    }
}
