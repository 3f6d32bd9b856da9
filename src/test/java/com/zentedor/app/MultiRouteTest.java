/*
 * Covers the multi-stop route 103 as it moves from the active route list through
 * MultipleRouteDeliveryActivity, the after-delivery options screen and the completed stops list.
 * The tests check the screens and the bodies BackofficeServer recorded at multi_route_delivery.
 * Departing needs a chosen daily or master stop, a departure time and an odometer reading. After a
 * successful depart, a parts question is answered "Yes", which opens DeliveryOptionActivity for
 * the stop. Offline, the screen offers only what is stored, and the last tests force unusable
 * replies through ServiceHelper.URL or by calling CallFinish directly.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.model.MultiRouteCompletedStopInfo;
import com.zentedor.modellist.MutirouteCOmpletedStopList;
import com.zentedor.servicehelper.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

/**
 * The multi-stop route (Harbor Multi-Stop): departing to a daily or a master stop, the options
 * after a delivery, and the completed stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MultiRouteTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /** Active routes → Start/Continue Delivery on Harbor Multi-Stop. */
    private static MultipleRouteDeliveryActivity startDelivery() {
        final RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> routes.lstMain.getAdapter() != null);
        // Row 2 of the active route list is the multi-stop route, and its Start/Continue Delivery
        // button opens the depart screen.
        routes.lstMain.getAdapter().getView(2, null, routes.lstMain).findViewById(R.id.btnStartDelivery).performClick();
        return open(shadowOf(routes).getNextStartedActivity());
    }

    private static MultipleRouteDeliveryActivity open(Intent intent) {
        assertEquals(MultipleRouteDeliveryActivity.class.getName(), intent.getComponent().getClassName());
        final MultipleRouteDeliveryActivity depart = Robolectric.buildActivity(MultipleRouteDeliveryActivity.class, intent).setup().get();
        // The screen is ready once a stop's manifest id is set and the progress dialog m_pd has
        // closed.
        TestSupport.waitUntil(() -> depart.manifestid != 0 && !depart.m_pd.isShowing());
        return depart;
    }

    /** Departs with the odometer reading and answers "Yes" to the parts question. */
    private static Intent departAndConfirmParts(final MultipleRouteDeliveryActivity depart, String odometer) {
        depart.edtOdometer.setText(odometer);
        depart.btnDepartr.performClick();
        // The first dialog other than m_pd after departing is the parts question. llYes answers it
        // and starts the next screen.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != depart.m_pd);
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        return shadowOf(depart).getNextStartedActivity();
    }

    private static JSONObject lastDeparture() throws Exception {
        JSONArray all = BackofficeServer.received("manifestapi/multi_route_delivery");
        // The newest departure is the last recorded entry, and its first object holds the posted
        // fields.
        return all.getJSONArray(all.length() - 1).getJSONObject(0);
    }

    @Test
    public void departingToADailyStopNeedsAStopATimeAndAnOdometerReading() throws Exception {
        // Offline with nothing stored there is no stop to pick.
        TestSupport.setOnline(false);
        Intent none = new Intent(AdlApplication.getContext(), MultipleRouteDeliveryActivity.class);
        none.putExtra("route_id", 103);
        // Offline with route 103 and nothing stored, txtNo is shown and departing is refused.
        MultipleRouteDeliveryActivity empty = Robolectric.buildActivity(MultipleRouteDeliveryActivity.class, none).setup().get();
        assertEquals(View.VISIBLE, empty.txtNo.getVisibility());
        empty.btnDepartr.performClick();
        assertEquals("Please select stop.", ShadowToast.getTextOfLatestToast());

        TestSupport.setOnline(true);
        MultipleRouteDeliveryActivity depart = startDelivery();
        // The first daily stop, manifest 1011, is chosen when the screen opens.
        assertEquals(1011, depart.manifestid);
        // Clearing the time shows the order of the checks: stop, then time, then odometer, each
        // with its own toast.
        depart.edtDeparture.setText("");
        depart.btnDepartr.performClick();
        assertEquals("Please select time.", ShadowToast.getTextOfLatestToast());
        depart.edtDeparture.setText("08:05");
        depart.btnDepartr.performClick();
        assertEquals("Please enter odometer reading.", ShadowToast.getTextOfLatestToast());

        Intent next = departAndConfirmParts(depart, "3420");
        JSONObject sent = lastDeparture();
        assertEquals("1011", sent.getString("manifest_id"));
        assertEquals("08:05", sent.getString("departure_time"));
        assertEquals("3420", sent.getString("odometer_reading"));
        assertEquals(DeliveryOptionActivity.class.getName(), next.getComponent().getClassName());
        // DeliveryOptionActivity receives 2011, a different id from the 1011 posted as
        // manifest_id, together with MULTIROUTE set to true.
        assertEquals(2011, next.getIntExtra("manifaste_id", 0));
        assertTrue(next.getBooleanExtra("MULTIROUTE", false));

        // Offline the master manifest has no stops stored, so the daily stop is no longer chosen.
        TestSupport.setOnline(false);
        // Switching to master while offline shows no stops, and the earlier daily choice no longer
        // counts, so departing is refused again.
        depart.rbMaster.setChecked(true);
        assertEquals(View.VISIBLE, depart.txtNo.getVisibility());
        depart.btnDepartr.performClick();
        assertEquals("Please select stop.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMasterStopDepartedToJoinsTodaysManifest() throws Exception {
        final MultipleRouteDeliveryActivity depart = startDelivery();
        depart.rbMaster.setChecked(true);
        // Waits for all four master entries and for the progress dialog to close before choosing
        // index 3, Pier Bakery.
        TestSupport.waitUntil(() -> depart.spnStops.getAdapter().getCount() == 4 && !depart.m_pd.isShowing());
        depart.spnStops.setSelection(3);
        assertTrue(depart.spnStops.getSelectedItem().toString().contains("Pier Bakery"));

        Intent next = departAndConfirmParts(depart, "3430");
        assertEquals("1014", lastDeparture().getString("manifest_id"));
        // Departing to master stop 1014 stores a daily manifest entry whose origin id is 1014.
        // That entry's own manifest_id is what the next screen receives.
        DailyManifasteInfo stop = DailyManifasteInfo.getDailyManifestInfoByOriginId(1014);
        assertEquals("Pier Bakery", stop.company_name);
        assertEquals(stop.manifest_id, next.getIntExtra("manifaste_id", 0));
    }

    @Test
    public void aDepartureAnsweredWithNoJsonAsksToTryAgain() {
        final MultipleRouteDeliveryActivity depart = startDelivery();
        depart.edtOdometer.setText("3420");
        String url = ServiceHelper.URL;
        // The stand-in answers unknown paths with 404, which reaches the depart call as the text "404".
        ServiceHelper.URL = ServiceHelper.BASEURL + "down/";
        try {
            depart.btnDepartr.performClick();
            TestSupport.waitUntil(() -> !depart.m_pd.isShowing());
        } finally {
            // Restored in finally, so a failed wait cannot leave the broken address in place for
            // later tests.
            ServiceHelper.URL = url;
        }
        // A reply that is not JSON ends with the "Please try again" toast.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterADeliveryTheDriverReturnsToTheStoreSeesTheCompletedStopsAndChecksOut() throws Exception {
        // Opens the options screen directly for route 103 and stop 2011, as if a delivery had just
        // ended.
        Intent delivered = new Intent(AdlApplication.getContext(), MultiRouteOptionsScreenActivity.class);
        delivered.putExtra("route_id", 103);
        delivered.putExtra("manifaste_id", 2011);
        MultiRouteOptionsScreenActivity options = Robolectric.buildActivity(MultiRouteOptionsScreenActivity.class, delivered).setup().get();

        // Return to Store opens a depart screen, and departing from it posts pickup "store".
        options.btnReturnToStore.performClick();
        MultipleRouteDeliveryActivity toStore = open(shadowOf(options).getNextStartedActivity());
        departAndConfirmParts(toStore, "3440");
        assertEquals("store", lastDeparture().getString("pickup"));

        options.btnDepartNext.performClick();
        final MultipleRouteDeliveryActivity next = open(shadowOf(options).getNextStartedActivity());
        // Depart Next opens a fresh depart screen, and the test waits for its Show Completed Stops
        // button to become visible.
        TestSupport.waitUntil(() -> next.btnShowCompletedStops.getVisibility() == View.VISIBLE);
        next.btnShowCompletedStops.performClick();
        Intent toList = shadowOf(next).getNextStartedActivity();
        assertEquals(MultiRouteCompletedStopListActivity.class.getName(), toList.getComponent().getClassName());
        MultiRouteCompletedStopListActivity completed = Robolectric.buildActivity(MultiRouteCompletedStopListActivity.class, toList).setup().get();
        View row = completed.lstStops.getAdapter().getView(0, null, completed.lstStops);
        assertEquals("C-3011/Dockside Marine", ((TextView) row.findViewById(R.id.txtCust)).getText().toString());
        // The row shows "customer/company" as sent, with the same reading of 3440 that was posted
        // when returning to the store.
        assertEquals("Odometer Reading : 3440", ((TextView) row.findViewById(R.id.txtOdometer)).getText().toString());

        options.btnCheckOut.performClick();
        Intent checkOut = shadowOf(options).getNextStartedActivity();
        assertEquals(CheckOutActivity.class.getName(), checkOut.getComponent().getClassName());
        // Check Out passes route_id 103 on to CheckOutActivity.
        assertEquals(103, checkOut.getIntExtra("route_id", 0));
    }

    @Test
    public void completedStopsRepliesThatCannotBeReadKeepTheStoredStopsAndFail() {
        TestSupport.Answers<MultiRouteCompletedStopInfo> stops = new TestSupport.Answers<>();
        MutirouteCOmpletedStopList.Instance().loadMaster(stops, 103);
        // The first answer, "loaded 0", is awaited before replies are fed in directly.
        TestSupport.waitUntil(() -> !stops.isEmpty());
        ServiceResponse reply = new ServiceResponse();
        // an entry that is no stop is passed over
        reply.RawResponse = "{\"status\":\"success\",\"data\":[\"\",{\"customer/company\":\"C-3011/Dockside Marine\"}]}";
        // Of the two data entries, only the stop counts, giving "loaded 1".
        MutirouteCOmpletedStopList.Instance().CallFinish(reply);
        // A status of "error" counts as a failure, and so does the unreadable reply that follows.
        reply.RawResponse = "{\"status\":\"error\",\"msg\":\"Please try again later\"}";
        MutirouteCOmpletedStopList.Instance().CallFinish(reply);
        MutirouteCOmpletedStopList.Instance().CallFinish(TestSupport.unreadableReply());
        assertEquals("[loaded 0, loaded 1, failed, failed]", stops.toString());
        // The one stop stored for route 103 remains after both failures.
        assertEquals(1, MultiRouteCompletedStopInfo.loadFromDB(103).size());
    }
}
