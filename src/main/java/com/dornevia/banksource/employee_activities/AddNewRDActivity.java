/*
 * Reuses AddNewDDActivity's form and flow, and changes only the title and the two service URLs it
 * builds: the calculation call with a fixed InstallmentType=1, and a save call to the
 * recurring-deposit endpoint. Free-text values such as the policy code, reference number, nominee
 * and beneficiary names and the remark go through urlEncoder, while ids and the prepared date
 * parameters are appended as they are.
 */
package com.dornevia.banksource.employee_activities;

import android.os.Bundle;

import com.dornevia.banksource.utils.SavedPrefs;

/**
 * AddNewDDActivity's form, calculated and saved as a recurring deposit with the parameters the RD calls take.
 */
public class AddNewRDActivity extends AddNewDDActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the inherited form is in place when the title is changed.
        toolbar.setTitle("Add New RD POLICY");
    }

    @Override
    protected String calculationUrl(String IA) {
        // The amount comes in as IA; duration and rate are read from the inherited fields at the
        // moment of the call.
        return "https://deposit-service.example/android.asmx/DdCalculation?InstallmentAmount=" + IA + "&Duration=" + ddDuration.getText().toString()
                + "&RateOfInterest=" + riInt.getText().toString() + "&PolicyDate=" + policyDateParam + "&InstallmentType=1&UserId=" + memberid;
    }

    @Override
    protected String saveUrl(String pc, String duration, String ma, String mDate, String appFee, String ninName,
                             String ninCont, String bf, String rk) {
        // The installment amount comes from the inherited instA field, not from a parameter; Id,
        // discount, installment type, money-back values and user id are sent as fixed zeros.
        return "https://deposit-service.example/android.asmx/RdSaveRecurringDeposit?Id=0&PolicyCode=" + urlEncoder(pc)
                + "&PolicyDate=" + policyDateParam + "&MemberId=" + memberid
                + "&PlanId=" + planId + "&InstallmentAmount=" + instA + "&Duration=" + duration + "&MaturityAmount=" + ma
                + "&MaturityDate=" + mDate + "&ApplicationFee=" + appFee + "&DiscountPercentage=0"
                + "&EmployeeId=" + SavedPrefs.getEmployeeId(context) + "&branchid=" + SavedPrefs.getBranchId(context) + "&installmentTypeid=0"
                + "&paymodeId=" + payId + "&bankId=" + bankId + "&paymenttypeid=" + ptId + "&referencedate=" + refDateParam + "&referenceno=" + urlEncoder(ref)
                + "&nomineename=" + urlEncoder(ninName)
                + "&relationid=" + relationId + "&nomineedob=" + dobParam + "&nomineecontact=" + urlEncoder(ninCont)
                + "&benificiaryname=" + urlEncoder(bf) + "&benificiaryrelationid=" + relationNommeId + "&remark=" + urlEncoder(rk)
                + "&isecs=" + ecsId + "&ismoneyback=0&moneybackpercent=0&userid=0";
    }
}
