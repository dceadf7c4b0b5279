/*
 * Follows the same flow as Rutina2R2Activity for a different routine: a header, a
 * subscription-gated ad banner, a one-column list of five exercises, and a tap handler. The tap
 * handler stores the chosen exercise in the "spWords" preferences before starting DetailRAct.
 * Subscription state is read from boolean flags in "MyPrfDB" keyed by the SubsActivity ids, and
 * missing keys count as not subscribed. The menu choice, the share and navigation actions, and the
 * forwarding of resume, pause and destroy to the banner behave as in that activity. Only the title
 * resource, the exercise count text and the list contents differ.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas;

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
 * Implements AdapterRutina.ClickListener so the list adapter can report taps back through
 * itemClicked.
 */
public class Rutina2R3Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private AdView mBottomBanner;
    private Context mContext;
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Filled once by prepareWordsList. The tapped position is used directly as an index into it.
     */
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // PREFERENCIAS subs
    private SharedPreferences getPreferenceObject() {
        // Uses the application context and mode 0 (private), so the flags are shared by every
        // activity that opens "MyPrfDB".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Missing keys default to false.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) this.findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);

        t_nEjercicios = (TextView) this.findViewById(R.id.t_nEjercicios);
        // Must equal the five entries added in prepareWordsList; nothing in the code ties the two
        // together.
        t_nEjercicios.setText("5");

        ImageView IMAGEN = (ImageView) this.findViewById(R.id.image);
        IMAGEN.setImageResource(R.drawable.rutina_2);

        // BEG PREF
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly flag alone selects the branch. When it is true, the banner is hidden and
        // setUpBottomBanner is skipped. When it is false, an ad is requested even if the biyearly
        // or yearly flag is true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                // PRO
                // removing the admob banners in subscribed version
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // PRO
                // removing the admob banners in subscribed version
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                // PRO
                // removing the admob banners in subscribed version
                mBottomBanner.setVisibility(View.GONE);
                } // FIN YEARLY
                } // FIN BIANNUAL

        } else {
            // GRANTUITA
            // BOTTOM
            setUpBottomBanner();
        }
            // END FREE

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Unlike the level text, which uses rutina2, the toolbar title uses rutinas3.
        getSupportActionBar().setTitle(R.string.rutinas3);

        // Holds the exercise handoff values. It is opened before the list is built, so itemClicked
        // always has preferences to edit.
        mSharedPreferences = getSharedPreferences("spWords",
                MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);
        // setHasFixedSize tells the RecyclerView that its own size does not depend on the adapter
        // contents.
        mRecyclerView.setHasFixedSize(true);

        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        // The adapter is attached while wordsList is still empty; the entries arrive in
        // prepareWordsList on the next step.
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    /**
     * Reads the Word at position and writes its four ints and four strings under fixed keys, so
     * each tap replaces the values left by the previous one.
     */
    @Override
    public void itemClicked(View view, int position) {

        int titulo;

        Word word = wordsList.get(position);

        titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        mEditor.putInt(
                "titulo", titulo);
        mEditor.putInt(
                "cantidad", cantidad);
        mEditor.putInt(
                "series", series);
        mEditor.putString(
                "cantidad_a", cantidad_a);
        mEditor.putString(
                "series_a", series_a);
        mEditor.putString(
                "gif", gif);
        mEditor.putString(
                "video", video);
        mEditor.putInt(
                "texto", texto);

        // The synchronous commit makes sure the stored exercise is complete before the next
        // activity starts.
        mEditor.commit();

        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Adds five entries. Three of them (the first, third and fifth) pass a barra_ string as the
     * first resource and a man_ string as the second, and the gif name always follows the second.
     * Counts are 15 reps by 5 series, then 15 by 4, then 20 by 4 for the last three.
     */
    private void prepareWordsList() {
        Word word0 = new Word("0O0t3Ajkv4A",
                R.string.barra_m1_1, R.string.man_m1_1,"man_m1_1.gif", R.string.hint_reps,
                "15", R.string.hint_series, "5");
        wordsList.add(word0);

        Word word11 = new Word("EsdA3JnQwq8",
                R.string.man_m2_1,R.string.man_m2_1,"man_m2_1.gif", R.string.hint_reps,
                "15", R.string.hint_series, "4");
        wordsList.add(word11);

        Word word2 = new Word("UXKtMxFOe6M",
                R.string.barra_m3_1,R.string.man_m3_1,"man_m3_1.gif", R.string.hint_reps,
                "20", R.string.hint_series, "4");
        wordsList.add(word2);

        Word word3 = new Word("RhfZDHOKgzE",
                R.string.man_m9_1,R.string.man_m9_1,"man_m9_1.gif", R.string.hint_reps,
                "20", R.string.hint_series, "4");
        wordsList.add(word3);

        Word word4 = new Word("EM6dZSEsgFk",
                R.string.barra_m8_1,R.string.man_m8_1,"man_m8_1.gif", R.string.hint_reps,
                "20", R.string.hint_series, "4");
        wordsList.add(word4);
    }

    /**
     * A true monthly flag inflates main_pro; otherwise main is used. Returning true makes the menu
     * visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // PRO
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // PRO
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // PRO
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // GRANTUITA
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Returns true right after launching the chooser, so neither a later branch nor the
        // superclass sees this item.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }

        // There is no return here: after SubsActivity starts, the method continues and ends in the
        // superclass call.
        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        // Opens the store developer page with ACTION_VIEW. Like the gold branch, it does not
        // return early.
        if (id == R.id.otrasapps) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(sendIntent);
        }

        // The Up arrow, enabled in onCreate, closes this activity with finish and consumes the
        // event.
        if (item.getItemId() == android.R.id.home) {

            //Previous Activity

            Log.i("ActionBar", "Atrás!");

            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // BANNER
    private void setUpBottomBanner() {
        //test banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly flag is false, after mBottomBanner has been looked up.
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd, and both of its callbacks are empty.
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
        // resume, pause and destroy are forwarded to the AdView whether or not it is visible. They
        // are skipped only when the view was not found.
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
