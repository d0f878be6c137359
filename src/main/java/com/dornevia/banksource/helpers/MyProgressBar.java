/*
 * Blocks input while work runs. Each show method makes the view with id progress_bar visible and
 * sets FLAG_NOT_TOUCHABLE on the activity's window. Each hide method sets that view to GONE and
 * clears the flag. The flag is one window bit, not a counter, so a single hide or enableViews call
 * brings touch back even if several shows overlapped.
 */
package com.dornevia.banksource.helpers;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.dornevia.banksource.R;

public class MyProgressBar {

    /**
     * Finds the bar under the given view instead of the whole activity; the window flag is set the
     * same way.
     */
    public static void showFragmentProgress(View view, Activity activity){
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void hideFragmentProgress(View view, Activity activity){
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void showProgress(Activity activity){
        activity.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void hideProgress(Activity activity){
        activity.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Only toggles the touch flag and leaves the bar's visibility as it is.
     */
    public static void disableViews(Activity activity) {
        activity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    public static void enableViews(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
