/*
 * Login screen and launcher. A stored user skips straight to MainDashboard. Otherwise the form
 * calls LoginInfo.doLogin with the email and password; success registers with GCMRegistrar and
 * opens the dashboard, and failure shows an alert.
 */
package com.zentedor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zentedor.model.LoginInfo;
import com.zentedor.model.ModelDelegates;
import com.zentedor.model.UserInfo;
import com.google.android.gcm.GCMRegistrar;

/**
 * Login screen: the launcher, and where every logout lands. A stored user goes straight on to the
 * dashboard.
 */
public class MainActivity extends BaseActivity {
    EditText edtEmail, edtPassword;
    Button btnLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (UserInfo.getUser() != null) {
            openDashboard();
            // Returning here skips setContentView, so no views are built for a screen that is
            // closing.
            return;
        }
        setContentView(R.layout.activity_main);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                LoginInfo.Instance().doLogin(new ModelDelegates.LoginDelegate() {
                    @Override
                    public void LoginDidSuccess() {
                        hideProgress();
                        // Registration runs only after a login succeeds, not when a stored user
                        // skips the form.
                        GCMRegistrar.register(MainActivity.this, "739367310912");
                        openDashboard();
                    }

                    @Override
                    public void LoginFailedWithError(String error) {
                        hideProgress();
                        AlertBack(error, "Alert");
                    }
                }, edtEmail.getText().toString(), edtPassword.getText().toString());
            }
        });
    }

    void openDashboard() {
        startActivity(new Intent(this, MainDashboard.class));
        // finish removes the login screen, so Back from the dashboard does not return to it.
        finish();
    }
}
