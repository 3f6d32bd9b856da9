/*
 * Keeps pending daily-manifest requests per route and sends them to the server. AddToDailyMenifest
 * has two paths. Online, it posts the route id and the comma-separated manifest ids from
 * send_data, and deletes the route's stored rows through ClearDbById unless the server answers
 * with an error. Offline, it replaces the route's stored row and rebuilds the route's "daily"
 * DailyManifasteInfo rows from MasterManifasteInfo. The finders and clear methods go through
 * AdlApplication.Connection() and print or log failures, returning an empty list or null instead
 * of throwing.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.modellist.DailyManifasteList;
import com.zentedor.modelmapper.ModelMapper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddDailyInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;

	/**
	 * Comma-separated manifest ids: the offline path splits this on commas and parses each piece
	 * as an int, while the online path copies it into the request unchanged.
	 */
	@ModelMapper(JsonKey = "send_data")
	public String send_data = "";

	@ModelMapper(JsonKey = "send_temp_id")
	public int send_temp_id = 0;

	/**
	 * Returns a new list, empty when the table has no rows or the query throws an
	 * ActiveRecordException.
	 */
	public static ArrayList<AddDailyInfo> getAllDailyData() {

		ArrayList<AddDailyInfo> list_data = new ArrayList<>();

		try {
			List<AddDailyInfo> temp_data = AdlApplication.Connection().findAll(AddDailyInfo.class);

			if (temp_data != null && temp_data.size() > 0) {
				list_data = new ArrayList<>(temp_data);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return list_data;
	}

	/**
	 * Returns only the first row whose route_id matches, or null when none match or the query
	 * fails.
	 */
	public static AddDailyInfo getRouteInfoById(int routeId) {
		try {
			List<AddDailyInfo> list_data = AdlApplication.Connection().find(AddDailyInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?",
					new String[] { String.valueOf(routeId) });

			if (list_data != null && list_data.size() > 0) {
				return list_data.get(0);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes every row of this table; any exception is logged through Utils.LogException, not
	 * thrown.
	 */
	public static void ClearDB() {
		try {
			AdlApplication.Connection().delete(AddDailyInfo.class);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Shared by all calls and replaced by each AddToDailyMenifest call; a server answer still goes
	 * to the delegate of its own call.
	 */
	public static ModelDelegates.UniversalDelegate m_delegate;

	public static void AddToDailyMenifest(final ModelDelegates.UniversalDelegate delegate, final AddDailyInfo info) {

		m_delegate = delegate;

		if (NetworkConnectivity.isConnected()) {

			// Both values go inside quotes without escaping: route_id 7 and send_data "12,15" give
			// [{"route_id":"7","manifest_ids":"12,15"}].
			String send_data = "[{\"route_id\":\"%s\",\"manifest_ids\":\"%s\"}]";

			send_data = String.format(send_data, info.route_id, info.send_data);

			new ServiceHelper(ServiceHelper.ADD_DAILY_MANIFEST, ServiceHelper.RequestMethod.POST, true, send_data).call(new ServiceHelper.ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) {

					if (res.RawResponse != null) {

						try {
							JSONObject jobj = new JSONObject(res.RawResponse);

							// Only a status of "error", in any case, is a failure; optString gives
							// "" for a missing status, so a body without one takes the success
							// branch.
							if (jobj.optString("status").equalsIgnoreCase("error")) {
								String errorMsg = jobj.optString("msg");
								delegate.CallFailedWithError(errorMsg);
							} else {

								// The route's stored rows are removed before the delegate hears of
								// success.
								ClearDbById(info.route_id);

								delegate.CallDidSuccess(res);
							}
						} catch (Exception e) {
							// A body that is not JSON counts as failure.
							e.printStackTrace();
							delegate.CallFailedWithError("Please try again");
						}

					} else {
						// calling on failed with error
						delegate.CallFailedWithError("Please try again");
					}

				}

				// The server's ErrorMessage is not passed on; the delegate gets the same fixed
				// text as for an empty body.
				@Override
				public void CallFailure(String ErrorMessage) {
					// calling on failed with error
					delegate.CallFailedWithError("Please try again");
				}
			});
		} else {

			// offline: keep the request locally and rebuild the daily manifest from the master data
			try {

				// Each piece must parse as an int. The ids are read before anything is stored or
				// cleared, so an empty or non-numeric piece throws into the catch below and leaves
				// the stored rows as they were.
				String[] array_send_data = info.send_data.split(",");
				int[] manifest_ids = new int[array_send_data.length];
				for (int i = 0; i < array_send_data.length; i++) {
					manifest_ids[i] = Integer.parseInt(array_send_data[i]);
				}

				// Removing the route's earlier rows first leaves one stored request per route from
				// this path.
				ClearDbById(info.route_id);

				AddDailyInfo save_info = AdlApplication.Connection().newEntity(AddDailyInfo.class);

				save_info.send_temp_id = Utils.getRandomInt();

				save_info.send_data = info.send_data;
				save_info.route_id = info.route_id;
				
				save_info.save();

				// Runs before the loop, so whatever it removes for this route cannot include the
				// copies saved below.
				DailyManifasteList.Instance().ClearDbById(info.route_id, "daily");

				for (int i = 0; i < array_send_data.length; i++) {
					MasterManifasteInfo master_data = null;
					// An id with no master row is skipped without error, so the rebuilt list can
					// be shorter than send_data.
					master_data = MasterManifasteInfo.getMasterInfoByManifestId(manifest_ids[i]);
					if (master_data != null) {
						DailyManifasteInfo save_master_info = AdlApplication.Connection().newEntity(DailyManifasteInfo.class);
						save_master_info.copyFrom(master_data);
						save_master_info.type = "daily";
						save_master_info.temp_manifest_id = master_data.manifest_id;
						save_master_info.save();
					}
				}

				// Offline success passes null in place of a ServiceResponse.
				if (m_delegate != null) {
					m_delegate.CallDidSuccess(null);
				}
			} catch (Exception e) {
				// A throw after the ids are parsed leaves in place the rows already saved or
				// deleted above.
				e.printStackTrace();
				if (m_delegate != null) {
					m_delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
				}
			}
		}
	}

	/**
	 * Every row of the route is deleted.
	 */
	public static void ClearDbById(int route_id) {
		try {
			// Rows are loaded and then deleted one at a time; a caught exception ends the loop, so
			// rows after it stay.
			List<AddDailyInfo> list_data = AdlApplication.Connection().find(AddDailyInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?",
					new String[] { "" + route_id });

			if (list_data != null && list_data.size() > 0) {
				for (AddDailyInfo info : list_data) {
					info.delete();
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
}
