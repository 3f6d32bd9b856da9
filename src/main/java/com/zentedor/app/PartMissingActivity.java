/*
 * Reads the route, stop and flags from the extras. On send it checks the parts number, fills a
 * PartMissingInfo with a one-element JSON array in user_send_temp_data and calls AddToPartMissing.
 * Success goes to StartContinewDeliveryActivity for a route-wide report, or to
 * DeliveryOptionActivity with the stop's manifest id and multi-route flag.
 */
package com.zentedor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.model.DailyManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.PartMissingInfo;
import com.zentedor.model.RouteInfo;
import com.zentedor.servicehelper.ServiceResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports missing parts for one stop, or for the whole route when opened with "is_from_all". A
 * route-wide report carries manifest id 0. After the report the delivery goes on as the "Yes"
 * answer to "Are all parts accounted for?" would.
 */
public class PartMissingActivity extends BaseActivity implements View.OnClickListener {

    EditText edtPartsNumber, edtAmount, edtReason;
    Button btnSend;
    int route_id, manifest_id;
    /**
     * is_from_all marks a report for the whole route; is_multiroute marks an arrival from the
     * multi-stop screen.
     */
    boolean is_from_all, is_multiroute;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_part_missing);
        ShowActionBar("PARTS MISSING");

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            route_id = extras.getInt("route_id");
            is_from_all = extras.getBoolean("is_from_all");
            is_multiroute = extras.getBoolean("MULTIROUTE");
            manifest_id = extras.getInt("manifaste_id");
            if (is_multiroute) {
                // The multi-stop screen passes the stop's original manifest id; the daily record
                // holds the id the rest of the delivery uses.
                DailyManifasteInfo d_info = DailyManifasteInfo.getDailyManifestInfoByOriginId(extras.getInt("manifest_id_for_Multiroute"));
                // This id goes on to DeliveryOptionActivity after a single-stop report.
                manifest_id = d_info.manifest_id;
            }
        }

        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        RouteInfo route = RouteInfo.getRouteInfoById(route_id);
        // The route name shows only if the route is found.
        if (route != null) {
            txtMessage.setText(route.name);
        }
        edtPartsNumber = (EditText) findViewById(R.id.edtPartsNumber);
        edtAmount = (EditText) findViewById(R.id.edtAmount);
        edtReason = (EditText) findViewById(R.id.edtReason);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSend) {
            String parts_number = edtPartsNumber.getText().toString().trim();
            // The parts number is required after trimming; amount and reason may be empty.
            if (parts_number.length() == 0) {
                Toast.makeText(getApplicationContext(), "Please Add Parts Number", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                PartMissingInfo info = new PartMissingInfo();
                info.user_route_id = route_id;
                info.user_manifest_id = is_from_all ? 0 : manifest_id;
                info.user_parts_number = parts_number;
                info.user_amount = edtAmount.getText().toString();
                info.user_reason = edtReason.getText().toString();
                JSONObject obj = new JSONObject();
                obj.put("route_id", String.valueOf(route_id));
                // The key is left out for id 0. For example, a route-wide report on route 5 sends
                // route_id "5", parts_number, amount and reason only. Ids are sent as strings.
                if (info.user_manifest_id != 0) {
                    obj.put("manifest_id", String.valueOf(info.user_manifest_id));
                }
                obj.put("parts_number", info.user_parts_number);
                obj.put("amount", info.user_amount);
                obj.put("reason", info.user_reason);
                // A JSON array that holds this one object.
                info.user_send_temp_data = new JSONArray().put(obj).toString();

                showProgress();
                PartMissingInfo.AddToPartMissing(new ModelDelegates.UniversalDelegate() {

                    @Override
                    public void CallFailedWithError(String error) {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void CallDidSuccess(ServiceResponse res) {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), "successfully your data send", Toast.LENGTH_LONG).show();
                        Intent intent;
                        // A route-wide report goes on with the whole route's delivery; a
                        // single-stop report returns to that stop's options with the same ids.
                        if (is_from_all) {
                            intent = new Intent(PartMissingActivity.this, StartContinewDeliveryActivity.class);
                        } else {
                            intent = new Intent(PartMissingActivity.this, DeliveryOptionActivity.class);
                            intent.putExtra("manifaste_id", manifest_id);
                            intent.putExtra("MULTIROUTE", is_multiroute);
                        }
                        intent.putExtra("route_id", route_id);
                        startActivity(intent);
                        finish();
                    }
                }, info);
            } catch (Exception e) {
                // A failure while building the JSON ends the click with nothing sent and no
                // message shown.
                e.printStackTrace();
            }
        }
    }
}
