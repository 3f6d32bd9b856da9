/*
 * Stores retry requests as local active-record rows and sends them to the retry service. DoRetry
 * picks a branch by network state. Online, it posts send_temp_data and, when the reply's status is
 * "success", updates any stored row whose retry_temp_id matches the request. Offline, it saves a
 * new row under a random retry_temp_id and can update the daily manifest row's delivery button.
 * Lookups return the first matching row or null, and getAllRetryData returns an empty list rather
 * than null. The static m_delegate is overwritten by each DoRetry call.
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

public class RetryInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;
	/**
	 * Zero means the request is not tied to a stored row. The offline branch sets a random value,
	 * and a successful online send of a stored row replaces it with 1.
	 */
	@ModelMapper(JsonKey = "retry_temp_id")
	public int retry_temp_id = 0;
	@ModelMapper(JsonKey = "retry_date")
	public String retry_date = "";
	@ModelMapper(JsonKey = "retry_time")
	public String retry_time = "";
	@ModelMapper(JsonKey = "retry_reason")
	public String retry_reason = "";
	/**
	 * Request body posted unchanged by DoRetry and copied as-is into rows stored offline.
	 */
	@ModelMapper(JsonKey = "send_temp_data")
	public String send_temp_data = "";

	
	public static ArrayList<RetryInfo> getAllRetryData()
	{
		ArrayList<RetryInfo> arrRoutes = new ArrayList<RetryInfo>();
		try
		{
			List<RetryInfo> routes = AdlApplication.Connection().findAll(RetryInfo.class);
			// If findAll returns null or an empty list, the empty list created above is kept, so
			// callers never receive null.
			if (routes != null && routes.size() > 0)
			{
				arrRoutes = new ArrayList<RetryInfo>(routes);
			}
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}
		return arrRoutes;
	}

	public static RetryInfo getRouteInfoById(int route_id)
	{

		try
		{
			// Only the first match is returned, even if several rows share a route_id; no match or
			// an ActiveRecordException yields null.
			List<RetryInfo> routes = AdlApplication.Connection().find(RetryInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
			if (routes != null && routes.size() > 0)
			{
				return routes.get(0);
			}
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	
		/**
		 * Static, so it is shared by all calls. The online callbacks below read the delegate
		 * parameter, not this field, so each reports to its own DoRetry call's delegate.
		 */
		public static ModelDelegates.UniversalDelegate m_delegate;

		/**
		 * Removes every RetryInfo row; any exception is logged and not rethrown.
		 */
		public static void ClearDB()
		{
			try
			{
				AdlApplication.Connection().delete(RetryInfo.class);
			}
			catch (Exception e)
			{
				Utils.LogException(e);
			}
		}

		/**
		 * Online, posts info.send_temp_data to the retry service. Offline, stores a copy of info
		 * and updates the manifest row. The online callbacks report back through delegate, the
		 * offline path through m_delegate.
		 */
		public static void DoRetry(final ModelDelegates.UniversalDelegate delegate, final RetryInfo info,  int menifest_id)
		{
			// Set before branching because only the offline branch below reads the field.
			m_delegate = delegate;
			if (NetworkConnectivity.isConnected())
			{
				// Posts send_temp_data to the RETRY endpoint; the outcome arrives through
				// CallFinish or CallFailure on the anonymous delegate.
				ServiceHelper service_retry = new ServiceHelper(ServiceHelper.RETRY, ServiceHelper.RequestMethod.POST, true, info.send_temp_data);
				service_retry.call(new ServiceHelper.ServiceHelperDelegate()
				{
					@Override
					public void CallFinish(ServiceResponse res)
					{

						if (res.RawResponse != null)
						{
							JSONObject obj;
							try
							{
								obj = new JSONObject(res.RawResponse);
								// optString gives an empty string when "status" is missing, so a
								// missing key counts as failure; the comparison ignores case, so
								// "SUCCESS" also passes.
								if (obj.optString("status").equalsIgnoreCase("success"))
								{
									try
									{

										
										// A zero id means the request did not come from a stored
										// row, so there is no row to update.
										if (info.retry_temp_id != 0)
										{
											RetryInfo new_info = getRetryInfoByTempId(info.retry_temp_id);
											if (new_info != null)
											{
												new_info.copyFrom(info);
												// Replacing the random id with 1 means a later
												// getRetryInfoByTempId with the old id finds
												// nothing.
												new_info.retry_temp_id = 1;
												new_info.save();
											}
										}

										// Success is reported whether or not a stored row matched.
										delegate.CallDidSuccess(res);
									}
									catch (Exception e)
									{
										e.printStackTrace();
										delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
									}
								}
								else
								{
									delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
								delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
							}
						}
						else
						{
							delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
						}
					}
					@Override
					public void CallFailure(String ErrorMessage)
					{
						// The service's ErrorMessage is dropped; the caller receives the same
						// generic text as for every other online failure.
						delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
					}
				});
			}
			else
			{
				try
				{
					// Offline: keep the request locally so it can be sent later
					RetryInfo new_info = AdlApplication.Connection().newEntity(RetryInfo.class);
					// This random id is how a later online DoRetry on the stored row finds the row
					// again through getRetryInfoByTempId.
					new_info.retry_temp_id = Utils.getRandomInt();
					new_info.send_temp_data = info.send_temp_data;
					new_info.retry_date = info.retry_date;
					new_info.retry_time = info.retry_time;
					new_info.retry_reason = info.retry_reason;
					new_info.route_id = info.route_id;
					new_info.save();
					
					// A zero menifest_id skips the manifest update; for example, DoRetry(d, info,
					// 0) only stores the row.
					if (menifest_id != 0)
					{
						DailyManifasteInfo dailyInfo = DailyManifasteInfo.getDailyManifestInfoById(menifest_id);
						dailyInfo.delivery_button_title = "Retry on" + info.retry_date;
						// The button is hidden, and its title is "Retry on" followed directly by
						// retry_date.
						dailyInfo.delivery_button_visibility = "Hide";
						dailyInfo.save();
					}

					if (m_delegate != null)
					{
						// Reports null because no server response exists when offline.
						m_delegate.CallDidSuccess(null);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (m_delegate != null)
					{
						m_delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
					}
				}
			}
		}
		/**
		 * Matches on the retry_temp_id column and returns the first row, or null on no match or an
		 * ActiveRecordException.
		 */
		public static RetryInfo getRetryInfoByTempId(int retry_temp_id)
		{
			try
			{
				List<RetryInfo> routes = AdlApplication.Connection().find(RetryInfo.class, CamelNotationHelper.toSQLName("retry_temp_id") + "=?", new String[] { retry_temp_id + "" });
				
				if (routes != null && routes.size() > 0)
				{
					return routes.get(0);
				}
			}
			catch (ActiveRecordException e)
			{
				e.printStackTrace();
			}
			return null;
		}
	
}
