/*
 * Extends the recharge form with a list of prepaid plans read from a raw JSON resource and shown
 * under the form. onCreate marks the intent before the parent builds the form, then fills the list
 * once from readPlans. A chosen plan comes back through SetPlanData, which copies the plan's
 * numeric price into the inherited amount field and shows the plan's description.
 */
package com.dornevia.banksource.e_service.bill_recharge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.eadapter.PlanChooseAdapter;
import com.dornevia.banksource.e_service.epojo.PlanChooseData;
import com.dornevia.banksource.member_activities.RechargeActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RechargeActivity's mobile recharge with the plans listed below the form; a chosen plan fills the
 * amount.
 */
public class MobileRechargeActivity extends RechargeActivity {

    /**
     * Shows the chosen plan's description; SetPlanData makes it visible.
     */
    TextView plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Put before super.onCreate so the extra is already in the intent while the parent's
        // onCreate runs.
        getIntent().putExtra("type", 1);
        super.onCreate(savedInstanceState);
        plan = findViewById(R.id.re_plan);
        RecyclerView plans = findViewById(R.id.re_plans);
        plans.setVisibility(View.VISIBLE);
        plans.setLayoutManager(new LinearLayoutManager(this));
        plans.setAdapter(new PlanChooseAdapter(this, readPlans()));
    }

    private ArrayList<PlanChooseData> readPlans() {
        ArrayList<PlanChooseData> planList = new ArrayList<>();
        // The "\\A" delimiter makes next() return the whole stream as one token.
        Scanner scanner = new Scanner(getResources().openRawResource(R.raw.plans), "UTF-8").useDelimiter("\\A");
        try {
            JSONArray jsonArray = new JSONArray(scanner.next());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // optString gives "" for a missing key, so an entry without, say, Price still
                // becomes a plan.
                planList.add(new PlanChooseData(object.optString("Category"), object.optString("TalkTime"),
                        object.optString("Validity"), object.optString("Description"), object.optString("Price")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after the catch as well, so a malformed file still releases the stream.
        scanner.close();
        return planList;
    }

    public void SetPlanData(String price, String description) {
        // Takes the first number in the price text: "Rs.249.50" gives "249.50", and text with no
        // digits clears the amount.
        Matcher amount = Pattern.compile("\\d+(\\.\\d+)?").matcher(price);
        mAmount.setText(amount.find() ? amount.group() : "");
        plan.setText(description);
        plan.setVisibility(View.VISIBLE);
    }
}
