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

import org.json.JSONObject;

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
        // Clears the received log at once; the seed data is reloaded only when the next request,
        // here the sign-in, reaches the server.
        BackofficeServer.reset();
        // Gives the device an active Wi-Fi network, so the app's connectivity checks let requests
        // go out.
        TestSupport.setOnline(true);
    }

    @Test
    public void checkOutBeforeCheckInIsRefused() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        CheckOutInfo info = new CheckOutInfo();
        info.route_id = 101;
        // A one-element JSON array; the server reads route_id and action from its first object.
        info.send_data = "[{\"route_id\":\"101\",\"action\":\"check_out\",\"odometer_reading\":\"1300\",\"note\":\"\",\"total_stops\":\"2 hrs\",\"current_time\":\"0\",\"check_in_date\":\"\"}]";
        final String[] error = new String[1];
        CheckOutInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallDidSuccess(ServiceResponse response) {
                // An empty string, not null, so a wrongful success still ends the wait and then
                // fails the assertion below instead of timing out.
                error[0] = "";
            }

            @Override
            public void CallFailedWithError(String message) {
                error[0] = message;
            }
        }, info);
        TestSupport.waitUntil(() -> error[0] != null);
        // The delegate gets the app's own generic text, not the msg the backoffice sent.
        assertEquals("Something went wrong!\nPlease try again later.", error[0]);
        // refused by the backoffice, not lost on the way
        assertEquals(1, BackofficeServer.received("checkinoutapi").length());
    }

    /** Runs the helper's call and waits: the raw answer or the failure text. */
    private static String answer(ServiceHelper helper) {
        // A one-element array lets the anonymous delegate hand back its answer; a null RawResponse
        // would leave it unset until waitUntil fails.
        final String[] out = new String[1];
        ServiceHelper.ServiceHelperDelegate delegate = new ServiceHelper.ServiceHelperDelegate() {
            @Override
            public void CallFinish(ServiceResponse response) {
                out[0] = response.RawResponse;
            }

            @Override
            public void CallFailure(String errorMsg) {
                out[0] = errorMsg;
            }
        };
        helper.call(delegate);
        TestSupport.waitUntil(() -> out[0] != null);
        return out[0];
    }

    @Test
    public void paramsReachTheBackofficeAsGiven() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        answer(new ServiceHelper(ServiceHelper.SAVELOCATION, ServiceHelper.RequestMethod.POST, true,
                "[{\"route_id\":\"101\",\"latitude\":\"30.2650\"}]"));
        // a later POST of joined params is not taken for a direct one
        ServiceHelper post = new ServiceHelper(ServiceHelper.SAVELOCATION, ServiceHelper.RequestMethod.POST);
        post.addParam("route_id", 101);
        answer(post);
        // Index 1 is the second save_location request. Its body is not JSON, so the server stored
        // it as a quoted string, and getString gives back route_id=101 as sent.
        assertEquals("route_id=101", BackofficeServer.received("generalapi/save_location").getString(1));
        ServiceHelper get = new ServiceHelper(ServiceHelper.MANIFEST, ServiceHelper.RequestMethod.GET);
        get.addParam("type", "master");
        get.addParam("route_id", 102);
        get.addParam("note", "Smith & Sons, 2nd floor");
        answer(get);
        // A GET has no body, so the server records its decoded query as an object of string
        // values. The ampersand and spaces in note survive only if the app encodes them, since the
        // server splits the raw query at each & before decoding.
        JSONObject query = BackofficeServer.received("manifestapi").getJSONObject(0);
        assertEquals("Smith & Sons, 2nd floor", query.getString("note"));
        assertEquals("102", query.getString("route_id"));
    }

    @Test
    public void invoicesButtonOpensTheUsersInvoicePage() throws Exception {
        TestSupport.signIn("driver@example.com", "driver123");
        MainDashboard dashboard = Robolectric.buildActivity(MainDashboard.class).setup().get();
        dashboard.findViewById(R.id.btnInvoice).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        // The click's intent is replayed into a real WebviewActivity, so the URL it loads can be
        // compared with the url extra.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(next.getStringExtra("url"), url);
        assertTrue(url.startsWith(ServiceHelper.BASEURL + "external/login?"));
        // The server serves this page only when the apiKey and secretKey in the query belong to a
        // live session. It picks the invoice page because redirectUrl ends with
        // invoices/contractor.
        String html = new HttpConnection().readUrl(url);
        assertTrue(html, html.contains("Invoices of Dan Driver") && html.contains("INV-1002"));
    }
}
