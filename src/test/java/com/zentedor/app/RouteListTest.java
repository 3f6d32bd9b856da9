/*
 * Robolectric tests of the active-route list, run against BackofficeServer, whose received(path)
 * record of posted bodies is read after the action under test. Each test signs in as the driver or
 * the sub account and opens a screen through an ActivityController. It then clicks views of
 * freshly inflated adapter rows or buttons of dialogs, and checks either the next started activity
 * or the body posted to checkinoutapi/break. setUp clears the server record, goes online and sets
 * AdlApplication's pause-dialog flag for every test. shown is static and package-visible, so
 * SyncTest reuses it to find an alert by its message.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backoffice.BackofficeServer;

/**
 * Active routes: each row's buttons by status and break, continuing a paused route from its row
 * or from the prompt a screen shows on resume, and pausing the ongoing route on leaving the
 * dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteListTest {

    /**
     * Runs before every test, so a test that reads index 0 of received(...) sees only bodies from
     * its own calls.
     */
    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        AdlApplication.setIsOnPauseDialogRequire(true);
    }

    /** The alert on screen with this message, or null. */
    static AlertDialog shown(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog in getShownDialogs may no longer be showing, hence the isShowing check; the
            // message goes through String.valueOf, so a null message becomes the text "null" and
            // matches no real prompt, and on several matches the first in the list wins.
            if (d.isShowing() && d instanceof AlertDialog
                    && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        // Callers either assertNull this or call getButton on it at once, which throws
        // NullPointerException when no such alert is up.
        return null;
    }

    /**
     * setup runs create, start and resume; the wait lasts until the adapter is set and the
     * progress dialog m_pd has closed, because reading rows before that would hit a null adapter
     * or rows not yet loaded.
     */
    private static RouteListActivity openList(ActivityController<RouteListActivity> controller) {
        RouteListActivity list = controller.setup().get();
        TestSupport.waitUntil(() -> list.lstMain.getAdapter() != null && !list.m_pd.isShowing());
        return list;
    }

    /**
     * Inflates a new row with no recycled view, so each call shows the item's current state and a
     * click on it acts on that item.
     */
    private static View row(RouteListActivity list, int position) {
        return list.lstMain.getAdapter().getView(position, null, list.lstMain);
    }

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so consecutive calls each
     * see only the activity their own click started.
     */
    private static String opened(RouteListActivity list, View row, int button) {
        row.findViewById(button).performClick();
        return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsShowTheirButtonsByStatusAndOpenTheirScreens() {
        TestSupport.signIn("driver@example.com", "driver123");
        RouteListActivity list = openList(Robolectric.buildActivity(RouteListActivity.class));
        // The driver has five routes, and the arrays below are indexed by the same adapter
        // positions.
        assertEquals(5, list.lstMain.getAdapter().getCount());
        // 101 Check-In, 102 Check-Out, 103 Check-Out multi-stop, 104 Checked-Out, 105 No-Action
        String[] accept = {"CHECK-IN", "CHECK-OUT", "CHECK-OUT", null, null};
        // manifest is the expected visibility of btnReject and start that of btnStartDelivery;
        // only row 3 shows llCheckedOut, and btnConti is expected gone on every row of this
        // account.
        boolean[] manifest = {true, true, true, false, false};
        boolean[] start = {false, true, true, false, false};
        for (int i = 0; i < 5; i++) {
            View row = row(list, i);
            Button btnAccept = row.findViewById(R.id.btnAccept);
            // A null label means btnAccept must be hidden, and its text is then not checked.
            assertEquals(accept[i] != null, btnAccept.getVisibility() == View.VISIBLE);
            if (accept[i] != null) {
                assertEquals(accept[i], btnAccept.getText().toString());
            }
            assertEquals(i == 3, row.findViewById(R.id.llCheckedOut).getVisibility() == View.VISIBLE);
            assertEquals(manifest[i], row.findViewById(R.id.btnReject).getVisibility() == View.VISIBLE);
            assertEquals(start[i], row.findViewById(R.id.btnStartDelivery).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, row.findViewById(R.id.btnConti).getVisibility());
        }

        assertEquals(CheckIn.class.getName(), opened(list, row(list, 0), R.id.btnAccept));
        assertEquals(CheckOutActivity.class.getName(), opened(list, row(list, 1), R.id.btnAccept));
        assertEquals(DailyMenifaste.class.getName(), opened(list, row(list, 1), R.id.btnReject));
        assertEquals(MultipleRouteDeliveryActivity.class.getName(), opened(list, row(list, 2), R.id.btnStartDelivery));
        // Start on row 1 first opens a dialog; only after llYes is StartContinewDeliveryActivity
        // started, with route_id 102, the route of that row.
        row(list, 1).findViewById(R.id.btnStartDelivery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        Intent stops = shadowOf(list).getNextStartedActivity();
        assertEquals(StartContinewDeliveryActivity.class.getName(), stops.getComponent().getClassName());
        assertEquals(102, stops.getIntExtra("route_id", 0));
    }

    @Test
    public void continueOnAPausedRouteResumesIt() throws Exception {
        TestSupport.signIn("sub@example.com", "sub123");
        RouteListActivity list = openList(Robolectric.buildActivity(RouteListActivity.class));
        // The sub account's first row shows btnConti; clicking it sends the continue request.
        row(list, 0).findViewById(R.id.btnConti).performClick();
        // Done when the progress dialog has closed and a newly inflated row 0 no longer shows
        // btnConti, so the list has reloaded after the answer.
        TestSupport.waitUntil(() -> !list.m_pd.isShowing()
                && row(list, 0).findViewById(R.id.btnConti).getVisibility() == View.GONE);
        // The first body posted to this path is a JSON array whose first object is the break
        // request; 5201 is the check_in_out_id the list shows for that row.
        JSONObject sent = BackofficeServer.received("checkinoutapi/break").getJSONArray(0).getJSONObject(0);
        assertEquals(5201, sent.getInt("check_in_out_id"));
        assertEquals("continue", sent.getString("action"));
    }

    @Test
    public void aScreenResumedWithARoutePausedOffersToContinueIt() throws Exception {
        TestSupport.signIn("sub@example.com", "sub123");
        ActivityController<RouteListActivity> routes = Robolectric.buildActivity(RouteListActivity.class);
        RouteListActivity list = openList(routes);
        // The click only queues the CheckOutActivity intent; the list is paused by hand, as
        // Android would do when the new screen comes to the front.
        row(list, 0).findViewById(R.id.btnAccept).performClick();
        routes.pause();
        ActivityController<CheckOutActivity> screen = Robolectric.buildActivity(CheckOutActivity.class,
                shadowOf(list).getNextStartedActivity()).setup();
        String prompt = "Your route is paused , Do you want to continue ?";
        TestSupport.waitUntil(() -> shown(prompt) != null);
        // Declining with the negative button must not stop the prompt; the pause and resume below
        // check that it comes back.
        shown(prompt).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        screen.pause().resume();
        TestSupport.waitUntil(() -> shown(prompt) != null);
        // Accepting sends the same continue request as the row's button, and the body is read once
        // the screen's progress dialog has closed.
        shown(prompt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !screen.get().m_pd.isShowing());
        JSONObject sent = BackofficeServer.received("checkinoutapi/break").getJSONArray(0).getJSONObject(0);
        assertEquals(5201, sent.getInt("check_in_out_id"));
        assertEquals("continue", sent.getString("action"));
    }

    @Test
    public void leavingTheDashboardPausesTheOngoingRoute() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        // All five routes must be in RouteInfo storage before back is pressed, so the ongoing
        // route is known when the pause is sent.
        TestSupport.waitUntil(() -> RouteInfo.getAllRoute().size() == 5);
        // Back does not close the dashboard at once; it asks first, and the positive button both
        // posts the pause and finishes the screen.
        dashboard.onBackPressed();
        shown("Are you sure you want to close the app? Your ongoing route will be paused!")
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(dashboard::isFinishing);
        JSONObject sent = BackofficeServer.received("checkinoutapi/break").getJSONArray(0).getJSONObject(0);
        assertEquals("pause", sent.getString("action"));
        // 5103 is the check_in_out_id of the driver's ongoing route, unlike the sub account's 5201
        // above.
        assertEquals(5103, sent.getInt("check_in_out_id"));
    }

    @Test
    public void anUnreadableRouteReplyKeepsTheStoredRoutesAndOnlyFails() {
        TestSupport.signIn("driver@example.com", "driver123");
        TestSupport.Answers<RouteInfo> answers = new TestSupport.Answers<>();
        // answers collects each callback of the delegate in order; once it is not empty, the load
        // with true as its second argument has answered.
        RouteList.Instance().loadRoute(answers, true);
        TestSupport.waitUntil(() -> !answers.isEmpty());
        assertEquals(102, RouteList.Instance().getdataFromManifasteId(102).route_id);
        assertNull(RouteList.Instance().getdataFromManifasteId(999));
        // CallFinish gets an unreadable reply as a second answer to the same delegate; the
        // expected text is one success with 5 routes followed by one failure, and storage still
        // holding 5 routes shows the failed parse left them in place.
        RouteList.Instance().CallFinish(TestSupport.unreadableReply());
        assertEquals("[loaded 5, failed]", answers.toString());
        assertEquals(5, RouteInfo.getAllRoute().size());
    }

    @Test
    public void anUnreadableBreakReplyFails() {
        TestSupport.signIn("sub@example.com", "sub123");
        final List<String> answers = new ArrayList<>();
        // ServiceHelper.URL is static and shared by all tests, so it is put back in finally even
        // when the assertion fails.
        String url = ServiceHelper.URL;
        ServiceHelper.URL = url + "moved/"; // the backoffice answers 404
        try {
            // The 404 answer reaches the delegate as exactly one failure, carrying the text
            // "Please try again".
            RouteList.Instance().doBreakCall(TestSupport.noting(answers), 5201, "continue");
            TestSupport.waitUntil(() -> answers.size() == 1);
            assertEquals("Please try again", answers.get(0));
        } finally {
            ServiceHelper.URL = url;
        }
    }
}
