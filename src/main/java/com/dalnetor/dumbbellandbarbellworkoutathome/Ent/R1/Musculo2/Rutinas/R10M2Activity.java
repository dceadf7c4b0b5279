/*
 * Shows one fixed routine of three exercises as a one-column list, under a header with level text,
 * an exercise count and an image. onCreate reads subscription flags from the "MyPrfDB" preferences
 * to decide whether the bottom ad banner is hidden or loaded, and the options menu is chosen by
 * the same rule. Tapping a row copies that exercise's fields into the "spWords" preferences and
 * then starts DetailRAct with an intent that carries no extras. The banner's resume, pause and
 * destroy follow the activity lifecycle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R1.Musculo2.Rutinas;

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

public class R10M2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * t_nEjercicios shows a hard-coded count that has to match the three entries added in
     * prepareWordsList; change both together.
     */
    TextView t_nEjercicios, t_level;
    private SharedPreferences.Editor mEditor;
    /**
     * Refers to the "spWords" file only after onCreate assigns it; itemClicked depends on that
     * assignment.
     */
    private SharedPreferences mSharedPreferences;
    private Toolbar mToolBar;
    /**
     * Subscription flags are stored in this file; mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private Context mContext;

    /**
     * Opened from the application context on each call, so every read sees the current stored
     * flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key never written reads as false, so a user without a stored flag is treated as free: ads
     * load and the main menu is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit blocks until the value is written and returns whether it succeeded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Holds the routine's exercises; the position a tapped row reports is used directly as an
     * index here.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.musculo_2);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("3");

        ImageView view = (ImageView) findViewById(R.id.image);
        view.setImageResource(R.drawable.rutina_2);

        //Version FREE //Creación de banner inferior
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch: when true the banner is hidden and no ad is
        // requested, whatever the two inner flags hold; when false an ad is loaded into the
        // visible banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar just installed above; the up arrow enabled here
        // arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas10);

        // Separate from MyPrfDB; this file only carries the tapped exercise to the detail screen.
        mSharedPreferences = getSharedPreferences("spWords",MODE_PRIVATE);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Entries are added in a fixed order that positions refer to, e.g. position 2 is the Word
        // built from barra_m2_17.
        prepareWordsList();

    }

    //PASAR DATOS A DETALLE ACTIVITY
    @Override
    public void itemClicked(View view, int position) {
        // Exactly three entries exist, so any position outside 0 to 2 throws
        // IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        // Each tap gets a fresh editor writing the same eight keys, so only the last tapped
        // exercise stays stored.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit is synchronous, so all eight values are written before the detail screen starts.
        mEditor.commit();
        startActivity(new Intent(getApplication(),DetailRAct.class));
    }

    //LISTA DE EJERCICIOS
    private void prepareWordsList() {
        // Each Word gets a string id, two string resources, a gif file name, then hint_reps with
        // "15" and hint_series with "4"; all three entries use those same counts.
        Word word = new Word("OKmjt5j5oH4",R.string.man_m2_6, R.string.man_m2_6,"man_m2_6.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word);
        Word word1 = new Word("MJ56DT34U64",R.string.barra_m2_15, R.string.barra_m2_15, "barra_m2_15.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word1);
        //bH4BnTbBrf0 barra_m2_17
        Word word2 = new Word("bH4BnTbBrf0", R.string.barra_m2_17, R.string.barra_m2_17, "barra_m2_17.gif", R.string.hint_reps, "15", R.string.hint_series, "4");
        wordsList.add(word2);
    }


    //Creation of the menu bar.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same rule as the banner: a true monthly flag inflates main_pro, otherwise main is
        // inflated; returning true lets the menu show.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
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
        int id = item.getItemId();

        // Share sends the app's store link as plain text through a system chooser and consumes the
        // event.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the next do not return, so control runs on through the later checks and
        // into super.
        if(id == R.id.action_versiongold){
            startActivity(new Intent(this, SubsActivity.class));
        }
        if(id == R.id.otrasapps){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(intent);
        }
        if (item.getItemId() == android.R.id.home){
            // home is the toolbar's up arrow; finish closes this screen and returns to the
            // previous one on the back stack.
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //banner inferior
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so that device is served test ads.
        AdRequest adRequestBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBanner);
        // The listener is set after loadAd and both callbacks are empty, so load and close events
        // cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Finalizing and resuming the advert
    @Override
    protected void onResume() {
        super.onResume();
        // Guards against a banner that findViewById did not find in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    protected void onDestroy() {
        // The ad view is destroyed after the activity's own teardown.
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
