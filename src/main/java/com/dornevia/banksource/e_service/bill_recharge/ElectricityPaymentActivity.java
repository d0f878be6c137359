/*
 * Shows a bill-payment screen for one electricity service: the user picks a biller, enters that
 * biller's account parameters, fetches the bill and sees how its amount would be split between
 * saving and bonus balances. On start it reads the service name from the launching intent and
 * sends two requests: one for the bonus deduction percentage and one for the wallet balances.
 * Picking an operator loads the biller list into a dialog, and the selected biller's fields are
 * passed back through SetValue. Proceed validates the input and fetches the bill, whose amount
 * drives the split through a text watcher and the bonus checkbox. The split and all Volley
 * callbacks share the activity's fields.
 */
package com.dornevia.banksource.e_service.bill_recharge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.eadapter.ElectricityAdapter;
import com.dornevia.banksource.e_service.epojo.ElectricityData;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves both the operator picker and the submit button, and onClick tells them
 * apart by view id.
 */
public class ElectricityPaymentActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    Activity activity;

    TextView tv_param1, tv_param2, tv_param3, tv_param4, tv_chooseOperator,
            tv_fetch_amount, tv_billDate, tv_dueDate, tv_customerName,
            saving_bal, bonus_bal, usable_savBal, usable_bonusBal, tv_serviceNumber;
    EditText et_param1, et_param2, et_param3, et_param4;
    Button btn_proceed;
    RelativeLayout fetch_relative;

    /**
     * Replaced with a new list in each operator response, and also reset to an empty list in each
     * bill response.
     */
    ArrayList<ElectricityData> eOperatorList;
    /**
     * Recreated by every FillDialog call; RecyclerOperatorInflater and SetValue both work on the
     * current instance, so FillDialog must have run first.
     */
    Dialog dialog;

    /**
     * The e_p1 to e_p4 values are the selected biller's parameter labels; an empty label means
     * that input pair is hidden and, for p2, not sent.
     */
    String toolbarTitle, fetch_refId,
            e_billerCode, e_p1, e_p2, e_p3, e_p4, e_billerName, e_isPartPayment;

    /**
     * sav_bal is filled from the wallet response, and service_charge holds the bonus deduction as
     * a fraction, for example 0.10 for a charge of 10.
     */
    double amt = 0, remaining_paid_amt, sav_bal, remaining_sb, service_charge;

    String e_city, serviceName, temp;

    /**
     * e_billerId stays 0 until SetValue stores a biller, and checkValidation treats 0 as no
     * operator chosen.
     */
    int serviceID,e_billerId;

    Toolbar electricityToolbar;
    CheckBox bonusCheckBox;
    double bw, mw, sw, iw;   // Wallet Balance
    /**
     * mrAmount is the last parsed bill amount; useBonusBal and useSavingBal are its split, which
     * is recomputed by the text watcher and the checkbox listener.
     */
    double mrAmount, useBonusBal, useSavingBal, remainingBonusBal, remainingSavingBal,
            usable_bw, parseTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_payment);

        // The labels start as empty strings so that hideShowElement, called below before any
        // biller is chosen, can call equals on them and hide all four pairs.
        e_billerId = 0;
        e_p1 = "";
        e_p2 = "";
        e_p3 = "";
        e_p4 = "";
        sav_bal = 0.00;
        serviceName = "";
        service_charge = 0.00;

        context = ElectricityPaymentActivity.this;
        activity = ElectricityPaymentActivity.this;

        electricityToolbar = findViewById(R.id.electricityPayment_toolbar);
        // The same intent extra is used as the toolbar title and as the service name sent to the
        // operator and deduction queries.
        toolbarTitle = getIntent().getStringExtra("name");
        serviceID =getIntent().getIntExtra("id",0);
        serviceName = toolbarTitle;
        electricityToolbar.setTitle(toolbarTitle);
        setSupportActionBar(electricityToolbar);
        // requireNonNull throws if the theme provides no action bar, so setSupportActionBar must
        // run first.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        initViews();
        tv_chooseOperator.setOnClickListener(this);
        btn_proceed.setOnClickListener(this);

        hideShowElement();

        // Both requests are asynchronous and their replies can arrive in either order; until the
        // deduction reply lands, service_charge stays 0, so a checked bonus box computes a zero
        // bonus share.
        fetchBonusWalletDeduction();    // BonusWallet Deduction

        fetchWalletData("https://banking-api.example/android.asmx/GetMemberMLMDashBoard?MemberId=" + SavedPrefs.getMemberId(ElectricityPaymentActivity.this));

        tv_fetch_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The split is reset before any parse, so emptied text shows 0 for the bonus share
                // and 0.0 for the saving share.
                useBonusBal = 0.0;
                remainingBonusBal = bw;

                useSavingBal = 0.00;
                remainingSavingBal = sav_bal;

                if (s.length() != 0) {
                    // The text comes from the server's Amt string set after a bill fetch; text
                    // that is not a number makes parseDouble throw NumberFormatException.
                    mrAmount = Double.parseDouble(s.toString());
                    if (bonusCheckBox.isChecked()) {
                        // With a charge of 10 (service_charge 0.10) and an amount of 500, the
                        // bonus share is 50.00 and the saving share is 450.0.
                        useBonusBal = Double.parseDouble(roundOff(mrAmount * service_charge));
                        useSavingBal = mrAmount - useBonusBal;
                        // The bonus share is capped at the bonus wallet: with bw 30 in the example
                        // above, the bonus share becomes 30 and the saving share 470.
                        if (useBonusBal > bw) {
                            useBonusBal = bw;
                            useSavingBal = mrAmount - useBonusBal;
                        }
                    } else {
                        useBonusBal = 0.00;
                        useSavingBal = mrAmount - useBonusBal;
                    }
                    usable_savBal.setText(String.valueOf(useSavingBal));
                    usable_bonusBal.setText(String.valueOf(useBonusBal));
                } else {
                    usable_savBal.setText(String.valueOf(useSavingBal));
                    usable_bonusBal.setText(String.valueOf(useBonusBal));
                }
            }
        });
        // Recomputes the split from the last mrAmount without reparsing the amount text; before
        // any bill is fetched, mrAmount is 0, so both shares show 0.
        bonusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    useBonusBal = Double.parseDouble(roundOff(mrAmount * service_charge));
                    useSavingBal = mrAmount - useBonusBal;
                    if (useBonusBal > bw) {
                        useBonusBal = bw;
                        useSavingBal = mrAmount - useBonusBal;
                    }
                } else {
                    useBonusBal = 0.00;
                    useSavingBal = mrAmount - useBonusBal;
                }
                usable_savBal.setText(String.valueOf(useSavingBal));
                usable_bonusBal.setText(String.valueOf(useBonusBal));
            }
        });
    }

    /**
     * Locale.US keeps a dot as the decimal separator, so Double.parseDouble can read the result
     * back; for example, 49.996 formats as "50.00".
     */
    private String roundOff(Double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    private void initViews() {
        tv_chooseOperator = findViewById(R.id.electricity_tv_select_operator);
        et_param1 = findViewById(R.id.electricity_et_select_param1);
        et_param2 = findViewById(R.id.electricity_et_select_param2);
        et_param3 = findViewById(R.id.electricity_et_select_param3);
        et_param4 = findViewById(R.id.electricity_et_select_param4);
        tv_param1 = findViewById(R.id.electricity_tv_param1);
        tv_param2 = findViewById(R.id.electricity_tv_param2);
        tv_param3 = findViewById(R.id.electricity_tv_param3);
        tv_param4 = findViewById(R.id.electricity_tv_param4);
        btn_proceed = findViewById(R.id.electricity_btn_submit);

        fetch_relative = findViewById(R.id.electricity_relative_fetchBill);
        // The fetched-bill panel stays hidden until a bill fetch reports success.
        fetch_relative.setVisibility(View.GONE);
        tv_billDate = findViewById(R.id.electricity_tv_bd);
        tv_dueDate = findViewById(R.id.electricity_tv_dd);
        tv_customerName = findViewById(R.id.electricity_tv_name);
        tv_fetch_amount = findViewById(R.id.electricity_tv_fetch_amount);

        saving_bal = findViewById(R.id.electricity_tv_avail_saving_bal);
        bonus_bal = findViewById(R.id.electricity_tv_avail_bonus_bal);
        bonusCheckBox = findViewById(R.id.electricity_recharge_bonus_checkBox);
        usable_savBal = findViewById(R.id.electricity_tv_used_saving_bal);
        usable_bonusBal = findViewById(R.id.electricity_tv_used_bonus_bal);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Submit runs validation and then the bill fetch, even after the button text has changed
        // to the pay label.
        if (id == R.id.electricity_btn_submit) {
            checkValidation();
        } else if (id == R.id.electricity_tv_select_operator) {
            FillDialog(1);
        }
    }

    private void checkValidation() {
        String param1 = et_param1.getText().toString().trim();

        // Operator selection is checked before the first parameter, so only one toast shows per
        // click.
        if (e_billerId == 0) {
            Toast.makeText(context, "Choose Electricity Operator", Toast.LENGTH_SHORT).show();
        } else if (param1.equals("") || param1.equals(" ")) {
            Toast.makeText(context, "Invalid Details", Toast.LENGTH_SHORT).show();
        } else {
            // The progress indicator shown here is hidden in either callback of the bill request.
            MyProgressBar.showProgress(activity);
            fetchElectricityBill(param1);
        }
    }

    /**
     * Builds a fresh dialog from the key-value recycler layout; only type 1 sends a request, and
     * that request's response is what shows the dialog.
     */
    private void FillDialog(int type) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.recycler_keyvalue);
        if (type == 1) {
            MyProgressBar.showProgress(activity);
            fetchElectricityOperator();
        } else if (type == 2) {
            MyProgressBar.showProgress(activity);
            dialog.setCanceledOnTouchOutside(false);

        }
    }

    private void fetchElectricityOperator() {
        // The biller list is filtered by the service name taken from the intent.
        String url = "https://banking-api.example/android.asmx/BSServiceName?sn=" + serviceName;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyProgressBar.hideProgress(activity);
                        eOperatorList = new ArrayList<>();
                        Log.d("Electricity Response", response);
                        try {
                            // Each array element becomes one ElectricityData entry; optInt and
                            // optString yield 0 or an empty string for missing keys, so a missing
                            // param label later hides its field.
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);

                                int categoryId = object.optInt("BBPSCategoryId");
                                String categoryName = object.optString("BBPSCategoryName");
                                String bCode = object.optString("biiler_code");
                                String bName = object.optString("biller_name");
                                String fOption = object.optString("fetchOption");
                                String isPartPayment = object.optString("ispartpayment");
                                String param1 = object.optString("param1");
                                String param2 = object.optString("param2");
                                String param3 = object.optString("param3");
                                String param4 = object.optString("param4");
                                ElectricityData mb = new ElectricityData(categoryId, categoryName, bCode, bName, fOption, isPartPayment, param1, param2, param3, param4);
                                eOperatorList.add(mb);
                            }
                            // The dialog is shown before the adapter is set, and the recycler is
                            // looked up inside the content view that FillDialog set.
                            dialog.show();
                            RecyclerOperatorInflater(eOperatorList);
                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Network Error", Toast.LENGTH_LONG).show();
            }
        }) {
            // Every request in this activity sends the same three headers, read from saved
            // preferences at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // Uses a 30-second timeout with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(ElectricityPaymentActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Binds the given list to the dialog's recycler through a new ElectricityAdapter built with
     * this activity's context; it needs the dialog from FillDialog to exist already.
     */
    public void RecyclerOperatorInflater(ArrayList<ElectricityData> m) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_data);
        ElectricityAdapter adapter = new ElectricityAdapter(context, m);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Sends the biller code, up to four parameters, the member's saved phone number and member id,
     * then fills the bill panel from the first result.
     */
    private void fetchElectricityBill(String param1) {
        String param2 = "";
        String mobileNo = SavedPrefs.getMemberPhone(context);
        // The second parameter is sent only when the biller defines a label for it; p3 and p4 are
        // read from their fields whether those fields are visible or not.
        if (!e_p2.equals("")) {
            param2 = et_param2.getText().toString().trim();
        }
        String url = "https://banking-api.example/android.asmx/GetBSFTcBIllF?" +
                "bid=" + e_billerCode + "&p1=" + param1 + "&p2=" + param2 + "&p3=" + et_param3.getText().toString().trim() + "&p4=" + et_param4.getText().toString().trim()
                + "&mo=" + mobileNo + "&MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("Fetch Url", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyProgressBar.hideProgress(activity);
                        eOperatorList = new ArrayList<>();
                        Log.d("Electricity Response", response);
                        try {
                            JSONArray array = new JSONArray(response);
                            // Only the first element of the response array is read; an empty array
                            // throws JSONException and falls into the catch block.
                            JSONObject object = array.getJSONObject(0);
                            String statusCode = object.optString("SCode");
                            String msg = object.optString("msg");
                            String amt = object.optString("Amt");
                            String customerName = object.optString("HolderName");
                            String due_date = object.optString("Ddate");
                            String bill_date = object.optString("bdate");
                            // The reference id is stored even when the status check below fails.
                            fetch_refId = object.optString("id");
                            // Success needs both SCode "1" and msg "SUCCESS"; anything else hides
                            // the panel and shows the server message.
                            if (statusCode.equals("1") && msg.equals("SUCCESS")) {
                                // Locks the first parameter after a successful fetch, so the shown
                                // bill stays matched to that input.
                                et_param1.setEnabled(false);
                                fetch_relative.setVisibility(View.VISIBLE);
                                tv_billDate.setText(bill_date);
                                tv_dueDate.setText(due_date);
                                tv_customerName.setText(customerName);
                                // Setting the amount fires the text watcher from onCreate, which
                                // computes and shows the saving and bonus split.
                                tv_fetch_amount.setText(amt);
                                btn_proceed.setText("Proceed to Pay");
                            } else {
                                fetch_relative.setVisibility(View.GONE);
                                // Type 3 is the plain informational dialog with an Ok button that
                                // does nothing else.
                                showElectricityDialog(msg, 3);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(ElectricityPaymentActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Shows one of three alert dialogs chosen by type: 1 is a yes or no confirmation, 2 is an Ok
     * that starts MobileRechargeActivity and finishes this one, and 3 is an Ok that only closes.
     */
    public void showElectricityDialog(String msg, int type) {
        if (type == 1) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setIcon(R.drawable.ic_question)
                    .setMessage(msg)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyProgressBar.showProgress(activity);
                        }
                    })
                    .setNegativeButton("No", null)
                    .create();
            // Hides any running progress indicator before the confirmation appears; Yes shows the
            // indicator again, and No only closes the dialog.
            MyProgressBar.hideProgress(activity);
            alertDialog.show();
            // setCancelable(false) blocks back-press dismissal, so the user must press a button.
            alertDialog.setCancelable(false);
        } else if (type == 2) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opening the next screen and then finishing removes this activity
                            // from the back stack.
                            startActivity(new Intent(context, MobileRechargeActivity.class));
                            finish();
                        }
                    }).create();
            alertDialog.show();
            alertDialog.setCancelable(false);
        } else if (type == 3) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setNegativeButton("Ok", null)
                    .create();
            alertDialog.show();
            alertDialog.setCancelable(false);
        }
    }

    /**
     * Receives the chosen biller's fields, closes the operator dialog and stores the fields for
     * the bill fetch; it needs the dialog from FillDialog to exist.
     */
    public void SetValue(int billerId, String billerCategory, String billerCode, String billerName, String fetchOption, String ispartofPayment, String param1, String param2, String param3, String param4) {
        tv_chooseOperator.setText(billerName);
        dialog.dismiss();
        e_billerId = billerId;
        e_billerCode = billerCode;
        e_billerName = billerName;
        e_isPartPayment = ispartofPayment;
        e_p1 = param1;
        e_p2 = param2;
        e_p3 = param3;
        e_p4 = param4;
        // Runs after the labels are stored so that the visible input pairs match the new biller.
        hideShowElement();
        // When the biller name contains the fixed text checked here, the second field is prefilled
        // with the name from index 16 onward and locked; for example, a name of exactly 16
        // characters gives an empty field.
        if (e_billerName.contains("Torrent Power")) {
            et_param2.setText(e_billerName.substring(16));
            et_param2.setEnabled(false);
        } else {
            // Any other biller clears and unlocks the second field, so a value locked for an
            // earlier biller does not carry over.
            et_param2.setText("");
            et_param2.setEnabled(true);
        }
    }

    /**
     * Shows each label and input pair only when its label is non-empty, and uses the label as the
     * visible caption; the four pairs are handled the same way.
     */
    private void hideShowElement() {

        if (e_p1.equals("")) {
            tv_param1.setVisibility(View.GONE);
            et_param1.setVisibility(View.GONE);
        } else {
            tv_param1.setText(e_p1);
            tv_param1.setVisibility(View.VISIBLE);
            et_param1.setVisibility(View.VISIBLE);
        }
        if (e_p2.equals("")) {
            tv_param2.setVisibility(View.GONE);
            et_param2.setVisibility(View.GONE);
        } else {
            tv_param2.setText(e_p2);
            tv_param2.setVisibility(View.VISIBLE);
            et_param2.setVisibility(View.VISIBLE);
        }
        if (e_p3.equals("")) {
            tv_param3.setVisibility(View.GONE);
            et_param3.setVisibility(View.GONE);
        } else {
            tv_param3.setText(e_p3);
            tv_param3.setVisibility(View.VISIBLE);
            et_param3.setVisibility(View.VISIBLE);
        }
        if (e_p4.equals("")) {
            tv_param4.setVisibility(View.GONE);
            et_param4.setVisibility(View.GONE);
        } else {
            tv_param4.setText(e_p4);
            tv_param4.setVisibility(View.VISIBLE);
            et_param4.setVisibility(View.VISIBLE);
        }
    }

    // Back Arrow Button Functioning
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the saving account balance into sav_bal and its label; if the table holds several
     * rows, the last row's values remain.
     */
    public void getACBalance() {
        String url = "https://banking-api.example/android.asmx/GetSavingAccountBalance?MemberId=" + SavedPrefs.getMemberId(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyProgressBar.hideProgress(activity);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray tablejson = object.getJSONArray("Table");
                            for (int i = 0; i < tablejson.length(); i++) {
                                JSONObject tableObject = tablejson.getJSONObject(i);
                                // optDouble returns NaN when the key is missing, and NaN then
                                // shows as text in the label.
                                sav_bal = tableObject.optDouble("AccountBalance");
                                saving_bal.setText(String.valueOf(tableObject.optDouble("AccountBalance")));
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
                Toast.makeText(context, " ", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // Uses a 10-second timeout, shorter than the 30 seconds used by the other requests here.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the first row of the member dashboard table into the four wallet fields and sav_bal,
     * and shows the saving and bonus balances.
     */
    private void fetchWalletData(String url) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Fetch Wallet Data", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // An empty JSON object skips the update entirely, so all balances keep
                            // their defaults of 0.
                            if (object.length() != 0) {
                                JSONArray json = object.getJSONArray("Table");
                                JSONObject listObject = json.getJSONObject(0);

                                // bw is the cap that the text watcher and checkbox apply to the
                                // bonus share.
                                bw = listObject.optDouble("BonusWallet");
                                mw = listObject.optDouble("MainWallet");
                                iw = listObject.optDouble("IncomeWallet");
                                sw = listObject.optDouble("ServiceWallet");
                                // sav_bal is also written by getACBalance, so whichever response
                                // arrives last sets the value.
                                sav_bal =listObject.optDouble("SavingBalance");

                                String sb = String.valueOf(listObject.optDouble("SavingBalance"));
                                String bb = String.valueOf(listObject.optDouble("BonusWallet"));
                                saving_bal.setText(sb);
                                bonus_bal.setText(bb);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Error : " + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(ElectricityPaymentActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches the bonus deduction percentage for this service, which sets how much of a bill the
     * bonus wallet may cover.
     */
    private void fetchBonusWalletDeduction() {
        String url = "https://banking-api.example/android.asmx/GetBonusWalletDedudtion?ServiceName=" + serviceName;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyProgressBar.hideProgress(activity);
                        Log.d("Bonus Deduction", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONArray table = object.getJSONArray("Table");
                            JSONObject obj = table.getJSONObject(0);
                            obj.optString("SrNo");
                            double charge = obj.optDouble("Charge");
                            // The server value is a percentage, so a charge of 5 becomes 0.05 and
                            // is later multiplied by the bill amount.
                            service_charge = charge / 100;
                        } catch (JSONException e) {
                            // If parsing fails, service_charge keeps its value, which is 0 unless
                            // an earlier reply set it.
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(ElectricityPaymentActivity.this).addToRequestQueue(stringRequest);
    }
}
