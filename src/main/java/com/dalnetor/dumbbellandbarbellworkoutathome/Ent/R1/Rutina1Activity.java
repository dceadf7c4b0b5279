package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutina1ActivityMusculo1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutina1ActivityMusculo2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo3.Rutina1ActivityMusculo3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo4.Rutina1ActivityMusculo4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutina1ActivityMusculo5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo6.Rutina1ActivityMusculo6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo7.Rutina1ActivityMusculo7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo8.Rutina1ActivityMusculo8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

/**
 * Routine 1 by muscle: eight rows, one per muscle, each opening that muscle's ten routines
 * (Rutina1ActivityMusculo1..8).
 */
public class Rutina1Activity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout Button1, Button2, Button3, Button4, Button5, Button6, Button7, Button8;

    private Toolbar mToolBar;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_musculos);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner.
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

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutina1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_1);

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
    }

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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_share) {
            Intent sendIntentText = new Intent(Intent.ACTION_SEND);
            sendIntentText.setType("text/plain");
            sendIntentText.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntentText, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(Rutina1Activity.this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Each ButtonN opens the routines of muscle N.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Button1:
                startActivity(new Intent(this, Rutina1ActivityMusculo1.class));
                break;
            case R.id.Button2:
                startActivity(new Intent(this, Rutina1ActivityMusculo2.class));
                break;
            case R.id.Button3:
                startActivity(new Intent(this, Rutina1ActivityMusculo3.class));
                break;
            case R.id.Button4:
                startActivity(new Intent(this, Rutina1ActivityMusculo4.class));
                break;
            case R.id.Button5:
                startActivity(new Intent(this, Rutina1ActivityMusculo5.class));
                break;
            case R.id.Button6:
                startActivity(new Intent(this, Rutina1ActivityMusculo6.class));
                break;
            case R.id.Button7:
                startActivity(new Intent(this, Rutina1ActivityMusculo7.class));
                break;
            case R.id.Button8:
                startActivity(new Intent(this, Rutina1ActivityMusculo8.class));
                break;
        }
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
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
}
