/*
 * Shows the activity_add_new_fd layout and keeps the activity as its context. Back starts
 * Main2Activity and finishes this screen instead of returning through the stack.
 */
package com.dornevia.banksource.employee_activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dornevia.banksource.R;

public class AddNewFDActivity extends AppCompatActivity implements View.OnClickListener {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_fd);

        context = this;
    }

    @Override
    public void onBackPressed() {
        // A new Main2Activity is started, then this activity is finished, so back does not return
        // to this screen.
        Intent intent = new Intent(AddNewFDActivity.this, Main2Activity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

    }
}
