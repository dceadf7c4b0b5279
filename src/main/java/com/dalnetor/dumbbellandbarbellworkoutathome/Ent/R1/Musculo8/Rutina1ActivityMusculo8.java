/*
 * Shows the detail screen for one workout list: ten exercise rows, each opening its own exercise
 * activity, and ten round check boxes whose ticked state is saved per exercise in the "spWords"
 * preferences file. Subscription flags read from a separate preferences file decide two things in
 * onCreate and onCreateOptionsMenu: whether a bottom banner ad is requested, and which options
 * menu is inflated. The toolbar menu offers sharing, the subscription screen, an external
 * developer page and up navigation. The banner's pause, resume and destroy calls follow the
 * activity lifecycle, so the ad view lives exactly as long as the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R10M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R1M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R2M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R3M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R4M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R5M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R6M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R7M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R8M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutinas.R9M8Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Implements View.OnClickListener itself so all ten exercise rows share the single onClick
 * dispatcher below, which picks the target screen by switching on the clicked view's id.
 */
public class Rutina1ActivityMusculo8 extends AppCompatActivity  implements View.OnClickListener
{
    /**
     * Bottom banner ad view; onCreate either hides it or loads an ad into it. The lifecycle
     * callbacks null-check it before forwarding resume, pause and destroy.
     */
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;

    /**
     * Header text views; onCreate fills the muscle label and the title from the same string
     * resource and the exercise count with a fixed text.
     */
    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;

    /**
     * One check box per exercise row. Box N is backed by the key R1M8RutinaN in the spWords file,
     * so a tick survives leaving the screen and restarting the app.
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

    /**
     * Clickable exercise rows; ButtonN opens RNM8Activity through onClick.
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


    // For Version Check
    public static final String PREF_FILE = "MyPrfDB";


    //For subscribe item value store into preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The application context is used, so the same file is opened
        // whichever activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a device that never stored a subscription flag counts as
        // not subscribed and gets ads and the plain menu.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns the write result, unlike the apply calls the
        // check box listeners use.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must contain every id looked up below. findViewById gives null for an absent
        // id, and the setText, setImageResource or setOnClickListener call that follows would then
        // throw.
        setContentView(R.layout.activity_rutinas_1_detalle);

        // ADD BANNER ADD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //subscription purchased make add invisible
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag chooses the branch. When it is true the banner is hidden
            // whatever the other two flags hold, and the nested biyearly and yearly checks set the
            // same GONE value again. When it is false, an ad is requested regardless of the other
            // flags.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Reached only when the monthly flag is false; the view keeps the visibility the
            // layout gives it.
            setUpBottomBanner();
        }
        // END BANNER ADD

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run first so the next two calls configure this toolbar. The up
        // arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_9);

        //Seteo los TextView
        t_musculo = (TextView)findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_9);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Fixed text that matches the ten rows and ten check boxes wired below, so adding or
        // removing an exercise means changing this count too.
        t_nEjercicios.setText("10");


        t_Titulo = (TextView)findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_9);

        ImageView imgview = (ImageView) findViewById(R.id.image);
        // Header artwork and the muscle illustration are fixed drawables; nothing else in the
        // class changes them.
        imgview.setImageResource(R.drawable.rutina_2);

        ImageView imgviewChild = (ImageView) findViewById(R.id.imageMusculo);
        imgviewChild.setImageResource(R.drawable.musculo9);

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


        // Each of the ten blocks below follows one pattern: find the box, open the spWords file,
        // read the stored flag under the box's key, set the box, then register a listener that
        // writes every later change back.
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);

        // getSharedPreferences returns the same cached instance for the same name within a
        // process, so all ten spWords handles in this method read and write one file.
        final SharedPreferences spWords = getSharedPreferences("spWords", MODE_PRIVATE);
        // The editor is created once and captured by the listener, so every later toggle of this
        // box reuses it.
        final SharedPreferences.Editor editor1 = spWords.edit();

        boolean check =false;

        final String value1 = "R1M8Rutina1";


        // A missing key and a stored false both leave the box unchecked; contains only separates
        // two cases that end the same way, and the getBoolean default of false is never reached
        // because the key is known to exist.
        if (spWords.contains(value1)) {
            check = spWords.getBoolean(value1, false);
            if (check == true) {
                // The saved state is restored before setListener is called, so no listener is
                // registered yet to write the value just read back to the file.
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
        }

        // The callback ignores its checked argument and reads isChecked on the box instead. Either
        // way the key receives the box's current state, and apply queues the disk write and
        // returns at once, so toggling never blocks the UI thread.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox.isChecked()) {
                    editor1.putBoolean(value1, true);
                    editor1.apply();
                } else {
                    editor1.putBoolean(value1, false);
                    editor1.apply();
                }
            }
        });


        // Same pattern as the first box with the key R1M8Rutina2; each following block differs
        // only in the view id, the variable suffix and the key suffix.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);

        final SharedPreferences spWords2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = spWords2.edit();

        boolean check2 =false;

        final String value2 = "R1M8Rutina2";


        if (spWords2.contains(value2)) {
            check2 = spWords2 .getBoolean(value2, false);
            if (check2 == true) {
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
                if (checkBox2.isChecked()) {
                    editor2.putBoolean(value2, true);
                    editor2.apply();
                } else {
                    editor2.putBoolean(value2, false);
                    editor2.apply();
                }
            }
        });


        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);

        final SharedPreferences spWords3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = spWords3.edit();

        boolean check3 =false;

        // Key for the third exercise; for example, ticking box 3 stores R1M8Rutina3 as true and
        // the next onCreate shows it ticked.
        final String value3 = "R1M8Rutina3";


        if (spWords3.contains(value3)) {
            check3 = spWords3 .getBoolean(value3, false);
            if (check3 == true) {
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean(value3, true);
                    editor3.apply();
                } else {
                    editor3.putBoolean(value3, false);
                    editor3.apply();
                }
            }
        });


        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);

        final SharedPreferences spWords4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = spWords4.edit();

        boolean check4 =false;

        final String value4 = "R1M8Rutina4";


        if (spWords4.contains(value4)) {
            check4 = spWords4 .getBoolean(value4, false);
            if (check4 == true) {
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
                if (checkBox4.isChecked()) {
                    editor4.putBoolean(value4, true);
                    editor4.apply();
                } else {
                    editor4.putBoolean(value4, false);
                    editor4.apply();
                }
            }
        });


        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);

        final SharedPreferences spWords5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = spWords5.edit();

        boolean check5 =false;

        // Key for the fifth exercise, read and written only by this block.
        final String value5 = "R1M8Rutina5";


        if (spWords5.contains(value5)) {
            check5 = spWords5.getBoolean(value5, false);
            if (check5 == true) {
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean(value5, true);
                    editor5.apply();
                } else {
                    editor5.putBoolean(value5, false);
                    editor5.apply();
                }
            }
        });


        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);

        final SharedPreferences spWords6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = spWords6.edit();

        boolean check6 =false;

        final String value6 = "R1M8Rutina6";


        if (spWords6.contains(value6)) {
            check6 = spWords6.getBoolean(value6, false);
            if (check6 == true) {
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
                if (checkBox6.isChecked()) {
                    editor6.putBoolean(value6, true);
                    editor6.apply();
                } else {
                    editor6.putBoolean(value6, false);
                    editor6.apply();
                }
            }
        });


        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);

        final SharedPreferences spWords7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = spWords7.edit();

        boolean check7 =false;

        final String value7 = "R1M8Rutina7";


        if (spWords7.contains(value7)) {
            check7 = spWords7.getBoolean(value7, false);
            if (check7 == true) {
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
                if (checkBox7.isChecked()) {
                    editor7.putBoolean(value7, true);
                    editor7.apply();
                } else {
                    editor7.putBoolean(value7, false);
                    editor7.apply();
                }
            }
        });



        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);

        final SharedPreferences spWords8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = spWords8.edit();

        boolean check8 =false;

        // Key for the eighth exercise; the R1M8 prefix keeps these ten keys apart from any other
        // keys that share the spWords file.
        final String value8 = "R1M8Rutina8";


        if (spWords8.contains(value8)) {
            check8 = spWords8.getBoolean(value8, false);
            if (check8 == true) {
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
                if (checkBox8.isChecked()) {
                    editor8.putBoolean(value8, true);
                    editor8.apply();
                } else {
                    editor8.putBoolean(value8, false);
                    editor8.apply();
                }
            }
        });


        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);

        final SharedPreferences spWords9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = spWords9.edit();

        boolean check9 =false;

        final String value9 = "R1M8Rutina9";


        if (spWords9.contains(value9)) {
            check9 = spWords9.getBoolean(value9, false);
            if (check9 == true) {
                checkBox9.setChecked(true);
            } else {
                checkBox9.setChecked(false);
            }
        } else {
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean(value9, true);
                    editor9.apply();
                } else {
                    editor9.putBoolean(value9, false);
                    editor9.apply();
                }
            }
        });


        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);

        final SharedPreferences spWords10 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = spWords10.edit();

        boolean check10 =false;

        // Key for the tenth exercise. The keys differ only by their numeric suffix, so reusing a
        // suffix would make two boxes share one stored state.
        final String value10= "R1M8Rutina10";


        if (spWords10.contains(value10)) {
            check10 = spWords10.getBoolean(value10, false);
            if (check10 == true) {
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
                if (checkBox10.isChecked()) {
                    editor10.putBoolean(value10, true);
                    editor10.apply();
                } else {
                    editor10.putBoolean(value10, false);
                    editor10.apply();
                }
            }
        });

    }

    /**
     * Uses the same rule as the banner: the monthly flag alone chooses between main_pro and main,
     * and the inner biyearly and yearly checks run only when it is already true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //subscription purchased : will use main_pro.xml
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            //otherwise use main.xml
            getMenuInflater().inflate(R.menu.main, menu);
        }
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Sends the store listing URL as plain text through a chooser so the user picks the
        // receiving app; returning true marks the item as handled.
        if(id == R.id.action_share )
        {

            Intent sendIntent = new Intent ();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }


        if(id == R.id.action_versiongold)
        {
            // Opens the subscription screen. Unlike the share branch, this one does not return, so
            // control runs on through the remaining checks and ends in the superclass call.
            Intent go = new Intent(Rutina1ActivityMusculo8.this, SubsActivity.class);
            startActivity(go);
        }

        if(id == R.id.otrasapps)
        {
            // Opens a developer page URL in whichever installed app handles ACTION_VIEW for it.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=5550000000000000000"));
            startActivity(browserIntent);
        }

        // The up arrow enabled in onCreate arrives with this id. Finishing the activity returns to
        // whatever screen started it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view)
    {
        Intent go;
        // An id that matches none of the ten cases does nothing, because there is no default
        // branch.
        switch (view.getId())
        {
            case R.id.Button1:
                // Row N maps to RNM8Activity, from R1M8Activity for the first row to R10M8Activity
                // for the tenth. The intents carry no extras, so the target activity alone decides
                // what it shows.
                go = new Intent(Rutina1ActivityMusculo8.this,R1M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button2:
                go = new Intent(Rutina1ActivityMusculo8.this,R2M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button3:
                go = new Intent(Rutina1ActivityMusculo8.this,R3M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button4:
                go = new Intent(Rutina1ActivityMusculo8.this,R4M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button5:
                go = new Intent(Rutina1ActivityMusculo8.this,R5M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button6:
                go = new Intent(Rutina1ActivityMusculo8.this,R6M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button7:
                go = new Intent(Rutina1ActivityMusculo8.this,R7M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button8:
                go = new Intent(Rutina1ActivityMusculo8.this,R8M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button9:
                go = new Intent(Rutina1ActivityMusculo8.this,R9M8Activity.class);
                startActivity(go);
                break;

            case R.id.Button10:
                // The last row; a new row would need its own case here, a field, a lookup in
                // onCreate and a new check box block.
                go = new Intent(Rutina1ActivityMusculo8.this,R10M8Activity.class);
                startActivity(go);
                break;
        }
    }

    /*
    BANNER ADS
 */

    private void setUpBottomBanner () {
        //build the ad request
        AdRequest request = new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();

        // load the banner
        mBottomBanner.loadAd(request);
        // The listener is set after loadAd has been called. Both of its callbacks are empty, so
        // load and close events change nothing on screen.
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
        // Forwards resume to the ad view. In the subscribed case the view is hidden but not null,
        // so the call still reaches it.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            // Pausing stops the ad view's work while the screen is not in front; onResume undoes
            // it.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        // Releases the ad view's resources when the activity is destroyed; the view must not be
        // used after this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
