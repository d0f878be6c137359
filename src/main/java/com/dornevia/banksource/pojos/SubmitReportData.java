/*
 * Immutable holder of a transaction id, a transaction date, an amount and an isVerified value. All
 * four are kept as strings exactly as passed to the constructor, have no setters, and are read
 * only through getters.
 */
package com.dornevia.banksource.pojos;

public class SubmitReportData {

    private String trans_id;
    private String trans_date;
    private String amount;
    private String isVerified;

    public String getTrans_id() {
        return trans_id;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public String getAmount() {
        return amount;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public SubmitReportData(String trans_id, String trans_date, String amount, String isVerified) {
        this.trans_id = trans_id;

        this.trans_date = trans_date;

        this.amount = amount;

        this.isVerified = isVerified;
    }
}
