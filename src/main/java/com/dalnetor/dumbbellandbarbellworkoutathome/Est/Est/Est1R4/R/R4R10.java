/*
 * Shows one stretching routine screen: a header with a level label, an exercise count and an
 * image, a single-column list of five exercises, and a bottom ad banner unless the monthly
 * subscription flag is stored. onCreate sets up the header, banner, toolbar and list, then fills
 * the list the adapter already holds. A tap on a row reaches itemClicked, which stores that
 * exercise in the "spWords" preferences file and starts DetailRAct. Subscription flags are read
 * from the "MyPrfDB" preferences file both for the banner and for choosing the options menu, and
 * the banner view follows the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R4.R;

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

import androidx.appcompat.app.ActionBar;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the adapter as its click listener in onCreate, so row positions arrive in
 * itemClicked.
 */
public class R4R10 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Given to the ad request builder so that the matching device gets test ads rather than live
     * ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level, t_nEjercicios;

    private Context mContext;

    /**
     * Shared with the adapter and indexed by row position in itemClicked, so the order of
     * additions is the order of rows.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Opened on "spWords" and used only to pass the tapped exercise on, apart from the "MyPrfDB"
     * subscription file.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;

    private AdView mBottomBanner;

    //Subscripción
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; the application context yields the same file from any activity.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // Missing keys read as false, so no stored purchase means the free path.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit is synchronous and its success result is dropped.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    //Fin Subscripción

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est1_rutina_4);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Fixed label matching the five entries added in prepareWordsList; it must be kept in step
        // by hand.
        t_nEjercicios.setText("5");

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_4);

        // Only the monthly flag decides here: true hides the banner and the nested biyearly and
        // yearly checks only repeat that, false loads an ad whatever the other two flags hold.
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //Subscripción
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //hide ads in main screen
            mBottomBanner.setVisibility(View.GONE);

            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //hide ads in main screen
                mBottomBanner.setVisibility(View.GONE);

                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //hide ads in main screen
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();  //Si el usuario no es premium se muestra el banner
        }
        //Fin Subscripción


        mToolBar = findViewById(R.id.toolbar);
        // ab is dereferenced without a null check, so the toolbar has to become the action bar
        // first.
        setSupportActionBar(mToolBar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Unlike the header label and image, the title uses its own routine string.
        ab.setTitle(R.string.rutinas10);

        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is created over an empty list, which prepareWordsList fills at the end of
        // onCreate before any layout happens.
        mRecyclerAdapter=new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Span count 1 lays the rows out as one vertical column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //add data
        prepareWordsList();
    }

    //AdapterEstiramientos.ClickListener
    @Override
    public void itemClicked(View view, int position) {
        // The adapter position indexes wordsList directly, which holds because each entry produces
        // one row.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap rewrites the same keys, replacing whatever an earlier tap stored.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // commit blocks until written, so the values are stored before DetailRAct is launched.
        mEditor.commit();

        // Nothing is put in the intent; the exercise is passed only through "spWords".
        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    //add data
    private void prepareWordsList() {

        // ********* ESTIRAMIENTOS *********//
        Word word = new Word("sp28oU5Iiac",R.string.est_41,R.string.est_41,"est_41.gif", R.string.hint_secs, "15", R.string.hint_series, "3");
        // Arguments are a string key, two string resources, a gif file name, the seconds hint with
        // "15" and the series hint with a count; every entry in this routine uses 3.
        wordsList.add(word);

        word = new Word("V5vSCrZca9A",R.string.est_12,R.string.est_12,"est_12.gif",R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0",R.string.est_16,R.string.est_16,"est_16.gif",R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("l_7_rmnNufQ",R.string.est_20,R.string.est_20,"est_20.gif",R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("CpBV6pFicXs",R.string.est_44,R.string.est_44,"est_44.gif",R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // As with the banner, only the monthly flag selects main_pro, else main; returning true
        // shows the menu.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);   // R.menu.main_pro

            if( getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);   // R.menu.main_pro

                if( getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu);   // R.menu.main_pro
                }
            }
        }else{
            getMenuInflater().inflate(R.menu.main, menu);   // R.menu.main
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // Shares the store link as plain text via a chooser and consumes the event.
        if (id == R.id.action_share) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "Share with"));
            return true;
        }

        //Subscripción
        if (id == R.id.action_versiongold) {
            Intent spInt = new Intent(this, SubsActivity.class);
            startActivity(spInt);
        }
        //Fin Subscripción

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the developer's store page in whichever app handles the link.
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        //Esto es para regresar del actionBar
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // The up arrow acts as back, returning to the previous screen.
            onBackPressed();
            return true;
        }

        // Anything not consumed above falls to default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner(){
        // Tagged with DEVICE_ID so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty and add no behavior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }

            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs even for subscribers, whose banner is hidden and never loaded; the check only
        // covers a layout without the view.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            // Pauses the ad view while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            // Frees the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
