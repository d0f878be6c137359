/*
 * Fills a welcome-letter screen first with company contact details and then with the member's
 * joining details, using two GET requests made one after the other. The int field tag records the
 * stage: the first reply, read while tag is 0, fills the company views, raises tag to 1 and starts
 * the member request, whose reply takes the other branch and hides the progress view. Both
 * requests send the same identifying headers from saved preferences. A network error at either
 * stage hides the progress view and shows a toast. The membership number and member name shown
 * come from saved preferences, not from either reply.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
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

public class WelcomeLetter extends AppCompatActivity {

    Context context;
    Toolbar toolbar;
    TextView back;
    RelativeLayout progress;
    /**
     * Stage counter shared by both replies: 0 while the company request is outstanding, 1 after
     * it; onResponse uses it to pick which branch parses a reply, and nothing in the class resets
     * it.
     */
    int tag = 0;

    /**
     * Several of these names are reused as local variables inside onResponse, which is why the
     * views are reached there through WelcomeLetter.this.
     */
    TextView add, state, city, pin, email, website, contact, membership, reg_date, mname,
            fname, anum, jamount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_letter);

        context = this;
        toolbar = findViewById(R.id.welcome_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        back = findViewById(R.id.welcome_back);
        add = findViewById(R.id.welcome_address);
        state = findViewById(R.id.welcome_state);
        city = findViewById(R.id.welcome_city);
        pin = findViewById(R.id.welcome_pincode);
        email = findViewById(R.id.welcome_email);
        website = findViewById(R.id.welcome_website);
        contact = findViewById(R.id.welcome_contact);
        membership = findViewById(R.id.welcome_membership);
        reg_date = findViewById(R.id.welcome_reg_date);
        mname = findViewById(R.id.welcome_mname);
        fname = findViewById(R.id.welcome_fname);
        anum = findViewById(R.id.welcome_adhar);
        jamount = findViewById(R.id.welcome_jamount);
        progress = findViewById(R.id.welcome_progress);

        // Starts the chain; the member request is only issued from this request's reply, so the
        // two requests are never in flight together.
        fetch_data("https://bank-api.example/android.asmx/Companydetail");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Parses a JSON array reply; the branch is chosen by tag at the time the reply arrives, not by
     * the URL passed in.
     */
    public void fetch_data(final String url) {
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);

                            if (tag == 1) {
                                // Each array element overwrites the same views, so with several
                                // records the last one is what stays on screen.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    String joinDate = object.optString("JDate");
                                    String fName = object.optString("FatherName");
                                    String aNum = object.optString("AadharNo");
                                    // optDouble gives NaN for a missing or non-numeric fee, which
                                    // prints as "NaN"; a fee of 500 prints as "500.0" and is shown
                                    // as " : 500.0".
                                    Double jAmount = object.optDouble("AdminFee");
                                    // The " : " prefix follows the label laid out before each value.
                                    // The company fields below use a single leading space instead.
                                    joinDate = " : " + joinDate;
                                    // The membership number and the member name are read from
                                    // saved preferences rather than from the reply.
                                    String mid = " : " + SavedPrefs.getMemberId(WelcomeLetter.this);
                                    String mname = " : " + SavedPrefs.getMemberName(WelcomeLetter.this);
                                    fName = " : " + fName;
                                    aNum = " : " + aNum;
                                    String jamount = " : " + String.valueOf(jAmount);
                                    membership.setText(mid);
                                    reg_date.setText(joinDate);
                                    // The local variable mname shadows the view field, so the
                                    // field has to be named through WelcomeLetter.this.
                                    WelcomeLetter.this.mname.setText(mname);
                                    WelcomeLetter.this.fname.setText(fName);
                                    anum.setText(aNum);
                                    WelcomeLetter.this.jamount.setText(jamount);
                                }
                                // Hidden only after the member stage; the company stage leaves the
                                // progress view showing while the second request runs.
                                progress.setVisibility(View.GONE);
                            } else {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);

                                    String address = object.optString("Address");
                                    String state = object.optString("StateName");
                                    String city = object.optString("CityName");
                                    String pin = object.optString("PinCode");
                                    String email = object.optString("Email");
                                    String website = object.optString("Website");
                                    String contact = object.optString("ContactNo");

                                    address = " " + address;
                                    state = " " + state;
                                    city = " " + city;
                                    pin = " " + pin;
                                    email = " " + email;
                                    website = " " + website;
                                    contact = " " + contact;

                                    add.setText(address);
                                    WelcomeLetter.this.state.setText(state);
                                    WelcomeLetter.this.city.setText(city);
                                    WelcomeLetter.this.pin.setText(pin);
                                    WelcomeLetter.this.email.setText(email);
                                    WelcomeLetter.this.website.setText(website);
                                    WelcomeLetter.this.contact.setText(contact);
                                }
                                // tag has to be raised before the second request is queued,
                                // otherwise its reply would take this branch again and request
                                // member details over and over.
                                tag = tag + 1;
                                // The saved member id is both the query value here and the LoginId
                                // header of this request.
                                fetch_data("https://bank-api.example/android.asmx/GetMemberDetails?id=" + SavedPrefs.getMemberId(WelcomeLetter.this));
                            }

                        } catch (JSONException e) {
                            // A malformed reply at either stage is only logged: the progress view
                            // stays visible, and at the company stage the member request is never
                            // sent.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure at either stage ends the chain here, since the next request is
                        // only queued from a successful company reply.
                        progress.setVisibility(View.GONE);
                        Toast.makeText(WelcomeLetter.this, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };

        // 10-second socket timeout per attempt with Volley's default retries and backoff; each
        // stage's request gets its own copy of this policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
}
