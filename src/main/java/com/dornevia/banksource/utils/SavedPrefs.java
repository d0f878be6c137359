/*
 * Keeps the signed-in user's session values in one private SharedPreferences file, through static
 * get/set pairs that each take a Context. These values include ids, names, branch and account
 * details, KYC flags, login role, auth name and login status. Every setter opens an editor, writes
 * one key and calls apply(), so the value is visible to later reads at once and reaches disk in
 * the background. Getters return a default when a key is absent: an empty string for text, 0 for
 * ints and false for login status. The class holds no state of its own, so all callers share
 * whatever the file contains, and clearPreferences resets every getter to its default in one step.
 */
package com.dornevia.banksource.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static, so callers use the class directly and every read or write goes straight
 * to the preferences file.
 */
public class SavedPrefs {
    /**
     * Name of the preferences file. Every getter looks only here, so renaming it makes values
     * saved under the old name unreachable.
     */
    private static final String APP_NAME = "BANK";

    /**
     * MODE_PRIVATE limits the file to this app. Android hands back the same SharedPreferences
     * instance for the same name within a process, so calling this for each get or set does not
     * reload the file.
     */
    private static SharedPreferences getSharedPreferences(Context context)
    {
        return context.getSharedPreferences(APP_NAME, Context.MODE_PRIVATE);
    }

    //todo: global scoop value will be store in these methods.....:)
    private static final String USER_ID = "user_id";
    /**
     * Key strings under which each value is stored. They must stay the same across app updates, or
     * values saved earlier will read back as defaults.
     */
    private static final String PASSWORD = "password";
    private static final String MEMBER_ID = "member_id";
    private static final String MEMBER_NAME = "member_name";
    private static final String MEMBER_CODE = "member_code";
    private static final String MEMBER_PHONE = "member_phone";
    private static final String AEPS_APPROVED = "aeps_approved";
    private static final String BRANCH_ID = "branch_id";
    private static final String SAVING_ID = "saving_id";
    private static final String SAVING_AC = "saving_ac";
    private static final String BRANCH_NAME = "branch_name";
    private static final String CURRENT_BAL = "current_bal";
    private static final String CATEGORY_ID = "category_id";
    private static final String EMPLOYEE_ID = "employee_id";
    private static final String EMPLOYEE_NAME = "employee_name";
    private static final String EMPLOYEE_CODE = "employee_code";
    private static final String DESIGNATION = "designation";
    private static final String KYC_APPROVED = "kyc_approved";
    private static final String KYC_DONE = "kyc_done";
    private static final String LOGIN_AS = "login_as";
    /**
     * Key for the value sent by WalletReportActivity as its HeaderAuthName request header.
     */
    private static final String AUTHENTICATE = "auth_name";
    private static final String PASSCODE = "pass_code";
    /**
     * Holds a boolean, unlike the other keys, which hold strings or ints. Reading it with
     * getString would throw ClassCastException.
     */
    private static final String LOGIN_STATUS = "login_status";

    /**
     * Returns whatever setFpsTransactionData last stored, or an empty string if nothing was
     * stored. Both methods use the same literal key, which is not one of the named constants, so
     * it must be changed in both places together.
     */
    public static String getFpsTransactionData(Context context)
    {
        return getSharedPreferences(context).getString("", "");
    }
    public static void setFpsTransactionData(Context context, String memberTrnId)
    {
        // apply() returns at once and reports no failure. A get made right after it in the same
        // process already sees the new value.
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString("", memberTrnId);
        editor.apply();
    }

    public static String getUserId(Context context)
    {
        // Returns an empty string before anything is saved or after clearPreferences, so callers
        // must treat an empty result as "not set".
        return getSharedPreferences(context).getString(USER_ID, "");
    }
    public static void setUserId(Context context, String userId)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(USER_ID,userId);
        editor.apply();
    }

    public static String getPassword(Context context)
    {
        return getSharedPreferences(context).getString(PASSWORD, "");
    }
    public static void setPassword(Context context, String password)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PASSWORD,password);
        editor.apply();
    }

    /**
     * WalletReportActivity reads this for both the request URL and the LoginId header. An empty
     * value after clearPreferences is sent as is.
     */
    public static String getMemberId(Context context)
    {
        return getSharedPreferences(context).getString(MEMBER_ID, "");
    }
    public static void setMemberId(Context context, String memberId)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(MEMBER_ID,memberId);
        editor.apply();
    }

    public static String getMemberName(Context context)
    {
        return getSharedPreferences(context).getString(MEMBER_NAME, "");
    }
    public static void setMemberName(Context context, String memberName)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(MEMBER_NAME,memberName);
        editor.apply();
    }

    public static String getMemberCode(Context context)
    {
        return getSharedPreferences(context).getString(MEMBER_CODE, "");
    }
    public static void setMemberCode(Context context, String memberCode)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(MEMBER_CODE,memberCode);
        editor.apply();
    }

    public static String getMemberPhone(Context context)
    {
        return getSharedPreferences(context).getString(MEMBER_PHONE, "");
    }
    public static void setMemberPhone(Context context, String memberPhone)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(MEMBER_PHONE,memberPhone);
        editor.apply();
    }

    public static String getAepsApproved(Context context)
    {
        return getSharedPreferences(context).getString(AEPS_APPROVED, "");
    }
    public static void setAepsApproved(Context context, String aepsApproved)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(AEPS_APPROVED,aepsApproved);
        editor.apply();
    }

    public static String getBranchId(Context context)
    {
        return getSharedPreferences(context).getString(BRANCH_ID, "");
    }
    public static void setBranchId(Context context, String branchId)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(BRANCH_ID,branchId);
        editor.apply();
    }

    public static String getSavingId(Context context)
    {
        return getSharedPreferences(context).getString(SAVING_ID, "");
    }
    public static void setSavingId(Context context, String savingId)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SAVING_ID,savingId);
        editor.apply();
    }

    public static String getSavingAc(Context context)
    {
        return getSharedPreferences(context).getString(SAVING_AC, "");
    }
    public static void setSavingAc(Context context, String savingAc)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(SAVING_AC,savingAc);
        editor.apply();
    }

    public static String getBranchName(Context context)
    {
        return getSharedPreferences(context).getString(BRANCH_NAME, "");
    }
    public static void setBranchName(Context context, String BranchName)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(BRANCH_NAME,BranchName);
        editor.apply();
    }

    /**
     * The balance is kept as text, so any arithmetic on it needs parsing first.
     */
    public static String getCurrentBal(Context context)
    {
        return getSharedPreferences(context).getString(CURRENT_BAL, "");
    }
    public static void setCurrentBal(Context context, String currentBal)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(CURRENT_BAL,currentBal);
        editor.apply();
    }

    /**
     * With the default of false, a fresh install or a cleared file reads as logged out.
     */
    public static void setLoginStatus(Context context, boolean loginStatus)
    {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(LOGIN_STATUS,loginStatus);
        editor.apply();
    }
    /**
     * Returns false whenever no status has been saved.
     */
    public static boolean getLoginStatus(Context context)
    {
        return getSharedPreferences(context).getBoolean(LOGIN_STATUS, false);
    }

    /**
     * Removes every key in the file at once, including password, pass code and login status. After
     * this call every getter returns its default.
     */
    public static void clearPreferences(Context context){
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    public static String getCategoryId(Context context) {
        return getSharedPreferences(context).getString(CATEGORY_ID, "");
    }
    public static void setCategoryId(Context context, String CatId) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(CATEGORY_ID,CatId);
        editor.apply();
    }

    public static String getEmployeeId(Context context) {
        return getSharedPreferences(context).getString(EMPLOYEE_ID, "");
    }
    public static void setEmployeeId(Context context, String EmpId) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMPLOYEE_ID,EmpId);
        editor.apply();
    }

    public static String getEmployeeName(Context context) {
        return getSharedPreferences(context).getString(EMPLOYEE_NAME, "");
    }
    public static void setEmployeeName(Context context, String EmpName) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMPLOYEE_NAME,EmpName);
        editor.apply();
    }

    public static String getEmployeeCode(Context context) {
        return getSharedPreferences(context).getString(EMPLOYEE_CODE, "");
    }
    public static void setEmployeeCode(Context context, String EmpCode) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(EMPLOYEE_CODE,EmpCode);
        editor.apply();
    }

    public static String getDesignation(Context context) {
        return getSharedPreferences(context).getString(DESIGNATION, "");
    }
    public static void setDesignation(Context context, String Designation) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(DESIGNATION,Designation);
        editor.apply();
    }

    /**
     * Stored as an int, and 0 when absent. This class gives no meaning to any other number.
     */
    public static int getKycApproved(Context context) {
        return getSharedPreferences(context).getInt(KYC_APPROVED, 0);
    }
    public static void setKycApproved(Context context, int kyc_approved) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KYC_APPROVED,kyc_approved);
        editor.apply();
    }

    /**
     * Stored as an int that defaults to 0 when absent, like the KYC approved flag.
     */
    public static int getKycDone(Context context) {
        return getSharedPreferences(context).getInt(KYC_DONE, 0);
    }
    public static void setKycDone(Context context, int kyc_done) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(KYC_DONE,kyc_done);
        editor.apply();
    }

    /**
     * Defaults to 0. WalletReportActivity sends it as decimal text in the LoginType header, so a
     * saved 2 goes out as "2".
     */
    public static int getLoginAs(Context context) {
        return getSharedPreferences(context).getInt(LOGIN_AS, 0);
    }
    public static void setLoginAs(Context context, int loginAs) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(LOGIN_AS,loginAs);
        editor.apply();
    }

    public static String getAuthName(Context context) {
        return getSharedPreferences(context).getString(AUTHENTICATE, "");
    }
    public static void setAuthName(Context context, String authName) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(AUTHENTICATE,authName);
        editor.apply();
    }

    /**
     * Kept as plain text under its own key and removed by clearPreferences together with the other
     * values.
     */
    public static String getPassCode(Context context) {
        return getSharedPreferences(context).getString(PASSCODE, "");
    }
    public static void setPassCode(Context context, String passCode) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(PASSCODE,passCode);
        editor.apply();
    }
}
