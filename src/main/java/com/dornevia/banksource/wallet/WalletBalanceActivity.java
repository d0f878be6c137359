package com.dornevia.banksource.wallet;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.banksource.R;

public class WalletBalanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_balance);
    }
}
