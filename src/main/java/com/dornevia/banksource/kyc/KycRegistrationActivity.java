/*
 * Collects a member's KYC details and two document images, then posts them to a registration
 * endpoint with Volley. Images picked from the gallery come back through onActivityResult. Each
 * one is scaled, JPEG-encoded and Base64-encoded into panCardImage or aadharImage, and the "null"
 * string in those fields tells the proceed handler that an image is still missing. The proceed
 * button checks the fields in order, then either submits at once or first looks up a typed
 * referral code; a successful lookup sets referralId and then calls submitMemberRegistration. The
 * server's result code is passed to showAlertBox, whose success dialog opens MainActivity and
 * finishes this screen.
 */
package com.dornevia.banksource.kyc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.utils.SavedPrefs;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KycRegistrationActivity extends AppCompatActivity {

    Activity activity;
    ImageView btnPanCard,btnAadhar;
    ImageView mPanImage,mAadharImage;
    EditText eName,eFatherName,ePan,eAadhar,eReferralCode;
    RadioButton maleRadio,femaleRadio;
    Button btnProceed;

    /**
     * Set from the text fields on each proceed click and set again in submitMemberRegistration;
     * getParams reads them when Volley builds the request body.
     */
    String memberName,fatherName,panCard,aadharCard;

    /**
     * Request codes that onActivityResult matches to decide which image a gallery result belongs
     * to.
     */
    private static final int PICK_PAN_IMAGE = 100;
    private static final int PICK_AADHAR_IMAGE = 101;
    private static final int REQUEST_PERMISSIONS = 102;

    /**
     * "null" here means no image has been encoded yet. A pick replaces it with a Base64 JPEG
     * string. If opening the stream throws FileNotFoundException, the field keeps its previous
     * value.
     */
    String panCardImage="null";
    String aadharImage="null";
    byte[] panImageByte;

    Uri panUri;
    Uri aadharUri;
    private Bitmap panBitmap;
    private Bitmap aadharBitmap;

    private String filePath;

    String referralCode;
    String referralMessage;
    /**
     * Stays 0 until a referral lookup returns a non-zero ReferralId, and is overwritten by each
     * later lookup.
     */
    int referralId = 0;
    /**
     * 1 when the male radio is checked at proceed time, otherwise 2, even when neither radio is
     * checked.
     */
    int genderId = 1;

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_registration);

        context = this;
        activity = this;

        btnPanCard = findViewById(R.id.kyc_btn_pan_choose);
        btnAadhar = findViewById(R.id.kyc_btn_aadhar_choose);
        btnProceed = findViewById(R.id.kyc_reg_button);

        mPanImage = findViewById(R.id.kyc_chooseImage);
        mAadharImage = findViewById(R.id.kyc_chooseImageAdhar);

        eName = findViewById(R.id.kyc_et_name);
        eFatherName = findViewById(R.id.kyc_et_fName);
        ePan = findViewById(R.id.kyc_et_pan);
        eAadhar = findViewById(R.id.kyc_et_aadhar);

        maleRadio = findViewById(R.id.kyc_radio_male);
        femaleRadio = findViewById(R.id.kyc_radio_female);

        eReferralCode = findViewById(R.id.kyc_et_referral);
        // The referral field starts filled with the app name, so the non-empty referral check
        // passes unless the user clears it; the app name stands for the bank's own referral.
        eReferralCode.setText(R.string.app_name);

        ePan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A PAN number is 10 characters, the same length the proceed check demands, so the
                // keyboard is hidden as soon as the field reaches exactly that length.
                if (s.length() == 10){
                    hideKeyboard();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Asks for SMS send/read and external storage read when the screen opens. The result only
        // shows a toast, and nothing else in this class waits on it.
        Dexter.withContext(context)
                .withPermissions(
                        Manifest.permission.SEND_SMS,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                if (multiplePermissionsReport.areAllPermissionsGranted()){
                    Toast.makeText(context, "Permission Granted", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(context, "All Permission Required", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                // Continuing the token shows the system prompt again with no custom rationale in
                // front of it.
                permissionToken.continuePermissionRequest();
            }
        }).check();

        /**-----OnClick Pan Card & Adhar card-----**/

        btnPanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(1);
            }
        });

        btnAadhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery(2);
            }
        });

        /**------Click On Registration Button-----**/

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                memberName = eName.getText().toString().trim();
                fatherName = eFatherName.getText().toString().trim();
                panCard = ePan.getText().toString().trim();
                aadharCard = eAadhar.getText().toString().trim();
                referralCode = eReferralCode.getText().toString().trim();

                if (maleRadio.isChecked()){
                    genderId = 1;
                }else {
                    genderId = 2;
                }

                // Checks run in this order and only the first failure is flagged. For example, an
                // empty name together with a 9-character PAN marks only the name field. PAN and
                // Aadhaar are checked for length alone (10 and 12), not for their content.
                if (TextUtils.isEmpty(memberName)){
                    eName.setError("Can't be Empty");
                }else if (TextUtils.isEmpty(fatherName)){
                    eFatherName.setError("Can't be Empty");
                }else if (TextUtils.isEmpty(panCard) || panCard.length() != 10){
                    ePan.setError("Enter Correct Number");
                }else if (TextUtils.isEmpty(aadharCard) || aadharCard.length() != 12) {
                    eAadhar.setError("Enter Correct Aadhar");
                }else if (TextUtils.isEmpty(referralCode)){
                    eReferralCode.setError("Can't be Blank");
                }else if (aadharImage.equals("null")||panCardImage.equals("null")){
                    Toast.makeText(context, "Choose Image First", Toast.LENGTH_SHORT).show();
                }else {
                    // The progress bar is shown before the request is queued. Every response and
                    // error path hides it again. A typed referral code is checked first.
                    MyProgressBar.showProgress(activity);
                    // Keeping the prefilled app name skips the referral lookup and submits
                    // directly.
                    if (referralCode.equals(getString(R.string.app_name))) {
                        submitMemberRegistration();
                    } else {
                        checkReferralValidation();
                    }
                }



            }
        });
    }

    /**
     * Only result 1 and result 0 set the dialog's message, title, icon and button. With 1, OK
     * opens MainActivity and finishes this screen. With 0, OK only dismisses the dialog and the
     * user stays on this form.
     */
    private void showAlertBox(int result,String message) {
        // Reached from the submit response listener, so the progress bar shown for the request is
        // hidden here before the dialog appears.
        MyProgressBar.hideProgress(activity);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogTheme);

        if (result == 1) {

            alertDialog.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(context, MainActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    });
            // show() at the end builds and displays a dialog from the builder itself, so
            // setCancelable(false) still takes effect and back cannot dismiss it; the user must
            // tap OK.
            alertDialog.create();
            alertDialog.setCancelable(false);

        } else if (result == 0) {

            alertDialog.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_close_24dp)
                    .setPositiveButton("OK", null);
            alertDialog.create();
            alertDialog.setCancelable(false);

        }

        alertDialog.show();
    }

    /**
     * Option 1 picks the PAN image and 2 the Aadhaar image. Other values do nothing. Both picks
     * use the external media store URI, where the user's own photos are.
     */
    private void openGallery(int optionType) {
        if (optionType == 1) {
            // ACTION_PICK returns the chosen image's content URI to onActivityResult under this
            // request code.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_PAN_IMAGE);
        } else if (optionType == 2) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, PICK_AADHAR_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both branches need RESULT_OK, so a cancelled pick leaves the earlier preview and encoded
        // string as they were.
        if (resultCode == RESULT_OK && requestCode == PICK_PAN_IMAGE) {
            panUri = data.getData();
            // The preview is drawn on the choose button's own ImageView, not on mPanImage.
            btnPanCard.setImageURI(panUri);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(panUri));
                // Scaled to a fixed 400x400 whatever the aspect ratio, so a 3000x4000 photo is
                // squeezed to a square. This keeps the Base64 payload small.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
                panCardImage = encodeImage(scaledBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }else if(resultCode == RESULT_OK && requestCode == PICK_AADHAR_IMAGE){

            aadharUri = data.getData();
            btnAadhar.setImageURI(aadharUri);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(aadharUri));
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 400, 400, true);
                aadharImage = encodeImage(scaledBitmap);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Called either straight from the proceed click or from the referral lookup's success
     * callback. It shows the progress bar itself and reads the fields again so that the submitted
     * values match the form at send time.
     */
    private void submitMemberRegistration() {

        MyProgressBar.showProgress(activity);

        memberName = eName.getText().toString().trim();
        fatherName = eFatherName.getText().toString().trim();
        panCard = ePan.getText().toString().trim();
        aadharCard = eAadhar.getText().toString().trim();

        String url = "https://api.bank.example/api/Masters/SubmitUserRegistration?";

        Log.d("Url",url);

        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {

                            MyProgressBar.hideProgress(activity);

                            Log.d("Get Response", response);
                            // Expects an object whose "Table" array holds, at index 0, an object
                            // with result and message. optInt returns 0 when result is missing,
                            // which shows the failure dialog. A missing Table throws
                            // JSONException, which only hides the progress bar.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            JSONObject innerJSONObject = jsonArray.getJSONObject(0);
                            int result = innerJSONObject.optInt("result");
                            String message = innerJSONObject.optString("message");

                            showAlertBox(result,message);


                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows a toast for the error type and then hides the progress bar. No
                        // dialog is shown on this path.
                        volleyError(error);
                        MyProgressBar.hideProgress(activity);
                    }
                }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                map.put("MemberId", SavedPrefs.getMemberId(context));
                map.put("MemberName",memberName);
                map.put("FatherName",fatherName);
                map.put("GenderId", String.valueOf(genderId));
                map.put("PancardNo",panCard);
                map.put("AadharNo",aadharCard);
                // When the referral still equals the app name, a fixed ReferralId is sent.
                // Otherwise the id from the successful lookup is sent.
                map.put("ReferralId", referralCode.equals(getString(R.string.app_name)) ? "9000000000" : String.valueOf(referralId));
                map.put("stepComplete","1");
                map.put("panImage",panCardImage);
                map.put("aadharImage",aadharImage);
                map.put("tag","1");
                // The bank fields are sent with fixed text values in this step.
                map.put("IfscCode","ifsccode");
                map.put("BankAccount","bankaccount");
                map.put("AccountHolderName","holdername");
                return map;
            }

        };
        // The first attempt has a 10000 ms timeout. With a backoff multiplier of 1.0, Volley adds
        // the current timeout to itself, so the single retry gets 20000 ms. That makes about 30 s
        // in total before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        VolleySingleton.getInstance(KycRegistrationActivity.this).addToRequestQueue(request);

    }

    private void checkReferralValidation(){

        // The referral code is added to the query as the user typed it; the response decides
        // whether submission goes ahead.
        final String URL = "https://bank.example/android.asmx/GetReferralId?MemberCode="+referralCode;

        Log.d("ReferralUrl",URL);

        StringRequest request = new StringRequest(Request.Method.GET,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("UrlReferral", response);

                        try {

                            // This endpoint returns a top-level JSON array, unlike the submit
                            // endpoint's object. Only its first element is read.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            int MessageType = jsonObject.optInt("MessageType");
                            referralMessage = jsonObject.optString("Message");
                            referralId = jsonObject.optInt("ReferralId");

                            Log.d("ReferralID",String.valueOf(referralId));
                            // Both a MessageType of 1 and a non-zero ReferralId are needed. For
                            // example, MessageType 1 with ReferralId 0 is treated as an invalid
                            // code, and the progress bar is hidden.
                            if (MessageType == 1 && referralId != 0){

                                Toast.makeText(context, "Referral Match", Toast.LENGTH_SHORT).show();

                                // The progress bar stays up through this chained call;
                                // submitMemberRegistration hides it when its own request finishes.
                                submitMemberRegistration();

                            }else {
                                Toast.makeText(context, "Invalid Referral Code", Toast.LENGTH_SHORT).show();
                                MyProgressBar.hideProgress(activity);
                            }


                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyProgressBar.hideProgress(activity);
                        // This path shows the raw error's text, unlike the submit path, which maps
                        // error types to messages through volleyError.
                        Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<String, String>();
                headerMap.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headerMap.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headerMap.put("LoginId", SavedPrefs.getMemberId(context));
                return headerMap;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        VolleySingleton.getInstance(KycRegistrationActivity.this).addToRequestQueue(request);
    }

    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }



    private String encodeImage(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 gives the largest JPEG. Base64.DEFAULT adds line breaks to the output, and
        // these line breaks are posted as part of the image field.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    private void volleyError(VolleyError error) {
        String message = null;
        // The subtypes are tested in order with instanceof. AuthFailureError reuses the connection
        // message, and the chosen text is appended directly after "Network Error".
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";

        } else if (error instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";

        }

        Toast.makeText(context, "Network Error"+message, Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard(){
        // The soft keyboard is hidden through the focused view's window token. If no view has
        // focus, getCurrentFocus returns null and nothing is done.
        View view=this.getCurrentFocus();
        if (view!=null){
            InputMethodManager im=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


}
