/*
 * Shows the detail screen of a 30-day routine. It fills a header, wires thirty day rows to per-day
 * screens or a rest screen, and keeps one completion check box per day, whose state is stored in
 * the "spWords" preferences and restored on each open. Subscription flags read from a second
 * preference file, PREF_FILE, decide three things: whether the bottom banner loads, whether the
 * pro or the normal menu is inflated, and whether an interstitial ad follows a day tap. onCreate
 * must run first, because it assigns every view field, creates the interstitial and requests its
 * first ad, and all later handlers rely on those fields. The interstitial reloads itself each time
 * it is closed, and the lifecycle callbacks pass pause, resume and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia10Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia11Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia13Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia14Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia15Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia17Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia18Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia19Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia1Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia21Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia22Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia23Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia25Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia26Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia27Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia29Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia2Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia30Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia3Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia5Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia6Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia7Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias.R1Dia9Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Implementing View.OnClickListener lets one onClick method serve all thirty day rows. Each row
 * passes this activity as its listener in onCreate, and onClick tells the rows apart only by the
 * view id of the tapped view.
 */
public class Rutina7Activity extends AppCompatActivity implements View.OnClickListener {


    /*===============| BUTTONS |=================*/

    LinearLayout Button1;
    /**
     * Row views for days 2 to 30, each assigned in onCreate from the matching R.id.ButtonN and
     * given this activity as click listener. After that the fields are not read again, because
     * onClick works from the id of the tapped view rather than from these references.
     */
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

    /*===============| PREFERENCE |=================*/

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Header texts. onCreate sets the title from the routine string resource and sets both other
     * fields to the literal "30", so neither count is derived from the rows or check boxes below.
     */
    TextView t_Titulo, t_level, t_nEjercicios;
    /**
     * One completion box per day: checkBox holds day 1 and checkBoxN holds day N. Each field is
     * read inside its own change listener, so it must be assigned before that listener can run,
     * which the order in onCreate keeps.
     */
    CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8,checkBox9,checkBox10,
            checkBox11,checkBox12,checkBox13,checkBox14,checkBox15,checkBox16,checkBox17,checkBox18,checkBox19,checkBox20,
            checkBox21,checkBox22,checkBox23,checkBox24,checkBox25,checkBox26,checkBox27,checkBox28,checkBox29,checkBox30;
    /*===============| TOOLBAR |=================*/

    private Toolbar mToolBar;


    /*===============| ADMOB |=================*/

    private InterstitialAd mInterstitialAd;
    /**
     * Identifier passed to addTestDevice by both ad requests this class builds, so the banner
     * request and every interstitial request carry the same test-device marker.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Bottom banner view. It is looked up in onCreate in every case, including for subscribers
     * whose banner is hidden, so the lifecycle methods at the end of the class find it assigned
     * whenever the layout contains the view.
     */
    private AdView mBottomBanner;



    /*===============| PREFRENCE |=================*/

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Going through the application context opens the same
        // named file whichever activity asks, so subscription flags written elsewhere under
        // PREF_FILE are visible here.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Each call builds a fresh editor, so every save made through saveSubscribeItemValueToPref
        // is a separate one-key edit and is not batched with any other change.
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by key, with false as the default. A key that was never written
     * therefore counts as not subscribed, so a fresh install gets the banner, the normal menu and
     * interstitials.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, unlike the apply calls the check
        // boxes use, so the flag is on disk when this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below. This screen then fills the
        // generic routine detail layout with the title, image and counts of this routine.
        setContentView(R.layout.activity_rutinas_detalle);

        /*===============| ADMOB |=================*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding the banner and loading it. The nested
        // biyearly and yearly checks run only when monthly is already true, and they set the same
        // GONE state again. Example: with monthly false and yearly true, control goes to the else
        // branch and the banner loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            // Reached only when the monthly flag is false. The banner keeps its layout visibility
            // and requests an ad through setUpBottomBanner.
            setUpBottomBanner();
        }



        // add interstitial ........................................
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        // The ad unit id comes from a string resource and is set before the first loadAd in
        // requestNewInterstitial, because the ads library needs a unit id before it can load. The
        // interstitial is created and loaded for every user, subscribers included; only the show
        // calls in onClick depend on the flags.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // reload the interstitial once it has been closed
        mInterstitialAd.setAdListener(new AdListener() {
            // onAdClosed runs after the user dismisses a shown interstitial. Requesting a new ad
            // at once means a later day tap has a fresh ad to show, since each loaded interstitial
            // ad is shown only once.
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // request a ad
        requestNewInterstitial();

        /*===============| Toolbar |=================*/

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar first, so that the
        // getSupportActionBar calls on the next lines act on this toolbar.
        setSupportActionBar(mToolBar);
        // Enabling the up arrow makes taps on it reach onOptionsItemSelected as android.R.id.home,
        // and that handler finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutina7);


        /*===============| Another |=================*/

        t_level = (TextView) findViewById(R.id.t_level);
        // Both counts are fixed literals: the level text and the exercise-count text each show
        // "30" whatever the rows hold.
        t_level.setText("30");
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("30");
        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.rutina7);
        // The header image is the fixed drawable of this routine, so it needs no lookup by day or
        // by subscription.
        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_7);

        /*===============| Buttons |=================*/

        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Every row registers this activity as its click listener. onClick picks the destination
        // by the view id of the row, so a row left unregistered here would not respond to taps at
        // all.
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
        Button9.setOnClickListener
                (this);
        // Rows 9 to 30 use the same registration with the call split over two lines; the line
        // break changes nothing.
        Button10 = (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener
                (this);
        Button11 = (LinearLayout) findViewById(R.id.Button11);
        Button11.setOnClickListener
                (this);
        Button12 = (LinearLayout) findViewById(R.id.Button12);
        Button12.setOnClickListener
                (this);
        Button13 = (LinearLayout) findViewById(R.id.Button13);
        Button13.setOnClickListener
                (this);
        Button14 = (LinearLayout) findViewById(R.id.Button14);
        Button14.setOnClickListener
                (this);
        Button15 = (LinearLayout) findViewById(R.id.Button15);
        Button15.setOnClickListener
                (this);
        Button16 = (LinearLayout) findViewById(R.id.Button16);
        Button16.setOnClickListener
                (this);
        Button17 = (LinearLayout) findViewById(R.id.Button17);
        Button17.setOnClickListener
                (this);
        Button18 = (LinearLayout) findViewById(R.id.Button18);
        Button18.setOnClickListener
                (this);
        Button19 = (LinearLayout) findViewById(R.id.Button19);
        Button19.setOnClickListener
                (this);
        Button20 = (LinearLayout) findViewById(R.id.Button20);
        Button20.setOnClickListener
                (this);
        Button21 = (LinearLayout) findViewById(R.id.Button21);
        Button21.setOnClickListener
                (this);
        Button22 = (LinearLayout) findViewById(R.id.Button22);
        Button22.setOnClickListener
                (this);
        Button23 = (LinearLayout) findViewById(R.id.Button23);
        Button23.setOnClickListener
                (this);
        Button24 = (LinearLayout) findViewById(R.id.Button24);
        Button24.setOnClickListener
                (this);
        Button25 = (LinearLayout) findViewById(R.id.Button25);
        Button25.setOnClickListener
                (this);
        Button26 = (LinearLayout) findViewById(R.id.Button26);
        Button26.setOnClickListener
                (this);
        Button27 = (LinearLayout) findViewById(R.id.Button27);
        Button27.setOnClickListener
                (this);
        Button28 = (LinearLayout) findViewById(R.id.Button28);
        Button28.setOnClickListener
                (this);
        Button29 = (LinearLayout) findViewById(R.id.Button29);
        Button29.setOnClickListener
                (this);
        Button30 = (LinearLayout) findViewById(R.id.Button30);
        Button30.setOnClickListener
                (this);


        /*===============| Checkbox |=================*/


        checkBox = findViewById(R.id.circle_check_box);

        // Each day block opens "spWords" again. Android keeps one SharedPreferences instance per
        // file name within a process, so all thirty handles refer to the same store, which is
        // separate from PREF_FILE.
        SharedPreferences preferences = getSharedPreferences("spWords", MODE_PRIVATE);
        // The editor is created once, here, and captured by the listener below, so every later
        // toggle of the day 1 box goes through this same editor object.
        SharedPreferences.Editor editor1 = preferences.edit();

        // Worked cases: key "R1dia1" missing gives contains false and leaves the box unchecked;
        // key stored as false gives unchecked; only a stored true gives a checked box.
        if (preferences.contains("R1dia1") && preferences.getBoolean("R1dia1", false)) {
            checkBox.setChecked(true);
        } else
            checkBox.setChecked(false);
        // The listener is attached after the restore above, so the restore runs with no listener
        // in place and only later changes reach the code that writes the key.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The stored value follows checkBox.isChecked() at callback time, not the
                // isChecked argument. After each toggle, "R1dia1" holds the box state the listener
                // reads then.
                if (checkBox.isChecked()) {
                    editor1.putBoolean("R1dia1", true);
                    // apply updates the in-memory store at once and writes to disk in the
                    // background, so a later read of "spWords" in this process sees the new value
                    // without waiting for the write.
                    editor1.apply();

                } else {
                    editor1.putBoolean("R1dia1", false);
                    editor1.apply();
                }
            }
        });


        // Day 2 uses view circle_check_box_2 and key "R1dia2", following the same pattern as day
        // 1: restore from the store, then attach a listener that writes the key on every change.
        checkBox2 = findViewById(R.id.circle_check_box_2);


        SharedPreferences preferences1 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor2 = preferences1.edit();

        // Only a stored true checks the box. A missing key or a stored false leaves it unchecked,
        // which is the state each day has before it is first ticked.
        if (preferences1.contains("R1dia2") && preferences1.getBoolean("R1dia2", false)) {
            checkBox2.setChecked(true);

        } else
            checkBox2.setChecked(false);
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("R1dia2", true);
                    editor2.apply();

                } else {
                    editor2.putBoolean("R1dia2", false);
                    editor2.apply();
                }
            }
        });

        // Day 3 uses circle_check_box_3 and "R1dia3". Its editor3 is captured by its own listener
        // only, so the days never share an editor even though they share one store.
        checkBox3 = findViewById(R.id.circle_check_box_3);


        SharedPreferences preferences2 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor3 = preferences2.edit();

        if (preferences2.contains("R1dia3") && preferences2.getBoolean("R1dia3", false)) {
            checkBox3.setChecked(true);

        } else
            checkBox3.setChecked(false);
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("R1dia3", true);
                    editor3.apply();

                } else {
                    editor3.putBoolean("R1dia3", false);
                    editor3.apply();
                }
            }
        });


        // Day 4 has its own key, "R1dia4", even though row 4 opens the rest screen; rest days are
        // ticked and stored the same way as training days.
        checkBox4 = findViewById(R.id.circle_check_box_4);


        SharedPreferences preferences3 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor4 = preferences3.edit();

        if (preferences3.contains("R1dia4") && preferences3.getBoolean("R1dia4", false)) {
            checkBox4.setChecked(true);

        } else
            checkBox4.setChecked(false);
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("R1dia4", true);
                    editor4.apply();

                } else {
                    editor4.putBoolean("R1dia4", false);
                    editor4.apply();
                }
            }
        });


        // Day 5: circle_check_box_5 with key "R1dia5". Every key is the fixed prefix "R1dia"
        // followed by the day number, for example day 17 gives "R1dia17".
        checkBox5 = findViewById(R.id.circle_check_box_5);


        SharedPreferences preferences4 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor5 = preferences4.edit();

        if (preferences4.contains("R1dia5") && preferences4.getBoolean("R1dia5", false)) {
            checkBox5.setChecked(true);

        } else
            checkBox5.setChecked(false);
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("R1dia5", true);
                    editor5.apply();

                } else {
                    editor5.putBoolean("R1dia5", false);
                    editor5.apply();
                }
            }
        });


        // Day 6: circle_check_box_6 with key "R1dia6". The preferences and editor names run one
        // behind the day number (preferences5, editor6), but the key and the view both use day 6.
        checkBox6 = findViewById(R.id.circle_check_box_6);


        SharedPreferences preferences5 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor6 = preferences5.edit();

        if (preferences5.contains("R1dia6") && preferences5.getBoolean("R1dia6", false)) {
            checkBox6.setChecked(true);

        } else
            checkBox6.setChecked(false);
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("R1dia6", true);
                    editor6.apply();

                } else {
                    editor6.putBoolean("R1dia6", false);
                    editor6.apply();
                }
            }
        });


        // Day 7: circle_check_box_7 with key "R1dia7". Renumbering a day means changing its view
        // id, its key in three places and the box field the listener reads, all together.
        checkBox7 = findViewById(R.id.circle_check_box_7);


        SharedPreferences preferences6 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor7 = preferences6.edit();

        if (preferences6.contains("R1dia7") && preferences6.getBoolean("R1dia7", false)) {
            checkBox7.setChecked(true);

        } else
            checkBox7.setChecked(false);
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("R1dia7", true);
                    editor7.apply();

                } else {
                    editor7.putBoolean("R1dia7", false);
                    editor7.apply();
                }
            }
        });

        // Day 8, a rest row, keeps key "R1dia8", stored the same way as every other day.
        checkBox8 = findViewById(R.id.circle_check_box_8);


        SharedPreferences preferences7 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor8 = preferences7.edit();

        if (preferences7.contains("R1dia8") && preferences7.getBoolean("R1dia8", false)) {
            checkBox8.setChecked(true);

        } else
            checkBox8.setChecked(false);
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("R1dia8", true);
                    editor8.apply();

                } else {
                    editor8.putBoolean("R1dia8", false);
                    editor8.apply();
                }
            }
        });

        // Day 9: circle_check_box_9, key "R1dia9".
        checkBox9 = findViewById(R.id.circle_check_box_9);


        SharedPreferences preferences8 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor9 = preferences8.edit();

        if (preferences8.contains("R1dia9") && preferences8.getBoolean("R1dia9", false)) {
            checkBox9.setChecked(true);

        } else
            checkBox9.setChecked(false);
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("R1dia9", true);
                    editor9.apply();

                } else {
                    editor9.putBoolean("R1dia9", false);
                    editor9.apply();
                }
            }
        });
        // Day 10: circle_check_box_10, key "R1dia10". From day 10 on the preference index is two
        // characters, but the pattern is unchanged.
        checkBox10 = findViewById(R.id.circle_check_box_10);


        SharedPreferences preferences9 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor10 = preferences9.edit();

        if (preferences9.contains("R1dia10") && preferences9.getBoolean("R1dia10", false)) {
            checkBox10.setChecked(true);

        } else
            checkBox10.setChecked(false);
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox10.isChecked()) {
                    editor10.putBoolean("R1dia10", true);
                    editor10.apply();

                } else {
                    editor10.putBoolean("R1dia10", false);
                    editor10.apply();
                }
            }
        });

        // Day 11: circle_check_box_11, key "R1dia11".
        checkBox11 = findViewById(R.id.circle_check_box_11);


        SharedPreferences preferences10 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor11 = preferences10.edit();

        if (preferences10.contains("R1dia11") && preferences10.getBoolean("R1dia11", false)) {
            checkBox11.setChecked(true);

        } else
            checkBox11.setChecked(false);
        checkBox11.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox11.isChecked()) {
                    editor11.putBoolean("R1dia11", true);
                    editor11.apply();

                } else {
                    editor11.putBoolean("R1dia11", false);
                    editor11.apply();
                }
            }
        });

        // Day 12, a rest row: circle_check_box_12, key "R1dia12".
        checkBox12 = findViewById(R.id.circle_check_box_12);


        SharedPreferences preferences11 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor12 = preferences11.edit();

        if (preferences11.contains("R1dia12") && preferences11.getBoolean("R1dia12", false)) {
            checkBox12.setChecked(true);

        } else
            checkBox12.setChecked(false);
        checkBox12.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox12.isChecked()) {
                    editor12.putBoolean("R1dia12", true);
                    editor12.apply();

                } else {
                    editor12.putBoolean("R1dia12", false);
                    editor12.apply();
                }
            }
        });
        // Day 13: circle_check_box_13, key "R1dia13".
        checkBox13 = findViewById(R.id.circle_check_box_13);


        SharedPreferences preferences12 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor13 = preferences12.edit();

        if (preferences12.contains("R1dia13") && preferences12.getBoolean("R1dia13", false)) {
            checkBox13.setChecked(true);

        } else
            checkBox13.setChecked(false);
        checkBox13.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox13.isChecked()) {
                    editor13.putBoolean("R1dia13", true);
                    editor13.apply();

                } else {
                    editor13.putBoolean("R1dia13", false);
                    editor13.apply();
                }
            }
        });

        // Day 14: circle_check_box_14, key "R1dia14".
        checkBox14 = findViewById(R.id.circle_check_box_14);


        SharedPreferences preferences13 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor14 = preferences13.edit();

        if (preferences13.contains("R1dia14") && preferences13.getBoolean("R1dia14", false)) {
            checkBox14.setChecked(true);

        } else
            checkBox14.setChecked(false);
        checkBox14.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox14.isChecked()) {
                    editor14.putBoolean("R1dia14", true);
                    editor14.apply();

                } else {
                    editor14.putBoolean("R1dia14", false);
                    editor14.apply();
                }
            }
        });
        // Day 15: circle_check_box_15, key "R1dia15". Its row opens its day screen without the ad
        // check, but the box behaves like every other box.
        checkBox15 = findViewById(R.id.circle_check_box_15);


        SharedPreferences preferences14 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor15 = preferences14.edit();

        if (preferences14.contains("R1dia15") && preferences14.getBoolean("R1dia15", false)) {
            checkBox15.setChecked(true);

        } else
            checkBox15.setChecked(false);
        checkBox15.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox15.isChecked()) {
                    editor15.putBoolean("R1dia15", true);
                    editor15.apply();

                } else {
                    editor15.putBoolean("R1dia15", false);
                    editor15.apply();
                }
            }
        });
        // Day 16, a rest row: circle_check_box_16, key "R1dia16".
        checkBox16 = findViewById(R.id.circle_check_box_16);


        SharedPreferences preferences15 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor16 = preferences15.edit();

        if (preferences15.contains("R1dia16") && preferences15.getBoolean("R1dia16", false)) {
            checkBox16.setChecked(true);

        } else
            checkBox16.setChecked(false);
        checkBox16.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox16.isChecked()) {
                    editor16.putBoolean("R1dia16", true);
                    editor16.apply();

                } else {
                    editor16.putBoolean("R1dia16", false);
                    editor16.apply();
                }
            }
        });
        // Day 17: circle_check_box_17, key "R1dia17".
        checkBox17 = findViewById(R.id.circle_check_box_17);


        SharedPreferences preferences16 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor17 = preferences16.edit();

        if (preferences16.contains("R1dia17") && preferences16.getBoolean("R1dia17", false)) {
            checkBox17.setChecked(true);

        } else
            checkBox17.setChecked(false);
        checkBox17.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox17.isChecked()) {
                    editor17.putBoolean("R1dia17", true);
                    editor17.apply();

                } else {
                    editor17.putBoolean("R1dia17", false);
                    editor17.apply();
                }
            }
        });
        // Day 18: circle_check_box_18, key "R1dia18".
        checkBox18 = findViewById(R.id.circle_check_box_18);


        SharedPreferences preferences17 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor18 = preferences17.edit();

        if (preferences17.contains("R1dia18") && preferences17.getBoolean("R1dia18", false)) {
            checkBox18.setChecked(true);

        } else
            checkBox18.setChecked(false);
        checkBox18.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox18.isChecked()) {
                    editor18.putBoolean("R1dia18", true);
                    editor18.apply();

                } else {
                    editor18.putBoolean("R1dia18", false);
                    editor18.apply();
                }
            }
        });
        // Day 19: circle_check_box_19, key "R1dia19".
        checkBox19 = findViewById(R.id.circle_check_box_19);


        SharedPreferences preferences18 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor19 = preferences18.edit();

        if (preferences18.contains("R1dia19") && preferences18.getBoolean("R1dia19", false)) {
            checkBox19.setChecked(true);

        } else
            checkBox19.setChecked(false);
        checkBox19.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox19.isChecked()) {
                    editor19.putBoolean("R1dia19", true);
                    editor19.apply();

                } else {
                    editor19.putBoolean("R1dia19", false);
                    editor19.apply();
                }
            }
        });
        // Day 20, a rest row: circle_check_box_20, key "R1dia20".
        checkBox20 = findViewById(R.id.circle_check_box_20);


        SharedPreferences preferences19 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor20 = preferences19.edit();

        if (preferences19.contains("R1dia20") && preferences19.getBoolean("R1dia20", false)) {
            checkBox20.setChecked(true);

        } else
            checkBox20.setChecked(false);
        checkBox20.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox20.isChecked()) {
                    editor20.putBoolean("R1dia20", true);
                    editor20.apply();

                } else {
                    editor20.putBoolean("R1dia20", false);
                    editor20.apply();
                }
            }
        });
        // Day 21: circle_check_box_21, key "R1dia21".
        checkBox21 = findViewById(R.id.circle_check_box_21);


        SharedPreferences preferences20 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor21 = preferences20.edit();

        if (preferences20.contains("R1dia21") && preferences20.getBoolean("R1dia21", false)) {
            checkBox21.setChecked(true);

        } else
            checkBox21.setChecked(false);
        checkBox21.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox21.isChecked()) {
                    editor21.putBoolean("R1dia21", true);
                    editor21.apply();

                } else {
                    editor21.putBoolean("R1dia21", false);
                    editor21.apply();
                }
            }
        });
        // Day 22: circle_check_box_22, key "R1dia22".
        checkBox22 = findViewById(R.id.circle_check_box_22);


        SharedPreferences preferences21 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor22 = preferences21.edit();

        if (preferences21.contains("R1dia22") && preferences21.getBoolean("R1dia22", false)) {
            checkBox22.setChecked(true);

        } else
            checkBox22.setChecked(false);
        checkBox22.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox22.isChecked()) {
                    editor22.putBoolean("R1dia22", true);
                    editor22.apply();

                } else {
                    editor22.putBoolean("R1dia22", false);
                    editor22.apply();
                }
            }
        });
        // Day 23: circle_check_box_23, key "R1dia23".
        checkBox23 = findViewById(R.id.circle_check_box_23);


        SharedPreferences preferences22 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor23 = preferences22.edit();

        if (preferences22.contains("R1dia23") && preferences22.getBoolean("R1dia23", false)) {
            checkBox23.setChecked(true);

        } else
            checkBox23.setChecked(false);
        checkBox23.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox23.isChecked()) {
                    editor23.putBoolean("R1dia23", true);
                    editor23.apply();

                } else {
                    editor23.putBoolean("R1dia23", false);
                    editor23.apply();
                }
            }
        });
        // Day 24, a rest row: circle_check_box_24, key "R1dia24".
        checkBox24 = findViewById(R.id.circle_check_box_24);


        SharedPreferences preferences23 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor24 = preferences23.edit();

        if (preferences23.contains("R1dia24") && preferences23.getBoolean("R1dia24", false)) {
            checkBox24.setChecked(true);

        } else
            checkBox24.setChecked(false);
        checkBox24.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox24.isChecked()) {
                    editor24.putBoolean("R1dia24", true);
                    editor24.apply();

                } else {
                    editor24.putBoolean("R1dia24", false);
                    editor24.apply();
                }
            }
        });


        // Day 25: circle_check_box_25, key "R1dia25".
        checkBox25 = findViewById(R.id.circle_check_box_25);


        SharedPreferences preferences24 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor25 = preferences24.edit();

        if (preferences24.contains("R1dia25") && preferences24.getBoolean("R1dia25", false)) {
            checkBox25.setChecked(true);

        } else
            checkBox25.setChecked(false);
        checkBox25.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox25.isChecked()) {
                    editor25.putBoolean("R1dia25", true);
                    editor25.apply();

                } else {
                    editor25.putBoolean("R1dia25", false);
                    editor25.apply();
                }
            }
        });

        // Day 26: circle_check_box_26, key "R1dia26".
        checkBox26 = findViewById(R.id.circle_check_box_26);


        SharedPreferences preferences25 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor26 = preferences25.edit();

        if (preferences25.contains("R1dia26") && preferences25.getBoolean("R1dia26", false)) {
            checkBox26.setChecked(true);

        } else
            checkBox26.setChecked(false);
        checkBox26.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox26.isChecked()) {
                    editor26.putBoolean("R1dia26", true);
                    editor26.apply();

                } else {
                    editor26.putBoolean("R1dia26", false);
                    editor26.apply();
                }
            }
        });
        // Day 27: circle_check_box_27, key "R1dia27".
        checkBox27 = findViewById(R.id.circle_check_box_27);


        SharedPreferences preferences26 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor27 = preferences26.edit();

        if (preferences26.contains("R1dia27") && preferences26.getBoolean("R1dia27", false)) {
            checkBox27.setChecked(true);

        } else
            checkBox27.setChecked(false);
        checkBox27.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox27.isChecked()) {
                    editor27.putBoolean("R1dia27", true);
                    editor27.apply();

                } else {
                    editor27.putBoolean("R1dia27", false);
                    editor27.apply();
                }
            }
        });

        // Day 28, a rest row: circle_check_box_28, key "R1dia28".
        checkBox28 = findViewById(R.id.circle_check_box_28);


        SharedPreferences preferences27 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor28 = preferences27.edit();

        if (preferences27.contains("R1dia28") && preferences27.getBoolean("R1dia28", false)) {
            checkBox28.setChecked(true);

        } else
            checkBox28.setChecked(false);
        checkBox28.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox28.isChecked()) {
                    editor28.putBoolean("R1dia28", true);
                    editor28.apply();

                } else {
                    editor28.putBoolean("R1dia28", false);
                    editor28.apply();
                }
            }
        });

        // Day 29: circle_check_box_29, key "R1dia29".
        checkBox29 = findViewById(R.id.circle_check_box_29);


        SharedPreferences preferences28 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor29 = preferences28.edit();

        if (preferences28.contains("R1dia29") && preferences28.getBoolean("R1dia29", false)) {
            checkBox29.setChecked(true);

        } else
            checkBox29.setChecked(false);
        checkBox29.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox29.isChecked()) {
                    editor29.putBoolean("R1dia29", true);
                    editor29.apply();

                } else {
                    editor29.putBoolean("R1dia29", false);
                    editor29.apply();
                }
            }
        });

        // Day 30, the last box: circle_check_box_30 with key "R1dia30". After this block onCreate
        // returns, with every box restored and listening.
        checkBox30 = findViewById(R.id.circle_check_box_30);


        SharedPreferences preferences29 = getSharedPreferences("spWords", MODE_PRIVATE);
        SharedPreferences.Editor editor30 = preferences29.edit();

        if (preferences29.contains("R1dia30") && preferences29.getBoolean("R1dia30", false)) {
            checkBox30.setChecked(true);

        } else
            checkBox30.setChecked(false);
        checkBox30.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox30.isChecked()) {
                    editor30.putBoolean("R1dia30", true);
                    editor30.apply();

                } else {
                    editor30.putBoolean("R1dia30", false);
                    editor30.apply();
                }
            }
        });
    }




    /*===============| MENU |=================*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The monthly flag picks the menu. When it is false, main is inflated. When it is true,
        // main_pro is inflated, then once more if biyearly is also true, and once more again if
        // yearly is true as well. Example: with all three flags true, main_pro is inflated into
        // the same menu three times.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // inflate pro menu
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                    }
                }

            } else {
                // muestra menu normal
                getMenuInflater().inflate(R.menu.main, menu);
            }

        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    /**
     * The item checks are separate if statements. Only share and home return early. The
     * subscription item and the other-apps item fall through to the remaining checks and end at
     * the super call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement

        if (id == R.id.action_share) {

            // Builds an implicit send intent whose plain-text body is the store listing link of
            // this app, so any app that takes shared text can receive it.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            // createChooser makes the system show an app picker on every share, titled with the
            // literal "Share with" rather than a string resource.
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        } else if (id == R.id.action_versiongold) {
            // Opens the subscription screen. There is no return here, so control goes on to the
            // other-apps and home checks and finally to the super call.
            Intent sub = new Intent(Rutina7Activity.this, SubsActivity.class);
            startActivity(sub);

        }
        if (id == R.id.otrasapps) {
            // Opens the developer page URL with ACTION_VIEW, which the system hands to a browser
            // or store app. startActivity throws ActivityNotFoundException if no installed app can
            // handle it.
            Intent intent1 = new Intent(android.content.Intent.ACTION_VIEW); intent1.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021")); startActivity(intent1);

        }
        // The up arrow enabled in onCreate arrives here. Finishing the activity removes this
        // screen, and the screen below it in the back stack shows again.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // Items none of the checks above handled, including the subscription and other-apps items
        // after their fall-through, get the default handling of the base activity.
        return super.onOptionsItemSelected(item);
    }

    /*===============| DAYS |=================*/
    @Override
    public void onClick(View v) {
        // The switch has no default, so a tap whose view id matches none of the thirty rows does
        // nothing. Each case starts its screen first, then in some cases shows the interstitial.
        switch (v.getId()) {
            // Row 1 opens day 1, then the interstitial shows unless the monthly flag is true. The
            // nested biyearly and yearly branches hold only comments, so they change nothing.
            // Example: monthly false and biyearly true still shows the ad.
            case R.id.Button1:
                startActivity(new Intent(this, R1Dia1Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    // Shows the interstitial loaded earlier; closing it triggers onAdClosed, which
                    // requests the next one.
                    mInterstitialAd.show();
                }
                break;

            // Row 2 follows the same steps as row 1, with its own day screen.
            case R.id.Button2:
                startActivity(new Intent(this, R1Dia2Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            // Row 3 follows the same steps as row 1, with its own day screen.
            case R.id.Button3:
                startActivity(new Intent(this, R1Dia3Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            // Row 4 opens the rest screen, yet unlike the other rest rows it is still followed by
            // the monthly-flag check and, for non-subscribers, the interstitial.
            case R.id.Button4:
                startActivity(new Intent(this, DescansoActivity.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            // Rows 5, 6 and 7 each open their day screen, then apply the same ad gate as row 1.
            case R.id.Button5:
                startActivity(new Intent(this, R1Dia5Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button6:
                startActivity(new Intent(this, R1Dia6Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button7:
                startActivity(new Intent(this, R1Dia7Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            // Rows 8, 12, 16, 20, 24 and 28 open DescansoActivity and stop, with no ad check, so
            // they never show an interstitial.
            case R.id.Button8:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            // Row 9 opens its day screen and applies the ad gate.
            case R.id.Button9:
                startActivity(new Intent(this, R1Dia9Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            // Row 10 opens its day screen with no ad check. Rows 15, 18, 22 and 23 do the same, so
            // a non-subscriber sees no ad on them.
            case R.id.Button10:
                startActivity(new Intent(this, R1Dia10Activityy.class));
                break;
            // Row 11 opens its day screen and applies the ad gate. In all, 19 of the 30 rows end
            // in the gate: 1 to 7, 9, 11, 13, 14, 17, 19, 21, 25, 26, 27, 29 and 30.
            case R.id.Button11:
                startActivity(new Intent(this, R1Dia11Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button12:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            // Rows 13 and 14 each open their day screen and apply the ad gate.
            case R.id.Button13:
                startActivity(new Intent(this, R1Dia13Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button14:
                startActivity(new Intent(this, R1Dia14Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button15:
                startActivity(new Intent(this, R1Dia15Activityy.class));
                break;
            case R.id.Button16:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            // Row 17 opens its day screen and applies the ad gate.
            case R.id.Button17:
                startActivity(new Intent(this, R1Dia17Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button18:
                startActivity(new Intent(this, R1Dia18Activityy.class));
                break;
            // Row 19 opens its day screen and applies the ad gate.
            case R.id.Button19:
                startActivity(new Intent(this, R1Dia19Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button20:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            // Row 21 opens its day screen and applies the ad gate.
            case R.id.Button21:
                startActivity(new Intent(this, R1Dia21Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button22:
                startActivity(new Intent(this, R1Dia22Activityy.class));
                break;
            case R.id.Button23:
                startActivity(new Intent(this, R1Dia23Activityy.class));
                break;
            case R.id.Button24:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            // Rows 25, 26 and 27 each open their day screen and apply the ad gate.
            case R.id.Button25:
                startActivity(new Intent(this, R1Dia25Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button26:
                startActivity(new Intent(this, R1Dia26Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button27:
                startActivity(new Intent(this, R1Dia27Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button28:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            // Row 29 opens its day screen and applies the ad gate.
            case R.id.Button29:
                startActivity(new Intent(this, R1Dia29Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            // Row 30, the last day, opens its day screen and applies the ad gate.
            case R.id.Button30:
                startActivity(new Intent(this, R1Dia30Activityy.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Prevenir el anuncio
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // Prevenir el anuncio
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Prevenir el anuncio
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
        }
    }
    /**
     * Called only from onCreate, and only when the monthly flag is false, so subscribers never
     * send a banner request.
     */
    private void setUpBottomBanner() {

        // Each call builds a new request carrying the test-device marker, using the same
        // identifier as the interstitial requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events of the banner cause no further action
        // here.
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
     * Forwards resume to the banner whenever the view exists, even when it is hidden for a
     * subscriber and never loaded. The pause and destroy methods below follow the same pattern.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The check guards against a layout without the banner view, since onCreate stores
        // whatever findViewById returns.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    /**
     * The base class is paused first, then the banner, so the banner stops its work while the
     * screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    /**
     * Destroying the banner releases its resources. After this the banner must not be used, which
     * holds here because the activity is ending.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Called once from onCreate and again after each close. The same InterstitialAd object is
     * reloaded rather than replaced, so the onAdClosed listener set in onCreate stays attached.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loading is asynchronous: the ad is ready only some time after this call, and onClick
        // calls show without checking whether the load has finished.
        mInterstitialAd.loadAd(adRequest);
    }

}
