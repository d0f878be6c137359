/*
 * Shows the full details of one member deposit account, where the "tag" extra (fd, rd, dd or mis)
 * picks the endpoint and the JSON shape. onCreate binds every view, then passes the tag to
 * urlSelector, which builds the detail URL from the saved member id and the "pcode" extra and
 * hands it to fetch_data. fetch_data's response callback fills the four collapsible sections. For
 * rd and dd it then calls fetchSchedule, keyed by the "pid" extra, which collects rows into
 * arrayList and shows them through recyclerInflator. Each expand_toggle method opens its own
 * section and collapses the other three, so the sections act as an accordion.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.adapters.PayScheduleAdapter;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.PaySchedule;
import com.dornevia.banksource.utils.SavedPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy_Details extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView back;
    TextView pcode, pdate, branch;
    TextView mcode, ecode, mname, ename, edesig, m_contact;
    TextView nname, ncontact, ndob, nrelation, nbenificiary, nrwn;
    TextView plan, pname, duration, interest, itype, discount, iamount, dinst, rinst, appfee, mamount, mdate, pamount;
    ExpandableLayout one, two, three, four;
    /**
     * policy_code goes into the detail URL, pid goes into the schedule URL, and tag chooses the
     * endpoints and how the response body is parsed.
     */
    String policy_code, pid, tag;
    RelativeLayout progress;
    ImageView photo, sign;
    TextView paysch;

    /**
     * Holds the schedule rows parsed by fetchSchedule; it is handed to the adapter only after
     * every row has been added.
     */
    ArrayList<PaySchedule> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_details);

        // The anonymous request classes use this to read SavedPrefs in getHeaders.
        context = Policy_Details.this;

        toolbar = findViewById(R.id.policyd_toolbar);
        // The toolbar's own title is blanked because the back TextView shows the screen title
        // instead (set below).
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        arrayList = new ArrayList<>();

        // These extras are read once here; urlSelector and fetchSchedule read the fields later
        // from the callbacks.
        policy_code = getIntent().getStringExtra("pcode");
        pid = getIntent().getStringExtra("pid");
        tag = getIntent().getStringExtra("tag");

        back = toolbar.findViewById(R.id.policyd_back);

        pcode = findViewById(R.id.policyd_code);
        pdate = findViewById(R.id.policyd_date);
        branch = findViewById(R.id.policyd_branch);

        mcode = findViewById(R.id.policyd_m_code);
        mname = findViewById(R.id.policyd_m_name);
        m_contact = findViewById(R.id.policyd_contact);

        ecode = findViewById(R.id.policyd_emp_code);
        ename = findViewById(R.id.policyd_emp_name);
        edesig = findViewById(R.id.policyd_emp_desig);

        nname = findViewById(R.id.policyd_nname);
        ndob = findViewById(R.id.policyd_ndob);
        nrelation = findViewById(R.id.policyd_nrelation);
        ncontact = findViewById(R.id.policyd_ncontact);
        nbenificiary = findViewById(R.id.policyd_nbenef_nam);
        nrwn = findViewById(R.id.policyd_nrwn);

        plan = findViewById(R.id.policyd_plan);
        pname = findViewById(R.id.policyd_plan_name);
        duration = findViewById(R.id.policyd_duration);
        interest = findViewById(R.id.policyd_interest_rate);
        itype = findViewById(R.id.policyd_inst_type);
        discount = findViewById(R.id.policyd_disc);
        iamount = findViewById(R.id.policyd_inst_amount);
        dinst = findViewById(R.id.policyd_due_inst);
        rinst = findViewById(R.id.policyd_re_inst);
        appfee = findViewById(R.id.policyd_app_fee);
        mamount = findViewById(R.id.policyd_mat_amount);
        mdate = findViewById(R.id.policyd_mat_date);
        pamount = findViewById(R.id.policyd_pay_amount);

        progress = findViewById(R.id.policyd_progress);
        photo = findViewById(R.id.policyd_image);
        sign = findViewById(R.id.policyd_sign_image);

        one = findViewById(R.id.policyd_ex1);
        two = findViewById(R.id.policyd_ex2);
        three = findViewById(R.id.policyd_ex3);
        four = findViewById(R.id.policyd_ex4);

        paysch = findViewById(R.id.policyd_pay_schedule);

        back.setText(getString(R.string.policy_details));

        // The request is started only after every view is bound, because the response callbacks
        // write straight into these fields.
        urlSelector(tag);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void urlSelector(String tg) {

        // A tag other than these four sends no request. fd and rd pass the member id as id and the
        // policy code as Code. dd and mis swap the roles: the policy code is id and the member id
        // is MemberId.
        switch (tg) {
            case "fd":
                fetch_data("https://members-portal.example/android.asmx/GetFDDetail?id=" + SavedPrefs.getMemberId(Policy_Details.this) + "&Code=" + policy_code);
                break;
            case "rd":
                fetch_data("https://members-portal.example/android.asmx/GetRDDetail?id=" + SavedPrefs.getMemberId(Policy_Details.this) + "&Code=" + policy_code);
                break;
            case "dd":
                fetch_data("https://members-portal.example/android.asmx/GetMemberDailyDepositDetail?id=" + policy_code + "&MemberId=" + SavedPrefs.getMemberId(Policy_Details.this));
                break;
            case "mis":
                fetch_data("https://members-portal.example/android.asmx/GetMemberMISDetail?id=" + policy_code + "&MemberId=" + SavedPrefs.getMemberId(Policy_Details.this));
                break;
        }
    }

    /**
     * If section one is open, it closes and all four are left closed. Otherwise it opens and the
     * other three close. The other toggles follow the same pattern for their own section.
     */
    public void expand_toggle1(View v) {

        if (one.isExpanded()) {
            one.collapse();
        } else {
            one.expand();
            two.collapse();
            three.collapse();
            four.collapse();
        }
    }

    public void expand_toggle2(View v) {

        if (two.isExpanded()) {
            two.collapse();
        } else {
            one.collapse();
            two.expand();
            three.collapse();
            four.collapse();
        }
    }

    public void expand_toggle3(View v) {

        if (three.isExpanded()) {
            three.collapse();
        } else {
            one.collapse();
            two.collapse();
            three.expand();
            four.collapse();
        }
    }

    public void expand_toggle4(View v) {

        if (four.isExpanded()) {
            four.collapse();
        } else {
            one.collapse();
            two.collapse();
            three.collapse();
            four.expand();
        }
    }

    /**
     * Volley runs the GET for url and delivers the body to the listener on the main thread. The
     * listener is therefore where the views are written.
     */
    public void fetch_data(String url) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONArray jsonArray = null;
                    // dd and mis responses wrap their rows in a "Table" object
                    if (tag.equals("dd")||tag.equals("mis")) {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("Table");
                    }
                    else if (tag.equals("rd")||tag.equals("fd")) {
                        // fd and rd answer with a bare top-level array instead of a "Table"
                        // object.
                        jsonArray = new JSONArray(response);
                    }
                    // Every row writes into the same views, so with several rows only the last
                    // row's values stay on screen.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject p_data = jsonArray.getJSONObject(i);
                        // optString gives an empty string for a missing key, so absent fields show
                        // blank instead of throwing. The policy code is read from FdCode for every
                        // tag.
                        pcode.setText(p_data.optString("FdCode"));
                        pdate.setText(p_data.optString("PolicyDate"));
                        branch.setText(p_data.optString("BranchName"));

                        mcode.setText(p_data.optString("MemberCode"));
                        mname.setText(p_data.optString("MemberName"));
                        m_contact.setText(p_data.optString("ContactNo"));

                        ecode.setText(p_data.optString("EmployeeCode"));
                        ename.setText(p_data.optString("EmployeeName"));
                        // textFormat also blanks the literal text "null", which optString returns
                        // for a JSON null value. Only the fields wrapped in it get this treatment.
                        edesig.setText(textFormat(p_data.optString("DesignationName")));

                        nname.setText(p_data.optString("NomineeName"));
                        ndob.setText(p_data.optString("NomineeDOB"));
                        nrelation.setText(p_data.optString("NomiRelationName"));
                        ncontact.setText(textFormat(p_data.optString("NomineeContactNo1")));
                        nbenificiary.setText(textFormat(p_data.optString("BenficiaryName")));
                        nrwn.setText(textFormat(p_data.optString("BeniRelationName")));

                        // The same PlanName value fills both the plan and plan-name views.
                        plan.setText(p_data.optString("PlanName"));
                        pname.setText(p_data.optString("PlanName"));
                        duration.setText(p_data.optString("PlanDuration"));
                        interest.setText(p_data.optString("RateOfInterest"));
                        itype.setText(p_data.optString("InstallmentName"));
                        discount.setText(textFormat(p_data.optString("DiscountPercentage")));
                        iamount.setText(p_data.optString("InvestmentAmount"));
                        dinst.setText(textFormat(p_data.optString("DueInstallment")));
                        rinst.setText(textFormat(p_data.optString("ReceivedInstallment")));
                        appfee.setText(p_data.optString("ApplicationFee"));
                        mamount.setText(p_data.optString("MaturityAmount"));
                        mdate.setText(p_data.optString("MDate"));
                        pamount.setText(p_data.optString("Payable"));

                        // Picasso loads the URL in the background and shows the default profile
                        // drawable while the image is loading.
                        Picasso.get().load(p_data.optString("Photo"))
                                .placeholder(R.drawable.default_profile)
                                .into(photo);

                        // The signature image reuses the profile placeholder while it loads.
                        Picasso.get().load(p_data.optString("Signature"))
                                .placeholder(R.drawable.default_profile)
                                .into(sign);

                    }

                    // Only dd and rd have a payment schedule. For those, the progress overlay
                    // stays up until fetchSchedule finishes. For fd and mis it is hidden now,
                    // together with section four and the pay-schedule label.
                    if(!tag.equals("dd")&&!tag.equals("rd")) {
                        progress.setVisibility(View.GONE);
                        four.setVisibility(View.GONE);
                        paysch.setVisibility(View.GONE);
                    }else{
                        fetchSchedule(tag);
                    }

                } catch (JSONException e) {
                    // A malformed body is only logged, and the views keep whatever text they
                    // already had.
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this once its single retry has also failed, so the overlay is
                // cleared and a toast is shown.
                progress.setVisibility(View.GONE);
                Toast.makeText(Policy_Details.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // The saved auth name, the login type converted to text, and the member id are
                // read from SavedPrefs each time Volley asks for headers.
                Map<String, String> params = new HashMap<String, String>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));

                return params;
            }
        };

        // The first timeout is 10 s, with one retry and a backoff of 1.0. Volley grows the timeout
        // by timeout × multiplier, so the retry waits 10000 + 10000 × 1.0 = 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        // The app-wide queue from VolleySingleton executes the request.
        VolleySingleton.getInstance(Policy_Details.this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns "" for an empty string or the text "null", and returns txt unchanged otherwise. For
     * example, "null" becomes "" and "Manager" stays "Manager". Every caller passes an optString
     * result, which is never null.
     */
    public String textFormat(String txt){
        if(txt.equals("") || txt.isEmpty() || txt.equals("null")){
            return "";
        }
        return  txt;
    }

    public void fetchSchedule(String category) {
        // Schedules are looked up by pid, the record id, and not by the policy code used in the
        // detail request.
        String url = null;

        if(category.equals("dd")) {
            url = "https://members-portal.example/android.asmx/GetDDPaymentSchedule?DdId=" + pid;
        }else if(category.equals("rd")) {
            url = "https://members-portal.example/android.asmx/GetRDPaymentSchedule?RdId=" + pid;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Both schedule endpoints wrap their rows in a "Table" object.
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        // optDouble values are turned into text through Double. So 1500 becomes
                        // "Installment Amount : ₹1500.0", and a missing key gives NaN, shown as
                        // "₹NaN".
                        String installAmount = "Installment Amount : ₹" + String.valueOf(data.optDouble("InstallmentAmount"));
                        String installDate = "Installment Date : " + data.optString("InstallmentDate");
                        String lateFees = "Late Fees : ₹" + String.valueOf(data.optDouble("LATEFEES"));
                        String totalAmount = "Total Amount : ₹" + String.valueOf(data.optDouble("TotalAmount"));
                        String status = "Status : " + data.optString("STATUS");
                        String receiveDate = "Receive Date : " + data.optString("RECEIVEDATE");


                        // Each row is formatted into labelled display strings here, so the adapter
                        // receives finished text and not numbers.
                        arrayList.add(new PaySchedule(installAmount, installDate, lateFees, totalAmount, status, receiveDate));
                    }
                    // The list is bound once, after all rows are parsed, and the progress overlay
                    // is hidden only after that.
                    recyclerInflator(arrayList);
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Policy_Details.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleySingleton.getInstance(Policy_Details.this).addToRequestQueue(stringRequest);


    }

    /**
     * Builds the schedule list with a vertical LinearLayoutManager, an adapter over the given rows
     * and a divider between rows. setHasFixedSize tells RecyclerView that changes to the adapter's
     * contents do not change the view's own size. Nested scrolling is turned off for the list.
     */
    private void recyclerInflator(ArrayList<PaySchedule> arrayList) {

        RecyclerView recyclerView = findViewById(R.id.policyd_ps_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Policy_Details.this);
        PayScheduleAdapter adapter = new PayScheduleAdapter(Policy_Details.this, arrayList);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

    }
}
