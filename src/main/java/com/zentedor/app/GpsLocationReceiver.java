/*
 * Broadcast receiver whose onReceive only matches the incoming intent's action against the
 * location providers changed action.
 */
package com.zentedor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpsLocationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		intent.getAction().matches("android.location.PROVIDERS_CHANGED");
	}

	}
