/*
 * Shows a member's profile, loaded once from a web service when the screen opens. onCreate binds
 * every view and then calls fetch_data, which sends a GET request with login headers taken from
 * SavedPrefs. The response is a JSON array whose fields are written into the text views, and whose
 * Base64 photo and signature are decoded and drawn with Glide. Four collapsible sections are
 * opened and closed by the expand_toggle methods, which keep at most one section open at a time.
 * textFormat blanks empty or "null" values before they are shown.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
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
import com.android.volley.RetryPolicy;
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

public class ProfileActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView back, member_code, branch, member_name, f_h_name, mother_name, doj, dob, age, gender, religion,
            blood_group, nationality, contact, email, save_ac, p_add, state, city, pin, no_name, no_dob,
            no_contact, no_relation;
    /**
     * Collapsible sections for the profile groups; only the expand_toggle methods change them, and
     * each of those closes the other three whenever it opens one.
     */
    ExpandableLayout one, two, three, four;
    ImageView imageView, imageSign;

    /**
     * Loading overlay; the success path and the error path both hide it.
     */
    RelativeLayout progress;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        context = this;
        toolbar = findViewById(R.id.profile_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        back = toolbar.findViewById(R.id.profile_back);
        
        one = findViewById(R.id.ex1);
        two = findViewById(R.id.ex2);
        three = findViewById(R.id.ex3);
        four = findViewById(R.id.ex4);

        member_code = findViewById(R.id.profile_member_code);
        branch = findViewById(R.id.profile_branch);
        member_name = findViewById(R.id.profile_member_name);
        f_h_name = findViewById(R.id.profile_fh_name);
        mother_name = findViewById(R.id.profile_mother_name);
        doj = findViewById(R.id.profile_doj);
        dob = findViewById(R.id.profile_dob);
        age = findViewById(R.id.profile_age);
        gender = findViewById(R.id.profile_gender);
        religion = findViewById(R.id.profile_religion);
        blood_group = findViewById(R.id.profile_blood_group);
        nationality = findViewById(R.id.profile_nationality);

        contact = findViewById(R.id.profile_contact);
        email = findViewById(R.id.profile_email);
        save_ac = findViewById(R.id.profile_sac_number);
        p_add = findViewById(R.id.profile_permanent_add);
        state = findViewById(R.id.profile_state);
        city = findViewById(R.id.profile_city);
        pin = findViewById(R.id.profile_pincode);

        no_name = findViewById(R.id.profile_nominee_name);
        no_dob = findViewById(R.id.profile_nominee_dob);
        no_contact = findViewById(R.id.profile_nominee_contact);
        no_relation = findViewById(R.id.profile_nominee_relation);

        imageView = findViewById(R.id.profile_image);
        imageSign = findViewById(R.id.profile_sign);

        progress = findViewById(R.id.profile_progress);
        // Marked non-clickable, so the overlay itself does not handle taps.
        progress.setClickable(false);

        // Called only after every view is bound, because the response callback writes straight
        // into those fields.
        fetch_data();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
           }
        });
    }

    /**
     * Tapping an open section closes it. Tapping a closed one opens it and closes the rest: with
     * two open, expand_toggle1 opens one and collapses two, three and four. Each method takes a
     * View so it can serve as a click handler.
     */
    public void expand_toggle1(View view) {
        if (one.isExpanded()) {
            one.collapse();
        }else{
            one.expand();
            two.collapse();
            three.collapse();
            four.collapse();
        }
    }

    public void expand_toggle2(View view) {
        if (two.isExpanded()) {
            two.collapse();
        }else{
            one.collapse();
            two.expand();
            three.collapse();
            four.collapse();
        }
    }

    public void expand_toggle3(View view) {
        if (three.isExpanded()) {
            three.collapse();
        }else{
            one.collapse();
            two.collapse();
            four.collapse();
            three.expand();
        }
    }

    public void expand_toggle4(View view) {
        if (four.isExpanded()) {
            four.collapse();
        }else{
            one.collapse();
            two.collapse();
            three.collapse();
            four.expand();
        }
    }

    /**
     * The member id from SavedPrefs goes into the query string and is sent again as the LoginId
     * header. The request runs through the shared queue from VolleySingleton, with a custom header
     * map and retry policy.
     */
    public void fetch_data() {

        String url = "https://api.example/android.asmx/GetMemberDetails?id=" + SavedPrefs.getMemberId(this);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Every element writes to the same views, so with several elements the last
                    // one wins. An empty array leaves the fields as they were and only hides the
                    // overlay.
                    for (int i = 0;i<jsonArray.length();i++){

                        JSONObject o = jsonArray.getJSONObject(i);
                        member_code.setText(o.optString("MemberCode"));
                        branch.setText(o.optString("BranchName"));
                        member_name.setText(o.optString("MemberName"));
                        f_h_name.setText(o.optString("FatherName"));
                        mother_name.setText(o.optString("MotherName"));
                        doj.setText(o.optString("JDate"));
                        dob.setText(o.optString("DOBDate"));
                        age.setText(o.optString("Age"));
                        gender.setText(o.optString("GenderName"));
                        // On Android, optString returns a JSON null as the text "null". textFormat
                        // turns that into an empty field instead.
                        religion.setText(textFormat(o.optString("ReligionName")));
                        blood_group.setText(textFormat(o.optString("BloodGroupName")));
                        nationality.setText(textFormat(o.optString("NationaltyName")));

                        contact.setText(o.optString("ContactNo"));
                        email.setText(textFormat(o.optString("Email")));
                        save_ac.setText(textFormat(o.optString("SavingAcNo")));
                        p_add.setText(o.optString("Address"));
                        state.setText(o.optString("StateName"));
                        city.setText(o.optString("CityName"));
                        pin.setText(o.optString("PinCode"));

                        no_name.setText(o.optString("NomineeName"));
                        no_dob.setText(o.optString("NDOB"));
                        no_contact.setText(textFormat(o.optString("NomineeContactNo")));
                        no_relation.setText(o.optString("RelationName"));

                        // A missing key gives optString "", which decodes to an empty byte array.
                        byte[] img = Base64.decode(o.optString("Photo"), Base64.DEFAULT);
                        byte[] sig = Base64.decode(o.optString("Signature"), Base64.DEFAULT);

                        // Glide is given the application context rather than the activity, so the
                        // load is tied to the application lifecycle.
                        Glide.with(getApplicationContext()).load(img).into(imageView);
                        Glide.with(getApplicationContext()).load(sig).into(imageSign);

                    }

                    // Reached only when the whole array parses without a JSONException.
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed or timed-out request ends here after its retry, with the overlay hidden
                // and a short toast shown.
                progress.setVisibility(View.GONE);
                Toast.makeText(ProfileActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls this for each attempt, so the headers are read fresh from SavedPrefs
            // every time. The login type goes through String.valueOf because header values must be
            // strings.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };

        int timeOut = 10*1000;

        // DefaultRetryPolicy takes a 10000 ms timeout, one retry and a backoff of 1.0. After the
        // first timeout the timeout grows by itself times the backoff, so the single retry waits
        // up to 20000 ms.
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeOut, 1, 1.0f);
        request.setRetryPolicy(retryPolicy);

        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Returns "" when the value is empty or the literal text "null"; any other value comes back
     * unchanged. For example "null" gives "" and "O+" stays "O+". It expects a non-null argument,
     * which optString always supplies.
     */
    public String textFormat(String value) {

        String result = value;

        if (result.equals("")||result.isEmpty()||result.equals("null")) {
            result = "";
        }

        return result;
    }

    public void verifyOTP(View view) {

    }

    public void addBeneficiary(View view) {
    }

    public void VolleyMethod(final String value) {

        String url = "";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Volley sends this map as form-encoded fields in the POST body, so value travels as
            // the field "name".
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", value);
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
