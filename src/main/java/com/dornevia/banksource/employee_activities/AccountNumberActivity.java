/*
 * Lets an employee look up a savings account by its number and, if it exists, opens the deposit
 * screen for it. The button checks that the typed text is not empty, shows the progress overlay
 * and calls searchAccount. That method sends a GET through the shared Volley queue with login
 * headers read from SavedPrefs. When the "Table" array has a row, its SavingId and SavingAccountNo
 * go to DepositMoneyActivity as the "sid" and "san" extras and this screen closes. An empty
 * result, a JSON error or a network error hides the overlay and shows a toast instead.
 */
package com.dornevia.banksource.employee_activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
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

public class AccountNumberActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    /**
     * Overlay shown while a lookup runs; every ending path hides it again except success, where
     * the activity finishes instead.
     */
    RelativeLayout progress;
    EditText editText;
    Button button;
    TextView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_number);

        toolbar = findViewById(R.id.an_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Kept in a field so the anonymous listeners and the header callback can reach the
        // activity.
        context = this;
        progress = findViewById(R.id.account_no_progress);
        editText = findViewById(R.id.account_no_et);
        button = findViewById(R.id.account_no_btn);
        // The back label sits inside the toolbar, shows the screen title, and acts as the back
        // button when tapped.
        back = toolbar.findViewById(R.id.an_back);
        back.setText(R.string.account_number);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is shown before validation, so the empty-input branch has to hide it
                // again.
                progress.setVisibility(View.VISIBLE);
                String acc = editText.getText().toString();
                // Only emptiness is checked: text such as " " passes and is sent to the server as
                // typed.
                if(!acc.isEmpty()) {
                    searchAccount(acc);
                } else {
                    Toast.makeText(context, "Please enter an account number.", Toast.LENGTH_SHORT).show();
                    progress.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Rather than popping the back stack, this starts Main2Activity and finishes this screen.
        Intent intent = new Intent(AccountNumberActivity.this, Main2Activity.class);
        startActivity(intent);
        finish();
    }

    private void searchAccount(final String accountNo) {
        // Uri.encode percent-escapes the typed number, so "12 34" is sent as "12%2034".
        String url = "https://bank-service.example/android.asmx/SearchSavingAc?SavingAcNo="+Uri.encode(accountNo);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            // A response without "Table" throws JSONException here, which ends in
                            // the "Error!" toast.
                            JSONArray jsonArray = rootObject.getJSONArray("Table");
                            if(jsonArray.length() > 0) {
                                // Only the first matching row is used; any further rows are
                                // ignored.
                                JSONObject innerObject = jsonArray.getJSONObject(0);
                                // optInt gives 0 when SavingId is missing or not a number, which
                                // matches the 0 default DepositMoneyActivity uses for "sid".
                                int sid = innerObject.optInt("SavingId");
                                String san = innerObject.optString("SavingAccountNo");
                                Intent intent = new Intent(context, DepositMoneyActivity.class);
                                intent.putExtra("sid", sid);
                                intent.putExtra("san", san);
                                startActivity(intent);
                                // Finishing means this search screen is not kept under the deposit
                                // screen; the overlay stays visible until it closes.
                                finish();
                            } else {
                                progress.setVisibility(View.GONE);
                                Toast.makeText(context, "Account does not exist.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                            Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(context, "Error!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        // The request runs on the app-wide Volley queue, and its listeners are called back on the
        // main thread, where they update views.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
