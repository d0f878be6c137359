/*
 * Lets the user pick an installment kind, then opens PayPolicyCodeActivity with extras naming it
 * and closes itself. The back label and the system back both just finish this screen.
 */
package com.dornevia.banksource.member_activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dornevia.banksource.R;

public class PayInstallmentsActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView title;
    int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_installments);

        toolbar = findViewById(R.id.pi_toolbar);
        setSupportActionBar(toolbar);

        // The view with the pi_back id serves as the back control, not as a title.
        title = toolbar.findViewById(R.id.pi_back);
        setTitle("");

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Ends this screen. PayPolicyCodeActivity reopens it on back, because it is finished when the
     * next screen starts.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Takes a View so it can act as a click handler, routing by the clicked view's id.
     */
    public void collectPolicy(View view){
        id = view.getId();
        typeSelector(id);
    }

    /**
     * Any id outside the three cases does nothing.
     */
    public void typeSelector(int id){
        Intent intent = new Intent(PayInstallmentsActivity.this, PayPolicyCodeActivity.class);
        switch (id){
            // Type 0 makes PayPolicyCodeActivity show its policy-type radio group.
            case R.id.pi_policy:
                intent.putExtra("type", 0);
                intent.putExtra("typeN","policy");
                intent.putExtra("intent", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.pi_loan:
                // Type 6 hides that radio group. Loan and "t2" share this type and differ only in
                // typeN.
                intent.putExtra("type",6);
                intent.putExtra("typeN","loan");
                intent.putExtra("intent", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.pi_type2:
                intent.putExtra("type",6);
                intent.putExtra("typeN","t2");
                intent.putExtra("intent", 1);
                startActivity(intent);
                finish();
                break;
        }
    }
}
