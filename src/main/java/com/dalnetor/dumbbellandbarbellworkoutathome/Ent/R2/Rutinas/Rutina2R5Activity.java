/*
 * Shows a fixed routine of sixteen exercise rows in a single-column RecyclerView and hands the
 * tapped exercise to DetailRAct. onCreate fills the header and checks the boolean flags in the
 * "MyPrfDB" preferences to either hide the bottom ad banner or load an ad. It then wires up the
 * toolbar and adapter and fills the list last. Tapping a row stores that Word's fields under fixed
 * keys in the "spWords" preferences, and the detail screen is started without extras. The options
 * menu follows the same subscription flag, and the activity's resume, pause and destroy callbacks
 * are passed on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas;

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

public class Rutina2R5Activity extends AppCompatActivity implements AdapterRutina.ClickListener{

    /**
     * Holds the subscription flags; it is a different file from "spWords", which carries the
     * selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Fed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private Toolbar mToolBar;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Shared with the adapter, which gets the same list object before prepareWordsList adds rows
     * to it; itemClicked reads it by position.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;
    private Context mContext;
    TextView t_level, t_nEjercicios;
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE; both helpers open the file through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A missing key yields false, so with no stored flags the user counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit blocks until the flag is written.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Must match the row count in prepareWordsList, sixteen here, because nothing derives it
        // from the list.
        t_nEjercicios.setText("16");

        ImageView t_image = (ImageView) findViewById(R.id.image);
        t_image.setImageResource(R.drawable.rutina_2);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthlyId flag alone decides: true sets the banner to GONE and skips loading, false
        // calls setUpBottomBanner.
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
        getSupportActionBar().setTitle(R.string.rutinas5);

        // Opens the file whose keys itemClicked overwrites on each tap.
        mSharedPreferences = Rutina2R5Activity.this.getSharedPreferences("spWords",0);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 gives a single column, like a plain vertical list.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // Synchronous commit makes the write finish before DetailRAct starts.
        mEditor.commit();
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Argument order per Word: video id, title resource twice, gif file name, reps hint and value,
     * series hint and value, the values passed as strings.
     */
    private void prepareWordsList() {
        Word word = new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3,
                "man_m1_3.gif", R.string.hint_reps, "18",R.string.hint_series, "4");
        // Rows 0 to 2 are 18 reps by 4 series; every later row is 15 reps by 1 series.
        wordsList.add(word);
        word = new Word("IlJeJOsm86A", R.string.man_m2_3, R.string.man_m2_3,
                "man_m2_3.gif", R.string.hint_reps, "18",R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.barra_m3_3,
                "barra_m3_3.gif", R.string.hint_reps, "18",R.string.hint_series, "4");
        wordsList.add(word);
        word = new Word("OARzmxR_B08", R.string.man_m6_3, R.string.man_m6_3,
                "man_m6_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("7DwzwQRzE94", R.string.man_m7_3, R.string.man_m7_3,
                "man_m7_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("zaeHcX6VDFU", R.string.barra_m3_11, R.string.barra_m3_11,
                "barra_m3_11.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("zvabFPcYVcs", R.string.man_m9_3, R.string.man_m9_3,
                "man_m9_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        // Several exercises recur with the same video and gif, such as man_m1_3 at positions 0, 7
        // and 14, so rows are told apart only by position.
        word = new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3,
                "man_m1_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("IlJeJOsm86A", R.string.man_m2_3, R.string.man_m2_3,
                "man_m2_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("KAyAw02knWM", R.string.barra_m3_22, R.string.barra_m3_22,
                "barra_m3_22.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("OARzmxR_B08", R.string.man_m6_3, R.string.man_m6_3,
                "man_m6_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("7DwzwQRzE94", R.string.man_m7_3, R.string.man_m7_3,
                "man_m7_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("vxIsSxTHJj0", R.string.barra_m8_12, R.string.barra_m8_12,
                "barra_m8_12.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("zvabFPcYVcs", R.string.man_m9_3, R.string.man_m9_3,
                "man_m9_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3,
                "man_m1_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("HTWaWHZBueY", R.string.barra_m2_3, R.string.barra_m2_3,
                "barra_m2_3.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);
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
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        if (id == R.id.action_versiongold){
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.otrasapps){
            // Opens the developer page URL with ACTION_VIEW, handled by whatever app accepts it.
            Intent linkintent = new Intent(Intent.ACTION_VIEW);
            linkintent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(linkintent);
        }
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the ad right away; the empty listener callbacks mean ad events have no effect here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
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
