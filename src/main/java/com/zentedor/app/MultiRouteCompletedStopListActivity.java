/*
 * Shows a route's completed stops, each with customer, address, odometer and arrival and departure
 * times. onCreate reads the list from the local database and binds it to StopAdapter, or shows a
 * toast when nothing comes back. The ModelDelegate callbacks bind a delivered list the same way,
 * or toast the error.
 */
package com.zentedor.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.model.ModelDelegates.ModelDelegate;
import com.zentedor.model.MultiRouteCompletedStopInfo;

import java.util.ArrayList;

public class MultiRouteCompletedStopListActivity extends BaseActivity implements ModelDelegate<MultiRouteCompletedStopInfo> {

	ListView lstStops;
	int route_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiroute_completed_stops);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		ShowActionBar("Completed Stop");
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// Without extras route_id stays 0, and loadFromDB is called with 0.
			route_id = extras.getInt("route_id");
		}
		// back is not declared here; it is a field of BaseActivity.
		back = (ImageView)findViewById(R.id.imgBack);
		lstStops = (ListView)findViewById(R.id.lstStops);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Read on the UI thread during onCreate; a null or empty result leaves the list without an
		// adapter and shows the toast.
		ArrayList<MultiRouteCompletedStopInfo> m_list = MultiRouteCompletedStopInfo.loadFromDB(route_id);
		if (m_list != null && m_list.size() > 0)
		{
			StopAdapter adp = new StopAdapter(m_list);
			lstStops.setAdapter(adp);
		}
		else
		{
			Toast.makeText(MultiRouteCompletedStopListActivity.this,  "Something went wrong.\n Please try again",Toast.LENGTH_SHORT).show();
		}
	}

	public class StopAdapter extends BaseAdapter
	{

		LayoutInflater inflater;
		ArrayList<MultiRouteCompletedStopInfo> m_list;

		public StopAdapter(ArrayList<MultiRouteCompletedStopInfo> list)
		{
			m_list = list;
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			Holder holder = new Holder();
			// A new row is inflated on every call and arg1 is not reused.
			View view = inflater.inflate(R.layout.completed_stop_item, null);
			holder.txtTitle = (TextView)view.findViewById(R.id.txtCust);
			holder.txtAddress = (TextView)view.findViewById(R.id.txtAddress);
			holder.txtOdometer = (TextView)view.findViewById(R.id.txtOdometer);
			holder.txtDeparture = (TextView)view.findViewById(R.id.txtDeparture);
			holder.txtArrival = (TextView)view.findViewById(R.id.txtArrival);
			MultiRouteCompletedStopInfo m_info = m_list.get(arg0);
			if (m_info != null)
			{
				holder.txtTitle.setText(m_info.customer_and_company_name);
				holder.txtAddress.setText(m_info.address);
				// An odometer of 1520 shows as "Odometer Reading : 1520".
				holder.txtOdometer.setText("Odometer Reading : "+m_info.odometer);
				holder.txtDeparture.setText("Departure on "+m_info.departure_time);
				holder.txtArrival.setText("Arrival on "+m_info.arrival_time);
			}
			return view;
		}

	}

	public class Holder
	{
		TextView txtTitle;
		TextView txtAddress;
		TextView txtOdometer;
		TextView txtDeparture;
		TextView txtArrival;
	}

	@Override
	public void ModelLoaded(ArrayList<MultiRouteCompletedStopInfo> list) {
		// Replaces any adapter set in onCreate with one over the delivered list.
		hideProgress();
		if (list != null && list.size() > 0)
		{
			StopAdapter adp = new StopAdapter(list);
			lstStops.setAdapter(adp);
		}
		else
		{
			Toast.makeText(MultiRouteCompletedStopListActivity.this,  "Something went wrong.\n Please try again",Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void ModelLoadFailedWithError(String error) {
		// The error text from the delegate is shown as it is.
		hideProgress();
		Toast.makeText(MultiRouteCompletedStopListActivity.this, error, Toast.LENGTH_SHORT).show();
	}
}
