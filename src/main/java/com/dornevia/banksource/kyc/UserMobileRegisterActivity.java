/*
 * Collects a ten-digit mobile number and hands it to OtpValidation in the "userPhone" extra, then
 * closes itself so that back does not return here. On creation it asks for the RECEIVE_SMS
 * permission if it has not already been granted.
 */
package com.dornevia.banksource.kyc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dornevia.banksource.R;

public class UserMobileRegisterActivity extends AppCompatActivity  {
    Context context;
    Activity activity;
    EditText ePhone;
    Button btnProceed;
    String ePhoneNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_mobile_register);
        context = this;
        activity = this;
        btnProceed = findViewById(R.id.bt_proceed);
        ePhone = findViewById(R.id.et_mobileNumber);
        requestPermission();

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPhoneNumberForOtp();
            }
        });
    }
    private void sendPhoneNumberForOtp() {
        // The length is checked on the trimmed text but the untrimmed text is forwarded, so a
        // valid number with surrounding spaces reaches OtpValidation with the spaces kept.
        if (ePhone.getText().toString().trim().length() == 10){
            ePhoneNumber = ePhone.getText().toString();
            Intent intent = new Intent(context, OtpValidation.class);
            intent.putExtra("userPhone", ePhoneNumber);
            startActivity(intent);
            finish();
        }else {
            Toast.makeText(context, "Enter the valid mobile number", Toast.LENGTH_SHORT).show();
        }
    }
    private void requestPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and nothing waits for its result; the button works
            // whether or not the permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        }
    }
    private void showWarmingMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage("Permission Required Compulsory")
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.ic_check_24dp)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(); } });
        builder.create();
        builder.setCancelable(false);
    }
}
