/*
 * Shows one routine's detail screen with ten entries, each a tappable row that opens its own
 * activity and a circular check box whose state is saved. On create it reads subscription flags
 * from the MyPrfDB preferences to decide whether to hide the bottom ad banner or load an ad. The
 * same flags later decide which options menu is inflated. Each check box is restored from the
 * spWords preferences under a key from Est3R1R1 to Est3R1R10, and it writes back to that key
 * whenever it changes. The lifecycle callbacks pass resume, pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R1.R.Est3R1R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity is itself the click listener for all ten row layouts, so onClick tells the rows
 * apart by view id instead of each row having its own listener.
 */
public class Est3R1Act extends AppCompatActivity implements View.OnClickListener {

    private AdView mBottomBanner;

    private Toolbar mToolBar;

    /**
     * Name of the preferences file that holds the subscription flags. The key names come from
     * SubsActivity, and each is read as a boolean that defaults to false.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder as a test device in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * One check box per routine entry. Each listener reads its own field rather than the callback
     * argument, so the field must be assigned before the listener is attached.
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
     * Row layouts used as buttons. Their view ids, Button1 to Button10, are the values onClick
     * switches on.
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

    TextView t_Titulo;

    TextView t_musculo;

    TextView t_nEjercicios;


    /**
     * Uses the application context with mode 0 (private), so every call resolves to the same
     * MyPrfDB file whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    /**
     * Returns a new editor on each call. Changes made through it stay pending until commit or
     * apply is called on that same editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * An absent key reads as false, so a subscription that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        SharedPreferences pref = getPreferenceObject();

        return pref.getBoolean(key, false);
    }

    /**
     * Uses commit, which writes to disk synchronously on the calling thread, unlike the apply
     * calls the check boxes use.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();

        editor.putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every id looked up below must exist in this layout. If one is missing, findViewById
        // returns null and the next call on that view throws.
        setContentView(R.layout.activity_est1_detalle);

        mBottomBanner =
                (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is true; the nested biyearly and yearly
        // checks just repeat the same hide. When monthly is false the ad is loaded whatever the
        // other flags hold: for example, monthly false and yearly true still calls
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    mBottomBanner.setVisibility(View.GONE);


                }

            }

        } else {

            setUpBottomBanner();

        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which returns null until a bar
        // is set. Enabling home-as-up makes the toolbar send android.R.id.home to
        // onOptionsItemSelected.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.est3_rutina_1);

        t_musculo = (TextView)findViewById(R.id.t_musculo);
        // Both counts are set to the literal string 10; nothing here derives them from the number
        // of rows.
        t_musculo.setText("10");

        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");

        t_Titulo = (TextView)findViewById(R.id.t_Titulo);
        // The screen title and the toolbar title both come from the same est3_rutina_1 string.
        t_Titulo.setText(R.string.est3_rutina_1);

        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est3_rutina_1);

        ImageView imagenm = (ImageView)findViewById(R.id.imageMusculo);
        imagenm.setImageResource(R.drawable.espacio);

//region Buttons
        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Every row registers this activity as its listener, so adding a row needs both a
        // registration here and a matching case in onClick.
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

//endregion


//region Checkbox


        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // All ten check boxes use the private spWords file. Each block takes its own
        // SharedPreferences reference and editor, but they all resolve to the same file and differ
        // only in key.
        SharedPreferences sp3 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Declared final so the anonymous listener below can capture it. The same editor is reused
        // for every toggle of this box.
        final SharedPreferences.Editor editor1 = sp3.edit();

        // A stored false and a missing key both leave the box unchecked, since getBoolean falls
        // back to false when contains fails.
        if (sp3.contains("Est3R1R1") && sp3.getBoolean("Est3R1R1", false)) {

            checkBox.setChecked(true);

        } else {

            checkBox.setChecked(false);

        }


        // The listener ignores its checked argument and reads checkBox.isChecked() instead. It
        // stores that state under Est3R1R1 with apply, which updates the in-memory values at once
        // and writes to disk in the background.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox.isChecked()) {

                    editor1.putBoolean("Est3R1R1", true);

                    editor1.apply();

                } else {

                    editor1.putBoolean("Est3R1R1", false);

                    editor1.apply();

                }


            }

        });


        // Repeats the first box's pattern with key Est3R1R2. The key string appears in the restore
        // check and in both listener branches, and all of them must match for the state to survive
        // a restart.
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);
        SharedPreferences sp4 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sp4.edit();

        if (sp4.contains("Est3R1R2") && sp4.getBoolean("Est3R1R2", false)) {

            checkBox2.setChecked(true);

        } else {

            checkBox2.setChecked(false);

        }


        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox2.isChecked()) {

                    editor2.putBoolean("Est3R1R2", true);

                    editor2.apply();

                } else {

                    editor2.putBoolean("Est3R1R2", false);

                    editor2.apply();

                }


            }

        });

        // Third box, key Est3R1R3, with the same restore-then-listen steps.
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);
        SharedPreferences sp5 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sp5.edit();

        if (sp5.contains("Est3R1R3") && sp5.getBoolean("Est3R1R3", false)) {

            checkBox3.setChecked(true);

        } else {

            checkBox3.setChecked(false);

        }


        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox3.isChecked()) {

                    editor3.putBoolean("Est3R1R3", true);

                    editor3.apply();

                } else {

                    editor3.putBoolean("Est3R1R3", false);

                    editor3.apply();

                }


            }

        });

        // Fourth box, key Est3R1R4; restoring the state before attaching the listener keeps the
        // restore step from going through this box's listener.
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);
        SharedPreferences sp6 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sp6.edit();

        if (sp6.contains("Est3R1R4") && sp6.getBoolean("Est3R1R4", false)) {

            checkBox4.setChecked(true);

        } else {

            checkBox4.setChecked(false);

        }


        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox4.isChecked()) {

                    editor4.putBoolean("Est3R1R4", true);

                    editor4.apply();

                } else {

                    editor4.putBoolean("Est3R1R4", false);

                    editor4.apply();

                }


            }

        });

        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);
        SharedPreferences sp7 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sp7.edit();

        if (sp7.contains("Est3R1R5") && sp7.getBoolean("Est3R1R5", false)) {

            checkBox5.setChecked(true);

        } else {

            checkBox5.setChecked(false);

        }


        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox5.isChecked()) {

                    editor5.putBoolean("Est3R1R5", true);

                    editor5.apply();

                } else {

                    editor5.putBoolean("Est3R1R5", false);

                    editor5.apply();

                }


            }

        });

        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);
        SharedPreferences sp8 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sp8.edit();

        if (sp8.contains("Est3R1R6") && sp8.getBoolean("Est3R1R6", false)) {

            checkBox6.setChecked(true);

        } else {

            checkBox6.setChecked(false);

        }


        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox6.isChecked()) {

                    editor6.putBoolean("Est3R1R6", true);

                    editor6.apply();

                } else {

                    editor6.putBoolean("Est3R1R6", false);

                    editor6.apply();

                }


            }

        });

        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);
        SharedPreferences sp9 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sp9.edit();

        if (sp9.contains("Est3R1R7") && sp9.getBoolean("Est3R1R7", false)) {

            checkBox7.setChecked(true);

        } else {

            checkBox7.setChecked(false);

        }


        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox7.isChecked()) {

                    editor7.putBoolean("Est3R1R7", true);

                    editor7.apply();

                } else {

                    editor7.putBoolean("Est3R1R7", false);

                    editor7.apply();

                }


            }

        });


        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);
        SharedPreferences sp10 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sp10.edit();

        if (sp10.contains("Est3R1R8") && sp10.getBoolean("Est3R1R8", false)) {

            checkBox8.setChecked(true);

        } else {

            checkBox8.setChecked(false);

        }


        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox8.isChecked()) {

                    editor8.putBoolean("Est3R1R8", true);

                    editor8.apply();

                } else {

                    editor8.putBoolean("Est3R1R8", false);

                    editor8.apply();

                }


            }

        });

        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);
        SharedPreferences sp11 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sp11.edit();

        if (sp11.contains("Est3R1R9") && sp11.getBoolean("Est3R1R9", false)) {

            checkBox9.setChecked(true);

        } else {

            checkBox9.setChecked(false);

        }


        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox9.isChecked()) {

                    editor9.putBoolean("Est3R1R9", true);

                    editor9.apply();

                } else {

                    editor9.putBoolean("Est3R1R9", false);

                    editor9.apply();

                }


            }

        });

        // Last of the ten boxes. Key Est3R1R10 follows the same read, restore and listener steps
        // as the others.
        checkBox10 = (CircleCheckBox) findViewById(R.id.circle_check_box_10);
        SharedPreferences sp12 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sp12.edit();

        if (sp12.contains("Est3R1R10") && sp12.getBoolean("Est3R1R10", false)) {

            checkBox10.setChecked(true);

        } else {

            checkBox10.setChecked(false);

        }


        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean checked) {


                if (checkBox10.isChecked()) {

                    editor10.putBoolean("Est3R1R10", true);

                    editor10.apply();

                } else {

                    editor10.putBoolean("Est3R1R10", false);

                    editor10.apply();

                }


            }

        });

//endregion




    }

// region Menu


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        // Follows the banner logic: main_pro is used only when the monthly flag is true, and
        // otherwise main is inflated. With monthly, biyearly and yearly all true, main_pro is
        // inflated into the same Menu three times.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {

            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                    getMenuInflater().inflate(R.menu.main_pro, menu);

                }

            }

        } else {

            getMenuInflater().inflate(R.menu.main, menu);

        }

        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Sends a plain-text store link through a system chooser and consumes the event by
        // returning true.
        if (id == R.id.action_share) {

            Intent picIntent = new Intent(Intent.ACTION_SEND);
            picIntent.setType("text/plain");
            String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            picIntent.putExtra(Intent.EXTRA_TEXT, url);
            startActivity(Intent.createChooser(picIntent, "Share with"));

            return true;

        }

        // This branch and the next do not return, so after starting their activity control falls
        // through the later checks and ends at the super call.
        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        // Opens a store page with ACTION_VIEW. startActivity throws ActivityNotFoundException if
        // no installed app can handle the URL.
        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = "https://play.google.com/store/apps/dev?id=0000000000000000000";
            intent.setData(Uri.parse(url));
            startActivity(intent);

        }

        // Sent by the up arrow enabled in onCreate. It is handled as a back press, which finishes
        // this screen, and returning true stops further handling.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }

// endregion

    @Override
    public void onClick(View v) {

        // Switching on R.id values works only while they are compile-time constants, as in an app
        // module. Library modules generate non-final ids, and there this switch would not compile.
        switch (v.getId()) {

            case R.id.Button1:

                // Each case starts the activity for its row, in order: Button1 opens Est3R1R1, and
                // so on up to Button10 opening Est3R1R10. This matches the check box keys of the
                // same number.
                startActivity(new Intent(this, Est3R1R1.class));

                break;

            case R.id.Button2:

                startActivity(new Intent(this, Est3R1R2.class));


                break;

            case R.id.Button3:

                startActivity(new Intent(this, Est3R1R3.class));


                break;

            case R.id.Button4:

                startActivity(new Intent(this, Est3R1R4.class));


                break;

            case R.id.Button5:

                startActivity(new Intent(this, Est3R1R5.class));


                break;

            case R.id.Button6:

                startActivity(new Intent(this, Est3R1R6.class));


                break;

            case R.id.Button7:

                startActivity(new Intent(this, Est3R1R7.class));


                break;

            case R.id.Button8:

                startActivity(new Intent(this, Est3R1R8.class));


                break;

            case R.id.Button9:

                startActivity(new Intent(this, Est3R1R9.class));


                break;

            case R.id.Button10:

                startActivity(new Intent(this, Est3R1R10.class));


                break;


        }
    }


    /**
     * Called only from onCreate when the monthly flag is false. The request passes DEVICE_ID to
     * addTestDevice before it is built.
     */
    private void setUpBottomBanner() {

        AdRequest adBottomRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        // The listener is attached after loadAd is called. Both of its callbacks are empty, so
        // load and close events do nothing here.
        mBottomBanner.loadAd(adBottomRequest);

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

        // The banner field is assigned in onCreate even when the banner is hidden. So resume,
        // pause and destroy reach the ad view whether or not an ad was ever requested.
        if (mBottomBanner != null) {

            mBottomBanner.resume();

        }
    }

    @Override
    public void onPause() {

        // The banner is paused after super.onPause, just as it is resumed after super.onResume, so
        // it runs only between those two calls.
        super.onPause();

        if (mBottomBanner != null) {

            mBottomBanner.pause();

        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (mBottomBanner != null) {

            // destroy releases the ad view's resources. It is the last call made on the banner,
            // since the activity is being torn down.
            mBottomBanner.destroy();

        }
    }


}
