/*
 * Shows one stretching routine as a single-column list of seven exercises, with a header image, a
 * count label, a toolbar and, for users without the monthly subscription flag, a bottom ad banner.
 * onCreate wires the views, attaches the adapter and this activity as its click listener, then
 * fills the list through prepareWordsList. A tap copies the chosen exercise's fields into the
 * "spWords" preferences and opens DetailRAct, so the exercise is handed over through those shared
 * keys and not through Intent extras. Subscription flags live in a separate "MyPrfDB" file, which
 * is read both when setting up the banner and when inflating the menu.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R1.R;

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

import androidx.appcompat.app.ActionBar;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class Est2R1R1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to addTestDevice in setUpBottomBanner, so ad requests from the matching device are
     * served as test ads; other devices are unaffected.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    AdapterEstiramientos mRecyclerAdapter;
    TextView t_level, t_nEjercicios;
    private AdView mBottomBanner;
    private Toolbar mToolBar;
    /**
     * Backing data for the adapter; the position given to itemClicked indexes into it, so its
     * order is the display order.
     */
    private List<Word> wordsList;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Opened on the "spWords" file in onCreate; itemClicked writes the selected exercise here
     * before starting the detail screen.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Subscription flags are read from the private "MyPrfDB" file, kept apart from the "spWords"
     * file used for the exercise hand-off.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
    }

    /**
     * Returns a fresh editor on each call, so each save starts with no pending changes.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a device that never stored a purchase flag is treated as
     * unsubscribed and gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns only after the value is
     * stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level=(TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_1);
        t_nEjercicios=(TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the seven add calls in prepareWordsList; it must be
        // changed together with them.
        t_nEjercicios.setText("7");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the bi-yearly and
        // yearly flags hold; when it is false an ad is requested. For example, flags (false, true,
        // true) still load an ad.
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

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.est2_rutina_1);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns the toolbar installed just above, so enabling the up arrow
        // here is what makes android.R.id.home reach onOptionsItemSelected.
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.estiramientos1);


        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);

        // A span count of 1 makes the grid a single column, one exercise per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setHasFixedSize(true);


        // Registers this activity so that taps arrive in itemClicked with the tapped adapter
        // position.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs after setAdapter and fills the same wordsList that was passed to the adapter's
        // constructor.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must be a valid index into wordsList; an out-of-range value throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int mtitle = word.getTitulo();
        int mcantidad = word.getCantidad();
        int mseries = word.getSeries();
        String mcantidad_a = word.getCantidad_a();
        String mseries_a = word.getSeries_a();
        String mgif = word.getGif();
        String mvideo = word.getVideo();
        int mtexto = word.getTexto();
        // Every tap overwrites the same eight keys, so only the most recently tapped exercise is
        // kept.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",mtitle);
        mEditor.putInt("cantidad",mcantidad);
        mEditor.putInt("series",mseries);
        mEditor.putString("cantidad_a",mcantidad_a);
        mEditor.putString("series_a",mseries_a);
        mEditor.putString("gif",mgif);
        mEditor.putString("video",mvideo);
        mEditor.putInt("texto",mtexto);
        // commit, unlike apply, finishes the write before DetailRAct is started, so the new values
        // are already stored when that screen opens.
        mEditor.commit();

        // No extras are attached; the exercise reaches the next screen only through the "spWords"
        // keys written above.
        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Builds the seven entries in display order. Each pairs an id string, the same string resource
     * twice, a gif file name, the hint_secs resource with "20" and the hint_series resource with
     * "1".
     */
    private void prepareWordsList() {
        Word word = new Word("zKWQrkvFf54",
                R.string.est_02,
                R.string.est_02,
                "est_02.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("O9AK6EPr034",
                R.string.est_30,
                R.string.est_30,
                "est_30.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("jNmo8GlcSVI",
                R.string.est_32,
                R.string.est_32,
                "est_32.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("nbjVR-l42RY",
                R.string.est_15,
                R.string.est_15,
                "est_15.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("nUxyg0ewsiE",
                R.string.est_21,
                R.string.est_21,
                "est_21.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("eDT5JzUUG2M",
                R.string.est_22,
                R.string.est_22,
                "est_22.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("feMf5Sx7Ljo",
                R.string.est_28,
                R.string.est_28,
                "est_28.gif",
                R.string.hint_secs,"20",
                R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the monthly flag: true inflates main_pro, false inflates main. The
        // nested checks run only once that flag is true.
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
        // Builds a plain-text ACTION_SEND intent and lets the user pick the target app through a
        // system chooser.
        if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (item.getItemId() == R.id.action_versiongold){
            Intent SubsActivity = new Intent(this, com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.class);
            startActivity(SubsActivity);
        }
        if (item.getItemId() == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);
        }
        // android.R.id.home is the up arrow enabled in onCreate; tapping it acts as a back press.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only when the monthly flag is false, so only those users load ads; the listener
     * callbacks are empty and change nothing.
     */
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
    protected void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when it is hidden, so the ad view is resumed,
        // paused and destroyed along with the activity either way.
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

}
