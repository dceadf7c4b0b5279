/*
 * Shows one day's barbell routine as a single-column list of exercise cards and opens a detail
 * screen for whichever card is tapped. onCreate fills the header, decides from the stored
 * subscription flags whether to load the bottom ad banner, wires the RecyclerView with this
 * activity as its click listener, and fills wordsList last. A tap copies the chosen Word's fields
 * into the "spWords" preferences and then starts DetailRAct, so the exercise data reaches that
 * screen through preferences rather than through intent extras. The options menu and the banner's
 * pause, resume and destroy calls follow the same subscription flags and the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R8.Dias;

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

public class R2Dia30Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    private RecyclerView mRecyclerView;
    private Context mContext;
    AdapterRutina mRecyclerAdapter;
    /**
     * Holds the exercises in display order; itemClicked indexes it by the adapter position, so it
     * must be the same list given to the adapter.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private AdView mBottomBanner;

    TextView t_level, t_nEjercicios;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Passed to addTestDevice in setUpBottomBanner so ad requests from that device are flagged as
     * test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Preferences file that holds the subscription flags; the "spWords" file opened in onCreate is
     * a separate file.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context gives the same file whichever
        // activity asks.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsItemName) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subsItemName, false);
    }

    public void saveSubscribeItemValueToPref(String subsItemName, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subsItemName, value);
        // commit() writes synchronously and blocks the calling thread until the flag is stored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);


        //Código para textview
        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina8);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded count that is not derived from wordsList; it matches the 16 entries added in
        // prepareWordsList and must be changed by hand if that list changes.
        t_nEjercicios.setText("16");//Introducir el nº de ejercicios

        //Añadir imagen
        ImageView i = findViewById(R.id.image);
        i.setImageResource(R.drawable.rutina_8);
        //FIN Código para text views / imagen


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding and loading the banner; for example,
        // monthly false and yearly true still reaches setUpBottomBanner. The nested biyearly and
        // yearly checks only repeat the GONE call.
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


        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia30);


        // Exercise hand-off store written by itemClicked, opened with mode 0 (private).
        mSharedPreferences = getSharedPreferences("spWords",0);
        wordsList =new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter receives wordsList while it is still empty; prepareWordsList fills it after
        // the adapter is attached.
        mRecyclerAdapter = new com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.AdapterRutina(getApplicationContext(),wordsList);



        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so taps on a card reach itemClicked with the tapped position.
        mRecyclerAdapter.setListener(this);
        //3. set item animator to DefaultAnimator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        // 5. set adapter
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {
        // Position comes from the adapter; a position outside wordsList would throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo= word.getTitulo();
        int cantidad= word.getCantidad();
        int series= word.getSeries();
        String cantidad_a= word.getCantidad_a();
        String series_a= word.getSeries_a();
        String gif= word.getGif();
        String video= word.getVideo();
        int texto= word.getTexto();


        // Every key is overwritten on each tap, so the store always holds only the most recently
        // tapped exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() rather than apply() makes the write finish before the next activity is started
        // below.
        mEditor.commit();






        // No extras are attached; the exercise data travels only through the "spWords" preferences
        // written above.
        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);

    }

    private void prepareWordsList() {
        // Each entry passes a video identifier, the same string resource twice, a gif file name,
        // and two hint and value pairs; here the value strings are "15" and "1" for every
        // exercise, and insertion order is display order.
        Word word = new Word("0O0t3Ajkv4A", R.string.barra_m1_1, R.string.barra_m1_1, "barra_m1_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("MEdbLbPm65E",R.string.barra_m2_2, R.string.barra_m2_2, "barra_m2_2.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.barra_m3_3, "barra_m3_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("k17nuDRp2l0", R.string.barra_m6_6, R.string.barra_m6_6, "barra_m6_6.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0PuG0p5MXMs", R.string.barra_m7_7, R.string.barra_m7_7, "barra_m7_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("ZtCjsJIunA4", R.string.barra_m8_8, R.string.barra_m8_8, "barra_m8_8.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Jg9cQ-UTT_w", R.string.barra_m9_9, R.string.barra_m9_9, "barra_m9_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("E_YTRdNN9Z8",R.string.barra_m2_10, R.string.barra_m2_10, "barra_m12_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("zaeHcX6VDFU", R.string.barra_m3_11, R.string.barra_m3_11, "barra_m13_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("E_l9EiQOvlU", R.string.barra_m7_15, R.string.barra_m7_15, "barra_m17_15.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("oa1nVvMlWwk",R.string.barra_m8_16, R.string.barra_m8_16, "barra_m18_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("aQBhCmanBe8", R.string. barra_m1_9, R.string.barra_m1_9, "barra_m1_19.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("yeTtpNDL0k8", R.string.barra_m1_10, R.string.barra_m1_10, "barra_m1_20.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("QUvr8_RHHno", R.string.barra_m1_11, R.string.barra_m1_11, "barra_m1_21.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("CeYL8bJ9ev8", R.string.barra_m1_12, R.string.barra_m1_12, "barra_m1_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

        // Same video identifier and title resource as an earlier entry, but with a different gif
        // file name.
        word = new Word("yeTtpNDL0k8", R.string.barra_m1_10, R.string.barra_m1_10, "barra_m1_10.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Subscribed users (monthly flag set) get the main_pro menu and everyone else gets main;
        // returning true makes the menu appear.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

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

        // Sends a plain-text share intent through a system chooser and consumes the event.
        if (item.getItemId() == R.id.action_share) {

            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }

        // This branch and the next start an activity without returning, so control continues to
        // the superclass call at the end.
        if (item.getItemId()== R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (item.getItemId()== R.id.otrasapps) {

            Intent goMain = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000"));
            startActivity(goMain);
        }

        // The toolbar's up arrow closes this screen and returns to whichever activity launched it.
        if (item.getItemId() == android.R.id.home) {

            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner(){
        // Called only for unsubscribed users; the listener callbacks are empty, so load results
        // change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check covers a banner that was never bound; the banner is also paused, resumed
        // and destroyed while hidden for subscribers.
        if(mBottomBanner!=null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner!=null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) {
            mBottomBanner.destroy();
        }
    }
}
