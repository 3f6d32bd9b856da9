/*
 * Shows one manifest entry's delivery details as read-only fields and offers three next steps.
 * onCreate reads the route and manifest ids from the extras, shows the route's name in the message
 * view, and fills the fields through loadData from the stored DailyManifasteInfo. The RMA, retry
 * and continue panels each start their own screen and pass on both ids unchanged.
 */
package com.zentedor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.RouteInfo;

public class DeliveryOptionActivity extends BaseActivity {

	EditText edtNoUnite, edtCustomer, edtCompany, edtAddress, edtSignReqired,
	edtPicReqired, edtCod, edtDeliveryInst, edtTime;
	RelativeLayout llRMA, llRetry, llContinue;
	int route_id, manifest_id;
	TextView txtmessage;
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_option_form);
		// Keeps the soft keyboard hidden as the screen opens over fields that loadData disables.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras both ids stay 0, and the fields are filled only if the manifest lookup in
		// loadData returns an entry.
		if(bundle!= null){
			route_id = bundle.getInt("route_id");
			// The key is spelled manifaste_id here and in every intent this screen sends, so
			// senders must use that same spelling.
			manifest_id = bundle.getInt("manifaste_id");
		}
		
		ShowActionBar("DELIVERY DETAILS");

		txtmessage = (TextView) findViewById(R.id.txtMessage);
		
		if(route_id != 0 ){
			RouteInfo route = RouteInfo.getRouteInfoById(route_id);
			if(route != null ){
				txtmessage.setText(route.name);
			}
		}
		
		llRetry = (RelativeLayout) findViewById(R.id.llRetry);
		llRMA = (RelativeLayout) findViewById(R.id.llRMA);
		llContinue = (RelativeLayout) findViewById(R.id.llContinue);

		edtNoUnite = (EditText) findViewById(R.id.edtNoUnite);
		edtCustomer = (EditText) findViewById(R.id.edtCustomer);
		edtCompany = (EditText) findViewById(R.id.edtCompany);
		edtAddress = (EditText) findViewById(R.id.edtAddress);
		edtSignReqired = (EditText) findViewById(R.id.edtSignReqired);
		edtPicReqired = (EditText) findViewById(R.id.edtPicReqired);
		edtCod = (EditText) findViewById(R.id.edtCod);
		edtDeliveryInst = (EditText) findViewById(R.id.edtDeliveryInst);
		edtTime = (EditText) findViewById(R.id.edtTime);
		
		loadData();

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Each panel starts its screen on top of this one without finishing it, so back returns
		// here.
		llRMA.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						RMAActivity.class);
					intent.putExtra("route_id", route_id);
					intent.putExtra("manifaste_id", manifest_id);
					startActivity(intent);
			}
		});

		llRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(),
						RetryActivity.class);
					intent.putExtra("route_id", route_id);
					intent.putExtra("manifaste_id", manifest_id);
					startActivity(intent);
			}
		});

		llContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AmountActivity.class);
					intent.putExtra("route_id", route_id);
					intent.putExtra("manifaste_id", manifest_id);
					startActivity(intent);
			}
		});
		
		// The route name is set again after the listeners. This lookup runs even for route_id 0
		// and still sets the text only when a route is found.
		RouteInfo route = RouteInfo.getRouteInfoById(route_id);
		if(route != null ){
			txtmessage.setText(route.name);
		}
		
	}

	public void loadData() {

		DailyManifasteInfo details = DailyManifasteInfo.getDailyManifestInfoById(manifest_id);
		
		if(details != null){
			edtNoUnite.setText(String.valueOf(details.num_of_units));
			edtNoUnite.setEnabled(false);
			
			edtCustomer.setText(details.customer_number);
			edtCustomer.setEnabled(false);
			
			edtCompany.setText(details.company_name);
			edtCompany.setEnabled(false);
			
			// The address spans three lines. For address a, address_two b, city c, state d and zip
			// e it reads a,b, then c,d, then e.
			String address = details.address + "," + details.address_two
					+ "\n" + details.city + "," + details.state + "\n"
					+ details.zip;
			edtAddress.setText(address);
			edtAddress.setEnabled(false);
			
			
			// The two required flags are shown as Yes or No text rather than as their boolean
			// values.
			if(details.signature_required){
				
				edtSignReqired.setText("Yes");
				
			}else{
			
				edtSignReqired.setText("No");
			}
			edtSignReqired.setEnabled(false);
			
			if(details.picture_required){
				
				edtPicReqired.setText("Yes");
				
			}else{
			
				edtPicReqired.setText("No");
			}
			edtPicReqired.setEnabled(false);
			edtCod.setText(details.payment_required);
			edtCod.setEnabled(false);
			
			edtDeliveryInst.setText(details.intructions);			
			edtDeliveryInst.setEnabled(false);
			
			edtTime.setText(details.time_to_deliver);
			edtTime.setEnabled(false);
		}
	}
}
