/*
 * Shows one day of a routine as an eight-row list of exercises, with a bottom banner ad and an
 * options menu that both depend on subscription flags read from the "MyPrfDB" preferences file.
 * onCreate sets the header text and image, decides whether to load the ad, configures the toolbar
 * and RecyclerView, and then fills wordsList through prepareWordsList. Tapping a row reaches
 * itemClicked through AdapterRutina.ClickListener. itemClicked writes that exercise's fields to
 * the "spWords" preferences file and then opens DetailRAct. The AdView's pause, resume and destroy
 * follow the activity's own lifecycle callbacks.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R10.Dias;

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

public class R4Dia25Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Built in onCreate over wordsList; this activity registers itself as its click listener.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Replaced with a fresh editor on every row tap in itemClicked.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    /**
     * Row data for the adapter, in display order, so a tapped position indexes straight into it;
     * it starts empty and gets its eight entries from prepareWordsList.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private Context mContext;
    /**
     * Preferences file holding the subscription booleans, separate from the "spWords" file used
     * for the selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    TextView t_level, t_nEjercicios;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so every caller reads the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never stored, so a device with no saved purchase state is treated as
     * unsubscribed and is shown ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina10);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        t_nEjercicios.setText("8");
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.rutina_10);

        /**AdView***********/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here. When it is true the banner is hidden, and the
        // inner biyearly and yearly checks just set GONE again. When it is false or missing, the
        // ad is requested whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /**AdView***********/

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar() returns the toolbar set just above; the up arrow it enables
        // arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia25);

        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The list is still empty at this point; prepareWordsList fills it at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);// tamaño fijo para el reciclador

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with span count 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Runs last, after the adapter is attached, and adds rows without any notify call on the
        // adapter.
        prepareWordsList();
    }

    /**
     * position must lie in 0..7, the indices filled by prepareWordsList, or wordsList.get throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {
        /**Variables de SharedPreferences*/
        final Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        /**SharedPreferences*/
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit() blocks until the write finishes, so the values are stored before DetailRAct is
        // started.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Each Word takes a video id, a title resource passed twice, a GIF file name, the reps label
     * with "15", and the series label with a count that alternates between "2" and "1" from row to
     * row. The eight entries match the "8" set in t_nEjercicios, so both must change together if
     * rows are added or removed.
     */
    private void prepareWordsList() {
        Word word = new Word("mpffm4_mJKE",
                R.string.barra_m7_1, R.string.barra_m7_1, "barra_m7_1.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("K7hIN0ZyAao",
                R.string.barra_m7_2, R.string.barra_m7_2, "barra_m7_2.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0_O8BkrS0ns",
                R.string.barra_m7_3, R.string.barra_m7_3, "barra_m7_3.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("Cav2_2N9-d8",
                R.string.barra_m7_4, R.string.barra_m7_4, "barra_m7_4.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("uzgmDpCYrDU",
                R.string.barra_m7_5, R.string.barra_m7_5, "barra_m7_5.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("9-x4Zf7mwJk",
                R.string.barra_m7_6, R.string.barra_m7_6, "barra_m7_6.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("0PuG0p5MXMs",
                R.string.barra_m7_7, R.string.barra_m7_7, "barra_m7_7.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("I4uDAyk25nw",
                R.string.barra_m7_8, R.string.barra_m7_8, "barra_m7_8.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // As with the banner, only monthlyId chooses main_pro over main; each further true flag in
        // the chain inflates main_pro again into the same menu. Returning true makes the menu
        // display.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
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

        // Only this branch and the home branch return true directly.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }


        // This branch and the next one start an activity but do not return. Control continues to
        // the home check, which fails for their ids, and ends in super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this,SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(otrasapps);
        }


        // Up navigation just finishes this activity, returning to whatever lies below it on the
        // back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called from onCreate only when the monthly flag is false. The listener is attached after
     * loadAd, and both of its callbacks are empty, so loads and closes trigger no action.
     */
    private void setUpBottomBanner() {

        // Requests test ads on the device registered as DEVICE_ID.
        final AdRequest bootomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bootomBannerRequest);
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
        // The null checks guard only against findViewById having returned null. The banner is
        // paused, resumed and destroyed even when it was hidden and never loaded.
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
