/*
 * Shows a two-column grid of 23 exercises for one muscle group. Tapping one stores that exercise's
 * fields in shared preferences and then opens the detail screen. Subscription flags, read from a
 * separate preference file, decide whether the bottom banner loads, whether an interstitial ad
 * follows each tap, and which options menu is inflated. The interstitial is requested in onCreate
 * and requested again each time it closes, so a loaded ad can be waiting for the next tap. The
 * banner's resume, pause and destroy follow the activity's lifecycle callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.adapter.RecyclerAdapter;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ejer.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's click listener, so taps on grid cells arrive in itemClicked
 * with the cell's position.
 */
public class Ejercicio6Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    //apis de google
    //dispositivo se necesita para publicidad en testeo
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Holds the subscription flags that are read and written below. It is a different file from
     * the "spWords" file, which carries the selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Filled in fresh from mSharedPreferences on each tap rather than once in onCreate.
     */
    private SharedPreferences.Editor mEditor;

    private Context mContext;

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    RecyclerAdapter mRecyclerAdapter;

    private List<Word> wordsList;
    private ArrayList<Pair> piecesAndButtons = new ArrayList<Pair>();
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Opened in onCreate as the private "spWords" file. Each tap overwrites the same keys, so it
     * only ever holds the most recent selection.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is reached
     * no matter which activity calls this.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so the flag is already stored when this returns and any read
     * that follows sees it.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);


        //publicidad adssssssssssssssssssssssss
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag changes the result here. When it is true the banner is hidden and
        // no ad is requested, whatever the biyearly and yearly flags say. When it is false the
        // banner is loaded, even if the other flags are true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
            setUpBottomBanner();


        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        // Add the call back to the ad
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Requesting a new ad when one closes means the next tap can show a loaded interstitial
        // instead of an already-used one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, made up front because show() is called right after a tap and needs an ad
        // that has already finished loading.
        requestNewInterstitial();

        //término de la publicidad

        mSharedPreferences = this.getSharedPreferences("spWords",
                Context.MODE_PRIVATE);

        //toolbar colocar el título y flecha para atrás
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // The toolbar must be set as the support action bar first, or getSupportActionBar would
        // have nothing to return here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_6);

        //Parte del REciclador que coloca los ej todos juntos

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is given the same list object that prepareWordsList fills afterwards, and
        // itemClicked indexes into that list. This keeps grid positions and list indexes the same.
        mRecyclerAdapter = new RecyclerAdapter(this.getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns, so the 23 entries fill 12 rows and the last row holds a single cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter and is used directly as an index into wordsList. It is
        // valid only while the adapter and the list hold the same entries.
        Word word = wordsList.get(position);

        int wordId = word.getWord();
        int partOfSpeech = word.getPartOfSpeech();
        String gif = word.getGif();
        int texto = word.getTexto();
        String video = word.getVideo();

        String notas = word.getNotas();
        String reps = word.getReps();
        String series = word.getSeries();
        String peso = word.getPeso();


        // Every field of the chosen Word is written under fixed keys, replacing whatever the last
        // tap stored. The intent started below carries no extras, so the selection exists only in
        // these stored keys.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wordId);
        mEditor.putInt("pos", partOfSpeech);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("video", video);

        mEditor.putString("notas", notas);
        mEditor.putString("reps", reps);
        mEditor.putString("series", series);
        mEditor.putString("peso", peso);

        // commit rather than apply: the write finishes before the next screen starts, so it cannot
        // read values left over from an earlier tap.
        mEditor.commit();

        // Built from the application object rather than this activity. The detail screen opens
        // first, and the interstitial is then shown on top of it.
        startActivity(new Intent(getApplication(), WordActivity.class));


        // The empty nested branches do nothing. Only a false monthly flag leads to show(), and
        // show() depends on the ad requested earlier having loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                }
            }
        } else {
            mInterstitialAd.show();
        }
    }

    /**
     * Adds the exercises in display order. Entries 1 to 10 use the barra_m6 resources and entries
     * 11 to 23 use the man_m6 resources. The Ejer_6_* key suffixes count straight through from 1
     * to 23 across both groups.
     */
    private void prepareWordsList() {

        //P1
        Word word = new Word("sZkBV9rtU_k",R.string.barra_m6_1, R.string.musculo_6,
                "barra_m6_1.gif", R.string.barra_m6_1,
                "Ejer_6_Notas_1", "Ejer_6_Reps_1", "Ejer_6_Series_1", "Ejer_6_Peso_1");

        // The same word variable is reused for each entry. This is fine because each add keeps the
        // object that word points to at that moment.
        wordsList.add(word);
        //P2
        word = new Word("NLAkcuUknEo",R.string.barra_m6_2, R.string.musculo_6,
                "barra_m6_2.gif", R.string.barra_m6_2,
                "Ejer_6_Notas_2", "Ejer_6_Reps_2", "Ejer_6_Series_2", "Ejer_6_Peso_2");

        wordsList.add(word);
        //P3
        word = new Word("oqsJHWUQLtI",R.string.barra_m6_3, R.string.musculo_6,
                "barra_m6_3.gif", R.string.barra_m6_3,
                "Ejer_6_Notas_3", "Ejer_6_Reps_3", "Ejer_6_Series_3", "Ejer_6_Peso_3");

        wordsList.add(word);
        //P4
        word = new Word("gOW7JYrP3xw",R.string.barra_m6_4, R.string.musculo_6,
                "barra_m6_4.gif", R.string.barra_m6_4,
                "Ejer_6_Notas_4", "Ejer_6_Reps_4", "Ejer_6_Series_4", "Ejer_6_Peso_4");

        wordsList.add(word);
        //P5
        word = new Word("m0ehlaZL1TM",R.string.barra_m6_5, R.string.musculo_6,
                "barra_m6_5.gif", R.string.barra_m6_5,
                "Ejer_6_Notas_5", "Ejer_6_Reps_5", "Ejer_6_Series_5", "Ejer_6_Peso_5");

        wordsList.add(word);
        //P6
        word = new Word("k17nuDRp2l0",R.string.barra_m6_6, R.string.musculo_6,
                "barra_m6_6.gif", R.string.barra_m6_6,
                "Ejer_6_Notas_6", "Ejer_6_Reps_6", "Ejer_6_Series_6", "Ejer_6_Peso_6");

        wordsList.add(word);
        //P7
        word = new Word("6ziWZDfg4no",R.string.barra_m6_7, R.string.musculo_6,
                "barra_m6_7.gif", R.string.barra_m6_7,
                "Ejer_6_Notas_7", "Ejer_6_Reps_7", "Ejer_6_Series_7", "Ejer_6_Peso_7");

        wordsList.add(word);
        //P8
        word = new Word("w8tq3-9aLWc",R.string.barra_m6_8, R.string.musculo_6,
                "barra_m6_8.gif", R.string.barra_m6_8,
                "Ejer_6_Notas_8", "Ejer_6_Reps_8", "Ejer_6_Series_8", "Ejer_6_Peso_8");

        wordsList.add(word);
        //p9
        word = new Word("GPAhm5A-am4",R.string.barra_m6_9, R.string.musculo_6,
                "barra_m6_9.gif", R.string.barra_m6_9,
                "Ejer_6_Notas_9", "Ejer_6_Reps_9", "Ejer_6_Series_9", "Ejer_6_Peso_9");

        wordsList.add(word);
        //P10
        word = new Word("2UcTzFrPGJ0",R.string.barra_m6_10, R.string.musculo_6,
                "barra_m6_10.gif", R.string.barra_m6_10,
                "Ejer_6_Notas_10", "Ejer_6_Reps_10", "Ejer_6_Series_10", "Ejer_6_Peso_10");

        wordsList.add(word);

        //p11
        word = new Word("DtyfetOIaes",R.string.man_m6_1, R.string.musculo_6,
                "man_m6_1.gif", R.string.man_m6_1,
                "Ejer_6_Notas_11", "Ejer_6_Reps_11", "Ejer_6_Series_11", "Ejer_6_Peso_11");

        // Worked example of the numbering: man_m6_1 is the 11th entry, so its keys end in _11, not
        // _1. If entries are inserted, the suffixes must keep counting on from the previous entry.
        wordsList.add(word);
        //p12
        word = new Word("upB97ldQdbM",R.string.man_m6_2, R.string.musculo_6,
                "man_m6_2.gif", R.string.man_m6_2,
                "Ejer_6_Notas_12", "Ejer_6_Reps_12", "Ejer_6_Series_12", "Ejer_6_Peso_12");

        wordsList.add(word);
        //p13
        word = new Word("OARzmxR_B08",R.string.man_m6_3, R.string.musculo_6,
                "man_m6_3.gif", R.string.man_m6_3,
                "Ejer_6_Notas_13", "Ejer_6_Reps_13", "Ejer_6_Series_13", "Ejer_6_Peso_13");

        wordsList.add(word);
        //p14
        word = new Word("U-Hzliwoxcs",R.string.man_m6_4, R.string.musculo_6,
                "man_m6_4.gif", R.string.man_m6_4,
                "Ejer_6_Notas_14", "Ejer_6_Reps_14", "Ejer_6_Series_14", "Ejer_6_Peso_14");

        wordsList.add(word);
        //p15
        word = new Word("oDUJ_NeYJXw",R.string.man_m6_5, R.string.musculo_6,
                "man_m6_5.gif", R.string.man_m6_5,
                "Ejer_6_Notas_15", "Ejer_6_Reps_15", "Ejer_6_Series_15", "Ejer_6_Peso_15");

        wordsList.add(word);
        //p16
        word = new Word("ydrrNlJvLlM",R.string.man_m6_6, R.string.musculo_6,
                "man_m6_6.gif", R.string.man_m6_6,
                "Ejer_6_Notas_16", "Ejer_6_Reps_16", "Ejer_6_Series_16", "Ejer_6_Peso_16");

        wordsList.add(word);
        //p17
        word = new Word("AETP48Un85M",R.string.man_m6_7, R.string.musculo_6,
                "man_m6_7.gif", R.string.man_m6_7,
                "Ejer_6_Notas_17", "Ejer_6_Reps_17", "Ejer_6_Series_17", "Ejer_6_Peso_17");

        wordsList.add(word);
        //p18
        word = new Word("YarHC7Evw_U",R.string.man_m6_8, R.string.musculo_6,
                "man_m6_8.gif", R.string.man_m6_8,
                "Ejer_6_Notas_18", "Ejer_6_Reps_18", "Ejer_6_Series_18", "Ejer_6_Peso_18");

        wordsList.add(word);
        //p19
        word = new Word("AHwg8nLmpSs",R.string.man_m6_9, R.string.musculo_6,
                "man_m6_9.gif", R.string.man_m6_9,
                "Ejer_6_Notas_19", "Ejer_6_Reps_19", "Ejer_6_Series_19", "Ejer_6_Peso_19");

        wordsList.add(word);
        //p20
        word = new Word("pBXi5pcnPpE",R.string.man_m6_10, R.string.musculo_6,
                "man_m6_10.gif", R.string.man_m6_10,
                "Ejer_6_Notas_20", "Ejer_6_Reps_20", "Ejer_6_Series_20", "Ejer_6_Peso_20");

        wordsList.add(word);
        //p21
        word = new Word("ggwkkwhyINc",R.string.man_m6_11, R.string.musculo_6,
                "man_m6_11.gif", R.string.man_m6_11,
                "Ejer_6_Notas_21", "Ejer_6_Reps_21", "Ejer_6_Series_21", "Ejer_6_Peso_21");

        wordsList.add(word);
        //p22
        word = new Word("HodQZ5XIU5Y",R.string.man_m6_12, R.string.musculo_6,
                "man_m6_12.gif", R.string.man_m6_12,
                "Ejer_6_Notas_22", "Ejer_6_Reps_22", "Ejer_6_Series_22", "Ejer_6_Peso_22");

        wordsList.add(word);
        //p23
        word = new Word("eYD9KZj9yP8",R.string.man_m6_13, R.string.musculo_6,
                "man_m6_13.gif", R.string.man_m6_13,
                "Ejer_6_Notas_23", "Ejer_6_Reps_23", "Ejer_6_Series_23", "Ejer_6_Peso_23");

        // The 23rd and last entry, so the grid's highest valid position is 22.
        wordsList.add(word);




    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the lifecycle calls. The banner is paused and resumed even when it
        // was hidden and no ad was ever requested.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    // Loads the ad into the bottom banner
    private void setUpBottomBanner() {
        // The test device ID is added to every request, both here and for the interstitial.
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
    public void onPause() {
        super.onPause();
        // Pausing the banner while the activity is in the background stops its ad work until
        // onResume resumes it.
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner when the activity ends releases the ad view, matching the pause
        // and resume calls above.
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // As in onCreate, a true monthly flag alone selects main_pro. When the other flags are
            // also true, the same menu resource is inflated into the same menu again.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // The non-subscriber menu. Any item ID handled in onOptionsItemSelected that is
            // missing from the inflated menu simply never fires.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // An implicit ACTION_SEND with type text/plain, sent through a chooser, lets the user
            // pick any app that accepts shared text for the store link.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }

        // This branch does not return, so after starting SubsActivity control falls through the
        // remaining checks to the superclass call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this,
                    SubsActivity.class));
        }

        // ACTION_VIEW with a web URI hands the developer page to whichever app handles that link.
        if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(i);
        }

        // android.R.id.home is the up arrow enabled in onCreate. Finishing the activity returns to
        // the previous screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            this.finish();
            return true;
        }

        // IDs not handled above go to the superclass, which returns false for items it does not
        // know.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new request each time, since an interstitial loads once per request. It runs at
     * startup and after every close, driven by the listener set in onCreate.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
