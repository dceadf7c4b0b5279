/*
 * Shows one workout-detail screen of ten exercises. Each row opens its own exercise activity and
 * carries a check box whose ticked state is kept across launches. onCreate wires everything in one
 * pass: it hides or loads the bottom ad banner from subscription flags, fills the header views and
 * attaches click handling to the ten rows. It then restores each check box from the "spWords"
 * preference file and attaches a listener that writes changes back under keys "R1M2Rutina1" to
 * "R1M2Rutina10". Subscription flags live in a separate file, "MyPrfDB", and also pick which
 * options menu is inflated, while the banner's pause, resume and destroy follow the activity
 * lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R10M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R1M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R2M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R3M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R4M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R5M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R6M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R7M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R8M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M2.R.R9M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class R1ActM2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Ten check boxes, one per exercise row: checkBox pairs with Button1 and key "R1M2Rutina1",
     * and checkBoxN pairs with ButtonN and "R1M2RutinaN" for N from 2 to 10.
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
     * Bottom ad view, hidden when the monthly subscription flag is set and otherwise loaded by
     * setUpBottomBanner; it is assigned in onCreate, and the lifecycle callbacks check it for null
     * before use.
     */
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice so that the device with this id is served test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Header views for muscle name, exercise count and title, each set once in onCreate.
     */
    TextView t_musculo;
    TextView t_nEjercicios;
    TextView t_Titulo;

    /**
     * Clickable exercise rows; onClick maps each row's view id to the matching exercise activity.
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
     * Preference file holding subscription flags keyed by the product id constants in
     * SubsActivity; it is separate from "spWords", which holds check box state.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private Toolbar mToolBar;

    /**
     * Opens the file through the application context with mode 0, which is Context.MODE_PRIVATE,
     * so every read sees the same "MyPrfDB" store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call; the caller must finish its put with commit or apply, or
     * the change is dropped.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id never stored, so a device with no saved flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean success result is
     * discarded here.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    /**
     * Setup runs in this order: layout first, since every findViewById below depends on it, then
     * banner, toolbar, header, rows and check boxes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_1_detalle);


        // The cast expects av_bottom_banner in activity_rutinas_1_detalle to be an AdView.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch, so when it is false the banner is loaded even
        // if the biyearly or yearly flag is true; the nested checks set the same GONE state again
        // and change nothing further.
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


        // setSupportActionBar must run before getSupportActionBar so that the two calls below act
        // on this toolbar.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow raises android.R.id.home, which onOptionsItemSelected turns into a back
        // press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar title and both header text views all use the string resource musculo_2.
        getSupportActionBar().setTitle(R.string.musculo_2);

        t_musculo = (TextView)findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_2);

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // Fixed count matching the ten rows and ten check boxes wired below, so it changes
        // together with them.
        t_nEjercicios.setText("10");

        t_Titulo = (TextView)findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_2);

        // The header image and the muscle illustration are fixed drawables for this screen.
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_1);

        ImageView imageMusculo = (ImageView)findViewById(R.id.imageMusculo);
        imageMusculo.setImageResource(R.drawable.musculo2);

        // Each row registers this activity as its click listener, so every row click goes through
        // onClick.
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


        // Each of the ten boxes follows the same pattern: read the saved flag from "spWords", set
        // the box, then attach the listener. Because the box is set before the listener exists,
        // restoring a value does not write it back.
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // "spWords" is opened with MODE_PRIVATE here, and each block below opens it again; all ten
        // editors write into this one file under different keys.
        final SharedPreferences sharedPreferences= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor=sharedPreferences.edit();
        // A missing key and a stored false both leave the box unchecked; for example, on a first
        // launch there is no "R1M2Rutina1" entry, so the else branch runs.
        if(sharedPreferences.contains("R1M2Rutina1")){

            boolean checked=sharedPreferences.getBoolean("R1M2Rutina1",false);
            if(checked){

                checkBox.setChecked(true);
            } else{
                checkBox.setChecked(false);
            }


        } else{
            checkBox.setChecked(false);
        }
        // The listener ignores its checked argument, reads checkBox.isChecked() and stores that
        // value under the same key.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // Both branches write the box's current state, so the stored value follows the
                // last toggle; unticking a ticked box, for example, stores false under
                // "R1M2Rutina1".
                if (checkBox.isChecked()){
                    editor.putBoolean("R1M2Rutina1",true);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so later reads in this process see the new value immediately.
                    editor.apply();
                } else{
                    editor.putBoolean("R1M2Rutina1",false);
                    editor.apply();

                }}
        });


        // Same restore-then-listen pattern for the second row, using key "R1M2Rutina2".
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        final SharedPreferences sharedPreferences2= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        // Each editor is captured by its anonymous listener and reused for every toggle of its
        // box.
        final SharedPreferences.Editor editor2=sharedPreferences2.edit();
        if(sharedPreferences2.contains("R1M2Rutina2")){

            boolean checked=sharedPreferences2.getBoolean("R1M2Rutina2",false);
            if(checked){

                checkBox2.setChecked(true);
            } else{
                checkBox2.setChecked(false);
            }


        } else{
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox2.isChecked()){
                    editor2.putBoolean("R1M2Rutina2",true);
                    editor2.apply();
                } else{
                    editor2.putBoolean("R1M2Rutina2",false);
                    editor2.apply();

                }}
        });



        // Third row, using key "R1M2Rutina3".
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        final SharedPreferences sharedPreferences3= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3=sharedPreferences3.edit();
        if(sharedPreferences3.contains("R1M2Rutina3")){
            boolean checked=sharedPreferences3.getBoolean("R1M2Rutina3",false);
            if(checked){
                checkBox3.setChecked(true);
            } else{
                checkBox3.setChecked(false);
            }

        } else{
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox3.isChecked()){
                    editor3.putBoolean("R1M2Rutina3",true);
                    editor3.apply();
                } else{
                    editor3.putBoolean("R1M2Rutina3",false);
                    editor3.apply();

                }}
        });



        // Fourth row, using key "R1M2Rutina4".
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        final SharedPreferences sharedPreferences4= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4=sharedPreferences4.edit();
        if(sharedPreferences4.contains("R1M2Rutina4")){
            boolean checked=sharedPreferences4.getBoolean("R1M2Rutina4",false);
            if(checked){
                checkBox4.setChecked(true);
            } else{
                checkBox4.setChecked(false);
            }

        } else{
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox4.isChecked()){
                    editor4.putBoolean("R1M2Rutina4",true);
                    editor4.apply();
                } else{
                    editor4.putBoolean("R1M2Rutina4",false);
                    editor4.apply();

                }}
        });



        // Fifth row, using key "R1M2Rutina5".
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        final SharedPreferences sharedPreferences5= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5=sharedPreferences5.edit();
        if(sharedPreferences5.contains("R1M2Rutina5")){
            boolean checked=sharedPreferences5.getBoolean("R1M2Rutina5",false);
            if(checked){
                checkBox5.setChecked(true);
            } else{
                checkBox5.setChecked(false);
            }

        } else{
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox5.isChecked()){
                    editor5.putBoolean("R1M2Rutina5",true);
                    editor5.apply();
                } else{
                    editor5.putBoolean("R1M2Rutina5",false);
                    editor5.apply();

                }}
        });




        // Sixth row, using key "R1M2Rutina6".
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        final SharedPreferences sharedPreferences6= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6=sharedPreferences6.edit();
        if(sharedPreferences6.contains("R1M2Rutina6")){
            boolean checked=sharedPreferences6.getBoolean("R1M2Rutina6",false);
            if(checked){
                checkBox6.setChecked(true);
            } else{
                checkBox6.setChecked(false);
            }

        } else{
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox6.isChecked()){
                    editor6.putBoolean("R1M2Rutina6",true);
                    editor6.apply();
                } else{
                    editor6.putBoolean("R1M2Rutina6",false);
                    editor6.apply();

                }}
        });



        // Seventh row, using key "R1M2Rutina7".
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        final SharedPreferences sharedPreferences7= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7=sharedPreferences7.edit();
        if(sharedPreferences7.contains("R1M2Rutina7")){
            boolean checked=sharedPreferences7.getBoolean("R1M2Rutina7",false);
            if(checked){
                checkBox7.setChecked(true);
            } else{
                checkBox7.setChecked(false);
            }

        } else{
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox7.isChecked()){
                    editor7.putBoolean("R1M2Rutina7",true);
                    editor7.apply();
                } else{
                    editor7.putBoolean("R1M2Rutina7",false);
                    editor7.apply();

                }}
        });





        // Eighth row, using key "R1M2Rutina8".
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        final SharedPreferences sharedPreferences8= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8=sharedPreferences8.edit();
        if(sharedPreferences8.contains("R1M2Rutina8")){
            boolean checked=sharedPreferences8.getBoolean("R1M2Rutina8",false);
            if(checked){
                checkBox8.setChecked(true);
            } else{
                checkBox8.setChecked(false);
            }

        } else{
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox8.isChecked()){
                    editor8.putBoolean("R1M2Rutina8",true);
                    editor8.apply();
                } else{
                    editor8.putBoolean("R1M2Rutina8",false);
                    editor8.apply();

                }}
        });




        // Ninth row, using key "R1M2Rutina9".
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        final SharedPreferences sharedPreferences9= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9=sharedPreferences9.edit();
        if(sharedPreferences9.contains("R1M2Rutina9")){
            boolean checked=sharedPreferences9.getBoolean("R1M2Rutina9",false);
            if(checked){
                checkBox9.setChecked(true);
            } else{
                checkBox9.setChecked(false);
            }

        } else{
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox9.isChecked()){
                    editor9.putBoolean("R1M2Rutina9",true);
                    editor9.apply();
                } else{
                    editor9.putBoolean("R1M2Rutina9",false);
                    editor9.apply();

                }}
        });


        // Tenth and last row, using key "R1M2Rutina10", paired with Button10.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        final SharedPreferences sharedPreferences10= getSharedPreferences("spWords",
                Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10=sharedPreferences10.edit();
        if(sharedPreferences10.contains("R1M2Rutina10")){
            boolean checked=sharedPreferences10.getBoolean("R1M2Rutina10",false);
            if(checked){
                checkBox10.setChecked(true);
            } else{
                checkBox10.setChecked(false);
            }

        } else{
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                // As in the other blocks, this reads the box itself rather than the callback
                // argument before storing.
                if (checkBox10.isChecked()){
                    editor10.putBoolean("R1M2Rutina10",true);
                    editor10.apply();
                } else{
                    editor10.putBoolean("R1M2Rutina10",false);
                    editor10.apply();

                }}
        });






    }


    /**
     * The menu choice follows the same monthly-flag rule as the banner: main_pro when the monthly
     * flag is set, main otherwise. Returning true makes the menu show.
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
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    /**
     * Share returns true at once. The gold and other-apps cases break out of the switch and fall
     * through to the home check and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share: {
                // Implicit ACTION_SEND of plain text holding the app's store link, shown through a
                // chooser titled "Share with" so the user picks the target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;
            }
            case R.id.action_versiongold: {
                // Opens SubsActivity, whose id constants key the subscription flags read in this
                // screen.
                Intent intent = new Intent(R1ActM2.this, SubsActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.otrasapps: {
                // Opens the developer's store page with ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no installed app can handle the link.
                Intent intent7 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(intent7);
                break;
            }
            }
            // The up arrow from the toolbar is handled outside the switch and consumed after the
            // back press.
            if (item.getItemId() == android.R.id.home){
                Log.i( "ActionBar", "Atrás!" );
                // onBackPressed leaves this screen the same way the system back key does.
                onBackPressed();
                return true;
            }

            // Reached for the gold and other-apps items as well as for any id not matched above.
            return super.onOptionsItemSelected(item);
        }



        /**
         * Each case opens the exercise activity numbered like its row. Button10 sits second in the
         * switch, but case order has no effect, and clicks from views with other ids do nothing.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.Button1:
                    Intent newActivity1 = new Intent(R1ActM2.this, R1M2.class);
                    startActivity(newActivity1);
                    break;
                case R.id.Button10:
                    Intent newActivity2 = new Intent(R1ActM2.this, R10M2.class);
                    startActivity(newActivity2);
                    break;


                case R.id.Button2:
                    Intent newActivity3 = new Intent(R1ActM2.this, R2M2.class);
                    startActivity(newActivity3);
                    break;



                case R.id.Button3:
                    Intent newActivity4 = new Intent(R1ActM2.this, R3M2.class);
                    startActivity(newActivity4);
                    break;




                case R.id.Button4:
                    Intent newActivity5 = new Intent(R1ActM2.this, R4M2.class);
                    startActivity(newActivity5);
                    break;



                case R.id.Button5:
                    Intent newActivity6 = new Intent(R1ActM2.this, R5M2.class);
                    startActivity(newActivity6);
                    break;



                case R.id.Button6:
                    Intent newActivity7 = new Intent(R1ActM2.this, R6M2.class);
                    startActivity(newActivity7);
                    break;



                case R.id.Button7:
                    Intent newActivity8 = new Intent(R1ActM2.this, R7M2.class);
                    startActivity(newActivity8);
                    break;




                case R.id.Button8:
                    Intent newActivity9 = new Intent(R1ActM2.this, R8M2.class);
                    startActivity(newActivity9);
                    break;


                case R.id.Button9:
                    Intent newActivity10 = new Intent(R1ActM2.this, R9M2.class);
                    startActivity(newActivity10);
                    break;







            }

        }



        //****** ADS***** //

        private void setUpBottomBanner () {
            // The request carries the test-device id, is built once and is passed straight to
            // loadAd.
            final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

            mBottomBanner.loadAd(adRequest);
            // Both callbacks are empty, so load and close events reach this listener but trigger
            // nothing.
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
         * Forwards resume to the ad view; this also runs for subscribers, whose banner is hidden
         * but still present in the layout.
         */
        @Override
        public void onResume () {
            super.onResume();
            if (mBottomBanner != null) mBottomBanner.resume();
        }

        /**
         * Pauses the ad view's work while the activity is not in the foreground, until onResume
         * resumes it.
         */
        @Override
        public void onPause () {
            super.onPause();
            if (mBottomBanner != null) mBottomBanner.pause();
        }

        /**
         * Calls destroy on the ad view after super.onDestroy; the null check covers a layout
         * without av_bottom_banner.
         */
        @Override
        public void onDestroy () {
            super.onDestroy();
            if (mBottomBanner != null) mBottomBanner.destroy();
        }


    }
