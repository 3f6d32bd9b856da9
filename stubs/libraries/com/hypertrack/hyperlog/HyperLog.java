// Stand-in for the HyperLog library (com.hypertrack.hyperlog; no registry here serves it):
// log lines at or above the set level go to logcat and are appended to one file in the app's
// files directory, and getDeviceLogsInFile returns that file.
package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class HyperLog {

    private static final String FILE_NAME = "hyperlog.txt";

    private static File sLogFile;
    private static int sLogLevel = Log.VERBOSE;

    public static void initialize(Context context) {
        sLogFile = getDeviceLogsInFile(context);
    }

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static synchronized void d(String tag, String message) {
        if (sLogLevel > Log.DEBUG) {
            return;
        }
        Log.d(tag, message);
        if (sLogFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(sLogFile, true)) {
            writer.write(new Date() + " D/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            Log.e("HyperLog", "Could not write the log file", e);
        }
    }

    public static File getDeviceLogsInFile(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }
}
