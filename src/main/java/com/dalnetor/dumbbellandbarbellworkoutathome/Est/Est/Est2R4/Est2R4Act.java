/*
 * Shows one routine's detail screen: ten tappable rows, each opening its own activity, ten circle
 * check boxes whose states persist in the "spWords" preferences file, and a bottom ad banner.
 * onCreate first decides the banner's visibility from a subscription flag read from the "MyPrfDB"
 * file. It then restores each check box from its "Est2R4R<n>" key and installs a listener that
 * writes the new state back under the same key. Row taps go through onClick, toolbar items through
 * onOptionsItemSelected, and the banner follows the activity's resume, pause and destroy
 * callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4;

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
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R.Est2R4R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Registers itself as the click listener for all ten rows, so the single switch in onClick routes
 * every row tap by view id.
 */
public class Est2R4Act extends AppCompatActivity implements View.OnClickListener{

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner; nothing else in this class
     * reads it.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Row containers with ids Button1 to Button10; row n opens the activity Est2R4R<n> in onClick.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10;

    TextView t_musculo, t_Titulo, t_nEjercicios;

    private Toolbar mToolBar;

    /**
     * checkBox belongs to row 1 (id circle_check_box) and checkBoxN to row N (id
     * circle_check_box_N); each mirrors the boolean key Est2R4R<n> in the spWords file.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10;

// For shared preferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Looked up at the start of onCreate; the lifecycle methods null-check it before forwarding
     * calls.
     */
    private AdView mBottomBanner;


    // Method to get shared preferences object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, kept apart from
        // the spWords file used for the check boxes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get shared preferences editor object
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Returns a fresh editor on each call, so a put must be committed on that same returned
        // object, as saveSubscribeItemValueToPref does by chaining.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

// Get shared preferences data in key-value pair
    public boolean getSubscribeItemValueFromPref(String itemSku){
        // A SKU that was never saved reads as false, so with no stored flags the screen behaves as
        // unsubscribed and loads the ad.
        return getPreferenceObject().getBoolean(itemSku, false);
    }

// Save shared preferences data in key-value pair
    public void saveSubscribeItemValueToPref(String itemSku, boolean isSubscribe){
        // commit writes synchronously and returns a success flag that is ignored here; the check
        // box listeners use apply instead, which writes in the background.
        getPreferenceEditObject().putBoolean(itemSku,isSubscribe).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared under the name activity_est1_detalle; this screen fills in its own
        // title, image and counts below.
        setContentView(R.layout.activity_est1_detalle);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner goes GONE and the
        // nested biyearly and yearly checks only set the same state again; when it is false the ad
        // loads whatever the other two flags hold. Example: monthly false and yearly true still
        // loads the ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // setSupportActionBar must run first or getSupportActionBar returns null; the up arrow
        // enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.est2_rutina_4);

        t_musculo = findViewById(R.id.t_musculo);
        // Both labels show the literal "10", matching the ten rows and ten check boxes wired
        // below; changing the row count means changing these strings as well.
        t_musculo.setText("10");
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");
        t_Titulo = findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.est2_rutina_4);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_4);
        ImageView imageView1 = findViewById(R.id.imageMusculo);
        // The muscle image slot receives the espacio drawable rather than a routine-specific
        // image.
        imageView1.setImageResource(R.drawable.espacio);

        Button1 = findViewById(R.id.Button1);
        // Each row reports to this activity's onClick, which branches on the view id.
        Button1.setOnClickListener(this);

        Button2 = findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        Button3 = findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        Button4 = findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        Button5 = findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        Button6 = findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        Button7 = findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        Button8 = findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        Button9 = findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        Button10 = findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

///////// 1 /////////////
        checkBox = findViewById(R.id.circle_check_box);
        // Every block reopens the same spWords file by name, so all ten editors write into one
        // file. Because contains is paired with a false default, only a stored true checks the
        // box; a missing key and a stored false both leave it unchecked.
        final SharedPreferences spWords = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Created once and captured by the listener below, so every toggle reuses this editor for
        // the life of the activity.
        final SharedPreferences.Editor editor1 = spWords.edit();
        if(spWords.contains("Est2R4R1") && spWords.getBoolean("Est2R4R1",false)){
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The listener is attached only after the restore above, so the initial setChecked has no
        // listener to fire; from here on each tap stores the box's current isChecked value rather
        // than the checked argument.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox.isChecked()){
                    editor1.putBoolean("Est2R4R1", true);
                    // apply updates the in-memory values at once and queues the disk write, so the
                    // UI thread is not blocked on each tap.
                    editor1.apply();
                }else {
                    editor1.putBoolean("Est2R4R1", false);
                    editor1.apply();
                }
            }
        });

////////// 2 ////////////
        checkBox2 = findViewById(R.id.circle_check_box_2);
        // Same pattern as row 1 with key Est2R4R2; the key suffix matches the activity that
        // Button2 opens in onClick.
        final SharedPreferences spWords2 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = spWords2.edit();
        if(spWords2.contains("Est2R4R2") && spWords2.getBoolean("Est2R4R2",false)){
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox2.isChecked()){
                    editor2.putBoolean("Est2R4R2", true);
                    editor2.apply();
                }else {
                    editor2.putBoolean("Est2R4R2", false);
                    editor2.apply();
                }
            }
        });

////////// 3 //////////////
        checkBox3 = findViewById(R.id.circle_check_box_3);
        // Row 3 repeats the pattern with key Est2R4R3; the keys are spelled out per block, so a
        // typo here would silently attach the box to another row's state.
        final SharedPreferences spWords3 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = spWords3.edit();
        if(spWords3.contains("Est2R4R3") && spWords3.getBoolean("Est2R4R3",false)){
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox3.isChecked()){
                    editor3.putBoolean("Est2R4R3", true);
                    editor3.apply();
                }else {
                    editor3.putBoolean("Est2R4R3", false);
                    editor3.apply();
                }
            }
        });

////////// 4 //////////////
        checkBox4 = findViewById(R.id.circle_check_box_4);
        final SharedPreferences spWords4 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = spWords4.edit();
        if(spWords4.contains("Est2R4R4") && spWords4.getBoolean("Est2R4R4",false)){
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox4.isChecked()){
                    editor4.putBoolean("Est2R4R4", true);
                    editor4.apply();
                }else {
                    editor4.putBoolean("Est2R4R4", false);
                    editor4.apply();
                }
            }
        });

////////// 5 //////////////
        checkBox5 = findViewById(R.id.circle_check_box_5);
        final SharedPreferences spWords5 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = spWords5.edit();
        if(spWords5.contains("Est2R4R5") && spWords5.getBoolean("Est2R4R5",false)){
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox5.isChecked()){
                    editor5.putBoolean("Est2R4R5", true);
                    editor5.apply();
                }else {
                    editor5.putBoolean("Est2R4R5", false);
                    editor5.apply();
                }
            }
        });

////////// 6 //////////////
        checkBox6 = findViewById(R.id.circle_check_box_6);
        final SharedPreferences spWords6 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = spWords6.edit();
        if(spWords6.contains("Est2R4R6") && spWords6.getBoolean("Est2R4R6",false)){
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox6.isChecked()){
                    editor6.putBoolean("Est2R4R6", true);
                    editor6.apply();
                }else {
                    editor6.putBoolean("Est2R4R6", false);
                    editor6.apply();
                }
            }
        });

////////// 7 //////////////
        checkBox7 = findViewById(R.id.circle_check_box_7);
        final SharedPreferences spWords7 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = spWords7.edit();
        if(spWords7.contains("Est2R4R7") && spWords7.getBoolean("Est2R4R7",false)){
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox7.isChecked()){
                    editor7.putBoolean("Est2R4R7", true);
                    editor7.apply();
                }else {
                    editor7.putBoolean("Est2R4R7", false);
                    editor7.apply();
                }
            }
        });

////////// 8 //////////////
        checkBox8 = findViewById(R.id.circle_check_box_8);
        final SharedPreferences spWords8 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = spWords8.edit();
        if(spWords8.contains("Est2R4R8") && spWords8.getBoolean("Est2R4R8",false)){
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox8.isChecked()){
                    editor8.putBoolean("Est2R4R8", true);
                    editor8.apply();
                }else {
                    editor8.putBoolean("Est2R4R8", false);
                    editor8.apply();
                }
            }
        });

////////// 9 //////////////
        checkBox9 = findViewById(R.id.circle_check_box_9);
        final SharedPreferences spWords9 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = spWords9.edit();
        if(spWords9.contains("Est2R4R9") && spWords9.getBoolean("Est2R4R9",false)){
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox9.isChecked()){
                    editor9.putBoolean("Est2R4R9", true);
                    editor9.apply();
                }else {
                    editor9.putBoolean("Est2R4R9", false);
                    editor9.apply();
                }
            }
        });

////////// 10 //////////////
        checkBox10 = findViewById(R.id.circle_check_box_10);
        // Last of the ten blocks; an eleventh row would need its own key, check box id, button
        // field, findViewById call and onClick case.
        final SharedPreferences spWords10 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = spWords10.edit();
        if(spWords10.contains("Est2R4R10") && spWords10.getBoolean("Est2R4R10",false)){
            checkBox10.setChecked(true);
        } else {
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if(checkBox10.isChecked()){
                    editor10.putBoolean("Est2R4R10", true);
                    editor10.apply();
                }else {
                    editor10.putBoolean("Est2R4R10", false);
                    editor10.apply();
                }
            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the monthly flag chooses the menu: true gives main_pro, false gives main whatever
        // the biyearly and yearly flags hold. Returning true makes the menu show.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends a plain-text body through the system chooser and returns true to consume the
            // event.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }

        // This branch and the next do not return, so after starting the activity control falls
        // through to the home check and then to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps){
            Intent intentmis = new Intent(Intent.ACTION_VIEW);
            // ACTION_VIEW with an https URI lets the system pick whichever installed app handles
            // the link.
            intentmis.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intentmis);
        }

        // The up arrow enabled in onCreate arrives with this id and is treated exactly like the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!"); // Cuando pulsa el boton atras
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants, which they are in an
        // application module; ids not listed, such as the check boxes, fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.Button1:
                // Each case builds a new explicit Intent; row n always opens Est2R4R<n>, matching
                // check box key Est2R4R<n>.
                startActivity(new Intent(this, Est2R4R1.class));
                break;

            case R.id.Button2:
                startActivity(new Intent(this, Est2R4R2.class));
                break;

            case R.id.Button3:
                startActivity(new Intent(this, Est2R4R3.class));
                break;

            case R.id.Button4:
                startActivity(new Intent(this, Est2R4R4.class));
                break;

            case R.id.Button5:
                startActivity(new Intent(this, Est2R4R5.class));
                break;

            case R.id.Button6:
                startActivity(new Intent(this, Est2R4R6.class));
                break;

            case R.id.Button7:
                startActivity(new Intent(this, Est2R4R7.class));
                break;

            case R.id.Button8:
                startActivity(new Intent(this, Est2R4R8.class));
                break;

            case R.id.Button9:
                startActivity(new Intent(this, Est2R4R9.class));
                break;

            case R.id.Button10:
                startActivity(new Intent(this, Est2R4R10.class));
                break;

        }
    }
    /**
     * Called from onCreate only when the monthly flag is false; otherwise no ad is requested,
     * though the lifecycle methods still forward calls to the hidden view.
     */
    private void setUpBottomBanner(){
        // addTestDevice marks requests from the device whose id equals DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // ID PARA EL DISPOSITIVO DURANTE LAS PRUEBAS
        mBottomBanner.loadAd(adRequest);

        // Attached after loadAd, and both callbacks are empty, so load and close events change
        // nothing on screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){

            }

            @Override
            public void onAdLoaded() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assigned in onCreate before this runs; the check only guards against the layout lacking
        // av_bottom_banner.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            // Pausing after super.onPause lets the ad view suspend its work while the activity is
            // not in the foreground, until onResume calls resume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            // Releases the ad view's resources; after this the view must not be reused, which
            // holds because the activity is ending.
            mBottomBanner.destroy();
        }
    }
}
