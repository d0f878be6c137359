/*
 * Lets an employee pick a report type and a date, asks the server for a receipt file name,
 * downloads that PDF with the system DownloadManager and opens it in a viewer app. Taps on the two
 * picker fields and the submit button all go through onClick. The policy dialog fills policyType
 * and the date listener fills reportDate, and fetchPolicyReport reads both. A good response calls
 * downloadFile, which stores the download id, and the receiver registered in onCreate matches
 * finished downloads against that id before handing the file to openDownloadedAttachment and
 * openDownloadedAttach. Opening the file sets returnToMain, so when the user comes back, onResume
 * sends them to Main2Activity and closes this screen.
 */
package com.dornevia.banksource.employee_activities;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeReport extends AppCompatActivity implements View.OnClickListener {
    Toolbar toolbar;
    TextView choosePolicy, chooseDate;
    Button btnSubmit;
    Calendar myCalender;
    /**
     * reportDate holds the literal text "null" and policyType holds "0" until the user chooses a
     * value. onClick tests for exactly these values to block submit, so a change to either
     * starting value must also be made there.
     */
    String reportDate = "null", policyType = "0", receiptNumber;
    DownloadManager downloadManager;
    /**
     * Written by downloadFile and read by the receiver and getDownloadStatus. Only the most
     * recently enqueued download is tracked, so an earlier one finishing is ignored.
     */
    private long downloadId;
    Activity activity;
    Context context;
    Dialog policyDialog;
    Uri uri;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to the storage
     * request.
     */
    private static final int STORAGE_PERMISSION_CODE = 1;
    /**
     * Set to 1 once a downloaded file is handed to a viewer; onResume then leaves for
     * Main2Activity.
     */
    int returnToMain = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_report);
        context = this;
        activity = this;
        toolbar = findViewById(R.id.empReport_Toolbar);
        toolbar.setTitle("Employee Report");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myCalender = Calendar.getInstance();
        choosePolicy = findViewById(R.id.empReport_choosePolicy);
        chooseDate = findViewById(R.id.empReport_chooseDate);
        btnSubmit = findViewById(R.id.empReport_submitBtn);
        choosePolicy.setOnClickListener(this);
        chooseDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // This catches every completed download on the device; the id check below keeps only the
        // one this screen enqueued.
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The default of -1 applies when the extra is absent, and it matches no id
                // returned by enqueue.
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (id == downloadId) {
                    // The completion broadcast also arrives for failed downloads, so the status is
                    // read back from DownloadManager before trying to open anything.
                    if (getDownloadStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                        Toast.makeText(context, "Opening File", Toast.LENGTH_SHORT).show();
                        openDownloadedAttachment(context, downloadId);
                    } else {
                        MyProgressBar.hideProgress(activity);
                        Toast.makeText(context, "Not", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        registerReceiver(receiver, filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * DatePicker months are zero-based, so one is added. For day 5 of month index 2 in year Y, the
     * field shows "05-03-Y" while reportDate holds "Y-03-05" for the request.
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String dayVal;
            String monthVal;
            if (month + 1 < 10) {
                monthVal = "0" + (month + 1);
            } else {
                monthVal = String.valueOf(month + 1);
            }
            if (dayOfMonth < 10) {
                dayVal = "0" + dayOfMonth;
            } else {
                dayVal = String.valueOf(dayOfMonth);
            }
            String showVal = dayVal + "-" + monthVal + "-" + year;
            chooseDate.setText(showVal);
            // reportDate is the value onClick tests and fetchPolicyReport puts into the request.
            reportDate = year + "-" + monthVal + "-" + dayVal;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empReport_chooseDate:
                // The dialog opens on the date in myCalender, which is set once in onCreate and is
                // not moved by a selection, so reopening it starts at today again rather than at
                // the chosen date.
                DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                        datePickerListener, myCalender.get(Calendar.YEAR),
                        myCalender.get(Calendar.MONTH), myCalender.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                break;
            case R.id.empReport_choosePolicy:
                showDialog();
                break;
            case R.id.empReport_submitBtn:
                // The policy is checked before the date, so with neither chosen only "Select
                // Policy" is shown.
                if (policyType.equals("0")) {
                    Toast.makeText(context, "Select Policy", Toast.LENGTH_SHORT).show();
                } else {
                    if (reportDate.equals("null")) {
                        Toast.makeText(context, "Choose Date", Toast.LENGTH_SHORT).show();
                    } else {
                        fetchPolicyReport();
                    }
                }
                break;
        }
    }

    /**
     * Builds a new Dialog on each call. Each option writes both the visible label and the
     * policyType code sent to the server (DD "3", RD "2", Loan "6"), then dismisses the dialog.
     */
    private void showDialog() {
        policyDialog = new Dialog(context);
        policyDialog.setContentView(R.layout.content_employee_report);
        TextView dd = policyDialog.findViewById(R.id.epr_dd);
        TextView rd = policyDialog.findViewById(R.id.epr_rd);
        TextView loan = policyDialog.findViewById(R.id.epr_loan);
        policyDialog.show();
        dd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePolicy.setText("DD Report");
                policyType = "3";
                policyDialog.dismiss();
            }
        });
        rd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePolicy.setText("RD Report");
                policyType = "2";
                policyDialog.dismiss();
            }
        });
        loan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePolicy.setText("Loan Report");
                policyType = "6";
                policyDialog.dismiss();
            }
        });
    }

    private void fetchPolicyReport() {
        // Every path through the response or error listener hides this progress indicator again.
        MyProgressBar.showProgress(activity);
        // reportDate is already in year-month-day order, and policyType is one of the codes set in
        // showDialog.
        String url = "https://bank.example/android.asmx/GetMobileRdList?EmployeeId=" + SavedPrefs.getEmployeeId(context) + "&date=" + reportDate + "&PolicyType=" + policyType;
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Policy Response", response);
                MyProgressBar.hideProgress(activity);
                try {
                    // An empty body counts as no receipt. Otherwise the body must be an object
                    // with a "Table" array, and only the first row's "Column1" is used, as the PDF
                    // name under TempPdf. A missing Table or an empty array throws JSONException,
                    // which is caught below; progress is hidden and no message is shown.
                    if (!response.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        JSONObject jo = jsonArray.getJSONObject(0);
                        receiptNumber = jo.optString("Column1");
                        // Permission is checked only after the server has replied. If it is
                        // missing, the request is made but nothing resumes the download
                        // afterwards, so the user has to submit again.
                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            String receiptPath = "https://bank.example/TempPdf/" + receiptNumber;
                            Log.d("Slip", receiptPath);
                            String empCode = SavedPrefs.getEmployeeCode(context);
                            // Progress is shown again to cover the download, which finishes
                            // asynchronously in the receiver.
                            MyProgressBar.showProgress(activity);
                            downloadFile(null, receiptPath, empCode + ".pdf");
                        } else {
                            MyProgressBar.hideProgress(activity);
                            requestStoragePermission();
                        }
                    } else {
                        MyProgressBar.hideProgress(activity);
                        Toast.makeText(context, "Receipt not Found", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyError(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        // 30 s timeout with one retry; a backoff multiplier of 1.0 means the retry also waits
        // about 30 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up the tracked download by id. If the cursor has no row, 1000 is returned, which is
     * not STATUS_SUCCESSFUL, so the receiver takes its failure branch.
     */
    private int getDownloadStatus() {
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(downloadId);
        Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(q);
        if (c.moveToFirst()) {
            return c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        }
        return 1000;
    }

    /**
     * The filename argument is used only as the notification title. The file itself is always
     * written as BankFile.pdf in the app's external Downloads directory, so each report replaces
     * the previous one of that name.
     */
    public void downloadFile(View view, String receiptPath, String filename) {
        Toast.makeText(context, "File Download Start Automatically", Toast.LENGTH_SHORT).show();
        uri = Uri.parse(receiptPath); // Path where you want to download file.
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(filename);  // This will be display as the file name in the notification.
        // This will be display in notification below the file name.
        request.setDescription("File Download");
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "BankFile.pdf"); // Storage directory path
        // enqueue returns the id that the receiver compares against; a new call replaces the
        // previously tracked id.
        downloadId = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        request.setMimeType(getMimeType(uri.toString()));
    }

    /**
     * Derives the type from the URL's extension, for example ".../x.pdf" gives "pdf" and then
     * "application/pdf". It returns null when there is no extension or the extension is unknown.
     */
    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = null;
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            mimeType = mime.getMimeTypeFromExtension(extension);
        }
        return mimeType;
    }

    private void openDownloadedAttachment(Context context, long downloadId) {
        // Set before the query, so onResume redirects even if the file turns out not to be
        // openable.
        returnToMain = 1;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            // The file is opened only for a successful download with a local URI; otherwise the
            // method just closes the cursor. The MIME type passed on comes from the download's
            // COLUMN_MEDIA_TYPE.
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttach(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }

    private void openDownloadedAttach(Context context, Uri attachmentUri, final String attachmentMimeType) {
        returnToMain = 1;
        if (attachmentUri != null) {
            if ("file".equals(attachmentUri.getScheme())) {
                File file = new File(attachmentUri.getPath());
                attachmentUri = FileProvider.getUriForFile(activity, "com.dornevia.supaulnidhi.fileprovider", file);
            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
            // Lets the receiving viewer read the content URI without holding storage permission
            // itself.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context,
                        context.getString(R.string.unable_to_open_file), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void requestStoragePermission() {
        // Rationale is true after an earlier denial. An explanation dialog appears before asking
        // again, and cancel just closes it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Required")
                    .setMessage("Permission Required")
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
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    STORAGE_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only reports the result; a pending report is not fetched again after a grant.
        if (requestCode == STORAGE_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Permission GRANTED", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "Permission DENIED", Toast.LENGTH_SHORT).show();
                Toast.makeText(context, "with out permission grant you cannot download receipt", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on the first show, when the flag is still 0, so it only redirects
        // after a file was opened.
        if (returnToMain == 1) {
            startActivity(new Intent(this, Main2Activity.class));
            finish();
        }
    }

    private void volleyError(VolleyError error) {
        MyProgressBar.hideProgress(activity);
        // For any other VolleyError subtype errorMsg stays null, and the toast reads "Network
        // Error" followed directly by "null". AuthFailureError reuses the connection message.
        String errorMsg = null;
        if (error instanceof NetworkError) {
            errorMsg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ServerError) {
            errorMsg = "The server could not be found. Please try again after some time!!";
        } else if (error instanceof AuthFailureError) {
            errorMsg = "Cannot connect to Internet...Please check your connection!";
        } else if (error instanceof ParseError) {
            errorMsg = "Parsing error! Please try again after some time!!";
        } else if (error instanceof TimeoutError) {
            errorMsg = "Connection TimeOut! Please check your internet connection.";
        }
        Toast.makeText(context, "Network Error" + errorMsg, Toast.LENGTH_SHORT).show();
    }
}
