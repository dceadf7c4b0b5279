package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One routine or day screen: the list of its exercises (activity_rutinas_ejercicios), written line
 * for line as the existing ones (R1M1Activity and its siblings). A subclass gives only its data:
 * toolbar title, level text and header image through the constructor, and its exercises in
 * prepareWordsList. A tap stores the exercise in "spWords" and opens DetailRAct.
 */
public abstract class RutinaEjerciciosActivity extends AppCompatActivity implements AdapterRutina.ClickListener {

    TextView t_level;
    TextView t_nEjercicios;
    private AdView mBottomBanner;
    protected List<Word> wordsList;
    private RecyclerView mRecyclerView;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;
    private Context mContext;

    private final int titulo;
    private final int level;
    private final int image;

    /**
     * This file stores the subscription flags read by getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Set the instance of the Adapter
    AdapterRutina mRecyclerAdapter;

    /**
     * titulo is the toolbar title and level the text beside the count (R.string ids); image is the
     * header drawable.
     */
    protected RutinaEjerciciosActivity(int titulo, int level, int image) {
        this.titulo = titulo;
        this.level = level;
        this.image = image;
    }

    /**
     * Adds the exercises to wordsList, in display order.
     */
    protected abstract void prepareWordsList();

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key returns false, so the ad path is the default.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeStatus) {
        return getPreferenceObject().getBoolean(subscribeStatus, false);
    }

    public void saveSubscribeItemValueToPref(String name, boolean value) {
        getPreferenceEditObject().putBoolean(name, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only a true monthlyId flag skips loading the ad and hides the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        else {


            setUpBottomBanner();
        }

        ImageView imageView = findViewById(R.id.image);

        imageView.setImageResource(image);

        mToolBar = findViewById(R.id.toolbar);

        setSupportActionBar(mToolBar);
        // This call needs setSupportActionBar to have run first, or the action bar is null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(titulo);

        // Separate from PREF_FILE. This file holds the last selected exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);

        //Pass the context and dataset to the adapter
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        //The RecyclerView size does not depend on its content
        mRecyclerView.setHasFixedSize(true);

        //Set the listener of the Adapter
        mRecyclerAdapter.setListener(this);

        //Use the default ItemAnimator class for animation (only for adding and removing items)
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Set the LayoutManager for the recyclerView
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        //Set the Adapter for the recyclerView
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();

        t_level = findViewById(R.id.t_level);
        t_level.setText(level);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count follows the entries prepareWordsList has added.
        t_nEjercicios.setText(String.valueOf(wordsList.size()));
    }

    @Override
    public void itemClicked(View view, int position) {

        // position maps straight into wordsList in the order prepareWordsList adds entries.
        Word word = wordsList.get(position);

        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // The same keys are overwritten on each tap. commit() completes the write before
        // DetailRAct is started.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // A true monthlyId flag gives main_pro, any other state gives main.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            getMenuInflater().inflate(R.menu.main_pro, menu);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        }

        else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Only the share and home branches return early. The other matched items still reach
        // super.onOptionsItemSelected.
        final int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {


            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(intent, "Share with"));

            return true;
        }

        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);

        }
        // The Up arrow just finishes this screen.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    //---------------------------------------------------------------------------------
    //Inicio cargado de anuncios
    //---------------------------------------------------------------------------------

    private void setUpBottomBanner(){

        final AdRequest adRequestGold = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Cargamos el anuncio
        mBottomBanner.loadAd(adRequestGold);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /** Called when leaving the activity */
    @Override
    protected void onPause() {

        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {

        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
