/*
 * Shows a four-exercise day of a routine and hands the tapped exercise to a detail screen.
 * onCreate sets the header, hides the bottom banner when any of three subscription flags in
 * "MyPrfDB" is true, and otherwise loads an ad. It then wires a single-column RecyclerView to the
 * list that prepareWordsList fills. itemClicked stores the chosen Word's fields under fixed keys
 * in the "spWords" preferences and then starts DetailRAct with a bare Intent. The subscription
 * flags also pick the options menu, and the banner follows the activity's resume, pause and
 * destroy callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.util.ArrayList;
import java.util.List;

public class R3Dia29Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    /**
     * The only user is setUpBottomBanner, which adds it as a test device to the ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private Toolbar mToolBar;

    /**
     * Opened in onCreate as "spWords"; itemClicked writes to it, so it is set before any tap can
     * arrive.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * This is the file for the subscription flags; exercise data goes to the separate "spWords"
     * store.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private RecyclerView mRecyclerView;
    /**
     * The list index equals the RecyclerView position passed to itemClicked.
     */
    private List<Word> wordsList;
    AdapterRutina mRecyclerAdapter;
    TextView t_level;
    TextView t_nEjercicios;

    private Context mContext;


    // SharedPref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the store is fetched through the application context
        // on each call.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // A new editor is created per call; its changes persist only once the caller commits.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Metodo para acceder a los shared pref
    public boolean getSubscribeItemValueFromPref(String data) {
        // Absent keys read as false, which is the not-subscribed case: ads shown and the main menu
        // inflated.
        return getPreferenceObject().getBoolean(data, false);
    }

    // Metodo para grabar en los shared pref
    public void saveSubscribeItemValueToPref(String data, boolean value) {
        // commit writes to storage synchronously before returning.
        getPreferenceEditObject().putBoolean(data, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This literal must match the number of Word entries in prepareWordsList, which is four
        // here.
        t_nEjercicios.setText("4");

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_9);

        // The reference is kept even if the banner is hidden, because onResume, onPause and
        // onDestroy still call into it.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Escondemos un Add si la app es "Pro"
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one true flag counts as a subscription; GONE takes the banner out of the layout
            // and skips the ad request.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The toolbar was just set as the action bar, so it is present here; the enabled Up arrow
        // arrives as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia29);

        // Must be assigned before any click, because itemClicked edits this store.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives the same list object that prepareWordsList populates later in
        // onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // A span count of 1 gives one item per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // An out-of-range position would make get throw IndexOutOfBoundsException; valid values
        // run from 0 to 3 here.
        Word currentWord = wordsList.get(position);

        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();


        // Fixed keys are rewritten on every tap, so only the last tapped exercise remains in the
        // store.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit finishes before the detail screen is started below.
        mEditor.commit();

        // No extras are attached; the data is passed through the committed "spWords" values.
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    private void prepareWordsList() {

        // Insertion order is display order and the index itemClicked reads; the resource names
        // skip from 5 to 7.
        Word word = new Word("oDUJ_NeYJXw", R.string.man_m6_5, R.string.man_m6_5, "man_m6_5.gif", R.string.hint_reps, "12", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("AETP48Un85M", R.string.man_m6_7, R.string.man_m6_7, "man_m6_7.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("YarHC7Evw_U", R.string.man_m6_8, R.string.man_m6_8, "man_m6_8.gif", R.string.hint_reps, "12", R.string.hint_series, "3");
        wordsList.add(word);

        word = new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps, "12", R.string.hint_series, "2");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Subscribers get main_pro and others get main; returning true displays the menu.
            getMenuInflater().inflate(R.menu.main_pro, menu);
        } else
            getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // Sends the app's store link as plain text through a chooser.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent
                    .putExtra(
                            Intent.EXTRA_TEXT,
                            "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

            return true;
        }
        // Without a return, the remaining checks still run, none match this id, and control
        // reaches the super call.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps)

        {
            // ACTION_VIEW opens this store page address in any app that handles it.
            final Uri URI = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
            final Intent it = new Intent(Intent.ACTION_VIEW, URI);
            startActivity(it);

        }
        // The Up arrow enabled in onCreate; finish closes this screen and goes back.
        if (item.getItemId() == android.R.id.home) { // BACK BUTTON
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // Ids not handled above fall back to the framework's handling.
        return super.onOptionsItemSelected(item);
    }

    /*******************************************
     * ADMOB
     ********************************************************/
    /**
     * Configura el anuncio del bottom banner.
     */
    private void setUpBottomBanner() {
        // Create an ad request with the test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is sent before the listener is set; its two callbacks do nothing.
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
    protected void onResume() {
        super.onResume();
        // The null check covers a banner view missing from the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy frees the banner's ad resources when the activity ends.
            mBottomBanner.destroy();
        }
    }
}
