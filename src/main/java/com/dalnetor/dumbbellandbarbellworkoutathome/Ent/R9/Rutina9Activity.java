/*
 * Shows one routine's thirty-day plan. onCreate fills the header, attaches thirty row layouts to
 * the shared onClick, and restores thirty completion ticks from the "spWords" preferences file,
 * writing each tick back when it changes. Subscription flags, read from the separate PREF_FILE
 * store, decide three things: whether the bottom banner loads, which options menu is inflated, and
 * whether a tap on a workout row also shows the interstitial. Rows 4, 8, 12, 16, 20, 24 and 28
 * open DescansoActivity instead of a day screen and never touch the ad logic. The interstitial is
 * created and first loaded in onCreate and reloaded after each close, so onClick depends on
 * onCreate having run first.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia10Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia11Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia13Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia14Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia15Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia17Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia18Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia19Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia1Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia21Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia22Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia23Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia25Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia26Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia27Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia29Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia2Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia30Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia3Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia5Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia6Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia7Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias.R3Dia9Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity registers itself as the click listener for every row, so onClick is the single
 * dispatch point and tells the rows apart by view id alone.
 */
public class Rutina9Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Name of the preferences file that holds the subscription flags. The day ticks live in a
     * different file, "spWords", so clearing one store leaves the other as it was.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Bottom banner found in onCreate. Subscribers keep it in the layout but hidden, and the
     * lifecycle methods at the end of the class forward resume, pause and destroy to it whenever
     * the reference is non-null.
     */
    private AdView mBottomBanner;
    /**
     * Row containers for the thirty days. Each is bound by id in onCreate and used only to attach
     * this activity as listener, because onClick switches on the tapped view's id rather than
     * comparing against these fields.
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
    LinearLayout Button11;
    LinearLayout Button12;

    LinearLayout Button13;
    LinearLayout Button14;
    LinearLayout Button15;
    LinearLayout Button16;

    LinearLayout Button17;
    LinearLayout Button18;
    LinearLayout Button19;
    LinearLayout Button20;

    LinearLayout Button21;
    LinearLayout Button22;
    LinearLayout Button23;
    LinearLayout Button24;

    LinearLayout Button25;
    LinearLayout Button26;
    LinearLayout Button27;
    LinearLayout Button28;

    LinearLayout Button29;
    LinearLayout Button30;

    //TextViews al inicio
    TextView t_Titulo;
    /**
     * Header labels. onCreate gives t_level and t_nEjercicios the literal "30" and t_Titulo the
     * routine-9 title string, and nothing else in the class updates them afterwards.
     */
    TextView t_level;
    TextView t_nEjercicios;



    //MENU
    private Toolbar mToolBar;

    //Interstitial
    private InterstitialAd mInterstitialAd;

    //SharedPRef
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Going through the application context means every caller
        // in the process reaches the same named file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same file as getPreferenceObject and returns a new editor on each call. Nothing is
     * stored until the caller commits or applies that editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never written reads as false, so a user with no stored purchase is treated
     * as not subscribed and gets the banner, the plain menu and the interstitial.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        //our desired value is true or false;
        return getPreferenceObject().getBoolean(key, false);
    }


    /**
     * commit writes synchronously on the calling thread, and the new value is visible to later
     * getSubscribeItemValueFromPref calls on this file. No method in this class calls this one.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    //SharedPRef

    //CheckBox
    CircleCheckBox checkBox;
    /**
     * One tick per day row. The unsuffixed checkBox pairs with key R3dia1, and checkBoxN pairs
     * with R3diaN for N from 2 to 30, all stored in "spWords".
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
    CircleCheckBox checkBox11;
    CircleCheckBox checkBox12;
    CircleCheckBox checkBox13;
    CircleCheckBox checkBox14;
    CircleCheckBox checkBox15;
    CircleCheckBox checkBox16;
    CircleCheckBox checkBox17;
    CircleCheckBox checkBox18;
    CircleCheckBox checkBox19;
    CircleCheckBox checkBox20;
    CircleCheckBox checkBox21;
    CircleCheckBox checkBox22;
    CircleCheckBox checkBox23;
    CircleCheckBox checkBox24;
    CircleCheckBox checkBox25;
    CircleCheckBox checkBox26;
    CircleCheckBox checkBox27;
    CircleCheckBox checkBox28;
    CircleCheckBox checkBox29;
    CircleCheckBox checkBox30;
    //CircleCheckBox
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Order matters here. setContentView must come before any findViewById, and mInterstitialAd
     * must be built here before any row tap can reach mInterstitialAd.show in onClick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_detalle);

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. The biyearly and yearly checks are reached only
        // when monthly is already true, and they set the same GONE state again. For example,
        // biyearly true with monthly false still takes the else path and loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // we have monthly
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // we have biyearly
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // we have yearly
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            // The banner is loaded only on this path, so a monthly subscriber's hidden banner
            // never issues an ad request.
            setUpBottomBanner();
        }

        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Reloading on close keeps a fresh ad ready for the next workout tap, because an
        // interstitial ad is shown once per load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts for every user, subscribers included, although onClick only calls
        // show when the monthly flag is false.
        requestNewInterstitial();
        //Interstitial

        //TOOLBAR;
        mToolBar = findViewById(R.id.toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
        // required. The up arrow enabled next arrives in onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutina9);

        //referencia campos
        t_level = (TextView) findViewById(R.id.t_level);
        // Both labels receive the same fixed text. Nothing derives it from the number of rows, so
        // changing the routine length means editing these literals by hand.
        t_level.setText("30");

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("30");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.rutina9);

        //cambiar imagen
        ImageView imageView = findViewById(R.id.image);
        // Replaces the header image of the shared detail layout with this routine's drawable.
        imageView.setImageResource(R.drawable.rutina_9);

        //activity on Click
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Every row takes this activity as listener. A row left out of this sequence would still
        // render, but tapping it would do nothing.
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
        Button11 = (LinearLayout) findViewById(R.id.Button11);
        Button11.setOnClickListener(this);
        Button12 = (LinearLayout) findViewById(R.id.Button12);
        Button12.setOnClickListener(this);
        Button13 = (LinearLayout) findViewById(R.id.Button13);
        Button13.setOnClickListener(this);
        Button14 = (LinearLayout) findViewById(R.id.Button14);
        Button14.setOnClickListener(this);
        Button15 = (LinearLayout) findViewById(R.id.Button15);
        Button15.setOnClickListener(this);
        Button16 = (LinearLayout) findViewById(R.id.Button16);
        Button16.setOnClickListener(this);
        Button17 = (LinearLayout) findViewById(R.id.Button17);
        Button17.setOnClickListener(this);
        Button18 = (LinearLayout) findViewById(R.id.Button18);
        Button18.setOnClickListener(this);
        Button19 = (LinearLayout) findViewById(R.id.Button19);
        Button19.setOnClickListener(this);
        Button20 = (LinearLayout) findViewById(R.id.Button20);
        Button20.setOnClickListener(this);
        Button21 = (LinearLayout) findViewById(R.id.Button21);
        Button21.setOnClickListener(this);
        Button22 = (LinearLayout) findViewById(R.id.Button22);
        Button22.setOnClickListener(this);
        Button23 = (LinearLayout) findViewById(R.id.Button23);
        Button23.setOnClickListener(this);
        Button24 = (LinearLayout) findViewById(R.id.Button24);
        Button24.setOnClickListener(this);
        Button25 = (LinearLayout) findViewById(R.id.Button25);
        Button25.setOnClickListener(this);
        Button26 = (LinearLayout) findViewById(R.id.Button26);
        Button26.setOnClickListener(this);
        Button27 = (LinearLayout) findViewById(R.id.Button27);
        Button27.setOnClickListener(this);
        Button28 = (LinearLayout) findViewById(R.id.Button28);
        Button28.setOnClickListener(this);
        Button29 = (LinearLayout) findViewById(R.id.Button29);
        Button29.setOnClickListener(this);
        Button30 = (LinearLayout) findViewById(R.id.Button30);
        Button30.setOnClickListener(this);

        //CircleCheckBox
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Each tick block calls getSharedPreferences("spWords") again. Within a process that call
        // returns the same cached instance for a given name, so all thirty editors write into one
        // file.
        SharedPreferences sharedPrefs9_1 = getSharedPreferences("spWords", MODE_PRIVATE);
        // Declared final so the anonymous listener below can capture it. The editor then lives as
        // long as that listener does and is reused for every toggle.
        final SharedPreferences.Editor editor1 = sharedPrefs9_1.edit();

        // Only a stored true sets the tick; a missing key and a stored false both leave it
        // cleared. On first launch R3dia1 does not exist yet, so the box starts unchecked.
        if ((sharedPrefs9_1.contains("R3dia1")) && (sharedPrefs9_1.getBoolean("R3dia1", false))){
            checkBox.setChecked(true);
        }
        else{
            checkBox.setChecked(false);
        }

        // The listener is attached only after the initial setChecked, so restoring the saved state
        // does not immediately write it back to the file.
        checkBox.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Reads the box's current state instead of the isChecked argument. Both
                        // branches store that state under R3dia1 with apply, which updates the
                        // in-memory map at once and writes to disk in the background.
                        if (checkBox.isChecked()) {
                            editor1.putBoolean("R3dia1", true); // Saving check data
                            editor1.apply();
                        }else {
                            editor1.putBoolean("R3dia1", false); // Storing boolean - true/false
                            editor1.apply();
                        }
                    }
                });

        //Check 2
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        // Same pattern as the first tick, keyed R3dia2 and bound to circle_check_box_2. The row
        // Button2 opens R3Dia2Activityy, but the tick is stored whether or not that screen was
        // visited.
        SharedPreferences sharedPrefs9_2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPrefs9_2.edit();

        // Unchecked unless "spWords" holds true under R3dia2.
        if ((sharedPrefs9_2.contains("R3dia2")) && (sharedPrefs9_2.getBoolean("R3dia2", false))){
            checkBox2.setChecked(true);
        }
        else{
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Whatever state the user leaves, checked or cleared, is stored as an
                        // explicit boolean, so after the first toggle the key exists even when its
                        // value is false.
                        if (checkBox2.isChecked()) {
                            editor2.putBoolean("R3dia2", true); // Saving check data
                            editor2.apply();
                        }else {
                            editor2.putBoolean("R3dia2", false); // Storing boolean - true/false
                            editor2.apply();
                        }
                    }
                });

        //Check 3
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        // Tick for day 3, keyed R3dia3. Its editor is separate from the others, but it writes into
        // the same shared file.
        SharedPreferences sharedPrefs9_3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sharedPrefs9_3.edit();

        // A stored false and an absent key behave the same way here: the box starts cleared.
        if ((sharedPrefs9_3.contains("R3dia3")) && (sharedPrefs9_3.getBoolean("R3dia3", false))){
            checkBox3.setChecked(true);
        }
        else{
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Each toggle issues its own apply. Rapid toggles only queue writes, and
                        // the last value applied is the one that persists.
                        if (checkBox3.isChecked()) {
                            editor3.putBoolean("R3dia3", true); // Saving check data
                            editor3.apply();
                        }else {
                            editor3.putBoolean("R3dia3", false); // Storing boolean - true/false
                            editor3.apply();
                        }
                    }
                });

        //Check 4
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        // Key R3dia4 shares its index with Button4, which opens the rest screen. The tick is still
        // stored exactly like a workout day's tick.
        SharedPreferences sharedPrefs9_4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sharedPrefs9_4.edit();

        // Restores the rest-day tick the same way as the workout ticks: checked only if true is
        // stored.
        if ((sharedPrefs9_4.contains("R3dia4")) && (sharedPrefs9_4.getBoolean("R3dia4", false))){
            checkBox4.setChecked(true);
        }
        else{
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Writes R3dia4 from the box's current state, so the value saved always
                        // matches what the box shows after the toggle.
                        if (checkBox4.isChecked()) {
                            editor4.putBoolean("R3dia4", true); // Saving check data
                            editor4.apply();
                        }else {
                            editor4.putBoolean("R3dia4", false); // Storing boolean - true/false
                            editor4.apply();
                        }
                    }
                });

        //Check 5
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        // Tick for day 5, keyed R3dia5. Its row, Button5, opens R3Dia5Activityy, followed by an
        // interstitial for non-subscribers.
        SharedPreferences sharedPrefs9_5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sharedPrefs9_5.edit();

        // Restores the day-5 state before the listener exists.
        if ((sharedPrefs9_5.contains("R3dia5")) && (sharedPrefs9_5.getBoolean("R3dia5", false))){
            checkBox5.setChecked(true);
        }
        else{
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Saves the day-5 state with apply, so the main thread does not wait for
                        // the disk write.
                        if (checkBox5.isChecked()) {
                            editor5.putBoolean("R3dia5", true); // Saving check data
                            editor5.apply();
                        }else {
                            editor5.putBoolean("R3dia5", false); // Storing boolean - true/false
                            editor5.apply();
                        }
                    }
                });

        //Check 6
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        // Tick for day 6, keyed R3dia6, bound to circle_check_box_6.
        SharedPreferences sharedPrefs9_6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sharedPrefs9_6.edit();

        // Starts cleared unless true is stored for R3dia6.
        if ((sharedPrefs9_6.contains("R3dia6")) && (sharedPrefs9_6.getBoolean("R3dia6", false))){
            checkBox6.setChecked(true);
        }
        else{
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the day-6 toggle under R3dia6.
                        if (checkBox6.isChecked()) {
                            editor6.putBoolean("R3dia6", true); // Saving check data
                            editor6.apply();
                        }else {
                            editor6.putBoolean("R3dia6", false); // Storing boolean - true/false
                            editor6.apply();
                        }
                    }
                });

        //Check 7
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        // Tick for day 7, keyed R3dia7. Renaming any R3diaN key would orphan ticks already saved
        // under the old name.
        SharedPreferences sharedPrefs9_7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sharedPrefs9_7.edit();

        // Restores R3dia7; an orphaned or missing key reads as unchecked.
        if ((sharedPrefs9_7.contains("R3dia7")) && (sharedPrefs9_7.getBoolean("R3dia7", false))){
            checkBox7.setChecked(true);
        }
        else{
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the day-7 state; the isChecked parameter goes unread in this
                        // listener.
                        if (checkBox7.isChecked()) {
                            editor7.putBoolean("R3dia7", true); // Saving check data
                            editor7.apply();
                        }else {
                            editor7.putBoolean("R3dia7", false); // Storing boolean - true/false
                            editor7.apply();
                        }
                    }
                });

        //Check 8
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        // Key R3dia8 sits at the second rest index, matching Button8, which starts
        // DescansoActivity.
        SharedPreferences sharedPrefs9_8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sharedPrefs9_8.edit();

        // Restores the second rest-day tick.
        if ((sharedPrefs9_8.contains("R3dia8")) && (sharedPrefs9_8.getBoolean("R3dia8", false))){
            checkBox8.setChecked(true);
        }
        else{
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Saves R3dia8 on every toggle, including unchecking.
                        if (checkBox8.isChecked()) {
                            editor8.putBoolean("R3dia8", true); // Saving check data
                            editor8.apply();
                        }else {
                            editor8.putBoolean("R3dia8", false); // Storing boolean - true/false
                            editor8.apply();
                        }
                    }
                });

        //Check 9
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        // Tick for day 9, keyed R3dia9.
        SharedPreferences sharedPrefs9_9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sharedPrefs9_9.edit();

        // Checked only when "spWords" maps R3dia9 to true.
        if ((sharedPrefs9_9.contains("R3dia9")) && (sharedPrefs9_9.getBoolean("R3dia9", false))){
            checkBox9.setChecked(true);
        }
        else{
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the day-9 state through editor9, which was captured when
                        // onCreate ran.
                        if (checkBox9.isChecked()) {
                            editor9.putBoolean("R3dia9", true); // Saving check data
                            editor9.apply();
                        }else {
                            editor9.putBoolean("R3dia9", false); // Storing boolean - true/false
                            editor9.apply();
                        }
                    }
                });

        //Check check_box_10
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        // From here on, the key suffix has two digits: day 10 uses R3dia10, matching
        // circle_check_box_10.
        SharedPreferences sharedPrefs9_10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sharedPrefs9_10.edit();

        // Restores R3dia10 before any listener is attached.
        if ((sharedPrefs9_10.contains("R3dia10")) && (sharedPrefs9_10.getBoolean("R3dia10", false))){
            checkBox10.setChecked(true);
        }
        else{
            checkBox10.setChecked(false);
        }

        checkBox10.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Writes R3dia10 from the box's current state.
                        if (checkBox10.isChecked()) {
                            editor10.putBoolean("R3dia10", true); // Saving check data
                            editor10.apply();
                        }else {
                            editor10.putBoolean("R3dia10", false); // Storing boolean - true/false
                            editor10.apply();
                        }
                    }
                });

        //Check check_box_11
        checkBox11 = (CircleCheckBox) findViewById(R.id.circle_check_box_11);
        // Tick for day 11, keyed R3dia11.
        SharedPreferences sharedPrefs9_11 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor11 = sharedPrefs9_11.edit();

        // A stored true for R3dia11 checks the box; anything else leaves it cleared.
        if ((sharedPrefs9_11.contains("R3dia11")) && (sharedPrefs9_11.getBoolean("R3dia11", false))){
            checkBox11.setChecked(true);
        }
        else{
            checkBox11.setChecked(false);
        }

        checkBox11.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Saves the day-11 state in the background with apply.
                        if (checkBox11.isChecked()) {
                            editor11.putBoolean("R3dia11", true); // Saving check data
                            editor11.apply();
                        }else {
                            editor11.putBoolean("R3dia11", false); // Storing boolean - true/false
                            editor11.apply();
                        }
                    }
                });

        //Check check_box_12
        checkBox12 = (CircleCheckBox) findViewById(R.id.circle_check_box_12);
        // R3dia12 is the third rest index, matching Button12, which opens the rest screen without
        // any ad logic.
        SharedPreferences sharedPrefs9_12 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor12 = sharedPrefs9_12.edit();

        // Restores the third rest-day tick.
        if ((sharedPrefs9_12.contains("R3dia12")) && (sharedPrefs9_12.getBoolean("R3dia12", false))){
            checkBox12.setChecked(true);
        }
        else{
            checkBox12.setChecked(false);
        }

        checkBox12.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists R3dia12 on every toggle.
                        if (checkBox12.isChecked()) {
                            editor12.putBoolean("R3dia12", true); // Saving check data
                            editor12.apply();
                        }else {
                            editor12.putBoolean("R3dia12", false); // Storing boolean - true/false
                            editor12.apply();
                        }
                    }
                });

        //Check check_box_13
        checkBox13 = (CircleCheckBox) findViewById(R.id.circle_check_box_13);
        // Tick for day 13, keyed R3dia13.
        SharedPreferences sharedPrefs9_13 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor13 = sharedPrefs9_13.edit();

        // Starts cleared unless R3dia13 holds true.
        if ((sharedPrefs9_13.contains("R3dia13")) && (sharedPrefs9_13.getBoolean("R3dia13", false))){
            checkBox13.setChecked(true);
        }
        else{
            checkBox13.setChecked(false);
        }

        checkBox13.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the day-13 state under R3dia13.
                        if (checkBox13.isChecked()) {
                            editor13.putBoolean("R3dia13", true); // Saving check data
                            editor13.apply();
                        }else {
                            editor13.putBoolean("R3dia13", false); // Storing boolean - true/false
                            editor13.apply();
                        }
                    }
                });

        //Check R3dia14
        checkBox14 = (CircleCheckBox) findViewById(R.id.circle_check_box_14);
        // Tick for day 14, keyed R3dia14. Its row opens R3Dia14Activityy without the interstitial
        // step the neighbouring workout rows take.
        SharedPreferences sharedPrefs9_14 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor14 = sharedPrefs9_14.edit();

        // Restores R3dia14 the same way as every other tick.
        if ((sharedPrefs9_14.contains("R3dia14")) && (sharedPrefs9_14.getBoolean("R3dia14", false))){
            checkBox14.setChecked(true);
        }
        else{
            checkBox14.setChecked(false);
        }

        checkBox14.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the day-14 state.
                        if (checkBox14.isChecked()) {
                            editor14.putBoolean("R3dia14", true); // Saving check data
                            editor14.apply();
                        }else {
                            editor14.putBoolean("R3dia14", false); // Storing boolean - true/false
                            editor14.apply();
                        }
                    }
                });

        //Check R3dia15
        checkBox15 = (CircleCheckBox) findViewById(R.id.circle_check_box_15);
        // Tick for day 15, keyed R3dia15.
        SharedPreferences sharedPrefs9_15 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor15 = sharedPrefs9_15.edit();

        // Checked only if R3dia15 is stored as true.
        if ((sharedPrefs9_15.contains("R3dia15")) && (sharedPrefs9_15.getBoolean("R3dia15", false))){
            checkBox15.setChecked(true);
        }
        else{
            checkBox15.setChecked(false);
        }

        checkBox15.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Writes R3dia15 from isChecked() on the box itself.
                        if (checkBox15.isChecked()) {
                            editor15.putBoolean("R3dia15", true); // Saving check data
                            editor15.apply();
                        }else {
                            editor15.putBoolean("R3dia15", false); // Storing boolean - true/false
                            editor15.apply();
                        }
                    }
                });

        //Check check_box_16
        checkBox16 = (CircleCheckBox) findViewById(R.id.circle_check_box_16);
        // R3dia16 is the fourth rest index, matching Button16.
        SharedPreferences sharedPrefs9_16 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor16 = sharedPrefs9_16.edit();

        // Restores the fourth rest-day tick.
        if ((sharedPrefs9_16.contains("R3dia16")) && (sharedPrefs9_16.getBoolean("R3dia16", false))){
            checkBox16.setChecked(true);
        }
        else{
            checkBox16.setChecked(false);
        }

        checkBox16.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists R3dia16 on each toggle.
                        if (checkBox16.isChecked()) {
                            editor16.putBoolean("R3dia16", true); // Saving check data
                            editor16.apply();
                        }else {
                            editor16.putBoolean("R3dia16", false); // Storing boolean - true/false
                            editor16.apply();
                        }
                    }
                });

        //Check check_box_17
        checkBox17 = (CircleCheckBox) findViewById(R.id.circle_check_box_17);
        // Tick for day 17, keyed R3dia17.
        SharedPreferences sharedPrefs9_17 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor17 = sharedPrefs9_17.edit();

        // Starts cleared unless R3dia17 holds true.
        if ((sharedPrefs9_17.contains("R3dia17")) && (sharedPrefs9_17.getBoolean("R3dia17", false))){
            checkBox17.setChecked(true);
        }
        else{
            checkBox17.setChecked(false);
        }

        checkBox17.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the day-17 state through editor17.
                        if (checkBox17.isChecked()) {
                            editor17.putBoolean("R3dia17", true); // Saving check data
                            editor17.apply();
                        }else {
                            editor17.putBoolean("R3dia17", false); // Storing boolean - true/false
                            editor17.apply();
                        }
                    }
                });

        //Check check_box_18
        checkBox18 = (CircleCheckBox) findViewById(R.id.circle_check_box_18);
        // Tick for day 18, keyed R3dia18.
        SharedPreferences sharedPrefs9_18 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor18 = sharedPrefs9_18.edit();

        // Restores R3dia18 before the listener is set.
        if ((sharedPrefs9_18.contains("R3dia18")) && (sharedPrefs9_18.getBoolean("R3dia18", false))){
            checkBox18.setChecked(true);
        }
        else{
            checkBox18.setChecked(false);
        }

        checkBox18.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the day-18 state with apply.
                        if (checkBox18.isChecked()) {
                            editor18.putBoolean("R3dia18", true); // Saving check data
                            editor18.apply();
                        }else {
                            editor18.putBoolean("R3dia18", false); // Storing boolean - true/false
                            editor18.apply();
                        }
                    }
                });

        //Check check_box_19
        checkBox19 = (CircleCheckBox) findViewById(R.id.circle_check_box_19);
        // Tick for day 19, keyed R3dia19.
        SharedPreferences sharedPrefs9_19 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor19 = sharedPrefs9_19.edit();

        // Checked only when R3dia19 maps to true.
        if ((sharedPrefs9_19.contains("R3dia19")) && (sharedPrefs9_19.getBoolean("R3dia19", false))){
            checkBox19.setChecked(true);
        }
        else{
            checkBox19.setChecked(false);
        }

        checkBox19.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Writes R3dia19 on each toggle.
                        if (checkBox19.isChecked()) {
                            editor19.putBoolean("R3dia19", true); // Saving check data
                            editor19.apply();
                        }else {
                            editor19.putBoolean("R3dia19", false); // Storing boolean - true/false
                            editor19.apply();
                        }
                    }
                });

        //Check check_box_20
        checkBox20 = (CircleCheckBox) findViewById(R.id.circle_check_box_20);
        // R3dia20 is the fifth rest index, matching Button20.
        SharedPreferences sharedPrefs9_20 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor20 = sharedPrefs9_20.edit();

        // Restores the fifth rest-day tick.
        if ((sharedPrefs9_20.contains("R3dia20")) && (sharedPrefs9_20.getBoolean("R3dia20", false))){
            checkBox20.setChecked(true);
        }
        else{
            checkBox20.setChecked(false);
        }

        checkBox20.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists R3dia20.
                        if (checkBox20.isChecked()) {
                            editor20.putBoolean("R3dia20", true); // Saving check data
                            editor20.apply();
                        }else {
                            editor20.putBoolean("R3dia20", false); // Storing boolean - true/false
                            editor20.apply();
                        }
                    }
                });

        //Check check_box_21
        checkBox21 = (CircleCheckBox) findViewById(R.id.circle_check_box_21);
        // Tick for day 21, keyed R3dia21.
        SharedPreferences sharedPrefs9_21 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor21 = sharedPrefs9_21.edit();

        // Starts cleared unless R3dia21 holds true.
        if ((sharedPrefs9_21.contains("R3dia21")) && (sharedPrefs9_21.getBoolean("R3dia21", false))){
            checkBox21.setChecked(true);
        }
        else{
            checkBox21.setChecked(false);
        }

        checkBox21.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the day-21 state.
                        if (checkBox21.isChecked()) {
                            editor21.putBoolean("R3dia21", true); // Saving check data
                            editor21.apply();
                        }else {
                            editor21.putBoolean("R3dia21", false); // Storing boolean - true/false
                            editor21.apply();
                        }
                    }
                });

        //Check check_box_22
        checkBox22 = (CircleCheckBox) findViewById(R.id.circle_check_box_22);
        // Tick for day 22, keyed R3dia22.
        SharedPreferences sharedPrefs9_22 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor22 = sharedPrefs9_22.edit();

        // Restores R3dia22.
        if ((sharedPrefs9_22.contains("R3dia22")) && (sharedPrefs9_22.getBoolean("R3dia22", false))){
            checkBox22.setChecked(true);
        }
        else{
            checkBox22.setChecked(false);
        }

        checkBox22.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the day-22 state with apply.
                        if (checkBox22.isChecked()) {
                            editor22.putBoolean("R3dia22", true); // Saving check data
                            editor22.apply();
                        }else {
                            editor22.putBoolean("R3dia22", false); // Storing boolean - true/false
                            editor22.apply();
                        }
                    }
                });

        //Check check_box_23
        checkBox23 = (CircleCheckBox) findViewById(R.id.circle_check_box_23);
        // Tick for day 23, keyed R3dia23.
        SharedPreferences sharedPrefs9_23 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor23 = sharedPrefs9_23.edit();

        // Checked only if R3dia23 is true.
        if ((sharedPrefs9_23.contains("R3dia23")) && (sharedPrefs9_23.getBoolean("R3dia23", false))){
            checkBox23.setChecked(true);
        }
        else{
            checkBox23.setChecked(false);
        }

        checkBox23.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Writes R3dia23 from the box's current state.
                        if (checkBox23.isChecked()) {
                            editor23.putBoolean("R3dia23", true); // Saving check data
                            editor23.apply();
                        }else {
                            editor23.putBoolean("R3dia23", false); // Storing boolean - true/false
                            editor23.apply();
                        }
                    }
                });

        //Check check_box_24
        checkBox24 = (CircleCheckBox) findViewById(R.id.circle_check_box_24);
        // R3dia24 is the sixth rest index, matching Button24.
        SharedPreferences sharedPrefs9_24 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor24 = sharedPrefs9_24.edit();

        // Restores the sixth rest-day tick.
        if ((sharedPrefs9_24.contains("R3dia24")) && (sharedPrefs9_24.getBoolean("R3dia24", false))){
            checkBox24.setChecked(true);
        }
        else{
            checkBox24.setChecked(false);
        }

        checkBox24.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists R3dia24 on every toggle.
                        if (checkBox24.isChecked()) {
                            editor24.putBoolean("R3dia24", true); // Saving check data
                            editor24.apply();
                        }else {
                            editor24.putBoolean("R3dia24", false); // Storing boolean - true/false
                            editor24.apply();
                        }
                    }
                });

        //Check check_box_25
        checkBox25 = (CircleCheckBox) findViewById(R.id.circle_check_box_25);
        // Tick for day 25, keyed R3dia25.
        SharedPreferences sharedPrefs9_25 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor25 = sharedPrefs9_25.edit();

        // Starts cleared unless R3dia25 holds true.
        if ((sharedPrefs9_25.contains("R3dia25")) && (sharedPrefs9_25.getBoolean("R3dia25", false))){
            checkBox25.setChecked(true);
        }
        else{
            checkBox25.setChecked(false);
        }

        checkBox25.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the day-25 state.
                        if (checkBox25.isChecked()) {
                            editor25.putBoolean("R3dia25", true); // Saving check data
                            editor25.apply();
                        }else {
                            editor25.putBoolean("R3dia25", false); // Storing boolean - true/false
                            editor25.apply();
                        }
                    }
                });

        //Check check_box_26
        checkBox26 = (CircleCheckBox) findViewById(R.id.circle_check_box_26);
        // Tick for day 26, keyed R3dia26.
        SharedPreferences sharedPrefs9_26 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor26 = sharedPrefs9_26.edit();

        // Restores R3dia26 before any listener exists.
        if ((sharedPrefs9_26.contains("R3dia26")) && (sharedPrefs9_26.getBoolean("R3dia26", false))){
            checkBox26.setChecked(true);
        }
        else{
            checkBox26.setChecked(false);
        }

        checkBox26.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the day-26 state.
                        if (checkBox26.isChecked()) {
                            editor26.putBoolean("R3dia26", true); // Saving check data
                            editor26.apply();
                        }else {
                            editor26.putBoolean("R3dia26", false); // Storing boolean - true/false
                            editor26.apply();
                        }
                    }
                });

        //Check check_box_27
        checkBox27 = (CircleCheckBox) findViewById(R.id.circle_check_box_27);
        // Tick for day 27, keyed R3dia27.
        SharedPreferences sharedPrefs9_27 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor27 = sharedPrefs9_27.edit();

        // Checked only when R3dia27 maps to true.
        if ((sharedPrefs9_27.contains("R3dia27")) && (sharedPrefs9_27.getBoolean("R3dia27", false))){
            checkBox27.setChecked(true);
        }
        else{
            checkBox27.setChecked(false);
        }

        checkBox27.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Writes R3dia27 on each toggle.
                        if (checkBox27.isChecked()) {
                            editor27.putBoolean("R3dia27", true); // Saving check data
                            editor27.apply();
                        }else {
                            editor27.putBoolean("R3dia27", false); // Storing boolean - true/false
                            editor27.apply();
                        }
                    }
                });

        //Check check_box_28
        checkBox28 = (CircleCheckBox) findViewById(R.id.circle_check_box_28);
        // R3dia28 is the seventh and last rest index, matching Button28.
        SharedPreferences sharedPrefs9_28 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor28 = sharedPrefs9_28.edit();

        // Restores the last rest-day tick.
        if ((sharedPrefs9_28.contains("R3dia28")) && (sharedPrefs9_28.getBoolean("R3dia28", false))){
            checkBox28.setChecked(true);
        }
        else{
            checkBox28.setChecked(false);
        }

        checkBox28.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists R3dia28.
                        if (checkBox28.isChecked()) {
                            editor28.putBoolean("R3dia28", true); // Saving check data
                            editor28.apply();
                        }else {
                            editor28.putBoolean("R3dia28", false); // Storing boolean - true/false
                            editor28.apply();
                        }
                    }
                });

        //Check check_box_29
        checkBox29 = (CircleCheckBox) findViewById(R.id.circle_check_box_29);
        // Tick for day 29, keyed R3dia29.
        SharedPreferences sharedPrefs9_29 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor29 = sharedPrefs9_29.edit();

        // Starts cleared unless R3dia29 holds true.
        if ((sharedPrefs9_29.contains("R3dia29")) && (sharedPrefs9_29.getBoolean("R3dia29", false))){
            checkBox29.setChecked(true);
        }
        else{
            checkBox29.setChecked(false);
        }

        checkBox29.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Stores the day-29 state.
                        if (checkBox29.isChecked()) {
                            editor29.putBoolean("R3dia29", true); // Saving check data
                            editor29.apply();
                        }else {
                            editor29.putBoolean("R3dia29", false); // Storing boolean - true/false
                            editor29.apply();
                        }
                    }
                });

        //Check check_box_30
        checkBox30 = (CircleCheckBox) findViewById(R.id.circle_check_box_30);
        // Tick for the final day, keyed R3dia30. After this block all thirty keys, R3dia1 through
        // R3dia30, have been read once.
        SharedPreferences sharedPrefs9_30 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor30 = sharedPrefs9_30.edit();

        // Restores R3dia30, the last tick read in onCreate.
        if ((sharedPrefs9_30.contains("R3dia30")) && (sharedPrefs9_30.getBoolean("R3dia30", false))){
            checkBox30.setChecked(true);
        }
        else{
            checkBox30.setChecked(false);
        }

        checkBox30.setListener(

                new CircleCheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(boolean isChecked) {
                        // Persists the final-day state; as with every tick, nothing else in the
                        // class reads these keys back after onCreate.
                        if (checkBox30.isChecked()) {
                            editor30.putBoolean("R3dia30", true); // Saving check data
                            editor30.apply();
                        }else {
                            editor30.putBoolean("R3dia30", false); // Storing boolean - true/false
                            editor30.apply();
                        }
                    }
                });
    }
















    // menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Only the monthly flag picks the menu: true inflates main_pro, false inflates main. The
        // biyearly and yearly checks run only inside the monthly branch, and each inflates
        // main_pro into the same menu object.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // we have monthly
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // we have biyearly
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // we have yearly
                    getMenuInflater().inflate(R.menu.main_pro, menu);

                }
            }
        } else {

            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // The ids are tested one after another. Only the share and home branches return early, so
        // the upgrade and other-apps branches start their screen and then fall through to the
        // super call.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Plain-text send intent that carries the app's store listing address. It goes through
            // a chooser so the user picks which app receives it.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            // Opens the subscription screen. Flags stored there are read again by this screen on
            // the next onCreate, the next menu inflation, or the next row tap, since onClick reads
            // them on each tap.
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);

        }
        if (id == R.id.otrasapps) {
            // ACTION_VIEW on a web address is handled by whichever installed app claims it, such
            // as a browser or store app.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }
        // The up arrow enabled in onCreate arrives as android.R.id.home. finish closes this screen
        // and returns to the previous one in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Botones
    @Override
    public void onClick(View view) {
        // Workout rows start their day screen first and, when the monthly flag is false, show the
        // interstitial on top of it. Rest rows start DescansoActivity with no subscription check
        // at all.
        switch (view.getId()) {


            // Example: a non-subscriber tapping Button1 opens R3Dia1Activityy and then
            // mInterstitialAd.show runs. A monthly subscriber instead falls into the empty nested
            // branches and sees no ad.
            case R.id.Button1:
                final Intent r9d_1 = new Intent(this, R3Dia1Activityy.class);
                startActivity(r9d_1);
                // The flag is read from preferences on every tap, so a purchase saved after
                // onCreate already takes effect here without recreating the screen.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    // Shows whatever load requestNewInterstitial last started; the close listener
                    // set in onCreate then queues the next load.
                    mInterstitialAd.show();
                }
                break;

            // Day 2 follows the same order as day 1: start the screen, then show the ad for
            // non-subscribers.
            case R.id.Button2:
                final Intent r9d_2 = new Intent(this, R3Dia2Activityy.class);
                startActivity(r9d_2);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 3 follows the same flow, opening R3Dia3Activityy.
            case R.id.Button3:
                final Intent r9d_3 = new Intent(this, R3Dia3Activityy.class);
                startActivity(r9d_3);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Rest day: opens DescansoActivity and skips the subscription and ad logic entirely.
            case R.id.Button4:
                final Intent r9r_1 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_1);
                break;

            // Day 5 opens R3Dia5Activityy; its row comes right after the first rest row.
            case R.id.Button5:
                final Intent r9d_5 = new Intent(this, R3Dia5Activityy.class);
                startActivity(r9d_5);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 6 uses the same flow of screen first, then ad check.
            case R.id.Button6:
                final Intent r9d_6 = new Intent(this, R3Dia6Activityy.class);
                startActivity(r9d_6);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 7 uses the same flow.
            case R.id.Button7:
                final Intent r9d_7 = new Intent(this, R3Dia7Activityy.class);
                startActivity(r9d_7);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Second rest row, again with no ad.
            case R.id.Button8:
                final Intent r9r_2 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_2);
                break;

            // Day 9 opens R3Dia9Activityy and follows the workout flow.
            case R.id.Button9:
                final Intent r9d_9 = new Intent(this, R3Dia9Activityy.class);
                startActivity(r9d_9);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 10 follows the workout flow.
            case R.id.Button10:
                final Intent r9d_10 = new Intent(this, R3Dia10Activityy.class);
                startActivity(r9d_10);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 11 follows the workout flow.
            case R.id.Button11:
                final Intent r9d_11 = new Intent(this, R3Dia11Activityy.class);
                startActivity(r9d_11);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Third rest row.
            case R.id.Button12:
                final Intent r9r_3 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_3);
                break;

            // Day 13 follows the workout flow.
            case R.id.Button13:
                final Intent r9d_13 = new Intent(this, R3Dia13Activityy.class);
                startActivity(r9d_13);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Opens the day-14 screen with no subscription check and no interstitial, unlike the
            // other workout rows.
            case R.id.Button14:
                final Intent r9d_14 = new Intent(this, R3Dia14Activityy.class);
                startActivity(r9d_14);
                break;

            // Day 15 returns to the usual flow of screen first, then ad for non-subscribers.
            case R.id.Button15:
                final Intent r9d_15 = new Intent(this, R3Dia15Activityy.class);
                startActivity(r9d_15);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Fourth rest row.
            case R.id.Button16:
                final Intent r9r_4 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_4);
                break;

            // Day 17 follows the workout flow.
            case R.id.Button17:
                final Intent r9d_17 = new Intent(this, R3Dia17Activityy.class);
                startActivity(r9d_17);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 18 follows the workout flow.
            case R.id.Button18:
                final Intent r9d_18 = new Intent(this, R3Dia18Activityy.class);
                startActivity(r9d_18);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 19 follows the workout flow.
            case R.id.Button19:
                final Intent r9d_19 = new Intent(this, R3Dia19Activityy.class);
                startActivity(r9d_19);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Fifth rest row.
            case R.id.Button20:
                final Intent r9r_5 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_5);
                break;

            // Day 21 follows the workout flow.
            case R.id.Button21:
                final Intent r9d_21 = new Intent(this, R3Dia21Activityy.class);
                startActivity(r9d_21);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 22 follows the workout flow.
            case R.id.Button22:
                final Intent r9d_22 = new Intent(this, R3Dia22Activityy.class);
                startActivity(r9d_22);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 23 follows the workout flow.
            case R.id.Button23:
                final Intent r9d_23 = new Intent(this, R3Dia23Activityy.class);
                startActivity(r9d_23);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Sixth rest row.
            case R.id.Button24:
                final Intent r9r_6 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_6);
                break;

            // Day 25 follows the workout flow.
            case R.id.Button25:
                final Intent r9d_25 = new Intent(this, R3Dia25Activityy.class);
                startActivity(r9d_25);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 26 follows the workout flow.
            case R.id.Button26:
                final Intent r9d_26 = new Intent(this, R3Dia26Activityy.class);
                startActivity(r9d_26);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Day 27 follows the workout flow.
            case R.id.Button27:
                final Intent r9d_27 = new Intent(this, R3Dia27Activityy.class);
                startActivity(r9d_27);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Seventh and last rest row.
            case R.id.Button28:
                final Intent r9r_7 = new Intent(this, DescansoActivity.class);
                startActivity(r9r_7);
                break;

            // Day 29 follows the workout flow.
            case R.id.Button29:
                final Intent r9d_29 = new Intent(this, R3Dia29Activityy.class);
                startActivity(r9d_29);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
                break;

            // Last case in the switch, so execution leaves the switch when it ends, even without a
            // break. A case added after it would need a break here.
            case R.id.Button30:
                final Intent r9d_30 = new Intent(this, R3Dia30Activityy.class);
                startActivity(r9d_30);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // we have monthly

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // we have biyearly

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // we have yearly

                        }
                    }
                }else {
                    mInterstitialAd.show();
                }
        }
    }

    //Mostrar ADS AbAjo
    private void setUpBottomBanner() {
        // addTestDevice marks requests from the device whose hashed id equals DEVICE_ID as test
        // requests. Any other device receives normal ads.
        AdRequest adBottomRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBottomRequest);
        // Both callbacks only call through to super, so this listener adds no behaviour. It is
        // attached after loadAd has already been issued.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }


    @Override
    public void onResume() {
        // Forwards the screen's resume to the banner so it can restart ad refresh. The null check
        // guards against a missing reference.
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the banner together with the screen stops its activity while the screen is not
        // in the foreground.
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // destroy releases the banner's resources. It also runs for subscribers whose banner was
        // hidden and never loaded.
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Interstitial

    private void requestNewInterstitial() {
        // A new request is built on each call, because the interstitial is reloaded after every
        // close. It carries the same test-device marking as the banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
