/*
 * Lets a logged-in employee open a daily deposit for a member, with every list and figure fetched
 * from a web service through the shared Volley queue. onCreate starts two requests: the employee
 * details, and the company data, whose reply sets the fee and company code and then fetches the
 * policy code series. The user searches a member by code and picks relation, plan, pay mode, bank
 * and payment type from lists. Each pick lands in SetValue as an id string; the plan pick also
 * loads duration and rate, which the calculate button sends off to get the maturity figures.
 * checkValidity gates a confirmation dialog whose Yes sends everything in one save request.
 */
package com.dornevia.banksource.member_activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dornevia.banksource.R;
import com.dornevia.banksource.adapters.KeyValueAdapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.KeyValue;
import com.dornevia.banksource.utils.SavedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenDdByMember extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both hold this activity, so anonymous listeners and callbacks can reach it without an
     * outer-class prefix.
     */
    Context context;
    Activity activity;
    /**
     * One shared dialog reference: fillDialog and the ECS yes/no branch each replace it, and
     * RecyclerInflater and SetValue act on whichever dialog was created last.
     */
    Dialog dialog;
    /**
     * Several of these views also serve as state: the text of memName, ddDuration, riInt,
     * applicationFee, maturityAmount, payableAmount and saveBal is read back by the calculation,
     * validation and save code.
     */
    TextView empCode,empName,empDesginate,memberSearch,memName,memContact;
    TextView relation,dob,relNomee,fillPlan,planName,ddDuration,installCalc;
    TextView riInt,paymode,policyCode,policydate,branch,ecspayment,applicationFee;
    TextView selectBank,paymentType,refDate,maturityAmount,maturityDate,payableAmount;
    TextView saveAcc,saveBal;
    LinearLayout banklinear,savinglinear;
    ImageView usersign,userphoto;
    Button saveBtn;
    EditText memberCode,nomineeName,nomineeCont,benificiaryName,instAmount;
    EditText remark,refnumebr;

    // which date field the date picker fills: 1 policy date, 2 date of birth, 3 reference date
    static int tag;
    /**
     * In Java only the last name in this declaration gets the initializer, so refDateParam starts
     * as "" and the others start as null; onCreate then sets policyDateParam and dobParam to
     * today. An empty refDateParam means no reference date was picked, which checkValidity tests
     * for pay mode 2.
     */
    String policyDateParam,dobParam,ref,refDateParam = "";
    /**
     * The installment as a double, set by installmentPay when calculate is pressed; the save
     * request sends it in this form, so 100 goes out as "100.0".
     */
    double instA;
    /**
     * Trimmed installment text from the last calculate press; updateDate reuses it to rerun the
     * calculation when the policy date changes.
     */
    String IA;
    /**
     * Set from the company reply via String.valueOf(double), so a fee of 50 reads "50.0" in the
     * application fee view.
     */
    String adminFee = "";
    /**
     * Must be set before fetchDdFillSeries builds its URL; fetchCompanyDetails only starts that
     * request after it has stored this value.
     */
    String companycode = "";
    /**
     * These ids stay "0" until a list pick replaces them in SetValue; checkValidity treats "0" in
     * payId, bankId and ptId as nothing chosen.
     */
    String relationId = "0";
    String relationNommeId = "0";
    String planId = "0";
    String payId = "0";
    String ecsId = "0";
    String bankId = "0";
    String ptId = "0";
    /**
     * Holds the numeric member id from the last successful member search, and is set back to "0"
     * when a search finds no member; pay mode 3 is refused while it is "0".
     */
    String memberid = "0";
    /**
     * Set from the last row of the saving balance reply in getACBalance.
     */
    String SavingId;
    double payAmount = 0;
    /**
     * Rebuilt from scratch by each list reply and handed to the adapter of the dialog being shown.
     */
    List<KeyValue> mList;
    Toolbar toolbar;
    /**
     * Taken once at creation; supplies the default policy date and nominee date of birth.
     */
    Calendar c = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Toolbar setup must follow setContentView, since the toolbar is looked up in the inflated
        // layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_dd_by_member);

        context = this;
        activity = this;
        toolbar = findViewById(R.id.open_dd_toolbar);
        toolbar.setTitle("Open Daily Deposit (DD)");
        setSupportActionBar(toolbar);
        // requireNonNull throws if no action bar exists, but setSupportActionBar has just
        // installed the toolbar as one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        empCode = findViewById(R.id.open_dd_employee_code);
        empName = findViewById(R.id.open_dd_employee_name);
        empDesginate = findViewById(R.id.open_dd_designation);
        memberCode = findViewById(R.id.open_dd_member_code);
        memberSearch = findViewById(R.id.open_dd_member_search);
        userphoto = findViewById(R.id.open_dd_image);
        usersign = findViewById(R.id.open_dd_sign);
        memName = findViewById(R.id.open_dd_member_name);
        memContact = findViewById(R.id.open_dd_contact);
        relation = findViewById(R.id.open_dd_relationship);
        dob = findViewById(R.id.open_dd_dob);
        relNomee = findViewById(R.id.open_dd_relation_with_nominee);
        fillPlan = findViewById(R.id.open_dd_plan);
        planName = findViewById(R.id.open_dd_plan_name);
        ddDuration = findViewById(R.id.open_dd_duration);
        riInt = findViewById(R.id.open_dd_interest_rate);
        paymode = findViewById(R.id.open_dd_pay_mode);
        policyCode = findViewById(R.id.open_dd_policy_code);
        policydate = findViewById(R.id.open_dd_policy_date);
        branch = findViewById(R.id.open_dd_branch);
        ecspayment = findViewById(R.id.open_dd_ecs_payment);
        instAmount = findViewById(R.id.open_dd_installment_amount);
        installCalc = findViewById(R.id.open_dd_install_search);
        applicationFee = findViewById(R.id.open_dd_application_fee);
        maturityAmount = findViewById(R.id.open_dd_maturity_amount);
        maturityDate = findViewById(R.id.open_dd_maturity_date);
        payableAmount = findViewById(R.id.open_dd_payable_amount);
        banklinear = findViewById(R.id.open_dd_bank_linear);
        // The bank and saving sections start hidden; SetValue shows one of them when pay mode 2 or
        // 3 is picked.
        banklinear.setVisibility(View.GONE);
        savinglinear = findViewById(R.id.open_dd_saving_linear);
        savinglinear.setVisibility(View.GONE);
        saveAcc = findViewById(R.id.open_dd_save_acn);
        saveBal = findViewById(R.id.open_dd_save_acb);
        selectBank = findViewById(R.id.open_dd_select_bank);
        paymentType = findViewById(R.id.open_dd_payment_type);
        refDate = findViewById(R.id.open_dd_ref_date);
        saveBtn = findViewById(R.id.open_dd_save_btn);
        remark = findViewById(R.id.open_dd_remark);
        refnumebr = findViewById(R.id.open_dd_ref_no);
        nomineeName = findViewById(R.id.open_dd_nomi_name);
        nomineeCont = findViewById(R.id.open_dd_nominee_contact);
        benificiaryName = findViewById(R.id.open_dd_benef_name);

        // The branch line is filled from the saved designation value in preferences.
        branch.setText(SavedPrefs.getDesignation(context));

        // Calendar.MONTH counts from 0, so January gives 0 and month becomes 1; with day 5 this
        // builds "<year>-1-5", with no zero padding.
        int Month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = Month +1;
        policyDateParam = year + "-" + month + "-" + day;
        Log.d("date",policyDateParam);

        // The nominee date of birth defaults to today's date in the same unpadded year-month-day
        // form unless a date is picked.
        dobParam = c.get(Calendar.YEAR) + "-" + month + "-" + day;
        // One indicator covers both start-up requests; the employee reply and the series step each
        // hide it, whichever runs first.
        MyProgressBar.showProgress(activity);

        // The two requests run in parallel and their replies may arrive in either order; only the
        // company reply goes on to a further request.
        fetchEmployeeDetails();
        fetchCompanyDetails();

        // All these views route to this activity's onClick, which tells them apart by view id.
        memberSearch.setOnClickListener(this);
        relation.setOnClickListener(this);
        dob.setOnClickListener(this);
        relNomee.setOnClickListener(this);
        planName.setOnClickListener(this);
        fillPlan.setOnClickListener(this);
        paymode.setOnClickListener(this);
        policydate.setOnClickListener(this);
        ecspayment.setOnClickListener(this);
        installCalc.setOnClickListener(this);
        selectBank.setOnClickListener(this);
        paymentType.setOnClickListener(this);
        refDate.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch is keyed by view id; clicks on a view with no matching branch do nothing.
        int id = view.getId();
        if (id == R.id.open_dd_member_search){
            // The code is sent as typed; fetchMemberCode URL-encodes it.
            String mCode = memberCode.getText().toString();
            MyProgressBar.showProgress(activity);
            fetchMemberCode(mCode);
        } else if (id == R.id.open_dd_relationship){
            // fillDialog hides this indicator, builds a fresh list dialog and shows the indicator
            // again while the list loads.
            MyProgressBar.showProgress(activity);
            fillDialog(1);
        } else if (id == R.id.open_dd_relation_with_nominee){
            MyProgressBar.showProgress(activity);
            fillDialog(2);
        } else if (id == R.id.open_dd_policy_date){
            // The picker fragment is a static class and reads the static tag in onDateSet, so tag
            // must be set before the picker is shown; 1, 2 and 3 route the date to the policy
            // date, date of birth and reference date.
            tag=1;
            DialogFragment dialogFragment = new DatePickerFragment();
            dialogFragment.show(getSupportFragmentManager(),"policyDate");
        } else if (id == R.id.open_dd_dob){
            tag=2;
            DialogFragment dialogFragment = new DatePickerFragment();
            dialogFragment.show(getSupportFragmentManager(),"datePicker");
        } else if (id == R.id.open_dd_ref_date){
            tag=3;
            DialogFragment dialogFragment = new DatePickerFragment();
            dialogFragment.show(getSupportFragmentManager(),"ref date");
        } else if (id == R.id.open_dd_plan){
            MyProgressBar.showProgress(activity);
            fillDialog(3);
        } else if (id == R.id.open_dd_pay_mode){
            MyProgressBar.showProgress(activity);
            fillDialog(4);
        } else if (id == R.id.open_dd_ecs_payment){
            // The yes/no dialog takes over the shared dialog field, and its two listeners dismiss
            // it through that field.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.yes_no_dialog);
            TextView yes,no;

            yes  = dialog.findViewById(R.id.yes);
            no = dialog.findViewById(R.id.no);

            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ecspayment.setText("Yes");
                    // ecsId goes out as the isecs value of the save request, "1" for Yes and "0"
                    // for No.
                    ecsId = "1";
                    dialog.dismiss();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ecspayment.setText("No");
                    ecsId = "0";
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.open_dd_select_bank){
            MyProgressBar.showProgress(activity);
            fillDialog(5);
        } else if (id == R.id.open_dd_payment_type){
            MyProgressBar.showProgress(activity);
            fillDialog(6);
        } else if (id == R.id.open_dd_install_search){
            // Calculation needs the plan duration loaded by fetchddPlanData; with no plan picked
            // the click does nothing and shows no message.
            if (!ddDuration.getText().toString().isEmpty()){
                IA = instAmount.getText().toString().trim();
                // Only the literal texts "0" and "00" are refused here; other zero forms such as
                // "0.0" reach installmentPay, which checks the parsed value.
                if (!IA.isEmpty() && !IA.equals("0") && !IA.equals("00")){
                    MyProgressBar.showProgress(activity);
                    // The maturity figures arrive later by request, while installmentPay fills the
                    // payable amount straight away from the fee and the installment.
                    fetchDdCalculation(IA);
                    installmentPay();
                } else {
                    Toast.makeText(context, "enter a valid Amount", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.open_dd_save_btn){
            // Nothing is sent directly; a passing check leads to a confirmation dialog first.
            checkValidity();
        }
    }

    /**
     * Checks the form from top to bottom and stops at the first gap with a toast: an empty nominee
     * name with a member found shows "Enter Nominee Name" and checks nothing further. Only when
     * every check for the chosen pay mode passes does it show the confirmation, whose Yes sends
     * the save.
     */
    private void checkValidity() {
        if (!memberCode.getText().toString().trim().isEmpty()){
            if (!memName.getText().toString().isEmpty()){
                if (!nomineeName.getText().toString().trim().isEmpty()){
                    if (!nomineeCont.getText().toString().trim().isEmpty()){
                        if (!benificiaryName.getText().toString().isEmpty()){
                            if (!instAmount.getText().toString().isEmpty()){
                                // Both figures are filled only after calculate is pressed, so an
                                // empty value here means no calculation was done.
                                if (!maturityAmount.getText().toString().isEmpty() && !payableAmount.getText().toString().isEmpty()){
                                    // Pay mode 1 needs nothing more; pay mode 2 needs bank,
                                    // payment type, reference date and reference number; pay mode
                                    // 3 needs enough saving balance; any other id passes through
                                    // with no message.
                                    if (!payId.equals("0")){
                                        if (payId.equals("1")){
                                            MyProgressBar.showProgress(activity);
                                            showDialog("Want to Submit ??",1);
                                        } else if (payId.equals("2")){
                                            if (!bankId.equals("0")){
                                                if (!ptId.equals("0")){
                                                    if (!refDateParam.equals("")){
                                                        String refe = refnumebr.getText().toString();
                                                        // The reference number must be non-empty and not the
                                                        // literal "0", "00" or "000".
                                                        if (!refe.isEmpty() && !refe.equals("0") && !refe.equals("00")&& !refe.equals("000")){
                                                            MyProgressBar.showProgress(activity);
                                                            showDialog("Want to Submit ??",1);
                                                        } else {
                                                            Toast.makeText(context, "Enter Valid Reference Number", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        Toast.makeText(context, "Choose Reference Date", Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    Toast.makeText(context, "Select Payment Type", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(context, "Select Bank First", Toast.LENGTH_SHORT).show();
                                            }
                                        } else if (payId.equals("3")){
                                            // no balance shown (its request failed) counts as none
                                            double saveB = saveBal.getText().toString().isEmpty() ? 0 : Double.parseDouble(saveBal.getText().toString());
                                            // The payable text comes from installmentPay as a
                                            // double string such as "150.0".
                                            double payAb = Double.parseDouble(payableAmount.getText().toString());
                                            // The balance must be strictly greater: a balance of
                                            // 150.0 against a payable of 150.0 is refused.
                                            if (saveB > payAb){
                                                MyProgressBar.showProgress(activity);
                                                showDialog("Want to Submit ??",1);
                                            } else {
                                                Toast.makeText(context, "You Don't have Sufficeint Amount", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, "Select Payment Mode", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, "Click on calculate Button ", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, "Enter Installment Amount", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Enter Beneficiary Name", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Enter Contact Amount", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "Enter Nominee Name", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "Member Required", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(context, "Enter Member Code", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * reltypeId picks the list: 1 relation, 2 relation with nominee, 3 plan, 4 pay mode, 5 bank, 6
     * payment type. The dialog is created here but shown only by a successful list reply, so a
     * failed request leaves it hidden.
     */
    private void fillDialog(final int reltypeId){
        MyProgressBar.hideProgress(activity);
        // A fresh dialog per open, so rows from an earlier list never remain; the previous dialog
        // object is simply dropped.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);

        if (reltypeId == 1){
            MyProgressBar.showProgress(activity);
            fillRelation(1);
        }else if (reltypeId == 2){
            MyProgressBar.showProgress(activity);
            fillRelation(2);
        } else if (reltypeId == 3){
            MyProgressBar.showProgress(activity);
            fillPlan();
        } else if (reltypeId == 4){
            MyProgressBar.showProgress(activity);
            payMode();
        } else if (reltypeId == 5){
            MyProgressBar.showProgress(activity);
            fillBank();
        } else if (reltypeId == 6){
            MyProgressBar.showProgress(activity);
            getPaymentType();
        }
    }
    /**
     * Must run after the list dialog has its content view, since it finds the recycler inside that
     * dialog. The type number passed to the adapter equals the num that SetValue uses for the same
     * list, so 4 is pay mode in both.
     */
    public void RecyclerInflater(List<KeyValue> list,int type) {
        RecyclerView rv = dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter keyValueAdapter = new KeyValueAdapter(context,list,type);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(keyValueAdapter);
        // Turning off nested scrolling leaves scrolling to the recycler alone inside the dialog.
        rv.setNestedScrollingEnabled(false);
    }
    /**
     * Loads the pay modes into the shared dialog; this request sends no auth headers, and the
     * reply is an object wrapping a "Table" array.
     */
    private void payMode(){
        String url = "https://bank-portal.example/android.asmx/FillPaymode";
        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONArray("Table");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        // optString gives "" for a missing name and optInt gives 0 for a missing
                        // id, so such a row carries id "0", which the rest of the screen reads as
                        // nothing chosen.
                        String relation = jsonObject.optString("Name");
                        int id = jsonObject.optInt("Id");

                        String relId = String.valueOf(id);

                        mList.add(new KeyValue(relation,relId));
                    }
                    // The dialog is shown before the recycler is filled; on a JSON error it is
                    // never shown and only the indicator is hidden.
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList,4);

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Loads the plans; unlike the pay mode reply, this one is a bare JSON array with no "Table"
     * wrapper.
     */
    private void fillPlan() {

        String url = "https://bank-portal.example/android.asmx/DdFillPlan";
        StringRequest mReq = new StringRequest(Request.Method.GET,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse",response);
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String fill = jsonObject.optString("Name");
                        int id = jsonObject.optInt("Id");
                        String pId = String.valueOf(id);

                        mList.add(new KeyValue(fill,pId));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList,3);

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same three headers go with every authenticated call here: the saved auth
                // name, the login type number as a string, and the logged-in id.
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);

    }
    /**
     * Serves both relation lists from one endpoint with no auth headers; value 1 fills the
     * relation choice and value 2 the relation with nominee, and the reply is a bare array.
     */
    private void fillRelation(final int value){
        String url = "https://bank-portal.example/android.asmx/DdFillRelation";
        StringRequest req = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                // Hidden as soon as the reply arrives, before parsing; the later hides in this
                // callback have no further effect on the flow.
                MyProgressBar.hideProgress(activity);
                mList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        String relation = jsonObject.optString("Name");
                        int id = jsonObject.optInt("Id");

                        String relId = String.valueOf(id);

                        mList.add(new KeyValue(relation,relId));
                    }
                    // A value other than 1 or 2 would build the list without showing the dialog.
                    if (value == 1){
                        MyProgressBar.hideProgress(activity);
                        dialog.show();
                        RecyclerInflater(mList,1);
                    }
                    if (value == 2){
                        MyProgressBar.hideProgress(activity);
                        dialog.show();
                        RecyclerInflater(mList,2);
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        });

        VolleySingleton.getInstance(context).addToRequestQueue(req);
    }

    /**
     * Looks up one member by code and fills name, contact, photo and signature; the result sets
     * memberid, which the calculation, saving balance and save requests use.
     */
    private void fetchMemberCode(final String mCode){

        String url = "https://bank-portal.example/android.asmx/GetMemberByCode?MemberCode=" + urlEncoder(mCode);

        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the screen has closed is dropped: the image loader
                // refuses a destroyed screen
                if (isDestroyed()) {
                    return;
                }
                MyProgressBar.hideProgress(activity);
                Log.d("Response",response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    // Only the first row is used if several match.
                    if (array.length() > 0){
                        JSONObject jsonObject = array.getJSONObject(0);

                        // A row with no MemberId yields 0 through optInt, so memberid becomes "0"
                        // as if no member were found.
                        int id = jsonObject.optInt("MemberId");
                        memberid = String.valueOf(id);
                        String mem_name = jsonObject.optString("MemberName");
                        String mem_contact = jsonObject.optString("ContactNo");
                        String mem_image = jsonObject.optString("Photo");
                        String mem_sign = jsonObject.optString("Signature");

                        memName.setText(mem_name);
                        memContact.setText(mem_contact);

                        // Photo and signature arrive as Base64 text; the decoded bytes go to
                        // Glide, which loads them as image data.
                        byte[] photo = Base64.decode(mem_image,Base64.DEFAULT);
                        byte[] sign = Base64.decode(mem_sign,Base64.DEFAULT);

                        Glide.with(context).load(photo).into(userphoto);
                        Glide.with(context).load(sign).into(usersign);

                    } else {
                        // the member of an earlier search is not kept
                        memberid = "0";
                        memName.setText("");
                        memContact.setText("");
                        Toast.makeText(context, "Member Code Not Found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Fills the saving account number and balance for the searched member; SetValue calls it only
     * once memberid is not "0".
     */
    public void getACBalance() {

        // memberid is built from an int, so it holds only digits and is placed in the URL without
        // encoding.
        String url = "https://bank-portal.example/android.asmx/GetSavingAccountBalance?MemberId=" + memberid;
        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONArray("Table");

                    // Every row is written to the same views, so with several rows the last one is
                    // what remains.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        // optDouble gives NaN when the balance is missing, shown as "NaN";
                        // checkValidity then parses NaN, and since NaN > payable is false it
                        // reports insufficient funds.
                        double sAc = jsonObject.optDouble("AccountBalance");
                        String sAcount = String.valueOf(sAc);
                        saveBal.setText(sAcount);
                        String acc = jsonObject.optString("SavingAccountNo");
                        saveAcc.setText(acc);
                        int sId = jsonObject.optInt("SavingId");
                        SavingId = String.valueOf(sId);
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // Each attempt waits up to 10 seconds, with Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        mReq.setRetryPolicy(policy);
        VolleySingleton.getInstance(this).addToRequestQueue(mReq);
    }
    /**
     * Shows the logged-in employee's code, name and designation; the id sent is the saved login id
     * from preferences.
     */
    private void fetchEmployeeDetails(){
        String empID = SavedPrefs.getMemberId(context);
        String url = "https://bank-portal.example/android.asmx/DdEmployeeDatail?EmployeeId=" + empID;

        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);

                    JSONArray array = object.getJSONArray("Table");
                    // An empty "Table" makes getJSONObject(0) throw JSONException, which is caught
                    // and leaves the fields blank.
                    JSONObject jsonObject = array.getJSONObject(0);

                    String empcode = jsonObject.optString("EmployeeCode");
                    empCode.setText(empcode);
                    String emname = jsonObject.optString("Name");
                    empName.setText(emname);
                    String emdesg = jsonObject.optString("Designation");
                    empDesginate.setText(emdesg);

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);

    }
    /**
     * Loads the company-wide settings: the daily deposit admin fee that becomes the application
     * fee, and the company code that the series request needs.
     */
    private void fetchCompanyDetails(){
        String url = "https://bank-portal.example/android.asmx/DdFilCompanyData";
        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comapany Response",response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    JSONObject j0 = array.getJSONObject(0);

                    // A missing fee gives NaN through optDouble, so the field reads "NaN" and
                    // installmentPay would then show a NaN total.
                    adminFee = String.valueOf(j0.optDouble("DailyDepositeAdminFee"));
                    applicationFee.setText(adminFee);
                    companycode = j0.optString("CompanyCode");

                    // The series request is chained here because it needs companycode; plan "0"
                    // asks for the default series before any plan is picked.
                    MyProgressBar.showProgress(activity);
                    fetchDdFillSeries("0");

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Asks the service for the next policy code for this company, branch, plan and user, and shows
     * it in the policy code view, from which the save request later reads it.
     */
    private void fetchDdFillSeries(String planCode){
        String branchid = SavedPrefs.getBranchId(context);
        String userId = SavedPrefs.getMemberId(context);
        String url = "https://bank-portal.example/android.asmx/DdFillSeries?CompanyCode="+ companycode +"&BranchCode="+branchid+"&PlanId="+planCode+"&UserId="+userId;
        // The indicator is hidden right away, before the request is queued, so the series request
        // runs without one.
        MyProgressBar.hideProgress(activity);
        Log.d("ResUrl",url);
        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FillSeries",response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    JSONObject j0 = array.getJSONObject(0);
                    // The single value in "Column1" becomes the policy code text.
                    String hd = j0.optString("Column1");

                    policyCode.setText(hd);


                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Receives the plan id from SetValue and asks whether that plan has its own series; only when
     * "Column1" is 1 does it reload the policy code with that id, otherwise the code from before
     * stays.
     */
    private void checkSeriesCombination(final String plan_Code){
        String pCode = urlEncoder(plan_Code);
        String url = "https://bank-portal.example/android.asmx/DdCheckSeriesCombination?PlanCode=" + pCode;

        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Series Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    // An empty reply object skips the check and leaves the policy code unchanged.
                    if (object.length() > 0){

                        JSONArray array = object.getJSONArray("Table");
                        JSONObject j = array.getJSONObject(0);
                        int id = j.optInt("Column1");
                        String csc = String.valueOf(id);
                        if (csc.equals("1")){
                            MyProgressBar.showProgress(activity);
                            fetchDdFillSeries(plan_Code);
                        }
                    }
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Called with the picked plan id; fills the duration and rate of interest that
     * fetchDdCalculation reads back from their views.
     */
    private void fetchddPlanData(String planCode){
        String strCode = urlEncoder(planCode);
        String url = "https://bank-portal.example/android.asmx/DdGetPlanData?PlanCode=" + strCode;

        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                // Hiding here and in the series reply covers the two requests SetValue started
                // together; whichever reply comes first hides the indicator.
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    JSONObject js = array.getJSONObject(0);

                    String planDuration = js.optString("PlanDuration");
                    ddDuration.setText(planDuration);
                    String rate_of_int = js.optString("RateOfInterest");
                    riInt.setText(rate_of_int);

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Asks the service for the maturity amount and date, using the duration and rate shown on
     * screen, the installment, the current policy date and the member id.
     */
    private void fetchDdCalculation(String instAmount){

        String duration = ddDuration.getText().toString();
        String rate_of_interest = riInt.getText().toString();

        // InstallmentType is fixed at 5 for this screen, and none of these values is URL-encoded.
        String url = "https://bank-portal.example/android.asmx/DdCalculation?InstallmentAmount="+instAmount+"&Duration="+duration+"&RateOfInterest="+rate_of_interest+"&PolicyDate="+policyDateParam+"&InstallmentType=5&UserId="+memberid;

        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    // An empty reply object leaves the earlier maturity figures unchanged.
                    if (object.length() > 0){
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject j = array.getJSONObject(0);
                        // optLong drops any fraction, so a maturity of 10523.75 shows as "10523".
                        long ma = j.optLong("MaturityAmount");
                        maturityAmount.setText(String.valueOf(ma));
                        String md = j.optString("MaturityDate");
                        maturityDate.setText(md);
                    }

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);

    }
    /**
     * Computes the payable amount locally as application fee plus installment, with no request: a
     * fee of "50.0" and an installment of "100" give 150.0, shown as "150.0".
     */
    private void installmentPay(){
        if (applicationFee.getText().toString().isEmpty()) {
            // the company details, with the fee, did not load
            Toast.makeText(context, "Application Fee not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // Also stores the installment in instA, which the save request sends.
        instA = Double.valueOf(instAmount.getText().toString());
        double appfee = Double.valueOf(applicationFee.getText().toString());
        double total = appfee + instA;
        // Catches zero values that onClick's literal checks let through, such as "0.0", which
        // parses to 0.
        if (instA != 0 ){
            payableAmount.setText(String.valueOf(total));
        } else {
            Toast.makeText(context, "Fill Installment Amount", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Loads the bank list into the shared dialog as type 5, with the same reply shape and headers
     * as the other "Table" lists.
     */
    private void fillBank() {
        String url = "https://bank-portal.example/android.asmx/FillBank";
        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               Log.d("Response",response);
                mList = new ArrayList<>();
               try {
                   JSONObject object = new JSONObject(response);

                   JSONArray array = object.getJSONArray("Table");

                   for (int i = 0; i < array.length(); i++) {
                       JSONObject j0 = array.getJSONObject(i);

                       int id = j0.optInt("Id");
                       String bId = String.valueOf(id);
                       String bankName = j0.optString("Name");


                       mList.add(new KeyValue(bankName, bId));

                   }
                   MyProgressBar.hideProgress(activity);
                   dialog.show();
                   RecyclerInflater(mList, 5);

               } catch (JSONException e) {
                   MyProgressBar.hideProgress(activity);
                   e.printStackTrace();
               }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);

    }
    /**
     * Loads the payment types into the shared dialog as type 6; a pick sets ptId.
     */
    private void getPaymentType(){
        String url = "https://bank-portal.example/android.asmx/FillPaymentType";
        StringRequest mReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response",response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject j0 = array.getJSONObject(i);

                        int id = j0.optInt("Id");
                        String bId = String.valueOf(id);
                        String bankName = j0.optString("Name");


                        mList.add(new KeyValue(bankName, bId));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 6);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mReq);
    }
    /**
     * Form-encodes text for a query string, so a space becomes "+" and "&" becomes "%26". UTF-8 is
     * always supported, so the catch branch, which would return the text unchanged, does not run
     * in practice.
     */
    private String urlEncoder(String urlString){
        String stringEncode = urlString;
        try {
            stringEncode = URLEncoder.encode(stringEncode,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return stringEncode;
    }
    /**
     * Sends the whole deposit as one GET query string. Free-text fields and the policy code are
     * URL-encoded; ids, dates, the duration, the maturity figures and the fee go out as they are.
     * Id, DiscountPercentage and userid are sent as 0, and EmployeeId is the saved login id.
     */
    private void DdSaveDailyDeposit(){
        String pCode = urlEncoder(policyCode.getText().toString());
        String duration = ddDuration.getText().toString();
        String maturityA = maturityAmount.getText().toString();
        String maturityD = maturityDate.getText().toString();
        String appfee = applicationFee.getText().toString();
        String nomi_name = urlEncoder(nomineeName.getText().toString());
        String nomi_contact = nomineeCont.getText().toString();
        String ben_name = urlEncoder(benificiaryName.getText().toString());
        String remarkString = urlEncoder(remark.getText().toString());

        String url = "https://bank-portal.example/android.asmx/DdSaveDailyDeposit?Id=0&PolicyCode="+pCode+"&PolicyDate="+policyDateParam+"&" +
                "MemberId="+memberid+"&PlanId="+planId+"&InstallmentAmount="+instA+"&Duration="+duration+"&MaturityAmount="+
                maturityA+"&MaturityDate="+maturityD+"&ApplicationFee="+appfee+"&DiscountPercentage=0&EmployeeId="+SavedPrefs.getMemberId(context)+"&branchid="+
                SavedPrefs.getBranchId(context)+"&paymodeId="+payId+"&bankId="+bankId+"&paymenttypeid="+ptId+"&referencedate="+refDateParam+"&referenceno="
                +urlEncoder(refnumebr.getText().toString())+"&nomineename="+nomi_name+"&relationid="+relationId+"&nomineedob="+dobParam+"&nomineecontact="+nomi_contact+"&benificiaryname="
                +ben_name+"&benificiaryrelationid="+relationNommeId+"&remark="+remarkString+"&isecs="+ecsId+"&userid=0";
        Log.d("url",url);
        StringRequest mRq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("SaveRd",response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The service's message from "Column2" is shown in the result dialog; an empty
                    // reply object only gets a toast.
                    if (object.length() > 0){
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject j0 = array.getJSONObject(0);
                        String col = j0.optString("Column2");
                        showDialog(col,2);
                    } else {
                        Toast.makeText(context, "Some thing Missing", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(mRq);
    }
    /**
     * Receives a pick from one of the list dialogs: num uses the same codes as RecyclerInflater's
     * type, id is stored in the matching field, and name is shown on screen.
     */
    public void SetValue(int num,String id,String name){
        if (num == 1){
            relationId = id;
            dialog.dismiss();
            relation.setText(name);
        } else if (num == 2){
            relationNommeId = id;
            dialog.dismiss();
            relNomee.setText(name);
        } else if (num == 3){
            // A plan pick starts two requests at once, one for the plan's duration and rate and
            // one for its series check.
            planId = id;
            dialog.dismiss();
            fillPlan.setText(name);
            planName.setText(name);
            MyProgressBar.showProgress(activity);
            fetchddPlanData(planId);
            MyProgressBar.showProgress(activity);
            checkSeriesCombination(planId);
        } else if (num == 4){
            // payId is stored before the checks below, so for pay mode 3 with no member it still
            // becomes "3", while the shown mode and the sections stay as they were.
            payId = id;
            dialog.dismiss();
            if (payId.equals("1")){
                paymode.setText(name);
                banklinear.setVisibility(View.GONE);
                savinglinear.setVisibility(View.GONE);
            } else if (payId.equals("2")){
                paymode.setText(name);
                banklinear.setVisibility(View.VISIBLE);
                savinglinear.setVisibility(View.GONE);
            } else if (payId.equals("3")){
                // The saving balance needs a member id, so the member search must come first;
                // otherwise focus moves to the member code field.
                if (!memberid.equals("0")){
                    paymode.setText(name);
                    getACBalance();
                    // Showing the indicator after queuing the request is safe, because the reply
                    // is delivered on the main thread only after this method returns.
                    MyProgressBar.showProgress(activity);
                    banklinear.setVisibility(View.GONE);
                    savinglinear.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "First Search Member", Toast.LENGTH_SHORT).show();
                    memberCode.requestFocus();
                }
            }
        } else if (num == 5){
            bankId = id;
            dialog.dismiss();
            selectBank.setText(name);
        } else if (num == 6){
            ptId = id;
            dialog.dismiss();
            paymentType.setText(name);
        }
    }
    /**
     * value 1 asks for confirmation and sends the save on Yes; value 2 shows the service's result
     * message with an Ok button that only closes it. Either way it first hides the indicator that
     * the caller showed.
     */
    public void showDialog(String message,final int value){
        MyProgressBar.hideProgress(activity);
        if (value == 1){
            new AlertDialog.Builder(context).setTitle("Confirm").setIcon(R.drawable.ic_question).setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MyProgressBar.showProgress(activity);
                    DdSaveDailyDeposit();
                }
            }).setNegativeButton("No",null).create().show();
        }else if (value == 2){
            new AlertDialog.Builder(context).setTitle("Confirm").setMessage(message).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).create().show();
        }

    }
    /**
     * Takes the display text and the year-month-day value from the date picker; field 1 also
     * reruns the calculation with the last installment, so the maturity figures follow the new
     * policy date.
     */
    public void updateDate(String displayDate,int field,String date){
        if (field == 1){
            policydate.setText(displayDate);
            policyDateParam = date;
            MyProgressBar.showProgress(activity);
            fetchDdCalculation(IA);
        } else if (field ==2){
            dob.setText(displayDate);
            dobParam=date;
        } else if (field == 3){
            refDate.setText(displayDate);
            refDateParam=date;
        }
    }
    /**
     * A static date picker that reports back through getActivity cast to this activity, so it can
     * only be shown from this screen; the static tag chooses which field is filled.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog;
            // From API 22 on, the dialog uses the light device-default dialog theme.
            if (Build.VERSION.SDK_INT >= 22){
                datePickerDialog = new DatePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog,this,year,month,day);
            } else {
                datePickerDialog = new DatePickerDialog(getActivity(),this,year,month,day);
            }
            DatePicker datePicker = datePickerDialog.getDatePicker();
            // Today is the latest date that can be picked, so no future date reaches any of the
            // three fields.
            datePicker.setMaxDate(calendar.getTimeInMillis());
            return datePickerDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year,month,dayOfMonth);
            // The picker's month counts from 0, so index 2 with day 7 gives "7/3/<year>" for
            // display and "<year>-3-7" for the request value.
            month = month + 1;
            String string = dayOfMonth +"/"+month+"/"+year;

            // A tag other than 1, 2 or 3 leaves every field unchanged.
            if (tag == 1){
                String date = year + "-" + month + "-" + dayOfMonth;
                ((OpenDdByMember)getActivity()).updateDate(string,1, date);
            } else if (tag == 2){
                String date = year + "-" + month + "-" + dayOfMonth;
                ((OpenDdByMember)getActivity()).updateDate(string,2,date);
            } else if (tag == 3){
                String date = year + "-" + month + "-" + dayOfMonth;
                ((OpenDdByMember)getActivity()).updateDate(string,3,date);
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts like the back key and closes this screen.
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
