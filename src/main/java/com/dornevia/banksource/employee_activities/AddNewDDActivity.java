/*
 * Runs a staff form that opens a daily-deposit policy for a member. On start it loads the
 * employee, the company fee and code, and a first policy code; after that each tap either runs a
 * server lookup or opens a chooser. Every server exchange is a Volley GET whose JSON reply is
 * written straight into views or id fields, where "0" or an empty string marks a choice not yet
 * made. List choosers share one Dialog and one mList: fillDialog builds the dialog, the list
 * request fills and shows it, and SetValue stores a picked id under the same 1 to 6 code. A plan
 * must be chosen before calculate, and calculate must run before save, since each step reads text
 * the earlier one wrote; checkValidity then gates a confirm dialog that sends every field in the
 * save query.
 */
package com.dornevia.banksource.employee_activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

/**
 * Implements View.OnClickListener itself, so every tappable view registered in onCreate is routed
 * through the single onClick switch by view id.
 */
public class AddNewDDActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * context and activity both point to this screen once onCreate runs; the anonymous Volley
     * listeners use them for toasts, Glide and the progress indicator.
     */
    Context context;
    Toolbar toolbar;
    Activity activity;
    /**
     * Holds whichever Dialog was built last: the list chooser from fillDialog or the yes/no ECS
     * dialog. List replies call show() on it and SetValue dismisses it, so both act on the most
     * recent assignment.
     */
    Dialog dialog;
    TextView empCode, empName, empDesginate;
    EditText memberCode;
    TextView memberSearch, memName, memContact, relation, dob, relNomee, fillPlan,
            planName, ddDuration, riInt, paymode, policyCode, policydate, branch, payableAmount,
            installCalc, applicationFee, maturityAmount, maturityDate, ecspayment;
    /**
     * Rebuilt from scratch by each list reply before being handed to the adapter, so it only holds
     * the most recently loaded list.
     */
    List<KeyValue> mList;
    LinearLayout banklinear, savinglinear;
    TextView saveAcc, saveBal, selectBank, paymentType, refDate;
    EditText refnumebr;
    EditText nomineeName, nomineeCont, instAmount, benificiaryName, remark;
    ImageView userphoto, usersign;
    Calendar c = Calendar.getInstance();
    Button saveBtn;
    /**
     * Ids use the string "0" to mean nothing chosen, and refDateParam uses the empty string;
     * checkValidity tests payId, bankId and ptId against these markers, and SetValue checks
     * memberid against "0" before allowing the savings mode. SavingId is filled by getACBalance.
     */
    String relationId = "0", relationNommeId = "0", planId = "0", payId = "0", ecsId="0", bankId = "0",
            ptId = "0", memberid = "0", refDateParam = "", adminFee = "", companycode = "", SavingId;
    /**
     * Server-format dates as year-month-day without zero padding; both start at today's date in
     * onCreate and are replaced by updateDate when a picker returns.
     */
    String policyDateParam, dobParam;
    /**
     * ref is read from the reference field just before the save query is built; IA keeps the
     * installment text from the last accepted calculate tap, so a new policy date can rerun the
     * calculation with it.
     */
    String ref, IA;
    double payAmount = 0.00;
    /**
     * The installment parsed by installmentPay; the save query sends this double, so an entry of
     * 100 goes out as 100.0.
     */
    double instA;
    /**
     * Static, so it is shared with the static DatePickerFragment, which holds no reference to an
     * activity instance; onClick sets it to 1, 2 or 3 just before showing a picker to say which
     * date field the result belongs to.
     */
    static int tag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_dd);
        context = this;
        activity = this;


        toolbar = findViewById(R.id.andd_toolbar);
        toolbar.setTitle("Add New DD POLICY");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so requireNonNull expects an action
        // bar here; the up arrow it enables is turned into onBackPressed by onOptionsItemSelected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }

        empCode = findViewById(R.id.andd_employee_code);
        empName = findViewById(R.id.andd_employee_name);
        empDesginate = findViewById(R.id.andd_designation);

        memberCode = findViewById(R.id.andd_member_code);
        memberSearch = findViewById(R.id.andd_member_search);
        userphoto = findViewById(R.id.andd_image);
        usersign = findViewById(R.id.andd_sign);
        memName = findViewById(R.id.andd_member_name);
        memContact = findViewById(R.id.andd_contact);

        relation = findViewById(R.id.andd_relationship);
        dob = findViewById(R.id.andd_dob);

        relNomee = findViewById(R.id.andd_relation_with_nominee);
        fillPlan = findViewById(R.id.andd_plan);
        planName = findViewById(R.id.andd_plan_name);
        ddDuration = findViewById(R.id.andd_duration);
        riInt = findViewById(R.id.andd_interest_rate);
        paymode = findViewById(R.id.andd_pay_mode);
        policyCode = findViewById(R.id.andd_policy_code);
        policydate = findViewById(R.id.andd_policy_date);
        branch = findViewById(R.id.andd_branch);
        ecspayment = findViewById(R.id.andd_ecs_payment);
        instAmount = findViewById(R.id.andd_installment_amount);
        installCalc = findViewById(R.id.andd_install_search);
        applicationFee = findViewById(R.id.andd_application_fee);
        maturityAmount = findViewById(R.id.andd_maturity_amount);
        maturityDate = findViewById(R.id.andd_maturity_date);
        payableAmount = findViewById(R.id.andd_payable_amount);
        banklinear = findViewById(R.id.andd_bank_linear);
        // Both payment-detail sections start hidden; SetValue shows at most one of them once a
        // payment mode is picked.
        banklinear.setVisibility(View.GONE);
        savinglinear = findViewById(R.id.andd_saving_linear);
        savinglinear.setVisibility(View.GONE);
        saveAcc = findViewById(R.id.andd_save_acn);
        saveBal = findViewById(R.id.andd_save_acb);
        selectBank = findViewById(R.id.andd_select_bank);
        paymentType = findViewById(R.id.andd_payment_type);
        refDate = findViewById(R.id.andd_ref_date);
        saveBtn = findViewById(R.id.andd_save_btn);
        remark = findViewById(R.id.andd_remark);
        refnumebr = findViewById(R.id.andd_ref_no);
        nomineeName = findViewById(R.id.andd_nomi_name);
        nomineeCont = findViewById(R.id.andd_nominee_contact);
        benificiaryName = findViewById(R.id.andd_benef_name);

        // The branch name is only displayed; the save query sends the branch id from SavedPrefs
        // instead.
        branch.setText(SavedPrefs.getBranchName(context));
        // Calendar.MONTH is zero-based, so one is added; month and day are not zero-padded, so
        // single-digit values appear as one digit in the parameter.
        int monthInt = c.get(Calendar.MONTH) + 1;
        policyDateParam = c.get(Calendar.YEAR) + "-" + monthInt + "-" + c.get(Calendar.DAY_OF_MONTH);
        Log.d("date", policyDateParam);
        dobParam = c.get(Calendar.YEAR) + "-" + monthInt + "-" + c.get(Calendar.DAY_OF_MONTH);
        // Raised before the startup requests; their reply and error handlers call hideProgress.
        MyProgressBar.showProgress(activity);
        fetchEmployeeDetails();
        // Company details must arrive before the first policy-code lookup, since that lookup puts
        // companycode in its query; fetchCompanyDetails therefore starts fetchDdFillSeries from
        // its own reply rather than from here.
        fetchCompanyDetails();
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
        switch (view.getId()) {
            case R.id.andd_member_search:
                // The typed code is URL-encoded by fetchMemberCode; an empty code is still sent,
                // and a reply with no rows shows the not-found toast.
                String membercode = memberCode.getText().toString();
                MyProgressBar.showProgress(activity);
                fetchMemberCode(membercode);
                break;

            case R.id.andd_relationship:
                MyProgressBar.showProgress(activity);
                // fillDialog codes: 1 relation, 2 relation with nominee, 3 plan, 4 pay mode, 5
                // bank, 6 payment type; the same numbers reach RecyclerInflater and SetValue.
                fillDialog(1);
                break;

            case R.id.andd_relation_with_nominee:
                MyProgressBar.showProgress(activity);
                fillDialog(2);
                break;

            case R.id.andd_policy_date:
                // tag must be set before show(), because DatePickerFragment reads it only when a
                // date is confirmed; 1 routes to the policy date, 2 to date of birth, 3 to the
                // reference date.
                tag = 1;
                DialogFragment datePicker = new DatePickerFragment();
                datePicker.show(getSupportFragmentManager(), "policyDate");
                break;

            case R.id.andd_dob:
                tag = 2;
                DialogFragment datePickerDob = new DatePickerFragment();
                datePickerDob.show(getSupportFragmentManager(), "datePicker");
                break;

            case R.id.andd_ref_date:
                tag = 3;
                DialogFragment datePickerRef = new DatePickerFragment();
                datePickerRef.show(getSupportFragmentManager(), "ref date");
                break;

            case R.id.andd_plan:
                MyProgressBar.showProgress(activity);
                fillDialog(3);
                break;

            case R.id.andd_pay_mode:
                MyProgressBar.showProgress(activity);
                fillDialog(4);
                break;

            case R.id.andd_ecs_payment:
                // The ECS choice needs no server call: a local yes/no dialog stores ecsId as 1 or
                // 0, which becomes the save query's isecs value. It replaces whatever dialog was
                // held before.
                dialog = new Dialog(context);
                dialog.setContentView(R.layout.yes_no_dialog);
                TextView yes, no;
                yes = dialog.findViewById(R.id.yes);
                no = dialog.findViewById(R.id.no);
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ecspayment.setText("Yes");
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
                break;

            case R.id.andd_select_bank:
                MyProgressBar.showProgress(activity);
                fillDialog(5);
                break;

            case R.id.andd_payment_type:
                MyProgressBar.showProgress(activity);
                fillDialog(6);
                break;

            case R.id.andd_install_search:
                // A filled duration means plan data has loaded; until then a tap on calculate does
                // nothing and shows no message.
                if (!ddDuration.getText().toString().isEmpty()) {
                    IA = instAmount.getText().toString().trim();
                    // Only empty text and the exact strings 0 and 00 are refused here; 000 or 0.0
                    // pass and then reach installmentPay, which shows the fill-installment toast
                    // because the parsed value is zero.
                    if (IA.isEmpty() || IA.equals("0") || IA.equals("00")) {
                        Toast.makeText(context, "enter a valid Amount", Toast.LENGTH_SHORT).show();
                    } else {
                        MyProgressBar.showProgress(activity);
                        // The server calculation and the local payable sum run side by side:
                        // installmentPay finishes at once, while fetchDdCalculation fills the
                        // maturity fields when its reply comes.
                        fetchDdCalculation(IA);
                        installmentPay();
                    }
                }
                break;

            case R.id.andd_save_btn:
                checkValidity();
        }
    }

    // to check validity if cash payment is choosen saves the record if bank payment is choosen
    // checks selects bank among list of bank and payment type among list of payment type
    // then save button clicked
    private void checkValidity() {
        // Checks run in screen order and stop at the first failure with one toast, so a form with
        // several gaps reports only the earliest one.
        if (!memberCode.getText().toString().trim().isEmpty()) {
            if (!memName.getText().toString().isEmpty()) {
                if (!nomineeName.getText().toString().trim().isEmpty()) {
                    if (!nomineeCont.getText().toString().trim().isEmpty()) {
                        if (!benificiaryName.getText().toString().isEmpty()) {
                            if (!instAmount.getText().toString().isEmpty()) {
                                // maturityAmount is written by the calculation reply and
                                // payableAmount by installmentPay, so both being non-empty means
                                // calculate was tapped and its reply arrived.
                                if (!maturityAmount.getText().toString().isEmpty() && !payableAmount.getText().toString().isEmpty()) {

                                    // A payId other than 0, 1, 2 or 3 matches no branch below and
                                    // nothing happens.
                                    if (!payId.equals("0")) {

                                        // Pay mode 1 needs no more details. The indicator raised
                                        // here is hidden again at once by showDialog and raised
                                        // again only if Yes is tapped.
                                        if (payId.equals("1")) {
                                            MyProgressBar.showProgress(activity);
                                            showDialog("Want to Submit ??", 1);

                                        } else if (payId.equals("2")) {

                                            // Pay mode 2 also requires a bank, a payment type and
                                            // a reference date, checked in that order, then a
                                            // reference number.
                                            if (!bankId.equals("0")) {
                                                if (!ptId.equals("0")) {
                                                    if (!refDateParam.equals("")) {

                                                        String r = refnumebr.getText().toString();
                                                        // Only empty text and the exact strings 0, 00 and
                                                        // 000 are refused; anything else, such as 0000,
                                                        // passes.
                                                        if (r.isEmpty() || r.equals("0") || r.equals("00") || r.equals("000")) {
                                                            Toast.makeText(context, "Enter Valid Reference Number", Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            MyProgressBar.showProgress(activity);
                                                            showDialog("Want to Submit ??", 1);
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

                                        } else if (payId.equals("3")) {
                                            // no balance shown (its request failed) counts as none
                                            if (!saveBal.getText().toString().isEmpty() && Double.parseDouble(saveBal.getText().toString()) > Double.parseDouble(payableAmount.getText().toString())) {
                                                MyProgressBar.showProgress(activity);
                                                showDialog("Want to Submit ??", 1);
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
        } else {
            Toast.makeText(context, "Enter Member Code", Toast.LENGTH_SHORT).show();
        }
    }

    // creates the list dialog and loads the key/value entries for the chosen list
    private void fillDialog(int i) {
        // Hides the indicator raised by onClick and raises it again for the request below, so it
        // stays shown until that request's reply or error handler hides it.
        MyProgressBar.hideProgress(activity);
        // A fresh dialog is built on every open and the list request fills it later; the request's
        // reply shows this dialog, so it must be assigned before the request starts.
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        if (i == 1) {
            MyProgressBar.showProgress(activity);
            fillRelation(1);
        } else if (i == 2) {
            MyProgressBar.showProgress(activity);
            fillRelation(2);
        } else if (i == 3) {
            MyProgressBar.showProgress(activity);
            fillPlan();
        } else if (i == 4) {
            MyProgressBar.showProgress(activity);
            payMode();
        } else if (i == 5) {
            MyProgressBar.showProgress(activity);
            fillBank();
        } else if (i == 6) {
            MyProgressBar.showProgress(activity);
            getPaymentType();
        }
    }

    // inflats the key values and values for recycler view
    // recycler view contains the set of key values
    public void RecyclerInflater(List<KeyValue> mList, int main) {
        // Looks the list up inside the current dialog, so dialog must already hold the
        // recycler_keyvalue layout from fillDialog. main goes to KeyValueAdapter and carries the
        // same 1 to 6 list code that SetValue uses as tag.
        final RecyclerView recyclerView = dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter keyVal = new KeyValueAdapter(context, mList, main);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(keyVal);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Loads the pay-mode list from a Table array and shows it under code 4; this request is built
     * without the header override that most other calls here add.
     */
    private void payMode() {
        String url = "https://deposit-service.example/android.asmx/FillPaymode";
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject parentobject = new JSONObject(response);
                    JSONArray jsonArray = parentobject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.optString("Name");
                        // optInt gives 0 when Id is missing or not numeric, so such a row carries
                        // id "0", which the validity checks read as nothing chosen.
                        String id = String.valueOf(object.optInt("Id"));
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    // The dialog is shown first and the list appears once RecyclerInflater
                    // attaches the adapter to it.
                    dialog.show();
                    RecyclerInflater(mList, 4);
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
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // fills the data for plans
    // recycler view sets with the plans
    private void fillPlan() {
        String url = "https://deposit-service.example/android.asmx/DdFillPlan";
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse", response);

                try {
                    // This reply is read as a bare JSON array, not an object with a Table array as
                    // in most other calls; a reply in the other shape throws JSONException and the
                    // chooser never opens.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.optString("Name");
                        String id = String.valueOf(object.optInt("Id"));
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();

                    RecyclerInflater(mList, 3);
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
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                // Each authenticated call sends the same three headers from SavedPrefs: auth name,
                // login type and the employee id as LoginId. Volley calls getHeaders when it sends
                // the request, so the values are read at send time.
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

     // fille  collection of keys and values for rlationship
    private void fillRelation(final int tag) {
        String url = "https://deposit-service.example/android.asmx/DdFillRelation";
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                MyProgressBar.hideProgress(activity);
                mList = new ArrayList<>();

                try {
                    // Another bare-array reply, like the plan list.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String name = object.optString("Name");
                        String id = String.valueOf(object.optInt("Id"));
                        mList.add(new KeyValue(name, id));
                    }
                    // A tag other than 1 or 2 builds the list but never shows it.
                    if (tag == 1) {
                        MyProgressBar.hideProgress(activity);
                        dialog.show();
                        RecyclerInflater(mList, 1);

                    }
                    if (tag == 2) {
                        MyProgressBar.hideProgress(activity);
                        dialog.show();
                        RecyclerInflater(mList, 2);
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
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    private void fetchMemberCode(String membercode) {
        // The member code is URL-encoded, so spaces or ampersands in it cannot break the query.
        String url = "https://deposit-service.example/android.asmx/GetMemberByCode?MemberCode=" + urlEncoder(membercode);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the screen has closed is dropped: the image loader
                // refuses a destroyed screen
                if (isDestroyed()) {
                    return;
                }
                MyProgressBar.hideProgress(activity);
                Log.d("Response", response);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");
                    // Only the first row is used when several match; with none, the toast shows
                    // and memberid and the member fields keep whatever an earlier search set.
                    if (jsonArray.length() > 0) {
                        JSONObject object = jsonArray.getJSONObject(0);
                        // memberid becomes "0" if MemberId is missing; the savings pay mode and
                        // the calculation and save queries read this value.
                        memberid = String.valueOf(object.optInt("MemberId"));
                        String name = object.optString("MemberName");
                        String ct = object.optString("ContactNo");
                        String photo = object.optString("Photo");
                        String sig = object.optString("Signature");

                        memName.setText(name);
                        memContact.setText(ct);
                        // Photo and signature arrive as Base64 text; the decoded bytes go straight
                        // to Glide, which loads the images from the byte arrays.
                        byte[] imagB = Base64.decode(photo, Base64.DEFAULT);

                        byte[] sigB = Base64.decode(sig, Base64.DEFAULT);
                        Glide.with(context).load(imagB).into(userphoto);
                        Glide.with(context).load(sigB).into(usersign);
                    } else {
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
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // Gets the List of Account Balance
    // sets the value for the account balance
    // sets the value for the account
    public void getACBalance() {
        // memberid is put in the query unencoded; it is an integer's text since it comes from
        // optInt or the "0" default.
        String url = "https://deposit-service.example/android.asmx/GetSavingAccountBalance?MemberId=" + memberid;
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");
                    // Every row overwrites the same three values, so with several accounts the
                    // last row's balance, number and SavingId remain; with no rows the fields stay
                    // as they were.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // optDouble turns a balance of 500 into the text 500.0, which
                        // checkValidity later parses back with Double.parseDouble.
                        String bal = String.valueOf(object.optDouble("AccountBalance"));
                        saveBal.setText(bal);
                        String ac = object.optString("SavingAccountNo");
                        saveAcc.setText(ac);
                        SavingId = String.valueOf(object.optInt("SavingId"));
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
                Toast.makeText(context,"Network Error",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        // Allows 10000 ms per attempt in place of Volley's default timeout, keeping the default
        // retry count and backoff multiplier.
        sRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(sRequest);
    }

    // Gets the employee details with employee Id
    // sets the value for the employee details
    private void fetchEmployeeDetails() {
        String url = "https://deposit-service.example/android.asmx/DdEmployeeDatail?EmployeeId=" + SavedPrefs.getEmployeeId(context);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");

                    // getJSONObject(0) throws JSONException on an empty Table, so the catch below
                    // runs and the employee fields are left unset.
                    JSONObject object = jsonArray.getJSONObject(0);
                    String code = object.optString("EmployeeCode");
                    empCode.setText(code);
                    String Name = object.optString("Name");
                    empName.setText(Name);
                    String des = object.optString("Designation");
                    empDesginate.setText(des);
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
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // gets the company details and set thes value
    private void fetchCompanyDetails() {
        String url = "https://deposit-service.example/android.asmx/DdFilCompanyData";
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Comapany Response", response);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray array = parentObject.getJSONArray("Table");
                    JSONObject object = array.getJSONObject(0);
                    // optDouble makes the fee text read 10.0 for a fee of 10; installmentPay
                    // parses this text back, and the save query sends it as the application fee.
                    adminFee = String.valueOf(object.optDouble("DailyDepositeAdminFee"));
                    applicationFee.setText(adminFee);
                    companycode = object.optString("CompanyCode");
                    // Chains the first policy-code lookup with plan 0, because its query needs the
                    // companycode just stored; if this reply fails, no policy code is loaded until
                    // checkSeriesCombination asks for one.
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);

    }

    // gets the series of plan
    private void fetchDdFillSeries(String planid) {
        String branchcode = SavedPrefs.getBranchId(context);
        String empId = SavedPrefs.getEmployeeId(context);

        // Called with "0" at startup and with the chosen plan id when checkSeriesCombination
        // answers 1; only planid changes between the two, and companycode is whatever
        // fetchCompanyDetails last stored.
        String url = "https://deposit-service.example/android.asmx/DdFillSeries?CompanyCode=" + companycode + "&BranchCode=" + branchcode + "&PlanId=" + planid + "&UserId=" + empId;
        // The indicator is hidden as soon as the request is built, before any reply, so no
        // indicator stays up for this lookup.
        MyProgressBar.hideProgress(activity);
        Log.d("ResUrl", url);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FillSeries", response);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");
                    JSONObject object = jsonArray.getJSONObject(0);
                    // The policy code is Column1 of the first row and replaces the code shown
                    // before.
                    String pc = object.optString("Column1");
                    policyCode.setText(pc);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);

    }

    private void checkSeriesCombination(String planID) {
        // Decides whether the chosen plan needs its own policy series: a Column1 of 1 starts a new
        // series lookup for this plan, while any other value or an empty reply object keeps the
        // policy code already shown.
        String url = "https://deposit-service.example/android.asmx/DdCheckSeriesCombination?PlanCode=" + urlEncoder(planID);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Series Response", response);
                MyProgressBar.hideProgress(activity);

                try {
                    JSONObject parentObject = new JSONObject(response);
                    int val = 0;
                    if (parentObject.length() > 0) {
                        JSONArray jsonArray = parentObject.getJSONArray("Table");
                        JSONObject object = jsonArray.getJSONObject(0);
                        val = object.optInt("Column1");
                        String v = String.valueOf(val);
                        if (v.equals("1")) {
                            MyProgressBar.showProgress(activity);
                            fetchDdFillSeries(planID);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);

    }

    // fetches and sets all paln data
    private void fetchddPlanData(String planID) {
        // Fills duration and interest rate for the chosen plan; the calculate button stays inert
        // until this duration arrives, and the calculation query reads both values back from these
        // views.
        String url = "https://deposit-service.example/android.asmx/DdGetPlanData?PlanCode=" + urlEncoder(planID);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");
                    JSONObject object = jsonArray.getJSONObject(0);
                    String duration = object.optString("PlanDuration");
                    ddDuration.setText(duration);
                    String ri = object.optString("RateOfInterest");
                    riInt.setText(ri);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // gives the value for Calculation
    private void fetchDdCalculation(String IA) {
        // calculationUrl is protected and can be overridden, so an overriding screen can call a
        // different service while keeping this reply handling.
        String url = calculationUrl(IA);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    // An empty reply object leaves the maturity fields as they were; otherwise the
                    // first row's MaturityAmount and MaturityDate replace them.
                    if (parentObject.length() > 0) {
                        JSONArray array = parentObject.getJSONArray("Table");
                        JSONObject object = array.getJSONObject(0);
                        double dd = object.optDouble("MaturityAmount");
                        // String.valueOf on the double gives text like 1200.0, and this text goes
                        // unchanged into the save query.
                        maturityAmount.setText(String.valueOf(dd));
                        String s = object.optString("MaturityDate");
                        maturityDate.setText(s);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // used for installment amount
    private void installmentPay() {
        if (applicationFee.getText().toString().isEmpty()) {
            // the company details, with the fee, did not load
            Toast.makeText(context, "Application Fee not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores the installment in instA for the save query; the payable amount is fee plus
        // installment, so a fee of 10.0 and an installment of 100 give 110.0.
        instA = Double.valueOf(instAmount.getText().toString());
        double appli = Double.valueOf(applicationFee.getText().toString());
        double totalpay = appli + instA;
        // A zero installment leaves the payable field unchanged and shows a toast instead.
        if (instA != 0) {
            payableAmount.setText(String.valueOf(totalpay));
        } else {
            Toast.makeText(context, "Fill Installment Amount", Toast.LENGTH_SHORT).show();
        }
    }

    //gets the data for bank
    private void fillBank() {
        // Bank list under code 5; unlike most list calls, a network failure here also shows a
        // toast.
        String url = "https://deposit-service.example/android.asmx/FillBank";
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = String.valueOf(object.optInt("Id"));
                        String name = object.optString("Name");
                        mList.add(new KeyValue(name, id));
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
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // Gets the payment type for display in recycler view
    private void getPaymentType() {
        // Payment-type list under code 6; a failure only hides the indicator.
        String url = "https://deposit-service.example/android.asmx/FillPaymentType";
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject parentObject = new JSONObject(response);
                    JSONArray jsonArray = parentObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = String.valueOf(object.optInt("Id"));
                        String name = object.optString("Name");
                        mList.add(new KeyValue(name, id));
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // URL-encodes a query value as UTF-8
    String urlEncoder(String s) {
        try {
            // URLEncoder uses form encoding, so a space becomes + and & becomes %26; UTF-8 is a
            // charset every Java platform supports, and on the exception path the text would be
            // returned unencoded.
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    // saves the record to the server
    private void DdSaveDailyDeposit() {
        // All values are read from the views when Yes is tapped, so edits made after calculate
        // still go into the save query for these fields.
        String pc = policyCode.getText().toString();
        String duration = ddDuration.getText().toString();
        String ma = maturityAmount.getText().toString();
        String mDate = maturityDate.getText().toString();
        String appFee = applicationFee.getText().toString();
        String ninName = nomineeName.getText().toString();
        String ninCont = nomineeCont.getText().toString();
        String bf = benificiaryName.getText().toString();
        String rk = remark.getText().toString();
        // ref must be set before saveUrl runs, since saveUrl reads the field rather than a
        // parameter.
        ref = refnumebr.getText().toString();
        String url = saveUrl(pc, duration, ma, mDate, appFee, ninName, ninCont, bf, rk);
        Log.d("url",url);
        StringRequest sRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("SaveRd", response);
                try {
                    JSONObject parentObject = new JSONObject(response);
                    // An empty reply object gets a toast; otherwise Column2 of the first row is
                    // shown as the outcome message.
                    if (parentObject.length() > 0) {
                        JSONArray jsonArray = parentObject.getJSONArray("Table");
                        JSONObject object = jsonArray.getJSONObject(0);
                        String res = object.optString("Column2");
                        showDialog(res, 2);
                    }else {
                        Toast.makeText(context,"Some thing Missing",Toast.LENGTH_SHORT).show();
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName",SavedPrefs.getAuthName(context));
                headers.put("LoginType",String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId",SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(sRequest);
    }

    // the calculation call with its query; AddNewRDActivity calculates through its own
    protected String calculationUrl(String IA) {
        // Only the installment text comes from the caller; duration and rate are read from the
        // plan views and the date from policyDateParam, none of them URL-encoded. memberid is sent
        // as UserId and InstallmentType is fixed.
        return "https://deposit-service.example/android.asmx/DdCalculation?InstallmentAmount=" + IA + "&Duration=" + ddDuration.getText().toString() + "&RateOfInterest=" + riInt.getText().toString() + "&PolicyDate=" + policyDateParam + "&InstallmentType=5&UserId=" + memberid;
    }

    // the save call with its query; AddNewRDActivity saves through its own
    protected String saveUrl(String pc, String duration, String ma, String mDate, String appFee, String ninName,
                             String ninCont, String bf, String rk) {
        // Free-text values (policy code, reference number, nominee name and contact, beneficiary,
        // remark) are URL-encoded, while ids, dates, amounts and the fee go in as they are. The
        // installment comes from instA, not the field, so it is the value from the last calculate
        // tap and reads like 100.0. Id, DiscountPercentage and userid are always 0 here.
        return "https://deposit-service.example/android.asmx/DdSaveDailyDeposit?Id=0&PolicyCode=" + urlEncoder(pc) + "&PolicyDate=" + policyDateParam + "&MemberId=" + memberid + "&PlanId=" + planId + "&InstallmentAmount=" + instA + "&Duration=" + duration + "&MaturityAmount=" + ma + "&MaturityDate=" + mDate + "&ApplicationFee=" + appFee + "&DiscountPercentage=0&EmployeeId=" + SavedPrefs.getEmployeeId(context) + "&branchid=" + SavedPrefs.getBranchId(context) + "&paymodeId=" + payId + "&bankId=" + bankId + "&paymenttypeid=" + ptId + "&referencedate=" + refDateParam + "&referenceno=" + urlEncoder(ref) + "&nomineename=" + urlEncoder(ninName) + "&relationid=" + relationId + "&nomineedob=" + dobParam + "&nomineecontact=" + urlEncoder(ninCont) + "&benificiaryname=" + urlEncoder(bf) + "&benificiaryrelationid=" + relationNommeId + "&remark=" + urlEncoder(rk) + "&isecs="+ecsId+"&userid=0";
    }

    // assigns the value picked in a list dialog
    public void SetValue(int tag, String id, String value) {
        // Each branch dismisses the list dialog after storing the id, so dialog must still be the
        // chooser that was shown.
        if (tag == 1) {
            relationId = id;
            dialog.dismiss();
            relation.setText(value);
        } else if (tag == 2) {
            relationNommeId = id;
            dialog.dismiss();
            relNomee.setText(value);
        } else if (tag == 3) {
            planId = id;
            dialog.dismiss();
            fillPlan.setText(value);
            planName.setText(value);
            MyProgressBar.showProgress(activity);
            // Plan data and the series check start together and their replies may come in either
            // order; they write to different fields, so neither overwrites the other.
            fetchddPlanData(planId);
            MyProgressBar.showProgress(activity);
            checkSeriesCombination(planId);
        } else if (tag == 4) {
            payId = id;
            dialog.dismiss();
            // Mode 1 hides both sections, mode 2 shows the bank section and mode 3 shows the
            // savings section; any other id only stores payId.
            if (payId.equals("1")) {
                paymode.setText(value);
                banklinear.setVisibility(View.GONE);
                savinglinear.setVisibility(View.GONE);
            } else if (payId.equals("2")) {
                paymode.setText(value);
                banklinear.setVisibility(View.VISIBLE);
                savinglinear.setVisibility(View.GONE);
            } else if (payId.equals("3")) {
                // The savings balance is looked up by member id, so a member search must have
                // succeeded first; otherwise focus returns to the member code field.
                if(!memberid.equals("0")){
                    paymode.setText(value);
                    getACBalance();
                    // The indicator is raised after the request is queued; Volley delivers the
                    // reply later on the main thread, so the reply still finds the indicator shown
                    // and hides it.
                    MyProgressBar.showProgress(activity);
                    banklinear.setVisibility(View.GONE);
                    savinglinear.setVisibility(View.VISIBLE);
                }else {
                    Toast.makeText(context,"First Search Member",Toast.LENGTH_SHORT).show();
                    memberCode.requestFocus();
                }

            }
        } else if (tag == 5) {
            // The bank and payment-type ids are only checked for pay mode 2 but are sent in every
            // save query.
            bankId = id;
            dialog.dismiss();
            selectBank.setText(value);

        } else if (tag == 6) {
            ptId = id;
            dialog.dismiss();
            paymentType.setText(value);
        }
    }

    // messaged displays for save or update
    // to check wether the data has been saved to server or not saved to server
    public void showDialog(String str, int i) {
        // Hides any indicator first, since checkValidity raises one just before calling here.
        MyProgressBar.hideProgress(activity);
        if (i == 1) {
            // Mode 1 asks for confirmation; only Yes raises the indicator and sends the save, and
            // No just closes.
            new AlertDialog.Builder(context).setTitle("Confirm").setIcon(R.drawable.ic_question).setMessage(str).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MyProgressBar.showProgress(activity);
                    DdSaveDailyDeposit();

                }
            }).setNegativeButton("No", null).create().show();
        } else if (i == 2) {
            // Mode 2 only displays the server's save message; its Ok button does nothing beyond
            // closing the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setMessage(str)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create().show();
        }
    }

    // used for date updation
    public void updateDate(String displayDate, int field, String date) {
        // Field 1 also reruns the calculation with the installment text from the last calculate
        // tap, since the maturity values depend on the policy date.
        if (field == 1) {
            policydate.setText(displayDate);
            policyDateParam = date;
            MyProgressBar.showProgress(activity);
            fetchDdCalculation(IA);
        } else if (field == 2) {
            dob.setText(displayDate);
            dobParam = date;
        } else if (field == 3) {
            refDate.setText(displayDate);
            refDateParam = date;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow follows the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always opens Main2Activity and finishes this screen instead of returning to the
        // screen that opened it; form input is not kept.
        Intent ii = new Intent(context, Main2Activity.class);
        startActivity(ii);
        finish();
    }

    // date picker; the picked date goes to the field chosen by tag
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dp;
            // From API 22 a light device-default dialog theme is used; older versions get the
            // activity's default theme.
            if (Build.VERSION.SDK_INT >= 22)
                dp = new DatePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog, this, year, month, day);
            else
                dp = new DatePickerDialog(getActivity(), this, year, month, day);

            // Dates after today cannot be chosen, for all three date fields.
            dp.getDatePicker().setMaxDate(c.getTimeInMillis());

            return dp;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // The picker's month is zero-based; after adding one, day 5 of month index 0 in year Y
            // shows as 5/1/Y and is sent as Y-1-5, neither zero-padded.
            month = month + 1;
            String m = day + "/" + month + "/" + year;
            // tag is the static field set by onClick; getActivity() is cast to AddNewDDActivity,
            // so this fragment only works when shown from this screen.
            if (tag == 1) {
                String time = year + "-" + month + "-" + day;
                ((AddNewDDActivity) getActivity()).updateDate(m, 1, time);
            }
            else if (tag == 2) {
                String time = year + "-" + month + "-" + day;
                ((AddNewDDActivity) getActivity()).updateDate(m, 2, time);
            }
            else if (tag == 3) {
                String time = year + "-" + month + "-" + day;
                ((AddNewDDActivity) getActivity()).updateDate(m, 3, time);
            }
        }
    }

}
