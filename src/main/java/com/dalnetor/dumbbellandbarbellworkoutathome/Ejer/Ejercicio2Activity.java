/*
 * Shows one muscle group's exercises as a two-column grid and hands the tapped exercise to
 * WordActivity through shared preferences. Subscription flags stored as booleans in the MyPrfDB
 * preference file decide whether the bottom banner and interstitial ads appear and whether the
 * main or main_pro menu is inflated. onCreate loads ads, wires the toolbar and RecyclerView, then
 * fills wordsList. itemClicked reads from that list by position. Lifecycle callbacks forward
 * pause, resume and destroy to the banner.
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
 * with the cell's adapter position.
 */
public class Ejercicio2Activity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    /**
     * Opened in onCreate on the "spWords" file; itemClicked writes the selected exercise's fields
     * here before starting WordActivity.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private ArrayList<Pair> piecesAndButtons = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Toolbar mToolBar;
    /**
     * Recreated from mSharedPreferences on every click rather than kept open between clicks.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * Filled once by prepareWordsList. Its order defines which exercise each grid position opens,
     * because itemClicked indexes it directly with the adapter position.
     */
    private List<Word> wordsList;
    RecyclerAdapter mRecyclerAdapter;
    /**
     * Passed to addTestDevice in both the banner and interstitial requests, so this device is
     * registered as a test device for those ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Preference file that holds subscription flags, keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. The application context is used, so the same file is
     * returned whichever activity calls this.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never written, so a device with no stored record counts as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * Uses commit, which writes synchronously, so a read that follows this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String productId,boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);

        // The banner is always looked up, even for subscribers, so the lifecycle methods below
        // find a non-null view either way.
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden,
        // whatever the biyearly and yearly flags hold. When it is false the banner is loaded and
        // the other two flags are not read.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // Closing an interstitial immediately starts loading the next one, so a later tap can show
        // a fresh ad. The listener is set before the first load so that no close event is missed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

        // A separate private file from PREF_FILE. It carries only the selected exercise's data
        // from itemClicked to WordActivity.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow set here produces the android.R.id.home item handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.musculo_2);
        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 2 lays the exercises out two per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Entries are added after setAdapter. itemClicked only reads from wordsList, so positions
        // stay valid as long as nothing else reorders the list.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Position is used as a direct index. For example, position 17 returns word17, the first
        // man_m2 entry, whose key strings end in _18.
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

        // Every key is overwritten on each click, so the store always describes only the most
        // recent selection.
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

        // commit writes synchronously, so the values are stored before startActivity runs below.
        mEditor.commit();
        // WordActivity is started before the interstitial is shown, so the ad appears over the
        // newly opened exercise screen.
        startActivity(new Intent(getApplication(), WordActivity.class));

            // As in onCreate, only the monthly flag matters here. When it is true no ad is shown.
            // When it is false, show is called on the interstitial that requestNewInterstitial
            // last loaded.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){

                    }
                }
            }else{
                mInterstitialAd.show();
            }
    }

    /**
     * Builds 29 exercises, occupying positions 0 to 28. The first 17 use barra_m2 resources and
     * the last 12 use man_m2 resources. Each entry passes a string code, the same R.string entry
     * twice, the musculo_2 title and a gif file name, followed by four key strings. Those key
     * strings are numbered from 1 upward in list order, so the entry at position p carries number
     * p+1.
     */
    private void prepareWordsList() {
        // The first entry, at position 0, carries key strings numbered 1.
        Word word = new Word( "yrEfR4WEiRk", R.string.barra_m2_1, R.string.musculo_2, "barra_m2_1.gif",
                R.string.barra_m2_1, "Ejer_2_Notas_1", "Ejer_2_Reps_1", "Ejer_2_Series_1", "Ejer_2_Peso_1");
        wordsList.add(word);
        Word word1 = new Word( "MEdbLbPm65E", R.string.barra_m2_2, R.string.musculo_2, "barra_m2_2.gif",
                R.string.barra_m2_2, "Ejer_2_Notas_2", "Ejer_2_Reps_2", "Ejer_2_Series_2", "Ejer_2_Peso_2");
        wordsList.add(word1);
        Word word2 = new Word( "HTWaWHZBueY", R.string.barra_m2_3, R.string.musculo_2, "barra_m2_3.gif",
                R.string.barra_m2_3, "Ejer_2_Notas_3", "Ejer_2_Reps_3", "Ejer_2_Series_3", "Ejer_2_Peso_3");
        wordsList.add(word2);
        Word word3 = new Word( "lnQN-X_h2qE", R.string.barra_m2_4, R.string.musculo_2, "barra_m2_4.gif",
                R.string.barra_m2_4, "Ejer_2_Notas_4", "Ejer_2_Reps_4", "Ejer_2_Series_4", "Ejer_2_Peso_4");
        wordsList.add(word3);
        Word word4 = new Word( "2e77cHGVTAk", R.string.barra_m2_5, R.string.musculo_2, "barra_m2_5.gif",
                R.string.barra_m2_5, "Ejer_2_Notas_5", "Ejer_2_Reps_5", "Ejer_2_Series_5", "Ejer_2_Peso_5");
        wordsList.add(word4);
        Word word5 = new Word( "5HB0bc4sGpQ", R.string.barra_m2_6, R.string.musculo_2, "barra_m2_6.gif",
                R.string.barra_m2_6, "Ejer_2_Notas_6", "Ejer_2_Reps_6", "Ejer_2_Series_6", "Ejer_2_Peso_6");
        wordsList.add(word5);
        Word word6 = new Word( "vrF4ay46-Mu", R.string.barra_m2_7, R.string.musculo_2, "barra_m2_7.gif",
                R.string.barra_m2_7, "Ejer_2_Notas_7", "Ejer_2_Reps_7", "Ejer_2_Series_7", "Ejer_2_Peso_7");
        wordsList.add(word6);
        Word word7 = new Word( "4O2HCJJOR-8", R.string.barra_m2_8, R.string.musculo_2, "barra_m2_8.gif",
                R.string.barra_m2_8, "Ejer_2_Notas_8", "Ejer_2_Reps_8", "Ejer_2_Series_8", "Ejer_2_Peso_8");
        wordsList.add(word7);
        Word word8 = new Word( "hd8D9jtXcjM", R.string.barra_m2_9, R.string.musculo_2, "barra_m2_9.gif",
                R.string.barra_m2_9, "Ejer_2_Notas_9", "Ejer_2_Reps_9", "Ejer_2_Series_9", "Ejer_2_Peso_9");
        wordsList.add(word8);
        Word word9 = new Word( "E_YTRdNN9Z8", R.string.barra_m2_10, R.string.musculo_2, "barra_m2_10.gif",
                R.string.barra_m2_10, "Ejer_2_Notas_10", "Ejer_2_Reps_10", "Ejer_2_Series_10", "Ejer_2_Peso_10");
        wordsList.add(word9);
        Word word10 = new Word( "bDDU_LW7VSY", R.string.barra_m2_11, R.string.musculo_2, "barra_m2_11.gif",
                R.string.barra_m2_11, "Ejer_2_Notas_11", "Ejer_2_Reps_11", "Ejer_2_Series_11", "Ejer_2_Peso_11");
        wordsList.add(word10);
        Word word11 = new Word( "o9Fhu6_0WL0", R.string.barra_m2_12, R.string.musculo_2, "barra_m2_12.gif",
                R.string.barra_m2_12, "Ejer_2_Notas_12", "Ejer_2_Reps_12", "Ejer_2_Series_12", "Ejer_2_Peso_12");
        wordsList.add(word11);
        Word word12 = new Word( "mfqmVqwO5Fc", R.string.barra_m2_13, R.string.musculo_2, "barra_m2_13.gif",
                R.string.barra_m2_13, "Ejer_2_Notas_13", "Ejer_2_Reps_13", "Ejer_2_Series_13", "Ejer_2_Peso_13");
        wordsList.add(word12);
        Word word13 = new Word( "UGyjDScpfEQ", R.string.barra_m2_14, R.string.musculo_2, "barra_m2_14.gif",
                R.string.barra_m2_14, "Ejer_2_Notas_14", "Ejer_2_Reps_14", "Ejer_2_Series_14", "Ejer_2_Peso_14");
        wordsList.add(word13);
        Word word14 = new Word( "MJ56DT34U64", R.string.barra_m2_15, R.string.musculo_2, "barra_m2_15.gif",
                R.string.barra_m2_15, "Ejer_2_Notas_15", "Ejer_2_Reps_15", "Ejer_2_Series_15", "Ejer_2_Peso_15");
        wordsList.add(word14);
        Word word15 = new Word( "9voe7CGzD5M", R.string.barra_m2_16, R.string.musculo_2, "barra_m2_16.gif",
                R.string.barra_m2_16, "Ejer_2_Notas_16", "Ejer_2_Reps_16", "Ejer_2_Series_16", "Ejer_2_Peso_16");
        wordsList.add(word15);
        Word word16 = new Word( "bH4BnTbBrf0", R.string.barra_m2_17, R.string.musculo_2, "barra_m2_17.gif",
                R.string.barra_m2_17, "Ejer_2_Notas_17", "Ejer_2_Reps_17", "Ejer_2_Series_17", "Ejer_2_Peso_17");
        wordsList.add(word16);
        // The man_m2 entries start here at position 17, and their key numbering continues from 18
        // rather than restarting at 1.
        Word word17 = new Word( "EsdA3JnQwq8", R.string.man_m2_1, R.string.musculo_2, "man_m2_1.gif",
                R.string.man_m2_1, "Ejer_2_Notas_18", "Ejer_2_Reps_18", "Ejer_2_Series_18", "Ejer_2_Peso_18");
        wordsList.add(word17);
        Word word18 = new Word( "Vy5iwRwEq6g", R.string.man_m2_2, R.string.musculo_2, "man_m2_2.gif",
                R.string.man_m2_2, "Ejer_2_Notas_19", "Ejer_2_Reps_19", "Ejer_2_Series_19", "Ejer_2_Peso_19");
        wordsList.add(word18);
        Word word19 = new Word( "IlJeJOsm86A", R.string.man_m2_3, R.string.musculo_2, "man_m2_3.gif",
                R.string.man_m2_3, "Ejer_2_Notas_20", "Ejer_2_Reps_20", "Ejer_2_Series_20", "Ejer_2_Peso_20");
        wordsList.add(word19);
        Word word20 = new Word( "7dN7GGlBHP4", R.string.man_m2_4, R.string.musculo_2, "man_m2_4.gif",
                R.string.man_m2_4, "Ejer_2_Notas_21", "Ejer_2_Reps_21", "Ejer_2_Series_21", "Ejer_2_Peso_21");
        wordsList.add(word20);
        Word word21 = new Word( "X7u6Itq9aTI", R.string.man_m2_5, R.string.musculo_2, "man_m2_5.gif",
                R.string.man_m2_5, "Ejer_2_Notas_22", "Ejer_2_Reps_22", "Ejer_2_Series_22", "Ejer_2_Peso_22");
        wordsList.add(word21);
        Word word22 = new Word( "OKmjt5j5oH4", R.string.man_m2_6, R.string.musculo_2, "man_m2_6.gif",
                R.string.man_m2_6, "Ejer_2_Notas_23", "Ejer_2_Reps_23", "Ejer_2_Series_23", "Ejer_2_Peso_23");
        wordsList.add(word22);
        Word word23 = new Word( "fnUEunWiv6Q", R.string.man_m2_7, R.string.musculo_2, "man_m2_7.gif",
                R.string.man_m2_7, "Ejer_2_Notas_24", "Ejer_2_Reps_24", "Ejer_2_Series_24", "Ejer_2_Peso_24");
        wordsList.add(word23);
        Word word24 = new Word( "UsZvVJwWlQw", R.string.man_m2_8, R.string.musculo_2, "man_m2_8,.gif",
                R.string.man_m2_8, "Ejer_2_Notas_25", "Ejer_2_Reps_25", "Ejer_2_Series_25", "Ejer_2_Peso_25");
        wordsList.add(word24);
        Word word25 = new Word( "ZtcHYLIKiho", R.string.man_m2_9, R.string.musculo_2, "man_m2_9,.gif",
                R.string.man_m2_9, "Ejer_2_Notas_26", "Ejer_2_Reps_26", "Ejer_2_Series_26", "Ejer_2_Peso_26");
        wordsList.add(word25);
        Word word26 = new Word( "2hZ3oA7mlIQ", R.string.man_m2_10, R.string.musculo_2, "man_m2_10.gif",
                R.string.man_m2_10, "Ejer_2_Notas_27", "Ejer_2_Reps_27", "Ejer_2_Series_27", "Ejer_2_Peso_27");
        wordsList.add(word26);
        Word word27= new Word( "CLnDaIuiq_0", R.string.man_m2_11, R.string.musculo_2, "man_m2_11.gif",
                R.string.man_m2_11, "Ejer_2_Notas_28", "Ejer_2_Reps_28", "Ejer_2_Series_28", "Ejer_2_Peso_28");
        wordsList.add(word27);
        Word word28= new Word( "DM-2AARcuBI", R.string.man_m2_12, R.string.musculo_2, "man_m2_12.gif",
                R.string.man_m2_12, "Ejer_2_Notas_29", "Ejer_2_Reps_29", "Ejer_2_Series_29", "Ejer_2_Peso_29");
        // The last entry sits at position 28, with key strings numbered 29.
        wordsList.add(word28);

    }
    /**
     * The banner is resumed whenever it exists, whether or not an ad was requested for it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /**
     * Loads an ad into the banner. This runs only when onCreate finds the monthly flag false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect beyond what the ad
        // view does itself.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }
    /**
     * Pausing the banner stops its ad activity while the activity is hidden. onResume undoes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /**
     * Releases the banner's resources. The view is not used after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Returning true makes the inflated menu visible. Subscribers get main_pro and everyone else
     * gets main, so the share, versiongold and otrasapps items exist only where the inflated menu
     * defines them.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Sends a fixed plain-text string through a chooser, letting the user pick the app that
        // receives it. The method returns true here, so no later check runs.
        if (id == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String texto = "https://play."+"google.com/sto" + "re/app" +"s/d"+"etails?id"+"=com.wo"+
                    "rldgymfitness.dum"+"bbell"+"andbarbellworkoutathome";
            intent.putExtra(Intent.EXTRA_TEXT, texto);
            startActivity(Intent.createChooser(intent, "Share with"));
            return true;
        }
        // Opens the subscription screen. This branch does not return, so control continues to the
        // home check and then to the superclass call.
        if( id == R.id.action_versiongold){
            Intent myIntent = new Intent(this, SubsActivity.class);
            startActivity(myIntent);
        }
        // Opens a browser view of a fixed address. Like the branch above, it falls through to the
        // remaining checks.
        if( id == R.id.otrasapps){
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(browserIntent);
        }



        // The up arrow enabled in onCreate arrives with this id. finish closes the activity, which
        // returns to the previous screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        // Items not handled above go to the superclass, which supplies the return value.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Builds a new request on every call and loads it into the single shared interstitial. It runs
     * once in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }






}
