/*
 * Builds the screen for one workout plan as a list of thirty rows, each a tappable layout paired
 * with a circular check box. onCreate reads subscription flags from the "MyPrfDB" preference file
 * to decide whether to load a bottom banner ad, prepares an interstitial ad that reloads itself
 * after each close, and then wires the thirty rows and check boxes. Each check box starts from its
 * stored value in the separate "spWords" file and writes every toggle back under its own key. A
 * click on a row opens an exercise screen or a rest screen, sometimes followed by the interstitial
 * for users without the monthly flag. The options menu, the up arrow and the back key complete the
 * flow, with back leaving for MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_10.Clase10ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_16.Clase10ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_19.Clase10ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Acts as the single click listener for all thirty row layouts, so every row click arrives in
 * onClick and is told apart only by the view id.
 */
public class ClaseB_10Activity extends AppCompatActivity implements View.OnClickListener  {

    /**
     * Thirty check boxes, one per row; field checkBoxN is bound to view circle_check_box_N (the
     * first one to circle_check_box, with no suffix) and persists under key ClaseB_10_N.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5
            , checkBox6, checkBox7, checkBox8, checkBox9, checkBox10
            , checkBox11, checkBox12, checkBox13, checkBox14, checkBox15
            , checkBox16, checkBox17, checkBox18, checkBox19, checkBox20
            , checkBox21, checkBox22, checkBox23, checkBox24, checkBox25
            , checkBox26, checkBox27, checkBox28, checkBox29, checkBox30;

    /**
     * Name of the preference file that holds the subscription flags; the check box states live in
     * a different file, "spWords", so the two sets of keys never share storage.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Shows the exercise count; onCreate fills it with the fixed text "30", which matches the
     * thirty rows wired below.
     */
    TextView t_nEjercicios;

    TextView t_Titulo;
    /**
     * Row containers used as buttons; each one gets this activity as its click listener, and
     * onClick maps its id to the screen it opens.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5
                    , Button6, Button7, Button8, Button9, Button10
                    , Button11, Button12, Button13, Button14, Button15
                    , Button16, Button17, Button18, Button19, Button20
                    , Button21, Button22, Button23, Button24, Button25
                    , Button26, Button27, Button28, Button29, Button30;

    /**
     * Receives the plan's description text in onCreate.
     */
    TextView t_level;

    /**
     * Marks one device as a test device in both ad requests built in this class, the banner one
     * and the interstitial one.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is MODE_PRIVATE; going through the application context means every call here opens
     * the same "MyPrfDB" file regardless of which activity instance asks.
     */
    private SharedPreferences getPreferenceObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }

    /**
     * Returns a new editor on each call, so a caller must chain its puts and the commit on the one
     * object it gets back.
     */
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }

    /**
     * Missing keys read as false, so a subscription flag that was never written counts as not
     * subscribed; example: on a fresh install the monthly flag is false and ads are loaded and
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(final String key) {return getPreferenceObject().getBoolean(key, false); }

    /**
     * commit writes synchronously on the calling thread, unlike the apply calls used by the check
     * box listeners, which return before the write reaches disk.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) { getPreferenceEditObject().putBoolean(key, value).commit(); }

    /**
     * Bottom banner view; it stays hidden for users with the monthly flag and is otherwise loaded
     * by setUpBottomBanner, and the lifecycle methods forward resume, pause and destroy to it.
     */
    private AdView mBottomBanner;
    /**
     * Toolbar installed as the support action bar so the options menu and the up arrow appear on
     * it.
     */
    private Toolbar mToolBar;
    /**
     * Full screen ad shared by all ad-enabled row clicks; one instance is created in onCreate and
     * reloaded through requestNewInterstitial.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass must run first so the activity is ready before the layout is set and
        // views are looked up.
        super.onCreate(savedInstanceState);

        // Every findViewById call below depends on this layout containing the thirty rows, thirty
        // check boxes, the toolbar and the banner.
        setContentView(R.layout.activity_clase_detalle_30);

        // The banner has to be found before the subscription check, because both branches below
        // use it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The result rests on the monthly flag alone: when it is true the banner is set to GONE,
        // and the nested biyearly and yearly checks only set GONE again; when it is false the
        // banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        }
        } else {

            // Reached only when the monthly flag is false; example: with no stored flags at all,
            // this line runs and an ad request goes out for the banner.
            setUpBottomBanner();
        }

        // The interstitial is created for every user, subscribed or not, and its unit id comes
        // from string resources rather than code.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // After the user closes an interstitial a new one is requested, so the next ad-enabled row
        // click has a fresh ad to show instead of the one already seen.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // First load, started in onCreate so an ad can be ready by the time the user taps a row.
        requestNewInterstitial();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which otherwise has no toolbar to return.
        setSupportActionBar(mToolBar);
        // Enables the up arrow; its click arrives in onOptionsItemSelected as android.R.id.home
        // and is routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title and the header title both use the same plan name resource.
        getSupportActionBar().setTitle(R.string.clases_b_10);

        // Header fields are filled from resources, so changing the plan text means editing
        // resources, not this class.
        t_level =  (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.Desc_clases_b_10);
        t_nEjercicios =  (TextView) findViewById(R.id.t_nEjercicios);
        // Fixed count shown in the header; if rows are added or removed it has to be edited by
        // hand to stay in step.
        t_nEjercicios.setText("30");

        // Header title matching the action bar title set above.
        t_Titulo =  (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.clases_b_10);
        ImageView image = (ImageView) findViewById(R.id.image);
        // The header image is a fixed drawable for this plan.
        image.setImageResource(R.drawable.clases_b_10);

        // Rows one to nine; every row registers this activity, and a row id with no case in
        // onClick would be clicked with no effect, since the switch has no default branch.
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

        // Rows ten to fifteen, registered the same way.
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

        // Rows sixteen to twenty.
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

        // Rows twenty-one to twenty-five.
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

        // Rows twenty-six to thirty; after this point all thirty rows send clicks to onClick.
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

        // Each check box restores its saved state and stores every change under its own key
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // All thirty blocks open the same "spWords" file, so the keys ClaseB_10_1 to ClaseB_10_30
        // sit side by side there with keys from any other screen using that file.
        final SharedPreferences prefs1 = getSharedPreferences("spWords", MODE_PRIVATE);
        // The editor is created once and captured by the listener below, so every toggle of this
        // check box reuses the same editor object.
        final SharedPreferences.Editor editor1 = prefs1.edit();
        // A missing key and a stored false both end up unchecked; example: on first launch
        // contains returns false and the box is cleared, and after a toggle to checked the key
        // holds true and the next launch checks it.
        if (prefs1.contains("ClaseB_10_1")) {
            boolean mFlag = prefs1.getBoolean("ClaseB_10_1", false);
            if (mFlag) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
        }
        // The listener is attached only after the stored state has been applied, so the restoring
        // setChecked call cannot trigger a write back of the same value.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // The value written comes from isChecked on the field rather than from the checked
                // parameter, and apply stores it without blocking the UI thread.
                if(checkBox.isChecked()){
                    editor1.putBoolean("ClaseB_10_1", true);
                    editor1.apply();
                }else{
                    editor1.putBoolean("ClaseB_10_1", false);
                    editor1.apply();
                }
            }
        });


        // Second row's box, persisted under ClaseB_10_2 with the same restore-then-listen order as
        // the first.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        final SharedPreferences prefs2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = prefs2.edit();
        // Absent key means unchecked, exactly as for the first box.
        if (prefs2.contains("ClaseB_10_2")) {
            boolean mFlag = prefs2.getBoolean("ClaseB_10_2", false);
            if (mFlag) {
                checkBox2.setChecked(true);
            } else {
                checkBox2.setChecked(false);
            }
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox2.isChecked()){
                    editor2.putBoolean("ClaseB_10_2", true);
                    editor2.apply();
                }else{
                    editor2.putBoolean("ClaseB_10_2", false);
                    editor2.apply();
                }
            }
        });


        // Third row's box, key ClaseB_10_3; the row beside it opens an exercise screen without an
        // ad.
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        final SharedPreferences prefs3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = prefs3.edit();
        if (prefs3.contains("ClaseB_10_3")) {
            boolean mFlag = prefs3.getBoolean("ClaseB_10_3", false);
            if (mFlag) {
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        } else {
            checkBox3.setChecked(false);
        }
        // Toggling writes the new state at once through this box's own captured editor.
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox3.isChecked()){
                    editor3.putBoolean("ClaseB_10_3", true);
                    editor3.apply();
                }else{
                    editor3.putBoolean("ClaseB_10_3", false);
                    editor3.apply();
                }
            }
        });


        // Fourth row's box, key ClaseB_10_4.
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        final SharedPreferences prefs4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = prefs4.edit();
        if (prefs4.contains("ClaseB_10_4")) {
            boolean mFlag = prefs4.getBoolean("ClaseB_10_4", false);
            if (mFlag) {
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
                    editor4.putBoolean("ClaseB_10_4", true);
                    editor4.apply();
                }else{
                    editor4.putBoolean("ClaseB_10_4", false);
                    editor4.apply();
                }
            }
        });


        // Fifth row's box, key ClaseB_10_5; its row opens the rest screen rather than an exercise.
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        final SharedPreferences prefs5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = prefs5.edit();
        if (prefs5.contains("ClaseB_10_5")) {
            boolean mFlag = prefs5.getBoolean("ClaseB_10_5", false);
            if (mFlag) {
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        } else {
            checkBox5.setChecked(false);
        }
        // The listener ignores its parameter and reads checkBox5 directly, so the stored value
        // tracks what the box shows after the change.
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox5.isChecked()){
                    editor5.putBoolean("ClaseB_10_5", true);
                    editor5.apply();
                }else{
                    editor5.putBoolean("ClaseB_10_5", false);
                    editor5.apply();
                }
            }
        });


        // Sixth row's box, key ClaseB_10_6; this row also opens the rest screen.
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        final SharedPreferences prefs6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = prefs6.edit();
        if (prefs6.contains("ClaseB_10_6")) {
            boolean mFlag = prefs6.getBoolean("ClaseB_10_6", false);
            if (mFlag) {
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
                    editor6.putBoolean("ClaseB_10_6", true);
                    editor6.apply();
                }else{
                    editor6.putBoolean("ClaseB_10_6", false);
                    editor6.apply();
                }
            }
        });


        // Seventh row's box, key ClaseB_10_7; from this row onward the row number and the exercise
        // screen number differ, row seven opening exercise five.
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        final SharedPreferences prefs7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = prefs7.edit();
        // Restores this box from ClaseB_10_7, or clears it when that key is absent.
        if (prefs7.contains("ClaseB_10_7")) {
            boolean mFlag = prefs7.getBoolean("ClaseB_10_7", false);
            if (mFlag) {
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
                    editor7.putBoolean("ClaseB_10_7", true);
                    editor7.apply();
                }else{
                    editor7.putBoolean("ClaseB_10_7", false);
                    editor7.apply();
                }
            }
        });


        // Eighth row's box, key ClaseB_10_8.
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        final SharedPreferences prefs8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = prefs8.edit();
        if (prefs8.contains("ClaseB_10_8")) {
            boolean mFlag = prefs8.getBoolean("ClaseB_10_8", false);
            if (mFlag) {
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
                    editor8.putBoolean("ClaseB_10_8", true);
                    editor8.apply();
                }else{
                    editor8.putBoolean("ClaseB_10_8", false);
                    editor8.apply();
                }
            }
        });


        // Ninth row's box, key ClaseB_10_9; its row opens an exercise screen with no ad.
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        final SharedPreferences prefs9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = prefs9.edit();
        if (prefs9.contains("ClaseB_10_9")) {
            boolean mFlag = prefs9.getBoolean("ClaseB_10_9", false);
            if (mFlag) {
                checkBox9.setChecked(true);
            } else {
                checkBox9.setChecked(false);
            }
        } else {
            checkBox9.setChecked(false);
        }
        // Like every block, the listener is set after the restore so reopening the screen does not
        // rewrite the key.
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox9.isChecked()){
                    editor9.putBoolean("ClaseB_10_9", true);
                    editor9.apply();
                }else{
                    editor9.putBoolean("ClaseB_10_9", false);
                    editor9.apply();
                }
            }
        });


        // Tenth row's box, key ClaseB_10_10; the key suffix is the row number, not the exercise
        // number, which for this row is eight.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        final SharedPreferences prefs10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = prefs10.edit();
        if (prefs10.contains("ClaseB_10_10")) {
            boolean mFlag = prefs10.getBoolean("ClaseB_10_10", false);
            if (mFlag) {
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
                    editor10.putBoolean("ClaseB_10_10", true);
                    editor10.apply();
                }else{
                    editor10.putBoolean("ClaseB_10_10", false);
                    editor10.apply();
                }
            }
        });


        // Eleventh row's box, key ClaseB_10_11; its row is a rest entry.
        checkBox11 = (CircleCheckBox) findViewById(R.id.circle_check_box_11);
        final SharedPreferences prefs11 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor11 = prefs11.edit();
        if (prefs11.contains("ClaseB_10_11")) {
            boolean mFlag = prefs11.getBoolean("ClaseB_10_11", false);
            if (mFlag) {
                checkBox11.setChecked(true);
            } else {
                checkBox11.setChecked(false);
            }
        } else {
            checkBox11.setChecked(false);
        }
        checkBox11.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox11.isChecked()){
                    editor11.putBoolean("ClaseB_10_11", true);
                    editor11.apply();
                }else{
                    editor11.putBoolean("ClaseB_10_11", false);
                    editor11.apply();
                }
            }
        });


        // Twelfth row's box, key ClaseB_10_12, also beside a rest row.
        checkBox12 = (CircleCheckBox) findViewById(R.id.circle_check_box_12);
        final SharedPreferences prefs12 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor12 = prefs12.edit();
        // A stored false and a missing key give the same unchecked state here.
        if (prefs12.contains("ClaseB_10_12")) {
            boolean mFlag = prefs12.getBoolean("ClaseB_10_12", false);
            if (mFlag) {
                checkBox12.setChecked(true);
            } else {
                checkBox12.setChecked(false);
            }
        } else {
            checkBox12.setChecked(false);
        }
        checkBox12.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox12.isChecked()){
                    editor12.putBoolean("ClaseB_10_12", true);
                    editor12.apply();
                }else{
                    editor12.putBoolean("ClaseB_10_12", false);
                    editor12.apply();
                }
            }
        });


        // Thirteenth row's box, key ClaseB_10_13.
        checkBox13 = (CircleCheckBox) findViewById(R.id.circle_check_box_13);
        final SharedPreferences prefs13 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor13 = prefs13.edit();
        if (prefs13.contains("ClaseB_10_13")) {
            boolean mFlag = prefs13.getBoolean("ClaseB_10_13", false);
            if (mFlag) {
                checkBox13.setChecked(true);
            } else {
                checkBox13.setChecked(false);
            }
        } else {
            checkBox13.setChecked(false);
        }
        checkBox13.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox13.isChecked()){
                    editor13.putBoolean("ClaseB_10_13", true);
                    editor13.apply();
                }else{
                    editor13.putBoolean("ClaseB_10_13", false);
                    editor13.apply();
                }
            }
        });


        // Fourteenth row's box, key ClaseB_10_14.
        checkBox14 = (CircleCheckBox) findViewById(R.id.circle_check_box_14);
        final SharedPreferences prefs14 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor14 = prefs14.edit();
        if (prefs14.contains("ClaseB_10_14")) {
            boolean mFlag = prefs14.getBoolean("ClaseB_10_14", false);
            if (mFlag) {
                checkBox14.setChecked(true);
            } else {
                checkBox14.setChecked(false);
            }
        } else {
            checkBox14.setChecked(false);
        }
        checkBox14.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox14.isChecked()){
                    editor14.putBoolean("ClaseB_10_14", true);
                    editor14.apply();
                }else{
                    editor14.putBoolean("ClaseB_10_14", false);
                    editor14.apply();
                }
            }
        });


        // Fifteenth row's box, key ClaseB_10_15; its row opens exercise eleven without an ad.
        checkBox15 = (CircleCheckBox) findViewById(R.id.circle_check_box_15);
        final SharedPreferences prefs15 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor15 = prefs15.edit();
        if (prefs15.contains("ClaseB_10_15")) {
            boolean mFlag = prefs15.getBoolean("ClaseB_10_15", false);
            if (mFlag) {
                checkBox15.setChecked(true);
            } else {
                checkBox15.setChecked(false);
            }
        } else {
            checkBox15.setChecked(false);
        }
        // Writes true or false under ClaseB_10_15 each time the box changes.
        checkBox15.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox15.isChecked()){
                    editor15.putBoolean("ClaseB_10_15", true);
                    editor15.apply();
                }else{
                    editor15.putBoolean("ClaseB_10_15", false);
                    editor15.apply();
                }
            }
        });


        // Sixteenth row's box, key ClaseB_10_16, next to a rest row.
        checkBox16 = (CircleCheckBox) findViewById(R.id.circle_check_box_16);
        final SharedPreferences prefs16 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor16 = prefs16.edit();
        if (prefs16.contains("ClaseB_10_16")) {
            boolean mFlag = prefs16.getBoolean("ClaseB_10_16", false);
            if (mFlag) {
                checkBox16.setChecked(true);
            } else {
                checkBox16.setChecked(false);
            }
        } else {
            checkBox16.setChecked(false);
        }
        checkBox16.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox16.isChecked()){
                    editor16.putBoolean("ClaseB_10_16", true);
                    editor16.apply();
                }else{
                    editor16.putBoolean("ClaseB_10_16", false);
                    editor16.apply();
                }
            }
        });


        // Seventeenth row's box, key ClaseB_10_17.
        checkBox17 = (CircleCheckBox) findViewById(R.id.circle_check_box_17);
        final SharedPreferences prefs17 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor17 = prefs17.edit();
        if (prefs17.contains("ClaseB_10_17")) {
            boolean mFlag = prefs17.getBoolean("ClaseB_10_17", false);
            if (mFlag) {
                checkBox17.setChecked(true);
            } else {
                checkBox17.setChecked(false);
            }
        } else {
            checkBox17.setChecked(false);
        }
        checkBox17.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox17.isChecked()){
                    editor17.putBoolean("ClaseB_10_17", true);
                    editor17.apply();
                }else{
                    editor17.putBoolean("ClaseB_10_17", false);
                    editor17.apply();
                }
            }
        });


        // Eighteenth row's box, key ClaseB_10_18; its row opens exercise thirteen without an ad.
        checkBox18 = (CircleCheckBox) findViewById(R.id.circle_check_box_18);
        final SharedPreferences prefs18 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor18 = prefs18.edit();
        if (prefs18.contains("ClaseB_10_18")) {
            boolean mFlag = prefs18.getBoolean("ClaseB_10_18", false);
            if (mFlag) {
                checkBox18.setChecked(true);
            } else {
                checkBox18.setChecked(false);
            }
        } else {
            checkBox18.setChecked(false);
        }
        checkBox18.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox18.isChecked()){
                    editor18.putBoolean("ClaseB_10_18", true);
                    editor18.apply();
                }else{
                    editor18.putBoolean("ClaseB_10_18", false);
                    editor18.apply();
                }
            }
        });


        // Nineteenth row's box, key ClaseB_10_19.
        checkBox19 = (CircleCheckBox) findViewById(R.id.circle_check_box_19);
        final SharedPreferences prefs19 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor19 = prefs19.edit();
        if (prefs19.contains("ClaseB_10_19")) {
            boolean mFlag = prefs19.getBoolean("ClaseB_10_19", false);
            if (mFlag) {
                checkBox19.setChecked(true);
            } else {
                checkBox19.setChecked(false);
            }
        } else {
            checkBox19.setChecked(false);
        }
        checkBox19.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox19.isChecked()){
                    editor19.putBoolean("ClaseB_10_19", true);
                    editor19.apply();
                }else{
                    editor19.putBoolean("ClaseB_10_19", false);
                    editor19.apply();
                }
            }
        });


        // Twentieth row's box, key ClaseB_10_20.
        checkBox20 = (CircleCheckBox) findViewById(R.id.circle_check_box_20);
        final SharedPreferences prefs20 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor20 = prefs20.edit();
        if (prefs20.contains("ClaseB_10_20")) {
            boolean mFlag = prefs20.getBoolean("ClaseB_10_20", false);
            if (mFlag) {
                checkBox20.setChecked(true);
            } else {
                checkBox20.setChecked(false);
            }
        } else {
            checkBox20.setChecked(false);
        }
        // The same captured editor handles every toggle of this box for the life of the activity.
        checkBox20.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox20.isChecked()){
                    editor20.putBoolean("ClaseB_10_20", true);
                    editor20.apply();
                }else{
                    editor20.putBoolean("ClaseB_10_20", false);
                    editor20.apply();
                }
            }
        });


        // Twenty-first row's box, key ClaseB_10_21, beside a rest row.
        checkBox21 = (CircleCheckBox) findViewById(R.id.circle_check_box_21);
        final SharedPreferences prefs21 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor21 = prefs21.edit();
        if (prefs21.contains("ClaseB_10_21")) {
            boolean mFlag = prefs21.getBoolean("ClaseB_10_21", false);
            if (mFlag) {
                checkBox21.setChecked(true);
            } else {
                checkBox21.setChecked(false);
            }
        } else {
            checkBox21.setChecked(false);
        }
        checkBox21.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox21.isChecked()){
                    editor21.putBoolean("ClaseB_10_21", true);
                    editor21.apply();
                }else{
                    editor21.putBoolean("ClaseB_10_21", false);
                    editor21.apply();
                }
            }
        });


        // Twenty-second row's box, key ClaseB_10_22, beside a rest row as well.
        checkBox22 = (CircleCheckBox) findViewById(R.id.circle_check_box_22);
        final SharedPreferences prefs22 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor22 = prefs22.edit();
        if (prefs22.contains("ClaseB_10_22")) {
            boolean mFlag = prefs22.getBoolean("ClaseB_10_22", false);
            if (mFlag) {
                checkBox22.setChecked(true);
            } else {
                checkBox22.setChecked(false);
            }
        } else {
            checkBox22.setChecked(false);
        }
        checkBox22.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox22.isChecked()){
                    editor22.putBoolean("ClaseB_10_22", true);
                    editor22.apply();
                }else{
                    editor22.putBoolean("ClaseB_10_22", false);
                    editor22.apply();
                }
            }
        });


        // Twenty-third row's box, key ClaseB_10_23.
        checkBox23 = (CircleCheckBox) findViewById(R.id.circle_check_box_23);
        final SharedPreferences prefs23 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor23 = prefs23.edit();
        if (prefs23.contains("ClaseB_10_23")) {
            boolean mFlag = prefs23.getBoolean("ClaseB_10_23", false);
            if (mFlag) {
                checkBox23.setChecked(true);
            } else {
                checkBox23.setChecked(false);
            }
        } else {
            checkBox23.setChecked(false);
        }
        checkBox23.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox23.isChecked()){
                    editor23.putBoolean("ClaseB_10_23", true);
                    editor23.apply();
                }else{
                    editor23.putBoolean("ClaseB_10_23", false);
                    editor23.apply();
                }
            }
        });


        // Twenty-fourth row's box, key ClaseB_10_24.
        checkBox24 = (CircleCheckBox) findViewById(R.id.circle_check_box_24);
        final SharedPreferences prefs24 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor24 = prefs24.edit();
        if (prefs24.contains("ClaseB_10_24")) {
            boolean mFlag = prefs24.getBoolean("ClaseB_10_24", false);
            if (mFlag) {
                checkBox24.setChecked(true);
            } else {
                checkBox24.setChecked(false);
            }
        } else {
            checkBox24.setChecked(false);
        }
        checkBox24.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox24.isChecked()){
                    editor24.putBoolean("ClaseB_10_24", true);
                    editor24.apply();
                }else{
                    editor24.putBoolean("ClaseB_10_24", false);
                    editor24.apply();
                }
            }
        });


        // Twenty-fifth row's box, key ClaseB_10_25.
        checkBox25 = (CircleCheckBox) findViewById(R.id.circle_check_box_25);
        final SharedPreferences prefs25 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor25 = prefs25.edit();
        // Restores from ClaseB_10_25 before any listener is attached.
        if (prefs25.contains("ClaseB_10_25")) {
            boolean mFlag = prefs25.getBoolean("ClaseB_10_25", false);
            if (mFlag) {
                checkBox25.setChecked(true);
            } else {
                checkBox25.setChecked(false);
            }
        } else {
            checkBox25.setChecked(false);
        }
        checkBox25.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox25.isChecked()){
                    editor25.putBoolean("ClaseB_10_25", true);
                    editor25.apply();
                }else{
                    editor25.putBoolean("ClaseB_10_25", false);
                    editor25.apply();
                }
            }
        });


        // Twenty-sixth row's box, key ClaseB_10_26; its row is the last rest entry.
        checkBox26 = (CircleCheckBox) findViewById(R.id.circle_check_box_26);
        final SharedPreferences prefs26 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor26 = prefs26.edit();
        if (prefs26.contains("ClaseB_10_26")) {
            boolean mFlag = prefs26.getBoolean("ClaseB_10_26", false);
            if (mFlag) {
                checkBox26.setChecked(true);
            } else {
                checkBox26.setChecked(false);
            }
        } else {
            checkBox26.setChecked(false);
        }
        checkBox26.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox26.isChecked()){
                    editor26.putBoolean("ClaseB_10_26", true);
                    editor26.apply();
                }else{
                    editor26.putBoolean("ClaseB_10_26", false);
                    editor26.apply();
                }
            }
        });


        // Twenty-seventh row's box, key ClaseB_10_27.
        checkBox27 = (CircleCheckBox) findViewById(R.id.circle_check_box_27);
        final SharedPreferences prefs27 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor27 = prefs27.edit();
        if (prefs27.contains("ClaseB_10_27")) {
            boolean mFlag = prefs27.getBoolean("ClaseB_10_27", false);
            if (mFlag) {
                checkBox27.setChecked(true);
            } else {
                checkBox27.setChecked(false);
            }
        } else {
            checkBox27.setChecked(false);
        }
        checkBox27.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox27.isChecked()){
                    editor27.putBoolean("ClaseB_10_27", true);
                    editor27.apply();
                }else{
                    editor27.putBoolean("ClaseB_10_27", false);
                    editor27.apply();
                }
            }
        });


        // Twenty-eighth row's box, key ClaseB_10_28.
        checkBox28 = (CircleCheckBox) findViewById(R.id.circle_check_box_28);
        final SharedPreferences prefs28 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor28 = prefs28.edit();
        if (prefs28.contains("ClaseB_10_28")) {
            boolean mFlag = prefs28.getBoolean("ClaseB_10_28", false);
            if (mFlag) {
                checkBox28.setChecked(true);
            } else {
                checkBox28.setChecked(false);
            }
        } else {
            checkBox28.setChecked(false);
        }
        checkBox28.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox28.isChecked()){
                    editor28.putBoolean("ClaseB_10_28", true);
                    editor28.apply();
                }else{
                    editor28.putBoolean("ClaseB_10_28", false);
                    editor28.apply();
                }
            }
        });


        // Twenty-ninth row's box, key ClaseB_10_29; its row opens exercise twenty-one without an
        // ad.
        checkBox29 = (CircleCheckBox) findViewById(R.id.circle_check_box_29);
        final SharedPreferences prefs29 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor29 = prefs29.edit();
        if (prefs29.contains("ClaseB_10_29")) {
            boolean mFlag = prefs29.getBoolean("ClaseB_10_29", false);
            if (mFlag) {
                checkBox29.setChecked(true);
            } else {
                checkBox29.setChecked(false);
            }
        } else {
            checkBox29.setChecked(false);
        }
        checkBox29.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox29.isChecked()){
                    editor29.putBoolean("ClaseB_10_29", true);
                    editor29.apply();
                }else{
                    editor29.putBoolean("ClaseB_10_29", false);
                    editor29.apply();
                }
            }
        });


        // Last box, key ClaseB_10_30; renaming any of the thirty keys would make earlier saved
        // progress for that row read as unchecked.
        checkBox30 = (CircleCheckBox) findViewById(R.id.circle_check_box_30);
        final SharedPreferences prefs30 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor30 = prefs30.edit();
        if (prefs30.contains("ClaseB_10_30")) {
            boolean mFlag = prefs30.getBoolean("ClaseB_10_30", false);
            if (mFlag) {
                checkBox30.setChecked(true);
            } else {
                checkBox30.setChecked(false);
            }
        } else {
            checkBox30.setChecked(false);
        }
        // With this listener in place all thirty boxes save their own state independently of the
        // rows' click handling.
        checkBox30.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox30.isChecked()){
                    editor30.putBoolean("ClaseB_10_30", true);
                    editor30.apply();
                }else{
                    editor30.putBoolean("ClaseB_10_30", false);
                    editor30.apply();
                }
            }
        });

    }

    /**
     * Picks the menu resource from the same monthly flag that controls the banner, so the two stay
     * consistent for a given user.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When the monthly flag is true main_pro is inflated, and the nested checks inflate it
        // again when the other flags are also true; when the monthly flag is false main is used.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        }
        }
        } else {

            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Handles items from whichever menu was inflated plus the up arrow; an id missing from the
     * inflated menu simply never arrives here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Read once and compared against each known id in turn below.
        int id = item.getItemId();

        // Sends a fixed plain text message through the system chooser and returns at once, so the
        // later checks are skipped.
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }

        // Opens the subscription screen; with no return here, control goes on through the
        // remaining checks, which do not match this id, and ends in the superclass call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        // Opens a fixed store page in whatever app handles ACTION_VIEW for that address.
        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(browserIntent);
        }

        // The up arrow is treated exactly like the back key, including leaving for MainActivity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            onBackPressed();
            return true;
        }

        // Ids not handled above go to the superclass, which reports whether it consumed the item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Replaces the default back behaviour without calling super: back never just returns to the
     * previous screen here.
     */
    @Override
    public void onBackPressed() {
        // Finishes this activity and the activities below it in the task that share its affinity,
        // then a fresh MainActivity is started so the user lands on the home screen.
        finishAffinity();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Maps each of the thirty rows to one target: eight rows open the rest screen, five open an
     * exercise without an ad, and seventeen open an exercise and then may show the interstitial;
     * example: row seven starts Clase10ActivityEntreno5 and, with the monthly flag false, shows
     * the ad.
     */
    @Override
    public void onClick(View v) {

        // Ids that match no case fall out of the switch with nothing done.
        switch (v.getId()) {

            case R.id.Button1:

                // The target screen is started before the ad decision, so the workout opens
                // whether or not an ad follows.
                startActivity(new Intent(this, Clase10ActivityEntreno1.class));

                // Only the monthly flag decides the outcome: when true nothing further happens,
                // because the nested checks have empty bodies; when false the interstitial is
                // shown.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    // Shown right after the exercise screen is started; when it is closed, the
                    // listener from onCreate requests the next one.
                    mInterstitialAd.show();
                }
                break;

            case R.id.Button2:

                // Row two opens exercise two, followed by the same monthly-flag ad rule as row
                // one.
                startActivity(new Intent(this, Clase10ActivityEntreno2.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            // Row three opens exercise three with no ad check at all, for any user.
            case R.id.Button3:
                startActivity(new Intent(this, Clase10ActivityEntreno3.class));
                break;
            case R.id.Button4:

                // Row four opens exercise four, the last row where row number and exercise number
                // match.
                startActivity(new Intent(this, Clase10ActivityEntreno4.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;
            // Rows five and six both open the rest screen, with no ad.
            case R.id.Button5:
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button6:
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button7:
                // Row seven opens exercise five, since rows five and six were rest entries; from
                // here exercise numbers trail row numbers.
                startActivity(new Intent(this, Clase10ActivityEntreno5.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;
            case R.id.Button8:

                // Row eight opens exercise six, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno6.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button9:
                // Row nine opens exercise seven with no ad.
                startActivity(new Intent(this, Clase10ActivityEntreno7.class));
                break;

            case R.id.Button10:

                // Row ten opens exercise eight, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno8.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;
            // Rows eleven and twelve open the rest screen.
            case R.id.Button11:
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button12:
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button13:
                // Row thirteen opens exercise nine; after four rest rows the gap between row and
                // exercise number is four.
                startActivity(new Intent(this, Clase10ActivityEntreno9.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button14:

                // Row fourteen opens exercise ten, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno10.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button15:


                // Row fifteen opens exercise eleven with no ad.
                startActivity(new Intent(this, Clase10ActivityEntreno11.class));
                break;

            case R.id.Button16:
                // Row sixteen opens the rest screen, widening the gap to five.
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button17:

                // Row seventeen opens exercise twelve, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno12.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button18:


                // Row eighteen opens exercise thirteen with no ad.
                startActivity(new Intent(this, Clase10ActivityEntreno13.class));
                break;

            case R.id.Button19:

                // Row nineteen opens exercise fourteen, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno14.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button20:

                // Row twenty opens exercise fifteen, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno15.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button21:
                // Rows twenty-one and twenty-two open the rest screen.
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button22:
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button23:

                // Row twenty-three opens exercise sixteen; the gap is now seven.
                startActivity(new Intent(this, Clase10ActivityEntreno16.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button24:

                // Row twenty-four opens exercise seventeen, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno17.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button25:

                // Row twenty-five opens exercise eighteen, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno18.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button26:
                // Row twenty-six is the last rest entry, making eight rest rows in total.
                startActivity(new Intent(this, DescansoActivity.class));
                break;

            case R.id.Button27:

                // Row twenty-seven opens exercise nineteen, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno19.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button28:

                // Row twenty-eight opens exercise twenty, ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno20.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;

            case R.id.Button29:

                // Row twenty-nine opens exercise twenty-one with no ad.
                startActivity(new Intent(this, Clase10ActivityEntreno21.class));
                break;

            case R.id.Button30:

                // Row thirty opens exercise twenty-two, the highest exercise screen reached from
                // this list, with the ad rule applied.
                startActivity(new Intent(this, Clase10ActivityEntreno22.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {

                    mInterstitialAd.show();
                }
                break;
        }

    }

    /**
     * Called from onCreate only when the monthly flag is false, so users with that flag never send
     * a banner request.
     */
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device and carries no other settings.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ClaseB_10Activity.DEVICE_ID)
                .build();
        // The load starts before the listener is attached below.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks have empty bodies, so a loaded or closed banner changes nothing in this
        // activity.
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
     * The banner is resumed with the activity whether it was loaded or only hidden for a
     * subscriber.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Guards against a layout without the banner view, where findViewById would have returned
        // null.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused with the activity.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed, after the superclass call, guarded
        // by the same null check.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial close, so at most one load is
     * started per shown ad plus the first.
     */
    private void requestNewInterstitial(){

        // Each load uses a freshly built request with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(ClaseB_10Activity.DEVICE_ID)
                .build();

        // Loads asynchronously into the single interstitial instance created in onCreate.
        mInterstitialAd.loadAd(adRequest);
    }
}
