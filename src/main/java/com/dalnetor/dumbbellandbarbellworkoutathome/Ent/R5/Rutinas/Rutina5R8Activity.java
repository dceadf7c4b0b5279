/*
 * Shows one fixed workout as a single-column list of 14 exercises and opens a detail screen for
 * whichever one is tapped. onCreate fills the header, reads a stored boolean from the MyPrfDB
 * preferences to hide the bottom banner or load an ad into it, sets up the toolbar, builds the
 * RecyclerView with this activity as its click listener, and then fills the list the adapter was
 * given. A tap copies the chosen Word's fields into the spWords preferences and starts DetailRAct
 * with an intent that carries no extras. The same monthly flag picks the options menu, and the
 * banner is resumed, paused and destroyed along with the activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R5.Rutinas;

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

public class Rutina5R8Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Name of the preference file that holds the subscription flags; both helper methods below
     * read or write it.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private Toolbar mToolBar;

    TextView t_level;
    TextView t_nEjercicios;
    /**
     * Built in onCreate over wordsList; its taps come back to itemClicked as a position into that
     * list.
     */
    AdapterRutina mRecyclerAdapter;

    private AdView mBottomBanner;
    /**
     * Filled once by prepareWordsList, and its order is the order shown on screen, so adapter
     * positions index straight into it.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    /**
     * The spWords file, used here only to pass the tapped exercise on to the detail screen.
     */
    private SharedPreferences mSharedPreferences;
    private Context mContext;
    private SharedPreferences.Editor mEditor;
    /**
     * Passed to each ad request in setUpBottomBanner so that requests from the device with this id
     * are marked as test requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context gives the same file whichever
     * activity asks for it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so a fresh install counts as not subscribed
     * and gets the ad banner and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }

    /**
     * commit writes synchronously and blocks until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean value) {
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the 14 entries that prepareWordsList adds, so a change to either
        // needs the same change in the other.
        t_nEjercicios.setText("14");
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true, the banner is hidden and no ad is requested. When it is
        // false, setUpBottomBanner loads one into the visible banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //check for monthly subscription
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //check for biyearly subscription
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //check for yearly subscription
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this call
        // must stay below it. The up arrow it enables reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.minutos_20));

        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.reciclador);
        // The adapter gets wordsList while it is still empty; prepareWordsList fills it at the end
        // of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        // Registers this activity so that taps on rows reach itemClicked.
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A span count of 1 lays the grid out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        // Runs inside onCreate, so the entries are in place before the RecyclerView's first layout
        // pass reads the adapter.
        prepareWordsList();
    }

    @Override
    public void itemClicked(View view, int position) {

        // position comes from the adapter over this same list; any value outside 0 to 13 would
        // throw IndexOutOfBoundsException.
        Word name = wordsList.get(position);

        int titulo = name.getTitulo();
        int cantidad = name.getCantidad();
        int series = name.getSeries();
        String cantidad_a = name.getCantidad_a();
        String series_a = name.getSeries_a();
        String gif = name.getGif();
        String video = name.getVideo();
        int texto = name.getTexto();

        // All eight values go under fixed keys and overwrite the previous tap, so spWords only
        // ever holds the most recently chosen exercise.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", titulo);
        mEditor.putInt("cantidad", cantidad);
        mEditor.putInt("series", series);
        mEditor.putString("cantidad_a", cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto", texto);
        // commit rather than apply makes the write finish before DetailRAct is started on the next
        // lines.
        mEditor.commit();
        // getApplication only supplies the package for this explicit component; the activity is
        // still started from this activity's startActivity.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    private void prepareWordsList() {
        Word word = null;
        // Each entry passes a video id, the same title resource twice, a gif name that matches
        // that resource's name, and the strings "15" and "1" after hint_reps and hint_series.
        // Insertion order sets both the on-screen order and the tap positions.
        word = new Word("zvabFPcYVcs", R.string.man_m9_3, R.string.man_m9_3, "man_m9_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("LqnD4MgXw-s", R.string.man_m8_5, R.string.man_m8_5, "man_m8_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("bvKir2bya_U", R.string.man_m7_7, R.string.man_m7_7, "man_m7_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("AHwg8nLmpSs", R.string.man_m6_9, R.string.man_m6_9, "man_m6_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("HzSHOATeY6s", R.string.man_m3_11, R.string.man_m3_11, "man_m3_11.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("DM-2AARcuBI", R.string.man_m2_12, R.string.man_m2_12, "man_m2_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("9_gCahKMDBk", R.string.man_m1_14, R.string.man_m1_14, "man_m1_14.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("2uAObACxP5A", R.string.barra_m3_16, R.string.barra_m3_16, "barra_m3_16.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("p7xAbiCStyE", R.string.barra_m3_3, R.string.barra_m3_3, "barra_m3_3.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("pSS4m5o-L2o", R.string.barra_m9_5, R.string.barra_m9_5, "barra_m9_5.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("ArEkpNtyN3k", R.string.barra_m8_7, R.string.barra_m8_7, "barra_m8_7.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("CpQdOYwppbw", R.string.barra_m7_9, R.string.barra_m7_9, "barra_m7_9.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("sZkBV9rtU_k", R.string.barra_m6_1, R.string.barra_m6_1, "barra_m6_1.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);
        word = new Word("mIqi3sd2oDY", R.string.barra_m3_12, R.string.barra_m3_12, "barra_m3_12.gif", R.string.hint_reps, "15", R.string.hint_series, "1");
        wordsList.add(word);

    }

    /**
     * Inflates main_pro when the monthly flag is true and main otherwise; returning true lets the
     * menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //get status from shared pref

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //check for monthly subscription
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //check for biyearly subscription

                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //check for yearly subscription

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
        // Sends the store link as plain text, and createChooser shows a picker titled "Share with"
        // instead of going to a saved default app.
        if (id == R.id.action_share) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

            return true;
        }
        // This branch and the next one start a screen without returning, so control goes on to the
        // later checks and ends at the super call.
        if (id == R.id.action_versiongold) {
            Intent i = new Intent(this, SubsActivity.class);
            startActivity(i);
        }
        if (id == R.id.otrasapps) {
            // ACTION_VIEW on an https URI lets the system choose which installed app opens the
            // developer page.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }
        // Comes from the up arrow enabled in onCreate; finish closes this screen and returns to
        // the one below it in the task.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atr\u00e1s!");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Called from onCreate only when the monthly flag is false, after mBottomBanner has already
     * been found. The listener is attached after loadAd is called.
     */
    private void setUpBottomBanner() {

        AdRequest mAdRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(mAdRequest);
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
        // The banner is found in onCreate whether or not an ad was loaded, so these lifecycle
        // calls also reach a hidden banner that never requested one.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passes the pause on to the AdView while the screen leaves the foreground; onResume
        // undoes it.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the AdView here is the banner's last use and releases it together with the
        // activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
