/*
 * Maps one master manifest stop from server JSON onto a local ActiveRecordBase row, using the
 * ModelMapper key on each field, and offers a single lookup by manifest id. It carries the same
 * address, delivery and requirement fields as the daily stop record, but not that record's type,
 * coordinates, button, amount, list or extra manifest id fields.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.List;

public class MasterManifasteInfo extends ActiveRecordBase {

	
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
	

	@ModelMapper(JsonKey = "num_of_units")
	public int num_of_units = 0;
	
	@ModelMapper(JsonKey = "route_id")
	public int route_id = 0;
	
	@ModelMapper(JsonKey = "manifest_day_id")
	public int manifest_day_id = 0;
	
	@ModelMapper(JsonKey = "manifest_id")
	public int manifest_id = 0;
	
	/**
	 * Kept as the string received, unlike the three requirement flags below, which map to
	 * booleans.
	 */
	@ModelMapper(JsonKey = "payment_required")
	public String payment_required = "";
	
	@ModelMapper(JsonKey = "is_taxable")
	public boolean is_taxable;

	@ModelMapper(JsonKey = "signature_required")
	public boolean signature_required;

	@ModelMapper(JsonKey = "picture_required")
	public boolean picture_required;

	@ModelMapper(JsonKey = "qty_details")
	public String qty_details = "";

	/**
	 * Returns the first row with this manifest_id, or null when no row matches or the query throws
	 * ActiveRecordException.
	 */
	public static MasterManifasteInfo getMasterInfoByManifestId(int manifest_id) {

		try {
			// The id is bound as its decimal string against the column name toSQLName derives from
			// manifest_id, so 15 becomes "15"; when several rows match, only the first one
			// returned is kept.
			List<MasterManifasteInfo> info = AdlApplication.Connection().find(MasterManifasteInfo.class, CamelNotationHelper.toSQLName("manifest_id") + "=?", new String[] { String.valueOf(manifest_id) });
			if (info != null && info.size() > 0) {
				return info.get(0);
			}

		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
