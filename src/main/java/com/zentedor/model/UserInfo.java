/*
 * Stores a user's API key, secret key, role and customer_contractor value as a local row. getUser
 * returns the first row found, or null when the table is empty or the query fails, and DeleteUser
 * removes every row.
 */
package com.zentedor.model;

import com.zentedor.activerecordbase.ActiveRecordBase;
import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.app.AdlApplication;
import com.zentedor.modelmapper.ModelMapper;

import java.util.List;

public class UserInfo extends ActiveRecordBase {

	@ModelMapper(JsonKey = "apiKey")
	public String apiKey = "";

	@ModelMapper(JsonKey = "secretKey")
	public String secretKey = "";

	@ModelMapper(JsonKey = "role")
	public String role = "";
	
	@ModelMapper(JsonKey = "customer_contractor")
	public int customer_contractor = 0;

	public static UserInfo getUser() {
		try {
			List<UserInfo> items = AdlApplication.Connection().findAll(
					UserInfo.class);
			if (items != null && items.size() > 0)
				return items.get(0);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static void DeleteUser(){
		try {
			AdlApplication.Connection().delete(UserInfo.class);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}
}
