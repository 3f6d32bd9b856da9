/*
 * Shows a title-less, dialog-style screen for choosing today or yesterday. The chosen button
 * returns RESULT_OK with the extra "type" set to "1" for today or "2" for yesterday, then closes
 * the screen.
 */
package com.zentedor.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class SelectFilterDialog extends Activity implements View.OnClickListener
{
    Button btnToday, btnUesterday;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_filter_dialog);

        btnToday = (Button) findViewById(R.id.btnToday);
        btnUesterday = (Button) findViewById(R.id.btnYesterday);

        btnToday.setOnClickListener(this);
        btnUesterday.setOnClickListener(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.select_filter_dialog, menu);
        return true;
    }

    @Override
    public void onClick(View v)
    {

        // The clicked view is matched by identity against the two stored buttons. A click from any
        // other view sets no result and leaves the screen open.
        if (v == btnToday)
        {

            Intent intent = new Intent();
            intent.putExtra("type", "1");
            setResult(RESULT_OK, intent);
            finish();
        }
        else if (v == btnUesterday)
        {

            Intent intent = new Intent();
            intent.putExtra("type", "2");
            setResult(RESULT_OK, intent);
            finish();

        }
    }
}
