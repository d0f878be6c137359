/*
 * Keeps OpenFdByMember's form, but calculates through the DD call with the chosen installment type
 * and saves through the parent's RD save instead of its FD save.
 */
package com.dornevia.banksource.member_activities;

import android.os.Bundle;

/**
 * OpenFdByMember's form, calculated and saved as a recurring deposit of the logged-in member.
 */
public class OpenRdByMember extends OpenFdByMember {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("OPEN RD POLICY");
    }

    @Override
    protected String calculationUrl(String amount, String duration) {
        return "https://bank.example/android.asmx/DdCalculation?InstallmentAmount=" + amount + "&Duration=" + duration
                + "&RateOfInterest=" + riInt.getText().toString() + "&PolicyDate=" + policyDateParam + "&InstallmentType=" + installId + "&UserId=" + memberid;
    }

    @Override
    protected void FdSaveFixedDepositByMember() {
        // Any call to the FD save on this screen goes to the RD save instead.
        RdSaveRecurringDeposit();
    }
}
