/*
 * Collects a loan application, checks it field by field and submits it as a GET request to the
 * ApplyLoan web service through the shared Volley queue. The user picks a state and a city from
 * lists fetched from the server and shown in a dialog. SetValue stores the picked id and name in
 * stateId or cityId, and picking a new state clears the city. The radio group decides whether the
 * applicant is an existing member. If so, the member code is looked up when its field loses focus,
 * and the returned Id fills MemberId. A reply whose MessageType is "1" clears the form back to its
 * starting values.
 */
package com.dornevia.banksource.member_activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.adapters.KeyValueAdapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.KeyValue;
import com.dornevia.banksource.pojos.Loans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Apply_For_Loan extends AppCompatActivity implements View.OnClickListener {
    EditText TxtLoanAmount, TxtName, TxtContactNo, TxtAdharNo, TxtPanNo, TxtPinCode;
    TextView fillPlan, fillCity, back;
    Activity activity;
    /**
     * The string "0" means nothing has been chosen for stateId and cityId. ApplyForLoan refuses to
     * submit while either is still "0", and fillCity sends stateId as it stands.
     */
    String stateId = "0";
    String cityId = "0";
    /**
     * MemberId stays "0" until GetMemberDetails parses a row. IsNewMember is "1" only while a
     * button other than IsNotCustomer is checked, and ApplyForLoan then requires a MemberId other
     * than "0".
     */
    String MemberId = "0";
    String IsNewMember = "0";
    private Button button;
    private TextView MemberCode, MemberName;
    private RadioGroup radioGroup;
    private RadioButton sound, silent, vibration;
    RelativeLayout progress;
    Context context;
    ArrayList<Loans> dataSet;
    /**
     * mList is rebuilt on each state or city reply. dialog holds the list dialog most recently
     * created, which is the one SetValue dismisses.
     */
    List<KeyValue> mList;
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply__for__loan);
        activity = this;
        this.context = this;


        radioGroup = findViewById(R.id.myRadioGroup);
        MemberCode = findViewById(R.id.TxtMemberCode);
        MemberName = findViewById(R.id.TxtMemberName);
        // Picking IsNotCustomer hides and blanks the member fields and resets both member values,
        // so a code looked up earlier cannot be submitted. Any other choice only shows the fields
        // and sets IsNewMember to "1", leaving MemberId as it is.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(RadioGroup radioGroup, int checkedID) {

                                                      if (checkedID == R.id.IsNotCustomer) {
                                                          MemberCode.setVisibility(View.GONE);
                                                          MemberName.setVisibility(View.GONE);
                                                          IsNewMember = "0";
                                                          MemberId = "0";
                                                          MemberCode.setText("");
                                                          MemberName.setText("");
                                                      } else {
                                                          IsNewMember = "1";
                                                          MemberCode.setVisibility(View.VISIBLE);
                                                          MemberName.setVisibility(View.VISIBLE);
                                                      }
                                                  }
                                              }
        );

        // The lookup runs when the code field loses focus, not on each keystroke, so moving on to
        // another field is what triggers it.
        MemberCode.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                GetMemberDetails(MemberCode.getText().toString());
                Toast.makeText(Apply_For_Loan.this, "Checking For Details", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(Apply_For_Loan.this, "Enter Customer Code and Click on Next Button", Toast.LENGTH_SHORT).show();
            }
        });

        fillPlan = findViewById(R.id.anrd_plan);
        fillCity = findViewById(R.id.andrCity);
        fillPlan.setOnClickListener(this);
        fillCity.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Both list pickers go through FillDialog. Flag 1 means state and flag 2 means city, the
        // same values SetValue later branches on.
        switch (view.getId()) {
            case R.id.anrd_plan:
                FillDialog(1);
                break;
            case R.id.andrCity:
                FillDialog(2);
                break;
        }
    }

    /**
     * Binds the parsed list to the recycler inside the current dialog and hands the flag to
     * KeyValueAdapter with the list. It must run after the dialog's content view is set, since
     * recycler_data is looked up inside that layout.
     */
    private void RecyclerInflater(List<KeyValue> keyValues, int flag) {
        RecyclerView recycler = dialog.findViewById(R.id.recycler_data);
        KeyValueAdapter adapter = new KeyValueAdapter(context, keyValues, flag);
        recycler.setLayoutManager(new LinearLayoutManager(context));
        recycler.setAdapter(adapter);
        recycler.setNestedScrollingEnabled(false);
    }

    /**
     * Shows the progress bar and starts the fetch for the chosen list. The dialog itself is opened
     * only from the response handler, once the rows are parsed.
     */
    private void FillDialog(int flag) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        if (flag == 1) {
            MyProgressBar.showProgress(activity);
            fillPlan(1);

        } else if (flag == 2) {

            MyProgressBar.showProgress(activity);
            fillCity(2);
        }
    }

    /**
     * Looks up a member by code and copies the Id of the first returned row into MemberId and its
     * Name into the name field.
     */
    private void GetMemberDetails(String MemberCode) {
        String url = "https://loanbank.example/android.asmx/GetMemberName?MemberCode=" + MemberCode;
        Log.d("resonse", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("resonse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    // a code that is not found leaves no earlier member behind
                    MemberId = "0";
                    MemberName.setText("");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(0);
                        MemberId = String.valueOf(obj.optInt("Id"));
                        MemberName.setText(obj.optString("Name"));

                    }
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Fetches all states from FillState and turns each row into a KeyValue of name and Id. It then
     * hides the progress bar, shows the dialog and fills it with flag 1. On a parse or network
     * error only the progress bar is hidden and no dialog appears.
     */
    private void fillPlan(int flag) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        MyProgressBar.showProgress(activity);
        String url = "https://loanbank.example/android.asmx/FillState";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = String.valueOf(obj.optInt("Id"));
                        String name = obj.optString("Name");
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 1);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Follows the same flow as fillPlan, but for the cities of the state in stateId and with flag
     * 2. While stateId is "0", the request is sent with StateId=0.
     */
    private void fillCity(int flag) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);
        MyProgressBar.showProgress(activity);
        String url = "https://loanbank.example/android.asmx/FillCity?StateId=" + stateId;
        Log.d("resonse", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mList = new ArrayList<>();
                Log.d("resonse", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.getJSONArray("Table");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = String.valueOf(obj.optInt("Id"));
                        String name = obj.optString("Name");
                        mList.add(new KeyValue(name, id));
                    }
                    MyProgressBar.hideProgress(activity);
                    dialog.show();
                    RecyclerInflater(mList, 2);
                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
            }
        });
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Bound from the layout as a click handler. Checks run in a fixed order and only the first
     * failure is reported. For example, an amount of "0" gives the loan-amount message before any
     * other field is looked at. The member check comes last, so an existing customer whose code
     * lookup has not returned a row is stopped while MemberId is still "0".
     */
    public void ApplyForLoan(View view) {
        TxtLoanAmount = findViewById(R.id.TxtLoanAmount);
        TxtName = findViewById(R.id.TxtName);
        TxtContactNo = findViewById(R.id.TxtContactNo);
        TxtAdharNo = findViewById(R.id.TxtAdharNo);
        TxtPanNo = findViewById(R.id.TxtPanNo);
        TxtPinCode = findViewById(R.id.TxtPinCode);

        String LoanAmount = TxtLoanAmount.getText().toString();
        String CustomerName = TxtName.getText().toString();
        String CustomerContactNo = TxtContactNo.getText().toString();
        String AdarNo = TxtAdharNo.getText().toString();
        String PanNo = TxtPanNo.getText().toString();
        String PinCode = TxtPinCode.getText().toString();
        // A non-empty amount must parse as a double greater than zero. "2500" passes, while "0" or
        // "-5" shows the loan-amount message.
        if (LoanAmount.equals("") || Double.parseDouble(LoanAmount) <= 0) {
            Toast.makeText(this, "Please Enter Loan Amount", Toast.LENGTH_SHORT).show();
        } else if (CustomerName.equals("")) {
            Toast.makeText(this, "Please Enter Name", Toast.LENGTH_SHORT).show();
        } else if (CustomerContactNo.equals("")) {
            Toast.makeText(this, "Please Enter Contact No", Toast.LENGTH_SHORT).show();
        } else if (AdarNo.equals("")) {
            Toast.makeText(this, "Please Enter Adhar No", Toast.LENGTH_SHORT).show();
        } else if (PanNo.equals("")) {
            Toast.makeText(this, "Please Enter Pan No", Toast.LENGTH_SHORT).show();
        } else if (stateId.equals("0")) {
            Toast.makeText(this, "Please Select State", Toast.LENGTH_SHORT).show();
        } else if (cityId.equals("0")) {
            Toast.makeText(this, "Please Select City", Toast.LENGTH_SHORT).show();
        } else if (PinCode.equals("")) {
            Toast.makeText(this, "Please Enter Pincode", Toast.LENGTH_SHORT).show();
        } else if (IsNewMember.equals("1") && MemberId.equals("0")) {
            Toast.makeText(this, "Please Enter MemberCode, If Already Customer?", Toast.LENGTH_SHORT).show();
        } else {
            fetchData(CustomerContactNo, CustomerName, AdarNo, PanNo, stateId, cityId, PinCode, IsNewMember, MemberId, LoanAmount);
        }
    }

    /**
     * Returns the form and the selection state to the values the fields are declared with, so the
     * next application has to pick a state and a city again. The views are looked up again here
     * before being cleared.
     */
    public void ClearData() {
        TxtLoanAmount = findViewById(R.id.TxtLoanAmount);
        TxtName = findViewById(R.id.TxtName);
        TxtContactNo = findViewById(R.id.TxtContactNo);
        TxtAdharNo = findViewById(R.id.TxtAdharNo);
        TxtPanNo = findViewById(R.id.TxtPanNo);
        TxtPinCode = findViewById(R.id.TxtPinCode);
        MemberCode = findViewById(R.id.TxtMemberCode);
        MemberName = findViewById(R.id.TxtMemberName);

        IsNewMember = "0";
        MemberId = "0";
        MemberCode.setText("");
        MemberName.setText("");
        MemberCode.setVisibility(View.GONE);
        MemberName.setVisibility(View.GONE);

        TxtLoanAmount.setText("");
        TxtName.setText("");
        TxtContactNo.setText("");
        TxtAdharNo.setText("");
        TxtPanNo.setText("");
        TxtPinCode.setText("");
        stateId = "0";
        fillPlan.setText("Select State");
        fillCity.setText("Select City");
        cityId = "0";
    }

    // Encodes a value for use as a URL query parameter
    private static String encode(String value) {
        try {
            // Java guarantees UTF-8 support, so the fallback that returns the value unencoded does
            // not run.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Sends the application as query parameters, each passed through encode, so a name with a
     * space such as "A B" goes out as "A+B". Unlike the state, city and member replies, this reply
     * is read as a top-level JSON array rather than an object holding a "Table" array.
     */
    public void fetchData(String CustomerContactNo, String CustomerName, String AdharNo, String PanNo, String StateId, String CityId, String PinCode, String IsNewCustomer, String MemberId, String LoanAmount) {
        String url = "https://loanbank.example/android.asmx/ApplyLoan?" +
                "CustomerMobileNo=" + encode(CustomerContactNo)
                + "&CustomerName=" + encode(CustomerName)
                + "&AdharNo=" + encode(AdharNo)
                + "&PanNo=" + encode(PanNo)
                + "&StateId=" + encode(StateId)
                + "&Cityid=" + encode(CityId)
                + "&Pincode=" + encode(PinCode)
                + "&IsNewCustomer=" + encode(IsNewCustomer)
                + "&MemberId=" + encode(MemberId)
                + "&LoanAmount=" + encode(LoanAmount);
        Log.d("Apply Loan Response", url);
        {
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("ContactNo ", "Heeloo");
                    try {
                        JSONArray array = new JSONArray(response);
                        // Every returned message is shown. An element with MessageType "1" also
                        // clears the form through ClearData, while any other value leaves the
                        // entries in place for correction.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            if (obj.optString("MessageType").equals("1")) {
                                Toast.makeText(Apply_For_Loan.this, String.valueOf(obj.optString("Message")), Toast.LENGTH_SHORT).show();
                                ClearData();
                            } else {
                                Toast.makeText(Apply_For_Loan.this, String.valueOf(obj.optString("Message")), Toast.LENGTH_SHORT).show();
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    Toast.makeText(Apply_For_Loan.this, "Network Error", Toast.LENGTH_SHORT).show();
                }
            });
            // Waits 10 seconds and retries once. Volley grows the timeout by the 1.0 backoff
            // multiplier, so the retry waits 20 seconds before the error listener runs.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.SECONDS.toMillis(10),
                    1,
                    1.0f));
            VolleySingleton.getInstance(this).addToRequestQueue(request);
        }

    }

    /**
     * Opens the login screen and finishes this one, so Back from the login screen does not return
     * to the form.
     */
    public void LoginPanel(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Layout click handlers that open the state or city list directly, skipping FillDialog.
     * fillPlan and fillCity create their own dialog and show the progress bar themselves.
     */
    public void GetState(View view) {
        fillPlan(1);
    }

    /**
     * Stores the picked item for the given flag and closes the dialog currently held in dialog.
     * Picking a state resets cityId to "0" and the city label, because the city list depends on
     * stateId. For example, after state "7" and city "41", choosing another state leaves cityId
     * "0" until a city is picked again.
     */
    public void SetValue(int flag, String id, String name) {
        if (flag == 1) {
            stateId = id;
            fillPlan.setText(name);
            fillCity.setText("Select City");
            cityId = "0";
            dialog.dismiss();
        } else if (flag == 2) {
            cityId = id;
            fillCity.setText(name);
            dialog.dismiss();
        }
    }

    public void GetCity(View view) {
        fillCity(2);
    }
}
