/*
 * Lists a route's master manifests, marks the ones already on the daily manifest, and lets the
 * user tick or untick them before adding the ticked set to the daily manifest. onCreate reads the
 * daily entries from the DailyManifasteList singleton, then loadData fetches the master list.
 * ModelLoaded fills send_id (the ticked ids) and data (the ids already on the daily manifest), and
 * both are shared with the row adapter's checkbox listeners. On the add button, send_id goes to
 * AddDailyInfo, then the daily list and the routes are reloaded, and every outcome of those
 * reloads opens DailyMenifaste and finishes this screen.
 */
package com.zentedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.AddDailyInfo;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.model.ModelDelegates.ModelDelegate;
import com.zentedor.model.ModelDelegates.UniversalDelegate;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.DailyManifasteList;
import com.zentedor.modellist.MasterManifasteList;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MasterManifaste extends BaseActivity implements OnClickListener {

	Button btnAddManifaste;
	ListView lstDaily;
	/**
	 * Daily entries from the singleton; their temp_manifest_id values decide which master rows
	 * start ticked.
	 */
	ArrayList<DailyManifasteInfo> m_dailys = new ArrayList<DailyManifasteInfo>();
	ArrayList<DailyManifasteInfo> d_daily = new ArrayList<DailyManifasteInfo>();
	/**
	 * Stays 0 when the screen starts without extras, and is passed to every load and to every
	 * screen started from here.
	 */
	int route_id;
	Button btnAddStop;
	MasterCustomAdapter adapter;
	/**
	 * Ticked manifest ids kept as decimal strings, so remove(String) removes by value; with
	 * Integer elements, remove(int) would remove by index instead.
	 */
	ArrayList<String> send_id;
	RelativeLayout rlScan;
	/**
	 * temp_manifest_id of the daily entries; unticking an id found here needs confirmation first.
	 */
	ArrayList<Integer> data = new ArrayList<Integer>();
	boolean  is_from_add = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.master_menifaste);
		ShowActionBar("MASTER MANIFEST");
		Bundle m_data = getIntent().getExtras();
		if (m_data != null)
		{
			route_id = m_data.getInt("route_id");
			is_from_add = m_data.getBoolean("is_from_add");
		}
		lstDaily = (ListView) findViewById(R.id.lstDaily);
		btnAddManifaste = (Button) findViewById(R.id.brnAddManifaste);
		rlScan = (RelativeLayout) findViewById(R.id.rlScan);
		btnAddStop = (Button) findViewById(R.id.btnAddStop);
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		send_id = new ArrayList<String>();
		// The back arrow starts the daily manifest for the same route and finishes this screen
		// instead of popping back.
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MasterManifaste.this, DailyMenifaste.class);
				intent.putExtra("route_id", route_id);
				startActivity(intent);
				MasterManifaste.this.finish();
			}
		});
		btnAddManifaste.setOnClickListener(this);
		btnAddStop.setOnClickListener(this);
		rlScan.setOnClickListener(this);
		// Must run before loadData, because ModelLoaded matches the master ids against m_dailys.
		m_dailys = DailyManifasteList.Instance().loadFromSingalton();
		loadData(true);
	}

	/**
	 * is_act decides whether a failed or empty load shows the "No manifests found." alert;
	 * onCreate passes true.
	 */
	public void loadData(final boolean is_act)
	{
		showProgress();
		MasterManifasteList.Instance().loadMaster(new ModelDelegate<MasterManifasteInfo>() {

			@Override
			public void ModelLoadFailedWithError(String error) {
				hideProgress();
				if (is_act)
				{
					AlertBack("No manifests found.", "Alert");
				}
			}

			@Override
			public void ModelLoaded(ArrayList<MasterManifasteInfo> list) {
				hideProgress();
				if (list != null && list.size() > 0) {
					btnAddManifaste.setVisibility(View.VISIBLE);
					// The adapter is created before send_id is filled, but rows are only built
					// after setAdapter below, so they see the complete selection.
					adapter = new MasterCustomAdapter(MasterManifaste.this, list);
					for (int i = 0; i < list.size(); i++) {
						MasterManifasteInfo m_info = list.get(i);
						// preselect manifests that are already on the daily manifest
						for (DailyManifasteInfo d_info : m_dailys) {
							// Master manifest_id is matched against the daily entry's
							// temp_manifest_id. An id matched by several daily entries is added
							// once, so one uncheck removes it.
							if (m_info.manifest_id == d_info.temp_manifest_id && !send_id.contains(String.valueOf(m_info.manifest_id))) {
								send_id.add(String.valueOf(m_info.manifest_id));
							}
						}
						// This runs once per master row, so data gets every daily id each time;
						// with 3 master rows and 2 daily entries it holds 6 values. Only
						// contains() reads it, so the repeats change nothing.
						m_dailys = DailyManifasteList.Instance().loadFromSingalton();
						for (int i2 = 0; i2 < m_dailys.size(); i2++) 
						{
							int manf_id = m_dailys.get(i2).temp_manifest_id;
							data.add(manf_id);
						}
					}

					lstDaily.setAdapter(adapter);
				}
				else
				{
					btnAddManifaste.setVisibility(View.GONE);
					if (is_act)
					{
						AlertBack("No manifests found.", "Alert");
					}
				}
			}
		}, route_id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.master_manifaste, menu);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Builds one row per master manifest, and each row's checkbox mirrors and edits the outer
	 * send_id.
	 */
	public class MasterCustomAdapter extends BaseAdapter
	{
		public Activity context;
		ArrayList<MasterManifasteInfo> m_list;
		int type;
		LayoutInflater inflater;
		public MasterCustomAdapter(Activity context , ArrayList<MasterManifasteInfo> list)
		{
			this.context = context;
			m_list = list;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Shared across rows; getView resets it to false before the check for the current row.
		 */
		boolean is_checked_final;
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			Holder holder = new Holder();
			// A fresh row is inflated each time and arg1 is never reused, so each row gets new
			// listeners and no stale state.
			View view = inflater.inflate(R.layout.custom_manifaste, null);  
			holder.txtAddress = (TextView)view.findViewById(R.id.txtAddress);
			holder.txtCompany = (TextView)view.findViewById(R.id.txtCompany);
			holder.rlEdit = (RelativeLayout)view.findViewById(R.id.rlEdit);
			holder.llView = (LinearLayout)view.findViewById(R.id.llView);
			holder.txtCustomer = (TextView)view.findViewById(R.id.txtCustomer);
			holder.txtUnit = (TextView)view.findViewById(R.id.txtUnit);
			holder.txtTitle = (TextView)view.findViewById(R.id.txtTitle);
			holder.cbSelect = (CheckBox)view.findViewById(R.id.cbSelect);
			final MasterManifasteInfo m_info = m_list.get(arg0);
			if (m_info != null)
			{
				// Parts are joined with commas whatever their value, so a null part shows as
				// "null" and an empty one leaves ",,".
				String address = m_info.address +","+m_info.address_two+","+m_info.city+","+m_info.state+","+m_info.zip;
				holder.txtAddress.setText(address);
				holder.txtCompany.setText(m_info.company_name);
				holder.txtCustomer.setText(m_info.customer_number);
				holder.txtUnit.setText(String.valueOf(m_info.num_of_units));
				// The title is set only for a nonzero route that RouteInfo finds; otherwise it
				// keeps the layout's text.
				if (route_id != 0)
				{
					RouteInfo r_info = RouteInfo.getRouteInfoById(route_id);
					if (r_info != null)
					{
						holder.txtTitle.setText(r_info.name);
					}
				}
			}
			// Every entry comes from String.valueOf(int), so parseInt gets a number back. With
			// send_id empty the loop does not run, so the row starts unchecked.
			is_checked_final = false;
			for (int i = 0; i < send_id.size(); i++) {
				if (Integer.parseInt(send_id.get(i)) == m_info.manifest_id) {
					is_checked_final = true;
					break;
				} else {
					is_checked_final = false;
				}
			}

			if (is_checked_final) {
				holder.cbSelect.setChecked(true);
			} else {
				holder.cbSelect.setChecked(false);
			}

			// Tapping the row body shows its items in a dialog, or a "No Data" toast when
			// qty_details is null or empty.
			holder.llView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// qty_details holds a Base64 encoded JSON array of items
					if (m_info.qty_details != null && m_info.qty_details.length() > 0) {
						byte[] data = Base64.decode(m_info.qty_details, Base64.NO_WRAP);
						String original_data = null;
						try {
							original_data = new String(data, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							original_data = null;
							e.printStackTrace();
						}
						ArrayList<String> m_data = new ArrayList<String>();
						try {
							// Any failure here, including a null original_data, lands in the
							// catch, and the dialog still opens with the entries collected so far.
							JSONArray m_array = new JSONArray(original_data.toString());
							for (int i = 0; i < m_array.length(); i++) {
								JSONObject obj = m_array.optJSONObject(i);
								if (obj != null) {
									// {"item":"Box","qty":2} becomes "Item Name : Box\nQty : 2"; a
									// missing key gives "" or 0 through optString and optInt.
									m_data.add("Item Name : " + obj.optString("item") + "\nQty : " + obj.optInt("qty"));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						AlertDialog.Builder builder = new AlertDialog.Builder(MasterManifaste.this);
						View view = getLayoutInflater().inflate(R.layout.custlist, null);
						builder.setView(view);
						builder.setTitle("Item List");
						ListView lv = (ListView) view.findViewById(R.id.lv);
						lv.setAdapter(new ArrayAdapter(MasterManifaste.this, android.R.layout.simple_list_item_1, m_data));
						builder.show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "No Data", Toast.LENGTH_LONG).show();
					}
				}
			});

			// Attached after setChecked on a fresh view, so setting the starting state above does
			// not fire this listener.
			holder.cbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains check keeps each id once, so a single remove clears it.
						if (!send_id.contains(String.valueOf(m_info.manifest_id))) {
							send_id.add(String.valueOf(m_info.manifest_id));
						}
					} else {
						try
						{
							// manifests already on the daily manifest need confirmation before removal
							if (data.contains(m_info.manifest_id))
							{
								// The id stays in send_id until OK is pressed, even though the box
								// already shows unticked.
								showAlertDialog(m_info);
							}
							else
							{
								send_id.remove(String.valueOf(m_info.manifest_id));
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			holder.rlEdit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the item again by the captured position; it is the same element as
					// m_info above.
					MasterManifasteInfo m_info  = m_list.get(arg0);
					Intent intent = new Intent(MasterManifaste.this, AddStopActivity.class);
					// The extra key is spelled "manifaste_id", and this screen is not finished, so
					// returning lands back here.
					intent.putExtra("manifaste_id", m_info.manifest_id);
					intent.putExtra("route_id", route_id);
					startActivity(intent);
				}
			});
			return view;
		}

		/**
		 * The dialog cannot be dismissed without a button. OK drops the id. CANCEL calls
		 * notifyDataSetChanged, so getView rebuilds the rows and the box is ticked again from
		 * send_id, which still holds the id.
		 */
		private void showAlertDialog(final MasterManifasteInfo d_info) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MasterManifaste.this);
			builder.setTitle("ADL");
			builder.setMessage("Do you want to remove this route from daily manifest?").setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					send_id.remove(String.valueOf(d_info.manifest_id));
				}
			})
			.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					notifyDataSetChanged();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * View references for one row; a new one is made on every getView call and is not stored on
	 * the view.
	 */
	public class Holder
	{
		TextView txtCompany;
		TextView txtAddress;
		RelativeLayout rlEdit;
		LinearLayout llView;
		TextView txtCustomer;
		TextView txtUnit;
		TextView txtTitle;
		CheckBox cbSelect;
	}
	/**
	 * Routes clicks by view identity among the add button, the add-stop button and the scan area.
	 */
	public void onClick(View v)
	{
		if (v == btnAddManifaste)
		{
			if (send_id != null && send_id.size() > 0) {
				// The ticked ids and "," go to Utils.join, and the result becomes the request's
				// send_data.
				String s = Utils.Instance().join(send_id, ",");
				showProgress();
				AddDailyInfo info = new AddDailyInfo();
				info.route_id = route_id;
				info.send_data = s;
				AddDailyInfo.AddToDailyMenifest(new UniversalDelegate() {

					@Override
					public void CallFailedWithError(String error) {
						AlertBack(error, "Error");
						hideProgress();
					}

					@Override
					public void CallDidSuccess(ServiceResponse res) {
						// Runs only after the add succeeds; the daily manifest is reloaded for
						// this route before the routes are reloaded.
						DailyManifasteList.Instance().loadDaily(new ModelDelegate<DailyManifasteInfo>() {

							@Override
							public void ModelLoadFailedWithError(String error) {
								hideProgress();
								Intent intent = new Intent(MasterManifaste.this, DailyMenifaste.class);
								intent.putExtra("route_id", route_id);
								intent.putExtra("is_from_add", true);
								intent.putExtra("load_drom_db", true);
								startActivity(intent);
								MasterManifaste.this.finish();

								// On this path DailyMenifaste is already started and this screen
								// finished before the route reload, so the callbacks below return
								// early.
								RouteList.Instance().ClearDB();
								RouteList.Instance().loadRoute(new ModelDelegate<RouteInfo>() {

									@Override
									public void ModelLoadFailedWithError(String error) {
										hideProgress();
										// The daily manifest was opened already when its reload failed.
										if (MasterManifaste.this.isFinishing())
											return;
										Intent intent = new Intent(MasterManifaste.this, DailyMenifaste.class);
										intent.putExtra("route_id", route_id);
										intent.putExtra("is_from_add", true);
										intent.putExtra("load_drom_db", true);
										startActivity(intent);
										MasterManifaste.this.finish();
									}

									@Override
									public void ModelLoaded(ArrayList<RouteInfo> list) {
										hideProgress();
										// The daily manifest was opened already when its reload failed.
										if (MasterManifaste.this.isFinishing())
											return;
										Intent intent = new Intent(MasterManifaste.this, DailyMenifaste.class);
										intent.putExtra("route_id", route_id);
										intent.putExtra("is_from_add", true);
										intent.putExtra("load_drom_db", true);
										startActivity(intent);
										MasterManifaste.this.finish();
									}
								},true);
							}

							@Override
							public void ModelLoaded(ArrayList<DailyManifasteInfo> list) {
								// The route table is cleared only when there is a connection;
								// offline, the stored routes are left in place before loadRoute.
								if (NetworkConnectivity.isConnected())
									RouteList.Instance().ClearDB();
								RouteList.Instance().loadRoute(new ModelDelegate<RouteInfo>() {

									@Override
									public void ModelLoadFailedWithError(String error) {
										hideProgress();
										Intent intent = new Intent(MasterManifaste.this, DailyMenifaste.class);
										intent.putExtra("route_id", route_id);
										intent.putExtra("is_from_add", true);
										intent.putExtra("load_drom_db", true);
										startActivity(intent);
										MasterManifaste.this.finish();
									}

									@Override
									public void ModelLoaded(ArrayList<RouteInfo> list) {
										hideProgress();
										Intent intent = new Intent(MasterManifaste.this, DailyMenifaste.class);
										intent.putExtra("route_id", route_id);
										intent.putExtra("is_from_add", true);
										intent.putExtra("load_drom_db", true);
										startActivity(intent);
										MasterManifaste.this.finish();
									}
								},true);
							}
						}, route_id, "");
					}
				}, info);
			}
			else
			{
				// With nothing ticked, no request is sent.
				Toast.makeText(MasterManifaste.this, "No stops selected. Please select 1 or more stops.", Toast.LENGTH_LONG).show();
			}
		}
		else if (v == btnAddStop)
		{
			// Starts adding a stop for this route and finishes this screen.
			Intent intent = new Intent(getApplicationContext(), AddStopActivity.class);
			intent.putExtra("route_id", route_id);
			startActivity(intent);
			finish();
		}
		else if (v == rlScan)
		{
			Intent in = new Intent(this, ScanActivity.class);
			// Request code 1001 is the one onActivityResult checks for.
			startActivityForResult(in, 1001);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for 1001 is handled; the barcode is shown in a toast and logged, and
		// nothing else uses it.
		if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			String str = data.getStringExtra("barcode");
			Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
			Log.i("DATA", str);
		}
	}
}
