/*
 * Robolectric tests that log a member in, open member screens by clicking their tiles, fill the
 * forms and then check what the app shows (field errors, dialog and toast text, list rows) and
 * what BankService.state() holds afterwards. The navigation, typing, waiting and login helpers
 * come from ServiceTest. Values that depend on a reply from the service are waited for with await,
 * while values the screen sets on its own are asserted at once. Every test except the last starts
 * from a login; the last opens EServicesActivity directly.
 */
package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.dornevia.banksource.dmr.AddBeneficiaryActivity;
import com.dornevia.banksource.dmr.FundTransferActivity;
import com.dornevia.banksource.e_service.EServicesActivity;
import com.dornevia.banksource.e_service.bill_recharge.DthRechargeActivity;
import com.dornevia.banksource.e_service.bill_recharge.ElectricityPaymentActivity;
import com.dornevia.banksource.e_service.bill_recharge.MobileRechargeActivity;
import com.dornevia.banksource.income_report.AppReferralIncomeActivity;
import com.dornevia.banksource.income_report.IncomeReportActivity;
import com.dornevia.banksource.income_report.MemberTeamActivity;
import com.dornevia.banksource.income_report.VirtualReferralIncomeActivity;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.RechargeActivity;
import com.dornevia.banksource.reports.FundTransferReportActivity;
import com.dornevia.banksource.reports.ServicesReportActivity;
import com.dornevia.banksource.wallet.WalletBalanceActivity;
import com.dornevia.banksource.wallet.WalletReportActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import bankservice.BankService;

public class ServicesTest extends ServiceTest {

    /**
     * Reads the error set on an EditText of the add-beneficiary screen: null means no error is
     * set, otherwise the message is returned as a plain String so assertEquals can compare it.
     */
    private static String error(AddBeneficiaryActivity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void memberAddsABeneficiaryToTheVirtualAccount() throws Exception {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_add_beneficiary);
        AddBeneficiaryActivity add = follow(main, AddBeneficiaryActivity.class);
        // The IFSC is asserted without waiting once the virtual account number is shown, so both
        // are expected to be filled together.
        await(() -> "VA10011001".equals(text(add, R.id.addBeneficiary_tv_vAN)));
        assertEquals("BSNB0000101", text(add, R.id.addBeneficiary_tv_ifs));
        type(add, R.id.addBeneficiary_et_bName, "Mukesh Rai");
        type(add, R.id.addBeneficiary_et_ac_number, "5566778899");
        // A six-character IFSC is typed first so the screen rejects it; the eleven-character one
        // typed after the first submit passes.
        type(add, R.id.addBeneficiary_et_ifs_code, "PUNB01");
        type(add, R.id.addBeneficiary_et_bank_name, "Punjab National Bank");
        // Five digits is too short for a mobile number, so once the IFSC is corrected the mobile
        // field's error is the next one shown.
        type(add, R.id.addBeneficiary_et_mobile_number, "98765");
        click(add, R.id.addBeneficiary_btn_submit);
        assertEquals("Enter Valid Ifsc", error(add, R.id.addBeneficiary_et_ifs_code));
        type(add, R.id.addBeneficiary_et_ifs_code, "PUNB0123400");
        click(add, R.id.addBeneficiary_btn_submit);
        assertEquals("Enter Valid Mobile", error(add, R.id.addBeneficiary_et_mobile_number));
        type(add, R.id.addBeneficiary_et_mobile_number, "9876501234");
        // Only with both fields corrected does the submit get through; the dialog's message is
        // read and the dialog is closed with its positive button.
        click(add, R.id.addBeneficiary_btn_submit);
        assertEquals("Beneficiary Mukesh Rai added", answerDialog(DialogInterface.BUTTON_POSITIVE));
        // Two rows means the add went through on top of exactly one beneficiary already in the
        // data.
        assertEquals(2, BankService.state().getJSONArray("beneficiaries").length());
    }

    @Test
    public void memberSendsMoneyToABeneficiary() throws Exception {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_send_money);
        FundTransferActivity send = follow(main, FundTransferActivity.class);
        // Both the saving account number and a non-empty virtual account must be loaded before a
        // beneficiary is chosen.
        await(() -> "SB1001".equals(text(send, R.id.fundTransfer_tv_saving_accNum)) && !text(send, R.id.fundTransfer_tv_vAN).isEmpty());
        click(send, R.id.fundTransfer_tv_choose_beneficiary);
        pick("Kiran Verma");
        // Picking a beneficiary fetches its details, so the account number is awaited rather than
        // asserted.
        await(() -> "30011223344".equals(text(send, R.id.fundTransfer_tv_beneficiary_accNumber)));
        click(send, R.id.fundTransfer_tv_transfer_type);
        pick("IMPS");
        type(send, R.id.fundTransfer_et_transfer_amt, "1500");
        click(send, R.id.addBeneficiary_btn_submit);
        // Confirms the transfer in the dialog that the submit click opens.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // The transfer counts as done once a result dialog is showing and the service state holds
        // a row whose narration carries the transfer type and the payee.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && BankService.state().toString().contains("IMPS to Kiran Verma"));
        // 48500.0 is the 1500 sent taken from 50000, so the account read by DepositTest.balance(1)
        // is expected to start at 50000; the 0.001 delta allows for double rounding.
        assertEquals(48500.0, DepositTest.balance(1), 0.001);
    }

    @Test
    public void statementListsTransactionsThenNoneInAnEmptyRange() {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_ePassbook);
        FundTransferReportActivity statement = follow(main, FundTransferReportActivity.class);
        // The first load, with the screen's default range, must list the opening deposit before a
        // narrower range is tried.
        awaitShown(statement, "Opening deposit");
        awaitShown(statement, "Txn Date : 2026-11-01");
        // Both ends of the range are set to days in 2020, a range the test expects to hold no
        // transaction.
        setDate(statement, R.id.ftr_tv_fd, 2020, 0, 1);
        setDate(statement, R.id.ftr_tv_td, 2020, 0, 31);
        // Clears the recorded toasts so that the awaited message can only come from this search.
        ShadowToast.reset();
        click(statement, R.id.ftr_btn_show);
        awaitToast("No Record Found");
        // the earlier range's rows are not kept under the new one
        await(() -> withText(statement.getWindow().getDecorView(), "Opening deposit") == null);
    }

    @Test
    public void mobileRechargeWithAPlanShowsInHistory() {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_mobile);
        MobileRechargeActivity recharge = follow(main, MobileRechargeActivity.class);
        click(recharge, R.id.re_select_op);
        pick("Airtel");
        type(recharge, R.id.re_mobile, "9876500001");
        // Tapping the 299 plan fills both the amount and the plan text; these are checked straight
        // away because no service reply is involved.
        clickItem(recharge, "299");
        assertEquals("299", text(recharge, R.id.re_amount));
        assertEquals("1.5 GB/day, 100 SMS/day", text(recharge, R.id.re_plan));
        click(recharge, R.id.re_button);
        // The success toast shows the amount as a double, hence 299.0, and the recharge screen
        // then finishes itself.
        awaitToast("Recharge of ₹ 299.0 to 9876500001 successful");
        assertTrue(recharge.isFinishing());

        // The history screen is launched directly. Its rows are dated today because the recharge
        // has just been recorded.
        ServicesReportActivity history = launch(ServicesReportActivity.class);
        // The narration ends with the operator id in brackets, not with the operator name.
        awaitShown(history, "Recharge : Recharge 9876500001 (AT)");
        awaitShown(history, " ₹ 299.0");
        awaitShown(history, "Transaction Date : " + LocalDate.now());
    }

    @Test
    public void rechargeScreenKeepsAWrongRechargeAndClosesOnSuccess() {
        loginMember("M1001", "asha@123");
        // The screen is opened with its type extra set to 2; the operator picked next comes from
        // the list offered for that type.
        RechargeActivity dth = launch(RechargeActivity.class, new Intent(RuntimeEnvironment.getApplication(), RechargeActivity.class).putExtra("type", 2));
        click(dth, R.id.re_select_op);
        pick("Dish TV");
        type(dth, R.id.re_mobile, "1234567890");
        // A lone dot is caught by the screen itself, so its toast is read at once without waiting.
        type(dth, R.id.re_amount, ".");
        click(dth, R.id.re_button);
        assertEquals("Enter a Valid Amount", ShadowToast.getTextOfLatestToast());
        // 5 passes the screen's own check but is refused by the service, whose minimum is 10. The
        // screen must stay open so the amount can be corrected.
        type(dth, R.id.re_amount, "5");
        click(dth, R.id.re_button);
        awaitToast("Invalid amount");
        assertTrue(!dth.isFinishing());
        // 350 succeeds, and only then does the screen close.
        type(dth, R.id.re_amount, "350");
        click(dth, R.id.re_button);
        awaitToast("Recharge of ₹ 350.0 to 1234567890 successful");
        assertTrue(dth.isFinishing());
    }

    @Test
    public void serviceWalletTileShowsTheServiceWallet() {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_wallet);
        WalletReportActivity wallets = follow(main, WalletReportActivity.class);
        // A one-element array lets the lambda hand the started intent out to the code after await.
        Intent[] opened = new Intent[1];
        await(() -> {
            // a tap before the wallets have loaded carries no balance yet
            clickItem(wallets, "Service Wallet");
            opened[0] = shadowOf(wallets).getNextStartedActivity();
            // Each retry taps again and takes the newest started intent. The first intent with a
            // balance extra stays in opened[0] and is launched below.
            return opened[0].getStringExtra("balance") != null;
        });
        // The balance screen is built from that intent, so its title and amount come from the
        // extras set by the wallet list.
        WalletBalanceActivity balance = launch(WalletBalanceActivity.class, opened[0]);
        assertEquals("Service Wallet", text(balance, R.id.walletBalance_title));
        assertEquals("₹ 800.0", text(balance, R.id.walletBalance_balance));
    }

    @Test
    public void incomeTileOpensTheReferralIncomeAndTeamLists() {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_income);
        IncomeReportActivity income = follow(main, IncomeReportActivity.class);
        clickItem(income, "App Referral Income");
        AppReferralIncomeActivity app = follow(income, AppReferralIncomeActivity.class);
        awaitShown(app, "Ravi Kumar");
        // The virtual referral list is not reached through a tile here; it is launched on its own.
        awaitShown(launch(VirtualReferralIncomeActivity.class), "Sunita Devi");

        // The team tile is clicked on the same main screen after the income screens, and both
        // member codes are expected in the listed team.
        click(main, R.id.main_linear_team_tree);
        MemberTeamActivity team = follow(main, MemberTeamActivity.class);
        awaitShown(team, "M1002");
        awaitShown(team, "M1003");
    }

    @Test
    public void billIsFetchedForTheTypedParameters() {
        // Logs in through the one-time password flow for this phone number rather than with a
        // member code and password.
        MainActivity main = loginMemberByOtp("9876500001");
        // a service name with a space reaches the service whole
        click(main, R.id.main_linear_broadband);
        ElectricityPaymentActivity broadband = follow(main, ElectricityPaymentActivity.class);
        click(broadband, R.id.electricity_tv_select_operator);
        pick("BSNL Broadband");
        type(broadband, R.id.electricity_et_select_param1, "9000112233");
        click(broadband, R.id.electricity_btn_submit);
        // The amount is awaited because the bill only arrives from a fetch after submit.
        await(() -> "599.0".equals(text(broadband, R.id.electricity_tv_fetch_amount)));

        // The loan screen is launched with id 10 and the name LOAN rather than through a tile.
        ElectricityPaymentActivity loan = launch(ElectricityPaymentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ElectricityPaymentActivity.class).putExtra("id", 10).putExtra("name", "LOAN"));
        click(loan, R.id.electricity_tv_select_operator);
        pick("HDB Financial");
        // Picking the biller relabels the third parameter, which is checked before anything is
        // typed.
        assertEquals("Date of Birth", text(loan, R.id.electricity_tv_param3));
        type(loan, R.id.electricity_et_select_param1, "LN000000");
        type(loan, R.id.electricity_et_select_param2, "9876500001");
        type(loan, R.id.electricity_et_select_param3, "12-04-1990");
        type(loan, R.id.electricity_et_select_param4, "ABCPV1234K");
        click(loan, R.id.electricity_btn_submit);
        // This account number matches no bill. The error dialog's text is read and the dialog is
        // closed with its negative button, which leaves the four fields filled.
        assertEquals("No bill found for these details", answerDialog(DialogInterface.BUTTON_NEGATIVE));
        // Only the first parameter is retyped; the other three from the failed attempt are reused.
        type(loan, R.id.electricity_et_select_param1, "LN778899");
        click(loan, R.id.electricity_btn_submit);
        await(() -> "5400.0".equals(text(loan, R.id.electricity_tv_fetch_amount)));
        // The holder name and the due date come from the same fetched bill as the amount.
        assertEquals("Asha Verma", text(loan, R.id.electricity_tv_name));
        assertEquals("15-Dec-2026", text(loan, R.id.electricity_tv_dd));
    }

    @Test
    public void eServiceTilesOpenRechargeAndTheDthCard() {
        // No login is done here, since these tiles only start activities.
        EServicesActivity services = launch(EServicesActivity.class);
        clickItem(services, "Mobile");
        // The Mobile tile is checked through the intent it starts, including its id extra of 1,
        // without building the activity.
        Intent mobile = shadowOf(services).getNextStartedActivity();
        assertEquals(MobileRechargeActivity.class.getName(), mobile.getComponent().getClassName());
        assertEquals(1, mobile.getIntExtra("id", 0));
        clickItem(services, "Water");
        // The Water tile opens DthRechargeActivity, which must show the water card and hide the
        // DTH card.
        DthRechargeActivity water = follow(services, DthRechargeActivity.class);
        assertEquals(View.VISIBLE, water.findViewById(R.id.water_cardView).getVisibility());
        assertEquals(View.GONE, water.findViewById(R.id.dth_cardView).getVisibility());
    }
}
