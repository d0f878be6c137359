/*
 * Fetches the employee's submitted collections once, when the screen opens, and lists them.
 * fetchReport maps each row of the answer's Table to a SubmitReportData made of strings, hands a
 * new SubmitCollectionAdapter to the RecyclerView, and shows the no-record text when there are no
 * rows. A network error only shows a toast, and a malformed answer leaves the list and the
 * no-record text as they were.
 */
package com.dornevia.banksource.employee_activities.employeeCollection;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.adapters.SubmitCollectionAdapter;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.SubmitReportData;
import com.dornevia.banksource.utils.SavedPrefs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the collections the employee has submitted, with their verification state.
 */
public class CollectionSubmitReport extends AppCompatActivity {

    Context context;
    RecyclerView recyclerView;
    /**
     * Shown only when the fetched list has no rows, and hidden otherwise.
     */
    TextView noRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_submit_report);
        context = this;
        Toolbar toolbar = findViewById(R.id.collReport_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.findViewById(R.id.collReport_back).setOnClickListener(v -> onBackPressed());
        noRecord = findViewById(R.id.collReport_no_record);
        recyclerView = findViewById(R.id.collReport_recycler);
        // The layout manager is set before the fetch, so it is already there when the adapter
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        fetchReport();
    }

    private void fetchReport() {
        String url = "https://bank.example/android.asmx/GetEmployeeCollectionReport?EmployeeId=" + SavedPrefs.getEmployeeId(context);
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                JSONArray array = new JSONObject(response).getJSONArray("Table");
                ArrayList<SubmitReportData> reportList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // Numbers become text here: an Amount of 2500 becomes "2500.0", a missing Id
                    // or IsVerified becomes "0", and a missing Amount becomes "NaN".
                    reportList.add(new SubmitReportData(String.valueOf(object.optInt("Id")), object.optString("SubmitDate"),
                            String.valueOf(object.optDouble("Amount")), String.valueOf(object.optInt("IsVerified"))));
                }
                noRecord.setVisibility(reportList.isEmpty() ? View.VISIBLE : View.GONE);
                // Set even for an empty Table, which replaces any earlier list with an empty one.
                recyclerView.setAdapter(new SubmitCollectionAdapter(context, reportList));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same headers as the submit screen: auth name, login type and employee id.
                Map<String, String> headers = new HashMap<>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
