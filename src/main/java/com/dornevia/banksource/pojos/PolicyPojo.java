/*
 * Immutable holder of twelve strings for one policy record, assigned once by the constructor and
 * exposed only through matching getters, with no parsing or validation.
 */
package com.dornevia.banksource.pojos;

public class PolicyPojo {
    private String id;
    private String pc;
    private String bi;
    private String plc;
    private String pti;
    private String pt;
    private String mi;
    private String pd;
    private String ia;
    private String ma;
    private String md;
    private String iap;

    /**
     * Parameters map one to one onto fields in declaration order, id first and iap last. Because
     * all twelve share one type, swapping two arguments still compiles and silently puts the
     * values behind the wrong getters.
     */
    public PolicyPojo(String id,String pc, String bi, String plc, String pti, String pt, String mi, String pd, String ia, String ma, String md, String iap) {
        this.id = id;
        this.pc = pc;
        this.bi = bi;
        this.plc = plc;
        this.pti = pti;
        this.pt = pt;
        this.mi = mi;
        this.pd = pd;
        this.ia = ia;
        this.ma = ma;
        this.md = md;
        this.iap = iap;
    }

    public String getId() {
        return id;
    }

    public String getPc() {
        return pc;
    }

    public String getBi() {
        return bi;
    }

    public String getPlc() {
        return plc;
    }

    public String getPti() {
        return pti;
    }

    public String getPt() {
        return pt;
    }

    public String getMi() {
        return mi;
    }

    public String getPd() {
        return pd;
    }

    public String getIa() {
        return ia;
    }

    public String getMa() {
        return ma;
    }

    public String getMd() {
        return md;
    }

    public String getIap() {
        return iap;
    }
}
