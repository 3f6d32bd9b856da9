/*
 * register and unregister each build a small JSON body and send it by POST to REGISTER_DEVICE
 * through post. The result comes back asynchronously through ServiceHelper's delegate. Only a
 * reply whose status is "success", in any case, touches GCMRegistrar: a register then sets the
 * registered-on-server flag to true and an unregister sets it to false. A failed call, another
 * status or unparsable JSON leaves the flag as it was and is only logged.
 */
package com.zentedor.common;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the backoffice about the device's push registration (app_device_info) and keeps
 * GCMRegistrar's registered-on-server flag in step with what it accepted.
 */
public class ServerUtilities {

    public static void register(Context context, String regId, String imei, String userId) {
        // JSONObject.quote wraps each value in quotes and escapes it, so a quote inside an id
        // cannot break the body.
        post(context, String.format("{\"device_token\":%s,\"imei\":%s,\"user_id\":%s,\"device_type\":\"android\"}",
                JSONObject.quote(regId), JSONObject.quote(imei), JSONObject.quote(userId)), true);
    }

    public static void unregister(Context context, String regId) {
        post(context, String.format("{\"device_token\":%s,\"action\":\"unregister\"}",
                JSONObject.quote(regId)), false);
    }

    private static void post(final Context context, String data, final boolean registered) {
        new ServiceHelper(ServiceHelper.REGISTER_DEVICE, ServiceHelper.RequestMethod.POST, true, data)
                .call(new ServiceHelper.ServiceHelperDelegate() {
                    @Override
                    public void CallFinish(ServiceResponse res) {
                        Utils.LogInfo("app_device_info: " + res.RawResponse);
                        try {
                            // optString gives an empty string when status is absent, which does
                            // not count as success; a body that is not JSON lands in the catch.
                            if (new JSONObject(res.RawResponse).optString("status").equalsIgnoreCase("success")) {
                                GCMRegistrar.setRegisteredOnServer(context, registered);
                            }
                        } catch (JSONException e) {
                            Utils.LogException(e);
                        }
                    }

                    @Override
                    public void CallFailure(String errorMsg) {
                        Utils.LogInfo("app_device_info failed: " + errorMsg);
                    }
                });
    }
}
