/*
 * Builds one workout class detail screen: a header with title, description, image and an exercise
 * count, 21 tappable rows that each open an exercise or rest screen, and a check circle per row
 * whose state is stored on the device. Subscription flags read from the "MyPrfDB" preferences
 * decide three things: whether the bottom banner loads, which options menu is inflated, and
 * whether an interstitial follows some row taps. The single interstitial is created and loaded in
 * onCreate, and it is reloaded each time it closes, so onClick can show it again later. Check
 * states live in a separate "spWords" file under the keys ClaseB_9_1 to ClaseB_9_21 and are
 * written on every toggle. Back and Up both clear the task and restart MainActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_1.Clase9ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_13.Clase9ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_14.Clase9ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_2.Clase9ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_9.Clase9ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Acts as its own click listener, so every row bound in onCreate goes through the single onClick
 * switch, keyed by view id.
 */
public class ClaseB_9Activity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Row containers bound in onCreate from the layout ids Button1 to Button21; each one forwards
     * its taps to onClick.
     */
    LinearLayout Button1 ;
    LinearLayout Button2 ;
    LinearLayout Button3 ;
    LinearLayout Button4 ;
    LinearLayout Button5 ;
    LinearLayout Button6 ;
    LinearLayout Button7 ;
    LinearLayout Button8 ;
    LinearLayout Button9 ;
    LinearLayout Button10 ;
    LinearLayout Button11 ;
    LinearLayout Button12 ;
    LinearLayout Button13 ;
    LinearLayout Button14 ;
    LinearLayout Button15 ;
    LinearLayout Button16 ;
    LinearLayout Button17 ;
    LinearLayout Button18 ;
    LinearLayout Button19 ;
    LinearLayout Button20 ;
    LinearLayout Button21 ;
    LinearLayout Button22 ;
    LinearLayout Button23 ;
    LinearLayout Button24 ;
    LinearLayout Button25 ;
    LinearLayout Button26 ;
    LinearLayout Button27 ;
    LinearLayout Button28 ;
    LinearLayout Button29 ;
    LinearLayout Button30 ;
    /**
     * Header text views filled once in onCreate from string resources and a literal count.
     */
    TextView t_Titulo;
    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Check circle for row 1; checkBox2 to checkBox21 follow the same pattern, each tied to one
     * "spWords" key.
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

    /**
     * Bottom banner view; it is either hidden or loaded in onCreate and receives the lifecycle
     * calls in onResume, onPause and onDestroy.
     */
    private AdView mBottomBanner;
    /**
     * One interstitial shared by onClick, which shows it, and by its close listener, which reloads
     * it through requestNewInterstitial.
     */
    private InterstitialAd mInterstitialAd;
    private Toolbar mToolBar;

    /**
     * Preferences file that holds the subscription booleans; it is distinct from the "spWords"
     * file that holds the check states.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is the numeric value of MODE_PRIVATE, so this helper and getPreferenceEditObject open
     * the same file; the application context keeps the handle independent of this activity
     * instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call, so a caller must write through that same editor and
     * commit it for a change to take effect.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Yields false when the key was never stored, so a device with no saved purchase reads as
     * unsubscribed in every check below.
     */
    public boolean getSubscribeItemValueFromPref(String mobileItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(mobileItemId, false);
    }

    /**
     * commit writes synchronously and returns a success boolean, which this method does not pass
     * back to its caller.
     */
    public void saveSubscribeItemValueToPref(String mobileItemId, boolean purchased) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(mobileItemId, purchased);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views looked up below must exist in this layout, or findViewById returns null and
        // the following setter calls throw.
        setContentView(R.layout.activity_clase_detalle_21);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the flag under SubsActivity.monthlyId picks the branch. When it is true the banner
        // is hidden, and the nested biyearly and yearly checks only repeat that hiding. When it is
        // false a banner ad loads; for example, monthly false and yearly true still loads the
        // banner.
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

        // Built on the application context, with the ad unit id taken from a string resource; the
        // ad must load before show can display anything.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // An interstitial is shown once per load, so closing it triggers a new request and the
        // next eligible row tap has an ad to show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load starts here so that an ad can be ready by the first tap; loading runs
        // asynchronously.
        requestNewInterstitial();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is called,
        // otherwise that call returns null and the next line throws.
        setSupportActionBar(mToolBar);
        // Enables the Up arrow, whose android.R.id.home selection onOptionsItemSelected routes to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.clases_b_09);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.Desc_clases_b_09);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Literal count shown in the header; it matches the 21 rows and 21 check circles bound
        // below.
        t_nEjercicios.setText("21");
        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.clases_b_09);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Each row registers this activity as its listener; onClick then tells the rows apart only
        // by their layout id.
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

        // From here on, each of the 21 blocks binds one check circle, restores its state from
        // "spWords" and then attaches a listener that saves every change.
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Mode 0 is MODE_PRIVATE, the mode the later blocks name; getSharedPreferences hands back
        // the same instance for the same name within a process, so all 21 blocks share one store.
        SharedPreferences pref = getSharedPreferences("spWords", 0);
        // Declared final so the anonymous listener can capture it; the listener reuses this one
        // editor for every toggle, applying each put as it happens.
        final SharedPreferences.Editor editor = pref.edit();

        // A missing key and a stored false both leave the circle unchecked; only a stored true
        // checks it. For example, on a fresh install contains returns false and the circle starts
        // empty.
        if (pref.contains("ClaseB_9_1") && pref.getBoolean("ClaseB_9_1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener is attached only after the restore above, so setting the saved state never
        // triggers a write back to the store.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the widget's current state rather than the isChecked argument, then stores
                // it; apply queues the disk write asynchronously, so the UI is not blocked.
                if (checkBox.isChecked()) {
                    editor.putBoolean("ClaseB_9_1", true);
                    editor.apply();
                } else {
                    editor.putBoolean("ClaseB_9_1", false);
                    editor.apply();
                }
            }
        });

        // Row 2 repeats the pattern with the key ClaseB_9_2; each row owns its own key, so
        // toggling one row never changes another row's stored value.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences pref2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = pref2.edit();

        // As in row 1, a stored true is the only value that restores a checked circle.
        if (pref2.contains("ClaseB_9_2") && pref2.getBoolean("ClaseB_9_2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("ClaseB_9_2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("ClaseB_9_2", false);
                    editor2.apply();
                }
            }
        });

        // Row 3 uses the key ClaseB_9_3, with its own editor captured by its own listener.
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences pref3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = pref3.edit();

        if (pref3.contains("ClaseB_9_3") && pref3.getBoolean("ClaseB_9_3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("ClaseB_9_3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("ClaseB_9_3", false);
                    editor3.apply();
                }
            }
        });

        // Row 4 uses the key ClaseB_9_4; the key suffix follows the row number, not the exercise
        // screen that the row opens.
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences pref4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = pref4.edit();

        if (pref4.contains("ClaseB_9_4") && pref4.getBoolean("ClaseB_9_4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("ClaseB_9_4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("ClaseB_9_4", false);
                    editor4.apply();
                }
            }
        });

        // Row 5 uses ClaseB_9_5, even though onClick sends that row to the rest screen; rest rows
        // are tracked the same way as exercise rows.
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences pref5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = pref5.edit();

        if (pref5.contains("ClaseB_9_5") && pref5.getBoolean("ClaseB_9_5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("ClaseB_9_5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("ClaseB_9_5", false);
                    editor5.apply();
                }
            }
        });

        // Row 6 uses ClaseB_9_6 and is also a rest row in onClick.
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences pref6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = pref6.edit();

        if (pref6.contains("ClaseB_9_6") && pref6.getBoolean("ClaseB_9_6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("ClaseB_9_6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("ClaseB_9_6", false);
                    editor6.apply();
                }
            }
        });

        // Row 7 uses ClaseB_9_7, while its row opens Clase9ActivityEntreno5, so key numbers and
        // exercise screen numbers differ from this point on.
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences pref7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = pref7.edit();

        if (pref7.contains("ClaseB_9_7") && pref7.getBoolean("ClaseB_9_7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("ClaseB_9_7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("ClaseB_9_7", false);
                    editor7.apply();
                }
            }
        });

        // Row 8 uses ClaseB_9_8.
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences pref8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = pref8.edit();

        if (pref8.contains("ClaseB_9_8") && pref8.getBoolean("ClaseB_9_8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("ClaseB_9_8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("ClaseB_9_8", false);
                    editor8.apply();
                }
            }
        });

        // Row 9 uses ClaseB_9_9.
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences pref9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = pref9.edit();

        if (pref9.contains("ClaseB_9_9") && pref9.getBoolean("ClaseB_9_9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("ClaseB_9_9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("ClaseB_9_9", false);
                    editor9.apply();
                }
            }
        });

        // Row 10 uses ClaseB_9_10.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences pref10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = pref10.edit();

        if (pref10.contains("ClaseB_9_10") && pref10.getBoolean("ClaseB_9_10", false)) {
            checkBox10.setChecked(true);
        } else {
            checkBox10.setChecked(false);
        }

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox10.isChecked()) {
                    editor10.putBoolean("ClaseB_9_10", true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("ClaseB_9_10", false);
                    editor10.apply();
                }
            }
        });

        // Row 11 uses ClaseB_9_11; onClick sends this row to the rest screen.
        checkBox11 = (CircleCheckBox) findViewById(R.id.circle_check_box_11);
        SharedPreferences pref11 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor11 = pref11.edit();

        if (pref11.contains("ClaseB_9_11") && pref11.getBoolean("ClaseB_9_11", false)) {
            checkBox11.setChecked(true);
        } else {
            checkBox11.setChecked(false);
        }

        checkBox11.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox11.isChecked()) {
                    editor11.putBoolean("ClaseB_9_11", true);
                    editor11.apply();
                } else {
                    editor11.putBoolean("ClaseB_9_11", false);
                    editor11.apply();
                }
            }
        });

        // Row 12 uses ClaseB_9_12, and its row opens Clase9ActivityEntreno9.
        checkBox12 = (CircleCheckBox) findViewById(R.id.circle_check_box_12);
        SharedPreferences pref12 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor12 = pref12.edit();

        if (pref12.contains("ClaseB_9_12") && pref12.getBoolean("ClaseB_9_12", false)) {
            checkBox12.setChecked(true);
        } else {
            checkBox12.setChecked(false);
        }

        checkBox12.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox12.isChecked()) {
                    editor12.putBoolean("ClaseB_9_12", true);
                    editor12.apply();
                } else {
                    editor12.putBoolean("ClaseB_9_12", false);
                    editor12.apply();
                }
            }
        });

        // Row 13 uses ClaseB_9_13.
        checkBox13 = (CircleCheckBox) findViewById(R.id.circle_check_box_13);
        SharedPreferences pref13 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor13 = pref13.edit();

        if (pref13.contains("ClaseB_9_13") && pref13.getBoolean("ClaseB_9_13", false)) {
            checkBox13.setChecked(true);
        } else {
            checkBox13.setChecked(false);
        }

        checkBox13.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox13.isChecked()) {
                    editor13.putBoolean("ClaseB_9_13", true);
                    editor13.apply();
                } else {
                    editor13.putBoolean("ClaseB_9_13", false);
                    editor13.apply();
                }
            }
        });

        // Row 14 uses ClaseB_9_14.
        checkBox14 = (CircleCheckBox) findViewById(R.id.circle_check_box_14);
        SharedPreferences pref14 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor14 = pref14.edit();

        if (pref14.contains("ClaseB_9_14") && pref14.getBoolean("ClaseB_9_14", false)) {
            checkBox14.setChecked(true);
        } else {
            checkBox14.setChecked(false);
        }

        checkBox14.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox14.isChecked()) {
                    editor14.putBoolean("ClaseB_9_14", true);
                    editor14.apply();
                } else {
                    editor14.putBoolean("ClaseB_9_14", false);
                    editor14.apply();
                }
            }
        });

        // Row 15 uses ClaseB_9_15.
        checkBox15 = (CircleCheckBox) findViewById(R.id.circle_check_box_15);
        SharedPreferences pref15 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor15 = pref15.edit();

        if (pref15.contains("ClaseB_9_15") && pref15.getBoolean("ClaseB_9_15", false)) {
            checkBox15.setChecked(true);
        } else {
            checkBox15.setChecked(false);
        }

        checkBox15.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox15.isChecked()) {
                    editor15.putBoolean("ClaseB_9_15", true);
                    editor15.apply();
                } else {
                    editor15.putBoolean("ClaseB_9_15", false);
                    editor15.apply();
                }
            }
        });

        // Row 16 uses ClaseB_9_16; this row and row 17 both lead to the rest screen.
        checkBox16 = (CircleCheckBox) findViewById(R.id.circle_check_box_16);
        SharedPreferences pref16 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor16 = pref16.edit();

        if (pref16.contains("ClaseB_9_16") && pref16.getBoolean("ClaseB_9_16", false)) {
            checkBox16.setChecked(true);
        } else {
            checkBox16.setChecked(false);
        }

        checkBox16.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox16.isChecked()) {
                    editor16.putBoolean("ClaseB_9_16", true);
                    editor16.apply();
                } else {
                    editor16.putBoolean("ClaseB_9_16", false);
                    editor16.apply();
                }
            }
        });

        // Row 17 uses ClaseB_9_17.
        checkBox17 = (CircleCheckBox) findViewById(R.id.circle_check_box_17);
        SharedPreferences pref17 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor17 = pref17.edit();

        if (pref17.contains("ClaseB_9_17") && pref17.getBoolean("ClaseB_9_17", false)) {
            checkBox17.setChecked(true);
        } else {
            checkBox17.setChecked(false);
        }

        checkBox17.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox17.isChecked()) {
                    editor17.putBoolean("ClaseB_9_17", true);
                    editor17.apply();
                } else {
                    editor17.putBoolean("ClaseB_9_17", false);
                    editor17.apply();
                }
            }
        });

        // Row 18 uses ClaseB_9_18, and its row opens Clase9ActivityEntreno13.
        checkBox18 = (CircleCheckBox) findViewById(R.id.circle_check_box_18);
        SharedPreferences pref18 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor18 = pref18.edit();

        if (pref18.contains("ClaseB_9_18") && pref18.getBoolean("ClaseB_9_18", false)) {
            checkBox18.setChecked(true);
        } else {
            checkBox18.setChecked(false);
        }

        checkBox18.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox18.isChecked()) {
                    editor18.putBoolean("ClaseB_9_18", true);
                    editor18.apply();
                } else {
                    editor18.putBoolean("ClaseB_9_18", false);
                    editor18.apply();
                }
            }
        });

        // Row 19 uses ClaseB_9_19.
        checkBox19 = (CircleCheckBox) findViewById(R.id.circle_check_box_19);
        SharedPreferences pref19 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor19 = pref19.edit();

        if (pref19.contains("ClaseB_9_19") && pref19.getBoolean("ClaseB_9_19", false)) {
            checkBox19.setChecked(true);
        } else {
            checkBox19.setChecked(false);
        }

        checkBox19.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox19.isChecked()) {
                    editor19.putBoolean("ClaseB_9_19", true);
                    editor19.apply();
                } else {
                    editor19.putBoolean("ClaseB_9_19", false);
                    editor19.apply();
                }
            }
        });

        // Row 20 uses ClaseB_9_20.
        checkBox20 = (CircleCheckBox) findViewById(R.id.circle_check_box_20);
        SharedPreferences pref20 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor20 = pref20.edit();

        if (pref20.contains("ClaseB_9_20") && pref20.getBoolean("ClaseB_9_20", false)) {
            checkBox20.setChecked(true);
        } else {
            checkBox20.setChecked(false);
        }

        checkBox20.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox20.isChecked()) {
                    editor20.putBoolean("ClaseB_9_20", true);
                    editor20.apply();
                } else {
                    editor20.putBoolean("ClaseB_9_20", false);
                    editor20.apply();
                }
            }
        });

        // Row 21 is the last one bound, with the key ClaseB_9_21; its row opens
        // Clase9ActivityEntreno16.
        checkBox21 = (CircleCheckBox) findViewById(R.id.circle_check_box_21);
        SharedPreferences pref21 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor21 = pref21.edit();

        if (pref21.contains("ClaseB_9_21") && pref21.getBoolean("ClaseB_9_21", false)) {
            checkBox21.setChecked(true);
        } else {
            checkBox21.setChecked(false);
        }

        checkBox21.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox21.isChecked()) {
                    editor21.putBoolean("ClaseB_9_21", true);
                    editor21.apply();
                } else {
                    editor21.putBoolean("ClaseB_9_21", false);
                    editor21.apply();
                }
            }
        });
        // FIN Checkbox
    }

    /**
     * The monthly flag alone chooses the menu resource: main_pro when it is stored true, main
     * otherwise. The nested biyearly and yearly checks are reached only after main_pro has already
     * been inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reads the same "MyPrfDB" flags as onCreate, so the choice of menu stays in line with
        // whether the banner was hidden.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The intent variable declared in the share case is in scope for the later cases of the
        // same switch, which is why the otrasapps case assigns it without declaring it again.
        switch (item.getItemId()) {

            // Share sends a plain-text store link through a system chooser and consumes the event
            // by returning true.
            case R.id.action_share:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
                return true;
            // After SubsActivity starts, break leads to the home check below, which is false for
            // this id, and then the result comes from super.
            case R.id.action_versiongold:
                startActivity(new Intent(ClaseB_9Activity.this, SubsActivity.class));
                break;
            // Opens a store page through ACTION_VIEW; this is the last case, so it leaves the
            // switch without a break and then reaches the same home check and super call.
            case R.id.otrasapps:
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(intent);
        }
        // The Up arrow enabled in onCreate arrives here and is sent to onBackPressed, so Up and
        // the system Back act the same.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does not call super. finishAffinity closes this activity together with those below it in the
     * task that share its affinity, and MainActivity is then started as a new screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        startActivity(new Intent(ClaseB_9Activity.this, MainActivity.class));
    }

    /**
     * Each row maps to a fixed target screen. Rows 5, 6, 11, 16 and 17 open DescansoActivity. Rows
     * 3, 10 and 13 open an exercise without an ad. Every other row opens an exercise and then
     * shows the interstitial when the monthly flag is false. Rest rows take up positions, so row
     * numbers run ahead of exercise numbers; for example, Button12 opens Clase9ActivityEntreno9.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Row 1 opens exercise 1; the exercise screen starts before any ad is shown.
            case R.id.Button1: {
                startActivity(new Intent(this, Clase9ActivityEntreno1.class));
                // Only a false monthly flag leads to show; when it is true the nested checks do
                // nothing, whatever the biyearly and yearly flags hold.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else {
                    // Shows the interstitial loaded earlier; its close callback then requests the
                    // next one.
                    mInterstitialAd.show();
                }
                break;
            }

            // Row 2 opens exercise 2, with the same ad rule as row 1.
            case R.id.Button2: {
                startActivity(new Intent(this, Clase9ActivityEntreno2.class));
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

            // Row 3 opens exercise 3 and never shows an ad, whatever the flags hold.
            case R.id.Button3: {
                startActivity(new Intent(this, Clase9ActivityEntreno3.class));
                break;
            }

            // Row 4 opens exercise 4 and follows the monthly-flag ad rule.
            case R.id.Button4: {
                startActivity(new Intent(this, Clase9ActivityEntreno4.class));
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

            // Row 5 is a rest row: it opens the rest screen with no ad.
            case R.id.Button5: {
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            }

            // Row 6 is a second rest row in a row, again with no ad.
            case R.id.Button6: {
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            }

            // Row 7 opens exercise 5, since rows 5 and 6 were taken by rest.
            case R.id.Button7: {
                startActivity(new Intent(this, Clase9ActivityEntreno5.class));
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

            // Row 8 opens exercise 6.
            case R.id.Button8: {
                startActivity(new Intent(this, Clase9ActivityEntreno6.class));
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

            // Row 9 opens exercise 7.
            case R.id.Button9: {
                startActivity(new Intent(this, Clase9ActivityEntreno7.class));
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

            // Row 10 opens exercise 8 without an ad.
            case R.id.Button10: {
                startActivity(new Intent(this, Clase9ActivityEntreno8.class));
                break;
            }

            // Row 11 is a rest row.
            case R.id.Button11: {
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            }

            // Row 12 opens exercise 9, with the monthly-flag ad rule.
            case R.id.Button12: {
                startActivity(new Intent(this, Clase9ActivityEntreno9.class));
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

            // Row 13 opens exercise 10 without an ad.
            case R.id.Button13: {
                startActivity(new Intent(this, Clase9ActivityEntreno10.class));
                break;
            }

            // Row 14 opens exercise 11.
            case R.id.Button14: {
                startActivity(new Intent(this, Clase9ActivityEntreno11.class));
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

            // Row 15 opens exercise 12.
            case R.id.Button15: {
                startActivity(new Intent(this, Clase9ActivityEntreno12.class));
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

            // Rows 16 and 17 both open the rest screen.
            case R.id.Button16: {
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            }

            case R.id.Button17: {
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            }

            // Row 18 opens exercise 13, after the two rest rows.
            case R.id.Button18: {
                startActivity(new Intent(this, Clase9ActivityEntreno13.class));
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

            // Row 19 opens exercise 14.
            case R.id.Button19: {
                startActivity(new Intent(this, Clase9ActivityEntreno14.class));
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

            // Row 20 opens exercise 15.
            case R.id.Button20: {
                startActivity(new Intent(this, Clase9ActivityEntreno15.class));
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

            // Row 21 opens exercise 16, the last exercise screen this switch reaches.
            case R.id.Button21: {
                startActivity(new Intent(this, Clase9ActivityEntreno16.class));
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
    }

    /**
     * Called from onCreate only when the monthly flag is false; it starts an asynchronous banner
     * load tagged with DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The overridden callbacks are empty, so load and close events cause no action here.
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
     * Forwards the lifecycle to the banner; the null check guards against a layout where the
     * banner view is not found. It also runs while the banner is hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner along with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the banner when the activity ends, which frees the ad view's resources.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a request that carries DEVICE_ID as a test device and starts an asynchronous load; it
     * is called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
