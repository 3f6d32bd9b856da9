package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackofficeServer;

@RunWith(RobolectricTestRunner.class)
public class MultiRouteTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        TestSupport.signIn("driver@example.com", "driver123");
    }

    private static MultipleRouteDeliveryActivity startDelivery() {
        final RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        TestSupport.waitUntil(() -> routes.lstMain.getAdapter() != null);
        routes.lstMain.getAdapter().getView(2, null, routes.lstMain).findViewById(R.id.btnStartDelivery).performClick();
        return open(shadowOf(routes).getNextStartedActivity());
    }

    private static MultipleRouteDeliveryActivity open(Intent intent) {
        assertEquals(MultipleRouteDeliveryActivity.class.getName(), intent.getComponent().getClassName());
        final MultipleRouteDeliveryActivity depart = Robolectric.buildActivity(MultipleRouteDeliveryActivity.class, intent).setup().get();
        TestSupport.waitUntil(() -> depart.manifestid != 0 && !depart.m_pd.isShowing());
        return depart;
    }

    @Test
    public void explore() throws Exception {
        MultipleRouteDeliveryActivity depart = startDelivery();
        System.out.println("mid " + depart.manifestid + " items " + depart.spnStops.getAdapter().getCount() + " " + depart.spnStops.getSelectedItem() + " completed vis " + depart.btnShowCompletedStops.getVisibility());
        depart.rbMaster.setChecked(true);
        TestSupport.waitUntil(() -> !depart.m_pd.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("mid " + depart.manifestid + " items " + depart.spnStops.getAdapter().getCount() + " " + depart.spnStops.getSelectedItem());
        depart.spnStops.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("mid " + depart.manifestid);
        depart.edtOdometer.setText("3450");
        depart.btnDepartr.performClick();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != depart.m_pd);
        System.out.println("sent " + BackofficeServer.received("manifestapi/multi_route_delivery"));
        ShadowDialog.getLatestDialog().findViewById(R.id.llYes).performClick();
        Intent next = shadowOf(depart).getNextStartedActivity();
        System.out.println("next " + next + " " + next.getExtras());
    }
}
