/*
 * Registers an outside bank account as a beneficiary of the member's virtual account. On create,
 * fetchMemberInfoUsingMemberId looks up the member's saving account, and a non-zero SavingId
 * triggers fetchMemberVirtualAccountDetails, which fills cId, vId and VirtualAccountNo and shows
 * the account. Submitting runs checkBeneficiaryValidation, then checkNullException, which sends
 * only once those ids and a branch id are present, then submitBeneficiaryDetails, whose reply goes
 * to showSubmitDialog. All three requests are GETs through the shared Volley queue and carry the
 * same login headers from SavedPrefs.
 */
package com.dornevia.banksource.dmr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.constants.API_URLs;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBeneficiaryActivity extends AppCompatActivity {
    Context context;
    Activity activity;
    Toolbar toolbar;
    TextView tv_van, tv_ifs, tv_va_hName, tv_sa_number;
    EditText et_bn, et_bac_number, et_ifs, et_bankName, et_mobile;
    Button add_beneficiary;
    /**
     * savingId starts at "0", the value the saving-account lookup treats as no account. cId and
     * vId stay null until the virtual-account reply arrives, and checkNullException relies on
     * that.
     */
    String beneficiaryName, beneficiaryAccNumber, VirtualAccountNo, beneficiaryIfsCode, beneficiaryBankName, beneficiaryMobileNumber
            ,savingId = "0"
            ,saveAccNumber, cId, vId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_beneficiary);
        context = this;
        activity = this;
        toolbar = findViewById(R.id.addBeneficiary_toolbar);
        toolbar.setTitle("Add Beneficiary");
        setSupportActionBar(toolbar);
        // Enables the toolbar's up arrow, which onOptionsItemSelected handles.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tv_van = findViewById(R.id.addBeneficiary_tv_vAN);
        tv_ifs = findViewById(R.id.addBeneficiary_tv_ifs);
        tv_va_hName = findViewById(R.id.addBeneficiary_tv_v_holder_name);
        tv_sa_number = findViewById(R.id.addBeneficiary_tv_sAB);

        et_bn = findViewById(R.id.addBeneficiary_et_bName);
        et_bac_number = findViewById(R.id.addBeneficiary_et_ac_number);
        et_ifs = findViewById(R.id.addBeneficiary_et_ifs_code);
        et_bankName = findViewById(R.id.addBeneficiary_et_bank_name);
        et_mobile = findViewById(R.id.addBeneficiary_et_mobile_number);

        add_beneficiary = findViewById(R.id.addBeneficiary_btn_submit);
        add_beneficiary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBeneficiaryValidation();
            }
        });

        // Starts the two-step lookup chain. The form can be filled in meanwhile, but
        // checkNullException refuses a submit made before the chain completes.
        fetchMemberInfoUsingMemberId();
    }

    /**
     * Checks the fields top to bottom and marks only the first one that fails, so one tap reports
     * one error. Account number, IFSC and mobile have all spaces removed before the check; for
     * example "SBIN 0001234" becomes 11 characters and passes. Name and bank name are only
     * trimmed, so their inner spaces stay.
     */
    private void checkBeneficiaryValidation() {
        beneficiaryName = et_bn.getText().toString().trim();
        beneficiaryAccNumber = et_bac_number.getText().toString().trim().replaceAll(" ","");
        beneficiaryIfsCode = et_ifs.getText().toString().trim().replaceAll(" ","");
        beneficiaryBankName = et_bankName.getText().toString().trim();
        beneficiaryMobileNumber = et_mobile.getText().toString().trim().replaceAll(" ","");

        if (!beneficiaryName.isEmpty()){
            if (!beneficiaryAccNumber.isEmpty()){
                // Only the length is checked: IFSC must be exactly 11 characters and the mobile
                // number exactly 10; the characters themselves are not checked.
                if (beneficiaryIfsCode.length() == 11){
                    if (!beneficiaryBankName.isEmpty()){
                        if (beneficiaryMobileNumber.length() == 10){
                            checkNullException();
                        }else {
                            et_mobile.setError("Enter Valid Mobile");
                        }
                    }else {
                        et_bankName.setError("Can't be Empty");
                    }
                }else {
                    et_ifs.setError("Enter Valid Ifsc");
                }
            }else {
                et_bac_number.setError("Can't be Empty");
            }
        }else {
            et_bn.setError("Can't be Empty");
        }

    }
    private void setFaultAuth() {
        SavedPrefs.setAuthName(context,"YOUR_HEADER_AUTH_NAME");
        SavedPrefs.setLoginAs(context,1);
        SavedPrefs.setMemberId(context,"1532");
    }

    private void fetchMemberInfoUsingMemberId() {
        // The member id from SavedPrefs is appended unchanged. The reply is expected to be a JSON
        // array whose first object describes the saving account.
        String url = API_URLs.rootUrl + "GetMemberSavingAccountDetails?MemberId="+SavedPrefs.getMemberId(context);
        Log.d("Saving Detail url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Saving Detail response",response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty array makes getJSONObject throw. The catch only prints the trace,
                    // so the chain stops and the user sees no message.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    savingId = jsonObject.optString("SavingId");
                    saveAccNumber = jsonObject.optString("SavingAccountNo");
                    // optString gives "" when SavingId is missing. That is not "0", so the
                    // virtual-account lookup still runs, with an empty savingid.
                    if (!savingId.equals("0")){
                        fetchMemberVirtualAccountDetails();
                    }else {
                        Toast.makeText(context, "No Account Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        // 10 s timeout, one retry, backoff multiplier 1. Volley grows the timeout by itself times
        // the multiplier, so the retry waits 20 s, about 30 s in all before the error listener
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void fetchMemberVirtualAccountDetails() {
        String url = API_URLs.rootUrl + "GetMemberVirtualAccountDetails?savingid="+savingId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("virtual account Detail",response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // cId, vId and VirtualAccountNo are kept in fields for
                    // submitBeneficiaryDetails. The other values read here are locals, and only
                    // three values are displayed.
                    cId = jsonObject.optString("CID");
                    String accountNumber = jsonObject.optString("SavingAccountNo");
                    String name = jsonObject.optString("MemberName");
                    String mobile = jsonObject.optString("ContactNo");
                    String Email = jsonObject.optString("Email");
                    String address = jsonObject.optString("Address");
                    String pinCode = jsonObject.optString("PinCode");
                    String cityName = jsonObject.optString("CityName");
                    // This local hides the field of the same name, so the user-entered
                    // beneficiaryName field is left unchanged. It holds the virtual account
                    // holder's name shown below.
                    String beneficiaryName = jsonObject.optString("beneficiary_name");
                    VirtualAccountNo = jsonObject.optString("VirtualAccountNo");
                    String ifsCode = jsonObject.optString("IfscCode");
                    vId = jsonObject.optString("VirtualId");

                    tv_van.setText(VirtualAccountNo);
                    tv_ifs.setText(ifsCode);
                    tv_va_hName.setText(beneficiaryName);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void submitBeneficiaryDetails(String branchId) {
        // User-entered values pass through Uri.encode, so spaces or & in a name or bank name stay
        // inside their own parameter. The ids from the server and from SavedPrefs are appended
        // unchanged.
        String url = API_URLs.rootUrl+"AddVirtualBeneficiary?BenificiaryAccountNo="+Uri.encode(beneficiaryAccNumber)
                +"&BenificiaryIfscCode="+ Uri.encode(beneficiaryIfsCode)
                + "&AcHolderName="+Uri.encode(beneficiaryName)
                + "&BankName="+Uri.encode(beneficiaryBankName)
                +"&MobileNumber="+Uri.encode(beneficiaryMobileNumber)
                +"&CID="+cId
                +"&VirtualId="+vId
                +"&SavingId="+savingId
                +"&BranchId="+branchId
                +"&VirtualAccountNo="+VirtualAccountNo;

        Log.d("Add Beneficiary Url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET
                , url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    Log.d("Add Beneficiary",jsonArray.toString());
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Column1 selects the dialog: 1 means success and 0 means failure. optInt
                    // yields 0 when the key is missing, so such a reply shows the failure dialog
                    // with whatever Column2 holds.
                    int typeId = jsonObject.optInt("Column1");
                    String message = jsonObject.optString("Column2");
                    showSubmitDialog(typeId, message);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // The progress indicator shown by checkNullException must be hidden on every
                    // path; on the success path showSubmitDialog hides it.
                    MyProgressBar.hideProgress(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Error : "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);

    }
    /**
     * Gate before submission. The branch id must be non-null, non-empty and not "0". cId and vId
     * must have arrived from the virtual-account lookup and be neither "0" nor empty. Example: a
     * submit tapped before that reply arrives finds cId still null, so only the "Error" toast
     * appears.
     */
    private void checkNullException() {

        String branchId = SavedPrefs.getBranchId(context);
        if (branchId != null && !branchId.equals("")){
            if (cId != null && vId != null
                    && !cId.equals("0")&&!cId.equals("")
                    && !vId.equals("0")&&!vId.equals("")
                    && !branchId.isEmpty()
                    && !branchId.equals("0")){
                // Shown before the request starts; showSubmitDialog or the request's error paths
                // hide it.
                MyProgressBar.showProgress(activity);
                submitBeneficiaryDetails(branchId);
            }else {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(context, "Not found", Toast.LENGTH_SHORT).show();
        }
    }
    private void showSubmitDialog(int typeId, String message) {
        // Hidden first so that every outcome, including an unknown type, clears the progress
        // indicator.
        MyProgressBar.hideProgress(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        if (typeId == 1){
            builder.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On success the screen starts a new copy of itself and finishes the
                            // old one. This clears the form and reruns both lookups.
                            Intent intent = new Intent(context, AddBeneficiaryActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
            builder.create();
            builder.setCancelable(false);
            builder.show();
        }else if (typeId == 0){
            // The failure dialog keeps the activity and the entered values, so the user can
            // correct them and submit again.
            builder.setMessage(message)
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_close_24dp)
                    .setPositiveButton("OK", null);
            builder.create();
            builder.setCancelable(false);
            builder.show();
        }else {
            Toast.makeText(context, "Invalid Type", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            // The up arrow acts like back; super still runs afterwards and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
