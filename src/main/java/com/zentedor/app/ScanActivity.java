package com.zentedor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Barcode entry. A keyboard-wedge scanner types the code and Enter into the field, or the user
 * types it and presses Done; the code goes back as "barcode" with RESULT_OK. Back leaves with
 * RESULT_CANCELED.
 */
public class ScanActivity extends Activity {

    EditText edtBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        edtBarcode = (EditText) findViewById(R.id.edtBarcode);
        edtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String code = edtBarcode.getText().toString().trim();
                if (code.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("barcode", code);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                return true;
            }
        });
    }
}
