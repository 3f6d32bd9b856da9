/*
 * Sends a user's email and password to the login service and, on success, replaces the locally
 * stored UserInfo with one mapped from the response. LoginInfo is reached through a lazily created
 * shared instance. doLogin records the callback in m_delegate and builds a one-element JSON array
 * as the request body, and the ServiceHelper callback later reports the outcome to that delegate.
 */
package com.zentedor.model;

import android.util.Log;

import com.zentedor.app.BuildConfig;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.TimeZone;

import org.json.JSONObject;

public class LoginInfo {
	public String email = "";
	public String password = "";
	String Usertoken;
	/**
	 * Shared across calls: a second doLogin before the first response arrives replaces it, so both
	 * responses then report to the newer callback.
	 */
	ModelDelegates.LoginDelegate m_delegate = null;

	private static volatile LoginInfo _instance;

	/**
	 * Get instance of singleton class.
	 * 
	 * @return user instance
	 */
	public static LoginInfo Instance() {
		if (_instance == null) {
			synchronized (LoginInfo.class) {
				_instance = new LoginInfo();
			}
		}
		return _instance;
	}

	LoginInfo() {

	}

	public void doLogin(ModelDelegates.LoginDelegate callback, String email, String password) {
		m_delegate = callback;

		if (NetworkConnectivity.isConnected()) {

			TimeZone tz = TimeZone.getDefault();
			String strTimeZone = "";
			if (tz !=null){
				strTimeZone = tz.getID();
				Log.i("timezone",strTimeZone);
			}

			// email and password are quoted and escaped as JSON strings
			String sendString = "[{\"email\":%s,\"password\":%s,\"version\":\"%s\",\"timezone\":\"%s\"}]";
			// Only email and password pass through JSONObject.quote, which adds their quotes and
			// escaping; VERSION_NAME and the timezone ID are placed between the literal quotes in
			// the template as they stand.
			sendString = String.format(sendString, JSONObject.quote(email), JSONObject.quote(password), BuildConfig.VERSION_NAME,strTimeZone);

			ServiceHelper session = new ServiceHelper(ServiceHelper.LOGIN, ServiceHelper.RequestMethod.POST, true, sendString);
			session.call(new ServiceHelper.ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) {

					if (res != null) {

						try {
							JSONObject LoginResponse = new JSONObject(res.RawResponse);
							String APIStatus = LoginResponse.optString("status");
							// Any status other than success, compared without regard to case, is
							// reported as a failed login.
							if (APIStatus.equalsIgnoreCase("success")) {
								ModelMapHelper mapHelper = new ModelMapHelper();
								// The stored user is deleted before the response is mapped, so if
								// getObject returns null the device is left with no saved user and
								// the failure message is sent.
								UserInfo.DeleteUser();
								UserInfo user = (UserInfo) mapHelper.getObject(UserInfo.class, LoginResponse);
								if (user != null) {
									user.save();
									m_delegate.LoginDidSuccess();
								} else {
									m_delegate.LoginFailedWithError("Invalid Login or User Type.");
								}

							} else {
								m_delegate.LoginFailedWithError("Invalid Login or User Type.");
							}
						} catch (Exception e) {
							m_delegate.LoginFailedWithError("Invalid Login or User Type.");
							e.printStackTrace();
						}

					} else
						m_delegate.LoginFailedWithError("Sorry we are not able to connect with server.\nPlease try again later.");
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					m_delegate.LoginFailedWithError("Something went wrong!\nPlease try again later.");
				}
			});

		} else
			m_delegate.LoginFailedWithError("Something went wrong!\nPlease try again later.");
	}

}
