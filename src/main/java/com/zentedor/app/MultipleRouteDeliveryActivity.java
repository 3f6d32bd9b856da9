/*
 * Lets the driver pick a stop from a route's daily or master manifest, set a departure time and
 * odometer reading, and send a departure. On start it resolves the route id, fills the time field
 * with the current time, loads the daily list and checks for completed stops. The radio group
 * swaps between the two lists. Each load rebuilds the spinner labels and a parallel id list, and
 * the spinner's selection copies the id at the chosen position into manifestid. Departure checks
 * manifestid, the time and the odometer, sends the request, then asks in a dialog whether all
 * parts are accounted for and opens the next screen.
 */
package com.zentedor.app;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zentedor.common.SigSemiBold;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.model.ModelDelegates.ModelDelegate;
import com.zentedor.model.ModelDelegates.UniversalDelegate;
import com.zentedor.model.MultiRouteCompletedStopInfo;
import com.zentedor.model.MultirouteDepartInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.DailyManifasteList;
import com.zentedor.modellist.MasterManifasteList;
import com.zentedor.modellist.MutirouteCOmpletedStopList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;
import java.util.Calendar;

/* Screen for starting or continuing a multi-route delivery. */

public class MultipleRouteDeliveryActivity extends BaseActivity implements
		OnClickListener {
	EditText edtOdometer, edtDeparture;
	/** Required global view items */
	Spinner spnStops;
	TextView txtNo;
	RadioGroup rbGroup;
	RadioButton rbMaster, rbDaily;
	Button btnDepartr, btnShowCompletedStops;
	SigSemiBold txtRoute;
	/**
	 * manifestid is the id the departure is sent for, and 0 means no stop is chosen. route_id
	 * comes from the extras or the application fallback.
	 */
	int manifestid = 0, route_id;
	String selected_spinner_item;
	/** variables */
	RouteInfo r_info;
	boolean isReturnToStore = false;
	/**
	 * Holds the spinner labels for whichever mode loaded last, since both loaders write into this
	 * one list.
	 */
	ArrayList<String> arr_DailyMenifest;
	/**
	 * Master and daily ids are kept in spinner order, so the spinner position indexes straight
	 * into them.
	 */
	ArrayList<Integer> arr_master_id = new ArrayList<Integer>();
	ArrayList<Integer> arr_daily_id = new ArrayList<Integer>();
	int send_menifest_id;
	DailyManifasteInfo d_info = null;
	/**
	 * Starts true because onCreate loads the daily list first.
	 */
	boolean isDaily = true;
	/**
	 * hour and minute hold 24-hour values and seed the time picker when it is built.
	 */
	private int hour;
	private int minute;
	// constants
	static final int TIME_DIALOG_ID = 999;

	/** called when activity is created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_route_start_continue_delivery_screen);
		ShowActionBar("Start/Continue Delivery");
		Bundle b_bundle = getIntent().getExtras();
		if (b_bundle != null) {
			// getInt gives 0 when the key is absent, which the check below treats as unset.
			route_id = b_bundle.getInt("route_id");

			if (b_bundle.containsKey("isReturnToStore")) {
				isReturnToStore = b_bundle.getBoolean("isReturnToStore");
			}
		}

		// With no extras or no route_id, the route from AdlApplication is used instead.
		if (route_id == 0) {
			route_id = AdlApplication.getRouteId();
		}
		r_info = RouteInfo.getRouteInfoById(route_id);

		txtRoute = (SigSemiBold) findViewById(R.id.txtRoute);
		edtOdometer = (EditText) findViewById(R.id.edtOdometer);
		edtDeparture = (EditText) findViewById(R.id.edtDepartureTime);
		spnStops = (Spinner) findViewById(R.id.spnRoutes);
		txtNo = (TextView) findViewById(R.id.txtNo);
		rbGroup = (RadioGroup) findViewById(R.id.rbGroup);
		btnDepartr = (Button) findViewById(R.id.btnDepart);
		back = (ImageView) findViewById(R.id.imgBack);
		btnShowCompletedStops = (Button) findViewById(R.id.btnShowCompletedStops);
		rbMaster = (RadioButton) findViewById(R.id.rbMaster);
		rbDaily = (RadioButton) findViewById(R.id.rbDaily);
		btnDepartr.setOnClickListener(this);
		back.setOnClickListener(this);
		btnShowCompletedStops.setOnClickListener(this);
		// Switching modes reloads that mode's list, which replaces the spinner contents and so the
		// chosen id.
		rbGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbDaily) {
					isDaily = true;
					loadDaily();
				}
				if (checkedId == R.id.rbMaster) {
					isDaily = false;
					loadMaster();
				}
			}
		});

		edtDeparture.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == edtDeparture) {
					// Acting only on finger lift opens one picker per tap. The field is reset to
					// the current time first, so the picker opens at the current time rather than
					// an earlier pick.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						setCurrentTimeOnView();
						addListenerOnButton();
					}
				}

				// Returning false leaves the touch to the EditText's own handling as well.
				return false;
			}
		});

		spnStops.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				String selectedItem = (String) spnStops.getSelectedItem();
				// The id list is chosen from the checked radio button, not from isDaily.
				int selectedId = rbGroup.getCheckedRadioButtonId();
				if (selectedId == R.id.rbDaily) {
					if (arr_daily_id != null && arr_daily_id.size() > pos)
						send_menifest_id = arr_daily_id.get(pos);
				} else if (arr_master_id != null && arr_master_id.size() > pos) {
					send_menifest_id = arr_master_id.get(pos);
				}
				// A non-zero manifestid is what lets Departure go ahead. It is set here, and reset
				// to 0 when the checked mode has no stops.
				manifestid = send_menifest_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		// Pre-fills the departure field with the current time, so validation passes unless the
		// user clears it.
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		edtDeparture.setText(new StringBuilder().append(pad(hour)).append(":")
				.append(pad(minute)));
		loadDaily();
		LoadCompletedStops();
	}

	public void loadDaily() {
		// The progress indicator stays up until the callback. On failure the spinner, id lists and
		// manifestid are left as they were.
		showProgress();
		DailyManifasteList.Instance().loadDaily(
				new ModelDelegate<DailyManifasteInfo>() {
					@Override
					public void ModelLoaded(ArrayList<DailyManifasteInfo> values) {
						hideProgress();
						if (values != null && values.size() > 0) {
							txtNo.setVisibility(View.GONE);
							spnStops.setVisibility(View.VISIBLE);
							// The old adapter is cleared before the labels and ids are rebuilt in
							// step.
							spnStops.setAdapter(null);
							arr_DailyMenifest = new ArrayList<String>();
							arr_daily_id = new ArrayList<Integer>();
							for (DailyManifasteInfo dM_Info : values) {
								RouteInfo rinfo = null;
								String rnameStr = "";
								// The route name is the same for every row. When route_id is 0 or
								// unknown, the label starts with an empty field and a comma.
								if (route_id != 0) {
									rinfo = RouteInfo.getRouteInfoById(route_id);
									if (rinfo != null) {
										rnameStr = rinfo.name;
									}
								}
								String strAddress = dM_Info.address + ","
										+ dM_Info.address_two + ","
										+ dM_Info.city + "," + dM_Info.state
										+ "," + dM_Info.zip;
								// Each label reads
								// routeName,company,address,address_two,city,state,zip, with empty
								// parts still separated by commas.
								String strLabel = rnameStr + ","
										+ dM_Info.company_name + ","
										+ strAddress;
								arr_DailyMenifest.add(strLabel);
								// Daily rows store original_manifest_id, which ShowDialogForItem
								// later uses to look up the daily record.
								arr_daily_id.add(dM_Info.original_manifest_id);

							}
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
									MultipleRouteDeliveryActivity.this,
									android.R.layout.simple_spinner_item,
									arr_DailyMenifest);
							dataAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							// Once an item of the new adapter is selected, the listener above
							// copies its id into manifestid.
							spnStops.setAdapter(dataAdapter);
						} else {
							// With no entries the spinner is hidden and txtNo is shown instead, and
							// no stop is chosen: one from the other mode is not shown here.
							txtNo.setVisibility(View.VISIBLE);
							spnStops.setVisibility(View.GONE);
							manifestid = 0;
						}
					}

					@Override
					public void ModelLoadFailedWithError(String error) {
						hideProgress();
					}
				}, route_id, "");
	}

	/**
	 * Mirrors loadDaily, but fills arr_master_id with each master record's manifest_id.
	 */
	public void loadMaster() {
		showProgress();
		MasterManifasteList.Instance().loadMaster(
				new ModelDelegate<MasterManifasteInfo>() {
					@Override
					public void ModelLoaded(ArrayList<MasterManifasteInfo> values) {
						hideProgress();

						if (values != null && values.size() > 0) {
							txtNo.setVisibility(View.GONE);
							spnStops.setVisibility(View.VISIBLE);
							spnStops.setAdapter(null);
							arr_DailyMenifest = new ArrayList<String>();
							arr_master_id = new ArrayList<Integer>();
							for (MasterManifasteInfo mM_Info : values) {
								RouteInfo rinfo = null;
								String rnameStr = "";
								if (route_id != 0) {
									rinfo = RouteInfo.getRouteInfoById(route_id);
									if (rinfo != null) {
										rnameStr = rinfo.name;
									}
								}
								String strAddress = mM_Info.address + ","
										+ mM_Info.address_two + ","
										+ mM_Info.city + "," + mM_Info.state
										+ "," + mM_Info.zip;
								String strLabel = rnameStr + ","
										+ mM_Info.company_name + ","
										+ strAddress;
								arr_DailyMenifest.add(strLabel);
								arr_master_id.add(mM_Info.manifest_id);

							}
							ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
									MultipleRouteDeliveryActivity.this,
									android.R.layout.simple_spinner_item,
									arr_DailyMenifest);
							dataAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spnStops.setAdapter(dataAdapter);
						} else {
							txtNo.setVisibility(View.VISIBLE);
							spnStops.setVisibility(View.GONE);
							manifestid = 0;
						}
					}

					@Override
					public void ModelLoadFailedWithError(String error) {
						hideProgress();
					}
				}, route_id);
	}

	/** called when any item is clicked. */
	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
		/*
		 * All validation has done in this part of code after click on departure
		 * button.
		 */
		else if (v == btnDepartr) {
			// Checks run in order: stop, then time, then odometer. Only the first failing check
			// shows its toast.
			String strdeparture = edtDeparture.getText().toString();
			String stroddo_readin = edtOdometer.getText().toString();
			if (manifestid == 0) {
				Toast.makeText(this, "Please select stop.", Toast.LENGTH_SHORT)
						.show();
			} else if (strdeparture.length() <= 0) {
				Toast.makeText(this, "Please select time.", Toast.LENGTH_SHORT)
						.show();
			} else if (stroddo_readin.length() <= 0) {
				Toast.makeText(this, "Please enter odometer reading.",
						Toast.LENGTH_SHORT).show();
			} else {
				showProgress();
				/*
				 * Build the departure payload sent with the request.
				 */
				String send_temp_data = String
						.format("[{\"manifest_id\":\"%s\",\"departure_time\":\"%s\",\"odometer_reading\":\"%s\"}]",
								manifestid, strdeparture, stroddo_readin);
				// For a return to store, the same payload gains a fourth field, "pickup":"store".
				if (isReturnToStore) {
					send_temp_data = String
							.format("[{\"manifest_id\":\"%s\",\"departure_time\":\"%s\",\"odometer_reading\":\"%s\",\"pickup\":\"store\"}]",
									manifestid, strdeparture, stroddo_readin);
				}

				MultirouteDepartInfo info = new MultirouteDepartInfo();
				info.manifest_id = manifestid;
				info.departure_time = strdeparture;
				info.odometer_reading = stroddo_readin;
				info.send_temp_data = send_temp_data;
				MultirouteDepartInfo.depart(
						new UniversalDelegate() {

							@Override
							public void CallFailedWithError(String error) {
								hideProgress();
								Toast.makeText(getApplicationContext(),
										"Please try again", Toast.LENGTH_LONG)
										.show();
							}

							@Override
							public void CallDidSuccess(ServiceResponse response) {
								// In master mode the daily list is reloaded before the dialog, and
								// that reload hides the progress indicator. In daily mode the
								// dialog opens at once.
								if (isDaily == false) {
									LoadDailyInBackGroudn();
								} else {
									hideProgress();
									ShowDialogForItem(r_info);
								}
							}
						}, info);
			}
		} else if (v == btnShowCompletedStops) {
			// Only the route id is passed on; the completed stops are listed by the next screen.
			Intent ik = new Intent(getApplicationContext(),
					MultiRouteCompletedStopListActivity.class);
			ik.putExtra("route_id", route_id);
			startActivity(ik);
		}
	}

	/**
	 * Overwrites any earlier pick with the current time, so hour and minute match the field before
	 * the dialog is rebuilt.
	 */
	public void setCurrentTimeOnView() {
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		edtDeparture.setText(new StringBuilder().append(pad(hour)).append(":")
				.append(pad(minute)));
	}

	public void addListenerOnButton() {
		// The dialog is made again each time, so it opens at the time just set.
		removeDialog(TIME_DIALOG_ID);
		showDialog(TIME_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// The false flag gives a 12-hour picker, but the field still shows 24-hour text built
			// from hour.
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					false);
		}
		return null;
	}

	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// Choosing 2:30 PM gives selectedHour 14, so the field reads "14:30".
			hour = selectedHour;
			minute = selectedMinute;
			edtDeparture.setText(new StringBuilder().append(pad(hour))
					.append(":").append(pad(minute)));
		}
	};

	/**
	 * Left-pads one-digit values, so pad(7) gives "07" while pad(12) stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	public void ShowDialogForItem(final RouteInfo m_info) {
		// The daily record is found by origin id using manifestid. It is read when Yes is tapped.
		d_info = DailyManifasteInfo.getDailyManifestInfoByOriginId(manifestid);
		final Dialog dialog = new Dialog(MultipleRouteDeliveryActivity.this);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_adl, null);
		TextView txtMessage = (TextView) dialogView
				.findViewById(R.id.txtMessage);
		RelativeLayout llYes = (RelativeLayout) dialogView
				.findViewById(R.id.llYes);
		RelativeLayout llNo = (RelativeLayout) dialogView
				.findViewById(R.id.llNo);

		// Yes leads to delivery options, while No leads to reporting missing parts.
		txtMessage.setText("Are all parts accounted for?");
		llYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent in = new Intent(MultipleRouteDeliveryActivity.this,
						DeliveryOptionActivity.class);
				in.putExtra("route_id", route_id);
				if (isDaily) {
					// Passes the daily record's manifest_id rather than manifestid itself.
					in.putExtra("manifaste_id", d_info.manifest_id);
				} else {
					in.putExtra("manifaste_id", d_info.manifest_id);
				}

				in.putExtra("MULTIROUTE", true);

				startActivity(in);
			}
		});
		llNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent in = new Intent(MultipleRouteDeliveryActivity.this,
						PartMissingActivity.class);
				in.putExtra("route_id", route_id);
				// The No path passes manifestid directly, under a different key from the Yes path.
				in.putExtra("manifest_id_for_Multiroute", manifestid);
				in.putExtra("MULTIROUTE", true);

				startActivity(in);
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

	public void LoadCompletedStops() {
		// The completed-stops button is shown only when the route has at least one completed stop.
		// A failed load leaves its visibility unchanged.
		MutirouteCOmpletedStopList.Instance().loadMaster(
				new ModelDelegate<MultiRouteCompletedStopInfo>() {
					@Override
					public void ModelLoaded(
							ArrayList<MultiRouteCompletedStopInfo> values) {
						if (values != null && values.size() > 0) {
							btnShowCompletedStops.setVisibility(View.VISIBLE);
						} else {
							btnShowCompletedStops.setVisibility(View.GONE);
						}
					}

					@Override
					public void ModelLoadFailedWithError(String error) {

					}
				}, route_id);

	}

	public void LoadDailyInBackGroudn() {
		// The loaded values are not read here. The call only waits for the daily load before
		// opening the dialog, and on failure no dialog opens.
		DailyManifasteList.Instance().loadDaily(
				new ModelDelegate<DailyManifasteInfo>() {
					@Override
					public void ModelLoaded(ArrayList<DailyManifasteInfo> values) {
						hideProgress();
						ShowDialogForItem(r_info);
					}

					@Override
					public void ModelLoadFailedWithError(String error) {
						hideProgress();
						Toast.makeText(getApplicationContext(),
								"Something went wrong.", Toast.LENGTH_LONG)
								.show();
					}
				}, route_id, "");
	}

}
