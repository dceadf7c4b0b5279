/*
 * Lists the nine steps of the easy level of plan 4, each a row that opens an exercise or a rest
 * screen. Each row has a check box whose state survives restarts as a boolean in the "spWords"
 * preferences under the keys Clase4nivel1_1 to Clase4nivel1_9. Subscription flags read from the
 * "MyPrfDB" preferences decide whether the bottom banner loads, whether some row taps also show an
 * interstitial, and which options menu is inflated. onCreate must run first because it binds every
 * view field and creates the interstitial that onClick later shows. The interstitial reloads
 * itself after each close.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent3.C4N1E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent6.C4N1E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class C4ActN1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Row containers from the layout. onCreate binds them, and taps reach onClick, which picks the
     * target screen by view id.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10, Button11, Button12, Button13, Button14, Button15,
            Button16, Button17, Button18, Button19, Button20, Button21, Button22, Button23, Button24, Button25, Button26, Button27, Button28, Button29, Button30;
    TextView t_nEjercicios, t_Titulo, t_level ;
    /**
     * Completion markers from the CircleCheckBox library. The box numbered N is tied to the
     * preference key Clase4nivel1_N.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10,
            checkBox11, checkBox12, checkBox13, checkBox14, checkBox15, checkBox16, checkBox17, checkBox18, checkBox19, checkBox20,
            checkBox21, checkBox22, checkBox23, checkBox24, checkBox25, checkBox26, checkBox27, checkBox28, checkBox29, checkBox30;

    /**
     * Banner at the bottom of the screen. It is hidden for subscribers, but the lifecycle methods
     * at the end still forward pause, resume and destroy to it.
     */
    private AdView mBottomBanner;
    /**
     * A single interstitial instance for the activity's lifetime. It is loaded in onCreate and
     * loaded again after every close.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The "MyPrfDB" file holds the subscription flags, kept apart
     * from the "spWords" file used for the check boxes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Returns a fresh editor on each call, so every save goes through its own edit session.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no recorded purchase is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * Uses commit, which writes to disk synchronously, unlike the apply calls the check boxes use.
     * The boolean result of commit is not checked.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clase_no_eq_detalle_7);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set the banner is set to GONE and never loaded. Otherwise
        // setUpBottomBanner requests an ad for it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Created with the application context for every user, subscribed or not. Whether it is
        // ever shown is decided per tap in onClick.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_2));

        mInterstitialAd.isLoaded();

        // A loaded interstitial can be shown only once, so reloading on close keeps an ad ready
        // for the next qualifying tap.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        // First load. Without it the interstitial has no ad until one has been closed, which
        // cannot happen before a first load.
        requestNewInterstitial();

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Making the toolbar the action bar makes the up arrow report android.R.id.home, which
        // onOptionsItemSelected sends to onBackPressed.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.planes_04);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.levelFacil);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // This fixed count matches the nine rows wired below, so adding or removing a row means
        // updating it too.
        t_nEjercicios.setText("9");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.planes_04);

        ImageView imageview = findViewById(R.id.image);
        imageview.setImageResource(R.drawable.clases_04);

        // Every row uses this activity as its listener. Its id must exist in
        // activity_clase_no_eq_detalle_7, or setOnClickListener throws on a null view.
        Button1  = (LinearLayout) findViewById(R.id.Button1);
        Button1.setOnClickListener(this);

        Button2   = (LinearLayout) findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3   = (LinearLayout) findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4   = (LinearLayout) findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5   = (LinearLayout) findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6   = (LinearLayout) findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7   = (LinearLayout) findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        Button8   = (LinearLayout) findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        Button9   = (LinearLayout) findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        checkBox = findViewById(R.id.circle_check_box);
        // Each getSharedPreferences call with the same name returns the same store, so all nine
        // keys live in one "spWords" file even though each box fetches it again.
        SharedPreferences prefs3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor1 = prefs3.edit();
        // The box starts checked only when the key is stored as true. A missing key or a stored
        // false both leave it unchecked.
        if(prefs3.contains("Clase4nivel1_1") && prefs3.getBoolean("Clase4nivel1_1", false)){
            checkBox.setChecked(true);
        }else{
            checkBox.setChecked(false);
        }
        // The listener reads checkBox.isChecked() rather than its argument and saves the result
        // with apply, which writes asynchronously. The captured editor is reused for every toggle,
        // and each toggle overwrites the same key.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()) {
                    editor1.putBoolean("Clase4nivel1_1", true);
                    editor1.apply();
                } else {
                    editor1.putBoolean("Clase4nivel1_1", false);
                    editor1.apply();
                }
            }
        });

        // The same pattern for row 2, under key Clase4nivel1_2. The blocks for boxes 3 to 9
        // follow, each differing only in its box, key suffix and editor.
        checkBox2 = findViewById(R.id.circle_check_box_2);
        SharedPreferences prefs4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = prefs4.edit();
        if(prefs4.contains("Clase4nivel1_2") && prefs4.getBoolean("Clase4nivel1_2", false)){
            checkBox2.setChecked(true);
        }else{
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("Clase4nivel1_2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("Clase4nivel1_2", false);
                    editor2.apply();
                }
            }
        });

        checkBox3 = findViewById(R.id.circle_check_box_3);
        SharedPreferences prefs5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = prefs5.edit();
        if(prefs5.contains("Clase4nivel1_3") && prefs5.getBoolean("Clase4nivel1_3", false)){
            checkBox3.setChecked(true);
        }else{
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("Clase4nivel1_3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("Clase4nivel1_3", false);
                    editor3.apply();
                }
            }
        });

        // Row 4 is a rest step in onClick, yet its box still has its own key, Clase4nivel1_4, so
        // rests are tracked like exercises.
        checkBox4 = findViewById(R.id.circle_check_box_4);
        SharedPreferences prefs6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = prefs6.edit();
        if(prefs6.contains("Clase4nivel1_4") && prefs6.getBoolean("Clase4nivel1_4", false)){
            checkBox4.setChecked(true);
        }else{
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("Clase4nivel1_4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("Clase4nivel1_4", false);
                    editor4.apply();
                }
            }
        });

        checkBox5 = findViewById(R.id.circle_check_box_5);
        SharedPreferences prefs7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = prefs7.edit();
        if(prefs7.contains("Clase4nivel1_5") && prefs7.getBoolean("Clase4nivel1_5", false)){
            checkBox5.setChecked(true);
        }else{
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("Clase4nivel1_5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("Clase4nivel1_5", false);
                    editor5.apply();
                }
            }
        });

        checkBox6 = findViewById(R.id.circle_check_box_6);
        SharedPreferences prefs8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = prefs8.edit();
        if(prefs8.contains("Clase4nivel1_6") && prefs8.getBoolean("Clase4nivel1_6", false)){
            checkBox6.setChecked(true);
        }else{
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("Clase4nivel1_6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("Clase4nivel1_6", false);
                    editor6.apply();
                }
            }
        });

        checkBox7 = findViewById(R.id.circle_check_box_7);
        SharedPreferences prefs9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = prefs9.edit();
        if(prefs9.contains("Clase4nivel1_7") && prefs9.getBoolean("Clase4nivel1_7", false)){
            checkBox7.setChecked(true);
        }else{
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("Clase4nivel1_7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("Clase4nivel1_7", false);
                    editor7.apply();
                }
            }
        });

        // Box 8 also marks a rest row, under key Clase4nivel1_8.
        checkBox8 = findViewById(R.id.circle_check_box_8);
        SharedPreferences prefs10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = prefs10.edit();
        if(prefs10.contains("Clase4nivel1_8") && prefs10.getBoolean("Clase4nivel1_8", false)){
            checkBox8.setChecked(true);
        }else{
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("Clase4nivel1_8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("Clase4nivel1_8", false);
                    editor8.apply();
                }
            }
        });

        // Last block. The suffix 9 matches the count of 9 shown at the top.
        checkBox9 = findViewById(R.id.circle_check_box_9);
        SharedPreferences prefs11 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = prefs11.edit();
        if(prefs11.contains("Clase4nivel1_9") && prefs11.getBoolean("Clase4nivel1_9", false)){
            checkBox9.setChecked(true);
        }else{
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("Clase4nivel1_9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("Clase4nivel1_9", false);
                    editor9.apply();
                }
            }
        });
    }

    /**
     * Inflates main_pro when the monthly flag is set and main otherwise. Returning true makes the
     * menu visible in both cases.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the system chooser with the app's store listing as plain text, then consumes the
        // event.
        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // Opens the subscription screen. There is no return here, so the checks below still run
        // and the method ends in the superclass call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(intent);
        }

        // Routing the up arrow to onBackPressed makes the toolbar arrow and the back key lead to
        // the same place.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * finishAffinity closes this activity and the ones below it in the task that share its
     * affinity, then MainActivity is started anew. Back therefore lands on the main screen, not on
     * the activity that showed the level dialog.
     */
    @Override
    public void onBackPressed() {
        this.finishAffinity();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
    /**
     * Maps rows to screens as 1→E1, 2→E2, 3→E3, 4→rest, 5→E4, 6→E5, 7→E6, 8→rest, 9→E7. Because
     * rows 4 and 8 are rests, the exercise number falls behind the row number after row 3. The
     * interstitial is attempted only on rows 1, 3, 5 and 8.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.Button1:
                Intent i1 = new Intent(this, C4N1E1.class);
                startActivity(i1);
                // The target screen is started first, and the ad is then shown only when the
                // monthly flag is false. The nested checks contain no statements, so they change
                // nothing.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else{
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button2:
                Intent i2 = new Intent(this, C4N1E2.class);
                startActivity(i2);
                break;
            case R.id.Button3:
                Intent i3 = new Intent(this, C4N1E3.class);
                startActivity(i3);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else{
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button4:
                // DescansoActivity is the rest screen. It is opened here without an ad, unlike the
                // second rest row, row 8.
                Intent i4 = new Intent(this, DescansoActivity.class);
                startActivity(i4);
                break;
            case R.id.Button5:
                Intent i5 = new Intent(this, C4N1E4.class);
                startActivity(i5);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else{
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button6:
                Intent i6 = new Intent(this, C4N1E5.class);
                startActivity(i6);
                break;
            case R.id.Button7:
                Intent i7 = new Intent(this, C4N1E6.class);
                startActivity(i7);
                break;
            case R.id.Button8:
                Intent i8 = new Intent(this, DescansoActivity.class);
                startActivity(i8);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                }else{
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button9:
                Intent i9 = new Intent(this, C4N1E7.class);
                startActivity(i9);
                break;
        }
    }

    /**
     * Builds a request marked with DEVICE_ID and loads it into the shared interstitial. It is
     * called once from onCreate and again from every onAdClosed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false. Both listener callbacks are empty,
     * so load results and closes cause no further action.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd has been issued.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards against a layout that lacks av_bottom_banner, since the field is
        // assigned from findViewById whether or not the banner was loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the activity is in the background matches the resume call
            // in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner releases its resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
