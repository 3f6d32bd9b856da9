/*
 * Form for one master stop. onCreate reads route_id and manifaste_id and, when editing, fills the
 * fields from the stored MasterManifasteInfo. It then loads the state codes from the server into
 * the spinner. The items button opens ItemActivity with the current qty_details, and its result
 * replaces qty_details and the units field. Send checks company and address, copies the form into
 * the shared AddStopList instance and calls loadDaily with the route and manifest ids. On success
 * it returns to MasterManifaste for the route.
 */
package com.zentedor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zentedor.model.AddStopInfo;
import com.zentedor.model.MasterManifasteInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.RouteInfo;
import com.zentedor.modellist.AddStopList;
import com.zentedor.servicehelper.ServiceResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a master stop to a route, or edits the stored one given by "manifaste_id". The items come
 * from ItemActivity; their count becomes the number of units.
 */
public class AddStopActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties ItemActivity's result back in onActivityResult.
     */
    static final int ITEM_REQUEST = 101;

    /**
     * A manifest_id of 0 means a new stop; both ids are passed on to loadDaily.
     */
    int route_id, manifest_id;
    EditText edtUnits, edtCustomer, edtCompany, edtAddress, edtAddress2, edtCity, edtZip, edtTax,
            edtInstructions, edtTime;
    Spinner spnState;
    CheckBox cbSign, cbPicture, cbPayment, cbTaxable;
    Button btnItems, btnSend;
    ArrayList<String> states = new ArrayList<String>();
    /**
     * state holds the stored state code until the list of states arrives. qty_details is the item
     * text kept between visits to ItemActivity and sent with the stop.
     */
    String state = "", qty_details = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_stop);
        ShowActionBar("ADD STOP");

        // Without extras, both ids stay 0 and the form starts empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            route_id = extras.getInt("route_id");
            manifest_id = extras.getInt("manifaste_id");
        }
        TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
        RouteInfo route = RouteInfo.getRouteInfoById(route_id);
        // The route name shows only if the route is found.
        if (route != null) {
            txtMessage.setText(route.name);
        }
        edtUnits = (EditText) findViewById(R.id.edtUnits);
        edtCustomer = (EditText) findViewById(R.id.edtCustomer);
        edtCompany = (EditText) findViewById(R.id.edtCompany);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtAddress2 = (EditText) findViewById(R.id.edtAddress2);
        edtCity = (EditText) findViewById(R.id.edtCity);
        spnState = (Spinner) findViewById(R.id.spnState);
        edtZip = (EditText) findViewById(R.id.edtZip);
        cbSign = (CheckBox) findViewById(R.id.cbSign);
        cbPicture = (CheckBox) findViewById(R.id.cbPicture);
        cbPayment = (CheckBox) findViewById(R.id.cbPayment);
        cbTaxable = (CheckBox) findViewById(R.id.cbTaxable);
        edtTax = (EditText) findViewById(R.id.edtTax);
        edtInstructions = (EditText) findViewById(R.id.edtInstructions);
        edtTime = (EditText) findViewById(R.id.edtTime);
        btnItems = (Button) findViewById(R.id.btnItems);
        btnSend = (Button) findViewById(R.id.btnSend);
        btnItems.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        MasterManifasteInfo m_info = MasterManifasteInfo.getMasterInfoByManifestId(manifest_id);
        // The lookup runs even for id 0, but only a non-zero id together with a found record fills
        // the form.
        if (manifest_id != 0 && m_info != null) {
            edtUnits.setText(String.valueOf(m_info.num_of_units));
            edtCustomer.setText(m_info.customer_number);
            edtCompany.setText(m_info.company_name);
            edtAddress.setText(m_info.address);
            edtAddress2.setText(m_info.address_two);
            edtCity.setText(m_info.city);
            edtZip.setText(m_info.zip);
            cbSign.setChecked(m_info.signature_required);
            cbPicture.setChecked(m_info.picture_required);
            // Only a payment of "COD", in any case, ticks the box; sendStop writes back either
            // "COD" or "No".
            cbPayment.setChecked("COD".equalsIgnoreCase(m_info.payment_required));
            cbTaxable.setChecked(m_info.is_taxable);
            edtTax.setText(m_info.tax);
            edtInstructions.setText(m_info.intructions);
            edtTime.setText(m_info.time_to_deliver);
            // The spinner cannot be set yet because the states load later; loadStates selects this
            // code once they arrive.
            state = m_info.state;
            qty_details = m_info.qty_details;
        }
        loadStates();
    }

    public void loadStates() {
        AddStopList.Instance().loadStates(new ModelDelegates.UniversalDelegate() {

            @Override
            public void CallDidSuccess(ServiceResponse res) {
                try {
                    // Codes come from the "code" of each object in the "data" array. A missing
                    // array or a bad reply throws inside the try, leaving the list empty or
                    // partial, but the adapter is still set.
                    JSONArray arr = new JSONObject(res.RawResponse).optJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        states.add(arr.getJSONObject(i).optString("code"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddStopActivity.this,
                        android.R.layout.simple_spinner_item, states);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spnState.setAdapter(adapter);
                // Selects the stored state when it is in the list; otherwise the spinner shows the
                // first code.
                if (states.contains(state)) {
                    spnState.setSelection(states.indexOf(state));
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled ItemActivity is ignored, so the earlier items and units stay.
        if (requestCode == ITEM_REQUEST && resultCode == RESULT_OK) {
            qty_details = data.getStringExtra("base_str");
            // The "total" from ItemActivity replaces whatever unit count was typed.
            edtUnits.setText(data.getStringExtra("total"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnItems) {
            Intent intent = new Intent(this, ItemActivity.class);
            // Passes the current item text so ItemActivity can show it for editing.
            intent.putExtra("edit_base", qty_details);
            startActivityForResult(intent, ITEM_REQUEST);
        } else if (v == btnSend) {
            sendStop();
        }
    }

    public void sendStop() {
        // Company and address are required; text that is blank after trimming counts as empty.
        if (edtCompany.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please add company name", Toast.LENGTH_LONG).show();
            return;
        }
        if (edtAddress.getText().toString().trim().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please add address", Toast.LENGTH_LONG).show();
            return;
        }
        // loadDaily sends the fields set on this shared instance, so all of them must be set
        // before the call.
        AddStopList stop = AddStopList.Instance();
        stop.unite_no = edtUnits.getText().toString();
        stop.contractor = edtCustomer.getText().toString();
        stop.company = edtCompany.getText().toString();
        stop.addr = edtAddress.getText().toString();
        stop.addr2 = edtAddress2.getText().toString();
        stop.city = edtCity.getText().toString();
        // If nothing is selected, because the states are not loaded or the list is empty, an empty
        // state is sent.
        stop.state = spnState.getSelectedItem() != null ? spnState.getSelectedItem().toString() : "";
        stop.zipp = edtZip.getText().toString();
        // Checkboxes are sent as the text yes or no.
        stop.is_sign = cbSign.isChecked() ? "yes" : "no";
        stop.is_pic = cbPicture.isChecked() ? "yes" : "no";
        stop.payment_type = cbPayment.isChecked() ? "COD" : "No";
        stop.is_tax = cbTaxable.isChecked() ? "yes" : "no";
        stop.tax = edtTax.getText().toString();
        stop.delivery = edtInstructions.getText().toString();
        stop.time = edtTime.getText().toString();
        stop.qty_details = qty_details;

        showProgress();
        stop.loadDaily(new ModelDelegates.ModelDelegate<AddStopInfo>() {

            @Override
            public void ModelLoaded(ArrayList<AddStopInfo> list) {
                hideProgress();
                Toast.makeText(getApplicationContext(), "successfully your data send", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), MasterManifaste.class);
                // CLEAR_TOP goes back to a MasterManifaste already in the task and closes the
                // screens above it; route_id goes along for its reload.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("route_id", route_id);
                startActivity(intent);
                finish();
            }

            @Override
            public void ModelLoadFailedWithError(String error) {
                // On failure the form stays filled, so the user can send again.
                hideProgress();
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        }, route_id, manifest_id);
    }
}
