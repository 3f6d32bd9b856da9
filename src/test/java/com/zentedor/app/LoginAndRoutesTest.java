/*
 * Exercises login from the launcher activity and the route screens against BackofficeServer,
 * checking both what the UI shows and the request bodies the server recorded. Screens load
 * asynchronously, so each test waits for a list adapter, a dialog change or an activity finishing
 * before reading results. The last test calls CallFinish on the next-day route list directly with
 * an unreadable reply, to show that a failed load keeps the routes already stored.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.zentedor.model.NextRouteInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.modellist.NextDayRouteList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

/**
 * Login from the launcher, accepting a pending route for some of its dates, and confirming a
 * next-day route on the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAndRoutesTest {

    @Before
    public void setUp() {
        // No one is signed in by setUp here, so each test signs in itself or through the login
        // screen.
        BackofficeServer.reset();
        TestSupport.setOnline(true);
    }

    @Test
    public void loginRefusesAWrongPasswordThenOpensTheDashboard() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms that the manifest's launcher entry resolves to MainActivity, so the test starts
        // from the real entry point.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity login = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        login.edtEmail.setText("driver@example.com");
        login.edtPassword.setText("wrong");
        login.btnLogin.performClick();
        // While the request runs, the progress dialog m_pd is the latest alert; once another alert
        // replaces it, the reply has been handled.
        TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != login.m_pd);
        assertEquals("Invalid Login or User Type.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused login leaves no stored user.
        assertNull(UserInfo.getUser());

        login.edtPassword.setText("driver123");
        login.btnLogin.performClick();
        // The login screen finishes after starting the dashboard, so waiting on isFinishing holds
        // the assertions until then.
        TestSupport.waitUntil(login::isFinishing);
        assertNotNull(UserInfo.getUser());
        assertEquals(MainDashboard.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login also starts GCMIntentService, which is recorded as the next started
        // service.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.zentedor.app.GCMIntentService", push.getComponent().getClassName());

        // With the user stored, the launcher goes straight on.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built without the launcher intent, the activity is already finishing right after
        // setup().
        assertTrue(again.isFinishing());
        assertEquals(MainDashboard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void acceptingAPendingRouteSendsTheTickedDates() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        final RoutePendingActivity pending = Robolectric.buildActivity(RoutePendingActivity.class).setup().get();
        // The adapter appearing is taken as the sign that the pending routes have loaded.
        TestSupport.waitUntil(() -> pending.lstMain.getAdapter() != null);
        // getView builds the first row directly. Its Accept button starts
        // AcceptPendingRouteActivity, which is then built from that recorded intent.
        pending.lstMain.getAdapter().getView(0, null, pending.lstMain).findViewById(R.id.btnAccept).performClick();
        final AcceptPendingRouteActivity accept = Robolectric.buildActivity(AcceptPendingRouteActivity.class,
                shadowOf(pending).getNextStartedActivity()).setup().get();
        assertEquals("Airport Block", accept.pendingInfo.name);
        // There is one checkbox per route date, and this pending route has three dates.
        assertEquals(3, accept.cbDates.size());

        accept.findViewById(R.id.btnAccept).performClick();
        // With no box ticked, the accept is refused with a toast and nothing reaches accept_route.
        assertEquals("Please select at least one date.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackofficeServer.received("Routeapi/accept_route").length());

        accept.cbDates.get(0).setChecked(true);
        accept.cbDates.get(2).setChecked(true);
        accept.findViewById(R.id.btnAccept).performClick();
        TestSupport.waitUntil(accept::isFinishing);
        JSONObject sent = BackofficeServer.received("Routeapi/accept_route").getJSONArray(0).getJSONObject(0);
        assertEquals("9110", sent.getString("route_contractor_id"));
        // route_dates must hold exactly the ticked dates, the first and third, in list order. The
        // expected values come from pendingInfo, so the test does not depend on the date strings.
        assertEquals(new JSONArray().put(accept.pendingInfo.route_dates.get(0)).put(accept.pendingInfo.route_dates.get(2)).toString(),
                sent.getJSONArray("route_dates").toString());
    }

    @Test
    public void confirmingANextDayRouteAnswersItAndDropsItFromTheList() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        final MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        TestSupport.waitUntil(() -> dashboard.lstNextDayRoute.getAdapter() != null);
        // The route permission panel is expected to be visible while next-day routes await an
        // answer.
        assertEquals(View.VISIBLE, dashboard.rlroutepermission.getVisibility());
        ListAdapter routes = dashboard.lstNextDayRoute.getAdapter();
        assertEquals(2, routes.getCount());

        // Accepting the first row posts confirmed "Yes" for rcdr_id 7001, and the list shrinks
        // from 2 to 1 once the reply is handled.
        routes.getView(0, null, dashboard.lstNextDayRoute).findViewById(R.id.llAcceptRoute).performClick();
        TestSupport.waitUntil(() -> dashboard.lstNextDayRoute.getAdapter().getCount() == 1);
        JSONObject sent = BackofficeServer.received("routeapi/confirm_route_before_24hours").getJSONArray(0).getJSONObject(0);
        assertEquals("7001", sent.getString("rcdr_id"));
        assertEquals("Yes", sent.getString("confirmed"));
    }

    @Test
    public void rejectingANextDayRouteNeedsAReason() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        final MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        TestSupport.waitUntil(() -> dashboard.lstNextDayRoute.getAdapter() != null);
        // Reject on the second row opens a dialog that asks for a reason instead of sending at
        // once.
        dashboard.lstNextDayRoute.getAdapter().getView(1, null, dashboard.lstNextDayRoute).findViewById(R.id.llReject).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Continue with an empty notes field gives a toast, and the same dialog is then used again
        // with a reason filled in.
        dialog.findViewById(R.id.llContinue).performClick();
        assertEquals("Please enter reason for reject.", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edtNotes)).setText("Truck in the shop");
        dialog.findViewById(R.id.llContinue).performClick();
        // The dialog closes once the rejection has been sent and answered.
        TestSupport.waitUntil(() -> !dialog.isShowing());
        JSONObject sent = BackofficeServer.received("routeapi/confirm_route_before_24hours").getJSONArray(0).getJSONObject(0);
        assertEquals("7002", sent.getString("rcdr_id"));
        assertEquals("No", sent.getString("confirmed"));
        assertEquals("Truck in the shop", sent.getString("additional_notes"));
        // The rejected route is removed, so one of the two remains.
        assertEquals(1, dashboard.lstNextDayRoute.getAdapter().getCount());
    }

    @Test
    public void anUnreadableNextDayReplyKeepsTheStoredRoutesAndOnlyFails() {
        TestSupport.signIn("driver@example.com", "driver123");
        // Collects the delegate's callbacks in order: "loaded N" for a load of N routes and
        // "failed" for an error.
        TestSupport.Answers<NextRouteInfo> next = new TestSupport.Answers<>();
        NextDayRouteList.Instance().loadRoute(next);
        // Waits for the normal load of two routes before the unreadable reply is fed in.
        TestSupport.waitUntil(() -> !next.isEmpty());
        // Calling CallFinish again with a reply that cannot be parsed reports a failure to the
        // same delegate.
        NextDayRouteList.Instance().CallFinish(TestSupport.unreadableReply());
        assertEquals("[loaded 2, failed]", next.toString());
        // The two routes stored by the first load stay in the local table.
        assertEquals(2, NextRouteInfo.getAllRoute().size());
    }
}
