/*
 * Shows one installment policy passed in as a JSON string extra, lets the signed-in member choose
 * how many installments to pay, and pays them from the member's savings account through a series
 * of GET requests to a web service. onCreate parses the policy and then looks up the member.
 * showDetails starts the chain getLateFee, getDetails, getACBalance, where each success callback
 * stores results in fields and fires the next request. saveBtn reads those fields, so it goes
 * ahead only after the chain has run for the count now typed, and only when the balance covers the
 * payable amount. Every request sends the same three headers and uses the same timeout and retry
 * settings. The progress overlay is shown before work starts and hidden by the callback that ends
 * it.
 */
package com.dornevia.banksource.member_activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.dornevia.banksource.adapters.Dialog_adapter;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.Dialog_pojo;
import com.dornevia.banksource.utils.SavedPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date-set listener, so the receive-date picker reports back through onDateSet.
 */
public class Pay_DD_RD_Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{
    protected Context context;
    /**
     * Policy rows parsed from the "json" intent extra in onCreate and handed to parseJson.
     */
    JSONArray jsonArray;
    String json, title, BranchId, MemberId, PlanTypeId, ID, PolicyCode;
    /**
     * installmentAmt comes from parseJson, while lateFee and PayableAmt come from getLateFee;
     * saveBtn sends all three as strings.
     */
    double installmentAmt, PayableAmt, lateFee;
    /**
     * submittedInst comes from getDetails and anchors the installment range in saveBtn;
     * number_of_i is set in saveBtn from shownNoOfInstallment.
     */
    int submittedInst, number_of_i;
    // the No. of Installment whose details and payable are shown
    String shownNoOfInstallment;
    /**
     * Pay mode id sent as PayModeid with every save, whatever text the pay-mode view shows.
     */
    final int paymodeId = 3;
    /**
     * Display fields filled from the policy JSON and from the member, late-fee, detail and balance
     * responses.
     */
    protected TextView payt, sb, recDate, pd, pt, plan, pn, duration, inst, ma, md, ia, branch, mc,
            mn, contact, refDate, lf, insd, nid, pa, si, ri, lid, back, pm, acb, acn;
    LinearLayout remark_lo;
    protected LinearLayout details_ll, savings;
    RelativeLayout progress;
    ScrollView scrollView;
    ArrayList<Dialog_pojo> dataset;
    Button show_details_btn;
    protected EditText noi, remark_et;
    String SavingId, SavingAcNumber;
    Toolbar toolbar;
    /**
     * Balance from the last getACBalance response; saveBtn compares it with PayableAmt before
     * saving.
     */
    protected double SavingBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay__dd__rd);

        context = this;
        toolbar = findViewById(R.id.pdrc_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        back = toolbar.findViewById(R.id.pdrc_back);
        remark_lo = findViewById(R.id.pdrc_remark_l);
        pm = findViewById(R.id.pdrc_pm);
        savings = findViewById(R.id.pdrc_saving);
        scrollView = findViewById(R.id.pdrc_scroll);
        recDate = findViewById(R.id.pdrc_rd);
        pd = findViewById(R.id.pdrc_policy_date);
        pt = findViewById(R.id.pdrc_policy_type);
        plan = findViewById(R.id.pdrc_plan);
        pn = findViewById(R.id.pdrc_pn);
        duration = findViewById(R.id.pdrc_duration);
        inst = findViewById(R.id.pdrc_inst_t);
        ma = findViewById(R.id.pdrc_ma);
        md = findViewById(R.id.pdrc_md);
        ia = findViewById(R.id.pdrc_ia);
        details_ll = findViewById(R.id.pdrc_lower_ll);
        progress = findViewById(R.id.pdrc_progress);
        noi = findViewById(R.id.pdrc_noi);
        show_details_btn = findViewById(R.id.pdrc_show_details_btn);
        lf = findViewById(R.id.pdrc_lf);
        insd = findViewById(R.id.pdrc_id);
        nid = findViewById(R.id.pdrc_nid);
        pa = findViewById(R.id.pdrc_pa);
        si = findViewById(R.id.pdrc_si);
        ri = findViewById(R.id.pdrc_ri);
        lid = findViewById(R.id.pdrc_lid);
        branch = findViewById(R.id.pdrc_branch);
        mc = findViewById(R.id.pdrc_member_code);
        mn = findViewById(R.id.pdrc_member_name);
        contact = findViewById(R.id.pdrc_contact);
        acn = findViewById(R.id.pdrc_acn);
        acb = findViewById(R.id.pdrc_ac_b);
        remark_et = findViewById(R.id.pdrc_remark);

        // Both extras come from the launching activity; json holds the policy rows as a JSON array
        // string.
        title = getIntent().getStringExtra("title");
        json = getIntent().getStringExtra("json");

        // The receive date defaults to today in dd-MMM-yyyy form; showDetails and saveBtn read it
        // back from this view as text.
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
        String todayString = format.format(today);
        recDate.setText(todayString);

        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // parseJson also starts the member lookup, so the member fields fill in asynchronously
        // after the policy fields.
        parseJson(jsonArray);

        back.setText(title);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


    }

    public void parseJson(JSONArray jsonArray){
        // The progress overlay stays up until getMember's success callback hides it.
        progress.setVisibility(View.VISIBLE);
        try {
            // Every element overwrites the same fields, so with several rows the last one wins;
            // optInt yields 0 for a missing key, so an absent id becomes "0".
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject object = jsonArray.getJSONObject(i);

                pd.setText(object.optString("ODate"));
                pt.setText(object.optString("PTName"));
                plan.setText(object.optString("PName"));
                pn.setText(object.optString("PName"));
                duration.setText(String.valueOf(object.optString("PDuration")));
                inst.setText(object.optString("InstName"));
                ma.setText("₹ " + String.valueOf(object.optDouble("MAmount")));
                installmentAmt = object.optDouble("InstallmentAmount");
                ia.setText("₹ " + String.valueOf(installmentAmt));
                md.setText(object.optString("MDate"));
                PlanTypeId = String.valueOf(object.optInt("PlanTypeId"));
                MemberId = String.valueOf(object.optInt("MId"));
                ID = String.valueOf(object.optInt("Id"));
                PolicyCode = String.valueOf(object.optString("PolicyCode"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the loop, so MemberId holds the last row's member id when the lookup is sent.
        getMember(MemberId);
    }

    // For Back Button Press
    @Override
    public void onBackPressed() {
        // Starts the installments list again and finishes this screen instead of returning through
        // the back stack; a save result also leaves through here.
        Intent intent = new Intent(this, PayInstallmentsActivity.class);
        startActivity(intent);
        this.finish();
    }

    // Whose id the requests carry: the member's here, the employee's in DD_RD_Collection
    public String loginId() {
        return SavedPrefs.getMemberId(context);
    }

    // Select The Payment Mode
    public void payment_mode_selector(View view){
        // Wired from the layout's onClick; the wording of the dialog title decides which list
        // endpoint dialogData calls.
        dialogData(pm, getString(R.string.pay_mode));
    }

    // Select The Type of Payment
    public void payment_type_selector(View view){
        dialogData(payt, getString(R.string.payment_type));
    }

    // Select Bank
    public void bank_selector(View view){
        dialogData(sb, getString(R.string.select_bank));
    }

    // Dialog Creator
    public void dialogCreator(final TextView textView, String title){
        // Needs dataset to be filled first; dialogData builds the list before it calls this
        // method.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(title);

        RecyclerView rv = dialog.findViewById(R.id.dialog_recycler);
        rv.setHasFixedSize(true);
        RecyclerView.LayoutManager LayoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(LayoutManager);
        // Besides the rows, the adapter is given the target TextView and the dialog itself.
        RecyclerView.Adapter mAdapter = new Dialog_adapter(dataset, this, textView, dialog);
        rv.setAdapter(mAdapter);

        rv.addItemDecoration(new DividerItemDecoration(rv.getContext(),
                ((LinearLayoutManager) LayoutManager).getOrientation()));

        dialog.show();
    }

    // Date Picker - Receive Date
    public void datePicker(View view){
        // The picker opens on today's year, month and day.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        );
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        // Only the receive-date view opens the picker, under the tag "receive_date", which is the
        // tag onDateSet matches on.
        switch (view.getId()){
            case R.id.pdrc_rd:
                datePickerDialog.show(getSupportFragmentManager(), "receive_date");
                break;
        }
    }
    // Date and Month setter
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Builds day-MonthName-year from the full month names of the default locale. month is
        // zero-based, so day 5 and month 2 give "5-" + months[2] + "-" + year. Single-digit days
        // get no leading zero, unlike the dd-MMM-yyyy text set in onCreate.
        DateFormatSymbols dfs = new DateFormatSymbols();
        String[] months = dfs.getMonths();
        String string = day + "-" + months[month] + "-" + year;
        if(view.getTag().equals("reference_date")){
            refDate.setText(string);
        }else if(view.getTag().equals("receive_date")){
            recDate.setText(string);
        }
    }

    // Show The Installment Details
    public void showDetails(View view){
        // Only checks that the count is not empty; the text goes on as typed and is parsed as an
        // integer in getLateFee.
        progress.setVisibility(View.VISIBLE);
        String number_of_ins = noi.getText().toString();
        if(!number_of_ins.isEmpty()) {
            // Starts the late-fee, details and balance chain, which ends with the details panel
            // shown.
            getLateFee(ID, recDate.getText().toString(), number_of_ins, PlanTypeId);
        }else {
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
        }
    }

    // Dialog Data
    public void dialogData(final TextView textView, final String title){
        String url = null;

            progress.setVisibility(View.VISIBLE);
            // The checks run in order on the lower-cased title, so a title containing both "mode"
            // and "type" loads pay modes.
            if (title.toLowerCase().contains("mode")) {
                url = "https://bank-service.example/android.asmx/FillPaymode";
            } else if (title.toLowerCase().contains("type")) {
                url = "https://bank-service.example/android.asmx/FillPaymentType";
            } else if (title.toLowerCase().contains("bank")) {
                url = "https://bank-service.example/android.asmx/FillBank";
            }

            StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("response", response);
                    try {
                        // A new list each time, so rows from an earlier dialog do not carry over
                        // into the next one.
                        dataset = new ArrayList<>();

                        JSONObject jsonObject = new JSONObject(response);
                        // Expects an object whose "Table" array holds rows with "Id" and "Name";
                        // each row becomes one Dialog_pojo in the list.
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            int id = object.optInt("Id");
                            String name = object.optString("Name");
                            Dialog_pojo dialog_pojo = new Dialog_pojo(id, name);
                            dataset.add(dialog_pojo);
                        }

                        // The dialog is built only after the list is complete, because
                        // dialogCreator reads dataset.
                        dialogCreator(textView, title);
                        progress.setVisibility(View.GONE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(Pay_DD_RD_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request in this class sends these three headers: the auth name and
                    // login type from saved preferences, and the id from loginId().
                    Map<String, String> params = new HashMap<>();
                    params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                    params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                    params.put("LoginId", loginId());
                    return params;
                }
            };
            // Volley policy of a 10000 ms initial timeout and one retry; the backoff multiplier of
            // 1.0 keeps the retry's timeout at the same length.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    // Load the member details for the given member id
    public void getMember(String memberId){
        // The member id goes straight into the query string; the reply is a bare JSON array, not
        // wrapped in "Table".
        String url = "https://bank-service.example/android.asmx/GetMemberDetails?id=" + memberId;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        branch.setText(object.optString("BranchName"));
                        // BranchId is kept for the save request; with several rows only the last
                        // row's values remain.
                        BranchId = String.valueOf(object.optInt("BranchId"));
                        mc.setText(object.optString("MemberCode"));
                        mn.setText(object.optString("MemberName"));
                        contact.setText(object.optString("ContactNo"));
                    }
                    // Hides the overlay that parseJson showed, ending the start-up loading.
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_DD_RD_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", loginId());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // Get Late Fee
    public void getLateFee(String id, String receiveDate, String numberOfInstallment, String policyTypeId){
        // Asks for the late fees due when paying numberOfInstallment installments on receiveDate
        // for this policy and plan type.
        final String url = "https://bank-service.example/android.asmx/GetLateFeesDetail?id=" + id + "&ReceiveDate=" + receiveDate +
                "&NoOfInstallment=" + numberOfInstallment + "&PolicyTypeId=" + policyTypeId;

        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        lateFee = object.optDouble("SumOfLateFees");
                        // Payable amount is the installment amount times the count plus the late
                        // fee, for example 500.0 × 3 + 20.0 = 1520.0. It is recomputed for each
                        // row, so the last row's fee counts.
                        PayableAmt = installmentAmt * (Integer.parseInt(numberOfInstallment)) + lateFee;
                        lf.setText("₹ " + String.valueOf(lateFee));

                    }
                    // Recorded only after a late-fee response that parses, so saveBtn can tell
                    // whether the figures on screen belong to the count now typed.
                    shownNoOfInstallment = numberOfInstallment;
                    // getDetails displays PayableAmt, so it has to run after the fee is known.
                    getDetails(id, numberOfInstallment, policyTypeId);
                } catch (JSONException e) {
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_DD_RD_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", loginId());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    public void getACBalance(final String memberId){
        // Looks up the member's savings account; the id passed in is MemberId from parseJson.
        String url = "https://bank-service.example/android.asmx/GetSavingAccountBalance?MemberId=" + memberId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        // saveBtn checks the payable amount against SavingBalance; if no row comes
                        // back it keeps its earlier value, 0.0 at first.
                        SavingBalance = object.optDouble("AccountBalance");
                        acb.setText("₹ " + String.valueOf(SavingBalance));
                        SavingAcNumber = object.optString("SavingAccountNo");
                        acn.setText(SavingAcNumber);
                        // SavingId is sent with the save so the payment is drawn from this
                        // account.
                        SavingId = String.valueOf(object.optInt("SavingId"));
                    }
                    // The savings and remark sections become visible even when no account row
                    // comes back.
                    savings.setVisibility(View.VISIBLE);
                    remark_lo.setVisibility(View.VISIBLE);

                    // The details panel and the overlay change only when at least one account row
                    // arrived.
                    if(jsonArray.length() != 0) {
                        details_ll.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_DD_RD_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", loginId());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }
    // Get Details
    public void getDetails(String id, String numberOfInstallment, String policyTypeId){
        // Fetches the installment dates and counts for the same policy, count and plan type used
        // for the late fee.
        final String url = "https://bank-service.example/android.asmx/GetRDInstallmentDetail?id=" + id + "&NoOfInstallment=" +
                numberOfInstallment + "&PolicyTypeId=" + policyTypeId;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject object = jsonArray.getJSONObject(i);
                        insd.setText(object.optString("InstallmentDate"));
                        nid.setText(object.optString("NextInstallmentDate"));
                        // Shows the payable amount computed in getLateFee, not a value from this
                        // response.
                        pa.setText("₹ " + String.valueOf(PayableAmt));
                        // Installments already paid; saveBtn numbers the new installments from
                        // here.
                        submittedInst = object.optInt("InstallmentSubmitted");
                        si.setText(String.valueOf(submittedInst));
                        ri.setText(String.valueOf(object.optInt("RemainingInstallment")));
                        lid.setText(object.optString("PreviousInstallmentDate"));
                    }

                    // The balance is fetched whether or not any detail row came back.
                    getACBalance(MemberId);
                    if(jsonArray.length() != 0) {
                        details_ll.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_DD_RD_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", loginId());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    // Save BTN
    public void saveBtn(View View){

            progress.setVisibility(android.view.View.VISIBLE);
            // Goes on only if the typed count equals the count of the last late-fee fetch that
            // parsed. Before any fetch shownNoOfInstallment is null and equals returns false, so
            // the user is asked to show details first.
            if (!noi.getText().toString().equals(shownNoOfInstallment)) {
                progress.setVisibility(android.view.View.GONE);
                Toast.makeText(this, "Show Details for this No. of Installment.", Toast.LENGTH_SHORT).show();
                return;
            }
            // Uses the recorded count rather than the text box, although the check above makes
            // them equal.
            number_of_i = Integer.parseInt(shownNoOfInstallment);
            // The range continues after the installments already submitted: with 4 submitted and 3
            // paid now, it runs from 5 to 7, and the next one is 8.
            int Installment_from = submittedInst + 1;
            int Installment_to = submittedInst + number_of_i;
            int Next_Installment_to = Installment_to + 1;

            final String PolicyId = ID;
            String PlanTypeIdSending = PlanTypeId;
            String ReceiveDate = recDate.getText().toString();
            String InstallationDate = insd.getText().toString();
            String NextInstallationDate = nid.getText().toString();
            String NoOfInstallment = String.valueOf(number_of_i);
            String InstallationAmount = String.valueOf(installmentAmt);
            String LatefeesAmount = String.valueOf(lateFee);
            String PayableAmount = String.valueOf(PayableAmt);
            String InstallmentFrom = String.valueOf(Installment_from);
            String InstallmentTo = String.valueOf(Installment_to);
            String NextInstallmentTo = String.valueOf(Next_Installment_to);
            String BranchIdSending = BranchId;
            String PaymodeId = String.valueOf(paymodeId);
            // Bank, payment type, reference number and employee id are sent as "0", and the
            // reference date as URL-encoded empty text.
            String BankId = "0";
            String PaymentTypeId = "0";
            String ReferenceNo = "0";
            String ReferenceDate = UrlEncoder("");
            String EmployeedId = "0";
            String MemberIdSending = MemberId;
            String SavingIdSending = SavingId;
            String PolicyCodeSending = PolicyCode;
            // The remark is free text and goes into the query string
            String Remark = UrlEncoder(remark_et.getText().toString());

            Log.d("parameters", InstallmentFrom + "\n"+ InstallmentTo + "\n" + NextInstallmentTo + "\n"+ SavingId);


            // The balance must cover the whole payable amount; an equal balance is enough.
            if(SavingBalance < PayableAmt){
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Not Enough Balance in your Account.", Toast.LENGTH_SHORT).show();
            }else{
                SaveCollection(PolicyId, PlanTypeIdSending, ReceiveDate, InstallationDate, NextInstallationDate, NoOfInstallment, InstallationAmount, LatefeesAmount, PayableAmount,
                            InstallmentFrom, InstallmentTo, NextInstallmentTo, BranchIdSending, PaymodeId, BankId, PaymentTypeId, ReferenceNo, ReferenceDate, EmployeedId, MemberIdSending, SavingIdSending, PolicyCodeSending, Remark);
            }
        }

    // Save Collection
    public void SaveCollection(String PolicyId, String PlanTypeIdSending, String ReceiveDate, String InsatallationDate,
                               String NextInstallationDate, String NoOfInstallment, String InstallationAmount, String LateFeesAmount,
                               String PayableAmount, String InstallmentFrom, String InstallmentTo, String NextInstallmentTo, String BranchIdSending,
                               String PayModeid, String BankId, String PaymentTypeId, String ReferenceNo, String ReferenceDate, String EmployeeId, String MemberId,
                               String SavingId, String PolicyCode, String Remark)
    {
        // All values travel in the GET query string. Some parameter names differ in spelling or
        // case from the Java names (InsatallationDate, PaymentTYpeId, PolicyCOde), and the request
        // uses them as written here.
        final String url = "https://bank-service.example/android.asmx/SaveEmployeePolicyInstallment?PolicyId=" + PolicyId + "&PlanTypeId="
                + PlanTypeIdSending + "&ReceiveDate=" + ReceiveDate + "&InsatallationDate=" +  InsatallationDate + "&NextInstallationDate=" + NextInstallationDate +
                "&NoOfInstallment=" + NoOfInstallment + "&InstallationAmount=" + InstallationAmount + "&LateFeesAmount=" + LateFeesAmount + "&PayableAmount=" + PayableAmount +
                "&InstallmentFrom=" +  InstallmentFrom + "&InstallmentTo=" + InstallmentTo +  "&NextInstallmentTo=" + NextInstallmentTo +
                "&BranchId=" + BranchIdSending + "&PayModeid=" + PayModeid + "&BankId=" + BankId + "&PaymentTYpeId=" + PaymentTypeId + "&ReferenceNo=" + ReferenceNo + "&ReferenceDate=" +  ReferenceDate + "" +
                "&EmployeeId="  + EmployeeId + "&MemberId=" + MemberId + "&SavingId=" + SavingId + "&PolicyCOde=" + PolicyCode + "&Remark=" + Remark;
        Log.d("url",url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // An empty object "{}" means nothing was saved
                    if(object.toString().length() > 2) {
                        JSONArray jsonArray = object.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String string = jsonObject.optString("Column2");
                            Toast.makeText(Pay_DD_RD_Activity.this, string, Toast.LENGTH_SHORT).show();
                        }
                        // Leaves for the installments list after a save result; an empty reply
                        // also leaves, after its own error toast.
                        onBackPressed();
                    }else{
                        Toast.makeText(Pay_DD_RD_Activity.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    // When the reply cannot be parsed, the screen stays open with the entered
                    // values, so the user can press save again.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(Pay_DD_RD_Activity.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_DD_RD_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", loginId());
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Encodes with the form-encoding rules of URLEncoder, so spaces become "+". The input comes
     * back unchanged only on the unsupported-encoding branch, and UTF-8 is a charset every Java
     * platform must support.
     */
    public String UrlEncoder(String input){
        try {
            input = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return input;
    }

}
