/*
 * Shows one workout routine as a single-column list of fifteen exercises under a header with
 * duration text, an exercise count and an image, plus a bottom ad banner that is shown or hidden.
 * onCreate sets up the header, toolbar and banner, creates the adapter over an empty list and then
 * fills that list in prepareWordsList. A row tap writes the chosen exercise's fields into the
 * "spWords" preferences with commit and only then starts DetailRAct, so that screen finds the
 * values already stored. A boolean subscription flag in the "MyPrfDB" preferences decides both
 * whether an ad is requested and which menu resource is inflated.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R6.Rutinas;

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

public class Rutina6R7Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private AdView mBottomBanner;

    /**
     * Holds the "spWords" file used to pass the tapped exercise; mEditor is replaced with a fresh
     * editor on each click.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * Preference file for the subscription booleans; both helper methods open it with mode 0,
     * which is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    TextView t_level, t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.minutos_20);

        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // The count is a hard-coded string, not the list size, so it must be kept equal to the
        // fifteen entries that prepareWordsList adds.
        t_nEjercicios.setText("15");

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_6);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the stored monthly flag is true the banner is set to GONE and no ad is requested;
        // when it is false or was never saved, setUpBottomBanner loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // do not show ads
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // do not show ads
                mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                // do not show ads
                mBottomBanner.setVisibility(View.GONE);
            }}
        }   else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // The up arrow enabled here sends android.R.id.home to onOptionsItemSelected, which
        // finishes the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas7);

        // A private file kept apart from PREF_FILE; only itemClicked writes to it.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter holds the same list instance that prepareWordsList fills later in onCreate,
        // so rows come from the entries added there.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(Rutina6R7Activity.this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Span count 1 makes the grid a plain vertical list, one exercise per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Called after the adapter is attached; the add order is the row order, and itemClicked
        // relies on that order.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position is used as a direct index, e.g. position 9 is the tenth Word, man_m3_10, with
        // "15" and "1" as its values; a position at or past fifteen would throw
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif_a = word.getGif();
        String video_a = word.getVideo();
        int texto = word.getTexto();


        // All eight fields go under fixed keys, and commit stores them synchronously before
        // startActivity runs, so the values are already saved when DetailRAct opens.
        mEditor = mSharedPreferences.edit();

        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif",gif_a);
        mEditor.putString("video",video_a);
        mEditor.putInt("texto",texto);
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Builds fifteen entries: six barra_m3_1 to barra_m3_6, then nine man_m3_7 to man_m3_15. Each
     * passes a video key, the same string resource twice, a gif file name, the reps hint with "15"
     * and the series hint with "1".
     */
    private void prepareWordsList() {

        Word word;
        word = new Word("UXKtMxFOe6M", R.string.barra_m3_1, R.string.barra_m3_1, "barra_m3_1.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("WnbtjVCKGb8", R.string.barra_m3_2, R.string.barra_m3_2, "barra_m3_2.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.barra_m3_3, "barra_m3_3.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("QTMg2_gVyXU", R.string.barra_m3_4, R.string.barra_m3_4, "barra_m3_4.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("_aokq5sk1fw", R.string.barra_m3_5, R.string.barra_m3_5, "barra_m3_5.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("NIODZmelDQI", R.string.barra_m3_6, R.string.barra_m3_6, "barra_m3_6.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("W3dWc1p_JFs", R.string.man_m3_7, R.string.man_m3_7, "man_m3_7.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("P3wb6cCzHBI", R.string.man_m3_8, R.string.man_m3_8, "man_m3_8.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("s1ITydKLGhA", R.string.man_m3_9, R.string.man_m3_9, "man_m3_9.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("fPjRfkdWDZc", R.string.man_m3_10, R.string.man_m3_10, "man_m3_10.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("8f2bA4XKaGY", R.string.man_m3_12, R.string.man_m3_12, "man_m3_12.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("weYQ4-RgXjc", R.string.man_m3_13, R.string.man_m3_13, "man_m3_13.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Rx-TqzlmHvE", R.string.man_m3_14, R.string.man_m3_14, "man_m3_14.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Fw7hQr0gPs0", R.string.man_m3_15, R.string.man_m3_15, "man_m3_15.gif",
                R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(word);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Follows the same flag as the banner: true inflates main_pro and false inflates main;
        // returning true lets the menu be displayed.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
            }}
        }else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    /**
     * getPreferenceObject and getPreferenceEditObject both open PREF_FILE from the application
     * context, so reads and writes go to one file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A key that was never saved yields false.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit blocks until the value is written; its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {

            // Sends the store link as plain text through a chooser and returns true to mark the
            // click as handled.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(share, "Share with"));
            return true;
        }
        // This branch and the next open another screen but do not return, so control still reaches
        // the super call at the end.
        if (id == R.id.action_versiongold){
            startActivity(new Intent(this, SubsActivity.class));
        }

        if (id == R.id.otrasapps) {
            Intent intentotrasapps = new Intent(Intent.ACTION_VIEW);
            intentotrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(intentotrasapps);
        }

        // Finishing the activity returns to the screen beneath it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpBottomBanner(){
        // The request names DEVICE_ID as a test device; the listener methods are empty, so load
        // and close events change nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner's pause and resume follow the activity's lifecycle; the view is present even
        // when no ad was requested, so these calls run for subscribers as well.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy(){super.onDestroy();
        // destroy runs after super.onDestroy and frees the banner; the null check matches the
        // pause and resume guards.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }}

}
