/*
 * Shows one workout-plan screen: a header, nine tappable rows that each open an exercise or rest
 * screen, and nine circular check boxes whose checked state is saved in the "spWords" preferences
 * under the keys ClaseB_8_1 to ClaseB_8_9. A boolean subscription flag read from the "MyPrfDB"
 * preferences decides whether the bottom banner ad loads, which options menu is inflated, and
 * whether an interstitial ad is shown after a row is tapped. onCreate wires every view and
 * listener; the menu callbacks, onClick and the ad lifecycle overrides then work on that state.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_7.Clase8ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Acts as the single click listener for all nine rows, so onClick tells them apart by view id.
 */
public class ClaseB_8Activity extends AppCompatActivity implements View.OnClickListener {

    TextView t_level;
    TextView t_nEjercicios;
    TextView t_Titulo;
    private Toolbar mToolBar;

    /**
     * Passed to addTestDevice in both ad requests built below, so the banner and the interstitial
     * share the same test-device setting.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Assigned in onCreate whether or not the banner is shown, so the lifecycle overrides at the
     * end always forward to it.
     */
    private AdView mBottomBanner;
    /**
     * Reloaded each time it is closed, so a later row tap can show a fresh ad.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Holds the subscription flags; the check-box marks go to the separate "spWords" file instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; the application context is used, so the same file is reached from
     * any screen.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, so every save starts with no other pending edits.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key was never stored, so a user with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SUBSCRIBE_ITEM_KEY) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(SUBSCRIBE_ITEM_KEY, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this returns; its boolean result
     * is ignored.
     */
    public void saveSubscribeItemValueToPref(String SUBSCRIBE_ITEM_KEY, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(SUBSCRIBE_ITEM_KEY, value).commit();
    }

    //SUBSCRIPCIÓN

    LinearLayout
            Button1, Button2, Button3, Button4, Button5,
            Button6, Button7, Button8,Button9, Button10,
            Button11, Button12, Button13, Button14, Button15,
            Button16, Button17, Button18, Button19,Button20,
            Button21, Button22, Button23, Button24, Button25,
            Button26, Button27, Button28, Button29,Button30;


    // CHECK BOXES

    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5,
            checkBox6, checkBox7, checkBox8, checkBox9, checkBox10,
            checkBox11, checkBox12, checkBox13, checkBox14, checkBox15,
            checkBox16, checkBox17, checkBox18, checkBox19, checkBox20,
            checkBox21, checkBox22, checkBox23, checkBox24, checkBox25,
            checkBox26, checkBox27, checkBox28, checkBox29, checkBox30;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view looked up below must exist in this layout, or the findViewById casts return
        // null and the following setter calls throw.
        setContentView(R.layout.activity_clase_detalle_7);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is already hidden
        // by the first branch, and the nested biyearly and yearly checks set the same GONE state
        // again. When it is false the banner is requested and shown.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }else{
            setUpBottomBanner();}

        // Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources, so it can differ per build without code
        // changes.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requesting a new ad in onAdClosed keeps one loaded after each show; without it only the
        // first tap could display an interstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts the first load now so an ad may already be ready by the time the user taps a row.
        requestNewInterstitial();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // Setup Toolbar as the SupportActionBar ;)
        setSupportActionBar(mToolBar);
        // Safe to dereference because setSupportActionBar was called just above; the up arrow it
        // enables is handled in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.clases_b_08);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.Desc_clases_b_08);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The literal matches the nine rows wired below; changing the row count means changing
        // this text too.
        t_nEjercicios.setText("9");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.clases_b_08);

        ImageView header = (ImageView) findViewById(R.id.image);
        header.setImageResource(R.drawable.clases_b_08);



        // Btn 1

        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // All rows share this activity as listener, so a new row also needs a case in onClick
        // keyed by its view id.
        Button1.setOnClickListener(this);

        // Btn 2

        Button2 = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        // Btn 3

        Button3 = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        // Btn 4

        Button4 = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        // Btn 5

        Button5 = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        // Btn 6

        Button6 = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        // Btn 7

        Button7 = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        // Btn 8

        Button8 = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        // Btn 9

        Button9 = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        //CHECK CIRCLE

        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // All nine check boxes read and write this one "spWords" file, each under its own key, so
        // marks from other plans in the same file are left untouched.
        SharedPreferences spWords = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor1 = spWords.edit();
        // getBoolean with a false default already returns false for a missing key, so the contains
        // check leaves the result unchanged; an unsaved box starts unchecked.
        if (spWords.contains("ClaseB_8_1") && spWords.getBoolean("ClaseB_8_1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The listener reads checkBox.isChecked() rather than the isChecked argument, then stores
        // true or false under ClaseB_8_1; apply writes in the background, so the change lands on
        // disk after the callback returns.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()){
                    editor1.putBoolean("ClaseB_8_1", true);
                    editor1.apply();
                }else{
                    editor1.putBoolean("ClaseB_8_1", false);
                    editor1.apply();
                }
            }
        });


        //CHECK-BOX 2

        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        // Same pattern as the first box, here for key ClaseB_8_2; the editor is final so the
        // anonymous listener can capture it.
        SharedPreferences spWords2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = spWords2.edit();
        if (spWords2.contains("ClaseB_8_2") && spWords2.getBoolean("ClaseB_8_2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()){
                    editor2.putBoolean("ClaseB_8_2", true);
                    editor2.apply();
                }else{
                    editor2.putBoolean("ClaseB_8_2", false);
                    editor2.apply();
                }
            }
        });


        //CHECK-BOX 3

        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        // Third box, key ClaseB_8_3, restored on start and saved on every toggle.
        SharedPreferences spWords3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = spWords3.edit();
        if (spWords3.contains("ClaseB_8_3") && spWords3.getBoolean("ClaseB_8_3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()){
                    editor3.putBoolean("ClaseB_8_3", true);
                    editor3.apply();
                }else{
                    editor3.putBoolean("ClaseB_8_3", false);
                    editor3.apply();
                }
            }
        });


        //CHECK-BOX 4

        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        // Fourth box, key ClaseB_8_4, same read-then-listen order: the saved state is applied
        // before the listener is attached.
        SharedPreferences spWords4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = spWords4.edit();
        if (spWords4.contains("ClaseB_8_4") && spWords4.getBoolean("ClaseB_8_4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()){
                    editor4.putBoolean("ClaseB_8_4", true);
                    editor4.apply();
                }else{
                    editor4.putBoolean("ClaseB_8_4", false);
                    editor4.apply();
                }
            }
        });


        //CHECK-BOX 5

        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        // Fifth box, key ClaseB_8_5.
        SharedPreferences spWords5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = spWords5.edit();
        if (spWords5.contains("ClaseB_8_5") && spWords5.getBoolean("ClaseB_8_5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()){
                    editor5.putBoolean("ClaseB_8_5", true);
                    editor5.apply();
                }else{
                    editor5.putBoolean("ClaseB_8_5", false);
                    editor5.apply();
                }
            }
        });


        //CHECK-BOX 6

        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        // Sixth box, key ClaseB_8_6.
        SharedPreferences spWords6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = spWords6.edit();
        if (spWords6.contains("ClaseB_8_6") && spWords6.getBoolean("ClaseB_8_6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()){
                    editor6.putBoolean("ClaseB_8_6", true);
                    editor6.apply();
                }else{
                    editor6.putBoolean("ClaseB_8_6", false);
                    editor6.apply();
                }
            }
        });


        //CHECK-BOX 7

        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        // Seventh box, key ClaseB_8_7.
        SharedPreferences spWords7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = spWords7.edit();
        if (spWords7.contains("ClaseB_8_7") && spWords7.getBoolean("ClaseB_8_7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()){
                    editor7.putBoolean("ClaseB_8_7", true);
                    editor7.apply();
                }else{
                    editor7.putBoolean("ClaseB_8_7", false);
                    editor7.apply();
                }
            }
        });


        //CHECK-BOX 8

        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        // Eighth box, key ClaseB_8_8.
        SharedPreferences spWords8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = spWords8.edit();
        if (spWords8.contains("ClaseB_8_8") && spWords8.getBoolean("ClaseB_8_8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()){
                    editor8.putBoolean("ClaseB_8_8", true);
                    editor8.apply();
                }else{
                    editor8.putBoolean("ClaseB_8_8", false);
                    editor8.apply();
                }
            }
        });


        //CHECK-BOX 9

        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        // Ninth box, key ClaseB_8_9; a tenth row would need its own view id, key and listener
        // block like these.
        SharedPreferences spWords9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = spWords9.edit();
        if (spWords9.contains("ClaseB_8_9") && spWords9.getBoolean("ClaseB_8_9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()){
                    editor9.putBoolean("ClaseB_8_9", true);
                    editor9.apply();
                }else{
                    editor9.putBoolean("ClaseB_8_9", false);
                    editor9.apply();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The resource is chosen by the monthly flag: main_pro when it is true, main when it is
        // false. Returning true makes the inflated menu show.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);}
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);}

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share sends plain text through a chooser and returns true, marking the event as handled.
        if (id == R.id.action_share) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        // This branch and the next do not return, so after starting their screens control still
        // reaches the home check and then the superclass call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(ClaseB_8Activity.this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent secondintent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(secondintent1);
        }
        int id1 = item.getItemId();

        // The toolbar up arrow reports android.R.id.home and is routed to the same back handling
        // as the system back key.
        if (id1 == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Back does not return to the previous screen on the stack; it rebuilds the main screen
     * instead.
     */
    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity, so the MainActivity started next becomes the new base and back from it leaves
        // the app.
        finishAffinity();
        startActivity(new Intent(ClaseB_8Activity.this, MainActivity.class));

    }

    @Override
    public void onClick(View v) {
        // Rows map to screens in order, with rests in between: Button1 to Button3 open Entreno1 to
        // Entreno3, Button4 and Button8 open DescansoActivity, and Button5, Button6, Button7 and
        // Button9 open Entreno4, Entreno5, Entreno6 and Entreno7.
        switch (v.getId())
        {
            case R.id.Button1:
                // The exercise screen is started first and the interstitial is shown afterwards,
                // but only when the monthly flag is false; the nested biyearly and yearly checks
                // lead to empty blocks, so they change nothing.
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno1.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else{ mInterstitialAd.show();}
                break;
            case R.id.Button2:
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno2.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else{ mInterstitialAd.show();}
                break;
            case R.id.Button3:
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno3.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else{ mInterstitialAd.show();}
                break;
            case R.id.Button4:
                // Rest rows never show an interstitial, whatever the subscription flags say.
                startActivity(new Intent(ClaseB_8Activity.this, DescansoActivity.class));
                break;
            case R.id.Button5:
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno4.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else{ mInterstitialAd.show();}
                break;
            case R.id.Button6:
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno5.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else{ mInterstitialAd.show();}
                break;
            case R.id.Button7:
                // Unlike the other exercise rows, this one opens Entreno6 without any interstitial
                // check.
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno6.class));
                break;
            case R.id.Button8:
                startActivity(new Intent(ClaseB_8Activity.this, DescansoActivity.class));
                break;
            case R.id.Button9:
                startActivity(new Intent(ClaseB_8Activity.this, Clase8ActivityEntreno7.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                }else{ mInterstitialAd.show();}
                break;
        }
    }


    /**
     * Only called when the monthly flag is false, so subscribers never send a banner request.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The load starts before the listener below is attached; both of its callbacks are empty,
        // so the banner behaves the same with or without it.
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
     * Forwarding resume, pause and destroy to the AdView lets it restart, suspend and release its
     * work in step with this activity; the null checks cover a missing banner view in the layout.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pausing here stops banner activity while the screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroy releases the banner once the activity ends; the interstitial has no matching call
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time, with the same test-device setting as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Called from onCreate and from onAdClosed, so each show is followed by the next load.
        mInterstitialAd.loadAd(adRequest2);
    }

}
