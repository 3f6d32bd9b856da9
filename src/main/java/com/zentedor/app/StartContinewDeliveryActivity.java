/*
 * Shows one route's daily delivery manifest as a list and switches it between today's stops, which
 * `DailyManifasteList.loadDaily` loads through a callback, and yesterday's stops, which
 * `loadFromDbDirect` reads at once. The day is chosen by the `day` intent extra, the spinner, or
 * the result of the filter dialog. Each successful load replaces the list adapter, keeps the list
 * in `temp_list` and refills the coordinate and stop lists on `AdlApplication`. From a row the
 * user can open a map, confirm parts and start a delivery, or, in optimize mode, check one stop
 * and post an optimize request. The sync button runs `SyncHelper` and then reloads today's list.
 */
package com.zentedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.SigSemiBold;
import com.zentedor.internetbroadcast.SyncHelper;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates.ModelDelegate;
import com.zentedor.model.ModelDelegates.UniversalDelegate;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.DailyManifasteList;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceHelper.RequestMethod;
import com.zentedor.servicehelper.ServiceHelper.ServiceHelperDelegate;
import com.zentedor.servicehelper.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Handles clicks for the header buttons and the sync button, and selection changes for the day
 * spinner.
 */
public class StartContinewDeliveryActivity extends Activity implements
		OnClickListener,OnItemSelectedListener {

	/**
	 * Preferences file named after the route, which stores the chosen day under a key that is also
	 * built from the route id.
	 */
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	ListView lstDaily;
	int route_id;
	/**
	 * Set by the optimize button; while true, each row shows its checkbox and point label.
	 */
	boolean show_optimize = false;
	RelativeLayout llOptimizeRoute, llPrintRoute, llMap,llFilter;
	/**
	 * Holds the list shown by the latest successful load, so the optimize button can rebuild the
	 * adapter without reloading.
	 */
	ArrayList<DailyManifasteInfo> temp_list;
	/**
	 * Position of the checked row in optimize mode; -1 means no row is checked.
	 */
	Integer selected_position = -1;
	Spinner spn1;
	TextView txtFilterType;
	MasterCustomAdapter adapter;
	ArrayList<String> day_arr = new ArrayList<String>();
	ImageView back,imgSync; 
	/**
	 * Day requested by the launching intent: 1 loads today and 2 loads yesterday. It stays 0 when
	 * the extra is absent.
	 */
	int day = 0;
	ProgressDialog m_pd = null;
	TextView txtSync;
	RelativeLayout rlSync;
	ProgressBar pbar;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_continue_delivery);
		m_pd = new ProgressDialog(this);
		m_pd.setMessage(Html
				.fromHtml("Please wait..."));
		m_pd.setCancelable(false);
		loadInit();
		lstDaily = (ListView) findViewById(R.id.lstDaily);
		
		txtFilterType=(TextView) findViewById(R.id.txtFilterType);
		spn1=(Spinner)findViewById(R.id.spn1);
		 
		 
		 day_arr.add("Today");
		 day_arr.add("Yesterday");
		 
		 ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_white, day_arr);
		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 spn1.setAdapter(adapter);
		 // A spinner reports its initial selection after layout, so onItemSelected runs once for
		 // the selected day in addition to the day branches below.
		 spn1.setOnItemSelectedListener(this); 
		 
		 rlSync.setOnClickListener(this);
		 Bundle b=getIntent().getExtras();
		 if(b!=null)
		 {
			 // Without extras, `route_id` stays 0, so the preferences file becomes "route_id0" and
			 // rows show no route title.
			 route_id=b.getInt("route_id");
			 day=b.getInt("day");
			 // Resets the application-wide day to 0 whenever extras arrive; the later selection
			 // handlers set it again.
			 AdlApplication.setDay(0);
			 
			 
		 }
		Context m_con=getApplicationContext();
		// For route 7, both the file name and the stored key are "route_id7".
		pref = m_con.getSharedPreferences("route_id"+String.valueOf(route_id), Context.MODE_PRIVATE); 
		editor = pref.edit();
		llOptimizeRoute = (RelativeLayout) findViewById(R.id.llOptimizeRoute);
		llPrintRoute = (RelativeLayout) findViewById(R.id.llPrintRoute);
		llMap = (RelativeLayout) findViewById(R.id.llMap);
		llFilter=(RelativeLayout)findViewById(R.id.llFilter);
		llFilter.setOnClickListener(new OnClickListener() {  
			@Override
			public void onClick(View v) {   
				startActivityForResult(new Intent(StartContinewDeliveryActivity.this, SelectFilterDialog.class), 111);
			}
		});
		
		// Created before any load runs, because every load path calls `temp_list.clear()`.
		temp_list=new ArrayList<DailyManifasteInfo>();
		ImageView imgBack=(ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		llOptimizeRoute.setOnClickListener(this);
		llPrintRoute.setOnClickListener(this);
		llMap.setOnClickListener(this);
		AdlApplication.getDay();
		
		
		if(day==1)
		{
			txtFilterType.setText("Today");
			loadData(true,"");
		}
		if(day==2)
		{
			// Selecting "Yesterday" keeps the spinner's initial callback from loading today over it.
			spn1.setSelection(1);
			txtFilterType.setText("Yesterday");
			loadYesterdayData();
		}
		
	}
	/**
	 * Reads yesterday's rows synchronously for this route. If rows are found, they become the list
	 * and the optimize source. Only rows whose latitude and longitude are both non-empty and do
	 * not contain "null" go into the shared coordinate lists, which keeps the three lists
	 * index-aligned with usable points.
	 */
	private void loadYesterdayData()
	{
		ArrayList<DailyManifasteInfo> list=DailyManifasteList.Instance().loadFromDbDirect(route_id, "yesterday");
		
		if(list!=null && list.size()>0)
		{	
			adapter = new MasterCustomAdapter(
					StartContinewDeliveryActivity.this, list);
			// Empties the previous list object, then points `temp_list` at the new one, which the
			// optimize button reuses.
			temp_list.clear();
			temp_list = list;
			lstDaily.setAdapter(adapter);
			AdlApplication.DoClearList();
			for(int i=0;i<list.size();i++)
			{   
				DailyManifasteInfo info=list.get(i);
				if(info.lat==null || info.lat.length()<=0 ||info.lat.contains("null"))
				{
					
				}
				else if(info.lon==null || info.lon.length()<=0 ||info.lon.contains("null"))
				{
					
				}
				else
				{
					AdlApplication.all_latitude.add(info.lat);
					AdlApplication.all_longitude.add(info.lon); 
					AdlApplication.allLocationInfo.add(info);
				}
				
			}
		}
		else
		{
			// A null or empty result leaves the current adapter in place and only shows an alert.
			AlertBack("No manifests found.","Alert");
		}
		
		
	}
	public void showProgress()
	{
		if (m_pd != null) {
			m_pd.setMessage(Html
					.fromHtml("Please wait..."));
			m_pd.show();
		}
	}
	/**
	 * The message is parsed as HTML before it is shown; the no-argument overload always shows
	 * "Please wait...".
	 */
	public void showProgress(String msg_)
	{
		if (m_pd != null) {
			m_pd.setMessage(Html
					.fromHtml(msg_));
			m_pd.show();
		}
	}
	public void hideProgress()
	{
		if (m_pd != null) {
			m_pd.dismiss();
		}
	}
	/**
	 * Binds the header and sync views and sets their starting state: the sync icon is shown, while
	 * the sync text and spinner bar are hidden.
	 */
	public void loadInit()
	{
		SigSemiBold txtTag=(SigSemiBold)findViewById(R.id.txtTag);
		txtSync=(TextView) findViewById(R.id.txtSync);
		imgSync=(ImageView)findViewById(R.id.imgSync);
		rlSync=(RelativeLayout)findViewById(R.id.rlSync);
		pbar=(ProgressBar)findViewById(R.id.pbar);
		txtSync.setVisibility(View.GONE);
		imgSync.setVisibility(View.VISIBLE);
		pbar.setVisibility(View.GONE);
		txtTag.setText("DAILY MANIFEST");
		txtTag.setTextColor(Color.parseColor("#ffffff"));
		back=(ImageView)findViewById(R.id.imgBack);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the request code used by the filter button. The extra "type" is "1" for today and
		// "2" for yesterday, and any other value changes nothing.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			String filter = data.getStringExtra("type");
			if (filter.equalsIgnoreCase("1")) {

				// Updates only the label; the spinner keeps its current selection.
				txtFilterType.setText("Today");
				loadData(true, "");
				AdlApplication.setDay(1);
				
				editor.putInt("route_id"+String.valueOf(route_id), 1);
				editor.commit();


			} else if (filter.equalsIgnoreCase("2")) {
				txtFilterType.setText("Yesterday");
				AdlApplication.setDay(2);
				// The filter dialog stores day 2 in the route's preferences, which the spinner's
				// Yesterday branch does not do.
				editor.putInt("route_id"+String.valueOf(route_id), 2);
				editor.commit();
				getYesterdayDateString();
				loadYesterdayData();
			}
		}
	}
	/**
	 * Shows the progress dialog, then asks the model list for today's rows of this route; the
	 * result arrives in the delegate. Every caller passes `is_act` as true and an empty date.
	 */
	public void loadData(final boolean is_act,String date)
	{
		showProgress();
		DailyManifasteList.Instance().loadDaily(
				new ModelDelegate<DailyManifasteInfo>() {

					@Override
					public void ModelLoaded(ArrayList<DailyManifasteInfo> list) {
						hideProgress();
						if (list != null && list.size() > 0) {

							adapter = new MasterCustomAdapter(
									StartContinewDeliveryActivity.this, list);
							temp_list.clear();
							temp_list = list;
							lstDaily.setAdapter(adapter);
							AdlApplication.DoClearList();
							// Unlike the yesterday path, every row's coordinates are added here,
							// with no check for empty or "null" values.
							for(int i=0;i<list.size();i++)
							{
								DailyManifasteInfo info=list.get(i);
								AdlApplication.all_latitude.add(info.lat);
								AdlApplication.all_longitude.add(info.lon);
								AdlApplication.allLocationInfo.add(info);
							}
							
						} else {
							AlertBack("No manifests found.","Alert");
						}
					}

					@Override
					public void ModelLoadFailedWithError(String error_mess) {
						hideProgress();
						// With `is_act` false, a failure would only hide the progress dialog.
						if(is_act)
							AlertBack("No manifests found.","Alert");
					}
				}, route_id, date);
		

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

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields bound in `onCreate` and `loadInit`.
		if (v == llOptimizeRoute) {
			if (temp_list != null && temp_list.size() > 0) {
				// Nothing in this class sets the flag back to false, so once it is on, optimize
				// mode stays on for this activity.
				show_optimize = true;
				adapter = new MasterCustomAdapter(
						StartContinewDeliveryActivity.this, temp_list);
				lstDaily.setAdapter(adapter);

			}
		} else if (v == llPrintRoute) {

		} else if (v == llMap) {
			Intent i = new Intent(getApplicationContext(),
					PathGoogleMapActivity.class);
			// PIN false asks the map to show all stops, whereas a row's map button passes true
			// together with one coordinate pair.
			i.putExtra("PIN", false);
			startActivity(i);
		}
		else if(v==rlSync)
		{
			// While a sync is marked as running, taps on the sync button are ignored, so syncs
			// never overlap.
			if(AdlApplication.getProgress()==true)
			{
				
			}
			else
			{
				syncHelper();
			}
		}
	}
	
	private void syncHelper()
	{
		// The progress and sync flags are set only after the connectivity check passes, so a
		// failed check leaves both flags unchanged.
		if (NetworkConnectivity.isConnected()) 
		{
		    showProgress("Start Sync With Server...");
		    AdlApplication.setProgress(true);
		    AdlApplication.setSync(true);
			
			SyncHelper.Instance().startSync(new UniversalDelegate() {
				
				// Both outcomes clear the flags, switch the label to today and reload from the
				// service; only success says the data is synced.
				@Override
				public void CallFailedWithError(String error_mess) {					
					hideProgress();
					AdlApplication.setSync(false);
					AdlApplication.setProgress(false);
					Toast.makeText(getApplicationContext(), "Your data is not synced with server.", Toast.LENGTH_LONG).show();
					txtFilterType.setText("Today");
					loadData(true, "");
				}
				
				@Override
				public void CallDidSuccess(ServiceResponse res) {
					hideProgress();
					AdlApplication.setSync(false);
					AdlApplication.setProgress(false);
					Toast.makeText(getApplicationContext(), "Your data is synced with server.", Toast.LENGTH_LONG).show();
					txtFilterType.setText("Today");
					loadData(true, "");
				}
			});
		} else {
			Toast.makeText(getApplicationContext(),
					"Please check your connection.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Computes the calendar day before now in the America/New_York zone and returns it as
	 * year-month-day with no zero padding, so month 3, day 5 gives "-3-5" after the year. The
	 * formatted `date` string is not part of the result.
	 */
	private String getYesterdayDateString() {  

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
		// Calendar instance with TimeZone
		Calendar calendar = new GregorianCalendar(timeZone);
		calendar.add(Calendar.DATE, -1);// this would convert the date to
										// yesterday
		int day = calendar.get(Calendar.DATE);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		String date = dateFormat.format(calendar.getTime());
		date = date.replace("/", "-");
		String yesterday = String.valueOf(year) + "-" + String.valueOf(month)
				+ "-" + String.valueOf(day);
		return yesterday;

	}
	
	/**
	 * Builds one row per manifest entry. It reads `show_optimize`, `selected_position` and
	 * `route_id` from the activity, and its click handlers call the activity's dialogs.
	 */
	public class MasterCustomAdapter extends BaseAdapter {

		ArrayList<DailyManifasteInfo> m_list;
		public Activity context;
		int type;
		LayoutInflater inflater;

		public MasterCustomAdapter(Activity context,ArrayList<DailyManifasteInfo>list) {
			this.context = context;
			m_list=list;
			inflater = ((LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		}

		@Override
		public int getCount() {
			return m_list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override

		public View getView(final int position, View convertView, ViewGroup parent) {
			
			final DailyManifasteInfo m_info;
			
			Holder holder=new Holder();
			
			convertView=inflater.inflate(R.layout.start_delivery_manifest_item, null);
			holder.txtAddress = (TextView) convertView.findViewById(R.id.txtAddress);
			holder.txtCompany = (TextView) convertView.findViewById(R.id.txtCompany);
			holder.txtCustomer = (TextView) convertView.findViewById(R.id.txtCustomer);
			holder.txtUnit = (TextView) convertView.findViewById(R.id.txtUnit);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.llMap = (RelativeLayout) convertView.findViewById(R.id.llMap);
			holder.llDelivery = (RelativeLayout) convertView.findViewById(R.id.llDelivery);
			holder.cbSelect=(CheckBox)convertView.findViewById(R.id.cbSelect);
			holder.txtpoint=(TextView)convertView.findViewById(R.id.txtpoint);
			holder.txtDeliver=(TextView)convertView.findViewById(R.id.txtDeliver);
			  // Restoring the checked state happens before the listener is set, so redrawing a
			  // selected row does not open the optimize dialog again.
			  if (position == selected_position) {
					holder.cbSelect.setChecked(true);

				} else {
					holder.cbSelect.setChecked(false);
				}
			  m_info=m_list.get(position);
			if(show_optimize)
			{
				holder.cbSelect.setVisibility(View.VISIBLE);
				holder.txtpoint.setVisibility(View.VISIBLE);
				
			}
			else
			{
				holder.cbSelect.setVisibility(View.GONE);
				holder.txtpoint.setVisibility(View.GONE);
				
			}
			if(m_info!=null)
			{
				// Joins the non-empty parts with commas. Address "A", no second line, city "C" and
				// zip "Z" give "A,C,Z", but an empty address with city "C" gives ",C".
				String final_addr = "";
				if (m_info.address != null
						&& m_info.address.length() > 0) {
					final_addr = ""
							+ m_info.address;
				}
				if (m_info.address_two != null
						&& m_info.address_two.length() > 0) {
					final_addr = final_addr + ","
							+ m_info.address_two;
				}
				if (m_info.city != null
						&& m_info.city.length() > 0) {
					final_addr = final_addr + ","
							+ m_info.city;
				}
				if (m_info.zip != null
						&& m_info.zip.length() > 0) {
					final_addr = final_addr + ","
							+ m_info.zip;
				}
				
				holder.txtAddress.setText(final_addr);
				holder.txtCompany.setText(m_info.company_name);
				holder.txtCustomer.setText(m_info.customer_number);
				holder.txtUnit.setText(String.valueOf(m_info.num_of_units));
				// The route name is looked up again for every row; for route 0 the title is left
				// as inflated.
				if(route_id!=0)
				{
					RouteInfo info = RouteInfo
							.getRouteInfoById(route_id);
					if (info != null) {
						holder.txtTitle.setText(info.name);
					}
				}
			}
			holder.llDelivery.setVisibility(View.VISIBLE);
			holder.txtDeliver.setText(m_info.delivery_button_title);
			if(!m_info.delivery_button_visibility.equalsIgnoreCase("hide"))
			{
				holder.llDelivery.setBackgroundColor(getResources().getColor(R.color.green_button));
			}
			else
			{
				holder.llDelivery.setBackgroundColor(Color.parseColor("#585858"));
			}
			
			holder.llMap.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String final_addr = "";
					if (m_info.address != null
							&& m_info.address.length() > 0) {
						final_addr = ""
								+ m_info.address;
					}
					if (m_info.address_two != null
							&& m_info.address_two.length() > 0) {
						final_addr = final_addr + ","
								+ m_info.address_two;
					}
					if (m_info.city != null
							&& m_info.city.length() > 0) {
						final_addr = final_addr + ","
								+ m_info.city;
					}
					if (m_info.zip != null
							&& m_info.zip.length() > 0) {
						final_addr = final_addr + ","
								+ m_info.zip;
					}
					// The longitude travels under the key "lang". The intent is built first but
					// started only when both coordinates are usable.
					Intent i=new Intent(getApplicationContext(),MapRouteActivity.class);
					i.putExtra("lat", m_info.lat);
					i.putExtra("lang", m_info.lon);
					i.putExtra("addr", final_addr);
					i.putExtra("PIN", true);
					if(m_info.lat==null || m_info.lat.length()<=0 ||m_info.lat.contains("null"))
					{
						Toast.makeText(StartContinewDeliveryActivity.this, "Location not found.", Toast.LENGTH_LONG).show();
					}
					else if(m_info.lon==null || m_info.lon.length()<=0 ||m_info.lon.contains("null"))
					{
						Toast.makeText(StartContinewDeliveryActivity.this, "Location not found.", Toast.LENGTH_LONG).show();
					}
					else
					{
						startActivity(i);
					}
					
				}
			});
			
			holder.llDelivery.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(!m_info.delivery_button_visibility.equalsIgnoreCase("hide"))
				
					ShowDialogForItem(m_info);
				}
			});
			holder.cbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean ischeckd) {
					// Checking one box moves the selection there; `notifyDataSetChanged` redraws
					// the rows so that only that position stays checked.
					if(ischeckd)
					{
						selected_position=position;
						DailyManifasteInfo info = m_list.get(position);
						showAlertDialog(info);

					}else
					{
						selected_position=-1;
					}
				          notifyDataSetChanged();  

				}
			});
			
			return convertView;
		}

		public class Holder {
			TextView txtAddress, txtCompany, txtCustomer, txtUnit, txtTitle,txtpoint,txtDeliver;
			RelativeLayout llMap;
			RelativeLayout llDelivery;
			CheckBox cbSelect;
			
		}
		

	}
	/**
	 * Asks whether all parts are accounted for. Yes opens `DeliveryOptionActivity`, and No opens
	 * `PartMissingActivity`; both receive the route id and the manifest id under "manifaste_id".
	 */
	public void ShowDialogForItem(final DailyManifasteInfo m_info) {

		final Dialog dialog = new Dialog(this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		View layout = getLayoutInflater()
				.inflate(R.layout.dialog_adl, null);

		TextView txtMessage = (TextView) layout
				.findViewById(R.id.txtMessage);
		RelativeLayout llYes = (RelativeLayout) layout.findViewById(R.id.llYes);
		RelativeLayout llNo = (RelativeLayout) layout.findViewById(R.id.llNo);
		txtMessage.setText("Are all parts accounted for?");
		llYes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent i=new Intent(StartContinewDeliveryActivity.this, DeliveryOptionActivity.class);
				i.putExtra("route_id", route_id);
				i.putExtra("manifaste_id", m_info.manifest_id);
				startActivity(i);
				
			}
		});

		llNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i=new Intent(StartContinewDeliveryActivity.this, PartMissingActivity.class);
				i.putExtra("route_id", route_id);
				i.putExtra("manifaste_id", m_info.manifest_id);
				startActivity(i);
			}
		});
		
		dialog.setContentView(layout);
		dialog.show();
	}
	/**
	 * Uses a modal confirm that cannot be cancelled; OK sends the stop to the optimize service.
	 */
	private void showAlertDialog(final DailyManifasteInfo d_info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("ADL");
		builder.setMessage("Do you want to optimize this route?")
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								SendOpti(d_info);
							}
						})
				.setNegativeButton("CANCEL",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Clearing the selection and redrawing shows no row checked.
								selected_position = -1;
								adapter.notifyDataSetChanged();
							}
						});
		AlertDialog alert = builder.create();

		alert.show();

	}
	  /**
	   * Posts the selected stop to the OPTI endpoint. A reply whose status is not "error",
	   * including a reply with no status, counts as success and restarts this activity.
	   */
	  public void SendOpti(DailyManifasteInfo d_info)
	    {
	    	if(NetworkConnectivity.isConnected()){
	    		showProgress();
	    	// The id sent is `original_manifest_id`, not `manifest_id`. For id "M1" on route 7,
	    	// the body is `[{"manifest_id":"M1","route_id":"7"}]`.
	    	String send_data=String.format("[{\"manifest_id\":\"%s\",\"route_id\":\"%s\"}]",
	    		d_info.original_manifest_id,route_id);
	    	
	    	new ServiceHelper(ServiceHelper.OPTI, RequestMethod.POST,true,send_data)
			.call(new ServiceHelperDelegate() {

				@Override
				public void CallFinish(ServiceResponse res) { 
					hideProgress();
					if(res.RawResponse!=null)
					{
						try
						{
							JSONObject mainObject=new JSONObject(res.RawResponse);
							String status=mainObject.optString("status");
							if(status.equalsIgnoreCase("error"))
							{
								Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
							}
							else
							{
								Toast.makeText(getApplicationContext(), "successfully done", Toast.LENGTH_LONG).show();
								Intent intent=new Intent(getApplicationContext(),
										StartContinewDeliveryActivity.class);
								// Only the route id is passed, so the new instance has `day` 0,
								// takes neither day branch and loads today through the spinner's
								// initial callback.
								intent.putExtra("route_id", route_id);
								startActivity(intent);
								finish();
							}
						}
						catch(Exception e)
						{
							// A response that is not valid JSON is logged and answered like an
							// error status; the progress dialog is already hidden.
							e.printStackTrace();
							Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_LONG).show();
						}
					}else
					{
						// A null raw response is reported as a connection problem, apart from the
						// failure callback.
						Toast.makeText(getApplicationContext(), "Please check your connection", Toast.LENGTH_LONG).show();
						
					}
				}

				@Override
				public void CallFailure(String ErrorMessage) {
					hideProgress();
					Toast.makeText(getApplicationContext(), ErrorMessage, Toast.LENGTH_LONG).show();
				}

			});}else
			{
				Toast.makeText(getApplicationContext(), "Please check your connection", Toast.LENGTH_LONG).show();
			}
	    }
	/**
	 * Branches on the selected label text, not the position. Today reloads from the service and
	 * stores day 1 in preferences; Yesterday sets day 2 and reads the database without storing it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		 
		if(arg0==spn1)
		{
			String filerString=spn1.getSelectedItem().toString();
			if(filerString.equalsIgnoreCase("Today"))
			{
				
				
				loadData(true, "");
				AdlApplication.setDay(1);
				editor.putInt("route_id"+String.valueOf(route_id), 1);
				editor.commit(); 
			}      
			else if(filerString.equalsIgnoreCase("Yesterday"))
			{
				AdlApplication.setDay(2); 
				getYesterdayDateString();
				loadYesterdayData();
			}
			
			
		}
		
		
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	/**
	 * Shows a modal alert with the given title and a single Okay button that only dismisses it.
	 */
	public void AlertBack(String firmMsg,String title) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder
				.setMessage(firmMsg)
				.setCancelable(false)

				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss(); 
						
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setTitle(title);

		// show it
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}
	}
}
