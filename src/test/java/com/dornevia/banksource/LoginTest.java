/*
 * Robolectric tests drive the app's login screens against the BankService backend and check where
 * each flow lands. Member OTP login is covered both by typing the code and by an SMS retriever
 * broadcast, and a new phone then completes KYC. Other tests cover member-code and employee
 * credential login, passcode setup and check, and logout. The inherited helpers launch, type,
 * click and await, and follow moves to the screen just started. Each test shares the backend state
 * and SavedPrefs across its steps, so the order of steps matters, for example clearing prefs
 * before logging in again.
 */
package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.dornevia.banksource.biometric.PassCodeActivity;
import com.dornevia.banksource.biometric.RegisterPassCodeActivity;
import com.dornevia.banksource.employee_activities.Main2Activity;
import com.dornevia.banksource.kyc.KycRegistrationActivity;
import com.dornevia.banksource.kyc.OtpValidation;
import com.dornevia.banksource.kyc.UserMobileRegisterActivity;
import com.dornevia.banksource.member_activities.Apply_For_Loan;
import com.dornevia.banksource.member_activities.LoginActivity;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.SplashScreen;
import com.dornevia.banksource.type_login.EmployeeLoginNewActivity;
import com.dornevia.banksource.type_login.LoginTypeActivity;
import com.dornevia.banksource.utils.SavedPrefs;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.material.navigation.NavigationView;
import com.hanks.passcodeview.PasscodeView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

import bankservice.BankService;

public class LoginTest extends ServiceTest {

    /**
     * Phone of a member with KYC done: OTP login ends on MainActivity and saves the name "Asha
     * Verma".
     */
    private static final String KYC_DONE_PHONE = "9876500001";
    /**
     * Phone with no member yet: OTP login leads to KycRegistrationActivity instead of the home
     * screen.
     */
    private static final String NEW_PHONE = "9123456780";

    @Test
    public void memberLogsInWithTypedOtp() {
        OtpValidation otp = openOtpScreen(KYC_DONE_PHONE);
        // Always types a code different from the real one: if the real OTP is "123456" it types
        // "654321", otherwise "123456".
        type(otp, R.id.et_otpNumber, otpOf(KYC_DONE_PHONE).equals("123456") ? "654321" : "123456");
        click(otp, R.id.otp_validation_button);
        // The rejected code leaves the same OTP screen open, so it is reused below for the correct
        // code.
        awaitToast("Something went wrong");

        loginWithTypedOtp(otp, KYC_DONE_PHONE, MainActivity.class);
        assertEquals("Asha Verma", SavedPrefs.getMemberName(otp));
    }

    @Test
    public void newPhoneLogsInWithOtpReadFromSmsThenDoesKyc() throws Exception {
        OtpValidation otp = openOtpScreen(NEW_PHONE);
        // The real code is read before the broadcast so the auto-filled field can be compared with
        // it.
        String code = otpOf(NEW_PHONE);
        // the phone's part: the SMS retriever delivers the message
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, BankService.lastSms(NEW_PHONE)));
        awaitStart(otp, KycRegistrationActivity.class);
        // The screen has copied exactly the sent OTP into the code field.
        assertEquals(code, text(otp, R.id.et_otpNumber));

        KycRegistrationActivity kyc = follow(otp, KycRegistrationActivity.class);
        type(kyc, R.id.kyc_et_name, "Neha Sharma");
        type(kyc, R.id.kyc_et_fName, "Ajay Sharma");
        // A 7-character PAN is rejected with a field error, checked next; the 10-character
        // "ABCPS1234K" passes.
        type(kyc, R.id.kyc_et_pan, "ABCPS12");
        type(kyc, R.id.kyc_et_aadhar, "123456789012");
        click(kyc, R.id.kyc_reg_button);
        assertEquals("Enter Correct Number", ((android.widget.EditText) kyc.findViewById(R.id.kyc_et_pan)).getError().toString());
        type(kyc, R.id.kyc_et_pan, "ABCPS1234K");
        click(kyc, R.id.kyc_radio_female);
        // Both document images must be picked before the form submits; each pick goes through
        // pickImage below.
        pickImage(kyc, R.id.kyc_btn_pan_choose, "content://gallery.phone/images/1");
        pickImage(kyc, R.id.kyc_btn_aadhar_choose, "content://gallery.phone/images/2");
        // a typed referral code is checked and its member's id sent
        type(kyc, R.id.kyc_et_referral, "M9999");
        click(kyc, R.id.kyc_reg_button);
        awaitToast("Invalid Referral Code");
        type(kyc, R.id.kyc_et_referral, "M1002");
        click(kyc, R.id.kyc_reg_button);
        // Registration asks for confirmation; the positive button must be pressed before
        // MainActivity starts.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        follow(kyc, MainActivity.class);
        JSONArray members = BankService.state().getJSONArray("members");
        // The newly registered member is the last entry in members, and code M1002 is stored as
        // ReferralId "2".
        assertEquals("2", members.getJSONObject(members.length() - 1).getString("ReferralId"));

        // Without clearing the saved session, the second login would not start from a logged-out
        // state; now that KYC is done the same phone lands on MainActivity.
        SavedPrefs.clearPreferences(otp);
        loginWithTypedOtp(openOtpScreen(NEW_PHONE), NEW_PHONE, MainActivity.class);
    }

    /**
     * Simulates the gallery for one image button: the screen must send an ACTION_PICK intent for
     * external images, and it then gets RESULT_OK with the given uri.
     */
    private static void pickImage(Activity activity, int button, String uri) {
        // Registered first, so when the screen opens the uri it reads the backend's "photo" image,
        // decoded from Base64 with flag 0 (DEFAULT).
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(Uri.parse(uri),
                () -> new ByteArrayInputStream(android.util.Base64.decode(BankService.state().optJSONObject("images").optString("photo"), 0)));
        click(activity, button);
        // Takes the intent the button click started; it is then handed back with the result.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /**
     * Covers both roles on LoginActivity: a member reached from the loan form, then the same
     * screen switched to employee by the login-type dialog.
     */
    @Test
    public void memberCodeLoginFromLoanFormAndEmployeeSwitch() {
        Apply_For_Loan apply = launch(Apply_For_Loan.class);
        clickText(apply.getWindow().getDecorView(), "Already a member? Login");
        LoginActivity login = follow(apply, LoginActivity.class);
        type(login, R.id.login_user_id, "M1001");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_btn);
        awaitToast("Enter Valid Details");
        type(login, R.id.login_password, "asha@123");
        click(login, R.id.login_btn);
        awaitStart(login, MainActivity.class);
        // After a successful member login, the latest toast shows the member's name.
        assertEquals("Asha Verma", ShadowToast.getTextOfLatestToast());

        LoginActivity employee = launch(LoginActivity.class);
        click(employee, R.id.loginTypelogin);
        // The employee_login view is looked up inside the login-type dialog, not the activity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.employee_login));
        type(employee, R.id.login_user_id, "E102");
        type(employee, R.id.login_password, "priya@123");
        click(employee, R.id.login_btn);
        awaitStart(employee, Main2Activity.class);
    }

    @Test
    public void employeeLogsInAndSeesNameAndCode() {
        LoginTypeActivity loginType = launch(LoginTypeActivity.class);
        click(loginType, R.id.loginType_employee);
        EmployeeLoginNewActivity login = follow(loginType, EmployeeLoginNewActivity.class);
        // With empty fields the toast is shown at once, so it is read directly; the wrong password
        // below needs awaitToast.
        click(login, R.id.empLogin_btn);
        assertEquals("Enter Valid Details", ShadowToast.getTextOfLatestToast());
        type(login, R.id.empLogin_user_id, "E101");
        type(login, R.id.empLogin_password, "nope");
        click(login, R.id.empLogin_btn);
        awaitToast("Enter Valid Details");
        type(login, R.id.empLogin_password, "mohan@123");
        click(login, R.id.empLogin_btn);
        awaitStart(login, Main2Activity.class);
        Main2Activity home = follow(login, Main2Activity.class);
        assertEquals("Mohan Das", text(home, R.id.main2_empName));
        assertEquals("E101", text(home, R.id.main2_empCode));
    }

    /**
     * Clicks the keypad key labelled with each digit, e.g. "2468" clicks "2", "4", "6", "8".
     */
    private static void press(PasscodeView view, String digits) {
        for (char digit : digits.toCharArray()) {
            clickText(view, String.valueOf(digit));
        }
    }

    @Test
    public void passcodeIsSetTwiceThenChecked() {
        MainActivity main = loginMember("M1001", "asha@123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_createPassCode, 0);
        RegisterPassCodeActivity register = follow(main, RegisterPassCodeActivity.class);
        PasscodeView pad = register.findViewById(R.id.register_passcodeView);
        // Two different entries ("1234" then "1235") must give "Not Same" and save nothing.
        press(pad, "1234");
        press(pad, "1235");
        assertEquals("Not Same", ShadowToast.getTextOfLatestToast());
        // Drops the next started-activity intent recorded after the mismatch, so it is not taken
        // for the one started after the successful entry.
        shadowOf(register).getNextStartedActivity();
        press(pad, "2468");
        press(pad, "2468");
        // Two matching entries store the passcode in SavedPrefs.
        assertEquals("2468", SavedPrefs.getPassCode(register));

        // Saving goes to SplashScreen, which then opens the passcode check.
        PassCodeActivity check = follow(follow(register, SplashScreen.class), PassCodeActivity.class);
        PasscodeView checkPad = check.findViewById(R.id.passcodeView);
        press(checkPad, "1111");
        assertEquals("Not Valid", ShadowToast.getTextOfLatestToast());
        press(checkPad, "2468");
        assertEquals("Welcome !", ShadowToast.getTextOfLatestToast());
        // The entered passcode must not appear in any log message.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("2468")));
        follow(check, MainActivity.class);
        // From the check screen, "login with" opens mobile registration instead.
        click(check, R.id.passCode_loginWith);
        follow(check, UserMobileRegisterActivity.class);
    }

    @Test
    public void logoutClearsTheSession() {
        MainActivity main = loginMember("M1001", "asha@123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        follow(follow(main, SplashScreen.class), LoginTypeActivity.class);
        // Logout empties the stored member id.
        assertTrue(SavedPrefs.getMemberId(main).isEmpty());

        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.loginTypelogin);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.employee_login));
        type(login, R.id.login_user_id, "E101");
        type(login, R.id.login_password, "mohan@123");
        click(login, R.id.login_btn);
        awaitStart(login, Main2Activity.class);
        Main2Activity home = follow(login, Main2Activity.class);
        shadowOf(home).clickMenuItem(R.id.main2logout);
        follow(follow(home, SplashScreen.class), LoginTypeActivity.class);
        // Employee logout resets the saved login type to 0.
        assertEquals(0, SavedPrefs.getLoginAs(home));
    }
}
