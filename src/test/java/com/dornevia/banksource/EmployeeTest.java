/*
 * Signs in as employee E101 and runs each employee screen against the bank service. The tests
 * check toasts, started screens, the service's stored state and the PDFs the phone is asked to
 * download. Screens with no caller in the app get their extras straight from the service through
 * serviceTable. Several tests start from member 1's savings at 50000 and use the seeded policies
 * RD0001, LN0001 and LT0001.
 */
package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dornevia.banksource.employee_activities.AccountNumberActivity;
import com.dornevia.banksource.employee_activities.AddNewDDActivity;
import com.dornevia.banksource.employee_activities.AddNewFDActivity;
import com.dornevia.banksource.employee_activities.AddNewRDActivity;
import com.dornevia.banksource.employee_activities.DD_RD_Collection;
import com.dornevia.banksource.employee_activities.DdCollection;
import com.dornevia.banksource.employee_activities.DepositMoneyActivity;
import com.dornevia.banksource.employee_activities.EmployeeReport;
import com.dornevia.banksource.employee_activities.LoanCollection;
import com.dornevia.banksource.employee_activities.Main2Activity;
import com.dornevia.banksource.employee_activities.PolicyCodeActivity;
import com.dornevia.banksource.employee_activities.Type2EmiCollection;
import com.dornevia.banksource.employee_activities.employeeCollection.CollectionSubmit;
import com.dornevia.banksource.employee_activities.employeeCollection.CollectionSubmitReport;
import com.dornevia.banksource.type_login.EmployeeLoginNewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Scanner;

import bankservice.BankService;

public class EmployeeTest extends ServiceTest {

    /**
     * Logs in through the form, waits for the home screen to start and grants storage permission
     * before following to it.
     */
    private static Main2Activity loginEmployee() {
        EmployeeLoginNewActivity login = launch(EmployeeLoginNewActivity.class);
        type(login, R.id.empLogin_user_id, "E101");
        type(login, R.id.empLogin_password, "mohan@123");
        click(login, R.id.empLogin_btn);
        awaitStart(login, Main2Activity.class);
        // the phone: the employee allowed storage for receipts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return follow(login, Main2Activity.class);
    }

    /** The service's answer to a call, as a screen that has no caller in the app gets its extras. */
    private static String serviceTable(String call) throws Exception {
        // Calls the service at bank.server directly, without the app's headers, and returns the
        // Table array as JSON text.
        try (InputStream in = new URL(System.getProperty("bank.server") + "/android.asmx/" + call).openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("Table").toString();
        }
    }

    /** The file the phone's DownloadManager was asked for, fetched from the service. */
    private static String downloaded(Activity screen) throws Exception {
        // Waits for any download request, then scans ids upward from 0 to the first one that holds
        // a request.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) screen.getSystemService(Activity.DOWNLOAD_SERVICE));
        await(() -> downloads.getRequestCount() > 0);
        DownloadManager.Request request = null;
        for (long id = 0; request == null; id++) {
            request = downloads.getRequest(id);
        }
        String uri = shadowOf(request).getUri().toString();
        assertTrue(uri, uri.contains("/TempPdf/"));
        // The host is swapped for bank.server as the app's request queue does it; ISO-8859-1 maps
        // each byte to one char, so the PDF's binary parts survive as text.
        try (InputStream in = new URL(uri.replaceFirst("^https?://[^/]+", System.getProperty("bank.server"))).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    private static void opens(Activity from, int button, Class<? extends Activity> screen) {
        click(from, button);
        // Checks only the class of the next started activity, not its extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void employeeHomeOpensEachScreen() {
        Main2Activity home = loginEmployee();
        assertEquals("Mohan Das", text(home, R.id.main2_empName));
        opens(home, R.id.main2policy, PolicyCodeActivity.class);
        // The policy and loan buttons open the same search screen.
        opens(home, R.id.main2loan, PolicyCodeActivity.class);
        opens(home, R.id.submit_to_sa, AccountNumberActivity.class);
        opens(home, R.id.add_fd_account, AddNewFDActivity.class);
        opens(home, R.id.add_rd_account, AddNewRDActivity.class);
        opens(home, R.id.add_dd_account, AddNewDDActivity.class);
        opens(home, R.id.main2_submitCollection, CollectionSubmit.class);
        opens(home, R.id.main2_submitCollectionReport, CollectionSubmitReport.class);
        opens(home, R.id.main2_empReport, EmployeeReport.class);

        AddNewFDActivity fd = launch(AddNewFDActivity.class);
        // Back from the FD form returns to the employee home.
        fd.onBackPressed();
        follow(fd, Main2Activity.class);
    }

    @Test
    public void employeeCollectsRdInstallmentsFromSavings() throws Exception {
        Main2Activity home = loginEmployee();
        click(home, R.id.main2policy);
        PolicyCodeActivity search = follow(home, PolicyCodeActivity.class);
        click(search, R.id.policy_code_rd);
        type(search, R.id.policy_code_et, "RD9999");
        click(search, R.id.policy_code_btn);
        // An unknown code gives a toast; the name search then lists RD0001.
        awaitToast("Enter a valid Policy Code");
        type(search, R.id.policy_member_name, "asha");
        click(search, R.id.policy_member_btn);
        awaitShown(search, "RD0001");
        clickItem(search, "View");
        awaitStart(search, DD_RD_Collection.class);
        DD_RD_Collection collect = follow(search, DD_RD_Collection.class);
        await(() -> "Asha Verma".equals(text(collect, R.id.pdrc_member_name)));
        type(collect, R.id.pdrc_noi, "1");
        click(collect, R.id.pdrc_show_details_btn);
        // Waits until Show Details has filled its fields, the member's balance included.
        await(() -> "3".equals(text(collect, R.id.pdrc_si)) && !text(collect, R.id.pdrc_ac_b).isEmpty());
        click(collect, R.id.pdrc_pm);
        pick("Saving Account");
        // Choosing "Saving Account" shows the savings block, as DD_RD_Collection.setValues does
        // for mode 3.
        assertEquals(View.VISIBLE, collect.findViewById(R.id.pdrc_saving).getVisibility());
        // The payable is read off the screen without its "₹ " prefix, to check the drop in the
        // balance.
        double payable = Double.parseDouble(text(collect, R.id.pdrc_pa).replace("₹ ", ""));
        clickText(collect.getWindow().getDecorView(), "Save");
        awaitToast("1 installment(s) of RD0001 received");
        follow(collect, Main2Activity.class);
        // RD0001 shows 4 paid after this one installment.
        assertEquals(4, DepositTest.policy("RD0001").getInt("Paid"));
        assertEquals(50000.0 - payable, DepositTest.balance(1), 0.001);
    }

    @Test
    public void employeeCollectsALoanEmiAndGetsTheReceipt() throws Exception {
        Main2Activity home = loginEmployee();
        click(home, R.id.main2loan);
        PolicyCodeActivity search = follow(home, PolicyCodeActivity.class);
        type(search, R.id.policy_code_et, "LN0001");
        click(search, R.id.policy_code_btn);
        awaitStart(search, DdCollection.class);
        DdCollection collect = follow(search, DdCollection.class);
        await(() -> "Asha Verma".equals(text(collect, R.id.loanc_member_name)));
        clickText(collect.getWindow().getDecorView(), "Save");
        // Saving without an installment count is refused before any request.
        assertEquals("Enter No. of Installment.", ShadowToast.getTextOfLatestToast());
        type(collect, R.id.loanc_noe, "2");
        clickText(collect.getWindow().getDecorView(), "Show Details");
        await(() -> "2".equals(text(collect, R.id.loanc_se)));
        // After Show Details for 2 installments the late fee reads 44.8. Typing 4.8 into the field
        // beside it brings the payable to 2280.0 and the receipt's late fee to 40.0.
        assertEquals("₹ 44.8", text(collect, R.id.loanc_lf));
        type(collect, R.id.loanc_lfr, ".");
        type(collect, R.id.loanc_lfr, "4.8");
        assertEquals(2280.0, Double.parseDouble(text(collect, R.id.loanc_pa).replace("₹ ", "")), 0.001);
        click(collect, R.id.loanc_pm);
        pick("Saving Account");
        await(() -> !text(collect, R.id.loanc_ac_b).isEmpty());
        clickText(collect.getWindow().getDecorView(), "Save");
        awaitToast("2 installment(s) of LN0001 received");
        // The receipt PDF is fetched from the URL the app gave DownloadManager.
        String pdf = downloaded(collect);
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("LN0001") && pdf.contains("Installment 4")
                && pdf.contains("late fee Rs. 40.0") && pdf.contains("Paid Rs. 2280.0"));
        assertEquals(4, BankService.state().getJSONArray("loans").getJSONObject(0).getInt("Paid"));
        // Member 1's savings fall from 50000 by the 2280.0 paid.
        assertEquals(50000.0 - 2280.0, DepositTest.balance(1), 0.001);
    }

    @Test
    public void employeeCollectsOnAType2LoanWithinTheDailyLimit() throws Exception {
        Main2Activity home = loginEmployee();
        // Type2EmiCollection has no caller in the app, so its extras are built from the service's
        // loan detail.
        Intent open = new Intent(home, Type2EmiCollection.class).putExtra("title", "Type 2 EMI")
                .putExtra("json", serviceTable("GetLoanWoEMIDetail?PolicyCode=LT0001"));
        Type2EmiCollection collect = launch(Type2EmiCollection.class, open);
        await(() -> "Sunita Devi".equals(text(collect, R.id.t2c_member_name)));
        click(collect, R.id.t2c_pm);
        pick("Bank");
        clickText(collect.getWindow().getDecorView(), "Show Details");
        // Show Details brings the remaining amount for LT0001 to ₹ 10000.0.
        await(() -> "₹ 10000.0".equals(text(collect, R.id.t2c_rem_a)));
        type(collect, R.id.t2c_rec_a, ".");
        type(collect, R.id.t2c_rec_a, "3000");
        type(collect, R.id.t2c_ref_n, "UTR123");
        type(collect, R.id.t2c_ref_d, "1-December-2026");
        click(collect, R.id.t2c_save_btn);
        // Bank mode is refused with a toast while any required field is still empty.
        assertEquals("Please Complete All Fields.", ShadowToast.getTextOfLatestToast());
        // from savings that cover the amount received, though not the whole outstanding
        BankService.state().getJSONArray("savings").getJSONObject(2).put("Balance", 5000);
        click(collect, R.id.t2c_pm);
        pick("Saving Account");
        await(() -> !text(collect, R.id.t2c_ac_b).isEmpty());
        type(collect, R.id.t2c_rec_a, "60000");
        // With 5000 in savings, receiving 60000 hides Save, and 3000 shows it again.
        assertEquals(View.GONE, collect.findViewById(R.id.t2c_save_btn).getVisibility());
        type(collect, R.id.t2c_rec_a, "3000");
        assertEquals(View.VISIBLE, collect.findViewById(R.id.t2c_save_btn).getVisibility());
        click(collect, R.id.t2c_save_btn);
        awaitStart(collect, Main2Activity.class);
        // The outstanding amount drops below 10000.0 once the 3000 is collected.
        assertTrue(BankService.state().getJSONArray("loans").getJSONObject(1).getDouble("Outstanding") < 10000.0);
        // 5000 minus the 3000 received leaves 2000.
        assertEquals(2000.0, DepositTest.balance(3), 0.001);
        assertTrue(serviceTable("EmployeeCollectionVerify?EmployeeId=11&CollectionDate=" + LocalDate.now()).contains("47000"));
        click(home, R.id.main2_empReport);
        EmployeeReport report = follow(home, EmployeeReport.class);
        reportFor(report, R.id.epr_loan, LocalDate.now());
        // The employee's loan report for today must list the 3000.0 taken on LT0001.
        assertTrue(downloaded(report).contains("LT0001: 3000.0"));
    }

    @Test
    public void employeeDepositsIntoASavingAccount() throws Exception {
        Main2Activity home = loginEmployee();
        click(home, R.id.submit_to_sa);
        AccountNumberActivity account = follow(home, AccountNumberActivity.class);
        type(account, R.id.account_no_et, "SB9999");
        click(account, R.id.account_no_btn);
        // An unknown account number is answered with a toast.
        awaitToast("Account does not exist.");
        type(account, R.id.account_no_et, "SB1002");
        click(account, R.id.account_no_btn);
        awaitStart(account, DepositMoneyActivity.class);
        DepositMoneyActivity deposit = follow(account, DepositMoneyActivity.class);
        await(() -> "Ravi Kumar".equals(text(deposit, R.id.dm_ahn)));
        type(deposit, R.id.dm_amount, "1500");
        clickText(deposit.getWindow().getDecorView(), "Deposit Money");
        // A deposit is refused until a date is set.
        assertEquals("Please select a date", ShadowToast.getTextOfLatestToast());
        // Months are zero-based here, so 11 is December, stored as "2026-12-01".
        deposit.onDateSet(null, 2026, 11, 1);
        clickText(deposit.getWindow().getDecorView(), "Deposit Money");
        awaitToast("₹ 1500.0 deposited to SB1002");
        // The balance rises by the 1500 deposited, to 6500.
        assertEquals(6500.0, DepositTest.balance(2), 0.001);
        JSONArray transactions = BankService.state().getJSONArray("transactions");
        assertEquals("2026-12-01", transactions.getJSONObject(transactions.length() - 1).getString("Date"));
    }

    /**
     * Fills and saves the DD form, or its RD subclass, for member M1002 paying cash. Returns the
     * new policy code, which must appear in the message shown after the save.
     */
    private static <T extends AddNewDDActivity> String openDepositFor(T form, String plan) {
        // Branch and application fee must be loaded before the member search.
        await(() -> "Supaul Main".equals(text(form, R.id.andd_branch)) && !text(form, R.id.andd_application_fee).isEmpty());
        type(form, R.id.andd_member_code, "M1002");
        click(form, R.id.andd_member_search);
        await(() -> "Ravi Kumar".equals(text(form, R.id.andd_member_name)));
        click(form, R.id.andd_plan);
        pick(plan);
        await(() -> !text(form, R.id.andd_policy_code).isEmpty() && !text(form, R.id.andd_duration).isEmpty());
        click(form, R.id.andd_relationship);
        pick("Mother");
        click(form, R.id.andd_relation_with_nominee);
        pick("Mother");
        click(form, R.id.andd_pay_mode);
        pick("Cash");
        type(form, R.id.andd_nomi_name, "Geeta Devi");
        type(form, R.id.andd_nominee_contact, "9876500077");
        type(form, R.id.andd_benef_name, "Geeta Devi");
        type(form, R.id.andd_installment_amount, "200");
        click(form, R.id.andd_install_search);
        await(() -> !text(form, R.id.andd_maturity_amount).isEmpty());
        String code = text(form, R.id.andd_policy_code);
        click(form, R.id.andd_save_btn);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(answerDialog(DialogInterface.BUTTON_NEGATIVE).contains(code));
        return code;
    }

    @Test
    public void employeeOpensADdThenFindsItByCodeAndName() throws Exception {
        Main2Activity home = loginEmployee();
        click(home, R.id.add_dd_account);
        String code = openDepositFor(follow(home, AddNewDDActivity.class), "DD12");
        // The new DD is found both by its code and by a name search.
        assertTrue(serviceTable("GetPolicyDetail?PolicyCode=" + code + "&PolicyTypeId=3&BranchId=1").contains(code));
        assertTrue(serviceTable("SearchPolicyListByName?Search=ravi&PolicyTypeId=3").contains(code));
    }

    @Test
    public void employeeOpensAnRd() throws Exception {
        Main2Activity home = loginEmployee();
        click(home, R.id.add_rd_account);
        AddNewRDActivity form = follow(home, AddNewRDActivity.class);
        String code = openDepositFor(form, "RD12");
        assertEquals(2, DepositTest.policy(code).getInt("PlanTypeId"));
        // 12 monthly installments of 200 at 6.5%, as the RD list shows it
        assertEquals("2484.5", text(form, R.id.andd_maturity_amount));
        // The service stores the same 2484.5 as MAmount for the new RD.
        assertTrue(serviceTable("GetPolicyDetail?PolicyCode=" + code + "&PolicyTypeId=2").contains("\"MAmount\":2484.5"));
    }

    private static void reportFor(EmployeeReport report, int type, LocalDate day) {
        click(report, R.id.empReport_choosePolicy);
        click(ShadowDialog.getLatestDialog().findViewById(type));
        // The month is passed zero-based, so 2020-01-01 goes in as month 0.
        setDate(report, R.id.empReport_chooseDate, day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(report, R.id.empReport_submitBtn);
    }

    @Test
    public void employeeReportDownloadsTheDaysCollections() throws Exception {
        Main2Activity home = loginEmployee();
        // today's collection by this employee, as the collection screen saves it
        serviceTable("SaveEmployeePolicyInstallment?PolicyId=201&NoOfInstallment=1&PayableAmount=1000&PayModeid=1&EmployeeId=11&ReceiveDate=" + LocalDate.now());
        click(home, R.id.main2_empReport);
        EmployeeReport report = follow(home, EmployeeReport.class);
        reportFor(report, R.id.epr_rd, LocalDate.of(2020, 1, 1));
        // A day with no collections gives "Receipt not Found" instead of a download.
        awaitToast("Receipt not Found");
        reportFor(report, R.id.epr_rd, LocalDate.now());
        String pdf = downloaded(report);
        // Today's report includes the RD0001 installment seeded above.
        assertTrue(pdf.contains("Collection report E101") && pdf.contains("RD0001"));
    }

    @Test
    public void collectionEntryShowsInTheReportUntilVerified() {
        Main2Activity home = loginEmployee();
        click(home, R.id.main2_submitCollection);
        CollectionSubmit submit = follow(home, CollectionSubmit.class);
        type(submit, R.id.collSubmit_amount, "2500");
        click(submit, R.id.collSubmit_btn);
        // A Column1 of 1 in the answer closes the screen, seen here through isFinishing.
        awaitToast("Collection of ₹ 2500.0 submitted");
        assertTrue(submit.isFinishing());
        click(home, R.id.main2_submitCollectionReport);
        CollectionSubmitReport report = follow(home, CollectionSubmitReport.class);
        // The amount appears as "2500.0" because the report turns the number into text with
        // String.valueOf.
        awaitShown(report, "2500.0");
        TextView verified = report.findViewById(R.id.collRep_IsVerified);
        // The verification state is drawn as a left icon on its text.
        assertNotNull(verified.getCompoundDrawables()[0]);
    }

    @Test
    public void loanCollectionShowsTheLoanAndItsLateFee() throws Exception {
        Main2Activity home = loginEmployee();
        LoanCollection collect = launch(LoanCollection.class, new Intent(home, LoanCollection.class).putExtra("title", "Loan Installments")
                .putExtra("json", serviceTable("GetLoanDetail?PolicyCode=LN0001")));
        await(() -> "Asha Verma".equals(text(collect, R.id.loanc_member_name)));
        assertEquals("LN12", text(collect, R.id.loanc_plan));
        type(collect, R.id.loanc_noe, "1");
        clickText(collect.getWindow().getDecorView(), "Show Details");
        // Only the ₹ prefix of the late fee is checked, not its value.
        await(() -> text(collect, R.id.loanc_lf).startsWith("₹"));
    }
}
