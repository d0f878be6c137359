/*
 * Holds one fund-transfer report row as seven strings, all set by the constructor and each
 * readable and writable through its own getter and setter. No value is checked or converted, so
 * null or short strings reach the report adapter exactly as given.
 */
package com.dornevia.banksource.reports.r_pojo;

public class FTRData {

    /**
     * The debit and credit amounts are kept as text too, so the adapter prints them by string
     * concatenation with no number formatting.
     */
    private String ftrId, transDate, st_dr, st_cr, st_narration, st_savId, st_category;

    /**
     * The arguments are all Strings in the same order as the fields, so swapping two of them still
     * compiles and only shows up as wrong text on screen.
     */
    public FTRData(String ftrId, String transDate, String st_dr, String st_cr, String st_narration, String st_savId, String st_category) {
        this.ftrId = ftrId;
        this.transDate = transDate;
        this.st_dr = st_dr;
        this.st_cr = st_cr;
        this.st_narration = st_narration;
        this.st_savId = st_savId;
        this.st_category = st_category;
    }

    public String getFtrId() {
        return ftrId;
    }

    public void setFtrId(String ftrId) {
        this.ftrId = ftrId;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getSt_dr() {
        return st_dr;
    }

    public void setSt_dr(String st_dr) {
        this.st_dr = st_dr;
    }

    public String getSt_cr() {
        return st_cr;
    }

    public void setSt_cr(String st_cr) {
        this.st_cr = st_cr;
    }

    public String getSt_narration() {
        return st_narration;
    }

    public void setSt_narration(String st_narration) {
        this.st_narration = st_narration;
    }

    public String getSt_savId() {
        return st_savId;
    }

    public void setSt_savId(String st_savId) {
        this.st_savId = st_savId;
    }

    public String getSt_category() {
        return st_category;
    }

    public void setSt_category(String st_category) {
        this.st_category = st_category;
    }
}
