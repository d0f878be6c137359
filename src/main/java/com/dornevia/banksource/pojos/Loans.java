/*
 * Immutable holder of ten strings describing a loan, set once in the constructor and exposed only
 * through getters. No value is parsed or validated.
 */
package com.dornevia.banksource.pojos;

public class Loans {
    private String id;
    private String pc;
    private String pd;
    private String pl_c;
    private String du;
    private String emig;
    private String ach;
    private String pa;
    private String emi;
    private String ra;

    /**
     * Parameter order differs from field order: pd comes seventh and emi comes last, after pa and
     * ra. A caller passing values in field order would therefore store them in the wrong fields.
     */
    public Loans(String id,String pc, String pl_c, String du, String emig, String ach, String pd, String pa, String ra, String emi) {
        this.id = id;
        this.pc = pc;
        this.pd = pd;
        this.pl_c = pl_c;
        this.du = du;
        this.emig = emig;
        this.ach = ach;
        this.pa = pa;
        this.emi = emi;
        this.ra = ra;
    }

    public String getPc() {
        return pc;
    }

    public String getPd() {
        return pd;
    }

    public String getPl_c() {
        return pl_c;
    }

    public String getDu() {
        return du;
    }

    public String getEmig() {
        return emig;
    }

    public String getAch() {
        return ach;
    }

    public String getPa() {
        return pa;
    }

    public String getEmi() {
        return emi;
    }

    public String getRa() {
        return ra;
    }

    public String getId() {
        return id;
    }
}
