/*
 * Lets the member choose a four-digit passcode and store it. The PasscodeView in set mode collects
 * the code. On success setMemberPassCode saves it through SavedPrefs, the same store
 * PassCodeActivity reads from, and opens SplashScreen. On a mismatch it starts a fresh copy of
 * this screen so the member can begin again.
 */
package com.dornevia.banksource.biometric;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hanks.passcodeview.PasscodeView;
import com.dornevia.banksource.R;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.SplashScreen;
import com.dornevia.banksource.utils.SavedPrefs;

public class RegisterPassCodeActivity extends AppCompatActivity {
    PasscodeView passcodeView;
    Context context;
    String getPass;
    int key;
    String title;
    Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pass_code);
        context = this;
        passcodeView = findViewById(R.id.register_passcodeView);
        getPass = SavedPrefs.getPassCode(context);

        setMemberPassCode();
    }

    private void setMemberPassCode() {
        // Set mode is chosen before the listener is attached. In this mode onFail means the two
        // entries differed, as the "Not Same" toast reflects, not that a stored code was wrong.
        passcodeView.setPasscodeType(PasscodeView.PasscodeViewType.TYPE_SET_PASSCODE);
        passcodeView.setPasscodeLength(4).setListener(new PasscodeView.PasscodeViewListener() {
            @Override
            public void onFail() {
                Toast.makeText(context, "Not Same", Toast.LENGTH_SHORT).show();
                // The current instance is not finished, so this stacks a new
                // RegisterPassCodeActivity above it.
                startActivity(new Intent(context, RegisterPassCodeActivity.class));
            }

            @Override
            public void onSuccess(String number) {
                Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                // Overwrites any earlier passcode; PassCodeActivity compares against this value
                // the next time it starts.
                SavedPrefs.setPassCode(context,number);
                startActivity(new Intent(context, SplashScreen.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen and MainActivity is then opened, so going back
        // leaves without saving a passcode.
        startActivity(new Intent(context, MainActivity.class));
    }
}
