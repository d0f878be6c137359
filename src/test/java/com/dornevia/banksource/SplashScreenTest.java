/*
 * Checks where SplashScreen sends the user as saved preferences build up. With no session it goes
 * to LoginTypeActivity, with a session as login type 2 to Main2Activity, with type 1 and a member
 * id to MainActivity, and once a pass code is saved to PassCodeActivity. Preferences persist
 * between launches, so each case adds to the state left by the previous one.
 */
package com.dornevia.banksource;

import android.content.Context;

import com.dornevia.banksource.biometric.PassCodeActivity;
import com.dornevia.banksource.employee_activities.Main2Activity;
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.member_activities.SplashScreen;
import com.dornevia.banksource.type_login.LoginTypeActivity;
import com.dornevia.banksource.utils.SavedPrefs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashScreenTest extends ServiceTest {

    @Test
    public void launcherOpensTheScreenForTheSession() {
        Context context = RuntimeEnvironment.getApplication();
        follow(launch(SplashScreen.class), LoginTypeActivity.class);

        SavedPrefs.setLoginStatus(context, true);
        SavedPrefs.setLoginAs(context, 2);
        follow(launch(SplashScreen.class), Main2Activity.class);

        SavedPrefs.setLoginAs(context, 1);
        SavedPrefs.setMemberId(context, "1");
        follow(launch(SplashScreen.class), MainActivity.class);

        SavedPrefs.setPassCode(context, "2468");
        follow(launch(SplashScreen.class), PassCodeActivity.class);
    }
}
