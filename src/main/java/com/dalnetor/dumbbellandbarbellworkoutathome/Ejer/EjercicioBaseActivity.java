package com.dalnetor.dumbbellandbarbellworkoutathome.Ejer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.ClsAds;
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
public abstract class EjercicioBaseActivity extends ClsAds implements RecyclerAdapter.ClickListener {

    private RecyclerView mRecyclerView;
    RecyclerAdapter mRecyclerAdapter;
    private Toolbar mToolBar;
    protected List<Word> wordsList;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);

        //ADS
        //Subscribe
        setUpBannerNested();

        setUpInterstitial(R.string.interstitial_ad_unit_id);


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
            showInterstitial();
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


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Subscribe
        // The menu follows the same monthlyId flag as the banner: main_pro when it is true,
        // main otherwise.
        return createMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // otrasapps opens the developer's store page. Up closes this screen directly instead of
        // relying on a parent activity declared in the manifest.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=6714107968326890021", false);
    }

}
