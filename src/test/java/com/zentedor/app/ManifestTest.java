/*
 * Covers the daily and master manifest screens. It checks the stops and item lists shown for a
 * route, ticking master stops to add them to the daily manifest, and rebuilding the daily manifest
 * locally when offline. The helpers open DailyMenifaste and MasterManifaste, read company names
 * from list rows, and toggle a master row's checkbox while reporting the ticks as they were
 * before. Rows are read through the adapter's getView, so every read reflects the adapter's
 * current data. The final test feeds unreadable replies to both manifest lists and checks that
 * what was stored stays.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.model.AddDailyInfo;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.modellist.DailyManifasteList;
import com.zentedor.modellist.MasterManifasteList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

/**
 * The daily manifest with its item lists, and adding master stops to it, online and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    private static DailyMenifaste openDaily(Intent intent) {
        final DailyMenifaste daily = Robolectric.buildActivity(DailyMenifaste.class, intent).setup().get();
        // The adapter appearing is taken to mean the route's daily manifest has loaded.
        TestSupport.waitUntil(() -> daily.lstDaily.getAdapter() != null);
        return daily;
    }

    private static Intent daily(int route_id) {
        // route_id is put as an int. Route 102 holds today's stops Acme Hardware and Blue Cafe.
        return new Intent(AdlApplication.getContext(), DailyMenifaste.class).putExtra("route_id", route_id);
    }

    /** Opens the master manifest from the route's daily manifest. */
    private static MasterManifaste openMaster(int route_id) {
        DailyMenifaste daily = openDaily(daily(route_id));
        // The master screen is reached as in the app: through the Master button of the route's
        // daily screen, after the daily manifest has loaded.
        daily.btnMaster.performClick();
        final MasterManifaste master = Robolectric.buildActivity(MasterManifaste.class, shadowOf(daily).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> master.lstDaily.getAdapter() != null);
        return master;
    }

    private static String companies(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Joins company names with a comma and no space, for example "Acme Hardware,Blue
            // Cafe".
            names.append(names.length() > 0 ? "," : "").append(((TextView) row.findViewById(R.id.txtCompany)).getText());
        }
        return names.toString();
    }

    /** Ticks or unticks the master row of a company; returns the rows' ticks before, "1"/"0" in order. */
    private static String tick(MasterManifaste master, String company, boolean checked) {
        StringBuilder ticks = new StringBuilder();
        ListView list = master.lstDaily;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox box = (CheckBox) row.findViewById(R.id.cbSelect);
            // Each box's state is recorded before any change, so the result shows the earlier
            // ticks. With the first two of three rows ticked, it returns "110".
            ticks.append(box.isChecked() ? "1" : "0");
            // Matches on the txtCompany text, so every row with that name is changed, not just the
            // first.
            if (company.equals(((TextView) row.findViewById(R.id.txtCompany)).getText().toString())) {
                // Unticking a stop already on the daily manifest brings up a removal prompt, which
                // the callers answer themselves.
                box.setChecked(checked);
            }
        }
        return ticks.toString();
    }

    /** Presses "Add to Daily" and opens the daily manifest it leads to. */
    private static DailyMenifaste addToDaily(MasterManifaste master) {
        master.btnAddManifaste.performClick();
        TestSupport.waitUntil(master::isFinishing);
        Intent next = shadowOf(master).getNextStartedActivity();
        // The master screen finishes after adding, and the intent it starts must carry
        // load_drom_db set to true.
        assertTrue(next.getBooleanExtra("load_drom_db", false));
        return openDaily(next);
    }

    @Test
    public void dailyManifestShowsTodaysStopsAndTheirItemList() {
        DailyMenifaste daily = openDaily(daily(102));
        assertEquals("Acme Hardware,Blue Cafe", companies(daily.lstDaily));
        View row = daily.lstDaily.getAdapter().getView(0, null, daily.lstDaily);
        // Address parts are joined with commas: two address lines, city, state and ZIP.
        assertEquals("12 Main St,Suite 4,Austin,TX,78701", ((TextView) row.findViewById(R.id.txtAddress)).getText().toString());
        assertEquals("3", ((TextView) row.findViewById(R.id.txtUnit)).getText().toString());

        // llView opens an "Item List" alert with one line per item, in the form "Item Name :
        // <name>\nQty : <qty>".
        row.findViewById(R.id.llView).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Item List", shadowOf(dialog).getTitle().toString());
        ListView items = (ListView) dialog.findViewById(R.id.lv);
        assertEquals(2, items.getAdapter().getCount());
        assertEquals("Item Name : Chair\nQty : 2", items.getAdapter().getItem(0));
        assertEquals("Item Name : Desk\nQty : 1", items.getAdapter().getItem(1));
    }

    @Test
    public void tickedMasterStopsAreAddedToTheDailyManifestAndAScanShowsItsCode() throws Exception {
        MasterManifaste master = openMaster(102);
        master.rlScan.performClick();
        ShadowActivity.IntentForResult forScan = shadowOf(master).getNextStartedActivityForResult();
        // rlScan starts ScanActivity for a result. The test builds that activity itself and hands
        // its result code and intent back through receiveResult, because Robolectric does not pass
        // results between separately built activities.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, forScan.intent).setup().get();
        scan.edtBarcode.setText("0042-ACME");
        // Pressing Done on the barcode field ends the scan with the typed code, and the master
        // screen shows that code in a toast.
        scan.edtBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(master).receiveResult(forScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("0042-ACME", ShadowToast.getTextOfLatestToast());

        // "110" before ticking City Clinic: the two stops already on today's daily manifest start
        // ticked.
        assertEquals("110", tick(master, "City Clinic", true));
        // A stop already on the daily manifest is only dropped once confirmed.
        tick(master, "Blue Cafe", false);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to remove this route from daily manifest?", shadowOf(confirm).getMessage().toString());
        // Confirms Blue Cafe's removal, then idles the looper so the work posted by the click runs
        // before adding.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        DailyMenifaste daily = addToDaily(master);
        // manifest_ids lists the ticked stops' ids in row order, 1001 and 1003, leaving out the
        // unticked 1002.
        assertEquals("1001,1003", BackofficeServer.received("manifestapi/add_to_daily_manifest")
                .getJSONArray(0).getJSONObject(0).getString("manifest_ids"));
        assertEquals("Acme Hardware,City Clinic", companies(daily.lstDaily));
    }

    @Test
    public void untickedMasterStopsStayUntickedAndAreNotSent() throws Exception {
        // Blue Cafe is on today's manifest twice.
        AddDailyInfo twice = new AddDailyInfo();
        twice.route_id = 102;
        twice.send_data = "1001,1002,1002";
        final java.util.List<String> added = new java.util.ArrayList<>();
        // AddToDailyMenifest posts this record for route 102. noting collects the outcomes, and
        // the test waits for "success" before opening the master screen.
        AddDailyInfo.AddToDailyMenifest(TestSupport.noting(added), twice);
        TestSupport.waitUntil(() -> added.contains("success"));
        MasterManifaste master = openMaster(102);
        // Even with 1002 listed twice, each stop has a single row, giving "110".
        assertEquals("110", tick(master, "City Clinic", true));
        // Unticks both daily stops, confirming each removal prompt and idling the looper after
        // each one.
        for (String company : new String[] {"Acme Hardware", "Blue Cafe"}) {
            tick(master, company, false);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        tick(master, "City Clinic", false);
        // The repeat call reports "000", so all three rows are unticked before Add to Daily is
        // pressed.
        assertEquals("000", tick(master, "City Clinic", false));
        master.btnAddManifaste.performClick();
        assertEquals("No stops selected. Please select 1 or more stops.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheDailyManifestIsRebuiltFromTheMasterStops() throws Exception {
        // Opening the active route list while online loads the routes, so they are stored before
        // the network goes off.
        final RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> routes.lstMain.getAdapter() != null);
        MasterManifaste master = openMaster(101);
        // Route 101's master has two rows, and "10" shows that Downtown Deli is already on the
        // daily manifest.
        assertEquals("10", tick(master, "Print Shop", true));
        // The master list was loaded online, but the add itself happens offline.
        TestSupport.setOnline(false);
        DailyMenifaste daily = addToDaily(master);
        assertEquals("Downtown Deli,Print Shop", companies(daily.lstDaily));
        // The routes stored for offline work are kept.
        assertEquals("Downtown Block", ((TextView) daily.lstDaily.getAdapter().getView(0, null, daily.lstDaily)
                .findViewById(R.id.txtTitle)).getText().toString());
        // The offline add stores an AddDailyInfo for route 101 whose send_data is the comma-joined
        // ids "1021,1022", and no request reaches add_to_daily_manifest.
        assertEquals("1021,1022", AddDailyInfo.getRouteInfoById(101).send_data);
        assertEquals(0, BackofficeServer.received("manifestapi/add_to_daily_manifest").length());

        // Back on the master manifest, both stops are ticked as being on the daily manifest.
        daily.btnMaster.performClick();
        MasterManifaste again = Robolectric.buildActivity(MasterManifaste.class, shadowOf(daily).getNextStartedActivity()).setup().get();
        // "11" before the change shows that both stops are ticked again.
        assertEquals("11", tick(again, "Print Shop", true));
    }

    @Test
    public void anUnreadableManifestReplyKeepsTheStoredStopsAndOnlyFails() throws Exception {
        TestSupport.Answers<DailyManifasteInfo> daily = new TestSupport.Answers<>();
        DailyManifasteList.Instance().loadDaily(daily, 102, "");
        TestSupport.waitUntil(() -> !daily.isEmpty());
        // An id with no stored stop gives null.
        assertEquals(null, DailyManifasteList.Instance().getdataFromManifasteId(999));
        DailyManifasteList.Instance().CallFinish(TestSupport.unreadableReply());
        // After the normal load of two stops, the unreadable reply adds one "failed" callback, and
        // route 102 still has its two stored stops.
        assertEquals("[loaded 2, failed]", daily.toString());
        assertEquals(2, DailyManifasteInfo.getDailyMenifestbyId(102).size());

        TestSupport.Answers<MasterManifasteInfo> master = new TestSupport.Answers<>();
        MasterManifasteList.Instance().loadMaster(master, 102);
        TestSupport.waitUntil(() -> !master.isEmpty());
        // The count is taken from the whole MasterManifasteInfo table right after the normal load,
        // so the expectations follow whatever that load stored.
        int stored = AdlApplication.Connection().findAll(MasterManifasteInfo.class).size();
        MasterManifasteList.Instance().CallFinish(TestSupport.unreadableReply());
        assertEquals("[loaded " + stored + ", failed]", master.toString());
        assertEquals(stored, AdlApplication.Connection().findAll(MasterManifasteInfo.class).size());
    }
}
