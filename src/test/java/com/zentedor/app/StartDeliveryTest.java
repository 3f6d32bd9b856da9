package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

@RunWith(RobolectricTestRunner.class)
public class StartDeliveryTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    @Test
    public void explore() throws Exception {
        final RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> routes.lstMain.getAdapter() != null);
        System.out.println("dialog " + ShadowDialog.getLatestDialog());
        View row = routes.lstMain.getAdapter().getView(1, null, routes.lstMain);
        row.findViewById(R.id.btnStartDelivery).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        Intent next = shadowOf(routes).getNextStartedActivity();
        System.out.println("next " + next);
        final StartContinewDeliveryActivity stops = Robolectric.buildActivity(StartContinewDeliveryActivity.class, next).setup().get();
        TestSupport.waitUntil(() -> stops.lstDaily.getAdapter() != null && !stops.m_pd.isShowing());
        System.out.println("count " + stops.lstDaily.getAdapter().getCount() + " " + stops.txtFilterType.getText());
        stops.spn1.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("count " + stops.lstDaily.getAdapter().getCount() + " " + stops.txtFilterType.getText());
    }
}
