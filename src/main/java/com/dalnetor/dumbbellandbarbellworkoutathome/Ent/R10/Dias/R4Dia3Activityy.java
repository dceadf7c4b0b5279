/*
 * Shows one day's exercise list for a workout routine and opens a detail screen for the exercise
 * the user taps. onCreate fills in the header and toolbar, shows or hides the bottom ad banner
 * based on subscription flags in the "MyPrfDB" preferences file, then wires a single-column
 * RecyclerView to wordsList and fills that list with five Word entries. When a row is tapped,
 * itemClicked copies that Word's fields into the separate "spWords" preferences file and then
 * starts DetailRAct. The options menu offers sharing, subscribing and viewing other apps, and the
 * lifecycle callbacks pass pause, resume and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's click listener in onCreate, so taps arrive in itemClicked with
 * the adapter position.
 */
public class R4Dia3Activityy extends AppCompatActivity implements AdapterRutina.ClickListener{

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    private Context mContext;

    TextView t_level, t_nEjercicios;

    /**
     * Mode 0 equals Context.MODE_PRIVATE; this file holds the boolean subscription flags keyed by
     * the SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees the ad banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously and returns only after the write is done.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //Advertize
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the five entries added in prepareWordsList, so it must be edited by
        // hand whenever that list changes.
        t_nEjercicios.setText("5");


        ImageView ImageView = (ImageView) findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.rutina_10);

        //Banner Advertize
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state again; when it is false an ad
        // is requested whatever the other two flags hold.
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


        // The toolbar must be installed as the support action bar before getSupportActionBar() is
        // called on the next lines; the up arrow it enables is handled as android.R.id.home in
        // onOptionsItemSelected.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia3);

        // Separate from PREF_FILE; this file carries only the most recently tapped exercise.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets the same list object that prepareWordsList later fills.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the rows out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Entries are added after the adapter is attached, and no notify call follows.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The position is used directly as an index into wordsList, so adapter rows must keep the
        // same order as the list.
        Word w = wordsList.get(position);
        int titulo = w.getTitulo();
        int cantidad = w.getCantidad();
        int series = w.getSeries();
        String cantidad_a = w.getCantidad_a();
        String series_a = w.getSeries_a();
        String gif = w.getGif();
        String video = w.getVideo();
        int texto = w.getTexto();

        // Every tap writes the same eight keys, overwriting the previous selection instead of
        // adding to it.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // Because commit() is synchronous, the values are stored before the detail activity is
        // started on the next lines.
        mEditor.commit();

        // No extras are attached; the selected exercise is passed only through the "spWords"
        // preferences.
        Intent s = new Intent(getApplication(), DetailRAct.class);
        startActivity(s);

    }

    private void prepareWordsList() {
        // Each entry pairs a video id and a gif file name with string resources. The value after
        // hint_reps is "15" in all five entries, and the values after hint_series are "4", "3",
        // "3", "4" and "3" in order.
        Word words = new Word("6ziWZDfg4no",
                R.string.barra_m6_7, R.string.barra_m6_7,
                "barra_m6_7.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "4");

        wordsList.add(words);

        words = new Word("GPAhm5A-am4",
                R.string.barra_m6_9, R.string.barra_m6_9,
                "barra_m6_9.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "3");

        wordsList.add(words);

        words = new Word("sZkBV9rtU_k",
                R.string.barra_m6_1, R.string.barra_m6_1,
                "barra_m6_1.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "3");

        wordsList.add(words);

        words = new Word("oqsJHWUQLtI",
                R.string.barra_m6_3, R.string.barra_m6_3,
                "barra_m6_3.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "4");

        wordsList.add(words);

        words = new Word("m0ehlaZL1TM",
                R.string.barra_m6_5, R.string.barra_m6_5,
                "barra_m6_5.gif",
                R.string.hint_reps, "15",
                R.string.hint_series, "3");

        wordsList.add(words);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // As with the banner, the monthly flag alone decides between main_pro and main. When it is
        // false, main is inflated whatever the biyearly and yearly flags hold.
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

        // Only this branch and the home branch return true directly. The versiongold and otrasapps
        // branches fall through to the later checks and end with the superclass result.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            intent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }

        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The toolbar's up arrow closes this screen rather than navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Called only from onCreate when the monthly flag is false, so a subscribed user never sends
     * an ad request.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty, so load and close events
        // have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }//setUpBottomBanner

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate whether or not an ad was requested, so a hidden
        // banner still gets pause, resume and destroy calls.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

}//END
