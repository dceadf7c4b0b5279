/*
 * Lists the five exercises of one routine day in a single column and opens DetailRAct for the one
 * tapped. It shows or hides a bottom ad and picks the options menu from subscription flags in the
 * "MyPrfDB" preferences. onCreate sets the header, toolbar and RecyclerView, and then fills
 * wordsList, the list already handed to AdapterRutina. itemClicked copies the chosen exercise into
 * the "spWords" preferences before starting DetailRAct, which gets no Intent extras. The banner is
 * resumed, paused and destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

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

public class R2Dia15Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private List<Word> wordsList;
    private Context mContext;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    /**
     * Holds the subscription booleans keyed by SubsActivity ids. Mode 0 is MODE_PRIVATE, and
     * access goes through the application context.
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
     * A missing key yields false, which the callers treat as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * Writes with commit(), which blocks until stored; the success flag it returns is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    // Layout Views
    private Toolbar mToolBar;

    // Banner publicidad
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice for each banner request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Recyclerview
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina8);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Typed in by hand rather than counted from wordsList; keep it equal to the entries added
        // in prepareWordsList.
        t_nEjercicios.setText("5");

        ImageView gimage;
        gimage = findViewById(R.id.image);
        gimage.setImageResource(R.drawable.rutina_8);

        // Muestra Banner Bottom solo si no esta suscrito
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outcome depends on the monthly flag only. If it is true the banner is set GONE and
        // no ad is requested, and the biyearly and yearly checks inside just set GONE again. If it
        // is false an ad loads regardless of the other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // Inicializo el toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Safe to dereference only after setSupportActionBar above. The up arrow is answered by
        // the android.R.id.home check in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Atras
        getSupportActionBar().setTitle(R.string.dia15);

        // Shared Preferences
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        // Inicializo recyclerview y recibe un estilo e interfaz
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives the empty wordsList. The same object is filled by prepareWordsList
        // later in onCreate, before the first layout.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // One span, so rows stack as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    // Afecta a cada item al recibir un click
    @Override
    public void itemClicked(View view, int position) {
        // The row position is used as an index into wordsList, which assumes the adapter keeps the
        // insertion order of prepareWordsList.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // Guarda las preferencias
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit finishes before startActivity below, and the exercise data
        // travels only through this file.
        mEditor.commit();

        // Inicia una nueva Actividad
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds five exercises in the order they are shown. Each has a video id, one string resource
     * used twice, a gif name, "15" after R.string.hint_reps, and a value after
     * R.string.hint_series that alternates 3, 4, 3, 4, 3.
     */
    private void prepareWordsList() {
        // Si lo anyadimos al arrayList
        Word word = new Word("Ai2nNHpF-VI",
                R.string.barra_m7_10, R.string.barra_m7_10, "barra_m7_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("5pr-9FUZFX0",
                R.string.barra_m7_12, R.string.barra_m7_12, "barra_m7_12.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("kP3lsV51r_w",
                R.string.barra_m7_14, R.string.barra_m7_14, "barra_m7_14.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("_tMmqWRR9jo",
                R.string.barra_m7_16, R.string.barra_m7_16, "barra_m7_16.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("HM6dOVRtag4",
                R.string.barra_m7_18, R.string.barra_m7_18, "barra_m7_18.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    // Menu Share
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mirrors onCreate: main_pro is inflated when the monthly flag is set, and the nested
        // checks inflate that same resource. main is used otherwise, and returning true shows the
        // menu.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    // Menu Share
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Share consumes the event with true. The gold-version and other-apps cases break out,
            // miss the home check, and return super's result.
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
                return true;
            case R.id.action_versiongold:
                startActivity(new Intent(this, SubsActivity.class));
                break;
            case R.id.otrasapps:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
                startActivity(browserIntent);
                break;
        }
        // The toolbar's up arrow just calls finish() on this activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only from onCreate's non-monthly branch. The listener's onAdLoaded and onAdClosed do
     * nothing.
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
        // The banner reference is set in onCreate whatever the subscription state, so these calls
        // happen even while it is GONE.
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
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}
