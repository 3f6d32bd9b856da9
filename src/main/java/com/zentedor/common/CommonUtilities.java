package com.zentedor.common;

import android.content.Context;
import android.content.Intent;

public class CommonUtilities {
    public static final String DISPLAY_MESSAGE_ACTION = "com.zentedor.app.DISPLAY_MESSAGE";
    public static final String EXTRA_MESSAGE = "message";

    /**
     * Hands the message on as a broadcast, so it can be called from a worker thread.
     */
    public static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
