/*
 * Shows one fixed workout routine as a single-column list of seven exercises and opens a detail
 * screen for whichever one is tapped. onCreate binds the header views and reads the subscription
 * flags stored in the "MyPrfDB" preferences to decide whether to load a bottom banner ad. It then
 * sets up the toolbar and the RecyclerView and fills wordsList. A tap comes back through
 * AdapterRutina.ClickListener as itemClicked, which copies that exercise's fields into the
 * "spWords" preferences before starting DetailRAct. The options menu uses the same flags to choose
 * between two menu resources, and the lifecycle overrides pause, resume and destroy the banner
 * along with the activity.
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

/**
 * The activity registers itself with the adapter as its click listener, so row taps come back to
 * itemClicked with the tapped position.
 */
public class Rutina5R2Activity extends AppCompatActivity implements AdapterRutina.ClickListener{

    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Holds the "spWords" file opened in onCreate; itemClicked writes into it, so it must be
     * assigned before any tap can arrive.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Name of the preferences file where subscription flags are kept as booleans, keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private Context mContext;
    private Toolbar mToolBar;
    private SharedPreferences.Editor mEditor;
    /**
     * Exercises in the order prepareWordsList adds them; positions passed to itemClicked index
     * straight into this list.
     */
    private List<Word> wordsList;
    TextView t_level, t_nEjercicios;


    private AdView mBottomBanner;
    /**
     * Passed to AdRequest.Builder.addTestDevice, so a device with this id is served test ads
     * rather than live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Both helpers open PREF_FILE through the application context in private mode (0), so every
     * caller reads and writes the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }
    /**
     * Returns false for any id that was never saved, so a missing flag counts as not subscribed
     * and leads to ads and the standard menu.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina5);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // Matches the seven exercises added in prepareWordsList; the count is not taken from the
        // list, so both must change together.
        t_nEjercicios.setText("7");
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.rutina_5);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden and no
        // ad is requested, whatever the other two flags hold. When it is false, an ad is loaded
        // into the visible banner.
        if((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
            mBottomBanner.setVisibility(View.GONE);
            if((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))){
                mBottomBanner.setVisibility(View.GONE);
                if((getSubscribeItemValueFromPref(SubsActivity.yearlyId))){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);

        // getSupportActionBar returns the toolbar only because setSupportActionBar ran just
        // before; the up arrow enabled here reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(R.string.minutos_8);

        // A different file from PREF_FILE, used here only to hand the tapped exercise on to the
        // detail screen.
        mSharedPreferences = getSharedPreferences("spWords", Context.MODE_PRIVATE);
        wordsList = new ArrayList<>();
        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);

        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(animator);
        // A GridLayoutManager with a span count of 1 lays the items out as a single vertical
        // column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(Rutina5R2Activity.this, 1);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        // wordsList is filled last; itemClicked reads from it by position, so it must hold the
        // exercises before any tap.
        prepareWordsList();
    }
    @Override
    public void itemClicked(View view, int position) {
        // position comes from the adapter and is not checked, so it must be a valid index into
        // wordsList.
        Word mWord = wordsList.get(position);

        int mT = mWord.getTitulo();
        int mCan = mWord.getCantidad();
        int mSer = mWord.getSeries();
        String mCan_a = mWord.getCantidad_a();
        String mSer_a = mWord.getSeries_a();
        String mGif = mWord.getGif();
        String mVideo = mWord.getVideo();
        int mText = mWord.getTexto();


        // Every field of the chosen Word is stored under a fixed key and overwrites the previous
        // selection. commit writes synchronously, so the values are stored before DetailRAct is
        // started below.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo", mT);
        mEditor.putInt("cantidad", mCan);
        mEditor.putInt("series", mSer);
        mEditor.putString("cantidad_a", mCan_a);
        mEditor.putString("series_a", mSer_a);
        mEditor.putString("gif", mGif);
        mEditor.putString("video", mVideo);
        mEditor.putInt("texto", mText);
        mEditor.commit();


        // No extras are attached; the selection reaches the next screen only through the "spWords"
        // values written above.
        Intent mIntent = new Intent(getApplication(), DetailRAct.class);
        startActivity(mIntent);
    }

    /**
     * Appends the routine's seven exercises in a fixed order. Each Word takes a string identifier,
     * the same string resource twice, and a gif file name matching that resource. The last four
     * arguments are identical for every entry: two hint resources with the values "15" and "1".
     */
    private void prepareWordsList() {

        Word mWord = null;

        mWord = new Word("LIIHDA4dnPM",
                R.string.man_m1_4,
                R.string.man_m1_4,
                "man_m1_4.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);


        mWord = new Word("SvMKXlMRVh0",
                R.string.man_m9_5,
                R.string.man_m9_5,
                "man_m9_5.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);

        mWord = new Word("J-Bpleeawq8",
                R.string.man_m8_6,
                R.string.man_m8_6,
                "man_m8_6.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);

        mWord = new Word("X-YRKOOHBUw",
                R.string.man_m7_4,
                R.string.man_m7_4,
                "man_m7_4.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);

        mWord = new Word("gOW7JYrP3xw",
                R.string.barra_m6_4,
                R.string.barra_m6_4,
                "barra_m6_4.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);

        mWord = new Word("_aokq5sk1fw",
                R.string.barra_m3_5,
                R.string.barra_m3_5,
                "barra_m3_5.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);

        mWord = new Word("k17nuDRp2l0",
                R.string.barra_m2_6,
                R.string.barra_m2_6,
                "barra_m2_6.gif",
                R.string.hint_reps,
                "15",
                R.string.hint_series,
                "1"
        );
        wordsList.add(mWord);

    }
    /**
     * With the monthly flag set, the main_pro menu is inflated, otherwise main. Returning true
     * lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
            getMenuInflater().inflate(R.menu.main_pro, menu);
            if((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))){
                getMenuInflater().inflate(R.menu.main_pro, menu);
                if((getSubscribeItemValueFromPref(SubsActivity.yearlyId))){
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }

        }else{
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Sends a plain-text store link through the system chooser and consumes the click.
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(sendIntent, "Share with"));
            return true;
        }
        // This branch and the next start their activity without returning, so control falls
        // through to the super call at the end.
        if (id == R.id.action_versiongold) {
            Intent mIntent = new Intent(this, SubsActivity.class);
            startActivity(mIntent );
        }
        if (id == R.id.otrasapps) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=6714107968326890021"));
            startActivity(browserIntent);
        }
        // The toolbar's up arrow arrives as android.R.id.home; finish closes this screen and
        // returns to the activity beneath it in the task.
        if(item.getItemId()== android.R.id.home){
            Log.i("ActionBar", "Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only when the monthly flag is false, by which point mBottomBanner has already been
     * bound from the layout.
     */
    private void setUpBottomBanner(){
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
    //ADS_____________________
    @Override
    protected void onResume() {
        super.onResume();
        // mBottomBanner is bound in onCreate, so this check only matters if the layout lacks that
        // view. The banner is resumed and paused with the activity even when it was hidden.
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
        // Releases the ad view once the activity itself is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //END_____________________
}
