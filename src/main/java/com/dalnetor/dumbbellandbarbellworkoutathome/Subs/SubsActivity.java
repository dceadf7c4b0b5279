/*
 * Each plan button passes its id to subscribe, which asks SubscriptionStore.buy and, on a true
 * answer, records the plan through saveSubscribeItemValueToPref before closing. Both the up arrow
 * and a completed purchase end the screen with finish().
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Subs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.standin.billing.SubscriptionStore;

/**
 * Offers the three subscription plans. A plan the store reports as paid is stored as true in
 * "MyPrfDB" under its id, which the other screens read to hide ads and open premium rows.
 */
public class SubsActivity extends AppCompatActivity {

    /**
     * Each id is both the plan passed to SubscriptionStore.buy and the boolean key written in
     * PREF_FILE, so changing one changes the other.
     */
    public static final String monthlyId = "monthly";
    public static final String biyearlyId = "biyearly";
    public static final String yearlyId = "yearly";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; each call returns a new editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * commit() writes synchronously, so the flag is on disk before subscribe calls finish().
     */
    public void saveSubscribeItemValueToPref(final String subscribeItemLabel, boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(subscribeItemLabel, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subs);

        // The action bar is null when the theme provides none; without this check the up arrow
        // setup would throw.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Button monthly = (Button) findViewById(R.id.buttonMonthly);
        monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(monthlyId);
            }
        });

        Button biyearly = (Button) findViewById(R.id.buttonBiyearly);
        biyearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(biyearlyId);
            }
        });

        Button yearly = (Button) findViewById(R.id.buttonYearly);
        yearly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscribe(yearlyId);
            }
        });
    }

    /**
     * Only a paid answer from the store is saved; then the screen closes.
     */
    private void subscribe(String planId) {
        // A false answer writes nothing and keeps the screen open, so another plan can be chosen.
        if (SubscriptionStore.buy(planId)) {
            saveSubscribeItemValueToPref(planId, true);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home id is the up arrow enabled in onCreate; any other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
