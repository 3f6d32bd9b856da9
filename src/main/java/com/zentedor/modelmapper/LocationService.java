/*
 * onCreate asks both the GPS and network providers for updates. Each fix from either overwrites
 * the same two preference keys and goes to every listener that a bound client added through
 * MyLocalBinder. onStartCommand works only while a user is logged in and a latitude has been
 * stored. It takes the first route with status Check-Out and builds a one-element JSON array from
 * LocationUtils' last location. It then posts that through AddLocationInfo.DoCheckIn, whose
 * failures are only logged. onDestroy removes the update requests made in onCreate.
 */
package com.zentedor.modelmapper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.zentedor.common.Const;
import com.zentedor.common.SharedPrefsUtils;
import com.zentedor.common.Utils;
import com.zentedor.model.AddLocationInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.servicehelper.ServiceResponse;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

/**
 * Takes fixes from the framework's LocationManager, keeps the last one in preferences and tells the
 * listeners. Each start (the dashboard's 60-second alarm) sends the last place of the route under
 * way (status Check-Out) to save_location.
 */
public class LocationService extends Service implements android.location.LocationListener {
    /**
     * Static, so each onCreate replaces the client built by the one before.
     */
    public static GoogleApiClient mGoogleApiClient;
    private final IBinder mBinder = new MyLocalBinder();
    /**
     * Called in the order they were added, on every fix from either provider.
     */
    ArrayList<LocationListener> listeners = new ArrayList<>();
    LocationManager locationManager;

    public interface LocationListener {
        void onChangeLocation(Location loc);
    }

    public class MyLocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    public void addListener(LocationListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // 1000 * 20 is a minimum of 20000 ms between updates, and a distance of 0 means
            // movement alone sets no limit.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000 * 20, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000 * 20, 0, this);
        } catch (Exception e) {
            // The alarm may start the service before the location permission is granted.
            Utils.LogException(e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // No position is posted until a fix has been stored in preferences at least once.
        if (UserInfo.getUser() != null && SharedPrefsUtils.getStringPreference(this, Const.KEY_LATITUDE) != null) {
            for (RouteInfo route : RouteInfo.getAllRoute()) {
                // The break below means only the first Check-Out route is posted on each start.
                if (route.status.equalsIgnoreCase("Check-Out")) {
                    Location loc = LocationUtils.getLastLocation(this);
                    AddLocationInfo info = new AddLocationInfo();
                    info.route_id = route.route_id;
                    // Every value is sent as a JSON string. Route 7, for example, gives
                    // [{"route_id":"7",...,"timestamp":"<epoch ms>"}].
                    info.send_data = String.format("[{\"route_id\":\"%s\",\"latitude\":\"%s\",\"longitude\":\"%s\",\"timestamp\":\"%s\"}]",
                            route.route_id, loc.getLatitude(), loc.getLongitude(), "" + System.currentTimeMillis());
                    AddLocationInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {
                        @Override
                        public void CallDidSuccess(ServiceResponse res) {
                        }

                        @Override
                        public void CallFailedWithError(String error) {
                            Utils.LogInfo("save_location failed: " + error);
                        }
                    }, info);
                    break;
                }
            }
        }
        // START_STICKY asks the system to restart the service if it is killed while started.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location loc) {
        // Stored as text, for example "51.5", which is why getStringPreference is enough to read
        // them back.
        SharedPrefsUtils.setStringPreference(this, Const.KEY_LATITUDE, String.valueOf(loc.getLatitude()));
        SharedPrefsUtils.setStringPreference(this, Const.KEY_LONGITUDE, String.valueOf(loc.getLongitude()));
        for (LocationListener listener : listeners) {
            listener.onChangeLocation(loc);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, whose getService returns this running instance.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Stops both providers' updates, so a destroyed service gets no more fixes.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }
}
