/*
 * Shows one stretching routine as a single-column list of seven exercises under a header with the
 * routine's title, exercise count and image. onCreate reads the subscription flag from "MyPrfDB"
 * to decide whether to load a bottom banner ad. It then builds the RecyclerView with this activity
 * as the adapter's click listener and fills the list in prepareWordsList. Tapping a row copies
 * that row's fields into the "spWords" preferences file and then starts DetailRAct, so that file
 * is the state this screen leaves for the next one. The same flag picks the options menu, and the
 * lifecycle callbacks forward pause, resume and destroy to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R6.R;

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
 * Implementing the adapter's ClickListener routes row taps to itemClicked, which receives the
 * tapped row's adapter position.
 */
public class Est2R6R2 extends AppCompatActivity  implements AdapterEstiramientos.ClickListener {


    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;


    AdapterEstiramientos mRecyclerAdapter;
    private List<Word> wordsList;
    private Context mContext;
    TextView t_level;
    TextView t_nEjercicios;


    /**
     * This id goes to addTestDevice in setUpBottomBanner, so ad requests from that device are
     * marked as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Opens the private (mode 0) "MyPrfDB" file through the application context; this file holds
     * the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();

    }

    /**
     * A missing key reads as false, so a device that never stored a flag is treated as
     * unsubscribed and gets the banner and the plain menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the write finishes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_6);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is fixed here; it equals the seven rows added in prepareWordsList and must be
        // changed along with them.
        t_nEjercicios.setText(""+7);
        ImageView t_imagen = (ImageView) findViewById(R.id.image);
        t_imagen.setImageResource(R.drawable.est2_rutina_6);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the result. When it is false the banner ad is loaded;
        // otherwise the banner is set to GONE, and the nested biyearly and yearly checks just set
        // that same GONE state again.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();}
        else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                { mBottomBanner.setVisibility(View.GONE);}}}



        mToolBar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar installed on the line above, which is why it can
        // be used directly here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.estiramientos2);

        // This private file is separate from "MyPrfDB" and is the one itemClicked writes the
        // tapped row into.
        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives the same list that prepareWordsList fills and itemClicked reads, so
        // an adapter position is also an index into wordsList.
        mRecyclerAdapter = new AdapterEstiramientos(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 gives a single column, so the grid lays out like a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(Est2R6R2.this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();


    }

    @Override
    public void itemClicked(View view, int position) {
        // The position indexes wordsList directly; a value outside 0..6 would throw
        // IndexOutOfBoundsException.
        Word selectedWord = wordsList.get(position);

        int titulo = selectedWord.getTitulo();
        int cantidad = selectedWord.getCantidad();
        int series = selectedWord.getSeries();
        String cantidadA = selectedWord.getCantidad_a();
        String seriesA = selectedWord.getSeries_a();
        String gif = selectedWord.getGif();
        String video = selectedWord.getVideo();
        int texto = selectedWord.getTexto();


        // Hand the selected exercise over to the detail screen
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidadA);
        mEditor.putString("series_a", seriesA);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);


        // commit completes the write before startActivity runs, so all eight values are stored
        // before DetailRAct is launched.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));

    }



    /**
     * Rows are added in display order. Each row has a short id string, one string resource passed
     * twice, a gif file name, the seconds and series hint resources, and the strings "20" and "1".
     * Rows at positions 0 and 3 hold identical est_04 data, as do positions 1 and 2 for est_55, so
     * tapping either row of a pair stores the same values.
     */
    private void prepareWordsList() {

        Word wordItem5 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem5);

        Word wordItem6 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem6);

        Word wordItem7 = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem7);

        Word wordItem8 = new Word("ydIw8LBEdWA", R.string.est_04, R.string.est_04, "est_04.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem8);

        Word wordItem9 = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem9);



        Word wordItem12 = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem12);





        Word wordItem18 = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "1");


        wordsList.add(wordItem18);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The monthly flag alone picks the menu: R.menu.main when it is false, R.menu.main_pro
        // when it is true.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main, menu);}
        else { getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { getMenuInflater().inflate(R.menu.main_pro, menu);}}}

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Share sends the store listing link as plain text through a chooser, so the user picks
        // the receiving app.
        if (item.getItemId() == R.id.action_share) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String shareBodyText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
            shareIntent.putExtra(Intent.EXTRA_TEXT,shareBodyText);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        // This branch and the next start an activity but do not return, so control falls through
        // to the superclass call and its result is returned.
        if (item.getItemId() == R.id.action_versiongold) {
            startActivity(new Intent(this,SubsActivity.class));
        }
        if (item.getItemId() == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);
        }
        // The toolbar's up arrow behaves like the system back button, ending this screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            onBackPressed();
            return true;
        }



        return super.onOptionsItemSelected(item);
    }

    /**
     * This runs only for unsubscribed users, from onCreate. Both listener callbacks are empty, so
     * loading or closing an ad triggers nothing here.
     */
    private void setUpBottomBanner() {

        AdRequest bottomAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomAdRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }



            @Override
            public void onAdClosed() {
            }


        });



    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover a layout in which findViewById found no banner. The banner is
        // resumed, paused and destroyed together with the activity, and destroy releases it when
        // the activity ends.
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
            mBottomBanner.destroy();
        }

    }





}
