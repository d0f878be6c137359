/*
 * Lists the logged-in member's team as rows of MemberTeamData. onCreate shows the blocking
 * progress bar and queues one GET that carries auth headers. The success callback parses the Table
 * array and binds a RecyclerView, while the error callback only restores touch. memberList holds
 * the parsed rows, and context and activity both point at this instance for the helpers and
 * callbacks. The member id and the header values come from SavedPrefs.
 */
package com.dornevia.banksource.income_report;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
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
import com.dornevia.banksource.adapters.MemberTeamAdapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.MemberTeamData;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberTeamActivity extends AppCompatActivity {

    Toolbar toolbar;
    String employeeId;
    Context context;
    Activity activity;
    /**
     * A new list is created for each response, so old rows are never mixed with new ones.
     */
    ArrayList<MemberTeamData> memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_member_team);

        context = this;
        activity = this;

        toolbar = findViewById(R.id.memberTeam_toolbar);
        toolbar.setTitle("Team Tree");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Must run before the request is queued, because every callback path hides the bar and
        // clears the touch block.
        MyProgressBar.showProgress(activity);

        showTeamView();

    }

    private void showTeamView() {
        String URL = "https://memberbank.example/android.asmx/GetMemberTeam?MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("showTeamView url", URL);

        StringRequest mStringRequest = new StringRequest(Request.Method.GET, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Touch comes back before parsing starts; the later hide calls repeat the same
                // GONE and flag clear and change nothing more.
                MyProgressBar.hideProgress(activity);

                Log.d("TeamView Response", response);
                // Shown for every successful HTTP response, even if parsing the body then fails.
                Toast.makeText(context, "Response Received", Toast.LENGTH_SHORT).show();

                memberList = new ArrayList<>();

                try {
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray jsonArray = jsonObj.getJSONArray("Table");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataObj = jsonArray.getJSONObject(i);

                        // 1-based position: index 0 is shown as "1".
                        String srNo = String.valueOf(i+1);
                        String memCode = dataObj.optString("MemberCode");
                        String memName = dataObj.optString("MemberName");
                        String regDate = dataObj.optString("RegistrationDate");
                        // JSON keys are case-sensitive, so these upper-case names must match the
                        // server exactly; a key spelled IntroCode would leave the field empty.
                        String introCode = dataObj.optString("INTROCODE");
                        String introName = dataObj.optString("INTRONAME");
                        // optInt gives 0 when LevelId is missing or not numeric, so such rows show
                        // level "0".
                        String levelID = String.valueOf(dataObj.optInt("LevelId"));

                        MemberTeamData dataModel = new MemberTeamData(srNo, memCode, memName, regDate, introCode, introName, levelID);
                        memberList.add(dataModel);
                    }

                    MyProgressBar.hideProgress(activity);
                    // An empty Table still reaches here and binds an empty list.
                    recyclerDataInflater(memberList, context);

                } catch (JSONException e) {
                    // A body that isn't JSON or has no Table array leaves the list unbound and the
                    // screen blank.
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Timeouts and HTTP errors arrive here after the one retry; nothing is logged or
                // shown.
                MyProgressBar.hideProgress(activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };

        // 30 000 ms timeout with one retry; with a multiplier of 1.0 the retry timeout is 30 000 +
        // 30 000 = 60 000 ms.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        VolleySingleton.getInstance(MemberTeamActivity.this).addToRequestQueue(mStringRequest);
    }

    /**
     * Builds a fresh adapter on each call, replacing whatever the list showed before.
     */
    private void recyclerDataInflater(ArrayList<MemberTeamData> dataList, Context context) {
        RecyclerView recyclerView = findViewById(R.id.recycler_memberTeam);
        MemberTeamAdapter adapter = new MemberTeamAdapter(context, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The up arrow acts as back, and the super call's result is returned either way.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
