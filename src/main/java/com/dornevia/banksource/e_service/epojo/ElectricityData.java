/*
 * Holds one electricity biller record: a numeric category id, string category and biller fields, a
 * fetch option, a part-payment flag kept as text, and four free-form parameter strings. The only
 * constructor takes all ten values at once, so no no-argument constructor exists, and each field
 * also has a plain getter and setter with no checks or conversion.
 */
package com.dornevia.banksource.e_service.epojo;

public class ElectricityData {
    private int BBPSCategoryId;
    private String BBPSCategoryName;
    /**
     * The accessors getBiiler_code and setBiiler_code follow this field's spelling, so renaming
     * the field alone does not change their names.
     */
    private String biiler_code;
    private String biller_name;
    private String fetchOption;
    /**
     * Kept as a String rather than a boolean, and no value is checked here, so any text is stored
     * as given.
     */
    private String ispartpayment;
    /**
     * param1 to param4 are untyped strings; nothing in this class gives them a meaning or a
     * required order.
     */
    private String param1;
    private String param2;
    private String param3;
    private String param4;

    public int getBBPSCategoryId() {
        return BBPSCategoryId;
    }

    public void setBBPSCategoryId(int BBPSCategoryId) {
        this.BBPSCategoryId = BBPSCategoryId;
    }

    public String getBBPSCategoryName() {
        return BBPSCategoryName;
    }

    public void setBBPSCategoryName(String BBPSCategoryName) {
        this.BBPSCategoryName = BBPSCategoryName;
    }

    public String getBiiler_code() {
        return biiler_code;
    }

    public void setBiiler_code(String biiler_code) {
        this.biiler_code = biiler_code;
    }

    public String getBiller_name() {
        return biller_name;
    }

    public void setBiller_name(String biller_name) {
        this.biller_name = biller_name;
    }

    public String getFetchOption() {
        return fetchOption;
    }

    public void setFetchOption(String fetchOption) {
        this.fetchOption = fetchOption;
    }

    public String getIspartpayment() {
        return ispartpayment;
    }

    public void setIspartpayment(String ispartpayment) {
        this.ispartpayment = ispartpayment;
    }

    public String getParam1() {
        return param1;
    }

    public void setParam1(String param1) {
        this.param1 = param1;
    }

    public String getParam2() {
        return param2;
    }

    public void setParam2(String param2) {
        this.param2 = param2;
    }

    public String getParam3() {
        return param3;
    }

    public void setParam3(String param3) {
        this.param3 = param3;
    }

    public String getParam4() {
        return param4;
    }

    public void setParam4(String param4) {
        this.param4 = param4;
    }

    /**
     * Arguments follow the field declaration order, and all but the first are Strings, so two
     * swapped arguments still compile and are stored in the wrong fields.
     */
    public ElectricityData(int BBPSCategoryId, String BBPSCategoryName, String biiler_code, String biller_name,
                           String fetchOption, String ispartpayment, String param1, String param2, String param3,
                           String param4) {
        this.BBPSCategoryId = BBPSCategoryId;
        this.BBPSCategoryName = BBPSCategoryName;
        this.biiler_code = biiler_code;
        this.biller_name = biller_name;
        this.fetchOption = fetchOption;
        this.ispartpayment = ispartpayment;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
        this.param4 = param4;
    }
}
