package com.zentedor.app;

import static org.junit.Assert.fail;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentedor.model.LoginInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.UserInfo;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import backoffice.BackofficeServer;

/**
 * Shared test helpers. Surefire registers this class as a run listener, so the backoffice
 * stand-in is up, and ServiceHelper.BASEURL points at it, before any test class loads.
 */
public class TestSupport extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        BackofficeServer.ensureStarted();
    }

    /** Runs the main looper (AsyncTask results, posted work) until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not met in time");
    }

    /** Signs in through LoginInfo as the login screen does, and waits for the stored user. */
    public static UserInfo signIn(String email, String password) {
        final String[] error = new String[1];
        LoginInfo.Instance().doLogin(new ModelDelegates.LoginDelegate() {
            @Override
            public void LoginDidSuccess() {
            }

            @Override
            public void LoginFailedWithError(String message) {
                error[0] = message;
            }
        }, email, password);
        waitUntil(() -> error[0] != null || UserInfo.getUser() != null);
        if (error[0] != null) {
            fail(error[0]);
        }
        return UserInfo.getUser();
    }

    /** Switches the device's network on or off, as NetworkConnectivity sees it. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) AdlApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** A list's delegate that notes each answer it gets, as "loaded <size>" or "failed". */
    public static class Answers<T> extends java.util.ArrayList<String> implements ModelDelegates.ModelDelegate<T> {
        @Override
        public void ModelLoaded(java.util.ArrayList<T> list) {
            add("loaded " + (list == null ? 0 : list.size()));
        }

        @Override
        public void ModelLoadFailedWithError(String error) {
            add("failed");
        }
    }

    /** A record's delegate that notes each answer it gets: "success" or the error text. */
    public static ModelDelegates.UniversalDelegate noting(final java.util.List<String> answers) {
        return new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallDidSuccess(com.zentedor.servicehelper.ServiceResponse res) {
                answers.add("success");
            }

            @Override
            public void CallFailedWithError(String error) {
                answers.add(error);
            }
        };
    }

    /** A reply body that is not the JSON the app expects. */
    public static com.zentedor.servicehelper.ServiceResponse unreadableReply() {
        com.zentedor.servicehelper.ServiceResponse res = new com.zentedor.servicehelper.ServiceResponse();
        res.RawResponse = "<html><body>Service Unavailable</body></html>";
        return res;
    }
}
