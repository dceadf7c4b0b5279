/*
 * Binds two switches to booleans in the app's default SharedPreferences. Each switch starts from
 * its stored value, or true when none is stored, and writes every change back under the same key
 * right away. The up arrow closes the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.dalnetor.dumbbellandbarbellworkoutathome.R;

/**
 * Workout settings: voice prompts ("voz") and whistle ("pito"), both default-preference booleans
 * that are on unless stored as false.
 */
public class UserSettingsActivity extends AppCompatActivity {

    /**
     * Held in a field so both switch listeners write to the same preferences object.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_settings);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        Switch switchVoz = (Switch) findViewById(R.id.switchVoz);
        // The state is set before the listener is attached, so loading the stored value does not
        // write it back.
        switchVoz.setChecked(sharedPref.getBoolean("voz", true));
        switchVoz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates memory at once and saves to disk in the background. Readers must
                // use the same key and the true default to agree with this screen.
                sharedPref.edit().putBoolean("voz", isChecked).apply();
            }
        });

        Switch switchPito = (Switch) findViewById(R.id.switchPito);
        switchPito.setChecked(sharedPref.getBoolean("pito", true));
        switchPito.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPref.edit().putBoolean("pito", isChecked).apply();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
