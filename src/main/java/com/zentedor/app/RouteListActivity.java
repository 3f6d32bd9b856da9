/*
 * Shows a list of active routes and holds the screen behind a once-a-day server sync. On creation,
 * the clock time and a stored preference flag decide whether a blocking alert asks for a sync.
 * Each resume, event and sync result reloads routes through RouteList and binds a fresh adapter.
 * Each row's buttons follow the route's status, break state, manifest and delivery fields, and
 * lead to check-in, check-out, manifest, delivery or missing-part screens, or send a break call.
 * One ProgressDialog built in onCreate serves every blocking wait, while the sync area's spinner
 * and the application-wide progress flag track a running sync.
 */
package com.zentedor.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.SigSemiBold;
import com.zentedor.common.Utils;
import com.zentedor.internetbroadcast.SyncHelper;
import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.DailyManifasteList;
import com.zentedor.modellist.RouteList;
import com.zentedor.servicehelper.ServiceResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity itself listens for clicks only to handle the sync area; the back arrow and the row
 * buttons use their own anonymous listeners.
 */
public class RouteListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced on every BindData call rather than updated in place.
     */
    ListViewCustomAdapter adapter;
    ListView lstMain;
    ImageView back;

    /**
     * Passed to RouteList.loadRoute as its load argument on resume, event and break reloads, while
     * sync reloads pass true instead. Stays true when the intent has no extras, but becomes false
     * when extras exist without a "refresh" key, since Bundle.getBoolean defaults to false.
     */
    boolean is_refresh_data = true;

    /**
     * rlSync is the tap target for a manual sync; imgSync and pbar swap visibility through
     * startProgress and stopProgress.
     */
    RelativeLayout rlSync;
    TextView txtSync;
    ImageView imgSync;
    ProgressBar pbar;

    /**
     * Every loaded route's id is appended on each successful load and the list is not cleared
     * here, so ids from each load accumulate.
     */
    ArrayList<Integer> route_ids = new ArrayList<Integer>();

    //daily refresh variables...
    SharedPreferences settings;
    /**
     * Holds "is_already_refresh", the daily sync flag. loadCurrentTime resets it to false in the
     * afternoon, and a successful syncHelper(true) sets it back to true.
     */
    SharedPreferences.Editor editor;
    /**
     * Copy of the stored flag, read during the morning check in loadCurrentTime; true until that
     * check runs.
     */
    boolean is_daily_refresh = true;

    /**
     * Shared by all showProgress and hideProgress calls; it is built in onCreate, so the null
     * checks only matter before that.
     */
    ProgressDialog m_pd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.route_list);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            is_refresh_data = bundle.getBoolean("refresh");
        }

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();
        m_pd = new ProgressDialog(this);
        m_pd.setMessage(Html.fromHtml("Please wait..."));
        // Non-cancelable so a back press cannot dismiss the wait while a load or sync callback is
        // pending.
        m_pd.setCancelable(false);

        imgSync = (ImageView) findViewById(R.id.imgSync);
        SigSemiBold txtTag = (SigSemiBold) findViewById(R.id.txtTag);
        txtSync = (TextView) findViewById(R.id.txtSync);
        rlSync = (RelativeLayout) findViewById(R.id.rlSync);
        pbar = (ProgressBar) findViewById(R.id.pbar);


        // Start the sync area in its idle state: icon shown, label and spinner hidden.
        txtSync.setVisibility(View.GONE);
        imgSync.setVisibility(View.VISIBLE);
        rlSync.setOnClickListener(this);
        pbar.setVisibility(View.GONE);

        txtTag.setText("ACTIVE ROUTES");
        txtTag.setTextColor(Color.parseColor("#ffffff"));
        back = (ImageView) findViewById(R.id.imgBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lstMain = (ListView) findViewById(R.id.lstMain);
        ImageView back = (ImageView) findViewById(R.id.imgBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // False only when the morning check finds the daily sync still due; then a non-cancelable
        // alert asks for a sync.
        if (!loadCurrentTime()) {
            HardAlertBack();
        }

    }


    /**
     * Reloads on the main thread whenever a MapListRefreshEvent is posted, showing the blocking
     * dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MapListRefreshEvent evt) {
        loadData(is_refresh_data, true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Decides whether the screen may be used without a sync by reading the local clock as 12-hour
     * text. For "09:15:30 AM", substring(0,2) gives "09" and substring(9,11) gives "AM"; hour 9 is
     * not below 7, so the stored "is_already_refresh" flag (default true) is returned. Only an AM
     * hour of 7 or later with a false flag yields false; every PM time and any marker other than
     * AM or PM yields true.
     */
    private boolean loadCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
        Date date = Calendar.getInstance().getTime();
        String currentDateTimeString = sdf.format(date);;

        String HH = currentDateTimeString.substring(0,2);
        // Positions 9 and 10 hold the AM/PM marker, given the fixed width of the "hh:mm:ss aa"
        // pattern.
        String type = currentDateTimeString.substring(9,11);
        int msgLen = currentDateTimeString.length();

        if (type.equalsIgnoreCase("AM")) {
            // Midnight formats as "12" under hh, so 12 AM skips this branch and goes to the flag
            // check.
            if (Integer.parseInt(HH) < 7) {
                return true;
            } else {
                is_daily_refresh = settings.getBoolean("is_already_refresh", true);
                if (is_daily_refresh == true) {
                    return true;
                }
                return false;
            }
        } else if (type.equalsIgnoreCase("PM")) {
            // Hour 12 and hours 4 through 11 PM pass this test and mark the daily sync as due
            // again. The next morning check from 7 AM then asks for a sync until syncHelper(true)
            // succeeds. Hours 1 to 3 PM leave the flag alone.
            if (Integer.parseInt(HH) > 3) {
                editor.putBoolean("is_already_refresh", false);
                // commit writes synchronously, so the flag is stored before onCreate continues.
                editor.commit();
                return true;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Shows the spinner in place of the sync icon; the change is posted through runOnUiThread so
     * callers on any thread can use it.
     */
    public void startProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pbar.setVisibility(View.VISIBLE);
                imgSync.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reverses startProgress, putting the sync icon back in place of the spinner.
     */
    public void stopProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                pbar.setVisibility(View.GONE);
                imgSync.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Fetches routes through RouteList and rebinds the list from the delegate callbacks. is_load
     * is handed to loadRoute unchanged. show_progress decides whether the blocking dialog is shown
     * before the call and hidden in either callback, so the show and the hide stay paired.
     */
    public void loadData(boolean is_load, final boolean show_progress) {
        if (show_progress) {
            showProgress();
        }
        RouteList.Instance().loadRoute(new ModelDelegates.ModelDelegate<RouteInfo>() {
            @Override
            public void ModelLoaded(final ArrayList<RouteInfo> m_list) {
                if (show_progress) {
                    hideProgress();
                }

                // An empty or null result empties the list and shows an alert.
                if (m_list != null && m_list.size() > 0) {
                    for (int i = 0; i < m_list.size(); i++) {
                        RouteInfo info = m_list.get(i);
                        // route_ids gets every id, including repeats from earlier loads.
                        route_ids.add(info.route_id);
                    }
                    BindData(m_list);
                } else {
                    BindData(new ArrayList<RouteInfo>());
                    // Binding an empty list first clears rows left from an earlier load, then the
                    // alert appears.
                    AlertBack("No Routes Found.", "Alert");
                }
                getYesterdayDateString();
            }

            @Override
            public void ModelLoadFailedWithError(String error) {
                if (show_progress) {
                    hideProgress();
                }
                // On failure, any previously bound adapter stays in place; only the error text is
                // shown.
                AlertBack(error, "Error");
            }
        }, is_load);
    }

    /**
     * Runs a full server sync when a connection exists. is_from_dummy is true only when called
     * from HardAlertBack, and only then is the daily flag written. AdlApplication's progress flag
     * stays set for the whole sync, so onClick refuses a second start. Both callbacks clear the
     * flags, hide the dialog and reload with is_load true.
     */
    public void syncHelper(final boolean is_from_dummy) {
        if (NetworkConnectivity.isConnected()) {
            showProgress("Start Sync With Server...");
            AdlApplication.setProgress(true);
            AdlApplication.setSync(true);
            SyncHelper.Instance().startSync(new ModelDelegates.UniversalDelegate() {
                // Failure leaves the daily sync due, says the data is not synced and reloads
                // the list.
                @Override
                public void CallFailedWithError(String error) {
                    if (is_from_dummy) {
                        editor.putBoolean("is_already_refresh", false);
                        editor.commit();
                    }
                    hideProgress();
                    AdlApplication.setSync(false);
                    AdlApplication.setProgress(false);
                    Toast.makeText(getApplicationContext(), "Your data is not synced with server.", Toast.LENGTH_LONG).show();
                    // The reload passes show_progress false because the sync dialog was just
                    // hidden.
                    loadData(true, false);
                }

                @Override
                public void CallDidSuccess(ServiceResponse resp) {
                    if (is_from_dummy) {
                        editor.putBoolean("is_already_refresh", true);
                        editor.commit();
                    }
                    hideProgress();
                    AdlApplication.setSync(false);
                    AdlApplication.setProgress(false);
                    Toast.makeText(getApplicationContext(), "Your data is synced with server.", Toast.LENGTH_LONG).show();
                    loadData(true, false);
                }
            });
        } else {
            Toast.makeText(getApplicationContext(), "Please check your connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new adapter per call rebuilds all row views from m_list.
     */
    public void BindData(ArrayList<RouteInfo> m_list) {
        adapter = new ListViewCustomAdapter(this, m_list);
        lstMain.setAdapter(adapter);
    }

    /**
     * Row adapter reading m_list directly. The list is held by reference, so changes made to its
     * RouteInfo objects in click handlers are seen on the next getView.
     */
    public class ListViewCustomAdapter extends BaseAdapter {

        ArrayList<RouteInfo> m_list;
        LayoutInflater inflater;
        public Activity context;
        /**
         * Set from the row's contractor pay type while binding; an unmatched pay type leaves the
         * value from the previously bound row.
         */
        int type;

        public ListViewCustomAdapter(Activity context, ArrayList<RouteInfo> m_list) {
            this.context = context;
            this.m_list = m_list;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            // loadData always passes a non-null list to BindData, so this size call has a list to
            // read.
            return m_list.size();
        }

        /**
         * getItem and getItemId carry no data; rows read m_list by position instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            // Holder pattern: child views are looked up once per inflated row and reused through
            // the view tag when ListView recycles convertView.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                // Inflated with a null parent, so the row root's layout params are not resolved
                // against the ListView.
                convertView = inflater.inflate(R.layout.route_custom_new, null);

                holder.name = (TextView) convertView.findViewById(R.id.txtHeader);
                holder.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
                holder.txtContractor = (TextView) convertView.findViewById(R.id.txtContractor);

                holder.txtStart = (TextView) convertView.findViewById(R.id.txtStart);
                holder.txtEnd = (TextView) convertView.findViewById(R.id.txtEnd);

                holder.btnConti = (Button) convertView.findViewById(R.id.btnConti);
                holder.btnPause = (Button) convertView.findViewById(R.id.btnPause);
                holder.btnAccept = (Button) convertView.findViewById(R.id.btnAccept);
                holder.btnReject = (Button) convertView.findViewById(R.id.btnReject);
                holder.btnStartDelivery = (Button) convertView.findViewById(R.id.btnStartDelivery);
                holder.llCheckedOut = (Button) convertView.findViewById(R.id.llCheckedOut);
                holder.llButtons = (LinearLayout) convertView.findViewById(R.id.llButtons);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            final RouteInfo r_info = m_list.get(position);

            if (r_info != null) {
                holder.name.setText(r_info.name);
                holder.txtLocation.setText(r_info.location_name);
                holder.txtContractor.setText(r_info.contractor_name);
                // Server values may be empty or the literal text "null", and those show "-".
                // Otherwise a yyyy-MM-dd value is reformatted to MM/dd/yyyy by
                // Utils.getFormatedDate.
                if (r_info.rcr_start_date != null && r_info.rcr_start_date.length() > 0 && !r_info.rcr_start_date.equalsIgnoreCase("null")) {
                    String date = Utils.getFormatedDate(r_info.rcr_start_date, "yyyy-MM-dd", "MM/dd/yyyy");
                    holder.txtStart.setText(date);
                } else {
                    holder.txtStart.setText("-");
                }
                if (r_info.rcr_end_date != null && r_info.rcr_end_date.length() > 0 && !r_info.rcr_end_date.equalsIgnoreCase("null")) {
                    String date = Utils.getFormatedDate(r_info.rcr_end_date, "yyyy-MM-dd", "MM/dd/yyyy");
                    holder.txtEnd.setText(date);
                } else {
                    holder.txtEnd.setText("-");
                }
            }

            // Every branch sets both views explicitly, because a recycled row may carry visibility
            // from another status. Check-In and Check-Out reuse btnAccept with different labels,
            // Checked-Out shows llCheckedOut instead, and No-Action or any unknown status shows
            // neither.
            if (r_info.status.equalsIgnoreCase("No-Action")) {
                holder.btnAccept.setVisibility(View.GONE);
                holder.llCheckedOut.setVisibility(View.GONE);
            } else if (r_info.status.equalsIgnoreCase("Check-In")) {
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnAccept.setText("CHECK-IN");
                holder.llCheckedOut.setVisibility(View.GONE);
            } else if (r_info.status.equalsIgnoreCase("Check-Out")) {
                holder.btnAccept.setVisibility(View.VISIBLE);
                holder.btnAccept.setText("CHECK-OUT");
                holder.llCheckedOut.setVisibility(View.GONE);
            } else if (r_info.status.equalsIgnoreCase("Checked-Out")) {
                holder.llCheckedOut.setVisibility(View.VISIBLE);
                holder.btnAccept.setVisibility(View.GONE);
            } else {
                holder.btnAccept.setVisibility(View.GONE);
                holder.llCheckedOut.setVisibility(View.GONE);
            }

            // Only a break_btn of "Continue" (any case) shows btnConti. "pause", other values,
            // empty or null hide both break buttons, and btnPause is hidden in every case.
            if (r_info.break_btn != null && !r_info.break_btn.equalsIgnoreCase("")) {
                if (r_info.break_btn != null && r_info.break_btn.equalsIgnoreCase("pause")) {
                    holder.btnPause.setVisibility(View.GONE);
                    holder.btnConti.setVisibility(View.GONE);
                } else if (r_info.break_btn != null && r_info.break_btn.equalsIgnoreCase("Continue")) {
                    holder.btnPause.setVisibility(View.GONE);
                    holder.btnConti.setVisibility(View.VISIBLE);
                } else {
                    holder.btnPause.setVisibility(View.GONE);
                    holder.btnConti.setVisibility(View.GONE);
                }
            } else {
                holder.btnPause.setVisibility(View.GONE);
                holder.btnConti.setVisibility(View.GONE);
            }

            // Sends the continue break call for this row's check_in_out_id. The list reloads after
            // success and failure alike, so the row redraws from fresh data.
            holder.btnConti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                    RouteList.Instance().doBreakCall(new ModelDelegates.UniversalDelegate() {
                        @Override
                        public void CallDidSuccess(ServiceResponse resp) {
                            hideProgress();
                            loadData(is_refresh_data, true);
                        }

                        @Override
                        public void CallFailedWithError(String error) {
                            hideProgress();
                            loadData(is_refresh_data, true);
                        }
                    }, r_info.check_in_out_id, conti);
                }
            });

            holder.btnPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgress();
                }
            });

            // btnReject is reused as the MANIFEST button, shown only for manifest routes whose
            // status is not No-Action.
            if (r_info.manifest == true && !r_info.status.equalsIgnoreCase("No-Action")) {
                holder.btnReject.setVisibility(View.VISIBLE);
                holder.btnReject.setText("MANIFEST");
            } else {
                holder.btnReject.setVisibility(View.GONE);
                holder.btnReject.setText("CHECK-IN");
            }
            // For delivery type 2 at Check-Out, the delivery button flag is set and persisted.
            // Nothing in this class clears it, so once shown the button stays.
            if(r_info.delivery_type == 2 && r_info.status.equalsIgnoreCase("Check-Out")){
                r_info.show_start_continue_delivery_button = true;
                try {
                    r_info.save();
                } catch (ActiveRecordException e) {
                    e.printStackTrace();
                }

            }
            if(r_info.show_start_continue_delivery_button){
                holder.btnStartDelivery.setVisibility(View.VISIBLE);
            }else {
                holder.btnStartDelivery.setVisibility(View.GONE);
            }
            // Stores the route id both in AdlApplication and as an intent extra before opening the
            // manifest screen.
            holder.btnReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent map = new Intent(RouteListActivity.this, DailyMenifaste.class);
                    AdlApplication.setRouteId(r_info.route_id);
                    map.putExtra("route_id", r_info.route_id);
                    startActivity(map);
                }
            });

            // Maps the pay type to a number: Block Pay 1, Route Pay 2, Stop Pay 3.
            if (r_info.contractor_pay_type.equalsIgnoreCase("Route Pay")) {
                type = 2;
            } else if (r_info.contractor_pay_type.equalsIgnoreCase("Stop Pay")) {
                type = 3;
            } else if (r_info.contractor_pay_type.equalsIgnoreCase("Block Pay")) {
                type = 1;
            }

            holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // btnAccept is visible only for Check-In and Check-Out, so the else branch
                    // handles Check-Out.
                    if (r_info.status.equalsIgnoreCase("Check-In")) {
                        // only the selected route is marked ready for its start location
                        for (RouteInfo info : m_list) {
                            if (info.route_id == r_info.route_id) {
                                info.isReadyForStartLocation = true;
                            } else {
                                info.isReadyForStartLocation = false;
                            }
                            try {
                                // Every route in the bound list is saved, so the ready flag is
                                // stored for all of them, not only the tapped one.
                                info.save();
                            } catch (ActiveRecordException e) {
                                e.printStackTrace();
                            }
                        }
                        Intent intent = new Intent(RouteListActivity.this, CheckIn.class);
                        intent.putExtra("route_id", r_info.route_id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(RouteListActivity.this, CheckOutActivity.class);
                        intent.putExtra("route_id", r_info.route_id);
                        startActivity(intent);
                    }


                }
            });


            holder.btnStartDelivery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the route by position from m_list at click time.
                    RouteInfo info = m_list.get(position);
                    // Type 2 goes straight to the multi-route delivery screen; any other type
                    // first asks whether all parts are accounted for.
                    if(info.delivery_type == 2){
                        Intent intent = new Intent(RouteListActivity.this, MultipleRouteDeliveryActivity.class);
                        intent.putExtra("route_id", info.route_id);
                        startActivity(intent);
                    }else{
                        ShowDialogForItem(info);
                    }

                }
            });

            return convertView;
        }

        public class Holder {
            TextView name, phone, txtStart, txtEnd, txtLocation, txtContractor;
            Button btnAccept, btnReject, btnSet, btnPause, btnConti, btnStartDelivery, llCheckedOut;
            LinearLayout llButtons;
        }
    }

    /**
     * Reloads on every resume, which also refreshes the list after returning from the check-in,
     * check-out, manifest or delivery screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(is_refresh_data, true);
    }

    /**
     * Break action names for RouteList.doBreakCall; only conti is passed here.
     */
    String conti = "continue";
    String pause = "pause";

    /**
     * Yes opens the start/continue delivery screen; No opens the missing-part screen with
     * is_from_all set. Both pass the route id and dismiss the dialog first.
     */
    public void ShowDialogForItem(final RouteInfo m_info) {
        final Dialog dialog = new Dialog(this);
        // requestFeature must precede the dialog's setContentView, which happens at the end of
        // this method.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        android.view.View view = inflater.inflate(R.layout.dialog_adl, null);

        TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
        RelativeLayout llYes = (RelativeLayout) view.findViewById(R.id.llYes);
        RelativeLayout llNo = (RelativeLayout) view.findViewById(R.id.llNo);

        txtMessage.setText("Are all parts accounted for?");

        llYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RouteListActivity.this, StartContinewDeliveryActivity.class);
                intent.putExtra("route_id", m_info.route_id);
                startActivity(intent);
            }
        });

        llNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), PartMissingActivity.class);
                intent.putExtra("is_from_all", true);
                intent.putExtra("route_id", m_info.route_id);
                startActivity(intent);
            }
        });


        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Loads the daily manifest for a route and date through DailyManifasteList. Both callbacks
     * only hide the dialog when show_progress was set, and the list passed to ModelLoaded is not
     * read.
     */
    public void loadDeliveryData(int route_id, String date, final boolean show_progress) {
        if (show_progress) {
            showProgress();
        }
        DailyManifasteList.Instance().loadDaily(new ModelDelegates.ModelDelegate<DailyManifasteInfo>(){
            @Override
            public void ModelLoaded(final ArrayList<DailyManifasteInfo> m_list) {
                if (show_progress) {
                    hideProgress();
                }
            }

            @Override
            public void ModelLoadFailedWithError(String error) {
                if (show_progress) {
                    hideProgress();
                }
            }
        },route_id,date);
    }


    /**
     * Builds yesterday's date in the America/New_York zone as year, month and day joined by
     * hyphens, with no zero padding: month 4 and day 9 give "-4-9" after the year. Subtracting one
     * day through Calendar handles month and year rollover. The yyyy/MM/dd formatter's output does
     * not feed the returned value.
     */
    private String getYesterdayDateString() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd");

        TimeZone ny = TimeZone.getTimeZone("America/New_York");
        Date getToday = new GregorianCalendar(ny).getTime();
        Calendar cal = new GregorianCalendar(ny);
        cal.add(Calendar.DAY_OF_MONTH,-1);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, hence the +1.
        int month =cal.get(Calendar.MONTH) + 1;
        int year =cal.get(Calendar.YEAR);
        dateFormat.format(cal.getTime()).replace("/","-");
        return String.valueOf(year) + "-" + String.valueOf(month) + "-" + String.valueOf(day);
    }

    @Override
    public void back_click() {
        onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // A manual sync passes false, so it never changes the daily flag. The application-wide
        // progress flag blocks a second sync while one runs.
        if (view == rlSync) {
            if (!AdlApplication.getProgress()) {
                syncHelper(false);
            } else {
                Toast.makeText(getApplicationContext(), "Your Sync process is already started.", Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Non-cancelable alert shown when the morning check fails. Okay starts syncHelper(true) when
     * connected, and its success stores the flag that lets the next check pass; without a
     * connection, only a toast is shown.
     */
    public void HardAlertBack() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(RouteListActivity.this);
        builder.setMessage("Please sync your data with server.")
                .setCancelable(false)
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (NetworkConnectivity.isConnected()) {
                                    syncHelper(true);
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Pleae check your connection.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle("ADL ALERT");
        if (!alert.isShowing()) {
            alert.show();
        }
    }

    @Override
    public void showProgress() {
        if (m_pd != null) {
            m_pd.setMessage(Html.fromHtml("Please wait..."));
            m_pd.show();
        }
    }


    @Override
    public void showProgress(String msg) {
        if (m_pd != null) {
            m_pd.setMessage(Html.fromHtml(msg));
            m_pd.show();
        }
    }

    @Override
    public void hideProgress() {
        // Dismisses the shared dialog whatever message it shows; calls are not counted, so one
        // hide ends overlapping waits.
        if (m_pd != null) {
            m_pd.dismiss();
        }
    }

    @Override
    public void AlertBack(String message, String Title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Okay",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle(Title);
        if (!alert.isShowing()) {
            alert.show();
        }
    }
}
