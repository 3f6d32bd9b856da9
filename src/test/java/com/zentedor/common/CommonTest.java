/*
 * Saves one route straight into the app's database, takes the device offline, opens the route list
 * screen and reads the start and end date texts of its first row.
 */
package com.zentedor.common;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.app.AdlApplication;
import com.zentedor.app.R;
import com.zentedor.app.RouteListActivity;
import com.zentedor.app.TestSupport;
import com.zentedor.model.RouteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Utils' dates through the route list: yyyy-MM-dd shown as MM/dd/yyyy, other text as it is.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

    @Test
    public void routeListShowsStoredDatesAsMonthDayYear() throws Exception {
        RouteInfo route = AdlApplication.Connection().newEntity(RouteInfo.class);
        route.route_id = 7;
        route.name = "Stored Route";
        route.rcr_start_date = "2026-12-17";
        route.rcr_end_date = "TBD";
        route.save();
        // Offline, the list is expected to show the saved record rather than fetch routes from the
        // backoffice.
        TestSupport.setOnline(false);

        RouteListActivity activity = Robolectric.buildActivity(RouteListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstMain);
        // Builds row 0 from the adapter with no view to reuse, so its texts come from a fresh
        // binding.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("12/17/2026", ((TextView) row.findViewById(R.id.txtStart)).getText().toString());
        assertEquals("TBD", ((TextView) row.findViewById(R.id.txtEnd)).getText().toString());
    }
}
