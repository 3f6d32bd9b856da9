/*
 * Posts a manifest stop to the CREATE_MANIFASTE service and fetches the state list from
 * GET_STATES. Callers fill the public fields first. loadDaily then builds a one-element JSON array
 * from them and posts it, with this object as the service callback; the reply is reported to the
 * stored delegate, not parsed. Instance hands out the shared object, so the fields, data and
 * m_delegate set by one caller stay visible to the next.
 */
package com.zentedor.modellist;

import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.AddStopInfo;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddStopList implements ServiceHelper.ServiceHelperDelegate {
	private static volatile AddStopList _instance;
	public ModelDelegates.ModelDelegate<AddStopInfo> m_delegate = null;
	protected ArrayList<AddStopInfo> m_modelList = null;
	public String unite_no;
	public String contractor;
	public String company;
	public String addr;
	public String addr2;
	public String city;
	public String state;
	public String zipp;
	public String is_sign;
	public String is_pic;
	public String is_payment;
	public String payment_type;
	public String is_tax;
	public String tax;
	public String delivery;
	public String time;
	public String cod;
	public String route;
	public int route_id;
	public String data;
	public String qty_details;


	/**
	 * Creates an object when the field is null and returns the field.
	 */
	public static AddStopList Instance() {
		if (_instance == null) {
			synchronized (AddStopList.class) {
				_instance = new AddStopList();
			}
		}
		return _instance;
	}

	// escapes a value for use inside a JSON string literal; null stays null
	private static String jsonEscape(String value) {
		if (value == null)
			return null;
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Does nothing when offline, so the delegate gets no callback then. The current data field is
	 * passed with the request.
	 */
	public void loadStates(final ModelDelegates.UniversalDelegate delegate) {
		if (NetworkConnectivity.isConnected()) {
			new ServiceHelper(ServiceHelper.GET_STATES,
					ServiceHelper.RequestMethod.GET,
					true, data).call(new ServiceHelper.ServiceHelperDelegate() {
						@Override
						public void CallFinish(ServiceResponse res) {
							// Any non-null body counts as success and is handed over unparsed.
							if (res.RawResponse != null)
								delegate.CallDidSuccess(res);
							else
								delegate.CallFailedWithError("Error");
						}

						@Override
						public void CallFailure(String ErrorMessage) {
							delegate.CallFailedWithError(ErrorMessage);
						}
					});
		}
	}

	public void loadDaily(ModelDelegates.ModelDelegate<AddStopInfo> dg, int r_id,
			int manifaste_id) {
		m_delegate = dg;

		if (NetworkConnectivity.isConnected()) {
			// Zero builds an array with no manifest_id; otherwise the id goes first and the
			// arguments shift by one to match the longer template.
			if (manifaste_id == 0) {
				data = "[{\"route_id\":\"%s\",\"num_of_units\":\"%s\",\"customer_number\":\"%s\",\"company_name\":\"%s\",\"address\":\"%s\",\"address2\":\"%s\",\"city\":\"%s\",\"state\":\"%s\",\"zip\":\"%s\",\"signature_required\":\"%s\",\"picture_required\":\"%s\",\"payment_required\":\"%s\",\"is_taxable\":\"%s\",\"tax\":\"%s\",\"instructions\":\"%s\",\"time_to_deliver\":\"%s\",\"qty_details\":\"%s\"}]";
				// Every text field goes through jsonEscape so quotes or backslashes inside it
				// cannot break the JSON string; r_id is sent as a quoted string.
				data = (String.format( data, r_id + "", jsonEscape(unite_no), jsonEscape(contractor), jsonEscape(company), jsonEscape(addr), jsonEscape(addr2),jsonEscape(city), jsonEscape(state), jsonEscape(zipp), jsonEscape(is_sign), jsonEscape(is_pic),jsonEscape(payment_type), jsonEscape(is_tax), jsonEscape(tax), jsonEscape(delivery),jsonEscape(time),jsonEscape(qty_details)));
			} else {
				DailyManifasteInfo.getDailyManifestInfoById(manifaste_id);
				data = "[{\"manifest_id\":\"%s\",\"route_id\":\"%s\",\"num_of_units\":\"%s\",\"customer_number\":\"%s\",\"company_name\":\"%s\",\"address\":\"%s\",\"address2\":\"%s\",\"city\":\"%s\",\"state\":\"%s\",\"zip\":\"%s\",\"signature_required\":\"%s\",\"picture_required\":\"%s\",\"payment_required\":\"%s\",\"is_taxable\":\"%s\",\"tax\":\"%s\",\"instructions\":\"%s\",\"time_to_deliver\":\"%s\",\"qty_details\":\"%s\"}]";
				data = (String.format( data,manifaste_id+"", r_id + "", jsonEscape(unite_no), jsonEscape(contractor),jsonEscape(company),jsonEscape(addr), jsonEscape(addr2),jsonEscape(city),jsonEscape(state),jsonEscape(zipp),jsonEscape(is_sign),jsonEscape(is_pic),jsonEscape(payment_type), jsonEscape(is_tax), jsonEscape(tax), jsonEscape(delivery),jsonEscape(time),jsonEscape(qty_details)));
			}
			new ServiceHelper(ServiceHelper.CREATE_MANIFASTE,
					ServiceHelper.RequestMethod.POST, true, data).call(this);
		} else {
			if (m_delegate != null)
				m_delegate
						.ModelLoadFailedWithError("Please check Internet Connection");
		}
	}

	/**
	 * Leaves m_modelList unchanged when the table is empty or the query fails.
	 */
	public void loadFromDB() {
		try {
			List<AddStopInfo> items = AdlApplication.Connection().findAll(
					AddStopInfo.class);
			if (items != null && items.size() > 0)
				m_modelList = new ArrayList<AddStopInfo>(items);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public void ClearDB() {
		try {
			AdlApplication.Connection().delete(AddStopInfo.class);
			m_modelList = null;
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		// The list is reset to empty before either branch, so a successful reply reports an empty
		// list.
		m_modelList = new ArrayList<AddStopInfo>();
		if (res.RawResponse != null) {
			if (m_delegate != null)
				m_delegate.ModelLoaded(m_modelList);
		} else {
			if (m_delegate != null)
				m_delegate.ModelLoadFailedWithError("Something went wrong!\n"
						+ "Please try again later.");
		}
	}

	@Override
	public void CallFailure(String ErrorMessage) {
		if (m_delegate != null)
			m_delegate.ModelLoadFailedWithError("Something went wrong!\n"
					+ "Please try again later.");

	}
}
