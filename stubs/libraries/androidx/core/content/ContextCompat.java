// Stand-in for androidx.core's ContextCompat (no registry here serves androidx.core):
// only checkSelfPermission, handed on to the framework's Context.checkSelfPermission.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
