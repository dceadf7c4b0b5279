/*
 * Shows one fixed stretching routine as a single-column list of four exercises, under a header
 * with a level text, a count and an image. onCreate sets up the header, then shows the bottom
 * banner ad only when the monthly subscription flag stored in MyPrfDB is false, then installs the
 * toolbar and fills the list that AdapterEstiramientos displays. Tapping a row calls itemClicked,
 * which writes that row's Word fields into the spWords preferences before it opens DetailRAct. The
 * options menu is picked from the same flag, and the banner follows the activity's resume, pause
 * and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est3R4.R;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Est3R4R7 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Given to the ad request builder so that this identifier is treated as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Billing------------------------------
    // Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 equals Context.MODE_PRIVATE; through the application context this always resolves
        // to the one MyPrfDB file of the app.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Each call creates a separate editor, whose changes are stored only once it is committed.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so an unknown subscription counts as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit stores the value synchronously before returning; the success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //Billing-------------------------------

    private Context mContext;
    // Banner
    private AdView mBottomBanner;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;

    AdapterEstiramientos mRecyclerAdapter;
    /**
     * Rows in display order; itemClicked uses the adapter position as an index into it.
     */
    private List<Word> wordsList;
    TextView t_nEjercicios;
    TextView t_level;

    /**
     * Opened in onCreate; itemClicked stores the selected exercise here.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est3_rutina_4);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed text that matches the four entries added in prepareWordsList and must be kept in
        // step with them.
        t_nEjercicios.setText("4");
        ImageView dejercicios = findViewById(R.id.image);
        dejercicios.setImageResource(R.drawable.est3_rutina_4);

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The outer monthly check alone decides: true hides the banner (the nested biyearly and
        // yearly checks hide it again), false requests an ad regardless of the other flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // Has to precede getSupportActionBar, which is null until a toolbar is set as the action
        // bar.
        setSupportActionBar(mToolBar);
        // The up arrow enabled here arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos7);

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // One span gives a single-column list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Adds the rows after setAdapter, still within onCreate and so before the first layout
        // pass.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // A position outside 0 to size-1 would throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);

        int enttitulo = word.getTitulo();
        int entcantidad = word.getCantidad();
        int entseries = word.getSeries();
        String entcantidad_a = word.getCantidad_a();
        String entseries_a = word.getSeries_a();
        String entgif = word.getGif();
        String entvideo = word.getVideo();
        int enttexto = word.getTexto();

        // A new editor per tap; every key below is rewritten, so only the latest tapped exercise
        // is kept under them.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", enttitulo);
        mEditor.putInt("cantidad", entcantidad);
        mEditor.putInt("series", entseries);
        mEditor.putString("cantidad_a", entcantidad_a);
        mEditor.putString("series_a", entseries_a);
        mEditor.putString("gif", entgif);
        mEditor.putString("video", entvideo);
        mEditor.putInt("texto", enttexto);
        // Using commit means the values are written before DetailRAct is started below.
        mEditor.commit();

        // No extras are attached; the chosen exercise is available only through the spWords keys.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Each entry gets an id string, an est_ string resource, the matching gif file, the shared
     * musculo_12 resource, the seconds and series hints, and the strings 20 and 2; list order is
     * screen order and click position.
     */
    private void prepareWordsList() {
        Word word = new Word("Xwr91DKy9-k", R.string.est_54, R.string.musculo_12, "est_54.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word);
        Word word2 = new Word("5zN8G0CuqrY", R.string.est_58, R.string.musculo_12, "est_58.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word2);
        Word word3 = new Word("8XToAM3I8YE", R.string.est_59, R.string.musculo_12, "est_59.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word3);
        Word word4 = new Word("DpvzSmVCPJ4", R.string.est_60, R.string.musculo_12, "est_60.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(word4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // The monthly flag alone selects main_pro over main; further set flags inflate main_pro
        // again into the same menu.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main_pro, m);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                MenuInflater inflater2 = getMenuInflater();
                inflater2.inflate(R.menu.main_pro, m);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    MenuInflater inflater3 = getMenuInflater();
                    inflater3.inflate(R.menu.main_pro, m);
                }
            }
        } else {
            //menu
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.main, m);
        }
        // Returning true shows the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem m) {
        int id = m.getItemId();

        // Shares the store-listing text via a chooser and reports the event as handled.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent,"Share with"));

            return true;
        }

        // These two branches open their activity without returning, so they fall through to the
        // home check and then to the superclass result.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }
        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(browserIntent);
        }
        // The toolbar's up arrow simply performs a back press.
        if (m.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(m);
    }

    private void setUpBottomBanner() {

        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
        // Both callbacks are empty, so loading and closing the ad triggers nothing.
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
        // The banner view exists even when it was hidden for a subscriber, so it is resumed either
        // way.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches onResume so the ad view pauses whenever the activity leaves the foreground.
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the view last; nothing here uses it after this point.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
