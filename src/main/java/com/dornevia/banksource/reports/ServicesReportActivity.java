/*
 * Lists a member's transaction rows with amount, bank reference and status over a date range,
 * under the title History. onCreate hooks two date fields and a show button to onClick and loads
 * once immediately. The date picker listener fills fromDate or toDate depending on tag, and show
 * reloads with the current pair. fetchServicesReport issues a GET through the shared Volley queue
 * with login headers, turns the Table array into MrData rows and hands them to RecyclerInflater.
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
import com.dornevia.banksource.reports.r_adapter.MrReportAdapter;
import com.dornevia.banksource.reports.r_pojo.MrData;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServicesReportActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tv_fromDate, tv_toDate, tv_show;
    /**
     * Set in onCreate and never moved afterwards, so each date dialog starts on the creation day
     * rather than on a previously chosen date.
     */
    Calendar myCalender;
    Context context;
    Activity activity;
    int tag; // 1 = from date, 2 = to date
    Toolbar servicesReport_Toolbar;
    ArrayList<MrData> servicesReportList;
    /**
     * Until a date is picked, the literal text "null" is what goes into FDate and Tdate, as
     * happens on the load from onCreate.
     */
    String fromDate="null";
    String toDate="null";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_report);
        context = this;
        activity = this;

        servicesReport_Toolbar =findViewById(R.id.servicesReport_toolbar);
        servicesReport_Toolbar.setTitle("History");
        setSupportActionBar(servicesReport_Toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        tv_fromDate = findViewById(R.id.servicesReport_tv_fd);
        tv_toDate = findViewById(R.id.servicesReport_tv_td);
        tv_show = findViewById(R.id.servicesReport_btn_show);
        myCalender = Calendar.getInstance();


        tv_fromDate.setOnClickListener(this);
        tv_toDate.setOnClickListener(this);
        tv_show.setOnClickListener(this);

        // Runs after the listeners are attached, so a first list appears without pressing show;
        // later loads replace it.
        fetchServicesReport();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicesReport_tv_fd:
                showDateDialogBox(1);
                break;
            case R.id.servicesReport_tv_td:
                showDateDialogBox(2);
                break;
            // Reloads with the stored dates as they are. Neither date is required, and their order
            // is not compared.
            case R.id.servicesReport_btn_show:

                fetchServicesReport();
                break;
            default:
                break;
        }
    }


    private void showDateDialogBox(int setDate) {

        // Stored before the dialog opens because datePickerListener is shared by both fields and
        // reads tag only when a date is confirmed.
        tag = setDate;




        new DatePickerDialog(activity, datePickerListener,
                myCalender.get(Calendar.YEAR), myCalender.get(Calendar.MONTH),
                myCalender.get(Calendar.DAY_OF_MONTH)).show();


    }


    private final DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            // DatePicker months are zero-based. Index 10 plus one gives "11", while index 0 gives
            // 1 and is padded to "01".
            selectedMonth = selectedMonth + 1;
            String df_month = "" + selectedMonth;
            if (selectedMonth < 10) {
                df_month = "0" + selectedMonth;
            }
            String df_day = "" + selectedDay;
            if (selectedDay < 10) {
                df_day = "0" + selectedDay;
            }

            // The field shows day-month-year, but the request value built below is year-month-day.
            String dateSetFormatForDisplay = df_day + "-" + df_month + "-" + selectedYear;


            // Only tags 1 and 2 write a date. A dismissed dialog does not call onDateSet, so the
            // earlier value stays.
            if (tag == 1) {
                tv_fromDate.setText(dateSetFormatForDisplay);
                fromDate=selectedYear+"-"+df_month+"-"+df_day;
            } else if (tag == 2) {
                tv_toDate.setText(dateSetFormatForDisplay);
                toDate=selectedYear+"-"+df_month+"-"+df_day;
            }


        }
    };



    private void fetchServicesReport() {
        String url="https://bank.example/android.asmx/GetTransaction_mr?MemberId="+ SavedPrefs.getMemberId(context)+"&FDate="+fromDate+"&Tdate="+toDate;
        Log.d("Report url", url);
        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MyProgressBar.hideProgress(activity);
                Log.d("servicesReport Report", response);

                // Rebuilt on each response so rows from the previous range are never mixed into
                // the new list.
                servicesReportList = new ArrayList<>();


                JSONObject j;
                try {
                    j = new JSONObject(response);
                    // A body without a Table array throws here and goes to the catch, which keeps
                    // the old rows visible.
                    JSONArray head = j.getJSONArray("Table");
                    if (head.length() != 0) {
                        for (int i = 0; i < head.length(); i++) {
                            JSONObject c = head.getJSONObject(i);
                            // The serial number is the 1-based position in the response, so the
                            // first row is "1".
                            String slNo = String.valueOf(i + 1);
                            String date = c.optString("TransactionDate");
                            String amount = c.optString("Amount");
                            String narration = c.optString("Narration");
                            String bankRefId = c.optString("BankrefID");
                            // JSONObject keys are case-sensitive, so this lowercase "status" must
                            // match the server field exactly. When it does not, optString returns
                            // an empty string.
                            String status = c.optString("status");
                            String category = c.optString("Category");



                            servicesReportList.add(new MrData(slNo, date, amount, narration, bankRefId,status,category));
                        }
                        MyProgressBar.hideProgress(activity);
                        RecyclerInflater(servicesReportList);
                    } else {
                        // the list shows the new range, even when it is empty
                        RecyclerInflater(servicesReportList);
                        Toast.makeText(activity, "No Record Found", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // Unparseable JSON only logs a stack trace; the list is not rebound and no
                    // toast appears.
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network failures and on a timeout after the retry. The previous rows
                // stay on screen.
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Filled from SavedPrefs when Volley requests headers, so current login values go
                // with every send. LoginType is getLoginAs converted to a string.
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getMemberId(context));
                return headers;
            }
        };
        // 30000 ms for the first try and one retry. The multiplier 1.0 adds a full timeout, so the
        // retry waits 60000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                1,
                1.0f));
        VolleySingleton.getInstance(this).
                addToRequestQueue(request);

    }
    /**
     * Sets a new adapter and layout manager on the same RecyclerView each time, so the shown rows
     * are fully replaced and an empty list leaves it blank.
     */
    public void RecyclerInflater(ArrayList<MrData> mrList) {
        RecyclerView rv;
        rv = findViewById(R.id.servicesReport_recyclerView);

        MrReportAdapter adapter = new MrReportAdapter(context, mrList);
        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);
        // With nested scrolling off, the list does not pass scroll deltas to a nested-scrolling
        // parent.
        rv.setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The home id comes from the up arrow enabled in onCreate and triggers back navigation.
        // The superclass still receives the item afterwards.
        if(id==android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
