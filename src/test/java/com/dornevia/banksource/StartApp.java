/*
 * Shows the app's first screen once. It starts BankService, finds the manifest's launcher
 * activity, builds it and follows the activity it starts. It then prints that screen's visible
 * texts and saves the screen as a 720 by 1280 PNG. The native graphics mode is what lets the view
 * tree be drawn into a real bitmap.
 */
package com.dornevia.banksource;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import bankservice.BankService;

/**
 * The start (README): the bank service, then the manifest's launcher activity on a fresh install,
 * and the screen it opens, shown as its texts and as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Bank service at " + BankService.start());
        Application app = RuntimeEnvironment.getApplication();
        // Gives the installed package a signature, so that code reading the app's signatures finds
        // one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")));
        // Captures the android:name of the element that is directly followed by an intent-filter
        // whose first action is MAIN. The captured name is appended to the package, so the
        // manifest must use the short form that starts with a dot.
        Matcher launcher = Pattern.compile("android:name=\"([.\\w]+)\"[^>]*>\\s*<intent-filter>\\s*<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
        launcher.find();
        Class<? extends Activity> type = Class.forName("com.dornevia.banksource" + launcher.group(1)).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(type).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Only the activity that the launcher starts is built for display, and it gets that same
        // intent so its extras carry over.
        Activity first = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs the tasks posted to the main looper so the screen's views are filled before they
        // are read.
        ShadowLooper.idleMainLooper();
        System.out.println("First screen: " + first.getClass().getSimpleName());
        View root = first.getWindow().getDecorView();
        printTexts(root);
        // Measure and layout must run before draw, or the views would have no size; the EXACTLY
        // specs fix the screen at 720 by 1280.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, since FileOutputStream does not create
        // directories.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Walks the tree depth-first and prints each visible, non-empty TextView; buttons and edit
     * fields are included because they are TextView subclasses. An invisible or gone view hides
     * its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
