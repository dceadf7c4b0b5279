/*
 * Shows one fixed workout day as a single-column list of fourteen exercises, under a header with
 * the routine name, the exercise count and a background picture. onCreate fills the header, reads
 * stored subscription flags to either hide the bottom banner or request an ad, sets up the
 * toolbar, then attaches the adapter and fills the list. Tapping a row writes that entry's fields
 * under fixed keys in the spWords preference file and starts DetailRAct. The options menu handles
 * sharing, the subscription screen, a store link and back navigation, while the lifecycle methods
 * forward resume, pause and destroy to the banner.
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

public class R1Dia30Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {
    private Context mContext;
    TextView t_nEjercicios;
    TextView t_level;

    /**
     * Preference file holding the subscription flags. Mode 0 used with it is MODE_PRIVATE, so only
     * this app can read it.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Goes through the application context on every call, so the preferences returned are the same
     * for any activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A missing key yields false, so until a flag is saved this screen behaves as unsubscribed:
     * the ad is loaded and the plain menu is shown.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }


    /**
     * Uses commit(), which blocks until the write is stored, so a read right after this call
     * returns the new status.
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
     * The spWords file is used only in itemClicked to pass the selected exercise on. It is kept
     * apart from the MyPrfDB subscription flags.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    AdapterRutina mRecyclerAdapter;


    /**
     * Assigned in onCreate even when it will be hidden, which lets onResume, onPause and onDestroy
     * always forward to it.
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
        // Hard-coded count of fourteen, equal to the number of add calls in prepareWordsList
        // including the repeated entry. Keep the two in step.
        t_nEjercicios.setText("14");
        ImageView fondoImg = (ImageView) findViewById(R.id.image);
        fondoImg.setImageResource(R.drawable.rutina_7);


        //Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The result depends only on the monthly flag. If it is true the banner goes GONE, and the
        // inner biyearly and yearly checks only repeat that. If it is false setUpBottomBanner runs
        // regardless of the other two flags.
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
        // Safe to dereference because setSupportActionBar was called on the line before with the
        // layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia30);

        mSharedPreferences = getSharedPreferences("spWords", MODE_PRIVATE);
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Span 1 turns the grid into a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // The list is filled after the adapter is attached. Positions passed to itemClicked index
        // wordsList directly, so the adapter must show this list in this order.
        prepareWordsList();

    }

    @Override
    public void itemClicked(View view, int position) {

        // position is expected in 0..13. Anything else makes get throw IndexOutOfBoundsException.
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();
        // The selection is passed through spWords instead of Intent extras. Each tap replaces the
        // eight stored values, and commit() finishes the write before DetailRAct is started.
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
        // Each entry repeats one string resource twice and pairs it with the matching gif name,
        // the reps hint with "12" and the series hint with "1". Every entry in this list uses
        // those same numbers.
        Word word = new Word("aVGlkS5OG_o",R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("Vy5iwRwEq6g",R.string.man_m2_2, R.string.man_m2_2, "man_m2_2.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("rPsBQRtNnH4",R.string.man_m3_3, R.string.man_m3_3, "man_m3_3.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("nLvdUg9yqpo",R.string.man_m9_4, R.string.man_m9_4, "man_m9_4.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("SvMKXlMRVh0",R.string.man_m9_5, R.string.man_m9_5, "man_m9_5.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("ydrrNlJvLlM",R.string.man_m6_6, R.string.man_m6_6, "man_m6_6.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("bvKir2bya_U",R.string.man_m7_7, R.string.man_m7_7, "man_m7_7.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("kGWLLbB3Wy0",R.string.man_m8_8, R.string.man_m8_8, "man_m8_8.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("aS9nScsjqZk",R.string.man_m9_9, R.string.man_m9_9, "man_m9_9.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("TwToX4YGBKE",R.string.man_m1_10, R.string.man_m1_10, "man_m1_10.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);


        // The last four entries continue the numbering at 11, 12 and 13, then add 11 once more.
        word = new Word("CLnDaIuiq_0",R.string.man_m2_11, R.string.man_m2_11, "man_m2_11.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("8f2bA4XKaGY",R.string.man_m3_12, R.string.man_m3_12, "man_m3_12.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        word = new Word("_5xZhFbqhFc",R.string.man_m1_13, R.string.man_m1_13, "man_m1_13.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);
        // Same arguments as the entry added at 418, so rows 11 and 14 show the same exercise and
        // write identical values in itemClicked.
        word = new Word("CLnDaIuiq_0",R.string.man_m2_11, R.string.man_m2_11, "man_m2_11.gif", R.string.hint_reps, "12", R.string.hint_series,"1");
        wordsList.add(word);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Mirrors the banner rule: a true monthly flag selects main_pro, otherwise main. Returning
        // true lets the menu appear.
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

        // Sends the store link as plain text through a chooser and returns true, so later checks
        // are skipped.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the otrasapps branch do not return after starting their activity.
        // Control therefore reaches the home check and finally super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }
        if (id == R.id.otrasapps) {
            Intent intent2 = new Intent(Intent.ACTION_VIEW);
            intent2.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent2);
        }

        // Handles the up arrow enabled in onCreate by closing this activity, after logging the
        // press.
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
        // The banner is forwarded even when set GONE for subscribers, because the field is
        // assigned in onCreate either way. The null check only matters if the layout lacks the
        // view.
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
        // destroy() releases the AdView when the activity ends. It runs whether or not an ad was
        // ever requested.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Runs only when the monthly flag is false. It builds a request with DEVICE_ID registered as a
     * test device, starts loading, and then attaches a listener whose two callbacks are empty.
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
