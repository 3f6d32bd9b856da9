/*
 * Opens one stop's delivery details and follows each way out of it: RMA, retry, and the COD amount
 * screen that leads to recording the delivery. setUp loads route 102's daily stops from the
 * backoffice and opens stop 2001, so the later screens can find it in local storage; a stop that
 * was never loaded makes RMA, COD and retry each toast that no manifest was found. Requests are
 * checked with lastSent, which reads the newest one recorded for a path, so a test that posts
 * twice sees its second request.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.modellist.DailyManifasteList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backoffice.BackofficeServer;

/**
 * The delivery details of a stop and where they lead: RMA, retry, and the COD amount on to the
 * delivery record.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryDetailsTest {

    DeliveryOptionActivity details;

    /** Today's stops of Northside Route are loaded, and Acme Hardware's details opened. */
    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
        // A one-element array lets the anonymous delegate set a flag the lambda below can read.
        final boolean[] loaded = new boolean[1];
        DailyManifasteList.Instance().loadDaily(new ModelDelegates.ModelDelegate<DailyManifasteInfo>() {
            @Override
            public void ModelLoaded(ArrayList<DailyManifasteInfo> list) {
                // Only a successful load sets the flag; a failure is ignored and the wait does not
                // end.
                loaded[0] = true;
            }

            @Override
            public void ModelLoadFailedWithError(String error) {
            }
        }, 102, "");
        TestSupport.waitUntil(() -> loaded[0]);
        Intent intent = new Intent(AdlApplication.getContext(), DeliveryOptionActivity.class);
        intent.putExtra("route_id", 102);
        intent.putExtra("manifaste_id", 2001);
        details = Robolectric.buildActivity(DeliveryOptionActivity.class, intent).setup().get();
        // Stop 2001 is a COD stop, so its details show "COD".
        assertEquals("COD", details.edtCod.getText().toString());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the screen starts a different activity than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static JSONObject lastSent(String path) throws Exception {
        org.json.JSONArray all = BackofficeServer.received(path);
        // The newest request for the path is the last element; each element is itself an array
        // whose first object is the JSON sent.
        return all.getJSONArray(all.length() - 1).getJSONObject(0);
    }

    @Test
    public void rmaAddsTheTaxToTheValueAndGoesOnToTheCodAmount() throws Exception {
        details.llRMA.performClick();
        RMAActivity rma = open(RMAActivity.class, shadowOf(details).getNextStartedActivity());
        // The tax rate of 8.25 is filled in when the RMA screen opens.
        assertEquals("8.25", rma.edtTax.getText().toString());
        rma.llReturn.performClick();
        // Returning with an empty RMA number is refused before anything is sent.
        assertEquals("Please Add RMA Number", ShadowToast.getTextOfLatestToast());

        rma.edtRmaNumber.setText("RMA-9");
        rma.edtPartNumber.setText("P-3");
        rma.edtPerson.setText("Ann");
        // A lone point is typed first, as partial input would be, and the total must still follow
        // the later value.
        rma.edtValue.setText(".");
        rma.edtValue.setText("200");
        // 200 plus 8.25 percent of 200 (16.5) gives 216.5.
        assertEquals("216.5", rma.edtTotalAmount.getText().toString());
        rma.llReturn.performClick();
        // The RMA post is asynchronous, so the screen finishes only after the backoffice replies.
        TestSupport.waitUntil(rma::isFinishing);
        JSONObject sent = lastSent("manifestapi/rma_page");
        assertEquals("2001", sent.getString("manifest_id"));
        // The value is sent without the tax.
        assertEquals("200", sent.getString("value"));
        AmountActivity amount = open(AmountActivity.class, shadowOf(rma).getNextStartedActivity());
        // After RMA the COD amount screen opens for the same stop.
        assertEquals(2001, amount.manifest_id);
    }

    @Test
    public void rmaCodAndRetryForAStopNotStoredSayItIsNotFound() throws Exception {
        Intent intent = new Intent(AdlApplication.getContext(), RMAActivity.class);
        intent.putExtra("route_id", 102);
        // Stop 2999 was never loaded, so no local record exists for it.
        intent.putExtra("manifaste_id", 2999);
        RMAActivity rma = Robolectric.buildActivity(RMAActivity.class, intent).setup().get();
        rma.edtRmaNumber.setText("RMA-9");
        rma.edtPartNumber.setText("P-3");
        rma.edtPerson.setText("Ann");
        rma.edtValue.setText("200");
        rma.llReturn.performClick();
        // Refused locally, before any request is sent.
        assertEquals("No manifests found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, BackofficeServer.received("manifestapi/rma_page").length());
        // Resets recorded toasts so each following assertion sees only the next screen's message.
        ShadowToast.reset();
        // The same intent is redirected with setClass, keeping the route and stop extras for the
        // COD screen.
        Robolectric.buildActivity(AmountActivity.class, intent.setClass(AdlApplication.getContext(), AmountActivity.class)).setup();
        assertEquals("No manifests found.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        RetryActivity retry = Robolectric.buildActivity(RetryActivity.class, intent.setClass(AdlApplication.getContext(), RetryActivity.class)).setup().get();
        // A date is set directly so the retry is refused for the unknown stop and not for a
        // missing date.
        retry.edtDate.setText("2031-5-6 ");
        retry.llContinue.performClick();
        assertEquals("No manifests found.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void retryNeedsADateAndReturnsToTheStops() throws Exception {
        details.llRetry.performClick();
        RetryActivity retry = open(RetryActivity.class, shadowOf(details).getNextStartedActivity());
        // Continuing with no date is refused first.
        retry.llContinue.performClick();
        assertEquals("Please select Date", ShadowToast.getTextOfLatestToast());

        long t = SystemClock.uptimeMillis();
        // Only an ACTION_UP touch on the date field opens the picker.
        retry.edtDate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is written to the field as 5, followed by
        // a trailing space.
        picker.updateDate(2031, 4, 6);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the picker's callback writes the chosen date into the field.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2031-5-6 ", retry.edtDate.getText().toString());
        retry.edtReason.setText("closed");
        retry.llContinue.performClick();
        TestSupport.waitUntil(retry::isFinishing);
        JSONObject sent = lastSent("manifestapi/retry_page");
        // The field text, trailing space included, is sent unchanged as retry_date.
        assertEquals("2031-5-6 ", sent.getString("retry_date"));
        assertEquals("closed", sent.getString("reason"));
        Intent next = shadowOf(retry).getNextStartedActivity();
        assertEquals(StartContinewDeliveryActivity.class.getName(), next.getComponent().getClassName());
        // A retry goes back to the stop list, with CLEAR_TOP dropping the screens opened above it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void codPartsAddUpAndAShortfallNeedsAReasonBeforeTheDeliveryRecord() throws Exception {
        details.llContinue.performClick();
        AmountActivity cod = open(AmountActivity.class, shadowOf(details).getNextStartedActivity());
        // The amount due for stop 2001 is shown as "$ 125.50".
        assertEquals("$ 125.50", cod.edtAmount.getText().toString());
        cod.rbCash.setChecked(true);
        cod.rbCheck.setChecked(true);
        cod.rbCard.setChecked(true);
        cod.edtCashAmmount.setText("50");
        cod.edtCheckAmmount.setText("25.5");
        cod.edtCheckNumber.setText("1234");
        cod.edtTeleCheckNumber.setText("T-1");
        cod.edtCard.setText("40");
        cod.edtApproval.setText("A7");
        // Only the ticked parts count: 50 + 25.5 + 40 = 115.5, which is 10 short of 125.50.
        assertEquals("115.5", cod.edtTotalAmount.getText().toString());

        cod.llContinue.performClick();
        // The shortfall opens a dialog; accepting it reveals the reason field and requires a
        // reason.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, cod.edtReason.getVisibility());
        cod.llContinue.performClick();
        // An empty reason is refused before anything is sent.
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());
        cod.edtReason.setText("customer paid the rest by transfer");
        cod.llContinue.performClick();
        TestSupport.waitUntil(cod::isFinishing);

        JSONObject sent = lastSent("manifestapi/cod_amount_page");
        // The ticked payment types are joined in the order cash, check, card.
        assertEquals("cash,check,card", sent.getString("payment_type"));
        assertEquals("customer paid the rest by transfer", sent.getString("reason"));
        Intent next = shadowOf(cod).getNextStartedActivity();
        assertEquals(RecordDeliveryActivity.class.getName(), next.getComponent().getClassName());
        // The delivery record screen opens for the same stop.
        assertEquals(2001, next.getIntExtra("manifaste_id", 0));
    }

    @Test
    public void codCountsOnlyTheCheckedPartsToTheCentAndSendsCodesAsTyped() throws Exception {
        details.llContinue.performClick();
        AmountActivity cod = open(AmountActivity.class, shadowOf(details).getNextStartedActivity());
        // A card amount typed and then unchecked is no part of the payment.
        cod.rbCard.setChecked(true);
        // A lone point is typed first, as partial input would be.
        cod.edtCard.setText(".");
        cod.edtCard.setText("40");
        // The card box is unticked after 40 was typed, so that amount must not count toward the
        // total or be sent.
        cod.rbCard.setChecked(false);
        cod.rbCash.setChecked(true);
        cod.edtCashAmmount.setText("125.50");
        // Cash alone covers the 125.50 due, so no shortfall dialog appears and the screen
        // finishes.
        cod.llContinue.performClick();
        TestSupport.waitUntil(cod::isFinishing);
        JSONObject sent = lastSent("manifestapi/cod_amount_page");
        assertEquals("cash", sent.getString("payment_type"));
        // The unticked card amount is sent as null, not as the 40 that was typed.
        assertEquals("null", sent.getString("card_amount"));

        // Three parts with cents that add up to the amount due.
        details.llContinue.performClick();
        cod = open(AmountActivity.class, shadowOf(details).getNextStartedActivity());
        cod.rbCash.setChecked(true);
        cod.rbCheck.setChecked(true);
        cod.rbCard.setChecked(true);
        cod.edtCard.setText("5.48");
        cod.edtApproval.setText("A\\7");
        cod.edtCashAmmount.setText("35.84");
        cod.edtCheckAmmount.setText("84.18");
        cod.edtCheckNumber.setText("No. \"12\"");
        cod.edtTeleCheckNumber.setText("T-1");
        // 5.48 + 35.84 + 84.18 is 125.50 in cents, though a plain double sum of these decimals
        // need not equal 125.5 exactly; the test expects no shortfall dialog, since it waits for
        // the finish without answering one.
        cod.llContinue.performClick();
        TestSupport.waitUntil(cod::isFinishing);
        sent = lastSent("manifestapi/cod_amount_page");
        assertEquals("No. \"12\"", sent.getString("check_number"));
        // Quotes and backslashes in the codes must be sent exactly as typed.
        assertEquals("A\\7", sent.getString("approval_code"));
    }
}
