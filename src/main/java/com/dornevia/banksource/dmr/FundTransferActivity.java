/*
 * Drives a screen that moves money from the member's saving account to a chosen beneficiary. On
 * creation it sends two separate GET requests. The saving-account request fills savingId and, when
 * that id is not "0", chains a request for the virtual account, which sets cId and virtualId. The
 * balance request fills savingBalance. Tapping the beneficiary or transfer-type label opens a list
 * dialog, and the pick comes back through SetValue. The submit button checks the amount, the ids
 * and the balance, asks for confirmation, then sends the transfer and shows the server's message.
 */
package com.dornevia.banksource.dmr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.dornevia.banksource.adapters.BeneficiaryAdapter;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.BeneficiaryDetailsData;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FundTransferActivity extends AppCompatActivity {

    Activity activity;
    Context context;
    Toolbar toolbar;
    TextView virtual_ac, virtual_ifsc, virtual_acc_hn, saving_bal, select_ben, ben_name, ben_acc_num, ben_ifsc, ben_bank_name, ben_mobile, transfer_type, saving_acc_num;
    EditText transfer_amt;
    Dialog dialog;
    Button transfer_btn;

    /**
     * Stays null until the balance response arrives; checkTransferAmountValidation treats null as
     * insufficient funds.
     */
    Double savingBalance;
    /**
     * tAmount is the trimmed amount text captured at validation, and DoFundTransfer sends it
     * exactly as typed, not the parsed double.
     */
    String tAmount, saveAccNumber,VirtualAccountNo;
    ArrayList<BeneficiaryDetailsData> getPaymentMethod;

    /**
     * Filled by fetchBeneficiaryDetailsOnSelected and SetValue; b_mobile and transfer_type_name go
     * into the transfer request as its mobile number and transfer type.
     */
    String b_name, b_ac_number, b_ifsc, b_mobile, b_bank, transfer_type_name;

    int tag = 0;

    /**
     * Backing list for whichever list dialog is open; each kind of dialog replaces it with a new
     * list instead of appending.
     */
    ArrayList<BeneficiaryDetailsData> beneficiaryList;
    /**
     * "0" marks an id not yet known. savingId comes from the member-info response, cId and
     * virtualId from the virtual-account response, beneficiaryId and transferId from SetValue, and
     * branchID from preferences at submit time. Validation refuses while any of them is "0" or
     * empty.
     */
    String savingId = "0",transferId = "0", beneficiaryId = "0", cId = "0", virtualId = "0", branchID = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fund_transfer);

        context = this;
        activity = this;

        toolbar = findViewById(R.id.fundTransfer_toolbar);
        toolbar.setTitle("Fund Transfer");
        setSupportActionBar(toolbar);
        // setSupportActionBar has just run, so the action bar exists; requireNonNull would throw
        // at once if it did not.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        virtual_ac = findViewById(R.id.fundTransfer_tv_vAN);
        virtual_ifsc = findViewById(R.id.fundTransfer_tv_ifs);
        virtual_acc_hn = findViewById(R.id.fundTransfer_tv_v_holder_name);

        saving_acc_num = findViewById(R.id.fundTransfer_tv_saving_accNum);
        saving_bal = findViewById(R.id.fundTransfer_tv_saving_balance);

        select_ben = findViewById(R.id.fundTransfer_tv_choose_beneficiary);
        ben_name = findViewById(R.id.fundTransfer_tv_beneficiary_name);
        ben_acc_num = findViewById(R.id.fundTransfer_tv_beneficiary_accNumber);
        ben_ifsc = findViewById(R.id.fundTransfer_tv_ifs_code);
        ben_bank_name = findViewById(R.id.fundTransfer_tv_bank_name);
        ben_mobile = findViewById(R.id.fundTransfer_tv_mobile_number);

        transfer_type = findViewById(R.id.fundTransfer_tv_transfer_type);

        transfer_amt = findViewById(R.id.fundTransfer_et_transfer_amt);
        transfer_btn = findViewById(R.id.addBeneficiary_btn_submit);

        // With 5 and 2 the filter's pattern allows at most four digits, then an optional dot and
        // one digit; see DecimalDigitsInputFilter for how the check is applied.
        transfer_amt.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});

        // One spinner covers both startup requests; each of their success and error paths calls
        // hideProgress.
        MyProgressBar.showProgress(activity);

        // The two requests are queued without waiting for each other, so their responses can
        // arrive in either order. Only the member-info response leads on to cId, so the
        // beneficiary list is queried with CID "0" until that chain has finished.
        fetchMemberInfoUsingMemberId();
        fetchSavingAcBalance();

        // Nothing is sent from here; the transfer starts only from the OK button of the
        // confirmation dialog.
        transfer_btn.setOnClickListener(v -> checkTransferAmountValidation());

        // Type 1 loads beneficiaries from the server; type 2 uses a fixed local list of transfer
        // types.
        select_ben.setOnClickListener(v -> FillDialog(1));

        transfer_type.setOnClickListener(v -> FillDialog(2));

        // textWatcher to prevent entering a leading 0
        transfer_amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a text that is exactly "0" is cleared. Typing 0 as the first digit leaves
                // the field empty, while "10" stays because its length is 2.
                if (s.toString().length() == 1 && s.toString().startsWith("0")) s.clear();
            }
        });
    }

    /**
     * Builds a new dialog on each tap and stores it in the shared field that RecyclerInflater and
     * SetValue use later. The dialog is shown only once its list data is ready.
     */
    private void FillDialog(int type) {
        dialog = new Dialog(context);
        dialog.setContentView(R.layout.recycler_keyvalue);

        if (type == 1) {
            //fetch beneficiary in dropdown
            fetchBeneficiaryDetailsInDropDown();

        } else if (type == 2) {
            getPaymentType();

        }
    }

    /**
     * Two fixed entries with ids "1" and "2", so transferId is always one of these when chosen
     * from this list. The entry name is later sent as the transfer type.
     */
    private void getPaymentType() {
        beneficiaryList = new ArrayList<>();
        beneficiaryList.add(new BeneficiaryDetailsData("1", "IMPS"));
        beneficiaryList.add(new BeneficiaryDetailsData("2", "NEFT"));

        //hiding the progress bar
        MyProgressBar.hideProgress(activity);
        dialog.show();

        // The adapter gets type 2, the same code SetValue uses for transfer types.
        RecyclerInflater(beneficiaryList, 2);
    }

    /**
     * Loads customer cId's beneficiaries as id/name pairs and shows them in the dialog. On a parse
     * error or a failed request only the spinner is hidden and the dialog is never shown.
     */
    private void fetchBeneficiaryDetailsInDropDown() {
        MyProgressBar.showProgress(activity);

        String url = "https://bank-server.example/android.asmx/GetBeneficiaryInDropDown?CID=" + cId;
        Log.d("Beneficiary url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                beneficiaryList = new ArrayList<>();
                try {
                    JSONArray array = new JSONArray(response);
                    Log.d("Beneficiary Details", array.toString());

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        // optString gives "" for a missing key, so an entry without an ID yields
                        // an empty beneficiaryId, which validation rejects.
                        String ID = object.optString("ID");
                        String Name = object.optString("Name");

                        beneficiaryList.add(new BeneficiaryDetailsData(ID, Name));
                    }

                    //hiding the progress bar
                    MyProgressBar.hideProgress(activity);
                    // The dialog is shown first and filled right after, in the same callback on
                    // the main thread.
                    dialog.show();
                    RecyclerInflater(beneficiaryList, 1);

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

        // 30-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Looks the recycler up inside the current dialog, so FillDialog must already have set that
     * dialog's content view, or findViewById returns null.
     */
    private void RecyclerInflater(ArrayList<BeneficiaryDetailsData> data, int type) {
        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_data);
        BeneficiaryAdapter adapter = new BeneficiaryAdapter(context, data, type);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Checks in order: a non-empty amount, a parseable number, all six ids set, then enough
     * balance. Each failure shows a toast and stops. Example: with a balance of 500.0, "750" gives
     * "Insufficient Balance", while "250" with all ids set opens the confirmation "Transfer the
     * Amount = 250".
     */
    private void checkTransferAmountValidation() {
        // Read from preferences on every submit, so a stored branch of "0" or "" blocks the
        // transfer.
        branchID = SavedPrefs.getBranchId(context);
        tAmount = transfer_amt.getText().toString().trim();

        if (tAmount.isEmpty()) {
            Toast.makeText(context, "Invalid Amount", Toast.LENGTH_SHORT).show();
            return;
        }

        double fTAmount;
        try {
            // parseDouble accepts the forms the filter lets through, such as ".5", which gives
            // 0.5; a lone "." throws and shows the invalid-amount toast.
            fTAmount = Double.parseDouble(tAmount);
        } catch (NumberFormatException e) {
            Toast.makeText(context, "Invalid Amount", Toast.LENGTH_SHORT).show();
            return;
        }

        if (tAmount.length() > 0) {
            if (savingId.equals("0") || transferId.equals("0") || beneficiaryId.equals("0") || cId.equals("0") || virtualId.equals("0") || branchID.equals("0")) {
                Toast.makeText(context, "Invalid Details ", Toast.LENGTH_SHORT).show();
            } else if (savingId.equals("") || transferId.equals("") || beneficiaryId.equals("") || cId.equals("") || virtualId.equals("") || branchID.equals("")) {
                Toast.makeText(context, "Invalid Details ", Toast.LENGTH_SHORT).show();
            } else {
                // Compares against the balance from the last balance response; no fresh balance is
                // fetched before sending.
                if (savingBalance == null || fTAmount > savingBalance) {
                    Toast.makeText(context, "Insufficient Balance ", Toast.LENGTH_SHORT).show();
                } else {
                    //method to show the dialog box
                    showSubmitDialog(1, "Transfer the Amount = " + tAmount);
                }
            }
        } else {
            Toast.makeText(context, "Enter the Amount", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies a pick from the list dialog. Type 1 stores the beneficiary id and starts its detail
     * fetch; type 2 stores the transfer-type id and name. Any other type only hides the spinner.
     */
    public void SetValue(int type, String id, String name) {
        MyProgressBar.hideProgress(activity);

        if (type == 1) {
            beneficiaryId = id; //beneficiary id
            // Dismisses the dialog most recently built by FillDialog.
            dialog.dismiss();

            select_ben.setText(name); //beneficiary name
            //fetching the beneficiary details on selected basis
            fetchBeneficiaryDetailsOnSelected();

        } else if (type == 2) {
            transferId = id; //transfer id
            dialog.dismiss();
            transfer_type.setText(name);
            // Kept apart from the label text because DoFundTransfer sends this name as the
            // TransferType query value.
            transfer_type_name = name;
        }
    }

    /**
     * Loads the chosen beneficiary's holder name, account number, IFSC, bank and phone into fields
     * and labels. The b_mobile set here is what the transfer request sends.
     */
    private void fetchBeneficiaryDetailsOnSelected() {
        MyProgressBar.showProgress(activity);

        String url = "https://bank-server.example/android.asmx/GetBeneficiaryDetailOnSelect?BID=" + beneficiaryId;
        Log.d("Beneficiary url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //resolving coming response into JSONArray
                try {
                    JSONArray array = new JSONArray(response);
                    Log.d("Ben Details on Select", array.toString());

                    // Only the first element is read. An empty array makes getJSONObject(0) throw,
                    // so the labels keep their earlier values and only the spinner is hidden.
                    JSONObject object = array.getJSONObject(0);

                    b_name = object.optString("ACCOUNThOLDER");
                    b_ac_number = object.optString("AccountNumber");
                    b_ifsc = object.optString("Ifsc");
                    b_bank = object.optString("BankName");
                    b_mobile = object.optString("ContactNo");

                    ben_name.setText(b_name);
                    ben_acc_num.setText(b_ac_number);
                    ben_ifsc.setText(b_ifsc);
                    ben_bank_name.setText(b_bank);
                    ben_mobile.setText(b_mobile);

                    MyProgressBar.hideProgress(activity);

                } catch (JSONException e) {
                    e.printStackTrace();
                    MyProgressBar.hideProgress(activity);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves exactly like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the member's saving id and account number. A savingId of "0" means no account: a toast
     * is shown and the virtual-account request is skipped, so cId and virtualId stay "0" and
     * submit is refused.
     */
    private void fetchMemberInfoUsingMemberId() {
        String url = "https://bank-server.example/android.asmx/GetMemberSavingAccountDetails?MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("Saving Detail url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);

                    JSONObject object = array.getJSONObject(0);

                    savingId = object.optString("SavingId");
                    saveAccNumber = object.optString("SavingAccountNo");

                    saving_acc_num.setText(saveAccNumber);

                   // The chain has to start here, because the virtual-account request takes
                   // savingId as its query parameter.
                   if (!savingId.equals("0")) {
                        fetchMemberVirtualAccountDetails();
                     }else{
                       Toast.makeText(context, "No Account Found", Toast.LENGTH_SHORT).show();
                   }

                    MyProgressBar.hideProgress(activity);

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                // The toast text is the string form of the Volley error.
                Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();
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

        // 10-second timeout here, against 30 seconds for the beneficiary, balance and transfer
        // requests.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Loads the virtual account for savingId. It keeps cId, which the beneficiary list and the
     * transfer use, and virtualId, which validation checks, and fills the three virtual-account
     * labels. The other member fields are parsed into locals and dropped.
     */
    private void fetchMemberVirtualAccountDetails() {
        MyProgressBar.showProgress(activity);

        String url = "https://bank-server.example/android.asmx/GetMemberVirtualAccountDetails?savingid=" + savingId;
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject object = array.getJSONObject(0);

                    cId = object.optString("CID");
                    String savingAccNo = object.optString("SavingAccountNo");
                    String mem_name = object.optString("MemberName");
                    String mem_mob_num = object.optString("ContactNo");
                    String mem_email = object.optString("Email");
                    String mem_address = object.optString("Address");
                    String mem_pinCode = object.optString("PinCode");
                    String mem_cityName = object.optString("CityName");

                    String beneficiaryName = object.optString("beneficiary_name");
                    VirtualAccountNo = object.optString("VirtualAccountNo");
                    String ifscCode = object.optString("IfscCode");
                    virtualId = object.optString("VirtualId");

                    virtual_ac.setText(VirtualAccountNo);
                    virtual_ifsc.setText(ifscCode);
                    virtual_acc_hn.setText(beneficiaryName);

                    MyProgressBar.hideProgress(activity);

                } catch (JSONException e) {
                    MyProgressBar.hideProgress(activity);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();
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

        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Unlike the other endpoints here, which return a bare array, this response is an object whose
     * "Table" array holds the balance row. Only its first row is read.
     */
    public void fetchSavingAcBalance() {

        MyProgressBar.showProgress(activity);

        String url = "https://bank-server.example/android.asmx/GetSavingAccountBalance?MemberId=" + SavedPrefs.getMemberId(FundTransferActivity.this);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Fetch Saving Balance", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("Table");
                    JSONObject jsonObject1 = jsonArray.getJSONObject(0);

                    savingBalance = jsonObject1.optDouble("AccountBalance");
                    String AccountNo = jsonObject1.optString("SavingAccountNo");
                    String sId = jsonObject1.optString("SavingId");

                    // The label shows the double through String.valueOf, so a balance of 1500
                    // appears as "1500.0".
                    saving_bal.setText(String.valueOf(jsonObject1.optDouble("AccountBalance")));

                    MyProgressBar.hideProgress(activity);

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
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(FundTransferActivity.this));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(FundTransferActivity.this)));
                params.put("LoginId", SavedPrefs.getMemberId(FundTransferActivity.this));
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    private void setFaultAuth() {
        SavedPrefs.setAuthName(context, "YOUR_AUTH_TOKEN");
        SavedPrefs.setLoginAs(context, 1);
        SavedPrefs.setMemberId(context, "1532");
    }

    /**
     * Sends the transfer as a GET request carrying the beneficiary mobile, cId, beneficiaryId,
     * savingId, branchID, the typed amount and the transfer-type name. MessageType 1 leads to the
     * success dialog (type 2), any other value to the failure dialog (type 3), each showing the
     * server's message.
     */
    private void DoFundTransfer() {
        MyProgressBar.showProgress(activity);
        String url = "https://bank-server.example/android.asmx/AddFDTR?MobileNumber=" + b_mobile + "&CID=" + cId + "&BID=" + beneficiaryId + "&SavingId=" + savingId + "&BranchId=" + branchID + "&TransferAmount=" + tAmount + "&TransferType=" + transfer_type_name;
        Log.d("Fund Transfer Url", url);

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Fund Transfer Response", response);

                try {
                    JSONArray jsonArray = new JSONArray(response);

                    JSONObject jsonObject = jsonArray.getJSONObject(0);

                    // optInt gives 0 when the key is missing, so such a response takes the failure
                    // branch.
                    int type = jsonObject.optInt("MessageType");
                    String message = jsonObject.optString("Message");

                    if (type == 1) {
                        // showSubmitDialog hides the spinner that was shown before the request.
                        showSubmitDialog(2, message);
                    } else {
                        showSubmitDialog(3, message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Unable to Proceed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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

        // a transfer is sent once: a retry after a time-out could send the money twice
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }

    /**
     * Hides the spinner, then shows one of three alerts. Type 1 is the confirmation, and its OK
     * starts the transfer. Type 2 reports success, and its OK restarts this screen. Type 3 reports
     * failure, and its OK only closes it. Types 2 and 3 are not cancelable, so only OK closes
     * them; type 1 stays cancelable, so back dismisses it without sending.
     */
    private void showSubmitDialog(int type, String message) {
        MyProgressBar.hideProgress(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        if (type == 1) {
            builder.setMessage(message).setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp).setPositiveButton("OK", (dialog, which) -> {
                DoFundTransfer();
            });
            builder.create();
        } else if (type == 2) {
            builder.setMessage(message).setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_check_24dp).setPositiveButton("OK", (dialog, which) -> {
                // A new instance starts with every id back at "0" and reloads the account data;
                // finish() removes this one from the back stack.
                Intent intent = new Intent(context, FundTransferActivity.class);
                startActivity(intent);
                finish();
            });
            builder.create();
            builder.setCancelable(false);
        } else if (type == 3) {
            builder.setMessage(message).setTitle(R.string.app_name)
                    .setIcon(R.drawable.ic_cross_mark).setPositiveButton("OK", null);
            builder.create();
            builder.setCancelable(false);
        }
        builder.show();
    }

    /**
     * Decides only from the text already in the field (dest), not from the characters being typed.
     * Returning "" drops the incoming input; returning null accepts it unchanged.
     */
    public static class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // For (5, 2) the pattern is "[0-9]{0,4}+((\.[0-9]{0,1})?)||(\.)?", with three
            // alternatives: up to four digits plus an optional dot and one digit, the empty text,
            // or an optional lone dot. Example: dest "1234" matches, so a fifth digit is still
            // accepted; once the text is "12345", nothing matches and further typing is dropped.
            mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // matches() requires the whole existing text to fit the pattern, not just a prefix of
            // it.
            Matcher matcher = mPattern.matcher(dest);
            if (!matcher.matches())
                return "";
            return null;
        }

    }
}
