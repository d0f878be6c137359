/*
 * Signs an employee in, with a member path alongside. The input filter keeps spaces and quotes
 * out, and the button URL-encodes both fields and requires them to be non-empty. It then shows a
 * progress overlay and calls LoginType, which picks the web request from the label text. Volley
 * delivers replies on the main thread, and a successful reply is saved into SavedPrefs with a
 * login-type code, 2 for employee and 1 for member. The matching home activity then starts and
 * this screen finishes, while empty results and network errors hide the overlay and show a toast.
 */
package com.dornevia.banksource.type_login;

import android.app.Activity;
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
import com.dornevia.banksource.member_activities.MainActivity;
import com.dornevia.banksource.utils.SavedPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeLoginNewActivity extends AppCompatActivity {
    Activity activity;
    Context context;
    EditText user_id, password;
    Button login;
    RelativeLayout progress;
    TextView lgt, ue_text;

    // Spaces and single quotes are rejected in the login fields
    private String blockCharacterSet = " '";
    /**
     * Per the InputFilter contract, returning "" drops the inserted text and returning null
     * accepts it unchanged; only an inserted chunk that is itself a substring of the block set,
     * such as one typed space, is dropped.
     */
    private InputFilter filter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            if (source != null && blockCharacterSet.contains("" + source)) {
                return "";
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_login_new);

        context = this;
        activity = this;

        user_id = findViewById(R.id.empLogin_user_id);
        password = findViewById(R.id.empLogin_password);
        login = findViewById(R.id.empLogin_btn);
        progress = findViewById(R.id.empLogin_progress);
        lgt = findViewById(R.id.empLogin_Typelogin);
        ue_text = findViewById(R.id.ue_text);
        // setFilters replaces the field's whole filter array with this single filter.
        password.setFilters(new InputFilter[]{filter});
        user_id.setFilters(new InputFilter[]{filter});


        // This label text is what LoginType reads later, so setting "Employee Login" routes the
        // button to emp_login; the label is made non-clickable.
        lgt.setText("Employee Login");
        ue_text.setText("Employee Code");
        lgt.setClickable(false);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String unameval = user_id.getText().toString();
                String passwordval = password.getText().toString();

                // Encoding happens before the emptiness check; an empty field stays empty after
                // encoding, so the check gives the same answer as on the raw text.
                String unameval_enc = encoder(unameval);
                String passwordval_enc = encoder(passwordval);


                // The overlay is shown before the request is queued, and the response and error
                // listeners are what hide it again.
                if (checkID(unameval_enc) && checkPass(passwordval_enc)) {
                    progress.setVisibility(View.VISIBLE);
                    LoginType(unameval_enc, passwordval_enc);
                } else
                    Toast.makeText(context, "Enter Valid Details", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The label is matched case-insensitively and "customer" is tested first; a label containing
     * neither word sends no request.
     */
    public void LoginType(String unameval_enc, String passwordval_enc) {
        if (lgt.getText().toString().toLowerCase().contains("customer")) {
            login_method(unameval_enc, passwordval_enc);
        } else if (lgt.getText().toString().toLowerCase().contains("employee")) {
            emp_login(unameval_enc, passwordval_enc);
        }
    }

    /**
     * Converts to application/x-www-form-urlencoded form, e.g. "a&b" becomes "a%26b" and "@"
     * becomes "%40"; UTF-8 is a charset every Java platform must support, so the catch returns the
     * value unchanged only in theory.
     */
    public String encoder(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The only rule is non-empty; no length or format is checked.
     */
    public boolean checkID(String id) {
        return !id.isEmpty();
    }

    public boolean checkPass(String pw) {
        return !pw.isEmpty();
    }

    /**
     * Posts the employee code and password and, when the reply's "Table" array has rows, stores
     * the employee profile and opens Main2Activity.
     */
    public void emp_login(final String EmployeeCode, final String Password) {
        String emp_login = "https://bank-service.example/android.asmx/EmployeeLogin";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, emp_login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Login response", response);
                try {

                    // Any reply text containing "ress" shows the invalid-credentials toast and
                    // hides the overlay; parsing below still runs on the same text.
                    if (response.contains("ress")) {
                        Toast.makeText(context, "Invalid Id or Password", Toast.LENGTH_SHORT).show();
                        progress.setVisibility(View.INVISIBLE);
                    }
                    // The reply must be a JSON object with a "Table" array, otherwise
                    // JSONException is thrown and caught at the end.
                    JSONObject empObj = new JSONObject(response);
                    JSONArray resultArray = empObj.getJSONArray("Table");
                    String cID = null, eID = null, bID = null, bName = null, eName = null, eCode = null,
                            des = null, auth = null;
                    // Each row overwrites the same variables, so the last row's values are the
                    // ones saved; optInt gives 0 for a missing key, so a missing id is stored as
                    // "0".
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject obj = resultArray.getJSONObject(i);
                        cID = String.valueOf(obj.optInt("CategoryId"));
                        eID = String.valueOf(obj.optInt("EmployeeId"));
                        bID = String.valueOf(obj.optInt("BranchId"));
                        bName = obj.optString("BranchName");
                        eName = obj.optString("EmployeeName");
                        eCode = obj.optString("EmployeeCode");
                        des = obj.optString("Designation");
                        auth = obj.optString("G_Auth");

                    }


                    // A non-empty table counts as a successful login.
                    if (resultArray.length() != 0) {

                        SavedPrefs.setLoginStatus(context, true);
                        SavedPrefs.setCategoryId(context, cID);
                        SavedPrefs.setEmployeeId(context, eID);
                        SavedPrefs.setBranchId(context, bID);
                        SavedPrefs.setBranchName(context, bName);
                        SavedPrefs.setEmployeeName(context, eName);
                        SavedPrefs.setEmployeeCode(context, eCode);
                        SavedPrefs.setDesignation(context, des);
                        SavedPrefs.setAuthName(context, auth);
                        // 2 marks an employee session; login_method stores 1 for members.
                        SavedPrefs.setLoginAs(context, 2);
                        SavedPrefs.setPassword(context, Password);

                        startActivity(new Intent(context, Main2Activity.class));
                        // Finishing after the start keeps this login screen out of the back stack.
                        finish();
                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(context, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
            }
        }) {
            // the credentials go in the POST body, not in the address; they come form-encoded
            @Override
            public byte[] getBody() {
                // Both values arrive already URL-encoded, so an "&" or "=" inside a code or
                // password cannot split the form pairs; e.g. password "a=b" is sent as
                // "Password=a%3Db".
                return ("EmployeeCode=" + EmployeeCode + "&Password=" + Password).getBytes();
            }
        };
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    /**
     * Posts the member code and password and, when the reply's array yields a non-empty member
     * name, stores the member profile and opens MainActivity.
     */
    public void login_method(final String UserID, final String Password) {
        String login_url = "https://bank-service.example/android.asmx/MemberLogin";

        // Only the code goes to the log, not the password.
        Log.d("MemberLogin Response", "MemberLogin?Code=" + UserID);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, login_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                Log.d("MemberLogin Response", response1);
                try {

                    // The member reply is expected as a top-level JSON array, unlike the employee
                    // reply's object with a "Table" key.
                    JSONArray obj = new JSONArray(response1);

                    String Mid = null, MName = null, BrId = null, auth = null;

                    // Each row overwrites the variables, so the last row wins, and a toast with
                    // that row's name is shown for every row.
                    for (int i = 0; i < obj.length(); i++) {
                        JSONObject object = obj.getJSONObject(i);
                        Mid = String.valueOf(object.optInt("MemberId"));
                        MName = object.optString("MemberName");
                        BrId = String.valueOf(object.optInt("BranchId"));
                        auth = object.optString("G_Auth");
                        Toast.makeText(context, "" + MName, Toast.LENGTH_SHORT).show();
                    }

                    // An empty array leaves MName null, and a row without a name gives "", so both
                    // take the failure branch.
                    if (MName != null && !MName.isEmpty()) {
                        SavedPrefs.setLoginStatus(context, true);
                        SavedPrefs.setMemberId(context, Mid);
                        SavedPrefs.setMemberName(context, MName);
                        SavedPrefs.setBranchId(context, BrId);

                        // The user id and password are stored as passed in, i.e. in their
                        // URL-encoded form.
                        SavedPrefs.setUserId(context, UserID);
                        SavedPrefs.setPassword(context, Password);
                        SavedPrefs.setLoginAs(context, 1);
                        SavedPrefs.setAuthName(context, auth);

                        Log.d("login as", String.valueOf(SavedPrefs.getLoginAs(context)));
                        Log.d("login id", SavedPrefs.getMemberId(context));

                        startActivity(new Intent(context, MainActivity.class));
                        finish();
                    } else {
                        progress.setVisibility(View.GONE);
                        Toast.makeText(context, "Enter Valid Details", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();

            }
        }) {
            // the credentials go in the POST body, not in the address; they come form-encoded
            @Override
            public byte[] getBody() {
                // The values are already URL-encoded, so the body stays a valid form string, e.g.
                // code "x y" is sent as "Code=x+y".
                return ("Code=" + UserID + "&Password=" + Password).getBytes();
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);

    }

    /**
     * Shows a two-choice dialog; the chosen option's text is copied into the given TextView and
     * the field hint label changes to match, and when that TextView is lgt this decides which
     * request LoginType sends.
     */
    public void dialogCreator(final TextView textView) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.login_dialog);
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_title));
        dialog.setTitle("Login Type");
        final TextView member = dialog.findViewById(R.id.member_login);
        final TextView employee = dialog.findViewById(R.id.employee_login);
        dialog.show();
        member.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
