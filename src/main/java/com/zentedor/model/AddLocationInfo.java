/*
 * Stores location check-in requests and sends them to the server through DoCheckIn. Online,
 * send_data is posted unchanged. On a "success" status, a stored row found by send_temp_id gets
 * the request's fields copied in and its send_temp_id set to 1. Offline, a new row holding only
 * route_id, send_data and a random send_temp_id is saved, and success is reported with no
 * response. getAlllocation and getLocationById read rows back, giving an empty list or null when
 * nothing matches or the query fails.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.modelmapper.ModelMapper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddLocationInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;

	@ModelMapper(JsonKey = "latitude")
	public String latitude = "";

	@ModelMapper(JsonKey = "longitude")
	public String longitude = "";

	@ModelMapper(JsonKey = "address")
	public String address = "";

	@ModelMapper(JsonKey = "timestamp")
	public String timestamp = "";

    @ModelMapper(JsonKey = "send_data")
	public String send_data = "";

    @ModelMapper(JsonKey = "send_temp_id")
	public int send_temp_id = 0;

	/**
	 * Returns a new list, empty when there are no rows or the query throws an
	 * ActiveRecordException.
	 */
	public static ArrayList<AddLocationInfo> getAlllocation() {

		ArrayList<AddLocationInfo> list_data = new ArrayList<>();

		try {
			List<AddLocationInfo> temp_data = AdlApplication.Connection().findAll(AddLocationInfo.class);

			if (temp_data != null && temp_data.size() > 0) {
				list_data = new ArrayList<>(temp_data);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return list_data;
	}

	/**
	 * Deletes every row; failures are logged through Utils.LogException, not thrown.
	 */
	public static void ClearDB() {
		try {
			AdlApplication.Connection().delete(AddLocationInfo.class);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Shared by all calls and set by each DoCheckIn; the offline path reports to it. The online
	 * callbacks report to their own call's delegate.
	 */
	public static ModelDelegates.UniversalDelegate m_delegate;

	public static void DoCheckIn(final ModelDelegates.UniversalDelegate delegate, final AddLocationInfo info) {

		m_delegate = delegate;

		if (NetworkConnectivity.isConnected()) {
			
			// Unlike AddDailyInfo, no JSON is built here: send_data is posted as the whole request
			// body.
			new ServiceHelper(ServiceHelper.SAVELOCATION, ServiceHelper.RequestMethod.POST,true, info.send_data).call(new ServiceHelper.ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) {
					
					if (res.RawResponse != null) {

						try {
							JSONObject jobj = new JSONObject(res.RawResponse);
							
							// Only "success", in any case, counts; a missing status reads as ""
							// and takes the failure branch.
							if(jobj.optString("status").equalsIgnoreCase("success"))
							{
								try {

									// A send_temp_id of 0, the field default, skips the stored-row
									// update and goes straight to success.
									if (info.send_temp_id != 0) {

										AddLocationInfo stored_info = getLocationById(info.send_temp_id);

										if (stored_info != null) {
											stored_info.copyFrom(info);
											// Set after copyFrom so the copied id is overwritten;
											// the row then no longer matches its old random id in
											// getLocationById.
											stored_info.send_temp_id = 1;
											stored_info.save();
										}
									}

									// Reached only when nothing above throws; an exception here
									// reports a failure instead.
									delegate.CallDidSuccess(res);
								} catch (Exception e) {
									e.printStackTrace();
									delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
								}
							}else
							{
								delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
							}
						} catch (Exception e) {
							e.printStackTrace();
							delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
						}

					} else {
						// calling on failed with error
						delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
					}

				}

				// The server's message is dropped in favour of the fixed text.
				@Override
				public void CallFailure(String ErrorMessage) {
					// calling on failed with error
					delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
				}
			});
		} else {

			// offline: keep the request locally to send it later
			try {

				AddLocationInfo stored_info = AdlApplication.Connection().newEntity(AddLocationInfo.class);

				// The random id lets getLocationById find this row again when it is replayed.
				stored_info.send_temp_id = Utils.getRandomInt();

				// latitude, longitude, address and timestamp are not copied into the stored row;
				// only send_data and route_id are.
				stored_info.send_data = info.send_data;
				stored_info.route_id = info.route_id;
				
				stored_info.save();

				if (m_delegate != null) {
					m_delegate.CallDidSuccess(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (m_delegate != null) {
					m_delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
				}
			}
		}
	}

	/**
	 * Returns the first row whose send_temp_id equals send_id, or null when none match or the
	 * query fails.
	 */
	public static AddLocationInfo getLocationById(int send_id) {

		try {
			List<AddLocationInfo> list_data = AdlApplication.Connection().find(AddLocationInfo.class,
					CamelNotationHelper.toSQLName("send_temp_id") + "=?", new String[] { "" + send_id });

			if (list_data != null && list_data.size() > 0) {
				return list_data.get(0);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}
}
