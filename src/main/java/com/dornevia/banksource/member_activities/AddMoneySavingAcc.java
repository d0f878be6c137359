/*
 * Lets a member add money to a saving account by loading a payment gateway page in an embedded web
 * view and watching its URLs for the outcome. On creation, member details are fetched; the add
 * button is hidden if the name, contact or email comes back empty. A valid amount typed by the
 * member is put into the gateway URL, and the form is swapped for the web view. Each page load is
 * checked for a payment status in its URL, and a result dialog closes the screen. The amount and
 * member details are fields shared between the click handler, the network callbacks and the URL
 * builders.
 */
package com.dornevia.banksource.member_activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import im.delight.android.webview.AdvancedWebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneySavingAcc extends AppCompatActivity implements AdvancedWebView.Listener {

    EditText addMoney;
    Button btnAdd;
    /**
     * Last amount typed, read on each click and reused by getPayment and fetchAmountTopUp when
     * building their URLs.
     */
    String amt;
    Context context;
    Activity activity;
    /**
     * Filled by the getMemberDetails response and URL-encoded into the gateway URL by getPayment.
     */
    String mName, nContact, nEmail;
    LinearLayout linear;
    AdvancedWebView webView;
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_saving_acc);
        context = AddMoneySavingAcc.this;
        activity = AddMoneySavingAcc.this;
        mToolbar = findViewById(R.id.addMoney_toolbar);
        mToolbar.setTitle("Add Money to Saving Account");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        addMoney = findViewById(R.id.addMoney_edit);
        btnAdd = findViewById(R.id.addMoney_btn);
        linear = findViewById(R.id.addMoney_linear);
        // Starts the asynchronous details request before the click listener exists, so the
        // button's visibility can change while the member is still typing.
        getMemberDetails();
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amt = addMoney.getText().toString();
                if (!amt.isEmpty()) {
                    // Only the character count is checked: "9" is rejected with a toast, while
                    // "10" passes and starts the payment.
                    if (amt.length() > 1) {
                        hideKeyboard();
                        getPayment();
                    } else {
                        Toast.makeText(activity, "Enter the Amount more then 9 Rupees", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Amount can't be Empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Registers this activity for the page callbacks below, which drive the progress bar and
        // detect the payment result.
        webView.setListener(activity, this);
    }

    private void getPayment() {
        // Member id and amount go in as they stand, while the name, contact and email pass through
        // enCoder so spaces or '@' stay valid in the query string.
        String gatewayUrl = "https://bank.example/MemberGateway?MemberId=" + SavedPrefs.getMemberId(context) + "&amount=" + amt
                + "&UserName=" + enCoder(mName) + "&ContactNo=" + enCoder(nContact) + "&Email=" + enCoder(nEmail);
        Log.d("Payment", gatewayUrl);
        MyProgressBar.showProgress(activity);
        // Hides the input form and shows the web view, so the gateway page takes the screen while
        // it loads.
        linear.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(gatewayUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow asks for confirmation like the back button, but the event still
        // goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            showDialogBox(4, "Want to cancel the Transaction");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one of four dialogs chosen by i: 1 offers a wallet top-up, 2 reports a failure, 3
     * reports success and 4 confirms cancelling; any other value shows nothing, and msg is ignored
     * when i is 1.
     */
    public void showDialogBox(int i, String msg) {
        if (i == 1) {
            new AlertDialog.Builder(context)
                    .setTitle("Top Up")
                    .setMessage("Top Up the Wallet")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MyProgressBar.showProgress(activity);
                            linear.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                            // The form is already hidden and the progress shown here, before the
                            // request is queued; the progress is hidden once a URL arrives.
                            fetchAmountTopUp();
                        }
                    })
                    .setNegativeButton("No", null)
                    .setIcon(R.drawable.ic_help)
                    .create()
                    .show();
        } else if (i == 2) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("Alert")
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.ic_cross_mark)
                    .create();
            // The failure dialog cannot be dismissed by tapping outside or pressing back, so its
            // Ok button, which finishes the activity, is the only way out.
            dialog.setCancelable(false);
            dialog.show();

        } else if (i == 3) {
            new AlertDialog.Builder(context)
                    .setTitle("Alert")
                    .setMessage(msg)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setIcon(R.drawable.ic_check_mark)
                    .create()
                    .show();
        } else if (i == 4) {
            new AlertDialog.Builder(context)
                    .setTitle("Sure?")
                    .setMessage(msg)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .setIcon(R.drawable.ic_help)
                    .create()
                    .show();
        }
    }

    /**
     * Asks the server for a top-up page for the current amount and member. The reply is read as a
     * JSON array whose first object carries MessageType and Message.
     */
    private void fetchAmountTopUp() {
        String urlAmount = "https://bank.example/android.asmx/memberAmount?Amount=" + amt + "&MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("URL_RESPONSE", urlAmount);
        StringRequest amountRequest = new StringRequest(Request.Method.GET, urlAmount, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject object = jsonArray.getJSONObject(0);
                    String messageType = object.optString("MessageType");
                    String message = object.optString("Message");
                    Log.d("url Message", message);
                    // MessageType "1" means Message holds a URL to open in the web view; any other
                    // value, including a missing key read as an empty string, shows a toast and
                    // closes the screen.
                    if (messageType.equals("1")) {
                        webView.loadUrl(message);
                        MyProgressBar.hideProgress(activity);
                    } else {
                        Toast.makeText(activity, "Something went Wrong", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // The first attempt may take up to 60000 ms before timing out, with Volley's default retry
        // count and backoff multiplier after that.
        amountRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(amountRequest);
    }

    /**
     * Loads the member's name, contact number and email with an authenticated GET request. These
     * values are needed by getPayment and decide whether the add button is shown.
     */
    private void getMemberDetails() {
        String url = "https://bank.example/android.asmx/getMemberDetails?MemberId=" + SavedPrefs.getMemberId(context);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject object = jsonArray.getJSONObject(0);
                    mName = object.optString("MemberName");
                    nContact = object.optString("ContactNo");
                    nEmail = object.optString("Email");
                    // Checked in order name, contact, email: only the first empty one is reported,
                    // so a reply missing both name and email toasts only about the name.
                    if (!mName.equals("")) {
                        if (!nContact.equals("")) {
                            if (!nEmail.equals("")) {
                                btnAdd.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(context, "Email Missing..Contact Administrator", Toast.LENGTH_SHORT).show();
                                btnAdd.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(context, "Contact Missing..Contact Administrator", Toast.LENGTH_SHORT).show();
                            btnAdd.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(context, "Name Missing..Contact Administrator", Toast.LENGTH_SHORT).show();
                        btnAdd.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Each request sends the stored auth name, login type and member id as headers; the
            // member id also travels in the query string.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };

        // Same 60-second initial timeout and default retry settings as the top-up request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * URL-encodes a value as UTF-8 for a query string, for example "A B" becomes "A+B"; if the
     * charset is rejected, the value is returned unencoded.
     */
    private String enCoder(String member) {
        String result = member;
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        // Each navigation inside the gateway, redirects included, shows the progress bar again;
        // the finish and error callbacks hide it.
        MyProgressBar.showProgress(activity);
        Log.d("Starting url", url);
    }

    @Override
    public void onPageFinished(String url) {
        Log.d("Ending url", url);
        MyProgressBar.hideProgress(activity);
        // The result is read only from the final URL's text: a URL containing
        // "payment_status=Failed" shows the non-cancellable failure dialog, one containing
        // "payment_status=Credit" shows the success dialog, and any other page just stays open.
        if (url.contains("payment_status=Failed")) {
            showDialogBox(2, "Payment Failed");
            Toast.makeText(activity, "Payment Failed", Toast.LENGTH_SHORT).show();
        } else if (url.contains("payment_status=Credit")) {
            showDialogBox(3, "Payment Success");
            Toast.makeText(activity, "Payment Success", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // A page error only stops the progress indicator; the web view stays visible with no
        // result dialog.
        MyProgressBar.hideProgress(activity);

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Downloads and external links are not handled beyond hiding the progress indicator.
        MyProgressBar.hideProgress(activity);
    }

    @Override
    public void onExternalPageRequest(String url) {
        MyProgressBar.hideProgress(activity);
    }

    /**
     * super.onBackPressed is not called, so back never closes the screen directly; the member must
     * confirm with Yes in the dialog.
     */
    @Override
    public void onBackPressed() {
        showDialogBox(4, "Want to cancel the Transaction");
    }

    public void hideKeyboard() {
        // The keyboard is hidden through the focused view's window token; with nothing focused
        // there is no token, so the call is skipped.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
