/*
 * Entry screen with two buttons: the member button opens UserMobileRegisterActivity and the
 * employee button opens EmployeeLoginNewActivity, leaving this screen in the back stack beneath
 * them. Leaving the screen by back or the toolbar home button takes two presses.
 */
package com.dornevia.banksource.type_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.banksource.R;
import com.dornevia.banksource.kyc.UserMobileRegisterActivity;

public class LoginTypeActivity extends AppCompatActivity {
    private Toast backtoast;
    private static final boolean USER_IS_GOING_TO_EXIT = true;
    Button memberLogin, employeeLogin;
    Context context;
    Activity activity;
    Toolbar loginType_toolbar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_type);
        context = this;
        activity = this;
        loginType_toolbar = findViewById(R.id.login_type_toolbar);
        loginType_toolbar.setTitle(R.string.app_name);
        setSupportActionBar(loginType_toolbar);
        memberLogin = findViewById(R.id.loginType_member);
        employeeLogin = findViewById(R.id.loginType_employee);
        // No finish here, so backing out of either opened screen returns to this chooser.
        memberLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, UserMobileRegisterActivity.class));
            }
        });
        employeeLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, EmployeeLoginNewActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home button goes through the same two-press back rule; super is still called
        // afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A second back press while the toast is still showing closes the screen (where a text
        // toast has no view, a second back press after it closes the screen)
        if (USER_IS_GOING_TO_EXIT) {
            // Traced: the first press finds backtoast null and shows the toast; a second press
            // while its view is still attached to a window finishes; once the toast has gone its
            // window token is null, so a new toast is shown instead.
            if (backtoast != null && (backtoast.getView() == null || backtoast.getView().getWindowToken() != null)) {
                finish();
            } else {
                backtoast = Toast.makeText(this, "Press back to exit", Toast.LENGTH_SHORT);
                backtoast.show();
            }
        } else {
            super.onBackPressed();
        }
    }
}
