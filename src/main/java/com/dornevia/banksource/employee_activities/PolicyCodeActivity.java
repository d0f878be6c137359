/*
 * Lets a bank employee look up a policy or loan by its code or by a member's name, then routes the
 * result to a collection screen. The launching intent's "type" and "typeN" extras fix the mode:
 * type 0 lets the user choose RD, DD or all policies by radio button, while type 6 with typeN
 * "loan" or "t2" searches loans. Code searches go through searchMethod, which fetches details and
 * forwards the raw "Table" JSON array to the next activity before finishing. Name searches fill a
 * RecyclerView with MemberPolicyDetails rows, and fetchPolicyByName feeds a chosen row back into
 * searchMethod. Every request sends login headers read from SavedPrefs and reports transport
 * failures through volleyError.
 */
package com.dornevia.banksource.employee_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.dornevia.banksource.adapters.MemberPolicyAdapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.MemberPolicyDetails;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyCodeActivity extends AppCompatActivity {
    Toolbar toolbar;
    EditText editText, editName;
    TextView button, btnName, back;
    RadioButton rd, dd, all;

    /**
     * Forwarded unchanged as the "intent" extra to each collection screen started from
     * searchMethod.
     */
    int intentValue;
    LinearLayout linear;
    /**
     * Overlay shown when a code search starts; each failure branch in searchMethod and volleyError
     * must hide it again, because a successful lookup leaves by finishing the activity instead.
     */
    RelativeLayout progress;
    Context context;
    /**
     * Selects the endpoint family in searchMethod: "policy", "loan" or "t2". Any other value
     * leaves the URL there null.
     */
    String typeN;

    /**
     * 0 means the user picks the policy type by radio button; any other value comes from the
     * caller and is passed to urlSelector, which acts only on 6.
     */
    int type;

    Activity activity;

    /**
     * Replaced with a new list on every name-search response, so results never accumulate across
     * searches.
     */
    ArrayList<MemberPolicyDetails> memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_code);
        toolbar = findViewById(R.id.pc_toolbar);
        setSupportActionBar(toolbar);

        context = this;
        activity = this;

        this.setTitle("");
        // Defaults to 0 when the extra is absent, which selects the radio-button mode.
        type = getIntent().getIntExtra("type", 0);
        typeN = getIntent().getStringExtra("typeN");

        Log.d("TYPE N", typeN);

        Log.d("type", String.valueOf(type));

        // With the type fixed by the caller, the RD/DD/all choice is hidden because it would be
        // ignored.
        if (type != 0)
            findViewById(R.id.policy_code_rg).setVisibility(View.GONE);

        button = findViewById(R.id.policy_code_btn);
        editText = findViewById(R.id.policy_code_et);
        rd = findViewById(R.id.policy_code_rd);
        dd = findViewById(R.id.policy_code_dd);
        all = findViewById(R.id.policy_code_all);

        btnName = findViewById(R.id.policy_member_btn);
        editName = findViewById(R.id.policy_member_name);
        linear = findViewById(R.id.policyActivity_linear1);

        back = toolbar.findViewById(R.id.pc_back);
        progress = findViewById(R.id.policy_code_progress);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the input is checked, so the empty-input branch below has to hide
                // it again.
                progress.setVisibility(View.VISIBLE);
                String etText = editText.getText().toString();
                // Example: code "R100" with type 0 and the DD radio checked reaches
                // searchMethod("R100", 3, typeN); with type 6 it goes through urlSelector instead.
                if (!etText.isEmpty()) {
                    if (type == 0)
                        checkRadio(etText, typeN, 1);
                    else
                        urlSelector(etText, type, typeN, 1);
                } else {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(PolicyCodeActivity.this, "Enter a Policy Code", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String etText = editName.getText().toString();
                if (!etText.isEmpty()) {
                    // Closes the keyboard so the result list that replaces the form is not
                    // covered.
                    hideKeyboard();
                    if (type == 0)
                        checkRadio(etText, typeN, 2);
                    else
                        urlSelector(etText, type, typeN, 2);


                } else
                    Toast.makeText(PolicyCodeActivity.this, "Enter the Member Name", Toast.LENGTH_SHORT).show();
            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though an EditText may take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


    }

    @Override
    public void onBackPressed() {
        // Back always goes to Main2Activity and finishes this screen, rather than returning to
        // whatever launched it.
        startActivity(new Intent(PolicyCodeActivity.this, Main2Activity.class));
        finish();
    }


    /**
     * Routes a search when the caller fixed the type: searchBy 1 is a code search and 2 is a name
     * search. Only type 6 with typeN "loan" or "t2" starts a request; both branches make the same
     * call, and typeN picks the endpoint and destination further on.
     */
    private void urlSelector(final String string, int type, String typeN, int searchBy) {
        if (searchBy == 1) {
            if (type == 6 && typeN.equals("loan")) {
                searchMethod(string, 6, typeN);
            } else if (type == 6 && typeN.equals("t2")) {
                searchMethod(string, 6, typeN);
            }
        } else if (searchBy == 2) {
            if (type == 6 && typeN.equals("loan")) {
                searchLoanListName(string, type, typeN);
            } else if (type == 6 && typeN.equals("t2")) {
                searchLoanListName(string, type, typeN);
            }
        }

    }

    /**
     * Maps the checked radio button to a PolicyTypeId (RD to 2, DD to 3, all to 0), then runs a
     * code search (searchBy 1) or a name search (searchBy 2). With no button checked it hides the
     * overlay and asks the user to choose.
     */
    public void checkRadio(final String string, String typeN, int searchBy) {

        if (searchBy == 1) {
            if (rd.isChecked()) {
                searchMethod(string, 2, typeN);
            } else if (dd.isChecked()) {
                searchMethod(string, 3, typeN);
            } else if (all.isChecked()) {
                searchMethod(string, 0, typeN);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Select a Policy Type", Toast.LENGTH_SHORT).show();
            }
        } else if (searchBy == 2) {
            if (rd.isChecked()) {
                // Name searches use the MyProgressBar dialog instead of the progress layout; both
                // listeners in searchPolicyListByName hide it.
                MyProgressBar.showProgress(this);
                searchPolicyListByName(string, 2, typeN);
            } else if (dd.isChecked()) {
                MyProgressBar.showProgress(this);
                searchPolicyListByName(string, 3, typeN);
            } else if (all.isChecked()) {
                MyProgressBar.showProgress(this);
                searchPolicyListByName(string, 0, typeN);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(this, "Select a Policy Type", Toast.LENGTH_SHORT).show();
            }
        }


    }


    /**
     * Fetches one policy or loan by code and opens the matching collection screen. The id is sent
     * as PolicyTypeId for "policy" and, together with typeN, chooses the destination activity and
     * title.
     */
    public void searchMethod(final String string, final int id, final String typeN) {
        String url = null;
        // Example: "AB 12", id 2, "policy" gives
        // …GetPolicyDetail?PolicyCode=AB%2012&PolicyTypeId=2&BranchId= followed by the saved
        // branch id. Uri.encode keeps spaces and symbols in the code from breaking the query.
        if (typeN.equals("policy"))
            url = "https://banking-api.example/android.asmx/GetPolicyDetail?PolicyCode=" + Uri.encode(string) + "&PolicyTypeId=" + id + "&BranchId=" + SavedPrefs.getBranchId(this);
        else if (typeN.equals("loan"))
            url = "https://banking-api.example/android.asmx/GetLoanDetail?PolicyCode=" + Uri.encode(string);
        else if (typeN.equals("t2"))
            url = "https://banking-api.example/android.asmx/GetLoanWoEMIDetail?PolicyCode=" + Uri.encode(string);

        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A length of 2 means the response parsed to "{}", which is treated as no
                    // match.
                    if (object.toString().length() > 2) {
                        // Throws JSONException when there is no "Table" key, which lands in the
                        // catch below as "Something went wrong".
                        JSONArray array = object.getJSONArray("Table");
                        if (array.length() != 0) {
                            // The whole array is handed over as a string in the "json" extra; the
                            // destination screen parses it.
                            String stringData = array.toString();

                            // Dispatch by type id: 2 and 3 go to DD_RD_Collection for RD or DD, 0
                            // to DD_RD_Collection for any policy, and 6 to a loan screen chosen by
                            // typeN.
                            if (id == 2) {
                                Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                intent.putExtra("title", "RD Installments");
                                intent.putExtra("json", stringData);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                // Finishing removes the search screen, so backing out of the
                                // collection screen does not return here.
                                finish();
                            } else if (id == 3) {
                                Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                intent.putExtra("title", "DD Installments");
                                intent.putExtra("json", stringData);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            } else if (id == 6 && typeN.equals("loan")) {
                                Intent intent = new Intent(PolicyCodeActivity.this, DdCollection.class);
                                intent.putExtra("title", "Loan Installments");
                                intent.putExtra("json", stringData);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            } else if (id == 6 && typeN.equals("t2")) {
                                Intent intent = new Intent(PolicyCodeActivity.this, Type2EmiCollection.class);
                                intent.putExtra("title", "Type 2 EMI");
                                intent.putExtra("json", stringData);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            } else if (id == 0) {
                                Intent intent = new Intent(PolicyCodeActivity.this, DD_RD_Collection.class);
                                intent.putExtra("title", "Policy Installments");
                                intent.putExtra("json", stringData);
                                intent.putExtra("intent", intentValue);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            progress.setVisibility(View.GONE);
                            Toast.makeText(PolicyCodeActivity.this, "Enter a valid Policy Code", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(PolicyCodeActivity.this, "Enter a valid Policy Code", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progress.setVisibility(View.GONE);
                    Toast.makeText(PolicyCodeActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));

                return params;
            }
        };
        // 10-second initial timeout, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide queue; Volley delivers both listeners on the main thread, which
        // lets them touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }


    /**
     * Searches policies by member name within a PolicyTypeId (2, 3 or 0 from checkRadio) and shows
     * the matches as a list instead of leaving the screen.
     */
    public void searchPolicyListByName(final String string, final int id, final String typeN) {
        Log.d("type C", typeN);
        String url = "https://banking-api.example/android.asmx/SearchPolicyListByName?Search=" + Uri.encode(string) + "&PolicyTypeId=" + id;

        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Member Response", response);
                // Hidden before parsing, so the dialog closes even when the JSON below throws.
                MyProgressBar.hideProgress(activity);
                memberList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Hides the search form once at least one row exists; repeating it for
                            // each row changes nothing.
                            findViewById(R.id.policyActivity_linear1).setVisibility(View.GONE);
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            // optString returns an empty string for a missing key, so an
                            // incomplete row still becomes a list entry.
                            String policyCode = object1.optString("PolicyCode");
                            String planTypeId = object1.optString("PlanTypeId");
                            String memberCode = object1.optString("MemberCode");
                            String memberName = object1.optString("MemberName");
                            String fatherName = object1.optString("FatherName");


                            memberList.add(new MemberPolicyDetails(policyCode, planTypeId, memberCode, memberName, fatherName));
                        }
                        recyclerInflater(memberList, context);
                    } else {
                        // The form stays visible here because only the loop above hides it.
                        Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    // Parse errors are only logged, so the user sees no message; the dialog is
                    // already closed.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }


    /**
     * Attaches a new MemberPolicyAdapter over the given list each time, which replaces any earlier
     * results shown.
     */
    private void recyclerInflater(ArrayList<MemberPolicyDetails> memberList, Context context) {
        RecyclerView recyclerView = findViewById(R.id.pca_recyclerView);

        MemberPolicyAdapter adapter = new MemberPolicyAdapter(context, memberList);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Lets the list scroll with its parent layout instead of on its own.
        recyclerView.setNestedScrollingEnabled(false);
    }


    /**
     * Loan version of searchPolicyListByName, using the same row fields and list handling but
     * calling SearchLoanListName with the caller's type.
     */
    public void searchLoanListName(final String string, final int id, final String typeN) {
        Log.d("type C", typeN);
        String url = "https://banking-api.example/android.asmx/SearchLoanListName?Search=" + Uri.encode(string) + "&PolicyTypeId=" + id;

        StringRequest request = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("Member Response", response);
                // Hidden whether or not a dialog was shown; the urlSelector path reaches this
                // method without calling showProgress.
                MyProgressBar.hideProgress(activity);

                memberList = new ArrayList<>();
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray jsonArray = object.getJSONArray("Table");

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            findViewById(R.id.policyActivity_linear1).setVisibility(View.GONE);
                            JSONObject object1 = jsonArray.getJSONObject(i);
                            String policyCode = object1.optString("PolicyCode");
                            String planTypeId = object1.optString("PlanTypeId");
                            String memberCode = object1.optString("MemberCode");
                            String memberName = object1.optString("MemberName");
                            String fatherName = object1.optString("FatherName");


                            memberList.add(new MemberPolicyDetails(policyCode, planTypeId, memberCode, memberName, fatherName));
                        }
                        recyclerInflater(memberList, context);
                    } else {
                        Toast.makeText(context, "Not Found", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                volleyError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getEmployeeId(context));

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);

    }

    /**
     * Parses policyCode as the integer type id and sends plantypeID as the code to look up, with
     * the typeN field choosing the endpoint. A non-numeric policyCode throws NumberFormatException
     * before any request is made.
     */
    public void fetchPolicyByName(String policyCode, String plantypeID) {
        searchMethod(plantypeID, Integer.parseInt(policyCode), typeN);
    }


    /**
     * Shared failure path for all three requests: the error details are dropped, the overlay is
     * cleared and a generic toast is shown.
     */
    private void volleyError(VolleyError error) {
        progress.setVisibility(View.GONE);
        Toast.makeText(this, "Network Error", Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        // getCurrentFocus returns null when no view has focus, and then there is no window token
        // to close the keyboard with.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
