package com.zentedor.activerecordbase;

import java.util.Locale;

/**
 * Turns Java names into the SQL names of tables and columns: fooBar becomes foo_bar.
 */
public class CamelNotationHelper {

    public static String toSQLName(String name) {
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }
}
