/*
 * Shows a detail screen for a ten-item routine: it fills in a fixed title, counts and images,
 * makes ten row layouts open ten separate activities, and ties ten circular check boxes to
 * booleans kept in the "spWords" preferences file under keys Rutina4R1 through Rutina4R10. A
 * second preferences file, PREF_FILE, stores subscription flags keyed by product id. In onCreate
 * the monthly flag alone decides whether the bottom ad banner is loaded or hidden, and in
 * onCreateOptionsMenu it decides which menu resource is inflated. The options menu offers sharing,
 * the subscription screen, a store page and up navigation. The banner receives the activity's
 * resume, pause and destroy calls, so onCreate must assign it before those callbacks run.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R.R4R9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * The activity is its own click listener, so one onClick switch handles all ten row layouts; the
 * check boxes instead get one anonymous listener each.
 */
public class Est1R4Act extends AppCompatActivity implements View.OnClickListener {

    /**
     * Holds subscription flags keyed by product id. It is a different file from the "spWords" file
     * used for check box states, so clearing one file leaves the other intact.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner, so the device matching this
     * id receives test ads instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * t_musculo and t_nEjercicios both get the fixed text "10" in onCreate, and nothing else in
     * this class changes them.
     */
    TextView t_Titulo, t_musculo, t_nEjercicios;
    /**
     * One check box per row: checkBox pairs with key Rutina4R1 and checkBoxN with Rutina4RN, and
     * each listener reads its own field.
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

    private Toolbar mToolBar;

    private AdView mBottomBanner;

    /**
     * Clickable rows. onClick maps ButtonN to the activity R4RN by view id.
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
     * Mode 0 equals Context.MODE_PRIVATE. The application context is used, so the same file is
     * returned whichever activity asks.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a fresh editor on each call. Its changes are lost unless the caller commits or
     * applies that editor, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Method to determine if the user has made an IAP purchase.
     **/
    public boolean getSubscribeItemValueFromPref(String productKey) {
        // A missing key reads as false, so a product never saved counts as not purchased.
        return getPreferenceObject().getBoolean(productKey, false);
    }

    /**
     * Save the subscribe status internally in shared preference.
     **/
    public void saveSubscribeItemValueToPref(String productKey, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(productKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_rutinas_1_detalle);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag is checked. For a subscriber the banner is set to GONE, so it
        // takes no space and no ad is requested. The view still exists, so the lifecycle methods
        // below still call it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar. The up arrow it shows arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.est1_rutina_4);

        t_musculo = findViewById(R.id.t_musculo);
        t_musculo.setText("10");

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("10");

        t_Titulo = findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.est1_rutina_4);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.est1_rutina_4);

        ImageView imageMusculo = findViewById(R.id.imageMusculo);
        imageMusculo.setImageResource(R.drawable.espacio);

        // All rows share this activity as listener, so a new row needs both a listener here and a
        // case in onClick.
        Button1 = findViewById(R.id.Button1);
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

        // Each of the ten blocks below follows one pattern: read the saved state to set the box,
        // then save every later change under the same key.
        checkBox = findViewById(R.id.circle_check_box);
        // Every block asks for the same file name. getSharedPreferences returns one shared
        // instance per name within the process, so the ten sp objects read and write the same
        // data.
        SharedPreferences sp = getSharedPreferences("spWords",
                MODE_PRIVATE);
        // The editor is final so the anonymous listener can capture it; this one editor is reused
        // for every change of this box.
        final SharedPreferences.Editor editor = sp.edit();
        // getBoolean's default of false already covers an absent key. For example, a fresh install
        // has no Rutina4R1, so the box starts unchecked.
        if (sp.contains("Rutina4R1") && sp.getBoolean("Rutina4R1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        // The listener is attached after setChecked, so restoring the saved state is not written
        // back by it. It reads checkBox.isChecked() rather than its argument and stores that
        // value. apply updates memory at once and writes to disk in the background.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox.isChecked()) {
                    editor.putBoolean("Rutina4R1", true);
                    editor.apply();
                } else {
                    editor.putBoolean("Rutina4R1", false);
                    editor.apply();
                }
            }
        });

        // Same pattern for the second box with key Rutina4R2. Boxes 3 to 10 continue with keys
        // Rutina4R3 to Rutina4R10.
        checkBox2 = findViewById(R.id.circle_check_box_2);
        SharedPreferences sp2 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sp2.edit();
        if (sp2.contains("Rutina4R2") && sp2.getBoolean("Rutina4R2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("Rutina4R2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("Rutina4R2", false);
                    editor2.apply();
                }
            }
        });

        checkBox3 = findViewById(R.id.circle_check_box_3);
        SharedPreferences sp3 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sp3.edit();
        if (sp3.contains("Rutina4R3") && sp3.getBoolean("Rutina4R3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }
        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("Rutina4R3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("Rutina4R3", false);
                    editor3.apply();
                }
            }
        });

        checkBox4 = findViewById(R.id.circle_check_box_4);
        SharedPreferences sp4 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sp4.edit();
        if (sp4.contains("Rutina4R4") && sp4.getBoolean("Rutina4R4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }
        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("Rutina4R4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("Rutina4R4", false);
                    editor4.apply();
                }
            }
        });

        checkBox5 = findViewById(R.id.circle_check_box_5);
        SharedPreferences sp5 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sp5.edit();
        if (sp5.contains("Rutina4R5") && sp5.getBoolean("Rutina4R5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }
        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("Rutina4R5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("Rutina4R5", false);
                    editor5.apply();
                }
            }
        });

        checkBox6 = findViewById(R.id.circle_check_box_6);
        SharedPreferences sp6 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sp6.edit();
        if (sp6.contains("Rutina4R6") && sp6.getBoolean("Rutina4R6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }
        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("Rutina4R6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("Rutina4R6", false);
                    editor6.apply();
                }
            }
        });

        checkBox7 = findViewById(R.id.circle_check_box_7);
        SharedPreferences sp7 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sp7.edit();
        if (sp7.contains("Rutina4R7") && sp7.getBoolean("Rutina4R7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }
        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("Rutina4R7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("Rutina4R7", false);
                    editor7.apply();
                }
            }
        });

        checkBox8 = findViewById(R.id.circle_check_box_8);
        SharedPreferences sp8 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sp8.edit();
        if (sp8.contains("Rutina4R8") && sp8.getBoolean("Rutina4R8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }
        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("Rutina4R8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("Rutina4R8", false);
                    editor8.apply();
                }
            }
        });

        checkBox9 = findViewById(R.id.circle_check_box_9);
        SharedPreferences sp9 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sp9.edit();
        if (sp9.contains("Rutina4R9") && sp9.getBoolean("Rutina4R9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("Rutina4R9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("Rutina4R9", false);
                    editor9.apply();
                }
            }
        });

        // Last block, key Rutina4R10. A box whose id is missing from the layout would make
        // findViewById return null and fail at setChecked.
        checkBox10 = findViewById(R.id.circle_check_box_10);
        SharedPreferences sp10 = getSharedPreferences("spWords",
                MODE_PRIVATE);
        final SharedPreferences.Editor editor10 = sp10.edit();
        if (sp10.contains("Rutina4R10") && sp10.getBoolean("Rutina4R10", false)) {
            checkBox10.setChecked(true);
        } else {
            checkBox10.setChecked(false);
        }
        checkBox10.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
                if (checkBox10.isChecked()) {
                    editor10.putBoolean("Rutina4R10", true);
                    editor10.apply();
                } else {
                    editor10.putBoolean("Rutina4R10", false);
                    editor10.apply();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu depends first on the monthly flag. When it is false, the plain main menu is
        // used whatever the biyearly and yearly flags hold, so a user with only a yearly flag gets
        // the main menu. When it is true, main_pro is inflated, and the nested checks only inflate
        // that same resource again.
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
        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share builds an ACTION_SEND plain-text intent carrying the store link and wraps it in a
        // chooser so the user picks the target app; returning true marks the item handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next one start an activity but do not return, so control falls
        // through to the home check and then to super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            Intent it = new Intent(this, SubsActivity.class);
            this.startActivity(it);
        }

        // ACTION_VIEW with a parsed web URI lets the system pick an app that can open the link.
        if (id == R.id.otrasapps) {
            Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(it);
        }

        // android.R.id.home is the up arrow enabled in onCreate. It is treated as back, which by
        // default finishes this screen and returns to whatever launched it.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: ButtonN starts R4RN with an explicit intent, and any id not listed
        // does nothing.
        switch (v.getId()) {

            case R.id.Button1:
                Intent ExpansorRapido = new Intent(this, R4R1.class);
                startActivity(ExpansorRapido);
                break;
            case R.id.Button2:
                Intent TiraSoloRapido = new Intent(this, R4R2.class);
                startActivity(TiraSoloRapido);
                break;
            case R.id.Button3:
                Intent HombroInclinadoRapido = new Intent(this, R4R3.class);
                startActivity(HombroInclinadoRapido);
                break;
            case R.id.Button4:
                Intent HombroTirandodeTrapRapido = new Intent(this, R4R4.class);
                startActivity(HombroTirandodeTrapRapido);
                break;
            case R.id.Button5:
                Intent ElevacionHombroRapido = new Intent(this, R4R5.class);
                startActivity(ElevacionHombroRapido);
                break;
            case R.id.Button6:
                Intent HombroEstirado45Rapido = new Intent(this, R4R6.class);
                startActivity(HombroEstirado45Rapido);
                break;
            case R.id.Button7:
                Intent HombroTrasnucaRapido = new Intent(this, R4R7.class);
                startActivity(HombroTrasnucaRapido);
                break;
            case R.id.Button8:
                Intent HombroSentadoRapido = new Intent(this, R4R8.class);
                startActivity(HombroSentadoRapido);
                break;
            case R.id.Button9:
                Intent DeltoideReversoRapido = new Intent(this, R4R9.class);
                startActivity(DeltoideReversoRapido);
                break;
            case R.id.Button10:
                Intent CurlPesasRapido = new Intent(this, R4R10.class);
                startActivity(CurlPesasRapido);
                break;
        }
    }

    ////////////////////////  ANUNCIOS  /////////////////////////////////

    /**
     * Instantiate the bottom banner by making a call to retrieve an ad.
     */
    private void setUpBottomBanner() {
        // Runs only for users without the monthly flag. loadAd starts an asynchronous fetch, and
        // the listener is attached just after it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks have empty bodies, so a loaded or closed ad triggers no further action.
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
        // mBottomBanner is assigned in onCreate, so these null checks only matter if the layout
        // lacks the view. Subscribers still reach resume because their banner is hidden, not
        // removed.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pausing the AdView stops its extra work while the activity is not in the foreground;
        // onResume reverses it.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // destroy releases the AdView; nothing in this class uses the banner after onDestroy.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
