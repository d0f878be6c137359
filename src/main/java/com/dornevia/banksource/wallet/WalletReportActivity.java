/*
 * Shows a two-column grid of wallet tiles and, in the background, fetches the member's wallet
 * balances so that choosing a wallet can open WalletBalanceActivity with the matching amount.
 * onCreate builds the tile list, attaches the adapter, then sends a GET request whose URL and
 * headers carry values read from SavedPrefs. The response listener fills four balance fields that
 * onSelectService later reads. Those fields stay null until a successful response arrives.
 */
package com.dornevia.banksource.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.eadapter.EServiceAdapter;
import com.dornevia.banksource.e_service.epojo.EServiceData;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletReportActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    Toolbar mToolbar;

    /**
     * Tiles shown in the grid. fillWalletType adds a single service-wallet entry.
     */
    ArrayList<EServiceData> wrList;
    /**
     * Balances kept as text. They are written only by the response listener in fetchWalletData and
     * read by onSelectService.
     */
    String bonusBalance,mainBalance,incomeBalance,serviceBalance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_report);
        context = this;
        activity = this;

        mToolbar = findViewById(R.id.walletReport_toolbar);
        mToolbar.setTitle("All Wallet");
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Must run before walletRecyclerInflater, because the adapter is built from wrList and
        // would otherwise receive null.
        fillWalletType();
        walletRecyclerInflater();

        //todo: GetMemberMlmDashboard
        fetchWalletData("https://api.example/android.asmx/GetMemberMLMDashBoard?MemberId="+SavedPrefs.getMemberId(WalletReportActivity.this));
    }

    /**
     * Sends the dashboard request and parses the first row of its "Table" array into the four
     * balance fields. Failures only show a toast and leave the fields unchanged.
     */
    private void fetchWalletData(String url)
    {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Fetch Wallet Data",response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // An empty JSON object skips parsing and leaves the balances as they
                            // were. A missing or empty "Table" array throws JSONException and
                            // shows the error toast instead.
                            if (jsonObject.length() != 0) {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                                JSONObject object = jsonArray.getJSONObject(0);

                                // optDouble gives NaN when the key is missing or not numeric,
                                // String.valueOf turns that into "NaN", and isNullCheck turns that
                                // into "0". A present value of 1250 becomes "1250.0".
                                bonusBalance = isNullCheck(String.valueOf(object.optDouble("BonusWallet")));
                                mainBalance = isNullCheck(String.valueOf(object.optDouble("MainWallet")));
                                incomeBalance = isNullCheck(String.valueOf(object.optDouble("IncomeWallet")));
                                serviceBalance = isNullCheck(String.valueOf(object.optDouble("ServiceWallet")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Error : " + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors show their text in a toast. The balance fields keep
                // their earlier values.
                Toast.makeText(context, "Error : " + error.toString(), Toast.LENGTH_SHORT).show();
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
        // 30-second timeout with at most one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        VolleySingleton.getInstance(WalletReportActivity.this).addToRequestQueue(request);
    }
    private  void  walletRecyclerInflater(){
        RecyclerView walletTypeRecyclerView = findViewById(R.id.walletReport_recyclerView);
        EServiceAdapter walletTypeAdapter = new EServiceAdapter(context,wrList);
        // Two columns per row. Nested scrolling is turned off so the list does not scroll on its
        // own inside a scrolling parent.
        walletTypeRecyclerView.setLayoutManager(new GridLayoutManager(this,2));
        walletTypeRecyclerView.setNestedScrollingEnabled(false);
        walletTypeRecyclerView.setAdapter(walletTypeAdapter);
    }

    private void fillWalletType() {
        wrList = new ArrayList<>();
        wrList.add(new EServiceData("Service Wallet", R.drawable.mall, 4));
    }

    //todo: common method of wallet selection :)
    public void onSelectService(int index, String title, int pos) {

        Intent intent = new Intent(context,WalletBalanceActivity.class);

        switch (index) {

            case 1:
                intent.putExtra("id", index);
                intent.putExtra("title", title);
                intent.putExtra("balance", bonusBalance);
                startActivity(intent);
                break;

            case 2:
                intent.putExtra("id", index);
                intent.putExtra("title", title);
                intent.putExtra("balance", mainBalance);
                startActivity(intent);
                break;

            case 3:
                intent.putExtra("id", index);
                intent.putExtra("title", title);
                intent.putExtra("balance", incomeBalance);
                startActivity(intent);
                break;

            case 4:
                intent.putExtra("id", index);
                intent.putExtra("title", title);
                intent.putExtra("balance", serviceBalance);
                startActivity(intent);
                break;

            default:
                Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow acts as a back press. The method still returns the superclass
        // result afterwards.
        if (item.getItemId()==android.R.id.home){
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces null, "NaN", an empty string or a single space with "0". Any other text is returned
     * unchanged.
     */
    private String isNullCheck(String text) {
        if (text == null || text.equals("NaN") || text.equals("") || text.equals(" ")) {
            text = "0";
        }
        return text;
    }
}
