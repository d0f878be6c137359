/*
 * Robolectric tests check the member home screen and the screens it opens against BankService
 * data. One test taps every home tile, drawer item and bottom tab and checks which activity each
 * starts. Others check the values shown on the profile, saving, virtual account and welcome letter
 * screens. Further tests cover sharing and the inter-bank transfer's verify-then-send steps. Add
 * money is driven through a WebView payment page whose redirect target is fetched from the test
 * server. Balances are read straight from the backend's savings array to confirm what a flow
 * changed.
 */
package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornevia.banksource.dmr.AddBeneficiaryActivity;
import com.dornevia.banksource.dmr.FundTransferActivity;
import com.dornevia.banksource.e_service.bill_recharge.DthRechargeActivity;
import com.dornevia.banksource.e_service.bill_recharge.ElectricityPaymentActivity;
import com.dornevia.banksource.e_service.bill_recharge.MobileRechargeActivity;
import com.dornevia.banksource.income_report.IncomeReportActivity;
import com.dornevia.banksource.income_report.MemberTeamActivity;
import com.dornevia.banksource.member_activities.AddMoneySavingAcc;
import com.dornevia.banksource.member_activities.Banking;
import com.dornevia.banksource.member_activities.LoanAccount;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.MoneyTransferActivity;
import com.dornevia.banksource.member_activities.OpenDdByMember;
import com.dornevia.banksource.member_activities.OpenFdByMember;
import com.dornevia.banksource.member_activities.OpenRdByMember;
import com.dornevia.banksource.member_activities.PayInstallmentsActivity;
import com.dornevia.banksource.member_activities.ProfileActivity;
import com.dornevia.banksource.member_activities.SavingAccount;
import com.dornevia.banksource.member_activities.ShareAppActivity;
import com.dornevia.banksource.member_activities.VirtualAccount;
import com.dornevia.banksource.member_activities.WelcomeLetter;
import com.dornevia.banksource.reports.FundTransferReportActivity;
import com.dornevia.banksource.reports.ServicesReportActivity;
import com.dornevia.banksource.utils.SavedPrefs;
import com.dornevia.banksource.wallet.WalletReportActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import bankservice.BankService;

public class MemberHomeTest extends ServiceTest {

    /**
     * Savings entries are read by position memberId - 1, so member 1 is index 0 and balance(3)
     * reads index 2.
     */
    private static double balance(int memberId) throws Exception {
        return BankService.state().getJSONArray("savings").getJSONObject(memberId - 1).getDouble("Balance");
    }

    /**
     * Clicks a tile and checks the next started intent targets the given class; the assertNotNull
     * message names the expected screen if nothing started. Each call consumes that intent, so the
     * next tap sees only its own.
     */
    private static void tap(MainActivity main, int tile, Class<? extends Activity> opens) {
        click(main, tile);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(opens.getSimpleName(), next);
        assertEquals(opens.getName(), next.getComponent().getClassName());
    }

    @Test
    public void homeShowsTheMemberAndEachTileOpensItsScreen() {
        MainActivity main = loginMemberByOtp("9876500001");
        NavigationView drawer = main.findViewById(R.id.nav_view);
        assertEquals("Asha Verma", ((TextView) drawer.getHeaderView(0).findViewById(R.id.nav_header_name)).getText().toString());
        click(main, R.id.main_show_saving_bal);
        // The balance text appears only after the click and a backend reply, so the test waits for
        // " ₹ 50000.0".
        await(() -> " ₹ 50000.0".equals(text(main, R.id.main_show_saving_bal)));

        tap(main, R.id.main_linear_bal_enquiry, SavingAccount.class);
        tap(main, R.id.main_linear_qr_code, VirtualAccount.class);
        tap(main, R.id.main_linear_send_money, FundTransferActivity.class);
        tap(main, R.id.main_linear_ePassbook, FundTransferReportActivity.class);
        tap(main, R.id.main_linear_add_beneficiary, AddBeneficiaryActivity.class);
        tap(main, R.id.main_linear_inter_banking_transfer, Banking.class);
        tap(main, R.id.main_linear_wallet, WalletReportActivity.class);
        tap(main, R.id.main_linear_fix_deposit, OpenFdByMember.class);
        tap(main, R.id.main_linear_recurring_deposit, OpenRdByMember.class);
        tap(main, R.id.main_linear_daily_deposit, OpenDdByMember.class);
        tap(main, R.id.main_linear_emi, PayInstallmentsActivity.class);
        // Both EMI tiles open the same installments screen, as do electricity and water below.
        tap(main, R.id.main_linear_loan_emi, PayInstallmentsActivity.class);
        tap(main, R.id.main_linear_loan_account, LoanAccount.class);
        tap(main, R.id.main_linear_mobile, MobileRechargeActivity.class);
        tap(main, R.id.main_linear_dth, DthRechargeActivity.class);
        tap(main, R.id.main_linear_electricity, ElectricityPaymentActivity.class);
        tap(main, R.id.main_linear_water, ElectricityPaymentActivity.class);
        tap(main, R.id.main_linear_income, IncomeReportActivity.class);
        tap(main, R.id.main_linear_team_tree, MemberTeamActivity.class);
        click(main, R.id.main_linear_add_money);
        assertEquals("Coming Soon", ShadowToast.getTextOfLatestToast());
        click(main, R.id.main_linear_kyc);
        assertEquals("Your Kyc Completed", ShadowToast.getTextOfLatestToast());
        // the home screen has heard back whether the member is approved for AEPS
        await(() -> "1".equals(SavedPrefs.getAepsApproved(main)));
        // Clearing toasts lets the null check prove the AEPS tile showed no toast for an approved
        // member.
        ShadowToast.reset();
        click(main, R.id.main_linear_aeps);
        assertNull(ShadowToast.getTextOfLatestToast());

        drawer.getMenu().performIdentifierAction(R.id.nav_saving, 0);
        assertEquals(SavingAccount.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.nav_virtual, 0);
        assertEquals(VirtualAccount.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        BottomNavigationView bottom = main.findViewById(R.id.bottom_navigation);
        bottom.setSelectedItemId(R.id.bottom_nav_history);
        assertEquals(ServicesReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        bottom.setSelectedItemId(R.id.bottom_nav_mall);
        assertEquals("Mall", ShadowToast.getTextOfLatestToast());
        bottom.setSelectedItemId(R.id.bottom_nav_profile);
        assertEquals(ProfileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kycAndAepsTilesTellAPendingMember() {
        // This phone belongs to a member whose KYC and AEPS approval are both pending.
        MainActivity main = loginMemberByOtp("9876500003");
        click(main, R.id.main_linear_kyc);
        assertEquals("Your Kyc Pending", ShadowToast.getTextOfLatestToast());
        click(main, R.id.main_linear_aeps);
        assertEquals("Not Approved for Aeps. Kindly Send Request", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileShowsEveryFieldAndItsSectionsOpen() {
        // Logging in first lets the screens launched directly below find the member's session.
        loginMember("M1001", "asha@123");
        ProfileActivity profile = launch(ProfileActivity.class);
        await(() -> "Asha Verma".equals(text(profile, R.id.profile_member_name)));
        assertEquals("Ramesh Verma", text(profile, R.id.profile_fh_name));
        assertEquals("SB1001", text(profile, R.id.profile_sac_number));
        assertEquals("Rohan Verma", text(profile, R.id.profile_nominee_name));
        assertEquals("15-Jan-2024", text(profile, R.id.profile_doj));

        // ex1 is opened by the "Member Details" header and ex3 by "Nominee Details".
        ExpandableLayout members = profile.findViewById(R.id.ex1);
        ExpandableLayout nominee = profile.findViewById(R.id.ex3);
        clickText(profile.getWindow().getDecorView(), "Member Details");
        assertTrue(members.isExpanded());
        clickText(profile.getWindow().getDecorView(), "Nominee Details");
        assertTrue(nominee.isExpanded());
        // Opening one section collapses the other; a second click on an open header collapses it.
        assertTrue(!members.isExpanded());
        clickText(profile.getWindow().getDecorView(), "Nominee Details");
        assertTrue(!nominee.isExpanded());
    }

    @Test
    public void savingAccountShowsHolderNomineeAndTheBalance() throws Exception {
        loginMember("M1001", "asha@123");
        SavingAccount account = launch(SavingAccount.class);
        await(() -> "SB1001".equals(text(account, R.id.saving_ac_number)));
        assertEquals("Asha Verma", text(account, R.id.saving_one_mn));
        assertEquals("Rohan Verma", text(account, R.id.saving_nname));
        // The screen shows the stored balance as String.valueOf prints it, e.g. 50000.0 gives
        // "50000.0".
        assertEquals(String.valueOf(balance(1)), text(account, R.id.saving_ca));
        clickText(account.getWindow().getDecorView(), "First Holder");
        assertTrue(((ExpandableLayout) account.findViewById(R.id.saving_ex1)).isExpanded());
    }

    @Test
    public void virtualAccountShowsNumberIfscAndVpa() {
        loginMember("M1001", "asha@123");
        VirtualAccount virtual = launch(VirtualAccount.class);
        await(() -> "VA10011001".equals(text(virtual, R.id.virtual_ac_number)));
        assertEquals("BSNB0000101", text(virtual, R.id.virtual_ifs_code));
        assertEquals("asha.bs@bank", text(virtual, R.id.virtual_upi_number));
    }

    @Test
    public void welcomeLetterShowsCompanyAndMember() {
        loginMember("M1001", "asha@123");
        WelcomeLetter letter = launch(WelcomeLetter.class);
        await(() -> text(letter, R.id.welcome_adhar).contains("432156789012"));
        assertTrue(text(letter, R.id.welcome_address).contains("12 Station Road"));
        assertTrue(text(letter, R.id.welcome_fname).contains("Ramesh Verma"));
    }

    @Test
    public void shareTextCarriesTheReferralCode() {
        MainActivity main = loginMemberByOtp("9876500001");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_share, 0);
        ShareAppActivity share = follow(main, ShareAppActivity.class);
        click(share, R.id.share_app_whatsapp);
        Intent sent = shadowOf(share).getNextStartedActivity();
        // This phone is member M1001, so the shared text must carry that code.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("M1001"));
    }

    @Test
    public void bankingSendsOnlyToAVerifiedAccount() throws Exception {
        MainActivity main = loginMember("M1001", "asha@123");
        click(main, R.id.main_linear_inter_banking_transfer);
        Banking banking = follow(main, Banking.class);
        // The transfer screen shows the same balance string as the home screen.
        assertEquals(" ₹ 50000.0", text(banking, R.id.banking_current_balance));
        type(banking, R.id.banking_receiver_ac_number, "SB9999");
        type(banking, R.id.banking_amount, "2500");
        click(banking, R.id.banking_send);
        // An unknown account gets a field error and the button stays "Verify", so nothing is sent.
        await(() -> withText(banking.getWindow().getDecorView(), "Enter a valid Account Number") != null);
        assertEquals("Verify", text(banking, R.id.banking_send));

        type(banking, R.id.banking_receiver_ac_number, "SB1003");
        click(banking, R.id.banking_send);
        // Once an account verifies, the button becomes "Send" and the holder's name is filled in.
        await(() -> "Send".equals(text(banking, R.id.banking_send)));
        assertEquals("Sunita Devi", text(banking, R.id.banking_receiver_name));
        // an account number changed after its verification is verified again, not sent to
        type(banking, R.id.banking_receiver_ac_number, "SB1002");
        click(banking, R.id.banking_send);
        await(() -> "Ravi Kumar".equals(text(banking, R.id.banking_receiver_name)));
        type(banking, R.id.banking_receiver_ac_number, "SB1003");
        click(banking, R.id.banking_send);
        await(() -> "Sunita Devi".equals(text(banking, R.id.banking_receiver_name)));
        // With a verified account, an amount above the balance is refused with an error before any
        // transfer.
        type(banking, R.id.banking_amount, "999999");
        click(banking, R.id.banking_send);
        await(() -> withText(banking.getWindow().getDecorView(), "Insufficient balance") != null);
        type(banking, R.id.banking_amount, "2500");
        click(banking, R.id.banking_send);
        awaitToast("Amount transferred successfully");
        follow(banking, MainActivity.class);
        // 50000 - 2500 = 47500 for the sender; the receiver's 14500 implies it held 12000 before.
        assertEquals(47500.0, balance(1), 0.001);
        assertEquals(14500.0, balance(3), 0.001);
    }

    /** The phone's WebView engine: requests the page and reports where it lands. */
    private static void loadPage(AddMoneySavingAcc screen) throws Exception {
        android.webkit.WebView web = screen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl().replaceFirst("^https?://[^/]+", System.getProperty("bank.server"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the Location header of the first response is the page the
        // payment lands on; reading the header sends the request.
        connection.setInstanceFollowRedirects(false);
        String landing = connection.getHeaderField("Location");
        connection.disconnect();
        // Reports the landing URL as started and then finished, the order a WebView uses, so the
        // screen's client reacts to where the payment ended.
        shadowOf(web).getWebViewClient().onPageStarted(web, landing, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, landing);
    }

    @Test
    public void addMoneyCreditsOnlyWhenTheGatewayPays() throws Exception {
        loginMember("M1001", "asha@123");
        AddMoneySavingAcc unpaid = launch(AddMoneySavingAcc.class);
        // The button becomes visible only after the screen has loaded, so the test waits before
        // typing.
        await(() -> unpaid.findViewById(R.id.addMoney_btn).getVisibility() == View.VISIBLE);
        type(unpaid, R.id.addMoney_edit, "500");
        click(unpaid, R.id.addMoney_btn);
        // the form hides under the payment page
        assertTrue(!unpaid.findViewById(R.id.addMoney_edit).isShown() && !unpaid.findViewById(R.id.addMoney_btn).isShown());
        loadPage(unpaid);
        // The gateway does not pay by default: the dialog answered reads "Payment Failed" and the
        // screen finishes.
        assertEquals("Payment Failed", answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertTrue(unpaid.isFinishing());
        // Exactly one dialog was shown, although both page callbacks fired with the landing URL.
        assertEquals("one dialog per payment", 1, ShadowDialog.getShownDialogs().size());
        // A failed payment leaves the balance at 50000.
        assertEquals(50000.0, balance(1), 0.001);

        // Makes the backend gateway report payment, so the same steps now credit 500: 50000 + 500
        // = 50500.
        BankService.setGatewayPays(true);
        AddMoneySavingAcc paid = launch(AddMoneySavingAcc.class);
        await(() -> paid.findViewById(R.id.addMoney_btn).getVisibility() == View.VISIBLE);
        type(paid, R.id.addMoney_edit, "500");
        click(paid, R.id.addMoney_btn);
        loadPage(paid);
        assertEquals("Payment Success", answerDialog(DialogInterface.BUTTON_POSITIVE));
        assertEquals(50500.0, balance(1), 0.001);
    }

    @Test
    public void moneyTransferShowsTheAmountAfterItsFee() {
        MoneyTransferActivity transfer = launch(MoneyTransferActivity.class);
        type(transfer, R.id.mta_amount, "250");
        // An amount of 250 shows 240.0 after the fee, 10 in this case.
        assertEquals("240.0", text(transfer, R.id.mta_atbr));
        type(transfer, R.id.mta_amount, ".");
        // Input that is not a number, such as ".", clears the shown amount instead of showing an
        // error.
        assertEquals("", text(transfer, R.id.mta_atbr));
    }
}
