/*
 * Shows the daily manifest for one route as a list and lets the user open a popup of item
 * quantities for each stop. Entries come either from the local store at once or from
 * DailyManifasteList's asynchronous loader, whose delegate fills the list later. Both paths build
 * a MasterCustomAdapter and switch between the list and the no-data label. The buttons and the
 * back image lead on to the master manifest or back to the route list.
 */
package com.zentedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.util.Base64;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.DailyManifasteList;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyMenifaste extends BaseActivity implements
		View.OnClickListener {

	ListView lstDaily;
	Button btnMaster, btnReturn;
	MasterCustomAdapter adapter;
	int route_id;
	TextView txtNoDatalbl;
	/**
	 * Both flags come from intent extras and stay false when no extras are given. is_from_add
	 * changes where back goes, and load_drom_db picks the local store over the loader.
	 */
	boolean is_from_add = false,load_drom_db;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_manifaste);
		
		lstDaily = (ListView) findViewById(R.id.lstDaily);
		btnMaster = (Button) findViewById(R.id.btnMaster);
		btnReturn = (Button) findViewById(R.id.btnReturn);
		txtNoDatalbl = (TextView) findViewById(R.id.txtNoDatalbl);
		txtNoDatalbl.setVisibility(View.GONE);
		
		ShowActionBar("DAILY MANIFEST");
		imgSync.setVisibility(View.GONE);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			route_id = bundle.getInt("route_id");
			is_from_add = bundle.getBoolean("is_from_add");
			load_drom_db = bundle.getBoolean("load_drom_db");
		}
		
		// A route id of 0, whether the extra was absent or zero, is replaced by the id
		// AdlApplication holds, and every later lookup and outgoing extra uses that id.
		if(route_id==0)
		{
			route_id = AdlApplication.getRouteId();
		}
		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the screen was reached from adding, back goes to the route list with
				// CLEAR_TOP, which drops the activities above it, and refresh=false. Otherwise it
				// is a normal back press.
				if(is_from_add){
					Intent intent = new Intent(getApplicationContext(), RouteListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("refresh", false);
					startActivity(intent);
					finish();
				} else {
					onBackPressed();
				}
			}
		});

		btnMaster.setOnClickListener(this);
		btnReturn.setOnClickListener(this);
		
		if(!load_drom_db){
			loadData(true);
		}else{
			// The local path reads stored entries synchronously, and a null or empty result shows
			// the no-data label instead of the list.
			ArrayList<DailyManifasteInfo> m_list = DailyManifasteInfo.getDailyMenifestbyId(route_id);
			if(m_list != null && m_list.size() > 0){
				adapter = new MasterCustomAdapter(this, m_list);
				lstDaily.setAdapter(adapter);
				
				lstDaily.setVisibility(View.VISIBLE);
				txtNoDatalbl.setVisibility(View.GONE);
			} else {
				lstDaily.setVisibility(View.GONE);
				txtNoDatalbl.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The progress indicator shown here is hidden by both delegate callbacks. is_act decides
	 * whether a failure swaps the list for the no-data label; with is_act false, a failure leaves
	 * the views as they were.
	 */
	public void loadData(final boolean is_act) {
		showProgress();
		DailyManifasteList.Instance().loadDaily(
				new ModelDelegates.ModelDelegate<DailyManifasteInfo>() {

					@Override
					public void ModelLoaded(
							ArrayList<DailyManifasteInfo> m_listData) {
						hideProgress();
						// A successful load with a null or empty list is shown the same way as an
						// empty local result.
						if (m_listData != null && m_listData.size() > 0) {
							adapter = new MasterCustomAdapter(DailyMenifaste.this,
									m_listData);
							lstDaily.setAdapter(adapter);
							
							lstDaily.setVisibility(View.VISIBLE);
							txtNoDatalbl.setVisibility(View.GONE);
						} else {
							lstDaily.setVisibility(View.GONE);
							txtNoDatalbl.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void ModelLoadFailedWithError(String message) {
						hideProgress();
						if(is_act){
							lstDaily.setVisibility(View.GONE);
							txtNoDatalbl.setVisibility(View.VISIBLE);
						}
					}
				}, route_id,"");

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.daily_menifaste, menu);
		return true;
	}
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Keeps the passed list itself, not a copy, and builds each row from it by position; row
	 * content comes only from getCount and getView.
	 */
	public class MasterCustomAdapter extends BaseAdapter {
		LayoutInflater inflater;
		public Activity context;
		ArrayList<DailyManifasteInfo> m_list;
		int type;

		public MasterCustomAdapter(Activity context,
				ArrayList<DailyManifasteInfo> list) {
			this.context = context;
			m_list = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return m_list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;

			Holder holder = null;
			// Holder pattern: a new row inflates the layout and caches its child views in the tag,
			// and a recycled row reuses them. This is why the checkbox and edit areas are hidden
			// again on every bind.
			if (vi == null) {
				holder = new Holder();
				vi = inflater.inflate(R.layout.custom_manifaste, null);
				holder.txtAddress = (TextView) vi.findViewById(R.id.txtAddress);
				holder.txtCompany = (TextView) vi.findViewById(R.id.txtCompany);
				holder.txtCustomer = (TextView) vi.findViewById(R.id.txtCustomer);
				holder.txtUnit = (TextView) vi.findViewById(R.id.txtUnit);				
				holder.txtTitle = (TextView) vi.findViewById(R.id.txtTitle);
				holder.rlEdit = (RelativeLayout)vi.findViewById(R.id.rlEdit);
				holder.llView = (LinearLayout) vi.findViewById(R.id.llView);
				holder.rlCheckBox = (RelativeLayout)vi.findViewById(R.id.rlCheckBox);
				vi.setTag(holder);
			} else {
				holder = (Holder) vi.getTag();
			}

			holder.rlCheckBox.setVisibility(View.GONE);
			final DailyManifasteInfo m_info = m_list.get(position);

			if (m_info != null) {
				// Fields are joined with commas and no spaces, and a null field appears as the
				// text null. For example, address a, empty address_two, city c, state s and zip z
				// give a,,c,s,z.
				String address = m_info.address +","+ m_info.address_two + ","
						+ m_info.city + "," + m_info.state + "," + m_info.zip;

				holder.txtAddress.setText(address);
				holder.txtCompany.setText(m_info.company_name);
				holder.txtCustomer.setText(m_info.customer_number);
				holder.txtUnit.setText(String.valueOf(m_info.num_of_units));
				
				// The title is the route's name, looked up from the activity's route_id for every
				// row bound, so all rows show the same title.
				if(route_id!= 0){
					RouteInfo route = RouteInfo.getRouteInfoById(route_id);
					if(route != null){
						holder.txtTitle.setText(route.name);
					}
				}
			}

			holder.rlEdit.setVisibility(View.GONE);
			holder.rlEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
			
			holder.llView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// qty_details holds Base64 (NO_WRAP) of UTF-8 JSON: an array of objects with
					// item and qty keys. Each object becomes one entry; for example, item Box with
					// qty 3 gives Item Name : Box, then Qty : 3 on the next line. Entries that are
					// not objects are skipped.
					if(m_info.qty_details != null && m_info.qty_details.length() > 0){
						
						 byte[] initValue = Base64.decode(m_info.qty_details, Base64.NO_WRAP); 
						 String result; 
						 try { 
						     result = new String(initValue, "UTF-8"); 
						 } catch (UnsupportedEncodingException e) { 
						     e.printStackTrace(); 
						     result = null; 
						 } 
						   
						JSONArray json_arr = null;
						ArrayList<String> item_list = new ArrayList<String>();
						try {
							json_arr = new JSONArray(result.toString());
							
							for (int j = 0; j < json_arr.length(); j++) {

								JSONObject itemJO = json_arr.optJSONObject(j);
								
								if(itemJO != null){
									String item = "Item Name : "+itemJO.optString("item") + "\nQty : " +itemJO.optInt("qty");
									item_list.add(item);
								}
							}							
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
						AlertDialog.Builder b = new AlertDialog.Builder(DailyMenifaste.this);
						View view = getLayoutInflater().inflate(R.layout.custlist, null);
						b.setView(view);
						b.setTitle("Item List");
						ListView lv=(ListView)view.findViewById(R.id.lv);
						
						ListAdapter items=new ArrayAdapter<String>(DailyMenifaste.this,android.R.layout.simple_list_item_1,item_list);
						lv.setAdapter(items);
						b.show();
						
					}else{
						Toast.makeText(getApplicationContext(), "No Data", Toast.LENGTH_LONG).show();
					}
				}
			});

			return vi;
		}

		public class Holder {
			TextView txtAddress, txtCompany, txtCustomer, txtUnit, txtTitle;
			RelativeLayout rlEdit;
			LinearLayout llView;
			RelativeLayout rlCheckBox;
		}

	}

	@Override
	public void onClick(View v) {
		// btnMaster passes the current route_id on to MasterManifaste. btnReturn makes the same
		// return to the route list as the back image does after adding.
		if (v == btnMaster) {
			Intent intent = new Intent(this, MasterManifaste.class);
			intent.putExtra("route_id", route_id);
			startActivity(intent);
			
		} else if (v== btnReturn) {
			
			Intent intent = new Intent(getApplicationContext(), RouteListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("refresh", false);
			startActivity(intent);
			finish();
			
		}
	}

}
