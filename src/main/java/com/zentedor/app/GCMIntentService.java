/*
 * Handles GCM callbacks for registration, messages and errors, and every callback logs and passes
 * a status text to CommonUtilities.displayMessage. A push message carries a JSON string in its
 * data extra. onMessage reads message, type, trigger_type and link from it and hands them to
 * generateNotification. That builds a single ongoing notification which opens MainDashboard with
 * the link and trigger type as extras.
 */
package com.zentedor.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zentedor.common.CommonUtilities;
import com.zentedor.common.ServerUtilities;
import com.zentedor.common.Utils;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * settings is static and is reassigned to the default preferences on every message. obj, type
	 * and trigger_type are instance fields that onMessage overwrites.
	 */
	public static SharedPreferences settings;	
	String trigger_type="";
	int order_id, stage;
	static int receiver_id, company_id, sender_id;
	String type;
	boolean isBuyer;	
	JSONObject obj, jobj;
	
	

	public GCMIntentService() {
		super("739367310912");
	}	

	@Override
	protected void onRegistered(Context context, String registrationId) {
			Log.i(TAG, "Device registered: regId = " + registrationId);
			CommonUtilities.displayMessage(context, "device successfully registered!");
	}

	/**
	 * Unlike the overload above, this one also sends the registration id, imei and userid to the
	 * app server through ServerUtilities.register.
	 */
	protected void onRegistered(Context context, String registrationId,
			String imei, String userid) {
		Log.i(TAG, "Device registered: regId ===== " + registrationId);

		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_registered));
		ServerUtilities.register(context, registrationId, imei, userid);
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_unregistered));
		// The server is told to unregister only if GCMRegistrar records a server registration;
		// otherwise the callback is just logged.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		// The default text survives only if the data extra fails to parse. A parsed JSON without a
		// message key yields an empty text, since optString returns an empty string for a missing
		// key.
		String message = "ADL Message Received";
		CommonUtilities.displayMessage(context, "ADL Message Received");
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		Bundle extras = intent.getExtras();
		String json = extras.getString("data");
		Utils.LogInfo("Push notification data :::: " + json);
		String link = "";
		try {
			obj = new JSONObject(json);
			message = obj.optString("message");
			type = obj.optString("type");
			trigger_type = obj.optString("trigger_type");
			link = obj.optString("link"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		generateNotification(context, message, type, link,trigger_type);
	}

		@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_deleted, total));
		
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		// Returns the library's default result, which the GCM library uses to decide whether to
		// retry.
		return super.onRecoverableError(context, errorId);
	}
	
	private static void generateNotification(Context context, String message,
			String type, String link,String trigger_type) {
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder notification = null;

		notification = new Notification.Builder(context);
		String title = context.getString(R.string.app_name);
		// From Android 8 a notification is only shown on a channel.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("adl", title, NotificationManager.IMPORTANCE_DEFAULT));
			notification.setChannelId("adl");
		}
		PendingIntent intent = null;
		Intent in = null;
		in = new Intent(context, MainDashboard.class);
		in.putExtra("ISFROMNOTIFICATION", true);
		in.putExtra("LINK", link);
		in.putExtra("trigger_type", trigger_type);
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
		// there. Earlier versions add ONE_SHOT, so the intent serves a single tap.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			intent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			intent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
		}

		notification.setContentTitle(title);
		notification.setContentText(message);
		notification.setSmallIcon(R.drawable.ic_launcher);
		notification.setContentIntent(intent);
		// An ongoing notification cannot be swiped away by the user.
		notification.setOngoing(true);
		Notification n = notification.build();	
		
		// The notification id is fixed at 0, so each new message replaces the previous
		// notification instead of adding another. Request code 0 with UPDATE_CURRENT likewise
		// refreshes the extras of the one PendingIntent.
		notificationManager.notify(0, notification.getNotification());
	}
	
}
