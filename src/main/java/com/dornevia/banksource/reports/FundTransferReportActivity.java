/*
 * Lists transaction rows with debit and credit amounts for one member over a date range. onCreate
 * wires two date fields and a show button to onClick and fetches once straight away. The date
 * picker's listener writes fromDate or toDate according to tag, and show fetches again with
 * whatever those hold. fetchFtrReport sends a GET through the shared Volley queue with login
 * headers, parses the Table array into FTRData rows and passes them to RecyclerInflater.
 */
package com.dornevia.banksource.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.reports.r_adapter.FundTransferReportAdapter;
import com.dornevia.banksource.reports.r_pojo.FTRData;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransferReportActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_fromDate, tv_toDate, tv_show;
    /**
     * Read once in onCreate and never advanced, so every date dialog opens on the day the screen
     * was created, not on a date picked earlier.
     */
    Calendar myCalender;
    Context context;
    Activity activity;
    int tag; // 1 = from date, 2 = to date
    Toolbar ftr_Toolbar;
    ArrayList<FTRData> ftrList;
    /**
     * Both dates start as the four-letter text "null", and the first request, fired from onCreate,
     * sends that text as FDate and Tdate.
     */
    String fromDate="null";
    String toDate="null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer_report);
        context = this;
        activity = this;


        ftr_Toolbar = findViewById(R.id.ftr_toolbar);
        ftr_Toolbar.setTitle("E - Statement");
        setSupportActionBar(ftr_Toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        tv_fromDate = findViewById(R.id.ftr_tv_fd);
        tv_toDate = findViewById(R.id.ftr_tv_td);
        tv_show = findViewById(R.id.ftr_btn_show);
        myCalender = Calendar.getInstance();


        tv_fromDate.setOnClickListener(this);
        tv_toDate.setOnClickListener(this);
        tv_show.setOnClickListener(this);

        fetchFtrReport();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ftr_tv_fd:
                showDateDialogBox(1);
                break;
            case R.id.ftr_tv_td:
                showDateDialogBox(2);
                break;
            // Show only re-reads fromDate and toDate. Nothing checks that both were picked or that
            // fromDate is not after toDate.
            case R.id.ftr_btn_show:

                fetchFtrReport();
                break;
            default:
                break;
        }
    }


    private void showDateDialogBox(int setDate) {

        // tag must be set before the dialog appears, because the shared listener reads it on
        // confirm to decide which date it writes.
        tag = setDate;




        new DatePickerDialog(activity, datePickerListener,
                myCalender.get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                myCalender.get(Calendar.DAY_OF_MONTH)).show();


    }


    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // DatePicker months start at 0, so one is added before padding. Month index 2 and day
            // 5 become "03" and "05".
            selectedMonth = selectedMonth + 1;
            String df_month = "" + selectedMonth;
            if (selectedMonth < 10) {
                df_month = "0" + selectedMonth;
            }
            String df_day = "" + selectedDay;
            if (selectedDay < 10) {
                df_day = "0" + selectedDay;
            }

            // The visible text is day-month-year, while the value stored for the request below is
            // year-month-day, so the two strings differ for the same pick.
            String dateSetFormatForDisplay = df_day + "-" + df_month + "-" + selectedYear;


            if (tag == 1) {
                tv_fromDate.setText(dateSetFormatForDisplay);
                fromDate=selectedYear+"-"+df_month+"-"+df_day;
            } else if (tag == 2) {
                tv_toDate.setText(dateSetFormatForDisplay);
                toDate=selectedYear+"-"+df_month+"-"+df_day;
            }


        }
    };



    private void fetchFtrReport() {
        String url="https://bank.example/android.asmx/GetTransaction_st?MemberId="+ SavedPrefs.getMemberId(context)+"&FDate="+fromDate+"&Tdate="+toDate;
        Log.d("Report url", url);
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("St Report", response);

                ftrList = new ArrayList<>();


                JSONObject j = null;
                try {
                    j = new JSONObject(response);
                    // getJSONArray throws when the body has no Table array. That lands in the
                    // catch below, which leaves the previous rows on screen.
                    JSONArray head = j.getJSONArray("Table");
                    if (head.length() != 0) {
                        for (int i = 0; i < head.length(); i++) {
                            JSONObject c = head.getJSONObject(i);
                            String slNo = String.valueOf(i + 1);
                            // optString gives an empty string for a missing key, so a row without
                            // Debit or Credit still displays.
                            String date = c.optString("TransactionDate");
                            String debitAmt = c.optString("Debit");
                            String creditAmt = c.optString("Credit");
                            String narration = c.optString("Narration");
                            String Id = c.optString("SavingTransactionId");
                            String category = c.optString("Category");



                            ftrList.add(new FTRData(slNo, date, debitAmt, creditAmt, narration,Id,category));
                        }
                        MyProgressBar.hideProgress(activity);
                        RecyclerInflater(ftrList);
                    } else {
                        // the list shows the new range, even when it is empty
                        RecyclerInflater(ftrList);
                        Toast.makeText(activity, "No Record Found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Malformed JSON ends here with only a stack trace; the list is not rebound
                    // and no message is shown.
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley failure, including a timeout after the retry, shows a toast and keeps
                // the previous rows.
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built from SavedPrefs each time Volley asks for them, so they carry
                // the login values current at send time. LoginType is getLoginAs turned into text.
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // The first attempt waits 30000 ms and one retry is allowed. Volley adds timeout times
        // multiplier to the timeout, so with 1.0 the retry waits 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        VolleySingleton.getInstance(this).
                addToRequestQueue(request);

    }
    /**
     * Creates a fresh adapter and layout manager on every call and sets them on the same
     * RecyclerView, replacing what was shown. An empty list therefore clears the rows.
     */
    public void RecyclerInflater(ArrayList<FTRData> instList) {
        RecyclerView rv;
        rv = findViewById(R.id.ftr_recyclerView);

        FundTransferReportAdapter adapter = new FundTransferReportAdapter(context, instList);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        rv.setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and acts as back. The call
        // still falls through to the superclass.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
