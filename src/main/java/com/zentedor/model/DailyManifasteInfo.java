/*
 * Maps one stop of a delivery manifest from server JSON onto an ActiveRecordBase row, using the
 * ModelMapper key on each field, and reads such rows back from the local store through
 * AdlApplication.Connection(). Each static lookup builds its WHERE clause by turning a field name
 * into a column name with CamelNotationHelper.toSQLName and binds the values as string parameters.
 * Lookups for a single row return the first match or null. List lookups return a new ArrayList
 * that is empty when nothing matches. Every query prints and swallows ActiveRecordException, so a
 * failed query looks the same to the caller as one with no match.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.ArrayList;
import java.util.List;

public class DailyManifasteInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "customer_number")
	public String customer_number = "";

	@ModelMapper(JsonKey = "company_name")
	public String company_name = "";

	@ModelMapper(JsonKey = "address")
	public String address = "";

	@ModelMapper(JsonKey = "address2")
	public String address_two = "";

	@ModelMapper(JsonKey = "city")
	public String city = "";

	@ModelMapper(JsonKey = "state")
	public String state = "";

	@ModelMapper(JsonKey = "zip")
	public String zip = "";

	@ModelMapper(JsonKey = "tax")
	public String tax = "";

	@ModelMapper(JsonKey = "intructions")
	public String intructions = "";

	@ModelMapper(JsonKey = "time_to_deliver")
	public String time_to_deliver = "";

	@ModelMapper(JsonKey = "last_delivery_date_time")
	public String last_delivery_date_time = "";

	@ModelMapper(JsonKey = "type")
	public String type = "";

	@ModelMapper(JsonKey = "num_of_units")
	public int num_of_units = 0;

	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;

	@ModelMapper(JsonKey = "manifest_day_id")
	public int manifest_day_id = 0;

	@ModelMapper(JsonKey = "manifest_id")
	public int manifest_id = 0;

	/**
	 * Filled from the same JSON key as manifest_id, so both hold the same value right after
	 * mapping; getDailyManifestInfoByOriginId searches on this column rather than on manifest_id.
	 */
	@ModelMapper(JsonKey = "manifest_id")
	public int original_manifest_id = 0;

	@ModelMapper(JsonKey = "temp_manifest_id")
	public int temp_manifest_id = 0;

	@ModelMapper(JsonKey = "payment_required")
	public String payment_required = "";

	@ModelMapper(JsonKey = "delivery_button_visibility")
	public String delivery_button_visibility = "";

	@ModelMapper(JsonKey = "delivery_button_title")
	public String delivery_button_title = "";

	@ModelMapper(JsonKey = "is_taxable")
	public boolean is_taxable;

	@ModelMapper(JsonKey = "signature_required")
	public boolean signature_required;

	@ModelMapper(JsonKey = "picture_required")
	public boolean picture_required;

	@ModelMapper(JsonKey = "lat")
	public String lat = "";

	@ModelMapper(JsonKey = "lon")
	public String lon = "";

	@ModelMapper(JsonKey = "qty_details")
	public String qty_details = "";

	@ModelMapper(JsonKey = "manifest_amount")
	public String manifest_amount = "";

	@ModelMapper(JsonKey = "list")
	public String list="";
	/**
	 * For example, manifest_id 42 is bound as the string "42" against the column name toSQLName
	 * derives from manifest_id; when several rows share that id, only the first row the query
	 * returns is used.
	 */
	public static DailyManifasteInfo getDailyManifestInfoById(int manifest_id){
	 try {
			List<DailyManifasteInfo> info = AdlApplication.Connection().find(DailyManifasteInfo.class, CamelNotationHelper.toSQLName("manifest_id") + "=?", new String[] { String.valueOf(manifest_id) });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static DailyManifasteInfo getDailyManifestInfoByOriginId(int manifest_id){
		 try {
				List<DailyManifasteInfo> info = AdlApplication.Connection().find(DailyManifasteInfo.class, CamelNotationHelper.toSQLName("original_manifest_id") + "=?", new String[] { String.valueOf(manifest_id) });
				if (info != null && info.size() > 0) {
					return info.get(0);
				}

			} catch (ActiveRecordException e) {
				e.printStackTrace();
			}
			return null;
		}
	
	

	/**
	 * Returns every stored row of this type, whatever its type field holds, copied into a fresh
	 * ArrayList so callers can change the list without touching the one the query returned.
	 */
	public static ArrayList<DailyManifasteInfo> getDailyList() {
		ArrayList<DailyManifasteInfo> dailyList = new ArrayList<DailyManifasteInfo>();
		try {
			List<DailyManifasteInfo> info = AdlApplication.Connection().findAll(DailyManifasteInfo.class);
			if (info != null && info.size() > 0) {
				dailyList = new ArrayList<DailyManifasteInfo>(info);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return dailyList;
	}

	/**
	 * Selects rows whose route id matches and whose type equals the literal "daily", with the two
	 * conditions joined by and; route 7 binds the parameters {"7", "daily"}, and rows of any other
	 * type are left out.
	 */
	public static ArrayList<DailyManifasteInfo> getDailyMenifestbyId(int route_id) {
		ArrayList<DailyManifasteInfo> temp = new ArrayList<DailyManifasteInfo>();
		try {
			List<DailyManifasteInfo> info = AdlApplication.Connection().find(DailyManifasteInfo.class, CamelNotationHelper.toSQLName("route_id") + "=? and " + CamelNotationHelper.toSQLName("type") + " = ?", new String[] { route_id + "", "daily" });
			if (info != null && info.size() > 0) {
				temp = new ArrayList<DailyManifasteInfo>(info);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return temp;
	}

}
