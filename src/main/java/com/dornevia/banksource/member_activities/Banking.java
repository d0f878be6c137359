/*
 * Transfers an amount from the logged-in member's saving account to another member's account,
 * using two presses of one button. The first press validates the inputs and queries
 * SearchSavingAc. A match stores the receiver's SavingId in r_sid and the checked number in
 * verified_acount, and relabels the button with R.string.send. The next press, if the account
 * number is unchanged, calls MemberSavingAmountTransfer with the sender's SavingId from
 * SavedPrefs. Both requests carry the same login headers and retry policy, and a successful
 * transfer returns to MainActivity.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.content.Intent;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Banking extends AppCompatActivity {
    Toolbar toolbar;
    TextView back, my_cb, r_name;
    EditText r_ac, amout_et;
    Button send;
    RelativeLayout progress;
    Context context;

    /**
     * r_sid and verified_acount are set only by a successful verifyAccount, and they keep their
     * values until the next one.
     */
    String reciever_acount, amount, r_sid, verified_acount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banking);
        toolbar = findViewById(R.id.banking_toolbar);
        setSupportActionBar(toolbar);
        context = this;
        setTitle("");
        back = toolbar.findViewById(R.id.banking_back);
        my_cb = findViewById(R.id.banking_current_balance);
        r_name = findViewById(R.id.banking_receiver_name);
        r_ac = findViewById(R.id.banking_receiver_ac_number);
        amout_et = findViewById(R.id.banking_amount);
        send = findViewById(R.id.banking_send);
        progress = findViewById(R.id.banking_progress);

        my_cb.setText(SavedPrefs.getCurrentBal(Banking.this));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reciever_acount = r_ac.getText().toString();
                amount = amout_et.getText().toString();

                // an account number changed after its verification is verified again
                if (send.getText().toString().toLowerCase().contains("verify") || !reciever_acount.equals(verified_acount)) {
                    // The receiver must be non-empty and differ from the member's own saving
                    // account, which is read from SavedPrefs. Before verification, the amount is
                    // only checked for being non-empty.
                    if (validation(reciever_acount) && !reciever_acount.equals(SavedPrefs.getSavingAc(Banking.this))) {
                        if (validation(amount)) {
                            progress.setVisibility(View.VISIBLE);
                            verifyAccount(reciever_acount);
                        } else {
                            Snackbar.make(findViewById(android.R.id.content), "Enter a valid Amount", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), "Enter a valid Account Number", Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached only when the button no longer reads "verify" and the typed number
                    // equals verified_acount, so r_sid belongs to that same account.
                    progress.setVisibility(View.VISIBLE);
                    sendMoney(r_sid, amount);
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

    /**
     * Back starts MainActivity and finishes this screen instead of popping the back stack. The
     * toolbar back arrow and a successful transfer go the same way.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Rejects only empty text. Whitespace, letters or an amount of "0" all pass.
     */
    public boolean validation(String tobeValidate) {
        if (tobeValidate.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty Table means no such account. Otherwise, each row overwrites r_sid and the shown
     * name, so the last row's SavingId and MemberName are kept. The button is then relabeled so
     * that the next press sends.
     */
    public void verifyAccount(final String ac_no) {
        String url = "https://loanbank.example/android.asmx/SearchSavingAc?SavingAcNo=" + ac_no;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("Table");
                    if (array.length() == 0) {
                        Snackbar.make(findViewById(android.R.id.content), "Enter a valid Account Number", Snackbar.LENGTH_SHORT).show();
                    } else {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            r_sid = String.valueOf(jsonObject.optInt("SavingId"));
                            r_name.setText(jsonObject.optString("MemberName"));
                        }
                        verified_acount = ac_no;
                        Snackbar.make(findViewById(android.R.id.content), "Account Verified", Snackbar.LENGTH_SHORT).show();
                        send.setText(getString(R.string.send));
                    }
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Banking.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        // Sets a 10-second timeout with one retry, whose timeout grows to 20 seconds through the
        // 1.0 backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                1,
                1.0f));

        VolleySingleton.getInstance(Banking.this).addToRequestQueue(stringRequest);
    }

    /**
     * The amount is sent as typed. The reply's last row gives the result code in Column1 and the
     * message in Column2. A code of 1 shows the message and leaves through onBackPressed. A code
     * of 0 shows it in a snackbar and keeps the form, and any other code only hides the progress
     * bar.
     */
    public void sendMoney(String r_sid, String amount) {
        String url = "https://loanbank.example/android.asmx/MemberSavingAmountTransfer?SavingId1=" + SavedPrefs.getSavingId(Banking.this) +
                "&SavingId2=" + r_sid + "&Amount=" + amount;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONArray array = obj.getJSONArray("Table");
                    int res = 0;
                    String msg = null;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        res = jsonObject.optInt("Column1");
                        msg = jsonObject.optString("Column2");
                    }
                    if (res == 1) {
                        Toast.makeText(Banking.this, msg, Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    } else if (res == 0) {
                        Snackbar.make(findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT).show();
                    }
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Banking.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(10),
                1,
                1.0f));

        VolleySingleton.getInstance(Banking.this).addToRequestQueue(stringRequest);
    }
}
