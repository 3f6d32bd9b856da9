/*
 * Robolectric tests of SyncHelper sending records that were stored while offline. Each test goes
 * offline and creates records through the model classes' static send methods, mostly with a null
 * delegate. It then goes online and starts a sync from the dashboard button, from SyncHelper
 * directly, from the route list or from the stop list. The server's counts per path show that each
 * record went once and that nothing was sent again. setUp clears AdlApplication's sync and
 * progress flags, and tests read the progress flag to know a sync has ended. clockAt moves the
 * default time zone to set the hour that the route list's daily prompt sees.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zentedor.model.AddDailyInfo;
import com.zentedor.model.AddLocationInfo;
import com.zentedor.model.CheckOutInfo;
import com.zentedor.internetbroadcast.SyncHelper;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.PartMissingInfo;
import com.zentedor.model.RecordDeliveryInfo;
import com.zentedor.model.RetryInfo;
import com.zentedor.model.RmaInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.SendAmountInfo;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import backoffice.BackofficeServer;

/**
 * Records kept offline reaching the backoffice through SyncHelper, from the dashboard's Sync
 * button, the route list's sync image and daily prompt, and the stop list's sync image.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /**
     * Toast text that marks a finished sync in the tests that sync from a screen.
     */
    private static final String SYNCED = "Your data is synced with server.";

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        AdlApplication.setSync(false);
        AdlApplication.setProgress(false);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /**
     * The checked JSONException becomes an AssertionError, so this helper can be called inside
     * waitUntil lambdas.
     */
    private static int received(String path) {
        try {
            return BackofficeServer.received(path).length();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void everyKindOfRecordKeptOfflineReachesTheBackofficeOnSync() throws Exception {
        // Routes, and through openStops route 102's stops, are loaded while still online, before
        // the records are created offline.
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        TestSupport.waitUntil(() -> RouteInfo.getAllRoute().size() == 5);
        openStops();
        // From here each send call stores its record; the zero count of check-in/out bodies below
        // shows none went out.
        TestSupport.setOnline(false);
        CheckinInfo in = new CheckinInfo();
        in.route_id = 101;
        in.send_data = "[{\"route_id\":\"101\",\"action\":\"check_in\",\"odometer_reading\":\"1500\"}]";
        CheckinInfo.DoCheckIn(null, in);
        AddDailyInfo daily = new AddDailyInfo();
        daily.route_id = 101;
        daily.send_data = "1021,1022";
        AddDailyInfo.AddToDailyMenifest(null, daily);
        PartMissingInfo part = new PartMissingInfo();
        part.user_manifest_id = 2001;
        part.user_send_temp_data = "[{\"manifest_id\":\"2001\",\"parts_number\":\"P-7\"}]";
        PartMissingInfo.AddToPartMissing(null, part);
        RetryInfo retry = new RetryInfo();
        retry.send_temp_data = "[{\"manifest_id\":\"2001\",\"retry_date\":\"2030-01-02\"}]";
        RetryInfo.DoRetry(null, retry, 0);
        RmaInfo rma = new RmaInfo();
        rma.send_temp_data = "[{\"manifest_id\":\"2001\",\"rma_number\":\"R-1\"}]";
        RmaInfo.DoRetry(null, rma, 0);
        SendAmountInfo payment = new SendAmountInfo();
        payment.manifest_id = 2001;
        payment.amount_temp_data = "[{\"manifest_id\":\"2001\",\"cash\":\"60.00\"}]";
        SendAmountInfo.SendAmountToServer(null, payment);
        RecordDeliveryInfo delivery = new RecordDeliveryInfo();
        delivery.manifest_id = 2002;
        delivery.note = "At the back door";
        // The delivery record has neither photo nor signature file, only the note.
        delivery.photo_file = null;
        delivery.sign_file = null;
        RecordDeliveryInfo.SendAmountToServer(null, delivery);
        CheckOutInfo out = new CheckOutInfo();
        out.route_id = 101;
        out.send_data = "[{\"route_id\":\"101\",\"action\":\"check_out\",\"odometer_reading\":\"1580\"}]";
        CheckOutInfo.DoCheckIn(null, out);
        AddLocationInfo place = new AddLocationInfo();
        place.route_id = 101;
        place.send_data = "[{\"route_id\":\"101\",\"latitude\":\"30.2650\",\"longitude\":\"-97.7450\"}]";
        AddLocationInfo.DoCheckIn(null, place);
        assertEquals(0, received("checkinoutapi"));

        TestSupport.setOnline(true);
        // Done when the location record, created last, has arrived and the dashboard's progress
        // dialog has closed.
        dashboard.btnSync.performClick();
        TestSupport.waitUntil(() -> received("generalapi/save_location") == 1 && !dashboard.m_pd.isShowing());
        JSONArray inOut = BackofficeServer.received("checkinoutapi");
        // Check-in is received before check-out, the order in which they were stored.
        assertEquals("check_in", inOut.getJSONArray(0).getJSONObject(0).getString("action"));
        assertEquals("check_out", inOut.getJSONArray(1).getJSONObject(0).getString("action"));
        assertEquals("1021,1022", BackofficeServer.received("manifestapi/add_to_daily_manifest")
                .getJSONArray(0).getJSONObject(0).getString("manifest_ids"));
        assertEquals("At the back door", BackofficeServer.received("manifestdeliveryapi/create").getJSONObject(0).getString("notes"));
        // Each of these paths must get exactly one body; the delivery body is read as an object
        // directly, while the others sit inside an array.
        String[] once = {"manifestapi/parts_missing", "manifestapi/retry_page", "manifestapi/rma_page",
                "manifestapi/cod_amount_page", "manifestdeliveryapi/create"};
        for (String path : once) {
            assertEquals(path, 1, received(path));
        }

        // A second sync sends nothing that already went.
        dashboard.btnSync.performClick();
        TestSupport.waitUntil(() -> !dashboard.m_pd.isShowing());
        // Counts are unchanged after the second sync: still 2 check-in/out bodies and 1 for each
        // other path, so no stored record is sent twice.
        assertEquals(2, received("checkinoutapi"));
        assertEquals(1, received("generalapi/save_location"));
        for (String path : once) {
            assertEquals(path, 1, received(path));
        }
    }

    @Test
    public void aStoredRmaIsSentAfterOneThatHadAlreadyGone() {
        // This record is sent while online, with a delegate that ignores the answer.
        RmaInfo gone = new RmaInfo();
        gone.rma_temp_id = -7;
        gone.send_temp_data = "[{\"manifest_id\":\"2001\",\"rma_number\":\"R-0\"}]";
        RmaInfo.DoRetry(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallDidSuccess(ServiceResponse response) {
            }

            @Override
            public void CallFailedWithError(String error) {
            }
        }, gone, 0);
        // The second RMA is stored offline; after the sync only one rma_page body is expected in
        // all.
        TestSupport.setOnline(false);
        RmaInfo kept = new RmaInfo();
        kept.send_temp_data = "[{\"manifest_id\":\"2001\",\"rma_number\":\"R-1\"}]";
        RmaInfo.DoRetry(null, kept, 0);
        TestSupport.setOnline(true);
        SyncHelper.Instance().startSyncing();
        // The progress flag, cleared in setUp, marks the end of the sync.
        TestSupport.waitUntil(() -> !AdlApplication.getProgress());
        assertEquals(1, received("manifestapi/rma_page"));
    }

    @Test
    public void aSyncEndsWhenTheServerAnswersWithNoJson() {
        TestSupport.setOnline(false);
        AddDailyInfo daily = new AddDailyInfo();
        daily.route_id = 101;
        daily.send_data = "1021";
        AddDailyInfo.AddToDailyMenifest(null, daily);
        PartMissingInfo part = new PartMissingInfo();
        part.user_manifest_id = 2001;
        part.user_send_temp_data = "[{\"manifest_id\":\"2001\",\"parts_number\":\"P-7\"}]";
        PartMissingInfo.AddToPartMissing(null, part);
        SendAmountInfo payment = new SendAmountInfo();
        payment.manifest_id = 2001;
        payment.amount_temp_data = "[{\"manifest_id\":\"2001\",\"cash\":\"60.00\"}]";
        SendAmountInfo.SendAmountToServer(null, payment);
        TestSupport.setOnline(true);
        // The static URL is saved and put back in finally, so later tests reach the normal paths.
        String url = ServiceHelper.URL;
        // The stand-in answers unknown paths with 404, which reaches the records as the text "404".
        ServiceHelper.URL = ServiceHelper.BASEURL + "down/";
        try {
            SyncHelper.Instance().startSyncing();
            TestSupport.waitUntil(() -> !AdlApplication.getProgress());
        } finally {
            ServiceHelper.URL = url;
        }
        // After the 404 answers the payment record is still stored, exactly one of it.
        assertEquals(1, SendAmountInfo.getAllSendAmountData().size());
    }

    @Test
    public void twoStoredCheckInsLetTheLaterRecordsGoOnceAndTheSyncEndOnce() {
        Robolectric.buildActivity(MainDashboard.class).setup();
        TestSupport.waitUntil(() -> RouteInfo.getAllRoute().size() == 5);
        TestSupport.setOnline(false);
        for (int i = 0; i < 2; i++) {
            CheckinInfo in = new CheckinInfo();
            in.route_id = 101;
            in.send_data = "[{\"route_id\":\"101\",\"action\":\"check_in\",\"odometer_reading\":\"150" + i + "\"}]";
            CheckinInfo.DoCheckIn(null, in);
        }
        AddDailyInfo daily = new AddDailyInfo();
        daily.route_id = 101;
        daily.send_data = "1021,1022";
        AddDailyInfo.AddToDailyMenifest(null, daily);
        TestSupport.setOnline(true);
        // A one-element array lets the anonymous delegate count; a success and a failure each
        // count as one end of the sync.
        final int[] ends = new int[1];
        SyncHelper.Instance().startSync(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallDidSuccess(ServiceResponse response) {
                ends[0]++;
            }

            @Override
            public void CallFailedWithError(String error) {
                ends[0]++;
            }
        });
        TestSupport.waitUntil(() -> ends[0] > 0);
        // After the first end the test waits another 1.5 seconds, so a second end caused by the
        // two check-ins would be caught.
        long settled = System.currentTimeMillis() + 1500;
        TestSupport.waitUntil(() -> System.currentTimeMillis() > settled);
        // One end, one daily-manifest body and two check-in bodies: the second stored check-in did
        // not make the later records or the end repeat.
        assertEquals(1, ends[0]);
        assertEquals(1, received("manifestapi/add_to_daily_manifest"));
        assertEquals(2, received("checkinoutapi"));
    }

    /** Sets the device's zone so that the clock reads this hour now. */
    private static void clockAt(int hour) {
        // Picks the whole-hour offset in -12..11 that moves UTC's hour to the wanted one; e.g. at
        // 20:00 UTC with hour 9, floorMod(9 - 20 + 12, 24) - 12 = 1 - 12 = -11, and 20 - 11 = 9.
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(offset)));
    }

    @Test
    public void theRouteListAsksForTheDailySyncOnceInTheMorning() {
        // The default time zone is shared by the whole process, so it is restored in finally.
        TimeZone zone = TimeZone.getDefault();
        try {
            // At 17:00 no daily prompt may appear, and at 9:00 it must.
            clockAt(17);
            Robolectric.buildActivity(RouteListActivity.class).setup();
            assertNull(RouteListTest.shown("Please sync your data with server."));
            clockAt(9);
            Robolectric.buildActivity(RouteListActivity.class).setup();
            RouteListTest.shown("Please sync your data with server.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestSupport.waitUntil(() -> SYNCED.equals(ShadowToast.getTextOfLatestToast()));

            // A third list opened after the morning sync shows no prompt, so it is asked once.
            Robolectric.buildActivity(RouteListActivity.class).setup();
            assertNull(RouteListTest.shown("Please sync your data with server."));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theRouteListSyncsAfterASyncOnReconnect() {
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> list.lstMain.getAdapter() != null);
        // The CONNECTIVITY_ACTION broadcast sets off the sync on reconnect; once its progress flag
        // clears, the manual sync on rlSync must still end with the synced toast.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitUntil(() -> !AdlApplication.getProgress());
        list.rlSync.performClick();
        TestSupport.waitUntil(() -> SYNCED.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The stop list of route 102, loaded. */
    private static StartContinewDeliveryActivity openStops() {
        Intent intent = new Intent(AdlApplication.getContext(), StartContinewDeliveryActivity.class).putExtra("route_id", 102);
        StartContinewDeliveryActivity stops = Robolectric.buildActivity(StartContinewDeliveryActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> stops.lstDaily.getAdapter() != null && !stops.m_pd.isShowing());
        return stops;
    }

    @Test
    public void theStopListSyncsAndShowsTodayAgain() {
        StartContinewDeliveryActivity stops = openStops();
        // The filter screen is opened for a result, and its Yesterday result is handed back by
        // hand, leaving one stop shown.
        stops.llFilter.performClick();
        ShadowActivity.IntentForResult filter = shadowOf(stops).getNextStartedActivityForResult();
        SelectFilterDialog dialog = Robolectric.buildActivity(SelectFilterDialog.class, filter.intent).setup().get();
        dialog.btnUesterday.performClick();
        shadowOf(stops).receiveResult(filter.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals(1, stops.lstDaily.getAdapter().getCount());

        // Syncing from the stop list reloads it on Today, with its two stops again.
        stops.rlSync.performClick();
        TestSupport.waitUntil(() -> SYNCED.equals(ShadowToast.getTextOfLatestToast()) && !stops.m_pd.isShowing());
        assertEquals("Today", stops.txtFilterType.getText().toString());
        assertEquals(2, stops.lstDaily.getAdapter().getCount());
    }
}
