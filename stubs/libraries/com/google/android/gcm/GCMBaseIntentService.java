// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm; no registry
// here serves it): an IntentService that hands the intents it is started with to the app's
// callbacks. There is no push server here: GCMRegistrar starts the service with an
// ACTION_REGISTRATION intent, and a message is delivered by starting it with an ACTION_RECEIVE
// intent whose extras are the message's data. Nothing here reports errors, unregistering or
// deleted messages, so those callbacks are only declared.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.gcm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.gcm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    /** Returns true to register again. */
    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            onMessage(context, intent);
        } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        }
    }
}
