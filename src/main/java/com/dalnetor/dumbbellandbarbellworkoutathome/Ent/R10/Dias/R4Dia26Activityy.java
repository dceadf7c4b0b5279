/*
 * Presents a routine day as a list of eight exercises, gating a bottom banner ad and the choice of
 * options menu on subscription booleans kept in the "MyPrfDB" preferences file. onCreate fills the
 * header, hides or loads the banner, sets up the toolbar and a single-column RecyclerView, and
 * finally populates wordsList via prepareWordsList. AdapterRutina calls itemClicked when a row is
 * tapped. itemClicked copies that Word's fields into the "spWords" preferences file and then
 * launches DetailRAct. The lifecycle overrides at the end pass pause, resume and destroy on to the
 * AdView.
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

public class R4Dia26Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Created in onCreate over wordsList, with this activity set as its listener.
     */
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Reassigned to a new editor on each tap in itemClicked.
     */
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mSharedPreferences;
    /**
     * Opened on the "spWords" file in onCreate; it receives the tapped exercise.
     */
    private List<Word> wordsList;
    private Toolbar mToolBar;
    private Context mContext;
    /**
     * Holds the subscription flags; kept apart from "spWords", which holds the selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    TextView t_level, t_nEjercicios;

    /**
     * Supplied to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Going through the application context means the same file is
     * read no matter which activity calls.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so any device without stored purchase state
     * counts as unsubscribed and gets the ad.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() stores the value synchronously before returning.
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

        // The outcome depends on monthlyId alone. If it is true the banner is set GONE, and the
        // nested biyearly and yearly checks only repeat that. If it is false or absent,
        // setUpBottomBanner runs regardless of the other two flags.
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
        // The action bar here wraps the toolbar installed on the previous line. Enabling the up
        // arrow produces the android.R.id.home item handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia26);

        mSharedPreferences = getSharedPreferences("spWords", 0);

        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // wordsList is empty when handed over; prepareWordsList adds the rows as the last step of
        // onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);

        mRecyclerView.setHasFixedSize(true);// tamaño fijo para el reciclador

        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 makes the grid a single column of rows.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // Called after setAdapter; it adds rows without notifying the adapter.
        prepareWordsList();
    }

    /**
     * Valid positions are 0 to 7, the indices prepareWordsList fills. Anything else makes
     * wordsList.get throw IndexOutOfBoundsException.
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
        // commit() waits for the write, so the stored values are in place before DetailRAct is
        // launched.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));
    }

    /**
     * Each entry passes a video id, one title resource twice, a GIF file name, the reps label
     * paired with "15", and the series label paired with a count alternating between "2" and "1".
     * There are eight entries to match the "8" written to t_nEjercicios; changing the row count
     * means updating that text too.
     */
    private void prepareWordsList() {
        Word word = new Word("psuFzZ1UwhE",
                R.string.barra_m8_9, R.string.barra_m8_9, "barra_m8_9.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("rfYorR_LMs4",
                R.string.barra_m8_10, R.string.barra_m8_10, "barra_m8_10.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("QW5UR6PI-d0",
                R.string.barra_m8_11, R.string.barra_m8_11, "barra_m8_11.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("vxIsSxTHJj0",
                R.string.barra_m8_12, R.string.barra_m8_12, "barra_m8_12.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("Y0sDPgDmFqA",
                R.string.barra_m8_13, R.string.barra_m8_13, "barra_m8_13.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("bvY1J1KyBLQ",
                R.string.barra_m8_14, R.string.barra_m8_14, "barra_m8_14.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);

        word = new Word("rQ8Frwc9Yb8",
                R.string.barra_m8_15, R.string.barra_m8_15, "barra_m8_15.gif", R.string.hint_reps, "15",
                R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("oa1nVvMlWwk",
                R.string.barra_m8_16, R.string.barra_m8_16, "barra_m8_16.gif", R.string.hint_reps, "15",
                R.string.hint_series, "1");
        wordsList.add(word);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only monthlyId selects main_pro rather than main; every additional true flag inflates
        // main_pro once more into the same menu. Returning true lets the menu appear.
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

        // This branch and the home branch are the only ones that return true themselves.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }


        // This branch and the following one start an activity without returning. Execution reaches
        // the home check, which is false for these ids, and then super.onOptionsItemSelected.
        if (id == R.id.action_versiongold) {
            startActivity(new Intent(this,SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            Intent otrasapps = new Intent(Intent.ACTION_VIEW);
            otrasapps.setData(Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
            startActivity(otrasapps);
        }


        // The up arrow simply finishes the activity, revealing the previous screen on the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reached from onCreate only when the monthly flag is false. loadAd is called before the
     * listener is set, and the listener's two callbacks do nothing.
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
        // These checks only cover findViewById returning null. The AdView gets pause, resume and
        // destroy calls even when it was hidden and no ad was loaded.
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
