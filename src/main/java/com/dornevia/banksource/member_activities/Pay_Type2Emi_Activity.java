package com.dornevia.banksource.member_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dornevia.banksource.R;
import com.dornevia.banksource.employee_activities.Type2EmiCollection;
import com.dornevia.banksource.utils.SavedPrefs;

/**
 * The member pays a type-2 loan installment from savings: Type2EmiCollection's details and save,
 * sent as the member, without the employee's collection limit and collection entry.
 */
public class Pay_Type2Emi_Activity extends Type2EmiCollection {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pay mode is fixed to saving (3) and the picker disabled. The member's balance is loaded
        // on opening.
        paymodeId = 3;
        pm.setText(R.string.saving_account);
        pm.setEnabled(false);
        savings.setVisibility(View.VISIBLE);
        remark_lo.setVisibility(View.VISIBLE);
        getACBalance(MemberId);
    }

    @Override
    public String loginId() {
        return SavedPrefs.getMemberId(context);
    }

    @Override
    protected void verifyCollectionLimit() {
        // MAX_VALUE so that no collection limit ever blocks a member paying.
        value = Double.MAX_VALUE;
    }

    @Override
    public void addToEmployeeCollection() {
        // No employee collection entry is made; the member goes back to the installments list.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, PayInstallmentsActivity.class));
        finish();
    }
}
