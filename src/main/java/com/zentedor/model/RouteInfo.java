/*
 * Holds one route as a locally stored active-record row whose fields are filled from JSON keys
 * named in each ModelMapper annotation. getAllRoute reads every stored row into a new list, which
 * is empty when there are no rows or on an ActiveRecordException. getRouteInfoById returns the
 * first row with a matching route_id, or null.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class RouteInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey = "status")
	public String status = "";
	@ModelMapper(JsonKey = "check_in_out_id")
	public int check_in_out_id;
	@ModelMapper(JsonKey = "check_in_date")
	public String check_in_date = "";
	@ModelMapper(JsonKey = "break_btn")
	public String break_btn = "";
	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;
	@ModelMapper(JsonKey = "contractor_id")
	public int contractor_id = 0;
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

	@ModelMapper(JsonKey = "odo_in")
	public String odo_in = "";
	@ModelMapper(JsonKey = "odometer_in")
	public String odometer_in = "";

	@ModelMapper(JsonKey = "manifest_status")
	public String manifest_status = "";

	/**
	 * A primitive with no initializer, so it is false until set.
	 */
	@ModelMapper(JsonKey = "manifest")
	public boolean manifest;

	@ModelMapper(JsonKey = "delivery_type")
	public int delivery_type = 0;

	@ModelMapper(JsonKey = "show_start_continue_delivery_button")
	public boolean show_start_continue_delivery_button;
	
	@ModelMapper(JsonKey = "route_contractor_id")
	public int route_contractor_id= 0;

	/**
	 * Unlike the other fields, it carries no ModelMapper key, and it starts false.
	 */
	public boolean isReadyForStartLocation = false;

	public static ArrayList<RouteInfo> getAllRoute()
	{
		ArrayList<RouteInfo> arrRoutes = new ArrayList<RouteInfo>();
		try
		{
			List<RouteInfo> routes = AdlApplication.Connection().findAll(RouteInfo.class);
			// A null or empty findAll result keeps the empty list created above, so callers never
			// get null.
			if (routes != null && routes.size() > 0)
			{
				arrRoutes = new ArrayList<RouteInfo>(routes);
			}
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}
		return arrRoutes;
	}

	public static RouteInfo getRouteInfoById(int route_id)
	{

		try
		{
			// The column name comes from toSQLName on the field name, and route_id is bound as a
			// string to the ? placeholder.
			List<RouteInfo> routes = AdlApplication.Connection().find(RouteInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
			if (routes != null && routes.size() > 0)
			{
				// Only the first row is returned if several share a route_id.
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
