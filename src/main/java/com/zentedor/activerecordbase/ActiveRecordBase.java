/*
 * Stores model objects in SQLite by reflection, with one table per class and one column per public
 * instance field. open() builds a Database helper, keeps its writable connection in the static
 * sDatabase and returns a plain ActiveRecordBase to use as a finder. find() fills new instances
 * field by field from the rows, and save() writes the fields back through ContentValues.
 * tableName() and columns() give the naming that Database also uses to create the tables. open()
 * must run before any other call, because every query, save and delete goes through sDatabase.
 */
package com.zentedor.activerecordbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * A model row kept in SQLite: one table per class, one column per public instance field and the
 * row id in _id. The object open() returns is the connection that finds and makes entities; every
 * entity, also one made with new, saves into the database that open() opened.
 */
public class ActiveRecordBase {

    /**
     * Shared by all instances; each call to open() replaces it.
     */
    private static SQLiteDatabase sDatabase;
    /**
     * 0 marks an entity that is not in the table yet; save() stores the id that insertOrThrow
     * returns, and delete() sets it back to 0.
     */
    private long mId = 0;

    public static ActiveRecordBase open(Context context, String name, int version) throws ActiveRecordException {
        try {
            // getWritableDatabase runs Database.onCreate or onUpgrade when the file is new or the
            // version is higher, so the tables exist before the first query.
            sDatabase = new Database(context, name, version).getWritableDatabase();
        } catch (Exception e) {
            throw new ActiveRecordException(e);
        }
        return new ActiveRecordBase();
    }

    static String tableName(Class<?> type) {
        // Example: class RouteInfo gives the table route_info.
        return CamelNotationHelper.toSQLName(type.getSimpleName());
    }

    static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        // getFields returns the public fields, inherited ones included. Static fields are skipped,
        // so constants never become columns, and the private mId is never one either.
        for (Field f : type.getFields())
            if (!Modifier.isStatic(f.getModifiers()))
                fields.add(f);
        return fields;
    }

    public <T extends ActiveRecordBase> List<T> findAll(Class<T> type) throws ActiveRecordException {
        // A null where and null args select every row.
        return find(type, null, null);
    }

    public <T extends ActiveRecordBase> List<T> find(Class<T> type, String where, String[] args) throws ActiveRecordException {
        List<T> list = new ArrayList<T>();
        // Rows come back ordered by _id; try-with-resources closes the cursor even when a field
        // fails to load.
        try (Cursor c = sDatabase.query(tableName(type), null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                T entity = newEntity(type);
                ((ActiveRecordBase) entity).mId = c.getLong(c.getColumnIndex("_id"));
                for (Field f : columns(type)) {
                    // Uses the same toSQLName as Database, so a field numOfUnits reads the column
                    // num_of_units.
                    int i = c.getColumnIndex(CamelNotationHelper.toSQLName(f.getName()));
                    Class<?> t = f.getType();
                    // Object fields take null from a NULL column; primitive fields go on to their
                    // typed branch.
                    if (c.isNull(i) && !t.isPrimitive())
                        f.set(entity, null);
                    else if (t == int.class)
                        f.setInt(entity, c.getInt(i));
                    else if (t == boolean.class)
                        f.setBoolean(entity, c.getInt(i) != 0);
                    else if (t == String.class)
                        f.set(entity, c.getString(i));
                    else {
                        // Any other field type is read as JSON array text, the form save() writes
                        // lists in. For example, ["a","b"] gives an ArrayList of two strings.
                        JSONArray array = new JSONArray(c.getString(i));
                        ArrayList<String> values = new ArrayList<String>();
                        for (int j = 0; j < array.length(); j++)
                            values.add(array.getString(j));
                        f.set(entity, values);
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            // SQL, reflection and JSON failures are all wrapped, so callers catch one type.
            throw new ActiveRecordException(e);
        }
        return list;
    }

    public <T extends ActiveRecordBase> T findByID(Class<T> type, long id) throws ActiveRecordException {
        // The id is bound as an argument. No match gives an empty list and a null result.
        List<T> list = find(type, "_id=?", new String[] { String.valueOf(id) });
        return list.size() > 0 ? list.get(0) : null;
    }

    /**
     * Deletes every row of the class's table.
     */
    public void delete(Class<? extends ActiveRecordBase> type) throws ActiveRecordException {
        try {
            sDatabase.delete(tableName(type), null, null);
        } catch (Exception e) {
            throw new ActiveRecordException(e);
        }
    }

    public <T extends ActiveRecordBase> T newEntity(Class<T> type) throws ActiveRecordException {
        try {
            // The model class needs a constructor that takes no arguments.
            return type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new ActiveRecordException(e);
        }
    }

    public long getID() {
        return mId;
    }

    /**
     * Inserts the row the first time, then updates that row.
     */
    public void save() throws ActiveRecordException {
        try {
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                String column = CamelNotationHelper.toSQLName(f.getName());
                Object value = f.get(this);
                if (value == null)
                    values.putNull(column);
                else if (value instanceof Boolean)
                    values.put(column, (Boolean) value ? 1 : 0);
                else if (value instanceof Number)
                    values.put(column, ((Number) value).longValue());
                else if (value instanceof List)
                    values.put(column, new JSONArray((List<?>) value).toString());
                else
                    values.put(column, (String) value);
            }
            // For example, if the first save inserts and gets id 7, every later save updates the
            // row where _id is 7.
            if (mId == 0)
                mId = sDatabase.insertOrThrow(tableName(getClass()), null, values);
            else
                sDatabase.update(tableName(getClass()), values, "_id=?", new String[] { String.valueOf(mId) });
        } catch (Exception e) {
            throw new ActiveRecordException(e);
        }
    }

    /**
     * Deletes this row; a later save() inserts it again as a new row.
     */
    public void delete() throws ActiveRecordException {
        try {
            sDatabase.delete(tableName(getClass()), "_id=?", new String[] { String.valueOf(mId) });
            // Reset only after the delete call returns.
            mId = 0;
        } catch (Exception e) {
            throw new ActiveRecordException(e);
        }
    }

    /**
     * Copies the public fields that both classes have by name; the row id stays this entity's.
     */
    public void copyFrom(ActiveRecordBase other) throws ActiveRecordException {
        try {
            for (Field f : columns(getClass())) {
                // A field is copied only when both its name and its type match; this entity's
                // fields that other lacks keep their values.
                for (Field o : columns(other.getClass()))
                    if (o.getName().equals(f.getName()) && o.getType() == f.getType())
                        f.set(this, o.get(other));
            }
        } catch (Exception e) {
            throw new ActiveRecordException(e);
        }
    }
}
