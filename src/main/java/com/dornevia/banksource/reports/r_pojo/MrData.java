/*
 * Holds one mobile-recharge report row as seven strings, each set by the constructor and exposed
 * through a getter and setter. Values are stored unchanged, so the adapter's date cut and status
 * lowercasing depend on what callers pass in here.
 */
package com.dornevia.banksource.reports.r_pojo;

public class MrData {

    /**
     * The amount and status are plain strings; the adapter prefixes the amount with a currency
     * sign and compares the status text case-insensitively.
     */
    private String mr_id,mr_date,mr_amount,mr_narration,mr_bankRefId,mr_status,mr_category;

    /**
     * All seven parameters are Strings in field order, so mixing up, say, narration and bank
     * reference id compiles and only shows as wrong text.
     */
    public MrData(String mr_id, String mr_date, String mr_amount, String mr_narration, String mr_bankRefId, String mr_status, String mr_category) {
        this.mr_id = mr_id;
        this.mr_date = mr_date;
        this.mr_amount = mr_amount;
        this.mr_narration = mr_narration;
        this.mr_bankRefId = mr_bankRefId;
        this.mr_status = mr_status;
        this.mr_category = mr_category;
    }

    public String getMr_id() {
        return mr_id;
    }

    public void setMr_id(String mr_id) {
        this.mr_id = mr_id;
    }

    public String getMr_date() {
        return mr_date;
    }

    public void setMr_date(String mr_date) {
        this.mr_date = mr_date;
    }

    public String getMr_amount() {
        return mr_amount;
    }

    public void setMr_amount(String mr_amount) {
        this.mr_amount = mr_amount;
    }

    public String getMr_narration() {
        return mr_narration;
    }

    public void setMr_narration(String mr_narration) {
        this.mr_narration = mr_narration;
    }

    public String getMr_bankRefId() {
        return mr_bankRefId;
    }

    public void setMr_bankRefId(String mr_bankRefId) {
        this.mr_bankRefId = mr_bankRefId;
    }

    public String getMr_status() {
        return mr_status;
    }

    public void setMr_status(String mr_status) {
        this.mr_status = mr_status;
    }

    public String getMr_category() {
        return mr_category;
    }

    public void setMr_category(String mr_category) {
        this.mr_category = mr_category;
    }
}
