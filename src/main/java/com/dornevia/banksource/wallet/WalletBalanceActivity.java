/*
 * Shows one wallet's name and balance, read from the "title" and "balance" string extras that
 * WalletReportActivity.onSelectService puts on the intent, with the balance placed after the rupee
 * sign.
 */
package com.dornevia.banksource.wallet;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.banksource.R;

public class WalletBalanceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_balance);
        ((TextView) findViewById(R.id.walletBalance_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.walletBalance_balance)).setText("\u20B9 " + getIntent().getStringExtra("balance"));
    }
}
