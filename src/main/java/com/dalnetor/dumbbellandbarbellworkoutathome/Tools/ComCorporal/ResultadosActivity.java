/*
 * Displays four result strings handed in as Intent extras, under a toolbar titled with
 * R.string.Pliegues and above an ad banner. Both the banner and the options menu follow the
 * monthly subscription flag stored in MyPrfDB. When that flag is set, the banner is hidden and
 * main_info_pro is used; otherwise an ad is loaded and main_info is used. The info action opens
 * PliegueActivity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.Tools.ComCorporal.Pliegue.PliegueActivity;

public class ResultadosActivity extends AppCompatActivity {

    private TextView textView_a;
    private TextView textView_b;
    private TextView textView_c;
    private TextView textView_d;


    /**
     * The same file name PliegueActivity reads, so both screens see the same subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0); // 0 - for private mode
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A flag that was never written reads as false, so a fresh install counts as unsubscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    private AdView mBottomBanner;
    /**
     * Given to addTestDevice so that requests from that device receive test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comcorporal_res);



        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag matters: true hides the banner without requesting an ad, whatever
        // the other two flags hold, and false loads one.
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


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.Pliegues);


        textView_a = (TextView) findViewById(R.id.textView_a);
        textView_b = (TextView) findViewById(R.id.textView_b);
        textView_c = (TextView) findViewById(R.id.textView_c);
        textView_d = (TextView) findViewById(R.id.textView_d);


        // getExtras returns null when the Intent carries no extras, and in that case the four
        // views keep the text set in the layout.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each value is fetched by key and cast to String, so callers put String extras under
            // the keys textView_a to textView_d; a key that is absent gives null.
            String textA = (String) extras.get("textView_a");
            String textB = (String) extras.get("textView_b");
            String textC = (String) extras.get("textView_c");
            String textD = (String) extras.get("textView_d");


            textView_a.setText(textA);
            textView_b.setText(textB);
            textView_c.setText(textC);
            textView_d.setText(textD);
        }




    }

    private void setUpBottomBanner() {
        // The built request is marked as a test request for DEVICE_ID, and loadAd fetches it in
        // the background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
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
    protected void onResume() {
        super.onResume();

        // Resume, pause and destroy are passed on to the AdView so the banner follows the
        // activity's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu follows the same monthly flag as the banner: main_info_pro when the flag is
        // set, main_info otherwise.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_info_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_info_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_info_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share returns true at once; the info, gold and other-apps branches do not return, so
        // they fall through to the home check and the superclass call.
        if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            share.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(share, "Share with"));

            return true;
        }


        if (id == R.id.action_info) {
            Intent i = new Intent(ResultadosActivity.this, PliegueActivity.class);
            startActivity(i);
        }

        if (id == R.id.action_versiongold) {
            Intent i = new Intent(ResultadosActivity.this, SubsActivity.class);
            startActivity(i);
        }

        if (id == R.id.otrasapps) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent2);
        }


        // The home item is handled by finishing this activity.
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();

            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
