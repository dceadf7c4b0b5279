/*
 * Shows one fixed workout day as a single-column list, with a header giving the routine name, an
 * exercise count and a background picture. onCreate builds the header, uses stored subscription
 * flags to either hide the bottom banner or load an ad, sets up the toolbar, then attaches the
 * adapter and fills the list with five Word entries. Tapping a row copies that entry's fields into
 * the spWords preference file and opens DetailRAct. The options menu offers sharing, the
 * subscription screen, a store link and back navigation, and the lifecycle methods pass resume,
 * pause and destroy on to the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R7.Dias;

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

public class R1Dia2Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private Context mContext;
    TextView t_nEjercicios;
    TextView t_level;

    /**
     * Preference file read by the subscription helpers below. The mode 0 passed with it is
     * MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the file through the application context on each call, so the result does not depend
     * on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key was never written, so a device with no stored flag counts as
     * unsubscribed: the banner is shown and the plain menu is used.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }


    /**
     * commit() writes synchronously and blocks until the value is stored, so a later
     * getSubscribeItemValueFromPref call sees the new flag.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, status);
        editor.commit();
    }

    private Toolbar mToolBar;
    private RecyclerView mRecyclerView;
    private List<Word> wordsList;
    /**
     * The spWords file is separate from MyPrfDB and is used here only to pass the tapped exercise
     * to the detail screen.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterRutina mRecyclerAdapter;


    /**
     * Looked up in onCreate and kept even when hidden, so the lifecycle methods below still reach
     * it.
     */
    private AdView mBottomBanner;
    // Device ID of physical device to test ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina7);

        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Hard-coded count that matches the five entries added in prepareWordsList; change it
        // whenever that list changes.
        t_nEjercicios.setText("5");
        ImageView fondoImg = (ImageView) findViewById(R.id.image);
        fondoImg.setImageResource(R.drawable.rutina_7);


        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is set GONE, and
        // the nested checks set the same state again. When it is false an ad is loaded, whatever
        // the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //END banner

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was just called
        // with the toolbar from the layout.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia2);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with span 1 lays the items out as a plain vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Fills wordsList after the adapter is attached. itemClicked later indexes this same list
        // by adapter position, so both must keep one order.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter. An index outside 0..4 would make get throw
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
        // The Intent below carries no extras; the chosen exercise is stored under these fixed keys
        // in spWords instead. Each tap overwrites the previous values, and commit() stores them
        // synchronously before startActivity runs.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        mEditor.commit();
        Intent i = new Intent(getApplication(),   DetailRAct.class);
        startActivity(i);
    }

    private void prepareWordsList() {
        // Each entry passes one string resource twice, a gif name matching that resource, the reps
        // hint with "12" and the series hint with "4". All five entries share those numbers.
        Word word = new Word("OKmjt5j5oH4",R.string.man_m2_6, R.string.man_m2_6, "man_m2_6.gif", R.string.hint_reps, "12", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("fnUEunWiv6Q",R.string.man_m2_7, R.string.man_m2_7, "man_m2_7.gif", R.string.hint_reps, "12", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("UsZvVJwWlQw",R.string.man_m2_8, R.string.man_m2_8, "man_m2_8.gif", R.string.hint_reps, "12", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("ZtcHYLIKiho",R.string.man_m2_9, R.string.man_m2_9, "man_m2_9.gif", R.string.hint_reps, "12", R.string.hint_series,"4");
        wordsList.add(word);
        word = new Word("2hZ3oA7mlIQ",R.string.man_m2_10, R.string.man_m2_10, "man_m2_10.gif", R.string.hint_reps, "12", R.string.hint_series,"4");
        wordsList.add(word);


    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same rule as the banner: a true monthly flag selects main_pro, and otherwise main is
        // inflated. Returning true makes the menu visible.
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
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Share sends a plain-text store link to the system chooser and consumes the event.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the next start an activity without returning, so control falls through
        // to the home check and ends in super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent2);
        }

        // The toolbar's up arrow, enabled in onCreate, closes this screen with finish() rather
        // than opening a parent screen.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // mBottomBanner is assigned in onCreate, so it is resumed and paused even while hidden for
        // subscribers. The null check only matters if the layout lacks the view.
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
    protected void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Called only when the monthly flag is false. The request registers DEVICE_ID as a test
     * device, and the listener is attached after loadAd with two callbacks that do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
}
