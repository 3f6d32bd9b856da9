/*
 * Holds the completed stops of a route as local rows and loads them back by route id, returning an
 * empty list when nothing matches or the query throws.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class MultiRouteCompletedStopInfo extends ActiveRecordBase {

	/**
	 * Filled from the single JSON key customer/company, which contains a slash, rather than from
	 * separate customer and company keys.
	 */
	@ModelMapper(JsonKey = "customer/company")
	public String customer_and_company_name = "";
	
	@ModelMapper(JsonKey = "address")
	public String address = "";
	
	@ModelMapper(JsonKey = "odometer")
	public String odometer = "";
	
	@ModelMapper(JsonKey = "arrival_time")
	public String arrival_time = "";
	
	@ModelMapper(JsonKey = "departure_time")
	public String departure_time = "";
	
	/**
	 * Carries no ModelMapper key, yet loadFromDB selects on this column, so a row is only found by
	 * route once this value has been set.
	 */
	public int route_id = 0;
	
	public static ArrayList<MultiRouteCompletedStopInfo> loadFromDB(int route_id) {
		ArrayList<MultiRouteCompletedStopInfo> dailyList = new ArrayList<MultiRouteCompletedStopInfo>();
		try {
			List<MultiRouteCompletedStopInfo> info = AdlApplication.Connection().find(MultiRouteCompletedStopInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
			if (info != null && info.size() > 0) {
				dailyList = new ArrayList<MultiRouteCompletedStopInfo>(info);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return dailyList;
	}

	
	
}
