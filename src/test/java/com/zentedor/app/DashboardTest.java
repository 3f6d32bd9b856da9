/*
 * Opens the main dashboard after a real sign-in against the backoffice and checks which buttons
 * each role sees, that the share icon offers the device log through a content URI, and that each
 * way out ends on the login screen. Logging out by button or menu clears the stored user, and the
 * menu also stops the location service and leaves no alarm. A stored API key that the backoffice
 * refuses logs the user out from the application context, with a toast, without any tap.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.hypertrack.hyperlog.HyperLog;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.modelmapper.LocationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backoffice.BackofficeServer;

/**
 * The dashboard: its buttons by role, sharing the log file, and the three ways out to the login
 * screen (the logout button, the menu, and the backoffice refusing the stored keys).
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Before
    public void setUp() {
        BackofficeServer.reset();
        TestSupport.setOnline(true);
        AdlApplication.setIsOnPauseDialogRequire(true);
    }

    /**
     * Signs in first so the dashboard reads the new user's role while it is created and set up.
     */
    private static MainDashboard openAs(String email, String password) {
        TestSupport.signIn(email, password);
        return Robolectric.buildActivity(MainDashboard.class).setup().get();
    }

    @Test
    public void subcontractorAndCustomerContractorSeeOnlyTheirButtons() {
        MainDashboard sub = openAs("sub@example.com", "sub123");
        assertEquals(View.VISIBLE, sub.btnActive.getVisibility());
        // A subcontractor keeps only the active-routes button; pending, past, billing and invoice
        // are removed from the layout.
        for (View hidden : new View[] {sub.btnPanding, sub.btnPast, sub.btnBilling, sub.btnInvoice}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
        // Logs the subcontractor out before the customer contractor signs in.
        sub.imgLogout.performClick();

        MainDashboard customer = openAs("customer@example.com", "cust123");
        assertEquals(View.VISIBLE, customer.btnActive.getVisibility());
        // A customer contractor also sees past routes, but still not pending, billing or invoice.
        assertEquals(View.VISIBLE, customer.btnPast.getVisibility());
        for (View hidden : new View[] {customer.btnPanding, customer.btnBilling, customer.btnInvoice}) {
            assertEquals(View.GONE, hidden.getVisibility());
        }
    }

    @Test
    public void shareOffersTheLogFile() throws Exception {
        MainDashboard dashboard = openAs("driver@example.com", "driver123");
        // The share icon starts a chooser whose EXTRA_INTENT is the actual ACTION_SEND.
        dashboard.imageView1.performClick();
        Intent chooser = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File log = HyperLog.getDeviceLogsInFile(dashboard);
        // The log already holds the sign-in request's path, so the shared file is the live device
        // log and not an empty one.
        assertTrue(new String(Files.readAllBytes(log.toPath())).contains("users/apilogin"));
        assertEquals("text/plain", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Without the read grant the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (Cursor shared = dashboard.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            // The size the provider reports for the URI must equal the log file's length, tying
            // the URI to that file.
            assertEquals(log.length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void logoutByTheButtonAndByTheMenuLandOnTheLoginScreen() {
        MainDashboard dashboard = openAs("driver@example.com", "driver123");
        // Waits for routes to be stored, so the zero count after logout shows they were cleared
        // and not just never loaded.
        TestSupport.waitUntil(() -> RouteInfo.getAllRoute().size() > 0);
        dashboard.imgLogout.performClick();
        assertNull(UserInfo.getUser());
        assertEquals(0, RouteInfo.getAllRoute().size());
        assertTrue(dashboard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        dashboard = openAs("driver@example.com", "driver123");
        // The same logout through the options menu instead of the button.
        shadowOf(dashboard).clickMenuItem(R.id.logout);
        assertNull(UserInfo.getUser());
        assertTrue(dashboard.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // Only the menu path is checked for stopping LocationService and for leaving no scheduled
        // alarm.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        AlarmManager alarms = (AlarmManager) dashboard.getSystemService(Context.ALARM_SERVICE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void keysRefusedByTheBackofficeLogOutToTheLoginScreen() throws Exception {
        UserInfo user = TestSupport.signIn("driver@example.com", "driver123");
        // Replacing the saved key makes the backoffice refuse the dashboard's requests.
        user.apiKey = "signed-in-elsewhere";
        user.save();
        // No tap follows: the refusal from the dashboard's own startup requests clears the user,
        // asynchronously, hence the wait.
        Robolectric.buildActivity(MainDashboard.class).setup();
        TestSupport.waitUntil(() -> UserInfo.getUser() == null);
        // The login screen is started from the application context, so its intent is read from the
        // application's shadow; CLEAR_TOP drops screens above it.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Your user is login on other device!!Please Login again for restart your session in this device.",
                ShadowToast.getTextOfLatestToast());
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, login).setup().get();
        // Opening the login screen from that intent must show the login button.
        assertEquals(View.VISIBLE, screen.btnLogin.getVisibility());
    }
}
