/*
 * Shows one workout day as a single-column list of eight exercises and opens a detail screen for
 * whichever exercise is tapped. onCreate fills the header, sets up the banner ad and toolbar, then
 * builds the list that the AdapterRutina displays. A tap writes that exercise's fields into the
 * "spWords" preferences and then starts DetailRAct. The monthly subscription flag in the "MyPrfDB"
 * preferences decides two things: whether the bottom banner is hidden or loaded, and whether the
 * pro or regular menu is inflated. The lifecycle callbacks pass resume, pause and destroy on to
 * the banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Ent.R9.Dias;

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

public class R3Dia9Activityy extends AppCompatActivity implements AdapterRutina.ClickListener {

    private Context mContext;
    private Toolbar mToolBar;

    TextView t_level, t_nEjercicios;

    AdapterRutina mRecyclerAdapter;

    /**
     * Holds the "spWords" file used to pass the tapped exercise to the detail screen. This is
     * separate from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private RecyclerView mRecyclerView;
    /**
     * The adapter shares this list, so the order in which prepareWordsList adds entries is the
     * display order. The position in itemClicked indexes straight into this list.
     */
    private List<Word> wordsList;

    /**
     * Passed to AdRequest.Builder.addTestDevice so that this device is served test ads instead of
     * live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    /**
     * The file of subscription booleans. AdaptadorEstClases reads the same file name, so both
     * classes see the same flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Using the application context keeps this activity out of the
     * lookup.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a fresh editor, so nothing stays buffered between saves.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns only after the file is saved.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) findViewById(R.id.t_level);
        t_level.setText(R.string.rutina9);
        t_nEjercicios = (TextView) findViewById(R.id.t_nEjercicios);
        // The count is fixed text and must be changed by hand to match the eight entries added in
        // prepareWordsList.
        t_nEjercicios.setText("8");

        ImageView image_bild = (ImageView) findViewById(R.id.image);
        image_bild.setImageResource(R.drawable.rutina_9);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome here. If it is true the banner is GONE, and
        // the nested checks set that same state. If it is false, an ad is requested.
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


        // setSupportActionBar must run before getSupportActionBar, which would otherwise return no
        // toolbar-backed bar. The home arrow enabled here is handled as android.R.id.home in
        // onOptionsItemSelected.
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.dia9);

        mSharedPreferences = this.getSharedPreferences("spWords", Context.MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);

        // The adapter holds the list by reference. The list is still empty here and
        // prepareWordsList fills it before the first layout pass, so the rows appear without a
        // notify call.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(), wordsList);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerAdapter.setListener(this);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A grid with a span count of 1 lays the rows out as a single column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();


    }
    @Override
    public void itemClicked(View view, int position) {
        Word word = wordsList.get(position);
        int titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();


        // The detail screen has to read these exact key names. Each tap overwrites the previous
        // exercise's values in the same file.
        mEditor = mSharedPreferences.edit();
        mEditor.putInt("titulo",titulo);
        mEditor.putInt("cantidad",cantidad);
        mEditor.putInt("series",series);
        mEditor.putString("cantidad_a",cantidad_a);
        mEditor.putString("series_a", series_a);
        mEditor.putString("gif",gif);
        mEditor.putString("video",video);
        mEditor.putInt("texto",texto);
        // commit finishes writing before startActivity runs, so the values are already saved when
        // DetailRAct opens.
        mEditor.commit();

        Intent intent = new Intent(getApplication(),DetailRAct.class);
        startActivity(intent);

    }
    /**
     * Builds the day's eight entries, all with the same "12" and "2" string values and the same
     * two hint resources. Each entry passes its one title resource for both text arguments, and
     * its gif name mirrors that resource name. Reordering these calls reorders the list and the
     * positions seen by itemClicked.
     */
    private void prepareWordsList() {
        Word word = new Word("aVGlkS5OG_o", R.string.man_m1_1, R.string.man_m1_1, "man_m1_1.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("C91TAswn1yw", R.string.man_m1_2, R.string.man_m1_2, "man_m1_2.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("rYuHLRqaFtk", R.string.man_m1_3, R.string.man_m1_3, "man_m1_3.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("LIIHDA4dnPM", R.string.man_m1_4, R.string.man_m1_4, "man_m1_4.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("UhgmoSGxTGU", R.string.man_m1_5, R.string.man_m1_5, "man_m1_5.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("JRznLO1mc4g", R.string.man_m1_6, R.string.man_m1_6, "man_m1_6.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("tS0dRJl1nf0", R.string.man_m1_7, R.string.man_m1_7, "man_m1_7.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

        word = new Word("92NOG_GGx1Y", R.string.man_m1_8, R.string.man_m1_8, "man_m1_8.gif",
                R.string.hint_reps,	"12", R.string.hint_series, "2");
        wordsList.add(word);

    }

    /**
     * As with the banner, only the monthly flag matters: true inflates main_pro and false inflates
     * main. Returning true makes the menu show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }

        // Nothing is returned here, so control carries on through the later checks and ends at the
        // superclass call.
        if (id == R.id.action_versiongold) {
            Intent intent = new Intent(this, SubsActivity.class);
            startActivity(intent);
        }

        if (id == R.id.otrasapps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=1234567890123456789"));
            startActivity(intent);
        }

        // The toolbar's up arrow closes this activity, which returns to the screen beneath it on
        // the back stack.
        if (item.getItemId() == android.R.id.home) {
            Log.i("ActionBar","Atrás!");
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called only for non-subscribers. The listener is attached after loadAd, and both of its
     * callbacks are empty.
     */
    private void setUpBottomBanner(){
        final AdRequest bottomBannerAdRequest = new AdRequest.Builder()

                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomBannerAdRequest);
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
        // The banner is looked up in onCreate, so it exists even when it is hidden, and it still
        // receives resume, pause and destroy.
        if(mBottomBanner != null){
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
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
