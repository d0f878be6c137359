/*
 * Holds the endpoint strings that the app's requests are built from. Most are rootUrl or
 * api_rootUtl plus a method name, joined once when the class loads. Those ending in ? or = expect
 * the caller to append query parameters or an id, as AddBeneficiaryActivity does with rootUrl.
 */
package com.dornevia.banksource.constants;

public class API_URLs {

    public static final String dev_updateMemberProfile = "https://192.168.1.5:5000/api/Masters/UpdateMemberProfile?";

    public static final String rootUrl = "https://bank.example/android.asmx/";
    public static final String paymentUrl = "https://bank.example/";
    public static final String paymentType = rootUrl+"FillPaymentType";
    public static final String paymentMode = rootUrl+"FillPaymode";
    public static final String banks = rootUrl+"FillBank";
    /**
     * The member id is appended directly after id=.
     */
    public static final String profileUrl = rootUrl+"GetMemberDetails?id=";
    public static final String LoanDetails = rootUrl+"GetLoanInstallmentDetail?";
    public static final String drcDetails = rootUrl+"GetRDInstallmentDetail?";
    public static final String latefee = rootUrl+"GetLateFeesDetail?";
    public static final String getSavingBalance = rootUrl+"GetSavingAccountBalance?MemberId=";
    public static final String api_rootUtl = "https://api.bank.example/api/Masters/";
    /**
     * These two endpoints sit on api_rootUtl, a different base from rootUrl.
     */
    public static final String kycRegistration = api_rootUtl+"SubmitUserRegistration?";
    public static final String updateMemberProfile = api_rootUtl+"UpdateMemberProfile?";
    public static final String baseUrl = "https://bank.example/TempPdf/";
    /**
     * A fixed XML options document stored as one string with escaped quotes; nothing in it is
     * filled in at runtime.
     */
    public static final String inputxml = "<PidOptions ver=\"1.0\">" +
            " <Opts env=\"P\" fCount=\"1\" fType=\"0\" format=\"0\" iCount=\"0\" iType=\"0\" pCount=\"0\" pType=\"0\" pidVer=\"2.0\" posh=\"UNKNOWN\" timeout=\"10000\"/>\"" +
            "</PidOptions>";
}
