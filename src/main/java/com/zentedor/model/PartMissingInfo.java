/*
 * Stores missing-part reports as local database rows and sends them to the server. When the device
 * is connected, AddToPartMissing posts the report's user_send_temp_data, choosing the manifest or
 * route endpoint. Otherwise it saves a copy with a random user_send_temp_id, and a later
 * successful upload updates the row holding that temp id. The static finders and deletes look rows
 * up by manifest id, route id or temp id through AdlApplication.Connection() and print or log
 * database errors instead of throwing, returning null, an empty list or nothing. Results reach the
 * caller only through the UniversalDelegate passed in.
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

public class PartMissingInfo extends ActiveRecordBase{
	
	/**
	 * Shared by every call and replaced by each AddToPartMissing call; a server answer still goes
	 * to the delegate of its own call.
	 */
	public static ModelDelegates.UniversalDelegate m_delegate;

	@ModelMapper(JsonKey = "user_parts_number")
	public String user_parts_number = "";

	@ModelMapper(JsonKey = "user_amount")
	public String user_amount = "";

	@ModelMapper(JsonKey = "user_manifest_id")
	public int user_manifest_id = 0;

	@ModelMapper(JsonKey = "user_reason")
	public String user_reason = "";

	@ModelMapper(JsonKey = "user_send_temp_data")
	public String user_send_temp_data = "";

	@ModelMapper(JsonKey = "user_user_route_id")
	public int user_route_id = 0;

	/**
	 * Zero means the report has no stored row; an offline save sets a random value from
	 * Utils.getRandomInt(), and 1 is written after that row has been uploaded.
	 */
	@ModelMapper(JsonKey = "user_send_temp_id")
	public int user_send_temp_id = 0;
	
	/**
	 * Returns a new list copied from every stored row; it is empty, never null, when the table has
	 * no rows or the query throws.
	 */
	public static ArrayList<PartMissingInfo> getAllPartMissing() {
		ArrayList<PartMissingInfo> info = new ArrayList<PartMissingInfo>();
		try {
			List<PartMissingInfo> user = AdlApplication.Connection().findAll(PartMissingInfo.class);
			if (user != null && user.size() > 0) {
				info = new ArrayList<PartMissingInfo>(user);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return info;
	}
	
	/**
	 * Returns the first row whose user_manifest_id equals manifestId, bound as a string parameter,
	 * or null when none matches or the query fails.
	 */
	public static PartMissingInfo getPartMissingInfoByMenifestId(int manifestId) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper.toSQLName("user_manifest_id");
			List<PartMissingInfo> info = connection.find(PartMissingInfo.class, sqlname + "=?",
					new String[] { String.valueOf(manifestId) });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Matches on user_route_id.
	 */
	public static PartMissingInfo getPartMissingInfoByRouteId(int routeId) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper.toSQLName("user_route_id");
			List<PartMissingInfo> info = connection.find(PartMissingInfo.class, sqlname + "=?",
					new String[] { String.valueOf(routeId) });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Deletes every PartMissingInfo row; any exception is logged through Utils.LogException
	 * instead of being thrown.
	 */
	public static void ClearDB() {
		try {
			AdlApplication.Connection().delete(PartMissingInfo.class);
		} catch (final Exception ex) {
			Utils.LogException(ex);
		}
	}
	
	/**
	 * info must not be null, since its fields are read on both paths; a null del gets no callback
	 * on the offline path.
	 */
	public static void AddToPartMissing(final ModelDelegates.UniversalDelegate del,final PartMissingInfo info) {
		m_delegate = del;
		
		if (NetworkConnectivity.isConnected()) {
			ServiceHelper helper;
			// A non-zero manifest id posts to PART_MISSING and a manifest id of 0 posts to
			// PART_MISSING_ROUTE; both send user_send_temp_data as the body.
			if(info.user_manifest_id != 0) {
				helper = new ServiceHelper(ServiceHelper.PART_MISSING,
						ServiceHelper.RequestMethod.POST, true, info.user_send_temp_data);
			}else {
				helper = new ServiceHelper(ServiceHelper.PART_MISSING_ROUTE,
						ServiceHelper.RequestMethod.POST, true, info.user_send_temp_data);
			}
			helper.call(new ServiceHelper.ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) {
						// A null raw response counts as a failure with the fixed message below.
						if(res.RawResponse != null) {
							try {
								JSONObject json = new JSONObject(res.RawResponse);
								
								String status = json.optString("status");
								// Any status other than error, including a missing one, counts as
								// success; for an error with no msg, optString passes an empty
								// string to the delegate.
								if (status.equalsIgnoreCase("error")) {
									String errorMessage = json.optString("msg");
									del.CallFailedWithError(errorMessage);
									
								} else {
									// For a report saved earlier while offline, the stored row
									// found by its random temp id is updated after copyFrom and
									// its temp id set to 1, so the old id no longer finds it.
									if (info.user_send_temp_id != 0) {
										PartMissingInfo stored_info = getPartMissingById(info.user_send_temp_id);
										if (stored_info != null) {
											stored_info.copyFrom(info);

											stored_info.user_send_temp_id = 1;

											stored_info.save();
										}
									}
									del.CallDidSuccess(res);
								}
							} catch (Exception e) {
								e.printStackTrace();
								del.CallFailedWithError("Please try again");
							}
						}else {
							del.CallFailedWithError("Please try again");
						}
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					// The helper's own error text is dropped; the delegate always gets the same
					// message.
					del.CallFailedWithError("Please try again");
				}
			});
		}else {
			// Offline: a new row takes the report's fields and a random temp id, and success is
			// reported with a null response once it is saved.
			try {
				PartMissingInfo report = AdlApplication.Connection()
						.newEntity(PartMissingInfo.class);
				report.user_send_temp_id = Utils.getRandomInt();
				report.user_send_temp_data = info.user_send_temp_data;
				report.user_route_id = info.user_route_id;
				report.user_manifest_id = info.user_manifest_id;
				report.user_parts_number = info.user_parts_number;
				report.user_amount = info.user_amount;
				report.user_reason = info.user_reason;
				report.save();
				if(m_delegate != null) {
					m_delegate.CallDidSuccess(null);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				if(m_delegate != null) {
					m_delegate
							.CallFailedWithError("Something went wrong!\nPlease try again later.");
				}
			}
		}
	}
	
	/**
	 * Deletes, one by one, every row whose user_route_id matches; nothing happens when none match.
	 */
	public static void ClearDbById(int user_route_id) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper.toSQLName("user_route_id");
			List<PartMissingInfo> info = connection.find(PartMissingInfo.class, sqlname + "=?",
					new String[] { "" + user_route_id });
			if (info != null && info.size() > 0) {
				for (PartMissingInfo tmp : info) {
					tmp.delete();
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up by user_send_temp_id, the random id given to rows saved offline, and returns the
	 * first match or null.
	 */
	public static PartMissingInfo getPartMissingById(int id) {
		try {
			ActiveRecordBase connection = AdlApplication.Connection();
			String sqlname = CamelNotationHelper.toSQLName("user_send_temp_id");
			List<PartMissingInfo> info = connection.find(PartMissingInfo.class, sqlname + "=?",
					new String[] { "" + id });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

}
