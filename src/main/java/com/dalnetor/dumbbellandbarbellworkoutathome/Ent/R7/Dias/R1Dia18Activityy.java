/*
 * Shows one day of a workout routine as a single-column list of nine exercises and opens a detail
 * screen for whichever one is tapped. onCreate fills the header, hides or loads the bottom banner
 * depending on three subscription flags read from the "MyPrfDB" preferences, sets up the toolbar
 * and the RecyclerView, and only then fills wordsList. A tap reported by AdapterRutina reaches
 * itemClicked, which writes the chosen Word's fields to the "spWords" preferences and starts
 * DetailRAct, so the handoff goes through that file rather than Intent extras. The same flags
 * choose the options menu, and the lifecycle callbacks forward pause, resume and destroy to the
 * banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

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

public class R1Dia18Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /*Listado y variables*/

    TextView t_level, t_nEjercicios;

    /**
     * Registered as a test device on every banner request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags; it is separate from
     * the "spWords" file used for the exercise handoff.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private Context mContext;
    private AdView mBottomBanner;
    private Toolbar mToolBar;
    /**
     * Opened on "spWords" in onCreate; itemClicked writes the tapped exercise into it, overwriting
     * the previous tap's values under the same keys.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Backing data for the list; the position that AdapterRutina passes to itemClicked is used
     * directly as an index into it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    /*Subscripciones y suscribir usuario*/

    private SharedPreferences getPreferenceObject() {
        // Goes through the application context so every activity reads the same file; mode 0 is
        // Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        // A key that was never written reads as false, so a user with no stored flag is treated as
        // not subscribed.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously and blocks until the value is stored, unlike apply.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    /*Lista de ejercicios*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        /*MOSTRAR LOS DATOS DE LA CATEGORÍA*/
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is a fixed string, not taken from wordsList.size(); it matches the nine
        // entries added in prepareWordsList, so both must change together.
        t_nEjercicios.setText("9");
        ImageView imagen;
        imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.rutina_7);

        /*ANUNCIOS*/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three flags set to true is enough to hide the banner, and then
        // setUpBottomBanner is skipped so no ad is requested. Example: monthly false, biyearly
        // true, yearly false gives GONE.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which otherwise returns null so
        // the next two lines would throw.
        setSupportActionBar(mToolBar);
        // Shows the up arrow; its tap arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia18);

        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the exercises out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, after the adapter is attached and its listener set, and still inside
        // onCreate, so the list is filled before anything is drawn.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position must be a valid index into wordsList; with nine entries that is 0 to 8.
        Word singleWord = wordsList.get(position);

        int titulo = singleWord.getTitulo();
        int cantidad = singleWord.getCantidad();
        int series = singleWord.getSeries();
        String cantidad_a = singleWord.getCantidad_a();
        String series_a = singleWord.getSeries_a();
        String gif = singleWord.getGif();
        String video = singleWord.getVideo();
        int texto = singleWord.getTexto();

        // All eight values go into one editor so a single commit stores them together under fixed
        // key names.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so the values are already stored when DetailRAct is started on
        // the next line.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /*Elementos de la lista*/

    private void prepareWordsList() {

        // Each Word takes a video key, the same string resource twice, the gif file name, the reps
        // hint with "12" and the series hint with "2"; the order of adds is both the display order
        // and the position order seen by itemClicked.
        Word word1 = new Word("SvMKXlMRVh0", R.string.man_m9_5, R.string.man_m9_5, "man_m9_5.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word1);

        Word word2 = new Word("n9V9yrCnZoc", R.string.man_m9_6, R.string.man_m9_6, "man_m9_6.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("P0K-WxUm-OA", R.string.man_m9_7, R.string.man_m9_7, "man_m9_7.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word3);

        Word word4 = new Word("mHP-xpV4-7M", R.string.man_m9_8, R.string.man_m9_8, "man_m9_8.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word4);

        Word word5 = new Word("aS9nScsjqZk", R.string.man_m9_9, R.string.man_m9_9, "man_m9_9.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word5);

        Word word6 = new Word("8xUcnn-GH7U", R.string.man_m9_10, R.string.man_m9_10, "man_m9_10.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word6);

        Word word7 = new Word("_mMb5nVcmA4", R.string.man_m9_11, R.string.man_m9_11, "man_m9_11.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word7);

        Word word8 = new Word("Vu5Zn145tYw", R.string.man_m9_12, R.string.man_m9_12, "man_m9_12.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word8);

        Word word9 = new Word("kog9jqhO3GQ", R.string.man_m9_13, R.string.man_m9_13, "man_m9_13.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word9);

    }

    /*Menu supcripciones*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Uses the same three-flag check as onCreate, so subscribers get the main_pro menu and
        // everyone else the main menu; returning true makes the menu show.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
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

            // The share text is the app's store page link, sent as plain text through a chooser.
            String data="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            // Crear el Intent
            Intent enviarIntent = new Intent(Intent.ACTION_SEND);
            // Establecer la carga de datos en el Intent
            enviarIntent.setType("text/plain");
            // Este atributo de texto de extra es el principal.
            // almacena datos para su uso.
            enviarIntent.putExtra(Intent.EXTRA_TEXT, data);
            // Botón de la compartición en su aplicación.
            startActivity(Intent.createChooser(enviarIntent,"Share with"));
            return true;

        }

        if(id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        // The toolbar up arrow simply finishes this activity, returning to the one that started
        // it.
        if (item.getItemId() == android.R.id.home) { // ir a la activity anterior
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Items that did not return true above go to the default handling.
        return super.onOptionsItemSelected(item);
    }


    /*Publicidad*/
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device, then loaded into the
        // banner found in onCreate.
        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomBannerRequest);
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
        // mBottomBanner is looked up in onCreate even when it is hidden, so these forwards also
        // run for subscribers, whose banner never loaded an ad.
        super.onResume();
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
        // destroy releases the banner's resources when the activity goes away.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
