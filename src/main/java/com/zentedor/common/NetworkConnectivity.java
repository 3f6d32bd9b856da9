/*
 * Reports whether the device has a connected active network, using the application's context.
 */
package com.zentedor.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentedor.app.AdlApplication;

public class NetworkConnectivity {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AdlApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // There is no active network, as in airplane mode, when info is null, which counts as not
        // connected.
        return info != null && info.isConnected();
    }
}
