/*
 * Shows another stretching routine as a single-column list of six exercises, reusing the shared
 * routine layout with its own label, image and title. onCreate checks the "MyPrfDB" subscription
 * flags to hide or load the bottom banner, sets up the toolbar, then wires the RecyclerView to the
 * exercise list. When a row is tapped, its fields are written to the "spWords" preferences before
 * DetailRAct is started, which is how the chosen exercise travels to that screen. The options menu
 * follows the same subscription rule, and the lifecycle methods keep the banner in step with the
 * activity.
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
 * Implements the adapter's click callback, so taps on rows are delivered to itemClicked with the
 * tapped position.
 */
public class Est2R4R10 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {
    private Toolbar mToolBar;
    /**
     * Opened in onCreate and written in itemClicked; it only holds the most recently tapped
     * exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private RecyclerView mRecyclerView;
    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Single list shared by the adapter and itemClicked; positions from the adapter index straight
     * into it.
     */
    private List<Word> wordsList;
    private Context mContext;
    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder to register this device as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level,t_nEjercicios;

    /**
     * Mode 0 is private; all subscription flags are read from this "MyPrfDB" file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A missing key yields false, so without a stored flag the user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeTool) {
        return getPreferenceObject().getBoolean(subscribeTool, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeTool, boolean value) {
        // Writes synchronously with commit; the returned success flag is ignored.
        getPreferenceEditObject().putBoolean(subscribeTool, value).commit();
    }


    //______________________C R E A R___________________________________________________

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_4);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Matches the six entries added by prepareWordsList.
        t_nEjercicios.setText("6");

        //Picture Background
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est2_rutina_4);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner stays visible and loads only when the monthly flag is false; a true monthly
        // flag hides it, and the biyearly and yearly checks nested inside only repeat the same
        // hide, so neither of them affects the banner by itself.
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

        //ToolBar--------------------
        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        //setTitle
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// atrás
        getSupportActionBar().setTitle(R.string.estiramientos10);//Title

        // Private store kept apart from the subscription file; it carries the selected exercise to
        // the detail screen.
        mSharedPreferences = getSharedPreferences("spWords", 0);
        wordsList = new ArrayList<>();

        //Recycler
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives the list while it is still empty; prepareWordsList fills that same
        // instance at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs last, after the adapter and layout manager are in place.
        prepareWordsList();
    }//CREAR---------------------------------------------------------------------------------------------------------------------

    @Override
    public void itemClicked(View view, int position) {
        // Expects position to be within wordsList; a value outside it throws
        // IndexOutOfBoundsException.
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

        mEditor.putInt("titulo",   juegotitle);
        mEditor.putInt("cantidad", juegoCantidad);
        mEditor.putInt("series",     juegoSeries);
        mEditor.putString("cantidad_a",  juego_a);
        mEditor.putString("series_a", juegoSeries_a);
        mEditor.putString("gif", juegoGif);

        mEditor.putString("video", juegoVideo);
        mEditor.putInt("texto", juegoTexto);
        // The synchronous commit completes before startActivity, so the next screen reading
        // "spWords" finds this entry rather than the one from a previous tap.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList(){
        // Rows appear in the order added here, and itemClicked's position refers to this order.
        Word word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_pro when the monthly flag is true and main otherwise, mirroring the banner
        // decision in onCreate.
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
            // Shares the store link as plain text via a chooser and reports the item as handled.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // Starts the subscription screen without returning, so the item also goes through the home
        // check and the superclass handler.
        if (id == R.id.action_versiongold) {
            Intent versiongold = new Intent(this, SubsActivity.class);
            startActivity(versiongold);
        }

        // Opens a store page in a viewer and, like the previous branch, falls through afterwards.
        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intent);
        }

        // The back arrow enabled in onCreate is delivered as android.R.id.home and behaves like a
        // back press.
        if (item.getItemId() == android.R.id.home)
        {
            Log.i("ActionBar", "Atr\u00e1s!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the request carries the test device id.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        //Bottom Banner:
        mBottomBanner.loadAd(bannerRequest);

        // Attached after loadAd is called; neither callback does anything.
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
        // The banner is found in onCreate even when hidden, so resume still reaches it; the check
        // guards a call before it is assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad view together with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the ad view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
