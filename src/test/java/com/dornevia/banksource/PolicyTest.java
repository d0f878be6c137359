/*
 * Robolectric tests that drive the member screens against the bank service, which ServiceTest
 * reseeds before each test. Each test signs in by OTP or by code and password, or opens a screen
 * straight from an intent. It then taps, types and picks from dialogs, and moves on by following
 * the activity each screen started. Because the service answers asynchronously, every read of a
 * screen's result waits on the main looper through await, awaitShown, awaitToast or awaitStart.
 * Each test then checks both the screen and the stored state, read through BankService.state() and
 * DepositTest's policy and balance lookups.
 */
package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.dornevia.banksource.member_activities.Apply_For_Loan;
import com.dornevia.banksource.member_activities.LoanAccount;
import com.dornevia.banksource.member_activities.LoanDetails;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.OpenDdByMember;
import com.dornevia.banksource.member_activities.PayInstallmentsActivity;
import com.dornevia.banksource.member_activities.PayPolicyCodeActivity;
import com.dornevia.banksource.member_activities.Pay_DD_RD_Activity;
import com.dornevia.banksource.member_activities.Pay_Loan_Activity;
import com.dornevia.banksource.member_activities.Pay_Type2Emi_Activity;
import com.dornevia.banksource.member_activities.Policy_Details;
import com.dornevia.banksource.member_activities.Policy_List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bankservice.BankService;

public class PolicyTest extends ServiceTest {

    /**
     * Opens a daily deposit for member M1001, paid by bank transfer, and checks the stored policy
     * and its details screen.
     */
    @Test
    public void memberOpensADdPaidByBankWithItsReference() throws Exception {
        MainActivity main = loginMemberByOtp("9876500001");
        click(main, R.id.main_linear_daily_deposit);
        OpenDdByMember form = follow(main, OpenDdByMember.class);
        // The form loads its application fee from the service, so typing waits until that load has
        // landed.
        await(() -> !text(form, R.id.open_dd_application_fee).isEmpty());
        type(form, R.id.open_dd_member_code, "M1001");
        click(form, R.id.open_dd_member_search);
        await(() -> "Asha Verma".equals(text(form, R.id.open_dd_member_name)));
        // a code that is not found leaves no earlier member to open the deposit for
        type(form, R.id.open_dd_member_code, "M9999");
        click(form, R.id.open_dd_member_search);
        await(() -> text(form, R.id.open_dd_member_name).isEmpty());
        // The valid code is searched again so that the deposit is opened for M1001.
        type(form, R.id.open_dd_member_code, "M1001");
        click(form, R.id.open_dd_member_search);
        await(() -> "Asha Verma".equals(text(form, R.id.open_dd_member_name)));
        click(form, R.id.open_dd_plan);
        pick("DD12");
        // Picking a plan fills the policy code and the duration asynchronously, and both are
        // needed before the form can be saved.
        await(() -> !text(form, R.id.open_dd_policy_code).isEmpty() && !text(form, R.id.open_dd_duration).isEmpty());
        click(form, R.id.open_dd_relationship);
        pick("Spouse");
        // The picker's month counts from 0, so 1991, 2, 15 is 15 March 1991, which the details
        // screen later shows as "15-Mar-1991".
        setDate(form, R.id.open_dd_dob, 1991, 2, 15);
        click(form, R.id.open_dd_relation_with_nominee);
        pick("Father");
        click(form, R.id.open_dd_pay_mode);
        pick("Bank");
        click(form, R.id.open_dd_select_bank);
        pick("State Bank of India");
        click(form, R.id.open_dd_payment_type);
        pick("NEFT");
        setDate(form, R.id.open_dd_ref_date, 2026, 11, 1);
        type(form, R.id.open_dd_ref_no, "UTR778899");
        type(form, R.id.open_dd_nomi_name, "Ramesh Verma");
        type(form, R.id.open_dd_nominee_contact, "9876500099");
        type(form, R.id.open_dd_benef_name, "Ramesh Verma");
        type(form, R.id.open_dd_installment_amount, "100");
        // The search works out the maturity amount from the installment, and waiting for it keeps
        // the save from going ahead before the amount is known.
        click(form, R.id.open_dd_install_search);
        await(() -> !text(form, R.id.open_dd_maturity_amount).isEmpty());
        // The code is read before saving because the confirmation message must contain it.
        String code = text(form, R.id.open_dd_policy_code);
        click(form, R.id.open_dd_save_btn);
        // The first dialog is confirmed; answerDialog returns the second dialog's message as its
        // negative button is tapped.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answerDialog(DialogInterface.BUTTON_NEGATIVE).contains(code));
        JSONObject dd = DepositTest.policy(code);
        assertEquals(3, dd.getInt("PlanTypeId"));
        assertEquals("UTR778899", dd.getString("ReferenceNo"));
        // Account 1's savings balance is still 50000 after a deposit whose pay mode is Bank.
        assertEquals(50000.0, DepositTest.balance(1), 0.001);

        // The list is launched directly with the extras that list() builds, not reached from the
        // home screen.
        Policy_List dds = launch(Policy_List.class, list("dd"));
        clickItem(dds, code);
        Policy_Details details = follow(dds, Policy_Details.class);
        await(() -> code.equals(text(details, R.id.policyd_code)));
        assertEquals("Spouse", text(details, R.id.policyd_nrelation));
        assertEquals("15-Mar-1991", text(details, R.id.policyd_ndob));
    }

    /**
     * For "dd" this gives the title "My dd" and the type "dd", which select the list the screen
     * shows.
     */
    private static Intent list(String type) {
        return new Intent(RuntimeEnvironment.getApplication(), Policy_List.class).putExtra("title", "My " + type).putExtra("type", type);
    }

    /**
     * Opens an FD, an RD and a DD from their lists, then checks the schedule rows and the empty
     * state.
     */
    @Test
    public void policyListOpensDetailsWithItsSchedule() {
        loginMember("M1001", "asha@123");
        Policy_List fds = launch(Policy_List.class, list("fd"));
        clickItem(fds, "FD0001");
        // clickItem has already waited for the row to appear, so by this point the empty-list text
        // must be hidden.
        assertEquals(View.GONE, fds.findViewById(R.id.no_policies).getVisibility());
        Policy_Details fd = follow(fds, Policy_Details.class);
        await(() -> "FD0001".equals(text(fd, R.id.policyd_code)));

        Policy_List rds = launch(Policy_List.class, list("rd"));
        clickItem(rds, "RD0001");
        Policy_Details rd = follow(rds, Policy_Details.class);
        await(() -> "9".equals(text(rd, R.id.policyd_due_inst)));
        assertEquals("3", text(rd, R.id.policyd_re_inst));
        assertEquals("05-Jun-2026", text(rd, R.id.policyd_date));
        // The schedule tab has no id, so it is found by its text.
        clickText(rd.getWindow().getDecorView(), "Payment Schedule");
        // awaitShown lays the screen out on each pass, so rows of the schedule list get created
        // and become findable.
        awaitShown(rd, "Status : Paid");
        awaitShown(rd, "Status : Due");

        Policy_List dds = launch(Policy_List.class, list("dd"));
        clickItem(dds, "DD0001");
        Policy_Details dd = follow(dds, Policy_Details.class);
        await(() -> "DD0001".equals(text(dd, R.id.policyd_code)));

        // an empty list shows its empty text and takes down the progress overlay
        Policy_List mis = launch(Policy_List.class, list("mis"));
        await(() -> mis.findViewById(R.id.no_policies).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, mis.findViewById(R.id.policy_progress).getVisibility());
    }

    /**
     * Opens loan LN0001 from the loan account list and checks its installment counts and the paid
     * EMI rows.
     */
    @Test
    public void loanCardOpensDetailsWithPaidEmis() {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_loan_account);
        LoanAccount loans = follow(main, LoanAccount.class);
        clickItem(loans, "LN0001");
        assertEquals(View.GONE, loans.findViewById(R.id.no_loan).getVisibility());
        LoanDetails details = follow(loans, LoanDetails.class);
        await(() -> "LN0001".equals(text(details, R.id.loand_code)));
        assertEquals("2", text(details, R.id.loand_ri));
        assertEquals("10", text(details, R.id.loand_di));
        clickText(details.getWindow().getDecorView(), "Payment Schedule");
        awaitShown(details, "EMI Status : Paid");
    }

    /**
     * Shared path for the pay tests: it signs in M1001, opens the EMI tile, and taps the button
     * that picks the kind of payment. It returns the policy code screen that button opened.
     */
    private static PayPolicyCodeActivity payScreen(int button) {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_emi);
        PayInstallmentsActivity pay = follow(main, PayInstallmentsActivity.class);
        click(pay, button);
        return follow(pay, PayPolicyCodeActivity.class);
    }

    @Test
    public void memberPaysRdInstallmentsFromSavings() throws Exception {
        // ppc_rd is a radio choice, and click accepts a compound button even when no listener
        // handles the tap.
        PayPolicyCodeActivity code = payScreen(R.id.pi_policy);
        click(code, R.id.ppc_rd);
        type(code, R.id.ppc_et, "RD9999");
        click(code, R.id.ppc_btn);
        awaitToast("Enter a valid Policy Code");
        type(code, R.id.ppc_et, "RD0001");
        click(code, R.id.ppc_btn);
        // The next screen starts only after the service accepts the code, so the test waits for it
        // before follow, which would otherwise fail at once.
        awaitStart(code, Pay_DD_RD_Activity.class);
        Pay_DD_RD_Activity pay = follow(code, Pay_DD_RD_Activity.class);
        await(() -> "Asha Verma".equals(text(pay, R.id.pdrc_member_name)));
        click(pay, R.id.pdrc_show_details_btn);
        // Show Details with no count typed must not leave the progress overlay up.
        assertEquals(View.GONE, pay.findViewById(R.id.pdrc_progress).getVisibility());
        type(pay, R.id.pdrc_noi, "2");
        click(pay, R.id.pdrc_show_details_btn);
        await(() -> "3".equals(text(pay, R.id.pdrc_si)) && !text(pay, R.id.pdrc_ac_b).isEmpty());
        // a count changed after its details were shown is not saved with the shown payable
        type(pay, R.id.pdrc_noi, "3");
        clickText(pay.getWindow().getDecorView(), "Save");
        assertEquals("Show Details for this No. of Installment.", ShadowToast.getTextOfLatestToast());
        // The count is set back to the one whose details are shown, so the save is accepted.
        type(pay, R.id.pdrc_noi, "2");
        double payable = Double.parseDouble(text(pay, R.id.pdrc_pa).replace("₹ ", ""));
        // The payable is 2 installments of 1000 plus the late fee shown; with a late fee of 20 it
        // would be 2020.
        assertEquals(2 * 1000 + Double.parseDouble(text(pay, R.id.pdrc_lf).replace("₹ ", "")), payable, 0.001);
        clickText(pay.getWindow().getDecorView(), "Save");
        awaitToast("2 installment(s) of RD0001 received");
        // After a successful save the screen returns to PayInstallmentsActivity.
        follow(pay, PayInstallmentsActivity.class);
        assertEquals(5, DepositTest.policy("RD0001").getInt("Paid"));
        // The savings balance falls by exactly the payable amount shown.
        assertEquals(50000.0 - payable, DepositTest.balance(1), 0.001);
    }

    /**
     * Pays two EMIs of loan LN0001 with a late-fee relaxation, and checks that the relaxation
     * lowers the amount debited.
     */
    @Test
    public void memberPaysALoanEmi() throws Exception {
        PayPolicyCodeActivity code = payScreen(R.id.pi_loan);
        type(code, R.id.ppc_et, "LN0001");
        click(code, R.id.ppc_btn);
        awaitStart(code, Pay_Loan_Activity.class);
        Pay_Loan_Activity pay = follow(code, Pay_Loan_Activity.class);
        await(() -> "Asha Verma".equals(text(pay, R.id.pl_member_name)));
        type(pay, R.id.pl_noe, "2");
        clickText(pay.getWindow().getDecorView(), "Show Details");
        await(() -> "2".equals(text(pay, R.id.pl_se)) && !text(pay, R.id.pl_ac_b).isEmpty());
        // Two EMIs of 1120 come to 2240 before the late fee.
        double payable = 2 * 1120 + Double.parseDouble(text(pay, R.id.pl_lf).replace("₹ ", ""));
        // The expected text joins "₹ " to a Java double, so 2240 plus a zero late fee must be
        // shown as "₹ 2240.0".
        assertEquals("₹ " + payable, text(pay, R.id.pl_pa));
        // An empty count must block the save, just as a count that was changed after its details
        // were shown does.
        type(pay, R.id.pl_noe, "");
        clickText(pay.getWindow().getDecorView(), "Save");
        assertEquals("Show Details for this No. of Installment.", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.pl_noe, "2");
        // the relaxation lowers what is taken, not only what is shown
        type(pay, R.id.pl_lfr, ".");
        type(pay, R.id.pl_lfr, "4.8");
        payable -= 4.8;
        assertEquals("₹ " + payable, text(pay, R.id.pl_pa));
        clickText(pay.getWindow().getDecorView(), "Save");
        awaitToast("2 installment(s) of LN0001 received");
        // Loan 0 in the stored state is LN0001, and its paid count must reach 4.
        assertEquals(4, BankService.state().getJSONArray("loans").getJSONObject(0).getInt("Paid"));
        assertEquals(50000.0 - payable, DepositTest.balance(1), 0.001);
    }

    /**
     * Member M1003 pays 2000 toward type-2 loan LT0001, whose remaining amount is 10000.
     */
    @Test
    public void memberPaysAType2LoanFromSavings() throws Exception {
        MainActivity main = loginMember("M1003", "sunita@123");
        click(main, R.id.main_linear_emi);
        PayInstallmentsActivity installments = follow(main, PayInstallmentsActivity.class);
        click(installments, R.id.pi_type2);
        PayPolicyCodeActivity code = follow(installments, PayPolicyCodeActivity.class);
        type(code, R.id.ppc_et, "LT0001");
        click(code, R.id.ppc_btn);
        awaitStart(code, Pay_Type2Emi_Activity.class);
        Pay_Type2Emi_Activity pay = follow(code, Pay_Type2Emi_Activity.class);
        await(() -> "Sunita Devi".equals(text(pay, R.id.t2c_member_name)) && !text(pay, R.id.t2c_ac_b).isEmpty());
        clickText(pay.getWindow().getDecorView(), "Show Details");
        // The remaining amount must be loaded before an amount is entered against it.
        await(() -> text(pay, R.id.t2c_rem_a).equals("₹ 10000.0"));
        type(pay, R.id.t2c_rec_a, "2000");
        click(pay, R.id.t2c_save_btn);
        // A successful save returns to the installments screen; the test waits for it because that
        // start follows the service's answer.
        awaitStart(pay, PayInstallmentsActivity.class);
        // Loan 1 in the stored state is LT0001.
        JSONObject loan = BankService.state().getJSONArray("loans").getJSONObject(1);
        assertTrue(loan.getDouble("Outstanding") < 10000.0);
        assertEquals(10000.0, DepositTest.balance(3), 0.001);
    }

    /**
     * The loan form is launched without signing in, and the member is looked up from the code
     * typed into it.
     */
    @Test
    public void applyForLoanChecksTheAmountAndStoresTheApplication() throws Exception {
        Apply_For_Loan apply = launch(Apply_For_Loan.class);
        type(apply, R.id.TxtMemberCode, "M1003");
        // Moving focus onto the code field and then away from it starts the member lookup.
        apply.findViewById(R.id.TxtMemberCode).requestFocus();
        apply.findViewById(R.id.TxtName).requestFocus();
        await(() -> "Sunita Devi".equals(text(apply, R.id.TxtMemberName)));
        clickText(apply.getWindow().getDecorView(), "Apply For Loan");
        assertEquals("Please Enter Loan Amount", ShadowToast.getTextOfLatestToast());
        // A loan amount of zero is refused with the same message as an empty one.
        type(apply, R.id.TxtLoanAmount, "0");
        clickText(apply.getWindow().getDecorView(), "Apply For Loan");
        assertEquals("Please Enter Loan Amount", ShadowToast.getTextOfLatestToast());
        type(apply, R.id.TxtLoanAmount, "50000");
        type(apply, R.id.TxtName, "Sunita Devi");
        type(apply, R.id.TxtContactNo, "9876500003");
        type(apply, R.id.TxtAdharNo, "556677889900");
        type(apply, R.id.TxtPanNo, "BCDPD5678L");
        type(apply, R.id.TxtPinCode, "852131");
        click(apply, R.id.anrd_plan);
        pick("Bihar");
        click(apply, R.id.andrCity);
        pick("Supaul");
        // a code that is not found leaves no earlier member to file the loan under
        type(apply, R.id.TxtMemberCode, "M9999");
        apply.findViewById(R.id.TxtMemberCode).requestFocus();
        apply.findViewById(R.id.TxtName).requestFocus();
        await(() -> text(apply, R.id.TxtMemberName).isEmpty());
        clickText(apply.getWindow().getDecorView(), "Apply For Loan");
        // The submission still goes through after a member code that was not found.
        awaitToast("Loan application LA1001 submitted");
        // The form clears the loan amount after a successful submission.
        assertEquals("", text(apply, R.id.TxtLoanAmount));
        assertEquals(50000.0, BankService.state().getJSONArray("applications").getJSONObject(0).getDouble("LoanAmount"), 0.001);
        // Because the failed lookup left no member, the application is stored with member id "0".
        assertEquals("0", BankService.state().getJSONArray("applications").getJSONObject(0).getString("MemberId"));
    }
}
