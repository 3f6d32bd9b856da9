/*
 * Sends a route departure to the server or, when there is no network, stores it locally instead.
 * depart posts the prepared send_temp_data body. When offline, it saves a copy under a random
 * temp_id, and getDepartInfoByTempId can find that saved row again. When an online send carries a
 * non-zero temp_id, the saved row with that id is updated and its temp_id set to 1. Both branches
 * report to the delegate, passing a null response when the departure was only saved.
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

import java.util.List;

import org.json.JSONObject;

public class MultirouteDepartInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "manifest_id")
	public int manifest_id = 0;
	
	@ModelMapper(JsonKey = "departure_time")
	public String departure_time = "";
	
	@ModelMapper(JsonKey = "odometer_reading")
	public String odometer_reading = "";
	
	/**
	 * Request body that depart posts unchanged; the offline branch stores it on the new row so the
	 * saved copy keeps exactly this body.
	 */
	public String send_temp_data = "";
	public int temp_id = 0;

	public static void depart(final ModelDelegates.UniversalDelegate m_delegate, final MultirouteDepartInfo info) {

		if (NetworkConnectivity.isConnected()) {

			ServiceHelper session = new ServiceHelper(ServiceHelper.MULTIPLEROUTE_DEPART, ServiceHelper.RequestMethod.POST, true, info.send_temp_data);
			session.call(new ServiceHelper.ServiceHelperDelegate() {

				
				@Override
				public void CallFinish(ServiceResponse res) {

					if (res.RawResponse != null) {

						try {
							JSONObject myResponse = new JSONObject(res.RawResponse);
							String APIStatus = myResponse.optString("status");
							// Only a status of error counts as failure; any other value, or no
							// status at all, takes the success path.
							if (APIStatus.equalsIgnoreCase("error")) {
								String msg = myResponse.optString("msg");
								m_delegate.CallFailedWithError(msg);
							}else{
								if (info.temp_id != 0){
									MultirouteDepartInfo temp_dp_info = getDepartInfoByTempId(info.temp_id);
									if (temp_dp_info != null){
										temp_dp_info.copyFrom(info);
										// temp_id is forced to 1 after copyFrom, so a later
										// getDepartInfoByTempId with the old random id no longer
										// returns this row, unless that random id was itself 1.
										temp_dp_info.temp_id = 1;
										temp_dp_info.save();
									}
								}
								m_delegate.CallDidSuccess(res);
							}
						} catch (Exception e) {
							e.printStackTrace();
							m_delegate.CallFailedWithError("Please try again");
						}
					} else {

						m_delegate.CallFailedWithError("Please try again");
					}
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					m_delegate.CallFailedWithError("Please try again");
				}
			});

		} else {

			try {
				// When offline, the departure is saved as a new row instead of being sent, and the
				// delegate, if present, still receives CallDidSuccess with a null response.
				MultirouteDepartInfo dp_info = AdlApplication.Connection().newEntity(MultirouteDepartInfo.class);
				// This random id is the key getDepartInfoByTempId uses to find the row again.
				dp_info.temp_id = Utils.getRandomInt();
				dp_info.send_temp_data = info.send_temp_data;
				dp_info.manifest_id = info.manifest_id;
				dp_info.odometer_reading = info.odometer_reading;
				dp_info.departure_time = info.departure_time;
				dp_info.save();
				
				if (m_delegate != null){
					m_delegate.CallDidSuccess(null);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if (m_delegate != null){
					m_delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
				}
			} 

		}
	}

	public static MultirouteDepartInfo getDepartInfoByTempId(int send_temp_id) {
		try {
			List<MultirouteDepartInfo> info = AdlApplication.Connection().find(MultirouteDepartInfo.class, CamelNotationHelper.toSQLName("temp_id") + "=?", new String[] { send_temp_id + "" });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return null;
	}

}
