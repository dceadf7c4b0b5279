/*
 * Shows a two-column grid of 38 exercise entries for one muscle group. When an entry is tapped,
 * its fields are written into the "spWords" preferences file and WordActivity is opened. Purchase
 * flags read from the "MyPrfDB" file decide three things: whether the bottom banner is loaded or
 * hidden, whether an interstitial is shown after each tap, and which menu resource is inflated.
 * onCreate binds the views, sets the interstitial unit ID, asks for the first interstitial and
 * fills the list the adapter displays. The lifecycle callbacks then pause, resume and destroy the
 * banner, and closing an interstitial triggers a new request so the next tap has one ready.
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
 * Receives grid taps through itemClicked, because onCreate registers this activity as the
 * adapter's listener.
 */
public class Ejercicio1Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    private RecyclerView mRecyclerView;
    RecyclerAdapter mRecyclerAdapter;
    private Toolbar mToolBar;
    private ArrayList<Pair> piecesAndButtons = new ArrayList<>();

    //For Pref
    public static final String PREF_FILE = "MyPrfDB";
    private Context mContext;

    /* SubscribeActivity Pref */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The application context is used, so every screen of the
        // app that names PREF_FILE reaches the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as having no
     * subscription until a flag is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously on the calling thread and its boolean success result is
        // dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Filled once by prepareWordsList. itemClicked indexes it directly with the adapter position,
     * so its order must match the order the grid shows.
     */
    private List<Word> wordsList;
    /**
     * "spWords" is a separate file from PREF_FILE. It holds only the fields of the most recently
     * tapped exercise.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    // The AdView object.
    private AdView mBottomBanner;

    //Interstitial
    private InterstitialAd mInterstitialAd;

    // DeviceID needed to receive test ads.
    // You can find the DeviceID in logcat when you load a test ad with an emulator.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById call below, because those views only exist once this
        // layout is inflated.
        setContentView(R.layout.activity_ejercicio_gym);

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The nested checks are reached only when the monthly flag is already true. The
            // monthly flag alone therefore decides between hiding the banner and requesting an ad
            // for it.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.isLoaded();

        // The ad unit ID has to be set before loadAd is called, and requestNewInterstitial calls
        // it a few lines further down.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // A shown interstitial cannot be shown again. Reloading as soon as one is dismissed keeps
        // an ad pending for the next tap in itemClicked.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);

        // First load, so that an ad can already be on its way before the user taps any entry.
        requestNewInterstitial();


        // SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // Init Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which returns null until a
        // toolbar or action bar is installed. The up arrow enabled next reaches
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Adding Title
        getSupportActionBar().setTitle(R.string.musculo_1);

        // Created empty and handed to the adapter before it is filled. prepareWordsList runs at
        // the end of onCreate, before the grid's first layout pass.
        wordsList = new ArrayList<>();

        // Init RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);
        // Tells the RecyclerView that adapter content changes do not alter its own size, which
        // lets it skip re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With a span count of 2, items fill rows left to right. For example, position 5 lands in
        // row 2 (counting from 0) in the right column, since 5 / 2 = 2 and 5 % 2 = 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Preparing data
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter. With the 38 entries added in prepareWordsList,
        // valid positions are 0 to 37.
        Word word = wordsList.get(position);
        // The preference keys differ from the local names: getWord() is stored under "word" and
        // getPartOfSpeech() under "pos". Anything reading "spWords" must use the keys, not the
        // getter names.
        int soundId = word.getWord();
        int imageId = word.getPartOfSpeech();
        String gif = word.getGif();
        int textId = word.getTexto();
        String video = word.getVideo();
        String notas = word.getNotas();
        String reps = word.getReps();
        String series = word.getSeries();
        String peso = word.getPeso();

        // A fresh editor is created per tap. All nine keys are rewritten each time, so no field
        // from an earlier tap survives.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", soundId);
        mEditor.putInt("pos", imageId);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", textId);
        mEditor.putString("video", video);
        mEditor.putString("notas", notas);
        mEditor.putString("reps", reps);
        mEditor.putString("series", series);
        mEditor.putString("peso", peso);
        // commit is synchronous, so all nine values are on disk before startActivity below
        // launches the next screen.
        mEditor.commit();

        // Uses the application object as the Intent's context. An explicit component class is
        // enough to resolve the target activity.
        Intent mIntent = new Intent(getApplication(), WordActivity.class);
        startActivity(mIntent);

        //Interstitial
        //Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Whatever the inner flags hold, this branch does nothing. Only users without the
            // monthly flag reach the else branch that shows an ad.
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                }
            }
        }else {
            // Shown right after WordActivity is started. When the user closes it, the listener set
            // in onCreate requests the next interstitial.
            mInterstitialAd.show();
        }
    }

    /*
        PREPARE DATA
     */
    private void prepareWordsList() {

        // Every entry follows one pattern. The entry at list index i uses key suffix i + 1 (index
        // 0 uses "_1"), and the gif name matches the string resource passed in the second and
        // fifth arguments. Each entry also passes R.string.musculo_1, the same resource used as
        // the toolbar title.
        Word word = new Word("0O0t3Ajkv4A", R.string.barra_m1_1, R.string.musculo_1, "barra_m1_1.gif", R.string.barra_m1_1, "Ejer_1_Notas_1", "Ejer_1_Reps_1", "Ejer_1_Series_1", "Ejer_1_Peso_1");
        wordsList.add(word);

        Word word1 = new Word("Pq9ggVDsro4", R.string.barra_m1_2, R.string.musculo_1, "barra_m1_2.gif", R.string.barra_m1_2, "Ejer_1_Notas_2", "Ejer_1_Reps_2", "Ejer_1_Series_2", "Ejer_1_Peso_2");
        wordsList.add(word1);

        Word word2 = new Word("KI05yvHOIBk", R.string.barra_m1_3, R.string.musculo_1, "barra_m1_3.gif", R.string.barra_m1_3, "Ejer_1_Notas_3", "Ejer_1_Reps_3", "Ejer_1_Series_3", "Ejer_1_Peso_3");
        wordsList.add(word2);

        Word word3 = new Word("8MSIKTs9b24", R.string.barra_m1_4, R.string.musculo_1, "barra_m1_4.gif", R.string.barra_m1_4, "Ejer_1_Notas_4", "Ejer_1_Reps_4", "Ejer_1_Series_4", "Ejer_1_Peso_4");
        wordsList.add(word3);

        Word word4 = new Word("hkuK253k2YA", R.string.barra_m1_5, R.string.musculo_1, "barra_m1_5.gif", R.string.barra_m1_5, "Ejer_1_Notas_5", "Ejer_1_Reps_5", "Ejer_1_Series_5", "Ejer_1_Peso_5");
        wordsList.add(word4);

        Word word5 = new Word("0TdbrRvlJA8", R.string.barra_m1_6, R.string.musculo_1, "barra_m1_6.gif", R.string.barra_m1_6, "Ejer_1_Notas_6", "Ejer_1_Reps_6", "Ejer_1_Series_6", "Ejer_1_Peso_6");
        wordsList.add(word5);

        Word word6 = new Word("ECw9noQZVXE", R.string.barra_m1_7, R.string.musculo_1, "barra_m1_7.gif", R.string.barra_m1_7, "Ejer_1_Notas_7", "Ejer_1_Reps_7", "Ejer_1_Series_7", "Ejer_1_Peso_7");
        wordsList.add(word6);

        Word word7 = new Word("X7-hLipTyZY", R.string.barra_m1_8, R.string.musculo_1, "barra_m1_8.gif", R.string.barra_m1_8, "Ejer_1_Notas_8", "Ejer_1_Reps_8", "Ejer_1_Series_8", "Ejer_1_Peso_8");
        wordsList.add(word7);

        Word word8 = new Word("aQBhCmanBe8", R.string.barra_m1_9, R.string.musculo_1, "barra_m1_9.gif", R.string.barra_m1_9, "Ejer_1_Notas_9", "Ejer_1_Reps_9", "Ejer_1_Series_9", "Ejer_1_Peso_9");
        wordsList.add(word8);

        Word word9 = new Word("yeTtpNDL0k8", R.string.barra_m1_10, R.string.musculo_1, "barra_m1_10.gif", R.string.barra_m1_10, "Ejer_1_Notas_10", "Ejer_1_Reps_10", "Ejer_1_Series_10", "Ejer_1_Peso_10");
        wordsList.add(word9);

        Word word10 = new Word("QUvr8_RHHno", R.string.barra_m1_11, R.string.musculo_1, "barra_m1_11.gif", R.string.barra_m1_11, "Ejer_1_Notas_11", "Ejer_1_Reps_11", "Ejer_1_Series_11", "Ejer_1_Peso_11");
        wordsList.add(word10);

        Word word11 = new Word("CeYL8bJ9ev8", R.string.barra_m1_12, R.string.musculo_1, "barra_m1_12.gif", R.string.barra_m1_12, "Ejer_1_Notas_12", "Ejer_1_Reps_12", "Ejer_1_Series_12", "Ejer_1_Peso_12");
        wordsList.add(word11);

        Word word12 = new Word("MqrHz96JmvU", R.string.barra_m1_13, R.string.musculo_1, "barra_m1_13.gif", R.string.barra_m1_13, "Ejer_1_Notas_13", "Ejer_1_Reps_13", "Ejer_1_Series_13", "Ejer_1_Peso_13");
        wordsList.add(word12);

        Word word13 = new Word("GunhvoHyarM", R.string.barra_m1_14, R.string.musculo_1, "barra_m1_14.gif", R.string.barra_m1_14, "Ejer_1_Notas_14", "Ejer_1_Reps_14", "Ejer_1_Series_14", "Ejer_1_Peso_14");
        wordsList.add(word13);


        // Second group of 24 entries using the man_m1 resources. The resource numbering restarts
        // at 1 while the key suffix continues from 15, so index 14 pairs man_m1_1 with "_15".
        Word word14 = new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.musculo_1, "man_m1_1.gif", R.string.man_m1_1, "Ejer_1_Notas_15", "Ejer_1_Reps_15", "Ejer_1_Series_15", "Ejer_1_Peso_15");
        wordsList.add(word14);

        Word word15 = new Word("C91TAswn1yw", R.string.man_m1_2, R.string.musculo_1, "man_m1_2.gif", R.string.man_m1_2, "Ejer_1_Notas_16", "Ejer_1_Reps_16", "Ejer_1_Series_16", "Ejer_1_Peso_16");
        wordsList.add(word15);

        Word word16 = new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.musculo_1, "man_m1_3.gif", R.string.man_m1_3, "Ejer_1_Notas_17", "Ejer_1_Reps_17", "Ejer_1_Series_17", "Ejer_1_Peso_17");
        wordsList.add(word16);

        Word word17 = new Word("LIIHDA4dnPM", R.string.man_m1_4, R.string.musculo_1, "man_m1_4.gif", R.string.man_m1_4, "Ejer_1_Notas_18", "Ejer_1_Reps_18", "Ejer_1_Series_18", "Ejer_1_Peso_18");
        wordsList.add(word17);

        Word word18 = new Word("UhgmoSGxTGU", R.string.man_m1_5, R.string.musculo_1, "man_m1_5.gif", R.string.man_m1_5, "Ejer_1_Notas_19", "Ejer_1_Reps_19", "Ejer_1_Series_19", "Ejer_1_Peso_19");
        wordsList.add(word18);

        Word word19 = new Word("JRznLO1mc4g", R.string.man_m1_6, R.string.musculo_1, "man_m1_6.gif", R.string.man_m1_6, "Ejer_1_Notas_20", "Ejer_1_Reps_20", "Ejer_1_Series_20", "Ejer_1_Peso_20");
        wordsList.add(word19);

        Word word20 = new Word("tS0dRJl1nf0", R.string.man_m1_7, R.string.musculo_1, "man_m1_7.gif", R.string.man_m1_7, "Ejer_1_Notas_21", "Ejer_1_Reps_21", "Ejer_1_Series_21", "Ejer_1_Peso_21");
        wordsList.add(word20);

        Word word21 = new Word("92NOG_GGx1Y", R.string.man_m1_8, R.string.musculo_1, "man_m1_8.gif", R.string.man_m1_8, "Ejer_1_Notas_22", "Ejer_1_Reps_22", "Ejer_1_Series_22", "Ejer_1_Peso_22");
        wordsList.add(word21);

        Word word22 = new Word("WM1nN6uSt4g", R.string.man_m1_9, R.string.musculo_1, "man_m1_9.gif", R.string.man_m1_9, "Ejer_1_Notas_23", "Ejer_1_Reps_23", "Ejer_1_Series_23", "Ejer_1_Peso_23");
        wordsList.add(word22);

        Word word23 = new Word("TwToX4YGBKE", R.string.man_m1_10, R.string.musculo_1, "man_m1_10.gif", R.string.man_m1_10, "Ejer_1_Notas_24", "Ejer_1_Reps_24", "Ejer_1_Series_24", "Ejer_1_Peso_24");
        wordsList.add(word23);

        Word word24 = new Word("CSXlPg6IsDA", R.string.man_m1_11, R.string.musculo_1, "man_m1_11.gif", R.string.man_m1_11, "Ejer_1_Notas_25", "Ejer_1_Reps_25", "Ejer_1_Series_25", "Ejer_1_Peso_25");
        wordsList.add(word24);

        Word word25 = new Word("Yfh7n6wZ_3E", R.string.man_m1_12, R.string.musculo_1, "man_m1_12.gif", R.string.man_m1_12, "Ejer_1_Notas_26", "Ejer_1_Reps_26", "Ejer_1_Series_26", "Ejer_1_Peso_26");
        wordsList.add(word25);

        Word word26 = new Word("_5xZhFbqhFc", R.string.man_m1_13, R.string.musculo_1, "man_m1_13.gif", R.string.man_m1_13, "Ejer_1_Notas_27", "Ejer_1_Reps_27", "Ejer_1_Series_27", "Ejer_1_Peso_27");
        wordsList.add(word26);

        Word word27 = new Word("9_gCahKMDBk", R.string.man_m1_14, R.string.musculo_1, "man_m1_14.gif", R.string.man_m1_14, "Ejer_1_Notas_28", "Ejer_1_Reps_28", "Ejer_1_Series_28", "Ejer_1_Peso_28");
        wordsList.add(word27);

        Word word28 = new Word("axIrwU0YqLM", R.string.man_m1_15, R.string.musculo_1, "man_m1_15.gif", R.string.man_m1_15, "Ejer_1_Notas_29", "Ejer_1_Reps_29", "Ejer_1_Series_29", "Ejer_1_Peso_29");
        wordsList.add(word28);

        Word word29 = new Word("9JRRe3zgWZE", R.string.man_m1_16, R.string.musculo_1, "man_m1_16.gif", R.string.man_m1_16, "Ejer_1_Notas_30", "Ejer_1_Reps_30", "Ejer_1_Series_30", "Ejer_1_Peso_30");
        wordsList.add(word29);

        Word word30 = new Word("58K28f4-86c", R.string.man_m1_17, R.string.musculo_1, "man_m1_17.gif", R.string.man_m1_17, "Ejer_1_Notas_31", "Ejer_1_Reps_31", "Ejer_1_Series_31", "Ejer_1_Peso_31");
        wordsList.add(word30);

        Word word31 = new Word("YyvDcFNbTws", R.string.man_m1_18, R.string.musculo_1, "man_m1_18.gif", R.string.man_m1_18, "Ejer_1_Notas_32", "Ejer_1_Reps_32", "Ejer_1_Series_32", "Ejer_1_Peso_32");
        wordsList.add(word31);

        Word word32 = new Word("5dAQ_XwELCI", R.string.man_m1_19, R.string.musculo_1, "man_m1_19.gif", R.string.man_m1_19, "Ejer_1_Notas_33", "Ejer_1_Reps_33", "Ejer_1_Series_33", "Ejer_1_Peso_33");
        wordsList.add(word32);

        Word word33 = new Word("P_jkzJaUPWI", R.string.man_m1_20, R.string.musculo_1, "man_m1_20.gif", R.string.man_m1_20, "Ejer_1_Notas_34", "Ejer_1_Reps_34", "Ejer_1_Series_34", "Ejer_1_Peso_34");
        wordsList.add(word33);

        Word word34 = new Word("HOXAjee0ASw", R.string.man_m1_21, R.string.musculo_1, "man_m1_21.gif", R.string.man_m1_21, "Ejer_1_Notas_35", "Ejer_1_Reps_35", "Ejer_1_Series_35", "Ejer_1_Peso_35");
        wordsList.add(word34);

        Word word35 = new Word("CPpeyvKxMZY", R.string.man_m1_22, R.string.musculo_1, "man_m1_22.gif", R.string.man_m1_22, "Ejer_1_Notas_36", "Ejer_1_Reps_36", "Ejer_1_Series_36", "Ejer_1_Peso_36");
        wordsList.add(word35);

        Word word36 = new Word("-ktsf2PhS5s", R.string.man_m1_23, R.string.musculo_1, "man_m1_23.gif", R.string.man_m1_23, "Ejer_1_Notas_37", "Ejer_1_Reps_37", "Ejer_1_Series_37", "Ejer_1_Peso_37");
        wordsList.add(word36);

        Word word37 = new Word("MbcGvCkS6js", R.string.man_m1_24, R.string.musculo_1, "man_m1_24.gif", R.string.man_m1_24, "Ejer_1_Notas_38", "Ejer_1_Reps_38", "Ejer_1_Series_38", "Ejer_1_Peso_38");
        // The final entry sits at index 37 with suffix 38. The grid therefore holds 14 entries
        // from the first group plus 24 from the second.
        wordsList.add(word37);

    }


    // You can choose to not call this method and just ignore the View.isPaused() state
    // if you allow your app to consume CPU cycles while the app is not in the foreground.
    @Override
    public void onResume() {
        // Paired with pause in onPause, so the banner only refreshes while this screen is in the
        // foreground.
        super.onResume();
        // The view is looked up in onCreate, so this check only matters if the layout has no view
        // with that ID.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //ADS
    // Set up the bottom Banner.
    private void setUpBottomBanner() {
        // Create the adRequest.
        AdRequest myRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load Adview with the ad request.
        mBottomBanner.loadAd(myRequest);

        // This sample attaches the AdListener to the AdView object.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading or closing the banner triggers no further
            // action in this activity.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }


    // Don't forget to call pause() and destroy() in onPause and onDestroy respectively.
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Stops banner refreshes while the screen is not visible. onResume resumes them.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        // The banner is released when the activity is destroyed and is not used afterwards. A new
        // instance of this screen looks up and loads its own banner in onCreate.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Subscribers get the main_pro menu resource. Only the case without the monthly flag
            // uses R.menu.main.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        // Returning true tells the framework to display the inflated menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        switch (item.getItemId()) {
            //noinspection SimplifiableIfStatement
            case R.id.action_share:
                // Sends a plain-text share through a chooser, so the user picks the target app
                // each time. Returning true marks the click as handled.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
                return true;
            case R.id.action_versiongold:
                // Opens the subscription screen. There is no return here, so control continues
                // through the checks below and ends with the superclass result.
                Intent mintent = new Intent(this, SubsActivity.class);
                startActivity(mintent);
        }
        switch (item.getItemId()) {
            case R.id.otrasapps:
                // ACTION_VIEW with a web URI opens whichever installed app handles that address,
                // such as a store app or a browser.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(
                        Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(goToMarket);

        }
        int id = item.getItemId();
        // The up arrow calls finish, which closes this screen and returns to whatever activity
        // sits below it on the back stack. It does not navigate to a declared parent activity.
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // IDs not matched above, including the subscription item after its launch, fall back to
        // the default AppCompatActivity handling.
        return super.onOptionsItemSelected(item);
    }
    //Interstitial
    private void requestNewInterstitial() {
        // Built the same way as the banner request in setUpBottomBanner. Every load, including the
        // one after each close, gets a new request object.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd returns at once and the ad arrives asynchronously. mInterstitialAd holds it until
        // show is called in itemClicked.
        mInterstitialAd.loadAd(adRequest);
    }

}
