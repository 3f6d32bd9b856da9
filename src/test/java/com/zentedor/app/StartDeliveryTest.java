/*
 * Robolectric tests of the stop list of route 102, reached from the active routes. startDelivery
 * repeats the user's path: Start Delivery on row 1, then Yes in the parts dialog. open builds a
 * StartContinewDeliveryActivity from the given intent and waits for its load. The tests switch the
 * day spinner, pass day 2 in the intent, optimize the route from a ticked stop and open the map
 * screens, checking the intents each one starts.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

/**
 * Start/continue delivery from the active routes: today's and yesterday's stops, the parts
 * question, and optimizing the route from a chosen stop.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDeliveryTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /** Active routes → Start/Continue Delivery on Northside Route → "Yes" to the parts question. */
    private static StartContinewDeliveryActivity startDelivery() {
        final RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> routes.lstMain.getAdapter() != null);
        // Row 1 is Northside Route, route 102; its button opens the parts dialog, and llYes there
        // queues the stop list.
        routes.lstMain.getAdapter().getView(1, null, routes.lstMain).findViewById(R.id.btnStartDelivery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        return open(shadowOf(routes).getNextStartedActivity());
    }

    private static StartContinewDeliveryActivity open(Intent intent) {
        final StartContinewDeliveryActivity stops = Robolectric.buildActivity(StartContinewDeliveryActivity.class, intent).setup().get();
        // Ready once the daily list has an adapter and m_pd has closed; checking only the adapter
        // could read rows before the stops arrive.
        TestSupport.waitUntil(() -> stops.lstDaily.getAdapter() != null && !stops.m_pd.isShowing());
        return stops;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String company(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.txtCompany)).getText().toString();
    }

    @Test
    public void theSpinnerSwitchesDaysAndAllPartsThereOpensTheDeliveryDetails() {
        StartContinewDeliveryActivity stops = startDelivery();
        assertEquals(2, stops.lstDaily.getAdapter().getCount());
        assertEquals("Acme Hardware", company(stops.lstDaily, 0));

        // Position 1 shows yesterday; the test only idles the main looper to deliver the
        // selection, so the single stop is expected without further waiting.
        stops.spn1.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stops.lstDaily.getAdapter().getCount());
        assertEquals("City Clinic", company(stops.lstDaily, 0));

        // Going back to position 0 loads today's two stops again, so here the test waits for the
        // count and for the progress dialog to close.
        stops.spn1.setSelection(0);
        TestSupport.waitUntil(() -> stops.lstDaily.getAdapter().getCount() == 2 && !stops.m_pd.isShowing());
        // llDelivery on the second stop asks the parts question; Yes opens DeliveryOptionActivity
        // with route 102 and that stop's manifest id 2002.
        row(stops.lstDaily, 1).findViewById(R.id.llDelivery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        Intent next = shadowOf(stops).getNextStartedActivity();
        assertEquals(DeliveryOptionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("route_id", 0));
        assertEquals(2002, next.getIntExtra("manifaste_id", 0));
    }

    @Test
    public void openedForYesterdayItKeepsYesterdaysStops() {
        // The normal path runs first and its screen is left open; only the list built from the
        // explicit intent, with route_id 102 and day 2, is checked.
        startDelivery();
        StartContinewDeliveryActivity stops = open(new Intent(AdlApplication.getContext(),
                StartContinewDeliveryActivity.class).putExtra("route_id", 102).putExtra("day", 2));
        // With day 2 the filter label reads Yesterday and the list keeps the single stop of
        // yesterday.
        assertEquals("Yesterday", stops.txtFilterType.getText().toString());
        assertEquals(1, stops.lstDaily.getAdapter().getCount());
        assertEquals("City Clinic", company(stops.lstDaily, 0));
    }

    @Test
    public void optimizingFromAStopPutsItFirst() throws Exception {
        StartContinewDeliveryActivity stops = startDelivery();
        // In optimize mode the second row's checkbox is ticked, and the alert's positive button
        // confirms it; the screen then finishes after the server answered.
        stops.llOptimizeRoute.performClick();
        ((CheckBox) row(stops.lstDaily, 1).findViewById(R.id.cbSelect)).setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(stops::isFinishing);
        assertEquals("successfully done", ShadowToast.getTextOfLatestToast());
        JSONObject sent = BackofficeServer.received("routeapi/optimize_daily").getJSONArray(0).getJSONObject(0);
        // 1002 is the manifest id of the ticked stop, sent as the stop to start from.
        assertEquals("1002", sent.getString("manifest_id"));

        // The finishing screen queued a new stop list, which now shows the ticked stop, Blue Cafe,
        // first and the former first stop second.
        StartContinewDeliveryActivity after = open(shadowOf(stops).getNextStartedActivity());
        assertEquals("Blue Cafe", company(after.lstDaily, 0));
        assertEquals("Acme Hardware", company(after.lstDaily, 1));
    }

    @Test
    public void mapsOfOneStopAndOfTheWholeRouteGoToTheMapApp() {
        StartContinewDeliveryActivity stops = startDelivery();
        row(stops.lstDaily, 0).findViewById(R.id.llMap).performClick();
        Intent one = shadowOf(stops).getNextStartedActivity();
        // Only create is run: MapRouteActivity hands off a geo: intent for the first stop's
        // coordinates and finishes itself straight away.
        MapRouteActivity map = Robolectric.buildActivity(MapRouteActivity.class, one).create().get();
        assertTrue(shadowOf(map).getNextStartedActivity().getData().toString().startsWith("geo:30.2672,-97.7431"));
        assertTrue(map.isFinishing());

        // With two stops, the whole-route map's directions URI has the second stop as destination
        // and the first stop, at 30.2672,-97.7431, as its only waypoint.
        stops.llMap.performClick();
        PathGoogleMapActivity path = Robolectric.buildActivity(PathGoogleMapActivity.class,
                shadowOf(stops).getNextStartedActivity()).create().get();
        Uri route = shadowOf(path).getNextStartedActivity().getData();
        assertEquals("30.2810,-97.7300", route.getQueryParameter("destination"));
        assertEquals("30.2672,-97.7431", route.getQueryParameter("waypoints"));
    }
}
