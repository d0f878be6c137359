/*
 * Shows the amount being typed, less a flat 10, in a second text view, and goes back from the
 * toolbar's back label.
 */
package com.dornevia.banksource.member_activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.banksource.R;

public class MoneyTransferActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView back;
    EditText amount;
    TextView rAmount;

    /**
     * Holds the last amount that parsed, and is reassigned only when parsing succeeds.
     */
    double amt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer);

        toolbar = findViewById(R.id.mta_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        back = toolbar.findViewById(R.id.mta_back);
        amount = findViewById(R.id.mta_amount);
        rAmount = findViewById(R.id.mta_atbr);

        amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field clears the result instead of parsing.
                if (amount.getText().toString().isEmpty()){
                    rAmount.setText("");
                }
                else {
                    try {
                        amt = Double.parseDouble(amount.getText().toString());
                    } catch (NumberFormatException e) {
                        // not a number yet, such as a lone "."
                        rAmount.setText("");
                        return;
                    }
                    // A zero entry shows -10, computed as 10*-1, after the escaped symbol.
                    if (amt == 0) {
                        Toast.makeText(MoneyTransferActivity.this, "Amount Cannot be 0.", Toast.LENGTH_SHORT).show();
                        rAmount.setText("\u20B9" + String.valueOf(10*-1));
                    } else if (amt > 0) {
                        // For example, typing "250" shows "240.0". A negative value matches
                        // neither branch and leaves the previous text in place.
                        rAmount.setText(String.valueOf(amt-10.0));
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
