/*
 * Screen where an employee records a loan instalment collection for one policy, then downloads and
 * opens its PDF receipt. onCreate parses the policy JSON passed in the intent, which fills the
 * policy fields and starts a member lookup. The show-details path fetches the late fee and, only
 * inside that reply, the instalment schedule for the entered instalment count. Three text watchers
 * and getDetails keep the payable display equal to received EMI plus received late fee minus
 * relaxation. saveBtn checks the fields for the chosen pay mode and sends everything as query
 * parameters; the reply yields a receipt number which, once storage permission is held, leads to a
 * DownloadManager download whose completion broadcast opens the file. Fields such as ID,
 * PlanTypeId, MemberId, emiAmount, lateFee, payableAmount and submittedInst are shared state
 * written by those callbacks and read later by saveBtn, so a save needs them to have finished
 * first.
 */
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
 * Implements the date picker listener so both date pickers report back to onDateSet, which tells
 * them apart by the fragment tag given in datePicker.
 */
public class DdCollection extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Both context and activity hold this activity, set in onCreate; the anonymous listeners and
     * Volley callbacks use them because inside those classes this refers to the listener, not the
     * screen.
     */
    Context context;
    Activity activity;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult,
     * so only this class's storage request triggers the receipt retry.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;

    /**
     * ID, PlanTypeId, MemberId and PolicyCode are set by parseJson, BranchId by getMember,
     * SavingAcNumber and SavingId by getACBalance; receiptNumber holds a receipt number only while
     * the storage permission request is pending.
     */
    String title, json, BranchId, MemberId, PlanTypeId, ID, formattedDate, SavingAcNumber, SavingId, PolicyCode, receiptNumber;
    /**
     * pa shows the payable total kept up to date by the watchers, lf the late fee from getLateFee,
     * and ed, ned, se, re, led, DueEMI, DueLate and EMIOS the schedule from getDetails.
     */
    TextView back, pm, payt, acn, acb, plan, pn, branch, mc, mn, contact, pd, pt, ec, en,
            duration, dt, sb, se, re, led, ra, ia, lf, ed, ned, ea, pa, refDate, recDate, DueEMI, DueLate, EMIOS;
    ScrollView scrollView;
    LinearLayout bank, savings, remark_lo, details_ll;
    Toolbar toolbar;
    /**
     * paymodeId starts at 1 to match the CASH text set in onCreate and is what saveBtn branches
     * on; BankId and paytypeId stay 0 until id_setter assigns them, and saveBtn treats 0 as not
     * chosen for mode 2. ir becomes 1 once a receipt is opened, which makes onResume leave the
     * screen. submittedInst is the count of instalments already paid, from getDetails.
     */
    int paymodeId = 1, paytypeId, BankId, number_of_i, ir = 0, submittedInst;
    /**
     * emiAmount and interestAmount come from the policy JSON, lateFee and payableAmount from
     * getLateFee, SavingBalance from getACBalance; temp_pa mirrors the last payable total the
     * relaxation watcher or getDetails wrote into pa.
     */
    double value = 0, interestAmount, emiAmount, temp_pa, lateFee, payableAmount, SavingBalance;
    RelativeLayout progress;
    EditText noe, remark_et, refNo, lfr, RcvEMIAmount, RcvLatefeeAmount;
    JSONArray jsonArray;
    ArrayList<Dialog_pojo> dataset;
    /**
     * Id returned by DownloadManager.enqueue in downloadFile; the completion receiver and
     * getDownloadStatus compare against it so completions of other downloads are ignored.
     */
    private long downloadId;
    Uri uri;

    /**
     * Binds every view, hides the bank, savings and remark sections so cash is the starting mode,
     * reads the title and json extras, fills the policy data, wires the three amount watchers and
     * registers the download receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dd_collection);
        toolbar = findViewById(R.id.loanc_toolbar);
        setSupportActionBar(toolbar);
        activity = this;
        context = this;

        setTitle("");
        back = toolbar.findViewById(R.id.loanc_back);
        remark_lo = findViewById(R.id.loanc_remark_l);
        pm = findViewById(R.id.loanc_pm);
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
        RcvEMIAmount = findViewById(R.id.TxtRcvEmiAmount);
        RcvLatefeeAmount = findViewById(R.id.TxtRcvLateFeeAmount);
        DueEMI = findViewById(R.id.TxtDueEMIAmount);
        DueLate = findViewById(R.id.TxtDueLateFee);
        EMIOS = findViewById(R.id.TxtEMIOs);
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

        // All three optional sections start hidden; setValues and getDetails show them later
        // depending on the pay mode and on whether schedule rows came back.
        bank.setVisibility(View.GONE);
        savings.setVisibility(View.GONE);
        remark_lo.setVisibility(View.GONE);
        pm.setText("CASH");



        // title labels the toolbar back text; json must be a JSON array of policy rows, parsed
        // just below.
        title = getIntent().getStringExtra("title");
        json = getIntent().getStringExtra("json");

        // The receive date defaults to today in dd-MMM-yyyy form and the view is disabled, so
        // getLateFee, getDetails and saveBtn all send this value unless onDateSet replaces it.
        Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c);

        recDate.setText(formattedDate);
        recDate.setEnabled(false);

        // A malformed json extra is only logged; parseJson still runs with whatever jsonArray
        // holds at that point.
        try {
            jsonArray = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parseJson(jsonArray);

        back.setText(title);

        // Relaxation watcher: keeps the relaxation no larger than the late fee fetched by
        // getLateFee and recomputes the payable total from the three amount fields.
        lfr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // When the field is emptied, temp_pa is reset to 0 and pa shows ₹ 0.0; the
                // received amounts are not added back in this branch.
                if (s.toString().isEmpty()) {
                    temp_pa = 0;
                    String text = "₹ " + temp_pa;
                    pa.setText(text);

                } else if (toDouble(s.toString()) > lateFee) {
                    Toast.makeText(DdCollection.this, "Relaxation cannot be greater than late fee", Toast.LENGTH_SHORT).show();
                    lfr.setText("");


                } else {

                    // Blank amount fields are replaced by 0 so the sum below never has to parse
                    // empty text.
                    String RcvEmi = RcvEMIAmount.getText().toString();
                    String RcvLateFee = RcvLatefeeAmount.getText().toString();
                    String relaxAmount = lfr.getText().toString();

                    if (RcvEmi.trim().equals("")) {
                        RcvEmi = "0";
                    }
                    if (RcvLateFee.trim().equals("")) {
                        RcvLateFee = "0";
                    }

                    if (relaxAmount.trim().equals("")) {
                        relaxAmount = "0";
                    }


                    // Example: received EMI 1500, received late fee 40 and relaxation 10 give 1500
                    // + 40 - 10 = 1530, shown as ₹ 1530.0.
                    Double total = toDouble(RcvEmi) + toDouble(RcvLateFee) - toDouble(relaxAmount);
                    temp_pa = total;
                    String text = "₹ " + String.valueOf(temp_pa);
                    pa.setText("" + text);

                }
            }
        });
        // Received EMI watcher: same sum as the relaxation watcher but without the limit check and
        // without updating temp_pa. It also fires when getLateFee writes this field.
        RcvEMIAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String RcvEmi = RcvEMIAmount.getText().toString();
                String RcvLateFee = RcvLatefeeAmount.getText().toString();
                String relaxAmount = lfr.getText().toString();

                if (RcvEmi.trim().equals("")) {
                    RcvEmi = "0";
                }
                if (RcvLateFee.trim().equals("")) {
                    RcvLateFee = "0";
                }

                if (relaxAmount.trim().equals("")) {
                    relaxAmount = "0";
                }

                String text = "₹ ";
                text = text + (toDouble(RcvEmi) + toDouble(RcvLateFee) - toDouble(relaxAmount));


                pa.setText("" + text);

            }
        });

        // Received late fee watcher, identical to the EMI one: any edit here re-sums the three
        // fields into pa, and getLateFee's write to this field triggers it too.
        RcvLatefeeAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String RcvEmi = RcvEMIAmount.getText().toString();
                String RcvLateFee = RcvLatefeeAmount.getText().toString();
                String relaxAmount = lfr.getText().toString();

                if (RcvEmi.trim().equals("")) {
                    RcvEmi = "0";
                }
                if (RcvLateFee.trim().equals("")) {
                    RcvLateFee = "0";
                }

                if (relaxAmount.trim().equals("")) {
                    relaxAmount = "0";
                }

                String text = "₹ ";
                text = text + (toDouble(RcvEmi) + toDouble(RcvLateFee) - toDouble(relaxAmount));


                pa.setText("" + text);

            }
        });

        // The toolbar label acts as a back button and takes the same route as the system back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Opens the receipt once its download has finished
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The receiver is registered for every finished download on the device; the id check below
        // filters to this screen's receipt.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    // The status is queried again because the completion broadcast is also sent
                    // for downloads that failed.
                    if (getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                        Toast.makeText(context, "Opening File", Toast.LENGTH_SHORT).show();
                        openDownloadedAttachment(context, downloadId);
                    } else {
                        // Failure hides the MyProgressBar shown by GetPolicyInstallmentReceipt; on
                        // success it stays up while the viewer is launched.
                        MyProgressBar.hideProgress(activity);
                        Toast.makeText(context, "Not", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, filter);


        // Keeps the soft keyboard hidden when the screen opens even though several EditTexts are
        // present.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    /**
     * Copies each policy row into fields and views; with several rows every assignment is
     * overwritten, so the last row wins. Employee code and name come from SavedPrefs rather than
     * the JSON. The inline overlay shown first is hidden by getMember's success callback.
     */
    public void parseJson(JSONArray response) {
        progress.setVisibility(View.VISIBLE);
        try {
            for (int i = 0; i < response.length(); i++) {
                JSONObject parse = response.getJSONObject(i);

                String date = parse.optString("OpeningDate");
                String plan = parse.optString("PlanTypeName");
                String empCode = SavedPrefs.getEmployeeCode(this);
                String name = SavedPrefs.getEmployeeName(this);
                String pn = parse.optString("PlanCode");
                String pname = parse.optString("PlanName");
                // optInt yields 0 for a missing key and optDouble yields NaN, so an absent
                // RecoveryAmount appears as ₹ NaN rather than failing the parse.
                String d = String.valueOf(parse.optInt("PlanDuration"));
                String type = parse.optString("DurationTypeName");
                String text = "₹ " + String.valueOf(parse.optDouble("RecoveryAmount"));
                interestAmount = parse.optDouble("InterestAmount");
                emiAmount = parse.optDouble("EMI");
                String str_emi = "₹ " + String.valueOf(emiAmount);
                String intrstStr = "₹ " + String.valueOf(interestAmount);
                // These ids are kept as strings because they are pasted straight into the query
                // strings of getLateFee, getDetails and the save request.
                PlanTypeId = String.valueOf(parse.optInt("PlanTypeId"));
                MemberId = String.valueOf(parse.optInt("MId"));
                ID = String.valueOf(parse.optInt("Id"));
                PolicyCode = parse.optString("PolicyCode");

                pd.setText(date);
                pt.setText(plan);
                ec.setText(empCode);
                en.setText(name);
                this.plan.setText(pn);
                this.pn.setText(pname);
                duration.setText(d);
                dt.setText(type);
                ra.setText(text);
                ea.setText(str_emi);
                ia.setText(intrstStr);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs once after the loop, so the member lookup uses the MemberId of the last row.
        getMember(MemberId);
    }

    /**
     * Back always opens Main2Activity and finishes this screen instead of returning to whatever
     * started it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(DdCollection.this, Main2Activity.class));
        finish();
    }

    /**
     * Each selector passes a title from string resources; dialogData chooses its endpoint from
     * words inside that title, so rewording these strings changes which list is loaded.
     */
    public void payment_mode_selector(View view) {
        String title = getString(R.string.pay_mode);
        dialogData(pm, title);
    }

    public void payment_type_selector(View view) {
        String title = getString(R.string.payment_type);
        dialogData(payt, title);
    }

    public void bank_selector(View view) {
        String title = getString(R.string.select_bank);
        dialogData(sb, title);
    }

    /**
     * Loads a lookup list of id and name pairs for the given view, stores it in the shared dataset
     * field and then opens a picker over it through dialogCreator.
     */
    public void dialogData(final TextView view, final String title) {
        progress.setVisibility(View.VISIBLE);
        String url = null;
        // Tests run on the lowercased title in the order mode, type, bank, and the first match
        // wins; a title containing none of the three words leaves url null.
        if (title.toLowerCase().contains("mode")) {
            url = "https://collection-server.example/android.asmx/FillPaymode";

        } else if (title.toLowerCase().contains("type")) {
            url = "https://collection-server.example/android.asmx/FillPaymentType";

        } else if (title.toLowerCase().contains("bank")) {
            url = "https://collection-server.example/android.asmx/FillBank";
        }
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The list is replaced rather than appended, so each dialog shows only the
                    // rows of its own lookup; dialogCreator reads this field.
                    dataset = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        int id = jsonObject1.optInt("Id");
                        String name = jsonObject1.optString("Name");

                            dataset.add(new Dialog_pojo(id, name));

                    }
                    // The dialog is built only after the whole Table array is parsed, so the
                    // adapter never sees a half-filled list.
                    dialogCreator(view, title);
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
        }) {
            // Each of the seven requests in this class sends the same three headers read from
            // SavedPrefs: auth name, login type and login id.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                map.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                map.put("LoginId", SavedPrefs.getEmployeeId(context));
                return map;
            }
        };
        // Volley policy of a 10 second timeout, one retry and a backoff multiplier of 1, so the
        // retry waits the same 10 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Maps a selector view id to the field saveBtn later reads; a view id other than the three
     * selectors changes nothing.
     */
    public void id_setter(int passed_id, int id) {
        if (passed_id == R.id.loanc_pm) {
            paymodeId = id;

        } else if (passed_id == R.id.loanc_select_bank) {
            BankId = id;

        } else if (passed_id == R.id.loanc_pt) {
            paytypeId = id;

        }

    }

    /**
     * Builds a list dialog over the current dataset; it must run after dialogData has finished
     * filling that field, because the adapter is handed the same list object.
     */
    public void dialogCreator(TextView textView, String title) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.getWindow()
                .setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle(title);
        RecyclerView recyclerView = dialog.findViewById(R.id.dialog_recycler);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        Dialog_adapter adapter = new Dialog_adapter(dataset, this, textView, dialog);
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        dialog.show();
    }

    /**
     * Dismisses the dialog, writes the chosen text into the view and reads the chosen id from the
     * list at position. Only the pay mode view changes the layout: id 1 shows the remark only, 2
     * adds the bank section, 3 shows the savings section and loads the balance, and any other id
     * hides all three. It does not store the id; paymodeId, BankId and paytypeId change only
     * through id_setter.
     */
    public void setValues(String text, TextView textView, Dialog dialog, ArrayList<Dialog_pojo> arrayList, int position) {
        dialog.dismiss();
        textView.setText(text);
        int id = arrayList.get(position).getId();
        if (textView.getId() == R.id.loanc_pm) {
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
                    // The balance lookup uses the MemberId set by parseJson; its reply fills
                    // SavingBalance, which saveBtn compares with payableAmount in mode 3.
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

    /**
     * Opens a picker set to today; the fragment tag records which field asked, since onDateSet
     * receives only the dialog.
     */
    public void datePicker(View view) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(this, year, month, day);
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);

        if (view.getId() == R.id.loanc_ref_d) {
            datePickerDialog.show(getSupportFragmentManager(), "reference_date");


        } else if (view.getId() == R.id.loanc_rd) {
            datePickerDialog.show(getSupportFragmentManager(), "receive_date");

        }
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, matching the index into getMonths; the result uses the full
        // month name of the default locale, not the dd-MMM-yyyy abbreviation onCreate writes for
        // today.
        String date = dayOfMonth + "-" + new DateFormatSymbols().getMonths()[monthOfYear] + "-" + year;
        // The tag set in datePicker decides the target view; a dialog with any other tag changes
        // neither date.
        if (view.getTag().equals("reference_date")) {
            refDate.setText(date);
        } else if (view.getTag().equals("receive_date")) {
            recDate.setText(date);
        }
    }

    /**
     * Fetches branch and member details for the member id; BranchId kept here is sent by saveBtn,
     * and the member code written to mc later names the receipt download.
     */
    public void getMember(String id) {
        String url = "https://collection-server.example/android.asmx/GetMemberDetails?id=" + id;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        branch.setText(jsonObject.optString("BranchName"));
                        BranchId = String.valueOf(jsonObject.optInt("BranchId"));
                        mc.setText(jsonObject.optString("MemberCode"));
                        mn.setText(jsonObject.optString("MemberName"));
                        contact.setText(jsonObject.optString("ContactNo"));
                    }
                    // Hides the inline overlay that parseJson turned on, ending the screen's
                    // initial loading state.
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
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Handler for the show-details control; it simply defers to fetchDetails.
     */
    public void showDetails(View view) {

        progress.setVisibility(View.VISIBLE);
        fetchDetails();
    }

    /**
     * Swaps the inline overlay for MyProgressBar and requires a non-empty instalment count before
     * starting the chain getLateFee then getDetails.
     */
    public void fetchDetails() {
        progress.setVisibility(View.GONE);


        String noE = noe.getText().toString();


        if (!noE.isEmpty()) {
            MyProgressBar.showProgress(activity);
            // Uses the policy ID and plan type from parseJson together with the current receive
            // date text.
            getLateFee(ID, recDate.getText().toString(), noE, PlanTypeId);
        } else {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the late fee for the policy, receive date, instalment count and plan type; sets
     * lateFee and payableAmount, pre-fills the received amount fields, then calls getDetails with
     * the same id, count and plan type.
     */
    public void getLateFee(final String id, final String date, final String noE, final String PI) {
        String url = "https://collection-server.example/android.asmx/GetLateFeesDetail?id=" + id +
                "&ReceiveDate=" + date + "&NoOfInstallment=" + noE + "&PolicyTypeId=" + PI;
        Log.d("Fee Url", url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Late Fee", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject element = array.getJSONObject(i);
                        lateFee = element.optDouble("SumOfLateFees");
                        // Example: EMI 500 and count 3 with SumOfLateFees 40 give payableAmount
                        // 500 × 3 + 40 = 1540; the received EMI field becomes 1500.0 and the
                        // received late fee 40.0, which fires both watchers.
                        payableAmount = emiAmount * Integer.parseInt(noE) + lateFee;
                        String text = "₹ " + String.valueOf(lateFee);
                        RcvEMIAmount.setText("" + emiAmount*Integer.parseInt(noE));
                        RcvLatefeeAmount.setText("" + lateFee);
                        lf.setText(text);

                    }
                    // Called only after the reply parses, even when Table is empty, so a JSON
                    // failure stops the chain here.
                    getDetails(id, noE, PI);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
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
        // This call gets a 120 second timeout, the longest in the class, with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Fetches the instalment schedule for the same request data and shows it; the payable display
     * is recomputed here from the amount fields getLateFee has just written.
     */
    public void getDetails(String id, String noE, String PId) {
        String url = "https://collection-server.example/android.asmx/GetLoanInstallmentDetail?id=" + id +
                "&NoOfInstallment=" + noE + "&PolicyTypeId=" + PId + "&ReceiveDate=" + recDate.getText().toString();
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Details Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject element = array.getJSONObject(i);
                        ed.setText(element.optString("InstallmentDate"));
                        ned.setText(element.optString("NextInstallmentDate"));
                        // Kept in a field because saveBtn derives the instalment range from it.
                        submittedInst = element.optInt("InstallmentSubmitted");
                        se.setText(String.valueOf(submittedInst));
                        re.setText(String.valueOf(element.optInt("RemainingInstallment")));
                        led.setText(element.optString("PreviousInstallmentDate"));
                        DueEMI.setText(element.optString("DueAmount"));
                        DueLate.setText(element.optString("DueLateFee"));
                        EMIOS.setText(element.optString("O_S"));

                        String Emi = RcvEMIAmount.getText().toString();
                        String LateFee = RcvLatefeeAmount.getText().toString();
                        String relaxAmount = lfr.getText().toString();

                        if (Emi.trim().equals("")) {
                            Emi = "0";
                        }
                        if (LateFee.trim().equals("")) {
                            LateFee = "0";
                        }

                        if (relaxAmount.trim().equals("")) {
                            relaxAmount = "0";
                        }


                        // Same formula as the watchers: received EMI plus received late fee minus
                        // relaxation, with blanks read as 0.
                        Double total = Double.parseDouble(Emi) + Double.parseDouble(LateFee) - Double.parseDouble(relaxAmount);
                        temp_pa = total;
                        String text = "₹ " + String.valueOf(temp_pa);
                        pa.setText("" + text);

                    }
                    // The details and remark sections appear only when at least one schedule row
                    // came back; with an empty Table the screen keeps them hidden.
                    if (array.length() != 0) {
                        details_ll.setVisibility(View.VISIBLE);
                        remark_lo.setVisibility(View.VISIBLE);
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
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Loads the member's savings account; SavingBalance gates a mode 3 save and SavingId is sent
     * with it.
     */
    public void getACBalance(String MId) {
        String url = "https://collection-server.example/android.asmx/GetSavingAccountBalance?MemberId=" + MId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Balance Response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject element = array.getJSONObject(i);
                        SavingBalance = element.optDouble("AccountBalance");
                        String text = "₹ " + String.valueOf(SavingBalance);
                        acb.setText(text);
                        SavingAcNumber = element.optString("SavingAccountNo");
                        acn.setText(SavingAcNumber);
                        SavingId = String.valueOf(element.optInt("SavingId"));

                    }
                    // The details section is revealed only when a balance row exists.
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
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Checks the instalment count, gathers every save parameter from fields and views, then
     * branches on paymodeId to check mode-specific fields before calling SaveCollection.
     */
    public void saveBtn(View view) {
        if (noe.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // The count is read again from the view here, so editing it after fetching details changes
        // the range sent but not payableAmount.
        number_of_i = Integer.parseInt(noe.getText().toString());

        // Example: submittedInst 4 and 3 instalments give installmentFrom 5, installmentTo 7 and
        // nextInstallmentTo 8.
        int nextInstalmnt = submittedInst + number_of_i;

        String PolicyId = ID;
        String planTypeId = PlanTypeId;
        String receiveDate = recDate.getText().toString();
        String InstallmentDate = ed.getText().toString();
        String NextInstallmentDate = ned.getText().toString();
        String noOfInstallment = String.valueOf(number_of_i);
        // emiAmount, lateFee and payableAmount are the values from parseJson and getLateFee, not
        // the editable received amounts, which travel separately as receiveEMIAmt, rcvLateFee and
        // relaxamt.
        String emiAmount_s = String.valueOf(emiAmount);
        String lateFee_s = String.valueOf(lateFee);
        String payableAmount_s = String.valueOf(payableAmount);
        String installmentFrom = String.valueOf(submittedInst + 1);
        String installmentTo = String.valueOf(nextInstalmnt);
        String nextInstallmentTo = String.valueOf(nextInstalmnt + 1);
        String branchId = BranchId;
        String paymodeId_s = String.valueOf(paymodeId);
        String BankId_s = String.valueOf(BankId);
        String paytypeId_s = String.valueOf(paytypeId);
        String refNoStr = refNo.getText().toString();
        String refDateStr = refDate.getText().toString();
        String employeeId = SavedPrefs.getEmployeeId(this);
        String memberId = MemberId;
        String savingId = SavingId;
        String policyCode = PolicyCode;
        String remark = remark_et.getText().toString();
        String receiveEMIAmt = RcvEMIAmount.getText().toString();
        String rcvLateFee = RcvLatefeeAmount.getText().toString();
        String relaxamt = lfr.getText().toString();


        // Blank received amounts and relaxation are sent as 0 rather than empty parameters.
        if (receiveEMIAmt.trim().equals("")) {
            receiveEMIAmt = "0";
        }
        if (rcvLateFee.trim().equals("")) {
            rcvLateFee = "0";
        }
        if (relaxamt.trim().equals("")) {
            relaxamt = "0";
        }


        Log.d("parameters", installmentFrom + "\n" + installmentTo + "\n"
                + nextInstallmentTo + "\n" + SavingId);


        // payableAmount stays 0 until getLateFee succeeds, so this blocks a save made before
        // details were fetched.
        if (Double.parseDouble(payableAmount_s) <= 0) {
            progress.setVisibility(View.GONE);
            Toast.makeText(this, "Payable Can Not Be Equal to Zero", Toast.LENGTH_SHORT).show();
        } else if (paymodeId == 2) {
            if (!BankId_s.equals("0") && !paytypeId_s.equals("0") && !refDateStr.toLowerCase().equals("select")
                    && !refNoStr.isEmpty()) {

                SaveCollection(PolicyId, planTypeId, receiveDate, InstallmentDate, NextInstallmentDate,
                        noOfInstallment, emiAmount_s, lateFee_s, payableAmount_s, installmentFrom,
                        installmentTo, nextInstallmentTo, branchId, paymodeId_s, BankId_s, paytypeId_s, refNoStr,
                        refDateStr, employeeId, memberId, "0", policyCode, remark, receiveEMIAmt, rcvLateFee, relaxamt);

            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Please Complete All Fields.", Toast.LENGTH_SHORT).show();
            }
        } else if (paymodeId == 3) {
            // Mode 3 needs a savings balance at least equal to payableAmount; bank, payment type
            // and reference number go as 0 and the reference date as an encoded empty string.
            if (SavingBalance < payableAmount) {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Not Enough Balance in your Account.", Toast.LENGTH_SHORT).show();
            } else {
                SaveCollection(PolicyId, planTypeId, receiveDate, InstallmentDate, NextInstallmentDate,
                        noOfInstallment, emiAmount_s, lateFee_s, payableAmount_s, installmentFrom,
                        installmentTo, nextInstallmentTo, branchId, paymodeId_s, "0", "0",
                        "0", UrlEncoder(""), employeeId, memberId, savingId, policyCode, remark, receiveEMIAmt, rcvLateFee, relaxamt);

            }
        } else if (paymodeId == 1) {
            // Mode 1 sends no bank, savings or reference data and needs no extra checks.
            SaveCollection(PolicyId, planTypeId, receiveDate, InstallmentDate, NextInstallmentDate,
                    noOfInstallment, emiAmount_s, lateFee_s, payableAmount_s, installmentFrom,
                    installmentTo, nextInstallmentTo, branchId, paymodeId_s, "0", "0",
                    "0", UrlEncoder(""), employeeId, memberId, "0", policyCode, remark, receiveEMIAmt, rcvLateFee, relaxamt);
        } else {
            // Any other paymodeId stops here without a request.
            Toast.makeText(this, "Please Select a Payment Mode.", Toast.LENGTH_SHORT).show();
            progress.setVisibility(View.GONE);
        }


    }

    /**
     * Sends every value as a GET query parameter; parameter names are sent exactly as written, so
     * changing their spelling changes what the server receives.
     */
    public void SaveCollection(String PolicyId, String planTypeId, String receiveDate, String InstallmentDate,
                               String NextInstallmentDate, String noOfInstallment, String emiAmount_s, String lateFee_s,
                               String payableAmount_s, String installmentFrom, String installmentTo,
                               String nextInstallmentTo, String branchId, String paymodeId_s, String BankId_s,
                               String paytypeId_s, String refNoStr, String refDateStr, String employeeId,
                               String memberId, String savingId, String policyCode, String remark, String receiveEMIAmt,
                               String rcvLateFee, String relaxamt) {

        // Only the reference number and remark are URL-encoded here; the other values are inserted
        // as given, and the reference date arrives already encoded for modes 1 and 3.
        final String url = "https://collection-server.example/android.asmx/SaveEmployeeLoanInstallment?PolicyId=" + PolicyId +
                "&PlanTypeId=" + planTypeId + "&ReceiveDate=" + receiveDate +
                "&InsatallationDate=" + InstallmentDate + "&NextInstallationDate=" + NextInstallmentDate +
                "&NoOfInstallment=" + noOfInstallment + "&InstallationAmount=" + emiAmount_s +
                "&LateFeesAmount=" + lateFee_s + "&PayableAmount=" + payableAmount_s +
                "&InstallmentFrom=" + installmentFrom + "&InstallmentTo=" + installmentTo +
                "&NextInstallmentTo=" + nextInstallmentTo + "&BranchId=" + branchId +
                "&PayModeid=" + paymodeId_s + "&BankId=" + BankId_s +
                "&PaymentTYpeId=" + paytypeId_s + "&ReferenceNo=" + UrlEncoder(refNoStr) +
                "&ReferenceDate=" + refDateStr + "&EmployeeId=" + employeeId +
                "&MemberId=" + memberId + "&SavingId=" + savingId +
                "&PolicyCOde=" + policyCode + "&Remark=" + UrlEncoder(remark) + "&ReceiveEMIAMount="
                + receiveEMIAmt + "&ReceiveLateFeeAmount=" + rcvLateFee +
                "&DiscountAmount=" + relaxamt;




        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // An empty reply object serializes as {} with length 2, so that case counts as
                    // a failed save and returns to Main2Activity.
                    if (jsonObject.toString().length() > 2) {
                        JSONArray array = jsonObject.getJSONArray("Table");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject element = array.getJSONObject(i);

                            // Column2 carries the message shown to the user and Column4 the
                            // receipt number used to fetch the PDF.
                            final String message = element.optString("Column2");
                            final String receiptNo = element.optString("Column4");

                            // The receipt is fetched only with storage permission; otherwise the
                            // number is kept and onRequestPermissionsResult retries once the user
                            // grants it.
                            int status = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

                            if (status == PackageManager.PERMISSION_GRANTED) {

                                GetPolicyInstallmentReceipt(receiptNo);

                            } else {
                                // Kept so the receipt can be fetched once the permission is granted
                                receiptNumber = receiptNo;
                                requestStoragePermission();
                            }

                            Toast.makeText(DdCollection.this, message, Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(DdCollection.this, "Error Saving Details. Please try again.", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(DdCollection.this, Main2Activity.class));
                        finish();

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
        // The save request has a 10 second timeout with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * UTF-8 form encoding, so spaces become + and reserved characters become percent escapes; on
     * an encoding failure the text is returned unchanged.
     */
    public String UrlEncoder(String text) {
        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return text;
    }
    /**
     * Resolves a receipt number to a PDF file name, taken from Column1 of the first Table row, and
     * downloads it titled with the member code. MyProgressBar shown here is hidden by the receiver
     * only on failure.
     */
    private void GetPolicyInstallmentReceipt(String id) {
        String url = "https://collection-server.example/android.asmx/GetPolicyInstallmentReceipt?ReceiptNo=" + id;

        Log.d("Url", url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Policy Response", response);
                MyProgressBar.showProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    // An empty Table makes getJSONObject(0) throw JSONException, which is logged
                    // and ends the flow with no download.
                    JSONObject jsonObject1 = array.getJSONObject(0);
                    String receiptName = jsonObject1.optString("Column1");
                    String pdfUrl = "https://collection-server.example/TempPdf/" + receiptName ;

                    Log.d("Slip", pdfUrl);
                    Log.d("Receiptno", receiptName);
                    // The member code shown in mc becomes the download title, for example a code
                    // M12 gives M12.pdf.
                    String filename = mc.getText().toString();
                    downloadFile(null, pdfUrl, filename + ".pdf");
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
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Reads the current status of the download stored in downloadId from DownloadManager.
     */
    private int getDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
        } else {
            // 1000 is returned when no row matches; it differs from STATUS_SUCCESSFUL, so the
            // receiver takes its failure branch.
            return 1000;
        }
    }

    /**
     * Enqueues the PDF into this app's external Downloads directory under the fixed name
     * BankFile.pdf; filename only becomes the notification title. The returned id is stored for
     * the completion receiver.
     */
    public void downloadFile(View view, String url, String filename) {
        Toast.makeText(context, "File Download Start Automatically", Toast.LENGTH_SHORT).show();
        uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(filename);
        request.setDescription("File Download");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "BankFile.pdf");
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadId = downloadManager.enqueue(request);

        String mimetype = getMimeType(uri.toString());
        request.setMimeType(mimetype);
    }

    /**
     * Looks up the MIME type from the URL's extension, for example .pdf gives application/pdf; an
     * unknown extension yields null.
     */
    private String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    /**
     * Sets ir so that returning from the viewer leaves this screen, then reads status, local URI
     * and media type of the download row and opens it only when the download succeeded and a local
     * URI exists.
     */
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
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttach(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    /**
     * Opens the downloaded file in another app through an ACTION_VIEW intent typed with the
     * download's MIME type.
     */
    private void openDownloadedAttach(final Context context, Uri attachmentUri, final String attachmentMimeType) {

        ir = 1;
        // A file URI is converted to a content URI through FileProvider because Android 7 and
        // later reject file URIs passed to other apps; the read flag lets the viewer open it.
        if (attachmentUri != null) {
            // Get Content Uri.
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(activity, "com.dornevia.supaulnidhi.fileprovider", file);
            }



            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                // No app can view this MIME type, so the user is told instead of the screen
                // crashing.
                Toast.makeText(context, context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows an explanation dialog first when Android says a rationale is due, otherwise asks
     * directly; both paths use STORAGE_PERMISSION_CODE. Cancelling the dialog ends the flow with
     * no request and no receipt.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("Permission Required")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .create().show();

        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
    }

    /**
     * On a grant, retries the receipt with the number SaveCollection stored in receiptNumber; a
     * denial only shows messages.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
                GetPolicyInstallmentReceipt(receiptNumber);
            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                Toast.makeText(context, "with out permission grant you cannot download receipt", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * onResume also runs on first start, when ir is 0 and nothing happens; after the receipt
     * viewer returns, ir is 1 and the screen hands over to Main2Activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ir == 1) {
            startActivity(new Intent(DdCollection.this, Main2Activity.class));
            finish();

        }
    }

    // an amount field that holds no number yet (a lone "." or "-") counts as 0
    private static double toDouble(String amount) {
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Hides only the inline overlay; callers that showed MyProgressBar hide it themselves.
     * AuthFailureError shows the same text as NetworkError, and any other error type leaves
     * message null, so string concatenation appends the word null to the toast.
     */
    private void volleyError(VolleyError error) {
        progress.setVisibility(View.GONE);
        String message = null;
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
