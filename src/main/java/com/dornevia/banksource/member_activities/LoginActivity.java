/*
 * Signs a member or an employee in against a web service and stores the returned profile in
 * SavedPrefs before opening that user's main screen. The label lgt holds the chosen login type,
 * which dialogCreator sets. On the login tap both fields are URL-encoded and checked for
 * emptiness, and LoginType hands them to login_method or emp_login according to the label's text.
 * Both requests go through the shared VolleySingleton queue. Their callbacks either save the
 * session and finish this activity, or hide the progress view and show a toast.
 */
package com.dornevia.banksource.member_activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.employee_activities.Main2Activity;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    EditText user_id, password;
    Button login;
    RelativeLayout progress;
    TextView lgt, ue_text;
    Context context;

    /**
     * Characters the input filter drops: a space and an apostrophe.
     */
    private String blockCharacterSet = " '";

    // Rejects typed input that is one of the blocked characters (space, apostrophe)
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Returning "" replaces the inserted text with nothing, and null keeps it. The whole
            // inserted chunk is compared, so a typed " " is dropped while a pasted "a b" passes,
            // because "a b" is not contained in " '". An empty source, as on a deletion, also
            // matches, and returning "" leaves that deletion as it was.
            if (source != null && blockCharacterSet.contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Kept so the request callbacks can pass this activity as a Context to SavedPrefs and
        // toasts.
        context = this;

        user_id = findViewById(R.id.login_user_id);
        password = findViewById(R.id.login_password);
        login = findViewById(R.id.login_btn);
        progress = findViewById(R.id.login_progress);
        lgt = findViewById(R.id.loginTypelogin);
        ue_text = findViewById(R.id.ue_text);

        // One stateless filter instance serves both fields, and setFilters replaces any filters
        // the layout had set.
        password.setFilters(new InputFilter[]{filter});
        user_id.setFilters(new InputFilter[]{filter});

        lgt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCreator(lgt);
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = user_id.getText().toString();
                String pass = password.getText().toString();

                // Encoding happens before the checks and the request, so every later step,
                // including what SavedPrefs stores, sees the encoded form; for example "p@ss"
                // becomes "p%40ss".
                String encodedId = encoder(id);
                String encodedPass = encoder(pass);

                // Encoding keeps an empty string empty, so these checks still catch blank fields.
                if (checkID(encodedId) && checkPass(encodedPass)) {
                    // The progress view stays up until a callback either hides it on failure or
                    // finishes the activity on success.
                    progress.setVisibility(View.VISIBLE);
                    LoginType(encodedId, encodedPass);
                } else {
                    Toast.makeText(LoginActivity.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Matches the label text case-insensitively, checking "member" first. A label containing
     * neither word sends no request.
     */
    public void LoginType(String id, String pass) {
        if (lgt.getText().toString().toLowerCase().contains("member")) {
            login_method(id, pass);
        }
        else if (lgt.getText().toString().toLowerCase().contains("employee")){
            emp_login(id, pass);
        }
    }

    /**
     * UTF-8 is a charset every Java platform must support. If the exception were thrown anyway,
     * the input would be returned unencoded.
     */
    public String encoder(String s) {
        try {
            s = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    public boolean checkID(String id) {
        return !id.isEmpty();
    }

    public boolean checkPass(String pass) {
        return !pass.isEmpty();
    }

    /**
     * Posts the employee code and password, then reads the reply as a JSON object holding a
     * "Table" array of employee rows.
     */
    public void emp_login(String empCode, final String epass) {
        String url = "https://members-api.example/android.asmx/EmployeeLogin";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String categoryId = null;
                String employeeId = null;
                String branchId = null;
                String branchName = null;
                String employeeName = null;
                String employeeCode = null;
                String designation = null;
                String authName = null;

                Log.d("Login response", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    // Each row overwrites the locals, so with several rows the last one is saved.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject empData = jsonArray.getJSONObject(i);

                        // optInt yields 0 for a missing or non-numeric key, so such ids are stored
                        // as "0".
                        categoryId = String.valueOf(empData.optInt("CategoryId"));
                        employeeId = String.valueOf(empData.optInt("EmployeeId"));
                        branchId = String.valueOf(empData.optInt("BranchId"));
                        branchName = empData.optString("BranchName");
                        employeeName = empData.optString("EmployeeName");
                        employeeCode = empData.optString("EmployeeCode");
                        designation = empData.optString("Designation");
                        authName = empData.optString("G_Auth");

                    }

                    // Any non-empty table counts as a successful login, whatever its field values.
                    if (jsonArray.length() != 0) {
                        SavedPrefs.setLoginStatus(context, true);
                        SavedPrefs.setCategoryId(LoginActivity.this, categoryId);
                        SavedPrefs.setEmployeeId(LoginActivity.this, employeeId);
                        SavedPrefs.setBranchId(LoginActivity.this, branchId);
                        SavedPrefs.setBranchName(LoginActivity.this, branchName);
                        SavedPrefs.setEmployeeName(LoginActivity.this, employeeName);
                        SavedPrefs.setEmployeeCode(LoginActivity.this, employeeCode);
                        SavedPrefs.setDesignation(LoginActivity.this, designation);
                        SavedPrefs.setAuthName(LoginActivity.this, authName);
                        // 2 marks an employee session and login_method stores 1 for members.
                        // PayPolicyCodeActivity later sends this number as its LoginType header.
                        SavedPrefs.setLoginAs(LoginActivity.this, 2);
                        SavedPrefs.setPassword(LoginActivity.this, epass);

                        Intent intent = new Intent(LoginActivity.this, Main2Activity.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so pressing back from the main
                        // screen does not return to it.
                        finish();

                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON is only logged.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            // the credentials go in the POST body, not in the address; they come form-encoded
            @Override
            public byte[] getBody() {
                // Both values arrive already URL-encoded, so the body is plain ASCII regardless of
                // the default charset used by getBytes.
                return ("EmployeeCode=" + empCode + "&Password=" + epass).getBytes();
            }
        };
        // Each attempt waits up to 10000 ms, with one retry after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the member code and password, and expects a bare JSON array of member rows rather than
     * the employee reply's object.
     */
    public void login_method(String user_id, final String pass) {

        String url = "https://members-api.example/android.asmx/MemberLogin";
        Log.d("MemberLogin Response", url + " Code=" + user_id);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("MemberLogin Response", response);
                String memid = null;
                String memname = null;
                String branch_id = null;
                String authName = null;

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject memData = jsonArray.getJSONObject(i);

                        memid = String.valueOf(memData.optInt("MemberId"));
                        memname = memData.optString("MemberName");
                        branch_id = String.valueOf(memData.optInt("BranchId"));
                        authName = memData.optString("G_Auth");

                        // One toast with the member name is shown for each returned row.
                        Toast.makeText(context, memname + "", Toast.LENGTH_SHORT).show();

                    }

                    // Success is judged by the name alone. optString returns "" for a missing key,
                    // so a row without a name counts as a failed login.
                    if (memname != null && !memname.isEmpty()) {

                        SavedPrefs.setLoginStatus(context, true);
                        SavedPrefs.setMemberId(LoginActivity.this, memid);
                        SavedPrefs.setMemberName(LoginActivity.this, memname);
                        SavedPrefs.setBranchId(LoginActivity.this, branch_id);
                        // The stored user id and password are the URL-encoded values this method
                        // received.
                        SavedPrefs.setUserId(LoginActivity.this, user_id);
                        SavedPrefs.setPassword(LoginActivity.this, pass);
                        SavedPrefs.setLoginAs(LoginActivity.this, 1);
                        SavedPrefs.setAuthName(LoginActivity.this, authName);

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            // the credentials go in the POST body, not in the address; they come form-encoded
            @Override
            public byte[] getBody() {
                return ("Code=" + user_id + "&Password=" + pass).getBytes();
            }
        };
        // Same timeout and retry settings as the employee request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
    }

    /**
     * Opens a two-choice dialog whose choice rewrites both the type label and the caption above
     * the id field.
     */
    public void dialogCreator(final TextView textView) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.login_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle("Login Type");

        final TextView member = dialog.findViewById(R.id.member_login);
        final TextView employee = dialog.findViewById(R.id.employee_login);

        dialog.show();

        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Copies the option's own text into the label, and LoginType later reads it. The
                // option's wording therefore decides which endpoint the login uses.
                textView.setText(member.getText().toString());
                ue_text.setText("User ID");
                dialog.dismiss();
            }
        });

        employee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                textView.setText(employee.getText().toString());
                ue_text.setText("Employee Code");
                dialog.dismiss();
            }
        });
    }

}
