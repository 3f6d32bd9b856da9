/*
 * Check-in screen for one route, chosen by the route_id intent extra and read from local storage
 * with RouteInfo.getRouteInfoById. The user enters an odometer reading, a note and, when the
 * contractor box is ticked, a contractor name and phone. doneChechIn validates these, builds a
 * JSON payload and passes it in a CheckinInfo to CheckinInfo.DoCheckIn. On success, with a network
 * it clears and reloads the route list before going back; offline it updates the stored route
 * instead.
 */
package com.zentedor.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONObject;

public class CheckIn extends BaseActivity {
	/**
	 * Null when the activity starts without extras. doneChechIn reads its check_in_date, and the
	 * reload callback reads its delivery_type.
	 */
	RouteInfo r_info = null;
	EditText edtOdometer, edtNote, edtContractorName, edtContractorPhone;
	Button btnAccept, btnCancel;
	int route_id;
	CheckBox cbContractor;
	LinearLayout llCon1, llCon2;
	/**
	 * Sent as sub_contractor_used: 1 when the contractor box is ticked at submit time, otherwise
	 * 0.
	 */
	int conta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_in);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			route_id = b.getInt("route_id");
			r_info = RouteInfo.getRouteInfoById(route_id);

		}
		ShowActionBar("CHECK-IN");

		btnAccept = (Button) findViewById(R.id.btnAccept);
		btnCancel = (Button) findViewById(R.id.btnReject);
		edtOdometer = (EditText) findViewById(R.id.edtOdometer);
		edtNote = (EditText) findViewById(R.id.edtNote);
		edtContractorName = (EditText) findViewById(R.id.edtContractorName);
		edtContractorPhone = (EditText) findViewById(R.id.edtContractorPhone);
		cbContractor = (CheckBox) findViewById(R.id.cbContractor);
		llCon1 = (LinearLayout) findViewById(R.id.llCon1);
		llCon2 = (LinearLayout) findViewById(R.id.llCon2);

		// The listener is set before setChecked(false) below. That call fires nothing if the box
		// is already unchecked, so the two rows are also hidden directly afterwards.
		cbContractor
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							llCon1.setVisibility(LinearLayout.VISIBLE);
							llCon2.setVisibility(LinearLayout.VISIBLE);
						} else {
							llCon1.setVisibility(LinearLayout.GONE);
							llCon2.setVisibility(LinearLayout.GONE);
						}
					}
				});

		cbContractor.setChecked(false);
		llCon1.setVisibility(LinearLayout.GONE);
		llCon2.setVisibility(LinearLayout.GONE);
		ImageView back = (ImageView) findViewById(R.id.imgBack);

		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doneChechIn();

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.check_in, menu);
		return true;
	}

	@Override
	public void back_click() {
		onBackPressed();
		
	}

	
	@Override
	protected void onResume() {
		
		
		super.onResume();
		
		
	}
	
	/**
	 * Validates the form and sends the check-in data (odometer reading, note,
	 * sub-contractor details, current time and check-in date) for the route.
	 */

	public void doneChechIn()
	{
		String m_Msg1 = "";
		String odometer = edtOdometer.getText().toString();
		String note = edtNote.getText().toString();
		String coname = edtContractorName.getText().toString();
		String cophone = edtContractorPhone.getText().toString();

		boolean isenter = true;

		// The checks form a chain, so only the first applicable one runs. An empty odometer wins;
		// otherwise an empty contractor name is checked, and the phone is checked only when the
		// name has text. The contractor checks fail only while the box is ticked. For example,
		// odometer "15000" with the box ticked and name "" gives "Please add Contractor Name".
		if (odometer != null && odometer.length() == 0)

		{
			isenter = false;
			m_Msg1 = "Please add odometer reading";
		} else if (coname != null && coname.length() == 0) {
			if (cbContractor.isChecked()) {
				isenter = false;
				m_Msg1 = "Please add Contractor Name";
			}
		} else if (cophone != null && cophone.length() == 0) {
			if (cbContractor.isChecked()) {
				isenter = false;

				m_Msg1 = "Please add Contractor number";
			}
		}

		if (isenter)
		{
			showProgress();

			// Epoch milliseconds from the device clock, sent as current_time.
			long utctime = System.currentTimeMillis();
			if (cbContractor.isChecked())
			{
				conta = 1;
			} else
			{
				conta = 0;
			}

			String checkindate = r_info.check_in_date;

			// Builds a one-element JSON array with action "check_in". current_time is epoch
			// milliseconds as decimal text, and check_in_date is taken from the stored route. Typed
			// values are quoted as JSON strings, so a quote or backslash stays inside its value.
			String DATA = String
					.format("[{\"route_id\":\"%s\",\"action\":\"%s\",\"odometer_reading\":%s,\"note\":%s,\"sub_contractor_used\":\"%s\",\"sub_contractor_name\":%s,\"sub_contractor_phone\":%s,\"current_time\":\"%s\",\"check_in_date\":\"%s\"}]",
							String.valueOf(route_id), "check_in", JSONObject.quote(odometer),
							JSONObject.quote(note), String.valueOf(conta), JSONObject.quote(coname), JSONObject.quote(cophone),
							"" + utctime, checkindate);

						// Logs the payload before sending. For example, route_id 7, odometer
						// 15000, an empty note and an unticked box give "route_id":"7",
						// "odometer_reading":"15000", "note":"" and "sub_contractor_used":"0".
						Utils.LogInfo("DATA====>" + DATA);

			
			
			// Holds the payload and the raw odometer text alongside route_id for
			// CheckinInfo.DoCheckIn.
			CheckinInfo object=new CheckinInfo();
			object.send_data=DATA;
			object.route_id=route_id;
			object.odo_in=odometer;
			
			CheckinInfo.DoCheckIn(new ModelDelegates.UniversalDelegate() {

				@Override
				public void CallFailedWithError(String errorMsg) {

					hideProgress();
					Toast.makeText(getApplicationContext(), errorMsg,
							Toast.LENGTH_LONG).show();

					// A failure also leaves the screen, so the entered values are lost and
					// check-in must be reopened.
					back_click();

				}

				@Override
				public void CallDidSuccess(ServiceResponse result) {

					hideProgress();
					
					// Connectivity is checked only after the call succeeds. It decides between
					// refreshing routes from the server and updating the stored route locally.
					if(NetworkConnectivity.isConnected())
					{
					showProgress();
					
					// Clears the stored routes, then reloads them with true as the second
					// argument. Both reload callbacks report success, because the check-in itself
					// already went through.
					RouteList.Instance().ClearDB();

					RouteList.Instance().loadRoute(
							new ModelDelegates.ModelDelegate<RouteInfo>() {
								@Override
								public void ModelLoaded(
										ArrayList<RouteInfo> items) {
									hideProgress();
									Toast.makeText(getApplicationContext(),
											"successfully checked in",
											Toast.LENGTH_LONG).show();
									// Both branches go back, so delivery_type does not change the
									// outcome here.
									if (r_info.delivery_type == 1) {

										onBackPressed();
									} else {
										onBackPressed();

									}

								}

								@Override
								public void ModelLoadFailedWithError(
										String errmsg) {

									hideProgress();
									Toast.makeText(getApplicationContext(),
											"successfully checked in",
											Toast.LENGTH_LONG).show();

									onBackPressed();

								}
							}, true);
					
					
					
					}
					else
					{
						
						// Offline, only a route that has daily manifest entries gets
						// show_start_continue_delivery_button set to true and saved; without
						// entries the stored route is left as it is. A save error is printed, and
						// the screen still reports success.
						ArrayList<DailyManifasteInfo> mainfastlist=DailyManifasteInfo.getDailyMenifestbyId(route_id);
						
						if (mainfastlist!=null && mainfastlist.size() > 0) {
							
							
							RouteInfo rinfo = null;
							try {
								rinfo = RouteInfo.getRouteInfoById(route_id);
							
							rinfo.show_start_continue_delivery_button = true;
							rinfo.save();

						} catch (ActiveRecordException e) {
							e.printStackTrace();
						}
							

							
						}

						Toast.makeText(getApplicationContext(),
								"successfully checked in", Toast.LENGTH_LONG)
								.show();

						onBackPressed();
						
					}
					

				

				}
			}, object);

		} else
		{
			// Shows the message of the first failing rule; no request is sent.
			hideProgress();
			Toast.makeText(getApplicationContext(), m_Msg1, Toast.LENGTH_LONG)
					.show();

		}

	}

}
