/*
 * Immutable holder of ten strings, set once by the constructor and read back only through getters.
 * No field is parsed or checked, so amounts, status and the other values stay as text exactly as
 * the caller passed them.
 */
package com.dornevia.banksource.pojos;

public class LoanSchedule {
    private String emino;
    private String id;
    private String emii;
    private String emip;
    private String emi;
    private String late;
    private String total;
    private String cb;
    private String status;
    private String recieve;

    /**
     * Arguments are stored in the order the fields are declared, so callers must pass emino, id,
     * emii, emip, emi, late, total, cb, status and recieve in that sequence. Nulls are kept as
     * given.
     */
    public LoanSchedule(String emino, String id,String emii, String emip, String emi, String late, String total, String cb, String status, String recieve) {
        this.emino = emino;
        this.id = id;
        this.emii = emii;
        this.emip = emip;
        this.emi = emi;
        this.late = late;
        this.total = total;
        this.cb = cb;
        this.status = status;
        this.recieve = recieve;
    }

    public String getEmino() {
        return emino;
    }

    public String getId() {
        return id;
    }

    public String getEmii() {
        return emii;
    }

    public String getEmip() {
        return emip;
    }

    public String getEmi() {
        return emi;
    }

    public String getLate() {
        return late;
    }

    public String getTotal() {
        return total;
    }

    public String getCb() {
        return cb;
    }

    public String getStatus() {
        return status;
    }

    public String getRecieve() {
        return recieve;
    }
}
