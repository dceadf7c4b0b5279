package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.adapter.RecyclerAdapter;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.model.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp.wordActivity.WordActivity;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Ejer4Act with the title and exercises left to a subclass, for the muscle screens
 * Ejer1/2/3/5/6/7/8Act.
 */
public abstract class EjerBaseAct extends AppCompatActivity implements RecyclerAdapter.ClickListener {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    RecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    protected List<Word> wordsList;
    private Toolbar mToolBar;
    private AdView mBottomBanner;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;




    /**
     * This file holds the subscription flags, keyed by the ids from SubsActivity. It is a separate
     * file from the per-exercise "spWords".
     */
    public static final String PREF_FILE = "MyPrfDB";
    //  Issubscribed.

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The application context opens the same file as the activity
        // would.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit() blocks until the flag is written, so a read right after this call sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }





    private ArrayList<Pair> piecesAndButtons = new ArrayList<Pair>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);


        //Bottom banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Verify if the user is premium or not.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);


            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            // The banner is loaded only for users without the monthly flag. For subscribers it
            // stays hidden and is never requested.
            setUpBottomBanner();
        }

        // Prepare an Interstitial Ad Listener

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // An interstitial can be shown only once per load, so a new one is requested each time it
        // is closed. This keeps an ad ready for the next click.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
          requestNewInterstitial();

            }
        });
        // The first interstitial is requested at start-up so one can be ready by the first tap.
        requestNewInterstitial();









        // Shared preferences for Words

        mSharedPreferences = getSharedPreferences("spWords", 0);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitulo());

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Two columns. setHasFixedSize assumes item changes never resize the RecyclerView itself.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();



    }
    private void requestNewInterstitial() {
        //DEVICE_ID for ads testing
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }






    @Override
    public void itemClicked(View view, int position) {

        // The position indexes wordsList directly, so the adapter must show wordsList in the same
        // order it was filled.
        Word word = wordsList.get(position);
        int wo = word.getWord();
        int pos = word.getPartOfSpeech();
        String gif = word.getGif();
        int des = word.getTexto();
        String vid = word.getVideo();

        // The chosen exercise is handed over through the "spWords" file, not through Intent
        // extras. Any reader of that file must use these same keys.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wo);
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", des);
        mEditor.putString("video", vid);
        // commit() writes synchronously, so the values are stored before the next activity is
        // started.
        mEditor.commit();

        startActivity(new Intent(getApplication(), WordActivity.class));

        // Only the monthly flag decides here; when it is false the interstitial is shown, and the
        // nested biyearly and yearly checks change nothing.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                }
            }

        } else {
            // The interstitial opens on top of the exercise screen that was just started.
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


    //Method to setup bottom banner
    private void setUpBottomBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }





    @Override
    public void onResume() {
        super.onResume();
        // The AdView is looked up in onCreate, and these calls keep its loading and refresh in
        // step with the activity lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Subscribers get the main_pro menu and everyone else gets main. The choice rests on the
        // monthly flag, read when the menu is created.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);


                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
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


        // Handle item selection
        switch (item.getItemId()) {
            // Shares the store listing as plain text through the system chooser.
            case R.id.action_share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;




            // This case and the next fall out of the switch through break. They then reach the
            // home check and the super call instead of returning true.
            case R.id.action_versiongold:
                Intent SubsIntent = new Intent(this, SubsActivity.class);
                startActivity(SubsIntent);
                break;



            case R.id.otrasapps:
                Intent otherappsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=1000000000000000000"));
                startActivity(otherappsIntent);
                break;


        }
        // The toolbar Up arrow acts like the back button, returning to the previous screen rather
        // than a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
