/*
 * Wraps the member's installment-payment screen for an employee, who picks a pay mode (1 by
 * default with the text "CASH", 2 showing the bank section, 3 the savings section) and, for mode
 * 2, a bank, payment type, reference number and date. id_setter records the ids the pickers
 * return, setValues toggles the sections, and saveBtn checks the installment count before the
 * parent's save runs. SaveCollection then rewrites the pay-mode, reference, employee and saving
 * arguments from this screen's state before passing everything on.
 */
package com.dornevia.banksource.employee_activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dornevia.banksource.R;
import com.dornevia.banksource.member_activities.Pay_DD_RD_Activity;
import com.dornevia.banksource.pojos.Dialog_pojo;
import com.dornevia.banksource.utils.SavedPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The employee's RD/DD installment collection: the member's Pay_DD_RD_Activity with the pay mode
 * (cash, bank or saving) picked here and sent with the employee's id.
 */
public class DD_RD_Collection extends Pay_DD_RD_Activity {

    LinearLayout bank;
    EditText refNo;
    /**
     * payModeId starts at 1 to match the "CASH" text set in onCreate; the other two stay 0 until a
     * picker sets them.
     */
    int payModeId = 1, payTypeId, bankId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bank = findViewById(R.id.pdrc_bank);
        // These fields are inherited and are pointed at this layout's own views here.
        sb = findViewById(R.id.pdrc_select_bank);
        payt = findViewById(R.id.pdrc_pt);
        refDate = findViewById(R.id.pdrc_ref_d);
        refNo = findViewById(R.id.pdrc_ref_n);
        pm.setText("CASH");
    }

    @Override
    public String loginId() {
        // This screen reports the employee's id as its login, not the member's.
        return SavedPrefs.getEmployeeId(context);
    }

    @Override
    public void onBackPressed() {
        // Back always lands on the employee home and closes this screen.
        startActivity(new Intent(this, Main2Activity.class));
        finish();
    }

    public void setValues(String text, TextView textView, Dialog dialog, ArrayList<Dialog_pojo> arrayList, int position) {
        dialog.dismiss();
        textView.setText(text);
        // Only the pay-mode picker switches sections: id 2 shows the bank block, 3 the savings
        // block, and any other id hides both.
        if (textView.getId() == R.id.pdrc_pm) {
            int id = arrayList.get(position).getId();
            bank.setVisibility(id == 2 ? View.VISIBLE : View.GONE);
            savings.setVisibility(id == 3 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Routes an id from a picker to the field for that view; ids from other views are ignored.
     */
    public void id_setter(int viewId, int id) {
        if (viewId == R.id.pdrc_pm) {
            payModeId = id;
        } else if (viewId == R.id.pdrc_select_bank) {
            bankId = id;
        } else if (viewId == R.id.pdrc_pt) {
            payTypeId = id;
        }
    }

    @Override
    public void datePicker(View view) {
        // The reference date gets its own dialog, tagged "reference_date"; the parent handles
        // every other date view.
        if (view.getId() == R.id.pdrc_ref_d) {
            Calendar calendar = Calendar.getInstance();
            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
            datePickerDialog.show(getSupportFragmentManager(), "reference_date");
        } else {
            super.datePicker(view);
        }
    }

    @Override
    public void saveBtn(View view) {
        if (noi.getText().toString().isEmpty()) {
            Toast.makeText(this, "Enter No. of Installment.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (payModeId != 3) {
            // only the saving mode draws on the member's balance
            SavingBalance = Double.MAX_VALUE;
        }
        super.saveBtn(view);
    }

    @Override
    public void SaveCollection(String PolicyId, String PlanTypeIdSending, String ReceiveDate, String InsatallationDate,
                               String NextInstallationDate, String NoOfInstallment, String InstallationAmount, String LateFeesAmount,
                               String PayableAmount, String InstallmentFrom, String InstallmentTo, String NextInstallmentTo, String BranchIdSending,
                               String PayModeid, String BankId, String PaymentTypeId, String ReferenceNo, String ReferenceDate, String EmployeeId, String MemberId,
                               String SavingId, String PolicyCode, String Remark) {
        // Example: in bank mode the typed reference number and date are encoded and sent; in cash
        // mode ReferenceNo is "0" and the caller's ReferenceDate passes through. SavingId is "0"
        // unless the mode is 3.
        boolean bankMode = payModeId == 2;
        super.SaveCollection(PolicyId, PlanTypeIdSending, ReceiveDate, InsatallationDate, NextInstallationDate, NoOfInstallment,
                InstallationAmount, LateFeesAmount, PayableAmount, InstallmentFrom, InstallmentTo, NextInstallmentTo, BranchIdSending,
                String.valueOf(payModeId), String.valueOf(bankId), String.valueOf(payTypeId),
                bankMode ? UrlEncoder(refNo.getText().toString()) : "0", bankMode ? UrlEncoder(refDate.getText().toString()) : ReferenceDate,
                SavedPrefs.getEmployeeId(context), MemberId, payModeId == 3 ? SavingId : "0", PolicyCode, Remark);
    }
}
