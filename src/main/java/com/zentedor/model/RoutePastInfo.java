/*
 * Holds one past route as a locally stored active-record row, filled from the JSON keys in its
 * ModelMapper annotations. getAllPastRoute returns all rows in a new list, which is empty when
 * there are none or on an ActiveRecordException. getPastInfoById returns the first row whose
 * route_id matches, or null.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class RoutePastInfo extends ActiveRecordBase
{
	@ModelMapper(JsonKey = "status")
	public String status = "";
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
	
	/**
	 * A primitive with no initializer, so it is false until mapped or set.
	 */
	@ModelMapper(JsonKey = "manifest")
	public boolean manifest;

	public static ArrayList<RoutePastInfo> getAllPastRoute()
	{
		ArrayList<RoutePastInfo> arrRoutes = new ArrayList<RoutePastInfo>();
		try
		{
			List<RoutePastInfo> routes = AdlApplication.Connection().findAll(RoutePastInfo.class);
			// A null or empty result keeps the empty list created above, so callers never receive
			// null.
			if (routes != null && routes.size() > 0)
			{
				arrRoutes = new ArrayList<RoutePastInfo>(routes);
			}
		}
		catch (ActiveRecordException e)
		{
			e.printStackTrace();
		}
		return arrRoutes;
	}

	public static RoutePastInfo getPastInfoById(int route_id)
	{

		try
		{
			// route_id is bound as a string to the ? placeholder in a condition on the column name
			// produced by toSQLName.
			List<RoutePastInfo> routes = AdlApplication.Connection().find(RoutePastInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
			if (routes != null && routes.size() > 0)
			{
				// Only the first match is returned; further rows with the same route_id are
				// ignored.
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
