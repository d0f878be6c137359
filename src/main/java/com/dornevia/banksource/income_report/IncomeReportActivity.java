/*
 * Menu screen for income reports: a two-column grid of tiles built from EServiceData entries.
 * onSelectService turns a chosen id into navigation. Id 1 opens AppReferralIncomeActivity, id 2
 * opens VirtualReferralIncomeActivity, and any other id only shows a "Coming Soon" toast.
 * fillIncomeType must fill irList before fillUpRecyclerWithIncome hands it to the adapter; in the
 * other order the adapter would get a null list.
 */
package com.dornevia.banksource.income_report;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.eadapter.EServiceAdapter;
import com.dornevia.banksource.e_service.epojo.EServiceData;

import java.util.ArrayList;
import java.util.Objects;

public class IncomeReportActivity extends AppCompatActivity {

    Context context;
    Activity activity;
    Toolbar reportToolbar;
    Button btnReferralIncome, btnVirtualIncome;
    /**
     * Tile data for the grid, built once in onCreate.
     */
    ArrayList<EServiceData> irList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_report);

        context = this;
        activity = this;

        reportToolbar = findViewById(R.id.incomeReport_toolbar);
        reportToolbar.setTitle("Income Report");
        setSupportActionBar(reportToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        btnReferralIncome = findViewById(R.id.ir_refIncome_btn);
        btnVirtualIncome = findViewById(R.id.ir_virIncome_btn);
        // Both buttons start GONE, so their click listeners below only take effect if something
        // later makes them visible.
        btnReferralIncome.setVisibility(View.GONE);
        btnVirtualIncome.setVisibility(View.GONE);

        btnReferralIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AppReferralIncomeActivity.class));
            }
        });

        btnVirtualIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, VirtualReferralIncomeActivity.class));
            }
        });


        fillIncomeType();
        fillUpRecyclerWithIncome();

    }

    private void fillIncomeType() {
        irList = new ArrayList<>();
        // The single tile added here is the only entry the grid shows.
        irList.add(new EServiceData("App Referral Income", R.drawable.img_referral_income, 1));
    }

    private void fillUpRecyclerWithIncome() {
        RecyclerView recyclerView = findViewById(R.id.iReport_recyclerView);
        EServiceAdapter adapter = new EServiceAdapter(context, irList);
        // Two columns, filled row by row, so the first entry sits top-left.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Only sId picks the result; sName and serviceType are not read.
     */
    public void onSelectService(int sId, String sName, int serviceType) {
        switch (sId) {
            case 1:
                startActivity(new Intent(context, AppReferralIncomeActivity.class));
                break;

            case 2:
                startActivity(new Intent(context, VirtualReferralIncomeActivity.class));
                break;

            default:
                // Any id other than 1 or 2 lands here, and no screen is started.
                Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
