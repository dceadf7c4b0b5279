/*
 * Shows a stretching routine as a single-column list of six exercise entries, with a header count,
 * toolbar image and title, and opens DetailRAct for the tapped entry. onCreate sets the header,
 * then checks the "MyPrfDB" subscription flags to hide the bottom banner or request an ad, and
 * then connects AdapterEstiramientos, with this activity as listener, to wordsList before filling
 * it. A tap copies that entry's fields into the "spWords" preferences and starts the detail
 * screen, which shares data with this one only through that file. The menu choice depends on the
 * same monthly flag as the banner, and onResume, onPause and onDestroy forward to the banner view.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Est.Est2R5.R;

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

public class Est2R5R10 extends AppCompatActivity implements AdapterEstiramientos.ClickListener {

    AdapterEstiramientos mRecyclerAdapter;
    private AdView mBottomBanner;
    private RecyclerView mRecyclerView;
    /**
     * The order here is display order, and itemClicked looks entries up by adapter position, so
     * reordering prepareWordsList changes what each row opens.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    /**
     * Holds the "spWords" file that carries the selected exercise; the subscription flags live in
     * "MyPrfDB" instead.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    private Context mContext;
    TextView t_level, t_nEjercicios;
    /**
     * Used only as the test-device argument of the ad request in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences("MyPrfDB",0);
    }

    /**
     * Each call opens the file again and returns a new editor; nothing is cached in fields.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences  pref = getApplicationContext().getSharedPreferences("MyPrfDB",0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so any SKU without a saved true flag is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU){
        return getPreferenceObject().getBoolean(itemSKU,false);
    }

    /**
     * Stores the flag with a synchronous commit; the boolean it returns is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemSKU, boolean value){
        getPreferenceEditObject().putBoolean(itemSKU,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.est2_rutina_5);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // This literal must match the six entries added in prepareWordsList, because nothing
        // computes it from the list.
        t_nEjercicios.setText("6");

        ImageView image_toolbar = findViewById(R.id.image);
        image_toolbar.setImageResource(R.drawable.est2_rutina_5);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, and loaded whenever it is false,
        // even if biyearly or yearly is set. The inner checks only set GONE again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // setSupportActionBar above installs the toolbar, so getSupportActionBar returns it for
        // the back arrow and the estiramientos10 title.
        getSupportActionBar().setTitle(R.string.estiramientos10);

        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter receives the application context and the empty list. Rows come from
        // prepareWordsList, which runs after setAdapter at the end of onCreate.
        mRecyclerAdapter = new AdapterEstiramientos(this.getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();
    }
    @Override
    public void itemClicked(View view, int position) {

        // An out-of-range position would throw here, so positions must come from the adapter built
        // on wordsList.
        Word currentWord = wordsList.get(position);
        int titulo = currentWord.getTitulo();
        int cantidad = currentWord.getCantidad();
        int series = currentWord.getSeries();
        String cantidad_a = currentWord.getCantidad_a();
        String series_a = currentWord.getSeries_a();
        String gif = currentWord.getGif();
        String video = currentWord.getVideo();
        int texto = currentWord.getTexto();

        // The detail screen reads the selected exercise from these preferences
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // The synchronous commit completes before startActivity, so the values for this tap are
        // written before DetailRAct starts.
        mEditor.commit();
        startActivity(new Intent(getApplication(), DetailRAct.class));
    }
    /**
     * Six entries are added. The first two pass identical arguments, so tapping either row opens
     * the same exercise. Each entry pairs "20" with R.string.hint_secs and "2" with
     * R.string.hint_series.
     */
    private void prepareWordsList() {
        Word mWord = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("yId9RrCS2aM", R.string.est_55, R.string.est_55, "est_55.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("ovXTARl9d9w", R.string.est_05, R.string.est_05, "est_05.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("tY2H-5ohi9Q", R.string.est_06, R.string.est_06, "est_06.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("7e3JrYVCCVI", R.string.est_13, R.string.est_13, "est_13.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("xW8eKwn_tbY", R.string.est_14, R.string.est_14, "est_14.gif", R.string.hint_secs, "20", R.string.hint_series, "2");
        wordsList.add(mWord);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates main_pro when the monthly flag is true and main otherwise, matching the banner
        // decision in onCreate.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Share and home are handled fully and return true. The subscription and other-apps items
        // start an activity and still return the result of super.
        if (id == R.id.action_share) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com." +
                    "dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;

        } else if (id == R.id.action_versiongold) {
            // Opens the subscription screen, whose SKU constants are the keys read by
            // getSubscribeItemValueFromPref.
            startActivity(new Intent(this, SubsActivity.class));

        } else if (id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/"+
                    "dev?id=6714107968326890021"));
            startActivity(i);

        } else if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            // The up arrow runs the normal back handling instead of navigating to a parent
            // activity.
            this.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    private void setUpBottomBanner(){
        // Called only for users without the monthly flag. The request carries the test device, and
        // the listener, attached after loadAd, has empty callbacks.
        AdRequest adRequest= new AdRequest.Builder().
                addTestDevice(DEVICE_ID).
                build();
        mBottomBanner.loadAd(adRequest);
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
        // The null check covers callbacks before onCreate assigns the view; a hidden banner still
        // receives resume.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the ad view after super.onPause, even when it is hidden and no ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroys the ad view after super.onDestroy, so nothing should use mBottomBanner
            // after this point.
            mBottomBanner.destroy();
        }
    }
}
