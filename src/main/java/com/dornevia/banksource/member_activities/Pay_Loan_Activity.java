/*
 * Shows one loan policy received as a JSON array in the "json" intent extra, loads the installment
 * figures for a number of installments the user chooses, and submits the payment against the
 * member's saving account. Control runs onCreate → parseJson → getMember. The details button then
 * chains showDetails → getLateFee → getDetails → getACBalance, with each request started from the
 * previous one's success callback, and saveBtn → SaveCollection submits. These callbacks share
 * state through fields: emiAmount, lateFee, payableAmount, temp_pa, submittedInst, SavingBalance
 * and the ids. Every request is a Volley GET sent with the same three SavedPrefs headers and a
 * 10-second timeout, queued on VolleySingleton.
 */
package com.dornevia.banksource.member_activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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
 * Implements OnDateSetListener so that datePicker can pass this activity to the picker, and
 * onDateSet receives the chosen date.
 */
public class Pay_Loan_Activity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    /**
     * Sent unchanged as PayModeId by saveBtn; no code in this class assigns it again.
     */
    final int paymodeId=3;
    int BankId,paytypeId;
    ScrollView scrollView;
    LinearLayout details_ll,remark_lo,savings;
    RelativeLayout progress;
    TextView pd,branch,mc,mn,contact,pt,plan,pn,duration,dt,ra,ia,led,ed,ned,ea,se,re,lf,pa,acb,acn,sb,recDate,refDate;
    EditText lfr,noe,remark_et,refNo;
    /**
     * Rebuilt from scratch by each dialogData response and handed to Dialog_adapter by
     * dialogCreator, so the list holds only the rows of the latest picker request.
     */
    ArrayList<Dialog_pojo> dataset;
    TextView pm,payt;
    String title,json,PlanTypeId,MemberId,ID,PolicyCode;
    String SavingAcNumber,SavingId,BranchId;
    JSONArray jsonArray;
    Context context;
    TextView back;
    Toolbar toolbar;
    /**
     * payableAmount is emiAmount times the installment count plus lateFee. temp_pa is
     * payableAmount minus the relaxation typed into lfr, and it is the figure both submitted and
     * checked against SavingBalance.
     */
    double SavingBalance,payableAmount,emiAmount,lateFee,interestAmount,temp_pa;
    /**
     * submittedInst comes from getDetails and sets the start of the installment range; number_of_i
     * is parsed from shownNoOfInstallment in saveBtn.
     */
    int submittedInst,number_of_i;
    // the No. of Installment whose details and payable are shown
    String shownNoOfInstallment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay__loan_);
        context=this;
        toolbar=findViewById(R.id.pl_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        back=toolbar.findViewById(R.id.pl_back);

        remark_lo=findViewById(R.id.pl_remark_l);
        pm=findViewById(R.id.pl_pm);
        savings=findViewById(R.id.pl_saving);
        scrollView=findViewById(R.id.pl_scroll);
        recDate=findViewById(R.id.pl_rd);
        pd=findViewById(R.id.pl_policy_date);
        branch=findViewById(R.id.pl_branch);
        mc=findViewById(R.id.pl_member_code);
        mn=findViewById(R.id.pl_member_name);
        contact=findViewById(R.id.pl_contact);
        pt=findViewById(R.id.pl_policy_type);
        plan=findViewById(R.id.pl_plan);
        pn=findViewById(R.id.pl_pn);
        duration=findViewById(R.id.pl_duration);
        dt=findViewById(R.id.pl_dt);
        ra=findViewById(R.id.pl_ra);
        ia=findViewById(R.id.pl_ia);
        ed=findViewById(R.id.pl_ed);
        ned=findViewById(R.id.pl_ned);
        ea=findViewById(R.id.pl_ea);
        lf=findViewById(R.id.pl_lf);
        lfr=findViewById(R.id.pl_lfr);
        pa=findViewById(R.id.pl_pa);
        se=findViewById(R.id.pl_se);
        re=findViewById(R.id.pl_re);
        led=findViewById(R.id.pl_led);
        acn=findViewById(R.id.pl_acn);
        acb=findViewById(R.id.pl_ac_b);
        noe=findViewById(R.id.pl_noe);
        remark_et=findViewById(R.id.pl_remark);

        details_ll=findViewById(R.id.pl_lower_ll);
        progress=findViewById(R.id.pl_progress);

        title=getIntent().getStringExtra("title");
        json=getIntent().getStringExtra("json");

        // The receive date defaults to today, written as two-digit day, abbreviated month name and
        // four-digit year separated by hyphens in the default locale; showDetails later sends this
        // text as-is.
        Calendar calendar = Calendar.getInstance();
        Date d = calendar.getTime();
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = simpledateformat.format(d);
        recDate.setText(formattedDate);

        // The extra must be a JSON array of policy objects; the catch only prints the error and
        // leaves jsonArray unassigned.
        try {
            jsonArray=new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // parseJson fills the policy views and fields and then starts the member request, which
        // hides the progress overlay when it succeeds.
        parseJson(jsonArray);

        back.setText(title);

        // Recomputes the shown payable on every edit of the relaxation box, so pa always reflects
        // payableAmount minus the current relaxation.
        lfr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty box means no relaxation, so temp_pa equals payableAmount. For example,
                // a payable of 1550.0 shows "₹ 1550.0".
                if(s.toString().isEmpty()){
                    temp_pa=0;
                    temp_pa=payableAmount-temp_pa;
                    String pat="\u20b9 "+String.valueOf(temp_pa);
                    pa.setText(pat);
                }else {
                    double relaxation;
                    try {
                        // Parsing happens on every keystroke, so input that is not yet a number
                        // counts as zero rather than throwing.
                        relaxation=Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        // not a number yet, such as a lone "."
                        relaxation=0;
                    }
                    // With lateFee 50.0, typing 60 is rejected. setText("") fires this watcher
                    // again with an empty string, which restores temp_pa to the full payable.
                    if(relaxation>lateFee){
                        Toast.makeText(Pay_Loan_Activity.this, "Relaxation cannot be greater than late fee", Toast.LENGTH_SHORT).show();
                        lfr.setText("");
                    }else{
                        // With payableAmount 1550.0 and relaxation 20, temp_pa becomes 1530.0 and
                        // pa shows "₹ 1530.0".
                        temp_pa=payableAmount-relaxation;
                        String pat="\u20b9 "+String.valueOf(temp_pa);
                        pa.setText(pat);
                    }
                }
            }
        });

        // The toolbar's back label shows the title extra and acts like the system back button.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Writes each policy object's fields to the views and fields. With several objects, each one
     * overwrites the last, so the last object wins. The progress overlay shown here stays up until
     * the getMember response or error hides it.
     */
    public void parseJson(JSONArray jsonArray){
        progress.setVisibility(View.VISIBLE);
        try {
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject=jsonArray.getJSONObject(i);
                pd.setText(jsonObject.optString("OpeningDate"));
                pt.setText(jsonObject.optString("PlanTypeName"));
                plan.setText(jsonObject.optString("PlanCode"));
                pn.setText(jsonObject.optString("PlanName"));
                // optInt returns 0 for a missing key, so the duration then reads "0".
                duration.setText(String.valueOf(jsonObject.optInt("PlanDuration")));
                dt.setText(jsonObject.optString("DurationTypeName"));

                String ramount="\u20b9 "+String.valueOf(jsonObject.optDouble("RecoveryAmount"));
                ra.setText(ramount);

                // optDouble yields NaN for a missing key, and that NaN would carry into
                // payableAmount. emiAmount is reused by getLateFee for the payable and by saveBtn
                // as InstallationAmount.
                interestAmount=jsonObject.optDouble("InterestAmount");
                emiAmount=jsonObject.optDouble("EMI");
                String emi="\u20b9 "+String.valueOf(emiAmount);
                ea.setText(emi);
                String interest="\u20b9 "+String.valueOf(interestAmount);
                ia.setText(interest);

                // The ids are kept as strings because they are only ever concatenated into query
                // strings. A missing key becomes "0" through optInt.
                PlanTypeId=String.valueOf(jsonObject.optInt("PlanTypeId"));
                MemberId=String.valueOf(jsonObject.optInt("MId"));
                ID=String.valueOf(jsonObject.optInt("Id"));
                PolicyCode=jsonObject.optString("PolicyCode");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after the loop even when parsing stopped on a JSONException, using whatever
        // MemberId was set by then.
        getMember(MemberId);
    }

    /**
     * Always opens PayInstallmentsActivity fresh and finishes this one, rather than returning to
     * whatever screen lies below in the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(this,PayInstallmentsActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fills pm from a picker list. The pay_mode string is passed as the label, and dialogData
     * chooses its endpoint from that label.
     */
    public void payment_mode_selector(View view){
        dialogData(pm,getString(R.string.pay_mode));
    }

    /**
     * Chooses the endpoint from the lower-cased label. The first match among "mode", "type" and
     * "bank" wins, so a label containing both "mode" and "type" loads the pay mode list. The
     * response rows then feed dialogCreator.
     */
    public void dialogData(final TextView textView, final String type){

        progress.setVisibility(View.VISIBLE);

        String u=null;
        if(type.toLowerCase().contains("mode")){
            u="https://bank.example/android.asmx/FillPaymode";
        }else {
            if (type.toLowerCase().contains("type")) {
                u="https://bank.example/android.asmx/FillPaymentType";
            }
            else{
                if(type.toLowerCase().contains("bank")){
                    u="https://bank.example/android.asmx/FillBank";
                }
            }
        }

        final String url=u;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each row of the "Table" array becomes an Id/Name pair. Unlike the other
                    // endpoints here, this response is expected to be an object wrapping that
                    // array.
                    dataset=new ArrayList<>();
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        int id=jsonObject1.optInt("Id");
                        String name=jsonObject1.optString("Name");
                        dataset.add(new Dialog_pojo(id,name));
                    }
                    // The dialog is built only after every row has been parsed, and the progress
                    // overlay is hidden after it is shown.
                    dialogCreator(textView,type);
                    progress.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_Loan_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            // The same three headers, taken from SavedPrefs, accompany every request in this
            // class.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // A 10-second initial timeout combined with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Builds a Dialog holding a vertical RecyclerView with dividers that lists dataset. The
     * adapter receives the target TextView and the dialog itself along with the rows.
     */
    public void dialogCreator(final TextView textView, final String type){
        Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(type);
        RecyclerView recyclerView=dialog.findViewById(R.id.dialog_recycler);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new Dialog_adapter(dataset,Pay_Loan_Activity.this,textView,dialog));
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),layoutManager.getOrientation()));
        dialog.show();
    }

    /**
     * The picker opens at today's date and only for the pl_rd view. Its "receive_date" fragment
     * tag is what onDateSet later checks; other view ids open nothing.
     */
    public void datePicker(View view){
        Calendar calendar=Calendar.getInstance();

        DatePickerDialog datePickerDialog=DatePickerDialog.newInstance(this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        switch(view.getId()){
            case R.id.pl_rd:
                datePickerDialog.show(getSupportFragmentManager(),"receive_date");
                break;
            default:
                break;
        }
    }

    /**
     * Routes the date by the dialog's tag. The text is unpadded day, full month name in the
     * default locale and year, so it differs from the dd-MMM-yyyy default set in onCreate.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
    DateFormatSymbols dfs = new DateFormatSymbols();

    // monthOfYear is zero-based and indexes the month-name array directly, so day 5 with month
    // index 2 gives "5-" plus the third month's full name plus "-" and the year.
    String b = dayOfMonth+"-" + dfs.getMonths()[monthOfYear] + "-" + year;

        if (view.getTag().equals("reference_date")) {
            refDate.setText(b);
        } else {
            if (view.getTag().equals("receive_date")) {
                recDate.setText(b);
            }
        }
    }

    /**
     * Fills the member's branch, code, name and contact, and keeps BranchId for SaveCollection. On
     * success it closes the progress overlay opened in parseJson. This response is read as a bare
     * JSON array, and the last element wins.
     */
    public void getMember(String id){
        final String url="https://bank.example/android.asmx/GetMemberDetails?id="+id;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray=new JSONArray(response);
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        branch.setText(jsonObject.optString("BranchName"));
                        BranchId=String.valueOf(jsonObject.optInt("BranchId"));
                        mc.setText(jsonObject.optString("MemberCode"));
                        mn.setText(jsonObject.optString("MemberName"));
                        contact.setText(jsonObject.optString("ContactNo"));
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
                Toast.makeText(Pay_Loan_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    /**
     * Starts the details chain only when an installment count has been typed. The progress overlay
     * stays up until a later callback in the chain hides it.
     */
    public void showDetails(View view){
        progress.setVisibility(View.VISIBLE);
        String id=ID;
        String receivDate=recDate.getText().toString();
        String no_of_inst=noe.getText().toString();
        String policy_type=PlanTypeId;
        if(!no_of_inst.isEmpty()){
            getLateFee(id,receivDate,no_of_inst,policy_type);
        }else{
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * All four values are appended to the query string unencoded. The response sets lateFee from
     * SumOfLateFees and computes payableAmount, then hands off to getDetails.
     */
    public void getLateFee(final String id, String ReceiveDate, final String NoOfInstallment, final String PolicyTypeId){
        final String url="https://bank.example/android.asmx/GetLateFeesDetail?id="+id+"&"+"ReceiveDate="+ReceiveDate+"&NoOfInstallment="+NoOfInstallment+"&PolicyTypeId="+PolicyTypeId;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        lateFee=jsonObject1.optDouble("SumOfLateFees");
                        // For example, an EMI of 1000.0 for 2 installments with a late fee of 50.0
                        // gives a payableAmount of 2050.0.
                        payableAmount=emiAmount*Integer.parseInt(NoOfInstallment)+lateFee;
                        String la="\u20b9 "+String.valueOf(lateFee);
                        lf.setText(la);
                    }
                    // a relaxation applies to the payable now shown; the watcher sets temp_pa
                    lfr.setText("");
                    // Recorded only after the late-fee response parses, so saveBtn can require
                    // that the typed count matches the figures on screen.
                    shownNoOfInstallment=NoOfInstallment;
                    // The overlay is left visible; getDetails or getACBalance hides it once rows
                    // arrive.
                    getDetails(id,NoOfInstallment,PolicyTypeId);
                } catch (JSONException e) {
                    progress.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_Loan_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Shows the installment dates and counts for the requested number of installments. pa shows
     * payableAmount before any relaxation; the lfr watcher refines it. submittedInst is kept to
     * compute the installment range in saveBtn.
     */
    public void getDetails(final String id, String no_of_inst, String policy_type){
        final String url="https://bank.example/android.asmx/GetRDInstallmentDetail?id="+id+"&NoOfInstallment="+no_of_inst+"&PolicyTypeId="+policy_type;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        ed.setText(jsonObject1.optString("InstallmentDate"));
                        ned.setText(jsonObject1.optString("NextInstallmentDate"));
                        String pat="\u20b9 "+String.valueOf(payableAmount);
                        pa.setText(pat);
                        submittedInst=jsonObject1.optInt("InstallmentSubmitted");
                        se.setText(String.valueOf(submittedInst));
                        re.setText(String.valueOf(jsonObject1.optInt("RemainingInstallment")));
                        led.setText(jsonObject1.optString("PreviousInstallmentDate"));


                    }
                    // Requested whether or not any rows came back. The details section and the
                    // overlay change only when this response has rows.
                    getACBalance(MemberId);
                    if(jsonArray.length()!=0) {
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
                Toast.makeText(Pay_Loan_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the member's saving account. SavingBalance is the limit checked in saveBtn, and
     * SavingId and SavingAcNumber come from the last row.
     */
    public void getACBalance(final String id){
        final String url="https://bank.example/android.asmx/GetSavingAccountBalance?MemberId="+id;
        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Table");
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        SavingBalance=jsonObject1.optDouble("AccountBalance");
                        String  balance="\u20b9 "+String.valueOf(SavingBalance);
                        acb.setText(balance);
                        SavingAcNumber=jsonObject1.optString("SavingAccountNo");
                        acn.setText(SavingAcNumber);
                        SavingId=String.valueOf(jsonObject1.optInt("SavingId"));
                    }

                    // The mode label, savings section and remark section are set whatever the row
                    // count, even when no account row came back.
                    pm.setText(R.string.saving_account);
                    savings.setVisibility(View.VISIBLE);
                    remark_lo.setVisibility(View.VISIBLE);

                    if(jsonArray.length()!=0) {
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
                Toast.makeText(Pay_Loan_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Collects the values loaded by the details chain and submits them. It refuses if the typed
     * count differs from the loaded one or if the balance is short.
     */
    public void saveBtn(View view){
        progress.setVisibility(View.VISIBLE);

        String PolicyId=ID;
        String PlanTypeId=this.PlanTypeId;
        String ReceiveDate=recDate.getText().toString();
        String InsatallationDate=ed.getText().toString();
        String NextInstallationDate=ned.getText().toString();

        // This is a string comparison: "02" does not match "2", and if details were never loaded
        // shownNoOfInstallment is null, so the comparison is false and the toast is shown.
        if(!noe.getText().toString().equals(shownNoOfInstallment)){
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "Show Details for this No. of Installment.", Toast.LENGTH_SHORT).show();
            return;
        }
        // With submittedInst 4 and 3 installments, lastInst is 7. The request then sends
        // InstallmentFrom 5, InstallmentTo 7 and NextInstallmentTo 8.
        number_of_i=Integer.parseInt(shownNoOfInstallment);
        int lastInst=submittedInst+number_of_i;
        String NoOfInstallment=String.valueOf(number_of_i);
        String InstallationAmount=String.valueOf(emiAmount);
        String LateFeesAmount=String.valueOf(lateFee);
        // temp_pa is the payable after relaxation, as last set by the lfr watcher.
        String PayableAmount=String.valueOf(temp_pa);
        String InstallmentFrom=String.valueOf(submittedInst+1);
        String InstallmentTo=String.valueOf(lastInst);
        String NextInstallmentTo=String.valueOf(lastInst+1);
        String BranchId=this.BranchId;
        String PayModeId = String.valueOf(paymodeId);
        String EmployeeId=SavedPrefs.getEmployeeId(this);
        String MemberId=this.MemberId;
        String SavingId=this.SavingId;
        String PolicyCode=this.PolicyCode;
        // The remark is encoded because it is free text placed in the query string. The other
        // values are sent as they are.
        String remark=UrlEncoder(remark_et.getText().toString());

        Log.d("parameters",InstallmentFrom+"\n"+InstallmentTo+"\n"+NextInstallmentTo+"\n"+this.SavingId);

        // For example, a SavingBalance of 1000.0 against a temp_pa of 1530.0 stops here with a
        // toast, and no request is sent.
        if(SavingBalance<temp_pa){
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "Not Enough Balance in your Account.", Toast.LENGTH_SHORT).show();
        }else {
            // Bank, payment type and reference number are sent as "0", and the reference date as
            // an encoded empty string.
            SaveCollection(PolicyId,PlanTypeId,ReceiveDate,InsatallationDate,NextInstallationDate,NoOfInstallment,InstallationAmount,LateFeesAmount,
                    PayableAmount,InstallmentFrom,InstallmentTo,NextInstallmentTo,BranchId,PayModeId,"0","0","0",UrlEncoder(""),EmployeeId,MemberId,SavingId,
                    PolicyCode, remark);
        }
    }

    /**
     * Builds one GET whose query keys are literal strings, spelling included. Renaming any key, or
     * reordering the arguments, changes what the endpoint receives.
     */
    public void SaveCollection(String PolicyId,String PlanTypeId,String ReceiveDate,String InsatallationDate,String NextInsatllationDate,String NoOfInstallment,String InstallmentAmount,
                               String LateFeesAmount,String PayableAmount,String InstallmentFrom,String InstallmentTo,String NextInstallmentTo,String BranchId,String PayModeId,String BankId,
                               String PaymentTypeId,String ReferenceNo,String ReferenceDate,String EmployeeId,String MemberId,String SavingId,String PolicyCOde,String Remark){
        final String url="https://bank.example/android.asmx/SaveEmployeeLoanInstallment?PolicyId="+PolicyId+"&PlanTypeId="+PlanTypeId+"&ReceiveDate="+ReceiveDate+"&InsatallationDate="+
                InsatallationDate+"&NextInstallationDate="+NextInsatllationDate+"&NoOfInstallment="+NoOfInstallment+"&InstallationAmount="+InstallmentAmount+
                "&LateFeesAmount="+LateFeesAmount+"&PayableAmount="+PayableAmount+"&InstallmentFrom="+InstallmentFrom+"&InstallmentTo="+InstallmentTo+"&"+
                "NextInstallmentTo="+NextInstallmentTo+"&BranchId="+BranchId+"&PayModeid="+PayModeId+"&BankId="+BankId+"&PaymentTYpeId="+PaymentTypeId+"&ReferenceNo="+
                ReferenceNo+"&ReferenceDate="+ReferenceDate+"&EmployeeId="+EmployeeId+"&MemberId="+MemberId+"&SavingId="+SavingId+"&PolicyCOde="+PolicyCOde+"&Remark="+Remark;

        StringRequest stringRequest=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // An empty JSONObject prints as "{}", which has length 2, so any key at all
                    // takes the success path. Either branch leaves for PayInstallmentsActivity.
                    if(jsonObject.toString().length()>2){
                        JSONArray jsonArray=jsonObject.getJSONArray("Table");
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject jsonObject1=jsonArray.getJSONObject(i);
                            // Each row's Column2 value is toasted as the outcome message.
                            String message=jsonObject1.optString("Column2");
                            Toast.makeText(Pay_Loan_Activity.this, message, Toast.LENGTH_SHORT).show();
                        }
                        Intent intent=new Intent(Pay_Loan_Activity.this,PayInstallmentsActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        Toast.makeText(Pay_Loan_Activity.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent(Pay_Loan_Activity.this,PayInstallmentsActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } catch (JSONException e) {
                    // A response that is not a JSON object keeps the user on this screen so the
                    // save can be retried.
                    progress.setVisibility(View.GONE);
                    Toast.makeText(Pay_Loan_Activity.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Pay_Loan_Activity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String,String> headers=new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    /**
     * Form-encodes the text as UTF-8, so spaces become "+" and reserved characters become %XX
     * escapes. If the exception is thrown, the input comes back unchanged.
     */
    public String UrlEncoder(String string){
        try {
            string= URLEncoder.encode(string,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return string;
    }
}
