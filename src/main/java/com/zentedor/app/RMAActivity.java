/*
 * Collects a return entry (RMA number, part, person, invoice, value, reason) for the manifest
 * named in the intent. It shows a running total that adds the manifest's tax percentage to the
 * typed value. onCreate reads route_id and manifest_id, binds the fields and stores the manifest's
 * tax text in tax_cal. The value field's TextWatcher passes each edit through CalculateTax. Both
 * buttons call sendData, which validates the required fields, builds a one-element JSON array and
 * hands it to RmaInfo.DoRetry. After a successful send, llReturn moves on to AmountActivity while
 * llComplete clears the form with initialControls for another entry.
 */
package com.zentedor.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RmaInfo;
import com.zentedor.servicehelper.ServiceResponse;

public class RMAActivity extends BaseActivity  implements View.OnClickListener{

	RelativeLayout llComplete;
	RelativeLayout llReturn;
	EditText edtRmaNumber;
	EditText edtPartNumber;
	EditText edtPerson;
	EditText edtInvoiceNumber;
	EditText edtValue;
	EditText edtReason;
	/**
	 * Both ids come from the launching intent and stay 0 when it has no extras; a zero manifest_id
	 * skips the tax lookup in onCreate and leaves tax_cal null.
	 */
	int manifest_id,route_id;
	
	EditText edtTax, edtTotalAmount;
	/**
	 * Tax percentage as stored on the manifest, kept as text; CalculateTax parses it again on
	 * every call.
	 */
	String tax_cal;
	/**
	 * Being a field, it keeps its previous value when the tax text fails to parse in CalculateTax.
	 */
	double final_amt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rma);
		
		this.getWindow().setSoftInputMode(
		          WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		this.ShowActionBar("RMA");
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			
			this.route_id = extras.getInt("route_id");
			// Read under the key "manifaste_id", the same key this activity writes when it starts
			// AmountActivity.
			this.manifest_id = extras.getInt("manifaste_id");
		}
	
		llComplete =(RelativeLayout) findViewById(R.id.llComplete);
		llComplete.setOnClickListener(this);
		llReturn = (RelativeLayout) findViewById(R.id.llReturn);
		edtRmaNumber = (EditText) findViewById(R.id.edtRmaNumber);
		edtTax = (EditText) findViewById(R.id.edtTax);
		edtTotalAmount = (EditText) findViewById(R.id.edtTotalAmount);
		edtPartNumber = (EditText) findViewById(R.id.edtPartNumber);
		edtPerson = (EditText) findViewById(R.id.edtPerson);
		edtInvoiceNumber = (EditText) findViewById(R.id.edtInvoiceNumber);
		edtValue = (EditText) findViewById(R.id.edtValue);
		edtReason = (EditText) findViewById(R.id.edtReason);
		
		// Tax and total are display-only; the total is filled by the value field's listener.
		edtTotalAmount.setEnabled(false);
		edtTax.setEnabled(false);
		
		if(manifest_id != 0){
			DailyManifasteInfo infoDailyManifaste = DailyManifasteInfo.getDailyManifestInfoById(manifest_id);
			if(infoDailyManifaste != null){
				this.tax_cal = infoDailyManifaste.tax;
				// A missing or empty tax, or one containing "null", is shown as 0.00, while
				// tax_cal keeps the raw text for CalculateTax.
				if(tax_cal!=null && tax_cal.length() > 0 && !tax_cal.contains("null")){
					edtTax.setText(infoDailyManifaste.tax);
				}
				else{
					edtTax.setText("0.00");
				}
				
				edtTax.setEnabled(false);
			}	
		}
		
		llReturn.setOnClickListener(this);
		
		edtValue.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only non-empty text recalculates, so erasing the value leaves the last total
				// shown. So does a partial entry such as "." or "-", which does not parse yet.
				if(s.length() > 0){
					try{
						double tax_amount = CalculateTax(s.toString());
						// A value of "100" with tax_cal "8.25" shows 108.25 here.
						edtTotalAmount.setText(String.valueOf(tax_amount));
					}catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rma, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// llComplete sends and stays on this screen for the next entry; llReturn sends and then
		// leaves for AmountActivity.
		if(v == llComplete){
			sendData(false);
		}
		else if(v==llReturn)
			sendData(true);
	}
	
	/**
	 * add_no_more picks what follows a successful send: true opens AmountActivity with the same
	 * route and manifest ids and finishes, false clears the form. Fields are checked in order and
	 * only the first empty one is reported; invoice number and reason may be empty.
	 */
	public void sendData(final boolean add_no_more)
	{
		String rma_number = this.edtRmaNumber.getText().toString();
		String parts_number = this.edtPartNumber.getText().toString();
		String person = this.edtPerson.getText().toString();
		String invoice_number = this.edtInvoiceNumber.getText().toString();
		String value = this.edtValue.getText().toString();
		String reason = this.edtReason.getText().toString();
		
		String error = "";
		boolean isValidate = true;
		if(rma_number!=null && rma_number.length() == 0)
		{
			isValidate = false;
			error = "Please Add RMA Number";
		}
		else if(parts_number!=null && parts_number.length() == 0)
		{
			isValidate = false;
			error = "Please Add Part Number";
		}
		else if(person!=null && person.length() == 0)
		{
			isValidate = false;
			error = "Please Add Persion";
		}
		else if(value!=null && value.length() == 0)
		{
			isValidate = false;
			error = "Please Add Value";
		}
		
		if(isValidate)
		{
			// The progress indicator is hidden on each later exit path: the missing-manifest
			// return and both delegate callbacks.
			showProgress();
			RmaInfo info = new RmaInfo();
			info.rma_number = rma_number;
			info.parts_number = parts_number;
			info.rma_person = person;
			info.invoice_number = invoice_number;
			info.value = value;
			info.reason = reason;
			
			DailyManifasteInfo daily_manifest = DailyManifasteInfo.getDailyManifestInfoById(this.manifest_id);
			// Without a stored manifest there is no manifest_day_id to send the entry for.
			if(daily_manifest == null)
			{
				hideProgress();
				Toast.makeText(getApplicationContext(), "No manifests found.", Toast.LENGTH_LONG).show();
				return;
			}
			// Every field is sent as a JSON string, including value and manifest_day_id; user text
			// goes through jsonEscape first so quotes or line breaks in it keep the array well
			// formed.
			String send_data = "[{\"manifest_id\":\"%s\",\"rma_number\":\"%s\",\"parts_number\":\"%s\",\"person\":\"%s\",\"invoice_number\":\"%s\",\"value\":\"%s\",\"reason\":\"%s\"}]";
			send_data = String.format(send_data, daily_manifest.manifest_day_id, jsonEscape(rma_number), jsonEscape(parts_number),
					jsonEscape(person), jsonEscape(invoice_number), jsonEscape(value), jsonEscape(reason));
			info.send_temp_data = send_data;
			
			// The callbacks run after the send completes, which is why add_no_more is declared
			// final and captured here.
			RmaInfo.DoRetry(new ModelDelegates.UniversalDelegate() {
				
				@Override
				public void CallFailedWithError(String errorString) {
					hideProgress();
					Toast.makeText(getApplicationContext(), errorString, Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void CallDidSuccess(ServiceResponse serviceResponse) {
					hideProgress();
					Toast.makeText(getApplicationContext(), "successfully your data send", Toast.LENGTH_LONG).show();
					if(add_no_more)
					{
						Intent intent = new Intent(getApplicationContext(),
								 AmountActivity.class);
						
						intent.putExtra("route_id",route_id);
						intent.putExtra("manifaste_id",manifest_id);
						startActivity(intent);
						finish();
					}
					else
						initialControls();
				}
			}, info, 0);
		}
		else
		{
			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
		}
	}

	// escapes user text so it cannot break out of a JSON string value
	private static String jsonEscape(String text)
	{
		// Backslashes are replaced first; done later, they would double the backslashes added for
		// quotes and line breaks. For example a"b becomes a\"b.
		return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public void initialControls()
	{
		edtRmaNumber.setText("");
		edtPartNumber.setText("");
		edtPerson.setText("");
		edtInvoiceNumber.setText("");
		edtValue.setText("");
		edtReason.setText("");
		// The total is cleared here because emptying edtValue alone does not recalculate it.
		edtTotalAmount.setText("");
	}

	/**
	 * Treats tax_cal as a percentage added on top of the value: 100 with tax 8.25 gives 100 * 8.25
	 * / 100 = 8.25, plus 100 = 108.25. With no usable tax text the value comes back unchanged. A
	 * value that does not parse throws NumberFormatException to the caller, which the TextWatcher
	 * catches.
	 */
	public double CalculateTax(String txt_value)
	{
		double value = Double.parseDouble(txt_value);
		if(this.tax_cal!=null && this.tax_cal.length() > 0 && !this.tax_cal.equalsIgnoreCase("null")){
			try{
				double tax_value = Double.parseDouble(this.tax_cal);
				final_amt = (value * tax_value) / 100;
				final_amt = final_amt + value;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			final_amt = value;
		}
		
		return final_amt;
	}

}
