/*
 * Builds a workout-plan detail screen with a toolbar, a title, a level label, an exercise count,
 * an image and nine tappable rows that open exercise or rest screens. Each row also has a circular
 * checkbox whose state is saved in the "spWords" preferences, so it is restored on the next visit.
 * Ads depend on a subscription flag in the "MyPrfDB" preferences. Without it, a bottom banner
 * loads and four of the rows show an interstitial ad when tapped. The options menu uses the same
 * flag to pick its layout. Back navigation clears the task and reopens the main screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent2.C4N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent3.C4N2E3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.C4N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent7.C4N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

public class C4ActN2 extends AppCompatActivity implements View.OnClickListener {

    /**
     * Passed to every AdRequest built here through addTestDevice, so a device matching this id is
     * served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private Toolbar mToolBar;
    TextView t_level, t_nEjercicios, t_Titulo;
    /**
     * Only the first nine checkboxes and rows are looked up in onCreate; the fields numbered ten
     * and above keep their default null, so code that touches them must assign them first.
     */
    CircleCheckBox checkBox, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7, checkBox8, checkBox9, checkBox10, checkBox11, checkBox12, checkBox13, checkBox14, checkBox15, checkBox16, checkBox17, checkBox18, checkBox19, checkBox20, checkBox21, checkBox22, checkBox23, checkBox24, checkBox25, checkBox26, checkBox27, checkBox28, checkBox29, checkBox30;
    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8, Button9, Button10, Button11, Button12, Button13, Button14, Button15, Button16, Button17, Button18, Button19, Button20, Button21, Button22, Button23, Button24, Button25, Button26, Button27, Button28, Button29, Button30;
    private AdView mBottomBanner;
    /**
     * Created once in onCreate and reloaded after every close, so a later row tap has a fresh ad
     * to show.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Opens the private "MyPrfDB" file (mode 0 is MODE_PRIVATE), where subscription flags are kept
     * by item id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Each call returns a new Editor, so a put and its commit must be chained on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * An item id that was never stored reads as false, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);

    }

    /**
     * commit writes synchronously on the calling thread and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean flag) {
        getPreferenceEditObject().putBoolean(itemID, flag).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clase_no_eq_detalle_7);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true, the banner is hidden
        // whatever the other two flags hold, and the nested checks only repeat the same hide. When
        // it is false, the banner loads even if the biyearly or yearly flag is true.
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


        // The listener is attached before the first load, so closing any ad shown later triggers
        // the next request.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id_2));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // The toolbar must be installed as the support action bar before getSupportActionBar is
        // used; otherwise that call returns null and the next line would throw.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Text Bar:
        getSupportActionBar().setTitle(R.string.planes_04);


        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.levelMedio);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Nine matches the nine rows wired below: seven exercise screens and two rest screens.
        t_nEjercicios.setText("9");


        t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(R.string.planes_04);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        //Declaration of the new onClickListeners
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

        //Checkbox

        // checkbox 1
        checkBox = (CircleCheckBox) findViewById(R.id.circle_check_box);
        // All nine checkboxes use this same "spWords" file. Each has its own key of the form
        // "Clase4nivel2_N", where N is the checkbox's number, so keys from other plans or levels
        // in the same file do not collide.
        final SharedPreferences sharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor1 = sharedPreferences.edit();

        // A missing key reads as unchecked. The contains test gives the same result as getBoolean
        // with a false default, so the restored state is true only if true was saved.
        if (sharedPreferences.contains("Clase4nivel2_1") && sharedPreferences.getBoolean("Clase4nivel2_1", false)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The listener reads checkBox.isChecked() rather than the checked argument, so the stored
        // value follows the box's state at callback time. apply queues an asynchronous write, so a
        // close right after a tap does not block the UI thread.
        checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox.isChecked()) {
                    editor1.putBoolean("Clase4nivel2_1", true);
                    editor1.apply();
                } else {
                    editor1.putBoolean("Clase4nivel2_1", false);
                    editor1.apply();
                }
            }
        });


        // checkbox 2
        checkBox2 = (CircleCheckBox) findViewById(R.id.circle_check_box_2);

        final SharedPreferences sharedPreferences1 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor2 = sharedPreferences1.edit();

        // Same restore rule as checkbox 1: key "Clase4nivel2_2", unchecked unless true was stored.
        if (sharedPreferences1.contains("Clase4nivel2_2") && sharedPreferences1.getBoolean("Clase4nivel2_2", false)) {
            checkBox2.setChecked(true);
        } else {
            checkBox2.setChecked(false);
        }

        // Writes through editor2, which belongs to this checkbox alone, so its edits stay separate
        // from the other boxes' editors.
        checkBox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox2.isChecked()) {
                    editor2.putBoolean("Clase4nivel2_2", true);
                    editor2.apply();
                } else {
                    editor2.putBoolean("Clase4nivel2_2", false);
                    editor2.apply();
                }
            }
        });


        // checkbox 3
        checkBox3 = (CircleCheckBox) findViewById(R.id.circle_check_box_3);

        final SharedPreferences sharedPreferences2 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor3 = sharedPreferences2.edit();

        if (sharedPreferences2.contains("Clase4nivel2_3") && sharedPreferences2.getBoolean("Clase4nivel2_3", false)) {
            checkBox3.setChecked(true);
        } else {
            checkBox3.setChecked(false);
        }

        checkBox3.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox3.isChecked()) {
                    editor3.putBoolean("Clase4nivel2_3", true);
                    editor3.apply();
                } else {
                    editor3.putBoolean("Clase4nivel2_3", false);
                    editor3.apply();
                }
            }
        });


        // checkbox 4
        checkBox4 = (CircleCheckBox) findViewById(R.id.circle_check_box_4);

        final SharedPreferences sharedPreferences3 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor4 = sharedPreferences3.edit();

        // Each box repeats the same pattern: read its numbered key, then save on every change. A
        // new row needs a new key suffix here and in its listener.
        if (sharedPreferences3.contains("Clase4nivel2_4") && sharedPreferences3.getBoolean("Clase4nivel2_4", false)) {
            checkBox4.setChecked(true);
        } else {
            checkBox4.setChecked(false);
        }

        checkBox4.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox4.isChecked()) {
                    editor4.putBoolean("Clase4nivel2_4", true);
                    editor4.apply();
                } else {
                    editor4.putBoolean("Clase4nivel2_4", false);
                    editor4.apply();
                }
            }
        });


        // checkbox 5
        checkBox5 = (CircleCheckBox) findViewById(R.id.circle_check_box_5);

        final SharedPreferences sharedPreferences4 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor5 = sharedPreferences4.edit();

        // Checkbox 5 belongs to the fifth row, which opens the fourth exercise screen; numbering
        // follows rows, not exercises.
        if (sharedPreferences4.contains("Clase4nivel2_5") && sharedPreferences4.getBoolean("Clase4nivel2_5", false)) {
            checkBox5.setChecked(true);
        } else {
            checkBox5.setChecked(false);
        }

        checkBox5.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox5.isChecked()) {
                    editor5.putBoolean("Clase4nivel2_5", true);
                    editor5.apply();
                } else {
                    editor5.putBoolean("Clase4nivel2_5", false);
                    editor5.apply();
                }
            }
        });


        // checkbox 6
        checkBox6 = (CircleCheckBox) findViewById(R.id.circle_check_box_6);

        final SharedPreferences sharedPreferences5 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor6 = sharedPreferences5.edit();

        if (sharedPreferences5.contains("Clase4nivel2_6") && sharedPreferences5.getBoolean("Clase4nivel2_6", false)) {
            checkBox6.setChecked(true);
        } else {
            checkBox6.setChecked(false);
        }

        checkBox6.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox6.isChecked()) {
                    editor6.putBoolean("Clase4nivel2_6", true);
                    editor6.apply();
                } else {
                    editor6.putBoolean("Clase4nivel2_6", false);
                    editor6.apply();
                }
            }
        });


        // checkbox 7
        checkBox7 = (CircleCheckBox) findViewById(R.id.circle_check_box_7);

        final SharedPreferences sharedPreferences6 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor7 = sharedPreferences6.edit();

        // For key "Clase4nivel2_7": if it was saved as true when the box was last ticked, the box
        // starts checked here.
        if (sharedPreferences6.contains("Clase4nivel2_7") && sharedPreferences6.getBoolean("Clase4nivel2_7", false)) {
            checkBox7.setChecked(true);
        } else {
            checkBox7.setChecked(false);
        }

        checkBox7.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox7.isChecked()) {
                    editor7.putBoolean("Clase4nivel2_7", true);
                    editor7.apply();
                } else {
                    editor7.putBoolean("Clase4nivel2_7", false);
                    editor7.apply();
                }
            }
        });

        // checkbox 8
        checkBox8 = (CircleCheckBox) findViewById(R.id.circle_check_box_8);

        final SharedPreferences sharedPreferences7 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor8 = sharedPreferences7.edit();

        // Checkbox 8 sits on the second rest row, yet it is saved under its own key like the
        // exercise rows.
        if (sharedPreferences7.contains("Clase4nivel2_8") && sharedPreferences7.getBoolean("Clase4nivel2_8", false)) {
            checkBox8.setChecked(true);
        } else {
            checkBox8.setChecked(false);
        }

        checkBox8.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox8.isChecked()) {
                    editor8.putBoolean("Clase4nivel2_8", true);
                    editor8.apply();
                } else {
                    editor8.putBoolean("Clase4nivel2_8", false);
                    editor8.apply();
                }
            }
        });

        // checkbox 9
        checkBox9 = (CircleCheckBox) findViewById(R.id.circle_check_box_9);

        final SharedPreferences sharedPreferences8 = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor9 = sharedPreferences8.edit();

        if (sharedPreferences8.contains("Clase4nivel2_9") && sharedPreferences8.getBoolean("Clase4nivel2_9", false)) {
            checkBox9.setChecked(true);
        } else {
            checkBox9.setChecked(false);
        }

        // The last restore and save pair; onCreate ends once all nine listeners are attached.
        checkBox9.setListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                if (checkBox9.isChecked()) {
                    editor9.putBoolean("Clase4nivel2_9", true);
                    editor9.apply();
                } else {
                    editor9.putBoolean("Clase4nivel2_9", false);
                    editor9.apply();
                }
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // When the monthly flag is true, main_pro is inflated once, plus once more for each of the
        // biyearly and then yearly flags that also hold. For example, with all three true, it is
        // inflated three times into the same menu. When the monthly flag is false, the regular
        // main menu is inflated once.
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
        // Handle item selection
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends a plain-text link through the system chooser; returning true marks the item as
            // handled.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Opens the subscription screen. It does not return here, so control falls through to the
        // later checks and finally to super.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            // Opens the developer store page through ACTION_VIEW. It also falls through without
            // returning true.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        }
        // The home (up) button is enabled in onCreate; here it is routed to the same path as the
        // system back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity. MainActivity is then started fresh, so back from here always lands on a new
        // main screen rather than the previous one.
        finishAffinity();
        Intent a = new Intent(this, MainActivity.class);
        startActivity(a);
    }

    @Override
    public void onClick(View v) {
        // Row ids map to screens as follows. Rows 1, 2 and 3 open exercises E1 to E3. Row 4 is a
        // rest screen. Rows 5, 6 and 7 open exercises E4 to E6. Row 8 is a rest screen. Row 9
        // opens exercise E7. The rows with an ad are 1, 3, 5 and 8.
        switch (v.getId()) {
            case R.id.Button1:
                startActivity(new Intent(this, C4N2E1.class));
                // An ad shows only when the monthly flag is false. When it is true, the nested
                // checks reach an empty block and nothing happens. The interstitial is shown after
                // startActivity, so it appears while the next screen is opening.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button2:
                startActivity(new Intent(this, C4N2E2.class));
                break;
            case R.id.Button3:
                startActivity(new Intent(this, C4N2E3.class));
                // Same ad rule as row 1, applied to the third exercise screen.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button4:
                startActivity(new Intent(this, DescansoActivity.class));
                break;
            case R.id.Button5:
                startActivity(new Intent(this, C4N2E4.class));
                // Same ad rule, applied to the fifth row (exercise E4).
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button6:
                startActivity(new Intent(this, C4N2E5.class));
                break;

            case R.id.Button7:
                startActivity(new Intent(this, C4N2E6.class));
                break;
            case R.id.Button8:
                startActivity(new Intent(this, DescansoActivity.class));
                // Same ad rule, applied to the second rest row.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                break;
            case R.id.Button9:
                startActivity(new Intent(this, C4N2E7.class));
                break;
        }
    }


    // Request a new interstitial ad
    private void requestNewInterstitial() {
        // Each load needs a new request; the same test device id as the banner is registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The load is asynchronous. A show called before it finishes finds no ad ready.
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate, and only when the monthly flag is false.
     */
    private void setUpBottomBanner() {


        AdRequest adRequest4 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();



        // The load starts before the listener below is set, so a very fast load event could fire
        // before the listener is attached. Both of its callbacks are empty in any case.
        mBottomBanner.loadAd(adRequest4);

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
        // The banner field is set from the layout in onCreate, so the null check guards only
        // against that lookup failing. The banner is resumed even when it is hidden.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the banner with the activity stops its refresh while the screen is not in the
        // foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner releases its web view and pending requests. Keep this as the last
        // use of mBottomBanner.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
