/*
 * Shows a second fixed stretching routine as a single-column list of five exercises and opens a
 * detail screen for the one tapped. onCreate uses the monthly subscription flag in "MyPrfDB" to
 * either hide the bottom banner or load an ad, then sets up the toolbar and list and fills the
 * list last. A tap copies the chosen Word's fields into the "spWords" preferences and starts
 * DetailRAct with an intent that has no extras, so those stored values are how the selection
 * travels. The options menu and the banner's lifecycle follow the same pattern as onCreate, keyed
 * on the same flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est1R1.M4.R;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.DetailRAct;
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.Datos.Word;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.AdapterEstiramientos;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the adapter's click listener in onCreate, so row taps arrive in itemClicked.
 */
public class R9M4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;
    TextView t_level;
    TextView t_nEjercicios;

    private Context mContext;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences.Editor mEditor;
    /**
     * Points at "spWords" once onCreate runs; itemClicked writes the selected exercise through it.
     */
    private SharedPreferences mSharedPreferences;

    private RecyclerView mRecyclerView;
    /**
     * Positions in this list are the positions itemClicked receives.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;

    /**
     * Mode 0 equals MODE_PRIVATE; all subscription reads in this class go through this file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Same file as getPreferenceObject, so what this editor writes is what the getters read.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so with no stored flag the user is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Suscribe) {
        return getPreferenceObject().getBoolean(Suscribe, false);
    }

    /**
     * commit writes synchronously and its result is not checked.
     */
    public void saveSubscribeItemValueToPref(String Suscribe, boolean value) {
        getPreferenceEditObject().putBoolean(Suscribe, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        // The header text and image are the same resources R8M4 sets; "5" matches the five entries
        // added in prepareWordsList.
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("5");


        ImageView bodyF = (ImageView) findViewById(R.id.image);
        bodyF.setImageResource(R.drawable.est1_rutina_1);

        // Fetched before the branch below because both paths use it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        /* Si es Premium */
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // The outcome depends only on the monthly flag: true hides the banner regardless of
            // the other two flags, and false loads an ad.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // Only reached when the monthly flag is false.
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);


        // Works on the toolbar installed by setSupportActionBar just above; the up arrow enabled
        // here is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas9);

        // Kept separate from "MyPrfDB"; it holds only the fields of the last tapped exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // The adapter gets this same list instance, which is empty until prepareWordsList runs at
        // the end of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives one column of rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    /**
     * Example: tapping position 0 stores the fields of the Word built with R.string.est_25 and
     * opens DetailRAct; a later tap on position 4 overwrites them with the R.string.est_66 entry.
     * Any position outside 0 to 4 makes wordsList.get throw.
     */
    @Override
    public void itemClicked(View view, int position) {
        //Saber en que click apliqué dentro de mi lista
        //Obtengo el valor de la posicion de word que fué clickeado
        Word word = wordsList.get(position);

        //Antes de ir a otra activity, guardar esta data de word para ser mostrada
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // All eight keys are rewritten each time, so no field from an earlier tap survives.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit finishes the write before startActivity runs below.
        mEditor.commit();

        // No extras are attached; the detail screen's data comes only from the "spWords" values
        // committed above.
        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Entries appear in insertion order. All five share R.string.hint_secs with "15" and
     * R.string.hint_series with "3", and differ only in the string, resources and gif name tied to
     * one exercise number.
     */
    private void prepareWordsList() {

        Word word= new Word("wuLLSJ11SNY",R.string.est_25,R.string.Desc_est_25,
                "est_25.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word);

        Word word2= new Word("DpvzSmVCPJ4",R.string.est_60,R.string.Desc_est_60,
                "est_60.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word2);

        Word word3= new Word("UcHjuKvs_WY",R.string.est_62,R.string.Desc_est_62,
                "est_62.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word3);

        Word word4= new Word("B2yJa7jkdio",R.string.est_65,R.string.Desc_est_65,
                "est_65.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word4);

        Word word5= new Word("lYd94d2m5gI",R.string.est_66,R.string.Desc_est_66,
                "est_66.gif",R.string.hint_secs,"15",R.string.hint_series,"3");
        wordsList.add(word5);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_main) {
        // The monthly flag picks main_pro; when it is false the main menu is used.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu_main);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu_main);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    getMenuInflater().inflate(R.menu.main_pro, menu_main);
                }
            }
        }else {
            // Returning true below makes the inflated menu show.
            getMenuInflater().inflate(R.menu.main, menu_main);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item_main) {
        // Handle item selection
        int id = item_main.getItemId();
        // Shares the store link as plain text through a chooser.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Opens SubsActivity; this branch and the next do not return, so control falls through the
        // later checks to the super call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this,SubsActivity.class);
            startActivity(intent);

        } if (id == R.id.otrasapps) {
            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(otrasapps);
        }if (item_main.getItemId() == android.R.id.home) {
            // The up arrow acts like the back button rather than navigating to a parent screen.
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        // Unhandled items go to the default implementation.
        return super.onOptionsItemSelected(item_main);
    }

    //--------------- Carga de la publicidad------------------------
    private void setUpBottomBanner() {
        // Only called when the monthly flag is false; DEVICE_ID is registered as a test device on
        // the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty and it is attached after loadAd has already been
        // called.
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
    protected void onResume() {
        // The banner field is set in onCreate whether or not it is hidden, so these lifecycle
        // calls reach it in both cases.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // Pauses banner work while the screen is in the background.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
