/*
 * Immutable holder of six strings for one payment entry: amount, date, late, total, status and rd.
 * They are stored as passed and read back through getters. Amounts stay text, so any arithmetic
 * needs parsing first.
 */
package com.dornevia.banksource.pojos;

public class PaySchedule {
    private String amount;
    private String date;
    private String late;
    private String total;
    private String status;
    private String rd;

    public PaySchedule(String amount, String date, String late, String total, String status, String rd) {
        this.amount = amount;
        this.date = date;
        this.late = late;
        this.total = total;
        this.status = status;
        this.rd = rd;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getLate() {
        return late;
    }

    public String getTotal() {
        return total;
    }

    public String getStatus() {
        return status;
    }

    public String getRd() {
        return rd;
    }
}
