/*
 * Drives the check-in and check-out screens with Robolectric, each opened from the intent queued
 * by tapping a route's button on the active route list. The tests check the toast for each missing
 * or wrong field, the JSON the backoffice records under checkinoutapi, and the route status stored
 * afterwards. setUp empties the recorded requests, goes online and signs a driver in before every
 * test, so request counts start at zero. The offline test reuses the same screens but expects both
 * steps to be kept in local storage, with nothing sent.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.model.CheckOutInfo;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.RouteInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

/**
 * Check-in and check-out of routes opened from the active route list, online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckInOutTest {

    @Before
    public void setUp() {
        // Clears what earlier tests sent, so received(...).length() and the index 0 and 1 lookups
        // below count only this test's requests.
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /** Taps the check-in/out button of a route's row on the active route list. */
    private static Intent tapRoute(String name) {
        // The list is built anew on each call, so it shows route status as changed by an earlier
        // check-in in the same test. Its adapter is only set once the routes are loaded, hence the
        // wait before reading rows.
        final RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> list.lstMain.getAdapter() != null);
        ListView rows = list.lstMain;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Each row is inflated straight from the adapter with no recycled view, so the header
            // text can be matched without laying out the ListView.
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.txtHeader)).getText().toString())) {
                row.findViewById(R.id.btnAccept).performClick();
                // The click starts nothing in Robolectric; it only queues an intent on the list's
                // shadow, which the caller then uses to build CheckIn or CheckOutActivity.
                return shadowOf(list).getNextStartedActivity();
            }
        }
        // Fails the test when no row header equals the name, rather than returning a null intent.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void checkInOnlineNeedsOdometerAndTheContractorWhenTicked() throws Exception {
        final CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, tapRoute("Downtown Block")).setup().get();
        // A tap with an empty odometer is refused first, before any contractor field is checked.
        checkIn.btnAccept.performClick();
        assertEquals("Please add odometer reading", ShadowToast.getTextOfLatestToast());
        checkIn.edtOdometer.setText("1500");
        // Ticking the box must show llCon1 and make the contractor name and then the phone
        // required, refused one at a time in that order.
        checkIn.cbContractor.setChecked(true);
        assertEquals(View.VISIBLE, checkIn.llCon1.getVisibility());
        checkIn.btnAccept.performClick();
        assertEquals("Please add Contractor Name", ShadowToast.getTextOfLatestToast());
        checkIn.edtContractorName.setText("Ann Other");
        checkIn.btnAccept.performClick();
        assertEquals("Please add Contractor number", ShadowToast.getTextOfLatestToast());
        // None of the three refused taps may reach the backoffice.
        assertEquals(0, BackofficeServer.received("checkinoutapi").length());

        checkIn.edtContractorPhone.setText("5551234");
        // The quote and backslash must reach the backoffice as typed, which checks that the note
        // is escaped into the JSON and read back unchanged.
        checkIn.edtNote.setText("gate \"B\", C:\\dock");
        checkIn.btnAccept.performClick();
        // The send is asynchronous, so the screen only finishes after the backoffice answers.
        TestSupport.waitUntil(checkIn::isFinishing);
        assertEquals("successfully checked in", ShadowToast.getTextOfLatestToast());
        JSONObject sent = BackofficeServer.received("checkinoutapi").getJSONArray(0).getJSONObject(0);
        assertEquals("check_in", sent.getString("action"));
        assertEquals("1500", sent.getString("odometer_reading"));
        // A ticked box is sent as "1"; the offline test below expects "0" when it is left
        // unticked.
        assertEquals("1", sent.getString("sub_contractor_used"));
        assertEquals("Ann Other", sent.getString("sub_contractor_name"));
        assertEquals("5551234", sent.getString("sub_contractor_phone"));
        assertEquals("gate \"B\", C:\\dock", sent.getString("note"));
        // After check-in, route 101 is stored with status "Check-Out", the step the route list
        // offers next.
        assertEquals("Check-Out", RouteInfo.getRouteInfoById(101).status);
    }

    @Test
    public void checkOutOnlineAsksByPayTypeAndRefusesALowerOdometer() throws Exception {
        final CheckOutActivity routePay = Robolectric.buildActivity(CheckOutActivity.class, tapRoute("Northside Route")).setup().get();
        // The out screen starts with the route's stored in-reading of 1200, and the label names
        // this route's pay type.
        assertEquals("1200", routePay.edtOdoIn.getText().toString());
        assertEquals("# of Completed", routePay.txtData.getText().toString());
        // 1150 is below the in-reading of 1200, so it is refused even though a value is chosen,
        // which isolates the odometer rule.
        routePay.edtOdoOut.setText("1150");
        routePay.spnData.setSelection(10);
        routePay.btnAccept.performClick();
        assertEquals("Please enter proper Odometer out reading", ShadowToast.getTextOfLatestToast());
        routePay.edtOdoOut.setText("1290");
        // Position 0 is the prompt entry; the refusal message reuses the pay-type label.
        routePay.spnData.setSelection(0);
        routePay.btnAccept.performClick();
        assertEquals("Please select value from # of Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackofficeServer.received("checkinoutapi").length());
        routePay.spnData.setSelection(10);
        routePay.edtNote.setText("left \"2\" at C:\\dock");
        routePay.btnAccept.performClick();
        TestSupport.waitUntil(routePay::isFinishing);
        assertEquals("successfully checked out", ShadowToast.getTextOfLatestToast());
        JSONObject sent = BackofficeServer.received("checkinoutapi").getJSONArray(0).getJSONObject(0);
        assertEquals("check_out", sent.getString("action"));
        assertEquals("1290", sent.getString("odometer_reading"));
        // For this pay type, spinner position 10 is sent as "100%".
        assertEquals("100%", sent.getString("total_stops"));
        assertEquals("left \"2\" at C:\\dock", sent.getString("note"));

        final CheckOutActivity stopPay = Robolectric.buildActivity(CheckOutActivity.class, tapRoute("Harbor Multi-Stop")).setup().get();
        // This route's pay type shows the stops field, and total_stops comes from the typed count
        // instead of the spinner.
        assertEquals(View.VISIBLE, stopPay.llStops.getVisibility());
        stopPay.edtOdoOut.setText("3460");
        stopPay.btnAccept.performClick();
        // An empty stop count is refused even though the odometer out reading is set.
        assertEquals("Please Enter prpoper value for stops", ShadowToast.getTextOfLatestToast());
        stopPay.edtStops.setText("3");
        stopPay.btnAccept.performClick();
        TestSupport.waitUntil(stopPay::isFinishing);
        // Index 1 is this test's second request, the first being Northside Route's check-out.
        assertEquals("3", BackofficeServer.received("checkinoutapi").getJSONArray(1).getJSONObject(0).getString("total_stops"));
        assertEquals("Checked-Out", RouteInfo.getRouteInfoById(103).status);
    }

    @Test
    public void checkInAndOutOfflineAreKeptForTheSync() throws Exception {
        // The intent is taken while online because the route list must load its rows; only then
        // does the device go offline.
        Intent toCheckIn = tapRoute("Downtown Block");
        TestSupport.setOnline(false);
        final CheckIn checkIn = Robolectric.buildActivity(CheckIn.class, toCheckIn).setup().get();
        checkIn.edtOdometer.setText("1500");
        checkIn.btnAccept.performClick();
        // Offline, no wait is needed: the screen finishes within the same click.
        assertTrue(checkIn.isFinishing());
        assertEquals("successfully checked in", ShadowToast.getTextOfLatestToast());
        assertEquals(1, CheckinInfo.getAllCheckInData().size());
        // send_data keeps the request as a JSON string for a later sync, with the unticked box
        // stored as "0".
        assertTrue(CheckinInfo.getAllCheckInData().get(0).send_data.contains("\"sub_contractor_used\":\"0\""));

        // The route list now offers the check-out, with the in-reading kept.
        final CheckOutActivity checkOut = Robolectric.buildActivity(CheckOutActivity.class, tapRoute("Downtown Block")).setup().get();
        // The out screen reads the in-reading of 1500 from the stored offline check-in.
        assertEquals("1500", checkOut.edtOdoIn.getText().toString());
        assertEquals("# of Hours", checkOut.txtData.getText().toString());
        checkOut.edtOdoOut.setText("1580");
        checkOut.btnAccept.performClick();
        assertEquals("Please select value from # of Hours", ShadowToast.getTextOfLatestToast());
        // For the hours pay type, position 8 is stored as "8 hrs".
        checkOut.spnData.setSelection(8);
        checkOut.btnAccept.performClick();
        assertTrue(checkOut.isFinishing());
        assertEquals("successfully checked out", ShadowToast.getTextOfLatestToast());
        assertTrue(CheckOutInfo.getAllCheckOutData().get(0).send_data.contains("\"total_stops\":\"8 hrs\""));
        assertEquals("Checked-Out", RouteInfo.getRouteInfoById(101).status);
        // Neither step reached the backoffice while offline.
        assertEquals(0, BackofficeServer.received("checkinoutapi").length());
    }
}
