// Stand-in for Google Play services' PendingResult (no registry here serves Play services):
// the result is known when it is made and is handed to the callback at once, on the caller's thread.
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
