/*
 * Shows one fixed stretching routine as a single-column list of five exercises, and opens a detail
 * screen for whichever exercise is tapped. onCreate reads subscription flags from the "MyPrfDB"
 * preferences to decide whether to hide the bottom banner or load an ad into it. It then sets up
 * the toolbar and list and fills the list last. A tap hands the chosen Word's fields to DetailRAct
 * by writing them into the separate "spWords" preferences file just before starting it, since the
 * intent itself carries no extras. The same subscription flags pick the options menu resource, and
 * the lifecycle callbacks pass pause, resume and destroy on to the banner.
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
 * Registered as the adapter's click listener in onCreate, so taps arrive in itemClicked together
 * with the row position.
 */
public class R8M4 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    private Toolbar mToolBar;
    TextView t_level;
    TextView t_nEjercicios;

    private Context mContext;
    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner request is built in
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences.Editor mEditor;
    /**
     * Handle to the "spWords" file that itemClicked writes into; it is assigned in onCreate, so
     * itemClicked relies on onCreate having run first.
     */
    private SharedPreferences mSharedPreferences;

    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter; the index of each entry is the position that itemClicked
     * receives.
     */
    private List<Word> wordsList;
    AdapterEstiramientos mRecyclerAdapter;

    /**
     * Mode 0 equals MODE_PRIVATE, so the flags belong to this app only; every subscription lookup
     * in this class goes through here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    /**
     * Opens the same "MyPrfDB" file as getPreferenceObject, so values written through this editor
     * are the ones the getters read back.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed and
     * gets the ad and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String Suscribe) {
        return getPreferenceObject().getBoolean(Suscribe, false);
    }

    /**
     * commit writes synchronously on the calling thread, and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String Suscribe, boolean value) {
        getPreferenceEditObject().putBoolean(Suscribe, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        // The header text and count are fixed for this screen; "5" matches the five entries
        // prepareWordsList adds and has to be changed by hand if that list changes.
        t_level.setText(R.string.musculo_5);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("5");


        ImageView bodyF = (ImageView) findViewById(R.id.image);
        bodyF.setImageResource(R.drawable.est1_rutina_1);

        // Looked up before the subscription check because both branches below use it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        /* Si es Premium */
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            // Only the monthly flag decides the outcome: when it is true the banner is hidden
            // whatever the other two flags hold, and when it is false an ad is requested.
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
            // Reached only when the monthly flag is false; the banner keeps its layout visibility
            // and starts loading.
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);


        // Depends on setSupportActionBar above, which makes the toolbar the action bar these calls
        // configure; the up arrow enabled here arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas8);

        // A different file from "MyPrfDB": it holds only the fields of the last tapped exercise.
        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);

        // The adapter receives this same list instance, which stays empty until prepareWordsList
        // runs at the end of onCreate.
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    /**
     * Example: a tap on position 0 stores the fields of the first Word built in prepareWordsList,
     * the one using R.string.est_22, overwriting the keys left by any earlier tap, then opens
     * DetailRAct. The position must be from 0 to 4, or wordsList.get throws.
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

        // Every key is rewritten on each tap, so the file reflects only the most recent selection.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit returns only after the write, so the values are stored before startActivity
        // launches the detail screen below.
        mEditor.commit();

        // The intent carries no extras, so DetailRAct gets the selection only through the
        // "spWords" values just committed.
        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Entries appear in insertion order. Each Word takes eight arguments; all five here share
     * R.string.hint_secs with "15" and R.string.hint_series with "2", and differ only in the
     * string, resources and gif name tied to one exercise number.
     */
    private void prepareWordsList() {

        Word word= new Word("eDT5JzUUG2M",R.string.est_22,R.string.Desc_est_22,
                "est_22.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word);

        Word word1= new Word("lVppBtRRcnA",R.string.est_24,R.string.Desc_est_24,
                "est_24.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word1);

        Word word2= new Word("wuLLSJ11SNY",R.string.est_25,R.string.Desc_est_25,
                "est_25.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word2);

        Word word3= new Word("DpvzSmVCPJ4",R.string.est_60,R.string.Desc_est_60,
                "est_60.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word3);

        Word word4= new Word("UcHjuKvs_WY",R.string.est_62,R.string.Desc_est_62,
                "est_62.gif",R.string.hint_secs,"15",R.string.hint_series,"2");
        wordsList.add(word4);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu_main) {
        // The monthly flag, as in onCreate, selects the main_pro menu; when it is false the main
        // menu is used.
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
        // Sends the store link as plain text through a chooser, so the user picks which app shares
        // it.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // Opens SubsActivity; this branch and the next do not return, so execution continues
        // through the later checks and ends at the super call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this,SubsActivity.class);
            startActivity(intent);

        } if (id == R.id.otrasapps) {
            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(otrasapps);
        }if (item_main.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button instead of navigating to a
            // parent screen.
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }
        // Items not handled above go to the default implementation.
        return super.onOptionsItemSelected(item_main);
    }

    //--------------- Carga de la publicidad------------------------
    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly flag is false, and the request is built with
        // DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on screen; the
        // listener is attached after loadAd has been called.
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
        // mBottomBanner is set in onCreate for subscribers too, so the hidden banner also receives
        // resume, pause and destroy.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        // Pauses banner work while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the banner when the activity ends; nothing uses it afterwards.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
