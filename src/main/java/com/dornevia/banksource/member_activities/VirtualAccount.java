/*
 * Shows the signed-in member's virtual account number, IFS code, UPI address and QR image, fetched
 * with one GET request. onCreate binds the views, puts a placeholder in the QR view, shows a
 * progress overlay and starts the request. The response listener fills the text views, passes the
 * QrCode string to Glide as the image source and hides the overlay, while the parse-failure and
 * network-error paths hide it with a toast. The download handler writes whatever bitmap the QR
 * view holds at that moment to external storage.
 */
package com.dornevia.banksource.member_activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.utils.SavedPrefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAccount extends AppCompatActivity {

    Context context;
    Activity activity;
    TextView vAccountNumber, vIfs, vUpi;
    ImageView qrImage;
    Button qr_download;

    Toolbar toolbar;
    TextView virtualBack;

    /**
     * Filled from the first element of the reply and set back to null at the start of each reply,
     * so values from an earlier reply do not carry over into a later one.
     */
    String van, ifs, mVpa, qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_account);

        context = this;
        activity = this;

        toolbar = findViewById(R.id.virtual_toolbar);
        setSupportActionBar(toolbar);
        this.setTitle("");

        vAccountNumber = findViewById(R.id.virtual_ac_number);
        vIfs = findViewById(R.id.virtual_ifs_code);
        vUpi = findViewById(R.id.virtual_upi_number);
        qrImage = findViewById(R.id.Virtual_QR_Code);
        // Placeholder shown until Glide replaces it with the loaded QR bitmap.
        qrImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.pick_image));

        qr_download = findViewById(R.id.virtual_download_qr);
        qr_download.setVisibility(View.GONE);
        // The overlay shown here is hidden on the success, parse-failure and network-error paths
        // of the request below.
        MyProgressBar.showProgress(activity);

        // The request runs asynchronously and Volley delivers its reply on the main thread after
        // onCreate returns, so the click listeners set below are already in place when a reply
        // arrives.
        fetchVirtualAccountDetails();

        virtualBack = toolbar.findViewById(R.id.virtual_back);
        virtualBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        qr_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                downloadQrCode();
            }
        });


    }

    /**
     * Saves the bitmap the QR view currently holds as a full-quality JPEG, so what is written
     * depends on what has been loaded into the view by the time of the tap.
     */
    private void downloadQrCode() {
        Bitmap bitmap = ((BitmapDrawable) qrImage.getDrawable()).getBitmap();
        FileOutputStream out = null;

        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath() + "/mypath");
        // The result of mkdirs is ignored; it is false when the folder already exists, and the
        // write below goes ahead either way.
        dir.mkdirs();
        // The name is the current millisecond count, so separate taps normally produce separate
        // files rather than overwriting one another.
        String fileName = String.format("%d.jpg", System.currentTimeMillis());
        File outFile = new File(dir, fileName);
        try {

            out = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void fetchVirtualAccountDetails() {

        Log.d ("Login As", String.valueOf (SavedPrefs.getLoginAs(context)));
        Log.d ("MemberId", SavedPrefs.getMemberId(context));

        // The query names the saved member; the same id is also sent in the LoginId header below.
        String Url = "https://bank-api.example/android.asmx/getVirtualAccountDetails?MemberId=" + SavedPrefs.getMemberId(context);
        Log.d("Url", Url);
        StringRequest request = new StringRequest(Request.Method.GET, Url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // a reply that comes after the screen has closed is dropped: the image loader
                // refuses a destroyed screen
                if (isDestroyed()) {
                    return;
                }
                van = null;
                ifs = null;
                mVpa = null;
                qrCode = null;
                Log.d("Virtual Response", response);
                try {
                    JSONArray array = new JSONArray(response);
                    // An empty array makes this call throw JSONException, which the catch below
                    // turns into an error toast.
                    JSONObject object = array.getJSONObject(0);
                    // optString does not throw on a missing key, so a partial record still fills
                    // the screen with whichever fields it has.
                    van = object.optString("VirtualAccountNo");
                    ifs = object.optString("IFSCCode");
                    mVpa = object.optString("MerchantVPA");
                    qrCode = object.optString("QrCode");

                    if (array.length() != 0) {
                        vAccountNumber.setText(van);
                        vIfs.setText(ifs);
                        vUpi.setText(mVpa);
                        // Glide loads the image asynchronously, so the overlay is hidden right
                        // away, possibly before the QR image appears.
                        Glide.with(context).asBitmap().load(qrCode).into(qrImage);
                        MyProgressBar.hideProgress(activity);
                    } else {
                        MyProgressBar.hideProgress(activity);
                        Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyProgressBar.hideProgress(activity);
                    Toast.makeText(context, "Error : " + e, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Error : " + error, Toast.LENGTH_SHORT).show();
                MyProgressBar.hideProgress(activity);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Identifies the caller from saved preferences; these values are read when Volley
                // builds the request, not when the activity starts.
                Map<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };
        // 30-second socket timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }
}
