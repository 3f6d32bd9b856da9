/*
 * Offers three next steps after a delivery: return to store, depart to the next stop, or check
 * out. Each step opens its screen with route_id and keeps this one open. The system back action
 * returns to the route list with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.zentedor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.zentedor.model.RouteInfo;

public class MultiRouteOptionsScreenActivity extends BaseActivity implements OnClickListener {

	Button btnReturnToStore;
	Button btnDepartNext;
	Button btnCheckOut;
	int route_id;
	RouteInfo route_info;
	int manifest_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_selection_screen_for_multiple_route);
		ShowActionBar("Delivery Completed");
		Bundle m_data = getIntent().getExtras();
		if (m_data != null)
		{
			route_id = m_data.getInt("route_id");
			// The extra key is spelled "manifaste_id".
			manifest_id = m_data.getInt("manifaste_id");
			route_info = RouteInfo.getRouteInfoById(route_id);
		}
		// Falls back to the application's stored route id when there are no extras or route_id is
		// 0.
		if(route_id == 0)
		{
			route_id = AdlApplication.getRouteId();
		}
		btnReturnToStore = (Button)findViewById(R.id.btnReturnToStore);
		btnDepartNext = (Button)findViewById(R.id.btnDepartNext);
		btnCheckOut = (Button)findViewById(R.id.btnCheckOut);
		back = (ImageView)findViewById(R.id.imgBack);
		btnReturnToStore.setOnClickListener(this);
		btnDepartNext.setOnClickListener(this);
		btnCheckOut.setOnClickListener(this);
	}	

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MultiRouteOptionsScreenActivity.this, RouteListActivity.class);
		// If RouteListActivity is already in the task, the activities above it are closed and it
		// comes forward.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}



	@Override
	public void onClick(View v) 
	{
		if (v == btnReturnToStore)
		{
			Intent in = new Intent(MultiRouteOptionsScreenActivity.this, MultipleRouteDeliveryActivity.class);
			// The isReturnToStore flag is the only difference from Depart Next, which opens the
			// same screen without it.
			in.putExtra("isReturnToStore", true);
			in.putExtra("route_id", route_id);
			startActivity(in);
		}
		else if (v == btnDepartNext)
		{
			Intent l_intent = new Intent(MultiRouteOptionsScreenActivity.this, MultipleRouteDeliveryActivity.class);
			l_intent.putExtra("route_id", route_id);
			startActivity(l_intent);
		}
		else if(v == btnCheckOut)
		{
			Intent l_intent = new Intent(MultiRouteOptionsScreenActivity.this, CheckOutActivity.class);
			l_intent.putExtra("route_id", route_id);
			startActivity(l_intent);
		}
		else if (v == back)
		{
			// Same path as onBackPressed.
			Intent intent = new Intent(MultiRouteOptionsScreenActivity.this, RouteListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			this.finish();
		}
	}
}
