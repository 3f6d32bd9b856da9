package com.zentedor.servicehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zentedor.app.HttpConnection;
import com.zentedor.app.MainDashboard;
import com.zentedor.app.R;
import com.zentedor.app.TestSupport;
import com.zentedor.app.WebviewActivity;
import com.zentedor.model.CheckOutInfo;
import com.zentedor.model.ModelDelegates;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackofficeServer;

/**
 * The backoffice stand-in's rules, seen through the app's own calls.
 */
@RunWith(RobolectricTestRunner.class)
public class BackofficeTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
    }

    @Test
    public void checkOutBeforeCheckInIsRefused() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        CheckOutInfo info = new CheckOutInfo();
        info.route_id = 101;
        info.send_data = "[{\"route_id\":\"101\",\"action\":\"check_out\",\"odometer_reading\":\"1300\",\"note\":\"\",\"total_stops\":\"2 hrs\",\"current_time\":\"0\",\"check_in_date\":\"\"}]";
        final String[] error = new String[1];
        CheckOutInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallDidSuccess(ServiceResponse response) {
                error[0] = "";
            }

            @Override
            public void CallFailedWithError(String message) {
                error[0] = message;
            }
        }, info);
        TestSupport.waitUntil(() -> error[0] != null);
        assertEquals("Something went wrong!\nPlease try again later.", error[0]);
        // refused by the backoffice, not lost on the way
        assertEquals(1, BackofficeServer.received("checkinoutapi").length());
    }

    @Test
    public void invoicesButtonOpensTheUsersInvoicePage() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        dashboard.findViewById(R.id.btnInvoice).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(next.getStringExtra("url"), url);
        assertTrue(url.startsWith(ServiceHelper.BASEURL + "external/login?"));
        String html = new HttpConnection().readUrl(url);
        assertTrue(html, html.contains("Invoices of Dan Driver") && html.contains("INV-1002"));
    }
}
