/*
 * Stores the routes received from the server as local rows and reads them back, either all at once
 * or one at a time by route id.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class NextRouteInfo extends ActiveRecordBase {

	/**
	 * The server's id key is mapped to main_id, not to a field named id.
	 */
	@ModelMapper(JsonKey = "id")
	public int main_id = 0;

	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;

	@ModelMapper(JsonKey = "route_date")
	public String route_date = "";

	@ModelMapper(JsonKey = "route_name")
	public String name = "";

	@ModelMapper(JsonKey = "confirmed")
	public boolean confirmed = false;

	@ModelMapper(JsonKey = "additional_notes")
	public String additional_notes = "";

	/**
	 * Returns every stored route in a new ArrayList, which is empty when there are no rows or when
	 * the query throws.
	 */
	public static ArrayList<NextRouteInfo> getAllRoute() {
		ArrayList<NextRouteInfo> routesList = new ArrayList<NextRouteInfo>();
		try {
			List<NextRouteInfo> info = AdlApplication.Connection().findAll(NextRouteInfo.class);
			if (info != null && info.size() > 0) {
				routesList = new ArrayList<NextRouteInfo>(info);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return routesList;
	}

	public static NextRouteInfo getRouteInfoById(int route_id) {

		try {
			// Matches on route_id, not on main_id; if several rows share one route id, only the
			// first row returned is used, and null comes back when none match or the query fails.
			List<NextRouteInfo> info = AdlApplication.Connection().find(NextRouteInfo.class, CamelNotationHelper.toSQLName("route_id") + "=?", new String[] { String.valueOf(route_id) });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}

}
