package com.zentedor.activerecordbase;

/**
 * Thrown by the data layer when a database call or the reflection behind it fails.
 */
public class ActiveRecordException extends Exception {

    public ActiveRecordException(Throwable cause) {
        super(cause);
    }
}
