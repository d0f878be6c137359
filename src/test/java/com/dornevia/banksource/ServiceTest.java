package com.dornevia.banksource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.view.WindowManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dornevia.banksource.kyc.OtpValidation;
import com.dornevia.banksource.kyc.UserMobileRegisterActivity;
import com.dornevia.banksource.member_activities.LoginActivity;
import com.dornevia.banksource.member_activities.SplashScreen;
import com.dornevia.banksource.type_login.LoginTypeActivity;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.utils.SavedPrefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import bankservice.BankService;

/** Runs each test against a freshly seeded bank service, from an empty session. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTest {

    /**
     * Order matters: a fresh service, then Glide and the saved session reset, then the providers
     * started as on a new process.
     */
    @Before
    public void startService() throws Exception {
        BankService.start();
        // each test is a fresh start of the app's process
        Glide.tearDown();
        Application app = RuntimeEnvironment.getApplication();
        // Clearing saved preferences means every test starts logged out.
        SavedPrefs.clearPreferences(app);
        // the phone starts the content providers the app declares
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Acquiring a client for each declared authority makes its provider start. Only that
            // start is wanted, so the client is closed right away.
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume, so it is visible and
        // interactive.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Opens the screen the activity started last, as the phone would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent, so each started screen can be followed once.
        // awaitStart only peeks, so follow can still take it afterwards.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return launch(expected, next);
    }

    /** Lets the service answer: runs the main looper until the condition holds (10 s at most). */
    protected static void await(BooleanSupplier condition) {
        // Wall-clock deadline. The condition is checked after each idle, so work already queued on
        // the main looper counts.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The pause lets background threads deliver the service's replies.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void awaitStart(Activity from, Class<? extends Activity> expected) {
        await(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(expected.getName());
        });
    }

    /**
     * setText fires the field's text watchers, as typing would.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        // a radio button or check box toggles with no listener of its own
        assertTrue(view.performClick() || view instanceof CompoundButton);
    }

    /** Clicks the view whose text this is (for views the code finds by no id). */
    protected static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull(text, view);
        // The found view must have a click listener of its own.
        assertTrue(view.performClick());
    }

    /**
     * Depth-first: the first match in child order wins. contentEquals also matches styled text.
     */
    protected static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Launcher, Member, a phone number: the OTP screen once the service has sent the SMS. */
    protected static OtpValidation openOtpScreen(String phone) {
        Application app = RuntimeEnvironment.getApplication();
        // the phone's part: an installed app has a signing certificate
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        LoginTypeActivity loginType = follow(launch(SplashScreen.class), LoginTypeActivity.class);
        click(loginType, R.id.loginType_member);
        UserMobileRegisterActivity register = follow(loginType, UserMobileRegisterActivity.class);
        // A 5-digit number is refused before the real one is typed.
        type(register, R.id.et_mobileNumber, "98765");
        click(register, R.id.bt_proceed);
        assertEquals("Enter the valid mobile number", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_mobileNumber, phone);
        click(register, R.id.bt_proceed);
        OtpValidation otp = follow(register, OtpValidation.class);
        // The screen is ready for input once it clears FLAG_NOT_TOUCHABLE on its window.
        await(() -> (otp.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
        return otp;
    }

    protected static String otpOf(String phone) {
        // The code sits at offsets 22 up to 34 of the service's SMS text, with any padding
        // trimmed.
        return BankService.lastSms(phone).substring(22, 34).trim();
    }

    protected static void loginWithTypedOtp(OtpValidation otp, String phone, Class<? extends Activity> next) {
        type(otp, R.id.et_otpNumber, otpOf(phone));
        click(otp, R.id.otp_validation_button);
        awaitStart(otp, next);
    }

    /** Logs a member in by phone and OTP, as a user does from the launcher, and opens home. */
    protected static MainActivity loginMemberByOtp(String phone) {
        OtpValidation otp = openOtpScreen(phone);
        loginWithTypedOtp(otp, phone, MainActivity.class);
        MainActivity main = follow(otp, MainActivity.class);
        // Login counts as finished once a saving id has been saved.
        await(() -> !SavedPrefs.getSavingId(main).isEmpty());
        return main;
    }

    /** Logs a member in by member code and password, as LoginActivity does, and opens home. */
    protected static MainActivity loginMember(String code, String password) {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_user_id, code);
        type(login, R.id.login_password, password);
        click(login, R.id.login_btn);
        awaitStart(login, MainActivity.class);
        MainActivity main = follow(login, MainActivity.class);
        await(() -> !SavedPrefs.getSavingId(main).isEmpty());
        return main;
    }

    /** Waits for an alert dialog and taps one of its buttons; returns its message. */
    protected static String answerDialog(int which) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message view is looked up before the button is tapped.
        TextView message = dialog.findViewById(android.R.id.message);
        // Screens show either the androidx or the framework AlertDialog, so both are handled.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        ShadowLooper.idleMainLooper();
        // Returns null when the dialog has no message view.
        return message == null ? null : message.getText().toString();
    }

    /** Lays out the screen (the phone draws it) until it shows this text, in a list row too. */
    protected static void awaitShown(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        await(() -> {
            // Laid out 720 wide and up to 4000 tall. List rows are created only by layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 720, root.getMeasuredHeight());
            return withText(root, text) != null;
        });
    }

    /** Taps the list row that shows this text. */
    protected static void clickItem(Activity activity, String text) {
        awaitShown(activity, text);
        View view = withText(activity.getWindow().getDecorView(), text);
        // Climbs from the text view to the nearest ancestor that has a click listener, which is
        // the row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /** Waits for the picker dialog the screen shows and taps the row with this text. */
    protected static void pick(String text) {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return false;
            }
            View root = dialog.getWindow().getDecorView();
            // Picker dialogs are laid out 720 wide and up to 1280 tall so their rows exist.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 720, root.getMeasuredHeight());
            return withText(root, text) != null;
        });
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        // Idling lets the screen react to the pick before the next step.
        ShadowLooper.idleMainLooper();
    }

    /** Taps a date field and sets the date in the picker it opens (month from 0). */
    protected static void setDate(Activity screen, int field, int year, int month, int day) {
        click(screen, field);
        ShadowLooper.idleMainLooper();
        // The field must open a DatePickerDialog as the latest dialog, or this cast fails.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity activity, int id) {
        // Returns the shown text, which is "" for an empty field.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
