package com.zentedor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.app.AdlApplication;
import com.zentedor.app.CheckIn;
import com.zentedor.app.R;
import com.zentedor.app.RouteListActivity;
import com.zentedor.app.TestSupport;
import com.zentedor.internetbroadcast.SyncHelper;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import backoffice.BackofficeServer;

/**
 * Utils' dates, joins and temp ids through the code that uses them, and an offline check-in
 * replayed by the sync.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    /** Waits for the AsyncTasks queued so far, then runs their results on the main looper. */
    private static void drainTasks() {
        final CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        TestSupport.waitUntil(() -> done.getCount() == 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void routeListShowsStoredDatesAsMonthDayYear() throws Exception {
        RouteInfo route = AdlApplication.Connection().newEntity(RouteInfo.class);
        route.route_id = 7;
        route.name = "Stored Route";
        route.rcr_start_date = "2026-12-17";
        route.rcr_end_date = "TBD";
        route.save();
        TestSupport.setOnline(false);

        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstMain);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12/17/2026", ((TextView) row.findViewById(R.id.txtStart)).getText().toString());
        assertEquals("TBD", ((TextView) row.findViewById(R.id.txtEnd)).getText().toString());
    }

    @Test
    public void getQueryJoinsParamsWithAmpersands() {
        ServiceHelper helper = new ServiceHelper(ServiceHelper.ROUTE, ServiceHelper.RequestMethod.GET);
        helper.addParam("type", "pending");
        helper.addParam("page", 2);
        assertEquals(ServiceHelper.URL + "Routeapi?&type=pending&page=2", helper.getFinalUrl());
    }

    @Test
    public void offlineCheckInGoesOutOnceAtSync() throws Exception {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
        final boolean[] loaded = new boolean[1];
        RouteList.Instance().loadRoute(new ModelDelegates.ModelDelegate<RouteInfo>() {
            @Override
            public void ModelLoaded(ArrayList<RouteInfo> items) {
                loaded[0] = true;
            }

            @Override
            public void ModelLoadFailedWithError(String error) {
            }
        }, true);
        TestSupport.waitUntil(() -> loaded[0]);

        TestSupport.setOnline(false);
        Intent intent = new Intent(AdlApplication.getContext(), CheckIn.class);
        intent.putExtra("route_id", 101);
        CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, intent).setup().get();
        ((TextView) checkIn.findViewById(R.id.edtOdometer)).setText("1200");
        checkIn.findViewById(R.id.btnAccept).performClick();
        ShadowLooper.idleMainLooper();
        ArrayList<CheckinInfo> stored = CheckinInfo.getAllCheckInData();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).send_temp_id < 0);
        assertEquals(0, BackofficeServer.received("checkinoutapi").length());

        TestSupport.setOnline(true);
        SyncHelper.Instance().startSyncing();
        drainTasks();
        assertEquals(1, BackofficeServer.received("checkinoutapi").length());
        SyncHelper.Instance().startSyncing();
        drainTasks();
        assertEquals(1, BackofficeServer.received("checkinoutapi").length());
    }
}
