/*
 * Shows the FAQ layout with an Up arrow, and treats a tap on Up the same as the Back key.
 */
package com.telrebex.unseenmessanger.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.telrebex.unseenmessanger.R;

/**
 * Questions and answers about the app, from string resources. Up goes back.
 */
public class FAQActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so items other than Up are consumed without reaching the
        // superclass.
        return true;
    }
}
