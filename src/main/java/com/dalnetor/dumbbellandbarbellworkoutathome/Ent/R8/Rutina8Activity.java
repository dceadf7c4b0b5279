/*
 * Shows a thirty-day workout plan screen with a header, thirty tappable day rows, thirty
 * completion checkboxes, a banner ad and an interstitial ad. onCreate reads subscription flags
 * from the "MyPrfDB" preferences to decide whether the banner is hidden or loaded. It then
 * configures the interstitial and requests the first ad, makes this activity the click listener
 * for every row, and ties each checkbox to its own key in the "spWords" preferences. onClick opens
 * either a day screen or the rest screen and, for most day rows, shows the interstitial when the
 * monthly flag is false. The lifecycle callbacks pass pause, resume and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia10Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia11Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia13Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia14Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia15Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia17Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia18Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia19Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia1Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia21Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia22Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia23Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia25Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia26Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia27Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia29Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia2Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia30Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia3Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia5Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia6Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia7Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias.R2Dia9Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity is itself the click listener for all thirty row layouts, so a single onClick switch
 * maps each row id to where it goes. Apart from view references and the interstitial, the activity
 * holds no state of its own. Checkbox progress lives only in the "spWords" preferences, so it
 * survives the activity being finished and created again.
 */
public class Rutina8Activity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar mToolBar;
    /**
     * Row layouts for days one to thirty. ButtonN is bound to R.id.ButtonN in onCreate and matched
     * by the same id in onClick, so renaming an id in the layout means changing both places.
     */
    LinearLayout Button1,Button2,Button3,Button4,Button5, Button6;
    LinearLayout Button7, Button8,Button9,Button10,Button11, Button12, Button13, Button14,Button15, Button16, Button17, Button18,Button19, Button20, Button21, Button22;
    LinearLayout Button23,Button24,Button25,Button26, Button27, Button28, Button29, Button30;

    TextView t_Titulo;
    TextView t_level;
    TextView t_nEjercicios;

    /**
     * Completion markers, one per day. checkBoxN mirrors the boolean stored under key "R2diaN" in
     * the "spWords" file. The first one is named plainly checkBox and is bound to
     * circle_check_box, with no numeric suffix.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10, checkBox11, checkBox12, checkBox13, checkBox14, checkBox15, checkBox16, checkBox17, checkBox18, checkBox19, checkBox20, checkBox21, checkBox22, checkBox23, checkBox24, checkBox25, checkBox26
            ,checkBox27, checkBox28, checkBox29, checkBox30;

    //Las shares preferences (preferencias) nos sirven para rutinas hechas.


    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request, so the
     * device matching this identifier is registered as a test device for both ad types.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created once per activity in onCreate and reused for every row tap. Its listener requests a
     * fresh ad after each close, so a later tap has a new ad to show.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file that holds the subscription flags. It is a different file from
     * "spWords", which holds day completion, so the two sets of values never share keys.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the subscription preference file through the application context in mode 0, the
     * private mode. Every call here and in getSubscribeItemValueFromPref therefore resolves to the
     * same file by name.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call. Nothing is written until the caller commits or applies
     * that editor, as saveSubscribeItemValueToPref does in the same expression.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads one subscription flag. A key that was never stored yields false, so a fresh install
     * counts as not subscribed and gets the banner, the standard menu and interstitials. This file
     * calls it with the monthly, biyearly and yearly key constants from SubsActivity.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Stores a subscription flag with commit, which writes synchronously and blocks the calling
     * thread until the write finishes. The checkbox listeners use apply instead.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Sets up the whole screen in one pass. setContentView has to run before any findViewById,
     * because the banner, toolbar, text views, rows and checkboxes are all looked up from that
     * layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A shared detail layout. This activity fills in its own title, image, counts and row
        // targets, so the layout itself carries none of this plan's content.
        setContentView(R.layout.activity_rutinas_detalle);


        // Kept in a field so that the lifecycle callbacks at the end of the class can pause,
        // resume and destroy the same banner view.
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding and loading the banner. With monthly true,
        // the banner is set to GONE and no request is made, whatever the other two flags hold.
        // With monthly false, the banner is loaded even if biyearly or yearly is true. Example:
        // monthly false and yearly true goes straight to setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // The banner request is made only on this branch, so a user with the monthly flag set
            // never triggers one.
            setUpBottomBanner();
        }

        // Built with the application context. The ad unit id, the listener and the first load
        // request all follow here in onCreate, so they are in place before the user can tap any
        // row.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        if (mInterstitialAd.isLoaded()) {

        }

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Requests a new ad each time one is closed, so the next row tap has a fresh ad rather
        // than the one already displayed.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        // The listener is attached before the first load request, so a close of that very first ad
        // is already handled.
        mInterstitialAd.setAdListener(adListener);
        // The first load. The ad unit id set just above is part of the configuration this request
        // uses.
        requestNewInterstitial();


        // The layout's toolbar becomes the action bar. setSupportActionBar has to run first,
        // because the two calls below act on the bar it installs.
        mToolBar=findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Shows the up arrow. Its tap arrives in onOptionsItemSelected as android.R.id.home and
        // finishes this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutina8);


        t_level=(TextView) findViewById(R.id.t_level);
        // Both counters show the literal text "30", matching the thirty rows and thirty checkboxes
        // wired below. Nothing here computes that number from the layout, so changing the number
        // of days means editing these strings by hand.
        t_level.setText("30");

        t_nEjercicios=(TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("30");

        t_Titulo=(TextView) findViewById(R.id.t_Titulo);
        // The title text uses the same string resource as the toolbar title, so both header areas
        // name the same plan.
        t_Titulo.setText(R.string.rutina8);

        ImageView iv= (ImageView)findViewById(R.id.image);
        // The header image for this plan, taken from the rutina_8 drawable.
        iv.setImageResource(R.drawable.rutina_8);

        // Each of the thirty rows registers this activity as its listener. A row whose id has no
        // case in onClick does nothing when tapped, so a new row needs both a binding here and a
        // case there.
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
        Button6 .setOnClickListener(this);

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7 .setOnClickListener(this);

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8 .setOnClickListener(this);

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
        Button14 .setOnClickListener(this);

        Button15 = (LinearLayout) findViewById(R.id.Button15);
        Button15 .setOnClickListener(this);

        Button16 = (LinearLayout) findViewById(R.id.Button16);
        Button16.setOnClickListener(this);

        Button17 = (LinearLayout) findViewById(R.id.Button17);
        Button17.setOnClickListener(this);

        Button18 = (LinearLayout) findViewById(R.id.Button18);
        Button18.setOnClickListener(this);

        Button19 = (LinearLayout) findViewById(R.id.Button19);
        Button19.setOnClickListener(this);

        Button20= (LinearLayout) findViewById(R.id.Button20);
        Button20.setOnClickListener(this);

        Button21= (LinearLayout) findViewById(R.id.Button21);
        Button21.setOnClickListener(this);

        Button22= (LinearLayout) findViewById(R.id.Button22);
        Button22.setOnClickListener(this);

        Button23 = (LinearLayout) findViewById(R.id.Button23);
        Button23.setOnClickListener(this);

        Button24 = (LinearLayout) findViewById(R.id.Button24);
        Button24.setOnClickListener(this);

        Button25 = (LinearLayout) findViewById(R.id.Button25);
        Button25.setOnClickListener(this);

        Button26 = (LinearLayout) findViewById(R.id.Button26);
        Button26.setOnClickListener(this);

        Button27= (LinearLayout) findViewById(R.id.Button27);
        Button27.setOnClickListener(this);

        Button28 = (LinearLayout) findViewById(R.id.Button28);
        Button28.setOnClickListener(this);

        Button29= (LinearLayout) findViewById(R.id.Button29);
        Button29.setOnClickListener(this);

        Button30 = (LinearLayout) findViewById(R.id.Button30);
        Button30.setOnClickListener(this);

        //Uno
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Day one shows the pattern repeated for all thirty boxes. It opens "spWords", keeps one
        // editor for this box, restores the saved state, then attaches a listener that writes the
        // new state under "R2dia1". The listener is attached after setChecked, so restoring the
        // state cannot pass through it and write the value back.
        SharedPreferences spDia1 = getSharedPreferences("spWords", MODE_PRIVATE);
        // Declared final so the anonymous listener below can capture it. The same editor is reused
        // for every toggle of this box.
        final SharedPreferences.Editor edDia1 = spDia1.edit();
        // A missing key and a stored false both leave the box unchecked, because getBoolean falls
        // back to false. Only an explicitly stored true checks it.
        if (spDia1.contains("R2dia1") && spDia1.getBoolean("R2dia1", false)) {
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
        // On Click Listener
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the widget's own state rather than the isChecked argument, so the value
                // saved is whatever the box shows at the moment of the callback.
                if(checkBox.isChecked()) {
                    edDia1.putBoolean("R2dia1", true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the UI thread does not wait on each toggle.
                    edDia1.apply();
                } else{
                    edDia1.putBoolean("R2dia1", false);
                    edDia1.apply();
                }

            }
        });

        //Dos
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        // Uses the same file name as day one. getSharedPreferences returns the shared instance for
        // a name, so all thirty boxes read and write one file and differ only in their key.
        SharedPreferences spDia2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia2 = spDia2.edit();
        // The key for day two is "R2dia2". The number in the key follows the box number, so
        // checkBoxN always pairs with "R2diaN".
        if (spDia2.contains("R2dia2") && spDia2.getBoolean("R2dia2", false)) {
            checkBox2.setChecked(true);
        }else{
            checkBox2.setChecked(false);
        }
        // On Click Listener
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox2.isChecked()) {
                    edDia2.putBoolean("R2dia2", true);
                    edDia2.apply();
                } else{
                    edDia2.putBoolean("R2dia2", false);
                    edDia2.apply();
                }

            }
        });

        //Tres
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences spDia3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia3 = spDia3.edit();
        if (spDia3.contains("R2dia3") && spDia3.getBoolean("R2dia3", false)) {
            checkBox3.setChecked(true);
        }else{
            checkBox3.setChecked(false);
        }
        // On Click Listener
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox3.isChecked()) {
                    edDia3.putBoolean("R2dia3", true);
                    edDia3.apply();
                } else{
                    edDia3.putBoolean("R2dia3", false);
                    edDia3.apply();
                }

            }
        });

        //Cuatro
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences spDia4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia4 = spDia4.edit();
        // Row four is a rest row in onClick, yet it still has its own box and key "R2dia4", so
        // rest days can be marked done like workout days.
        if (spDia4.contains("R2dia4") && spDia4.getBoolean("R2dia4", false)) {
            checkBox4.setChecked(true);
        }else{
            checkBox4.setChecked(false);
        }
        // On Click Listener
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox4.isChecked()) {
                    edDia4.putBoolean("R2dia4", true);
                    edDia4.apply();
                } else{
                    edDia4.putBoolean("R2dia4", false);
                    edDia4.apply();
                }

            }
        });

        //Cinco
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences spDia5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia5 = spDia5.edit();
        if (spDia5.contains("R2dia5") && spDia5.getBoolean("R2dia5", false)) {
            checkBox5.setChecked(true);
        }else{
            checkBox5.setChecked(false);
        }
        // On Click Listener
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox5.isChecked()) {
                    edDia5.putBoolean("R2dia5", true);
                    edDia5.apply();
                } else{
                    edDia5.putBoolean("R2dia5", false);
                    edDia5.apply();
                }

            }
        });

        //Seis
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences spDia6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia6 = spDia6.edit();
        if (spDia6.contains("R2dia6") && spDia6.getBoolean("R2dia6", false)) {
            checkBox6.setChecked(true);
        }else{
            checkBox6.setChecked(false);
        }
        // On Click Listener
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox6.isChecked()) {
                    edDia6.putBoolean("R2dia6", true);
                    edDia6.apply();
                } else{
                    edDia6.putBoolean("R2dia6", false);
                    edDia6.apply();
                }

            }
        });

        //Siete
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences spDia7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia7 = spDia7.edit();
        if (spDia7.contains("R2dia7") && spDia7.getBoolean("R2dia7", false)) {
            checkBox7.setChecked(true);
        }else{
            checkBox7.setChecked(false);
        }
        // On Click Listener
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox7.isChecked()) {
                    edDia7.putBoolean("R2dia7", true);
                    edDia7.apply();
                } else{
                    edDia7.putBoolean("R2dia7", false);
                    edDia7.apply();
                }

            }
        });

        //Ocho
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences spDia8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia8 = spDia8.edit();
        // Day eight, another rest row, keeps its own key "R2dia8" in the same file.
        if (spDia8.contains("R2dia8") && spDia8.getBoolean("R2dia8", false)) {
            checkBox8.setChecked(true);
        }else{
            checkBox8.setChecked(false);
        }
        // On Click Listener
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox8.isChecked()) {
                    edDia8.putBoolean("R2dia8", true);
                    edDia8.apply();
                } else{
                    edDia8.putBoolean("R2dia8", false);
                    edDia8.apply();
                }

            }
        });

        //Nueve
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences spDia9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia9 = spDia9.edit();
        if (spDia9.contains("R2dia9") && spDia9.getBoolean("R2dia9", false)) {
            checkBox9.setChecked(true);
        }else{
            checkBox9.setChecked(false);
        }
        // On Click Listener
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox9.isChecked()) {
                    edDia9.putBoolean("R2dia9", true);
                    edDia9.apply();
                } else{
                    edDia9.putBoolean("R2dia9", false);
                    edDia9.apply();
                }

            }
        });

        //Diez
        checkBox10= (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences  spDia10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia10 = spDia10.edit();
        // From day ten on, the key has two digits, as in "R2dia10", with no zero padding, so
        // "R2dia1" and "R2dia10" are distinct keys.
        if (spDia10.contains("R2dia10") && spDia10.getBoolean("R2dia10", false)) {
            checkBox10.setChecked(true);
        }else{
            checkBox10.setChecked(false);
        }
        // On Click Listener
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox10.isChecked()) {
                    edDia10.putBoolean("R2dia10", true);
                    edDia10.apply();
                } else{
                    edDia10.putBoolean("R2dia10", false);
                    edDia10.apply();
                }

            }
        });

        //Once
        checkBox11= (CircleCheckBox) findViewById(R.id.circle_check_box_11);
        SharedPreferences  spDia11= getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia11= spDia11.edit();
        if (spDia11.contains("R2dia11") && spDia11.getBoolean("R2dia11", false)) {
            checkBox11.setChecked(true);
        }else{
            checkBox11.setChecked(false);
        }
        // On Click Listener
        checkBox11.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox11.isChecked()) {
                    edDia11.putBoolean("R2dia11", true);
                    edDia11.apply();
                } else{
                    edDia11.putBoolean("R2dia11", false);
                    edDia11.apply();
                }

            }
        });

        //Doce
        checkBox12= (CircleCheckBox) findViewById(R.id.circle_check_box_12);
        SharedPreferences  spDia12= getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia12= spDia12.edit();
        // Twelve is a rest row. Its box toggles "R2dia12" exactly as the workout days do.
        if (spDia12.contains("R2dia12") && spDia12.getBoolean("R2dia12", false)) {
            checkBox12.setChecked(true);
        }else{
            checkBox12.setChecked(false);
        }
        // On Click Listener
        checkBox12.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox12.isChecked()) {
                    edDia12.putBoolean("R2dia12", true);
                    edDia12.apply();
                } else{
                    edDia12.putBoolean("R2dia12", false);
                    edDia12.apply();
                }

            }
        });
        //Trece
        checkBox13= (CircleCheckBox) findViewById(R.id.circle_check_box_13);
        SharedPreferences spDia13 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia13 = spDia13.edit();
        if (spDia13.contains("R2dia13") && spDia13.getBoolean("R2dia13", false)) {
            checkBox13.setChecked(true);
        }else{
            checkBox13.setChecked(false);
        }
        // On Click Listener
        checkBox13.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox13.isChecked()) {
                    edDia13.putBoolean("R2dia13", true);
                    edDia13.apply();
                } else{
                    edDia13.putBoolean("R2dia13", false);
                    edDia13.apply();
                }

            }
        });

        //Catorce
        checkBox14 = (CircleCheckBox) findViewById(R.id.circle_check_box_14);
        SharedPreferences spDia14 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia14 = spDia14.edit();
        if (spDia14.contains("R2dia14") && spDia14.getBoolean("R2dia14", false)) {
            checkBox14.setChecked(true);
        }else{
            checkBox14.setChecked(false);
        }
        // On Click Listener
        checkBox14.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox14.isChecked()) {
                    edDia14.putBoolean("R2dia14", true);
                    edDia14.apply();
                } else{
                    edDia14.putBoolean("R2dia14", false);
                    edDia14.apply();
                }

            }
        });

        //Quince
        checkBox15 = (CircleCheckBox) findViewById(R.id.circle_check_box_15);
        SharedPreferences spDia15 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia15 = spDia15.edit();
        if (spDia15.contains("R2dia15") && spDia15.getBoolean("R2dia15", false)) {
            checkBox15.setChecked(true);
        }else{
            checkBox15.setChecked(false);
        }
        // On Click Listener
        checkBox15.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The true and false branches differ only in the value stored, so unchecking
                // writes false under the key instead of removing it. After that, contains is true
                // but getBoolean returns false, so the box still comes back unchecked.
                if(checkBox15.isChecked()) {
                    edDia15.putBoolean("R2dia15", true);
                    edDia15.apply();
                } else{
                    edDia15.putBoolean("R2dia15", false);
                    edDia15.apply();
                }

            }
        });

        //Dieciséis
        checkBox16= (CircleCheckBox) findViewById(R.id.circle_check_box_16);
        SharedPreferences spDia16 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia16 = spDia16.edit();
        // Sixteen is also a rest row; its state lives under "R2dia16".
        if (spDia16.contains("R2dia16") && spDia16.getBoolean("R2dia16", false)) {
            checkBox16.setChecked(true);
        }else{
            checkBox16.setChecked(false);
        }
        // On Click Listener
        checkBox16.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox16.isChecked()) {
                    edDia16.putBoolean("R2dia16", true);
                    edDia16.apply();
                } else{
                    edDia16.putBoolean("R2dia16", false);
                    edDia16.apply();
                }

            }
        });

        //Diecisiete
        checkBox17 = (CircleCheckBox) findViewById(R.id.circle_check_box_17);
        SharedPreferences spDia17 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia17 = spDia17.edit();
        if (spDia17.contains("R2dia17") && spDia17.getBoolean("R2dia17", false)) {
            checkBox17.setChecked(true);
        }else{
            checkBox17.setChecked(false);
        }
        // On Click Listener
        checkBox17.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox17.isChecked()) {
                    edDia17.putBoolean("R2dia17", true);
                    edDia17.apply();
                } else{
                    edDia17.putBoolean("R2dia17", false);
                    edDia17.apply();
                }

            }
        });

        //Dieciocho
        checkBox18= (CircleCheckBox) findViewById(R.id.circle_check_box_18);
        SharedPreferences spDia18 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia18 = spDia18.edit();
        if (spDia18.contains("R2dia18") && spDia18.getBoolean("R2dia18", false)) {
            checkBox18.setChecked(true);
        }else{
            checkBox18.setChecked(false);
        }
        // On Click Listener
        checkBox18.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox18.isChecked()) {
                    edDia18.putBoolean("R2dia18", true);
                    edDia18.apply();
                } else{
                    edDia18.putBoolean("R2dia18", false);
                    edDia18.apply();
                }

            }
        });

        //Diecinueve
        checkBox19= (CircleCheckBox) findViewById(R.id.circle_check_box_19);
        SharedPreferences spDia19= getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia19 = spDia19.edit();
        if (spDia19.contains("R2dia19") && spDia19.getBoolean("R2dia19", false)) {
            checkBox19.setChecked(true);
        }else{
            checkBox19.setChecked(false);
        }
        // On Click Listener
        checkBox19.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox19.isChecked()) {
                    edDia19.putBoolean("R2dia19", true);
                    edDia19.apply();
                } else{
                    edDia19.putBoolean("R2dia19", false);
                    edDia19.apply();
                }

            }
        });

        //Veinte
        checkBox20 = (CircleCheckBox) findViewById(R.id.circle_check_box_20);
        SharedPreferences spDia20 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia20 = spDia20.edit();
        // Day twenty, a rest row, is restored from "R2dia20".
        if (spDia20.contains("R2dia20") && spDia20.getBoolean("R2dia20", false)) {
            checkBox20.setChecked(true);
        }else{
            checkBox20.setChecked(false);
        }
        // On Click Listener
        checkBox20.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox20.isChecked()) {
                    edDia20.putBoolean("R2dia20", true);
                    edDia20.apply();
                } else{
                    edDia20.putBoolean("R2dia20", false);
                    edDia20.apply();
                }

            }
        });

        //Veintiuno
        checkBox21= (CircleCheckBox) findViewById(R.id.circle_check_box_21);
        // From day twenty-one on the pattern is unchanged: the number in the view id, the field
        // name and the key move together.
        SharedPreferences spDia21= getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia21= spDia21.edit();
        if (spDia21.contains("R2dia21") && spDia21.getBoolean("R2dia21", false)) {
            checkBox21.setChecked(true);
        }else{
            checkBox21.setChecked(false);
        }
        // On Click Listener
        checkBox21.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox21.isChecked()) {
                    edDia21.putBoolean("R2dia21", true);
                    edDia21.apply();
                } else{
                    edDia21.putBoolean("R2dia21", false);
                    edDia21.apply();
                }

            }
        });

        //Veintidós
        checkBox22= (CircleCheckBox) findViewById(R.id.circle_check_box_22);
        SharedPreferences spDia22 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia22= spDia22.edit();
        if (spDia22.contains("R2dia22") && spDia22.getBoolean("R2dia22", false)) {
            checkBox22.setChecked(true);
        }else{
            checkBox22.setChecked(false);
        }
        // On Click Listener
        checkBox22.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox22.isChecked()) {
                    edDia22.putBoolean("R2dia22", true);
                    edDia22.apply();
                } else{
                    edDia22.putBoolean("R2dia22", false);
                    edDia22.apply();
                }

            }
        });

        //Veintitres
        checkBox23 = (CircleCheckBox) findViewById(R.id.circle_check_box_23);
        SharedPreferences spDia23 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia23 = spDia23.edit();
        if (spDia23.contains("R2dia23") && spDia23.getBoolean("R2dia23", false)) {
            checkBox23.setChecked(true);
        }else{
            checkBox23.setChecked(false);
        }
        // On Click Listener
        checkBox23.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox23.isChecked()) {
                    edDia23.putBoolean("R2dia23", true);
                    edDia23.apply();
                } else{
                    edDia23.putBoolean("R2dia23", false);
                    edDia23.apply();
                }

            }
        });

        //Veinticuatro
        checkBox24= (CircleCheckBox) findViewById(R.id.circle_check_box_24);
        SharedPreferences spDia24= getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia24 = spDia24.edit();
        // Day twenty-four, a rest row, uses "R2dia24".
        if (spDia24.contains("R2dia24") && spDia24.getBoolean("R2dia24", false)) {
            checkBox24.setChecked(true);
        }else{
            checkBox24.setChecked(false);
        }
        // On Click Listener
        checkBox24.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox24.isChecked()) {
                    edDia24.putBoolean("R2dia24", true);
                    edDia24.apply();
                } else{
                    edDia24.putBoolean("R2dia24", false);
                    edDia24.apply();
                }

            }
        });

        //Veinticinco
        checkBox25 = (CircleCheckBox) findViewById(R.id.circle_check_box_25);
        SharedPreferences spDia25 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia25= spDia25.edit();
        if (spDia25.contains("R2dia25") && spDia25.getBoolean("R2dia25", false)) {
            checkBox25.setChecked(true);
        }else{
            checkBox25.setChecked(false);
        }
        // On Click Listener
        checkBox25.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox25.isChecked()) {
                    edDia25.putBoolean("R2dia25", true);
                    edDia25.apply();
                } else{
                    edDia25.putBoolean("R2dia25", false);
                    edDia25.apply();
                }

            }
        });

        //Veintiseis
        checkBox26= (CircleCheckBox) findViewById(R.id.circle_check_box_26);
        SharedPreferences spDia26 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia26 = spDia26.edit();
        if (spDia26.contains("R2dia26") && spDia26.getBoolean("R2dia26", false)) {
            checkBox26.setChecked(true);
        }else{
            checkBox26.setChecked(false);
        }
        // On Click Listener
        checkBox26.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox26.isChecked()) {
                    edDia26.putBoolean("R2dia26", true);
                    edDia26.apply();
                } else{
                    edDia26.putBoolean("R2dia26", false);
                    edDia26.apply();
                }

            }
        });

        //Veintisiete
        checkBox27 = (CircleCheckBox) findViewById(R.id.circle_check_box_27);
        SharedPreferences spDia27 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia27 = spDia27.edit();
        // Day twenty-seven is restored from "R2dia27". Its row opens a day screen with no
        // interstitial, which has no effect on this box.
        if (spDia27.contains("R2dia27") && spDia27.getBoolean("R2dia27", false)) {
            checkBox27.setChecked(true);
        }else{
            checkBox27.setChecked(false);
        }
        // On Click Listener
        checkBox27.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox27.isChecked()) {
                    edDia27.putBoolean("R2dia27", true);
                    edDia27.apply();
                } else{
                    edDia27.putBoolean("R2dia27", false);
                    edDia27.apply();
                }

            }
        });

        //Veintiocho
        checkBox28 = (CircleCheckBox) findViewById(R.id.circle_check_box_28);
        SharedPreferences spDia28 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia28 = spDia28.edit();
        // Day twenty-eight, the last rest row, uses "R2dia28".
        if (spDia28.contains("R2dia28") && spDia28.getBoolean("R2dia28", false)) {
            checkBox28.setChecked(true);
        }else{
            checkBox28.setChecked(false);
        }
        // On Click Listener
        checkBox28.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox28.isChecked()) {
                    edDia28.putBoolean("R2dia28", true);
                    edDia28.apply();
                } else{
                    edDia28.putBoolean("R2dia28", false);
                    edDia28.apply();
                }

            }
        });

        //Veintinueve
        checkBox29= (CircleCheckBox) findViewById(R.id.circle_check_box_29);
        SharedPreferences spDia29= getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia29= spDia29.edit();
        if (spDia29.contains("R2dia29") && spDia29.getBoolean("R2dia29", false)) {
            checkBox29.setChecked(true);
        }else{
            checkBox29.setChecked(false);
        }
        // On Click Listener
        checkBox29.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox29.isChecked()) {
                    edDia29.putBoolean("R2dia29", true);
                    edDia29.apply();
                } else{
                    edDia29.putBoolean("R2dia29", false);
                    edDia29.apply();
                }

            }
        });

        //Treinta
        checkBox30 = (CircleCheckBox) findViewById(R.id.circle_check_box_30);
        SharedPreferences spDia30 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor edDia30 = spDia30.edit();
        // The last box reads "R2dia30". Nothing here loops over a count, so a plan with more days
        // would need a new view id, field and key written out in the same way.
        if (spDia30.contains("R2dia30") && spDia30.getBoolean("R2dia30", false)) {
            checkBox30.setChecked(true);
        }else{
            checkBox30.setChecked(false);
        }
        // On Click Listener
        checkBox30.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox30.isChecked()) {
                    edDia30.putBoolean("R2dia30", true);
                    // Each toggle writes only this box's key, so the other twenty-nine values in
                    // "spWords" stay as they were.
                    edDia30.apply();
                } else{
                    edDia30.putBoolean("R2dia30", false);
                    edDia30.apply();
                }

            }
        });
    }

    /**
     * Picks the action bar menu by subscription: main_pro when the monthly flag is true, main
     * otherwise. The flag is read when the menu is built, so a flag changed while this screen is
     * open appears only after the menu is built again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Which resource is inflated depends on the monthly flag. The nested biyearly and
            // yearly checks run only inside that branch.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // When the monthly flag is false, the standard menu from R.menu.main is used.
            getMenuInflater().inflate(R.menu.main, menu);
        }


        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each id check is a separate if rather than an else-if. Branches that do not return fall
        // through to the later checks and finally to the superclass.
        int id = item.getItemId();

        // Share sends plain text holding the app's store listing address through ACTION_SEND. The
        // chooser titled "Share with" lets the user pick any app that accepts text, and returning
        // true marks the item as handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }

        // Opens the subscription screen. This branch does not return, so control goes on through
        // the checks below and ends in super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);


        }

        // Opens a developer page address with ACTION_VIEW, which leaves it to an installed app
        // that handles such links. Like the branch above, it does not return.
        if (id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate arrives here. Finishing returns to whatever screen
        // started this one, and the log line records the tap under the tag "ActionBar".
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        // Ids not handled above, and the branches that did not return, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches a row tap by view id. A day row first opens its R2Dia screen and then, if the
     * monthly flag is false, shows the interstitial over it. Rest rows 4, 8, 12, 16, 20, 24 and 28
     * open DescansoActivity with no ad check. Example: with monthly false, tapping Button5 starts
     * R2Dia5Activityy and then calls show; with monthly true, the same tap only starts the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.Button1:
                // Day one's screen is started before the ad decision, so the day opens whether or
                // not an ad follows.
                Intent intent1 = new Intent(this, R2Dia1Activityy.class);
                startActivity(intent1);
                // As with the banner, only the monthly flag decides here. When it is true nothing
                // happens, whatever the other two flags are; when it is false the ad is shown.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    // Called right after startActivity, so the interstitial appears on top of the
                    // day that was just opened. After the user closes it, the listener set in
                    // onCreate requests the next ad.
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button2:
                Intent intent2 = new Intent(this, R2Dia2Activityy.class);
                startActivity(intent2);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button3:
                Intent intent3 = new Intent(this, R2Dia3Activityy.class);
                startActivity(intent3);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button4:
                // Row four is a rest day. It always opens DescansoActivity and never looks at the
                // subscription flags or the interstitial.
                Intent next = new Intent(this, DescansoActivity.class);
                startActivity(next);
                break;

            case  R.id.Button5:
                Intent intent5 = new Intent(this, R2Dia5Activityy.class);
                startActivity(intent5);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button6:
                Intent intent6 = new Intent(this, R2Dia6Activityy.class);
                startActivity(intent6);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button7:
                Intent intent7 = new Intent(this, R2Dia7Activityy.class);
                startActivity(intent7);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button8:
                // Row eight goes straight to the rest screen, like row four.
                Intent intent8= new Intent(this, DescansoActivity.class);
                startActivity(intent8);
                break;

            case  R.id.Button9:
                Intent intent9 = new Intent(this, R2Dia9Activityy.class);
                startActivity(intent9);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button10:
                // Day ten follows the same day-row pattern. The only per-row differences are the
                // target class and the local intent name.
                Intent intent10 = new Intent(this, R2Dia10Activityy.class);
                startActivity(intent10);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button11:
                Intent intent11 = new Intent(this, R2Dia11Activityy.class);
                startActivity(intent11);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button12:
                Intent intent12= new Intent(this, DescansoActivity.class);
                startActivity(intent12);
                break;

            case  R.id.Button13:
                Intent intent13 = new Intent(this, R2Dia13Activityy.class);
                startActivity(intent13);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button14:
                Intent intent14= new Intent(this, R2Dia14Activityy.class);
                startActivity(intent14);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button15:
                Intent intent15 = new Intent(this, R2Dia15Activityy.class);
                startActivity(intent15);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button16:
                // Sixteen is another rest row that goes straight to DescansoActivity.
                Intent intent16 = new Intent(this, DescansoActivity.class);
                startActivity(intent16);
                break;

            case  R.id.Button17:
                Intent intent17 = new Intent(this, R2Dia17Activityy.class);
                startActivity(intent17);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button18:
                Intent intent18 = new Intent(this, R2Dia18Activityy.class);
                startActivity(intent18);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button19:
                Intent intent19 = new Intent(this, R2Dia19Activityy.class);
                startActivity(intent19);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button20:
                Intent intent20 = new Intent(this, DescansoActivity.class);
                startActivity(intent20);
                break;

            case  R.id.Button21:
                Intent intent21 = new Intent(this, R2Dia21Activityy.class);
                startActivity(intent21);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button22:
                Intent intent22= new Intent(this, R2Dia22Activityy.class);
                startActivity(intent22);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button23:
                Intent intent23= new Intent(this, R2Dia23Activityy.class);
                startActivity(intent23);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button24:
                Intent intent24= new Intent(this, DescansoActivity.class);
                startActivity(intent24);
                break;

            case  R.id.Button25:
                Intent intent25= new Intent(this, R2Dia25Activityy.class);
                startActivity(intent25);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button26:
                Intent intent26= new Intent(this, R2Dia26Activityy.class);
                startActivity(intent26);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            // Row twenty-seven opens its day screen with no subscription check and no interstitial
            // call, unlike the other day rows, so this tap never shows an ad.
            case  R.id.Button27:
                Intent intent27= new Intent(this, R2Dia27Activityy.class);
                startActivity(intent27);
                break;

            case  R.id.Button28:
                // Row twenty-eight is the last rest row.
                Intent intent28= new Intent(this, DescansoActivity.class);
                startActivity(intent28);
                break;

            case  R.id.Button29:
                Intent intent29= new Intent(this, R2Dia29Activityy.class);
                startActivity(intent29);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case  R.id.Button30:
                // The final day keeps the same order: start the screen, then show the ad when the
                // monthly flag is false.
                Intent intent30= new Intent(this, R2Dia30Activityy.class);
                startActivity(intent30);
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
     * Builds a banner request that registers the test device and loads it into the layout's
     * AdView. onCreate calls this only when the monthly flag is false, so subscribers never reach
     * it.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The request carries only the test device registration and no other targeting.
        mBottomBanner.loadAd(adRequest);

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
     * The banner follows the activity lifecycle: resume, pause and destroy are passed on after the
     * superclass call in each case.
     */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate, which yields null when no view has
        // that id, hence the check before each forwarded call.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // pause stops any extra processing the AdView does while this screen is not in the
        // foreground, until onResume resumes it.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // destroy releases the banner's resources. The activity is ending at this point, so the
        // view is not used again afterwards.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request with the test device and loads it into the single interstitial. It is
     * called once from onCreate and again from the listener after each close, so every load
     * follows either setup or a finished display.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd returns at once. The ad arrives asynchronously and is then ready for a later show
        // call from onClick.
        mInterstitialAd.loadAd(adRequest);


    }
}
