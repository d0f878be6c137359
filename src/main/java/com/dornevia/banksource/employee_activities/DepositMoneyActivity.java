/*
 * Records a deposit into one savings account, picked by the "sid" and "san" extras from the
 * account search screen. onCreate binds the views and calls getMemberDetails. That method loads
 * the balance, name, contact, photo and signature, and stores memId and bal. The date picker
 * writes the chosen date into tDate. depositMoney checks that memId and bal are loaded and that a
 * date and an amount are entered, then calls depositMoneyNow. That method POSTs the form and, on a
 * JSON reply, shows the server message and returns to Main2Activity.
 */
package com.dornevia.banksource.employee_activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositMoneyActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    Toolbar toolbar;
    Context context;
    EditText amount, remark;
    TextView name, balance, cont, back,tDate;
    ImageView imageView;
    ImageView sign;
    RelativeLayout progress;
    /**
     * Stays 0 when the "sid" extra is absent, and the details request is then sent with
     * SavingId=0.
     */
    int sId =0;
    /**
     * memId and bal stay null until a details load sets them; depositMoney refuses to submit while
     * either is null.
     */
    String memId, san, bal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_money);

        toolbar = findViewById(R.id.dm_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        context = this;
        sId = getIntent().getIntExtra("sid",0);
        san = getIntent().getStringExtra("san");
        amount = findViewById(R.id.dm_amount);
        remark = findViewById(R.id.dm_remark);
        name = findViewById(R.id.dm_ahn);
        balance = findViewById(R.id.dm_ab);
        cont = findViewById(R.id.dm_contact);
        back = toolbar.findViewById(R.id.dm_back);
        imageView = findViewById(R.id.dm_image);
        sign = findViewById(R.id.dm_sign);
        progress = findViewById(R.id.dm_progress);
        tDate =findViewById(R.id.dm_td);

        back.setText(R.string.deposit);

        // Called after every view is bound, because the asynchronous response handler writes into
        // them.
        getMemberDetails(sId);


        tDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens on today's date; Calendar.MONTH is zero-based, and onDateSet
                // receives the month the same way.
                DatePickerDialog dpd = DatePickerDialog.newInstance(DepositMoneyActivity.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)
                );
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                // "receive_date" is the tag the dialog fragment is registered under in the
                // fragment manager.
                dpd.show(getSupportFragmentManager(), "receive_date");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the overlay and GETs the account with this saving id and the saved branch id. "Table"
     * row 0 supplies the balance and "Table1" row 0 the member data. A missing key or an empty
     * array throws JSONException. If "Table" parses but "Table1" fails, bal is set while memId
     * stays null, so deposits remain blocked.
     */
    public void getMemberDetails(int savingId) {
        progress.setVisibility(View.VISIBLE);
        String url = "https://bank-service.example/android.asmx/GetSavingAccountDetailByEmployee?SavingId="
                +savingId+"&BranchId="+ SavedPrefs.getBranchId(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            JSONArray jsonArray = rootObject.getJSONArray("Table");
                            JSONObject innerObject = jsonArray.getJSONObject(0);
                            // optDouble gives NaN for a missing value, so bal becomes "NaN"; a
                            // balance of 1500 is stored as "1500.0".
                            bal = String.valueOf(innerObject.optDouble("AccountBalance"));
                            balance.setText(bal);
                            JSONArray targetArray = rootObject.getJSONArray("Table1");
                            JSONObject targetObjects = targetArray.getJSONObject(0);
                            name.setText(targetObjects.optString("MemberName"));
                            cont.setText(targetObjects.optString("ContactNo"));
                            memId = targetObjects.optString("MemberId");
                            String img = targetObjects.optString("Photo");
                            String sign = targetObjects.optString("Signature");
                            imageView.setImageBitmap(imageDecoder(img));
                            // Qualified with DepositMoneyActivity.this because the local variable
                            // sign shadows the ImageView field of the same name.
                            DepositMoneyActivity.this.sign.setImageBitmap(imageDecoder(sign));
                            // The overlay is hidden only after every view is filled; the catch
                            // hides it on a parse failure.
                            progress.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    public Bitmap imageDecoder(String encodedImage) {
        // Decodes the Base64 text to bytes; BitmapFactory returns null when the bytes are not a
        // supported image, and that leaves the ImageView empty.
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    @Override
    public void onBackPressed() {
        // Back always goes to Main2Activity rather than to the account search screen, which has
        // already finished.
        Intent intent = new Intent(DepositMoneyActivity.this, Main2Activity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler. It reads every input first, then checks in
     * order: details loaded, date chosen, amount entered. Each failing branch hides the overlay
     * and shows a toast.
     */
    public void depositMoney(View view) {
        progress.setVisibility(View.VISIBLE);
        // An empty tDate text is treated as no date picked; otherwise it holds the text onDateSet
        // wrote.
        String transactionDate = tDate.getText().toString();
        String depositAmount = amount.getText().toString();
        String branchId = SavedPrefs.getBranchId(context);
        String remarkText = remark.getText().toString();
        String employeeCode = SavedPrefs.getEmployeeCode(context);
        String contact = cont.getText().toString();
        String holderName = name.getText().toString();
        if (memId == null || bal == null) {
            // the member's details have not loaded (or failed to)
            progress.setVisibility(View.GONE);
            Toast.makeText(context, "Member details not loaded", Toast.LENGTH_SHORT).show();
        } else if(!transactionDate.isEmpty()) {
            // Only emptiness is checked, so non-numeric text is passed on as the amount.
            if(!depositAmount.isEmpty()) {
                // Fixed strings "1" and "0" fill the paymode, bank and payment-type arguments; bal
                // is sent unchanged as the balance loaded earlier.
                depositMoneyNow(String.valueOf(sId),transactionDate,branchId,"1","0",
                        "0","0",depositAmount,remarkText, memId,employeeCode,san,bal,contact,holderName);
            } else {
                progress.setVisibility(View.GONE);
                Toast.makeText(context, "Enter a valid amount", Toast.LENGTH_SHORT).show();
            }
        } else {
            progress.setVisibility(View.GONE);
            Toast.makeText(context, "Please select a date", Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Builds day-month name-year using the default locale's month names; for example, day 5
        // and monthOfYear 2 give "5-March-" plus the year in English.
        String date= dayOfMonth+"-"+new DateFormatSymbols().getMonths()[monthOfYear]+"-"+year;
        tDate.setText(date);
    }

    public void depositMoneyNow(final String sid, final String tday, final String branchId, final String paymode, final String bankId,
                                final String ptId, final String ddtype, final String amount, final String remark, final String userId,
                                final String ecode, final String san, final String bal, final String con, final String ahn) {
        // Any non-empty JSON object counts as success: the "Column2" text of the first "Table" row
        // is shown. An empty object shows an error toast. Both paths return to Main2Activity.
        Response.Listener<String> responseListener =new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    if(rootObject.length() != 0) {
                        JSONArray targetArray = rootObject.getJSONArray("Table");
                        JSONObject targetObjects = targetArray.getJSONObject(0);
                        String mes = targetObjects.optString("Column2");
                        Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, Main2Activity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(context, "Error submitting money!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, Main2Activity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // On a parse failure the screen stays open with the overlay hidden, so the
                    // user can submit again.
                    e.printStackTrace();
                    progress.setVisibility(View.GONE);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the overlay; no message is shown.
                progress.setVisibility(View.GONE);
            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://bank-service.example/android.asmx/SavingAccountDeposit",
                responseListener,errorListener) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("Id", "0");
                params.put("SavingId", sid);
                params.put("TransactionDate", tday);
                params.put("BranchId", branchId);
                params.put("PaymodeId", paymode);
                params.put("BankId", bankId);
                params.put("PaymentTypeId",ptId);
                params.put("ReferenceDate","");
                params.put("ReferenceNo","");
                params.put("Amount",amount);
                params.put("Remark",remark);
                params.put("UserId",userId);
                params.put("EmployeeCode",ecode);
                params.put("SavingAccountNo",san);
                // The balance text from getMemberDetails, such as "1500.0", is sent exactly as it
                // was formatted there.
                params.put("PreviousAccountBalance",bal);
                params.put("ContactNo",con);
                params.put("AcHolderName",ahn);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                headers.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                headers.put("LoginId", SavedPrefs.getEmployeeId(context));
                return headers;
            }
        };
        // Queued on the shared Volley queue; the overlay stays visible until one of the listeners
        // runs.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
