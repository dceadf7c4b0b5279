/*
 * Shows a fixed list of ten stretching exercises for a routine, with a header, toolbar, options
 * menu and an optional ad banner. onCreate sets up the header and image, then reads subscription
 * flags from the "MyPrfDB" preferences to either hide the banner or load an ad, and finally fills
 * the list that backs the RecyclerView adapter. A row tap reaches itemClicked through the
 * adapter's listener; it stores the chosen exercise's fields in the "spWords" preferences and then
 * opens DetailRAct. The resume, pause and destroy callbacks are forwarded to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R2.R;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class R2R10 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed as a test device in each ad request that setUpBottomBanner builds, so that device
     * receives test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private Context mContext;

    //Adpater
    AdapterEstiramientos mRecyclerAdapter;

    //Recycler view
    private RecyclerView mRecyclerView;

    //lista de un objeto de la palabra
    private List<Word> wordsList;

    /**
     * Bound to the "spWords" file in onCreate; a fresh editor is stored in mEditor on every tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    //barra de herramientas material
    private Toolbar mToolBar;

    /**
     * Header views for the routine level text and the exercise count.
     */
    TextView t_level, t_nEjercicios;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE; the file is opened through the application context, so the same
     * subscription flags are seen from any activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so without a stored purchase the user is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(final String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit() writes synchronously and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(final String ITEM_NAME, boolean ITEM_VALUE) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, ITEM_VALUE).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        // The level text and header image use the same resources as the five-exercise routine;
        // only the toolbar title and the list differ.
        t_level.setText(R.string.est1_rutina_2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // A literal that must be kept equal to the ten entries added in prepareWordsList, because
        // it is not computed from the list.
        t_nEjercicios.setText("10");

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_2);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The outcome depends on monthlyId alone: when true the banner is set GONE and no ad is
        // requested, and when false setUpBottomBanner runs.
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

        //view de los elementos
        mToolBar = findViewById(R.id.toolbar);
        //config del toolbar
        setSupportActionBar(mToolBar);
        //agregar un boton de atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //agregando el titulo de la aplicacion
        getSupportActionBar().setTitle(R.string.rutinas10);
        // The file written by itemClicked to pass the selected exercise on, separate from
        // "MyPrfDB".
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //inicializando la lista de un objecto
        wordsList = new ArrayList<>();
        //view de recycler view
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        //reciclador de vistas
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // The adapter calls back into itemClicked only after this listener is set.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // GridLayoutManager with one span renders the exercises as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // The adapter already holds this list object when it is filled here, so the rows follow
        // the order of the add calls.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The adapter position is used directly as an index into wordsList, so tapping the third
        // row selects the third Word added, est_17.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        //colocando los datos de object en elemento clicked en el cliente
        mEditor = mSharedPreferences.edit();
        //mEditor es un objecto de clase Editor se usa para almacenar los datos en el cliente

        mEditor.putInt("titulo", titulo);

        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);

        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);

        mEditor.putString("gif", gif);
        mEditor.putString("video", video);

        mEditor.putInt("texto", texto);
        // commit() blocks until the values are saved, so they are in place before DetailRAct is
        // started on the next line.
        mEditor.commit();

        // No extras are put on this intent; the exercise details travel only through the keys
        // committed above.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Preparar una lista de la palabra
     */
    private void prepareWordsList() {

        // Each Word takes a video id, the same string resource twice, a gif file name, and two
        // hint resources each followed by a number string. The first five entries use "12" with
        // hint_secs and the last five use "15", while the hint_series values range from "1" to
        // "2".
        Word word = new Word("jNmo8GlcSVI", R.string.est_32, R.string.est_32, "est_32.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("PHLJ1BD58q0", R.string.est_34, R.string.est_34, "est_34.gif", R.string.hint_secs, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("F1190s7XwEc", R.string.est_17, R.string.est_17, "est_17.gif", R.string.hint_secs, "12", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("nUxyg0ewsiE", R.string.est_21, R.string.est_21, "est_21.gif", R.string.hint_secs, "12", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("eDT5JzUUG2M", R.string.est_22, R.string.est_22, "est_22.gif", R.string.hint_secs, "12", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("sp28oU5Iiac", R.string.est_41, R.string.est_41, "est_41.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("V5vSCrZca9A", R.string.est_12, R.string.est_12, "est_12.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("l_7_rmnNufQ", R.string.est_20, R.string.est_20, "est_20.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44, "est_44.gif", R.string.hint_secs, "15", R.string.hint_series, "1");
        wordsList.add(word);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A true monthly flag inflates main_pro; otherwise the main menu is inflated.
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
        // Sharing puts the store link into a plain-text ACTION_SEND chooser and returns true to
        // mark the event handled.
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;

        }
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            // ACTION_VIEW with an https URI is resolved by whatever app handles web links on the
            // device.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }
        // The toolbar's up arrow is set up in onCreate and is handled here as a back press, ending
        // this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");

            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // This request is built only for non-subscribers and registers DEVICE_ID as a test device.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both overrides are empty, so loading or closing an ad has no effect on the layout.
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

        // The banner is looked up in onCreate even for subscribers, so these calls reach it when
        // it is hidden too.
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
        // Releases the AdView's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
