package com.zentedor.activerecordbase;

import java.util.ArrayList;

/**
 * Lists the model classes whose tables the database holds.
 */
public class DatabaseBuilder {

    ArrayList<Class<? extends ActiveRecordBase>> mClasses = new ArrayList<Class<? extends ActiveRecordBase>>();

    public DatabaseBuilder(String name) {
    }

    public void addClass(Class<? extends ActiveRecordBase> type) {
        mClasses.add(type);
    }
}
