/*
 * Runs the missing-parts and proof-of-delivery screens against the backoffice, starting from a
 * route's daily stop list where that is needed. A missing-parts report for one stop goes on to its
 * delivery details; a route-wide report made offline is kept locally and sent by the next sync. A
 * recorded delivery needs a photo from the camera intent and a signature drawn on the pad, after
 * which the stop list shows the stop completed. A delivery with no photo or signature files must
 * still upload.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.internetbroadcast.SyncHelper;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.PartMissingInfo;
import com.zentedor.model.RecordDeliveryInfo;
import com.zentedor.servicehelper.ServiceResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Parts missing and proof of delivery, run through the screens against the backoffice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryFlowTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    /** Opens the daily stop list of a route for today and waits for its rows. */
    private StartContinewDeliveryActivity openStops(int route_id) {
        Intent intent = new Intent(AdlApplication.getContext(), StartContinewDeliveryActivity.class);
        intent.putExtra("route_id", route_id);
        intent.putExtra("day", 1);
        final StartContinewDeliveryActivity activity = Robolectric.buildActivity(StartContinewDeliveryActivity.class, intent).setup().get();
        // Ready only when rows are set and the progress dialog m_pd has closed, which happens when
        // loading is done.
        TestSupport.waitUntil(() -> activity.lstDaily.getAdapter() != null && !activity.m_pd.isShowing());
        return activity;
    }

    private static View row(ListView list, String company) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Rows are matched by company name, so each test can address stops as listed.
            if (company.equals(((TextView) row.findViewById(R.id.txtCompany)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(company + " not listed");
    }

    private static Activity open(Intent next) throws Exception {
        // Builds whichever activity the intent names, for screens reached from a list or dialog.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    @Test
    public void partsMissingForAStopGoesOnToTheDeliveryDetails() throws Exception {
        StartContinewDeliveryActivity stops = openStops(102);
        row(stops.lstDaily, "Blue Cafe").findViewById(R.id.llDelivery).performClick();
        // The choice dialog from the row's delivery button; its llNo entry leads to the
        // missing-parts screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.llNo).performClick();
        PartMissingActivity parts = (PartMissingActivity) open(shadowOf(stops).getNextStartedActivity());

        parts.btnSend.performClick();
        // Sending with no parts number is refused before anything is sent.
        assertEquals("Please Add Parts Number", ShadowToast.getTextOfLatestToast());

        parts.edtPartsNumber.setText("P-77");
        parts.edtAmount.setText("2");
        parts.edtReason.setText("not on the truck");
        parts.btnSend.performClick();
        TestSupport.waitUntil(parts::isFinishing);
        Intent next = shadowOf(parts).getNextStartedActivity();
        assertEquals(DeliveryOptionActivity.class.getName(), next.getComponent().getClassName());
        // After the report, the details screen opens for the same stop, 2002 for Blue Cafe.
        assertEquals(2002, next.getIntExtra("manifaste_id", 0));
        JSONObject sent = BackofficeServer.received("manifestapi/parts_missing").getJSONArray(0).getJSONObject(0);
        assertEquals("2002", sent.getString("manifest_id"));
        assertEquals("P-77", sent.getString("parts_number"));
    }

    @Test
    public void partsMissingForARouteOfflineIsSentAtTheNextSync() throws Exception {
        TestSupport.setOnline(false);
        Intent intent = new Intent(AdlApplication.getContext(), PartMissingActivity.class);
        // is_from_all makes the report cover route 102 as a whole instead of a single stop.
        intent.putExtra("is_from_all", true);
        intent.putExtra("route_id", 102);
        PartMissingActivity parts = Robolectric.buildActivity(PartMissingActivity.class, intent).setup().get();
        parts.edtPartsNumber.setText("P-12");
        parts.edtAmount.setText("1");
        parts.btnSend.performClick();

        Intent next = shadowOf(parts).getNextStartedActivity();
        // Offline, the screen goes back to the stop list within the same click.
        assertEquals(StartContinewDeliveryActivity.class.getName(), next.getComponent().getClassName());
        PartMissingInfo stored = PartMissingInfo.getPartMissingInfoByRouteId(102);
        // Stored offline with no stop (user_manifest_id 0) and a negative user_send_temp_id until
        // the sync sends it.
        assertEquals(0, stored.user_manifest_id);
        assertTrue(stored.user_send_temp_id < 0);

        TestSupport.setOnline(true);
        final boolean[] done = new boolean[1];
        // Both callbacks end the wait, so a failed sync reaches the assertions below instead of
        // never returning.
        SyncHelper.Instance().startSync(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallDidSuccess(ServiceResponse res) {
                done[0] = true;
            }

            @Override
            public void CallFailedWithError(String error) {
                done[0] = true;
            }
        });
        TestSupport.waitUntil(() -> done[0]);
        // After a successful sync the stored row's user_send_temp_id is 1 instead of negative.
        assertEquals(1, PartMissingInfo.getPartMissingInfoByRouteId(102).user_send_temp_id);
        // A route-wide report goes to parts_missing_route instead of parts_missing.
        JSONObject sent = BackofficeServer.received("manifestapi/parts_missing_route").getJSONArray(0).getJSONObject(0);
        assertEquals("102", sent.getString("route_id"));
        assertEquals("P-12", sent.getString("parts_number"));
    }

    @Test
    public void recordedDeliveryShowsTheStopCompleted() throws Exception {
        // Opens the stop list first so route 102's stops are loaded before the record screen reads
        // stop 2001.
        openStops(102);
        Intent intent = new Intent(AdlApplication.getContext(), RecordDeliveryActivity.class);
        intent.putExtra("route_id", 102);
        intent.putExtra("manifaste_id", 2001);
        RecordDeliveryActivity record = Robolectric.buildActivity(RecordDeliveryActivity.class, intent).setup().get();

        // Acme Hardware needs a picture and a signature.
        record.btnSend.performClick();
        // Without a picture the send is refused first; the signature is checked only after.
        assertEquals("Please take a picture", ShadowToast.getTextOfLatestToast());

        record.btnPhoto.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera intent names the file to write; the test writes a small JPEG there itself, as
        // a camera app would.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(new File(output.getPath()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Feeding RESULT_OK back is what lets the screen take the written file as its picture.
        shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, null);
        record.btnSend.performClick();
        assertEquals("Please add signature", ShadowToast.getTextOfLatestToast());

        long t = SystemClock.uptimeMillis();
        // A down, move, up sequence draws one stroke, enough for the pad to count as signed.
        record.signPad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        record.signPad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        record.signPad.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 90, 60, 0));
        record.edtNote.setText("left with reception");
        record.btnSend.performClick();
        // The upload is asynchronous, so the screen finishes after the backoffice replies.
        TestSupport.waitUntil(record::isFinishing);

        Intent next = shadowOf(record).getNextStartedActivity();
        assertEquals(StartContinewDeliveryActivity.class.getName(), next.getComponent().getClassName());
        // A new stop list is opened, as the earlier one would show the stop as before.
        StartContinewDeliveryActivity after = openStops(102);
        assertEquals("Completed", ((TextView) row(after.lstDaily, "Acme Hardware").findViewById(R.id.txtDeliver)).getText().toString());
    }

    /** Decoding a missing file gives no bitmap, as on a device. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeliveryWithoutPhotoOrSignatureFilesIsUploaded() throws Exception {
        // TestSupport.noting adds each outcome to this list, so a non-empty list means the call
        // has returned.
        final java.util.List<String> result = new java.util.ArrayList<>();
        // Only the stop id and a note are set; no photo or signature file is named.
        RecordDeliveryInfo info = new RecordDeliveryInfo();
        info.manifest_id = 2002;
        info.note = "no files";
        RecordDeliveryInfo.SendAmountToServer(TestSupport.noting(result), info);
        TestSupport.waitUntil(() -> !result.isEmpty());
        // The lone outcome must be success, even though neither file can be decoded.
        assertEquals("[success]", result.toString());
        // The note is sent under the field name notes.
        assertEquals("no files", BackofficeServer.received("manifestdeliveryapi/create").getJSONObject(0).getString("notes"));
    }
}
