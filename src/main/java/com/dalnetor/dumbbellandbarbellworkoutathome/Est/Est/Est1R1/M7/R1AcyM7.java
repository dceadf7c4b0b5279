/*
 * Shows one routine's detail screen of ten exercise rows. Each row opens its own exercise
 * activity, and each row's circular check box keeps its state in the private preferences file
 * "spWords" under keys "R1M7Rutina1" to "R1M7Rutina10". Subscription flags are booleans in a
 * second file, PREF_FILE, keyed by ids taken from SubsActivity. They decide whether the bottom
 * banner loads an ad and which menu resource is inflated. onCreate wires every view, restores
 * check states and then attaches listeners, and the banner's lifecycle is passed on from onResume,
 * onPause and onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R10M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R1M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R2M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R3M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R4M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R5M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R6M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R7M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R8M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M7.R.R9M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity is the single click listener for all ten row layouts, so onClick must tell the rows
 * apart by view id.
 */
public class R1AcyM7 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Name of the file that holds the subscription flags; mode 0 passed below is the value of
     * Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // 1. Get a reference to the preference object...
    private SharedPreferences getPreferenceObject() {
        // Both preference helpers open the same file by name, so a value written through the
        // editor helper can be read back through this reader.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // 2. Get a reference to the Preference Editor for editing the preferences...
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call hands back a new editor, and nothing reaches the file until the caller commits
        // or applies it.
        return pref.edit();
    }

    // 3. To obtain a value for the key "subscribeItem" from the preferences file...
    public boolean getSubscribeItemValueFromPref(String subscribeItem)
    {
        // Return boolean false if id not found
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    // 4. To save a value to the preferences file under a specific key "subscribeItem"...
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean itemValue)
    {
        // commit writes synchronously on the calling thread, unlike the apply calls the check box
        // listeners use further down.
        getPreferenceEditObject().putBoolean(subscribeItem, itemValue).commit();
    }

    /*
     * Test device id used for ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*
     * A view that displays an ad.
     */
    private AdView mBottomBanner;

    /**
     * Ten clickable rows; onCreate registers each one and onClick maps each id to one exercise
     * activity.
     */
    LinearLayout Button1,Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10;
    /**
     * One check box per row; checkBoxN is stored under key "R1M7RutinaN", and the first field,
     * which has no number, uses suffix 1.
     */
    CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6, checkBox7,checkBox8,checkBox9,checkBox10;
    private Toolbar mToolBar;
    /**
     * Header texts filled once in onCreate with the same muscle string and a fixed exercise count.
     */
    TextView t_musculo,t_Titulo,t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout, since each result is used right away
        // and a null view would throw.
        setContentView(R.layout.activity_rutinas_1_detalle);

        // The banner reference is taken before the subscription check, so the lifecycle methods at
        // the end reach it whether or not an ad was requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Subscription cases...
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // Reached only for users without the monthly flag; this is the one path that sends an
            // ad request.
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar was just called with the toolbar, so the action bar exists here; the
        // Up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_13);

        t_musculo = findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_13);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // A fixed count that matches the ten rows wired below; if rows are added or removed,
        // update it by hand.
        t_nEjercicios.setText("10");
        t_Titulo = findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_13);
        ImageView imagen = (ImageView) findViewById(R.id.image);
        // Both images are fixed drawables, so this screen always shows the same routine and muscle
        // artwork.
        imagen.setImageResource(R.drawable.est1_rutina_1);
        ImageView imagenMusculo = (ImageView) findViewById(R.id.imageMusculo);
        imagenMusculo.setImageResource(R.drawable.musculo9);


        // Each row gets this activity as listener; a row whose id is missing from the switch in
        // onClick would do nothing when clicked.
        Button1 = (LinearLayout)findViewById(R.id.Button1);
        Button1.setOnClickListener(this);

        Button2 = (LinearLayout)findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3 = (LinearLayout)findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4 = (LinearLayout)findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5 = (LinearLayout)findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6 = (LinearLayout)findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7 = (LinearLayout)findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        Button8 = (LinearLayout)findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        Button9 = (LinearLayout)findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        Button10 = (LinearLayout)findViewById(R.id.Button10);
        Button10.setOnClickListener(this);


        // -------------------------------------- Comprobar Checbox si están marcados ------------------------------------------
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Every check box block reopens "spWords" by name, and within one process the platform
        // returns the same preferences object for the same name.
        SharedPreferences sp = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Declared final so the anonymous listener can capture it; this editor serves every later
        // write for the first box.
        final SharedPreferences.Editor editor = sp.edit();
        // A missing key and a stored false both leave the box unchecked, so the outcome always
        // equals getBoolean with default false.
        if(sp.contains("R1M7Rutina1")){
            if(sp.getBoolean("R1M7Rutina1", false)){
                // Restoring happens before setListener, so setting the saved state cannot fire the
                // listener and write the value back.
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
        }
        // The listener stores the box's current isChecked() value rather than the callback
        // argument, so the saved value follows what the box shows.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox.isChecked()){
                    editor.putBoolean("R1M7Rutina1", true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so reopening this screen reads the new state.
                    editor.apply();
                } else {
                    editor.putBoolean("R1M7Rutina1", false);
                    editor.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox2 si están marcados ------------------------------------------
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        // Same restore-then-listen pattern as the first box, using key "R1M7Rutina2" and its own
        // editor.
        SharedPreferences sp2 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sp2.edit();
        if(sp2.contains("R1M7Rutina2")){
            if(sp2.getBoolean("R1M7Rutina2", false)){
                checkBox2.setChecked(true);
            } else {
                checkBox2.setChecked(false);
            }
        } else {
            checkBox2.setChecked(false);
        }
        // Writes true or false under "R1M7Rutina2" each time the second box changes.
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox2.isChecked()){
                    editor2.putBoolean("R1M7Rutina2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("R1M7Rutina2", false);
                    editor2.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox2 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox3 si están marcados ------------------------------------------
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        // Third box: restored from and saved to "R1M7Rutina3".
        SharedPreferences sp3 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sp3.edit();
        if(sp3.contains("R1M7Rutina3")){
            if(sp3.getBoolean("R1M7Rutina3", false)){
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox3.isChecked()){
                    editor3.putBoolean("R1M7Rutina3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("R1M7Rutina3", false);
                    editor3.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox3 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox4 si están marcados ------------------------------------------
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        // Fourth box: restored from and saved to "R1M7Rutina4".
        SharedPreferences sp4 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sp4.edit();
        if(sp4.contains("R1M7Rutina4")){
            if(sp4.getBoolean("R1M7Rutina4", false)){
                checkBox4.setChecked(true);
            } else {
                checkBox4.setChecked(false);
            }
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox4.isChecked()){
                    editor4.putBoolean("R1M7Rutina4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("R1M7Rutina4", false);
                    editor4.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox4 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox5 si están marcados ------------------------------------------
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        // Fifth box: restored from and saved to "R1M7Rutina5".
        SharedPreferences sp5 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sp5.edit();
        if(sp5.contains("R1M7Rutina5")){
            if(sp5.getBoolean("R1M7Rutina5", false)){
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox5.isChecked()){
                    editor5.putBoolean("R1M7Rutina5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("R1M7Rutina5", false);
                    editor5.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox5 si están marcados -------------------------------------------


        // -------------------------------------- Comprobar Checbox6 si están marcados ------------------------------------------
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        // Sixth box: restored from and saved to "R1M7Rutina6".
        SharedPreferences sp6 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sp6.edit();
        if(sp6.contains("R1M7Rutina6")){
            if(sp6.getBoolean("R1M7Rutina6", false)){
                checkBox6.setChecked(true);
            } else {
                checkBox6.setChecked(false);
            }
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox6.isChecked()){
                    editor6.putBoolean("R1M7Rutina6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("R1M7Rutina6", false);
                    editor6.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox6 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox7 si están marcados ------------------------------------------
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        // Seventh box: restored from and saved to "R1M7Rutina7".
        SharedPreferences sp7 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sp7.edit();
        if(sp7.contains("R1M7Rutina7")){
            if(sp7.getBoolean("R1M7Rutina7", false)){
                checkBox7.setChecked(true);
            } else {
                checkBox7.setChecked(false);
            }
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox7.isChecked()){
                    editor7.putBoolean("R1M7Rutina7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("R1M7Rutina7", false);
                    editor7.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox7 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox8 si están marcados ------------------------------------------
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        // Eighth box: restored from and saved to "R1M7Rutina8".
        SharedPreferences sp8 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sp8.edit();
        if(sp8.contains("R1M7Rutina8")){
            if(sp8.getBoolean("R1M7Rutina8", false)){
                checkBox8.setChecked(true);
            } else {
                checkBox8.setChecked(false);
            }
        } else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox8.isChecked()){
                    editor8.putBoolean("R1M7Rutina8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("R1M7Rutina8", false);
                    editor8.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox8 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox9 si están marcados ------------------------------------------
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        // Ninth box: restored from and saved to "R1M7Rutina9".
        SharedPreferences sp9 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sp9.edit();
        if(sp9.contains("R1M7Rutina9")){
            if(sp9.getBoolean("R1M7Rutina9", false)){
                checkBox9.setChecked(true);
            } else {
                checkBox9.setChecked(false);
            }
        } else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox9.isChecked()){
                    editor9.putBoolean("R1M7Rutina9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("R1M7Rutina9", false);
                    editor9.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox9 si están marcados -------------------------------------------

        // -------------------------------------- Comprobar Checbox10 si están marcados ------------------------------------------
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        // Tenth box: restored from and saved to "R1M7Rutina10"; the key suffix must match the row
        // so that state is not shared between rows.
        SharedPreferences sp10 = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sp10.edit();
        if(sp10.contains("R1M7Rutina10")){
            if(sp10.getBoolean("R1M7Rutina10", false)){
                checkBox10.setChecked(true);
            } else {
                checkBox10.setChecked(false);
            }
        } else {
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox10.isChecked()){
                    editor10.putBoolean("R1M7Rutina10", true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("R1M7Rutina10", false);
                    editor10.apply();
                }
            }

        });
        // ---------------------------- Fin Comprobar Checbox10 si están marcados -------------------------------------------

        }

    /**
     * Picks the menu from the monthly flag: main_pro when it is true, main otherwise; returning
     * true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // The subscriber menu; onOptionsItemSelected handles whichever of its ids exist.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }
        else {
            // The menu for users without the monthly flag.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }


    //Listener acción clic en ActionBar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // Shares a fixed plain-text address through a chooser, so the user picks the target app
        // each time.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen, where the ids that this activity reads its flags under
        // are defined.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        // Opens a fixed web address with ACTION_VIEW; if no installed app can handle it,
        // startActivity throws ActivityNotFoundException.
        if (id == R.id.otrasapps) {
            String url="https://play.google.com/store/apps/dev?id=6714107968326890021";
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }

        // The Up arrow enabled in onCreate acts like the back button and leaves this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        // Any item that did not return true above, the subscription and other-apps entries
        // included, goes on to the superclass handler.
        return super.onOptionsItemSelected(item);
    }


    /**
     * All ten rows share this handler, which starts the exercise activity whose number matches the
     * row.
     */
    @Override
    public void onClick(View v) {
        // Ids outside the ten cases fall through the switch and nothing happens.
        switch (v.getId()) {
            case R.id.Button1:
                // Each case stacks the exercise activity on top of this one, so going back returns
                // here with the check boxes as they were left.
                this.startActivity(new Intent(this, R1M7.class));
                break;
            case R.id.Button2:
                this.startActivity(new Intent(this, R2M7.class));
                break;
            case R.id.Button3:
                this.startActivity(new Intent(this, R3M7.class));
                break;
            case R.id.Button4:
                this.startActivity(new Intent(this, R4M7.class));
                break;
            case R.id.Button5:
                this.startActivity(new Intent(this, R5M7.class));
                break;
            case R.id.Button6:
                this.startActivity(new Intent(this, R6M7.class));
                break;
            case R.id.Button7:
                this.startActivity(new Intent(this, R7M7.class));
                break;
            case R.id.Button8:
                this.startActivity(new Intent(this, R8M7.class));
                break;
            case R.id.Button9:
                this.startActivity(new Intent(this, R9M7.class));
                break;
            case R.id.Button10:
                this.startActivity(new Intent(this, R10M7.class));
                break;
        }
    }

    // -------------------------- BANNER ---------------------------------------
    /**
     * Sets up the bottom ad view.
     */
    private void setUpBottomBanner() {
        // Add a bottom banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request carries DEVICE_ID as a test device; loading runs in the background and the
        // banner fills in when it succeeds.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so a load result or a closed ad has no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Called when returning to the activity
     */

    @Override
    public void onResume() {
        // The banner is assigned in onCreate whatever the subscription state, so it is resumed
        // even when hidden and never loaded.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pausing the banner along with the activity stops its work while the screen is not in
        // front.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // destroy frees the banner's resources; it must not be used afterwards, and this is the
        // last lifecycle call that touches it.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
