/*
 * Builds a two-column grid of exercise cards: onCreate sets up the banner, interstitial, toolbar
 * and RecyclerView, and then a subclass supplies the title through getTitulo and the entries
 * through prepareWordsList. A tap copies the tapped Word's fields into the "spWords" preferences,
 * starts WordActivity, and shows the interstitial unless the monthlyId subscription flag is true.
 * Menu handling goes to createMenu and menuItemSelected.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.EjerNoEqp;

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
public abstract class EjerBaseAct extends ClsAds implements RecyclerAdapter.ClickListener {

    RecyclerAdapter mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Filled by the subclass in prepareWordsList and indexed by itemClicked with the adapter
     * position.
     */
    protected List<Word> wordsList;
    private Toolbar mToolBar;
    /**
     * The "spWords" file, opened in onCreate with mode 0 (MODE_PRIVATE).
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ejercicio_gym);


        //Bottom banner
        // The banner is loaded only for users without the monthly flag. For subscribers it
        // stays hidden and is never requested.
        setUpBannerNested();

        // Prepare an Interstitial Ad Listener
        setUpInterstitial(R.string.interstitial_ad_unit_id);

        // Shared preferences for Words

        mSharedPreferences = getSharedPreferences("spWords", 0);

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar just set, which is why these calls come after
        // setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getTitulo());

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new RecyclerAdapter(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // With two columns, entry n lands in row n / 2, column n % 2; entry 5 is row 2, column 1.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // This runs last, after the adapter, listener and layout manager are in place; subclasses
        // add their entries to wordsList here.
        prepareWordsList();



    }


    @Override
    public void itemClicked(View view, int position) {

        // position must be a valid index into wordsList, or get throws IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int wo = word.getWord();
        int pos = word.getPartOfSpeech();
        String gif = word.getGif();
        int des = word.getTexto();
        String vid = word.getVideo();

        mEditor = mSharedPreferences.edit();
        mEditor.putInt("word", wo);
        // The key "pos" holds the Word's partOfSpeech id, not the tapped position.
        mEditor.putInt("pos", pos);
        mEditor.putString("gif", gif);
        mEditor.putInt("texto", des);
        mEditor.putString("video", vid);
        // commit writes synchronously, so all five keys are stored before WordActivity is started
        // below.
        mEditor.commit();

        startActivity(new Intent(getApplication(), WordActivity.class));

        // With monthlyId true, nothing below makes an ad call, whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                }
            }

        } else {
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

        return createMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The third argument is true here, while EjercicioBaseActivity passes false for the same
        // call.
        return menuItemSelected(item, "https://play.google.com/store/apps/dev?id=1000000000000000000", true);
    }


}
