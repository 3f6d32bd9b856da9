// Stand-in for androidx.core's ActivityCompat (no registry here serves androidx.core):
// only requestPermissions, handed on to the framework's Activity.requestPermissions.
package androidx.core.app;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
