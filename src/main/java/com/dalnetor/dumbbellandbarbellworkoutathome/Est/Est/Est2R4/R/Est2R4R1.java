/*
 * Shows one stretching routine as a single-column list of four exercises, with a background image,
 * a count label and a bottom ad banner that may be hidden. onCreate reads subscription flags from
 * the "MyPrfDB" preferences to decide whether the banner is hidden or loaded, and
 * onCreateOptionsMenu reads the same flags to choose the menu. Tapping an exercise copies its
 * fields into the "spWords" preferences and then opens DetailRAct, so that store is the hand-off
 * between the two screens. The lifecycle callbacks pass resume, pause and destroy on to the banner
 * view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R4.R;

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

/**
 * Registers itself as the adapter's click listener, so row taps arrive in itemClicked with the
 * adapter position.
 */
public class Est2R4R1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    private Toolbar mToolBar;
    /**
     * Holds the "spWords" store that itemClicked writes into; it is opened in onCreate, so
     * itemClicked relies on onCreate having run first.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Backing list shared with the adapter; itemClicked indexes it by adapter position, so both
     * must see the same entries in the same order.
     */
    private List<Word> wordsList;
    private Context mContext;

    TextView t_level,t_nEjercicios;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder so this device is registered as a test device when the
     * banner loads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Opens the "MyPrfDB" file in private mode (0); every subscription read in this class goes
     * through here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeTool) {
        return getPreferenceObject().getBoolean(subscribeTool, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeTool, boolean value) {
        // commit writes synchronously, so a later read sees the new value; its boolean result is
        // not checked.
        getPreferenceEditObject().putBoolean(subscribeTool, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_4);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Matches the four entries that prepareWordsList adds.
        t_nEjercicios.setText("4");

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when true the banner is hidden and the nested
        // checks just hide it again; when false the banner is loaded, whatever the biyearly or
        // yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        //Picture Background
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_4);

        //ToolBar--------------------
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        //setTitle
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// atrás
        getSupportActionBar().setTitle(R.string.estiramientos1);//Title

        // A separate store from "MyPrfDB" that carries only the selected exercise.
        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();

        //Recycler
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets the same list instance that prepareWordsList fills afterwards and that
        // itemClicked reads.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Entries are added after the adapter has been attached to the RecyclerView.
        prepareWordsList();
    }//CREAR---------------------------------------------------------------------------------------------------------------------

    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int juegotitle = word.getTitulo();
        int juegoCantidad = word.getCantidad();
        int juegoSeries = word.getSeries();
        String juego_a = word.getCantidad_a();
        String juegoSeries_a = word.getSeries_a();
        String juegoGif = word.getGif();

        String juegoVideo = word.getVideo();
        int juegoTexto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", juegotitle);
        mEditor.putInt("cantidad", juegoCantidad);
        mEditor.putInt("series", juegoSeries);
        mEditor.putString("cantidad_a", juego_a);
        mEditor.putString("series_a", juegoSeries_a);
        mEditor.putString("gif", juegoGif);

        mEditor.putString("video", juegoVideo);
        mEditor.putInt("texto", juegoTexto);
        // commit rather than apply makes the write finish before the next activity starts, so
        // anything reading "spWords" there sees this exercise; keys from an earlier tap are
        // overwritten.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList(){
        // The order of these additions is the display order and the position order itemClicked
        // uses.
        Word word = new Word("57qjmNOJnOk", R.string.est_33, R.string.est_33, "est_33.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("O9AK6EPr034", R.string.est_30, R.string.est_30, "est_30.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("nbjVR-l42RY", R.string.est_15, R.string.est_15, "est_15.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("zKWQrkvFf54", R.string.est_02, R.string.est_02, "est_02.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same rule as the banner: main_pro when the monthly flag is true, main otherwise;
        // returning true makes the menu show.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        }
        else
        {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Sends the store link as plain text through a chooser and consumes the event.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch and the next start their activity but do not return, so control falls
        // through to the home check and then to the superclass call.
        if (id == R.id.action_versiongold) {
            Intent versiongold = new Intent(this, SubsActivity.class);
            startActivity(versiongold);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);
        }

        // The up arrow enabled in onCreate arrives as android.R.id.home and is handled as a back
        // press.
        if (item.getItemId() == android.R.id.home)
        {
            Log.i("ActionBar", "Atr\u00e1s!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void setUpBottomBanner() {

        // Only reached when the monthly flag is false, so no request is sent for a monthly
        // subscriber.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Bottom Banner:
        mBottomBanner.loadAd(bannerRequest);

        // The listener is attached after loadAd has started, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The banner field is set in onCreate even when hidden, so resume and pause still reach
        // it; the check covers a call before it is assigned.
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

        // Releases the ad view once the activity is finished.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
