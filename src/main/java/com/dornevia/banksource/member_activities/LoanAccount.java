/*
 * Shows the signed-in member's loans as a list. onCreate shows the progress overlay and calls
 * fetchData. fetchData queues a GET on the shared Volley queue, with the stored member id as a
 * query parameter and three login headers. On success, each row of the response's "Table" array
 * becomes a Loans entry in dataSet. An empty array reveals the not-found text; otherwise
 * recyclerInflator binds dataSet to the RecyclerView and hides the progress. A network error hides
 * the progress and shows a toast.
 */
package com.dornevia.banksource.member_activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.adapters.LoanAdapter;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.Loans;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is kept in fields because the request callbacks run after onCreate has returned and
 * need the same views and list.
 */
public class LoanAccount extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView back, not_found;
    RelativeLayout progress;
    String policy_type,title;

    /**
     * Created once in onCreate and only appended to, so a second call to fetchData would add the
     * same loans again after the first set.
     */
    ArrayList<Loans> dataSet;

    LoanAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_account);

        toolbar = findViewById(R.id.loan_toolbar);
        setSupportActionBar(toolbar);
        // Stored so the anonymous request's getHeaders can read SavedPrefs when Volley builds the
        // request, after onCreate has finished.
        context = this;

        setTitle("");

        dataSet = new ArrayList<>();

        back = toolbar.findViewById(R.id.loan_back);
        not_found = findViewById(R.id.no_loan);

        progress = findViewById(R.id.loan_progress);
        // The overlay is hidden again on the error path, on the empty-result path and at the end
        // of recyclerInflator; a JSONException leaves it visible with no message.
        progress.setVisibility(View.VISIBLE);
        fetchData();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void fetchData(){
        String url = "https://members.example/android.asmx/GetMemberLoanList?MemberId=" + SavedPrefs.getMemberId(this);
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    JSONArray arrayList = js.getJSONArray("Table");
                    for (int i = 0 ; i < arrayList.length() ; i++){
                        JSONObject object = arrayList.getJSONObject(i);
                        // Missing keys do not throw here: optInt gives 0, so a missing ID shows as
                        // "0"; optDouble gives NaN, so a missing Duration shows as "NaN";
                        // optString gives "". A present Duration of 12 becomes "12.0", because it
                        // is read as a double.
                        String id = String.valueOf(object.optInt("ID"));
                        String policycode=object.optString("PolicyCode");
                        String plancode = object.optString("PlanCode");
                        String duration = String.valueOf(object.optDouble("Duration"));
                        String policydurationname = object.optString("PolicyDurationName");
                        String acholdername = object.optString("AcHolderName");
                        String policydate = object.optString("PolicyDate");
                        String principalamount = String.valueOf(object.optDouble("PrincipalAmount"));
                        String recoveryamount = String.valueOf(object.optDouble("RecoveryAmount"));
                        String emi = String.valueOf(object.optDouble("EMI"));

                        dataSet.add(new Loans(
                                id,
                                policycode,
                                plancode,
                                duration ,
                                policydurationname,
                                acholdername,
                                policydate,
                                principalamount,
                                recoveryamount,
                                emi
                        ));
                    }
                    // This is checked after the loop, so with zero rows dataSet stays as it was
                    // and only the not-found text is shown.
                    if (arrayList.length() == 0){
                        not_found.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                    else {
                        // Reached only when at least one row was parsed, so the adapter never
                        // receives an empty list from this path.
                        recyclerInflator();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(LoanAccount.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This map is rebuilt each time Volley asks for headers, so it always uses the
                // current values in SavedPrefs. LoginType is sent as the text form of getLoginAs.
                Map<String , String> mHeaders = new HashMap<>();
                mHeaders.put("HeaderAuthName" , SavedPrefs.getAuthName(context));
                mHeaders.put("LoginType" , String.valueOf(SavedPrefs.getLoginAs(context)));
                mHeaders.put("LoginId" , SavedPrefs.getMemberId(context));
                return mHeaders;
            }
        };
        // The initial timeout is 10000 ms, with Volley's default retry count; each retry stretches
        // the timeout by the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds the list only once data is ready. Every call adds one more divider decoration to the
     * same RecyclerView, so it should run once per screen.
     */
    public void recyclerInflator(){
        recyclerView = findViewById(R.id.loan_list);
        // Fixed size tells the RecyclerView that adapter changes don't alter its own dimensions,
        // so it can skip relayout on updates.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);


        adapter = new LoanAdapter(this , dataSet);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                manager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Hiding the overlay here, after the adapter is set, means the list appears in place of
        // the spinner at the same moment.
        progress.setVisibility(View.GONE);
    }
}
