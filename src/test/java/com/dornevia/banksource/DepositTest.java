/*
 * Drives the member's FD and RD opening screens against the bank service and checks the service's
 * stored state afterwards. The helpers read that state directly: balance by member id, and policy
 * by code. Both tests log in by OTP as the same member, fill the shared form through fillForm and
 * answer the save dialogs.
 */
package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.OpenFdByMember;
import com.dornevia.banksource.member_activities.OpenRdByMember;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import bankservice.BankService;

public class DepositTest extends ServiceTest {

    static double balance(int memberId) throws Exception {
        // Savings rows are read by position, so member id 1 is the first row.
        return BankService.state().getJSONArray("savings").getJSONObject(memberId - 1).getDouble("Balance");
    }

    static JSONObject policy(String code) throws Exception {
        JSONArray policies = BankService.state().getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            if (policies.getJSONObject(i).getString("PolicyCode").equals(code)) {
                return policies.getJSONObject(i);
            }
        }
        // Returns null when no policy has the code; the RD test reports that through
        // assertNotNull.
        return null;
    }

    /** The FD form as the member fills it, up to a calculated amount. */
    private static void fillForm(OpenFdByMember form, String plan, String amount) {
        // The fee and the balance must be loaded before a plan is chosen; the plan then fills the
        // policy code and duration.
        await(() -> !text(form, R.id.open_fd_application_fee).isEmpty() && !text(form, R.id.open_fd_save_acb).isEmpty());
        click(form, R.id.open_fd_plan);
        pick(plan);
        await(() -> !text(form, R.id.open_fd_policy_code).isEmpty() && !text(form, R.id.open_fd_duration).isEmpty());
        click(form, R.id.open_fd_relationship);
        pick("Son");
        click(form, R.id.open_fd_relation_with_nominee);
        pick("Son");
        type(form, R.id.open_fd_nomi_name, "Rohan Verma");
        type(form, R.id.open_fd_benef_name, "Rohan Verma");
        type(form, R.id.open_fd_installment_amount, amount);
        click(form, R.id.open_fd_install_search);
        await(() -> !text(form, R.id.open_fd_maturity_amount).isEmpty());
    }

    @Test
    public void memberOpensAnFdPaidFromSavings() throws Exception {
        MainActivity main = loginMemberByOtp("9876500001");
        click(main, R.id.main_linear_fix_deposit);
        OpenFdByMember form = follow(main, OpenFdByMember.class);
        fillForm(form, "FD12", "60000");
        click(form, R.id.open_fd_save_btn);
        // The first save fails on the missing nominee contact, the second on the balance, because
        // 60000 is more than the member holds.
        assertEquals("Enter Contact Amount", ShadowToast.getTextOfLatestToast());
        type(form, R.id.open_fd_nominee_contact, "9876500011");
        click(form, R.id.open_fd_save_btn);
        assertEquals("You Don't have Sufficient Amount", ShadowToast.getTextOfLatestToast());

        type(form, R.id.open_fd_installment_amount, "10000");
        click(form, R.id.open_fd_install_search);
        await(() -> text(form, R.id.open_fd_maturity_amount).equals("10700.0"));
        // The payable is 100 above the 10000 installment, and the balance falls from 50000 by that
        // payable to 39900.
        assertEquals("10100.0", text(form, R.id.open_fd_payable_amount));
        String code = text(form, R.id.open_fd_policy_code);
        click(form, R.id.open_fd_save_btn);
        // The positive button confirms the save; the negative one closes the result message, whose
        // text is returned.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        String said = answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(said, said.contains(code) && said.contains("taken from saving account"));
        assertEquals(39900.0, balance(1), 0.001);
        // A policy opened from the FD form is stored with plan type 1.
        assertEquals(1, policy(code).getInt("PlanTypeId"));
    }

    @Test
    public void memberOpensAnRdSavedAsRecurring() throws Exception {
        MainActivity main = loginMemberByOtp("9876500001");
        click(main, R.id.main_linear_recurring_deposit);
        OpenRdByMember form = follow(main, OpenRdByMember.class);
        fillForm(form, "RD12", "500");
        // 12 monthly installments of 500 at 6.5%, the maturity the service keeps for the RD
        assertEquals("6211.25", text(form, R.id.open_fd_maturity_amount));
        type(form, R.id.open_fd_nominee_contact, "9876500011");
        String code = text(form, R.id.open_fd_policy_code);
        click(form, R.id.open_fd_save_btn);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // After the save, the RD form starts itself again.
        follow(form, OpenRdByMember.class);
        JSONObject rd = policy(code);
        assertNotNull(code, rd);
        // The RD override saves with plan type 2 and the plan's 12 installments.
        assertEquals(2, rd.getInt("PlanTypeId"));
        assertEquals(12, rd.getInt("Installments"));
    }
}
