/*
 * Lists pending routes and lets the user accept or reject each one. loadData runs in onResume, so
 * the list reloads every time the screen returns, including after AcceptPendingRouteActivity
 * closes. A non-empty result is bound through ListViewCustomAdapter; an empty list or an error
 * opens AlertBack, which finishes the screen. A row's Accept button opens
 * AcceptPendingRouteActivity with the route's ID. Its Reject button opens a notes dialog, held in
 * DialogForCard, that sends the reason through RoutePendingList.RejectCall and reloads the list
 * when the response status is "success".
 */
package com.zentedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RoutePendingInfo;
import com.zentedor.modellist.RoutePendingList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RoutePendingActivity extends BaseActivity
{
    ListView lstMain;
    ListViewCustomAdapter adapter;
    /**
     * Holds the most recent reject dialog. Each Reject call overwrites it, and the success
     * callback dismisses whichever dialog it points to at that moment.
     */
    Dialog DialogForCard;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_pending);
        ShowActionBar("PENDING ROUTES");
        lstMain = (ListView) findViewById(R.id.lstMain);


        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                RoutePendingActivity.this.onBackPressed();
            }
        });

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Also runs right after onCreate on first launch. If the user rejects the last remaining
        // route, the reload comes back empty, "No Routes Found." appears, and OK closes the
        // screen.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_pending, menu);
        return true;
    }

    @Override
    public void back_click() {
        // Forwards the base class's back hook to the standard back behaviour.
        onBackPressed();
    }

    @Override
    public void AlertBack(String msg, String title)
    {
        // Works as on the past-routes screen: the dialog cannot be cancelled, and its only button
        // dismisses it and finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(RoutePendingActivity.this);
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

    public void loadData()
    {
        // hideProgress runs first in both callbacks, so the indicator is cleared on success, on an
        // empty result and on failure.
        showProgress();
        RoutePendingList.Instance().loadRoute(new ModelDelegates.ModelDelegate<RoutePendingInfo>()
        {

            @Override
            public void ModelLoaded(ArrayList<RoutePendingInfo> modelInfos)
            {
                hideProgress();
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
                AlertBack(err, "Error");
            }
        });
    }

    public void BindData(ArrayList<RoutePendingInfo> modelInfos)
    {
        // Each load, including the reload after a reject, swaps in a new adapter over the freshly
        // returned list.
        adapter = new ListViewCustomAdapter(RoutePendingActivity.this, modelInfos);
        lstMain.setAdapter(adapter);

    }

    public class ListViewCustomAdapter extends BaseAdapter
    {

        public Activity context;
        LayoutInflater inflater;
        ArrayList<RoutePendingInfo> m_list;

        public ListViewCustomAdapter(Activity context, ArrayList<RoutePendingInfo> list)
        {
            super();
            this.context = context;
            m_list = list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount()
        {
            return m_list.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Unlike the past-routes adapter, this adapter returns the real item and a derived ID.
            return m_list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row IDs come from each item's hashCode, so they depend on how RoutePendingInfo
            // defines hashCode.
            return m_list.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated once and its child views are cached in a Holder tag; recycled
            // rows reuse that Holder.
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

            // The variable is final so that the click listeners below can capture the route bound
            // to this position.
            final RoutePendingInfo r_info = m_list.get(position);
            if (r_info != null)
            {
                holder.name.setText(r_info.name);
                holder.txtLocation.setText(r_info.location_name);
                holder.txtContractor.setText(r_info.contractor_name);
                // A null value, an empty value or the text "null" in any letter case shows "-".
                // Any other value is reformatted from yyyy-MM-dd to MM/dd/yyyy.
                if (r_info.rcr_start_date != null && r_info.rcr_start_date.length() > 0 && !r_info.rcr_start_date.equalsIgnoreCase("null"))
                {

                    String strStart=Utils.getFormatedDate(r_info.rcr_start_date, "yyyy-MM-dd", "MM/dd/yyyy");
                    holder.txtStart.setText(strStart);
                }
                else
                {
                    holder.txtStart.setText("-");
                }

                // The end date is handled with the same rule as the start date.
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

            // The listeners are set on every bind, not only when the view is inflated. This way a
            // recycled row's buttons act on the route it now shows instead of the one it first
            // held.
            holder.btnAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(RoutePendingActivity.this, AcceptPendingRouteActivity.class);
                    // The route's getID value is passed under the extra key "PENDINGROUTEID".
                    intent.putExtra("PENDINGROUTEID", r_info.getID());
                    startActivity(intent);
                }
            });

            holder.btnReject.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Reject(r_info);
                }
            });

            return convertView;
        }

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


    /**
     * Builds a custom dialog for one route. Continue checks the notes and submits the rejection;
     * Cancel closes the dialog without any call.
     */
    public void Reject(final RoutePendingInfo pendingInfo)
    {

        DialogForCard = new Dialog(RoutePendingActivity.this);
        DialogForCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        DialogForCard.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The width fills the screen and the height is fixed at 600 pixels, whatever the screen
        // density.
        DialogForCard.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, 600);
        View dialogView;
        dialogView = getLayoutInflater().inflate(R.layout.dialog_reject_pending_route, null);


        final EditText edtNotes = (EditText) dialogView.findViewById(R.id.edtNotes);
        RelativeLayout llContinue = (RelativeLayout) dialogView.findViewById(R.id.llContinue);
        RelativeLayout llCancel = (RelativeLayout) dialogView.findViewById(R.id.llCancel);


        llContinue.setOnClickListener(new View.OnClickListener()
        {


            @Override
            public void onClick(View v)
            {
                // With a null route, Continue does nothing and the dialog stays open.
                if (pendingInfo != null)
                {
                    String strNotes = edtNotes.getText().toString();

                    // Empty notes are refused with a toast. Notes made only of spaces pass,
                    // because the length is checked without trimming.
                    if (strNotes.length() <= 0)
                    {

                        Toast.makeText(getApplicationContext(), "Please enter reason for reject.", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Both callbacks hide this progress indicator.
                        showProgress();
                        RoutePendingList.Instance().RejectCall(pendingInfo, strNotes, new ModelDelegates.UniversalDelegate()
                        {

                            @Override
                            public void CallFailedWithError(String err)
                            {
                                // On a failed call the dialog stays open, so the user can edit the
                                // notes and press Continue again.
                                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                                hideProgress();
                            }

                            @Override
                            public void CallDidSuccess(ServiceResponse response)
                            {
                                hideProgress();
                                // A null or empty response body counts as failure: the generic
                                // toast is shown and the dialog stays open.
                                if (response.RawResponse != null && response.RawResponse.length() > 0)
                                {
                                    try
                                    {

                                        JSONObject jObj = new JSONObject(response.RawResponse);
                                        // optString returns an empty string for a missing key, so
                                        // a response without "status" counts as not successful and
                                        // the dialog stays open.
                                        String state = jObj.optString("status");
                                        String msg = jObj.optString("msg");
                                        if (state.equalsIgnoreCase("success"))
                                        {
                                            // Reload the list so the rejected route disappears
                                            RoutePendingActivity.this.DialogForCard.dismiss();
                                            // ClearDB is called before loadData so that the reload
                                            // runs after the clear.
                                            RoutePendingList.Instance().ClearDB();
                                            loadData();

                                        }


                                        // The server's msg is shown whether or not the status is
                                        // success; a response without "msg" produces an empty
                                        // toast.
                                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                    catch (JSONException e)
                                    {
                                        // Unparseable JSON shows the generic message; the dialog
                                        // stays open.
                                        e.printStackTrace();
                                        Toast.makeText(getApplicationContext(), "OOps! Something went wrong.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(), "OOps! Something went wrong.", Toast.LENGTH_SHORT).show();

                                }


                            }
                        });
                    }

                }

            }

        });

        llCancel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Cancel only closes the dialog; nothing is sent.
                DialogForCard.dismiss();
            }
        });


        DialogForCard.setContentView(dialogView);
        // The keyboard stays hidden when the dialog opens, even though it contains a text field.
        DialogForCard.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Because the dialog cannot be cancelled, the back key and outside taps leave it open;
        // only Cancel or a successful reject closes it.
        DialogForCard.setCancelable(false);

        DialogForCard.show();


    }
}
