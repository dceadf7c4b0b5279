/*
 * Shows one fixed routine of three exercises as a one-column list under a header, count, image and
 * toolbar, with a bottom ad banner unless the monthly subscription flag is set in "MyPrfDB".
 * onCreate decides on the banner, attaches the adapter and then fills wordsList. A row tap goes to
 * itemClicked, which stores the chosen exercise's fields in the "spWords" preferences file and
 * opens DetailRAct with no extras, so that file is the only channel for the selection. The menu
 * and the banner's lifecycle follow the same subscription flags and AdView.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo1.Rutinas;

import android.annotation.SuppressLint;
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

public class R7M1Activity extends AppCompatActivity  implements AdapterRutina.ClickListener {

    /**
     * Header labels for muscle group name and exercise count, set once in onCreate.
     */
    TextView t_level, t_nEjercicios;
    // Toolbar
    private Toolbar mToolBar;
    private Context mContext;

    /**
     * Display order of the rows and the list that itemClicked indexes by position.
     */
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;

    AdapterRutina mRecyclerAdapter;

    /**
     * Given to addTestDevice so that device receives test ads.
     */
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Name of the private file that stores subscription flags under the ids from SubsActivity.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; the application context makes this the app-wide file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * False when the key is absent, so without a stored flag the user is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String isSubscribe) {
        return getPreferenceObject().getBoolean(isSubscribe, false);
    }

    /**
     * Synchronous commit whose success boolean is dropped.
     */
    public void saveSubscribeItemValueToPref(String isSubscribe, boolean value) {
        getPreferenceEditObject().putBoolean(isSubscribe, value).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_1);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hand-kept literal that matches the three entries prepareWordsList adds; it does not
        // follow wordsList.size().
        t_nEjercicios.setText("3");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_1);

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch; when it is false the ad is loaded regardless of
        // the other two flags.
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

        // Toolbar
        mToolBar = findViewById(R.id.toolbar);
        // Must precede getSupportActionBar below, which reads the action bar installed here.
        setSupportActionBar(mToolBar);
        //Bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Add a title to the toolbar
        getSupportActionBar().setTitle(R.string.rutinas7);

        // SharedPrefences
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // Built before the adapter so the adapter holds this same instance, filled by
        // prepareWordsList after setAdapter.
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);

        // Establecer el adaptador
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span count 1 gives a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(R7M1Activity.this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Obtener palabras
        prepareWordsList();

    }


    /**
     * position is used directly as an index; anything outside 0 to 2 throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        // Obtener palabras
        Word selectedWord = wordsList.get(position);

        // Obtener titulo
        int selectedTitulo = selectedWord.getTitulo();

        // Obtener cantidad
        int selectedCantidad = selectedWord.getCantidad();

        // Obtener series
        int selectedSeries = selectedWord.getSeries();

        // Obtener cantidad_a
        String selectedCantidad_a = selectedWord.getCantidad_a();

        // Obtener series_a
        String selectedSeries_a = selectedWord.getSeries_a();

        // Obtener gif
        String selectedGif = selectedWord.getGif();

        // Obtener video
        String selectedVideo = selectedWord.getVideo();

        // Obtener texto
        int selectedTexto = selectedWord.getTexto();

        // Grabar datos
        mEditor = mSharedPreferences.edit();
        // Keys shared with whatever reads "spWords"; every tap replaces the previous selection.
        mEditor.putInt("titulo", selectedTitulo);
        mEditor.putInt("cantidad", selectedCantidad);
        mEditor.putInt("series", selectedSeries);
        mEditor.putString("cantidad_a", selectedCantidad_a);
        mEditor.putString("series_a", selectedSeries_a);
        mEditor.putString("gif", selectedGif);
        mEditor.putString("video", selectedVideo);
        mEditor.putInt("texto", selectedTexto);
        // Synchronous commit, so the values are saved before DetailRAct is started.
        mEditor.commit();

        // Cambio de Act
        Intent cambio = new Intent(getApplication(), DetailRAct.class);
        // No extras are attached; the preferences written above carry the selection.
        startActivity(cambio);
    }

    /**
     * Appends three exercises in display order: man_m1_1, barra_m1_11, then man_m1_3. Each uses
     * one string resource twice, a gif named after it, "15" after hint_reps and "4" after
     * hint_series. The list is never cleared, so calling this again would duplicate the rows.
     */
    private void prepareWordsList() {


        Word word = new Word("aVGlkS5OG_o",
                R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series,"4");
        wordsList.add(word);

        word = new Word("QUvr8_RHHno",
                R.string.barra_m1_11, R.string.barra_m1_11, "barra_m1_11.gif", R.string.hint_reps, "15", R.string.hint_series,"4");
        wordsList.add(word);

        word = new Word("rYuHLRqaFtk",
                R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif", R.string.hint_reps, "15", R.string.hint_series,"4");
        wordsList.add(word);


    }

    /**
     * main_pro when the monthly flag is set, main otherwise; returning true shows the menu.
     */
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

        // Returning cases consume the item; breaking cases continue to the superclass handler.
        switch (item.getItemId()) {

            case android.R.id.home:
                Log.i("ActionBar", "Atrás!");
                finish();
                return true;

            case R.id.action_share:
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
                return true;

            // Opens the subscription screen, then falls through to super.onOptionsItemSelected.
            case R.id.action_versiongold:
                Intent i = new Intent(this, SubsActivity.class);
                startActivity(i);
                break;

            case R.id.otrasapps:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Throws ActivityNotFoundException if no installed app handles the view intent.
                intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                startActivity(intent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Reached only when the monthly flag is false.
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
        // The banner still receives pause, resume and destroy when it was hidden and never loaded.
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
