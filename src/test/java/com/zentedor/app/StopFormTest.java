/*
 * Robolectric tests of the add-stop form and of the item list it opens for a result. The first
 * test goes from the master list to AddStopActivity and then ItemActivity. It hands the item
 * result back by hand with receiveResult, completes the form, and checks both the
 * manifestapi/create body and that the new stop shows in the reloaded master list. The second
 * drives a barcode scan through ScanActivity and checks the static
 * CustomAdapter.editModelArrayList, which the item screen's rows share.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import backoffice.BackofficeServer;

/**
 * Adding a master stop with its items, and the barcode scan on the item list.
 */
@RunWith(RobolectricTestRunner.class)
public class StopFormTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /** Types a name and a quantity into an item row of ItemActivity, once its rows are laid out. */
    private static void fillRow(ItemActivity items, int row, String name, String qty) {
        // Idling the main looper lets the list lay out pending rows, including one just added by
        // btnAdd, so getChildAt can reach them.
        shadowOf(Looper.getMainLooper()).idle();
        // Rows are reached as children by position, so only rows already laid out can be filled.
        ViewGroup rows = (ViewGroup) items.findViewById(R.id.recycler);
        ((EditText) rows.getChildAt(row).findViewById(R.id.edtItemName)).setText(name);
        ((EditText) rows.getChildAt(row).findViewById(R.id.edtQty)).setText(qty);
    }

    @Test
    public void addedStopWithTwoItemsIsInTheMasterList() throws Exception {
        Intent intent = new Intent(AdlApplication.getContext(), MasterManifaste.class);
        intent.putExtra("route_id", 102);
        MasterManifaste master = Robolectric.buildActivity(MasterManifaste.class, intent).setup().get();
        master.btnAddStop.performClick();
        final AddStopActivity add = Robolectric.buildActivity(AddStopActivity.class, shadowOf(master).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> add.spnState.getAdapter() != null);

        // The empty form stops at its first check, the missing company name.
        add.btnSend.performClick();
        assertEquals("Please add company name", ShadowToast.getTextOfLatestToast());

        add.btnItems.performClick();
        ShadowActivity.IntentForResult forItems = shadowOf(add).getNextStartedActivityForResult();
        ItemActivity items = Robolectric.buildActivity(ItemActivity.class, forItems.intent).setup().get();
        fillRow(items, 0, "Lamp", "2");
        // btnAdd adds a second row, which is filled after the next idle.
        items.findViewById(R.id.btnAdd).performClick();
        fillRow(items, 1, "Rug", "3");
        items.btnAccept.performClick();
        // Separately built activities get no result delivered, so the item screen's result is
        // passed to the form by hand; the quantities add up in edtUnits, 2 + 3 = 5.
        shadowOf(add).receiveResult(forItems.intent, shadowOf(items).getResultCode(), shadowOf(items).getResultIntent());
        assertEquals("5", add.edtUnits.getText().toString());

        add.edtCompany.setText("Green Grocer");
        add.edtAddress.setText("9 Elm St");
        add.edtCity.setText("Austin");
        // The state is chosen by the index of TX in the form's own states list, so the test does
        // not depend on where TX sits in it.
        add.spnState.setSelection(add.states.indexOf("TX"));
        add.btnSend.performClick();
        TestSupport.waitUntil(add::isFinishing);
        JSONObject sent = BackofficeServer.received("manifestapi/create").getJSONArray(0).getJSONObject(0);
        // qty_details is sent Base64-encoded; decoded it is a JSON array of item and qty pairs,
        // with qty as a number.
        assertEquals("[{\"item\":\"Lamp\",\"qty\":2},{\"item\":\"Rug\",\"qty\":3}]",
                new String(Base64.getDecoder().decode(sent.getString("qty_details"))));

        // The finished form queued a MasterManifaste intent; every row's company text is scanned,
        // and the test fails only after no row matched.
        final MasterManifaste after = Robolectric.buildActivity(MasterManifaste.class, shadowOf(add).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> after.lstDaily.getAdapter() != null);
        ListView list = after.lstDaily;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView company = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtCompany);
            if (company.getText().toString().equals("Green Grocer")) {
                return;
            }
        }
        throw new AssertionError("the new stop is not in the master list");
    }

    @Test
    public void scannedCodeAddsToTheItemsQuantity() {
        ItemActivity items = Robolectric.buildActivity(ItemActivity.class).setup().get();
        // The first row's name is the code that will be scanned, with quantity 1.
        fillRow(items, 0, "4006381333931", "1");
        items.rlScan.performClick();
        ShadowActivity.IntentForResult forScan = shadowOf(items).getNextStartedActivityForResult();
        // ItemActivity opens the scanner with request code 1001.
        assertEquals(1001, forScan.requestCode);

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, forScan.intent).setup().get();
        scan.edtBarcode.setText("4006381333931");
        // Pressing done on the barcode field finishes the scanner with RESULT_OK and the code.
        scan.edtBarcode.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        shadowOf(items).receiveResult(forScan.intent, Activity.RESULT_OK, shadowOf(scan).getResultIntent());

        // The scanned code matched the existing row, so no row is added and its quantity goes from
        // 1 to 2.
        assertEquals(1, CustomAdapter.editModelArrayList.size());
        assertEquals(2, CustomAdapter.editModelArrayList.get(0).getQty());
    }
}
