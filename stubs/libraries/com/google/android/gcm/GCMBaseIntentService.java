// Stand-in for the GCM client library's GCMBaseIntentService (com.google.android.gcm; no registry
// here serves it): an IntentService that hands the intents it is started with to the app's
// callbacks. There is no push server here: GCMRegistrar starts the service with an
// ACTION_REGISTRATION intent, and a message is delivered by starting it with an ACTION_RECEIVE
// intent whose extras are the message's data (or EXTRA_TOTAL_DELETED for deleted messages).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    public static final String ACTION_REGISTRATION = "com.google.android.gcm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.gcm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_UNREGISTERED = "unregistered";
    public static final String EXTRA_ERROR = "error";
    public static final String EXTRA_TOTAL_DELETED = "total_deleted";
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
        mSenderIds = senderIds;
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
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (ACTION_RECEIVE.equals(intent.getAction())) {
            if (intent.hasExtra(EXTRA_TOTAL_DELETED)) {
                onDeletedMessages(context, intent.getIntExtra(EXTRA_TOTAL_DELETED, 0));
            } else {
                onMessage(context, intent);
            }
        } else if (!ACTION_REGISTRATION.equals(intent.getAction())) {
            return;
        } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
            if (onRecoverableError(context, error)) {
                GCMRegistrar.register(context, mSenderIds);
            }
        } else if (error != null) {
            onError(context, error);
        } else if (intent.hasExtra(EXTRA_UNREGISTERED)) {
            onUnregistered(context, intent.getStringExtra(EXTRA_UNREGISTERED));
        } else {
            onRegistered(context, intent.getStringExtra(EXTRA_REGISTRATION_ID));
        }
    }
}
