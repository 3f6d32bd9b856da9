/*
 * Runs under Robolectric so that each test works on a real SQLite database. The tests check that
 * saving a loaded row updates it rather than inserting a second one, and that rows can be deleted
 * by temp id and cleared. They check the daily-manifest filter on both route and type, and that
 * copyFrom keeps the target's row id and type. They also check that int, boolean, string and list
 * fields mapped from JSON survive a save and load. The last test checks that opening an older
 * database file at a higher version lets a row be saved into a column the old table lacked.
 */
package com.zentedor.activerecordbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.zentedor.app.AdlApplication;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.model.RecordDeliveryInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.RoutePendingInfo;
import com.zentedor.model.SendAmountInfo;
import com.zentedor.modelmapper.ModelMapHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The models' own lookups over the database that AdlApplication.onCreate opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ActiveRecordBaseTest {

    @Test
    public void savedRowsAreFoundUpdatedAndDeleted() throws Exception {
        RouteInfo route = new RouteInfo();
        route.route_id = 7;
        route.status = "Check-In";
        // The second save updates the same row, which is why the count below is 1.
        route.save();
        route.status = "Check-Out";
        route.save();
        RouteInfo found = RouteInfo.getRouteInfoById(7);
        assertEquals(route.getID(), found.getID());
        assertEquals("Check-Out", found.status);
        assertEquals(1, RouteInfo.getAllRoute().size());

        for (int tempId = 1; tempId <= 2; tempId++) {
            // Entities are made through the connection here; both this and plain constructors are
            // used in these tests.
            SendAmountInfo amount = AdlApplication.Connection().newEntity(SendAmountInfo.class);
            amount.amount_temp_id = tempId;
            amount.save();
        }
        // After this call temp id 2 is gone while temp id 1 remains; ClearDB then empties the
        // table.
        SendAmountInfo.ClearDbById(2);
        assertNull(SendAmountInfo.getAmountDataByTempId(2));
        assertNotNull(SendAmountInfo.getAmountDataByTempId(1));
        SendAmountInfo.ClearDB();
        assertEquals(0, SendAmountInfo.getAllSendAmountData().size());
    }

    @Test
    public void dailyListNeedsBothRouteAndDailyType() throws Exception {
        // Only route 5 with type daily matches both filters; route 5 master and route 6 daily are
        // excluded, giving 1.
        String[][] rows = { { "5", "daily" }, { "5", "master" }, { "6", "daily" } };
        for (String[] row : rows) {
            DailyManifasteInfo info = new DailyManifasteInfo();
            info.route_id = Integer.parseInt(row[0]);
            info.type = row[1];
            info.save();
        }
        assertEquals(1, DailyManifasteInfo.getDailyMenifestbyId(5).size());
        assertEquals("daily", DailyManifasteInfo.getDailyMenifestbyId(5).get(0).type);
    }

    @Test
    public void copyFromTakesSharedFieldsAndKeepsRowId() throws Exception {
        MasterManifasteInfo master = new MasterManifasteInfo();
        master.manifest_id = 31;
        master.company_name = "Acme";
        master.signature_required = true;
        master.save();
        DailyManifasteInfo daily = AdlApplication.Connection().newEntity(DailyManifasteInfo.class);
        daily.type = "daily";
        daily.save();
        // copyFrom overwrites the shared fields but keeps the daily row's id and its type, so the
        // save below updates the existing row.
        daily.copyFrom(MasterManifasteInfo.getMasterInfoByManifestId(31));
        daily.save();

        // The lookup by 31 succeeds only because copyFrom also carried manifest_id over from the
        // master.
        DailyManifasteInfo found = DailyManifasteInfo.getDailyManifestInfoById(31);
        assertEquals(daily.getID(), found.getID());
        assertEquals("Acme", found.company_name);
        assertTrue(found.signature_required);
        assertEquals("daily", found.type);
    }

    @Test
    public void mappedFieldsOfEveryTypeSurviveSaveAndLoad() throws Exception {
        // route_id is a JSON string yet maps to the int 12; manifest maps to a boolean and
        // route_dates, as an array, to a list.
        JSONObject json = new JSONObject("{\"route_id\":\"12\",\"name\":\"North\",\"manifest\":true,"
                + "\"route_dates\":[\"2024-05-01\",\"2024-05-02\"]}");
        RoutePendingInfo mapped = new ModelMapHelper<RoutePendingInfo>().getObject(RoutePendingInfo.class, json);
        mapped.save();
        RoutePendingInfo loaded = RoutePendingInfo.getPendingInfoByDbId(mapped.getID());
        assertEquals(12, loaded.route_id);
        assertEquals("North", loaded.name);
        assertTrue(loaded.manifest);
        assertEquals(Arrays.asList("2024-05-01", "2024-05-02"), loaded.route_dates);
        // status is absent from the JSON and loads back as an empty string.
        assertEquals("", loaded.status);

        RoutePendingInfo noDates = new RoutePendingInfo();
        noDates.save();
        // A list never set loads back as null, not as an empty list.
        assertNull(RoutePendingInfo.getPendingInfoByDbId(noDates.getID()).route_dates);

        RecordDeliveryInfo record = new RecordDeliveryInfo();
        record.manifest_id = 4;
        record.photo_file = null;
        record.save();
        // A null path must load back as null rather than text, since only non-null paths are
        // uploaded.
        assertNull(RecordDeliveryInfo.getRecordDeliveryInfoByMenifestId(4).photo_file);
    }

    @Test
    public void higherVersionAddsMissingColumns() throws Exception {
        // Builds a version-1 file whose route_info table has only _id and route_id.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                AdlApplication.getContext().getDatabasePath("old.db"), null);
        old.execSQL("CREATE TABLE route_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, route_id INTEGER)");
        old.execSQL("INSERT INTO route_info (route_id) VALUES (?)", new Object[] { 3 });
        old.setVersion(1);
        old.close();

        // Reopening at version 2 should upgrade the old table while keeping its row with route_id
        // 3.
        ActiveRecordBase.open(AdlApplication.getContext(), "old.db", 2);
        RouteInfo route = RouteInfo.getRouteInfoById(3);
        route.status = "Check-In";
        route.save();
        // Saving and reading status back needs the column the upgrade added.
        assertEquals("Check-In", RouteInfo.getRouteInfoById(3).status);
    }
}
