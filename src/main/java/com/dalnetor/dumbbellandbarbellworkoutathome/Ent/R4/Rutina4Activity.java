/*
 * Shows the detail list for one workout routine with ten entries. Each entry row opens its own
 * activity, and each row's check circle keeps its done state in the "spWords" preferences under
 * the keys Rutina4R1 to Rutina4R10. Subscription flags are read as booleans from the PREF_FILE
 * preferences. They decide whether the bottom banner is loaded, which toolbar menu is inflated,
 * and whether a row click also shows the full-screen interstitial ad. onCreate builds the
 * interstitial and registers every listener, so onClick and the menu handlers depend on it having
 * run. The lifecycle overrides forward pause, resume and destroy to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4;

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
import com.google.android.gms.ads.InterstitialAd;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R4.Rutinas.Rutina4R9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Implements View.OnClickListener so that one onClick method serves all ten rows, which tells them
 * apart by view id.
 */
public class Rutina4Activity  extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ten clickable rows, looked up in onCreate and registered with this activity as their click
     * listener.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    LinearLayout Button7;
    LinearLayout Button8;
    LinearLayout Button9;
    LinearLayout Button10;

    /**
     * Passed to addTestDevice in both setUpBottomBanner and requestNewInterstitial, so a device
     * matching this id receives test ads for the banner and the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Ads
    private Toolbar mToolBar;
    /**
     * Stays null until onCreate looks it up; the lifecycle overrides check for null before
     * forwarding calls to it.
     */
    private AdView mBottomBanner;
    /**
     * Created once per onCreate and reused for every row click; its close listener reloads it so
     * the next click has a fresh ad.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Header views of the shared detail layout, filled with fixed values for this routine in
     * onCreate.
     */
    TextView t_Titulo;
    TextView t_musculo;
    TextView t_nEjercicios;

    //Radio
    CircleCheckBox checkBox;
    /**
     * One check circle per row; each mirrors the boolean stored under its matching Rutina4R key
     * and writes back on every toggle.
     */
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    CircleCheckBox checkBox8;
    CircleCheckBox checkBox9;
    CircleCheckBox checkBox10;

    // Shared Prefs file name
    public static final String PREF_FILE = "MyPrfDB";

    // Method to get shared prefs object
    private SharedPreferences getPreferenceObject() {
        // Uses the application context, so the same preference file is reached whichever activity
        // calls this.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Method to get edit object of shared preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        // Returns a new editor on each call, so a put only takes effect once that same editor is
        // committed.
        return pref.edit();
    }

    // Method to get boolean value in shared preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A missing key reads as false. Until a subscription flag has been written, the user
        // counts as not subscribed, and ads are shown.
        return pref.getBoolean(key, false);
    }

    // method to store the boolean value in shared preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, unlike the apply calls the check circles
        // use, so a flag saved here is on disk once this returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view id looked up below must exist in this layout; a missing id makes findViewById
        // return null, and the following call then throws.
        setContentView(R.layout.activity_rutinas_1_detalle);

        /*
         * Iniciar banner e interstitial
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner. When it is true the banner is hidden and
        // setUpBottomBanner never runs, so no banner request is made; the inner checks only hide
        // it again. Example: monthly false and yearly true still takes the else branch and loads
        // the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Built and loaded on every start, whatever the subscription flags; only onClick decides
        // whether it is ever shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        // The ad unit id must be set before the first loadAd call in requestNewInterstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // An interstitial can be shown once per load, so reloading on close prepares the ad for
        // the next row click.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load; show() in onClick only has an ad to display once this request has
        // completed.
        requestNewInterstitial();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // setSupportActionBar must come first, otherwise getSupportActionBar returns null and the
        // next two lines throw.
        setSupportActionBar(mToolBar);
        // The up arrow reports android.R.id.home, which onOptionsItemSelected handles by finishing
        // this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutina4);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        // Both header counters are set to the literal "10", matching the ten rows wired below.
        t_musculo.setText("10");

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.rutina4);

        ImageView imgImagen = (ImageView) findViewById(R.id.image);
        imgImagen.setImageResource(R.drawable.rutina_4);

        ImageView imgMusculos = (ImageView) findViewById(R.id.imageMusculo);
        imgMusculos.setImageResource(R.drawable.espacio);


        // Each row uses this activity as its listener; onClick then picks the target activity by
        // the row's id.
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        Button1.setOnClickListener(this);

        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener(this);


//Radio
        checkBox = findViewById(R.id.circle_check_box);
        // Get spWords
        final SharedPreferences prefsRutina1 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        // Declared final so the anonymous listener can capture it; the same editor is reused for
        // every toggle, and each apply saves the pending put.
        final SharedPreferences.Editor editorRutina1 = prefsRutina1.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina1.contains("Rutina4R1")) {
            if (prefsRutina1.getBoolean("Rutina4R1", false) == true) {
                checkBox.setChecked(true);
            } else
                checkBox.setChecked(false);
        } else
            checkBox.setChecked(false);

        // The listener is attached only after the restored state has been set, so the restore
        // itself does not go through this listener.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Reads the circle's current state rather than the callback argument and stores
                // exactly that value, so the key always follows the last visible state.
                if (checkBox.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina1.putBoolean("Rutina4R1", true);
                    // apply updates the in-memory values at once and writes to disk in the
                    // background, so other screens reading "spWords" see the change immediately.
                    editorRutina1.apply();
                } else {

                    editorRutina1.putBoolean("Rutina4R1", false);
                    editorRutina1.apply();
                }
            }
        });

        //Radio2
        checkBox2 = findViewById(R.id.circle_check_box_2);
        // Get spWords
        final SharedPreferences prefsRutina2 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina2 = prefsRutina2.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina2.contains("Rutina4R2")) {
            if (prefsRutina2.getBoolean("Rutina4R2", false) == true) {
                checkBox2.setChecked(true);
            } else
                checkBox2.setChecked(false);
        } else
            checkBox2.setChecked(false);

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R2 with the circle's current state.
                if (checkBox2.isChecked()) {
                    editorRutina2.putBoolean("Rutina4R2", true);
                    editorRutina2.apply();
                } else {

                    editorRutina2.putBoolean("Rutina4R2", false);
                    editorRutina2.apply();
                }
            }
        });

        //Radio 3
        checkBox3 = findViewById(R.id.circle_check_box_3);
        // Get spWords
        final SharedPreferences prefsRutina3 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina3 = prefsRutina3.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina3.contains("Rutina4R3")) {
            if (prefsRutina3.getBoolean("Rutina4R3", false) == true) {
                checkBox3.setChecked(true);
            } else
                checkBox3.setChecked(false);
        } else
            checkBox3.setChecked(false);

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R3 with the circle's current state.
                if (checkBox3.isChecked()) {
                    editorRutina3.putBoolean("Rutina4R3", true);
                    editorRutina3.apply();
                } else {

                    editorRutina3.putBoolean("Rutina4R3", false);
                    editorRutina3.apply();
                }
            }
        });


        //Radio 4
        checkBox4 = findViewById(R.id.circle_check_box_4);
        // Get spWords
        final SharedPreferences prefsRutina4 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina4 = prefsRutina4.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina4.contains("Rutina4R4")) {
            if (prefsRutina4.getBoolean("Rutina4R4", false) == true) {
                checkBox4.setChecked(true);
            } else
                checkBox4.setChecked(false);
        } else
            checkBox4.setChecked(false);

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R4 with the circle's current state.
                if (checkBox4.isChecked()) {
                    editorRutina4.putBoolean("Rutina4R4", true);
                    editorRutina4.apply();
                } else {
                    editorRutina4.putBoolean("Rutina4R4", false);
                    editorRutina4.apply();
                }
            }
        });

        //Radio 5
        checkBox5 = findViewById(R.id.circle_check_box_5);
        // Get spWords
        final SharedPreferences prefsRutina5 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina5 = prefsRutina5.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina5.contains("Rutina4R5")) {
            if (prefsRutina5.getBoolean("Rutina4R5", false) == true) {
                checkBox5.setChecked(true);
            } else
                checkBox5.setChecked(false);
        } else
            checkBox5.setChecked(false);

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R5 with the circle's current state.
                if (checkBox5.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina5.putBoolean("Rutina4R5", true);
                    editorRutina5.apply();
                } else {

                    editorRutina5.putBoolean("Rutina4R5", false);
                    editorRutina5.apply();
                }
            }
        });

        //Radio 6
        checkBox6 = findViewById(R.id.circle_check_box_6);
        // Get spWords
        final SharedPreferences prefsRutina6 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina6 = prefsRutina6.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina6.contains("Rutina4R6")) {
            if (prefsRutina6.getBoolean("Rutina4R6", false) == true) {
                checkBox6.setChecked(true);
            } else
                checkBox6.setChecked(false);
        } else
            checkBox6.setChecked(false);

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R6 with the circle's current state.
                if (checkBox6.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina6.putBoolean("Rutina4R6", true);
                    editorRutina6.apply();
                } else {

                    editorRutina6.putBoolean("Rutina4R6", false);
                    editorRutina6.apply();
                }
            }
        });

        //Radio 7
        checkBox7 = findViewById(R.id.circle_check_box_7);
        // Get spWords
        final SharedPreferences prefsRutina7 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina7 = prefsRutina7.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina7.contains("Rutina4R7")) {
            if (prefsRutina7.getBoolean("Rutina4R7", false) == true) {
                checkBox7.setChecked(true);
            } else
                checkBox7.setChecked(false);
        } else
            checkBox7.setChecked(false);

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R7 with the circle's current state.
                if (checkBox7.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina7.putBoolean("Rutina4R7", true);
                    editorRutina7.apply();
                } else {

                    editorRutina7.putBoolean("Rutina4R7", false);
                    editorRutina7.apply();
                }
            }
        });

        //Radio 8
        checkBox8 = findViewById(R.id.circle_check_box_8);
        // Get spWords
        final SharedPreferences prefsRutina8 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina8 = prefsRutina8.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina8.contains("Rutina4R8")) {
            if (prefsRutina8.getBoolean("Rutina4R8", false) == true) {
                checkBox8.setChecked(true);
            } else
                checkBox8.setChecked(false);
        } else
            checkBox8.setChecked(false);

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R8 with the circle's current state.
                if (checkBox8.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina8.putBoolean("Rutina4R8", true);
                    editorRutina8.apply();
                } else {

                    editorRutina8.putBoolean("Rutina4R8", false);
                    editorRutina8.apply();
                }
            }
        });

        //Radio 9
        checkBox9 = findViewById(R.id.circle_check_box_9);
        // Get spWords
        final SharedPreferences prefsRutina9 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina9 = prefsRutina9.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina9.contains("Rutina4R9")) {
            if (prefsRutina9.getBoolean("Rutina4R9", false) == true) {
                checkBox9.setChecked(true);
            } else
                checkBox9.setChecked(false);
        } else
            checkBox9.setChecked(false);

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R9 with the circle's current state.
                if (checkBox9.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina9.putBoolean("Rutina4R9", true);
                    editorRutina9.apply();
                } else {

                    editorRutina9.putBoolean("Rutina4R9", false);
                    editorRutina9.apply();
                }
            }
        });

        //Radio 10
        checkBox10 = findViewById(R.id.circle_check_box_10);
        // Get spWords  //Rutina10
        final SharedPreferences prefsRutina10 = getSharedPreferences("spWords", this.MODE_PRIVATE);
        final SharedPreferences.Editor editorRutina10 = prefsRutina10.edit();

        //Manejar Radio Switch // mostrar la seleccion de la ruitna  // comprobar si la rutina esta hecha
        if (prefsRutina10.contains("Rutina4R10")) {
            if (prefsRutina10.getBoolean("Rutina4R10", false) == true) {
                checkBox10.setChecked(true);
            } else
                checkBox10.setChecked(false);
        } else
            checkBox10.setChecked(false);

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                // Each toggle overwrites Rutina4R10 with the circle's current state.
                if (checkBox10.isChecked()) {
                    // Save to Shared Prefernaces
                    editorRutina10.putBoolean("Rutina4R10", true);
                    editorRutina10.apply();
                } else {

                    editorRutina10.putBoolean("Rutina4R10", false);
                    editorRutina10.apply();
                }
            }
        });

    }


    /*
     * Metodos para la toolbar
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // As with the banner, only the monthly flag chooses between the main_pro and main menus;
        // the action ids handled in onOptionsItemSelected come from whichever one is inflated.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else
            getMenuInflater().inflate(R.menu.main, menu);

        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    /*
     * Obtener item de la toolbar
     */


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends the store listing link as plain text through the system chooser and consumes the
        // event.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        } else if (id == R.id.action_versiongold) {
            startActivity(new Intent(Rutina4Activity.this, SubsActivity.class));
        }
        // Opens the developer page in whatever app handles ACTION_VIEW for a web link.
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(i);
        }
        // Comes from the up arrow enabled in onCreate; finishing returns to the activity that
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        // Any id not consumed above, including action_versiongold, is passed on to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Each case starts the row's activity first, and then, when the monthly flag is false,
        // shows the interstitial over it. The inner empty checks change nothing, so the monthly
        // flag alone decides.
        switch (v.getId()) {
            case R.id.Button1:
                startActivity(new Intent(this, Rutina4R1Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    // Uses the mInterstitialAd built in onCreate; when the monthly flag is false
                    // it is shown on each click, once a load has completed.
                    mInterstitialAd.show();
                }
                break;

            case R.id.Button2:
                startActivity(new Intent(this, Rutina4R2Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    mInterstitialAd.show();
                }

                break;

            // The Button3 and Button7 cases start their activity without the interstitial step,
            // whatever the subscription flags are.
            case R.id.Button3:
                startActivity(new Intent(this, Rutina4R3Activity.class));
                break;

            case R.id.Button4:
                startActivity(new Intent(this, Rutina4R4Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;
            // Button5, Button6, Button8, Button9 and Button10 repeat the Button1 pattern with
            // their own target activity.
            case R.id.Button5:
                startActivity(new Intent(this, Rutina4R5Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            case R.id.Button6:
                startActivity(new Intent(this, Rutina4R6Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;
            // Like Button3, this case starts its activity with no ad step.
            case R.id.Button7:
                startActivity(new Intent(this, Rutina4R7Activity.class));

                break;
            case R.id.Button8:
                startActivity(new Intent(this, Rutina4R8Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button9:
                startActivity(new Intent(this, Rutina4R9Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            case R.id.Button10:
                startActivity(new Intent(this, Rutina4R10Activity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

        }
    }


    /**
     * Called only from onCreate and only when the monthly flag is false, so a banner request is
     * made at most once per activity start.
     */
    private void setUpBottomBanner() {
        AdRequest adRequestBanner = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)

                .build();
        // The listener below is attached after loadAd is called, and both of its callbacks do
        // nothing.
        mBottomBanner.loadAd(adRequestBanner);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner stays null only if the layout lacks av_bottom_banner; resume restarts
        // banner activity paused in onPause.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is not in front stops it from working in the
        // background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed; the interstitial
            // gets no matching call here.
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request on each call and loads it into the single shared mInterstitialAd. It is
     * called once from onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
