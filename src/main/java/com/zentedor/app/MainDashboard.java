/*
 * Runs the driver dashboard shown after login. Users without a stored login are sent back to the
 * login screen. The visible buttons depend on the user's role and contractor flag, and they open
 * the route, billing and invoice screens. Once fine location is granted, it binds and starts
 * LocationService, waits four seconds, then asks Google Play services to turn on high-accuracy
 * location. It also schedules a one-minute repeating alarm that starts LocationService, lists
 * tomorrow's routes for accept or reject, and pauses or resumes an ongoing route through break
 * calls, all sharing one progress dialog.
 */
package com.zentedor.app;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.Manifest;
import android.Manifest.permission;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zentedor.activerecordbase.ActiveRecordException;
import com.zentedor.common.NetworkConnectivity;
import com.zentedor.common.Utils;
import com.zentedor.internetbroadcast.SyncHelper;
import com.zentedor.model.CheckinInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.NextRouteInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.model.UserInfo;
import com.zentedor.modellist.NextDayRouteList;
import com.zentedor.modellist.RouteList;
import com.zentedor.modelmapper.LocationService;
import com.zentedor.servicehelper.ServiceHelper;
import com.zentedor.servicehelper.ServiceResponse;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.hypertrack.hyperlog.HyperLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity is its own click listener, so the Active, Pending and Past buttons share onClick
 * below, which tells them apart by object identity.
 */
public class MainDashboard extends Activity implements
        android.view.View.OnClickListener {
    Button btnActive, btnPast, btnBilling, btnPanding, btnSync, btnInvoice;
    /**
     * This one progress dialog is shared by sync, break calls, accept/reject calls and the
     * permission delay, so a hide from any of them dismisses it for all.
     */
    ProgressDialog m_pd = null;
    LocationService locationService;
    LocationRequest locationRequest;
    Status status;
    PendingResult<LocationSettingsResult> result;
    private static final int PERMISSION_REQUEST_CODE = 200;
    /**
     * Kept as a field so the reject dialog's Continue success callback and its Cancel button can
     * dismiss it. Each reject tap replaces the reference with a new dialog.
     */
    Dialog DialogForCard;
    ListView lstNextDayRoute;
    RelativeLayout rlroutepermission;
    ImageView imgLogout;
    TextView txtversion;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only handles results
     * that carry this code.
     */
    public static final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Set from the "trigger_type" extra. When the activity was opened from a notification, "1"
     * opens RoutePendingActivity and "3" opens RouteListActivity; other values open nothing.
     */
    String trigger_type;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dashboard);

        // Returns before anything else runs, because the code below dereferences
        // UserInfo.getUser() for role, keys and contractor flag.
        if(UserInfo.getUser()==null) {
            Toast.makeText(MainDashboard.this,"Pleasae login first",Toast.LENGTH_LONG).show();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
            return;
        }

        // A notification launch is recognised only by the presence of the "ISFROMNOTIFICATION"
        // key, whatever its value; "LINK" is read alongside it.
        Bundle b =getIntent().getExtras();
        if(b!=null){
            if(b.containsKey("ISFROMNOTIFICATION")){
                ISFROMNOTIFICATION = true;
                link = b.getString("LINK");
            }
            if (b.containsKey("trigger_type")) {
                trigger_type=b.getString("trigger_type");
            }
        }

        // This runs before m_pd is created on the next lines. When fine location is already
        // granted, doCallAfterPermissionGrant reaches showProgress while m_pd is still null, so no
        // progress dialog appears for that first wait.
        checkOtherAllPermission(this);

        m_pd = new ProgressDialog(this);
        m_pd.setMessage(Html.fromHtml("Start Sync with Server..."));
        m_pd.setCancelable(false);

        btnPanding = (Button) findViewById(R.id.btnPanding);
        rlroutepermission = (RelativeLayout) findViewById(R.id.rlroutepermission);
        lstNextDayRoute = (ListView) findViewById(R.id.lstNextDayRoute);
        btnActive = (Button) findViewById(R.id.btnActive);
        btnPast = (Button) findViewById(R.id.btnPast);
        btnSync = (Button) findViewById(R.id.btnSync);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // HyperLog returns a file containing its collected device logs. When that file
                    // does not exist, the tap does nothing.
                    File file = HyperLog.getDeviceLogsInFile(MainDashboard.this);   /* Return a file to which HyperLog writes logs */

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);

                    if(file.exists()){
                        sendIntent.setType("text/plain");
                        // Builds a content URI through the FileProvider authority formed from the
                        // package name plus ".fileprovider". The read-grant flag added next lets
                        // the chosen app open it.
                        Uri uri = FileProvider.getUriForFile(MainDashboard.this, getPackageName() + ".fileprovider", file);
                        sendIntent.putExtra(Intent.EXTRA_STREAM,uri );
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Driver App logfile Share");
                        sendIntent.putExtra(Intent.EXTRA_TEXT,"PFA");
                        startActivity(Intent.createChooser(sendIntent, "Share File"));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnBilling = (Button) findViewById(R.id.btnBilling);
        btnInvoice = (Button) findViewById(R.id.btnInvoice);
        btnInvoice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainDashboard.this, WebviewActivity.class);
                // Opens a web login with the user's apiKey and secretKey as query parameters and a
                // redirect to the contractor invoices page. The pieces are concatenated without
                // URL encoding, so the key values go in as stored.
                in.putExtra("url", ServiceHelper.BASEURL + "external/login?apiKey=" + UserInfo.getUser().apiKey + "&secretKey=" + UserInfo.getUser().secretKey + "&redirectUrl=" + ServiceHelper.BASEURL + "invoices/contractor");
                startActivity(in);
            }
        });

        btnBilling.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent in = new Intent(MainDashboard.this, WebviewActivity.class);
                // Same web login as the invoice button, but the redirect goes to the contractor
                // billing page with invoice_period=1.
                in.putExtra("url", ServiceHelper.BASEURL + "external/login?apiKey=" + UserInfo.getUser().apiKey + "&secretKey=" + UserInfo.getUser().secretKey + "&redirectUrl=" + ServiceHelper.BASEURL + "contractor/billing?invoice_period=1");
                startActivity(in);
            }
        });
        txtversion = (TextView) findViewById(R.id.txtversion);
        txtversion.setText("Version : "+BuildConfig.VERSION_NAME);

       imgLogout=(ImageView)findViewById(R.id.imgLogout);
       imgLogout.setOnClickListener(new OnClickListener() {

           @Override
           public void onClick(View arg0) {
               // This logout removes the stored user, routes and check-ins. Unlike the menu
               // logout, it leaves LocationService and its alarm running.
               UserInfo.DeleteUser();
               RouteList.Instance().ClearDB();
               CheckinInfo.ClearDB();
               Intent it = new Intent(getApplicationContext(),MainActivity.class);
               startActivity(it);
               MainDashboard.this.finish();

           }
       });

        btnActive.setOnClickListener(this);
        btnPanding.setOnClickListener(this);
        btnPast.setOnClickListener(this);

        // A subcontractor sees only the Active button; every other role sees all five buttons. A
        // null role counts as a non-subcontractor.
        if (UserInfo.getUser().role != null && UserInfo.getUser().role.equalsIgnoreCase("subcontractor")) {
            btnActive.setVisibility(View.VISIBLE);
            btnPanding.setVisibility(View.GONE);
            btnPast.setVisibility(View.GONE);
            btnBilling.setVisibility(View.GONE);
            btnInvoice.setVisibility(View.GONE);

        } else {
            btnActive.setVisibility(View.VISIBLE);
            btnPanding.setVisibility(View.VISIBLE);
            btnPast.setVisibility(View.VISIBLE);
            btnBilling.setVisibility(View.VISIBLE);
            btnInvoice.setVisibility(View.VISIBLE);
        }

        // Runs after the role branch and overrides it. For example, a non-subcontractor with
        // customer_contractor 1 ends up with only Active and Past visible.
        if (UserInfo.getUser().customer_contractor == 1) {
            btnPanding.setVisibility(View.GONE);
            btnBilling.setVisibility(View.GONE);
            btnInvoice.setVisibility(View.GONE);
        }

        btnSync.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkConnectivity
                        .isConnected()){
                    // The app-wide sync flag is raised before the sync starts; both syncHelper
                    // callbacks lower it again.
                    AdlApplication.setSync(true);
                    syncHelper();
                }else{
                    AlertBack("You dont have internet connection,please try again later.", "Alert");
                }
            }
        });
        // Only the notification path reaches this; trigger_type is dereferenced directly here.
        if(ISFROMNOTIFICATION){
            if(trigger_type.equalsIgnoreCase("1")){
                Intent i=new Intent(this, RoutePendingActivity.class);
                startActivity(i);
            }else if(trigger_type.equalsIgnoreCase("3")){
                Intent i=new Intent(this, RouteListActivity.class);
                startActivity(i);
            }
        }




        // 60 seconds, which setAlaram turns into a 60,000 ms first delay and repeat interval.
        setAlaram(60);


        // The first call shows next-day routes already stored locally. The delegate calls it again
        // once NextDayRouteList finishes loading, so the list refreshes with loaded data. A load
        // failure leaves the local list as shown.
        ShowNextRouteList();
        NextDayRouteList.Instance().loadRoute(new ModelDelegates.ModelDelegate<NextRouteInfo>() {
            @Override
            public void ModelLoaded(ArrayList<NextRouteInfo> models) {
                ShowNextRouteList();
            }

            @Override
            public void ModelLoadFailedWithError(String error) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads routes only while the application-level flag asks for the pause dialog.
        // loadRouteData clears that flag before showing the dialog, so each raise of the flag
        // yields at most one prompt.
        if (AdlApplication.isOnPauseDialogRequire()) {
            loadRouteData();
        }
    }

    /**
     * Loads routes and looks for the first one whose break_btn reads "Continue", which marks a
     * paused route. For example, routes with break_btn "Pause", "Continue" (id 42) and "Continue"
     * (id 7) give inout_id 42.
     */
    public void loadRouteData() {
        RouteList.Instance().loadRoute(
                new ModelDelegates.ModelDelegate<RouteInfo>(){
                    @Override
                    public void ModelLoadFailedWithError(String error) {

                    }
                    @Override
                    public void ModelLoaded(ArrayList<RouteInfo> models) {
                        boolean isBreak=false;
                        int inout_id=0;
                        if (models != null && models.size() > 0) {
                            for (int i = 0; i < models.size(); i++) {
                                RouteInfo mod = models.get(i);
                                if (mod.break_btn != null
                                        && mod.break_btn.equalsIgnoreCase("Continue")) {
                                    isBreak=true;
                                    inout_id=mod.check_in_out_id;
                                    break;
                                }
                            }
                        }
                        // Needs both a match and a non-zero check_in_out_id. A paused route whose
                        // id is 0 is treated as no paused route.
                        if(isBreak && inout_id!=0){
                            AdlApplication.setIsOnPauseDialogRequire(false);
                            // Only a failure is reported, as a toast; success needs no further
                            // action here.
                            showEnterDialog(inout_id, new ModelDelegates.UniversalDelegate() {

                                @Override
                                public void CallFailedWithError(String error) {
                                    Toast.makeText(MainDashboard.this, error, Toast.LENGTH_SHORT).show();
                                }
                                @Override
                                public void CallDidSuccess(ServiceResponse responseOject) {

                                }

                            });
                        }

                    }
                }, true);
    }

    /**
     * Schedules LocationService through a PendingIntent with request code 555. stopServiceLocation
     * rebuilds the same code and intent to cancel it.
     */
    public void setAlaram(long time) {
        PendingIntent mAlarmSender = null;
        // From Android 12 a PendingIntent must declare mutability, so FLAG_MUTABLE is used there.
        // Older versions use FLAG_UPDATE_CURRENT.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mAlarmSender = PendingIntent.getService(getApplicationContext(),
                    555, new Intent(getApplicationContext(),
                            LocationService.class), PendingIntent.FLAG_MUTABLE);
        } else {
            mAlarmSender = PendingIntent.getService(getApplicationContext(),
                    555, new Intent(getApplicationContext(),
                            LocationService.class), PendingIntent.FLAG_UPDATE_CURRENT);

        }
        AlarmManager am = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // time is in seconds. With time 60 the first trigger is now plus 60,000 ms, then every
        // 60,000 ms, as an RTC wakeup alarm.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            long firstTime = Calendar.getInstance().getTimeInMillis();
            am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime + (time * 1000),
                    (time * 1000), mAlarmSender);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    (time * 1000),  mAlarmSender);
        }
    }


    /**
     * Guarded by isShowing so repeated calls do not stack dialogs, and by the null check for calls
     * made before m_pd exists.
     */
    public void showProgress() {
        if (m_pd != null) {
            if (!m_pd.isShowing()) {
                m_pd.show();
            }
        }
    }


    public void hideProgress() {
        if (m_pd != null) {
            if (m_pd.isShowing()) {
                m_pd.dismiss();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_list, menu);
        return true;
    }

    /**
     * This menu logout also stops LocationService and cancels its alarm through
     * stopServiceLocation. It does not clear CheckinInfo.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.logout) {
            UserInfo.DeleteUser();
            RouteList.Instance().ClearDB();
            stopServiceLocation();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v == btnActive) {
            Intent i = new Intent(this, RouteListActivity.class);
            startActivity(i);
        } else if (v == btnPanding) {
            Intent i = new Intent(this, RoutePendingActivity.class);
            startActivity(i);
        } else if (v == btnPast) {
            Intent i = new Intent(this, RoutePastActivity.class);
            startActivity(i);
        }
    }

    /**
     * Non-cancelable, so the user must tap "Okay". The isShowing check is on a dialog that was
     * just created.
     */
    public void AlertBack(String msg, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setMessage(msg).setCancelable(false)
                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(title);
        if (!alert.isShowing()) {
            alert.show();
        }
    }

    /**
     * Shows progress while the sync runs. Success and failure both just hide it and clear the
     * app-wide sync flag, so the user gets no message either way.
     */
    public void syncHelper() {
        showProgress();

        SyncHelper.Instance().startSync(
                new ModelDelegates.UniversalDelegate() {

                    @Override
                    public void CallFailedWithError(String error) {
                        hideProgress();
                        AdlApplication.setSync(false);
                    }

                    @Override
                    public void CallDidSuccess(ServiceResponse response) {
                        hideProgress();
                        AdlApplication.setSync(false);
                    }

                });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Set in onCreate when the activity comes from a notification; decides whether trigger_type is
     * acted on.
     */
    boolean ISFROMNOTIFICATION = false;
    String link = "";
    /**
     * Becomes true once the location-settings resolution dialog has been launched. Nothing in this
     * class clears it, so after that settingsrequest only logs and returns.
     */
    boolean isOpenDialog = false;

    /**
     * Scans every stored route and keeps the check_in_out_id of the last one whose status is
     * "Check-Out". For example, routes 5 and 9 both at "Check-Out" give 9. A route with a null
     * status throws inside the try, which is logged and ends the scan with the id found so far.
     */
    @Override
    public void onBackPressed() {
        int inout_id = 0;
        try {
            List<RouteInfo> list = AdlApplication.Connection()
                    .findAll(RouteInfo.class);
            if (list != null && list.size() > 0) {
                ArrayList<RouteInfo> routes = new ArrayList<RouteInfo>(list);
                for (RouteInfo mod : routes) {
                    if (mod.status.equalsIgnoreCase("Check-Out")) {
                        inout_id = mod.check_in_out_id;
                    }

                }
            }
        } catch (Exception e) {
            Utils.LogException(e);
        }

        // A found route means one is in progress, so back asks to pause it before closing;
        // otherwise back behaves normally.
        if (inout_id != 0) {
            showExitDialog(inout_id, new ModelDelegates.UniversalDelegate() {

                @Override
                public void CallFailedWithError(String error) {

                }

                @Override
                public void CallDidSuccess(ServiceResponse responseOject) {
                    MainDashboard.this.finish();

                }

            });
        } else {
            super.onBackPressed();

        }
    }

    /**
     * On Yes it sends a "pause" break call for the given check-in/out id. No cancels the dialog
     * and leaves the route running.
     */
    public void showExitDialog(int finalInout_id, final ModelDelegates.UniversalDelegate delegate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to close the app? Your ongoing route will be paused!");
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {

                showProgress();
                RouteList.Instance().doBreakCall(new ModelDelegates.UniversalDelegate() {

                    @Override
                    public void CallFailedWithError(String error) {
                        hideProgress();
                        // A failed pause is still reported to the delegate as success, so the
                        // caller closes the screen whether or not the server accepted the pause.
                        delegate.CallDidSuccess(null);

                    }

                    @Override
                    public void CallDidSuccess(ServiceResponse responseOject) {
                        hideProgress();
                        delegate.CallDidSuccess(null);
                    }
                }, finalInout_id, "pause");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * On Yes it sends a "continue" break call. Unlike the exit dialog, a failure is passed on to
     * the delegate's error callback.
     */
    public void showEnterDialog(int finalInout_id, final ModelDelegates.UniversalDelegate delegate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your route is paused , Do you want to continue ?");
        builder.setCancelable(true);

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                showProgress();
                RouteList.Instance().doBreakCall(new ModelDelegates.UniversalDelegate() {

                    @Override
                    public void CallFailedWithError(String error) {
                        hideProgress();
                        delegate.CallFailedWithError(error);

                    }

                    @Override
                    public void CallDidSuccess(ServiceResponse responseOject) {
                        hideProgress();
                        delegate.CallDidSuccess(null);

                    }
                }, finalInout_id, "continue");
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * With one or more stored next-day routes, it shows the permission panel and rebuilds the
     * adapter from a fresh read. With none or null, it hides the panel. It is called again after
     * each accept or reject deletes a row.
     */
    public void ShowNextRouteList() {
        ArrayList<NextRouteInfo> al = NextRouteInfo.getAllRoute();
        if (al != null && al.size() > 0) {
            rlroutepermission.setVisibility(View.VISIBLE);
            ListViewCustomAdapter adp = new ListViewCustomAdapter(this, al);
            lstNextDayRoute.setAdapter(adp);
        } else {
            rlroutepermission.setVisibility(View.GONE);
        }

    }

    /**
     * Renders each next-day route as a sentence with Accept and Reject areas. Rows are read only
     * through getView, so getItem and getItemId return placeholders.
     */
    public class ListViewCustomAdapter extends BaseAdapter {
        public Activity context;

        LayoutInflater inflater;
        ArrayList<NextRouteInfo> m_list;
        int type;

        public ListViewCustomAdapter(Activity activityContext,
                                     ArrayList<NextRouteInfo> list) {
            context = activityContext;
            m_list = list;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return m_list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View child, ViewGroup parent) {
            Holder mHolder;
            View vi = child;
            // A recycled row reuses the Holder stored in its tag. The text and click listeners are
            // still reset below, because the row may now show a different route.
            if (child == null) {
                mHolder = new Holder();
                vi = inflater.inflate(R.layout.nextday_route_list_item, null);
                mHolder.name = (TextView) vi.findViewById(R.id.txtRouteName);
                mHolder.llAcceptRoute = (RelativeLayout) vi.findViewById(R.id.llAcceptRoute);
                mHolder.llReject = (RelativeLayout) vi.findViewById(R.id.llReject);
                vi.setTag(mHolder);
            } else {
                mHolder = (Holder) vi.getTag();
            }
            final NextRouteInfo info = m_list.get(position);
            // Html.fromHtml renders the strong tags, so the route name and date appear in bold.
            String sb = "Your route <strong>" + info.name + "</strong> is scheduled for tomorrow <strong>" + info.route_date + "</strong> .Please confirm whether you will going for route.";
            mHolder.name.setText(Html.fromHtml(sb));
            mHolder.llAcceptRoute.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SHowAcceptDialog(true, info);
                }
            });
            mHolder.llReject.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SHowAcceptDialog(false, info);
                }
            });


            return vi;
        }

        public class Holder {
            TextView name;
            RelativeLayout llAcceptRoute, llReject;
        }
    }

    /**
     * Accepting sends the answer at once. Rejecting first opens a dialog that requires a reason.
     * In both cases a successful call deletes the local record and refreshes the list, while a
     * failure shows the error as a toast and keeps the record.
     */
    public void SHowAcceptDialog(final boolean isAccept, final NextRouteInfo next) {
        if (isAccept) {
            showProgress();
            next.confirmed = isAccept;

            NextDayRouteList.Instance().AcceptRejectRoute(
                    next,
                    new ModelDelegates.UniversalDelegate() {

                        @Override
                        public void CallFailedWithError(String error) {
                            hideProgress();
                            Toast.makeText(MainDashboard.this, error,
                                    Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void CallDidSuccess(ServiceResponse res) {
                            hideProgress();
                            try {
                                // The local row is removed only after the server succeeds. If
                                // delete throws, the stack trace is printed and the list is not
                                // refreshed.
                                next.delete();
                                ShowNextRouteList();
                            } catch (ActiveRecordException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } else {

            // Reject path: a transparent-background, untitled dialog, full width and 600 pixels
            // high, with a notes field.
            DialogForCard = new Dialog(this);
            DialogForCard.requestWindowFeature(Window.FEATURE_NO_TITLE);
            DialogForCard.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            DialogForCard.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, 600);
            final View dview = getLayoutInflater().inflate(
                            R.layout.dialog_route_next,
                    null);
            final EditText edtNotes = (EditText) dview.findViewById(R.id.edtNotes);
            RelativeLayout llContinue = (RelativeLayout) dview.findViewById(R.id.llContinue);
            RelativeLayout llCancel = (RelativeLayout) dview.findViewById(R.id.llCancel);
            llContinue.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    next.confirmed = isAccept;
                    // This listener exists only on the reject path, so isAccept is false here and
                    // an empty note stops the call with a toast.
                    if (!isAccept) {
                        if (edtNotes.getText().toString().length() <= 0) {
                            Toast.makeText(MainDashboard.this, "Please enter reason for reject.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    next.additional_notes = edtNotes.getText().toString();

                    showProgress();

                    NextDayRouteList.Instance().AcceptRejectRoute(
                            next,
                            new ModelDelegates.UniversalDelegate() {

                                @Override
                                public void CallFailedWithError(String error) {
                                    hideProgress();
                                    Toast.makeText(MainDashboard.this, error,
                                            Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void CallDidSuccess(ServiceResponse res) {

                                    hideProgress();
                                    try {
                                        next.delete();
                                        ShowNextRouteList();
                                    } catch (ActiveRecordException e) {
                                        e.printStackTrace();
                                    }
                                    // Dismissed only on success. After a failure the dialog stays
                                    // open so the reason can be sent again.
                                    DialogForCard.dismiss();
                                }
                            });

                }
            });
            llCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogForCard.dismiss();
                }
            });

            DialogForCard.setContentView(dview);
            DialogForCard
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            // Non-cancelable, so it closes only through Cancel or a successful rejection.
            DialogForCard.setCancelable(false);
            DialogForCard.show();
        }
    }
    ImageView imageView1;

    /**
     * Builds a list of the location, storage and phone-state permissions not yet granted and
     * requests them in one batch. doCallAfterPermissionGrant runs as soon as fine location is
     * found granted, and again when nothing is missing.
     */
    public void   checkOtherAllPermission(Context context){

        int permissionCoarse = ContextCompat.checkSelfPermission(context, permission.ACCESS_COARSE_LOCATION);
        int permissionFine = ContextCompat.checkSelfPermission(context, permission.ACCESS_FINE_LOCATION);
        int permissionStorageW = ContextCompat.checkSelfPermission(context, permission.WRITE_EXTERNAL_STORAGE);
        int permissionStorageR = ContextCompat.checkSelfPermission(context, permission.READ_EXTERNAL_STORAGE);
        int permissionPhone = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        List<String> permissions=new ArrayList<>();

        if(permissionCoarse!= PackageManager.PERMISSION_GRANTED)
            permissions.add(permission.ACCESS_COARSE_LOCATION);

        // Fine location gates the location service. When it is already granted, the service starts
        // even if other permissions are still requested below.
        if(permissionFine!= PackageManager.PERMISSION_GRANTED) {
            permissions.add(permission.ACCESS_FINE_LOCATION);
        } else{
            doCallAfterPermissionGrant();
        }


        if(permissionStorageW != PackageManager.PERMISSION_GRANTED)
            permissions.add(permission.WRITE_EXTERNAL_STORAGE);

        if(permissionStorageR != PackageManager.PERMISSION_GRANTED)
            permissions.add(permission.READ_EXTERNAL_STORAGE);


        if(permissionPhone != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE);

        if (!permissions.isEmpty()) {
            // Runtime requests apply from Android 6 on. Below that, a non-empty list leads to no
            // request and no service start from this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), MULTIPLE_PERMISSIONS);
            }
        } else{
            doCallAfterPermissionGrant();
        }
    }

    /**
     * Only the fine-location entry is checked: granted starts the location service, denied shows a
     * toast. The other permissions' results are not acted on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MULTIPLE_PERMISSIONS: {
                if (permissions.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        if(permissions[i].equalsIgnoreCase(permission.ACCESS_FINE_LOCATION)){
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                doCallAfterPermissionGrant();
                            } else {
                                Toast.makeText(this, "For Move forward with application please turn on permissions.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                }
                return;
            }
        }

    }
    /**
     * Reports whether fine location is granted, using the application context.
     */
    private boolean checkLocationPermission() {
        int permissionFine = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_FINE_LOCATION);
        return  permissionFine == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Binds to LocationService so onServiceConnected can register the listener, and also starts it
     * so it keeps running beyond the binding. After 4,000 ms it hides progress and checks location
     * settings; the delay leaves time for the service to create its client.
     */
    public void doCallAfterPermissionGrant(){
        Intent serviceIntent = new Intent(this,LocationService.class);
        bindService(serviceIntent, locServiceConnection, Context.BIND_AUTO_CREATE);
        startService(serviceIntent);
        showProgress();
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                settingsrequest();
            }
        }, 1000*4);
    }

    /**
     * Asks Google Play services whether device settings meet a high-accuracy request with a 20,000
     * ms interval and a 5,000 ms fastest interval.
     */
    public void settingsrequest(){
        HyperLog.d("Driver","Setting Requested Call");
        // Needs the service's static GoogleApiClient to exist and no resolution dialog launched
        // yet. Otherwise it only logs the current isOpenDialog value.
        if(LocationService.mGoogleApiClient!=null && !isOpenDialog) {
            HyperLog.d("Driver","Setting Requested Call Start");
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(1000 * 20);
            locationRequest.setFastestInterval(1000 * 5);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            // setAlwaysShow asks for the settings dialog to be shown even when location access was
            // previously declined.
            builder.setAlwaysShow(true);
            result = LocationServices.SettingsApi.checkLocationSettings(LocationService.mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult result) {
                    status = result.getStatus();
                    final LocationSettingsStates state = result.getLocationSettingsStates();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            HyperLog.d("Driver","Setting Requested Call Success Code");
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                HyperLog.d("Driver","Setting Requested Call Request Required Code");
                                // Ask the user once to turn on location settings
                                if(!isOpenDialog) {
                                    // The flag is set before launching, so later calls skip both
                                    // this check and the whole request. The resolution result
                                    // returns to this activity under REQUEST_CHECK_SETTINGS.
                                    isOpenDialog = true;
                                    status.startResolutionForResult(MainDashboard.this, REQUEST_CHECK_SETTINGS);
                                }

                            } catch (IntentSender.SendIntentException e) {
                                // Ignore the error.
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            HyperLog.d("Driver","Setting Requested Call SETTINGS_CHANGE_UNAVAILABLE Code");
                            break;
                    }
                }
            });
        } else {
            HyperLog.d("Driver","Setting Requested Call FailDialog:"+isOpenDialog);
        }
    }
    /**
     * Request code that identifies the location-settings resolution started above.
     */
    private static final int REQUEST_CHECK_SETTINGS = 11111 ;

    /**
     * On connect it casts the binder to LocationService.MyLocalBinder, which requires the service
     * to run in this process. It then stores the service and registers locationListener.
     * Disconnect only logs.
     */
    ServiceConnection locServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("Driver","Disconnect");
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationService.MyLocalBinder binder = (LocationService.MyLocalBinder) service;
            locationService = binder.getService();
            locationService.addListener(locationListener);
        }
    };

    /**
     * Registered with the bound service; its handler body is empty, so location updates are
     * ignored on this screen.
     */
    LocationService.LocationListener locationListener = new LocationService.LocationListener() {

        @Override
        public void onChangeLocation(Location loc) {


        }
    };

    /**
     * Calls Utils.doRoutePause with this activity every time the dashboard goes to the background;
     * the Utils.Instance() result is not used.
     */
    @Override
    public void onPause() {
        Utils.Instance();
        Utils.doRoutePause(this);
        super.onPause();
    }

    /**
     * Unbinds only when a connection was completed, since locationService is set solely in
     * onServiceConnected. It is nulled so stopServiceLocation does not unbind twice.
     */
    @Override
    public void onDestroy() {
        if (locationService != null) {
            unbindService(locServiceConnection);
            locationService = null;
        }
        super.onDestroy();
    }

    /**
     * Unbinds if bound, stops LocationService, then cancels the repeating alarm.
     */
    public void stopServiceLocation() {
        if (locationService != null) {
            unbindService(locServiceConnection);
            locationService = null;
        }
        stopService(new Intent(this, LocationService.class));
        AlarmManager am = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // AlarmManager matches on request code 555 and an intent for the same component, so this
        // cancels the alarm set in setAlaram even though the flags differ.
        am.cancel(PendingIntent.getService(getApplicationContext(), 555,
                new Intent(getApplicationContext(), LocationService.class),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0));
    }
}
