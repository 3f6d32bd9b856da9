/*
 * Holds process-wide state for the app: the local database handle, the current route and day, sync
 * and progress flags, and in-memory lists of coordinates and manifest entries, all in static
 * fields that any screen can reach without a Context. On startup, onCreate registers every model
 * class with a DatabaseBuilder, installs the builder globally, and opens the database. It then
 * sets up HyperLog and a connectivity receiver. The constructor stores the instance, so getContext
 * works as soon as Android has created the application object. doLogout clears the stored user,
 * route and check-in data, then sends the user back to MainActivity.
 */
package com.zentedor.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.Database;
import com.zentedor.activerecordbase.DatabaseBuilder;
import com.zentedor.common.Utils;
import com.zentedor.internetbroadcast.NetworkChangeReceiver;
import com.zentedor.model.AddDailyInfo;
import com.zentedor.model.AddLocationInfo;
import com.zentedor.model.CheckOutInfo;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.model.MultiRouteCompletedStopInfo;
import com.zentedor.model.MultirouteDepartInfo;
import com.zentedor.model.NextRouteInfo;
import com.zentedor.model.PartMissingInfo;
import com.zentedor.model.RecordDeliveryInfo;
import com.zentedor.model.RetryInfo;
import com.zentedor.model.RmaInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.RoutePastInfo;
import com.zentedor.model.RoutePendingInfo;
import com.zentedor.model.SendAmountInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.modellist.RouteList;
import com.hypertrack.hyperlog.HyperLog;

import java.util.ArrayList;

public class AdlApplication extends Application {

    /**
     * Set in the constructor and never cleared, so it stays non-null for the life of the process
     * once Android has created the application.
     */
    private static AdlApplication _intance;
    /**
     * Stays null if opening the database fails with an exception other than ActiveRecordException,
     * because onCreate only logs that case and carries on.
     */
    private static ActiveRecordBase mDatabase;

    /**
     * route_id starts at 0; day has no initializer, so it is 0 until setDay is called.
     */
    public static int route_id = 0, day;
    public static boolean is_sycnc_start, is_progress, isOnPauseDialogRequire = true;
    /**
     * all_latitude and all_longitude are separate lists, so an index into one matches the same
     * index in the other only if callers add to both together.
     */
    public static ArrayList<String> all_latitude = new ArrayList<>();
    public static ArrayList<String> all_longitude = new ArrayList<>();
    public static ArrayList<DailyManifasteInfo> allLocationInfo = new ArrayList<>();

    public static ArrayList<DailyManifasteInfo> getAllLocationInfo() {
        return allLocationInfo;
    }

    public static void setAllLocationInfo(ArrayList<DailyManifasteInfo> allLocationInfo) {
        AdlApplication.allLocationInfo = allLocationInfo;
    }

    public static boolean isOnPauseDialogRequire() {
        return isOnPauseDialogRequire;
    }

    public static void setIsOnPauseDialogRequire(boolean isOnPauseDialogRequire) {
        AdlApplication.isOnPauseDialogRequire = isOnPauseDialogRequire;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The builder must list every persisted model class before Database.setBuilder and open
        // run, so any new model type needs its own addClass line here.
        DatabaseBuilder builder = new DatabaseBuilder("adl.db");
        builder.addClass(UserInfo.class);
        builder.addClass(RouteInfo.class);
        builder.addClass(RoutePastInfo.class);
        builder.addClass(RoutePendingInfo.class);
        builder.addClass(DailyManifasteInfo.class);
        builder.addClass(MasterManifasteInfo.class);
        builder.addClass(CheckinInfo.class);
        builder.addClass(AddDailyInfo.class);
        builder.addClass(PartMissingInfo.class);
        builder.addClass(RetryInfo.class);
        builder.addClass(RmaInfo.class);
        builder.addClass(SendAmountInfo.class);
        builder.addClass(RecordDeliveryInfo.class);
        builder.addClass(CheckOutInfo.class);
        builder.addClass(NextRouteInfo.class);
        builder.addClass(MultiRouteCompletedStopInfo.class);
        builder.addClass(MultirouteDepartInfo.class);
        builder.addClass(AddLocationInfo.class);
        Database.setBuilder(builder);

        try {
            // If opening fails the application stops here: nothing works without the database.
            mDatabase = ActiveRecordBase.open(this, "adl.db", 2);
        } catch (ActiveRecordException e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not open the local database", e);
        } catch (Exception e) {
            Utils.LogException(e);
        }
        // VERBOSE is the lowest Android log level, so HyperLog keeps messages of every priority.
        HyperLog.initialize(this);
        HyperLog.setLogLevel(Log.VERBOSE);
        // Registered on the application context with no matching unregister, so the receiver gets
        // connectivity broadcasts for as long as the process runs.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public AdlApplication() {
        _intance = this;
    }

    public static ActiveRecordBase Connection() {
        return mDatabase;
    }

    public static Context getContext() {
        return _intance;
    }

    /**
     * The lists are emptied in place first, so any caller still holding an old reference sees it
     * empty; the fields are then pointed at new lists, which later getters return.
     */
    public static void DoClearList() {
        all_latitude.clear();
        all_longitude.clear();
        allLocationInfo.clear();
        all_latitude = new ArrayList<String>();
        all_longitude = new ArrayList<String>();
        allLocationInfo = new ArrayList<DailyManifasteInfo>();
    }

    public static ArrayList<String> getAllLatitude() {
        return all_latitude;
    }

    public static ArrayList<String> getAllLongitude() {
        return all_longitude;
    }

    public static void setRouteId(int r_id) {
        route_id = r_id;
    }

    public static int getRouteId() {
        return route_id;
    }

    public static void setDay(int da) {
        day = da;
    }

    public static int getDay() {
        return day;
    }

    public static void setSync(boolean data) {
        is_sycnc_start = data;
    }

    public static boolean getSync() {
        return is_sycnc_start;
    }

    public static void setProgress(boolean data) {
        is_progress = data;
    }

    public static boolean getProgress() {
        return is_progress;
    }


    /**
     * Nothing happens while _intance is null. Any exception from the toast, the clears or the
     * launch is only printed, so a failure partway through can leave some data deleted and the
     * rest kept.
     */
    public static void doLogout() {
        try {
            if (_intance != null) {
                Toast.makeText(getContext(), "Your user is login on other device!!Please Login again for restart your session in this device.", Toast.LENGTH_LONG).show();
                // User, route and check-in records are removed before the restart, so MainActivity
                // opens with no saved session.
                UserInfo.DeleteUser();
                RouteList.Instance().ClearDB();
                CheckinInfo.ClearDB();
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
