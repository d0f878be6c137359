/*
 * Shows a three-column grid of twelve bill and recharge tiles and opens a payment screen when one
 * is tapped. onCreate sets up the toolbar with an up arrow, then fillServiceList builds the tile
 * list before fillUpRecyclerWithServices hands it to an EServiceAdapter. That order matters
 * because the adapter keeps the list reference it is given, so swapping the calls would give it a
 * null list. Taps come back from the adapter through onSelectService, which picks the target
 * screen from the tile's id and passes the id and name along as "id" and "name" extras.
 */
package com.dornevia.banksource.e_service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dornevia.banksource.R;
import com.dornevia.banksource.e_service.bill_recharge.DthRechargeActivity;
import com.dornevia.banksource.e_service.bill_recharge.MobileRechargeActivity;
import com.dornevia.banksource.e_service.eadapter.EServiceAdapter;
import com.dornevia.banksource.e_service.epojo.EServiceData;

import java.util.ArrayList;
import java.util.Objects;

public class EServicesActivity extends AppCompatActivity {

    //==============================Initializing variables form the java file========================
    Toolbar eServiceToolbar;
    RecyclerView eServiceRecycler;
    /**
     * Both the adapter and onSelectService use this for intents and toasts, and the adapter tests
     * it with instanceof to route taps back to this activity.
     */
    Context context;
    Activity activity;
    //===============================ArrayList to Assign DataOf Service Provider=====================
    ArrayList<EServiceData> serviceList;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_services);
        // Must be set before fillUpRecyclerWithServices runs, or the adapter would receive a null
        // context and could neither inflate tiles nor route clicks.
        context=EServicesActivity.this;
        activity=EServicesActivity.this;
        eServiceToolbar = findViewById(R.id.eService_toolbar);
        eServiceToolbar.setTitle("E-Services");
        setSupportActionBar(eServiceToolbar);
        // requireNonNull throws if no action bar is installed; the setSupportActionBar call just
        // above provides one, so the up arrow can be shown.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);


        //==============================Finding the id for the recycler widget======================
        eServiceRecycler = findViewById(R.id.eService_recyclerView);

        //=====================Function call to fill up the list=====================
        fillServiceList();

        //===========================function call to asign data into adapter=================
        fillUpRecyclerWithServices();
    }

    //=============================Function to fill up the arraylist================
    private void fillServiceList() {
        // Each entry holds a name, a drawable and an id. The id, not the list position, decides
        // the target screen in onSelectService and the visible card in
        // DthRechargeActivity.checkServiceId, so ids must stay in step with both switches.
        serviceList = new ArrayList<>();
        serviceList.add(new EServiceData("Mobile", R.drawable.img_mobile,1));
        serviceList.add(new EServiceData("PostPaid", R.drawable.img_mob_postpaid, 2));
        serviceList.add(new EServiceData("DTH", R.drawable.img_dth, 3));
        serviceList.add(new EServiceData("Electricity", R.drawable.img_electricity, 4));
        serviceList.add(new EServiceData("LandLine", R.drawable.img_land_line, 5));
        serviceList.add(new EServiceData("House", R.drawable.img_house_tax, 6));
        serviceList.add(new EServiceData("Water", R.drawable.img_water_bill, 7));
        serviceList.add(new EServiceData("Insurance", R.drawable.img_insurance, 8));
        serviceList.add(new EServiceData("Broadband", R.drawable.img_broad_band, 9));
        serviceList.add(new EServiceData("Fast Tag", R.drawable.img_fast_tag, 10));
        serviceList.add(new EServiceData("Cylinder", R.drawable.img_cylinder, 11));
        serviceList.add(new EServiceData("Pipe Line", R.drawable.img_pipe_line, 12));
    }

    //=============================Function to asign data into the adapter and to the recyclerView================
    private void fillUpRecyclerWithServices() {
        // Finds the same view as eServiceRecycler by the same id.
        RecyclerView recyclerView = findViewById(R.id.eService_recyclerView);
        EServiceAdapter eServiceAdapter = new EServiceAdapter(context, serviceList);
        // A span count of 3 lays the twelve tiles out as four rows of three.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Stops the grid from passing nested scroll events to a scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(eServiceAdapter);
    }

    //============================Called by the adapter when a service is selected=================================
    public void onSelectService(int ID, String name, int image) {
        // Example: tapping "DTH" (id 3) starts DthRechargeActivity with id 3 and name "DTH", which
        // that screen titles "Dth" and shows only its DTH card. Any id outside 1 to 12 only shows
        // a "Coming Soon" toast.
        switch (ID) {
            case 1:
            case 2:
                // Mobile and PostPaid open the same screen, which is told which one was chosen
                // only through the id and name extras.
                Intent intent = new Intent(context, MobileRechargeActivity.class);
                intent.putExtra("id", ID);
                intent.putExtra("name", name);
                startActivity(intent);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                // Ids 3 to 12 all share one screen that shows a different card for each id.
                Intent intent1 = new Intent(context, DthRechargeActivity.class);
                intent1.putExtra("id", ID);
                intent1.putExtra("name", name);
                startActivity(intent1);
                break;
            default:
                Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
                break;
        }

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int menuItemID = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate, so pressing it runs the back
        // behaviour and closes this screen.
        if (menuItemID == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

}
