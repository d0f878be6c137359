/*
 * Records an installment collection made by the logged-in employee against one loan policy, where
 * the policy arrives as a JSON array in the launching intent. onCreate fills the policy fields,
 * starts the member-details request and fetches the employee's remaining collection limit for
 * today into value. Loading installment details sets currentRemAmt, and each edit of the receiving
 * amount recomputes temp_cra and hides the save button when the amount exceeds value. saveBtn
 * checks the fields required by the chosen payment mode and calls SaveCollection; only after its
 * reply does addToEmployeeCollection post the amount, and a reply holding "result" returns to
 * Main2Activity.
 */
package com.dornevia.banksource.employee_activities;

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
 * Implements OnDateSetListener so the date picker reports back here, and one onDateSet serves both
 * date fields.
 */
public class Type2EmiCollection extends AppCompatActivity implements DatePickerDialog.OnDateSetListener{

    protected Context context;
    /**
     * Stays 0 until a payment mode is recorded; saveBtn treats 0, or any value other than 1, 2 or
     * 3, as no mode chosen.
     */
    protected int paymodeId;
    /**
     * BankId and paytypeId stay 0 until set, and saveBtn for mode 2 compares their string forms
     * with "0" to detect a missing choice.
     */
    int BankId;
    int paytypeId;
    /**
     * principalAmount comes from the intent JSON, remainingAmount and interestAmount from the
     * installment lookup, and receivingAmount from the typed amount; all are sent with the save
     * request.
     */
    double remainingAmount,interestAmount,principalAmount,submittedAmount,receivingAmount;
    /**
     * value is the remaining collection limit. It starts at 0, so until that reply arrives any
     * positive amount is over the limit and hides the save button. currentRemAmt is remaining plus
     * interest, and temp_cra is currentRemAmt minus the typed amount.
     */
    protected double value = 0,SavingBalance,currentRemAmt,temp_cra;

    /**
     * ID keys the installment lookup, the save and the collection post. MemberId keys the member
     * and saving-balance lookups. BranchId comes from the member reply, and SavingId from the
     * balance reply.
     */
    protected String ID, title,MemberId,PolicyCode,PlanTypeId,BranchId,SavingAcNumber,SavingId;


    /**
     * Replaced with a fresh list on each dialog load; setValues reads the picked entry's id from
     * the list it is given.
     */
    ArrayList<Dialog_pojo> dataset;
    RelativeLayout progress;
    protected LinearLayout bank,remark_lo,savings,lower_ll;
    ScrollView scrollView;
    EditText ref_no, remark_et, rec_a;
    Toolbar toolbar;
    /**
     * formattedDate is set in verifyCollectionLimit as yyyy-MM-dd and reused as CollectionDate
     * when the collection is posted.
     */
    String json, formattedDate;
    JSONArray jsonArray;
    protected TextView back,pm,payt,sb,refDate,recDate,pd,pt,ec,en,plan,pn,sa,pa,ra,ia,cra,
            branch,mc,mn,contact,ac_n,ac_b;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type2_emi_collection);
        context = this;
        toolbar = findViewById(R.id.t2c_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        dataset = new ArrayList<Dialog_pojo>();
        back= toolbar.findViewById(R.id.t2c_back);
        remark_lo = findViewById(R.id.t2c_remark_l);
        pm = findViewById(R.id.t2c_pm);
        bank = findViewById(R.id.t2c_bank);
        savings = findViewById(R.id.t2c_saving);
        scrollView = findViewById(R.id.t2c_scroll);
        refDate = findViewById(R.id.t2c_ref_d);
        recDate = findViewById(R.id.t2c_rd);
        progress = findViewById(R.id.t2c_progress);
        pd = findViewById(R.id.t2c_policy_date);
        pn = findViewById(R.id.t2c_pn);
        branch = findViewById(R.id.t2c_branch);
        mc = findViewById(R.id.t2c_member_code);
        mn = findViewById(R.id.t2c_member_name);
        contact = findViewById(R.id.t2c_contact);
        pt = findViewById(R.id.t2c_policy_type);
        ec = findViewById(R.id.t2c_ec);
        en = findViewById(R.id.t2c_en);
        plan = findViewById(R.id.t2c_plan);
        sa = findViewById(R.id.t2c_sa);
        pa = findViewById(R.id.t2c_inst_pa);
        ra = findViewById(R.id.t2c_rem_a);
        ia = findViewById(R.id.t2c_int_a);
        rec_a = findViewById(R.id.t2c_rec_a);
        cra = findViewById(R.id.t2c_cra);
        sb = findViewById(R.id.t2c_select_bank);
        payt = findViewById(R.id.t2c_pt);
        ref_no = findViewById(R.id.t2c_ref_n);
        ac_n = findViewById(R.id.t2c_acn);
        ac_b = findViewById(R.id.t2c_ac_b);
        remark_et = findViewById(R.id.t2c_remark);
        lower_ll = findViewById(R.id.t2c_lower_ll); // to hide and show hidden content
        // The two extras are this screen's inputs: "title" labels the toolbar back text, and
        // "json" must hold a JSON array of policy objects.
        title = getIntent().getStringExtra("title");
        json = getIntent().getStringExtra("json");


        // Bank, savings and remark sections stay hidden until setValues reacts to a payment mode
        // pick.
        bank.setVisibility(View.GONE);
        savings.setVisibility(View.GONE);
        remark_lo.setVisibility(View.GONE);

        Date c = Calendar.getInstance().getTime();
        // The default receive date uses a short month name, while onDateSet writes full month
        // names, so the text sent depends on whether the user picked a date.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String currentDate = df.format(c);
        recDate.setText(currentDate);
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // parseJson needs jsonArray parsed first. It shows the spinner, and the member reply hides
        // it. The limit request runs alongside it, and the two replies may arrive in either order.
        parseJson(jsonArray);
        verifyCollectionLimit();
        back.setText(title);

        rec_a.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // An empty field counts as zero, so the remaining amount shows the full
                // currentRemAmt; save button visibility is left as it was.
                if (s.toString().isEmpty()){
                    receivingAmount = 0;
                    temp_cra = currentRemAmt - receivingAmount;
                    cra.setText("\u20B9 "+String.valueOf(temp_cra));
                }
                else {
                    try {
                        receivingAmount = Double.parseDouble(s.toString());
                    } catch (NumberFormatException e) {
                        // not a number yet, such as a lone "." or "-"
                        receivingAmount = 0;
                    }

                    // Example: with currentRemAmt 1200.0 and "500" typed, temp_cra is 700.0 and
                    // cra shows "₹ 700.0".
                    temp_cra = currentRemAmt - receivingAmount;
                    cra.setText("\u20B9 "+String.valueOf(temp_cra));

                    // Example with value 1000.0: "1000" keeps the button visible, and "1000.5"
                    // hides it and shows the toast. The toast repeats on every edit while the
                    // amount stays over the limit.
                    if (receivingAmount <= value) {
                        findViewById(R.id.t2c_save_btn).setVisibility(View.VISIBLE);
                    } else if (receivingAmount > value) {
                        findViewById(R.id.t2c_save_btn).setVisibility(View.GONE);
                        Toast.makeText(Type2EmiCollection.this, "Your remaining collection limit is \u20B9" + String.valueOf(value), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The toolbar label acts as a back button and takes the same route as the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Writes the fields of each array element in turn, so with several elements the last one wins.
     * Employee code and name come from saved preferences rather than the JSON. getMember runs once
     * after the loop with the last MemberId seen.
     */
    public void parseJson(JSONArray array){
        progress.setVisibility(View.VISIBLE);
        try {
            for (int i=0; i<array.length();i++){
                JSONObject jsonObject = array.getJSONObject(i);
                pd.setText(jsonObject.optString("OpeningDate"));
                pt.setText(jsonObject.optString("PlanTypeName"));
                ec.setText(SavedPrefs.getEmployeeCode(Type2EmiCollection.this));
                en.setText(SavedPrefs.getEmployeeName(Type2EmiCollection.this));
                plan.setText(jsonObject.optString("PlanCode"));
                pn.setText(jsonObject.optString("PlanName"));
                // optDouble yields NaN when the key is absent, which would show as "₹ NaN"; optInt
                // below yields 0 for absent ids.
                principalAmount = jsonObject.optDouble("PrincipalAmount");
                pa.setText("\u20B9 "+String.valueOf(principalAmount));

                ID = String.valueOf(jsonObject.optInt("Id"));
                MemberId = String.valueOf(jsonObject.optInt("MId"));
                PlanTypeId = String.valueOf(jsonObject.optInt("PlanTypeId"));
                PolicyCode = jsonObject.optString("PolicyCode");

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        getMember(MemberId);
    }

    /**
     * Asks the server how much this employee may still collect today. Only the first row's
     * "remaining" is read into value. On a network error only a toast appears and value keeps its
     * previous amount.
     */
    protected void verifyCollectionLimit() {
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        formattedDate = df.format(c);
        String url = "https://bank-api.example/android.asmx/EmployeeCollectionVerify?EmployeeId="+ SavedPrefs.getEmployeeId(Type2EmiCollection.this)+"&CollectionDate="+formattedDate;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    // getJSONArray and getJSONObject throw when "Table" or its first row is
                    // missing; the catch then leaves value unchanged.
                    jsonObject = array.getJSONObject(0);
                    value = jsonObject.getDouble("remaining");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request in this activity sends these same three headers, with LoginId
                // taken from loginId().
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", loginId());
                return headers;
            }
        };
        // Ten-second initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(Type2EmiCollection.this).addToRequestQueue(request);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(Type2EmiCollection.this,Main2Activity.class));
        finish();
    }

    // Whose id the requests carry: the employee's here, the member's in Pay_Type2Emi_Activity
    public String loginId() {
        return SavedPrefs.getEmployeeId(context);
    }

    /**
     * Loads installment figures for the current policy and the receive date text as shown; the
     * spinner shown here is hidden by the reply.
     */
    public void showDetails(View view) {
        progress.setVisibility(View.VISIBLE);
        rec_a.getText().toString();
        getInstDetails(ID, recDate.getText().toString());
    }

    public void payment_mode_selector(View view) {
        dialogData(pm, getString(R.string.pay_mode));


    }

    public void payment_type_selector(View view) {
        dialogData(payt,getString(R.string.payment_type));
    }

    public void bank_selector(View view) {
        dialogData(sb,getString(R.string.select_bank));
    }

    /**
     * Chooses the endpoint by searching the lower-cased dialog title for "mode", then "type", then
     * "bank" in that order, so the string resource texts decide which list loads. A title
     * containing both "mode" and "type" loads the pay-mode list.
     */
    public void dialogData(TextView tv,String title){
        progress.setVisibility(View.VISIBLE);
        String url = null;
        if (title.toLowerCase().contains("mode")){
            url = "https://bank-api.example/android.asmx/FillPaymode";
        }else if (title.toLowerCase().contains("type")){
            url = "https://bank-api.example/android.asmx/FillPaymentType";
        }else if (title.toLowerCase().contains("bank")){
            url = "https://bank-api.example/android.asmx/FillBank";
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    // A fresh list on each load keeps options from an earlier dialog from mixing
                    // into this one.
                    dataset = new ArrayList<>();
                    jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for(int i=0; i<array.length();i++){
                        jsonObject = array.getJSONObject(i);
                        int id = jsonObject.optInt("Id");
                        String value = jsonObject.optString("Name");
                        dataset.add(new Dialog_pojo(id,value));
                    }
                    // The dialog is built only once the whole list is read, so it always shows the
                    // full reply.
                    dialogCreator(tv,title);
                    progress.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", loginId());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(Type2EmiCollection.this).addToRequestQueue(request);
    }

    /**
     * Stores a picked database id in the field matching the view it was picked for; view ids other
     * than the three listed are ignored.
     */
    public void id_setter(int id,int dbId){
        if (id==R.id.t2c_pm){
            paymodeId = dbId;
        }else if (id==R.id.t2c_select_bank){
            BankId = dbId;
        }
        else if (id == R.id.t2c_pt){
            paytypeId = dbId;
        }
    }

    /**
     * Shows the loaded options in a list dialog. The adapter gets the target TextView and the
     * dialog so a pick can fill the field and close it.
     */
    public void dialogCreator(final TextView tv, String title){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        //noinspection ConstantConditions
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(title);
        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        Dialog_adapter adapter = new Dialog_adapter(dataset, this, tv, dialog);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation()));
        dialog.show();
    }

    /**
     * Closes the dialog and writes the picked label into the field. For the payment mode field,
     * the picked id chooses the sections: 1 shows the remark only, 2 also the bank section, and 3
     * the savings section, which fetches its balance. Any other id leaves the layout unchanged.
     * paymodeId itself is not set here.
     */
    public void setValues(String title,TextView tv,Dialog dialog,ArrayList<Dialog_pojo> dataset,int position){
        dialog.dismiss();
        tv.setText(title);
        int id = dataset.get(position).getId();
        if (tv.getId() == R.id.t2c_pm) {
            switch (id) {
                case 1:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    bank.setVisibility(View.VISIBLE);
                    savings.setVisibility(View.GONE);
                    remark_lo.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    bank.setVisibility(View.GONE);
                    savings.setVisibility(View.VISIBLE);
                    remark_lo.setVisibility(View.VISIBLE);
                    // No spinner is shown here, but the balance reply still hides it on success or
                    // failure.
                    getACBalance(MemberId);
                    break;
            }
        }
    }

    /**
     * Both date fields open the same picker on today's date. The fragment tag passed to show is
     * what onDateSet uses to tell them apart.
     */
    public void datePicker(View view){
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(Type2EmiCollection.this,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setVersion(DatePickerDialog.Version.VERSION_2);
        if (view.getId() == R.id.t2c_ref_d){
            dpd.show(getSupportFragmentManager(),"reference_date");
        }else if (view.getId() == R.id.t2c_rd){
            dpd.show(getSupportFragmentManager(),"receive_date");
        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monNames = symbols.getMonths();
        // monthOfYear is zero-based and indexes the locale's full month names. For example, day 5
        // and monthOfYear 2 give "5-March-" followed by the year, with no zero padding on the day.
        String date = dayOfMonth+"-"+monNames[monthOfYear]+"-"+year;
        // The tag is the one given to show() in datePicker; any other tag updates neither field.
        if (view.getTag().equals("reference_date"))
            refDate.setText(date);
        else if (view.getTag().equals("receive_date"))
            recDate.setText(date);
    }

    /**
     * The parameter is the member id. Fields are overwritten for each row, so the last account
     * wins. SavingBalance is what saveBtn checks for mode 3.
     */
    public void getACBalance(String best_collector){
        String url = "https://bank-api.example/android.asmx/GetSavingAccountBalance?MemberId="+best_collector;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for (int i=0;i<array.length();i++){
                        jsonObject = array.getJSONObject(i);
                        // optDouble gives NaN for a missing balance, and a NaN balance fails the
                        // "less than" test in saveBtn, so that check would not block the save.
                        SavingBalance = jsonObject.optDouble("AccountBalance");
                        ac_b.setText("\u20B9 "+String.valueOf(SavingBalance));
                        SavingAcNumber = jsonObject.optString("SavingAccountNo");
                        ac_n.setText(SavingAcNumber);
                        SavingId = String.valueOf(jsonObject.optInt("SavingId"));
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
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", loginId());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(Type2EmiCollection.this).addToRequestQueue(request);
    }

    /**
     * Unlike the other replies, this one is parsed as a top-level JSON array, not an object with a
     * "Table" key. BranchId from it is sent with the save.
     */
    public void getMember(String id){
        String url = "https://bank-api.example/android.asmx/GetMemberDetails?id="+id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jsonArray;
                JSONObject jsonObject;
                try {
                    jsonArray = new JSONArray(response);
                    for (int i=0;i<jsonArray.length();i++){
                        jsonObject = jsonArray.getJSONObject(i);
                        branch.setText(jsonObject.optString("BranchName"));
                        BranchId = String.valueOf(jsonObject.optInt("BranchId"));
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
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", loginId());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(Type2EmiCollection.this).addToRequestQueue(request);
    }

    /**
     * Fetches the installment figures for the policy on the given receive date. An empty "Table"
     * leaves earlier amounts in place and the lower section hidden.
     */
    public void getInstDetails(String PolicyId,String ReceiveDate) {
        String url = "https://bank-api.example/android.asmx/GetLoanInstallmentWithoutEMIDetail?LoanId=" + PolicyId + "&ReceiveDate=" + ReceiveDate;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                JSONArray array;
                try {
                    jsonObject = new JSONObject(response);
                    array = jsonObject.getJSONArray("Table");
                    if (array.length()!=0) {
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            submittedAmount = jsonObject.optDouble("SubmittedAmount");
                            sa.setText("\u20B9 "+String.valueOf(submittedAmount));
                            remainingAmount = jsonObject.optDouble("RemainingAmount");
                            ra.setText("\u20B9 "+String.valueOf(remainingAmount));
                            interestAmount = jsonObject.optDouble("InterestAmount");
                            ia.setText("\u20B9 "+String.valueOf(interestAmount));
                            // Example: remaining 1000.0 plus interest 200.0 gives currentRemAmt
                            // 1200.0. An amount already typed is not subtracted again until the
                            // next edit recomputes temp_cra.
                            currentRemAmt = remainingAmount + interestAmount;
                            cra.setText("\u20B9 "+String.valueOf(currentRemAmt));
                        }
                        // The receiving-amount section appears only after at least one installment
                        // row has been read.
                        lower_ll.setVisibility(View.VISIBLE);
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
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", loginId());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(Type2EmiCollection.this).addToRequestQueue(request);
    }

    /**
     * Requires a positive amount. A typed 0 or a negative amount reaches the "valid amount" toast,
     * while something like 0.5 passes this first check. The mode branches then decide which fields
     * must be filled.
     */
    public void saveBtn(View view) {

        if (receivingAmount>0) {
            progress.setVisibility(View.VISIBLE);
            // Values are captured as strings at tap time. BranchId and SavingId are whatever the
            // member and balance replies last stored.
            String PolicyId = ID, ReceiveDate = recDate.getText().toString(),
                    ReceiveAmount = String.valueOf(receivingAmount),
                    RemainingAmount = String.valueOf(remainingAmount),
                    InterestAmount = String.valueOf(interestAmount),
                    PrincipalAmount = String.valueOf(principalAmount),
                    RemainingAfterReceive = String.valueOf(temp_cra),
                    BranchId_final = BranchId,
                    PayModeid_final = String.valueOf(paymodeId),
                    BankId_final = String.valueOf(BankId),
                    PaymentTYpeId_final = String.valueOf(paytypeId),
                    ReferenceNo_final = ref_no.getText().toString(),
                    ReferenceDate_final = refDate.getText().toString(),
                    Remark_final = remark_et.getText().toString(),
                    SavingId_final = SavingId;
            // Mode 2 needs a bank, a payment type, a reference date other than the placeholder
            // "select", and a reference number; its SavingId is sent as "0".
            if (paymodeId == 2) {
                if (!BankId_final.equals("0") && !PaymentTYpeId_final.equals("0") && !ReferenceDate_final.toLowerCase().equals("select") && !ReferenceNo_final.isEmpty()) {
                    SaveCollection(PolicyId, ReceiveDate, ReceiveAmount, RemainingAmount, InterestAmount, PrincipalAmount, RemainingAfterReceive,
                            BranchId_final, PayModeid_final, BankId_final, PaymentTYpeId_final, ReferenceNo_final, ReferenceDate_final, "0", Remark_final);
                } else {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(Type2EmiCollection.this, "Please Complete All Fields.", Toast.LENGTH_SHORT).show();
                }

            } else if (paymodeId == 3) {
                // Mode 3 compares the fetched saving balance with the amount. For example, a
                // balance of 300.0 and an amount of 500.0 stop the save with a toast.
                if (SavingBalance < receivingAmount) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(Type2EmiCollection.this, "Not Enough Balance in your Account.", Toast.LENGTH_SHORT).show();
                } else {
                    // The bank, type and reference number are sent as "0", and the reference date
                    // as an encoded empty string.
                    SaveCollection(PolicyId, ReceiveDate, ReceiveAmount, RemainingAmount, InterestAmount, PrincipalAmount, RemainingAfterReceive, BranchId_final, PayModeid_final,
                            "0", "0", "0", UrlEncoder(""), SavingId_final, Remark_final);
                }

            }
            else if (paymodeId == 1){
                // Mode 1 sends only the common fields, with every bank, reference and saving value
                // set to "0" or empty.
                SaveCollection(PolicyId, ReceiveDate, ReceiveAmount, RemainingAmount, InterestAmount, PrincipalAmount, RemainingAfterReceive, BranchId_final, PayModeid_final,
                        "0", "0", "0", UrlEncoder(""), "0", Remark_final);
            }else {
                Toast.makeText(this, "Please Select a Payment Mode.", Toast.LENGTH_SHORT).show();
                progress.setVisibility(View.GONE);
            }
        }else if (receivingAmount<1){
            Toast.makeText(this, "Enter a valid receiving amount.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Sends every value as query parameters on a GET. Only the reference number and the remark are
     * URL-encoded here, so the remaining values go into the URL as given.
     */
    public void SaveCollection(String PolicyId, String ReceiveDate, String ReceiveAmount, String RemainingAmount, String InterestAmount,
                                String PrincipalAmount, String RemainingAfterReceive, String BranchId_final, String PayModeid_final, String BankId_final,
                                String PaymentTYpeId_final, String ReferenceNo_final, String ReferenceDate_final, String Savingid, String Remark_final) {
        // user-typed fields are encoded so spaces or '&' do not break the query string
        String url = "https://bank-api.example/android.asmx/SaveEmployeeLoanInstallmentWithoutEMI?PolicyId=" + PolicyId + "&ReceiveDate=" + ReceiveDate + "&ReceiveAmount=" + ReceiveAmount + "&RemainingAmount=" + RemainingAmount + "&InterestAmount=" + InterestAmount + "&PrincipalAmount=" + PrincipalAmount + "&RemainingAfterReceive=" + RemainingAfterReceive + "&BranchId=" + BranchId_final + "&PayModeid=" + PayModeid_final + "&BankId=" + BankId_final + "&PaymentTYpeId=" + PaymentTYpeId_final + "&ReferenceNo=" + UrlEncoder(ReferenceNo_final) + "&ReferenceDate=" + ReferenceDate_final + "&Remark=" + UrlEncoder(Remark_final) + "&SavingId=" + Savingid;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                JSONArray array;
                try {
                    jsonObject = new JSONObject(response);
                    // A reply that serializes to "{}" (length 2) counts as a failed save: it shows
                    // a toast and goes back to the main screen.
                    if (jsonObject.toString().length()>2) {
                        array = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < array.length(); i++) {
                            jsonObject = array.getJSONObject(i);
                            // Each row's "Column2" text is shown to the user as the server's
                            // message.
                            String msg = jsonObject.optString("Column2");
                            Toast.makeText(Type2EmiCollection.this, msg, Toast.LENGTH_SHORT).show();
                        }
                        // The collection post starts only after the save reply, so the amount is
                        // added to the employee's total only after a save succeeds.
                        addToEmployeeCollection();
                    } else {
                        Toast.makeText(Type2EmiCollection.this, "Error Saving Details. " + "Please try again.", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                header.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                header.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                header.put("LoginId", loginId());
                return header;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Percent-encodes text as UTF-8 form data, for example "a b&c" becomes "a+b%26c". If the
     * charset were rejected, the input would be returned unencoded.
     */
    public String UrlEncoder(String str){
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Posts the collected amount as form parameters. Only a first row containing a "result" key
     * leaves the screen; otherwise an error toast appears and the screen stays open.
     */
    public void addToEmployeeCollection(){

        StringRequest request = new StringRequest(Request.Method.POST, "https://bank-api.example/android.asmx/AddToEmployeeCollection",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject;
                        JSONArray array;
                        try {
                            jsonObject = new JSONObject(response);
                            array = jsonObject.getJSONArray("Table");
                            jsonObject = array.getJSONObject(0);
                            if (jsonObject.has("result")) {
                                startActivity(new Intent(Type2EmiCollection.this, Main2Activity.class));
                                finish();
                            } else {
                                Toast.makeText(Type2EmiCollection.this, "Error!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Type2EmiCollection.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("EmployeeId", SavedPrefs.getEmployeeId(Type2EmiCollection.this));
                // receivingAmount and ID are read when Volley builds the body, not when this
                // method is called.
                params.put("CollectionAmount", String.valueOf(receivingAmount));
                // Reuses the yyyy-MM-dd date from verifyCollectionLimit, not the receive date the
                // user picked.
                params.put("CollectionDate", formattedDate);
                params.put("PolicyId", ID);
                params.put("PolicyType", "6");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", loginId());
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
