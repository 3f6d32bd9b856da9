/*
 * Creates and widens the tables for the classes in the static DatabaseBuilder, which setBuilder
 * must set before ActiveRecordBase.open first opens a database. onCreate and onUpgrade both run
 * makeTables, which only adds what is missing, so no table or column is ever dropped.
 */
package com.zentedor.activerecordbase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.HashSet;

/**
 * Opens the SQLite file and makes one table per class of the builder; a new version adds the
 * columns of fields that the tables do not have yet.
 */
public class Database extends SQLiteOpenHelper {

    private static DatabaseBuilder sBuilder;

    public static void setBuilder(DatabaseBuilder builder) {
        sBuilder = builder;
    }

    Database(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        makeTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are not used; the upgrade is the same additive pass.
        makeTables(db);
    }

    private void makeTables(SQLiteDatabase db) {
        for (Class<? extends ActiveRecordBase> type : sBuilder.mClasses) {
            String table = ActiveRecordBase.tableName(type);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT)");
            HashSet<String> have = new HashSet<String>();
            // table_info lists the table's existing columns, read here by name.
            Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
            while (c.moveToNext())
                have.add(c.getString(c.getColumnIndex("name")));
            c.close();
            for (Field f : ActiveRecordBase.columns(type)) {
                String column = CamelNotationHelper.toSQLName(f.getName());
                Class<?> t = f.getType();
                // int and boolean fields get INTEGER columns; everything else gets TEXT, which
                // includes strings and the JSON text of lists.
                if (!have.contains(column))
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column
                            + (t == int.class || t == boolean.class ? " INTEGER" : " TEXT"));
            }
        }
    }
}
