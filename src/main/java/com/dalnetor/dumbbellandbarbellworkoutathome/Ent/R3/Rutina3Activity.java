/*
 * A workout routine's detail screen that lists ten exercise rows, each with a circle check box
 * whose completed state is saved as a boolean under the key "Rutina3R" plus the row number in the
 * "spWords" preferences file. Subscription flags read from the PREF_FILE preferences control three
 * things: whether the bottom banner is loaded or hidden, which options menu is inflated, and
 * whether tapping a row also shows an interstitial after opening the exercise screen. The
 * interstitial is created and loaded once in onCreate. Its close listener then loads a new one, so
 * a later tap can show a fresh ad. Banner lifecycle calls are forwarded from onResume, onPause and
 * onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R10Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R2Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R3Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R4Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R6Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R7Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R3.Rutinas.Rutina3R9Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Implements View.OnClickListener itself, so the single onClick method below serves as the handler
 * for all ten row layouts registered in onCreate.
 */
public class Rutina3Activity extends AppCompatActivity implements
        View.OnClickListener {
    /**
     * Tappable rows bound in onCreate to the layout ids Button1 to Button10. The onClick switch
     * matches each id to one exercise activity.
     */
    LinearLayout Button1;
    LinearLayout Button2;
    /**
     * Check boxes bound to circle_check_box through circle_check_box_10. Each one mirrors one
     * "Rutina3R<n>" boolean in the "spWords" preferences.
     */
    CircleCheckBox checkBox;
    CircleCheckBox checkBox2;
    LinearLayout Button3;
    CircleCheckBox checkBox3;
    LinearLayout Button4;
    CircleCheckBox checkBox4;
    LinearLayout Button5;
    CircleCheckBox checkBox5;
    LinearLayout Button6;
    CircleCheckBox checkBox6;
    LinearLayout Button7;
    CircleCheckBox checkBox7;
    LinearLayout Button8;
    CircleCheckBox checkBox8;
    LinearLayout Button9;
    CircleCheckBox checkBox9;
    LinearLayout Button10;
    CircleCheckBox checkBox10;
    /**
     * Created and loaded in onCreate and reloaded from its own onAdClosed callback. onClick shows
     * it only when the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Header text views filled once in onCreate with fixed values.
     */
    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;

    private Toolbar mToolBar;
    /**
     * Bottom banner view from the layout. It is loaded only for non-subscribers and hidden
     * otherwise, but it always receives the lifecycle forwarding calls.
     */
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Passed to addTestDevice in both setUpBottomBanner and requestNewInterstitial, so the banner
     * and interstitial requests carry the same test-device registration.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file that holds the subscription booleans keyed by SubsActivity ids.
     * It is separate from the "spWords" file used for exercise progress.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE through the application context with mode 0 (private), so every caller reads
     * the same file whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }
    /**
     * Returns a new editor on each call. Changes made through it are written only when commit or
     * apply is called on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing subscription record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }
    /**
     * Uses commit, which writes synchronously, so a following read of the same key already sees
     * the new status.
     */
    public void saveSubscribeItemValueToPref(String pref_key, boolean status) {
        getPreferenceEditObject().putBoolean(pref_key, status).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups would
        // return null.
        setContentView(R.layout.activity_rutinas_1_detalle);

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true, the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. If it is false, the banner is loaded. For
        // example, monthly false with yearly true still loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Aqui no se muestran anuncios porque es premium monthly
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Aqui no se muestran anuncios porque es premium biyearly
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Aqui no se muestran anuncios porque es premium yearly
                    mBottomBanner.setVisibility(View.GONE);
                }

            }


        } else {
            setUpBottomBanner();
        }
        // The ad object is built from the application context. Its ad unit id must be set before
        // the first loadAd call in requestNewInterstitial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The listener is attached before the first load. That way, each time a shown interstitial
        // is closed, a new request starts immediately and the next row tap has something to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar first. Otherwise getSupportActionBar on
        // the next line would have nothing to configure.
        setSupportActionBar(mToolBar);

        // Enables the up arrow, which arrives in onOptionsItemSelected as android.R.id.home and
        // closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle(R.string.rutina3);




        // Both header counters are set to the literal "10", matching the ten rows wired below.
        t_musculo = (TextView) findViewById(R.id.t_musculo);
        t_musculo.setText("10");

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.rutina3);

        // The routine image and the muscle image are fixed resources for this routine.
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_3);

        ImageView img2 = findViewById(R.id.imageMusculo);
        img2.setImageResource(R.drawable.espacio);





        // Every row uses this activity as its listener, so adding a row means both binding it here
        // and adding a case to onClick.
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

        // Each of the ten blocks from here follows the same order. It reads the saved flag, sets
        // the box, then attaches the listener. Setting the state before attaching the listener
        // means the restore step does not trigger a write back.
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // This is the "spWords" file, not PREF_FILE. All ten blocks open this same file and differ
        // only in the key.
        SharedPreferences sp = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor1 = sp.edit();
        // getBoolean already returns false for a missing key, so an absent "Rutina3R1" leaves the
        // box unchecked, just as a stored false does.
        if(sp.contains("Rutina3R1")&&(sp.getBoolean("Rutina3R1",false))){
            checkBox.setChecked(true);
        }else { checkBox.setChecked(false); }
        // The editor is captured as final and reused for every toggle. apply writes
        // asynchronously, so the UI thread is not blocked on each tap.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the box's current state rather than the isChecked argument, and stores
                // true or false so the flag tracks the box in both directions.
                if(checkBox.isChecked()){
                    editor1.putBoolean("Rutina3R1", true);
                    editor1.apply();
                }else{
                    editor1.putBoolean("Rutina3R1", false);
                    editor1.apply();}
            }
        });

        // Same restore-then-listen pattern as the first box, using key "Rutina3R2".
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences sp2 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor2 = sp2.edit();
        if(sp2.contains("Rutina3R2")&&(sp2.getBoolean("Rutina3R2",false))){
            checkBox2.setChecked(true);
        }else { checkBox2.setChecked(false); }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox2.isChecked()){editor2.putBoolean("Rutina3R2", true);
                    editor2.apply();}
                else{editor2.putBoolean("Rutina3R2", false);
                    editor2.apply();}
            }
        });

        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences sp3 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor3 = sp3.edit();
        if(sp3.contains("Rutina3R3")&&(sp3.getBoolean("Rutina3R3",false))){
            checkBox3.setChecked(true);
        }else { checkBox3.setChecked(false); }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox3.isChecked()){editor3.putBoolean("Rutina3R3", true);
                    editor3.apply();}
                else{editor3.putBoolean("Rutina3R3", false);
                    editor3.apply();}
            }
        });

        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences sp4 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor4 = sp4.edit();
        if(sp4.contains("Rutina3R4")&&(sp4.getBoolean("Rutina3R4",false))){
            checkBox4.setChecked(true);
        }else { checkBox4.setChecked(false); }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox4.isChecked()){editor4.putBoolean("Rutina3R4", true);
                    editor4.apply();}
                else{editor4.putBoolean("Rutina3R4", false);
                    editor4.apply();}
            }
        });

        // Fifth row's progress flag, stored under "Rutina3R5" in "spWords".
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences sp5 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor5 = sp5.edit();
        if(sp5.contains("Rutina3R5")&&(sp5.getBoolean("Rutina3R5",false))){
            checkBox5.setChecked(true);
        }else { checkBox5.setChecked(false); }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox5.isChecked()){editor5.putBoolean("Rutina3R5", true);
                    editor5.apply();}
                else{editor5.putBoolean("Rutina3R5", false);
                    editor5.apply();}
            }
        });

        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences sp6 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor6 = sp6.edit();
        if(sp6.contains("Rutina3R6")&&(sp6.getBoolean("Rutina3R6",false))){
            checkBox6.setChecked(true);
        }else { checkBox6.setChecked(false); }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox6.isChecked()){editor6.putBoolean("Rutina3R6", true);
                    editor6.apply();}
                else{editor6.putBoolean("Rutina3R6", false);
                    editor6.apply();}
            }
        });

        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences sp7 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor7 = sp7.edit();
        if(sp7.contains("Rutina3R7")&&(sp7.getBoolean("Rutina3R7",false))){
            checkBox7.setChecked(true);
        }else { checkBox7.setChecked(false); }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox7.isChecked()){editor7.putBoolean("Rutina3R7", true);
                    editor7.apply();}
                else{editor7.putBoolean("Rutina3R7", false);
                    editor7.apply();}
            }
        });

        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences sp8 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor8 = sp8.edit();
        if(sp8.contains("Rutina3R8")&&(sp8.getBoolean("Rutina3R8",false))){
            checkBox8.setChecked(true);
        }else { checkBox8.setChecked(false); }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox8.isChecked()){editor8.putBoolean("Rutina3R8", true);
                    editor8.apply();}
                else{editor8.putBoolean("Rutina3R8", false);
                    editor8.apply();}
            }
        });

        // Ninth row's progress flag, stored under "Rutina3R9".
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences sp9 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor9 = sp9.edit();
        if(sp9.contains("Rutina3R9")&&(sp9.getBoolean("Rutina3R9",false))){
            checkBox9.setChecked(true);
        }else { checkBox9.setChecked(false); }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox9.isChecked()){editor9.putBoolean("Rutina3R9", true);
                    editor9.apply();}
                else{editor9.putBoolean("Rutina3R9", false);
                    editor9.apply();}
            }
        });

        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences sp10 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor10 = sp10.edit();
        // The key is "Rutina3R10", not a prefix match. Each key is an exact string, so renaming
        // one here without renaming its put calls would split reads from writes.
        if(sp10.contains("Rutina3R10")&&(sp10.getBoolean("Rutina3R10",false))){
            checkBox10.setChecked(true);
        }else { checkBox10.setChecked(false); }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox10.isChecked()){editor10.putBoolean("Rutina3R10", true);
                    editor10.apply();}
                else{editor10.putBoolean("Rutina3R10", false);
                    editor10.apply();}
            }
        });
    }

    /**
     * Picks the menu file by subscription. A true monthly flag inflates main_pro, and a false one
     * inflates main. The biyearly and yearly flags are consulted only after monthly is true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //MENU DINAMICO
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Aqui se escribe lo que tiene que hacer solo si tiene activa la subscripción monthly
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Aqui se escribe lo que tiene que hacer solo si tiene activa la subscripción biyearly
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Aqui se escribe lo que tiene que hacer solo si tiene activa la subscripción yearly
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }

            }


        } else {
            // Non-subscriber menu. onOptionsItemSelected handles its share, subscription and
            // other-apps entries by id.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu visible.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends the app's store page address as plain text through a chooser, so the user picks
        // the target app each time.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Opens the subscription screen. That screen is where the subscription ids read throughout
        // this class are defined.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(Rutina3Activity.this, SubsActivity.class));
        }
        // Opens the developer's store page with ACTION_VIEW, which hands the address to whatever
        // app handles web links.
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(i);
        }
        // Up arrow in the toolbar. finish closes this screen and returns to the previous one in
        // the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Ids not matched above are passed to the superclass to handle.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped row's layout id. Every case first starts the matching exercise
        // activity, so navigation happens whatever the subscription state.
        switch (v.getId()) {
            case R.id.Button1:
                Intent intent = new Intent(Rutina3Activity.this, Rutina3R1Activity.class);
                startActivity(intent);
                // After starting the exercise, a false monthly flag shows the interstitial over
                // it. When the monthly flag is true, nothing further happens in this case.
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button2:
                Intent intent2 = new Intent(Rutina3Activity.this, Rutina3R2Activity.class);
                startActivity(intent2);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button3:
                Intent intent3 = new Intent(Rutina3Activity.this, Rutina3R3Activity.class);
                startActivity(intent3);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button4:
                Intent intent4 = new Intent(Rutina3Activity.this, Rutina3R4Activity.class);
                startActivity(intent4);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button5:
                Intent intent5 = new Intent(Rutina3Activity.this, Rutina3R5Activity.class);
                startActivity(intent5);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button6:
                Intent intent6 = new Intent(Rutina3Activity.this, Rutina3R6Activity.class);
                startActivity(intent6);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button7:
                Intent intent7 = new Intent(Rutina3Activity.this, Rutina3R7Activity.class);
                // This case starts Rutina3R7Activity and goes straight to break.
                startActivity(intent7);

                break;
            case R.id.Button8:
                Intent intent8 = new Intent(Rutina3Activity.this, Rutina3R8Activity.class);
                startActivity(intent8);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button9:
                Intent intent9 = new Intent(Rutina3Activity.this, Rutina3R9Activity.class);
                startActivity(intent9);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            case R.id.Button10:
                Intent intent10 = new Intent(Rutina3Activity.this, Rutina3R10Activity.class);
                startActivity(intent10);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                } else {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }
                break;
            // Views other than the ten registered rows are ignored.
            default:
                break;
        }
    }
    /**
     * Called from onCreate only when the monthly flag is false. It builds a request with the test
     * device and loads it into the banner view.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events currently have no effect.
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
     * Resumes the banner's ad activity along with the screen. The null check covers the case where
     * onCreate never assigned the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }


    }

    @Override
    public void onPause() {
        // Pauses the banner while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();

        }

    }

    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity is destroyed. A banner that was hidden
        // and never loaded still receives this call.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }


    }

    /**
     * Builds a new request with the same test device each time. It is called once from onCreate
     * and again from onAdClosed, because a shown interstitial has to be loaded again before it can
     * be shown a second time.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
