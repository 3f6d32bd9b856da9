package com.zentedor.internetbroadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zentedor.common.NetworkConnectivity;

/**
 * Registered by AdlApplication for connectivity changes: once the device is connected again, the
 * records kept offline are sent.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NetworkConnectivity.isConnected()) {
            SyncHelper.Instance().startSyncing();
        }
    }
}
