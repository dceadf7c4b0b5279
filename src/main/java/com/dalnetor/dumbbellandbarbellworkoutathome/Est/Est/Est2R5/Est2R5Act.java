/*
 * Shows one workout routine as a list of ten exercise rows, each opening its own exercise screen
 * and each paired with a round checkbox whose ticked state survives restarts. Subscription flags
 * from the MyPrfDB preference file decide whether the bottom banner ad is loaded and which options
 * menu is inflated. Checkbox state lives in a separate preference file, spWords, as one boolean
 * per exercise under the keys Est2R5R1 to Est2R5R10. Those booleans are read back in onCreate and
 * written whenever a box changes. The banner's pause, resume and destroy calls follow the activity
 * lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R.Est2R5R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Serves as the click listener for all ten exercise rows, so onClick must tell them apart by view
 * id.
 */
public class Est2R5Act extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolBar;
    /**
     * Name of the preference file that holds the subscription flags, keyed by product id; mode 0
     * passed with it is MODE_PRIVATE.
     */
    public static final String PREF_FILE ="MyPrfDB";
    /**
     * t_musculo and t_nEjercicios are both given the fixed text "10" in onCreate, and t_Titulo
     * gets the routine title string.
     */
    TextView t_musculo, t_nEjercicios, t_Titulo;

    /**
     * Uses the application context, so the same file is opened whichever screen asks for it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a fresh editor on each call; a caller must chain its put and commit on the returned
     * editor, or the change is never written.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // get Subscribe item value from shared pref
    public boolean getSubscribeItemValueFromPref(String productId) {
        // A product id never stored reads as false, so a fresh install counts as unsubscribed and
        // gets the ad banner and the plain menu.
        return getPreferenceObject().getBoolean(productId, false);
    }

    // set Subscribe item value to shared pref
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes to disk synchronously before returning, unlike the apply calls used for
        // the checkboxes below.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    /**
     * Found in onCreate and kept so the lifecycle methods can pause, resume and destroy the same
     * view.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to register this device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Ten clickable rows, one per exercise; Button1 to Button10 map in order to the screens
     * Est2R5R1 to Est2R5R10 in onClick.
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
     * One checkbox per exercise row; checkBox goes with key Est2R5R1 and checkBoxN with key
     * Est2R5RN.
     */
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    CircleCheckBox checkBox3;
    CircleCheckBox checkBox4;
    CircleCheckBox checkBox5;
    CircleCheckBox checkBox6;
    CircleCheckBox checkBox7;
    CircleCheckBox checkBox8;
    CircleCheckBox checkBox9;
    CircleCheckBox checkBox10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every id looked up below; if one is missing, findViewById returns
        // null and the next call on it throws.
        setContentView(R.layout.activity_est1_detalle);

        // The banner is found before the subscription check so that either branch can act on it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and
        // never loaded; the inner checks only hide it again. When it is false the banner is
        // loaded, whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // used, or that call returns null here.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Shows the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.est2_rutina_5);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        t_musculo.setText("10");
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");
        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.est2_rutina_5);
        // The header image is routine specific, while the muscle image is set to a shared
        // drawable.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.est2_rutina_5);
        ImageView imageMusculo = (ImageView) findViewById(R.id.imageMusculo);
        imageMusculo.setImageResource(R.drawable.espacio);

        // Every row gets this activity as its listener, so any tap lands in onClick.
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
        Button10 =  (LinearLayout) findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

        // For each box the saved value is restored first and the listener attached after. Because
        // no listener exists yet, these setChecked calls cannot write back to the preferences.
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // spWords is a different file from PREF_FILE, so exercise progress and subscription flags
        // never share keys.
        SharedPreferences sp = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor1 = sp.edit();
        // A missing key and a stored false both leave the box unchecked; for example, on a first
        // launch Est2R5R1 is absent, so the box starts empty.
        if(sp.contains("Est2R5R1")){
            if(sp.getBoolean("Est2R5R1",false)){
                checkBox.setChecked(true);
            }else{
                checkBox.setChecked(false);
            }
        }else{
            checkBox.setChecked(false);
        }
        // The editor is captured from onCreate and reused for every change this box makes while
        // the activity lives.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the box's own state rather than the isChecked argument, then stores it
                // under the same key that was read at startup.
                if (checkBox.isChecked()) {
                    editor1.putBoolean("Est2R5R1",true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so a quick return to this screen already sees the new value.
                    editor1.apply();
                } else {
                    editor1.putBoolean("Est2R5R1",false);
                    editor1.apply();
                }
            }
        });

        // Same restore-then-listen pattern as the first box, here under key Est2R5R2.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences spr = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = spr.edit();
        if(spr.contains("Est2R5R2")){
            if(spr.getBoolean("Est2R5R2",false)){
                checkBox2.setChecked(true);
            }else{
                checkBox2.setChecked(false);
            }
        }else{
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("Est2R5R2",true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("Est2R5R2",false);
                    editor2.apply();
                }
            }
        });

        // Same pattern under key Est2R5R3; the key string must match in the contains check, the
        // read and both writes, or the state will not round trip.
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences Spr3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = Spr3.edit();
        if(Spr3.contains("Est2R5R3")){
            if(Spr3.getBoolean("Est2R5R3",false)){
                checkBox3.setChecked(true);
            }else{
                checkBox3.setChecked(false);
            }
        }else{
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("Est2R5R3",true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("Est2R5R3",false);
                    editor3.apply();
                }
            }
        });

        // Same pattern under key Est2R5R4.
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences sp4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sp4.edit();
        if(sp4.contains("Est2R5R4")){
            if(sp4.getBoolean("Est2R5R4",false)){
                checkBox4.setChecked(true);
            }else{
                checkBox4.setChecked(false);
            }
        }else{
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("Est2R5R4",true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("Est2R5R4",false);
                    editor4.apply();
                }
            }
        });

        // Same pattern under key Est2R5R5.
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences sp5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sp5.edit();
        if(sp5.contains("Est2R5R5")){
            if(sp5.getBoolean("Est2R5R5",false)){
                checkBox5.setChecked(true);
            }else{
                checkBox5.setChecked(false);
            }
        }else{
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("Est2R5R5",true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("Est2R5R5",false);
                    editor5.apply();
                }
            }
        });
        // Same pattern under key Est2R5R6.
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences sp6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sp6.edit();
        if(sp6.contains("Est2R5R6")){
            if(sp6.getBoolean("Est2R5R6",false)){
                checkBox6.setChecked(true);
            }else{
                checkBox6.setChecked(false);
            }
        }else{
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("Est2R5R6",true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("Est2R5R6",false);
                    editor6.apply();
                }
            }
        });
        // Same pattern under key Est2R5R7.
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences sp7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sp7.edit();
        if(sp7.contains("Est2R5R7")){
            if(sp7.getBoolean("Est2R5R7",false)){
                checkBox7.setChecked(true);
            }else{
                checkBox7.setChecked(false);
            }
        }else{
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("Est2R5R7",true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("Est2R5R7",false);
                    editor7.apply();
                }
            }
        });
        // Same pattern under key Est2R5R8.
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences sp8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sp8.edit();
        if(sp8.contains("Est2R5R8")){
            if(sp8.getBoolean("Est2R5R8",false)){
                checkBox8.setChecked(true);
            }else{
                checkBox8.setChecked(false);
            }
        }else{
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("Est2R5R8",true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("Est2R5R8",false);
                    editor8.apply();
                }
            }
        });
        // Same pattern under key Est2R5R9.
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences sp9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sp9.edit();
        if(sp9.contains("Est2R5R9")){
            if(sp9.getBoolean("Est2R5R9",false)){
                checkBox9.setChecked(true);
            }else{
                checkBox9.setChecked(false);
            }
        }else{
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("Est2R5R9",true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("Est2R5R9",false);
                    editor9.apply();
                }
            }
        });
        // Same pattern under key Est2R5R10, the last of the ten exercises.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences sp10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sp10.edit();
        if(sp10.contains("Est2R5R10")){
            if(sp10.getBoolean("Est2R5R10",false)){
                checkBox10.setChecked(true);
            }else{
                checkBox10.setChecked(false);
            }
        }else{
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox10.isChecked()) {
                    editor10.putBoolean("Est2R5R10",true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("Est2R5R10",false);
                    editor10.apply();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // As with the banner, only the monthly flag picks between main_pro and main; when all
            // three flags are true, main_pro is inflated three times into the same menu.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the menu visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The checks below compare this id in turn; the share and home branches return, and the
        // others continue to the later checks.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // ACTION_SEND with a plain-text body lets any app that accepts text handle the share,
            // picked through a chooser.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }
        // Opens the subscription screen, whose product ids feed the flags read in onCreate and
        // onCreateOptionsMenu.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);

        }
        if (id == R.id.otrasapps) {
            // ACTION_VIEW with a web address leaves it to the system to open a browser or a
            // matching app.
            Intent browse5calidadalimentaria = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(browse5calidadalimentaria);
        }

        // The toolbar's up arrow behaves like the back button and returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }


        // Ids matched by none of the returning branches fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }


    //Programamos los onClic de los ejercicios
    @Override
    public void onClick(View view) {

        // Each case starts the exercise screen that matches the tapped row. An id outside the ten
        // cases does nothing.
        switch (view.getId()) {

            case R.id.Button1:
                Intent i = new Intent(this, Est2R5R1.class);
                startActivity(i);
                break;
            case R.id.Button2:
                Intent i2 = new Intent(this, Est2R5R2.class);
                startActivity(i2);
                break;
            case R.id.Button3:
                Intent i3 = new Intent(this, Est2R5R3.class);
                startActivity(i3);
                break;
            case R.id.Button4:
                Intent i4 = new Intent(this, Est2R5R4.class);
                startActivity(i4);
                break;
            case R.id.Button5:
                Intent i5 = new Intent(this, Est2R5R5.class);
                startActivity(i5);
                break;
            case R.id.Button6:
                Intent i6 = new Intent(this, Est2R5R6.class);
                startActivity(i6);
                break;
            case R.id.Button7:
                Intent i7 = new Intent(this, Est2R5R7.class);
                startActivity(i7);
                break;
            case R.id.Button8:
                Intent i8 = new Intent(this, Est2R5R8.class);
                startActivity(i8);
                break;
            case R.id.Button9:
                Intent i9 = new Intent(this, Est2R5R9.class);
                startActivity(i9);
                break;
            case R.id.Button10:
                Intent i10 = new Intent(this, Est2R5R10.class);
                startActivity(i10);
                break;

        }
    }

    /**
     * Called only when the monthly flag is false, so subscribed users never request an ad.
     */
    private void setUpBottomBanner() {
        // The request includes the test device id, so ads shown on that device are marked as test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load results and closes cause no further action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The null check keeps resume from failing if the layout lacks the banner. A banner hidden
        // for subscribers is still resumed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        // The banner is paused after the activity, matching the resume order above.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroying the banner releases its ad resources when the activity ends; the same null
        // guard applies.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
