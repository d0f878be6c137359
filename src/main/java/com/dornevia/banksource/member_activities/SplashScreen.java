/*
 * Picks the first screen from the saved login state, then finishes itself, so the splash does not
 * stay on the back stack.
 */
package com.dornevia.banksource.member_activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.banksource.biometric.PassCodeActivity;
import com.dornevia.banksource.employee_activities.Main2Activity;
import com.dornevia.banksource.type_login.LoginTypeActivity;
import com.dornevia.banksource.utils.SavedPrefs;

public class SplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent;
        // Order matters: login type 2 opens the employee home before the passcode check, so only
        // other logins are asked for a saved passcode. With no passcode set, MainActivity opens
        // directly.
        if (!SavedPrefs.getLoginStatus(this)) {
            intent = new Intent(this, LoginTypeActivity.class);
        } else if (SavedPrefs.getLoginAs(this) == 2) {
            intent = new Intent(this, Main2Activity.class);
        } else if (!SavedPrefs.getPassCode(this).isEmpty()) {
            intent = new Intent(this, PassCodeActivity.class);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
