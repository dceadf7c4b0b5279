/*
 * Shows one workout screen of nine steps and lets the user tick off each step, keeping the ticks
 * between visits. onCreate builds everything in order: it decides from the stored subscription
 * flags whether to load the bottom banner, prepares an interstitial ad that reloads itself after
 * each close, sets the toolbar and header texts, then wires nine clickable rows and nine persisted
 * check boxes. Clicks come back to onClick, which opens the matching exercise or rest screen and
 * shows the interstitial only for users without the monthly flag. Two preference files are
 * involved: MyPrfDB holds the subscription flags, and spWords holds one tick flag per step under
 * keys ClaseB_11_1 to ClaseB_11_9. Back and the toolbar's up arrow both clear the task and start
 * MainActivity afresh.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11;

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
import com.google.android.gms.ads.InterstitialAd;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Registered as the click listener of the nine rows, so all row clicks are routed to onClick and
 * told apart by view id.
 */
public class ClaseB_11Activity extends AppCompatActivity implements View.OnClickListener {
    //Ent
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9;
    LinearLayout Button10, Button11, Button12, Button13, Button14, Button15, Button16, Button17, Button18, Button19, Button20;
    LinearLayout Button21, Button22, Button23, Button24, Button25, Button26, Button27, Button28, Button29, Button30;

    /**
     * Only checkBox to checkBox9 are bound in onCreate; each one is paired with the spWords key
     * ClaseB_11_n with the same number, so checkBox3 stores ClaseB_11_3.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9;
    CircleCheckBox checkBox10, checkBox11, checkBox12, checkBox13, checkBox14, checkBox15, checkBox16, checkBox17, checkBox18, checkBox19, checkBox20;
    CircleCheckBox checkBox21, checkBox22, checkBox23, checkBox24, checkBox25, checkBox26, checkBox27, checkBox28, checkBox29, checkBox30;
    //Textos
    TextView t_Titulo, t_nEjercicios, t_level;

    //Anuncios
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice on both the banner request and every interstitial request, so both
     * ad kinds are built with the same test device setting.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Compra in App
    public static final String PREF_FILE = "MyPrfDB";

    //TOOLBAR
    private Toolbar mToolBar;

    //INTERSTIAL
    private InterstitialAd mInterstitialAd;


    //Com Ini
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the numeric value of Context.MODE_PRIVATE. The application context is used, so
        // the file is the same one that other screens reach under the PREF_FILE name.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so a caller must keep the one it gets and commit that same
     * editor for its puts to take effect.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productid) {

        // A product id that was never saved reads as false, so a fresh install counts as
        // unsubscribed and gets ads and the free menu.
        return getPreferenceObject().getBoolean(productid, false);
    }

    /**
     * Writes with commit, which saves synchronously before returning; the check boxes below use
     * apply instead, which saves in the background.
     */
    public void saveSubscribeItemValueToPref(String productid, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(productid, value);
        editor.commit();
    }
    //Com FIN

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain av_bottom_banner, toolbar, the three header text views, image,
        // Button1 to Button9 and circle_check_box to circle_check_box_9, since every lookup below
        // is used without a null check.
        setContentView(R.layout.activity_clase_detalle_7);

        //ANUNCIOS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome here. When it is true the banner is hidden
        // whatever the two inner flags hold, and when it is false the banner is requested. A user
        // with only biyearlyId or yearlyId set therefore still sees the banner.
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

        //INTERSTIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id is read from string resources, so it can be changed without touching this
        // class.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Reloading inside onAdClosed keeps one interstitial ready after each dismissal, so a
        // later row click has an ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, during onCreate, so the ad can finish loading while the user
        // reads the screen and before any row is tapped.
        requestNewInterstitial();

        //TOOLBAR
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Turns on the up arrow. Its press arrives in onOptionsItemSelected as android.R.id.home
        // and is sent to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Titulo
        getSupportActionBar().setTitle(R.string.clases_b_11);

        //Text
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.Desc_clases_b_11);

        // The step count is a fixed string and must be updated by hand if rows are added or
        // removed. It matches the nine rows wired below, seven exercises plus two rest rows.
        String ejers = "9";
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText(ejers);

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.clases_b_11);
        //Imagen
        ImageView myImageView = (ImageView) findViewById(R.id.image);
        myImageView.setImageResource(R.drawable.clases_b_11);
        //....................
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // The same listener object, this activity, serves every row; the id switch in onClick
        // picks the action for each.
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

        // Each check box follows the same three steps. It reads the saved flag, sets the box to
        // it, and only then attaches the listener. Because the listener is not attached yet,
        // restoring the state cannot fire it and write the same value back.
        checkBox = findViewById(R.id.circle_check_box);
        // Every step shares the spWords file with mode private. The step keys carry the ClaseB_11
        // prefix, so other screens can share the file without their keys clashing with these.
        SharedPreferences sp1Box1 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox1 = sp1Box1.edit();
        // getBoolean with a false default already covers a missing key, so a box whose key was
        // never saved shows unchecked, exactly as one saved as false.
        if (sp1Box1.contains("ClaseB_11_1") && sp1Box1.getBoolean("ClaseB_11_1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The listener reads checkBox.isChecked() instead of the isChecked argument. Either way it
        // stores the box's current state, so ticking and then unticking leaves false in spWords.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()) {
                    // The editor is created once in onCreate and captured as final by the
                    // listener, so every toggle reuses it; apply stores the change asynchronously
                    // without blocking the UI thread.
                    editorBox1.putBoolean("ClaseB_11_1", true);
                    editorBox1.apply();
                } else {
                    editorBox1.putBoolean("ClaseB_11_1", false);
                    editorBox1.apply();
                }
            }
        });
        // Steps 2 to 9 repeat the block above with their own box, editor and key number. A new
        // step needs its own key, or two boxes would overwrite each other's flag.
        checkBox2 = findViewById(R.id.circle_check_box_2);
        SharedPreferences sp2Box2 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox2 = sp2Box2.edit();
        if (sp2Box2.contains("ClaseB_11_2") && sp2Box2.getBoolean("ClaseB_11_2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editorBox2.putBoolean("ClaseB_11_2", true);
                    editorBox2.apply();
                } else {
                    editorBox2.putBoolean("ClaseB_11_2", false);
                    editorBox2.apply();
                }
            }
        });
        checkBox3 = findViewById(R.id.circle_check_box_3);
        SharedPreferences sp3Box3 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox3 = sp3Box3.edit();
        if (sp3Box3.contains("ClaseB_11_3") && sp3Box3.getBoolean("ClaseB_11_3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editorBox3.putBoolean("ClaseB_11_3", true);
                    editorBox3.apply();
                } else {
                    editorBox3.putBoolean("ClaseB_11_3", false);
                    editorBox3.apply();
                }
            }
        });
        checkBox4 = findViewById(R.id.circle_check_box_4);
        SharedPreferences sp4Box4 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox4 = sp4Box4.edit();
        if (sp4Box4.contains("ClaseB_11_4") && sp4Box4.getBoolean("ClaseB_11_4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editorBox4.putBoolean("ClaseB_11_4", true);
                    editorBox4.apply();
                } else {
                    editorBox4.putBoolean("ClaseB_11_4", false);
                    editorBox4.apply();
                }
            }
        });
        checkBox5 = findViewById(R.id.circle_check_box_5);
        SharedPreferences sp5Box5 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox5 = sp5Box5.edit();
        if (sp5Box5.contains("ClaseB_11_5") && sp5Box5.getBoolean("ClaseB_11_5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editorBox5.putBoolean("ClaseB_11_5", true);
                    editorBox5.apply();
                } else {
                    editorBox5.putBoolean("ClaseB_11_5", false);
                    editorBox5.apply();
                }
            }
        });
        checkBox6 = findViewById(R.id.circle_check_box_6);
        SharedPreferences sp6Box6 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox6 = sp6Box6.edit();
        if (sp6Box6.contains("ClaseB_11_6") && sp6Box6.getBoolean("ClaseB_11_6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editorBox6.putBoolean("ClaseB_11_6", true);
                    editorBox6.apply();
                } else {
                    editorBox6.putBoolean("ClaseB_11_6", false);
                    editorBox6.apply();
                }
            }
        });
        checkBox7 = findViewById(R.id.circle_check_box_7);
        SharedPreferences sp7Box7 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox7 = sp7Box7.edit();
        if (sp7Box7.contains("ClaseB_11_7") && sp7Box7.getBoolean("ClaseB_11_7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editorBox7.putBoolean("ClaseB_11_7", true);
                    editorBox7.apply();
                } else {
                    editorBox7.putBoolean("ClaseB_11_7", false);
                    editorBox7.apply();
                }
            }
        });
        checkBox8 = findViewById(R.id.circle_check_box_8);
        SharedPreferences sp8Box8 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox8 = sp8Box8.edit();
        if (sp8Box8.contains("ClaseB_11_8") && sp8Box8.getBoolean("ClaseB_11_8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()) {
                    editorBox8.putBoolean("ClaseB_11_8", true);
                    editorBox8.apply();
                } else {
                    editorBox8.putBoolean("ClaseB_11_8", false);
                    editorBox8.apply();
                }
            }
        });
        checkBox9 = findViewById(R.id.circle_check_box_9);
        SharedPreferences sp9Box9 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editorBox9 = sp9Box9.edit();
        if (sp9Box9.contains("ClaseB_11_9") && sp9Box9.getBoolean("ClaseB_11_9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()) {
                    editorBox9.putBoolean("ClaseB_11_9", true);
                    editorBox9.apply();
                } else {
                    editorBox9.putBoolean("ClaseB_11_9", false);
                    editorBox9.apply();
                }
            }
        });

    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is set, the main_pro menu is inflated; otherwise the else
            // branch inflates main. The biyearly and yearly flags alone never select main_pro.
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
        // Returning true makes the menu appear in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu clicks arrive here. Share and home return true at once; the gold and other-apps
        // items start their screen and then go on to the base class's return value.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Builds a plain-text send intent carrying the app's store page and wraps it in a
            // chooser, so the user picks the target app each time.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }
        // Opens SubsActivity, where the subscription flags read by this screen are presumably set.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);
        }

        if (id == R.id.otrasapps) {
            // An ACTION_VIEW intent on a web URI opens the store developer page in whatever app
            // handles that link.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(i);
        }
        // The toolbar's up arrow uses the same path as the back key, so both end on a fresh
        // MainActivity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and the ones below it in the task, so MainActivity
        // starts as a new root and back from there cannot return here.
        finishAffinity();
        Intent i = new Intent(this, MainActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        // The rows map to screens as follows: Button1 to Button3 open Entreno1 to Entreno3,
        // Button5 to Button7 open Entreno4 to Entreno6, Button9 opens Entreno7, and Button4 and
        // Button8 open DescansoActivity.
        switch (v.getId()) {
            case R.id.Button1:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1.class));
                // The nested checks do nothing when true, so only the monthly flag matters: the
                // interstitial is shown when it is false, right after the exercise screen is
                // started, and the ad covers that screen.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;

            case R.id.Button2:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button3:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button4:
                // Codificar el click en la imágen
                startActivity(new Intent(this, DescansoActivity.class));
                // The rest rows open DescansoActivity and never show an interstitial, whatever the
                // subscription flags hold.
                break;
            case R.id.Button5:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button6:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5.class));
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button7:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6.class));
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
                // Codificar el click en la imágen
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            case R.id.Button9:
                // Codificar el click en la imágen
                startActivity(new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7.class));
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

    

    private void setUpBottomBanner() {
        // Each call builds a new request and starts loading into the banner. It runs only from the
        // unsubscribed branch of onCreate, so a subscriber's hidden banner never loads.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);

        // Both callbacks only call the base class, so loading and closing cause no extra behaviour
        // here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The null check guards the case where findViewById found no banner; a hidden banner that
        // never loaded is still resumed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pausing the banner in onPause and resuming it in onResume keeps it from working while
        // the screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroying the banner releases its resources when the activity ends; the interstitial
        // gets no matching call here.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    
    //INTERSTIAL
    private void requestNewInterstitial() {
        // A new request is built for each load because the interstitial is loaded once in onCreate
        // and again after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

}
