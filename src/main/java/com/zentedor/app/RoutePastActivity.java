/*
 * Shows the user's past routes as a read-only list. After the back image is wired, loadData asks
 * the RoutePastList singleton for routes through a callback. A non-empty result goes to BindData
 * and ListViewCustomAdapter; an empty result or an error opens AlertBack, whose OK button closes
 * the screen. Data loads once, in onCreate, so the list is not refreshed when the screen comes
 * back to the foreground. Rows reuse the pending-route row layout with its accept and reject
 * buttons hidden.
 */
package com.zentedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RoutePastInfo;
import com.zentedor.modellist.RoutePastList;

import java.util.ArrayList;

public class RoutePastActivity extends BaseActivity
{
    /**
     * The list only gets an adapter after a load that returns at least one route.
     */
    ListView lstMain;
    /**
     * Replaced by a new instance on each BindData; the constructor keeps a reference to the loaded
     * list rather than a copy.
     */
    ListViewCustomAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_past);
        ShowActionBar("PAST ROUTES");
        lstMain = (ListView) findViewById(R.id.lstMain);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the back image through onBackPressed so it acts like the system back key.
                RoutePastActivity.this.onBackPressed();
            }
        });


        // This is the only call to loadData, so one load happens per activity instance.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_past, menu);
        return true;
    }

    public void loadData()
    {
        // Both callback paths call hideProgress before doing anything else, so the indicator is
        // cleared whether the load succeeds or fails.
        showProgress();
        RoutePastList.Instance().loadRoute(new ModelDelegates.ModelDelegate<RoutePastInfo>()
        {

            @Override
            public void ModelLoaded(ArrayList<RoutePastInfo> modelInfos)
            {
                hideProgress();
                // A null list and an empty list are handled the same way: both end in an alert
                // that closes the screen.
                if (modelInfos != null && modelInfos.size() > 0)
                {

                    BindData(modelInfos);
                }
                else
                {
                    AlertBack("No Routes Found.", "Alert");
                }
            }

            @Override
            public void ModelLoadFailedWithError(String err)
            {
                hideProgress();
                // The error text from the model layer is shown unchanged as the dialog message.
                AlertBack(err, "Error");
            }
        });
    }

    @Override
    public void AlertBack(String msg, String title)
    {
        // The dialog cannot be cancelled, so the back key and outside taps leave it open; only OK
        // closes it, and OK also finishes the activity, so every alert raised here ends the
        // screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(RoutePastActivity.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
                finish();
            }
        });

        AlertDialog alert = builder.create();
        alert.setTitle(title);
        if (!alert.isShowing())
        {
            alert.show();
        }

    }

    public void BindData(ArrayList<RoutePastInfo> modelInfos)
    {
        // Each call builds a fresh adapter over the given list instead of updating an existing
        // one.
        adapter = new ListViewCustomAdapter(RoutePastActivity.this, modelInfos);
        lstMain.setAdapter(adapter);

    }

    /**
     * Maps each RoutePastInfo in the list to one row; the row count follows the list size.
     */
    public class ListViewCustomAdapter extends BaseAdapter
    {

        public Activity context;
        LayoutInflater inflater;
        ArrayList<RoutePastInfo> m_list;

        public ListViewCustomAdapter(Activity context, ArrayList<RoutePastInfo> list)
        {
            super();
            this.context = context;
            m_list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount()
        {
            // BindData only passes lists that were already checked to be non-null and non-empty.
            return m_list.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated once and its child views are cached in a Holder stored as the
            // view's tag; a recycled row gets that Holder back and skips the findViewById lookups.
            Holder holder = null;
            if (convertView == null)
            {

                holder = new Holder();
                convertView = inflater.inflate(R.layout.custom_pending_route, null);
                holder.name = (TextView) convertView.findViewById(R.id.txtHeader);
                holder.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
                holder.txtContractor = (TextView) convertView.findViewById(R.id.txtContractor);
                holder.txtStart = (TextView) convertView.findViewById(R.id.txtStart);
                holder.txtEnd = (TextView) convertView.findViewById(R.id.txtEnd);
                holder.btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
                holder.btnReject = (Button) convertView.findViewById(R.id.btnReject);
                convertView.setTag(holder);

            }
            else
            {
                holder = (Holder) convertView.getTag();
            }
            // Texts are set only for a non-null item, so a recycled row bound to a null entry
            // keeps the previous route's text.
            final RoutePastInfo r_info = m_list.get(position);
            if (r_info != null)
            {
                holder.name.setText(r_info.name);
                holder.txtLocation.setText(r_info.location_name);
                holder.txtContractor.setText(r_info.contractor_name);
                // A missing value, an empty value or the literal text "null" in any letter case
                // shows "-". Any other value is converted by Utils.getFormatedDate from the
                // yyyy-MM-dd pattern to MM/dd/yyyy.
                if (r_info.rcr_start_date != null && r_info.rcr_start_date.length() > 0 &&!r_info.rcr_start_date.equalsIgnoreCase("null"))
                {
                    String strStart=Utils.getFormatedDate(r_info.rcr_start_date, "yyyy-MM-dd", "MM/dd/yyyy");
                    holder.txtStart.setText(strStart);
                }
                else
                {
                    holder.txtStart.setText("-");
                }

                // The end date follows the same rule as the start date.
                if (r_info.rcr_end_date != null && r_info.rcr_end_date.length() > 0 && !r_info.rcr_end_date.equalsIgnoreCase("null"))
                {
                    String strEnd=Utils.getFormatedDate(r_info.rcr_end_date, "yyyy-MM-dd", "MM/dd/yyyy");
                    holder.txtEnd.setText(strEnd);
                }
                else
                {

                    holder.txtEnd.setText("-");
                }
            }

            // Past routes can no longer be accepted or rejected
            holder.btnAccept.setVisibility(View.GONE);
            // This runs on every bind, outside the null check, so no row shows either button even
            // though the shared layout contains them.
            holder.btnReject.setVisibility(View.GONE);


            return convertView;
        }

        /**
         * Caches a row's child views so that rebinding a recycled row avoids repeated lookups.
         */
        public class Holder
        {

            TextView name;
            TextView phone;
            TextView txtLocation;
            TextView txtContractor;
            TextView txtStart;
            TextView txtEnd;
            Button btnSet;
            Button btnAccept;
            Button btnReject;

        }
    }
}
