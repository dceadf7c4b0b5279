/*
 * Shows the five exercises of one workout day as a single-column list and hands the tapped
 * exercise to a detail screen. onCreate sets the header texts and image. It reads a boolean
 * subscription flag from PREF_FILE to either hide the bottom banner or load an ad into it. It then
 * wires the toolbar and the RecyclerView, with this activity as click listener, and fills
 * wordsList. A tap copies that exercise's fields into the spWords preferences and then starts
 * DetailRAct. The same flag picks the options menu, and the lifecycle callbacks forward resume,
 * pause and destroy to the banner.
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

/**
 * Passed to the adapter through setListener in onCreate, so the adapter calls itemClicked with the
 * position of the tapped row.
 */
public class R3Dia3Activityy extends AppCompatActivity implements
        AdapterRutina.ClickListener{
    /*=================Subscription==================*/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so a device with no stored flag is treated
     * as unsubscribed and gets the ad and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and its success result is dropped; the value goes to the same
     * PREF_FILE that getSubscribeItemValueFromPref reads.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    private RecyclerView mRecyclerView;

    private Toolbar mToolBar;
    AdapterRutina mRecyclerAdapter;

    private Context mContext;

    /**
     * Row positions handed to itemClicked index this list, so the order of the adds in
     * prepareWordsList fixes which exercise each row opens.
     */
    private List<Word> wordsList;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);
        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the five entries added in prepareWordsList; it does not follow the
        // list size, so both must change together.
        t_nEjercicios.setText("5");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_9);
        /*=======ADMOB=======*/
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly key picks the branch: when it is true the banner is hidden and no ad is
        // requested, and the nested checks leave it hidden whatever the other keys hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // A false or absent monthly key lands here regardless of the biyearly and yearly keys,
            // and the banner loads an ad.
            setUpBottomBanner();
        }


        mToolBar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia3);
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // wordsList is handed over while still empty and is filled by prepareWordsList at the end
        // of onCreate, before the RecyclerView lays out its first rows.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter; anything outside 0 to 4 makes get throw
        // IndexOutOfBoundsException.
        Word mWord = wordsList.get(position);
        int titulo = mWord.getTitulo();
        int cantidad = mWord.getCantidad();
        int series = mWord.getSeries();
        String cantidad_a = mWord.getCantidad_a();
        String series_a = mWord.getSeries_a();
        String gif = mWord.getGif();
        String video = mWord.getVideo();
        int texto = mWord.getTexto();

        // Every tap writes the same eight keys, so spWords holds only the most recently tapped
        // exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit, unlike apply, finishes the write before returning, so the values are stored
        // before the detail activity starts below.
        mEditor.commit();

        Intent startDetail = new Intent(getApplication(), DetailRAct.class);
        startActivity(startDetail);
    }
    /**
     * Adds five Word entries in display order; each gets an id string, the same string resource
     * twice, a gif file name, the reps hint with 12 and the series hint with 3 or 4, alternating
     * 3, 4, 3, 4, 3.
     */
    private void prepareWordsList() {
        Word word = new Word("eE6Cu6Hcucc", R.string.man_m7_8,
                R.string.man_m7_8, "man_m7_8.gif", R.string.hint_reps , "12", R.string.hint_series, "3");
        wordsList.add(word);
        Word word1 = new Word("O3RNgQlnXtc", R.string.man_m7_10,
                R.string.man_m7_10, "man_m7_10.gif", R.string.hint_reps , "12", R.string.hint_series, "4");
        wordsList.add(word1);
        Word word2 = new Word("tqOW2TESSzI", R.string.man_m7_12,
                R.string.man_m7_12, "man_m7_12.gif", R.string.hint_reps , "12", R.string.hint_series, "3");
        wordsList.add(word2);
        Word word3 = new Word("x3Rbj9UgQLc", R.string.man_m7_14,
                R.string.man_m7_14, "man_m7_14.gif", R.string.hint_reps , "12", R.string.hint_series, "4");
        wordsList.add(word3);
        Word word4 = new Word("6CIwDijVLuQ", R.string.man_m7_16,
                R.string.man_m7_16, "man_m7_16.gif", R.string.hint_reps , "12", R.string.hint_series, "3");
        wordsList.add(word4);
    }

    /*=================Casos============*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The pro menu is used whenever the monthly key is true; any other case inflates main
            // below.
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }}
        }
        else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            // ACTION_SEND with text/plain offers the store link to sharing apps through a chooser,
            // and this branch returns true so no later check runs.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        else if (id == R.id.action_versiongold) {
            // Opens the subscription screen and then falls through to the remaining checks and
            // super rather than returning.
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);

        }
        if (id == R.id.otrasapps) {
            Intent k = new Intent(Intent.ACTION_VIEW);
            k.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(k);

        }
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();
            return true;
        }

        // Ids not handled above, including the two branches that start activities without
        // returning, reach the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {

        // addTestDevice marks requests from the device whose id is DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate, so this check only matters if that lookup found no
        // view; a hidden banner that never loaded is still resumed, paused and destroyed.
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
