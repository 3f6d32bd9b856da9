/*
 * Preference keys under which the last fix's coordinates are stored.
 */
package com.zentedor.common;

public class Const {
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";
}
