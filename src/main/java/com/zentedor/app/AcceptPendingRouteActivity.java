/*
 * Shows the pending route's name with one checkbox for each of its route_dates, and on Accept
 * sends the ticked dates through RoutePendingList.AcceptCall. The dates go as one comma-joined
 * string of JSON-quoted values. A reply with status success closes the screen; any other reply
 * shows its msg.
 */
package com.zentedor.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.common.Utils;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RoutePendingInfo;
import com.zentedor.modellist.RoutePendingList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Accepts a pending route (extra PENDINGROUTEID, the local row id) for the dates ticked from its
 * route_dates.
 */
public class AcceptPendingRouteActivity extends BaseActivity {
    RoutePendingInfo pendingInfo;
    ArrayList<CheckBox> cbDates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_pending_route);
        ShowActionBar("ACCEPT ROUTE");
        // If the extra is absent, the lookup uses 0.
        pendingInfo = RoutePendingInfo.getPendingInfoByDbId(getIntent().getLongExtra("PENDINGROUTEID", 0));

        ((TextView) findViewById(R.id.txtRouteName)).setText(pendingInfo.name);
        LinearLayout llDates = (LinearLayout) findViewById(R.id.llDates);
        // When route_dates is null, no checkboxes are made, and Accept can only show the warning.
        if (pendingInfo.route_dates != null) {
            for (String date : pendingInfo.route_dates) {
                CheckBox cb = new CheckBox(this);
                cb.setText(date);
                llDates.addView(cb);
                cbDates.add(cb);
            }
        }

        Button btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Accept();
            }
        });
    }

    public void Accept() {
        ArrayList<String> dates = new ArrayList<>();
        for (CheckBox cb : cbDates) {
            if (cb.isChecked()) {
                // quote wraps each date in double quotes and escapes it; two ticked dates d1 and
                // d2 become "d1","d2" after the join.
                dates.add(JSONObject.quote(cb.getText().toString()));
            }
        }
        // At least one date must be ticked before anything is sent.
        if (dates.size() == 0) {
            Toast.makeText(getApplicationContext(), "Please select at least one date.", Toast.LENGTH_SHORT).show();
            return;
        }

        showProgress();
        RoutePendingList.Instance().AcceptCall(pendingInfo, Utils.Instance().join(dates, ","), new ModelDelegates.UniversalDelegate() {
            @Override
            public void CallFailedWithError(String err) {
                // Progress is hidden before any toast, on both paths.
                hideProgress();
                Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void CallDidSuccess(ServiceResponse response) {
                hideProgress();
                try {
                    // If the reply cannot be parsed, the generic message shows and the screen
                    // stays open.
                    JSONObject jObj = new JSONObject(response.RawResponse);
                    if (jObj.optString("status").equalsIgnoreCase("success")) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "OOps! Something went wrong.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
