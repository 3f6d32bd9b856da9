package com.zentedor.common;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.hypertrack.hyperlog.HyperLog;
import com.zentedor.app.AdlApplication;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class Utils {
    private static final String TAG = "ADL";
    private static Utils _instance;
    private static final Random random = new Random();

    public static Utils Instance() {
        if (_instance == null) {
            _instance = new Utils();
        }
        return _instance;
    }

    public String join(List<String> list, String separator) {
        return String.join(separator, list);
    }

    public static void LogInfo(String message) {
        Log.i(TAG, message);
        HyperLog.d(TAG, message);
    }

    public static void LogException(Exception e) {
        Log.e(TAG, "", e);
        HyperLog.d(TAG, Log.getStackTraceString(e));
    }

    /**
     * Text that does not parse with fromPattern is returned as it is.
     */
    public static String getFormatedDate(String date, String fromPattern, String toPattern) {
        try {
            return new SimpleDateFormat(toPattern, Locale.US)
                    .format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (Exception e) {
            return date;
        }
    }

    public static byte[] toBase64(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    /**
     * Temp id of a record kept offline: always negative, as sent records are marked 1 and only ids
     * below 0 are synced.
     */
    public static int getRandomInt() {
        return -1 - random.nextInt(Integer.MAX_VALUE);
    }

    /**
     * Re-arms the paused-route prompt, so the next resume offers it again.
     */
    public static void doRoutePause(Activity activity) {
        AdlApplication.setIsOnPauseDialogRequire(true);
    }
}
