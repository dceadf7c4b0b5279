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
 * Ejercicio1Activity with the title and exercises left to a subclass, for the muscle screens
 * Ejercicio3/4/5/7Activity. Two-column grid of exercise cards. Tapping one hands its data to
 * WordActivity through the "spWords" preferences. Ads appear unless the monthlyId subscription
 * flag is saved as true.
 */
public abstract class EjercicioBaseActivity extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    private RecyclerView mRecyclerView;
    RecyclerAdapter mRecyclerAdapter;
    private Toolbar mToolBar;
    private ArrayList<Pair> piecesAndButtons = new ArrayList<>();

    //For Pref
    public static final String PREF_FILE = "MyPrfDB";
    private Context mContext;

    /* SubscribeActivity Pref */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The subscription flags are read from this file by the
        // key constants defined in SubsActivity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so ads and the non-pro menu stay in place
        // until a flag is stored as true.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() blocks until the value is written, so a read right after sees it.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    protected List<Word> wordsList;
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
        setContentView(R.layout.activity_ejercicio_gym);

        //ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        // The ad unit id has to be set before any loadAd call on the interstitial.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // Loading a new ad whenever one is closed keeps one ready for the next tap. The listener
        // is attached before the first request so that request is covered too.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);

        // The first interstitial is requested at creation, before any card can be tapped.
        requestNewInterstitial();


        // SharedPreferences
        mSharedPreferences = getSharedPreferences("spWords", 0);

        // Init Toolbar
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // Not null here, because the toolbar was just installed as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Adding Title
        getSupportActionBar().setTitle(getTitulo());

        wordsList = new ArrayList<>();

        // Init RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty. prepareWordsList fills it at the
        // end of onCreate.
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two cards per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Preparing data
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position indexes wordsList directly, so the order of adds in prepareWordsList
        // decides which exercise each card opens.
        Word word = wordsList.get(position);
        int soundId = word.getWord();
        int imageId = word.getPartOfSpeech();
        String gif = word.getGif();
        int textId = word.getTexto();
        String video = word.getVideo();
        String notas = word.getNotas();
        String reps = word.getReps();
        String series = word.getSeries();
        String peso = word.getPeso();

        // Every tap overwrites the same keys, so "spWords" only ever holds the last tapped
        // exercise. commit() writes synchronously, so the values are stored before WordActivity is
        // started below.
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
        mEditor.commit();

        Intent mIntent = new Intent(getApplication(), WordActivity.class);
        startActivity(mIntent);

        //Interstitial
        //Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                }
            }
        }else {
            // The interstitial is shown only when the monthlyId flag is false. The inner biyearly
            // and yearly checks do nothing either way. It is shown after WordActivity has been
            // started.
            mInterstitialAd.show();
        }
    }

    /**
     * The screen's title (its muscle).
     */
    protected abstract int getTitulo();

    /**
     * Adds the screen's exercises to wordsList, in grid order.
     */
    protected abstract void prepareWordsList();


    // You can choose to not call this method and just ignore the View.isPaused() state
    // if you allow your app to consume CPU cycles while the app is not in the foreground.
    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner even when it is hidden, as long as the view was found in
        // the layout.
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
            // Pauses banner activity while the screen is not in the foreground.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Subscribe
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The menu follows the same monthlyId flag as the banner: main_pro when it is true,
            // main otherwise.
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
                // Plain-text share of the app's store page through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
                return true;
            // This case has no return, so control goes on to the checks below and ends in
            // super.onOptionsItemSelected.
            case R.id.action_versiongold:
                Intent mintent = new Intent(this, SubsActivity.class);
                startActivity(mintent);
        }
        switch (item.getItemId()) {
            case R.id.otrasapps:
                // Opens the developer's store page. There is no return here either, so control
                // continues to the home check.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(
                        Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
                startActivity(goToMarket);

        }
        int id = item.getItemId();
        // Up closes this screen directly instead of relying on a parent activity declared in the
        // manifest.
        if (id == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    //Interstitial
    private void requestNewInterstitial() {
        // Requests from the registered test device get test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
