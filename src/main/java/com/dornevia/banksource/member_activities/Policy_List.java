/*
 * Lists a member's deposit accounts of one type, chosen by the "type" extra (fd, rd, dd or mis),
 * under the heading from the "title" extra. onCreate shows the progress overlay and calls
 * urlSelector, which picks the list endpoint for the type. fetchData appends the saved member id,
 * sends the GET with login headers, and turns each JSON row into a PolicyPojo in dataSet. It then
 * binds the list through recyclerInflator, or shows the not-found text when there are no rows.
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
import com.dornevia.banksource.adapters.PolicyAdapter;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.PolicyPojo;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Policy_List extends AppCompatActivity {

    Toolbar toolbar;
    TextView back;
    RecyclerView recyclerView;
    PolicyAdapter adapter;
    String title, policy_type;
    RelativeLayout progress;
    /**
     * Filled by the response callback and passed to PolicyAdapter together with the type.
     */
    ArrayList<PolicyPojo> dataSet;
    Context context;
    TextView not_found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_list);

        toolbar=findViewById(R.id.policy_toolbar);
        setSupportActionBar(toolbar);

        context=Policy_List.this;
        // The action-bar title is blanked because the back TextView shows the title extra instead.
        setTitle("");
        back=toolbar.findViewById(R.id.policy_back);
        not_found=findViewById(R.id.no_policies);
        progress=findViewById(R.id.policy_progress);
        // The overlay stays visible until the response is handled or the request fails.
        progress.setVisibility(View.VISIBLE);

        title=getIntent().getStringExtra("title");
        policy_type=getIntent().getStringExtra("type");

        back.setText(title);
        dataSet=new ArrayList<>();

        urlSelector(policy_type);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void urlSelector(String category){

        // Each base URL ends with its id parameter name, so fetchData only appends the member id;
        // for example, FDList?id= becomes FDList?id= followed by the id. An unknown category sends
        // nothing, and the overlay stays up.
        switch(category){
            case "fd" :
                fetchData("https://members-portal.example/android.asmx/FDList?id=","fd");
                break;
                case "rd" :
                fetchData("https://members-portal.example/android.asmx/RDList?id=","rd");
                break;
                case "dd" :
                fetchData("https://members-portal.example/android.asmx/GetMemberDailyDepositList?MemberId=","dd");
                break;
                case "mis" :
                fetchData("https://members-portal.example/android.asmx/GetMemberMISList?MemberId=","mis");
                break;
        }
    }

    public void fetchData(String url,String type){
       // The member id becomes the value of whichever parameter the base URL ends with: id for fd
       // and rd, MemberId for dd and mis.
       String urls=url+SavedPrefs.getMemberId(Policy_List.this);
        StringRequest stringRequest=new StringRequest(Request.Method.GET, urls, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray=null;
                    // dd and mis responses wrap their rows in a "Table" object
                    if(type.equals("dd")||type.equals("mis")) {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonArray = jsonObject.getJSONArray("Table");
                    }
                    else if (type.equals("rd")||type.equals("fd")) {
                        // fd and rd answer with a bare top-level array, while dd and mis wrap
                        // theirs in "Table".
                        jsonArray = new JSONArray(response);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);

                        // optInt falls back to 0 and optDouble to NaN for missing or non-numeric
                        // fields. So a row without ID gets id "0", a missing amount reads "NaN",
                        // and amounts always carry a decimal, with 5000 becoming "5000.0".
                        String id = String.valueOf(data.optInt("ID"));
                        String policyCode = data.optString("PolicyCode");
                        String branchId = String.valueOf(data.optInt("BranchId"));
                        String planCode = data.optString("PlanCode");
                        String policyType_id = String.valueOf(data.optInt("PolicyTypeId"));
                        String policyType = data.optString("PolicyType");
                        String member_id = String.valueOf(data.optInt("MemberId"));

                        String policy_date = data.optString("PolicyDate");
                        String investment = String.valueOf(data.optDouble("InvestmentAmount"));

                        String maturity = String.valueOf(data.optDouble("MaturityAmount"));
                        String maturity_date = data.optString("MaturityDate");
                        String isApproved = String.valueOf(data.optInt("IsApproved"));

                        dataSet.add(new PolicyPojo(id, policyCode, branchId, planCode, policyType_id, policyType, member_id, policy_date, investment, maturity, maturity_date, isApproved));

                    }
                    // With zero rows the not-found text replaces the list. In the other case
                    // recyclerInflator hides the progress overlay itself.
                    if(jsonArray.length()>0) {
                        recyclerInflator(type);
                    }
                    else{
                        not_found.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed body is only logged, so the overlay and the not-found text are
                    // left as they are.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(Policy_List.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // These are the same three login headers the detail screen sends, read from
                // SavedPrefs when Volley builds the request.
                Map<String, String> params = new HashMap<String, String>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));

                return params;
            }
        };

        // A 10 s timeout with one retry; with a multiplier of 1.0 the retry waits 20000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,1,1.0f));
        VolleySingleton.getInstance(Policy_List.this).addToRequestQueue(stringRequest);

    }

    /**
     * Binds dataSet to a vertical list and passes type through to PolicyAdapter. The progress
     * overlay is hidden last, after the adapter is attached.
     */
    public void recyclerInflator(String type){
        recyclerView=findViewById(R.id.policy_list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(Policy_List.this);
        recyclerView.setLayoutManager(layoutManager);
        adapter=new PolicyAdapter(dataSet,type, Policy_List.this);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        progress.setVisibility(View.GONE);
    }
}
