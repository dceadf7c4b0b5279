/*
 * Shows a thirty-row routine screen where each row opens a day screen or a shared rest screen, and
 * a round checkbox beside each row records whether that day is done. onCreate wires everything in
 * one pass: it reads subscription flags from the MyPrfDB preferences to hide or load the bottom
 * banner, prepares an interstitial ad, fills the toolbar and header, binds the thirty row layouts
 * to onClick, and restores each checkbox from the spWords preferences before attaching a listener
 * that writes changes back. onClick then starts the chosen screen and, when the monthly flag is
 * false, also shows the interstitial for most rows. The options menu and the banner lifecycle
 * methods reuse the same flags and banner field.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia10Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia11Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia13Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia14Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia15Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia17Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia18Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia19Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia1Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia21Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia22Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia23Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia25Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia26Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia27Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia29Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia2Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia30Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia3Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia5Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia6Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia7Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias.R4Dia9Activityy;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity is also the click listener for all thirty rows, so every row tap arrives at the
 * single switch in onClick, which routes on the tapped view's id.
 */
public class Rutina10Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Installed as the support action bar in onCreate; its home button is the android.R.id.home
     * item handled in onOptionsItemSelected.
     */
    private Toolbar mToolBar;

    /**
     * Tappable rows found by ids Button1 to Button30; the field number, the layout id and the case
     * in onClick all use the same number, so row N always starts the screen chosen by case N.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    LinearLayout Button3;
    /**
     * Button4 and every fourth row after it (8, 12, 16, 20, 24 and 28) open DescansoActivity in
     * onClick instead of a numbered day screen, and never trigger the interstitial.
     */
    LinearLayout Button4;
    LinearLayout Button5;
    LinearLayout Button6;
    /**
     * Button7, like Button10, starts its day screen in onClick without any subscription check or
     * interstitial.
     */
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

    /**
     * Header texts, all filled once in onCreate and never changed afterwards.
     */
    TextView t_Titulo,t_level, t_nEjercicios;

    /**
     * One round checkbox per row; the unnumbered checkBox belongs to row 1, found by
     * circle_check_box, while checkBox2 to checkBox30 use circle_check_box_2 to
     * circle_check_box_30. Each is restored from and saved to spWords under key R4dia plus its row
     * number.
     */
    CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4, checkBox5,checkBox6,
            checkBox7,checkBox8,checkBox9,checkBox10,checkBox11,checkBox12,checkBox13
            ,checkBox14,checkBox15,checkBox16,checkBox17,checkBox18,checkBox19,checkBox20
            ,checkBox21,checkBox22,checkBox23,checkBox24,checkBox25,checkBox26,checkBox27
            ,checkBox28,checkBox29,checkBox30;

    /**
     * Passed to addTestDevice on both kinds of ad request built here, the banner request in
     * setUpBottomBanner and the interstitial request in requestNewInterstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Always found in onCreate, even when hidden, so the null checks in the lifecycle methods pass
     * and resume, pause and destroy reach the view whether or not an ad was ever loaded into it.
     */
    private AdView mBottomBanner;
    /**
     * Created once per activity instance in onCreate; its close listener reloads it, so the same
     * object is reused for every row tap that shows an ad.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Preferences file holding the subscription booleans keyed by the SubsActivity ids; it is a
     * different file from spWords, which holds the checkbox states.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opened through the application context with mode 0 (private to the app), so any activity
     * asking for MyPrfDB by name reads the same stored flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so every save starts its own edit batch instead of sharing
     * pending changes with another caller.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an install that never stored a flag counts as not
     * subscribed and gets the banner and interstitials.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread, unlike the apply used by the
     * checkbox listeners below, which returns at once.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    /**
     * setContentView must run before every findViewById below, otherwise each lookup returns null
     * and the first method call on a view throws NullPointerException.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_detalle);



        // Looked up before the subscription check because both branches use it: one hides it, the
        // other loads an ad into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch: true sets the banner to GONE and loads
        // nothing; false calls setUpBottomBanner. The inner biyearly and yearly checks set the
        // same GONE value again. Example: monthly false and yearly true takes the else branch, so
        // the banner stays visible and loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }

        }else {

            // Reached only when the monthly flag is false or absent; builds the request and starts
            // the banner load.
            setUpBottomBanner();
        }

        //Inters
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        // The ad unit id comes from a string resource and is set before the first loadAd call in
        // requestNewInterstitial, which the Mobile Ads SDK needs for the request to run.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Reloading on close keeps an ad ready for the next row tap, since an interstitial that
        // has been shown cannot be shown again without a new load.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });


        // First load of the interstitial; it runs whatever the subscription flags are, though
        // onClick only shows it when the monthly flag is false.
        requestNewInterstitial();



        // Must come after setContentView; setSupportActionBar has to run before
        // getSupportActionBar, which would return null for this toolbar setup otherwise.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Same string resource as t_Titulo below, so the toolbar title and the header title always
        // match.
        getSupportActionBar().setTitle(R.string.rutina10);


        // Both header fields get the literal text 30, the same count as the thirty rows and thirty
        // checkboxes wired below.
        t_level= (TextView) findViewById(R.id.t_level);
        t_level.setText("30");

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("30");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.rutina10);


        // Header picture for this routine, set from a drawable resource rather than the layout so
        // the shared layout can serve other screens.
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_10);


        // Each row gets this activity as listener; if the layout lacked an id, findViewById would
        // return null and setOnClickListener would throw here, before any checkbox is restored.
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


        // Row 1's box; the lookup, restore and listener below are repeated almost line for line
        // for each of the thirty boxes, changing only the view id, the local variable names and
        // the key.
        checkBox = (CircleCheckBox) this.findViewById(R.id.circle_check_box);
        // spWords is opened by name with mode 0; within one process the framework hands back the
        // same SharedPreferences object for the same name, so all thirty dayPrefs locals refer to
        // one store.
        final SharedPreferences dayPrefs1 = getSharedPreferences("spWords", 0);
        // The editor is final so the anonymous listener can capture it; it lives as long as the
        // listener and is reused for every later toggle of this box.
        final SharedPreferences.Editor dayEditor1 = dayPrefs1.edit();

        // Only a stored true checks the box; a missing key and a stored false both leave it
        // unchecked. Example: on first visit R4dia1 is absent, so the box starts empty.
        if(dayPrefs1.contains("R4dia1"))
        {
            boolean checked=dayPrefs1.getBoolean("R4dia1", false);
            if (checked==true){
                checkBox.setChecked(true);
            }else  checkBox.setChecked(false);

        }else checkBox.setChecked(false);

        // The listener is attached after the restore above, so setting the restored state does not
        // write it back. It reads checkBox.isChecked() rather than the isChecked argument, then
        // stores that value under R4dia1 with apply, which updates memory at once and disk in the
        // background.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox.isChecked()){

                    dayEditor1.putBoolean("R4dia1", true);
                    dayEditor1.apply();

                } else {
                    dayEditor1.putBoolean("R4dia1", false);

                    dayEditor1.apply();
                }


            }

        });

        // Row 2 follows the row 1 pattern with circle_check_box_2 and key R4dia2; checking it
        // stores R4dia2 = true.
        checkBox2 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_2);
        final SharedPreferences dayPrefs2 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor2 = dayPrefs2.edit();

        if(dayPrefs2.contains("R4dia2"))
        {
            boolean checked=dayPrefs2.getBoolean("R4dia2", false);
            if (checked==true){
                checkBox2.setChecked(true);
            }else  checkBox2.setChecked(false);

        }else checkBox2.setChecked(false);

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox2.isChecked()){

                    dayEditor2.putBoolean("R4dia2", true);
                    dayEditor2.apply();

                } else {
                    dayEditor2.putBoolean("R4dia2", false);

                    dayEditor2.apply();
                }


            }

        });


        // Row 3 follows the same pattern; ids and keys share the row number, so circle_check_box_3
        // always pairs with R4dia3.
        checkBox3 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_3);
        final SharedPreferences dayPrefs3 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor3 = dayPrefs3.edit();

        if(dayPrefs3.contains("R4dia3"))
        {
            boolean checked=dayPrefs3.getBoolean("R4dia3", false);
            if (checked==true){
                checkBox3.setChecked(true);
            }else  checkBox3.setChecked(false);

        }else checkBox3.setChecked(false);

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox3.isChecked()){

                    dayEditor3.putBoolean("R4dia3", true);
                    dayEditor3.apply();

                } else {
                    dayEditor3.putBoolean("R4dia3", false);
                    dayEditor3.apply();
                }


            }

        });

        // Row 4's box is saved under R4dia4 even though Button4 opens the rest screen, so rest
        // rows keep their completion state under the same key scheme as the day rows.
        checkBox4 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_4);
        final SharedPreferences dayPrefs4 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor4 = dayPrefs4.edit();

        if(dayPrefs4.contains("R4dia4"))
        {
            boolean checked=dayPrefs4.getBoolean("R4dia4", false);
            if (checked==true){
                checkBox4.setChecked(true);
            }else  checkBox4.setChecked(false);

        }else checkBox4.setChecked(false);

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox4.isChecked()){

                    dayEditor4.putBoolean("R4dia4", true);
                    dayEditor4.apply();

                } else {
                    dayEditor4.putBoolean("R4dia4", false);
                    dayEditor4.apply();
                }


            }

        });

        // dayPrefs5 is the same object as dayPrefs1, so a value written through dayEditor5 is
        // visible to every other box's reads of spWords in this process.
        checkBox5 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_5);
        final SharedPreferences dayPrefs5 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor5 = dayPrefs5.edit();

        if(dayPrefs5.contains("R4dia5"))
        {
            boolean checked=dayPrefs5.getBoolean("R4dia5", false);
            if (checked==true){
                checkBox5.setChecked(true);
            }else  checkBox5.setChecked(false);

        }else checkBox5.setChecked(false);

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox5.isChecked()){

                    dayEditor5.putBoolean("R4dia5", true);
                    dayEditor5.apply();

                } else {
                    dayEditor5.putBoolean("R4dia5", false);
                    dayEditor5.apply();
                }


            }

        });

        // Row 6 box, key R4dia6.
        checkBox6 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_6);
        final SharedPreferences dayPrefs6 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor6 = dayPrefs6.edit();

        if(dayPrefs6.contains("R4dia6"))
        {
            boolean checked=dayPrefs6.getBoolean("R4dia6", false);
            if (checked==true){
                checkBox6.setChecked(true);
            }else  checkBox6.setChecked(false);

        }else checkBox6.setChecked(false);

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox6.isChecked()){

                    dayEditor6.putBoolean("R4dia6", true);
                    dayEditor6.apply();

                } else {
                    // Unchecking writes false instead of removing the key, so after a first toggle
                    // contains("R4dia6") stays true and the stored value alone decides the
                    // restored state.
                    dayEditor6.putBoolean("R4dia6", false);
                    dayEditor6.apply();
                }


            }

        });


        // Row 7 box, key R4dia7; tapping the row itself starts its day screen and does not touch
        // this key, only the checkbox writes it.
        checkBox7 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_7);
        final SharedPreferences dayPrefs7 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor7 = dayPrefs7.edit();

        if(dayPrefs7.contains("R4dia7"))
        {
            boolean checked=dayPrefs7.getBoolean("R4dia7", false);
            if (checked==true){
                checkBox7.setChecked(true);
            }else  checkBox7.setChecked(false);

        }else checkBox7.setChecked(false);

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox7.isChecked()){

                    dayEditor7.putBoolean("R4dia7", true);
                    dayEditor7.apply();

                } else {
                    dayEditor7.putBoolean("R4dia7", false);
                    dayEditor7.apply();
                }


            }

        });


        // Row 8 box, key R4dia8; Button8 is another rest row.
        checkBox8 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_8);
        final SharedPreferences dayPrefs8 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor8 = dayPrefs8.edit();

        if(dayPrefs8.contains("R4dia8"))
        {
            boolean checked=dayPrefs8.getBoolean("R4dia8", false);
            if (checked==true){
                checkBox8.setChecked(true);
            }else  checkBox8.setChecked(false);

        }else checkBox8.setChecked(false);

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox8.isChecked()){

                    dayEditor8.putBoolean("R4dia8", true);
                    dayEditor8.apply();

                } else {
                    dayEditor8.putBoolean("R4dia8", false);
                    dayEditor8.apply();
                }


            }

        });


        // Row 9 box, key R4dia9; each box has its own editor, and each editor writes only its own
        // key, so toggling one box never changes another box's stored value.
        checkBox9 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_9);
        final SharedPreferences dayPrefs9 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor9 = dayPrefs9.edit();

        if(dayPrefs9.contains("R4dia9"))
        {
            boolean checked=dayPrefs9.getBoolean("R4dia9", false);
            if (checked==true){
                checkBox9.setChecked(true);
            }else  checkBox9.setChecked(false);

        }else checkBox9.setChecked(false);

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox9.isChecked()){

                    dayEditor9.putBoolean("R4dia9", true);
                    dayEditor9.apply();

                } else {
                    dayEditor9.putBoolean("R4dia9", false);
                    dayEditor9.apply();
                }


            }

        });

        // Row 10 box; keys are the prefix plus the plain number without padding, so R4dia1 and
        // R4dia10 are distinct keys and never overwrite each other.
        checkBox10 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_10);
        final SharedPreferences dayPrefs10 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor10 = dayPrefs10.edit();

        if(dayPrefs10.contains("R4dia10"))
        {
            boolean checked=dayPrefs10.getBoolean("R4dia10", false);
            if (checked==true){
                checkBox10.setChecked(true);
            }else  checkBox10.setChecked(false);

        }else checkBox10.setChecked(false);

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox10.isChecked()){

                    dayEditor10.putBoolean("R4dia10", true);
                    dayEditor10.apply();

                } else {
                    dayEditor10.putBoolean("R4dia10", false);
                    dayEditor10.apply();
                }


            }

        });


        // Row 11 box, key R4dia11; state is read only here in onCreate, so a change made elsewhere
        // while this screen stays open shows after the activity is recreated.
        checkBox11 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_11);
        final SharedPreferences dayPrefs11 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor11 = dayPrefs11.edit();

        if(dayPrefs11.contains("R4dia11"))
        {
            boolean checked=dayPrefs11.getBoolean("R4dia11", false);
            if (checked==true){
                checkBox11.setChecked(true);
            }else  checkBox11.setChecked(false);

        }else checkBox11.setChecked(false);

        checkBox11.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox11.isChecked()){

                    dayEditor11.putBoolean("R4dia11", true);
                    dayEditor11.apply();

                } else {
                    dayEditor11.putBoolean("R4dia11", false);
                    dayEditor11.apply();
                }


            }

        });

        // Row 12 box, key R4dia12, on a rest row.
        checkBox12 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_12);
        final SharedPreferences dayPrefs12 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor12 = dayPrefs12.edit();

        if(dayPrefs12.contains("R4dia12"))
        {
            boolean checked=dayPrefs12.getBoolean("R4dia12", false);
            if (checked==true){
                checkBox12.setChecked(true);
            }else  checkBox12.setChecked(false);

        }else checkBox12.setChecked(false);

        checkBox12.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox12.isChecked()){

                    dayEditor12.putBoolean("R4dia12", true);
                    dayEditor12.apply();

                } else {
                    dayEditor12.putBoolean("R4dia12", false);
                    dayEditor12.apply();
                }


            }

        });


        // Row 13 box, key R4dia13.
        checkBox13 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_13);
        final SharedPreferences dayPrefs13 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor13 = dayPrefs13.edit();

        if(dayPrefs13.contains("R4dia13"))
        {
            boolean checked=dayPrefs13.getBoolean("R4dia13", false);
            if (checked==true){
                checkBox13.setChecked(true);
            }else  checkBox13.setChecked(false);

        }else checkBox13.setChecked(false);

        checkBox13.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox13.isChecked()){

                    dayEditor13.putBoolean("R4dia13", true);
                    dayEditor13.apply();

                } else {
                    dayEditor13.putBoolean("R4dia13", false);
                    dayEditor13.apply();
                }


            }

        });



        // Row 14 box, key R4dia14; the restored state comes from spWords alone and does not depend
        // on any subscription flag.
        checkBox14 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_14);
        final SharedPreferences dayPrefs14 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor14 = dayPrefs14.edit();

        if(dayPrefs14.contains("R4dia14"))
        {
            boolean checked=dayPrefs14.getBoolean("R4dia14", false);
            if (checked==true){
                checkBox14.setChecked(true);
            }else  checkBox14.setChecked(false);

        }else checkBox14.setChecked(false);

        checkBox14.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox14.isChecked()){

                    dayEditor14.putBoolean("R4dia14", true);
                    dayEditor14.apply();

                } else {
                    dayEditor14.putBoolean("R4dia14", false);
                    dayEditor14.apply();
                }


            }

        });


        // Row 15 box, key R4dia15.
        checkBox15 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_15);
        final SharedPreferences dayPrefs15 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor15 = dayPrefs15.edit();

        if(dayPrefs15.contains("R4dia15"))
        {
            boolean checked=dayPrefs15.getBoolean("R4dia15", false);
            if (checked==true){
                checkBox15.setChecked(true);
            }else  checkBox15.setChecked(false);

        }else checkBox15.setChecked(false);

        checkBox15.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox15.isChecked()){

                    dayEditor15.putBoolean("R4dia15", true);
                    dayEditor15.apply();

                } else {
                    dayEditor15.putBoolean("R4dia15", false);
                    dayEditor15.apply();
                }


            }

        });

        // Row 16 box, key R4dia16, on a rest row.
        checkBox16 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_16);
        final SharedPreferences dayPrefs16 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor16 = dayPrefs16.edit();

        if(dayPrefs16.contains("R4dia16"))
        {
            boolean checked=dayPrefs16.getBoolean("R4dia16", false);
            if (checked==true){
                checkBox16.setChecked(true);
            }else  checkBox16.setChecked(false);

        }else checkBox16.setChecked(false);

        checkBox16.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox16.isChecked()){

                    dayEditor16.putBoolean("R4dia16", true);
                    dayEditor16.apply();

                } else {
                    dayEditor16.putBoolean("R4dia16", false);
                    dayEditor16.apply();
                }


            }

        });


        // Row 17 box, key R4dia17.
        checkBox17 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_17);
        final SharedPreferences dayPrefs17 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor17 = dayPrefs17.edit();

        if(dayPrefs17.contains("R4dia17"))
        {
            boolean checked=dayPrefs17.getBoolean("R4dia17", false);
            if (checked==true){
                checkBox17.setChecked(true);
            }else  checkBox17.setChecked(false);

        }else checkBox17.setChecked(false);

        checkBox17.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox17.isChecked()){

                    dayEditor17.putBoolean("R4dia17", true);
                    dayEditor17.apply();

                } else {
                    dayEditor17.putBoolean("R4dia17", false);
                    dayEditor17.apply();
                }


            }

        });


        // Row 18 box, key R4dia18; because apply is asynchronous, rapid toggles each queue a
        // write, and the last value put is the one stored.
        checkBox18 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_18);
        final SharedPreferences dayPrefs18 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor18 = dayPrefs18.edit();

        if(dayPrefs18.contains("R4dia18"))
        {
            boolean checked=dayPrefs18.getBoolean("R4dia18", false);
            if (checked==true){
                checkBox18.setChecked(true);
            }else  checkBox18.setChecked(false);

        }else checkBox18.setChecked(false);

        checkBox18.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox18.isChecked()){

                    dayEditor18.putBoolean("R4dia18", true);
                    dayEditor18.apply();

                } else {
                    dayEditor18.putBoolean("R4dia18", false);
                    dayEditor18.apply();
                }


            }

        });


        // Row 19 box, key R4dia19.
        checkBox19 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_19);
        final SharedPreferences dayPrefs19 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor19 = dayPrefs19.edit();

        if(dayPrefs19.contains("R4dia19"))
        {
            boolean checked=dayPrefs19.getBoolean("R4dia19", false);
            if (checked==true){
                checkBox19.setChecked(true);
            }else  checkBox19.setChecked(false);

        }else checkBox19.setChecked(false);

        checkBox19.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox19.isChecked()){

                    dayEditor19.putBoolean("R4dia19", true);
                    dayEditor19.apply();

                } else {
                    dayEditor19.putBoolean("R4dia19", false);
                    dayEditor19.apply();
                }


            }

        });


        // Row 20 box, key R4dia20, on a rest row.
        checkBox20 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_20);
        final SharedPreferences dayPrefs20 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor20 = dayPrefs20.edit();

        if(dayPrefs20.contains("R4dia20"))
        {
            boolean checked=dayPrefs20.getBoolean("R4dia20", false);
            if (checked==true){
                checkBox20.setChecked(true);
            }else  checkBox20.setChecked(false);

        }else checkBox20.setChecked(false);

        checkBox20.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox20.isChecked()){

                    dayEditor20.putBoolean("R4dia20", true);
                    dayEditor20.apply();

                } else {
                    dayEditor20.putBoolean("R4dia20", false);
                    dayEditor20.apply();
                }


            }

        });

        // Row 21 box, key R4dia21.
        checkBox21 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_21);
        final SharedPreferences dayPrefs21 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor21 = dayPrefs21.edit();

        if(dayPrefs21.contains("R4dia21"))
        {
            boolean checked=dayPrefs21.getBoolean("R4dia21", false);
            if (checked==true){
                checkBox21.setChecked(true);
            }else  checkBox21.setChecked(false);

        }else checkBox21.setChecked(false);

        checkBox21.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox21.isChecked()){

                    dayEditor21.putBoolean("R4dia21", true);
                    dayEditor21.apply();

                } else {
                    dayEditor21.putBoolean("R4dia21", false);
                    dayEditor21.apply();
                }


            }

        });

        // Row 22 box, key R4dia22.
        checkBox22 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_22);
        final SharedPreferences dayPrefs22 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor22 = dayPrefs22.edit();

        if(dayPrefs22.contains("R4dia22"))
        {
            boolean checked=dayPrefs22.getBoolean("R4dia22", false);
            if (checked==true){
                checkBox22.setChecked(true);
            }else  checkBox22.setChecked(false);

        }else checkBox22.setChecked(false);

        checkBox22.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox22.isChecked()){

                    dayEditor22.putBoolean("R4dia22", true);
                    dayEditor22.apply();

                } else {
                    dayEditor22.putBoolean("R4dia22", false);
                    dayEditor22.apply();
                }


            }

        });


        // Row 23 box, key R4dia23.
        checkBox23 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_23);
        final SharedPreferences dayPrefs23 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor23 = dayPrefs23.edit();

        if(dayPrefs23.contains("R4dia23"))
        {
            boolean checked=dayPrefs23.getBoolean("R4dia23", false);
            if (checked==true){
                checkBox23.setChecked(true);
            }else  checkBox23.setChecked(false);

        }else checkBox23.setChecked(false);

        checkBox23.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox23.isChecked()){

                    dayEditor23.putBoolean("R4dia23", true);
                    dayEditor23.apply();

                } else {
                    dayEditor23.putBoolean("R4dia23", false);
                    dayEditor23.apply();
                }


            }

        });




        // Row 24 box, key R4dia24, on a rest row.
        checkBox24 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_24);
        final SharedPreferences dayPrefs24 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor24 = dayPrefs24.edit();

        if(dayPrefs24.contains("R4dia24"))
        {
            boolean checked=dayPrefs24.getBoolean("R4dia24", false);
            if (checked==true){
                checkBox24.setChecked(true);
            }else  checkBox24.setChecked(false);

        }else checkBox24.setChecked(false);

        checkBox24.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox24.isChecked()){

                    dayEditor24.putBoolean("R4dia24", true);
                    dayEditor24.apply();

                } else {
                    dayEditor24.putBoolean("R4dia24", false);
                    dayEditor24.apply();
                }


            }

        });


        // Row 25 box, key R4dia25.
        checkBox25 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_25);
        final SharedPreferences dayPrefs25 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor25 = dayPrefs25.edit();

        if(dayPrefs25.contains("R4dia25"))
        {
            boolean checked=dayPrefs25.getBoolean("R4dia25", false);
            if (checked==true){
                checkBox25.setChecked(true);
            }else  checkBox25.setChecked(false);

        }else checkBox25.setChecked(false);

        checkBox25.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox25.isChecked()){

                    dayEditor25.putBoolean("R4dia25", true);
                    dayEditor25.apply();

                } else {
                    dayEditor25.putBoolean("R4dia25", false);
                    dayEditor25.apply();
                }


            }

        });

        // Row 26 box, key R4dia26.
        checkBox26 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_26);
        final SharedPreferences dayPrefs26 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor26 = dayPrefs26.edit();

        if(dayPrefs26.contains("R4dia26"))
        {
            boolean checked=dayPrefs26.getBoolean("R4dia26", false);
            if (checked==true){
                checkBox26.setChecked(true);
            }else  checkBox26.setChecked(false);

        }else checkBox26.setChecked(false);

        checkBox26.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox26.isChecked()){

                    dayEditor26.putBoolean("R4dia26", true);
                    dayEditor26.apply();

                } else {
                    dayEditor26.putBoolean("R4dia26", false);
                    dayEditor26.apply();
                }


            }

        });


        // Row 27 box, key R4dia27.
        checkBox27 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_27);
        final SharedPreferences dayPrefs27 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor27 = dayPrefs27.edit();

        if(dayPrefs27.contains("R4dia27"))
        {
            boolean checked=dayPrefs27.getBoolean("R4dia27", false);
            if (checked==true){
                checkBox27.setChecked(true);
            }else  checkBox27.setChecked(false);

        }else checkBox27.setChecked(false);

        checkBox27.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox27.isChecked()){

                    dayEditor27.putBoolean("R4dia27", true);
                    dayEditor27.apply();

                } else {
                    dayEditor27.putBoolean("R4dia27", false);
                    dayEditor27.apply();
                }


            }

        });


        // Row 28 box, key R4dia28, the last rest row.
        checkBox28 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_28);
        final SharedPreferences dayPrefs28 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor28 = dayPrefs28.edit();

        if(dayPrefs28.contains("R4dia28"))
        {
            boolean checked=dayPrefs28.getBoolean("R4dia28", false);
            if (checked==true){
                checkBox28.setChecked(true);
            }else  checkBox28.setChecked(false);

        }else checkBox28.setChecked(false);

        checkBox28.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox28.isChecked()){

                    dayEditor28.putBoolean("R4dia28", true);
                    dayEditor28.apply();

                } else {
                    dayEditor28.putBoolean("R4dia28", false);
                    dayEditor28.apply();
                }


            }

        });

        // Row 29 box, key R4dia29.
        checkBox29 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_29);
        final SharedPreferences dayPrefs29 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor29 = dayPrefs29.edit();

        if(dayPrefs29.contains("R4dia29"))
        {
            boolean checked=dayPrefs29.getBoolean("R4dia29", false);
            if (checked==true){
                checkBox29.setChecked(true);
            }else  checkBox29.setChecked(false);

        }else checkBox29.setChecked(false);

        checkBox29.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox29.isChecked()){

                    dayEditor29.putBoolean("R4dia29", true);
                    dayEditor29.apply();

                } else {
                    dayEditor29.putBoolean("R4dia29", false);
                    dayEditor29.apply();
                }


            }

        });



        // Row 30 box, key R4dia30; renumbering a box or its key here changes which stored value it
        // shows, since saved states are looked up by these exact key strings.
        checkBox30 = (CircleCheckBox) this.findViewById(R.id.circle_check_box_30);
        final SharedPreferences dayPrefs30 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor dayEditor30 = dayPrefs30.edit();

        if(dayPrefs30.contains("R4dia30"))
        {
            boolean checked=dayPrefs30.getBoolean("R4dia30", false);
            if (checked==true){
                checkBox30.setChecked(true);
            }else  checkBox30.setChecked(false);

        }else checkBox30.setChecked(false);

        checkBox30.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {

                if(checkBox30.isChecked()){

                    dayEditor30.putBoolean("R4dia30", true);
                    dayEditor30.apply();

                } else {
                    dayEditor30.putBoolean("R4dia30", false);
                    dayEditor30.apply();
                }


            }

        });


    }

    /**
     * The menu resource depends only on the monthly flag: main_pro when it is true, main
     * otherwise.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){

            // Reached only when the monthly flag is stored as true.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){

                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){

                    getMenuInflater().inflate(R.menu.main_pro, menu);

                }

            }

        }else {
            // Reached when the monthly flag is false or absent, the same condition that loads the
            // banner and allows interstitials.
            getMenuInflater().inflate(R.menu.main, menu);

        }

        // Returning true makes the inflated menu show in the toolbar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share returns at once; the next two cases break out of the switch and fall through to
        // the home check, which fails for them, and then to the superclass call.
        switch (item.getItemId()){

            case R.id.action_share:

                // An ACTION_SEND intent with a text/plain body whose text is the store listing
                // address for this app's package.
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);

                intent.setType("text/plain");

                String mensaje ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                intent.putExtra(android.content.Intent.EXTRA_TEXT, mensaje);

                // Wrapping in a chooser makes the system list every app that can accept plain
                // text, instead of using a saved default.
                startActivity(Intent.createChooser(intent, "Share with"));

                return true;

            // Opens the subscription screen; it sits in the menu from main or main_pro depending
            // on the monthly flag.
            case R.id.action_versiongold:

                        // Started from this activity, so going back from the subscription screen
                        // returns here; onCreate does not rerun, so the banner and menu keep their
                        // current state.
                        Intent i = new Intent(this, SubsActivity.class);
                        startActivity(i);
                        break;


            // Opens the developer's page on the store in whatever app handles ACTION_VIEW for that
            // address.
            case R.id.otrasapps:

                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(intent1);
                break;



        }

        // The toolbar up arrow enabled in onCreate arrives here as android.R.id.home; it closes
        // the screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Any id not handled above goes to the superclass, which returns false for ids it does not
        // handle.
        return super.onOptionsItemSelected(item);
    }



    @Override
    public void onClick(View v) {

        // Each case starts one screen chosen by the row id; most day rows then read the monthly
        // flag to decide on the interstitial, while rest rows and rows 7 and 10 only start their
        // screen.
        switch (v.getId()){

            // The day screen is started first and the interstitial is shown after, so the ad
            // appears over the new screen. With the monthly flag true, the nested biyearly and
            // yearly checks have empty bodies and nothing further happens; with it false, the ad
            // is shown.
            case R.id.Button1:
                Intent intent = new Intent(this,R4Dia1Activityy.class);
                startActivity(intent);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    // If the interstitial has not finished loading, this call displays nothing;
                    // once shown and closed, the listener from onCreate requests the next one.
                    mInterstitialAd.show();


                }
                break;

            // Row 2: same start-then-ad sequence as row 1 for its own day screen.
            case R.id.Button2:
                Intent intent2 = new Intent(this,R4Dia2Activityy.class);
                startActivity(intent2);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 3: same start-then-ad sequence for its day screen.
            case R.id.Button3:
                Intent intent3 = new Intent(this,R4Dia3Activityy.class);
                startActivity(intent3);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 4 opens the shared rest screen; no flag is read and no ad is shown.
            case R.id.Button4:
                Intent intent4 = new Intent(this,DescansoActivity.class);
                startActivity(intent4);
                break;

            // Row 5: start its day screen, then the ad when the monthly flag is false.
            case R.id.Button5:
                Intent intent5 = new Intent(this,R4Dia5Activityy.class);
                startActivity(intent5);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 6: same sequence as row 5.
            case R.id.Button6:
                Intent intent6 = new Intent(this,R4Dia6Activityy.class);
                startActivity(intent6);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 7 starts its day screen only; no flag check and no interstitial here.
            case R.id.Button7:
                Intent intent7 = new Intent(this,R4Dia7Activityy.class);
                startActivity(intent7);
                break;


            // Row 8 opens the rest screen without an ad.
            case R.id.Button8:
                Intent intent8 = new Intent(this,DescansoActivity.class);
                startActivity(intent8);
                break;

            // Row 9: day screen, then the ad when the monthly flag is false.
            case R.id.Button9:
                Intent intent9 = new Intent(this,R4Dia9Activityy.class);
                startActivity(intent9);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 10 starts its day screen only, without the ad step.
            case R.id.Button10:
                Intent intent10 = new Intent(this,R4Dia10Activityy.class);
                startActivity(intent10);
                break;

            // Row 11: day screen, then the ad when the monthly flag is false.
            case R.id.Button11:
                Intent intent11 = new Intent(this,R4Dia11Activityy.class);
                startActivity(intent11);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 12 opens the rest screen without an ad.
            case R.id.Button12:
                Intent intent12 = new Intent(this,DescansoActivity.class);
                startActivity(intent12);
                break;

            // Row 13: day screen followed by the flag-gated interstitial.
            case R.id.Button13:
                Intent intent13 = new Intent(this,R4Dia13Activityy.class);
                startActivity(intent13);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 14: same sequence as row 13.
            case R.id.Button14:
                Intent intent14 = new Intent(this,R4Dia14Activityy.class);
                startActivity(intent14);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 15: same sequence as row 13.
            case R.id.Button15:
                Intent intent15 = new Intent(this,R4Dia15Activityy.class);
                startActivity(intent15);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;


            // Row 16 opens the rest screen without an ad.
            case R.id.Button16:
                Intent intent16 = new Intent(this,DescansoActivity.class);
                startActivity(intent16);
                break;

            // Row 17: day screen followed by the flag-gated interstitial.
            case R.id.Button17:
                Intent intent17 = new Intent(this,R4Dia17Activityy.class);
                startActivity(intent17);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 18: same sequence as row 17.
            case R.id.Button18:
                Intent intent18 = new Intent(this,R4Dia18Activityy.class);
                startActivity(intent18);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 19: same sequence as row 17.
            case R.id.Button19:
                Intent intent19 = new Intent(this,R4Dia19Activityy.class);
                startActivity(intent19);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;


            // Row 20 opens the rest screen without an ad.
            case R.id.Button20:
                Intent intent20 = new Intent(this,DescansoActivity.class);
                startActivity(intent20);
                break;

            // Row 21: day screen followed by the flag-gated interstitial.
            case R.id.Button21:
                Intent intent21 = new Intent(this,R4Dia21Activityy.class);
                startActivity(intent21);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 22: same sequence as row 21.
            case R.id.Button22:
                Intent intent22 = new Intent(this,R4Dia22Activityy.class);
                startActivity(intent22);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 23: same sequence as row 21.
            case R.id.Button23:
                Intent intent23 = new Intent(this,R4Dia23Activityy.class);
                startActivity(intent23);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;


            // Row 24 opens the rest screen without an ad.
            case R.id.Button24:
                Intent intent24 = new Intent(this,DescansoActivity.class);
                startActivity(intent24);
                break;

            // Row 25: day screen followed by the flag-gated interstitial.
            case R.id.Button25:
                Intent intent25 = new Intent(this,R4Dia25Activityy.class);
                startActivity(intent25);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 26: same sequence as row 25.
            case R.id.Button26:
                Intent intent26 = new Intent(this,R4Dia26Activityy.class);
                startActivity(intent26);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 27: same sequence as row 25.
            case R.id.Button27:
                Intent intent27 = new Intent(this,R4Dia27Activityy.class);
                startActivity(intent27);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;


            // Row 28 opens the rest screen without an ad.
            case R.id.Button28:
                Intent intent28 = new Intent(this,DescansoActivity.class);
                startActivity(intent28);
                break;

            // Row 29: day screen followed by the flag-gated interstitial.
            case R.id.Button29:
                Intent intent29 = new Intent(this,R4Dia29Activityy.class);
                startActivity(intent29);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;

            // Row 30, the last row: day screen followed by the flag-gated interstitial; any other
            // clicked view id matches no case and is ignored.
            case R.id.Button30:
                Intent intent30 = new Intent(this,R4Dia30Activityy.class);
                startActivity(intent30);

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {



                        }

                    }

                } else {

                    mInterstitialAd.show();


                }
                break;


        }

    }



    /**
     * Called from onCreate only when the monthly flag is false; it builds one request marked with
     * DEVICE_ID as a test device and loads it into the banner found earlier.
     */
    private void setUpBottomBanner() {

        // The request is built fresh on each call; addTestDevice tells the SDK to treat matching
        // devices as test devices.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks have empty bodies, so a loaded or closed banner triggers no further work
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
     * Forwarded to the banner so it resumes any paused refresh or animation when the screen
     * returns; the null check covers a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the screen is not in the foreground, after the superclass handles
     * its own pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity ends; the banner must not be used after
     * this call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Used both for the first load in onCreate and for each reload from the close listener; each
     * call builds a new request with the same test device marker.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest1);
    }

}
