/*
 * Shows the detail screen of one routine group: a header with title, exercise count and two
 * images, ten tappable rows that each open their own exercise screen, and ten round check boxes
 * whose ticked state is kept across launches. Subscription flags read from the MyPrfDB preference
 * file decide whether the bottom banner ad is loaded or hidden, and which options menu is
 * inflated. onCreate must run first, since it wires every view and listener. Each check box is
 * read from and written to the spWords preference file under its own key. The banner's resume,
 * pause and destroy follow the activity lifecycle, and the menu offers share, upgrade, other-apps
 * and back actions.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.uniquestudio.library.CircleCheckBox;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R10M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R1M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R2M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R3M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R4M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R5M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R6M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R7M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R8M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas.R9M1Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Registers itself as the click listener of all ten rows, so a single onClick tells them apart by
 * view id instead of needing ten separate listener objects.
 */
public class Rutina1ActivityMusculo1 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Tappable rows, one per exercise. Each is bound in onCreate and routed through onClick to its
     * own exercise screen.
     */
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10;

    /**
     * Completion marks paired with the rows by position. checkBox holds the first, with key
     * R1M1Rutina1, and checkBoxN holds key R1M1RutinaN.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10;

    /**
     * Header labels. The title and muscle label show the same string resource, and the count label
     * is set to the literal ten, matching the number of rows.
     */
    TextView t_musculo, t_nEjercicios, t_Titulo;

    // Toolbar
    private Toolbar mToolBar;

    // Admob Banner
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so that the device with this id is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    // Subs
    public static final String PREF_FILE = "MyPrfDB";  //PREF_FILE your preference name


    //return stored SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the value of Context.MODE_PRIVATE. Going through the application context gives
        // the same named file whichever activity asks for it.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //return edit object of SharedPreferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // Each call returns a fresh editor, so a put takes effect only if commit or apply is
        // called on that same editor.
        return pref.edit();
    }

    //read boolean from SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a subscription that was never recorded counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    //Persist boolean data to SharedPreferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value is stored before this
        // returns. The check boxes below use apply instead.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // Subs END


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before any findViewById below, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_rutinas_1_detalle);

        // Looked up before the subscription check so the lifecycle methods below can resume, pause
        // and destroy it whether or not an ad was requested.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden and no
        // ad is requested, and the nested biyearly and yearly checks run only inside this branch,
        // setting the same GONE state. Example: monthly false with yearly true still takes the
        // else branch and loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //AdMob
            setUpBottomBanner();
        }



        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the support action bar before getSupportActionBar below
        // can return it.
        setSupportActionBar(mToolBar);

        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow. Its press arrives in onOptionsItemSelected as android.R.id.home and
        // finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(R.string.musculo_1);

        t_musculo = (TextView)findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_1);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Hard-coded count that must be changed by hand if rows are added or removed.
        t_nEjercicios.setText("10");

        t_Titulo = (TextView)findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_1);


        // Both header images are fixed drawables, set directly rather than loaded from data.
        ImageView imageView = (ImageView)findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_1);

        ImageView imageMusculo = (ImageView)findViewById(R.id.imageMusculo);
        imageMusculo.setImageResource(R.drawable.musculo1);


        /**BUTTON1**/
        Button1 = (LinearLayout)findViewById(R.id.Button1);
        // All ten rows share this activity as listener, and onClick separates them by view id, so
        // each row needs a matching case there.
        Button1.setOnClickListener(this);

        /**BUTTON2**/
        Button2 = (LinearLayout)findViewById(R.id.Button2);
        Button2.setOnClickListener(this);

        /**BUTTON3**/
        Button3 = (LinearLayout)findViewById(R.id.Button3);
        Button3.setOnClickListener(this);

        /**BUTTON4**/
        Button4 = (LinearLayout)findViewById(R.id.Button4);
        Button4.setOnClickListener(this);

        /**BUTTON5**/
        Button5 = (LinearLayout)findViewById(R.id.Button5);
        Button5.setOnClickListener(this);

        /**BUTTON6**/
        Button6 = (LinearLayout)findViewById(R.id.Button6);
        Button6.setOnClickListener(this);

        /**BUTTON7**/
        Button7 = (LinearLayout)findViewById(R.id.Button7);
        Button7.setOnClickListener(this);

        /**BUTTON8**/
        Button8 = (LinearLayout)findViewById(R.id.Button8);
        Button8.setOnClickListener(this);

        /**BUTTON9**/
        Button9 = (LinearLayout)findViewById(R.id.Button9);
        Button9.setOnClickListener(this);

        /**BUTTON10**/
        Button10 = (LinearLayout)findViewById(R.id.Button10);
        Button10.setOnClickListener(this);

        /**CHECK BOX**/
        checkBox = findViewById(R.id.circle_check_box);
        // All ten check boxes use this one private spWords file, separate from MyPrfDB.
        // getSharedPreferences returns the same instance for the same name, so each later lookup
        // in this method sees the same data.
        SharedPreferences sharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        // Declared final so the anonymous listener can still use it after onCreate returns. The
        // same editor is reused for every toggle of this box.
        final SharedPreferences.Editor editor1 = sharedPreferences.edit();

        // Check check box & control statements:
        if(sharedPreferences.contains("R1M1Rutina1")){
            // A stored true checks the box, while a stored false or a missing key leaves it
            // unchecked. The listener is attached only after this initial state is set, so
            // restoring it writes nothing back.
            if(sharedPreferences.getBoolean("R1M1Rutina1",false)){
                checkBox.setChecked(true);
            }else {
                checkBox.setChecked(false);
            }
        } else {
            checkBox.setChecked(false);
        }

        // check box listener
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            // Reads the box's own state rather than the isChecked argument and stores it under
            // R1M1Rutina1. apply updates memory at once and writes to disk in the background, so a
            // later read in this process already sees the new value.
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox.isChecked()){
                    editor1.putBoolean("R1M1Rutina1",true);
                    editor1.apply();

                }
                else
                {
                    editor1.putBoolean("R1M1Rutina1",false);
                    editor1.apply();
                }
            }
        });
        /**CHECK BOX END**/

        /**CHECK BOX 2**/
        checkBox2 = findViewById(R.id.circle_check_box_2);
        // Same read-then-listen pattern as the first box, with key R1M1Rutina2. Adding a row means
        // adding its own key, view id and block like this one.
        SharedPreferences sharedPreferences1 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPreferences1.edit();

        // Check check box & control statements:
        if(sharedPreferences1.contains("R1M1Rutina2")){
            if(sharedPreferences1.getBoolean("R1M1Rutina2",false)){
                checkBox2.setChecked(true);
            }else {
                checkBox2.setChecked(false);
            }
        } else {
            checkBox2.setChecked(false);
        }

        // check box 2 listener
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Toggling again overwrites the same key, so only the latest state of the second
                // box is kept.
                if(checkBox2.isChecked()){
                    editor2.putBoolean("R1M1Rutina2",true);
                    editor2.apply();

                }
                else
                {
                    editor2.putBoolean("R1M1Rutina2",false);
                    editor2.apply();
                }
            }
        });
        /**CHECK BOX 2 END**/

        /**CHECK BOX 3**/
        checkBox3 = findViewById(R.id.circle_check_box_3);
        // Third box, key R1M1Rutina3. Each block takes its own editor from the shared file, so
        // writes from different boxes do not share pending changes.
        SharedPreferences sharedPreferences2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sharedPreferences2.edit();

        // Check check box & control statements:
        if(sharedPreferences2.contains("R1M1Rutina3")){
            if(sharedPreferences2.getBoolean("R1M1Rutina3",false)){
                checkBox3.setChecked(true);
            }else {
                checkBox3.setChecked(false);
            }
        } else {
            checkBox3.setChecked(false);
        }

        // check box 3 listener
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox3.isChecked()){
                    editor3.putBoolean("R1M1Rutina3",true);
                    editor3.apply();

                }
                else
                {
                    editor3.putBoolean("R1M1Rutina3",false);
                    editor3.apply();
                }
            }
        });
        /**CHECK BOX 3 END**/

        /**CHECK BOX 4**/
        checkBox4 = findViewById(R.id.circle_check_box_4);
        // Keys follow R1M1Rutina plus the row number, so box 4 pairs with Button4 and the exercise
        // screen that row opens.
        SharedPreferences sharedPreferences3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sharedPreferences3.edit();

        // Check check box & control statements:
        if(sharedPreferences3.contains("R1M1Rutina4")){
            if(sharedPreferences3.getBoolean("R1M1Rutina4",false)){
                checkBox4.setChecked(true);
            }else {
                checkBox4.setChecked(false);
            }
        } else {
            checkBox4.setChecked(false);
        }

        // check box 4 listener
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox4.isChecked()){
                    editor4.putBoolean("R1M1Rutina4",true);
                    editor4.apply();

                }
                else
                {
                    editor4.putBoolean("R1M1Rutina4",false);
                    editor4.apply();
                }
            }
        });
        /**CHECK BOX 4 END**/

        /**CHECK BOX 5**/
        checkBox5 = findViewById(R.id.circle_check_box_5);
        // Fifth box. Its key R1M1Rutina5 must stay identical in the read and in both writes, or
        // the restored state will not match the saved one.
        SharedPreferences sharedPreferences4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sharedPreferences4.edit();

        // Check check box & control statements:
        if(sharedPreferences4.contains("R1M1Rutina5")){
            if(sharedPreferences4.getBoolean("R1M1Rutina5",false)){
                checkBox5.setChecked(true);
            }else {
                checkBox5.setChecked(false);
            }
        } else {
            checkBox5.setChecked(false);
        }

        // check box 5 listener
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox5.isChecked()){
                    editor5.putBoolean("R1M1Rutina5",true);
                    editor5.apply();

                }
                else
                {
                    editor5.putBoolean("R1M1Rutina5",false);
                    editor5.apply();
                }
            }
        });
        /**CHECK BOX 5 END**/

         /**CHECK BOX 6**/
        checkBox6 = findViewById(R.id.circle_check_box_6);
        // Sixth box, key R1M1Rutina6. The state survives closing the app because it lives in the
        // preference file, not in the view.
        SharedPreferences sharedPreferences5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sharedPreferences5.edit();

        // Check check box & control statements:
        if(sharedPreferences5.contains("R1M1Rutina6")){
            if(sharedPreferences5.getBoolean("R1M1Rutina6",false)){
                checkBox6.setChecked(true);
            }else {
                checkBox6.setChecked(false);
            }
        } else {
            checkBox6.setChecked(false);
        }

        // check box 6 listener
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox6.isChecked()){
                    editor6.putBoolean("R1M1Rutina6",true);
                    editor6.apply();

                }
                else
                {
                    editor6.putBoolean("R1M1Rutina6",false);
                    editor6.apply();
                }
            }
        });
        /**CHECK BOX 6 END**/

         /**CHECK BOX 7**/
        checkBox7 = findViewById(R.id.circle_check_box_7);
        // Seventh box, key R1M1Rutina7. It follows the same read, restore and listen steps as the
        // others.
        SharedPreferences sharedPreferences6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sharedPreferences6.edit();

        // Check check box & control statements:
        if(sharedPreferences6.contains("R1M1Rutina7")){
            if(sharedPreferences6.getBoolean("R1M1Rutina7",false)){
                checkBox7.setChecked(true);
            }else {
                checkBox7.setChecked(false);
            }
        } else {
            checkBox7.setChecked(false);
        }

        // check box 7 listener
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox7.isChecked()){
                    editor7.putBoolean("R1M1Rutina7",true);
                    editor7.apply();

                }
                else
                {
                    editor7.putBoolean("R1M1Rutina7",false);
                    editor7.apply();
                }
            }
        });
        /**CHECK BOX 7 END**/

         /**CHECK BOX 8**/
        checkBox8 = findViewById(R.id.circle_check_box_8);
        // Eighth box, key R1M1Rutina8. It pairs with Button8 and the exercise screen that row
        // opens.
        SharedPreferences sharedPreferences7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sharedPreferences7.edit();

        // Check check box & control statements:
        if(sharedPreferences7.contains("R1M1Rutina8")){
            if(sharedPreferences7.getBoolean("R1M1Rutina8",false)){
                checkBox8.setChecked(true);
            }else {
                checkBox8.setChecked(false);
            }
        } else {
            checkBox8.setChecked(false);
        }

        // check box 8 listener
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox8.isChecked()){
                    editor8.putBoolean("R1M1Rutina8",true);
                    editor8.apply();

                }
                else
                {
                    editor8.putBoolean("R1M1Rutina8",false);
                    editor8.apply();
                }
            }
        });
        /**CHECK BOX 8 END**/

         /**CHECK BOX 9**/
        checkBox9 = findViewById(R.id.circle_check_box_9);
        // Ninth box, key R1M1Rutina9, restored before its listener is attached.
        SharedPreferences sharedPreferences8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sharedPreferences8.edit();

        // Check check box & control statements:
        if(sharedPreferences8.contains("R1M1Rutina9")){
            if(sharedPreferences8.getBoolean("R1M1Rutina9",false)){
                checkBox9.setChecked(true);
            }else {
                checkBox9.setChecked(false);
            }
        } else {
            checkBox9.setChecked(false);
        }

        // check box 9 listener
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox9.isChecked()){
                    editor9.putBoolean("R1M1Rutina9",true);
                    editor9.apply();

                }
                else
                {
                    editor9.putBoolean("R1M1Rutina9",false);
                    editor9.apply();
                }
            }
        });
        /**CHECK BOX 9 END**/

         /**CHECK BOX 10**/
        checkBox10 = findViewById(R.id.circle_check_box_10);
        // Last box, key R1M1Rutina10. Its two-digit suffix is still unique among the ten keys
        // because all ten are full string matches.
        SharedPreferences sharedPreferences9 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sharedPreferences9.edit();

        // Check check box & control statements:
        if(sharedPreferences9.contains("R1M1Rutina10")){
            if(sharedPreferences9.getBoolean("R1M1Rutina10",false)){
                checkBox10.setChecked(true);
            }else {
                checkBox10.setChecked(false);
            }
        } else {
            checkBox10.setChecked(false);
        }

        // check box 10 listener
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                if(checkBox10.isChecked()){
                    editor10.putBoolean("R1M1Rutina10",true);
                    editor10.apply();

                }
                else
                {
                    editor10.putBoolean("R1M1Rutina10",false);
                    editor10.apply();
                }
            }
        });
        /**CHECK BOX 10 END**/


    }

    // Subs
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Menu choice follows the same monthly flag as the banner: main_pro when it is true, main
        // otherwise. The nested checks run only inside the monthly branch.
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

        // Item ids come from whichever menu was inflated, so an id absent from that menu never
        // matches here.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            // Plain-text share of the app's store listing address through the system chooser.
            // Returning true marks the item as handled.
            Intent sendIntentText = new Intent(Intent.ACTION_SEND);
            sendIntentText.setType("text/plain");
            sendIntentText.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntentText, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            // Opens the subscription screen. There is no return here, so control continues through
            // the later checks to the superclass call, whose result is returned.
            Intent sendToGold = new Intent(Rutina1ActivityMusculo1.this, SubsActivity.class);
            startActivity(sendToGold);
        }

        if (id == R.id.otrasapps) {
            // ACTION_VIEW with a web address lets the system pick a handler, such as a browser,
            // for the developer listing page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The up arrow enabled by setDisplayHomeAsUpEnabled. finish closes this screen and shows
        // the one beneath it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            // Back button pressed
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }

        // Anything not returned above is passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    // View of button
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and each row opens its matching exercise screen on
        // top of this one. A view id outside the ten cases does nothing.
        switch(v.getId()){

            case R.id.Button1:
                Intent intent1 = new Intent(this, R1M1Activity.class);
                startActivity(intent1);
                break;
            case R.id.Button2:
                Intent intent2 = new Intent(this, R2M1Activity.class);
                startActivity(intent2);
                break;
            case R.id.Button3:
                Intent intent3 = new Intent(this, R3M1Activity.class);
                startActivity(intent3);
                break;
            case R.id.Button4:
                Intent intent4 = new Intent(this, R4M1Activity.class);
                startActivity(intent4);
                break;
            case R.id.Button5:
                Intent intent5 = new Intent(this, R5M1Activity.class);
                startActivity(intent5);
                break;
            case R.id.Button6:
                Intent intent6 = new Intent(this, R6M1Activity.class);
                startActivity(intent6);
                break;
            case R.id.Button7:
                Intent intent7 = new Intent(this, R7M1Activity.class);
                startActivity(intent7);
                break;
            case R.id.Button8:
                Intent intent8 = new Intent(this, R8M1Activity.class);
                startActivity(intent8);
                break;
            case R.id.Button9:
                Intent intent9 = new Intent(this, R9M1Activity.class);
                startActivity(intent9);
                break;
            case R.id.Button10:
                Intent intent10 = new Intent(this, R10M1Activity.class);
                startActivity(intent10);
                break;
        }


    }


    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false. Adding the test device id makes that device
        // receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
        .build();

        // The request starts before the listener is set. Both callbacks below are empty, so load
        // and close events trigger no action.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when the banner is hidden, so resume also
        // runs for a hidden banner. The null check covers a layout without that view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the resume call above, so the banner is told when the activity leaves the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources. It must not be used after this call.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
