/*
 * Gates entry to the member area behind a four-digit passcode. onCreate reads the stored code from
 * SavedPrefs into getPass, and checkMemberPassCode then hands it to the PasscodeView as the value
 * to compare against. The view's listener shows a toast on a wrong entry; on a match it opens
 * MainActivity and finishes this screen. A separate link opens mobile registration instead.
 */
package com.dornevia.banksource.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hanks.passcodeview.PasscodeView;
import com.dornevia.banksource.R;
import com.dornevia.banksource.kyc.UserMobileRegisterActivity;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.utils.SavedPrefs;

public class PassCodeActivity extends AppCompatActivity {
    PasscodeView passcodeView;
    Context context;
    /**
     * Stored passcode, read once in onCreate, so a code saved later is only seen when the activity
     * is created again.
     */
    String getPass;
    int key;
    String title;
    Activity activity;
    TextView loginView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pass_code);
        context = this;
        passcodeView = findViewById(R.id.passcodeView);
        loginView = findViewById(R.id.passCode_loginWith);

        // Must run before checkMemberPassCode, which passes getPass to the view as the local
        // passcode.
        getPass = SavedPrefs.getPassCode(context);

        checkMemberPassCode();

        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts registration on top of this screen without finishing it, so back returns
                // here.
                startActivity(new Intent(context, UserMobileRegisterActivity.class));
            }
        });

    }

    private void checkMemberPassCode() {
        // Length 4 matches the length RegisterPassCodeActivity uses when the code is saved.
        passcodeView.setPasscodeLength(4).setLocalPasscode(getPass).setListener(new PasscodeView.PasscodeViewListener() {
            @Override
            public void onFail() {
                Toast.makeText(context, "Not Valid", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String number) {
                Toast.makeText(context, "Welcome !", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(context, MainActivity.class));
                // finish drops the passcode screen from the back stack, so back from MainActivity
                // does not return to it.
                finish();
            }
        });
    }
}
