/*
 * Shows virtual referral income for the logged-in member, using the same row type and adapter as
 * the app referral screen. onCreate blocks touch with the progress bar and queues a single GET.
 * The success callback maps each element of the JSON Table array to an AppReferralIncomeData and
 * fills the RecyclerView, and both callbacks release the progress bar. The seven fields read match
 * the app referral list, so rows on both screens render alike.
 */
package com.dornevia.banksource.income_report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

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
import com.dornevia.banksource.adapters.AppReferralIncomeAdapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.AppReferralIncomeData;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualReferralIncomeActivity extends AppCompatActivity {

    Toolbar toolbar;
    String employeeId;
    Context context;
    Activity activity;
    /**
     * Parsed rows of the latest response; a new list is made per response.
     */
    ArrayList<AppReferralIncomeData> memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_virtual_referral_income);

        context = this;
        activity = this;

        toolbar = findViewById(R.id.vri_toolbar);
        toolbar.setTitle("Virtual Referral Income");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Paired with the hide calls in both callbacks; without those hides the window would keep
        // ignoring touch.
        MyProgressBar.showProgress(activity);

        getVirtualReferralIncome();

    }

    private void getVirtualReferralIncome() {
        String URL = "https://memberbank.example/android.asmx/GetVirtualReferralIncome?MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("showTeamView url", URL);

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Touch returns before parsing; the hides after the loop and in the catch only
                // repeat it.
                MyProgressBar.hideProgress(activity);

                Log.d("Virtual Referral Income", response);

                memberList = new ArrayList<>();

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray jsonArray = jsonObj.getJSONArray("Table");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObj = jsonArray.getJSONObject(i);

                        // The row number comes from the position, so the fifth array element gets
                        // "5".
                        String srNo = String.valueOf(i+1);
                        String transDate = dataObj.optString("TransactionDate");
                        String memCode = dataObj.optString("MemberCode");
                        String memName = dataObj.optString("MemberName");
                        // A missing or non-numeric Amount gives NaN and the row shows "NaN".
                        // String.valueOf on a double prints 250 as "250.0".
                        String amount = String.valueOf(dataObj.optDouble("Amount"));
                        // A missing Level becomes 0.
                        String level = String.valueOf(dataObj.optInt("Level"));
                        String incomeFrom = dataObj.optString("IncomeFrom");

                        AppReferralIncomeData dataModel = new AppReferralIncomeData(srNo, transDate, memCode, memName, amount, level, incomeFrom);
                        memberList.add(dataModel);
                    }

                    MyProgressBar.hideProgress(activity);
                    // Bound even when Table is empty, which gives an empty list.
                    recyclerDataInflater(memberList, context);

                } catch (JSONException e) {
                    // A body without a Table array, or one that isn't JSON, ends here with no list
                    // bound.
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors that remain after the retry only release the progress bar.
                MyProgressBar.hideProgress(activity);
            }
        }) {
            // Header values are read from SavedPrefs each time Volley asks for them.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };

        // One retry; with a multiplier of 1.0 the second attempt may wait 60 000 ms, so a failure
        // can take about 90 s to reach the error callback.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getInstance(VirtualReferralIncomeActivity.this).addToRequestQueue(mStringRequest);
    }

    /**
     * Swaps in a fresh adapter and layout manager on each call.
     */
    private void recyclerDataInflater(ArrayList<AppReferralIncomeData> dataList, Context context) {
        RecyclerView recyclerView = findViewById(R.id.recycler_vri);
        AppReferralIncomeAdapter adapter = new AppReferralIncomeAdapter(context, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow behaves like back, and then the super call's result is returned.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
