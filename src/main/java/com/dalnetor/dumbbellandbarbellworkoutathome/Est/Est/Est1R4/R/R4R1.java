/*
 * Shows one stretching routine screen: a header with a level label, an exercise count and an
 * image, a single-column list of five exercises, and a bottom ad banner unless the monthly
 * subscription flag is stored. onCreate builds the views and then fills the list the adapter was
 * given. Tapping a row calls itemClicked, which copies that exercise's fields into the "spWords"
 * preferences file and opens DetailRAct. Subscription flags come from a separate "MyPrfDB"
 * preferences file and decide both the banner and which options menu is inflated. The banner view
 * follows the activity's resume, pause and destroy calls.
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
 * The activity registers itself on the adapter in onCreate, so row taps arrive in itemClicked with
 * a position into wordsList.
 */
public class R4R1 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    /**
     * Passed to the ad request builder so that the matching device is served test ads instead of
     * live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level, t_nEjercicios;

    private Context mContext;

    /**
     * The same list object is handed to the adapter, and itemClicked indexes it by row position,
     * so its order must match the displayed rows.
     */
    private List<Word> wordsList;

    AdapterEstiramientos mRecyclerAdapter;

    private RecyclerView mRecyclerView;

    /**
     * Opened on "spWords" in onCreate and used only to pass the tapped exercise on; it is a
     * different file from the "MyPrfDB" subscription file.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;

    private AdView mBottomBanner;

    //Subscripción
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, and the application context gives the same file to any activity
        // that asks.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never stored reads as false, so a user with no saved purchase is treated
        // as free.
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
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
        // Hard-coded count that matches the five entries added in prepareWordsList; it has to be
        // changed by hand if that list changes.
        t_nEjercicios.setText("5");

        // Looked up before the subscription check because both branches use it. Only the monthly
        // flag decides: when true the banner is hidden and the biyearly and yearly checks just
        // repeat the hiding, when false the ad is loaded whatever the other two flags hold.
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
            // setUpBottomBanner relies on mBottomBanner having been assigned above.
            setUpBottomBanner();  //Si el usuario no es premium se muestra el banner
        }
        //Fin Subscripción


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est1_rutina_4);

        mToolBar = findViewById(R.id.toolbar);
        // ab is used below without a null check, so the toolbar must be installed as the action
        // bar before getSupportActionBar is called.
        setSupportActionBar(mToolBar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(R.string.rutinas1);

        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter starts with an empty list; prepareWordsList fills it at the end of onCreate,
        // before the first layout pass.
        mRecyclerAdapter=new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 makes the grid a single vertical column.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this,1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        //add data
        prepareWordsList();
    }

    //AdapterEstiramientos.ClickListener
    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and is used directly as an index, relying on one row per
        // list entry.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Every tap writes the same keys, so each tap overwrites the values of the previous one.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // commit blocks until the values are stored, so they are in place before the next activity
        // is started.
        mEditor.commit();

        // No extras are attached; the chosen exercise travels only through the "spWords"
        // preferences.
        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    //add data
    private void prepareWordsList() {

        // ********* ESTIRAMIENTOS *********//
        Word word = new Word("7e3JrYVCCVI",R.string.est_13,R.string.est_13,"est_13.gif", R.string.hint_secs, "15", R.string.hint_series, "4");
        // Each Word gets a string key, two string resources, a gif file name, the seconds hint
        // paired with "15" and the series hint paired with a count; in list order the counts are
        // 4, 3, 4, 2 and 4.
        wordsList.add(word);

        word = new Word("xW8eKwn_tbY",R.string.est_14,R.string.est_14,"est_14.gif",R.string.hint_secs, "15", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("nbjVR-l42RY",R.string.est_15,R.string.est_15,"est_15.gif",R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

        word = new Word("odv9Dx2dkv0",R.string.est_16,R.string.est_16,"est_16.gif",R.string.hint_secs, "15", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("l_7_rmnNufQ",R.string.est_20,R.string.est_20,"est_20.gif",R.string.hint_secs, "15", R.string.hint_series, "4");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same rule as the banner: the monthly flag alone selects main_pro, otherwise main is
        // inflated; returning true makes the menu show.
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

        // Sends the store link as plain text through a system chooser and consumes the event.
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
            // Opens the developer's store page in whatever app handles the link.
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }

        //Esto es para regresar del actionBar
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // The up arrow enabled in onCreate behaves like the back button here, returning to the
            // previous screen.
            onBackPressed();
            return true;
        }

        // Ids not consumed above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner(){
        // The request is built with DEVICE_ID so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so the listener does not change behavior.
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
        // The null check only guards against a layout without the banner view; resume is still
        // called for subscribers, whose banner was hidden and never loaded.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            // Pauses the ad view while the activity is in the background.
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            // Releases the ad view once the activity is finished.
            mBottomBanner.destroy();
        }
    }
}
