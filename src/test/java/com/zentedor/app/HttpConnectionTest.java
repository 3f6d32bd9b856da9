/*
 * Checks that HttpConnection.readUrl fetches a portal page reached through the external login
 * redirect, with the page's lines joined and no newline left between them. It also checks that a
 * path the backoffice does not serve gives an empty string.
 */
package com.zentedor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zentedor.model.UserInfo;
import com.zentedor.servicehelper.ServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HttpConnection.readUrl on a portal page of the backoffice stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpConnectionTest {

    @Test
    public void readUrlJoinsThePageLinesAndGivesNothingWhenTheAddressFails() throws Exception {
        TestSupport.setOnline(true);
        UserInfo user = TestSupport.signIn("driver@example.com", "driver123");
        // The address ends in an empty redirectUrl value, so appending a full page address sends
        // the portal there after signing in with the user's keys.
        String login = ServiceHelper.BASEURL + "external/login?apiKey=" + user.apiKey + "&secretKey=" + user.secretKey + "&redirectUrl=";

        String page = new HttpConnection().readUrl(login + ServiceHelper.BASEURL + "invoices/contractor");
        assertTrue(page, page.contains("<th>Status</th></tr><tr><td>INV-1001</td>"));
        assertTrue(page.endsWith("</table></body></html>"));
        // indexOf returns -1 only when no newline is left, which shows that the lines were joined
        // without separators.
        assertEquals(-1, page.indexOf('\n'));

        assertEquals("", new HttpConnection().readUrl(login + ServiceHelper.BASEURL + "no/such/page"));
    }
}
