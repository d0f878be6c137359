/*
 * Shows the payment form for one service chosen on the services grid, out of ten card views held
 * in a single layout. onCreate finds the views first, reads the "name" and "id" extras, titles the
 * toolbar, then hides every card and makes only the one matching the id visible. Ids 3 to 12 each
 * map to one card, and any other id leaves all cards hidden.
 */
package com.dornevia.banksource.e_service.bill_recharge;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.dornevia.banksource.R;

import java.util.Objects;

public class DthRechargeActivity extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Read from the "id" extra, defaulting to 0 when it is missing, and in that case no card is
     * shown.
     */
    int serviceID;
    String toolbarTitle;
    Context context;
    Activity activity;
    CardView dthCardView, electricityCardView, landLineCardView, houseTaxCardView,
            waterCardView, insuranceCardView, broadBandCardView, fastTagCardView,cylinderCardView,pipeLineCardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth_recharge);
        context = DthRechargeActivity.this;
        activity = DthRechargeActivity.this;

        // Must run first, since setTitle and hideAllCardView would otherwise act on null fields.
        initializeFields();
        String toolLabel = getIntent().getStringExtra("name");
        // Upper-cases the first character and lower-cases the rest, so "LandLine" becomes
        // "Landline" and "Fast Tag" becomes "Fast tag". A missing "name" extra makes
        // requireNonNull throw, and an empty name makes substring(0, 1) throw.
        toolbarTitle = Objects.requireNonNull(toolLabel).substring(0, 1).toUpperCase() + toolLabel.substring(1).toLowerCase();
        serviceID = getIntent().getIntExtra("id", 0);

        toolbar.setTitle(toolbarTitle);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Hiding every card first means the screen starts from the same state whatever the
        // layout's own visibility settings are, so checkServiceId only has to reveal one card.
        hideAllCardView();
        checkServiceId(serviceID);

    }

    private void initializeFields() {
        toolbar = findViewById(R.id.dthRecharge_toolbar);
        dthCardView = findViewById(R.id.dth_cardView);
        electricityCardView = findViewById(R.id.electricity_cardView);
        landLineCardView = findViewById(R.id.land_line_cardView);
        houseTaxCardView = findViewById(R.id.house_tax_cardView);
        waterCardView = findViewById(R.id.water_cardView);
        insuranceCardView = findViewById(R.id.insurance_cardView);
        broadBandCardView = findViewById(R.id.broad_band_cardView);
        fastTagCardView = findViewById(R.id.fastTag_cardView);
        cylinderCardView = findViewById(R.id.cylinder_cardView);
        pipeLineCardView = findViewById(R.id.pipe_line_cardView);
    }

    private void hideAllCardView() {
        dthCardView.setVisibility(View.GONE);
        electricityCardView.setVisibility(View.GONE);
        landLineCardView.setVisibility(View.GONE);
        houseTaxCardView.setVisibility(View.GONE);
        waterCardView.setVisibility(View.GONE);
        insuranceCardView.setVisibility(View.GONE);
        broadBandCardView.setVisibility(View.GONE);
        fastTagCardView.setVisibility(View.GONE);
        cylinderCardView.setVisibility(View.GONE);
        pipeLineCardView.setVisibility(View.GONE);
    }


    /**
     * Ids follow the entries of EServicesActivity.fillServiceList, from 3 for DTH to 12 for Pipe
     * Line. With no default branch, ids 0, 1 or 2 leave every card hidden.
     */
    private void checkServiceId(int serviceId) {
        switch (serviceId) {
            case 3:
                dthCardView.setVisibility(View.VISIBLE);
                break;
            case 4:
                electricityCardView.setVisibility(View.VISIBLE);
                break;
            case 5:
                landLineCardView.setVisibility(View.VISIBLE);
                break;
            case 6:
                houseTaxCardView.setVisibility(View.VISIBLE);
                break;
            case 7:
                waterCardView.setVisibility(View.VISIBLE);
                break;
            case 8:
                insuranceCardView.setVisibility(View.VISIBLE);
                break;
            case 9:
                broadBandCardView.setVisibility(View.VISIBLE);
                break;
            case 10:
                fastTagCardView.setVisibility(View.VISIBLE);
                break;
            case 11:
                cylinderCardView.setVisibility(View.VISIBLE);
                break;
            case 12:
                pipeLineCardView.setVisibility(View.VISIBLE);
                break;
        }

    }



    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int menuItemID = item.getItemId();
        if (menuItemID == android.R.id.home) {
            // Calls the superclass back handling directly, so the up arrow closes this screen.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
