/*
 * Asks for a policy code, looks it up on the web service, and passes the found rows as JSON to the
 * screen for that installment kind. The type and typeN extras from PayInstallmentsActivity pick
 * the path. For type 0 a radio choice sets the policy type number. Otherwise urlSelector passes 6.
 * searchMethod builds the lookup address from typeN, sends saved login details as headers, and
 * routes the reply by that number and typeN.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayPolicyCodeActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;

    Button button;
    EditText editText;
    TextView back;
    RadioButton rd, dd, all;
    RelativeLayout progress;

    /**
     * Read from the "type" extra, with 0 when absent. 0 means a policy lookup that needs a radio
     * choice.
     */
    int type;
    String typeN;
    int intentValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_policy_code);

        context = this;

        toolbar = findViewById(R.id.ppc_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        type = getIntent().getIntExtra("type", 0);
        typeN = getIntent().getStringExtra("typeN");
        // Any non-zero type hides the radio group, since the lookup then uses a fixed number.
        if (type != 0){
            findViewById(R.id.ppc_rg).setVisibility(View.GONE);
        }

        button = findViewById(R.id.ppc_btn);

        editText = findViewById(R.id.ppc_et);

        rd = findViewById(R.id.ppc_rd);
        dd = findViewById(R.id.ppc_dd);
        all = findViewById(R.id.ppc_all);
        back = toolbar.findViewById(R.id.ppc_back);
        progress = findViewById(R.id.ppc_progress);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress view is shown before validation, so each failing path below hides
                // it again.
                progress.setVisibility(View.VISIBLE);
                String et = editText.getText().toString();
                if (!et.isEmpty()) {
                    if (type == 0){
                        checkRadio(et, typeN);
                    }
                    else {
                        urlSelector(et, type, typeN);
                    }
                }
                else {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(PayPolicyCodeActivity.this, "Enter a Policy Code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(PayPolicyCodeActivity.this, PayInstallmentsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Handles only type 6 with "loan" or "t2". Any other combination starts no lookup.
     */
    private void urlSelector(String editTextText, int type, String identifier) {

        if (type == 6 && identifier.equals("loan")){
            searchMethod(editTextText, 6, identifier);
        }

        else if (type == 6 && identifier.equals("t2")) {
            searchMethod(editTextText, 6, identifier);
        }
    }

    /**
     * RD maps to 2, DD to 3 and "all" to 0, and these numbers become the PolicyTypeId query value.
     * When no radio is checked, no request is sent.
     */
    public void checkRadio(String s, String identifier) {

        if (rd.isChecked()) {
            searchMethod(s, 2, identifier);
        } else if (dd.isChecked()) {
            searchMethod(s, 3, identifier);
        } else if (all.isChecked()){
            searchMethod(s, 0, identifier);
        }
        else {
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "Select a Policy Type", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a GET address from the identifier. Only the policy lookup adds the type number and
     * the saved branch id, while loan and "t2" send just the code.
     */
    public void searchMethod(final String s, final int i, final String identifier) {

        String url = null;

        if (identifier.equals("policy")){
            url = "https://members-api.example/android.asmx/GetPolicyDetail?PolicyCode=" + s + "&PolicyTypeId=" + i + "&BranchId=" + SavedPrefs.getBranchId(this);
        }
        else if (identifier.equals("loan")){
            url = "https://members-api.example/android.asmx/GetLoanDetail?PolicyCode=" + s;
        }
        else if (identifier.equals("t2")){
            url = "https://members-api.example/android.asmx/GetLoanWoEMIDetail?PolicyCode=" + s;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // An empty object prints as "{}", two characters, so only a reply with some
                    // content goes on to read "Table".
                    if (jsonObject.toString().length() > 2) {

                        // getJSONArray throws when "Table" is missing, which lands in the catch
                        // below and shows "Something went wrong".
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");

                        if (jsonArray.length() != 0) {

                            // The found rows travel to the next screen as a JSON string in the
                            // "json" extra.
                            String data = jsonArray.toString();

                            // The number i picks the screen and title: 2 and 3 open the RD and DD
                            // screen, and 0 opens it titled for policies. 6 opens the loan or Type
                            // 2 EMI screen depending on the identifier.
                            if (i == 2) {
                                Intent intent = new Intent(PayPolicyCodeActivity.this, Pay_DD_RD_Activity.class);
                                intent.putExtra("title", "RD Installments");
                                intent.putExtra("json", data);
                                // Every branch forwards intentValue as the "intent" extra.
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            } else if (i == 3) {
                                Intent intent = new Intent(PayPolicyCodeActivity.this, Pay_DD_RD_Activity.class);
                                intent.putExtra("title", "DD Installments");
                                intent.putExtra("json", data);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            }

                            else if (i == 6 && identifier.equals("loan")){
                                Intent intent = new Intent(PayPolicyCodeActivity.this, Pay_Loan_Activity.class);
                                intent.putExtra("title", "Loan Installments");
                                intent.putExtra("json", data);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            }

                            else if (i == 6 && identifier.equals("t2")){
                                Intent intent = new Intent(PayPolicyCodeActivity.this, Pay_Type2Emi_Activity.class);
                                intent.putExtra("title", "Type 2 EMI");
                                intent.putExtra("json", data);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            }

                            else if (i == 0){
                                Intent intent = new Intent(PayPolicyCodeActivity.this, Pay_DD_RD_Activity.class);
                                intent.putExtra("title", "Policy Installments");
                                intent.putExtra("json", data);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            Toast.makeText(PayPolicyCodeActivity.this, "Enter a valid Policy Code", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(PayPolicyCodeActivity.this, "Enter a valid Policy Code", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(PayPolicyCodeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(PayPolicyCodeActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Each request carries the saved auth name, the login kind (1 for members, 2 for
            // employees, as stored by LoginActivity) and the saved member id.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));

                return map;
            }
        };
        // Each attempt waits up to 30000 ms, with one retry, and the multiplier 1.0 keeps the
        // retry's timeout from growing.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
