package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.DescansoActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.MainActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * A program overview of numbered days, after ClaseB_9Activity and ClaseB_10Activity: toolbar with
 * the program's name, header, level text and the number of days, and one row per day (ButtonK)
 * with its done tick (circle_check_box, circle_check_box_K), kept in "spWords" under key + K. A
 * training day opens its training overview, showing an interstitial when the monthly flag is not
 * set; a rest day (null) opens DescansoActivity. Back and the up arrow start a fresh MainActivity.
 * A subclass gives data().
 */
public abstract class ClaseBOverview extends AppCompatActivity implements View.OnClickListener {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    //region DATOS (set by the subclass in data())
    /** R.layout.activity_clase_detalle_21 or _30. */
    protected int layout;
    protected int title, level, header;
    /** Prefix of the done keys, e.g. "ClaseB_13_". */
    protected String key;
    /** The training overview each row opens, in row order; null for a rest day. */
    protected Class<?>[] days;
    //endregion

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    protected abstract void data();

    protected void screen(int layout, int title, int level, int header, String key) {
        this.layout = layout;
        this.title = title;
        this.level = level;
        this.header = header;
        this.key = key;
    }

    protected void days(Class<?>... days) {
        this.days = days;
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    private int id(String name) {
        return getResources().getIdentifier(name, "id", getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data();
        setContentView(layout);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: set, the banner is GONE; not set, an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);

        TextView t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(level);
        TextView t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText(String.valueOf(days.length));
        TextView t_Titulo = (TextView) findViewById(R.id.t_Titulo);
        t_Titulo.setText(title);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(header);

        SharedPreferences spWords = getSharedPreferences("spWords", MODE_PRIVATE);
        final SharedPreferences.Editor editor = spWords.edit();
        for (int k = 1; k <= days.length; k++) {
            LinearLayout button = (LinearLayout) findViewById(id("Button" + k));
            button.setOnClickListener(this);

            final String dayKey = key + k;
            final CircleCheckBox checkBox = (CircleCheckBox) findViewById(id(k == 1 ? "circle_check_box" : "circle_check_box_" + k));
            // A missing key reads as false, so a fresh install starts with every day cleared.
            checkBox.setChecked(spWords.getBoolean(dayKey, false));
            checkBox.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    editor.putBoolean(dayKey, checkBox.isChecked());
                    editor.apply();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        for (int k = 1; k <= days.length; k++) {
            if (v.getId() != id("Button" + k)) {
                continue;
            }
            if (days[k - 1] == null) {
                startActivity(new Intent(this, DescansoActivity.class));
            } else {
                startActivity(new Intent(this, days[k - 1]));
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000")));
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with those below it and starts a fresh home screen.
        finishAffinity();
        startActivity(new Intent(this, MainActivity.class));
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
