/*
 * Shows a screen of ten exercise entries for one muscle group, each with a tappable row that opens
 * its own activity and a circular check box whose ticked state is kept across restarts. onCreate
 * does all the setup: it uses stored subscription flags to decide whether to load a bottom banner
 * ad, installs the toolbar, fills in titles and images, makes this activity the click listener for
 * every row, and restores each check box from the "spWords" preferences before attaching a
 * listener that writes changes back. Subscription flags live in a separate preference file, read
 * through the helper methods, and the same monthly flag also picks which options menu is inflated.
 * The banner's lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R10M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R1M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R2M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R3M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R4M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R5M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R6M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R7M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R8M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas.R9M5Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class Rutina1ActivityMusculo5 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Name of the preference file that holds subscription flags; it is separate from "spWords",
     * which holds the check box states.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context is used, so any activity
        // that uses this same name reaches the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call builds a new editor, so callers must chain their put and commit on the returned
     * object; a second call would give a different editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // An unset key reads as false, so a user with no stored flag counts as not subscribed and
        // gets the banner ad.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, unlike the apply calls used for the
        // check boxes; nothing in this class calls this method.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * These are layout rows rather than buttons; each is bound by matching id in onCreate and
     * dispatched in onClick.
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

    TextView t_Titulo, t_musculo, t_nEjercicios;

    private Toolbar mToolBar;

    /**
     * checkBox pairs with key R1M5Rutina1 and Button1, checkBox2 with R1M5Rutina2 and Button2, and
     * so on up to 10.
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

    private AdView mBottomBanner;

    /**
     * Passed to the ad request builder so that this device is registered as a test device under
     * the Google Mobile Ads library.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, because those lookups search this inflated
        // layout.
        setContentView(R.layout.activity_rutinas_1_detalle);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether an ad loads. When it is true the banner is hidden,
        // and the biyearly and yearly checks, reached only inside this branch, set the same GONE
        // state, so they do not change the result. When monthly is false, setUpBottomBanner runs
        // whatever the other two flags hold.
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

        // reference the Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // set the Toolbar to replace the ActionBar
        setSupportActionBar(mToolBar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above, so this
        // order must be kept; enabling the up arrow makes its taps arrive in onOptionsItemSelected
        // as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.musculo_6);

        t_musculo = (TextView) findViewById(R.id.t_musculo);
        t_musculo.setText(R.string.musculo_6);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A fixed count that matches the ten rows and check boxes wired below; update it if
        // entries are added or removed.
        t_nEjercicios.setText("10");

        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.musculo_6);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_3);

        ImageView imgMusculo = (ImageView) findViewById(R.id.imageMusculo);
        imgMusculo.setImageResource(R.drawable.musculo6);

        Button1 = (LinearLayout) findViewById(R.id.Button1);
        // Passing this sends every row's click to the single onClick switch below.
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

        checkBox = findViewById(R.id.circle_check_box);
        // All ten blocks open the same "spWords" file and differ only in key and view.
        SharedPreferences sp = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        // Created once and captured by the listener below, so every toggle of this box reuses this
        // one editor; it is final so the anonymous class can hold it.
        final SharedPreferences.Editor editor = sp.edit();
        // The contains test adds nothing beyond the false default: a missing key and a stored
        // false both leave the box unchecked, and only a stored true checks it.
        if (sp.contains("R1M5Rutina1") && sp.getBoolean("R1M5Rutina1", false)) {
            //set the checkbox to true when it loads new activity
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener is attached only after the stored state has been applied to the box.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                // Reads the state from the view rather than from the isChecked argument; both
                // branches write the key, so after each change the stored value matches the box.
                boolean checked = checkBox.isChecked();
                if (checked) {
                    editor.putBoolean("R1M5Rutina1", true);
                    // apply queues the write in the background, so a tap does not block the UI
                    // thread on disk.
                    editor.apply();
                } else {
                    editor.putBoolean("R1M5Rutina1", false);
                    editor.apply();
                }
            }
        });

        checkBox2 = findViewById(R.id.circle_check_box_2);
        SharedPreferences sp2 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sp2.edit();
        // Same restore rule as the first box, keyed R1M5Rutina2; a missing key means unchecked.
        if (sp2.contains("R1M5Rutina2") && sp2.getBoolean("R1M5Rutina2", false)) {
            //set the checkBox2 to true when it loads new activity
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }

        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox2.isChecked();
                if (checked) {
                    editor2.putBoolean("R1M5Rutina2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("R1M5Rutina2", false);
                    editor2.apply();
                }
            }
        });

        checkBox3 = findViewById(R.id.circle_check_box_3);
        SharedPreferences sp3 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sp3.edit();
        // Same pattern with key R1M5Rutina3; the key string must match exactly in the read here
        // and in both writes below, or state would be lost.
        if (sp3.contains("R1M5Rutina3") && sp3.getBoolean("R1M5Rutina3", false)) {
            //set the checkBox3 to true when it loads new activity
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox3.isChecked();
                if (checked) {
                    editor3.putBoolean("R1M5Rutina3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("R1M5Rutina3", false);
                    editor3.apply();
                }
            }
        });

        checkBox4 = findViewById(R.id.circle_check_box_4);
        SharedPreferences sp4 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sp4.edit();
        if (sp4.contains("R1M5Rutina4") && sp4.getBoolean("R1M5Rutina4", false)) {
            //set the checkBox4 to true when it loads new activity
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox4.isChecked();
                if (checked) {
                    editor4.putBoolean("R1M5Rutina4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("R1M5Rutina4", false);
                    editor4.apply();
                }
            }
        });

        checkBox5 = findViewById(R.id.circle_check_box_5);
        SharedPreferences sp5 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sp5.edit();
        if (sp5.contains("R1M5Rutina5") && sp5.getBoolean("R1M5Rutina5", false)) {
            //set the checkBox5 to true when it loads new activity
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox5.isChecked();
                if (checked) {
                    editor5.putBoolean("R1M5Rutina5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("R1M5Rutina5", false);
                    editor5.apply();
                }
            }
        });

        checkBox6 = findViewById(R.id.circle_check_box_6);
        SharedPreferences sp6 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sp6.edit();
        // Key R1M5Rutina6; each box has its own key, so ticking one never changes another's stored
        // value.
        if (sp6.contains("R1M5Rutina6") && sp6.getBoolean("R1M5Rutina6", false)) {
            //set the checkBox6 to true when it loads new activity
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox6.isChecked();
                if (checked) {
                    editor6.putBoolean("R1M5Rutina6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("R1M5Rutina6", false);
                    editor6.apply();
                }
            }
        });

        checkBox7 = findViewById(R.id.circle_check_box_7);
        SharedPreferences sp7 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sp7.edit();
        if (sp7.contains("R1M5Rutina7") && sp7.getBoolean("R1M5Rutina7", false)) {
            //set the checkBox7 to true when it loads new activity
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox7.isChecked();
                if (checked) {
                    editor7.putBoolean("R1M5Rutina7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("R1M5Rutina7", false);
                    editor7.apply();
                }
            }
        });

        checkBox8 = findViewById(R.id.circle_check_box_8);
        SharedPreferences sp8 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sp8.edit();
        if (sp8.contains("R1M5Rutina8") && sp8.getBoolean("R1M5Rutina8", false)) {
            //set the checkBox8 to true when it loads new activity
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox8.isChecked();
                if (checked) {
                    editor8.putBoolean("R1M5Rutina8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("R1M5Rutina8", false);
                    editor8.apply();
                }
            }
        });

        checkBox9 = findViewById(R.id.circle_check_box_9);
        SharedPreferences sp9 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sp9.edit();
        // Key R1M5Rutina9, following the same restore-then-listen order as the blocks above.
        if (sp9.contains("R1M5Rutina9") && sp9.getBoolean("R1M5Rutina9", false)) {
            //set the checkBox9 to true when it loads new activity
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }

        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox9.isChecked();
                if (checked) {
                    editor9.putBoolean("R1M5Rutina9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("R1M5Rutina9", false);
                    editor9.apply();
                }
            }
        });

        checkBox10 = findViewById(R.id.circle_check_box_10);
        SharedPreferences sp10 = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sp10.edit();
        // Last block, key R1M5Rutina10; a new entry needs a new view id, field, key, block like
        // this, and case in onClick.
        if (sp10.contains("R1M5Rutina10") && sp10.getBoolean("R1M5Rutina10", false)) {
            //set the checkBox10 to true when it loads new activity
            checkBox10.setChecked(true);
        } else {
            checkBox10.setChecked(false);
        }

        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                boolean checked = checkBox10.isChecked();
                if (checked) {
                    editor10.putBoolean("R1M5Rutina10", true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("R1M5Rutina10", false);
                    editor10.apply();
                }
            }
        });

    }

    /**
     * The monthly flag picks the menu: when it is set, main_pro is inflated, and the nested
     * biyearly and yearly checks inflate main_pro into the same menu again when they are also set;
     * when it is unset, main is inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // display the Toolbar's menu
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


        // Returning true makes the inflated menu appear in the toolbar.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // handle button clicks here
        int itemId = item.getItemId();
        // Share sends the app's store link as plain text through a system chooser, so the user
        // picks the receiving app.
        if (itemId == R.id.action_share) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;

        }

        if (itemId == R.id.action_versiongold) {

            // This branch has no return, so after SubsActivity starts, the remaining id checks run
            // and control ends in super.onOptionsItemSelected.
            startActivity(new Intent(this, SubsActivity.class));

        }

        if (itemId == R.id.otrasapps) {


            // ACTION_VIEW with an https URI lets the system choose which installed app opens the
            // page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);



        }

        // The up arrow enabled in onCreate arrives with this id; finish returns to the previous
        // screen on the back stack instead of starting a new one.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            Rutina1ActivityMusculo5.this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);


    }

    @Override
    public void onClick(View v) {

        // Ids not listed here fall through and do nothing. No extras go on the intents, so each
        // target activity decides what to show from its own class alone.
        switch (v.getId()) {

            case R.id.Button1:
                // Row n opens RnM5Activity for n from 1 to 10, matching the numbering of the
                // fields and preference keys.
                Intent intent1 = new Intent(this, R1M5Activity.class);
                startActivity(intent1);
                break;

            case R.id.Button2:
                Intent intent2 = new Intent(this, R2M5Activity.class);
                startActivity(intent2);
                break;

            case R.id.Button3:
                Intent intent3 = new Intent(this, R3M5Activity.class);
                startActivity(intent3);
                break;

            case R.id.Button4:
                Intent intent4 = new Intent(this, R4M5Activity.class);
                startActivity(intent4);
                break;

            case R.id.Button5:
                Intent intent5 = new Intent(this, R5M5Activity.class);
                startActivity(intent5);
                break;

            case R.id.Button6:
                Intent intent6 = new Intent(this, R6M5Activity.class);
                startActivity(intent6);
                break;

            case R.id.Button7:
                Intent intent7 = new Intent(this, R7M5Activity.class);
                startActivity(intent7);
                break;

            case R.id.Button8:
                Intent intent8 = new Intent(this, R8M5Activity.class);
                startActivity(intent8);
                break;

            case R.id.Button9:
                Intent intent9 = new Intent(this, R9M5Activity.class);
                startActivity(intent9);
                break;

            case R.id.Button10:
                Intent intent10 = new Intent(this, R10M5Activity.class);
                startActivity(intent10);
                break;
        }

    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; a new request is built on each call.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {//Code to be executed when the ad is closed.

            }

            @Override
            public void onAdLoaded() {//Code to be executed when an ad finishes loading.

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field is set in onCreate; the null guard skips forwarding if it never was. resume
        // and pause let the ad view stop and restart its work along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy releases the ad view's resources; it also runs when the banner was hidden and no
        // ad was ever loaded.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
