/*
 * Shows one loan, chosen by the "lcode" intent extra, and then that loan's payment schedule.
 * onCreate binds the views and calls fetch_data with the loan id and stored member id. On success,
 * it fills the text views and images from the "Table" array and the completed and due counts from
 * "Table1" and "Table2". Only then does it call fetchSchedule, so the schedule request always
 * follows a successfully parsed detail response. fetchSchedule turns each schedule row into
 * labelled strings, appends them to arrayList, binds them through recyclerInflator and hides the
 * progress. The three expand_toggle methods keep at most one section open.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.dornevia.banksource.adapters.LoanScheduleAdapter;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.LoanSchedule;
import com.dornevia.banksource.utils.SavedPrefs;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoanDetails extends AppCompatActivity {

    /**
     * Each view shows one field of the detail response; ri and di show the completed and due
     * instalment counts from the second and third tables.
     */
    TextView back , pcode , ldate , branch , mcode , mname , m_contact , ecode , ename , edesig , plan , pname , noe ,
    emig , femid , ir , pa , ia ,ra , emia , di ,ri;
    ImageView photo , sign;
    /**
     * Accordion sections; the toggle methods make opening one collapse the other two.
     */
    ExpandableLayout one , two , three;
    Toolbar toolbar;
    /**
     * Read from the "lcode" extra; if the extra is absent it is null, and the concatenation in
     * fetch_data puts the text "null" into the URL.
     */
    String loandId;
    Context context;
    RelativeLayout progress;
    TextView paysch;

    /**
     * Schedule rows built by fetchSchedule and handed to the adapter; it is only appended to, so a
     * repeated fetch would duplicate rows.
     */
    ArrayList<LoanSchedule> arrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_details);
        context =  this;
        toolbar = findViewById(R.id.loand_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        loandId = getIntent().getStringExtra("lcode");
        back = toolbar.findViewById(R.id.loand_back);

        pcode = findViewById(R.id.loand_code);
        ldate = findViewById(R.id.loand_date);
        branch = findViewById(R.id.loand_branch);
        mcode = findViewById(R.id.loand_m_code);
        mname = findViewById(R.id.loand_m_name);
        m_contact = findViewById(R.id.loand_contact);
        ecode = findViewById(R.id.loand_emp_code);
        ename = findViewById(R.id.loand_emp_name);
        edesig = findViewById(R.id.loand_emp_desig);
        plan = findViewById(R.id.loand_plan);
        pname = findViewById(R.id.loand_plan_name);
        noe = findViewById(R.id.loand_noe);
        emig = findViewById(R.id.loand_emig);
        femid = findViewById(R.id.loand_fed);
        ir = findViewById(R.id.loand_ir);
        pa = findViewById(R.id.loand_pa);
        ia = findViewById(R.id.loand_ia);
        ra = findViewById(R.id.loand_ra);
        emia = findViewById(R.id.loand_emia);
        di = findViewById(R.id.loand_di);
        ri = findViewById(R.id.loand_ri);
        progress = findViewById(R.id.loand_progress);
        photo = findViewById(R.id.loand_image);
        sign = findViewById(R.id.loand_sign_image);
        one = findViewById(R.id.loand_ex1);
        two = findViewById(R.id.loand_ex2);
        three = findViewById(R.id.loand_ex3);
        arrayList = new ArrayList<>();

        fetch_data(loandId);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The View parameter gives this the signature that an XML onClick handler needs. Tapping an
     * open section closes it; tapping a closed one opens it and closes the others.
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
     * Same accordion rule as expand_toggle1, for the second section.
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
     * Same accordion rule as expand_toggle1, for the third section.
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
     * lcode is final so the response listener can pass it on to fetchSchedule.
     */
    public void fetch_data(final String lcode){
        String url = "https://members.example/android.asmx/GetMemberLoanDetail?LoanId=" + lcode+"&MemberId="+SavedPrefs.getMemberId(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    // getJSONArray throws if any of the three tables is missing. The catch then
                    // skips every update, including the schedule request.
                    JSONArray table_1 = js.getJSONArray("Table");
                    JSONArray table1 = js.getJSONArray("Table1");
                    JSONArray table2 = js.getJSONArray("Table2");

                    // Each row overwrites the same views, so with several rows the last one is
                    // shown; with none, the views keep their layout text and no images load.
                    for(int i = 0 ; i < table_1.length() ;i ++){
                        JSONObject object = table_1.getJSONObject(i);
                        pcode.setText(object.optString("LoanCode"));
                        ldate.setText(object.optString("LoanDate"));
                        branch.setText(object.optString("BranchName"));
                        mcode.setText(object.optString("MemberCode"));
                        mname.setText(object.optString("MemberName"));
                        m_contact.setText(object.optString("ContactNo"));
                        // Employee fields go through textFormat, so a JSON null, which optString
                        // returns as the text "null", shows as blank.
                        ecode.setText(textFormat(object.optString("EmployeeCode")));
                        ename.setText(textFormat(object.optString("EmployeeName")));
                        edesig.setText(textFormat(object.optString("DesignationName")));
                        plan.setText(object.optString("PlanCode"));
                        pname.setText(object.optString("PlanName"));
                        // A missing NoOfEMI gives optInt's 0, shown as "0", because textFormat
                        // only blanks "" and "null".
                        noe.setText(textFormat(String.valueOf(object.optInt("NoOfEMI"))));
                        emig.setText(textFormat(object.optString("PlanDurationName")));
                        femid.setText(textFormat(object.optString("FirstInstallmentDate")));
                        // Read as a double: a rate of 10 shows as "10.0", and a missing value
                        // shows as "NaN", which textFormat leaves unchanged.
                        ir.setText(textFormat(String.valueOf(object.optDouble("RateOfInterest"))));
                        pa.setText(textFormat(String.valueOf(object.optDouble("PrincipalAmount"))));
                        ia.setText(textFormat(String.valueOf(object.optDouble("InterestAmount"))));
                        ra.setText(textFormat(String.valueOf(object.optDouble("RecoveryAmount"))));
                        emia.setText(textFormat(String.valueOf(object.optDouble("EMIAmount"))));
                        // The placeholder shows until Picasso loads the URL, and stays if the load
                        // fails.
                        Picasso.get().load(object.optString("Photo")).placeholder(R.drawable.default_profile).into(photo);
                        Picasso.get().load(object.optString("Signature")).placeholder(R.drawable.default_profile).into(sign);
                    }

                    for (int i= 0; i < table1.length() ; i++){
                        JSONObject object1 = table1.getJSONObject(i);
                        // Completed count from "Table1"; as above, the last row wins if there are
                        // several.
                        ri.setText(textFormat(String.valueOf(object1.optInt("Complete"))));
                    }
                    for (int i= 0; i < table2.length() ; i++){
                        JSONObject object1 = table2.getJSONObject(i);
                        // Due count from "Table2", written to di.
                        di.setText(textFormat(String.valueOf(object1.optInt("Due"))));
                    }

                    // Chained here, not in onCreate, so the schedule is only requested once the
                    // detail response has parsed without error.
                    fetchSchedule(lcode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(LoanDetails.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String , String> mHeaders = new HashMap<>();
                mHeaders.put("HeaderAuthName" , SavedPrefs.getAuthName(context));
                mHeaders.put("LoginType" , String.valueOf(SavedPrefs.getLoginAs(context)));
                mHeaders.put("LoginId" , SavedPrefs.getMemberId(context));
                return mHeaders;
            }
        };
        // Same 10-second initial timeout and default retry settings as the other requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Returns "" for empty text or the literal "null", and returns anything else unchanged. For
     * example, "null" becomes "" while "NaN" and "0" pass through. A null argument would throw,
     * but every caller passes optString or String.valueOf output, which is never null.
     */
    public String textFormat(String text){
        if (text.equals("") || text.isEmpty() || text.equals("null")){
            return "";
        }
        else {
            return text;
        }
    }

    public void fetchSchedule(String lcode){
        // Only LoanId is in the query; the member identity travels in the headers added below.
        String url = "https://members.example/android.asmx/GetLoanPaymentSchedule?LoanId=" + lcode;
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response" , response);

                try {
                    JSONObject js = new JSONObject(response);
                    JSONArray arrayList = js.getJSONArray("Table");
                    for (int i = 0 ; i < arrayList.length() ; i++){
                        JSONObject obj = arrayList.getJSONObject(i);
                        // Labels and the ₹ sign are added here, so the adapter receives
                        // display-ready text. For example, an EMI of 1500 becomes "EMI : ₹1500.0",
                        // and a missing amount becomes "₹NaN".
                        String emino="EMI No. : " + String.valueOf(obj.optInt("EMINO"));
                        String installmentdate="Installment Date : " + obj.optString("InstallmentDate");
                        String emiintererst="EMI Interest : ₹" + String.valueOf(obj.optDouble("EMIINTEREST"));
                        String emiprincipal="EMI Principal : ₹" + String.valueOf(obj.optDouble("EMIPRINCIPAL"));
                        String emi="EMI : ₹" + String.valueOf(obj.optDouble("EMI"));
                        String latefees="Late Fees : ₹" + String.valueOf(obj.optDouble("LATEFEES"));
                        String totalamount="Total Amount : ₹" + String.valueOf(obj.optDouble("TotalAmount"));
                        String currentbalance="Current Balance : ₹" + String.valueOf(obj.optDouble("CURRENTBALANCE"));
                        String emistatus="EMI Status : " + obj.optString("EMISTATUS");
                        String receivedate="Receive Date : " + obj.optString("RECEIVEDATE");

                        // The qualifier is needed because the local JSONArray named arrayList
                        // hides the field inside this method.
                        LoanDetails.this.arrayList.add(new LoanSchedule(
                                emino,installmentdate,emiintererst,emiprincipal,emi,latefees,totalamount,currentbalance,emistatus,receivedate
                        ));
                    }
                    // Runs even with zero rows, giving an empty list, and the progress is then
                    // hidden. On a JSONException neither happens and the overlay stays up.
                    recyclerInflator(LoanDetails.this.arrayList);
                    progress.setVisibility(View.GONE);
                }
                 catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(LoanDetails.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String , String> mHeaders = new HashMap<>();
               // Same three headers as the detail request, read fresh from SavedPrefs.
               mHeaders.put("HeaderAuthName" , SavedPrefs.getAuthName(context));
                mHeaders.put("LoginType" , String.valueOf(SavedPrefs.getLoginAs(context)));
                mHeaders.put("LoginId" , SavedPrefs.getMemberId(context));
                return mHeaders;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * The parameter shadows the field of the same name. Each call creates a new adapter and adds
     * another divider to the same RecyclerView.
     */
    private void recyclerInflator(ArrayList<LoanSchedule> arrayList) {
        // Logs the row count under the tag "size", next to the raw body logged in fetchSchedule.
        Log.d("size" , String.valueOf(arrayList.size()));
        RecyclerView recyclerView = findViewById(R.id.loand_ps_recycler);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        LoanScheduleAdapter adapter = new LoanScheduleAdapter(this,arrayList);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // Nested scrolling is turned off on the schedule list, as on the loan list screen.
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                manager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
    }
}
