package com.dornevia.banksource.employee_activities;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.adapters.Dialog_adapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.Dialog_pojo;
import com.dornevia.banksource.utils.SavedPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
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
 * Implements OnDateSetListener so that datePicker can pass this activity as the picker callback;
 * onDateSet then uses the dialog tag to decide which date field gets the result.
 */
public class LoanCollection extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {
    Toolbar toolbar;
    LinearLayout remark_lo ,bank, savings ,details_ll;
    ScrollView scrollView;
    TextView back ,refDate ,recDate ,pd, branch , mc ,mn , contact, pt ,ec, en ,
            plan, pn, duration, dt, ra, ia, ed, ned, ea, lf,  pa, se, re, led, sb
            ,payt ,acn , acb, pm;
    TextView DueEMI,DueLate,EMIOS;
    RelativeLayout progress;
    EditText noe, remark_et , RcvEMIAmount,RcvLatefeeAmount,lfr,refNo;

    Context context;
    Activity activity;
    /**
     * Ids kept as strings because they are concatenated straight into query URLs: MemberId, ID,
     * PlanTypeId and PolicyCode come from the intent JSON, BranchId from the member response, and
     * SavingAcNumber and SavingId from the balance response.
     */
    String title ,json  , formattedDate , MemberId ,receiptNumber,SavingAcNumber,SavingId,ID,BranchId,PlanTypeId,PolicyCode ;
    /**
     * BankId and paytypeId are written only by id_setter and stay 0 until it runs for their view.
     */
    int BankId ,paytypeId , submittedInst ,number_of_i ;
    JSONArray jsonArray;
    /**
     * Rebuilt on every selector response in dialogData, so it holds only the most recently fetched
     * list; dialogCreator hands it to the adapter and setValues indexes into the list it is given.
     */
    ArrayList<Dialog_pojo> dataset;
    /**
     * lateFee is set by getLateFee and serves as the upper bound for the relaxation field;
     * emiAmount and interestAmount come from the intent JSON.
     */
    double lateFee , payableAmount ,emiAmount , interestAmount ,SavingBalance ,value;
    /**
     * Starts at 1 to match the "CASH" label that onCreate puts in the pay mode field before any
     * selection.
     */
    int paymodeId = 1;
    Uri uri;
    private static final int STORAGE_PERMISSION_CODE=1;
    /**
     * Compared with the id carried by each download-complete broadcast and used as the filter in
     * getDownloadStatus; it stays 0 until something assigns it.
     */
    private long downloadId;
    /**
     * Written only by the relaxation watcher; the EMI and late fee watchers update the payable
     * label without touching it.
     */
    double temp_pa;
    /**
     * Set to 1 by both download-opening methods.
     */
    int ir  =0 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_collection);
        toolbar = findViewById(R.id.loanc_toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        context = this;
        setTitle("");
        back = toolbar.findViewById(R.id.loanc_back);
        remark_lo = findViewById(R.id.loanc_remark_l);
        pm = findViewById(R.id.loanc_pm);
        value = 0d;
        bank = findViewById(R.id.loanc_bank);
        savings = findViewById(R.id.loanc_saving);
        scrollView = findViewById(R.id.loanc_scroll);
        refDate = findViewById(R.id.loanc_ref_d);
        recDate = findViewById(R.id.loanc_rd);
        pd = findViewById(R.id.loanc_policy_date);
        branch = findViewById(R.id.loanc_branch);
        mc = findViewById(R.id.loanc_member_code);
        mn = findViewById(R.id.loanc_member_name);
        contact = findViewById(R.id.loanc_contact);
        pt = findViewById(R.id.loanc_policy_type);
        ec = findViewById(R.id.loanc_ec);
        en = findViewById(R.id.loanc_en);
        plan = findViewById(R.id.loanc_plan);
        pn = findViewById(R.id.loanc_pn);
        duration = findViewById(R.id.loanc_duration);
        dt = findViewById(R.id.loanc_dt);
        ra = findViewById(R.id.loanc_ra);
        ia = findViewById(R.id.loanc_ia);
        ed = findViewById(R.id.loanc_ed);
        ned = findViewById(R.id.loanc_ned);
        ea = findViewById(R.id.loanc_ea);
        lf = findViewById(R.id.loanc_lf);
        lfr = findViewById(R.id.loanc_lfr);
        RcvEMIAmount= findViewById(R.id.TxtRcvEmiAmount);
        RcvLatefeeAmount= findViewById(R.id.TxtRcvLateFeeAmount);
        DueEMI= findViewById(R.id.TxtDueEMIAmount);
        DueLate= findViewById(R.id.TxtDueLateFee);
        EMIOS= findViewById(R.id.TxtEMIOs);
        pa = findViewById(R.id.loanc_pa);
        se = findViewById(R.id.loanc_se);
        re = findViewById(R.id.loanc_re);
        led = findViewById(R.id.loanc_led);
        sb = findViewById(R.id.loanc_select_bank);
        payt = findViewById(R.id.loanc_pt);
        acn = findViewById(R.id.loanc_acn);
        acb = findViewById(R.id.loanc_ac_b);
        noe = findViewById(R.id.loanc_noe);
        remark_et = findViewById(R.id.loanc_remark);
        details_ll = findViewById(R.id.loanc_lower_ll);
        progress = findViewById(R.id.loanc_progress);
        refNo = findViewById(R.id.loanc_ref_n);
        // The bank, savings and remark sections stay hidden until setValues reacts to a payment
        // mode choice.
        bank.setVisibility(View.GONE);
        savings.setVisibility(View.GONE);
        remark_lo.setVisibility(View.GONE);

        // PayMode by Default Cash
        pm.setText("CASH");

        // set receive date
        Date c = Calendar.getInstance().getTime();
        // date as dd-MMM-yyyy
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        // Formatted as day, short month name and four-digit year in the device's default locale;
        // this text is later sent as the ReceiveDate query value.
        formattedDate = df.format(c);
        recDate.setText(formattedDate);
        // Disabling the field keeps today's date as the receive date shown by default.
        recDate.setEnabled(false);

        // get title
        title = getIntent().getStringExtra("title");
        //get json from intents
        json = getIntent().getStringExtra("json");

        // initialising json array
        try {
            // On a parse failure the exception is only printed, and jsonArray keeps whatever value
            // it had before.
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parseJson(jsonArray);

        // set title
        back.setText(title);

        // change temp_pa when relaxation is changed
        lfr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty relaxation shows a payable of 0.0 instead of recomputing from the EMI
                // and late fee fields.
                if (s.toString().isEmpty()){
                    temp_pa = 0.0d ;
                    pa.setText("₹ "+ String.valueOf(temp_pa));
                    return;
                }

                // A relaxation above the fetched late fee is rejected. Clearing the field runs
                // this watcher again with empty text, which takes the empty branch above.
                if (Double.parseDouble(s.toString()) > lateFee ){
                    Toast.makeText(LoanCollection.this, "Relaxation cannot be greater than late fee", Toast.LENGTH_SHORT).show();
                    lfr.setText("");
                    return;
                }else {
                    String RA = RcvEMIAmount.getText().toString();
                    String RLF = RcvLatefeeAmount.getText().toString();
                    String Rel = lfr.getText().toString();
                    RA =RA.trim().equals("")?"0":RA;
                    RLF =RLF.trim().equals("")?"0":RLF;
                    Rel =Rel.trim().equals("")?"0":Rel;
                    // Blank fields count as 0. For example, received EMI 1500, received late fee
                    // 60 and relaxation 20 give 1500 + 60 - 20 = 1540.0, shown as "₹ 1540.0".
                    Double pa_p = Double.parseDouble(RA) + Double.parseDouble(RLF);
                    pa_p = pa_p - Double.parseDouble(Rel) ;
                    temp_pa = pa_p ;
                    pa.setText("₹ "+ String.valueOf(temp_pa));

                }




            }
        });

        //change payable when EMI is changed
        RcvEMIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same payable formula as the relaxation watcher, so programmatic setText calls in
                // getLateFee also refresh the payable label; unlike that watcher, it does not
                // store the result in temp_pa.
                String RA = RcvEMIAmount.getText().toString();
                String RLF = RcvLatefeeAmount.getText().toString();
                String Rel = lfr.getText().toString();
                RA =RA.trim().equals("")?"0":RA;
                RLF =RLF.trim().equals("")?"0":RLF;
                Rel =Rel.trim().equals("")?"0":Rel;
                Double pa_p = Double.parseDouble(RA) + Double.parseDouble(RLF);
                pa_p = pa_p - Double.parseDouble(Rel) ;
                pa.setText("₹ "+ pa_p);

            }
        });

        //change payable when late fee is changed
        RcvLatefeeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String RA = RcvEMIAmount.getText().toString();
                String RLF = RcvLatefeeAmount.getText().toString();
                String Rel = lfr.getText().toString();
                RA =RA.trim().equals("")?"0":RA;
                RLF =RLF.trim().equals("")?"0":RLF;
                Rel =Rel.trim().equals("")?"0":Rel;
                Double pa_p = Double.parseDouble(RA) + Double.parseDouble(RLF);
                pa_p = pa_p - Double.parseDouble(Rel) ;
                pa.setText("₹ "+ pa_p);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // download complete listener
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // Reacts only to the completion broadcast whose id equals downloadId; a success opens the
        // file, and any other status hides the progress overlay.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 is the value used when the broadcast carries no download id.
                long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (referenceId == downloadId){
                    if (getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL){
                        Toast.makeText(context, "Opening File", Toast.LENGTH_SHORT).show();
                        openDownloadedAttachment(context, downloadId);
                    }else {
                        MyProgressBar.hideProgress(activity);
                        Toast.makeText(context, "Not", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };
        // Registered against this activity, so it receives completion broadcasts while the
        // activity is alive.
        registerReceiver(receiver,filter);

  // Keeps the soft keyboard hidden when the screen opens, even though several EditTexts are on it.
  getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Each array element overwrites the same fields and labels, so with several elements the last
     * one decides the ids later used by getMember, getLateFee and getACBalance.
     */
    public void parseJson(JSONArray array){

        // show loader
        progress.setVisibility(View.VISIBLE);

        try {
            for (int i = 0; i < array.length() ; i++) {
                JSONObject object = array.getJSONObject(i);
                //set values
                pd.setText(object.optString("OpeningDate"));  // policy date
                pt.setText(object.optString("PlanTypeName"));// policy type
                ec.setText(SavedPrefs.getEmployeeCode(this));  // employee code
                en.setText(SavedPrefs.getEmployeeName(this));  // employee name
                plan.setText(object.optString("PlanCode"));  // plan
                pn.setText(object.optString("PlanName"));   // plan name
                // optInt and optDouble fall back to 0 and NaN when a key is missing, so a missing
                // RecoveryAmount or EMI shows as "₹ NaN" and a NaN EMI carries into the later
                // amount calculations.
                duration.setText(String.valueOf(object.optInt("PlanDuration")));// duration
                dt.setText(object.optString("DurationTypeName")); //duration type 
                ra.setText("₹ "+ String.valueOf(object.optDouble("RecoveryAmount")));
                interestAmount =object.optDouble("InterestAmount");
                emiAmount = object.optDouble("EMI") ;
                ea.setText("₹ "+ String.valueOf(emiAmount));
                ia.setText("₹ "+String.valueOf(interestAmount));

                PlanTypeId =String.valueOf(object.optInt("PlanTypeId"));
                MemberId = String.valueOf(object.optInt("MId"));
                ID = String.valueOf(object.optInt("Id"));
                PolicyCode = object.optString("PolicyCode");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called once after the loop, so member details are requested for the MemberId left by the
        // last element.
        getMember(MemberId);
    }

    @Override
    public void onBackPressed() {
        // Back navigation opens Main2Activity as a new activity and finishes this one, instead of
        // returning to whatever screen launched it.
        Intent intent = new Intent(this , Main2Activity.class);
        startActivity(intent);
        finish();
    }

    // Selection Recycler Views
    // payment_mode_selector
    public void payment_mode_selector(View v){
        // Each selector passes its target TextView and a string-resource title; dialogData chooses
        // the endpoint from that title text.
        dialogData(pm,getString(R.string.pay_mode));
    }
    //payment type selector
    public void payment_type_selector(View view){
        dialogData(payt, getString(R.string.payment_type));
    }
    // bank selector
    public void bank_selector(View view){
        dialogData(sb ,getString(R.string.select_bank));
    }

    // options for recycler view
    public void dialogData(TextView tx , String title){

        // init progressbar
        progress.setVisibility(View.VISIBLE);
        // The endpoint is picked by substring of the lower-cased title, checked in the order
        // "mode", "type", "bank"; a title containing several of these words goes to the first
        // match, and one matching none leaves url null.
        String url = null;
        String ti = title.toLowerCase();
        if (ti.contains("mode")){
            url = "https://bank-server.example/android.asmx/FillPaymode";
        }else if (ti.contains("type")){
            url = "https://bank-server.example/android.asmx/FillPaymentType";
        }else if (ti.contains("bank")){
            url = "https://bank-server.example/android.asmx/FillBank";
        }

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // initialise array list
                    dataset = new ArrayList<Dialog_pojo>();
                    // initialise json array
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        int id = jObject.optInt("Id");
                        String name = jObject.optString("Name");
                        dataset.add(new Dialog_pojo(id,name));
                    }
                    // The dialog is built only after the whole list has been parsed, so the
                    // adapter sees the complete dataset; a JSONException skips both the dialog and
                    // hiding the loader.
                    dialogCreator(tx ,title);
                    progress.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        }){
            // Each request sends the saved auth name, login type and employee id as headers, read
            // from SavedPrefs at the moment the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> header = new HashMap<>();
                header.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                header.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                header.put("LoginId",SavedPrefs.getEmployeeId(context));
                return header;
            }
        };

        // 10-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    //set id
    public void id_setter(int viewId , int id){

        // Maps the id of the view that was picked for to the field that stores the chosen id; ids
        // for any other view are ignored.
        if(viewId == R.id.loanc_pm){
            paymodeId =id;

        }else if (viewId == R.id.loanc_select_bank){
            BankId =id;

        }else if (viewId == R.id.loanc_pt){
            paytypeId = id;
        }
    }
    // create Dialog
    public void dialogCreator(TextView textView ,String title){
        // show dialog
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        // The dialog window background is replaced with the dialog_title drawable before the title
        // and list are set.
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(title);
        //RecyclerView dialog
        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the current dataset together with this activity, the TextView to fill
        // and the dialog, so it can refer back to this screen and close the dialog.
        Dialog_adapter adapter = new Dialog_adapter(dataset,this,textView,dialog);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),layoutManager.getOrientation()));

        dialog.show();
    }

    // set values
    public void setValues(String string, TextView tx , Dialog dialog,ArrayList<Dialog_pojo> pojo,int position){
        //dismiss the dialog
        dialog.dismiss();
        // tx text setter
        tx.setText(string);
        // position indexes into the list passed in, so it must be a valid index in the list the
        // dialog was built from.
        int id = pojo.get(position).getId();

        // check id for payment ID
        if (tx.getId() == R.id.loanc_pm){
            // Only the payment-mode field changes the panels. For example, id 2 shows the bank
            // section and the remark section, and id 3 shows the savings section and starts
            // getACBalance for MemberId; an id other than 1, 2 or 3 hides all three sections and
            // asks for another method.
            switch (id){
                // If Cash
                case 1:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    break;
                // If Bank
                case 2:
                    bank.setVisibility(View.VISIBLE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.VISIBLE);
                    remark_lo.setVisibility(View.VISIBLE);
                    getACBalance(MemberId);
                    break;
                default:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.GONE);
                    Toast.makeText(context, "Choose Another method", Toast.LENGTH_SHORT).show();
            }
        }
    }
    // show datepicker  for date selector of reference and receive date
    public void datePicker(View view){

        Calendar calendar = Calendar.getInstance();
        // The picker opens on today's date whichever field it is for.
        DatePickerDialog dialog = DatePickerDialog.newInstance(
                LoanCollection.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        // A view other than the reference or receive date field gets no dialog.
        dialog.setVersion(DatePickerDialog.Version.VERSION_2);
        // checking the view id
        if (view.getId() == R.id.loanc_ref_d)
            dialog.show(getSupportFragmentManager(), "reference_date");
        else if (view.getId() == R.id.loanc_rd){
            dialog.show(getSupportFragmentManager(),"receive_date");
        }
    }

    //date setter
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {

        // get formatted date
        DateFormatSymbols dfs = new DateFormatSymbols();
        String months[] = dfs.getMonths();
        // monthOfYear is zero-based and indexes the full month names, and the day has no zero
        // padding, so this text differs from the short-month format onCreate uses for the receive
        // date.
        String date = dayOfMonth+"-"+months[monthOfYear]+"-"+year;

        if (dialog.getTag().equals("reference_date")){
            refDate.setText(date);
        }else if (dialog.getTag().equals("receive_date")){
            recDate.setText(date);
        }
    }

    // get member details of the policy holder
    public void getMember(String memberId){
        // Unlike the other endpoints here, this response is parsed as a bare JSON array rather
        // than an object holding a "Table" array.
        final String url = "https://bank-server.example/android.asmx/GetMemberDetails?id="+memberId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonAry = new JSONArray(response);
                    for (int i = 0; i < jsonAry.length(); i++) {
                        JSONObject object = jsonAry.getJSONObject(i);
                        branch.setText(object.optString("BranchName"));
                        BranchId =String.valueOf(object.optInt("BranchId"));
                        mc.setText(object.optString("MemberCode"));
                        mn.setText(object.optString("MemberName"));
                        contact.setText(object.optString("ContactNo"));
                    }
                    // Hides the loader that parseJson showed; on a JSONException the loader stays
                    // visible.
                    progress.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> header = new HashMap<>();
                header.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                header.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                header.put("LoginId",SavedPrefs.getEmployeeId(context));
                return header;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the same 10-second timeout and default retry settings as dialogData.
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    //show details
    public void showDetails(View view){
        // show loader
        progress.setVisibility(View.VISIBLE);
        //fetch details
        fetchDetails();
    }

    public void fetchDetails(){

        // Hides the layout loader that showDetails just made visible; fetchDetails uses
        // MyProgressBar as its busy indicator instead.
        progress.setVisibility(View.GONE);
        //initialise variables
        final String noi = noe.getText().toString();
        // An empty installment count stops the flow before any request is made.
        if (noi.isEmpty()){
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
            return;
        }
        // get details from api
        MyProgressBar.showProgress(activity);
        // Passes the policy id and type from parseJson and the receive date label text exactly as
        // displayed.
        getLateFee(ID,recDate.getText().toString(),noi,PlanTypeId);

    }


    // get late fee
    public void getLateFee(final String id, final String receiveDate, final String noOfInstallment, final String policyTypeId){
        // The values are concatenated into the query string without URL encoding, so the date text
        // goes out exactly as shown in the receive date field.
        String url = "https://bank-server.example/android.asmx/GetLateFeesDetail?id="+id+"&ReceiveDate="+receiveDate+
                "&NoOfInstallment="+noOfInstallment+"&PolicyTypeId="+policyTypeId;
        Log.d("Fee Url",url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Late Fee", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject oo = array.getJSONObject(i);
                        // Each row overwrites lateFee, so the last row of "Table" decides the late
                        // fee.
                        lateFee = oo.optDouble("SumOfLateFees");

                        // The sum assigned here is replaced on the next line, leaving
                        // payableAmount equal to the EMI times the installment count.
                        payableAmount = emiAmount + lateFee;
                        payableAmount = emiAmount * Integer.parseInt(noOfInstallment) ;
                        // For example, EMI 1500 and 3 installments put "4500.0" into the field.
                        // This setText and the next one fire the EMI and late fee watchers, which
                        // recompute the payable label.
                        RcvEMIAmount.setText(""+emiAmount * Integer.parseInt(noOfInstallment));
                        RcvLatefeeAmount.setText(""+lateFee);
                        lf.setText("₹ "+ String.valueOf(lateFee));
                    }
                    // Runs only after the late fee response has parsed without a JSONException.
                    getDetails(id,noOfInstallment,policyTypeId);
                }catch (JSONException e){
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                header.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                header.put("LoginId",SavedPrefs.getEmployeeId(context));
                return header;
            }
        };
        // This request gets a 120-second timeout, longer than the 10 seconds used by the lookup
        // requests.
        request.setRetryPolicy(new DefaultRetryPolicy(120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    // get details
    public void getDetails(String id, String noOfInstallment,String policyTypeId){
        // Reads the receive date directly from the label when the request is built, rather than
        // taking it as a parameter the way getLateFee does.
        String url = "https://bank-server.example/android.asmx/GetLoanInstallmentDetail?id="+id+"&NoOfInstallment="+noOfInstallment+
                "&PolicyTypeId="+policyTypeId+"&ReceiveDate="+recDate.getText().toString();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Details Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONObject(response) == null ? null : null;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }

    public void getACBalance(String MId) {
        // Balance lookups go to a different host from the other endpoints on this screen.
        String url = "https://collection-server.example/android.asmx/GetSavingAccountBalance?MemberId=" + MId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Balance Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    // Each row overwrites the balance, account number and saving id, so the last
                    // row is the one shown and stored.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject element = array.getJSONObject(i);
                        SavingBalance = element.optDouble("AccountBalance");
                        String text = "₹ " + String.valueOf(SavingBalance);
                        acb.setText(text);
                        SavingAcNumber = element.optString("SavingAccountNo");
                        acn.setText(SavingAcNumber);
                        SavingId = String.valueOf(element.optInt("SavingId"));

                    }
                    // The details area is shown and the loader hidden only when at least one
                    // balance row came back.
                    if (array.length() != 0) {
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

                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getEmployeeId(context));
                return map;
            }
        };
        // 60-second timeout, one retry and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    private int getDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        } else {
            // Returned when no download row matches downloadId; anything other than
            // STATUS_SUCCESSFUL sends the receiver to its failure branch.
            return 1000;
        }
    }

    private void openDownloadedAttachment(final Context context, final long downloadId) {
        ir = 1;

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            // Checks the status again and needs a local URI before trying to open the file.
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttach(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
    }

    private void openDownloadedAttach(final Context context, Uri attachmentUri, final String attachmentMimeType) {

        ir = 1;
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                // File-scheme URIs are wrapped in a FileProvider content URI under a fixed
                // authority so the viewer app can read the file through the read-permission grant;
                // content URIs are passed on unchanged.
                attachmentUri = FileProvider.getUriForFile(activity, "com.dornevia.supaulnidhi.fileprovider", file);
            }



            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // Without an installed app that can view this MIME type, startActivity throws
                // ActivityNotFoundException, which is caught and turned into a long toast.
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void volleyError(VolleyError error) {
        // Hides only the layout loader; the MyProgressBar overlay used by fetchDetails is not
        // hidden here.
        progress.setVisibility(View.GONE);
        String message = null;
        // NetworkError and AuthFailureError get the same connectivity message.
        if (error instanceof NetworkError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            message = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            message = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            message = "Parsing error! Please try again after some time!!";
        } else if (error instanceof TimeoutError) {
            message = "Connection TimeOut! Please check your internet connection.";
        }

        Toast.makeText(context, "Network Error" + message, Toast.LENGTH_SHORT).show();

    }
}
