/*
 * Schedules a retry for the manifest named in the intent. The user picks a date and a time in
 * dialogs and types a reason; Continue sends them and Cancel closes the screen. Touching the date
 * or time field first resets the shared date and time fields and the inline pickers to now, then
 * opens a dialog. That dialog's listener writes the chosen value back into those fields, the text
 * box and the inline picker. loadData requires a date, builds a one-element JSON array from the
 * text boxes and passes it to RetryInfo.DoRetry; on success it returns to
 * StartContinewDeliveryActivity with the route id and finishes.
 */
package com.zentedor.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RetryInfo;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.Calendar;

public class RetryActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both come from the intent extras and stay 0 when none are passed; manifest_id selects the
	 * stored manifest whose ids go into the request.
	 */
	int manifest_id;
	int route_id;
	RelativeLayout llContinue;
	RelativeLayout llCancel;
	TimePicker timePicker1;
	EditText edtReason;
	EditText edtTime;
	EditText edtDate;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to choose the time or date dialog.
	 */
	static final int DATE_DIALOG_ID = 555;
	static final int TIME_DIALOG_ID = 999;

	// date and time
	private int hour;
	private int minute;

	private int year;
	private int month;
	private int day;
	private DatePicker datePicker;

	private Calendar calendar;
	 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.retry);
		this.ShowActionBar("Retry");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			this.route_id = bundle.getInt("route_id");
			this.manifest_id = bundle.getInt("manifaste_id");
		}
		
		edtReason = (EditText) findViewById(R.id.edtReason);
		llContinue = (RelativeLayout) findViewById(R.id.llContinue);
		llCancel = (RelativeLayout) findViewById(R.id.llCancel);

		llContinue.setOnClickListener(this);
		llCancel.setOnClickListener(this);
		timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
		datePicker = (DatePicker) findViewById(R.id.datePicker);
		
		edtTime  = (EditText) findViewById(R.id.edtTime);
		// Reacts only on ACTION_UP, so one tap requests one dialog; returning false lets the
		// EditText handle the touch as usual.
		edtTime .setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v==edtTime && event.getAction() == MotionEvent.ACTION_UP)
				{
					setCurrentTimeOnView();
					// The current time is stored before showDialog because onCreateDialog reads
					// hour and minute when it builds the dialog.
					addListenerOnButton();
				}
				return false;
			}
		});
		
		edtDate = (EditText) findViewById(R.id.edtDate);
		edtDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v==edtDate && event.getAction() == MotionEvent.ACTION_UP)
				{
					setCurrentDateOnView();
					addListenerOnDateButton();
				}
				return false;
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.retry, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == llContinue) {
			loadData();
			
		} else if (v == llCancel) {		
			finish();
		}
	}

	// display current time
	public void setCurrentTimeOnView() {
		timePicker1 = (TimePicker) findViewById(R.id.timePicker1);
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);

		// set current time into timepicker
		timePicker1.setCurrentHour(hour);
		timePicker1.setCurrentMinute(minute);
	}

	public void addListenerOnButton() {
		showDialog(TIME_DIALOG_ID);
	}

	public void addListenerOnDateButton() {
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * Left-pads to two digits: 7 becomes "07", 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;

			// set current time into textview
			edtTime.setText(new StringBuilder().append(pad(hour))
					.append(":").append(pad(minute)));

			// set current time into timepicker
			timePicker1.setCurrentHour(hour);
			timePicker1.setCurrentMinute(minute);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than the two constants fall through to null.
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker as current time
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					false);
		case DATE_DIALOG_ID:

			// set date picker as current date
			return new DatePickerDialog(this, datePickerListener, year, month,
					day);

		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		// when dialog box is closed, below method will be called.
		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// month is zero-based as the picker reports it, so the text adds 1 and month index 0
			// shows as 1.
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;

			// set selected date into textview
			edtDate.setText(new StringBuilder().append(year)
					.append("-").append(month + 1).append("-").append(day)
					.append(" "));

			// set selected date into datepicker also
			datePicker.init(year, month, day, null);

		}
	};

	/**
	 * Unlike the time path, this writes today's date into edtDate straight away, so the field is
	 * filled even if the dialog is dismissed.
	 */
	public void setCurrentDateOnView() {

		datePicker = (DatePicker) findViewById(R.id.datePicker);
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// set current date into textview
		edtDate.setText(new StringBuilder().append(year).append("-")
				.append(month + 1).append("-").append(day).append(" "));

		// set current date into datepicker
		datePicker.init(year, month, day, null);

	}
	
	/**
	 * Only the date is required; an empty time or reason is sent as an empty string.
	 */
	public void loadData(){
		String  date = edtDate.getText().toString();
		String time =edtTime.getText().toString();
		String reason = edtReason.getText().toString();
		
		String message = "";
		boolean is_valide = true;
		if(date!=null && date.length() ==0)
		{
			message = "Please select Date";
			is_valide = false;
		}
		
		if(is_valide)
		{
			showProgress();
			RetryInfo info = new RetryInfo();
			info.retry_date = date;
			info.retry_time = time;
			info.retry_reason = reason;
			
			
			DailyManifasteInfo daily_manifest = DailyManifasteInfo.getDailyManifestInfoById(this.manifest_id);
			// Without a stored manifest there is no manifest_day_id to send the retry for.
			if(daily_manifest == null)
			{
				hideProgress();
				Toast.makeText(getApplicationContext(), "No manifests found.", Toast.LENGTH_LONG).show();
				return;
			}
			String send_data = "[{\"manifest_id\":\"%s\",\"retry_date\":\"%s\",\"retry_time\":\"%s\",\"reason\":\"%s\"}]";
			// manifest_day_id goes into the payload, while the manifest's manifest_id is passed
			// separately as DoRetry's last argument.
			send_data = String.format(send_data, daily_manifest.manifest_day_id, jsonEscape(date), jsonEscape(time), jsonEscape(reason));
			info.send_temp_data = send_data;
			
			RetryInfo.DoRetry(new ModelDelegates.UniversalDelegate() {
				
				@Override
				public void CallFailedWithError(String errorString) {
					hideProgress();
					Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void CallDidSuccess(ServiceResponse serviceResponse) {
					hideProgress();
					Toast.makeText(getApplicationContext(), "successfully your data send", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getApplicationContext(),
							StartContinewDeliveryActivity.class);
					
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing StartContinewDeliveryActivity in
					// the task is brought forward and the activities above it are closed; only
					// route_id is passed on.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("route_id",route_id);
					startActivity(intent);
					finish();
					
				}
			}, info, daily_manifest.manifest_id);
		}
		else
		{
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	// escapes user text so it cannot break out of a JSON string value
	private static String jsonEscape(String text)
	{
		// Backslashes are replaced first so the backslashes added for quotes and line breaks are
		// not doubled; a\b becomes a\\b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}
