/*
 * Shows one member's saving account. onCreate binds the header, first-holder, second-holder and
 * nominee views, then fetch_data sends a GET for the member id stored in SavedPrefs. The response
 * listener fills the views from the first JSON array and the balance from the second, then hides
 * the progress overlay. Photos and signatures arrive as Base64 and are decoded before Glide draws
 * them. The three expandable sections act as an accordion through the expand_toggle methods, and
 * textFormat blanks empty or JSON-null strings before display.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavingAccount extends AppCompatActivity {

    /**
     * Lets the anonymous listeners and the header builder reach this activity as a Context; it is
     * set in onCreate before fetch_data runs.
     */
    Context context;

    // Toolbar
    Toolbar toolbar;
    TextView back;

    /**
     * Text views filled from the account row: those bound to saving_one_* ids get the Ist* keys,
     * saving_two_* the IInd* keys, and saving_n* the nominee and beneficiary keys, while ca gets
     * the balance.
     */
    TextView san, aod, branch, ca, ec, en, omc, omn, ofn, odob, oage, onec, onee, ones, oneci, onepin, oneadd, tmc, tmn, tfn, tdob, tage, twoc, twoe, twos, twoci, twopin, twoadd, nname, ndob, nrel, ncon, nbenef, nrwn;
    /**
     * oi and os receive the first holder's decoded photo and signature, and ti and ts the second
     * holder's.
     */
    ImageView oi, os, ti, ts, imgPhoto, imgSign;

    /**
     * The three collapsible sections; the expand_toggle methods keep at most one of them open.
     */
    ExpandableLayout one, two, three;

    /**
     * Overlay shown while loading; it is hidden after a parsed response or after a network error.
     */
    RelativeLayout progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving_account);

        toolbar = findViewById(R.id.saving_toolbar);
        setSupportActionBar(toolbar);
        // Must be set before fetch_data, because the Glide loads and the request headers read this
        // field.
        context = this;

        setTitle("");
        back = toolbar.findViewById(R.id.saving_back);

        san = findViewById(R.id.saving_ac_number);
        aod = findViewById(R.id.saving_aod);
        branch = findViewById(R.id.saving_branch);
        ca = findViewById(R.id.saving_ca);
        ec = findViewById(R.id.saving_ec);
        en = findViewById(R.id.saving_en);

        omc = findViewById(R.id.saving_one_mc);
        omn = findViewById(R.id.saving_one_mn);
        ofn = findViewById(R.id.saving_one_fn);
        odob = findViewById(R.id.saving_one_dob);
        oage = findViewById(R.id.saving_one_age);

        onec = findViewById(R.id.saving_one_contact);
        onee = findViewById(R.id.saving_one_email);

        ones = findViewById(R.id.saving_one_state);
        oneci = findViewById(R.id.saving_one_city);

        onepin = findViewById(R.id.saving_one_pin);
        oneadd = findViewById(R.id.saving_one_add);

        tmc = findViewById(R.id.saving_two_mc);
        tmn = findViewById(R.id.saving_two_mn);
        tfn = findViewById(R.id.saving_two_fn);
        tdob = findViewById(R.id.saving_two_dob);
        tage = findViewById(R.id.saving_two_age);

        twoc = findViewById(R.id.saving_two_contact);
        twoe = findViewById(R.id.saving_two_email);

        twos = findViewById(R.id.saving_two_state);
        twoci = findViewById(R.id.saving_two_city);

        twopin = findViewById(R.id.saving_two_pin);
        twoadd = findViewById(R.id.saving_two_add);

        nname = findViewById(R.id.saving_nname);
        ndob = findViewById(R.id.saving_ndob);

        nrel = findViewById(R.id.saving_nrelation);
        ncon = findViewById(R.id.saving_ncontact);

        nbenef = findViewById(R.id.saving_nbenef_nam);
        nrwn = findViewById(R.id.saving_nrwn);

        oi = findViewById(R.id.saving_one_image);
        os = findViewById(R.id.saving_one_sign);
        ti = findViewById(R.id.saving_two_image);
        ts = findViewById(R.id.saving_two_sign);

        one = findViewById(R.id.saving_ex1);
        two = findViewById(R.id.saving_ex2);
        three = findViewById(R.id.saving_ex3);

        progress = findViewById(R.id.saving_progress);
        // Issued once per creation, so a recreated screen (for example after rotation) fetches the
        // data again.
        fetch_data();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Accordion toggle for the first section: a tap on an open section closes it and leaves all
     * three closed; otherwise it opens this one and closes the other two.
     */
    public void expand_toggle1(View view){
        if (one.isExpanded()){
            one.collapse();
        }
        else {
            one.expand();
            two.collapse();
            three.collapse();
        }
    }

    /**
     * Same rule as expand_toggle1, applied to the second section.
     */
    public void expand_toggle2(View view){
        if (two.isExpanded()){
            two.collapse();
        }
        else {
            one.collapse();
            two.expand();
            three.collapse();
        }
    }

    /**
     * Same rule as expand_toggle1, applied to the third section.
     */
    public void expand_toggle3(View view){
        if (three.isExpanded()){
            three.collapse();
        }
        else {
            one.collapse();
            two.collapse();
            three.expand();
        }
    }

    /**
     * Builds the GET request, adds per-request headers and a retry policy, then queues it; results
     * arrive in the two listeners defined inline.
     */
    public void fetch_data(){
        // The member id is read from SavedPrefs at call time and appended as the only query
        // parameter.
        String url = "https://memberbank.example/android.asmx/GetMemberSavingAc?MemberId=" + SavedPrefs.getMemberId(this);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the screen has closed is dropped: the image loader
                // refuses a destroyed screen
                if (isDestroyed()) {
                    return;
                }
                Log.d("Fetch Response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    // Table holds the account rows and Table1 the balance rows; if either key is
                    // missing, getJSONArray throws and control jumps to the catch before any view
                    // is updated.
                    JSONArray accounts = object.getJSONArray("Table");
                    JSONArray amounts = object.getJSONArray("Table1");
                    // Every row writes the same views, so with several rows the last one wins;
                    // with none, the views keep their layout text.
                    for (int i = 0; i < accounts.length(); i++){
                        JSONObject data = accounts.getJSONObject(i);
                        san.setText(data.optString("SavingAccountNo"));
                        aod.setText(data.optString("ODate"));
                        branch.setText(data.optString("BranchId"));
                        ec.setText(textFormat(data.optString("EmployeeCode")));
                        en.setText(textFormat(data.optString("EmployeeName")));
                        omc.setText(data.optString("IstMemberCode"));
                        omn.setText(data.optString("IstMemberName"));
                        ofn.setText(textFormat(data.optString("IstFatherName")));
                        odob.setText(textFormat(data.optString("IstDateOfBirth")));
                        // optInt yields 0 when the key is missing or not numeric, so the age shows
                        // "0" rather than a blank, because textFormat only blanks "" and "null".
                        oage.setText(textFormat(String.valueOf(data.optInt("IstMemberAge"))));
                        onec.setText(textFormat(data.optString("IstMemberContactNo")));
                        onee.setText(textFormat(data.optString("IstMemberEmail")));
                        ones.setText(textFormat(data.optString("IstMemberStateName")));
                        oneci.setText(textFormat(data.optString("IstMemberCityName")));
                        onepin.setText(textFormat(data.optString("IstMemberPinCode")));
                        oneadd.setText(textFormat(data.optString("IstMemberAddress")));

                        tmc.setText(data.optString("IIndMemberCode"));
                        tmn.setText(textFormat(data.optString("IIndMemberName")));
                        tfn.setText(textFormat(data.optString("IIndFatherName")));
                        tdob.setText(textFormat(data.optString("IIndDateOfBirth")));
                        // Here the age is read as a string, so a missing key gives "" and a JSON
                        // null gives "null", and textFormat blanks both.
                        tage.setText(textFormat(String.valueOf(data.optString("IIndMemberAge"))));
                        twoc.setText(textFormat(data.optString("IIndMemberContactNo")));
                        twoe.setText(textFormat(data.optString("IIndMemberEmail")));
                        twos.setText(textFormat(data.optString("IIndMemberStateName")));
                        twoci.setText(textFormat(data.optString("IIndMemberCityName")));
                        twopin.setText(textFormat(data.optString("IIndMemberPinCode")));
                        twoadd.setText(textFormat(data.optString("IIndMemberAddress")));

                        nname.setText(textFormat(data.optString("NomineeName")));
                        ndob.setText(textFormat(data.optString("NomineeDOB")));

                        nrel.setText(textFormat(data.optString("NomineeRelationName")));
                        ncon.setText(textFormat(data.optString("NomineeContactNo")));
                        nbenef.setText(textFormat(data.optString("BenficiaryName")));
                        nrwn.setText(textFormat(data.optString("BenficiaryRelationName")));

                        // The four images come as Base64 text in the same row as the other fields.
                        String oim = data.optString("IstPhoto");
                        String osg = data.optString("IstSignature");
                        String tim = data.optString("IIndPhoto");
                        String tsg = data.optString("IIndSignature");


                        // Base64.DEFAULT accepts line breaks inside the encoded text; the decoded
                        // bytes go straight to Glide, which works out the image format itself.
                        byte[] oi1 = Base64.decode(oim, Base64.DEFAULT);
                        byte[] os1 = Base64.decode(osg, Base64.DEFAULT);
                        byte[] ti1 = Base64.decode(tim, Base64.DEFAULT);
                        byte[] ts1 = Base64.decode(tsg, Base64.DEFAULT);

                        // Each load replaces whatever the target view was showing before.
                        Glide.with(context).load(oi1).into(oi);
                        Glide.with(context).load(os1).into(os);
                        Glide.with(context).load(ti1).into(ti);
                        Glide.with(context).load(ts1).into(ts);

                    }
                    for (int j = 0; j < amounts.length(); j++){

                        JSONObject balance = amounts.getJSONObject(j);
                        // optDouble gives NaN when TotalBalance is missing, and String.valueOf
                        // prints the double as is: 1250.5 shows as "1250.5", and 1250 as "1250.0".
                        ca.setText(String.valueOf(balance.optDouble("TotalBalance")));
                    }
                    // Reached only when both arrays were found and every row parsed.
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The overlay is also cleared on failure so the screen is not left blocked; the
                // views keep whatever text they had.
                progress.setVisibility(View.GONE);
                Toast.makeText(SavingAccount.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getMemberId(context));
                return map;
            }
        };
        // A 30000 ms initial timeout, the library's default retry count and a backoff multiplier
        // of 1.0, so each retry keeps the 30 s timeout instead of growing it.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // The request runs on the shared queue off the main thread, and Volley delivers both
        // listeners back on the main thread, where touching the views is allowed.
        VolleySingleton.getInstance(SavingAccount.this).addToRequestQueue(request);
    }
    // Checking NULL data from server
    public String textFormat(String text){
        // org.json's optString turns a JSON null into the four-letter text "null", so that text is
        // treated like an empty value; any other string, including "0" or spaces, passes through
        // unchanged.
        if (text.equals("") || text.isEmpty() || text.equals("null")){
            return "";
        }
        return text;
    }
}
