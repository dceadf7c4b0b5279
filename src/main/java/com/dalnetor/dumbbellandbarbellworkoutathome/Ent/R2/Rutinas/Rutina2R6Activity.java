/*
 * Shows one fixed workout routine as a one-column list of eleven exercises, with a header, a
 * toolbar and a bottom ad banner that may be hidden. onCreate sets up the layout and reads boolean
 * subscription flags from the MyPrfDB preference file to decide whether to hide the banner or
 * request an ad, then fills the list. Tapping a row copies that exercise's fields into the spWords
 * preference file and opens the detail screen, so the data is handed over through stored
 * preferences rather than intent extras. The same subscription flags choose the toolbar menu, and
 * the banner follows the activity's resume, pause and destroy.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R2.Rutinas;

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
 * The adapter reports row taps through itemClicked; onCreate registers this activity as that
 * listener.
 */
public class Rutina2R6Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Toolbar mToolBar;
    private Context mContext;

    /**
     * The adapter passes a row position to itemClicked, and that position is an index into this
     * list, so the list order is the display order.
     */
    private List<Word> wordsList;
    private RecyclerView mRecyclerView;
    AdapterRutina mRecyclerAdapter;

    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;
    /**
     * Looked up in onCreate before the subscription check, so the lifecycle methods find it set
     * whether or not it is hidden.
     */
    private AdView mBottomBanner;

    TextView t_level, t_nEjercicios;

    /**
     * Holds the subscription flags; it is kept apart from the spWords file used to hand over the
     * selected exercise.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // métodos para GGPlayServices. Display Ads. Version Gold
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a fresh install counts as not subscribed and
     * shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        SharedPreferences preference = getPreferenceObject();
        return preference.getBoolean(pref, false);
    }
    /**
     * commit writes synchronously on the calling thread, so a later read of the same key in this
     * process sees the new value.
     */
    public void saveSubscribeItemValueToPref(String pref, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref, value);
        editor.commit();
    }

    // FIN métodos para GGPlayServices. Display Ads. Version Gold

    // Métodos necesarios para el Recycler View
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView)findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);
        t_nEjercicios = (TextView)findViewById(R.id.t_nEjercicios);
        // This count is a fixed string and is not taken from wordsList, so it must be edited by
        // hand whenever prepareWordsList gains or loses entries. It is eleven now.
        t_nEjercicios.setText("11");
        ImageView mImageView = (ImageView)findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.rutina_2);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner); // Displays Ads. GGPlayServices
        // Only the monthly flag decides the branch. When it is true the banner is hidden, and the
        // nested checks hide it again. When it is false an ad is requested, whatever the biyearly
        // and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner(); // GGPlayServices
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // This has to run before getSupportActionBar, which returns the bar installed here; the up
        // arrow and the title below depend on it.
        setSupportActionBar(mToolBar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.rutinas6);

        // itemClicked writes the chosen exercise into this file.
        mSharedPreferences = getSharedPreferences("spWords",Context.MODE_PRIVATE);
        wordsList = new ArrayList<Word>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is built with the application context and a list that is still empty;
        // prepareWordsList adds the rows as the last step of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        RecyclerView.LayoutManager mLayoutManager;

        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(Rutina2R6Activity.this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the rows out as a single column.
        mLayoutManager = new GridLayoutManager(this, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        prepareWordsList();

    }

    // Métodos necesarios para el Recycler View
    @Override
    public void itemClicked(View view, int position) {

        // position indexes wordsList directly. For example, tapping the fourth row reads index 3,
        // the barra_m6_4 entry with "15" and "2".
        Word mWord = wordsList.get(position);
        int titulo = mWord.getTitulo();
        int cantidad = mWord.getCantidad();
        int series = mWord.getSeries();
        String cantidad_a = mWord.getCantidad_a();
        String series_a = mWord.getSeries_a();
        String gif = mWord.getGif();
        String video = mWord.getVideo();
        int texto = mWord.getTexto();

        // guardar en spWords
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a",series_a);
        mEditor.putString("gif", gif);
        mEditor.putString("video", video);
        mEditor.putInt("texto",texto);
        // commit rather than apply means all eight values are on disk before startActivity runs;
        // the Intent below carries no extras, so these keys are all the data it hands over.
        mEditor.commit();

        startActivity(new Intent(getApplication(), DetailRAct.class));

    }

    /**
     * Entries keep the order in which they are added. One exercise can appear more than once with
     * different numbers: barra_m2_4 is at index 1 with "18" and "4", and again at index 7 with
     * "15" and "1". In each entry, hint_reps and hint_series are each followed by their value
     * string.
     */
    private void prepareWordsList() {
        Word mWord = new Word("LIIHDA4dnPM",R.string.man_m1_4,R.string.man_m1_4,"man_m1_4.gif", R.string.hint_reps, "18",R.string.hint_series, "4");
        wordsList.add(mWord);
        mWord = new Word("lnQN-X_h2qE",R.string.barra_m2_4,R.string.barra_m2_4,"barra_m2_4.gif", R.string.hint_reps, "18",R.string.hint_series, "4");
        wordsList.add(mWord);
        mWord = new Word("hsMqF-tBVyM",R.string.man_m3_4,R.string.man_m3_4,"man_m3_4.gif", R.string.hint_reps, "18",R.string.hint_series, "4");
        wordsList.add(mWord);
        mWord = new Word("gOW7JYrP3xw",R.string.barra_m6_4,R.string.barra_m6_4,"barra_m6_4.gif", R.string.hint_reps, "15",R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("X-YRKOOHBUw",R.string.man_m7_4,R.string.man_m7_4,"man_m7_4.gif", R.string.hint_reps, "15",R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("MN_4wRthxnE",R.string.barra_m8_4,R.string.barra_m8_4,"barra_m8_4.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(mWord);
        mWord = new Word("nLvdUg9yqpo",R.string.man_m9_4,R.string.man_m9_4,"man_m9_4.gif", R.string.hint_reps, "15",R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("lnQN-X_h2qE",R.string.barra_m2_4,R.string.barra_m2_4,"barra_m2_4.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(mWord);
        mWord = new Word("hsMqF-tBVyM",R.string.man_m3_4,R.string.man_m3_4,"man_m3_4.gif", R.string.hint_reps, "15",R.string.hint_series, "2");
        wordsList.add(mWord);
        mWord = new Word("gOW7JYrP3xw",R.string.barra_m6_4,R.string.barra_m6_4,"barra_m6_4.gif", R.string.hint_reps, "15",R.string.hint_series, "1");
        wordsList.add(mWord);
        mWord = new Word("X-YRKOOHBUw",R.string.man_m7_4,R.string.man_m7_4,"man_m7_4.gif", R.string.hint_reps, "15",R.string.hint_series, "2");
        wordsList.add(mWord);
    }

    // Métodos necesarios para la Toolbar en cada Activity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The pro menu is used when the monthly flag is true and the standard menu otherwise;
        // returning true lets the menu show.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    // Métodos necesarios para la Toolbar en cada Activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Share opens a system chooser holding a plain-text link to the store listing, and the
        // event counts as handled.
        if(id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
            startActivity(shareIntent);
            return true;
        }

        // Opens the subscription screen.
        if(id == R.id.action_versiongold) {
            startActivity(new Intent(this, SubsActivity.class));
        }

        // Opens the developer's store page in whichever app handles ACTION_VIEW for that URL.
        if(id == R.id.otrasapps) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(i);
        }

        // android.R.id.home is the up arrow enabled in onCreate; finish closes this screen and
        // returns to the one below it in the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        // The superclass handles any id not matched above.
        return super.onOptionsItemSelected(item);
    }

    // métodos Google Admob
    private void setUpBottomBanner() {
        // This runs only when the monthly flag is false. The ad is requested at once, and the
        // listener's callbacks do nothing.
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

    // FIN métodos Google Admob

    // Método necesario para que aparezcan los anuncios
    @Override
    protected void onResume() {
        super.onResume();
        // The banner receives the activity's resume, pause and destroy; it is non-null once
        // onCreate has run, whether hidden or shown.
        if (mBottomBanner != null) { mBottomBanner.resume(); } // GGPlayServices
    }

    // Método necesario para que aparezcan los anuncios
    @Override
    protected void onPause() {
        super.onPause();
        if (mBottomBanner != null) { mBottomBanner.pause(); } // GGPlayServices
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) { mBottomBanner.destroy(); } // GGPlayServices
    }
}
