/*
 * Performs a mobile or DTH recharge, chosen by the integer "type" extra: 1 is mobile, 2 is DTH,
 * and any other value shows a toast and closes the screen. Tapping the operator label opens a
 * dialog listing operators read from a raw JSON resource picked by that type. Choosing a row calls
 * setContent, which stores the operator code in finalCode and closes the dialog. The recharge
 * button runs getValues, which locks the form, validates the inputs and sends a GET request to a
 * recharge API. The form is unlocked again unless the reply carries error_code 200, in which case
 * the activity finishes.
 */
package com.dornevia.banksource.member_activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dornevia.banksource.R;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.pojos.Operators;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    /**
     * back is the toolbar text that shows the screen title and also acts as the back control.
     */
    protected TextView back, mOP;
    protected EditText mMobile, mAmount;
    Button mRecharge;
    RelativeLayout containerLayout;

    // "~" marks that no operator has been chosen yet
    String finalCode = "~";

    /**
     * Rebuilt from the raw resource each time the dialog opens.
     */
    ArrayList<Operators> arrayList;
    Dialog dialog;

    /**
     * Holds the "type" extra, not an Intent. It chooses both the title and which raw operator file
     * to read.
     */
    int intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        toolbar = findViewById(R.id.re_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        back = toolbar.findViewById(R.id.re_back);

        mOP = findViewById(R.id.re_select_op);
        mMobile = findViewById(R.id.re_mobile);
        mAmount = findViewById(R.id.re_amount);
        mRecharge = findViewById(R.id.re_button);
        containerLayout = findViewById(R.id.re_container);

        intent = getIntent().getIntExtra("type", 0);

        if (intent == 1) {
            back.setText(R.string.mobile_recharge);
        } else if (intent == 2) {
            back.setText(R.string.dth_recharge);
        }else{
            Toast.makeText(this, "Coming Soon...", Toast.LENGTH_SHORT).show();
            finish();
        }

        back.setOnClickListener(this);
        mOP.setOnClickListener(this);
        mRecharge.setOnClickListener(this);

    }

    /**
     * One listener serves all three views, dispatching by view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.re_back) {
            finish();
        } else if (id == R.id.re_select_op) {
            showDialog();
        } else if (id == R.id.re_button) {
            getValues();
        }
    }

    /**
     * A new Dialog is created each time, and it must be assigned before fetchJson runs, because
     * RecyclerInflater looks up the list inside this dialog. If reading the file fails, the error
     * is only logged and the dialog opens without a list.
     */
    public void showDialog() {

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.custom_dialog);

        try{
            fetchJson();
        }catch (IOException i) {
            i.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Copies the whole raw resource into a string, 1024 characters at a time, decoding it as
     * UTF-8. It then hands the string to parseJson.
     */
    public void fetchJson() throws IOException{

        InputStream inputStream = null;

        if (intent == 1){
            inputStream = getResources().openRawResource(R.raw.recharge);
        }else if (intent == 2) {
            inputStream = getResources().openRawResource(R.raw.dth);
        }

        Writer writer = new StringWriter();

        char[] buffer = new char[1024];

        Reader reader = new BufferedReader(
                new InputStreamReader(inputStream, "UTF-8"));

        int n;
        while ((n = reader.read(buffer)) != -1) {
            writer.write(buffer, 0, n);
        }
         inputStream.close();

        String jsonString = writer.toString();
        parseJson(jsonString);
    }

    /**
     * Each element gives one Operators item from the keys "Service", "Operator Code" and
     * "Instruction", and a missing key becomes "". A JSONException is logged, and the adapter is
     * never attached.
     */
    public void parseJson(String content) {

        arrayList = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(content);

            for (int i=0;i<jsonArray.length();i++) {

                JSONObject j = jsonArray.getJSONObject(i);

                String name = j.optString("Service");
                String code = j.optString("Operator Code");
                String ins = j.optString("Instruction");

                arrayList.add(new Operators(name, code, ins));
            }

            RecyclerInflater(arrayList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The divider follows the layout manager's orientation, which is vertical by default, so rows
     * are separated by horizontal lines.
     */
    public void RecyclerInflater(final ArrayList<Operators> arrayList) {

        RecyclerView mRecycler = dialog.findViewById(R.id.dialog_recycler);

        OperatorsAdapter adapter = new OperatorsAdapter(this, arrayList);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration =new DividerItemDecoration(mRecycler.getContext(), manager.getOrientation());

        mRecycler.setAdapter(adapter);
        mRecycler.setLayoutManager(manager);
        mRecycler.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Called from an adapter row. Storing the code replaces "~", so the operator check in
     * validator now passes.
     */
    public void setContent(String name, String code) {

        dialog.dismiss();
        mOP.setText(name);
        finalCode = code;

    }

    /**
     * Walks the view tree depth first, setting the flag on the view itself and then on every
     * descendant, so nested groups are covered too.
     */
    private static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++) {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * The progress view is shown and the form is disabled before validation runs, so a rejected
     * input must undo both.
     */
    private void getValues() {

        findViewById(R.id.re_progress).setVisibility(View.VISIBLE);
        setViewAndChildrenEnabled(containerLayout, false);

        String mobile = mMobile.getText().toString();
        String rechargeAmount = mAmount.getText().toString();

        Double amount;
        try {
            // The parsed number is used only for validation; the raw text is what gets sent. An
            // empty field gives 0, which is refused as "Enter a Valid Amount".
            amount = rechargeAmount.isEmpty() ? 0 : Double.parseDouble(rechargeAmount);
        } catch (NumberFormatException e) {
            // not a number, such as a lone ".": the validator refuses it as no amount
            amount = 0.0;
        }
        String opCode = finalCode;


        Date time = Calendar.getInstance().getTime();
        // Produces 14 digits: day, month, four-digit year, hour, minute and second. The result is
        // sent as urid.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmss");
        String Timing = sdf.format(time);

        if (validator(mobile, amount, opCode)) {
            Recharge(mobile, rechargeAmount, opCode, Timing);
        }else {
            findViewById(R.id.re_progress).setVisibility(View.GONE);
            setViewAndChildrenEnabled(containerLayout, true);
        }
    }

    /**
     * Checks run in order, and only the first failure shows a toast. For example, "98765" has 5
     * characters and fails the mobile check before the amount or operator is looked at. Only the
     * character count is checked, and exactly 10 passes.
     */
    private boolean validator(String mobileNumber, Double amount, String opCode){
        boolean valid = false;

        int char_num = mobileNumber.length();

        if (char_num == 10) {

            if (amount > 0) {

                if (!opCode.equals("~")) {
                    valid = true;
                }else{
                    Toast.makeText(this, "Select an operator", Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(this, "Enter a Valid Amount", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this, "Enter a Valid Mobile Number", Toast.LENGTH_SHORT).show();
        }

        return valid;
    }

    /**
     * The query string is built by concatenation with every value inserted as given. The reply is
     * expected to be an object holding "data", which carries resText and error_code.
     */
    public void Recharge(final String mobile, final String amount, final String opCode, final String Timing) {

        String url = "https://api.rechapi.com/recharge.php?format=json&token=YOUR_API_TOKEN&mobile="+mobile+"&amount="+amount+"&opid="+opCode+"&urid="+Timing+"&opvalue1=0&opvalue2=0";

        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.getJSONObject("data");

                   String msg = data.optString("resText");
                   Toast.makeText(RechargeActivity.this, msg, Toast.LENGTH_SHORT).show();

                    // optInt gives 0 for a missing code, which counts as failure, so the form is
                    // unlocked again.
                    int err_code = data.optInt("error_code");

                    // Only 200 closes the screen. The resText toast is shown either way.
                    if (err_code == 200) {
                        finish();
                    }else{
                        findViewById(R.id.re_progress).setVisibility(View.GONE);
                        setViewAndChildrenEnabled(containerLayout, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    findViewById(R.id.re_progress).setVisibility(View.GONE);
                    setViewAndChildrenEnabled(containerLayout, true);
                }
            }
        }, new Response.ErrorListener() {

            // A network failure restores the form without a message.
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.re_progress).setVisibility(View.GONE);
                setViewAndChildrenEnabled(containerLayout, true);
            }
        });
        VolleySingleton.getInstance(this).addToRequestQueue(request);
    }


    /**
     * Lists operator names in the dialog, one row per Operators item.
     */
    private class OperatorsAdapter extends RecyclerView.Adapter<OperatorsAdapter.OperatorsVH>{

        Context context;
        ArrayList<Operators> arrayList;

        public OperatorsAdapter(Context context, ArrayList<Operators> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @NonNull
        @Override
        public OperatorsVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.dilaog_layout, parent, false);

            return new OperatorsVH(view);
        }

        @Override
        public void onBindViewHolder(@NonNull OperatorsVH holder, int position) {

            final String op_code, op_name;

            op_code = arrayList.get(position).getCode();
            op_name = arrayList.get(position).getName();

            holder.textView.setText(op_name);

            // Casts the context back to RechargeActivity to pass the choice on. This works because
            // the adapter is always built with the activity itself.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RechargeActivity)context).setContent(op_name, op_code);
                }
            });
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Holds the single TextView of a row, looked up once when the row is inflated.
         */
        class OperatorsVH extends RecyclerView.ViewHolder{

            TextView textView;

            OperatorsVH(View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.dialog_text);
            }
        }
    }

}
