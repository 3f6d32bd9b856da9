/*
 * Keeps payment amounts as local rows and sends them to the PAY_AMOUNT service. When a connection
 * exists, SendAmountToServer posts the stored request body and deletes the matching local row once
 * the server accepts it. Without a connection it saves the body as a new row with a random
 * amount_temp_id. The lookup helpers find rows by manifest_id or amount_temp_id. The static
 * m_delegate and do_check hold state from the latest send call.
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

public class SendAmountInfo extends ActiveRecordBase {

	/**
	 * Request body posted unchanged to the service; it is not parsed here.
	 */
	@ModelMapper(JsonKey = "amount_temp_data")
	public String amount_temp_data = "";

	@ModelMapper(JsonKey = "manifest_id")
	public int manifest_id = 0;

	/**
	 * Zero marks an amount that has no local row; a non-zero value is the key used to find and
	 * delete the stored row after a send.
	 */
	@ModelMapper(JsonKey = "amount_temp_id")
	public int amount_temp_id = 0;

	public static ModelDelegates.UniversalDelegate m_delegate;
	public static boolean do_check = false;

	/**
	 * Returns an empty list rather than null when the table is empty or the query throws.
	 */
	public static ArrayList<SendAmountInfo> getAllSendAmountData() {

		ArrayList<SendAmountInfo> retList = new ArrayList<SendAmountInfo>();
		try {
			List<SendAmountInfo> items = AdlApplication.Connection().findAll(
					SendAmountInfo.class);
			if (items != null && items.size() > 0)
				retList = new ArrayList<SendAmountInfo>(items);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return retList;
	}

	/**
	 * Matches on manifest_id, not amount_temp_id, and returns the first row found, or null when
	 * none matches or the query fails.
	 */
	public static SendAmountInfo getAmountInfoById(int m_id) {
		try {
			List<SendAmountInfo> items = AdlApplication.Connection().find(
					SendAmountInfo.class,
					CamelNotationHelper.toSQLName("manifest_id") + "=?",
					new String[] { String.valueOf(m_id) });
			if (items != null && items.size() > 0)
				return items.get(0);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return null;
	}

	public static void ClearDB() {
		try {
			AdlApplication.Connection().delete(SendAmountInfo.class);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * The delegate also goes into a static field, but the server's answer goes to the dg of its
	 * own call. The online path calls it without a null check, so dg may be null only when offline.
	 */
	public static void SendAmountToServer(final ModelDelegates.UniversalDelegate dg,
			final SendAmountInfo sendamt) {
		m_delegate = dg;
		if (NetworkConnectivity.isConnected()) {
			// a stored entry that is no longer in the local table is skipped
			if (sendamt.amount_temp_id != 0) {
				if (getAmountDataByTempId(sendamt.amount_temp_id) == null)
					do_check = true;
				else
					do_check = false;
			} else
				do_check = false;

			// When skipped, the latest delegate is told of success with a null response, so the
			// caller sees no difference from a real send.
			if (!do_check) {
				new ServiceHelper(ServiceHelper.PAY_AMOUNT,
						ServiceHelper.RequestMethod.POST, true,
						sendamt.amount_temp_data)
						.call(new ServiceHelper.ServiceHelperDelegate() {
							@Override
							public void CallFinish(ServiceResponse res) {
								if (res.RawResponse != null) {
									try {
										JSONObject object = new JSONObject(
												res.RawResponse);
										// optString yields an empty string for a missing key, so a
										// reply without status counts as success; only a status of
										// error, in any case, fails.
										if (object.optString("status")
												.equalsIgnoreCase("error")) {
											String error = object
													.optString("msg");
											dg.CallFailedWithError(error);
										} else {
											// The local row is removed only on success, so a
											// failed or unreadable reply leaves it stored for
											// another try.
											if (sendamt.amount_temp_id != 0) {
												ClearDbById(sendamt.amount_temp_id);
											}
											dg.CallDidSuccess(res);
										}
									} catch (Exception e) {
										e.printStackTrace();
										dg.CallFailedWithError("Please try again");
									}
								} else {
									dg.CallFailedWithError("Please try again");
								}
							}

							@Override
							public void CallFailure(String ErrorMessage) {
								dg.CallFailedWithError("Please try again");
							}
						});
			}else {
				m_delegate
				.CallDidSuccess(null);
			}

		} else {
			// A row already saved for this manifest is deleted only when its temp id is negative;
			// otherwise the new row is saved beside it.
			SendAmountInfo mdl = getAmountInfoById(sendamt.manifest_id);
			if (mdl != null && mdl.amount_temp_id < 0)
				ClearDbById(mdl.amount_temp_id);
			try {
				SendAmountInfo smb = AdlApplication.Connection().newEntity(
						SendAmountInfo.class);
				smb.amount_temp_data = sendamt.amount_temp_data;
				smb.manifest_id = sendamt.manifest_id;
				// This id is what the online branch checks with getAmountDataByTempId and deletes
				// by after a successful send.
				smb.amount_temp_id = Utils.getRandomInt();
				smb.save();
				if (m_delegate != null)
					m_delegate.CallDidSuccess(null);
			} catch (Exception e1) {
				e1.printStackTrace();
				if (m_delegate != null)
					m_delegate.CallFailedWithError("Something went wrong!\n"
							+ "Please try again later.");
			}
		}
	}

	/**
	 * Deletes every row with that temp id, one by one; no match or a failed query changes nothing.
	 */
	public static void ClearDbById(int amount_id) {
		try {
			List<SendAmountInfo> items = AdlApplication.Connection().find(
					SendAmountInfo.class,
					CamelNotationHelper.toSQLName("amount_temp_id") + "=?",
					new String[] { amount_id + "" });
			if (items != null && items.size() > 0) {
				for (SendAmountInfo temp : items)
					temp.delete();
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	public static SendAmountInfo getAmountDataByTempId(int temp_amt_id) {
		try {
			List<SendAmountInfo> items = AdlApplication.Connection().find(
					SendAmountInfo.class,
					CamelNotationHelper.toSQLName("amount_temp_id") + "=?",
					new String[] { temp_amt_id + "" });
			if (items != null && items.size() > 0)
				return items.get(0);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}

		return null;
	}

}
