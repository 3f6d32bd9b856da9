/*
 * Holds one pending route as a locally stored active-record row, filled from the JSON keys in its
 * ModelMapper annotations, including the route_dates array. Rows can be read back in three ways:
 * all rows through getAllPandingRoute, which returns an empty list when there are none or on
 * error; the first row with a matching route_id through getPendingInfoById; or the row with a
 * database id through getPendingInfoByDbId. Both single-row lookups return null on an
 * ActiveRecordException.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class RoutePendingInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey = "manifest_status")
	public String manifest_status = "";

	@ModelMapper(JsonKey = "status")
	public String status = "";
	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;
	@ModelMapper(JsonKey = "name")
	public String name = "";
	@ModelMapper(JsonKey = "contractor_pay_type")
	public String contractor_pay_type = "";
	@ModelMapper(JsonKey = "customer_bill_type")
	public String customer_bill_type = "";
	@ModelMapper(JsonKey = "contractor_pay_unit")
	public String contractor_pay_unit = "";
	@ModelMapper(JsonKey = "location_name")
	public String location_name = "";
	@ModelMapper(JsonKey = "total_items")
	public String total_items = "";
	@ModelMapper(JsonKey = "pagination")
	public String pagination = "";
	@ModelMapper(JsonKey = "customer_location_id")
	public String customer_location_id = "";
	@ModelMapper(JsonKey = "contractor_id")
	public int contractor_id = 0;
	@ModelMapper(JsonKey = "start_date")
	public String start_date = "";
	@ModelMapper(JsonKey = "end_date")
	public String end_date = "";
	@ModelMapper(JsonKey = "rcr_start_date")
	public String rcr_start_date = "";
	@ModelMapper(JsonKey = "rcr_end_date")
	public String rcr_end_date = "";
	@ModelMapper(JsonKey = "contractor_name")
	public String contractor_name = "";
	
	@ModelMapper(JsonKey = "delivery_type")
	public int delivery_type = 0;
	@ModelMapper(JsonKey = "manifest")
	public boolean manifest;
	
	@ModelMapper(JsonKey = "route_contractor_id")
	public int route_contractor_id= 0;

	/**
	 * Marked IsArray so the mapper treats the route_dates JSON value as an array; the field stays
	 * null until it is filled.
	 */
	@ModelMapper(IsArray = true, JsonKey = "route_dates")
	public ArrayList<String> route_dates = null;

	
	public static ArrayList<RoutePendingInfo> getAllPandingRoute()
	{
		ArrayList<RoutePendingInfo> arrRoutes = new ArrayList<RoutePendingInfo>();
		try
		{
			List<RoutePendingInfo> routes = AdlApplication.Connection().findAll(RoutePendingInfo.class);
			// A null or empty findAll result leaves the empty list created above, so callers never
			// get null.
			if (routes != null && routes.size() > 0)
			{
				arrRoutes = new ArrayList<RoutePendingInfo>(routes);
			}
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}
		return arrRoutes;
	}

	public static RoutePendingInfo getPendingInfoById(int route_id)
	{

		try
		{
			// Filters on route_id through a ? placeholder bound to the value as a string; only the
			// first match is returned.
			List<RoutePendingInfo> routes = AdlApplication.Connection().find(RoutePendingInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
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
	 * Looks up by the row's database id rather than route_id; the id is a long, unlike the int
	 * route ids.
	 */
	public static RoutePendingInfo getPendingInfoByDbId(long dbid)
	{

		try
		{
		
			// Returns whatever findByID yields for this id; only an ActiveRecordException falls
			// through to the null below.
			return AdlApplication.Connection().findByID(RoutePendingInfo.class, dbid);
			
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}

		return null;
	}

}
