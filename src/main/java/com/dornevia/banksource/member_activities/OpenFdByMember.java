/*
 * Runs the screen where the member saved in SavedPrefs opens a fixed-deposit policy for
 * themselves. On start it loads the company fee and policy code, the savings balance, the wallet
 * balances and the bonus deduction rate; the member then picks a plan, relations, dates and an
 * amount through dialogs backed by server lists. Every server call is a Volley GET carrying the
 * same session headers, and each response writes into shared fields (chosen ids, instA, sav_bal,
 * service_charge, memPolicyCode) that later steps read back. The calculate button derives the
 * payable amount and asks the server for maturity figures, and each payable change splits the
 * amount between bonus wallet and savings. Saving runs checkValidity, then a confirmation dialog,
 * then FdSaveFixedDepositByMember, whose success dialog restarts the screen; list choices return
 * through SetValue and dates through updateDate.
 */
package com.dornevia.banksource.member_activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose whole form state lives in fields. Volley delivers responses on the main thread,
 * and those responses overwrite the fields directly, so checkValidity and the save request see
 * whatever the latest answers and selections left behind.
 */
public class OpenFdByMember extends AppCompatActivity implements View.OnClickListener {
    /**
     * Chooses which date field the picker fills: 1 is the policy date, 2 the nominee date of
     * birth, 3 the reference date. It is static because DatePickerFragment is a static nested
     * class with no reference to this screen's fields. onClick sets it just before each picker is
     * shown, and onDateSet reads it.
     */
    static int tag;
    /**
     * Holds the list most recently loaded for a picker; each loader replaces it with a new list
     * built from its own response.
     */
    List<KeyValue> mList;
    Calendar calendar = Calendar.getInstance();
    /**
     * Shared by the list dialogs and the yes/no dialogs. SetValue and the yes/no buttons dismiss
     * whatever this field holds at the moment they run.
     */
    Dialog dialog;
    /**
     * Chosen list ids, kept as strings, where "0" means nothing chosen; checkValidity and the save
     * request test for that. payId starts at "3", so the savings path applies without a pay-mode
     * pick, and installId starts at "1", so calculate works without an installment pick. The four
     * discount strings stay unset until getFdPlanData answers. policyDateParam and dobParam start
     * as today's date in year-month-day form.
     */
    String relationId = "0", relationNommeId = "0", planId = "0", installId = "1",
            payId = "3", bankId = "0", ptId = "0", ecsId = "0", isMoneyBackId = "0", adminFee = "",
            companycode = "", memberid = "0", refDateParam = "", Quarterly, Halfyearly, Yearly,
            monthly, policyDateParam, dobParam, savingId, memPolicyCode;
    Button saveBtn;
    TextView policyCode, policydate, refDate, riInt, branch, discount, maturityAmount, maturityDate,
            ecspayment, moneyback, installCalc, payableAmount, saveAcc, saveBal, memberSearch,
            saving_bal, selectBank, paymentType, memName, memContact, relation, dob, instType,
            paymode, relNomee, fillPlan, planName, tv_payMode, empName, empDesginate, FdDuration;
    EditText moneyBackPercent, remark, refnumebr, nomineeName, nomineeCont, benificiaryName,
            memberCode, instAmount;
    /**
     * Amounts. payAmount is the result of installmentPay. bonusWallet and sav_bal come from the
     * balance calls. mrAmount is the last parsed payable amount, kept so the bonus checkbox can
     * redo the split. instA is the last parsed installment amount, which is sent to the
     * calculation and save requests. useBonusBal and useSavingBal are the current split of
     * mrAmount.
     */
    double payAmount = 0.0, bonusWallet, mainWallet, incomeWallet, serviceWallet, remaining_sb,
            remainingBonusBal, remainingSavingBal, usable_bw, sav_bal = 0.0, mrAmount, instA,
            useBonusBal, useSavingBal;
    /**
     * banklinear is shown for pay mode "2" and savinglinear for mode "3". linearLayout holds the
     * money-back percent row, which is visible only after Yes in the money-back dialog.
     */
    LinearLayout empLinear, policyHolderLinear, installmentLinear, linearLayout, banklinear,
            savinglinear;
    TextView empCode, usable_savBal, usable_bonusBal, bonus_bal;
    ImageView userphoto, usersign;
    CheckBox bonusCheckBox;
    /**
     * Mirrors the bonus checkbox: "1" when it is checked and "0" when it is not. Both the
     * payable-amount watcher and the checkbox listener set it.
     */
    String isBns = "1";
    Context context;
    int saveTag = 0;
    /**
     * Query value sent with the bonus deduction request.
     */
    String serviceName = "FD";
    /**
     * Share of the payable amount that may come from the bonus wallet, as a fraction:
     * fetchBonusWalletDeduction divides the server percentage by 100. It stays 0.0 until that
     * answer arrives, so any split computed earlier takes nothing from the bonus wallet.
     */
    double service_charge = 0.0;
    Activity activity;
    TextView applicationFee;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_fd_by_member);
        context = this;
        activity =this;
        toolbar = findViewById(R.id.open_fd_toolbar);
        toolbar.setTitle("OPEN FD POLICY");
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail here, at setup, instead of at a later
        // call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        empCode = findViewById(R.id.open_fd_employee_code);
        empName = findViewById(R.id.open_fd_employee_name);
        empDesginate = findViewById(R.id.open_fd_designation);
        memberCode = findViewById(R.id.open_fd_member_code);
        memberSearch = findViewById(R.id.open_fd_member_search);
        userphoto = findViewById(R.id.open_fd_image);
        usersign = findViewById(R.id.open_fd_sign);
        memName = findViewById(R.id.open_fd_member_name);
        memContact = findViewById(R.id.open_fd_contact);
        relation = findViewById(R.id.open_fd_relationship);
        dob = findViewById(R.id.open_fd_dob);
        relNomee = findViewById(R.id.open_fd_relation_with_nominee);
        fillPlan = findViewById(R.id.open_fd_plan);
        planName = findViewById(R.id.open_fd_plan_name);
        FdDuration = findViewById(R.id.open_fd_duration);
        riInt = findViewById(R.id.open_fd_interest_rate);
        instType = findViewById(R.id.open_fd_installment_type);
        paymode = findViewById(R.id.open_fd_pay_mode);
        policyCode = findViewById(R.id.open_fd_policy_code);
        policydate = findViewById(R.id.open_fd_policy_date);
        branch = findViewById(R.id.open_fd_branch);
        ecspayment = findViewById(R.id.open_fd_ecs_payment);
        moneyback = findViewById(R.id.open_fd_is_money_back);
        moneyBackPercent = findViewById(R.id.open_fd_money_back_percent);
        linearLayout = findViewById(R.id.open_fd_money_back_linear);
        discount = findViewById(R.id.open_fd_discount);
        instAmount = findViewById(R.id.open_fd_installment_amount);
        installCalc = findViewById(R.id.open_fd_install_search);
        applicationFee = findViewById(R.id.open_fd_application_fee);
        maturityAmount = findViewById(R.id.open_fd_maturity_amount);
        maturityDate = findViewById(R.id.open_fd_maturity_date);
        payableAmount = findViewById(R.id.open_fd_payable_amount);
        saveAcc = findViewById(R.id.open_fd_save_acn);
        saveBal = findViewById(R.id.open_fd_save_acb);
        selectBank = findViewById(R.id.open_fd_select_bank);
        paymentType = findViewById(R.id.open_fd_payment_type);
        refDate = findViewById(R.id.open_fd_ref_date);
        banklinear = findViewById(R.id.open_fd_bank_linear);
        // Both payment sections start hidden. The savings section is made visible again a few
        // steps below, once its balance request has been sent.
        banklinear.setVisibility(View.GONE);
        savinglinear = findViewById(R.id.open_fd_saving_linear);
        savinglinear.setVisibility(View.GONE);
        saveBtn = findViewById(R.id.open_fd_save_btn);
        remark = findViewById(R.id.open_fd_remark);
        refnumebr = findViewById(R.id.open_fd_ref_no);
        nomineeName = findViewById(R.id.open_fd_nomi_name);
        nomineeCont = findViewById(R.id.open_fd_nominee_contact);
        benificiaryName = findViewById(R.id.open_fd_benef_name);
        installmentLinear = findViewById(R.id.open_fd_installment_linear);
        empLinear = findViewById(R.id.open_fd_linear_employee);
        policyHolderLinear = findViewById(R.id.open_fd_linear_policyHolder);
        tv_payMode = findViewById(R.id.open_fd_tv_pay_mode);

        // Calendar.MONTH is zero-based, hence the +1. Neither month nor day is zero-padded, so
        // month 3, day 5 gives a value ending in "-3-5". The date picker builds the same unpadded
        // form, so every date sent to the server shares this layout.
        int MonthDay = calendar.get(Calendar.MONTH) + 1;
        policyDateParam = calendar.get(Calendar.YEAR) + "-" + MonthDay + "-" +
                calendar.get(Calendar.DAY_OF_MONTH);
        dobParam = calendar.get(Calendar.YEAR) + "-" + MonthDay + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        Log.d("date", policyDateParam);

        // Starts from the saved member. fetchMemberCode may later replace memberid with a
        // looked-up id, but the FD save reads the saved id from SavedPrefs directly.
        memberid = SavedPrefs.getMemberId(context);
        branch.setText(SavedPrefs.getDesignation(context));

        // A single progress indicator covers the start-up requests, and the first response that
        // hides it dismisses it. fetchCompanyDetails has to answer before the policy code can be
        // fetched, because the series request needs the company code it stores.
        MyProgressBar.showProgress(activity);
        fetchCompanyDetails();

        // getACBalance and fetchWalletData both write sav_bal and the available-savings text, so
        // whichever answers last decides them. The savings section is shown here because payId
        // already defaults to the savings mode.
        getACBalance();
        savinglinear.setVisibility(View.VISIBLE);
        memberSearch.setOnClickListener(this);
        relation.setOnClickListener(this);
        dob.setOnClickListener(this);
        relNomee.setOnClickListener(this);
        planName.setOnClickListener(this);
        fillPlan.setOnClickListener(this);
        instType.setOnClickListener(this);
        paymode.setOnClickListener(this);
        policydate.setOnClickListener(this);
        ecspayment.setOnClickListener(this);
        moneyback.setOnClickListener(this);
        installCalc.setOnClickListener(this);
        selectBank.setOnClickListener(this);
        paymentType.setOnClickListener(this);
        refDate.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        empLinear.setOnClickListener(this);
        // Hides the photo, signature, employee, member-search, policy-holder, pay-mode and
        // installment sections. Their click listeners stay attached, but views set to GONE cannot
        // be tapped and take no layout space.
        hideUnnecessaryElement();

        // The member code is fixed to the saved member and cannot be edited. As a result,
        // checkValidity's first check passes whenever the saved code is not blank.
        memberCode.setEnabled(false);

        memberCode.setText(SavedPrefs.getMemberCode(context));
        memName.setText(SavedPrefs.getMemberName(context));
        Log.d("memId", SavedPrefs.getMemberId(context));

        saving_bal = findViewById(R.id.open_fd_tv_avail_saving_bal);
        usable_savBal = findViewById(R.id.open_fd_tv_used_saving_bal);
        usable_bonusBal = findViewById(R.id.open_fd_tv_used_bonus_bal);
        bonusCheckBox = findViewById(R.id.open_fd_bonus_checkBox);
        bonus_bal = findViewById(R.id.open_fd_tv_avail_bonus_bal);
        // Checked by default, so part of the payment comes from the bonus wallet unless the member
        // unticks it. setChecked runs before the listener below is attached, so it triggers no
        // recomputation.
        bonusCheckBox.setChecked(true);

        // The payable amount is written only by installmentPay. Blocking manual edits means the
        // watcher below only ever parses numbers produced by String.valueOf.
        payableAmount.setEnabled(false);

        // Wallet balances. bonusWallet later caps the bonus part of the split.
        fetchWalletData("https://bank.example/android.asmx/GetMemberMLMDashBoard?MemberId=" + SavedPrefs.getMemberId(this));

        // Fetches the bonus deduction rate. This request hides the progress indicator on success,
        // on a parse failure and on a network error.
        fetchBonusWalletDeduction();

        payableAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change recomputes the split from scratch. With the box checked, the bonus
                // part is service_charge times the amount, rounded to two places and capped at
                // bonusWallet, and savings pays the rest. Example: amount 5000, Charge 10 so
                // service_charge 0.1, bonus wallet 300. The bonus part is first 500.00, which
                // exceeds 300, so it drops to 300 and savings pays 4700. With the box unchecked,
                // savings pays all 5000.
                useBonusBal = 0.0;
                remainingBonusBal = bonusWallet;
                useSavingBal = 0.0;
                remainingSavingBal = sav_bal;
                // A cleared text shows zero for both parts and leaves mrAmount at its previous
                // value.
                if (s.length() != 0) {
                    // Kept in a field so the checkbox listener can redo the split for the same
                    // amount without re-reading the view.
                    mrAmount = Double.parseDouble(s.toString());
                    if (bonusCheckBox.isChecked()) {

                        isBns = "1";
                        useBonusBal = Double.parseDouble(roundOff(mrAmount * service_charge));
                        useSavingBal = mrAmount - useBonusBal;

                        if (useBonusBal > bonusWallet) {
                            useBonusBal = bonusWallet;
                            useSavingBal = mrAmount - useBonusBal;
                        }

                    } else {
                        isBns = "0";
                        useBonusBal = 0.0;
                        useSavingBal = mrAmount - useBonusBal;
                    }

                    usable_savBal.setText(String.valueOf(useSavingBal));
                    usable_bonusBal.setText(String.valueOf(useBonusBal));
                } else {
                    usable_savBal.setText(String.valueOf(0.0));
                    usable_bonusBal.setText(String.valueOf(0.0));
                }
            }
        });

        bonusCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Repeats the watcher's split for the last parsed amount. Before any calculation
                // mrAmount is 0.0, so both parts show 0.0 whichever way the box is set.
                if (isChecked) {
                    isBns = "1";
                    useBonusBal = Double.parseDouble(roundOff(mrAmount * service_charge));
                    useSavingBal = mrAmount - useBonusBal;

                    if (useBonusBal > bonusWallet) {
                        useBonusBal = bonusWallet;
                        useSavingBal = mrAmount - useBonusBal;
                    }
                } else {
                    isBns = "0";
                    useBonusBal = 0.0;
                    useSavingBal = mrAmount - useBonusBal;
                }
                usable_savBal.setText(String.valueOf(useSavingBal));
                usable_bonusBal.setText(String.valueOf(useBonusBal));
            }
        });
    }

    /**
     * Formats to exactly two decimals, e.g. 1234.567 gives "1234.57" and 500.0 gives "500.00".
     * Callers parse the string back into a double, so the net effect is rounding the bonus part to
     * cents. The lint suppression covers formatting with the default locale.
     */
    @SuppressLint("DefaultLocale")
    private String roundOff(Double amount) {
        return String.format("%.2f", amount);
    }


    /**
     * Loads the percentage of a payment that may come from the bonus wallet for serviceName and
     * stores it as a fraction in service_charge. Only the first row of Table is read. A split
     * already on screen is not recomputed when the rate arrives; the next payable change or
     * checkbox toggle picks it up.
     */
    public void fetchBonusWalletDeduction() {
        String url = "https://bank.example/android.asmx/GetBonusWalletDedudtion?ServiceName=" + serviceName;

        StringRequest bonusWalletDeduction = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);

                Log.d("Bonus Deduction", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray table = jsonObject.getJSONArray("Table");

                    JSONObject bonusObject = table.getJSONObject(0);

                    String sno = bonusObject.optString("SrNo");
                    double charge = bonusObject.optDouble("Charge");

                    // Converts the percentage to a fraction, e.g. a Charge of 10 becomes 0.1 and a
                    // Charge of 2.5 becomes 0.025.
                    service_charge = charge/100;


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
            // Every request in this screen sends the same three headers: the saved auth name, the
            // login type, and the member id as the login id. All three are read from SavedPrefs
            // when the request is sent.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));

                return parameters;
            }
        };

        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        bonusWalletDeduction.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(bonusWalletDeduction);
    }

    private void hideUnnecessaryElement() {
        userphoto.setVisibility(View.GONE);
        usersign.setVisibility(View.GONE);
        empLinear.setVisibility(View.GONE);
        memberSearch.setVisibility(View.GONE);
        policyHolderLinear.setVisibility(View.GONE);
        paymode.setVisibility(View.GONE);
        tv_payMode.setVisibility(View.GONE);
        installmentLinear.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key, and finish ends the screen as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // One listener serves every tappable field, dispatched on view id. List fields open the
        // shared list dialog through FillDialog with a code from 1 to 7, and that code later comes
        // back to SetValue. Date fields set the static tag before showing the picker, so onDateSet
        // knows which field to fill.
        int id = v.getId();
        if (id == R.id.open_fd_member_search) {
            String data = memberCode.getText().toString();
            MyProgressBar.showProgress(activity);
            fetchMemberCode(data);
        } else if (id == R.id.open_fd_relationship) {
            MyProgressBar.showProgress(activity);
            FillDialog(1);
        } else if (id == R.id.open_fd_policy_date) {
            // The fragment-manager tag strings only name the fragments. The field that gets filled
            // is decided by the static tag set here.
            tag = 1;
            DialogFragment picker = new DatePickerFragment();
            picker.show(getSupportFragmentManager(), "policyDate");
        } else if (id == R.id.open_fd_dob) {
            tag = 2;
            DialogFragment picker = new DatePickerFragment();
            picker.show(getSupportFragmentManager(), "datePicker");
        } else if (id == R.id.open_fd_ref_date) {
            tag = 3;
            DialogFragment picker = new DatePickerFragment();
            picker.show(getSupportFragmentManager(), "refDate");
        } else if (id == R.id.open_fd_relation_with_nominee) {
            MyProgressBar.showProgress(activity);
            FillDialog(2);
        } else if (id == R.id.open_fd_plan) {
            MyProgressBar.showProgress(activity);
            FillDialog(3);
        } else if (id == R.id.open_fd_installment_type) {
            MyProgressBar.showProgress(activity);
            FillDialog(4);
        } else if (id == R.id.open_fd_pay_mode) {
            MyProgressBar.showProgress(activity);
            FillDialog(5);
        } else if (id == R.id.open_fd_ecs_payment) {
            // A yes/no dialog stored in the shared dialog field. Its buttons set the display text
            // and set ecsId to "1" or "0", which is the flag sent on save.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.yes_no_dialog);
            TextView yes = dialog.findViewById(R.id.yes);
            TextView no = dialog.findViewById(R.id.no);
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
        } else if (id == R.id.open_fd_is_money_back) {
            // Yes also reveals the money-back percent row. That percent is sent only by
            // RdSaveRecurringDeposit, and only when isMoneyBackId is not "0"; the FD save always
            // sends money back as off.
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.yes_no_dialog);
            TextView yes = dialog.findViewById(R.id.yes);
            TextView no = dialog.findViewById(R.id.no);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moneyback.setText("Yes");
                    isMoneyBackId = "1";
                    linearLayout.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moneyback.setText("No");
                    isMoneyBackId = "0";
                    linearLayout.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (id == R.id.open_fd_install_search) {
            // Calculation needs an installment type because installmentPay chooses its discount
            // rule from installId.
            if (installId.equals("0")) {
                Toast.makeText(context, "Choose Installment Type", Toast.LENGTH_SHORT).show();
            } else {
                installmentPay();
            }
        } else if (id == R.id.open_fd_select_bank) {
            MyProgressBar.showProgress(activity);
            FillDialog(6);
        } else if (id == R.id.open_fd_payment_type) {
            MyProgressBar.showProgress(activity);
            FillDialog(7);
        } else if (id == R.id.open_fd_save_btn) {
            // Save runs the validation chain first. Only when it passes is the confirmation dialog
            // shown, and only that dialog's Yes sends the request.
            checkValidity();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with a toast: member code,
     * member name, nominee name, nominee contact, beneficiary name, installment amount, maturity
     * amount (filled only by a calculation answer), then pay mode. Mode "1" goes straight to
     * confirmation. Mode "2" also needs a bank, a payment type, a reference date, and a reference
     * number other than empty, "0", "00" or "000". Mode "3" needs the savings balance to exceed
     * the payable amount. Every passing path shows progress, which showFdDialog hides.
     */
    private void checkValidity() {
        if (!memberCode.getText().toString().trim().isEmpty()) {
            if (!memName.getText().toString().isEmpty()) {
                if (!nomineeName.getText().toString().trim().isEmpty()) {
                    if (!nomineeCont.getText().toString().trim().isEmpty()) {
                        if (!benificiaryName.getText().toString().isEmpty()) {
                            if (!instAmount.getText().toString().isEmpty()) {
                                if (!maturityAmount.getText().toString().isEmpty()) {
                                    if (!payId.equals("0")) {
                                        switch (payId) {
                                            case "1": {
                                                MyProgressBar.showProgress(activity);
                                                showFdDialog("Want to Submit ??", 1);
                                            }
                                            break;
                                            case "2": {
                                                if (!bankId.equals("0")) {
                                                    if (!ptId.equals("0")) {
                                                        if (!refDateParam.equals("")) {
                                                            String data = refnumebr.getText().toString();
                                                            if (!data.isEmpty() && !data.equals("0") && !data.equals("00") && !data.equals("000")) {
                                                                MyProgressBar.showProgress(activity);
                                                                showFdDialog("Want to Submit ??", 1);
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
                                            }
                                            break;
                                            case "3": {
                                                // The comparison is strict, so a balance of 5000
                                                // against a payable of 5000 is refused. When the
                                                // balance text is empty both values stay 0.0 and the
                                                // comparison fails as well; a fresh balance request
                                                // is sent, and the member taps save again once it
                                                // loads.
                                                double bal = 0.0, payable = 0.0;
                                                String data = saveBal.getText().toString();
                                                if (!data.equals("") && !data.isEmpty() && !data.equals(" ")) {
                                                    bal = Double.parseDouble(saveBal.getText().toString());
                                                    payable = Double.parseDouble(payableAmount.getText().toString());
                                                } else {
                                                    Toast.makeText(context, "Please wait Balance Fetch", Toast.LENGTH_SHORT).show();
                                                    getACBalance();
                                                }
                                                if (bal > payable) {
                                                    MyProgressBar.showProgress(activity);
                                                    showFdDialog("Want to Submit ??", 1);
                                                } else {
                                                    Toast.makeText(context, "You Don't have Sufficient Amount", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                            break;
                                            default:
                                                break;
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

    /**
     * Reads the first Table row for the FD admin fee and the company code. The fee is shown as
     * String.valueOf of a double, so a fee of 100 shows as "100.0", and installmentPay parses that
     * text back. The policy series is requested with plan "0" only after the company code is
     * stored, which is why that call sits inside this success path. On a network error a toast
     * appears and no series is requested.
     */
    private void fetchCompanyDetails() {
        StringRequest companydata = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/FdFilCompanyData", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Comapany Response", response);
                MyProgressBar.hideProgress(activity);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray table = jsonObject.getJSONArray("Table");
                    JSONObject company_data = table.getJSONObject(0);
                    adminFee = String.valueOf(company_data.optDouble("FixedDepositeAdminFee"));
                    applicationFee.setText(adminFee);
                    companycode = company_data.optString("CompanyCode");
                    // Shows the indicator again to cover the series request, which hides it when
                    // it answers.
                    MyProgressBar.showProgress(activity);
                    fetchFdFillSeries("0");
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(companydata);
    }

    /**
     * Requests the next policy code for the company, the saved branch and the given plan, then
     * shows it and keeps it in memPolicyCode, which the FD save requires. It is called with plan
     * "0" at start-up and again by checkSeriesCombination for a chosen plan, so a later answer
     * replaces the code shown. companycode is read when this is called and stays empty until
     * fetchCompanyDetails has answered.
     */
    private void fetchFdFillSeries(String planId) {
        String url;
        {
            url = "https://bank.example/android.asmx/FdFillSeries?CompanyCode=" + companycode + "&BranchCode=" + SavedPrefs.getBranchId(context) + "&PlanId=" + planId + "&UserId=" + SavedPrefs.getMemberId(context);
        }
        Log.d("fetchFdFillSeries Url", url);

        StringRequest fdFillSeries = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("FillSeries", response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray table = jsonObject.getJSONArray("Table");
                    JSONObject policy_code = table.getJSONObject(0);
                    policyCode.setText(policy_code.optString("Column1"));
                    memPolicyCode = policy_code.optString("Column1");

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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(fdFillSeries);
    }

    /**
     * Computes the payable amount as admin fee plus installment amount, less a discount fixed by
     * installId: "1" none, "2" 2%, "3" 5%, "4" 10%. Example: fee text "100.0" and amount 5000 give
     * 5100; with "3" the payable is 5100 − 255 = 4845.0, and with "4" it is 4590.0. If the fee
     * text is empty, the company details are fetched again and the base is 0.0 for this run.
     */
    private void installmentPay() {
        double mainAmount;
        String amount = instAmount.getText().toString();
        // An empty field leaves instA at its last value. If no value was ever entered, instA is
        // 0.0 and the check at the end refuses to calculate.
        if (!amount.equals("") && !amount.equals(" ") && !amount.isEmpty()) {
            instA = Double.parseDouble(instAmount.getText().toString());
        } else {
            Toast.makeText(context, "Enter Installment Amount", Toast.LENGTH_SHORT).show();
        }
        if (!applicationFee.getText().toString().trim().equals("")) {
            mainAmount = Double.parseDouble(applicationFee.getText().toString()) + instA;
        } else {
            fetchCompanyDetails();
            mainAmount = 0.0;
        }
        // Any id outside "1"–"4" leaves payAmount at whatever the previous calculation set.
        switch (installId) {
            case "1":
                payAmount = mainAmount;
                break;
            case "2":
                payAmount = mainAmount - (mainAmount * 0.02);
                break;
            case "3":
                payAmount = mainAmount - (mainAmount * 0.05);
                break;
            case "4":
                payAmount = mainAmount - (mainAmount * 0.10);
                break;
        }
        // FdCalculationAmount runs asynchronously. The payable text is written right away, which
        // fires the bonus/savings split, while the maturity amount and date appear only when the
        // server answers.
        if (instA != 0.0) {
            FdCalculationAmount(String.valueOf(instA));
            payableAmount.setText(String.valueOf(payAmount));
        } else {
            Toast.makeText(context, "Fill Installment Amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates a fresh list dialog in the shared dialog field before the request, so the response
     * can fill and show it and SetValue can dismiss it. Codes: 1 relation, 2 nominee relation, 3
     * plan, 4 installment type, 5 pay mode, 6 bank, 7 payment type. Each loader passes the same
     * code on to RecyclerInflater. Any other code leaves the new dialog unshown.
     */
    private void FillDialog(int dialogNo) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        if (dialogNo == 1) {
            MyProgressBar.showProgress(activity);
            fillRelation(1);
        } else if (dialogNo == 2) {
            MyProgressBar.showProgress(activity);
            fillRelation(2);
        } else if (dialogNo == 3) {
            MyProgressBar.showProgress(activity);
            fillPlan(1);
        } else if (dialogNo == 4) {
            MyProgressBar.showProgress(activity);
            fillFdInstallment(1);
        } else if (dialogNo == 5) {
            MyProgressBar.showProgress(activity);
            payMode(1);
        } else if (dialogNo == 6) {
            MyProgressBar.showProgress(activity);
            fillBank();
        } else if (dialogNo == 7) {
            MyProgressBar.showProgress(activity);
            getPaymentType();
        }
    }

    /**
     * Binds the list into the dialog's recycler. Every loader shows the dialog before calling
     * this, and the recyclerNo handed to the adapter is the same number SetValue branches on.
     */
    private void RecyclerInflater(List<KeyValue> list, int recyclerNo) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter adapter = new KeyValueAdapter(context, list, recyclerNo);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Loads banks from the Table array into mList as KeyValue(name, id), turning the numeric id
     * into a string. mList is rebuilt from empty on each answer, so earlier lists are not mixed
     * in. On a parse error or a network error only the indicator is hidden, and the dialog stays
     * closed.
     */
    private void fillBank() {
        StringRequest bankList = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/FillBank", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String key = String.valueOf(data.optInt("Id"));
                        String value = data.optString("Name");
                        KeyValue keyValue = new KeyValue(value, key);
                        mList.add(keyValue);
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(bankList);
    }

    /**
     * Reads the first Table row of the member dashboard into the four wallet fields and sav_bal,
     * then shows the saving and bonus balances. An empty JSON object leaves every field as it was.
     * It does not touch the progress indicator, so it runs alongside the other start-up calls
     * without affecting it.
     */
    public void fetchWalletData(String url) {
        StringRequest wallet_data = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Fetch Wallet Data", response);

                try {
                    JSONObject object = new JSONObject(response);
                    if (object.length() != 0) {
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject data = array.getJSONObject(0);

                        bonusWallet = data.optDouble("BonusWallet");
                        mainWallet = data.optDouble("MainWallet");
                        incomeWallet = data.optDouble("IncomeWallet");
                        serviceWallet = data.optDouble("ServiceWallet");
                        sav_bal = data.optDouble("SavingBalance");

                        // The local bonus_bal string shadows the TextView field of the same name,
                        // which is why the field is reached through OpenFdByMember.this on the
                        // next lines.
                        String deposit_bal = String.valueOf(data.optDouble("SavingBalance")), bonus_bal = String.valueOf(data.optDouble("BonusWallet"));
                        saving_bal.setText(deposit_bal);
                        OpenFdByMember.this.bonus_bal.setText(bonus_bal);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                fetchWalletData("https://bank.example/android.asmx/GetMemberMLMDashBoard?MemberId=" + SavedPrefs.getMemberId(context));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        wallet_data.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(this).addToRequestQueue(wallet_data);
    }

    /**
     * Loads the member's savings account: balance, account number and saving id. Each Table row
     * overwrites the previous one, so with several rows the last row wins. The saveBal text is
     * what checkValidity compares with the payable amount, while sav_bal is shared with
     * fetchWalletData. It waits up to 10 seconds per attempt, compared with 30 for the wallet
     * calls.
     */
    public void getACBalance() {
        String url = "https://bank.example/android.asmx/GetSavingAccountBalance?MemberId=" + SavedPrefs.getMemberId(context);
        StringRequest acBalance = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("A/c Balance", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray table = jsonObject.getJSONArray("Table");

                    for (int i = 0; i < table.length(); i++) {
                        JSONObject object = table.getJSONObject(i);
                        sav_bal = object.optDouble("AccountBalance");
                        String balance = String.valueOf(object.optDouble("AccountBalance"));
                        saveBal.setText(balance);
                        saving_bal.setText(balance);
                        saveAcc.setText(object.optString("SavingAccountNo"));
                        savingId = String.valueOf(object.optInt("SavingId"));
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        acBalance.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(acBalance);
    }

    /**
     * Same shape as fillBank but for payment types under code 7. The chosen id becomes ptId, which
     * checkValidity requires for pay mode "2".
     */
    private void getPaymentType() {
        StringRequest payTypeList = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/FillPaymentType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject data = array.getJSONObject(i);
                        String key = String.valueOf(data.optInt("Id"));
                        String value = data.optString("Name");
                        KeyValue keyValue = new KeyValue(value, key);
                        mList.add(keyValue);
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 7);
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(payTypeList);
    }

    /**
     * Looks up a member by the typed code. On a hit it replaces memberid, fills the name and
     * contact, and decodes the Base64 photo and signature into byte arrays that Glide loads into
     * the two image views. An empty Table shows a not-found toast and keeps the previous member.
     */
    private void fetchMemberCode(String data) {
        String url = "https://bank.example/android.asmx/GetMemberByCode?MemberCode=" + data;
        StringRequest memberData = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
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
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    if (array.length() > 0) {
                        JSONObject data = array.getJSONObject(0);
                        memberid = String.valueOf(data.optInt("MemberId"));
                        String memberName = data.optString("MemberName");
                        String contact = data.optString("ContactNo");
                        String img = data.optString("Photo");
                        String sign = data.optString("Signature");
                        memName.setText(memberName);
                        memContact.setText(contact);

                        byte[] imageByteArray = Base64.decode(img, Base64.DEFAULT);
                        byte[] signByteArray = Base64.decode(sign, Base64.DEFAULT);

                        Glide.with(context).load(imageByteArray).into(userphoto);
                        Glide.with(context).load(signByteArray).into(usersign);
                    } else {
                        Toast.makeText(context, "Member not Found", Toast.LENGTH_SHORT).show();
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(memberData);
    }

    private void fetchFddetails() {
        String url = "https://bank.example/android.asmx/FdEmployeeDatail?EmployeeId=" + SavedPrefs.getMemberId(context);
        StringRequest employeeDetails = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.length() > 0) {
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject data = array.getJSONObject(0);
                        empCode.setText(data.optString("EmployeeCode"));
                        empName.setText(data.optString("Name"));
                        empDesginate.setText(data.optString("Designation"));
                    } else {
                        MyProgressBar.showProgress(activity);
                        fetchFddetails();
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(employeeDetails);
    }

    /**
     * Unlike the bank and payment-type answers, this answer is a bare JSON array. The same
     * relation list serves two pickers: i 1 fills the member relation (relationId) and i 2 the
     * nominee relation (relationNommeId). Any other i builds the list without showing it.
     */
    private void fillRelation(int i) {
        StringRequest relationList = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/RdFillRelation", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                mList = new ArrayList<>();
                try {
                    JSONArray relation = new JSONArray(response);
                    for (int a = 0; a < relation.length(); a++) {
                        JSONObject object = relation.getJSONObject(a);
                        String value = object.optString("Name");
                        String key = String.valueOf(object.optInt("Id"));
                        KeyValue list = new KeyValue(value, key);
                        mList.add(list);
                    }
                    MyProgressBar.hideProgress(activity);
                    if (i == 1) {
                        dialog.show();
                        RecyclerInflater(mList, 1);
                    }
                    if (i == 2) {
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(relationList);
    }

    /**
     * Plans also arrive as a bare array. Picking one (code 3) triggers both the plan-details
     * request and the series check in SetValue.
     */
    private void fillPlan(int i) {
        StringRequest planList = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/FdFillPlan", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse", response);
                try {
                    JSONArray array = new JSONArray(response);
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject object = array.getJSONObject(a);
                        String value = object.optString("Name");
                        String key = String.valueOf(object.optInt("Id"));
                        KeyValue list = new KeyValue(value, key);
                        mList.add(list);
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(planList);
    }

    /**
     * Installment type ids are read with optString, so they keep the server's text form. SetValue
     * and installmentPay compare installId with "1" to "4" as strings, so the discount applies
     * only when the ids arrive in exactly that form.
     */
    private void fillFdInstallment(int i) {
        StringRequest instList = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/FdFillInstallmentType", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                mList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject object = array.getJSONObject(a);
                        String value = object.optString("Name");
                        String key = String.valueOf(object.optString("Id"));
                        KeyValue list = new KeyValue(value, key);
                        mList.add(list);
                    }
                    MyProgressBar.hideProgress(activity);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(instList);
    }

    /**
     * Code 5 list. The choice sets payId in SetValue, which also decides which payment section is
     * visible.
     */
    private void payMode(int i) {
        StringRequest payModeUrl = new StringRequest(Request.Method.GET, "https://bank.example/android.asmx/FillPaymode", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                mList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    // Only the saving account pay mode is offered, one entry per row
                    for (int a = 0; a < array.length(); a++) {
                        JSONObject data = array.getJSONObject(a);
                        String value = data.optString("Name");
                        String key = String.valueOf(data.optInt("Id"));
                        KeyValue list = new KeyValue("Saving A/c", "3");
                        mList.add(list);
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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(payModeUrl);
    }

    /**
     * Looks up the chosen plan by the text shown in planName, URL-encoded, and fills the duration
     * and interest rate; the calculation request later reads both back from those views. The four
     * discount strings are stored so SetValue can show the matching one when an installment type
     * is picked.
     */
    private void getFdPlanData() {
        String url = "https://bank.example/android.asmx/FdGetPlanData?PlanCode=" + urlEncoder(planName.getText().toString());
        StringRequest planData = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("Response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("Table");
                    JSONObject data = array.getJSONObject(0);
                    FdDuration.setText(data.optString("PlanDuration"));
                    riInt.setText(data.optString("RateOfInterest"));
                    monthly = String.valueOf(data.optString("DiscountMonthly"));
                    Quarterly = String.valueOf(data.optString("DiscountQuarterly"));
                    Halfyearly = String.valueOf(data.optString("DiscountHalfyearly"));
                    Yearly = String.valueOf(data.optString("DiscountYearly"));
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(planData);
    }

    /**
     * Applies UTF-8 form encoding, so "Plan A" becomes "Plan+A" and "&" becomes "%26", which keeps
     * user text from splitting the query. An empty string is returned unchanged, and if encoding
     * throws, the raw input is returned.
     */
    private String urlEncoder(String planName) {
        if (!planName.equals("")) {
            try {
                planName = URLEncoder.encode(planName, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return planName;
    }

    /**
     * Asks whether the chosen plan has its own policy series. When the first row's Column1 is 1,
     * it requests a new policy code for that plan; otherwise the start-up code from plan "0"
     * stays. SetValue passes planId here, so the value sent as PlanCode is the plan's id.
     */
    private void checkSeriesCombination(String planCode) {
        String url = "https://bank.example/android.asmx/FdCheckSeriesCombination?PlanCode=" + urlEncoder(planCode);
        StringRequest series = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("Series Response", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.length() > 0) {
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject data = array.getJSONObject(0);
                        String value = String.valueOf(data.optInt("Column1"));
                        if (value.equals("1")) {
                            MyProgressBar.hideProgress(activity);
                            fetchFdFillSeries(planCode);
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(series);
    }

    /**
     * Sends amount, duration, interest rate and policy date to the server, and fills the maturity
     * amount and date from the first row. An empty duration is sent as "0". The amount arrives as
     * String.valueOf(instA), e.g. "5000.0". maturityAmount is filled only here, which is why
     * checkValidity asks the member to calculate when it is empty.
     */
    private void FdCalculationAmount(String amount) {
        String duration = FdDuration.getText().toString().isEmpty() ? "0" : FdDuration.getText().toString();
        String url = calculationUrl(amount, duration);
        Log.d("url", url);
        StringRequest fdCalculation = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("FdCalculation Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.length() > 0) {
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject data = array.getJSONObject(0);
                        maturityAmount.setText(String.valueOf(data.optDouble("MaturityAmount")));
                        maturityDate.setText(data.optString("MaturityDate"));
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(fdCalculation);
    }

    // the calculation call with its query; OpenRdByMember calculates through its own
    protected String calculationUrl(String amount, String duration) {
        // The rate comes from the interest view filled by getFdPlanData, and the date is the
        // unpadded year-month-day policy date. Being protected, this query can be replaced by a
        // subclass while FdCalculationAmount keeps the request and response handling.
        return "https://bank.example/android.asmx/FdCalculation?InstallmentAmount=" + amount + "" +
                "&duration=" + duration + "&rateofinterest=" + riInt.getText().toString() + "&policydate=" + policyDateParam;
    }

    /**
     * Saves the FD with a GET whose query carries the whole form. It needs a nominee relation and
     * a loaded policy code; without either it hides the indicator and stops with a toast. Several
     * values are fixed on this path: employee 0, pay mode 3, money back off at 0 percent, minor 0
     * and user 0. The reference date and number are filled from the policy date and policy code,
     * the member and branch come from SavedPrefs, and the free-text fields go through urlEncoder.
     */
    protected void FdSaveFixedDepositByMember() {
        if (relationNommeId.equals("0")) {
            MyProgressBar.hideProgress(activity);
            Toast.makeText(context, "Choose Relation", Toast.LENGTH_SHORT).show();
        } else if (memPolicyCode == null) {
            // the policy series request failed, so there is no policy code to save under
            MyProgressBar.hideProgress(activity);
            Toast.makeText(context, "Policy Code not loaded", Toast.LENGTH_SHORT).show();
        } else {
            String rmark = remark.getText().toString();
            String duration = FdDuration.getText().toString();
            String mtDate = maturityDate.getText().toString();
            String dsCount = discount.getText().toString();
            String matAmount = maturityAmount.getText().toString();
            String appFee = applicationFee.getText().toString();
            String nomiNum = nomineeCont.getText().toString();
            String benifName = benificiaryName.getText().toString();
            String nomiName = nomineeName.getText().toString();
            // instA is sent as its double text, e.g. 5000.0. The discount and application fee are
            // sent exactly as the texts shown on screen.
            String url = "https://bank.example/android.asmx/FdSaveFixedDepositSelf?Id=0&PolicyCode=" + urlEncoder(memPolicyCode)
                    + "&PolicyDate=" + policyDateParam + "&MemberId=" + SavedPrefs.getMemberId(this)
                    + "&PlanId=" + planId + "&InstallmentAmount=" + instA + "&Duration=" + duration + "&MaturityAmount=" + matAmount
                    + "&MaturityDate=" + mtDate + "&ApplicationFee=" + appFee + "&DiscountPercentage=" + dsCount
                    + "&EmployeeId=0&branchid=" + SavedPrefs.getBranchId(this) + "&installmentTypeid=" + installId + "&paymodeId=3"
                    + "&bankId=" + bankId + "&paymenttypeid=" + ptId + "&referencedate=" + policyDateParam + "&referenceno=" + memPolicyCode + "&nomineename=" + urlEncoder(nomiName)
                    + "&relationid=" + relationId + "&nomineedob=" + dobParam + "&nomineecontact=" + nomiNum
                    + "&benificiaryname=" + urlEncoder(benifName) + "&benificiaryrelationid=" + relationNommeId + "" +
                    "&remark=" + urlEncoder(rmark) + "&isecs=" + ecsId + "&ismoneyback=0" +
                    "&moneybackpercent=0&MinorId=0&userid=0";

            Log.d("url", url);
            StringRequest saveFixedDeposit = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    MyProgressBar.hideProgress(activity);
                    Log.d("SaveFd", response);
                    try {
                        // The answer holds two tables. When Table1's first Column1 is 1, its
                        // Column2 message goes to the success dialog (tag 2), which restarts the
                        // screen. Otherwise Table's Column2 message goes to a plain dialog (tag
                        // 3), and the form stays filled for another try. An empty object gives a
                        // generic toast.
                        JSONObject object = new JSONObject(response);
                        if (object.length() > 0) {
                            JSONArray array = object.getJSONArray("Table");
                            JSONArray array1 = object.getJSONArray("Table1");
                            JSONObject data = array.getJSONObject(0);
                            JSONObject data1 = array1.getJSONObject(0);
                            int value = data.optInt("Column1");
                            String out = data.optString("Column2");
                            int value1 = data1.optInt("Column1");
                            String out1 = data1.optString("Column2");
                            if (value1 == 1) {
                                showFdDialog(out1, 2);
                            } else {
                                showFdDialog(out, 3);
                            }
                        } else {
                            Toast.makeText(context, "Some Thing went Wrong", Toast.LENGTH_SHORT).show();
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
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                    parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                    parameters.put("LoginId", SavedPrefs.getMemberId(context));
                    return parameters;
                }
            };
            VolleySingleton.getInstance(context).addToRequestQueue(saveFixedDeposit);
        }
    }

    /**
     * Builds a recurring-deposit save request from the same form. Unlike the FD save, it sends
     * memberid (possibly a looked-up member), the logged-in id as employee, the chosen pay mode,
     * the reference date and number the user entered, and the money-back flag and percent. The
     * Column2 message from the answer's Table always goes to the success dialog.
     */
    protected void RdSaveRecurringDeposit() {
        String pCode = policyCode.getText().toString();
        String duration = FdDuration.getText().toString();
        String matAmount = maturityAmount.getText().toString();
        String mtDate = maturityDate.getText().toString();
        String appFee = applicationFee.getText().toString();
        String dsCount = discount.getText().toString();
        String refNum = refnumebr.getText().toString();
        String nomiName = nomineeName.getText().toString();
        String nomiCont = nomineeCont.getText().toString();
        String benefic = benificiaryName.getText().toString();
        String rmrk = remark.getText().toString();
        // When money back is off, the percent is sent as "0" whatever the field holds.
        String moneyBack = isMoneyBackId.equals("0") ? "0" : moneyBackPercent.getText().toString();
        String url = "https://bank.example/android.asmx/RdSaveRecurringDeposit?Id=0&PolicyCode=" + urlEncoder(pCode) + "" +
                "&PolicyDate=" + policyDateParam + "&MemberId=" + memberid
                + "&PlanId=" + planId + "&InstallmentAmount=" + instA + "&Duration=" + duration + "&MaturityAmount=" + matAmount
                + "&MaturityDate=" + mtDate + "&ApplicationFee=" + appFee + "&DiscountPercentage=" + dsCount
                + "&EmployeeId=" + SavedPrefs.getMemberId(this) + "&branchid=" + SavedPrefs.getBranchId(this) + "&installmentTypeid=" + installId
                + "&paymodeId=" + payId + "&bankId=" + bankId + "&paymenttypeid=" + ptId + "&referencedate=" + refDateParam + "&referenceno=" + refNum
                + "&nomineename=" + urlEncoder(nomiName)
                + "&relationid=" + relationId + "&nomineedob=" + dobParam + "&nomineecontact=" + nomiCont
                + "&benificiaryname=" + urlEncoder(benefic) + "&benificiaryrelationid=" + relationNommeId + "&remark=" + rmrk
                + "&isecs=" + ecsId + "&ismoneyback=" + isMoneyBackId
                + "&moneybackpercent=" + moneyBack + "&userid=0";
        Log.d("url", url);
        StringRequest saveRecDep = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("SaveRd", response);
                try {
                    JSONObject object = new JSONObject(response);
                    if (object.length() > 0) {
                        JSONArray array = object.getJSONArray("Table");
                        JSONObject data = array.getJSONObject(0);
                        String msg = data.optString("Column2");
                        showFdDialog(msg, 2);
                    } else {
                        Toast.makeText(context, "Some Thing went Wrong", Toast.LENGTH_SHORT).show();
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
                Map<String, String> parameters = new HashMap<>();
                parameters.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                parameters.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                parameters.put("LoginId", SavedPrefs.getMemberId(context));
                return parameters;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(saveRecDep);
    }

    /**
     * Receives a choice from a list dialog: relationDialog is the code FillDialog and
     * RecyclerInflater used, key is the id and value the display name. Each branch stores the id,
     * closes the shared dialog and shows the name.
     */
    public void SetValue(int relationDialog, String key, String value) {
        if (relationDialog == 1) {
            relationId = key;
            dialog.dismiss();
            relation.setText(value);
        } else if (relationDialog == 2) {
            relationNommeId = key;
            dialog.dismiss();
            relNomee.setText(value);
        } else if (relationDialog == 3) {
            // Picking a plan shows its name in both plan views, then fires two requests under one
            // progress indicator: plan details by name and the series check by id. Either answer
            // can hide the indicator.
            planId = key;
            dialog.dismiss();
            fillPlan.setText(value);
            planName.setText(value);
            MyProgressBar.showProgress(activity);
            getFdPlanData();
            checkSeriesCombination(planId);
        } else if (relationDialog == 4) {
            // The discount shown follows the installment id. installmentPay applies its own fixed
            // percentages and does not read this text, while the save request sends this text as
            // the discount percentage.
            installId = key;
            dialog.dismiss();
            instType.setText(value);
            if (installId.equals("1")) {
                discount.setText(monthly);
            } else {
                if (installId.equals("2")) {
                    discount.setText(Quarterly);
                } else {
                    if (installId.equals("3")) {
                        discount.setText(Halfyearly);
                    } else {
                        if (installId.equals("4")) {
                            discount.setText(Yearly);
                        }
                    }
                }
            }
        } else if (relationDialog == 5) {
            // Pay mode decides which sections show: "1" shows neither, "2" shows the bank details,
            // and "3" shows savings. Mode "3" also needs a member id other than "0" and reloads
            // the balance before showing its section.
            payId = key;
            dialog.dismiss();
            paymode.setText(value);
            if (payId.equals("1")) {
                paymode.setText(value);
                banklinear.setVisibility(View.GONE);
                savinglinear.setVisibility(View.GONE);
            } else if (payId.equals("2")) {
                paymode.setText(value);
                banklinear.setVisibility(View.VISIBLE);
                savinglinear.setVisibility(View.GONE);
            } else if (payId.equals("3")) { // saving
                if (!memberid.equals("0")) {
                    paymode.setText(value);
                    getACBalance();
                    MyProgressBar.showProgress(activity);
                    banklinear.setVisibility(View.GONE);
                    savinglinear.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(context, "First Search Member", Toast.LENGTH_SHORT).show();
                    memberCode.requestFocus();
                }
            }
        } else if (relationDialog == 6) {
            bankId = key;
            dialog.dismiss();
            selectBank.setText(value);
        } else if (relationDialog == 7) {
            ptId = key;
            dialog.dismiss();
            paymentType.setText(value);
        }
    }

    /**
     * Called from DatePickerFragment with the text to display, the field code and the server form
     * of the date. A new policy date recalculates maturity straight away with the current instA,
     * so the maturity date follows the policy date. The other two fields only store their value.
     */
    public void updateDate(String displayDate, int field, String date) {
        if (field == 1) {
            policydate.setText(displayDate);
            policyDateParam = date;
            MyProgressBar.showProgress(activity);
            FdCalculationAmount(String.valueOf(instA));
        } else if (field == 2) {
            dob.setText(displayDate);
            dobParam = date;
        } else if (field == 3) {
            refDate.setText(displayDate);
            refDateParam = date;
        }
    }

    /**
     * Picks one of three dialogs by tag. Tag 1 asks for confirmation, and its Yes starts the FD
     * save. Tag 2 shows a server message whose Ok relaunches this activity class and finishes the
     * current one. Tag 3 shows a message whose Ok only closes it. Inside this method the tag
     * parameter shadows the static date-picker tag.
     */
    public void showFdDialog(String msg, int tag) {
        if (tag == 1) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Confirm")
                    .setIcon(R.drawable.ic_question)
                    .setMessage(msg)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyProgressBar.showProgress(activity);
                            FdSaveFixedDepositByMember();
                        }
                    }).setNegativeButton("No", null).create();
            // Hides the indicator that checkValidity showed, so only the confirmation is on
            // screen. Yes shows it again for the save.
            MyProgressBar.hideProgress(activity);
            dialog.show();
        } else if (tag == 2) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // context.getClass() is the running activity's own class, so the
                            // screen starts again with an empty form and a new round of start-up
                            // requests.
                            startActivity(new Intent(context, context.getClass()));
                            finish();
                        }
                    }).create();
            dialog.show();
        } else if (tag == 3) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.app_name)
                    .setMessage(msg)
                    .setNegativeButton("Ok", null).create();
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Date picker shared by all three date fields. It keeps no target of its own: onDateSet reads
     * the outer static tag and casts its host activity to OpenFdByMember, so it must be shown from
     * that activity or a subclass of it.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        @NonNull
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            DatePickerDialog dialog;
            // From API 22 onward an explicit light dialog theme is used; older versions use the
            // default theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                dialog = new DatePickerDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog, this, year, month, day);
            } else
                dialog = new DatePickerDialog(getActivity(), this, year, month, day);
            // Opens on today's date and forbids future dates for all three fields, including the
            // reference date.
            dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
            return dialog;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            final Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            // The picker's month is zero-based, hence the +1. The shown text is day/month/year and
            // the server value is year-month-day, both unpadded: month index 2, day 5 shows as
            // "5/3/" followed by the year and sends a value ending in "-3-5".
            String data = String.valueOf(day + "/" + (month + 1) + "/" + year);
            if (tag == 1) {
                String out = (year + "-" + (month + 1) + "-" + day);
                ((OpenFdByMember) getActivity()).updateDate(data, 1, out);
            } else if (tag == 2) {
                String out = (year + "-" + (month + 1) + "-" + day);
                ((OpenFdByMember) getActivity()).updateDate(data, 2, out);
            } else if (tag == 3) {
                String out = (year + "-" + (month + 1) + "-" + day);
                ((OpenFdByMember) getActivity()).updateDate(data, 3, out);
            }
        }
    }
}
