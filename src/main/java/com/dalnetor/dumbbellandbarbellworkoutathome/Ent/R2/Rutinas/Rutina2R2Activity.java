/*
 * Shows one fixed workout routine as a single-column list and opens a detail screen for the tapped
 * exercise. onCreate fills the header and reads the subscription flags in the "MyPrfDB"
 * preferences to decide whether to hide the bottom ad banner or load an ad. It then wires the
 * RecyclerView adapter with this activity as its click listener and builds the eight-entry list. A
 * tap copies that exercise's fields into the "spWords" preferences and only then starts
 * DetailRAct, so the data is handed over through stored preferences rather than intent extras. The
 * options menu is picked from the same subscription flag, and the banner follows the activity's
 * resume, pause and destroy calls.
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

public class Rutina2R2Activity extends AppCompatActivity implements AdapterRutina.ClickListener {

    /**
     * Looked up in onCreate. It is hidden when the monthly subscription flag is true; otherwise an
     * ad is loaded into it.
     */
    private AdView mBottomBanner;
    private Context mContext;
    AdapterRutina mRecyclerAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Backing list for the adapter. itemClicked uses the tapped position directly as an index into
     * it.
     */
    private List<Word> wordsList;

    /**
     * Opened on "spWords" in private mode in onCreate. It must be set before any itemClicked call,
     * since that method edits it.
     */
    private SharedPreferences mSharedPreferences;
    private SharedPreferences.Editor mEditor;

    private Toolbar mToolBar;

    /**
     * Preference file holding the subscription flags, read under the SubsActivity id keys. It is
     * opened through the application context, so every activity naming this file sees the same
     * values.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // PREFERENCIAS subs
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription is
     * treated as free.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, so a read right after this call sees the new value. Its boolean
     * result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    TextView t_level;
    TextView t_nEjercicios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rutinas_ejercicios);

        t_level = (TextView) this.findViewById(R.id.t_level);
        t_level.setText(R.string.rutina2);

        t_nEjercicios = (TextView) this.findViewById(R.id.t_nEjercicios);
        // Hard-coded to match the eight entries prepareWordsList adds. Changing the list means
        // changing this text too.
        t_nEjercicios.setText("8");

        ImageView IMAGEN = (ImageView) this.findViewById(R.id.image);
        IMAGEN.setImageResource(R.drawable.rutina_2);

        // BEG PREF
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides which branch runs. When it is true, the banner is hidden,
        // no ad is requested, and the nested biyearly and yearly checks set the same GONE state
        // again. When it is false, an ad is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // PRO
            // removing the admob banners in subscribed version
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // PRO
                // removing the admob banners in subscribed version
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // PRO
                    // removing the admob banners in subscribed version
                    mBottomBanner.setVisibility(View.GONE);
                } // FIN YEARLY
            } // FIN BIANNUAL

        } else {
            // GRANTUITA
            // BOTTOM
            setUpBottomBanner();
        }
        // END FREE

        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar first, or getSupportActionBar below
        // would not return it.
        setSupportActionBar(mToolBar);

        // Enabling Up / Back navigation
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.rutinas2);

        mSharedPreferences = getSharedPreferences("spWords",
                MODE_PRIVATE);

        wordsList = new ArrayList<>();

        mRecyclerView = (RecyclerView) findViewById(R.id.reciclador);
        // The adapter is created while wordsList is still empty. The entries are added by
        // prepareWordsList at the end of onCreate.
        mRecyclerAdapter = new AdapterRutina(getApplicationContext(),wordsList);
        mRecyclerView.setHasFixedSize(true);

        // Registers this activity so taps reach itemClicked with the adapter position.
        mRecyclerAdapter.setListener(this);

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // A span count of 1 lays the grid out as a single vertical column.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setAdapter(mRecyclerAdapter);

        prepareWordsList();
    }

    /**
     * Handles a tap by copying every field of the chosen Word into "spWords" under fixed keys,
     * then opening DetailRAct. position must lie between 0 and wordsList.size() - 1, otherwise get
     * throws IndexOutOfBoundsException.
     */
    @Override
    public void itemClicked(View view, int position) {

        int titulo;

        Word word = wordsList.get(position);

        titulo = word.getTitulo();
        int cantidad = word.getCantidad();
        int series = word.getSeries();
        String cantidad_a = word.getCantidad_a();
        String series_a = word.getSeries_a();
        String gif = word.getGif();
        String video = word.getVideo();
        int texto = word.getTexto();

        mEditor = mSharedPreferences.edit();

        mEditor.putInt(
                "titulo", titulo);
        mEditor.putInt(
                "cantidad", cantidad);
        mEditor.putInt(
                "series", series);
        mEditor.putString(
                "cantidad_a", cantidad_a);
        mEditor.putString(
                "series_a", series_a);
        mEditor.putString(
                "gif", gif);
        mEditor.putString(
                "video", video);
        mEditor.putInt(
                "texto", texto);

        // commit is synchronous, so all eight values are stored before DetailRAct starts. A later
        // tap overwrites the same keys.
        mEditor.commit();

        // The intent carries no extras; the exercise data is passed only through the preferences
        // written above.
        Intent intent = new Intent(getApplication(), DetailRAct.class);
        startActivity(intent);
    }

    /**
     * Builds the routine's fixed eight exercises in list order. Each Word takes a video
     * identifier, two string resources (identical here), a gif file name, then the reps hint
     * resource with its count as text and the series hint resource with its count as text. For
     * example, the first entry is 15 reps over 2 series.
     */
    private void prepareWordsList() {
        Word word = new Word("rYuHLRqaFtk",
                R.string.man_m1_3,R.string.man_m1_3,"man_m1_3.gif", R.string.hint_reps,
                "15", R.string.hint_series, "2");
        wordsList.add(word);

        Word word2 = new Word("yrEfR4WEiRk",
                R.string.barra_m2_1,R.string.barra_m2_1,"barra_m2_1.gif", R.string.hint_reps,
                "15", R.string.hint_series, "2");
        wordsList.add(word2);

        Word word3 = new Word("Uh-FSTBcqJU",
                R.string.man_m3_16,R.string.man_m3_16,"man_m3_16.gif", R.string.hint_reps,
                "15", R.string.hint_series, "3");
        wordsList.add(word3);

        Word word6 = new Word("ggwkkwhyINc",
                R.string.man_m6_11,R.string.man_m6_11,"man_m6_11.gif", R.string.hint_reps,
                "15", R.string.hint_series, "2");
        wordsList.add(word6);

        Word word7 = new Word("HM6dOVRtag4",
                R.string.barra_m7_18,R.string.barra_m7_18,"barra_m7_18.gif", R.string.hint_reps,
                "15", R.string.hint_series, "2");
        wordsList.add(word7);

        // From this entry on, the counts rise to 18 reps over 4 series.
        Word word8 = new Word("kGWLLbB3Wy0",
                R.string.man_m8_8,R.string.man_m8_8,"man_m8_8.gif", R.string.hint_reps,
                "18", R.string.hint_series, "4");
        wordsList.add(word8);

        Word word9 = new Word("Jg9cQ-UTT_w",
                R.string.barra_m9_9,R.string.barra_m9_9,"barra_m9_9.gif", R.string.hint_reps,
                "18", R.string.hint_series, "4");
        wordsList.add(word9);

        Word word10 = new Word("TwToX4YGBKE",
                R.string.man_m1_10,R.string.man_m1_10,"man_m1_10.gif", R.string.hint_reps,
                "18", R.string.hint_series, "4");
        wordsList.add(word10);
    }

    /**
     * Picks main_pro when the monthly flag is set and main otherwise. Returning true shows the
     * menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // PRO
            getMenuInflater().inflate(R.menu.main_pro, menu);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // PRO
                getMenuInflater().inflate(R.menu.main_pro, menu);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // PRO
                    getMenuInflater().inflate(R.menu.main_pro, menu);
                }
            }
        } else {
            // GRANTUITA
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    /**
     * Share returns true at once, and Up finishes the activity. The gold-version and other-apps
     * branches start their screens but fall through to the remaining checks and finally to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Sends the store listing link as plain text through a chooser, so the user picks the
        // receiving app.
        if (id == R.id.action_share) {

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Share with"));

            return true;
        }

        if (id == R.id.action_versiongold) {

            startActivity(new Intent(this, SubsActivity.class));

        }

        if (id == R.id.otrasapps) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
            startActivity(sendIntent);
        }

        if (item.getItemId() == android.R.id.home) {

            //Previous Activity

            Log.i("ActionBar", "Atrás!");

            // finish closes this screen and returns to whichever activity started it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // BANNER
    private void setUpBottomBanner() {
        //test banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only from the free branch of onCreate, after mBottomBanner is set. The request
        // lists DEVICE_ID through addTestDevice, so that device is served test ads.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks take no action.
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
        // The null checks guard the three lifecycle forwards against a layout without the banner
        // view. They run even when the banner is hidden.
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
