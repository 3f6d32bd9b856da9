/*
 * Robolectric tests of the pending-route and past-route screens and of their list singletons, all
 * signed in as the driver in setUp. The reject test goes through the reject dialog of a pending
 * row twice. With an empty reason it must show a toast and post nothing; with a reason it must
 * post to Routeapi/reject_route, and the list must shrink from two rows to one. The past test
 * reads the row texts and checks that the answer buttons are gone. The last test feeds an
 * unreadable reply to each list after a good load and expects the stored rows to stay.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.model.RoutePastInfo;
import com.zentedor.model.RoutePendingInfo;
import com.zentedor.modellist.RoutePastList;
import com.zentedor.modellist.RoutePendingList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backoffice.BackofficeServer;

/**
 * Rejecting a pending route with a reason, and the list of past routes.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutePendingPastTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /**
     * The cast throws ClassCastException if the id does not belong to a TextView in the row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rejectingAPendingRouteNeedsAReasonAndDropsItFromTheList() throws Exception {
        final RoutePendingActivity pending = Robolectric.buildActivity(RoutePendingActivity.class).setup().get();
        TestSupport.waitUntil(() -> pending.lstMain.getAdapter() != null);
        // Position 1 is the second of two pending routes, so rejecting it leaves Airport Block
        // alone at position 0.
        View row = pending.lstMain.getAdapter().getView(1, null, pending.lstMain);
        assertEquals("Lakeside Multi-Stop", text(row, R.id.txtHeader));
        row.findViewById(R.id.btnReject).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();

        // Continue with an empty notes field is refused before any request is made; the toast and
        // a count of zero received bodies check both halves.
        dialog.findViewById(R.id.llContinue).performClick();
        assertEquals("Please enter reason for reject.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackofficeServer.received("Routeapi/reject_route").length());

        ((EditText) dialog.findViewById(R.id.edtNotes)).setText("Truck in the \"shop\"");
        // The reason set just above holds double quotes, so the body check below also shows that
        // they pass JSON encoding unchanged.
        dialog.findViewById(R.id.llContinue).performClick();
        // Both must hold: the dialog has closed, and the adapter count has dropped from 2 to 1
        // after the server answered.
        TestSupport.waitUntil(() -> !dialog.isShowing() && pending.lstMain.getAdapter().getCount() == 1);
        assertEquals("Route rejected", ShadowToast.getTextOfLatestToast());
        JSONObject sent = BackofficeServer.received("Routeapi/reject_route").getJSONArray(0).getJSONObject(0);
        assertEquals("9111", sent.getString("route_contractor_id"));
        assertEquals("Truck in the \"shop\"", sent.getString("reason"));
        assertEquals("Airport Block", text(pending.lstMain.getAdapter().getView(0, null, pending.lstMain), R.id.txtHeader));
    }

    @Test
    public void pastRoutesAreListedWithoutAnswerButtons() {
        final RoutePastActivity past = Robolectric.buildActivity(RoutePastActivity.class).setup().get();
        TestSupport.waitUntil(() -> past.lstMain.getAdapter() != null);
        ListView list = past.lstMain;
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Old Town Route", text(row, R.id.txtHeader));
        assertEquals("Old Town", text(row, R.id.txtLocation));
        assertEquals("Dan Driver", text(row, R.id.txtContractor));
        // The expected date follows the run date, today minus 20 days as MM/dd/yyyy, so the
        // assertion does not depend on when the test runs.
        assertEquals(LocalDate.now().minusDays(20).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), text(row, R.id.txtStart));
        assertEquals(View.GONE, row.findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btnReject).getVisibility());
        assertEquals("Riverside Stops", text(list.getAdapter().getView(1, null, list), R.id.txtHeader));
        // Loading two past routes leaves the screen open.
        assertFalse(past.isFinishing());
    }

    @Test
    public void anUnreadableReplyKeepsTheStoredPendingAndPastRoutesAndOnlyFails() {
        TestSupport.Answers<RoutePendingInfo> pending = new TestSupport.Answers<>();
        RoutePendingList.Instance().loadRoute(pending);
        TestSupport.waitUntil(() -> !pending.isEmpty());
        // An unknown manifest id gives null rather than an exception.
        assertNull(RoutePendingList.Instance().getdataFromManifasteId(999));
        RoutePendingList.Instance().CallFinish(TestSupport.unreadableReply());
        assertEquals("[loaded 2, failed]", pending.toString());
        assertEquals(2, RoutePendingInfo.getAllPandingRoute().size());

        TestSupport.Answers<RoutePastInfo> past = new TestSupport.Answers<>();
        // ClearDB empties the stored past routes first, so the 2 counted afterwards come from this
        // load alone.
        RoutePastList.Instance().ClearDB();
        RoutePastList.Instance().loadRoute(past);
        TestSupport.waitUntil(() -> !past.isEmpty());
        assertNull(RoutePastList.Instance().getdataFromManifasteId(999));
        RoutePastList.Instance().CallFinish(TestSupport.unreadableReply());
        // Same pattern as the pending list: one load of 2 rows, then one failure, with the stored
        // rows untouched.
        assertEquals("[loaded 2, failed]", past.toString());
        assertEquals(2, RoutePastInfo.getAllPastRoute().size());
    }
}
