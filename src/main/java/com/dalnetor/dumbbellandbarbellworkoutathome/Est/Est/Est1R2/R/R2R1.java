/*
 * Shows a fixed list of five stretching exercises for one routine, with a header, toolbar, options
 * menu and an optional ad banner. onCreate builds the views, reads subscription flags from the
 * "MyPrfDB" preferences to decide between hiding the banner and loading an ad, then fills the list
 * that backs the RecyclerView adapter. A tap on a row reaches itemClicked through the adapter's
 * listener, which writes the chosen exercise's fields into the "spWords" preferences and then
 * opens DetailRAct. The lifecycle callbacks pass resume, pause and destroy on to the banner.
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

public class R2R1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Registered as a test device in every ad request built by setUpBottomBanner, so that device
     * is served test ads.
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
     * Points at the "spWords" file once onCreate has run; mEditor is replaced with a fresh editor
     * on each tap.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    //barra de herramientas material
    private Toolbar mToolBar;

    TextView t_level, t_nEjercicios;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, and the lookup goes through the application context, so every
     * activity that opens "MyPrfDB" reads the same subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed and
     * the ad path is taken.
     */
    public boolean getSubscribeItemValueFromPref(final String ITEM_NAME) {
        return getPreferenceObject().getBoolean(ITEM_NAME, false);
    }

    /**
     * commit() writes synchronously; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(final String ITEM_NAME, boolean ITEM_VALUE) {
        getPreferenceEditObject().putBoolean(ITEM_NAME, ITEM_VALUE).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded rather than taken from wordsList.size(); prepareWordsList adds five entries,
        // so adding or removing one means changing this text too.
        t_nEjercicios.setText("5");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides the outcome: when it is true the banner is set GONE and
        // no ad request is made, and when it is false setUpBottomBanner loads an ad.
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

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est1_rutina_2);

        //view de los elementos
        mToolBar = findViewById(R.id.toolbar);
        //config del toolbar
        setSupportActionBar(mToolBar);
        //agregar un boton de atras
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //agregando el titulo de la aplicacion
        getSupportActionBar().setTitle(R.string.rutinas1);
        // The hand-off file for itemClicked, kept apart from the "MyPrfDB" file that holds the
        // subscription flags.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        //inicializando la lista de un objecto
        wordsList = new ArrayList<>();
        //view de recycler view
        mRecyclerView = (RecyclerView)findViewById(R.id.reciclador);
        //reciclador de vistas
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        // Without this registration, taps on rows would never reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // The list object given to the adapter is filled only after setAdapter, so the rows come
        // from the same list instance that itemClicked later indexes.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position indexes wordsList directly, so row order is exactly the order of the add
        // calls in prepareWordsList.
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

        // Every key is rewritten on each tap, so the file only ever holds the most recently chosen
        // exercise.
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);

        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);

        mEditor.putString("gif", gif);
        mEditor.putString("video", video);

        mEditor.putInt("texto", texto);
        // commit() finishes the write before startActivity runs, so the values are already stored
        // when the next screen is created.
        mEditor.commit();

        // The intent carries no extras; the selected exercise is passed only through the "spWords"
        // keys written above.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Preparar una lista de la palabra
     */
    private void prepareWordsList() {


        // Each entry holds a video id, the same string resource twice, a gif file name, and two
        // hint resources, each paired with a number string; here that is "15" with hint_secs and
        // "3" with hint_series.
        Word word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("qov1p-z9yMs", R.string.est_10, R.string.est_10, "est_10.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0", R.string.est_16, R.string.est_16, "est_16.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("l_7_rmnNufQ", R.string.est_20, R.string.est_20, "est_20.gif", R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Subscribers get the main_pro menu and everyone else gets main; which menu ids exist then
        // depends on these resources.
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
        // Share sends the store link as plain text through a chooser and consumes the event.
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
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }
        // The toolbar's up arrow is handled as a back press, which returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // The request carries DEVICE_ID as a test device and is sent only when the monthly flag is
        // false.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events cause no change to the screen.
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

        // The banner is found in onCreate whether ads are shown or not, so it is also resumed when
        // it is hidden.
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
        // Destroying the AdView releases its ad resources together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
