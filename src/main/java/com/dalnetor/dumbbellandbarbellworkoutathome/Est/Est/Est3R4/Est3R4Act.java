/*
 * Shows one workout routine as a list of ten exercise rows, each opening its own detail screen.
 * Each row has a circular checkbox whose state is stored under its own key in the "spWords"
 * preferences, so ticks survive restarts. Subscription flags in a separate preferences file decide
 * two things: whether the bottom ad banner is loaded or hidden, and which options menu is
 * inflated. onCreate must run setContentView before any view lookup. The banner found there is
 * then paused, resumed and destroyed along with the activity's lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4;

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

import com.google.android.gms.ads.AdRequest;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R.Est3R4R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity is the click listener for all ten rows, so a single onClick dispatches on the
 * clicked view's id instead of using ten separate listeners.
 */
public class Est3R4Act extends AppCompatActivity implements View.OnClickListener {

    /**
     * The clickable exercise rows are plain LinearLayouts, not Button widgets, so findViewById
     * results must be cast to LinearLayout to match the layout.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10;

    private Toolbar mToolBar;

    /**
     * These headers are filled once in onCreate and never changed afterwards.
     */
    TextView t_musculo, t_Titulo, t_nEjercicios;

    /**
     * Passed only to addTestDevice when the banner's ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //subscription  code
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Each checkbox is bound to the key with the same row number, for example checkBox3 to
     * "Est3R4R3", in the "spWords" preferences.
     */
    CircleCheckBox checkBox,checkBox2,checkBox3,checkBox4,checkBox5,checkBox6,checkBox7,checkBox8,checkBox9,checkBox10;
    /**
     * Assigned in onCreate whether or not the user is subscribed, so the lifecycle methods below
     * act on it even when it is hidden.
     */
    private com.google.android.gms.ads.AdView mBottomBanner;



    //Get Shared Preference Object Method
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. This file holds only subscription flags and is separate from the
        // "spWords" file used for the checkboxes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //Get Shared Preference Edit Object Method
    private SharedPreferences.Editor getPreferenceEditObject() {
        // A fresh Editor is returned on every call, so edits made through one call's editor do not
        // appear in another's until they are written.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //To get subscription item value from shared preference
    public boolean getSubscribeItemValueFromPref(String strItem) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a device with no stored purchase counts as
        // not subscribed.
        return pref.getBoolean(strItem, false);
    }

    //To save subscription item value to shared preference
    public void saveSubscribeItemValueToPref(String strItem, boolean isFlag) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // commit writes to disk synchronously and returns a success flag, which this method does
        // not pass back to its caller.
        edit.putBoolean(strItem, isFlag).commit();
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //Banner Ad initialization
        setContentView(R.layout.activity_est1_detalle);

        // This lookup only works after setContentView, because before that the activity has no
        // view hierarchy to search.
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. If it is true the banner is hidden, and the
        // inner checks only hide it again. If it is false the ad loads even when the yearly flag
        // is true; for example, monthly false and yearly true still shows ads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Builds and loads an ad request into the banner found above.
            setUpBottomBanner();
        }//Banner Ad Initialization end


        mToolBar = (Toolbar) findViewById(R.id.toolbar); // Attaching Toolbar to the actionbar
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar registered on the line above; calling it before
        // setSupportActionBar would give no toolbar to configure.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Necessary to display the back button in the toolbar
        getSupportActionBar().setTitle(R.string.est3_rutina_4); //Set the title of the toolbar


        t_musculo = (TextView) findViewById(R.id.t_musculo); // find XML ID
        // Both headers get the literal "10", which matches the ten rows wired below.
        t_musculo.setText("10"); // Add String
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios); // find XML ID
        t_nEjercicios.setText("10"); // Add String
        t_Titulo = (TextView) findViewById(R.id.t_Titulo); // find XML ID
        t_Titulo.setText(R.string.est3_rutina_4); // Add String


        final ImageView image = (ImageView) findViewById(R.id.image);
        // The header image and the muscle image are set in code because the layout is shared with
        // other routine screens.
        image.setImageResource(R.drawable.est3_rutina_4);
        final ImageView imageMusculo = (ImageView) findViewById(R.id.imageMusculo);
        imageMusculo.setImageResource(R.drawable.espacio);


        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Passing this routes every row click to onClick, which picks the target activity by view
        // id.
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

        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // Mode 0 is private. The same "spWords" file is opened again for each checkbox, and each
        // block works on a different key.
        SharedPreferences pref = getSharedPreferences("spWords", 0);
        // One editor is created per checkbox and captured by its listener, so every later toggle
        // reuses it.
        final SharedPreferences.Editor editor1 = pref.edit();
        // The nested checks give the same result as getBoolean(key, false): a missing key and a
        // stored false both leave the box unchecked.
        if (pref.contains("Est3R4R1") == true) {
            if (pref.getBoolean("Est3R4R1", false)==true){
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        } else{
            checkBox.setChecked(false);
        }
        // The listener is attached only after the stored state is restored, so the setChecked
        // calls above do not write back to preferences.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // The isChecked parameter is not used; the box's current state is read instead.
                // apply writes in the background without blocking the UI thread.
                if (checkBox.isChecked()){
                    editor1.putBoolean("Est3R4R1", true);
                    editor1.apply();
                } else {
                    editor1.putBoolean("Est3R4R1", false);
                    editor1.apply();
                }
            }
        });
        // From here on each block repeats the first one's restore-then-listen pattern, changing
        // only the checkbox id and the key number.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences pref2 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor2 = pref2.edit();
        if (pref2.contains("Est3R4R2") == true) {
            if (pref2.getBoolean("Est3R4R2", false)==true){
                checkBox2.setChecked(true);
            } else {
                checkBox2.setChecked(false);
            }
        } else{
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()){
                    editor2.putBoolean("Est3R4R2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("Est3R4R2", false);
                    editor2.apply();
                }
            }
        });
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences pref3 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor3 = pref3.edit();
        if (pref3.contains("Est3R4R3") == true) {
            if (pref3.getBoolean("Est3R4R3", false)==true){
                checkBox3.setChecked(true);
            } else {
                checkBox3.setChecked(false);
            }
        } else{
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()){
                    editor3.putBoolean("Est3R4R3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("Est3R4R3", false);
                    editor3.apply();
                }
            }
        });
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences pref4 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor4 = pref4.edit();
        if (pref4.contains("Est3R4R4") == true) {
            if (pref4.getBoolean("Est3R4R4", false)==true){
                checkBox4.setChecked(true);
            } else {
                checkBox4.setChecked(false);
            }
        } else{
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()){
                    editor4.putBoolean("Est3R4R4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("Est3R4R4", false);
                    editor4.apply();
                }
            }
        });
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences pref5 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor5 = pref5.edit();
        if (pref5.contains("Est3R4R5") == true) {
            if (pref5.getBoolean("Est3R4R5", false)==true){
                checkBox5.setChecked(true);
            } else {
                checkBox5.setChecked(false);
            }
        } else{
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()){
                    editor5.putBoolean("Est3R4R5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("Est3R4R5", false);
                    editor5.apply();
                }
            }
        });
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences pref6 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor6 = pref6.edit();
        if (pref6.contains("Est3R4R6") == true) {
            if (pref6.getBoolean("Est3R4R6", false)==true){
                checkBox6.setChecked(true);
            } else {
                checkBox6.setChecked(false);
            }
        } else{
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()){
                    editor6.putBoolean("Est3R4R6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("Est3R4R6", false);
                    editor6.apply();
                }
            }
        });
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences pref7 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor7 = pref7.edit();
        if (pref7.contains("Est3R4R7") == true) {
            if (pref7.getBoolean("Est3R4R7", false)==true){
                checkBox7.setChecked(true);
            } else {
                checkBox7.setChecked(false);
            }
        } else{
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()){
                    editor7.putBoolean("Est3R4R7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("Est3R4R7", false);
                    editor7.apply();
                }
            }
        });
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences pref8 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor8 = pref8.edit();
        if (pref8.contains("Est3R4R8") == true) {
            if (pref8.getBoolean("Est3R4R8", false)==true){
                checkBox8.setChecked(true);
            } else {
                checkBox8.setChecked(false);
            }
        } else{
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()){
                    editor8.putBoolean("Est3R4R8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("Est3R4R8", false);
                    editor8.apply();
                }
            }
        });
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences pref9 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor9 = pref9.edit();
        if (pref9.contains("Est3R4R9") == true) {
            if (pref9.getBoolean("Est3R4R9", false)==true){
                checkBox9.setChecked(true);
            } else {
                checkBox9.setChecked(false);
            }
        } else{
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()){
                    editor9.putBoolean("Est3R4R9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("Est3R4R9", false);
                    editor9.apply();
                }
            }
        });
        // The last block ties the tenth checkbox to "Est3R4R10", matching Button10's target
        // activity.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences pref10 = getSharedPreferences("spWords", 0);
        final SharedPreferences.Editor editor10 = pref10.edit();
        if (pref10.contains("Est3R4R10") == true) {
            if (pref10.getBoolean("Est3R4R10", false)==true){
                checkBox10.setChecked(true);
            } else {
                checkBox10.setChecked(false);
            }
        } else{
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox10.isChecked()){
                    editor10.putBoolean("Est3R4R10", true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("Est3R4R10", false);
                    editor10.apply();
                }
            }
        });



    }
    /**
     * The menu resource depends on the monthly flag in the same way as the banner: main_pro when
     * it is true, and main otherwise whatever the other flags hold.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //Subscription code start
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        //Subscription code end
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        //Subscription code start

        int id = item.getItemId();
        // Sends the store page link as plain text through the system chooser. Returning true marks
        // the item as handled.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }

        if (id == R.id.action_versiongold){

            // Opens the subscription screen. With no return here, execution falls through to the
            // remaining id checks and finally returns the superclass result.
            Intent in = new Intent(this, SubsActivity.class);
            startActivity(in);

        }

        if (id == R.id.otrasapps) {

            // ACTION_VIEW with an https URI lets the system pick a browser or store app to open
            // the page.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(i);

        }
        int id2 = item.getItemId();
        // android.R.id.home is the toolbar's up arrow enabled in onCreate. It closes this screen
        // the same way the system back action does.
        if (id2 == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            onBackPressed();

            return true;
        }
        // Items not handled above go to the superclass, which returns false for ids it does not
        // know.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {


        // Each row id maps to the detail activity with the same number, for example Button4 to
        // Est3R4R4. An id not listed here starts nothing.
        switch (v.getId()) {
            case R.id.Button1:
                Intent act;
                act = new Intent(this, Est3R4R1.class);
                startActivity(act);
                break;

            case R.id.Button2:
                Intent act1;
                act1 = new Intent(this, Est3R4R2.class);
                startActivity(act1);
                break;

            case R.id.Button3:
                Intent act2;
                act2 = new Intent(this, Est3R4R3.class);
                startActivity(act2);
                break;

            case R.id.Button4:
                Intent act3;
                act3 = new Intent(this, Est3R4R4.class);
                startActivity(act3);
                break;
            case R.id.Button5:
                Intent act4;
                act4 = new Intent(this, Est3R4R5.class);
                startActivity(act4);
                break;
            case R.id.Button6:
                Intent act5;
                act5 = new Intent(this, Est3R4R6.class);
                startActivity(act5);
                break;
            case R.id.Button7:
                Intent act6;
                act6 = new Intent(this, Est3R4R7.class);
                startActivity(act6);
                break;
            case R.id.Button8:
                Intent act7;
                act7 = new Intent(this, Est3R4R8.class);
                startActivity(act7);
                break;
            case R.id.Button9:
                Intent act8;
                act8 = new Intent(this, Est3R4R9.class);
                startActivity(act8);
                break;
            case R.id.Button10:
                Intent act9;
                act9 = new Intent(this, Est3R4R10.class);
                startActivity(act9);
                break;
        }
    }



    /**
     * Called from onCreate only when the monthly flag is false, after mBottomBanner has been
     * found.
     */
    private void setUpBottomBanner() {
        // The request marks the given device as a test device before loadAd starts fetching the
        // ad.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // The listener is set after loadAd, and both of its callbacks are empty, so ad events
        // change nothing on this screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The null check keeps resume from running if onCreate never reached the banner lookup; a
        // hidden banner is still resumed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        // Pausing the banner when the activity leaves the foreground stops its work while the
        // screen is not visible.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // destroy releases the banner's resources once the activity is finished; the banner must
        // not be used after this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




}
