/*
 * Shows one stretching routine as a single-column list of four exercises and opens a detail screen
 * for the one the user taps. onCreate fills the header, then reads subscription flags from the
 * "MyPrfDB" preferences to decide whether to hide the bottom banner or load an ad into it. It then
 * wires the toolbar and builds the list. itemClicked copies the chosen Word's fields into the
 * separate "spWords" preferences and starts DetailRAct. The options menu reads the same monthly
 * flag to choose its menu resource, and the lifecycle callbacks pause, resume and destroy the
 * banner view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R3.R;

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

public class Est2R3R4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Adapter over wordsList; this activity registers itself as its click listener, so taps arrive
     * in itemClicked with the row position.
     */
    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;


    private com.google.android.gms.ads.AdView mBottomBanner;
    private Toolbar mToolBar;

    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Mode 0 is MODE_PRIVATE; "MyPrfDB" holds the subscription flags and is a different store from
     * "spWords".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String s) {
        return getPreferenceObject().getBoolean(s, false);
    }
    public void saveSubscribeItemValueToPref(String s, boolean flag) {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(s, flag).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_3);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count; it matches the four Word entries added in prepareWordsList and must be
        // changed along with that list.
        t_nEjercicios.setText("4");

        ImageView iv = findViewById(R.id.image);
        iv.setImageResource(R.drawable.est2_rutina_3);


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is false the ad is loaded whatever
        // the other two flags hold, and when it is true the banner is hidden.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() is non-null only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos4);


        // Per-exercise values for the detail screen go here, separate from the "MyPrfDB"
        // subscription store.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager( this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, after the adapter, listener and layout manager are in place; it adds the
        // items to the same list object that was passed to the adapter.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {
        int titulo;
        int cantidad;
        int series;
        String cantidad_a;
        String series_a;
        String gif;
        String video;

        int texto;

        // position must lie in 0..size-1; here that is 0..3, otherwise get throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        titulo = word.getTitulo();
        cantidad = word.getCantidad();
        series = word.getSeries();
        cantidad_a = word.getCantidad_a();
        series_a = word.getSeries_a();
        gif = word.getGif();
        video = word.getVideo();
        texto = word.getTexto();

        // Every tap writes the same eight keys, so the store only ever holds the most recently
        // tapped exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);

        // commit() writes synchronously, so the values are saved before startActivity runs on the
        // next line.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Each entry uses one string resource for both of its title-like arguments, a 20 with
        // R.string.hint_secs and a 2 with R.string.hint_series. List order here is the display
        // order and the position index used by itemClicked.
        Word word = new Word("CpBV6pFicXs", R.string.est_44, R.string.est_44, "est_44.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word);

        Word word1 = new Word("THWOmmaZbug", R.string.est_45, R.string.est_45, "est_45.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word1);


        Word word2 = new Word("yuGOh58qSu0", R.string.est_46, R.string.est_46, "est_46.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("d5MZ8qV73pU", R.string.est_51, R.string.est_51, "est_51.gif", R.string.hint_secs,"20", R.string.hint_series, "2");
        wordsList.add(word3);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // A true monthly flag selects main_pro, and a false one selects main.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // No return here, so after SubsActivity starts, control still reaches the home check and
        // then the superclass call; the same holds for otrasapps.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(intent);
        }
        // android.R.id.home is the up arrow enabled in onCreate; it behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Only reached when the monthly subscription flag is false; the listener is attached after
        // the load has been requested and both of its callbacks are empty.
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

        //Resume Ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

        //Pause Ad
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //Destroy Ad
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

}
