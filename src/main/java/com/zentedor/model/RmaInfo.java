/*
 * Stores RMA requests as local active-record rows and sends them to the RMA service. DoRetry
 * branches on network state. Online, it first checks whether a request carrying an rma_temp_id
 * still has its stored row; if the row is gone, it reports success without posting. Otherwise it
 * posts send_temp_data and, on a "success" status, deletes the stored rows through ClearDbById.
 * Offline, it saves a new row under a random rma_temp_id. The static fields m_delegate and
 * do_check are rewritten on every call.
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

public class RmaInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;
	@ModelMapper(JsonKey = "manifest_day_id")
	public int manifest_day_id = 0;
	/**
	 * Zero means the request was never stored locally. Offline saves set a random value, which
	 * later lookups and deletes match on.
	 */
	@ModelMapper(JsonKey = "rma_temp_id")
	public int rma_temp_id = 0;
	@ModelMapper(JsonKey = "rma_number")
	public String rma_number = "";
	@ModelMapper(JsonKey = "parts_number")
	public String parts_number = "";
	@ModelMapper(JsonKey = "rma_person")
	public String rma_person = "";
	@ModelMapper(JsonKey = "invoice_number")
	public String invoice_number = "";
	@ModelMapper(JsonKey = "value")
	public String value = "";
	@ModelMapper(JsonKey = "reason")
	public String reason = "";
	@ModelMapper(JsonKey = "send_temp_data")
	public String send_temp_data = "";

	public static ArrayList<RmaInfo> getAllRmaData()
	{
		ArrayList<RmaInfo> arrRoutes = new ArrayList<RmaInfo>();
		try
		{
			List<RmaInfo> routes = AdlApplication.Connection().findAll(RmaInfo.class);
			if (routes != null && routes.size() > 0)
			{
				arrRoutes = new ArrayList<RmaInfo>(routes);
			}
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}
		return arrRoutes;
	}

	public static RmaInfo getRouteInfoById(int route_id)
	{

		try
		{
			List<RmaInfo> routes = AdlApplication.Connection().find(RmaInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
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
		 * Static and shared by all calls. The online callbacks read the delegate parameter, not
		 * this field.
		 */
		public static ModelDelegates.UniversalDelegate m_delegate;

		public static void ClearDB()
		{
			try
			{
				AdlApplication.Connection().delete(RmaInfo.class);
			}
			catch (Exception e)
			{
				Utils.LogException(e);
			}
		}
		/**
		 * Recomputed at the start of each online DoRetry before it is read; true means the post is
		 * skipped.
		 */
		public static boolean do_check = false;
		public static int menifest_id;

		/**
		 * Results reach delegate through the online callbacks, and m_delegate on the offline path
		 * and the skip path.
		 */
		public static void DoRetry(final ModelDelegates.UniversalDelegate delegate, final RmaInfo info,  int menifest_id)
		{
			// Assigned first so the skip path and the offline path can read it later in this same
			// call.
			m_delegate = delegate;
			
			if (NetworkConnectivity.isConnected())
			{
				// A stored entry that no longer exists in the local DB has already been sent
				if (info.rma_temp_id != 0)
				{
					RmaInfo new_info = getRmaInfoByTempId(info.rma_temp_id);
					if (new_info == null)
					{
						// For example, with rma_temp_id 57 and no stored row left for 57, do_check
						// becomes true and no request is posted.
						do_check = true;
					}
					else
					{
						do_check = false;
					}
				}
				else
				{
					do_check = false;
				}
				
				if(do_check != true)
				{
					// Posts send_temp_data to the RMA endpoint; CallFinish or CallFailure later
					// reports the outcome to delegate.
					ServiceHelper service_retry = new ServiceHelper(ServiceHelper.RMA, ServiceHelper.RequestMethod.POST, true, info.send_temp_data);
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
									// A missing "status" key gives an empty string from optString
									// and is treated as failure; matching ignores case.
									if (obj.optString("status").equalsIgnoreCase("success"))
									{
										try
										{
											// Only requests that came from a stored row have a
											// copy to remove.
											if (info.rma_temp_id != 0)
											{
												// Removes the stored copy after the server accepts
												// it, so getRmaInfoByTempId will no longer find it.
												ClearDbById(info.rma_temp_id);
											}
											delegate.CallDidSuccess(res);
										}
										catch (Exception e)
										{
											e.printStackTrace();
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
							// The service's ErrorMessage is replaced by the same generic text used
							// for every other online failure.
							delegate.CallFailedWithError("Something went wrong!\nPlease try again later.");
						}
					});
				}
				else
				{
					// m_delegate holds this call's delegate, set at the top of DoRetry; null
					// stands in for the response because nothing was sent.
					m_delegate.CallDidSuccess(null);
				}
			}
			else
			{
				try
				{
					// Offline: keep the request locally so it can be sent later
					RmaInfo new_info = AdlApplication.Connection().newEntity(RmaInfo.class);
					// A fresh random id ties this stored row to the check at the top of a later
					// online DoRetry.
					new_info.rma_temp_id = Utils.getRandomInt();
					new_info.send_temp_data = info.send_temp_data;

					new_info.manifest_day_id = info.manifest_day_id;
					new_info.invoice_number = info.invoice_number;
					new_info.rma_number = info.rma_number;
					new_info.parts_number = info.parts_number;
					new_info.rma_person = info.rma_person;
					new_info.value = info.value;
					new_info.reason = info.reason;
					new_info.route_id = info.route_id;
					new_info.send_temp_data = info.send_temp_data;
					new_info.save();
					
			
					// Offline success reports null because no server response exists.
					if (m_delegate != null)
					{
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
		 * Matches on the rma_temp_id column and returns the first row, or null on no match or an
		 * ActiveRecordException.
		 */
		public static RmaInfo getRmaInfoByTempId(int rma_temp_id)
		{
			try
			{
				List<RmaInfo> routes = AdlApplication.Connection().find(RmaInfo.class, CamelNotationHelper.toSQLName("rma_temp_id") + "=?", new String[] { rma_temp_id + "" });
				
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
		 * Deletes every row with this rma_temp_id, not just the first; an ActiveRecordException is
		 * printed and not rethrown.
		 */
		public static void ClearDbById(int rma_temp_id) 
		{
			try 
			{
				List<RmaInfo> newinfo = AdlApplication.Connection().find(RmaInfo.class, CamelNotationHelper.toSQLName("rma_temp_id") + "=?", new String[] { rma_temp_id + "" });
				if(newinfo != null && newinfo.size()> 0)
				{
					for (RmaInfo rmaInfo : newinfo)
					{
						rmaInfo.delete();
					}
				}
			} 
			catch (ActiveRecordException e)
			{
				e.printStackTrace();
			}
		}

}
