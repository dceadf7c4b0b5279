/*
 * Lists the five exercises of one workout day in a single column and passes the tapped one to a
 * detail screen. onCreate fills the header, then checks a boolean subscription flag in PREF_FILE
 * to decide between hiding the bottom banner and loading an ad. Next it sets up the toolbar and
 * the RecyclerView with this activity as click listener and populates wordsList. Tapping a row
 * stores that exercise's fields in the spWords preferences before starting DetailRAct. The same
 * flag selects the options menu, and resume, pause and destroy are forwarded to the banner.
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
 * setListener in onCreate registers this activity, so the adapter reports taps through itemClicked
 * with the row position.
 */
public class R3Dia5Activityy extends AppCompatActivity implements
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
     * A key that was never saved reads as false, so without a stored flag the user sees the ad
     * banner and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * The write is synchronous through commit, its boolean result is ignored, and it targets the
     * same PREF_FILE the getter reads.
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
     * itemClicked indexes this list by row position, so the order in which prepareWordsList adds
     * entries decides which exercise each row opens.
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
        // Fixed text matching the five entries from prepareWordsList; it is not derived from the
        // list, so edit both together.
        t_nEjercicios.setText("5");
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_9);
        /*=======ADMOB=======*/
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // The monthly key alone selects the branch: when true the banner is hidden without any ad
        // request, and the nested checks keep it hidden whatever the other keys hold.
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
            // Reached whenever the monthly key is false or missing, whatever the biyearly and
            // yearly keys say, so the banner loads an ad.
            setUpBottomBanner();
        }


        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia5);
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // wordsList is still empty here; prepareWordsList fills it at the end of onCreate, before
        // the RecyclerView lays out any rows.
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

        // position comes from the adapter; a value outside 0 to 4 throws IndexOutOfBoundsException
        // here.
        Word mWord = wordsList.get(position);
        int titulo = mWord.getTitulo();
        int cantidad = mWord.getCantidad();
        int series = mWord.getSeries();
        String cantidad_a = mWord.getCantidad_a();
        String series_a = mWord.getSeries_a();
        String gif = mWord.getGif();
        String video = mWord.getVideo();
        int texto = mWord.getTexto();

        // The same eight keys are overwritten on each tap, so spWords keeps only the last exercise
        // chosen.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit blocks until the write is done, so the values are stored before the detail
        // activity is launched below.
        mEditor.commit();

        Intent startDetail = new Intent(getApplication(), DetailRAct.class);
        startActivity(startDetail);
    }

    /**
     * Adds five Word entries in display order; each gets an id string, one string resource passed
     * twice, a gif name, the reps hint with 12 and the series hint with 3 or 4, in the pattern 3,
     * 4, 3, 4, 3.
     */
    private void prepareWordsList() {
        Word word = new Word("AHwg8nLmpSs", R.string.man_m6_9,
                R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps , "12", R.string.hint_series, "3");
        wordsList.add(word);
        Word word1 = new Word("ggwkkwhyINc", R.string.man_m6_11,
                R.string.man_m6_11, "man_m6_11.gif", R.string.hint_reps , "12", R.string.hint_series, "4");
        wordsList.add(word1);
        Word word2 = new Word("eYD9KZj9yP8", R.string.man_m6_13,
                R.string.man_m6_13, "man_m6_13.gif", R.string.hint_reps , "12", R.string.hint_series, "3");
        wordsList.add(word2);
        Word word3 = new Word("oDUJ_NeYJXw", R.string.man_m6_5,
                R.string.man_m6_5, "man_m6_5.gif", R.string.hint_reps , "12", R.string.hint_series, "4");
        wordsList.add(word3);
        Word word4 = new Word("AETP48Un85M", R.string.man_m6_7,
                R.string.man_m6_7, "man_m6_7.gif", R.string.hint_reps , "12", R.string.hint_series, "3");
        wordsList.add(word4);
    }

    /*=================Casos============*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // A true monthly key inflates the pro menu; every other case inflates main below.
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
            // ACTION_SEND with text/plain lets the user pick a sharing app for the store link, and
            // the early return true stops the later checks.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
            return true;
        }
        else if (id == R.id.action_versiongold) {
            // Starts the subscription screen but does not return, so control continues through the
            // other checks to super.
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

        // Anything not handled above, including the two branches that launch activities without
        // returning, goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner() {

        // addTestDevice flags requests coming from the device with DEVICE_ID as test requests.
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
        // mBottomBanner is assigned in onCreate, so the check matters only if that lookup returned
        // no view; a banner hidden without loading is still resumed, paused and destroyed.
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
