/*
 * Loads a route's daily manifests from the MANIFEST service, stores them locally, and keeps the
 * current list in a shared instance. loadDaily records the route and date. It then either requests
 * the server, whose reply reaches CallFinish, or, offline, reads stored rows of type yesterday or
 * daily and reports them at once. CallFinish replaces the route's stored rows with the reply,
 * tagging today entries as daily and yesterday entries as yesterday. Other methods read, copy,
 * search or delete the stored rows and the cached list.
 */
package com.zentedor.modellist;

import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.activerecordbase.CamelNotationHelper;
import com.zentedor.app.AdlApplication;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.modelmapper.ModelMapHelper;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyManifasteList implements ServiceHelper.ServiceHelperDelegate {
	private static volatile DailyManifasteList _instance;

	public ModelDelegates.ModelDelegate<DailyManifasteInfo> m_delegate = null;
	public ArrayList<DailyManifasteInfo> m_modelList = null;

	/**
	 * Scratch values reused by CallFinish for each parsed entry; afterwards they hold the last
	 * entry's values.
	 */
	String signature;
	String picture, payment;
	DailyManifasteInfo info;
	String selected_date;
	/**
	 * Route of the latest loadDaily call; CallFinish uses it to clear and fill rows, since the
	 * reply arrives after loadDaily returns.
	 */
	int r_id;

	public static DailyManifasteList Instance() {
		if (_instance == null) {
			synchronized (DailyManifasteList.class) {
				_instance = new DailyManifasteList();
			}
		}
		return _instance;
	}

	public void loadDaily(ModelDelegates.ModelDelegate<DailyManifasteInfo> dg, int r_id,
			String selected_date) {
		m_delegate = dg;
		this.r_id = r_id;
		this.selected_date = selected_date;
		if (NetworkConnectivity.isConnected()) {
			ServiceHelper sp = new ServiceHelper(ServiceHelper.MANIFEST,
					ServiceHelper.RequestMethod.GET);
			sp.addParam("route_id", r_id);
			sp.addParam("type", "daily");
			if (selected_date != null && selected_date.length() > 0)
				sp.addParam("manifest_date", selected_date);
			sp.call(this);
		} else {
			// Offline, a non-empty date reads the stored yesterday rows, otherwise the daily ones;
			// the delegate then gets the list in the same call, with no network callback.
			if (selected_date != null && selected_date.length() > 0)
				loadFromDb(r_id, "yesterday");
			else
				loadFromDb(r_id, "daily");
			if (m_delegate != null)
				m_delegate.ModelLoaded(m_modelList);
		}
	}

	/**
	 * Keeps the previous list when the table is empty or the query fails.
	 */
	public void loadFromDB() {
		try {
			List<DailyManifasteInfo> items = AdlApplication.Connection()
					.findAll(DailyManifasteInfo.class);
			if (items != null && items.size() > 0)
				m_modelList = new ArrayList<DailyManifasteInfo>(items);
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	public void loadFromDB(int r_id) {
		try {
			// Reset first, so a route with no rows leaves an empty list rather than an older one.
			m_modelList = new ArrayList<DailyManifasteInfo>();
			try {
				List<DailyManifasteInfo> items = AdlApplication.Connection()
						.find(DailyManifasteInfo.class,
								CamelNotationHelper.toSQLName("route_id")
										+ "=?", new String[] { r_id + "" });
				if (items != null && items.size() > 0)
					m_modelList = new ArrayList<DailyManifasteInfo>(items);
			} catch (ActiveRecordException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	/**
	 * Same reset-then-fill rule as loadFromDB(int), filtered by route and type.
	 */
	public void loadFromDb(int r_id, String type) {
		m_modelList = new ArrayList<DailyManifasteInfo>();
		try {
			List<DailyManifasteInfo> items = AdlApplication
					.Connection()
					.find(DailyManifasteInfo.class,
							CamelNotationHelper.toSQLName("route_id")
									+ "=? and "
									+ CamelNotationHelper.toSQLName("type")
									+ " = ?",
							new String[] { r_id + "", type + "" });
			if (items != null && items.size() > 0)
				m_modelList = new ArrayList<DailyManifasteInfo>(items);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes each matching row one at a time; used by CallFinish to empty both types before
	 * saving the reply.
	 */
	public void ClearDbById(int r_id, String type) {
		try {
			List<DailyManifasteInfo> items = AdlApplication
					.Connection()
					.find(DailyManifasteInfo.class,
							CamelNotationHelper.toSQLName("route_id")
									+ "=? and "
									+ CamelNotationHelper.toSQLName("type")
									+ " = ?",
							new String[] { r_id + "", type + "" });
			if (items != null && items.size() > 0) {

				for (DailyManifasteInfo mainfiste : items) {
					mainfiste.delete();
				}
			}
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a fresh list and leaves m_modelList untouched; empty when nothing matches or the
	 * query fails.
	 */
	public ArrayList<DailyManifasteInfo> loadFromDbDirect(int r_id, String type) {
		ArrayList<DailyManifasteInfo> list = new ArrayList<DailyManifasteInfo>();
		try {
			List<DailyManifasteInfo> items = AdlApplication
					.Connection()
					.find(DailyManifasteInfo.class,
							CamelNotationHelper.toSQLName("route_id")
									+ "=? and "
									+ CamelNotationHelper.toSQLName("type")
									+ " = ?",
							new String[] { r_id + "", type + "" });
			if (items != null && items.size() > 0)
				list = new ArrayList<DailyManifasteInfo>(items);
		} catch (ActiveRecordException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void ClearDB() {
		try {
			AdlApplication.Connection().delete(DailyManifasteInfo.class);
			m_modelList = null;
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}

	@Override
	public void CallFinish(ServiceResponse res) {
		m_modelList = new ArrayList<DailyManifasteInfo>();
		if (res.RawResponse != null) {
			try {
				// Once the response reads as a JSON object, both types are cleared, so rows
				// missing from the response are dropped. If parsing throws partway, only the rows
				// saved so far remain.
				JSONObject object = new JSONObject(res.RawResponse);
				ClearDbById(r_id, "yesterday");
				ClearDbById(r_id, "daily");
				m_modelList = new ArrayList<DailyManifasteInfo>();

				// optJSONArray gives null for a missing key, so a reply without today or yesterday
				// simply adds no rows for it.
				JSONArray today_arry = object.optJSONArray("today");
				if (today_arry != null) {
					for (int i = 0; i < today_arry.length(); i++) {
						// getJSONObject throws for a non-object element, ending in the failure
						// callback.
						JSONObject obj = today_arry.getJSONObject(i);
						// manifest_day_id becomes manifest_id and manifest_id becomes
						// temp_manifest_id; optInt gives 0 when a key is missing.
						int man_id = obj.optInt("manifest_day_id");
						int temp_id = obj.optInt("manifest_id");

						picture = obj.optString("picture_required");
						payment = obj.optString("payment_required");
						signature = obj.optString("signature_required");
						if (obj != null) {
							info = new ModelMapHelper<DailyManifasteInfo>()
									.getObject(DailyManifasteInfo.class, obj);
							if (info != null) {
								// Only yes, in any case, sets the flag; no, an empty or a missing
								// value all give false.
								if (picture.equalsIgnoreCase("yes"))
									info.picture_required = true;
								else
									info.picture_required = false;
								if (signature.equalsIgnoreCase("yes"))
									info.signature_required = true;
								else
									info.signature_required = false;

								// A route_id in the entry is kept as mapped; only when absent does
								// the requested route fill it.
								if (obj.has("route_id") == false)
									info.route_id = r_id;
								info.type = "daily";
								info.manifest_id = man_id;
								info.temp_manifest_id = temp_id;
								info.save();
								m_modelList.add(info);

							}
						}
					}
				}

				JSONArray yesterday_jsonarry = object.optJSONArray("yesterday");
				if (yesterday_jsonarry != null) {
					for (int i = 0; i < yesterday_jsonarry.length(); i++) {
						JSONObject obj = yesterday_jsonarry.optJSONObject(i);
						int man_id = obj.optInt("manifest_day_id");
						int temp_id = obj.optInt("manifest_id");
						picture = obj.optString("picture_required");
						payment = obj.optString("payment_required");
						signature = obj.optString("signature_required");

						if (obj != null) {
							info = new ModelMapHelper<DailyManifasteInfo>()
									.getObject(DailyManifasteInfo.class, obj);
							if (info != null) {
								if (picture.equalsIgnoreCase("yes"))
									info.picture_required = true;
								else
									info.picture_required = false;
								if (signature.equalsIgnoreCase("yes"))
									info.signature_required = true;
								else
									info.signature_required = false;

								if (obj.has("route_id") == false)
									info.route_id = r_id;
								// Yesterday rows are saved but not added to m_modelList, so the
								// delegate receives only today's entries.
								info.type = "yesterday";
								info.manifest_id = man_id;
								info.temp_manifest_id = temp_id;
								info.save();

							}
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (m_delegate != null)
					m_delegate.ModelLoadFailedWithError("Something went wrong!\n"
							+ "Please try again later.");
				return;
			}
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

	public ArrayList<DailyManifasteInfo> loadFromSingalton() {
		ArrayList<DailyManifasteInfo> list_of_deliver = new ArrayList<DailyManifasteInfo>();

		// When a list is cached the caller gets a copy, so changing it leaves the cache alone;
		// when none is, the new empty list is both cached and returned, so items added to it land
		// in the cache.
		if(m_modelList != null){
			list_of_deliver.addAll(m_modelList);
			return list_of_deliver;
		}else{
			m_modelList = new ArrayList<DailyManifasteInfo>();
			return m_modelList;
		}
		
	}

	/**
	 * Searches the cached list by manifest_id. Returns null when nothing is cached or no cached
	 * manifest has that id.
	 */
	public DailyManifasteInfo getdataFromManifasteId(int m_id) {
		ArrayList<DailyManifasteInfo> instruction_list = new ArrayList<DailyManifasteInfo>();

		DailyManifasteInfo mainfiste = null;
		if(m_modelList != null){
			instruction_list.addAll(m_modelList);

			// Returns the first match in list order, so with duplicate ids later entries are never
			// reached.
			for (int i = 0; i < m_modelList.size(); i++) {
				mainfiste = instruction_list.get(i);
				if (mainfiste.manifest_id == m_id) {
					return mainfiste;
				}
			}
			return null;
		}
		
		return mainfiste;
	}

}
