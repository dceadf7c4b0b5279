/*
 * Shows a fixed routine of three exercises as a one-column list and, when one is tapped, stores
 * that exercise's fields in the "spWords" preferences and opens DetailRAct. onCreate sets the
 * header texts and image, hides the bottom banner if any of the three subscription flags in the
 * "MyPrfDB" preferences is true and otherwise loads an ad, then wires the toolbar and RecyclerView
 * and fills wordsList through prepareWordsList. itemClicked looks up the tapped position in
 * wordsList, the same list handed to the adapter. The same subscription flags choose between two
 * options menus, and the lifecycle callbacks pause, resume and destroy the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo5.Rutinas;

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
 * Registers itself with the adapter as its ClickListener in onCreate, so row taps arrive in
 * itemClicked.
 */
public class R4M5Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Passed to addTestDevice when a banner request is built; setUpBottomBanner is its only use
     * here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level;
    TextView t_nEjercicios;

    private Toolbar mToolBar;

    private AdView mBottomBanner;


    /**
     * Rows for the adapter in display order; itemClicked indexes into it by adapter position.
     */
    private List<Word> wordsList;

    private RecyclerView mRecyclerView;

    /**
     * Opened on the "spWords" file, kept apart from the "MyPrfDB" file that holds the subscription
     * flags.
     */
    private SharedPreferences mSharedPreferences;

    private SharedPreferences.Editor mEditor;

    private Context mContext;

    AdapterRutina mRecyclerAdapter;


    /**
     * File holding the subscription booleans; the key names come from SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeId) {
        // A missing key yields false, so a device with no stored purchase is treated as not
        // subscribed and gets ads and the free menu.
        return getPreferenceObject().getBoolean(subscribeId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeid, boolean value) {
        // commit writes synchronously and returns only once the value is stored.
        getPreferenceEditObject().putBoolean(subscribeid, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_6);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The literal "3" matches the three entries prepareWordsList adds; nothing links the two,
        // so editing the list means editing this text too.
        t_nEjercicios.setText("3");

        ImageView imgBodyLevel = findViewById(R.id.image);
        imgBodyLevel.setImageResource(R.drawable.rutina_3);


        //Banner de anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Comprobacion antes de generar el anuncio: mensual, cada 6 meses o anualmente
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Contratado
            mBottomBanner.setVisibility(View.GONE);
        } else {
            // Generar anuncio porque no esta subscrito
            setUpBottomBanner();
        }

        // setSupportActionBar must run before getSupportActionBar is used below, otherwise that
        // call returns null.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);

        // Add toolbar in our activity
        setSupportActionBar(mToolBar);
        // Add back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Add toolbar a title
        getSupportActionBar().setTitle(R.string.rutinas4);


        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        // The adapter receives wordsList itself; its rows are added at the end of onCreate by
        // prepareWordsList.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 lays the items out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));


        //Adapter
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    //valores en detailword
    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter; with three entries any value outside 0 to 2 makes get
        // throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);


        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap overwrites the same eight keys, so the file always describes the last exercise
        // tapped.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto",texto);

        // Because commit is synchronous, all eight values are written before DetailRAct is started
        // below.
        mEditor.commit();

        Intent intent = new Intent(this.getApplication(),DetailRAct.class);

        startActivity(intent);
    }


    //solo Musculo reps y series - M5R4
    private void prepareWordsList() {

        // Insertion order is both the display order and the index space used by itemClicked; each
        // entry passes the literals "15" and "4" after the reps and series hint resources.
        Word word = new Word("U-Hzliwoxcs", R.string.man_m6_4, R.string.musculo_6,
                "man_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);


        word = new Word("gOW7JYrP3xw", R.string.barra_m6_4, R.string.musculo_6,
                "barra_m6_4.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);


        word = new Word("ydrrNlJvLlM", R.string.man_m6_6, R.string.musculo_6,
                "man_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);



    }



    /**
     * Runs when the options menu is built; a subscriber gets main_pro and anyone else main,
     * decided by the same three flags as the banner.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mensual, cada 6 meses o anualmente
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Contratado
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else {

            // MostrarMENU si no esta subscrito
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
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }
        // This branch does not return after starting SubsActivity, so control goes on through the
        // checks below to the superclass call.
        if (id == R.id.action_versiongold) {

            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);

        }

        //Otras-Apps
        if (id == R.id.otrasapps) {

            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(myIntent);

        }

            /*
        *  On Back arrow click
        * */
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atr\u00e1s!");
            finish();

            return true;
        }


        // Items not consumed above, including the two that only start an activity, go to the
        // default handling.
        return super.onOptionsItemSelected(item);
    }



    /**
     * Called only from onCreate for non-subscribers; addTestDevice marks the listed device so it
     * is served test ads.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
        // mBottomBanner is assigned in onCreate for subscribers too, so these calls also reach a
        // hidden banner that never loaded an ad.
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
    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


}
