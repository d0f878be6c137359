/*
 * Lets the logged-in employee send one amount, dated today, to the service. The date is fixed in
 * onCreate. The button checks the amount and calls submitCollection, which disables the button,
 * sends a GET with the employee's headers through the shared Volley queue and shows the service's
 * message. The screen closes only when the service answers with a success flag of 1; otherwise,
 * and on a network error, the button is enabled again for another try.
 */
package com.dornevia.banksource.employee_activities.employeeCollection;

import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The employee submits the amount collected today.
 */
public class CollectionSubmit extends AppCompatActivity {

    Context context;
    TextView back, date;
    EditText amount;
    Button submit;
    /**
     * Today's date as yyyy-MM-dd, e.g. "2026-12-01", fixed when the screen opens.
     */
    String submitDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_submit);
        context = this;
        Toolbar toolbar = findViewById(R.id.collSubmit_toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        back = toolbar.findViewById(R.id.collSubmit_back);
        date = findViewById(R.id.collSubmit_date);
        amount = findViewById(R.id.collSubmit_amount);
        submit = findViewById(R.id.collSubmit_btn);

        submitDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        date.setText(submitDate);
        back.setOnClickListener(v -> onBackPressed());
        submit.setOnClickListener(v -> {
            String value = amount.getText().toString();
            // Empty text or a value of zero or less, such as "0", is refused with a toast.
            if (value.isEmpty() || Double.parseDouble(value) <= 0) {
                Toast.makeText(context, "Enter a valid amount", Toast.LENGTH_SHORT).show();
            } else {
                submitCollection(value);
            }
        });
    }

    private void submitCollection(String value) {
        // Stays disabled until an answer arrives, so a second tap cannot queue a duplicate
        // submission.
        submit.setEnabled(false);
        String url = "https://bank.example/android.asmx/SubmitEmployeeCollection?EmployeeId=" + SavedPrefs.getEmployeeId(context)
                + "&Amount=" + value + "&SubmitDate=" + submitDate;
        StringRequest request = new StringRequest(Request.Method.GET, url, response -> {
            try {
                // Only the first row of Table is read.
                JSONObject object = new JSONObject(response).getJSONArray("Table").getJSONObject(0);
                Toast.makeText(context, object.optString("Column2"), Toast.LENGTH_SHORT).show();
                if (object.optInt("Column1") == 1) {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs after the catch too, so a malformed answer still leaves the button usable.
            submit.setEnabled(true);
        }, error -> {
            submit.setEnabled(true);
            Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The same three headers identify the caller on each request: auth name, login
                // type and employee id.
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
