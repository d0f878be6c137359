package com.dornevia.banksource.member_activities;

import android.os.Bundle;

/**
 * OpenFdByMember's form, saved as a recurring deposit of the logged-in member.
 */
public class OpenRdByMember extends OpenFdByMember {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("OPEN RD POLICY");
    }

    @Override
    protected void FdSaveFixedDepositByMember() {
        RdSaveRecurringDeposit();
    }
}
