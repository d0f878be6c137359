/*
 * Employee home screen: it shows the stored employee name and code with entry animations and sends
 * taps to the collection, collection-report, employee-report and account-creation screens. Three
 * tiles get listeners in onCreate. The remaining entries go through collectPolicy, which passes
 * the tapped view's id to typeSelector. Each start checks read-storage permission and asks for it
 * if missing. The menu offers logout, which clears saved preferences and returns to SplashScreen.
 */
package com.dornevia.banksource.employee_activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.florent37.viewanimator.ViewAnimator;
import com.dornevia.banksource.R;
import com.dornevia.banksource.employee_activities.employeeCollection.CollectionSubmit;
import com.dornevia.banksource.employee_activities.employeeCollection.CollectionSubmitReport;
import com.dornevia.banksource.member_activities.SplashScreen;
import com.dornevia.banksource.utils.SavedPrefs;

public class Main2Activity extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout subCollection, empReport, subCollReport;
    TextView title, empName, empCode;
    Context context;
    /**
     * Holds the id of the last view passed to collectPolicy.
     */
    int id;
    Activity activity;
    private static final int STORAGE_PERMISSION_CODE = 1;

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        toolbar = findViewById(R.id.main2_toolbar);
        setSupportActionBar(toolbar);
        context = this;
        activity = this;
        title = toolbar.findViewById(R.id.collection_back);
        subCollection = findViewById(R.id.main2_submitCollection);
        subCollReport = findViewById(R.id.main2_submitCollectionReport);
        empReport = findViewById(R.id.main2_empReport);
        empName = findViewById(R.id.main2_empName);
        empCode = findViewById(R.id.main2_empCode);
        subCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CollectionSubmit.class));
            }
        });
        subCollReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, CollectionSubmitReport.class));
            }
        });
        empReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, EmployeeReport.class));
            }
        });
        // An empty title leaves only the toolbar's own views showing.
        setTitle("");
        empName.setText(SavedPrefs.getEmployeeName(context));
        empCode.setText(SavedPrefs.getEmployeeCode(context));
        // The name slides in from the left over 800 ms and the code rises from below over 1500 ms;
        // both fade in and dip to half scale on the way.
        ViewAnimator.animate(empName)
                .translationX(-1000f, 0f)
                .alpha(0, 1)
                .scale(1, 0.5f, 1)
                .accelerate()
                .duration(800)
                .start();
        ViewAnimator.animate(empCode)
                .translationY(1000f, 0f)
                .alpha(0, 1)
                .scale(1, 0.5f, 1)
                .accelerate()
                .duration(1500)
                .start();
    }

    /**
     * Takes the tapped view and routes by its id.
     */
    public void collectPolicy(View view) {
        id = view.getId();
        typeSelector(id);
    }

    /**
     * The first two cases open the same PolicyCodeActivity and differ only in extras: type 0 with
     * typeN "policy", and type 6 with typeN "loan". Each case finishes this activity, so back from
     * the target does not return here; EmployeeReport relaunches Main2Activity itself instead. An
     * id that matches no case does nothing.
     */
    public void typeSelector(int viewId) {
        Intent intent = new Intent(this, PolicyCodeActivity.class);
        switch (viewId) {
            case R.id.main2policy:
                intent.putExtra("type", 0);
                intent.putExtra("typeN", "policy");
                startActivity(intent);
                finish();
                break;
            case R.id.main2loan:
                intent.putExtra("type", 6);
                intent.putExtra("typeN", "loan");
                startActivity(intent);
                finish();
                break;
            case R.id.submit_to_sa:
                startActivity(new Intent(this, AccountNumberActivity.class));
                finish();
                break;
            case R.id.add_fd_account:
                startActivity(new Intent(this, AddNewFDActivity.class));
                finish();
                break;
            case R.id.add_rd_account:
                startActivity(new Intent(this, AddNewRDActivity.class));
                finish();
                break;
            case R.id.add_dd_account:
               startActivity(new Intent(this, AddNewDDActivity.class));
               finish();
               break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main2_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Clearing preferences removes the employee id, code and auth values that the other
        // screens read, and finishing prevents back from returning to this screen.
        if (id == R.id.main2logout) {
            SavedPrefs.clearPreferences(this);
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }

        // Every item is reported as handled, not only logout.
        return true;
    }

    @Override
    protected void onStart() {
        // Runs on every start, including returns from child screens, so a denied permission is
        // asked for again each time.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        }
        super.onStart();
    }

    private void requestStoragePermission() {
        // Rationale is true after an earlier denial, so an explanation dialog appears first;
        // cancel closes it without asking.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            //If the user has denied the permission previously your code will come to this block
            //Explain here why you need this permission
            new AlertDialog.Builder(context)
                    .setTitle("Permission needed")
                    .setMessage("Permission Require to Store the Data")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, new String[]
                                    {Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            //And finally ask for the permission
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        }
    }

    //This method will be called when the user will tap on allow or deny
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only reports the result; nothing else waits on this permission here.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                Toast.makeText(context, "For receipt download start it from settings", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
