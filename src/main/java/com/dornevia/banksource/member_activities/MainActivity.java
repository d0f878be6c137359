/*
 * Builds the member home screen: a grid of tappable tiles, a navigation drawer, a bottom
 * navigation bar and an auto-rotating image banner. onCreate wires the views, then queues two
 * Volley GET requests whose responses are written into SavedPrefs: the saving-account details and
 * the approval flag that the aeps tile checks later. Every tile and the balance label share one
 * onClick dispatcher, which maps view ids to screens or "Coming Soon" toasts and passes an "id"
 * and "name" extra to the bill payment screens. Both requests send the member id from SavedPrefs
 * in the query string and the auth name, login type and member id as headers.
 */
package com.dornevia.banksource.member_activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.dornevia.banksource.R;
import com.dornevia.banksource.biometric.RegisterPassCodeActivity;
import com.dornevia.banksource.dmr.AddBeneficiaryActivity;
import com.dornevia.banksource.dmr.FundTransferActivity;
import com.dornevia.banksource.e_service.bill_recharge.DthRechargeActivity;
import com.dornevia.banksource.e_service.bill_recharge.ElectricityPaymentActivity;
import com.dornevia.banksource.e_service.bill_recharge.MobileRechargeActivity;
import com.dornevia.banksource.helpers.MyProgressBar;
import com.dornevia.banksource.helpers.VolleySingleton;
import com.dornevia.banksource.income_report.IncomeReportActivity;
import com.dornevia.banksource.income_report.MemberTeamActivity;
import com.dornevia.banksource.reports.FundTransferReportActivity;
import com.dornevia.banksource.reports.ServicesReportActivity;
import com.dornevia.banksource.utils.SavedPrefs;
import com.dornevia.banksource.wallet.WalletReportActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener interfaces, so drawer menu taps and every tile tap call back into this
 * same instance; the bottom bar uses the separate listener field declared below instead.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * header_profile is looked up from the drawer header. show_savingBal is both the place the
     * balance is written when the user asks for it and the clickable view that triggers that
     * refresh.
     */
    TextView header_profile,show_savingBal;
    /**
     * Tile layouts are looked up in initChild; onClick tells taps apart by view id, never by which
     * field holds the view.
     */
    LinearLayout linear_balEnquiry,linear_add_money,linear_send_money,linear_request_money,linear_kyc,linear_qr_code,
            linear_e_passbook,linear_add_beneficiary,linear_fd,linear_rd,linear_dd,linear_emi,linear_loanAccount,
            linear_loanEmi,linear_mobile,linear_dth,linear_fastag,linear_metro,linear_electricity,linear_water,linear_gas,
            linear_broadband,linear_hotel,linear_bus,linear_flights,linear_train,linear_car,linear_bike,linear_commercial_vehicle,
            linear_ins_bill_pay,linear_fashion,linear_electronics,linear_grocery,linear_kids,linear_income, linear_team_tree,
            linear_add_wallet,linear_interBank_transfer,linear_aeps,linear_entertainment,linear_landLine,linear_loan_paid,linear_lpg_gas,
            linear_kyc1,linear_request_money1,linear_send_money1;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    BottomNavigationView bottomNavigationView;
    /**
     * context and activity both refer to this activity; activity is the argument handed to
     * MyProgressBar.hideProgress in the network callbacks.
     */
    Context context;
    Toolbar toolbar;
    ViewFlipper v_flipper;
    Activity activity;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = MainActivity.this;
        activity = this;

        // initChild has to run after setContentView, because findViewById returns views only from
        // the inflated layout.
        initChild();
        // Tag 1 refreshes the saved account values without writing to the balance label, so the
        // label stays hidden until the user taps it.
        getACBalance(1);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // requireNonNull throws if there is no action bar; setSupportActionBar on the line above
        // supplies one, so this order must be kept.
        Objects.requireNonNull(getSupportActionBar()).setSubtitle(getResources().getString(R.string.subtitle));

        // The drawer is held only in a local here; onBackPressed and onNavigationItemSelected look
        // it up again by id when they need it.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        actionBarDrawerToggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The drawer header is index 0 of the navigation view; the member name shown in it comes
        // from SavedPrefs at creation time and is not refreshed later.
        View hView = navigationView.getHeaderView(0);
        ImageView imageView = hView.findViewById(R.id.nav_header_image);
        TextView nav_user = hView.findViewById(R.id.nav_header_name);
        nav_user.setText(SavedPrefs.getMemberName(context));
        header_profile = hView.findViewById(R.id.nav_header_vProfile);


        v_flipper = findViewById(R.id.v_flipper);
        // Each drawable becomes one banner page, in array order.
        int imageId[] = new int[]{R.drawable.a1,R.drawable.a2,R.drawable.a3};

        for (int Image :imageId){
            flipperImages(Image);
        }

        // Fills the flag checked by the aeps tile; until this response arrives, the tile reads
        // whatever value an earlier run stored.
        fetchMemberAepsDetails();

    }

    /**
     * Every id looked up here must exist in activity_main, because any missing view makes the
     * following setOnClickListener call throw a NullPointerException and stops onCreate.
     */
    private void initChild() {

        linear_balEnquiry = findViewById(R.id.main_linear_bal_enquiry);
        linear_add_money = findViewById(R.id.main_linear_add_money);
        linear_send_money = findViewById(R.id.main_linear_send_money);
        linear_request_money = findViewById(R.id.main_linear_request_money);
        linear_kyc = findViewById(R.id.main_linear_kyc);
        linear_qr_code = findViewById(R.id.main_linear_qr_code);
        linear_e_passbook = findViewById(R.id.main_linear_ePassbook);
        linear_add_beneficiary = findViewById(R.id.main_linear_add_beneficiary);
        linear_fd = findViewById(R.id.main_linear_fix_deposit);
        linear_rd = findViewById(R.id.main_linear_recurring_deposit);
        linear_dd = findViewById(R.id.main_linear_daily_deposit);
        linear_emi = findViewById(R.id.main_linear_emi);
        linear_loanAccount = findViewById(R.id.main_linear_loan_account);
        linear_loanEmi = findViewById(R.id.main_linear_loan_emi);
        linear_mobile = findViewById(R.id.main_linear_mobile);
        linear_dth = findViewById(R.id.main_linear_dth);
        linear_fastag = findViewById(R.id.main_linear_fastag);
        linear_metro = findViewById(R.id.main_linear_metro);
        linear_electricity = findViewById(R.id.main_linear_electricity);
        linear_water = findViewById(R.id.main_linear_water);
        linear_gas = findViewById(R.id.main_linear_gas);
        linear_broadband = findViewById(R.id.main_linear_broadband);
        linear_hotel = findViewById(R.id.main_linear_hotel);
        linear_bus = findViewById(R.id.main_linear_bus);
        linear_flights = findViewById(R.id.main_linear_flights);
        linear_train = findViewById(R.id.main_linear_train);
        linear_car = findViewById(R.id.main_linear_car);
        linear_bike = findViewById(R.id.main_linear_bike);
        linear_commercial_vehicle = findViewById(R.id.main_linear_commercial_vehicle);
        linear_ins_bill_pay = findViewById(R.id.main_linear_ins_bill_pay);
        linear_fashion = findViewById(R.id.main_linear_fashion);
        linear_electronics = findViewById(R.id.main_linear_electronics);
        linear_grocery = findViewById(R.id.main_linear_grocery);
        linear_kids = findViewById(R.id.main_linear_kids);
        linear_income = findViewById(R.id.main_linear_income);
        linear_team_tree = findViewById(R.id.main_linear_team_tree);
        show_savingBal = findViewById(R.id.main_show_saving_bal);
        linear_add_wallet = findViewById(R.id.main_linear_wallet);
        linear_interBank_transfer = findViewById(R.id.main_linear_inter_banking_transfer);
        linear_aeps = findViewById(R.id.main_linear_aeps);
        linear_entertainment = findViewById(R.id.main_linear_entertainment);
        linear_landLine = findViewById(R.id.main_linear_landLine);
        linear_loan_paid = findViewById(R.id.main_linear_loan_paid);
        linear_lpg_gas = findViewById(R.id.main_linear_lpg_gas);

        linear_balEnquiry.setOnClickListener(this);
        linear_balEnquiry.setOnClickListener(this);
        linear_send_money.setOnClickListener(this);
        linear_request_money.setOnClickListener(this);
        linear_add_money.setOnClickListener(this);
        linear_qr_code.setOnClickListener(this);
        linear_kyc.setOnClickListener(this);
        linear_e_passbook.setOnClickListener(this);
        linear_add_beneficiary.setOnClickListener(this);
        linear_fd.setOnClickListener(this);
        linear_rd.setOnClickListener(this);
        linear_dd.setOnClickListener(this);
        linear_emi.setOnClickListener(this);
        linear_loanAccount.setOnClickListener(this);
        linear_loanEmi.setOnClickListener(this);
        linear_mobile.setOnClickListener(this);
        linear_dth.setOnClickListener(this);
        linear_fastag.setOnClickListener(this);
        linear_metro.setOnClickListener(this);
        linear_electricity.setOnClickListener(this);
        linear_water.setOnClickListener(this);
        linear_gas.setOnClickListener(this);
        linear_broadband.setOnClickListener(this);
        linear_hotel.setOnClickListener(this);
        linear_bus.setOnClickListener(this);
        linear_flights.setOnClickListener(this);
        linear_train.setOnClickListener(this);
        linear_car.setOnClickListener(this);
        linear_bike.setOnClickListener(this);
        linear_commercial_vehicle.setOnClickListener(this);
        linear_ins_bill_pay.setOnClickListener(this);
        linear_fashion.setOnClickListener(this);
        linear_electronics.setOnClickListener(this);
        linear_grocery.setOnClickListener(this);
        linear_kids.setOnClickListener(this);
        linear_income.setOnClickListener(this);
        linear_team_tree.setOnClickListener(this);
        // Tapping the balance label runs getACBalance(2), which fetches the balance again and
        // shows it on this same label.
        show_savingBal.setOnClickListener(this);
        linear_add_wallet.setOnClickListener(this);
        linear_interBank_transfer.setOnClickListener(this);
        linear_entertainment.setOnClickListener(this);
        linear_landLine.setOnClickListener(this);
        linear_loan_paid.setOnClickListener(this);
        linear_lpg_gas.setOnClickListener(this);
        linear_aeps.setOnClickListener(this);
    }

    /**
     * Returning true marks the tapped bottom item as selected; false, for an id not listed, leaves
     * the selection as it was.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.bottom_nav_home:
                    // Home starts a new MainActivity on top of this one with no intent flags, so
                    // onCreate and both network requests run again in the new instance.
                    Intent intent = new Intent(MainActivity.this,MainActivity.class);
                    startActivity(intent);
                    return true;
                case R.id.bottom_nav_history:
                    startActivity(new Intent(context,ServicesReportActivity.class));
                    return true;
                case R.id.bottom_nav_mall:
                    // Mall only shows a toast; no screen is opened.
                    Toast.makeText(context,"Mall",Toast.LENGTH_SHORT).show();
                    return true;
                case R.id.bottom_nav_profile:
                    Intent intent1 = new Intent(MainActivity.this,ProfileActivity.class);
                    startActivity(intent1);
                    return true;
            }
            return false;
        }
    };

    /**
     * Asks the server for the member's details and keeps just the ISAEPSApprove value in
     * SavedPrefs; nothing on screen changes when the response arrives.
     */
    private void fetchMemberAepsDetails(){
        String url = "https://bank.example/android.asmx/Get_As_Details?MemberId="+SavedPrefs.getMemberId(context);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The progress indicator is dismissed on every outcome: a parsed reply, a
                        // parse failure and a network error.
                        MyProgressBar.hideProgress(activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            // Only the first row of "Table" is read. An empty array throws
                            // JSONException, which is caught below, so the stored flag keeps its
                            // previous value.
                            JSONObject object = jsonArray.getJSONObject(0);

                            // optString stores an empty string when the key is absent, and onClick
                            // treats any value other than "1" as not approved.
                            SavedPrefs.setAepsApproved(context,object.optString("ISAEPSApprove"));

                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is not reported to the user; the previously stored
                        // flag stays in place.
                        MyProgressBar.hideProgress(activity);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };
        // The first attempt may wait 30000 ms, with the library's default retry count and backoff
        // multiplier; the balance request below allows 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared queue delivers both listeners on the main thread, which is why they can show
        // toasts and touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is still true
     * leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // An open drawer consumes the back press and is closed, without starting the exit
        // countdown.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                // The default back handling finishes the activity; the return skips re-arming the
                // snackbar and the timer.
                super.onBackPressed();
                return;
            }
            this.doubleBackToExitPressedOnce = true;
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please click BACK again to exit",
                    Snackbar.LENGTH_SHORT);

            snackbar.show();

            // The Handler is created on the main thread, so the reset runs there. For example,
            // presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the
            // snackbar a second time.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    private void setUpToolbar() {

    }

    /**
     * Listed ids with no action fall through to closing the drawer; ids that are not listed get a
     * "Coming Soon" toast. The method always returns true, so the tapped item is shown as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.nav_virtual:
                startActivity(new Intent(MainActivity.this, VirtualAccount.class));
                break;
            case R.id.nav_aeps_apr_rqst:
                break;
            case R.id.nav_contact_us:
                break;
            case R.id.nav_share:
                startActivity(new Intent(MainActivity.this, ShareAppActivity.class));
                break;
            case R.id.nav_saving:
                startActivity(new Intent(this, SavingAccount.class));
                break;
            case R.id.nav_createPassCode:
                startActivity(new Intent(this, RegisterPassCodeActivity.class));
                break;
            case R.id.nav_help:
                break;
            case R.id.nav_account_setting:
                break;
            case R.id.nav_e_commerce:
                break;
            case R.id.nav_welcome_letter:
                startActivity(new Intent(this,WelcomeLetter.class));
                break;
            case R.id.nav_utility:
                break;
            case R.id.nav_policy:
                break;
            case R.id.nav_log_out:
                // userLogOut finishes this activity, but the drawer close below still runs on the
                // finishing instance.
                userLogOut();
                break;
            default:
                Toast.makeText(context, "Coming Soon", Toast.LENGTH_SHORT).show();
                break;
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Preferences are cleared before the splash screen starts, so that screen and anything opened
     * from it read the cleared values. finish() takes this screen off the back stack, so Back from
     * the splash screen does not return here.
     */
    private void userLogOut() {
        SavedPrefs.clearPreferences(this);
        Intent intent = new Intent(MainActivity.this, SplashScreen.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // One dispatcher serves every tile; ids that share a case label run the same branch, and
        // any id not listed reaches the default toast.
        switch (view.getId()) {
            case R.id.main_linear_add_beneficiary:
                addBeneficiary();
                break;
            case R.id.main_linear_bal_enquiry:
                balanceEnquiry();
                break;
            case R.id.main_linear_kyc:
                checkKycStatus();
                break;
            case R.id.main_linear_fix_deposit:
                startActivity(new Intent(context,OpenFdByMember.class));
                break;
            case R.id.main_linear_recurring_deposit:
                startActivity(new Intent(context,OpenRdByMember.class));
                break;
            case R.id.main_linear_daily_deposit:
                startActivity(new Intent(context,OpenDdByMember.class));
                break;
            case R.id.main_linear_mobile:
                Intent intent = new Intent(context,MobileRechargeActivity.class);
                // The "id" and "name" extras are read by the target screen. The values are passed
                // as they stand, and each tile pairs its own number with its own target class.
                intent.putExtra("id",1);
                intent.putExtra("name","mobile");
                startActivity(intent);
                break;
            case R.id.main_linear_dth:
                Intent intent1 = new Intent(context,DthRechargeActivity.class);
                intent1.putExtra("id",3);
                intent1.putExtra("name","DTH");
                startActivity(intent1);
                break;
            case R.id.main_linear_electricity:
                Intent intent2 = new Intent(context,ElectricityPaymentActivity.class);
                intent2.putExtra("id",4);
                intent2.putExtra("name","ELECTRICITY");
                startActivity(intent2);
                break;
            case R.id.main_show_saving_bal:
                // Tag 2 makes the balance callback write the fetched amount onto show_savingBal.
                getACBalance(2);
                break;
            case R.id.main_linear_team_tree:
                showTeamTree();
                break;
            case R.id.main_linear_income:
                chooseIncome();
                break;
            case R.id.main_linear_aeps:
                // Reads the flag saved by fetchMemberAepsDetails; any stored value other than the
                // string "1" shows the notice.
                if(!SavedPrefs.getAepsApproved(context).equals("1")){
                    Toast.makeText(context,"Not Approved for Aeps. Kindly Send Request",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.main_linear_qr_code:
                upiQrCode();
                break;
            case R.id.main_linear_send_money:
                sendMoney();
                break;
            case R.id.main_linear_inter_banking_transfer:
                startActivity(new Intent(context,Banking.class));
                break;
            case R.id.main_linear_wallet:
                startActivity(new Intent(context,WalletReportActivity.class));
                break;
            // Add money and request money share one toast through the fall-through case labels.
            case R.id.main_linear_add_money:
            case R.id.main_linear_request_money:
                Toast.makeText(context,"Coming Soon",Toast.LENGTH_SHORT).show();
                break;

            // These eight travel, vehicle and insurance tiles all open the same payment screen
            // with id 8 and name "INSURANCE".
            case R.id.main_linear_bike:
            case R.id.main_linear_bus:
            case R.id.main_linear_car:
            case R.id.main_linear_commercial_vehicle:
            case R.id.main_linear_flights:
            case R.id.main_linear_hotel:
            case R.id.main_linear_ins_bill_pay:
            case R.id.main_linear_train:
                Intent intent3 = new Intent(context,ElectricityPaymentActivity.class);
                intent3.putExtra("id",8);
                intent3.putExtra("name","INSURANCE");
                startActivity(intent3);
                break;

            // Broadband sends id 1 to ElectricityPaymentActivity, while the mobile tile also sends
            // 1 but to MobileRechargeActivity; the number is only meaningful together with its
            // target class.
            case R.id.main_linear_broadband:
                Intent intent4 = new Intent(context,ElectricityPaymentActivity.class);
                intent4.putExtra("id",1);
                intent4.putExtra("name","BROADBAND POSTPAID");
                startActivity(intent4);
                break;

            // Both EMI tiles open the same installments screen and pass no extras.
            case R.id.main_linear_emi:
            case R.id.main_linear_loan_emi:
                startActivity(new Intent(this, PayInstallmentsActivity.class));
                break;


            case R.id.main_linear_landLine:
                Intent intent5 = new Intent(context,ElectricityPaymentActivity.class);
                intent5.putExtra("id",9);
                intent5.putExtra("name","LANDLINE POSTPAID");
                startActivity(intent5);
                break;

            case R.id.main_linear_loan_paid:
                Intent intent6 = new Intent(context,ElectricityPaymentActivity.class);
                intent6.putExtra("id",10);
                intent6.putExtra("name","LOAN");
                startActivity(intent6);
                break;

            case R.id.main_linear_loan_account:
                startActivity(new Intent(context,LoanAccount.class));
                break;


            case R.id.main_linear_lpg_gas:
                Intent intent7 = new Intent(context,ElectricityPaymentActivity.class);
                intent7.putExtra("id",11);
                intent7.putExtra("name","LPG GAS");
                startActivity(intent7);
                break;

            case R.id.main_linear_water:
                Intent intent9 = new Intent(context,ElectricityPaymentActivity.class);
                intent9.putExtra("id",14);
                intent9.putExtra("name","WATER");
                startActivity(intent9);
                break;

            case R.id.main_linear_gas:
                Intent intent8 = new Intent(context,ElectricityPaymentActivity.class);
                intent8.putExtra("id",7);
                intent8.putExtra("name","GAS");
                startActivity(intent8);
                break;

            case R.id.main_linear_entertainment:
                Intent intent10 = new Intent(context,ElectricityPaymentActivity.class);
                intent10.putExtra("id",5);
                intent10.putExtra("name","ENTERTAINMENT");
                startActivity(intent10);
                break;

            case R.id.main_linear_fastag:
                Intent intent11 = new Intent(context,ElectricityPaymentActivity.class);
                intent11.putExtra("id",6);
                intent11.putExtra("name","FASTAG");
                startActivity(intent11);
                break;

            case R.id.main_linear_ePassbook:
                startActivity(new Intent(context,FundTransferReportActivity.class));
                break;


            // TODO : Below are vacant
            case R.id.main_linear_metro:
                Toast.makeText(context,"Coming Soon",Toast.LENGTH_SHORT).show();
                break;

            case R.id.main_linear_fashion:
            case R.id.main_linear_electronics:
            case R.id.main_linear_grocery:
            case R.id.main_linear_kids:
                Toast.makeText(context,"Coming Soon",Toast.LENGTH_SHORT).show();
                break;

                // Catches tiles registered in initChild that have no case above, so every tap on
                // those tiles still gives feedback.
                default:
                    Toast.makeText(context,"Coming Soon",Toast.LENGTH_SHORT).show();
                    break;
        }
    }


    /**
     * A tag of 2 also writes the balance onto the label. Any other value, such as the 1 passed
     * from onCreate, only updates SavedPrefs.
     */
    public void getACBalance(final int tag){
        String url = "https://bank.example/android.asmx/GetSavingAccountBalance?MemberId="+ SavedPrefs.getMemberId(context);
        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        MyProgressBar.hideProgress(activity);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray table = jsonObject.getJSONArray("Table");
                            // Each row writes the same preference keys, so with several rows the
                            // values from the last row are the ones left stored and shown.
                            for(int i =0; i<table.length(); i++){
                                JSONObject object = table.getJSONObject(i);
                                // optDouble returns a double, so whole amounts keep a decimal:
                                // 1250 becomes " ₹ 1250.0" and 1250.5 becomes " ₹ 1250.5". A
                                // missing or non-numeric value gives NaN, so the text becomes " ₹
                                // NaN".
                                String AccountBalance = " ₹ "+object.optDouble("AccountBalance");
                                // optInt yields 0 when SavingId is absent, so the stored id
                                // becomes the string "0".
                                SavedPrefs.setSavingId(context,String.valueOf(object.optInt("SavingId")));
                                SavedPrefs.setSavingAc(context,object.optString("SavingAccountNo"));
                                // The stored balance already carries the currency prefix, so any
                                // screen reading it gets display text rather than a number it can
                                // parse.
                                SavedPrefs.setCurrentBal(context,AccountBalance);
                                if(tag == 2) { //show only when 2 passed
                                    show_savingBal.setText(AccountBalance);
                                }
                            }
                        } catch (JSONException e) {
                            MyProgressBar.hideProgress(activity);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress indicator is dismissed, a toast is shown, and
                // the previously saved account values are left unchanged.
                MyProgressBar.hideProgress(activity);
                Toast.makeText(context," ",Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("HeaderAuthName", SavedPrefs.getAuthName(context));
                params.put("LoginType", String.valueOf(SavedPrefs.getLoginAs(context)));
                params.put("LoginId", SavedPrefs.getMemberId(context));
                return params;
            }
        };
        // Balance lookups allow 10000 ms for the first attempt, with the library's default retry
        // count and backoff.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Opens the team screen with no extras; the target screen does its own loading.
     */
    private void showTeamTree() {
        Intent intent = new Intent(context, MemberTeamActivity.class);
        startActivity(intent);

    }

    /**
     * Opens the income report screen and passes no extras.
     */
    private void chooseIncome() {
        Intent intent = new Intent(context, IncomeReportActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the beneficiary form; the send-money tile reaches FundTransferActivity through a
     * separate helper.
     */
    private void addBeneficiary() {
        Intent i =  new Intent(context, AddBeneficiaryActivity.class);
        startActivity(i);

    }

    /**
     * Only a stored value of exactly 1 counts as completed; any other integer is reported as
     * pending. This helper only shows a message and opens no screen.
     */
    private void checkKycStatus() {
        if(SavedPrefs.getKycApproved(context) == 1){
            Toast.makeText(context,"Your Kyc Completed",Toast.LENGTH_SHORT).show();
        }else
            Toast.makeText(context,"Your Kyc Pending",Toast.LENGTH_SHORT).show();
    }

    /**
     * The balance enquiry tile opens the same SavingAccount screen as the drawer's saving item.
     */
    private void balanceEnquiry() {
        Intent intent = new Intent(context, SavingAccount.class);
        startActivity(intent);
    }

    private void sendMoney() {
        Intent intent = new Intent(context, FundTransferActivity.class);
        startActivity(intent);
    }

    /**
     * The QR code tile opens VirtualAccount, the same screen as the drawer's virtual account item.
     */
    private void upiQrCode() {
        Intent intent = new Intent(context, VirtualAccount.class);
        startActivity(intent);
    }

    /**
     * Each call adds one page. The interval and auto-start are set again on every call with the
     * same values, so three images at 4000 ms each take 12 seconds to cycle. setAutoStart makes
     * flipping begin once the flipper is attached to the window.
     */
    private void flipperImages(int image) {

        ImageView imageView = new ImageView(this);
        imageView.setBackgroundResource(image);

        v_flipper.addView(imageView);
        v_flipper.setFlipInterval(4000);
        v_flipper.setAutoStart(true);

    }
}
