/*
 * Shows one day of a workout routine as a single-column list of five exercises. It also uses
 * subscription flags from the "MyPrfDB" preferences to decide whether to hide or load a bottom
 * banner ad and which options menu to show. onCreate fills the header, sets up the toolbar and
 * RecyclerView, and then adds the hard-coded exercises to wordsList, the list the AdapterRutina
 * was given. A row tap comes back through itemClicked, which copies that exercise's fields into
 * the "spWords" preferences and starts DetailRAct with no extras. The banner's resume, pause and
 * destroy follow the activity lifecycle.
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

public class R2Dia14Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private List<Word> wordsList;
    private Context mContext;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level;
    TextView t_nEjercicios;

    /**
     * Preferences file that holds the subscription booleans. Mode 0 below is MODE_PRIVATE, and the
     * helpers go through the application context.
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
     * Returns false when the key was never stored, so a user with no saved flag gets ads and the
     * standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread, and its boolean result is discarded.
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
     * Registered as a test device on every AdRequest built in setUpBottomBanner.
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
        // Fixed text, not derived from wordsList, so it must be edited by hand if prepareWordsList
        // gains or loses entries.
        t_nEjercicios.setText("5");

        ImageView gimage;
        gimage = findViewById(R.id.image);
        gimage.setImageResource(R.drawable.rutina_8);

        // Muestra Banner Bottom solo si no esta suscrito
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. When it is true the banner is hidden and never
        // loaded, and the inner biyearly and yearly checks only repeat GONE. When it is false the
        // ad is requested even if the other two flags are true.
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
        // Non-null only because setSupportActionBar was just called. The up arrow is handled by
        // the android.R.id.home branch in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Atras
        getSupportActionBar().setTitle(R.string.dia14);

        // Shared Preferences
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        wordsList = new ArrayList<>();

        // Inicializo recyclerview y recibe un estilo e interfaz
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter gets wordsList while it is still empty, and prepareWordsList fills that same
        // list object at the end of onCreate, before the first layout pass.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    // Afecta a cada item al recibir un click
    @Override
    public void itemClicked(View view, int position) {
        // position indexes wordsList directly, so adapter row order must match insertion order in
        // prepareWordsList.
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
        // commit stores the values synchronously before DetailRAct is started below; nothing is
        // put in the Intent.
        mEditor.commit();

        // Inicia una nueva Actividad
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds the five exercises in display order. Each carries a video id, one string resource
     * passed twice, a gif file name, "15" after R.string.hint_reps, and a value after
     * R.string.hint_series that alternates 3, 4, 3, 4, 3.
     */
    private void prepareWordsList() {
        // Si lo anyadimos al arrayList
        Word word = new Word("NLAkcuUknEo",
                R.string.barra_m6_2, R.string.barra_m6_2, "barra_m6_2.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("gOW7JYrP3xw",
                R.string.barra_m6_4, R.string.barra_m6_4, "barra_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("k17nuDRp2l0",
                R.string.barra_m6_6, R.string.barra_m6_6, "barra_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("w8tq3-9aLWc",
                R.string.barra_m6_8, R.string.barra_m6_8, "barra_m6_8.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("2UcTzFrPGJ0",
                R.string.barra_m6_10, R.string.barra_m6_10, "barra_m6_10.gif", R.string.hint_reps, "15", R.string.hint_series, "3");
        wordsList.add(word);
    }

    // Menu Share
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // As in onCreate, the monthly flag alone chooses main_pro over main, and the nested checks
        // inflate the same main_pro resource. Returning true displays the menu.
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
            // Share returns true at once. The gold-version and other-apps cases break, fail the
            // home check, and return the superclass result.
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
        // The up arrow closes this screen with finish() instead of navigating to a parent
        // activity.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only when the monthly flag is false. Both listener callbacks are empty, so load and
     * close events change nothing.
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
        // mBottomBanner is assigned in onCreate in both subscription branches, so resume, pause
        // and destroy also run for a hidden banner.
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
