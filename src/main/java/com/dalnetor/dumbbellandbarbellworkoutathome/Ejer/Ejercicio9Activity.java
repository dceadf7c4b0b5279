/*
 * Shows a two-column grid of exercises for one muscle group and hands the tapped exercise to
 * WordActivity. onCreate builds the banner ad, the interstitial ad, the toolbar and the
 * RecyclerView, then fills the shared wordsList. When a grid cell is tapped, itemClicked copies
 * that Word's fields into the "spWords" preferences and opens WordActivity. Subscription flags
 * stored under the SubsActivity ids in PREF_FILE decide whether ads run and which menu is
 * inflated; an absent flag reads as false, so ads show by default.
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

public class Ejercicio9Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    /**
     * Assigned in onCreate even when hidden, so the lifecycle callbacks below still pause, resume
     * and destroy it.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Reloaded each time it is closed, so a later tap can show a fresh ad.
     */
    private InterstitialAd mInterstitialAd;
    RecyclerAdapter mRecyclerAdapter;
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Filled once by prepareWordsList; itemClicked indexes it by adapter position, so its order is
     * the grid order.
     */
    private List<Word> wordsList;
    /**
     * The "spWords" file that itemClicked writes the selected exercise into, separate from
     * PREF_FILE.
     */
    private SharedPreferences mSharedPreferences;

    private ArrayList<Pair> piecesAndButtons = new ArrayList<>();

    /**
     * Holds the subscription flags read by the ad and menu checks throughout this activity.
     */
    public static final String PREF_FILE= "MyPrfDB";


    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the file is the same
     * app-wide preference file whichever activity reads it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an id that was never saved, which the callers treat as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }
    /**
     * commit writes synchronously; its boolean success result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId,boolean subscriptionFlag) {
        getPreferenceEditObject().putBoolean(subscribeItemId, subscriptionFlag).commit();
    }

    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);

        // Looked up before the subscription check because both branches below use it.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner stays hidden whenever the monthly flag is true, whatever the biyearly and
        // yearly flags hold; only with the monthly flag false is a banner request made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                    mBottomBanner.setVisibility(View.GONE);
                } }
        } else {
            setUpBottomBanner();
        }

        // The interstitial is set up on every launch, whatever the flags say; the flags only
        // decide in itemClicked whether it is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // onAdClosed starts the next load, so after each shown ad another is fetched for the next
        // tap.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, made at creation so an ad can be ready by the first tap.
        requestNewInterstitial();

        // Private file that carries the chosen exercise from itemClicked to the next screen.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Shows the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home and
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_9);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets the same list object that prepareWordsList fills below.
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns: the 25 entries fill 13 rows, the last holding one cell.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Ejercicio9Activity.this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs after the adapter is attached, adding the entries to the list the adapter was
        // given.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and indexes wordsList directly, so the list must match
        // the grid order.
        Word wordToSend = wordsList.get(position);
        int word = wordToSend.getWord();

        int partOfSpeech = wordToSend.getPartOfSpeech();
        String gif = wordToSend.getGif();
        int texto = wordToSend.getTexto();
        String video = wordToSend.getVideo();

        String notas = wordToSend.getNotas();
        String reps = wordToSend.getReps();
        String series = wordToSend.getSeries();
        String peso = wordToSend.getPeso();




        // Each tap overwrites the same keys, so the file holds only the most recently tapped
        // exercise.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("word", word);
        mEditor.putInt("pos", partOfSpeech);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", texto);
        mEditor.putString("video", video);

        mEditor.putString("notas", notas);
        mEditor.putString("reps", reps);
        mEditor.putString("series", series);
        mEditor.putString("peso", peso);



        // commit rather than apply: the write finishes on this thread before startActivity runs.
        mEditor.commit();

        // Started with the application object as context; no extras are attached, the data travels
        // through "spWords".
        Intent i = new Intent(getApplication(), WordActivity.class);
        startActivity(i);

        // Same rule as the banner: a true monthly flag skips the interstitial, whatever the other
        // two flags hold; otherwise show is called right after the new screen is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
                }
            }
        } else {
            mInterstitialAd.show();
        }

    }


    /**
     * Adds 25 fixed entries: 12 from the barra_m9 resources, then 13 from man_m9. Each entry pairs
     * its resource ids and gif file name with four key strings (Notas, Reps, Series, Peso)
     * numbered 1 to 25 in list order; the man_m9 entries continue at 13, so every key stays
     * distinct across the list.
     */
    private void prepareWordsList() {
        Word word;

        word = new Word("BcYNMC6P5To", R.string.barra_m9_1, R.string.musculo_9, "barra_m9_1.gif", R.string.barra_m9_1, "Ejer_9_Notas_1", "Ejer_9_Reps_1", "Ejer_9_Series_1", "Ejer_9_Peso_1");
        wordsList.add(word);

        word = new Word("47O2YtExQQg", R.string.barra_m9_2, R.string.musculo_9, "barra_m9_2.gif", R.string.barra_m9_2, "Ejer_9_Notas_2", "Ejer_9_Reps_2", "Ejer_9_Series_2", "Ejer_9_Peso_2");
        wordsList.add(word);

        word = new Word("Hh1lqhK6txM", R.string.barra_m9_3, R.string.musculo_9, "barra_m9_3.gif", R.string.barra_m9_3, "Ejer_9_Notas_3", "Ejer_9_Reps_3", "Ejer_9_Series_3", "Ejer_9_Peso_3");
        wordsList.add(word);

        word = new Word("qIvyeeHmMRQ", R.string.barra_m9_4, R.string.musculo_9, "barra_m9_4.gif", R.string.barra_m9_4, "Ejer_9_Notas_4", "Ejer_9_Reps_4", "Ejer_9_Series_4", "Ejer_9_Peso_4");
        wordsList.add(word);

        word = new Word("pSS4m5o-L2o", R.string.barra_m9_5, R.string.musculo_9, "barra_m9_5.gif", R.string.barra_m9_5, "Ejer_9_Notas_5", "Ejer_9_Reps_5", "Ejer_9_Series_5", "Ejer_9_Peso_5");
        wordsList.add(word);

        word = new Word("r8hVOsK1aas", R.string.barra_m9_6, R.string.musculo_9, "barra_m9_6.gif", R.string.barra_m9_6, "Ejer_9_Notas_6", "Ejer_9_Reps_6", "Ejer_9_Series_6", "Ejer_9_Peso_6");
        wordsList.add(word);

        word = new Word("SMvzBHcu_UI", R.string.barra_m9_7, R.string.musculo_9, "barra_m9_7.gif", R.string.barra_m9_7, "Ejer_9_Notas_7", "Ejer_9_Reps_7", "Ejer_9_Series_7", "Ejer_9_Peso_7");
        wordsList.add(word);

        word = new Word("ZKWJK4TNk4k", R.string.barra_m9_8, R.string.musculo_9, "barra_m9_8.gif", R.string.barra_m9_8, "Ejer_9_Notas_8", "Ejer_9_Reps_8", "Ejer_9_Series_8", "Ejer_9_Peso_8");
        wordsList.add(word);

        word = new Word("Jg9cQ-UTT_w", R.string.barra_m9_9, R.string.musculo_9, "barra_m9_9.gif", R.string.barra_m9_9, "Ejer_9_Notas_9", "Ejer_9_Reps_9", "Ejer_9_Series_9", "Ejer_9_Peso_9");
        wordsList.add(word);

        word = new Word("ochDgxyniyw", R.string.barra_m9_10, R.string.musculo_9, "barra_m9_10.gif", R.string.barra_m9_10, "Ejer_9_Notas_10", "Ejer_9_Reps_10", "Ejer_9_Series_10", "Ejer_9_Peso_10");
        wordsList.add(word);

        word = new Word("QIEisJxSt9g", R.string.barra_m9_11, R.string.musculo_9, "barra_m9_11.gif", R.string.barra_m9_11, "Ejer_9_Notas_11", "Ejer_9_Reps_11", "Ejer_9_Series_11", "Ejer_9_Peso_11");
        wordsList.add(word);

        word = new Word("UpeQDYAVK2s", R.string.barra_m9_12, R.string.musculo_9, "barra_m9_12.gif", R.string.barra_m9_12, "Ejer_9_Notas_12", "Ejer_9_Reps_12", "Ejer_9_Series_12", "Ejer_9_Peso_12");
        wordsList.add(word);






        // Numbering of the key strings continues at 13 rather than restarting, keeping them
        // distinct from the barra_m9 entries above.
        word = new Word("RhfZDHOKgzE", R.string.man_m9_1, R.string.musculo_9, "man_m9_1.gif", R.string.man_m9_1, "Ejer_9_Notas_13", "Ejer_9_Reps_13", "Ejer_9_Series_13", "Ejer_9_Peso_13");
        wordsList.add(word);

        word = new Word("5as6GsPPx9o", R.string.man_m9_2, R.string.musculo_9, "man_m9_2.gif", R.string.man_m9_2, "Ejer_9_Notas_14", "Ejer_9_Reps_14", "Ejer_9_Series_14", "Ejer_9_Peso_14");
        wordsList.add(word);

        word = new Word("zvabFPcYVcs", R.string.man_m9_3, R.string.musculo_9, "man_m9_3.gif", R.string.man_m9_3, "Ejer_9_Notas_15", "Ejer_9_Reps_15", "Ejer_9_Series_15", "Ejer_9_Peso_15");
        wordsList.add(word);

        word = new Word("nLvdUg9yqpo", R.string.man_m9_4, R.string.musculo_9, "man_m9_4.gif", R.string.man_m9_4, "Ejer_9_Notas_16", "Ejer_9_Reps_16", "Ejer_9_Series_16", "Ejer_9_Peso_16");
        wordsList.add(word);

        word = new Word("SvMKXlMRVh0", R.string.man_m9_5, R.string.musculo_9, "man_m9_5.gif", R.string.man_m9_5, "Ejer_9_Notas_17", "Ejer_9_Reps_17", "Ejer_9_Series_17", "Ejer_9_Peso_17");
        wordsList.add(word);

        word = new Word("n9V9yrCnZoc", R.string.man_m9_6, R.string.musculo_9, "man_m9_6.gif", R.string.man_m9_6, "Ejer_9_Notas_18", "Ejer_9_Reps_18", "Ejer_9_Series_18", "Ejer_9_Peso_18");
        wordsList.add(word);

        word = new Word("P0K-WxUm-OA", R.string.man_m9_7, R.string.musculo_9, "man_m9_7.gif", R.string.man_m9_7, "Ejer_9_Notas_19", "Ejer_9_Reps_19", "Ejer_9_Series_19", "Ejer_9_Peso_19");
        wordsList.add(word);

        word = new Word("mHP-xpV4-7M", R.string.man_m9_8, R.string.musculo_9, "man_m9_8.gif", R.string.man_m9_8, "Ejer_9_Notas_20", "Ejer_9_Reps_20", "Ejer_9_Series_20", "Ejer_9_Peso_20");
        wordsList.add(word);

        word = new Word("aS9nScsjqZk", R.string.man_m9_9, R.string.musculo_9, "man_m9_9.gif", R.string.man_m9_9, "Ejer_9_Notas_21", "Ejer_9_Reps_21", "Ejer_9_Series_21", "Ejer_9_Peso_21");
        wordsList.add(word);

        word = new Word("8xUcnn-GH7U", R.string.man_m9_10, R.string.musculo_9, "man_m9_10.gif", R.string.man_m9_10, "Ejer_9_Notas_22", "Ejer_9_Reps_22", "Ejer_9_Series_22", "Ejer_9_Peso_22");
        wordsList.add(word);

        word = new Word("_mMb5nVcmA4", R.string.man_m9_11, R.string.musculo_9, "man_m9_11.gif", R.string.man_m9_11, "Ejer_9_Notas_23", "Ejer_9_Reps_23", "Ejer_9_Series_23", "Ejer_9_Peso_23");
        wordsList.add(word);

        word = new Word("Vu5Zn145tYw", R.string.man_m9_12, R.string.musculo_9, "man_m9_12.gif", R.string.man_m9_12, "Ejer_9_Notas_24", "Ejer_9_Reps_24", "Ejer_9_Series_24", "Ejer_9_Peso_24");
        wordsList.add(word);

        word = new Word("kog9jqhO3GQ", R.string.man_m9_13, R.string.musculo_9, "man_m9_13.gif", R.string.man_m9_13, "Ejer_9_Notas_25", "Ejer_9_Reps_25", "Ejer_9_Series_25", "Ejer_9_Peso_25");
        wordsList.add(word);







    }

    /**
     * Null check kept so the call stays guarded, although onCreate assigns the banner whether it
     * is hidden or not.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Only reached when the monthly flag is false; the request marks DEVICE_ID as a test device,
     * and the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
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

    /**
     * Pauses the banner while the activity is not in the foreground; onResume restarts it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * A true monthly flag inflates the main_pro menu; with it false the main menu is used. The
     * biyearly and yearly checks only run inside the monthly branch.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true) {
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true) {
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
        // The branches below are separate if statements, so an id is compared against each in turn
        // until one returns.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // Plain-text ACTION_SEND with the store listing address, offered through a chooser
            // titled "Share with".
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }

        if((item.getItemId() == R.id.action_versiongold)){
            // Opens SubsActivity; this branch does not return, so control falls through to the
            // remaining checks and the call to super.
            Intent intent =  new Intent(Ejercicio9Activity.this, SubsActivity.class);
            startActivity(intent);
        }

        if((item.getItemId() == R.id.otrasapps)){
            // ACTION_VIEW on a store developer page; like the branch above, it falls through to
            // super instead of returning true.
            Intent startBuyItem = new Intent(Intent.ACTION_VIEW);
            startBuyItem.setData(Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(startBuyItem);
        }

        // The toolbar's up arrow closes this screen instead of navigating through a parent
        // declaration.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Ids not consumed above, including the two fall-through branches, reach the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by onCreate and the close listener; each call builds a new request with the same test
     * device.
     */
    private void requestNewInterstitial(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
