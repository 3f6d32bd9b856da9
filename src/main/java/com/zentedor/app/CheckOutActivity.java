/*
 * Check-out screen for one route, given by the route_id extra. It shows the stored odometer-in
 * reading read-only and, depending on the route's contractor pay type, asks for hours or
 * percentage completed from a spinner, or for a typed stop count. loadCheckOut validates the form,
 * builds the check_out JSON payload and sends it through CheckOutInfo.DoCheckIn. On success it
 * either clears and reloads routes online or clears the route's start/continue flag offline, then
 * goes back.
 */
package com.zentedor.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.CheckOutInfo;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckOutActivity extends BaseActivity implements View.OnClickListener {

	EditText edtOdoIn, edtOdoOut, edtStops, edtNote;
	Button btnAccept, btnCancel;
	int route_id;
	Spinner spnData;
	RouteInfo r_info;
	CheckinInfo c_info;

	LinearLayout llChange, llStops;
	
	// 1 = Block Pay (hours), 2 = Route Pay (completed %), 3 = Stop Pay (stops)
	int typeforstops;

	/**
	 * Spinner choices for Block Pay and Route Pay. Index 0 is a placeholder that loadCheckOut
	 * rejects.
	 */
	ArrayList<String> type1 = new ArrayList<String>();
	ArrayList<String> type2 = new ArrayList<String>();

	ArrayAdapter<String> adapter;
	TextView txtData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_out);
		ShowActionBar("CHECK-OUT");
		Bundle b = getIntent().getExtras();
		if (b != null) {
			route_id = b.getInt("route_id");
			r_info = RouteInfo.getRouteInfoById(route_id);
			c_info=CheckinInfo.getRouteInfoById(route_id);

		}

		txtData = (TextView) findViewById(R.id.txtData);
		spnData = (Spinner) findViewById(R.id.spnData);
		llChange = (LinearLayout) findViewById(R.id.llChange);
		llStops = (LinearLayout) findViewById(R.id.llStops);

		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnCancel = (Button) findViewById(R.id.btnReject);
		edtOdoIn = (EditText) findViewById(R.id.edtOdoIn);
		// When the route is found, its odometer_in is copied in and locked, so check-out compares
		// against the stored reading.
		if (r_info != null) {
			edtOdoIn.setText(r_info.odometer_in);
			edtOdoIn.setEnabled(false);

			// Pay type names are matched ignoring case. Any other name, or a missing route, leaves
			// typeforstops at 0; for example, "stop pay" gives 3.
			if (r_info.contractor_pay_type.equalsIgnoreCase("Route Pay")) {
				typeforstops = 2;
			} else if (r_info.contractor_pay_type.equalsIgnoreCase("Stop Pay")) {
				typeforstops = 3;
			} else if (r_info.contractor_pay_type.equalsIgnoreCase("Block Pay")) {
				typeforstops = 1;
			}

		}
		edtOdoOut = (EditText) findViewById(R.id.edtOdoOut);
		edtStops = (EditText) findViewById(R.id.edtStops);
		edtNote = (EditText) findViewById(R.id.edtNote);
		btnAccept.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// Hours and percentage use the spinner row, while every other value, including 0, shows
		// the stop count field.
		if (typeforstops == 1) {
			llChange.setVisibility(LinearLayout.VISIBLE);
			llStops.setVisibility(LinearLayout.GONE);
			loadData();
			txtData.setText("# of Hours");

		} else if (typeforstops == 2) {
			llChange.setVisibility(LinearLayout.VISIBLE);
			llStops.setVisibility(LinearLayout.GONE);
			loadData();
			txtData.setText("# of Completed");

		}

		else {
			llChange.setVisibility(LinearLayout.GONE);
			llStops.setVisibility(LinearLayout.VISIBLE);
		}

		ImageView back = (ImageView) findViewById(R.id.imgBack);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.check_out, menu);
		return true;
	}

	/**
	 * Fills both lists and attaches the one matching typeforstops; any value other than 1 gets the
	 * percentage list. Entries are appended on each call, and onCreate calls it once.
	 */
	public void loadData() {
		type1.add("----Select----");
		type1.add("1 hr");
		type1.add("2 hrs");
		type1.add("3 hrs");
		type1.add("4 hrs");
		type1.add("5 hrs");
		type1.add("6 hrs");
		type1.add("7 hrs");
		type1.add("8 hrs");
		type1.add("9 hrs");
		type1.add("10 hrs");
		type1.add("11 hrs");
		type1.add("12 hrs");

		type2.add("----Select----");
		type2.add("10%");
		type2.add("20%");
		type2.add("30%");
		type2.add("40%");
		type2.add("50%");
		type2.add("60%");
		type2.add("70%");
		type2.add("80%");
		type2.add("90%");
		type2.add("100%");

		if (typeforstops == 1) {
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text,
					type1);

			spnData.setAdapter(adapter);

		} else {
			adapter = new ArrayAdapter<String>(this, R.layout.spinner_text,
					type2);
			spnData.setAdapter(adapter);
		}

	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener and are told apart by object identity.
		if (v == btnAccept) {
			loadCheckOut();
		} else if (v == btnCancel) {
			finish();
		}
	}

	/**
	 * showProgress runs before validation. The invalid path hides it again, and the send path
	 * hides it in each callback.
	 */
	public void loadCheckOut()
	{
		showProgress();
		String odoin = edtOdoIn.getText().toString();
		String odoout = edtOdoOut.getText().toString();
		String note = edtNote.getText().toString();
		String stops = edtStops.getText().toString();
		boolean isenter = true;
		// The default message, used when the out reading is empty or below the in reading. A later
		// pay-type check can replace it.
		String m_msg = "Please enter proper Odometer out reading";

		if (odoin != null && odoin.length() == 0)

		{
			isenter = false;
			m_msg = "Please add odometer reading";

		}

		else if (odoout != null && odoout.length() == 0) {
			isenter = false;

		}

		else if (odoout != null && odoout.length() > 0) {
			double inreading = 0;
			double outreading = 0;
			try {
				inreading = Double.parseDouble(odoin);
				outreading = Double.parseDouble(odoout);

				if (inreading > outreading) {
					isenter = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				isenter = true;
			}

		}

		// The pay-type check runs even after an odometer failure, so its message wins when both
		// fail. For the spinner types, the chosen label itself is sent as total_stops. For
		// example, Route Pay with "40%" sends "total_stops":"40%", and Block Pay with "3 hrs"
		// sends "3 hrs".
		if (typeforstops == 1) {
			stops = spnData.getSelectedItem().toString();

			if (spnData.getSelectedItemPosition() == 0) {
				isenter = false;
				m_msg = "Please select value from # of Hours";
			}

		} else if (typeforstops == 2) {
			stops = spnData.getSelectedItem().toString();
			if (spnData.getSelectedItemPosition() == 0) {
				isenter = false;
				m_msg = "Please select value from # of Completed";
			}

		} else if (typeforstops == 3) {
			// Stop Pay requires a non-empty typed count. With typeforstops 0 no branch runs, so
			// the stops text is sent without this check.
			stops = edtStops.getText().toString();
			if (stops != null && stops.length() == 0) {
				isenter = false;
				m_msg = "Please Enter prpoper value for stops";

			}

		}

		if (isenter)
		{

			// The payload carries the out reading only; the in reading is validated but not sent.
			long utctime = System.currentTimeMillis();
			String checkindate = r_info.check_in_date;

			// Builds a one-element JSON array with action "check_out". It carries the out reading
			// only, with current_time as epoch milliseconds. Typed values are quoted as JSON strings,
			// so a quote or backslash stays inside its value.
			String DATA = String
					.format("[{\"route_id\":\"%s\",\"action\":\"%s\",\"odometer_reading\":%s,\"note\":%s,\"total_stops\":%s,\"current_time\":\"%s\",\"check_in_date\":\"%s\"}]",
							String.valueOf(route_id), "check_out", JSONObject.quote(odoout),
							JSONObject.quote(note), JSONObject.quote(stops), "" + utctime, checkindate);

			Utils.LogInfo("DATA====>" + DATA);
			// Unlike check-in, no odometer field is set on the info object, only route_id and the
			// payload.
			CheckOutInfo object=new CheckOutInfo();
			object.send_data=DATA;
			object.route_id=route_id;
			

			CheckOutInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {

				@Override
				public void CallFailedWithError(String errorMsg) {

					// This callback only hides progress and shows the error, so the screen stays
					// open with its values for a retry.
					hideProgress();
					Toast.makeText(getApplicationContext(), errorMsg,
							Toast.LENGTH_LONG).show();

				}

				@Override
				public void CallDidSuccess(ServiceResponse result) {

					hideProgress();
					// Online, the route list is cleared and reloaded. Both reload outcomes report
					// success, since the check-out itself already went through.
					if(NetworkConnectivity.isConnected())
					{
					
					
					showProgress();
					RouteList.Instance().ClearDB();

					RouteList.Instance().loadRoute(
							new ModelDelegates.ModelDelegate<RouteInfo>() {
								@Override
								public void ModelLoaded(
										ArrayList<RouteInfo> items) {
									hideProgress();
									Toast.makeText(getApplicationContext(),
											"successfully checked out",
											Toast.LENGTH_LONG).show();

									onBackPressed();

								}

								@Override
								public void ModelLoadFailedWithError(
										String errmsg) {

									hideProgress();
									Toast.makeText(getApplicationContext(),
											"successfully checked out",
											Toast.LENGTH_LONG).show();

									onBackPressed();

								}
							}, true);
					
					}
					else
					{
						// Offline, the stored route's show_start_continue_delivery_button is
						// turned off and saved, the reverse of check-in. A save error is only
						// printed.
						RouteInfo rinfo = RouteInfo.getRouteInfoById(route_id);
						
						if (rinfo != null)
						{	
							
							try {
							rinfo.show_start_continue_delivery_button=false;
							rinfo.save();
							} catch (ActiveRecordException e) {
								e.printStackTrace();
							}
							
							
							
						}

						Toast.makeText(getApplicationContext(),
								"successfully checked out", Toast.LENGTH_LONG)
								.show();

						onBackPressed();

					}

				}
			}, object);

		} else
		{
			hideProgress();
			Toast.makeText(getApplicationContext(), m_msg, Toast.LENGTH_LONG)
					.show();

		}

	}

}
