/*
 * Signs a member in with a one-time code sent by SMS to the phone number passed in the "userPhone"
 * extra. On creation it asks the server to send the code, passing the phone and the app signature
 * hash, and keeps the member's KYC flags from the reply. It also starts SMS Retriever so an
 * arriving message can supply the code. Either that code, or one typed and submitted with the
 * button, is posted with the phone to the login service. A non-zero member id saves the session in
 * SavedPrefs and opens KYC registration or the main screen, depending on the KYC flag.
 */
package com.dornevia.banksource.kyc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.AppSignatureHashHelper;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.SMSReceiver;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.utils.SavedPrefs;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Auto-read codes arrive through the SMSReceiver.OTPReceiveListener callbacks, which run on the
 * main thread because the receiver is registered without a handler.
 */
public class OtpValidation extends AppCompatActivity  implements SMSReceiver.OTPReceiveListener  {
    public static final String TAG = "OtpValidation";
    private static final boolean USER_IS_GOING_TO_EXIT = true ;
    private Toast backtoast;
    Context context;
    Activity activity;
    EditText et_otpNumber;
    Button otp_validate;
    /**
     * otp holds the code from the server's reply, mobileOtp the code actually sent for login, and
     * checkOtp the last text the button read from the field.
     */
    String otp, checkOtp, userPhone, mobileOtp, memberId, G_Auth, mCode;

    String hashCode;
    private SMSReceiver smsReceiver;
    /**
     * These flags come from the phone reply and stay 0 until it arrives; kycDone later decides
     * which screen opens after login.
     */
    int kycDone, kycApproved, bankAccount, alreadyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_validation);
        context = this;
        activity = this;
        Intent intent = getIntent();

        otp_validate = findViewById(R.id.otp_validation_button);
        et_otpNumber = findViewById(R.id.et_otpNumber);
        userPhone = intent.getStringExtra("userPhone");
        // The progress stays up until the phone request answers, in either its success or its
        // error listener.
        MyProgressBar.showProgress(activity);

        AppSignatureHashHelper appSignatureHashHelper = new AppSignatureHashHelper(this);
        // get(0) throws if no signature is found. The hash goes to the server so the SMS it sends
        // carries it, which SMS Retriever needs to route the message to this app.
        hashCode = appSignatureHashHelper.getAppSignatures().get(0);
        Log.i(TAG, "HashKey: " + appSignatureHashHelper.getAppSignatures().get(0));
        sendPhoneToServer();

        otp_validate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                checkOtp = et_otpNumber.getText().toString().trim();

                // An empty field makes no server call; a toast asks the user to wait for the SMS
                // instead.
                if(checkOtp.length() != 0){
                    mobileOtp = checkOtp;
                    validateUsingDb();
                }else {
                    Toast.makeText(context, "wait for otp",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Listening starts after the code request is queued, but both run asynchronously, so the
        // order of their outcomes is not fixed.
        startSMSListener();
    }
    private void autoLogin(){
        kycDone = 1;
        userPhone="9000000000";
        mobileOtp="000000";
        validateUsingDb();
    }
    //This method is only necessary to start listening from broadcast Receiver
    private void startSMSListener() {
        try {

            smsReceiver = new SMSReceiver();
            smsReceiver.setOTPListener(this);

            IntentFilter intentFilter = new IntentFilter();
            // This is the action SMS Retriever broadcasts when a matching message arrives or its
            // wait times out.
            intentFilter.addAction("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
           registerReceiver(smsReceiver, intentFilter);

            SmsRetrieverClient client = SmsRetriever.getClient(this);

            // The retriever waits a limited time for one message; the empty listeners ignore
            // whether it started.
            Task<Void> task = client.startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onOTPReceived(String otp) {
        // the OTP sits at a fixed position in the SMS text
        mobileOtp = otp.substring(22, 34).trim();
        validateUsingDb();
        // The field is filled after the login request is queued, so the received code is on screen
        // while login runs.
        et_otpNumber.setText(mobileOtp);
        MyProgressBar.hideProgress(activity);
        if (smsReceiver != null){
                // Nulling the field after unregistering keeps onDestroy from unregistering the
                // same receiver again, which would throw IllegalArgumentException.
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
    }
    private String getOtpFromMessage(String message) {
        // This will match any 6 digit number in the message
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            return Objects.requireNonNull(matcher.group(0)).trim();
        }
        return Objects.requireNonNull(matcher.group(0)).trim();
    }

    @Override
    public void onOTPTimeOut() {
        showToast("OTP Time out");
    }

    @Override
    public void onOTPReceivedError(String error) {
        showToast(error);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null)
            unregisterReceiver(smsReceiver);
    }

    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Posts userPhone and mobileOtp to the login service and acts on the first object of the
     * returned JSON array, so callers must set both fields first.
     */
    private void validateUsingDb() {
        MyProgressBar.showProgress(activity);

        String url = "https://members.example/android.asmx/MemberLogin";

            StringRequest memberLoginRequest = new StringRequest(
                    Request.Method.POST,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("Member Response", response);
                    try {
                        // These defaults are overwritten by the parsed values; if the reply is not
                        // a JSON array they remain.
                        memberId = "app";
                        G_Auth = "";
                        JSONArray jsonArray = new JSONArray(response);
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // optInt yields 0 when MemberId is absent or not numeric, so
                        // String.valueOf gives "0" and such a reply takes the failure branch
                        // below.
                        memberId = String.valueOf(jsonObject.optInt("MemberId"));
                        G_Auth = jsonObject.optString("G_Auth");
                        String memberName = jsonObject.optString("MemberName");
                        String branchId = String.valueOf(jsonObject.optInt("BranchId"));
                        Log.d("MemberID", memberId);
                        if (!memberId.equals("0")) {
                            SavedPrefs.setLoginStatus(context, true);
                            SavedPrefs.setMemberId(context, memberId);
                            SavedPrefs.setMemberName(context, memberName);
                            SavedPrefs.setMemberCode(context, mCode);
                            SavedPrefs.setMemberPhone(context, userPhone);
                            SavedPrefs.setAuthName(context, G_Auth);
                            SavedPrefs.setLoginAs(context, 1);
                            // checkOtp is only set by the button, so after an SMS-driven login
                            // this stores the last submitted text, or null if nothing was
                            // submitted.
                            SavedPrefs.setPassword(context, checkOtp);
                            SavedPrefs.setBranchId(context,branchId);

                            // kycDone comes from the phone reply; if that reply has not arrived
                            // yet it is still 0 and KYC registration opens. A value other than 0
                            // or 1 opens nothing and leaves the progress shown.
                            if (kycDone == 0){
                                Intent adharIntent = new Intent(context, KycRegistrationActivity.class);
                                startActivity(adharIntent);
                                finish();
                            }else if (kycDone == 1){
                                Intent mainIntent = new Intent(context, MainActivity.class);
                                startActivity(mainIntent);
                                finish();
                            }

                        } else {
                            MyProgressBar.hideProgress(activity);
                            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        MyProgressBar.hideProgress(activity);
                        e.printStackTrace();

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MyProgressBar.hideProgress(activity);
                    Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();

                }
            }) {
                // the credentials go in the POST body, not in the address
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("Code", userPhone);
                    params.put("Password", mobileOtp);
                    return params;
                }
            };
            // A 30-second timeout, one retry and a backoff multiplier of 1 mean the retry also
            // waits up to 30 seconds, so a failure surfaces after about a minute at most.
            memberLoginRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000, 1, 1f
            ));
            // Volley delivers both listeners on the main thread, so they can touch views and
            // fields directly.
            VolleySingleton.getInstance(context).addToRequestQueue(memberLoginRequest);

        }

    private void sendPhoneToServer() {
        // The phone goes into the query unencoded, while the hash is URL-encoded so reserved
        // characters in it stay intact.
        String phoneUrl = "https://members.example/android.asmx/OTPLoginWithHex?CustomerMobileNo="+userPhone+"&HashCode="+ URLEncoder.encode(hashCode);
        Log.d("Phone Url", phoneUrl );
        StringRequest phoneRequest = new StringRequest(
                Request.Method.GET,
                phoneUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {

                    JSONArray jarray = new JSONArray(response);
                    JSONObject jobject = jarray.getJSONObject(0);
                    Log.d("String Response", String.valueOf(jarray));

                    int msgType = jobject.optInt("MessageType");
                    String msg = jobject.optString("Message");
                    otp = jobject.optString("OTP");
                    // Missing numeric fields read as 0 through optInt, and missing strings read as
                    // empty through optString.
                    alreadyUser = jobject.optInt("AlreadyUser");
                    memberId = jobject.optString("MemberId");
                    kycDone = jobject.optInt("IsKYCDone");
                    kycApproved = jobject.optInt("IsKYCApproved");
                    bankAccount = jobject.optInt("IsBankAccount");
                    mCode = jobject.optString("MemberCode");

                    Log.d("KycApproved", String.valueOf(kycApproved));
                    // Only the two KYC flags are persisted here; the other values stay in fields
                    // for the login step.
                    SavedPrefs.setKycDone(context, kycDone);
                    SavedPrefs.setKycApproved( context, kycApproved);
                    MyProgressBar.hideProgress(activity);

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyProgressBar.hideProgress(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("VolleyError",  String.valueOf(error));
                Toast.makeText(context, "Error : " +error, Toast.LENGTH_SHORT).show();
                MyProgressBar.hideProgress(activity);
            }
        });
        phoneRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 1, 1f
        ));
        VolleySingleton.getInstance(OtpValidation.this).addToRequestQueue(phoneRequest);
    }

    private void checkOtpValidation() {
        if (mobileOtp.equals(otp)){
            validateUsingDb();
        }
    }

    @Override
    public void onBackPressed() {
        if (USER_IS_GOING_TO_EXIT){
            // A second press while the earlier toast's window is still attached finishes the
            // activity. When getView() returns null, any press after the first finishes it.
            if (backtoast != null && (backtoast.getView() == null || backtoast.getView().getWindowToken() != null)){
                finish();
            } else {
                backtoast = Toast.makeText(this, "Press back to exit", Toast.LENGTH_SHORT);
                backtoast.show();
            }

        }else{
            finish();
        }
    }
}
